/*
 * Base lookup of extension objects by mark. Both lookups find nothing here, so the two-argument
 * getSingle always falls back to its default class and builds a fresh instance on each call.
 */
package com.fr.plugin;

import com.fr.general.FRLogger;

import java.util.Collections;
import java.util.Set;

/**
 * Base of the extension registries, where plugins would put objects under a mark (the extension
 * interface's simple name). No plugin here registers any, so every mark is empty.
 */
public abstract class AbstractExtraClassManager {

    /**
     * The object registered under the mark: null, as none is.
     */
    public Object getSingle(String mark) {
        return null;
    }

    /**
     * The object registered under the mark, or else a new instance of the default class.
     */
    public Object getSingle(String mark, Class defaultClass) {
        Object o = getSingle(mark);
        if (o == null && defaultClass != null) {
            try {
                // Needs an accessible no-argument constructor. Any failure is logged and null is
                // returned, as it is when defaultClass is null.
                o = defaultClass.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return o;
    }

    /**
     * The objects registered under the mark: empty, as none are.
     */
    public Set getArray(String mark) {
        return Collections.emptySet();
    }
}
