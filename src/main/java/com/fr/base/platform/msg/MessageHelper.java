/*
 * Static registry where modules store message DAOs by key; registering an existing key again
 * replaces the earlier store.
 */
package com.fr.base.platform.msg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The message stores of the platform's message centre, by key.
 */
public class MessageHelper {

    /**
     * The map itself isn't thread safe, so it is reached only through the synchronized methods.
     */
    private static Map<String, MessageDataAccessObject> daos = new LinkedHashMap<String, MessageDataAccessObject>();

    public static synchronized void registerMessageDataAccessObject(String key, MessageDataAccessObject dao) {
        daos.put(key, dao);
    }

    public static synchronized int getMessageDataAccessObjectCount() {
        return daos.size();
    }
}
