// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.general.data;

/**
 * Stand-in for the data engine's rows of a data set.
 */
public interface DataModel {

    int getRowCount() throws Exception;

    Object getValueAt(int row, int column) throws Exception;

    void release() throws Exception;
}
