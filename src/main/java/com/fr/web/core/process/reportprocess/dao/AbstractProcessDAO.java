/*
 * Gives each process storage class the same load, save, update, delete and query operations over
 * one bean class and its table mapper. Every operation opens a fresh DAOSession on the mapper, so
 * no state is held between calls, and subclasses supply only the class and the mapper. updateField
 * builds on findByID and update to change a single field by reflection.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Process objects stored in the platform database through one table mapper.
 */
public abstract class AbstractProcessDAO<T> {
    private final Class<T> beanClass;
    private final ObjectTableMapper mapper;

    protected AbstractProcessDAO(Class<T> beanClass, ObjectTableMapper mapper) {
        this.beanClass = beanClass;
        this.mapper = mapper;
    }

    /**
     * Opens a new session on every call; none is reused.
     */
    protected DAOSession session() {
        return new DAOSession(mapper);
    }

    /**
     * Unchecked cast of whatever the session loads for beanClass and id.
     */
    public T findByID(long id) {
        return (T) session().load(beanClass, id);
    }

    public boolean saveOrUpdate(T o) {
        return session().saveOrUpdate(o);
    }

    public boolean update(T o) {
        return session().update(o);
    }

    public boolean delete(T o) {
        return session().delete(o);
    }

    public boolean deleteByID(long id) {
        return session().deleteByPrimaryKey(beanClass, id);
    }

    public List<T> listByFieldValue(String fieldName, Object value) {
        return session().listByFieldValue(beanClass, fieldName, value);
    }

    /**
     * The three arrays run in parallel, one entry per filtered field. Callers in these files pass
     * a null sortField.
     */
    public List<T> listByFieldsAndSort(String[] fieldNames, Object[] values, int[] ops, String sortField, boolean asc) {
        return session().listByFieldValues(beanClass, fieldNames, values, ops, sortField, asc);
    }

    /**
     * Sets one field of the stored object; false when there is no such object.
     */
    protected boolean updateField(long id, String fieldName, Object value) throws Exception {
        // A read-modify-write of the whole row: the object is loaded, one field is set, then every
        // field is written back.
        T o = findByID(id);
        if (o == null) {
            return false;
        }
        // getDeclaredField sees only the fields declared in beanClass itself, so a field inherited
        // from a superclass throws NoSuchFieldException. Field.set unboxes a value such as an
        // Integer into an int field.
        Field f = beanClass.getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(o, value);
        return update(o);
    }
}
