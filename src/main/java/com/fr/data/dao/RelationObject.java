/*
 * Copies the given map, so later changes to the caller's map don't reach it; getValue returns null
 * for a class it holds no id for.
 */
package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * One relation row: the id it holds for each related entity class (e.g. a user's department and post).
 */
public class RelationObject {
    private Map<Class<?>, Object> values;

    public RelationObject(Map<Class<?>, Object> values) {
        this.values = new HashMap<Class<?>, Object>(values);
    }

    public Object getValue(Class<?> entityClass) {
        return values.get(entityClass);
    }
}
