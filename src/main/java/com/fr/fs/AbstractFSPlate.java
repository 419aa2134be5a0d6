package com.fr.fs;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.load.LazyExecutionException;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

/**
 * Base of the platform modules: initData creates the tables of the module's mappers in the
 * platform database; the privilege hooks are answered by each module.
 */
public abstract class AbstractFSPlate implements FSPlate {

    public void initData() {
        new DAOSession(mappers4Register());
    }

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
