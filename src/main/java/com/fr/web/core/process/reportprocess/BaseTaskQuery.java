/*
 * Immutable holder of a listing's user, creator, all-or-one switch and sort order; every value is
 * set once in the constructor.
 */
package com.fr.web.core.process.reportprocess;

/**
 * A listing of process definitions or issued tasks: all of them or those of one creator, the
 * current user's own first.
 */
public class BaseTaskQuery {
    /**
     * The user asking, as distinct from creatorId, the one whose items are listed when not all are
     * wanted.
     */
    private final long userid;
    private final long creatorId;
    private final boolean getAll;
    private final String sortBy;
    private final boolean asc;

    public BaseTaskQuery(long userid, long creatorId, boolean getAll, String sortBy, boolean asc) {
        this.userid = userid;
        this.creatorId = creatorId;
        this.getAll = getAll;
        this.sortBy = sortBy;
        this.asc = asc;
    }

    public long getUserid() {
        return userid;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public boolean isGetAll() {
        return getAll;
    }

    public String getSortBy() {
        return sortBy;
    }

    public boolean isAsc() {
        return asc;
    }
}
