package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
<<<<<<< HEAD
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
=======
 * One relation row: the id it holds for each related entity class (e.g. a user's department and post).
 */
public class RelationObject {
    private Map<Class<?>, Object> values;

    public RelationObject(Map<Class<?>, Object> values) {
        this.values = new HashMap<Class<?>, Object>(values);
    }

    public Object getValue(Class<?> entityClass) {
>>>>>>> main
        return values.get(entityClass);
    }
}
