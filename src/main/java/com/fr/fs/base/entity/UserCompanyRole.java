/*
 * Maps the link between a user id and a position (CompanyRole) id to FR_T_USER_COMPANYROLE. A row
 * holds one position id, so a user in several positions takes one row for each.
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
 * A user holding a position.
 */
public class UserCompanyRole {

    /**
     * The strings "userid" and "companyroleid" name both the fields and the columns.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserCompanyRole.class, new Table("FR_T_USER_COMPANYROLE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, "userid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("companyroleid", Types.BIGINT, "companyroleid", new ColumnSize(10), false)
    });

    private long id = -1;
    private long userid;
    private long companyroleid;

    public UserCompanyRole() {
    }

    public long getUserid() {
        return userid;
    }

    public long getCompanyroleid() {
        return companyroleid;
    }
}
