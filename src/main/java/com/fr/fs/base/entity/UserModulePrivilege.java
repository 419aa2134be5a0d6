/*
 * Maps a module granted directly to one user to FR_T_USER_MODULE_PRIVILEGE; moduleid is inherited
 * and userid is declared here.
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
 * A module privilege granted to a user directly (a forged user).
 */
public class UserModulePrivilege extends AbstractModulePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserModulePrivilege.class, new Table("FR_T_USER_MODULE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("moduleid", Types.BIGINT, "moduleid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("userid", Types.BIGINT, "userid", new ColumnSize(10), false)
    });

    /**
     * Has no getter, and the inherited toJSONObject writes only moduleid.
     */
    private long userid;

    public UserModulePrivilege() {
    }

    /**
     * The user comes first and the module second. Both are long, so swapping them still compiles;
     * the id stays -1.
     */
    public UserModulePrivilege(long userid, long moduleid) {
        this.userid = userid;
        this.moduleid = moduleid;
    }
}
