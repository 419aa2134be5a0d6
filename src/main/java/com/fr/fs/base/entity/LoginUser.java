/*
 * Maps one licensed user, a user name with a bit set of login kinds, to FR_T_LOGIN_USER. The
 * two-argument constructor builds a new row, and setLoginType changes the kinds of an existing
 * one.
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
 * A user counted against the licensed user numbers; loginType is a bit set: 1 = platform, 2 = mobile.
 */
public class LoginUser {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(LoginUser.class, new Table("FR_T_LOGIN_USER"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(50), false),
            new CommonFieldColumnMapper("loginType", Types.INTEGER, "loginType", new ColumnSize(10), false)
    });

    private long id = -1;
    private String username;
    private int loginType;

    public LoginUser() {
    }

    public LoginUser(String username, int loginType) {
        this.username = username;
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Replaces the whole value, not one bit. To add mobile to a platform user (1), pass 1 | 2 = 3;
     * passing 2 alone drops the platform bit.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
