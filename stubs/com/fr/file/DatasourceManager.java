// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.stable.StableUtils;

import java.io.File;

/**
 * Stand-in for the server data sets: data set NAME is the file &lt;env&gt;/resources/tabledata/NAME.csv.
 */
public class DatasourceManager {

    private static final DatasourceManager INSTANCE = new DatasourceManager();

    public static DatasourceManager getProviderInstance() {
        return INSTANCE;
    }

    public TableData getTableData(String name) {
        File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "resources", "tabledata", name + ".csv"}));
        return file.exists() ? new TableData(file) : null;
    }
}
