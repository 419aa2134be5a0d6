/*
 * Single shared registry. getExtraObjectTableMappers asks the base for the OBJECT_TABLE_MAPPER
 * mark, which here yields an empty, unmodifiable set.
 */
package com.fr.plugin;

import java.util.Set;

/**
 * Registry of the report and core extensions contributed by plugins.
 */
public class ExtraClassManager extends AbstractExtraClassManager {

    /**
     * Mark of the table mappers plugins add to the platform database.
     */
    public static final String OBJECT_TABLE_MAPPER = "ObjectTableMapper";

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public Set getExtraObjectTableMappers() {
        return getArray(OBJECT_TABLE_MAPPER);
    }
}
