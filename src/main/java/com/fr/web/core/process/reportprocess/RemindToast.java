/*
 * Stores one reminder per undertaker in its own table, with the columns shared through
 * ProcessToast.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.dao.ObjectTableMapper;

import java.util.Date;

/**
 * A stored reminder for one undertaker of a newly issued instance.
 */
public class RemindToast extends ProcessToast {
    /**
     * Built once at class load and used by RemindToastDAO. It points the shared message columns at
     * FR_PROCESS_REMIND_TOAST.
     */
    public static final ObjectTableMapper TABLE_MAPPER = createMapper(RemindToast.class, "FR_PROCESS_REMIND_TOAST");

    public RemindToast() {
    }

    public RemindToast(long taskImplId, long taskId, long userId, String userName, String content,
                       String reportPath, Date deadLine, boolean processed) {
        super(taskImplId, taskId, userId, userName, content, reportPath, deadLine, processed);
    }
}
