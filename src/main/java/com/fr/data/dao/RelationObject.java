package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * One relation row: the id it holds for each related entity class (e.g. a user's department and post).
 */
public class RelationObject {
    private Map<Class<?>, Object> values = new HashMap<Class<?>, Object>();

    public RelationObject(Map<Class<?>, Object> values) {
        this.values.putAll(values);
    }

    public RelationObject(Class[] classes, Object[] ids) {
        for (int i = 0; i < classes.length; i++) {
            values.put(classes[i], ids[i]);
        }
    }

    public Object getValue(Class<?> entityClass) {
        return values.get(entityClass);
    }
}
