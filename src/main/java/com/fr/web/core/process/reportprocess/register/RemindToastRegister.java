/*
 * Walks every stored remind toast still marked unprocessed and asks ProcessManager to check
 * reminders for that toast's user.
 */
package com.fr.web.core.process.reportprocess.register;

import com.fr.web.core.process.reportprocess.RemindToast;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;

/**
 * Announces the stored, unhandled remind messages to their users again after a start.
 */
public class RemindToastRegister {
    private static final RemindToastRegister INSTANCE = new RemindToastRegister();

    public static RemindToastRegister getInstance() {
        return INSTANCE;
    }

    public void registerMessages() {
        // Filtering on processed equal to false skips the toasts already handled.
        for (RemindToast toast : RemindToastDAO.getInstance().listByFieldValue("processed", false)) {
            // One call per toast, not per user: a user with two unhandled toasts is checked twice.
            ProcessManager.checkRemind(toast.getUserId());
        }
    }
}
