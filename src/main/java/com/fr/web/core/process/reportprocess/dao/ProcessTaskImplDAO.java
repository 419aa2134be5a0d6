/*
 * Stores task instances and hands every saved instance to ProcessManager. It supplies the queries
 * named by the task instance provider contract, all built on the inherited field-list query or on
 * a custom where condition, plus single-field updates by id.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.core.db.dml.WhereCondition;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.provider.ProcessTaskImpDaoProcessor;

import java.util.List;

public class ProcessTaskImplDAO extends AbstractProcessDAO<ProcessTaskImpl> implements ProcessTaskImpDaoProcessor {
    private static final ProcessTaskImplDAO INSTANCE = new ProcessTaskImplDAO();

    private ProcessTaskImplDAO() {
        super(ProcessTaskImpl.class, ProcessTaskImpl.TABLE_MAPPER);
    }

    public static ProcessTaskImplDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the instance and keeps it in ProcessManager, where running instances are looked up.
     */
    public boolean saveOrUpdate(ProcessTaskImpl impl) {
        // ProcessManager.addTask runs whatever the save returned, and it receives the same object
        // the session just stored.
        boolean saved = super.saveOrUpdate(impl);
        ProcessManager.addTask(impl);
        return saved;
    }

    /**
     * Wraps one field, value and op code into the parallel arrays, with a null sort field.
     */
    public List<ProcessTaskImpl> listByFieldValue(String fieldName, Object fieldValue, int fieldOper) {
        return listByFieldsAndSort(new String[]{fieldName}, new Object[]{fieldValue}, new int[]{fieldOper}, null, true);
    }

    public List<ProcessTaskImpl> listByCustomWhereConditionAndSort(WhereCondition cd, String attr, boolean isASCOrder) {
        return session().listByWhere(ProcessTaskImpl.class, cd, attr, isASCOrder);
    }

    /**
     * Passes null for all three filter arrays, leaving only the sort.
     */
    public List<ProcessTaskImpl> listAndSort(String sort, boolean asc) {
        return listByFieldsAndSort(null, null, null, sort, asc);
    }

    /**
     * The names used below must match fields declared in ProcessTaskImpl. These updates go through
     * update, not saveOrUpdate, so ProcessManager.addTask is not called with the changed object.
     * Each returns false when no instance has the id.
     */
    public boolean updateState(long processTaskId, int state) throws Exception {
        return updateField(processTaskId, "state", state);
    }

    public boolean updateNote(long processTaskId, String note) throws Exception {
        return updateField(processTaskId, "note", note);
    }

    /**
     * Writes a String into the field sonTaskId.
     */
    public boolean updateSonTask(long processTaskId, String sonTask) throws Exception {
        return updateField(processTaskId, "sonTaskId", sonTask);
    }

    public boolean updateAlerted(long processTaskId, boolean alerted) throws Exception {
        return updateField(processTaskId, "alerted", alerted);
    }
}
