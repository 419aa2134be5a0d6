package com.fr.fs.control.dao.tabledata;

import com.fr.fs.control.UserDataControl;
import com.fr.fs.web.FSConstants;

/**
 * Users taken from a data set of the report engine and kept in step with the platform database,
 * which the platform then reads.
 */
public class TableDataDAOControl extends UserDataControl {

    private static final TableDataDAOControl INSTANCE = new TableDataDAOControl();

    public static TableDataDAOControl getInstance() {
        return INSTANCE;
    }

    public int getControlType() {
        return FSConstants.CONTROL.TABLEDATA;
    }

    /**
     * A column of the data set that a module maps onto one of its fields.
     */
    public static class ColumnColumn {
    }
}
