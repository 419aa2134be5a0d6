/*
 * Maps an administrator-defined role, just an id and a name, to FR_T_CUSTOMROLE. UserCustomRole
 * and CustomRoleModulePrivilege point to it by that id.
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
 * A role defined by the administrators; users hold it through UserCustomRole.
 */
public class CustomRole {

    /**
     * rolename is a VARCHAR of size 50, matched to the field by the string "rolename".
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class, new Table("FR_T_CUSTOMROLE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("rolename", Types.VARCHAR, "rolename", new ColumnSize(50), false)
    });

    private long id = -1;
    private String rolename;

    public CustomRole() {
    }

    public long getId() {
        return id;
    }

    public String getRolename() {
        return rolename;
    }
}
