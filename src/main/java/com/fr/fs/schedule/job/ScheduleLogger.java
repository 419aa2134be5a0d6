/*
 * Thin wrapper over the platform logger. Only scheduleInfo adds the task tag, so callers of the
 * other methods build their tags into the message.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;

/**
 * The log of a scheduled run: platform log lines tagged with the task.
 */
public class ScheduleLogger {
    public void info(String message) {
        FRContext.getLogger().info(message);
    }

    public void error(String message) {
        FRContext.getLogger().error(message);
    }

    public void error(String message, Throwable e) {
        FRContext.getLogger().error(message, e);
    }

    public void scheduleInfo(String taskName, String message) {
        FRContext.getLogger().info("[Schedule] [" + taskName + "] " + message);
    }
}
