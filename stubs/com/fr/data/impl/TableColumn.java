// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.data.impl;

/**
 * Stand-in for the data engine's column reference: a column of a server data set, used as a
 * parameter value.
 */
public class TableColumn implements java.io.Serializable {

    private String tableDataName;
    private int columnIndex;

    public TableColumn(String tableDataName, int columnIndex) {
        this.tableDataName = tableDataName;
        this.columnIndex = columnIndex;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * The data set and column, e.g. sales[1]: the text of the parameter (as in a result folder's name).
     */
    public String toString() {
        return tableDataName + "[" + columnIndex + "]";
    }
}
