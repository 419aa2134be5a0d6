/*
 * Provides the one scheduler that the report process shares for its timed work.
 */
package com.fr.web.core.process.reportprocess;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The in-process timer of the report process: issue schedules, alerts and deadlines.
 */
public class TaskTimerImpl {
    /**
     * Two worker threads, all named process-timer. They are daemon threads, so the pool never
     * keeps the JVM alive at shutdown.
     */
    public static final ScheduledExecutorService NOTIFICATION_TIMER = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "process-timer");
            t.setDaemon(true);
            return t;
        }
    });
}
