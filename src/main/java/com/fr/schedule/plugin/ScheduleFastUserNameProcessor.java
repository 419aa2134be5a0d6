/*
 * Called with the task, its parameters and one user name. The returned ResultOfFormula decides
 * that user's run, and the CallBack lets the plugin act on the task.
 */
package com.fr.schedule.plugin;

import com.fr.schedule.task.ScheduleTask;

import java.util.Map;

/**
 * Plugin point: decides per user whether a per-user run goes ahead.
 */
public interface ScheduleFastUserNameProcessor {
    ResultOfFormula needFastUserNameExtra(ScheduleTask task, Map params, String userName, CallBack callBack);
}
