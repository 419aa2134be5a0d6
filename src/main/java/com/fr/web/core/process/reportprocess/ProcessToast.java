/*
 * Holds the fields every stored process message shares and builds the table mapper each concrete
 * message type uses for its own table. A subclass such as RemindToast passes its class and table
 * name to createMapper once, so all message tables get the same columns, keyed by id. The
 * processed flag is set by the constructor and afterwards changed only through the package-private
 * setter.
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
 * An in-app message about a task instance; taskId is the instance id, processTaskId the task's.
 */
public abstract class ProcessToast {
    /**
     * Ids default to -1. Nothing in this class assigns id, and the no-argument constructor leaves
     * all four ids at -1.
     */
    private long id = -1L;
    private long taskId = -1L;
    private long processTaskId = -1L;
    private long userId = -1L;
    private String userName;
    private String content;
    private String reportPath;
    private Date deadLine;
    private boolean processed;
    private Date createTime;

    protected ProcessToast() {
    }

    /**
     * Values move to differently named fields: taskImplId is stored in taskId and taskId in
     * processTaskId, so pass the instance id first. createTime is not set here and stays null
     * until setCreateTime is called.
     */
    protected ProcessToast(long taskImplId, long taskId, long userId, String userName, String content,
                           String reportPath, Date deadLine, boolean processed) {
        this.taskId = taskImplId;
        this.processTaskId = taskId;
        this.userId = userId;
        this.userName = userName;
        this.content = content;
        this.reportPath = reportPath;
        this.deadLine = deadLine;
        this.processed = processed;
    }

    /**
     * Each entry names a field declared above, so renaming a field needs its entry renamed too. It
     * is called once per subclass, so the message types share columns but not tables.
     */
    static ObjectTableMapper createMapper(Class c, String table) {
        return new ObjectTableMapper(c, new Table(table),
                new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
                new CommonFieldColumnMapper("taskId", -5, new ColumnSize(8), false),
                new CommonFieldColumnMapper("processTaskId", -5, new ColumnSize(8), false),
                new CommonFieldColumnMapper("userId", -5, new ColumnSize(8), false),
                new CommonFieldColumnMapper("userName", 12, new ColumnSize(255), true),
                new CommonFieldColumnMapper("content", 12, new ColumnSize(2048), true),
                new CommonFieldColumnMapper("reportPath", 12, new ColumnSize(1024), true),
                new CommonFieldColumnMapper("deadLine", 93, new ColumnSize(10), true),
                new CommonFieldColumnMapper("processed", 16, new ColumnSize(1), false),
                new CommonFieldColumnMapper("createTime", 93, new ColumnSize(10), true)}, 0);
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Package-private so that marking a message handled goes through code in this package, such as
     * RemindToastDeal.updateProcessed.
     */
    void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
