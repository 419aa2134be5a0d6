/*
 * Singleton storage for process definitions through ReportProcess's table mapper.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ReportProcess;

public class ReportProcessDAO extends AbstractProcessDAO<ReportProcess> {
    private static final ReportProcessDAO INSTANCE = new ReportProcessDAO();

    private ReportProcessDAO() {
        super(ReportProcess.class, ReportProcess.TABLE_MAPPER);
    }

    public static ReportProcessDAO getInstance() {
        return INSTANCE;
    }
}
