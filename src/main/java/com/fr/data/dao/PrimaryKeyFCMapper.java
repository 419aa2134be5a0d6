/*
 * Fixes the key column: it is named after the field, is not nullable and has no value mapper, so
 * key values pass to and from the column unchanged.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * The id field: the table's primary key, generated on insert. Its column has the field's name.
 */
public class PrimaryKeyFCMapper extends FieldColumnMapper {

    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        super(fieldName, sqlType, fieldName, columnSize, false, null);
    }

    /**
     * The key is never null and always generated, whatever the two flags say.
     */
    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable, boolean generated) {
        this(fieldName, sqlType, columnSize);
    }
}
