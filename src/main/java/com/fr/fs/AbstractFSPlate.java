/*
 * Gives modules a default initData that creates the tables of the mappers from mappers4Register,
 * plus an empty waitForRun; subclasses supply the privilege hooks. initData asks for the mappers
 * once and hands the same array to a new DAOSession and to createTables.
 */
package com.fr.fs;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.load.LazyExecutionException;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.FSDAOManager;

/**
 * Base of the platform modules: initData creates the tables of the module's mappers in the
 * platform database; the privilege hooks are answered by each module.
 */
public abstract class AbstractFSPlate implements FSPlate {

    public void initData() {
        ObjectTableMapper[] mappers = mappers4Register();
        FSDAOManager.createTables(new DAOSession(mappers), mappers);
    }

    /**
     * Returns at once, so a module with nothing to wait for needs no override.
     */
    public void waitForRun() throws LazyExecutionException {
    }

    public abstract Class getRelationClass();

    public abstract TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    public abstract FieldColumnMapper[] columnMappers4Company();

    public abstract FieldColumnMapper[] columnMappers4Custom();

    public abstract RelationFCMapper getRelationFCMapper4Custom();

    public abstract RelationFCMapper getRelationFCMapper4Company();

    public abstract Object createPrivilegeObject(long id);
}
