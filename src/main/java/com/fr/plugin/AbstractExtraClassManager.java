package com.fr.plugin;

import com.fr.general.FRLogger;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the extension registries: plugins register objects under a mark (the extension
 * interface's simple name); a mark holds one single object and a set of objects.
 */
public abstract class AbstractExtraClassManager {

    private final Map<String, Object> singles = new ConcurrentHashMap<String, Object>();

    private final Map<String, Set<Object>> arrays = new ConcurrentHashMap<String, Set<Object>>();

    public void registerSingle(String mark, Object o) {
        singles.put(mark, o);
    }

    public synchronized void registerToArray(String mark, Object o) {
        Set<Object> set = arrays.get(mark);
        if (set == null) {
            set = new LinkedHashSet<Object>();
            arrays.put(mark, set);
        }
        set.add(o);
    }

    /**
     * The object registered under the mark, or null.
     */
    public Object getSingle(String mark) {
        return singles.get(mark);
    }

    /**
     * The object registered under the mark, or else a new instance of the default class.
     */
    public Object getSingle(String mark, Class defaultClass) {
        Object o = getSingle(mark);
        if (o == null && defaultClass != null) {
            try {
                o = defaultClass.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return o;
    }

    /**
     * The objects registered under the mark; empty when none are.
     */
    public synchronized Set getArray(String mark) {
        Set<Object> set = arrays.get(mark);
        return set == null ? Collections.emptySet() : new LinkedHashSet<Object>(set);
    }
}
