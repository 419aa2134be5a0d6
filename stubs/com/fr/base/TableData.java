// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data engine's server data set: the rows of a CSV file (comma separated, UTF-8,
 * no header).
 */
public class TableData {

    private File file;

    public TableData(File file) {
        this.file = file;
    }

    /**
     * The data set read under its name (the name adds nothing here).
     */
    public DataModel createDataModel(Calculator calculator, String name) throws Exception {
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator) throws Exception {
        final List<String[]> rows = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    rows.add(line.split(",", -1));
                }
            }
        } finally {
            reader.close();
        }
        return new DataModel() {
            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int row, int column) {
                return rows.get(row)[column];
            }

            public void release() {
            }
        };
    }
}
