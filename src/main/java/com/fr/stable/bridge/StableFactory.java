/*
 * Three static registries keyed by mark: one object per mark, one list per mark, and one class per
 * mark. Registering again under a mark replaces its object or class but adds to its list.
 */
package com.fr.stable.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global registry of objects and classes under marks, filled by modules when they start.
 */
public class StableFactory {

    /**
     * ConcurrentHashMap rejects null keys and values, so a null mark, object or class throws
     * NullPointerException.
     */
    private static final Map<String, Object> MARKED_OBJECTS = new ConcurrentHashMap<String, Object>();

    private static final Map<String, List<Object>> MARKED_COLLECTIONS = new ConcurrentHashMap<String, List<Object>>();

    private static final Map<String, Class> MARKED_CLASSES = new ConcurrentHashMap<String, Class>();

    public static void registerMarkedObject(String mark, Object o) {
        MARKED_OBJECTS.put(mark, o);
    }

    /**
     * Adds the object to the mark's collection, once.
     */
    public static synchronized void registerMarkedObjectToCollection(String mark, Object o) {
        // Synchronized, so two threads cannot both create a list for one mark or add the same
        // object twice. contains uses equals, so an equal object is not added again.
        List<Object> list = MARKED_COLLECTIONS.get(mark);
        if (list == null) {
            list = new ArrayList<Object>();
            MARKED_COLLECTIONS.put(mark, list);
        }
        if (!list.contains(o)) {
            list.add(o);
        }
    }

    public static void registerMarkedClass(String mark, Class c) {
        MARKED_CLASSES.put(mark, c);
    }
}
