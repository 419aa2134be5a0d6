/*
 * Maps a platform user to FR_T_USER and builds the two views of a user that the lists show: a
 * display name joining real and user names, and a JSON object with every mapped field except the
 * password.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.sql.Types;

/**
 * A platform user. The super admin is the row with id -999.
 */
public class User {

    /**
     * The field-name strings here must match the private fields below; password is a VARCHAR of
     * size 100 and email one of size 80.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class, new Table("FR_T_USER"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(50), false),
            new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(100), true),
            new CommonFieldColumnMapper("realname", Types.VARCHAR, "realname", new ColumnSize(50), true),
            new CommonFieldColumnMapper("mobile", Types.VARCHAR, "mobile", new ColumnSize(30), true),
            new CommonFieldColumnMapper("email", Types.VARCHAR, "email", new ColumnSize(80), true)
    });

    private long id = -1;
    private String username;
    private String password;
    private String realname;
    private String mobile;
    private String email;

    public User() {
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRealname() {
        return realname;
    }

    public String getEmail() {
        return email;
    }

    /**
     * "realname(username)", or the user name alone when there is no real name.
     */
    public String getFullName() {
        // StringUtils.isEmpty is true for both null and "", so either falls back to the bare user
        // name. For example, real name X with user name x1 gives "X(x1)", and no real name gives
        // "x1".
        return StringUtils.isEmpty(realname) ? username : realname + "(" + username + ")";
    }

    /**
     * The fields a user picker shows; the password is left out.
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("username", username);
        // A null real name, mobile or email becomes "", so the picker always finds these three
        // keys; username is put as it is.
        jo.put("realname", realname == null ? StringUtils.EMPTY : realname);
        jo.put("mobile", mobile == null ? StringUtils.EMPTY : mobile);
        jo.put("email", email == null ? StringUtils.EMPTY : email);
        return jo;
    }
}
