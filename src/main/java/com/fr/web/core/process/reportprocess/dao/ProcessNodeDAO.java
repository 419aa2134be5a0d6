/*
 * Singleton storage for process nodes through ProcessNode's table mapper.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessNode;

public class ProcessNodeDAO extends AbstractProcessDAO<ProcessNode> {
    private static final ProcessNodeDAO INSTANCE = new ProcessNodeDAO();

    private ProcessNodeDAO() {
        super(ProcessNode.class, ProcessNode.TABLE_MAPPER);
    }

    public static ProcessNodeDAO getInstance() {
        return INSTANCE;
    }
}
