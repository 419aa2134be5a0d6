/*
 * Each constant carries the integer it is stored as, and toInt and parse convert in both
 * directions.
 */
package com.fr.schedule.util;

/**
 * How a task's run condition is checked: none, the execute formula or the execute class.
 */
public enum ExecuteType {
    NONE(0), FORMULA(1), CLASS(2);

    private int type;

    ExecuteType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Unknown codes fall back to NONE; for example, parse(7) gives NONE, so a bad stored value
     * means no run condition.
     */
    public static ExecuteType parse(int type) {
        for (ExecuteType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return NONE;
    }
}
