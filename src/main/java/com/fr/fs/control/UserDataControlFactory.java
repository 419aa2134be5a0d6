/*
 * Maps a stored user-source type code to the singleton of its control, so repeated calls with the
 * same type return the same object.
 */
package com.fr.fs.control;

import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;

public class UserDataControlFactory {

    /**
     * FSConstants.CONTROL.TABLEDATA gives the data set control; every other type the database one.
     */
    public static UserDataControl create(int type) {
        if (type == FSConstants.CONTROL.TABLEDATA) {
            return TableDataDAOControl.getInstance();
        }
        return HSQLDBDAOControl.getInstance();
    }
}
