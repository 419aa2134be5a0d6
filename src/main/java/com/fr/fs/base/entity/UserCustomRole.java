/*
 * Maps the link between a user id and a CustomRole id to FR_T_USER_CUSTOMROLE. A row holds one
 * role id, so a user with several custom roles has a row for each.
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
 * A user holding a custom role.
 */
public class UserCustomRole {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserCustomRole.class, new Table("FR_T_USER_CUSTOMROLE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, "userid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("customroleid", Types.BIGINT, "customroleid", new ColumnSize(10), false)
    });

    private long id = -1;
    private long userid;
    /**
     * The id of a CustomRole row, the same id that CustomRoleModulePrivilege keeps as roleid.
     */
    private long customroleid;

    public UserCustomRole() {
    }

    public long getUserid() {
        return userid;
    }

    public long getCustomroleid() {
        return customroleid;
    }
}
