/*
 * A write-only log row: built with who did what, in which process and task, and stored through its
 * table mapper; it has no getters.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.util.Date;

/**
 * One row of the process log.
 */
public class ProcessLog {

    /**
     * The names given here match the fields below one for one, so renaming either side breaks the
     * mapping; the column sizes cap taskName at 1024 and text at 2048.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessLog.class,
            new Table("FR_PROCESS_LOG"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
            new CommonFieldColumnMapper("userName", 12, new ColumnSize(255), true),
            new CommonFieldColumnMapper("processName", 12, new ColumnSize(255), true),
            new CommonFieldColumnMapper("taskName", 12, new ColumnSize(1024), true),
            new CommonFieldColumnMapper("text", 12, new ColumnSize(2048), true),
            new CommonFieldColumnMapper("time", 93, new ColumnSize(10), false)}, 0);

    /**
     * Starts at -1 and is not set by the constructor.
     */
    private long id = -1L;
    private String userName;
    private String processName;
    private String taskName;
    private String text;
    /**
     * The time of construction, not of storing.
     */
    private Date time = new Date();

    public ProcessLog(String userName, String processName, String taskName, String text) {
        this.userName = userName;
        this.processName = processName;
        this.taskName = taskName;
        this.text = text;
    }
}
