/*
 * Binds a class to its table and its field mappers, and keeps one mapper per class in a
 * process-wide registry that the constructor fills. Lookups scan the mapper array in its given
 * order: getPrimaryKey takes the first PrimaryKeyFCMapper and getFieldMapper the first mapper with
 * that field name.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a class to a table, one FieldColumnMapper per stored field. Each mapper registers itself,
 * so a DAOSession finds the mapper of any class whose mapper has been built.
 */
public class ObjectTableMapper {
    /**
     * A concurrent map, so registration and lookup may run on different threads; it accepts no
     * null key, so beanClass must not be null.
     */
    private static final Map<Class<?>, ObjectTableMapper> REGISTERED = new ConcurrentHashMap<Class<?>, ObjectTableMapper>();

    private Class<?> beanClass;
    private Table table;
    private FieldColumnMapper[] fieldColumnMappers;

    public ObjectTableMapper(Class<?> beanClass, Table table, FieldColumnMapper[] fieldColumnMappers) {
        this.beanClass = beanClass;
        this.table = table;
        this.fieldColumnMappers = fieldColumnMappers;
        // Building a second mapper for the same class replaces the earlier one in the registry.
        REGISTERED.put(beanClass, this);
    }

    /**
     * The last argument (0 where given) changes nothing here.
     */
    public ObjectTableMapper(Class<?> beanClass, Table table, FieldColumnMapper[] fieldColumnMappers, int type) {
        this(beanClass, table, fieldColumnMappers);
    }

    static ObjectTableMapper getRegistered(Class<?> c) {
        return REGISTERED.get(c);
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    Table getTable() {
        return table;
    }

    FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    PrimaryKeyFCMapper getPrimaryKey() {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i] instanceof PrimaryKeyFCMapper) {
                return (PrimaryKeyFCMapper) fieldColumnMappers[i];
            }
        }
        // A class mapped without any PrimaryKeyFCMapper fails here rather than returning null.
        throw new IllegalStateException("no primary key mapped for " + beanClass.getName());
    }

    FieldColumnMapper getFieldMapper(String fieldName) {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getFieldName().equals(fieldName)) {
                return fieldColumnMappers[i];
            }
        }
        // Null when no mapper has that field name.
        return null;
    }
}
