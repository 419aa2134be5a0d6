/*
 * Extends the instance listing query with creator, sender, task name, state and operation filters
 * and two date ranges, for send time and limit time. It is built with the type, user and sort,
 * then filled by the chained filter and times calls. Each call replaces its whole group of fields,
 * so a second filter call drops the first one's values rather than merging with them.
 */
package com.fr.web.core.process.reportprocess;

import java.util.Date;

/**
 * A listing of task instances with filters; a negative id, state or operation, a null name or a
 * null date means no filter on it.
 */
public class AdvancedTaskImplQuery extends BaseTaskImplQuery {
    private long creatorId = -1;
    private long senderId = -1;
    private String taskName;
    private Date sendStartTime;
    private Date sendEndTime;
    private Date limitStartTime;
    private Date limitEndTime;
    private int state = -1;
    private int operation = -1;

    /**
     * The base text filter is always null for this query.
     */
    public AdvancedTaskImplQuery(int type, long currentUserId, String sortBy, boolean asc) {
        super(type, currentUserId, null, sortBy, asc);
    }

    /**
     * Returns this so the call can be chained with times.
     */
    public AdvancedTaskImplQuery filter(long creatorId, long senderId, String taskName, int state, int operation) {
        this.creatorId = creatorId;
        this.senderId = senderId;
        this.taskName = taskName;
        this.state = state;
        this.operation = operation;
        return this;
    }

    /**
     * Any single bound may be null to leave that side of its range open.
     */
    public AdvancedTaskImplQuery times(Date sendStartTime, Date sendEndTime, Date limitStartTime, Date limitEndTime) {
        this.sendStartTime = sendStartTime;
        this.sendEndTime = sendEndTime;
        this.limitStartTime = limitStartTime;
        this.limitEndTime = limitEndTime;
        return this;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getTaskName() {
        return taskName;
    }

    public Date getSendStartTime() {
        return sendStartTime;
    }

    public Date getSendEndTime() {
        return sendEndTime;
    }

    public Date getLimitStartTime() {
        return limitStartTime;
    }

    public Date getLimitEndTime() {
        return limitEndTime;
    }

    public int getState() {
        return state;
    }

    public int getOperation() {
        return operation;
    }
}
