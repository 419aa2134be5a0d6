/*
 * Walks every stored alert toast still marked unprocessed and asks ProcessManager to check alerts
 * for that toast's user.
 */
package com.fr.web.core.process.reportprocess.register;

import com.fr.web.core.process.reportprocess.AlertToast;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;

/**
 * Announces the stored, unhandled alert messages to their users again after a start.
 */
public class AlertToastRegister {
    private static final AlertToastRegister INSTANCE = new AlertToastRegister();

    public static AlertToastRegister getInstance() {
        return INSTANCE;
    }

    public void registerMessages() {
        // Filtering on processed equal to false skips the toasts already handled.
        for (AlertToast toast : AlertToastDAO.getInstance().listByFieldValue("processed", false)) {
            // One call per toast, not per user: a user with three unhandled toasts is checked
            // three times.
            ProcessManager.checkAlert(toast.getUserId());
        }
    }
}
