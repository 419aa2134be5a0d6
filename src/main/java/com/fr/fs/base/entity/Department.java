/*
 * Maps one node of the department tree to FR_T_DEPARTMENT: its id, a name, and parentid, which
 * links each department to the one above it.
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
 * A department; parentid is the department above it (0 at the top).
 */
public class Department {

    /**
     * name is a VARCHAR of size 50.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class, new Table("FR_T_DEPARTMENT"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(50), true),
            new CommonFieldColumnMapper("parentid", Types.BIGINT, "parentid", new ColumnSize(10), false)
    });

    private long id = -1;
    private String name;
    private long parentid;

    public Department() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Walking up the tree ends at a department for which this returns 0.
     */
    public long getParentid() {
        return parentid;
    }
}
