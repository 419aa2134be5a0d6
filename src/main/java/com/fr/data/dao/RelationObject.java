package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a relation between entities: the id of each related entity, by its class.
 */
public class RelationObject {

    private Map<Class, Object> values = new HashMap<Class, Object>();

    public RelationObject(Class[] classes, Object[] ids) {
        for (int i = 0; i < classes.length; i++) {
            values.put(classes[i], ids[i]);
        }
    }

    public Object getValue(Class entityClass) {
        return values.get(entityClass);
    }
}
