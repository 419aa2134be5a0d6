/*
 * Ties a module id to a custom role id in FR_T_CUSTOMROLE_MODULE_PRIVILEGE. moduleid and id come
 * from AbstractModulePrivilege; only roleid is declared here.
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
 * A module privilege granted to a custom role.
 */
public class CustomRoleModulePrivilege extends AbstractModulePrivilege {

    /**
     * The mapper lists the inherited moduleid next to roleid, so fields of both the superclass and
     * this class go to this one table.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleModulePrivilege.class, new Table("FR_T_CUSTOMROLE_MODULE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("moduleid", Types.BIGINT, "moduleid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("roleid", Types.BIGINT, "roleid", new ColumnSize(10), false)
    });

    private long roleid;

    public CustomRoleModulePrivilege() {
    }
}
