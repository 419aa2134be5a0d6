/*
 * Maps trigger state codes to named constants, with parse as the only way in.
 */
package com.fr.schedule.util;

/**
 * A job's state, as the Quartz 1.8 Trigger.STATE_* value of its first trigger.
 */
public enum ScheduleState {
    STATE_NONE(-1), STATE_NORMAL(0), STATE_PAUSED(1), STATE_COMPLETE(2), STATE_ERROR(3), STATE_BLOCKED(4);

    private int state;

    ScheduleState(int state) {
        this.state = state;
    }

    /**
     * An unmatched code such as 7 gives STATE_NONE, the same constant that -1 gives.
     */
    public static ScheduleState parse(int quartzState) {
        for (ScheduleState s : values()) {
            if (s.state == quartzState) {
                return s;
            }
        }
        return STATE_NONE;
    }
}
