/*
 * Maps one device bound to a user name to FR_T_USER_DEVICE, with the device's MAC address, its
 * name and an admitted flag. The four-argument constructor builds a binding from those values and
 * leaves id at -1.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A mobile device bound to a user; passed tells whether an administrator let it in.
 */
public class UserDeviceInfo {

    /**
     * The user is kept by username rather than by user id. macAddress and deviceName are VARCHARs
     * of size 100, and passed is a BOOLEAN of size 1.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserDeviceInfo.class, new Table("FR_T_USER_DEVICE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(50), false),
            new CommonFieldColumnMapper("macAddress", Types.VARCHAR, "macAddress", new ColumnSize(100), true),
            new CommonFieldColumnMapper("deviceName", Types.VARCHAR, "deviceName", new ColumnSize(100), true),
            new CommonFieldColumnMapper("passed", Types.BOOLEAN, "passed", new ColumnSize(1), false)
    });

    private long id = -1;
    private String username;
    private String macAddress;
    private String deviceName;
    private boolean passed;

    public UserDeviceInfo() {
    }

    /**
     * passed is taken as given; the class has no setters, so nothing here changes it later.
     */
    public UserDeviceInfo(String username, String macAddress, String deviceName, boolean passed) {
        this.username = username;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.passed = passed;
    }
}
