/*
 * Singleton storage for ProcessLog rows, with a save that reports a row count.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessLog;

public class ProcessLogDAO extends AbstractProcessDAO<ProcessLog> {
    private static final ProcessLogDAO INSTANCE = new ProcessLogDAO();

    private ProcessLogDAO() {
        super(ProcessLog.class, ProcessLog.TABLE_MAPPER);
    }

    public static ProcessLogDAO getInstance() {
        return INSTANCE;
    }

    /**
     * The number of rows written.
     */
    public int save(ProcessLog log) {
        // Turns the session's success flag into 1 or 0.
        return session().save(log) ? 1 : 0;
    }
}
