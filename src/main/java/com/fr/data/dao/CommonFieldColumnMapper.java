/*
 * Convenience constructors for a plain field mapper, each filling in one default and passing on.
 * The column name defaults to the field name and the value mapper to none, so every call ends in
 * the six-argument FieldColumnMapper constructor.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * A plain field stored in one column, optionally converted through an FCValueMapper.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    /**
     * The column has the field's name.
     */
    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        this(fieldName, sqlType, fieldName, columnSize, nullable);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        this(fieldName, sqlType, columnName, columnSize, nullable, null);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize,
                                   boolean nullable, FCValueMapper valueMapper) {
        super(fieldName, sqlType, columnName, columnSize, nullable, valueMapper);
    }
}
