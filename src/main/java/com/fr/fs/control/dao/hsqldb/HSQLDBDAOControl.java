/*
 * Singleton user-source control that keeps all behaviour from UserDataControl and only reports its
 * type code. UserDataControlFactory returns it for every type other than the data-set one.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.control.UserDataControl;
import com.fr.fs.web.FSConstants;

/**
 * Users, organisation and privileges kept in the platform database.
 */
public class HSQLDBDAOControl extends UserDataControl {

    private static final HSQLDBDAOControl INSTANCE = new HSQLDBDAOControl();

    public static HSQLDBDAOControl getInstance() {
        return INSTANCE;
    }

    public int getControlType() {
        return FSConstants.CONTROL.HSQLDAO;
    }
}
