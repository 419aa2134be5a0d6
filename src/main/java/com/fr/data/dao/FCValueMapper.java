package com.fr.data.dao;

/**
 * Converts a field's value to the value stored in its column and back.
 */
public interface FCValueMapper {
    /**
     * The Java field's value to the column's value.
     */
    public Object field2Value(Object fieldValue);

    /**
     * The column's value to the Java field's value.
     */
    public Object value2Field(Object value);
}
