/*
 * Turns a field holding another persisted object into the id stored in the owner's column, and
 * back again. Each call opens a fresh DAO session.
 */
package com.fr.schedule.util;

import com.fr.data.dao.FCValueMapper;
import com.fr.fs.schedule.ScheduleContext;

/**
 * Column value of a related schedule row: saving the owner saves the related object first and
 * stores its id; loading the owner loads the related object by that id.
 */
public class RelationValueMapper implements FCValueMapper {

    private Class relatedClass;

    public RelationValueMapper(Class relatedClass) {
        this.relatedClass = relatedClass;
    }

    /**
     * Saving happens as a side effect of mapping and before the id is read, so a new related
     * object already has its id here. The id comes from a reflective getId call, and any
     * reflection failure becomes a RuntimeException.
     */
    @Override
    public Object field2Value(Object fieldValue) {
        if (fieldValue == null) {
            return null;
        }
        ScheduleContext.createDAOSession().saveOrUpdate(fieldValue);
        try {
            return fieldValue.getClass().getMethod("getId").invoke(fieldValue);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Anything that is not a Number, null included, gives no related object. Numbers are widened
     * to long for the load.
     */
    @Override
    public Object value2Field(Object value) {
        if (!(value instanceof Number)) {
            return null;
        }
        return ScheduleContext.createDAOSession().load(relatedClass, ((Number) value).longValue());
    }
}
