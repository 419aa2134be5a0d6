/*
 * Maps a grant of one report entry to a user in FR_T_USER_ENTRY_PRIVILEGE. The getters hand out
 * the type and the id separately; EntryTypeAndID is the form that compares them as a pair.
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
 * A report entry granted to a user (entrytype 0 = folder entry).
 */
public class UserEntryPrivilege {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(UserEntryPrivilege.class, new Table("FR_T_USER_ENTRY_PRIVILEGE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("userid", Types.BIGINT, "userid", new ColumnSize(10), false),
            new CommonFieldColumnMapper("entrytype", Types.INTEGER, "entrytype", new ColumnSize(10), false),
            new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false)
    });

    private long id = -1;
    private long userid;
    private int entrytype;
    /**
     * Has meaning only together with entrytype, which says what kind of entry this id names.
     */
    private long entryid;

    public UserEntryPrivilege() {
    }

    public long getUserid() {
        return userid;
    }

    public int getEntrytype() {
        return entrytype;
    }

    public long getEntryid() {
        return entryid;
    }
}
