// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;

/**
 * Stand-in for the data engine's helpers: a fresh copy of a server data set, or null.
 */
public class DataCoreUtils {

    public static TableData getClonedTableData(DatasourceManager manager, String name) {
        return manager.getTableData(name);
    }
}
