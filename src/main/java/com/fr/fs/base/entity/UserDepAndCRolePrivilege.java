/*
 * Maps which departments or custom roles a user may manage to FR_T_USER_DEPCROLE_PRIVILEGE. type
 * decides what deporcroleid points to, so the two must be read together.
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
 * A department (type 1) or custom role (type 2) whose users a user may manage.
 */
public class UserDepAndCRolePrivilege {

    /**
     * Compare getType() with this before reading deporcroleid as a Department id.
     */
    public static final int DEPARTMENT = 1;

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserDepAndCRolePrivilege.class, new Table("FR_T_USER_DEPCROLE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, "userid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("type", Types.INTEGER, "type", new ColumnSize(10), false),
            new CommonFieldColumnMapper("deporcroleid", Types.BIGINT, "deporcroleid", new ColumnSize(10), false)
    });

    private long id = -1;
    private long userid;
    private int type;
    /**
     * The column alone cannot tell a Department id from a CustomRole id; only type says which it
     * is.
     */
    private long deporcroleid;

    public UserDepAndCRolePrivilege() {
    }

    public int getType() {
        return type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }
}
