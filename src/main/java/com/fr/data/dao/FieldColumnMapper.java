/*
 * Carries everything needed to map one field to one column: field and column names, SQL type,
 * size, nullability and an optional value conversion. The getters and converters are
 * package-private, so only code in this package reads a mapper; subclasses such as
 * PrimaryKeyFCMapper fix some of the values.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps one Java field (read and written by reflection) to one table column.
 */
public abstract class FieldColumnMapper {
    private String fieldName;
    private int sqlType;
    private String columnName;
    private ColumnSize columnSize;
    private boolean nullable;
    private FCValueMapper valueMapper;

    protected FieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize,
                                boolean nullable, FCValueMapper valueMapper) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        // A null column name falls back to the field name, so field "userId" given no column name
        // maps to column "userId".
        this.columnName = columnName == null ? fieldName : columnName;
        // After this columnSize is never null: a new default ColumnSize is used when none is
        // given.
        this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
        this.nullable = nullable;
        this.valueMapper = valueMapper;
    }

    String getFieldName() {
        return fieldName;
    }

    int getSqlType() {
        return sqlType;
    }

    String getColumnName() {
        return columnName;
    }

    ColumnSize getColumnSize() {
        return columnSize;
    }

    boolean isNullable() {
        return nullable;
    }

    /**
     * With no value mapper both conversions return their argument unchanged, so field and column
     * hold the same value.
     */
    Object field2Value(Object fieldValue) {
        return valueMapper == null ? fieldValue : valueMapper.field2Value(fieldValue);
    }

    Object value2Field(Object value) {
        return valueMapper == null ? value : valueMapper.value2Field(value);
    }
}
