/*
 * Maps a directory link that opens a schedule task's results onto the fr_schedule_link table
 * through OBJECT_MAPPER. The class holds only the four private fields the mapper fills.
 */
package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A platform directory entry that opens the results of a schedule task.
 */
public class ScheduleLinkOutput {

    /**
     * The id is an INTEGER key of width 20, and parentId is a BIGINT. The task is identified by
     * taskName, not by an id, so the link holds only the task's name.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class,
            new Table("fr_schedule_link"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("parentId", Types.BIGINT, "parentId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("displayName", Types.VARCHAR, "displayName", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("taskName", Types.VARCHAR, "taskName", new ColumnSize(255), true)
            }, 0);

    /**
     * Defaults to -1 for an entry built in memory.
     */
    private long id = -1;
    private long parentId;
    private String displayName;
    private String taskName;
}
