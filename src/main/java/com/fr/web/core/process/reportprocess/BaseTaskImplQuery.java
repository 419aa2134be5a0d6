/*
 * Immutable holder of the parameters of a task-instance listing; it only carries values, and
 * querying is left to its consumers.
 */
package com.fr.web.core.process.reportprocess;

/**
 * A listing of task instances: type 0 all, 1 done, 2 to-do, for a user (-999 the admin).
 */
public class BaseTaskImplQuery {
    private final int type;
    private final long currentUserId;
    /**
     * Free-text filter; may be null, and AdvancedTaskImplQuery always passes null.
     */
    private final String filter;
    /**
     * Name of the sort field, with asc choosing the direction.
     */
    private final String sortBy;
    private final boolean asc;

    public BaseTaskImplQuery(int type, long currentUserId, String filter, String sortBy, boolean asc) {
        this.type = type;
        this.currentUserId = currentUserId;
        this.filter = filter;
        this.sortBy = sortBy;
        this.asc = asc;
    }

    public int getType() {
        return type;
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public String getFilter() {
        return filter;
    }

    public String getSortBy() {
        return sortBy;
    }

    public boolean isAsc() {
        return asc;
    }
}
