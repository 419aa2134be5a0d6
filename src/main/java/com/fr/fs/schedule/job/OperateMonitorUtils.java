/*
 * Static helpers that format a task's name into ScheduleLogger calls. The info line puts failLog
 * after the message and a space. The error line adds the exception's message and its stack.
 */
package com.fr.fs.schedule.job;

import com.fr.schedule.task.ScheduleTask;

/**
 * Records the outcome of a scheduled run in the schedule log.
 */
public class OperateMonitorUtils {
    public static void scheduleInfo(ScheduleLogger log, ScheduleTask task, String failLog, String message) {
        log.scheduleInfo(task.getName(), message + " " + failLog);
    }

    public static void scheduleError(ScheduleLogger log, ScheduleTask task, String label, Exception e) {
        log.error("[Schedule] [" + task.getName() + "] " + label + ": " + e.getMessage(), e);
    }
}
