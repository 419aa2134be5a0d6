package com.fr.general.data;

/**
 * Stand-in for the data engine's rows of a data set.
 */
public interface DataModel {

    int getRowCount() throws Exception;

    Object getValueAt(int row, int column) throws Exception;

    void release() throws Exception;
}
