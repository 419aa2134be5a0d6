/*
 * Adds a department and a creation-time range to the definition or task listing; all values are
 * fixed at construction.
 */
package com.fr.web.core.process.reportprocess;

import java.util.Date;

/**
 * A listing filtered by creator (-1 for any), creator's department (-1 for any) and creation time
 * (null for no bound).
 */
public class AdvancedTaskQuery extends BaseTaskQuery {
    private final long departmentid;
    private final Date startTime;
    private final Date endTime;

    public AdvancedTaskQuery(long userid, long creatorId, long departmentid, Date startTime, Date endTime,
                             String sortBy, boolean asc) {
        // The base getAll is always false for this query; the user id, creator id and sort go
        // through unchanged.
        super(userid, creatorId, false, sortBy, asc);
        this.departmentid = departmentid;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getDepartmentid() {
        return departmentid;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
