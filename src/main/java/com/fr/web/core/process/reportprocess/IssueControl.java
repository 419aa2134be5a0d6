/*
 * Turns a schedule JSON into one job on the shared notification timer that issues a task once or
 * repeatedly. issueTask first stores the normalised schedule on the task and marks it as issuing.
 * It then computes the first run from the start time, shifting it past now when resuming, and
 * registers the future with ProcessManager. Each run issues the task and, once no further run fits
 * before the end time, marks the issue over and clears it.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Issues a task on a schedule: {"startTime": "yyyy-MM-dd HH:mm" or "" for now, "onlyOnce": bool,
 * "period": minutes between issues, "endTime": "yyyy-MM-dd HH:mm" after which no issue starts}.
 */
public class IssueControl {
    private static final String PERIOD = "period";
    private static final String END_TIME = "endTime";
    private static final long MINUTE = 60 * 1000L;

    private final JSONObject schedule;

    public IssueControl(JSONObject schedule) {
        this.schedule = schedule;
    }

    public void issueTask(final ProcessTask task) throws Exception {
        long now = System.currentTimeMillis();
        // An empty start means now.
        long start = toTime(schedule.optString(ProcessManager.START_TIME), now);
        // kept with the start as a time, so that a resume counts the periods from the first issue
        schedule.put(ProcessManager.START_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)));
        // Saved before the timer starts, so onResume can rebuild this schedule after a restart.
        task.schedule = schedule.toString();
        ProcessTaskDAO.getInstance().saveOrUpdate(task);
        ProcessManager.REPORT_PROCESS_ISSUING_TASK_IDS.add(task.getId());
        // No end time gives Long.MAX_VALUE, so a repeating issue never ends by itself.
        final long end = toTime(schedule.optString(END_TIME), Long.MAX_VALUE);
        // onlyOnce, or a missing or non-positive period, gives 0 and a single run.
        final long period = schedule.optBoolean(ProcessManager.ONLY_ONCE) ? 0 : schedule.optLong(PERIOD) * MINUTE;
        // Example: start 10:00, period 60 minutes, now 12:30 gives (150 / 60 + 1) × 60 = 180
        // minutes after the start, so 13:00, keeping the original grid.
        if (period > 0 && start < now) {
            // resumed after a restart: the next issue after now
            start += ((now - start) / period + 1) * period;
        }
        Runnable run = new Runnable() {
            public void run() {
                try {
                    task.issue();
                    // Stops when the next run would pass the end: with period 60 minutes and end
                    // 18:00, a run at 17:30 sees 18:30 > 18:00 and ends the issue.
                    if (period <= 0 || System.currentTimeMillis() + period > end) {
                        task.makeIssueOver();
                        ProcessManager.clearIssue(task.getId());
                    }
                } catch (Exception e) {
                    // Catching here keeps a fixed-rate schedule alive, since a job that throws
                    // gets no further runs.
                    ProcessManager.error(e.getMessage());
                }
            }
        };
        // A start already passed, on a one-time issue, runs at once.
        long delay = Math.max(0, start - now);
        ScheduledFuture future = period > 0
                ? TaskTimerImpl.NOTIFICATION_TIMER.scheduleAtFixedRate(run, delay, period, TimeUnit.MILLISECONDS)
                : TaskTimerImpl.NOTIFICATION_TIMER.schedule(run, delay, TimeUnit.MILLISECONDS);
        ProcessManager.registerIssue(task.getId(), future);
    }

    /**
     * A new SimpleDateFormat is made per call because the class is not thread-safe; text not in
     * yyyy-MM-dd HH:mm throws.
     */
    private static long toTime(String text, long empty) throws Exception {
        return StringUtils.isEmpty(text) ? empty : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
    }
}
