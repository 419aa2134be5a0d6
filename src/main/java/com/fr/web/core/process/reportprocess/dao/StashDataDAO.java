/*
 * Keeps one saved form data string per user, task instance and template path in
 * FR_PROCESS_STASH_DATA. Both public methods first look up rows by the three key fields through
 * find. saveOrUpdate fills the first match or a new row, and delete removes every match. StashData
 * is a plain holder whose private fields this outer class sets directly.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.util.List;

/**
 * Form data saved for later, one row per user, task instance and template.
 */
public class StashDataDAO extends AbstractProcessDAO<StashDataDAO.StashData> {
    private static final StashDataDAO INSTANCE = new StashDataDAO();
    /**
     * The order must match the values array built in find: userId, taskImplId, bookPath.
     */
    private static final String[] KEY = {"userId", "taskImplId", "bookPath"};

    public static class StashData {
        /**
         * The data column is given size 65536 and bookPath size 1024.
         */
        static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(StashData.class,
                new Table("FR_PROCESS_STASH_DATA"),
                new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
                new CommonFieldColumnMapper("userId", -5, new ColumnSize(8), false),
                new CommonFieldColumnMapper("taskImplId", -5, new ColumnSize(8), false),
                new CommonFieldColumnMapper("bookPath", 12, new ColumnSize(1024), true),
                new CommonFieldColumnMapper("data", -1, new ColumnSize(65536), true)}, 0);

        /**
         * -1 marks a holder that has not been stored; every new StashData starts with it.
         */
        private long id = -1L;
        private long userId;
        private long taskImplId;
        private String bookPath;
        private String data;
    }

    private StashDataDAO() {
        super(StashData.class, StashData.TABLE_MAPPER);
    }

    public static StashDataDAO getInstance() {
        return INSTANCE;
    }

    public void saveOrUpdate(long userId, long taskImplId, String bookPath, String data) {
        List<StashData> old = find(userId, taskImplId, bookPath);
        // When several rows match, only the first is updated and the others stay as they are.
        StashData stash = old.isEmpty() ? new StashData() : old.get(0);
        stash.userId = userId;
        stash.taskImplId = taskImplId;
        stash.bookPath = bookPath;
        stash.data = data;
        // Resolves to the inherited one-argument saveOrUpdate(T), not to this four-argument
        // overload.
        saveOrUpdate(stash);
    }

    public void delete(long userId, long taskImplId, String bookPath) {
        // Removes every matching row, duplicates included. No match means nothing is done.
        for (StashData stash : find(userId, taskImplId, bookPath)) {
            delete(stash);
        }
    }

    private List<StashData> find(long userId, long taskImplId, String bookPath) {
        // new int[3] supplies a zero op code for each key field, and the sort field is null.
        return listByFieldsAndSort(KEY, new Object[]{userId, taskImplId, bookPath}, new int[3], null, true);
    }
}
