// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

/**
 * Stand-in for the report engine's pixel size list of a page (column widths or row heights).
 */
public class DynamicNumberList {
    private final int[] values;

    public DynamicNumberList(int[] values) {
        this.values = values;
    }

    public int get(int index) {
        return values[index];
    }
}
