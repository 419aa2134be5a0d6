/*
 * Holds a fixed column size; the no-argument constructor gives 0, which DAOSession's DDL turns
 * into VARCHAR(255) for text columns.
 */
package com.fr.data.core.db.tableObject;

/**
 * The size of a column in the table's DDL; 0 when the column type has none.
 */
public class ColumnSize {
    private int size;

    public ColumnSize() {
        this(0);
    }

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
