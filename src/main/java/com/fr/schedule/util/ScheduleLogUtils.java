/*
 * Static helpers that log a throwable and build tagged text.
 */
package com.fr.schedule.util;

import com.fr.general.FRLogger;

/**
 * Log helpers of the schedule module.
 */
public class ScheduleLogUtils {

    /**
     * The logged message is the throwable's own message, which may be null.
     */
    public static void error(Throwable e) {
        FRLogger.getLogger().error(e.getMessage(), e);
    }

    public static String combineByColon(String first, String second) {
        return first + ":" + second;
    }

    /**
     * For example, ("count", 3) gives "count[3]" and a null value gives "count[null]".
     */
    public static String combineByBrackets(String tag, Object value) {
        return tag + "[" + value + "]";
    }
}
