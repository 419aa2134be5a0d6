package com.fr.plugin;

import java.util.HashMap;
import java.util.Map;

public class ExtraClassManager {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();
    private final Map<String, Object> singles = new HashMap<String, Object>();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public Object getSingle(String key) {
        return singles.get(key);
    }
}
