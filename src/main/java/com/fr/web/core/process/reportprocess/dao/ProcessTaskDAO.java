/*
 * Singleton storage for process tasks through ProcessTask's table mapper.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTask;

public class ProcessTaskDAO extends AbstractProcessDAO<ProcessTask> {
    private static final ProcessTaskDAO INSTANCE = new ProcessTaskDAO();

    private ProcessTaskDAO() {
        super(ProcessTask.class, ProcessTask.TABLE_MAPPER);
    }

    public static ProcessTaskDAO getInstance() {
        return INSTANCE;
    }
}
