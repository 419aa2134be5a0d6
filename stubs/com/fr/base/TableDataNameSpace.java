// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

import com.fr.stable.script.NameSpace;

/**
 * Stand-in for the formula engine's data set name space. The plain forms hold no data sets, so
 * no name resolves here.
 */
public class TableDataNameSpace implements NameSpace {
    private static final TableDataNameSpace INSTANCE = new TableDataNameSpace();

    public static TableDataNameSpace getInstance() {
        return INSTANCE;
    }
}
