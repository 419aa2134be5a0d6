/*
 * Singleton user-source control that inherits init and the UserControl access from UserDataControl
 * unchanged. It only reports FSConstants.CONTROL.TABLEDATA, the one code UserDataControlFactory
 * maps here.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.control.UserDataControl;
import com.fr.fs.web.FSConstants;

/**
 * The data-set user source. No data set is copied in here: the platform reads its users from the
 * platform database, as with HSQLDBDAOControl.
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
