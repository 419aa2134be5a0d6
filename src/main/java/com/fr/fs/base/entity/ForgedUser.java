/*
 * Records in FR_T_FORGED_USER which user ids hold privileges of their own; the grants themselves
 * sit in other tables, such as UserModulePrivilege's.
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
 * A user who holds privileges of his own, set like a role's.
 */
public class ForgedUser {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ForgedUser.class, new Table("FR_T_FORGED_USER"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, "userid", new ColumnSize(10), false)
    });

    private long id = -1;
    /**
     * Refers to a User row's id; this getter is the only way back to it.
     */
    private long userid;

    public ForgedUser() {
    }

    public long getUserid() {
        return userid;
    }
}
