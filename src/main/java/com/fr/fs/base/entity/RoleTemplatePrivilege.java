/*
 * Maps one grant of a template path to a custom role in FR_T_CUSTOMROLE_TEMPLATE_PRIVILEGE: the
 * role id, the path (a VARCHAR of size 255) and the integer privilege level page.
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
 * A template path granted to a custom role; page is the privilege level.
 */
public class RoleTemplatePrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(RoleTemplatePrivilege.class, new Table("FR_T_CUSTOMROLE_TEMPLATE_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("roleid", Types.BIGINT, "roleid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("path", Types.VARCHAR, "path", new ColumnSize(255), true),
            new CommonFieldColumnMapper("page", Types.INTEGER, "page", new ColumnSize(10), false)
    });

    private long id = -1;
    /**
     * Points to a CustomRole's id. It has no getter, so code outside the mapper sees only path and
     * page.
     */
    private long roleid;
    private String path;
    private int page;

    public RoleTemplatePrivilege() {
    }

    public String getPath() {
        return path;
    }

    public int getPage() {
        return page;
    }
}
