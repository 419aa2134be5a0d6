/*
 * Maps a job title, an id and a name, to FR_T_POST; positions (CompanyRole) refer to it by postid.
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
 * A post (job title) that users hold inside departments.
 */
public class Post {

    /**
     * name is a VARCHAR of size 50, tied to the field by the string "name".
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class, new Table("FR_T_POST"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(50), true)
    });

    private long id = -1;
    private String name;

    public Post() {
    }

    public String getName() {
        return name;
    }
}
