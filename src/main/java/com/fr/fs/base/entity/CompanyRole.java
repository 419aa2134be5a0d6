/*
 * Maps a position row, which pairs one department id with one post id, to the FR_T_COMPANYROLE
 * table through TABLE_MAPPER.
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
 * A position: a post in a department. Users hold positions (UserCompanyRole).
 */
public class CompanyRole {

    /**
     * The mapper names the fields by the strings "id", "departmentid" and "postid", so renaming a
     * field needs the matching string changed too.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class, new Table("FR_T_COMPANYROLE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("departmentid", Types.BIGINT, "departmentid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("postid", Types.BIGINT, "postid", new ColumnSize(10), false)
    });

    private long id = -1;
    private long departmentid;
    private long postid;

    public CompanyRole() {
    }

    public long getId() {
        return id;
    }

    public long getDepartmentid() {
        return departmentid;
    }

    public long getPostid() {
        return postid;
    }
}
