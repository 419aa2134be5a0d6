/*
 * Singleton that stores a UserDeviceInfo through FSDAOManager's shared session, with saveOrUpdate
 * writing a new row or updating an existing one.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.UserDeviceInfo;
import com.fr.fs.dao.FSDAOManager;

/**
 * Mobile devices bound to users, in the user-device table.
 */
public class UserDeviceControl {

    private static final UserDeviceControl INSTANCE = new UserDeviceControl();

    public static UserDeviceControl getInstance() {
        return INSTANCE;
    }

    public void addUserDeviceInfo(UserDeviceInfo info) {
        FSDAOManager.createSession().saveOrUpdate(info);
    }
}
