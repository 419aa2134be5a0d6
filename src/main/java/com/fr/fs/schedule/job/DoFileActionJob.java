/*
 * Runs a task's output file actions over one run's files. Each action picks its own subset from
 * the full array and processes it. Each action's outcome is logged through recordSuccess or
 * recordError, which other jobs can also call with a user name to tag the line.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Runs a task's output actions on the files of a run and records each outcome.
 */
public class DoFileActionJob {
    public static void doFileAction(ScheduleTask task, List<File> files) throws Exception {
        FileActionList actions = task.getScheduledOutput().getOutputFileActionList();
        // No action list means there is nothing to run, and the method returns quietly.
        if (actions == null) {
            return;
        }
        File[] fileArray = files.toArray(new File[files.size()]);
        for (int i = 0; i < actions.size(); i++) {
            OutputFileAction action = actions.get(i);
            // Each action has its own try, so a failure is logged and the next action still runs.
            try {
                action.doFileAction(action.getFilesToDealWith(fileArray));
                recordSuccess(task, null);
            } catch (Exception e) {
                // Logs the whole run's file list, not only the subset this action picked.
                recordError(task, e, files, null);
            }
        }
    }

    public static void recordSuccess(ScheduleTask task, String userName) {
        FRContext.getLogger().info("[Schedule] [" + task.getName() + "] " + Inter.getLocText("FS-Schedule-Output_Success") + user(userName));
    }

    public static void recordError(ScheduleTask task, Exception e, List files, String userName) {
        FRContext.getLogger().error("[Schedule] [" + task.getName() + "] " + Inter.getLocText("FS-Schedule-Output_Failed") + user(userName) + " " + files + ": " + e.getMessage(), e);
    }

    /**
     * A blank name adds nothing, and "u1" gives " [User:u1]".
     */
    private static String user(String userName) {
        return StringUtils.isBlank(userName) ? "" : " [User:" + userName + "]";
    }
}
