/*
 * Maps overdue-alert records to their own table while reusing every field and the mapper builder
 * of ProcessToast.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.dao.ObjectTableMapper;

import java.util.Date;

/**
 * A stored overdue alert for one undertaker; the content is the task name.
 */
public class AlertToast extends ProcessToast {
    public static final ObjectTableMapper TABLE_MAPPER = createMapper(AlertToast.class, "FR_PROCESS_ALERT_TOAST");

    public AlertToast() {
    }

    /**
     * All values go to ProcessToast as given.
     */
    public AlertToast(long taskImplId, long taskId, long userId, String userName, String taskName,
                      String reportPath, Date deadLine, boolean processed) {
        super(taskImplId, taskId, userId, userName, taskName, reportPath, deadLine, processed);
    }
}
