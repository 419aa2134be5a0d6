/*
 * One shared instance reports a failed task by logging an error line that carries the task name.
 */
package com.fr.schedule.dao;

import com.fr.general.FRLogger;

/**
 * Notices of the schedule module: a task that failed past its retries is reported in the log.
 */
public class ScheduleSettingsManager {

    private static final ScheduleSettingsManager INSTANCE = new ScheduleSettingsManager();

    public static ScheduleSettingsManager getInstance() {
        return INSTANCE;
    }

    public void sendFailedPrompt(String taskName) {
        // A null name is logged as "null".
        FRLogger.getLogger().error("Schedule task failed: " + taskName);
    }
}
