/*
 * Static holder for the scheduler: setScheduler stores it, and getScheduler returns null until the
 * first set. Each createDAOSession call builds a new session over all schedule table mappers.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.third.org.quartz.Scheduler;

/**
 * The running scheduler of the schedule module and the DAO sessions on its tables.
 */
public class ScheduleContext {

    private static Scheduler scheduler;

    public static void setScheduler(Scheduler s) {
        scheduler = s;
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * A new session per call, so callers share no session state.
     */
    public static DAOSession createDAOSession() {
        return new DAOSession(ScheduleDAOProperties.getInstance().getAllObjTableMappers());
    }
}
