/*
 * Singleton that writes RemindToasts through RemindToastDAO and flips their processed flag by id.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;

/**
 * Stores RemindToasts and marks them handled.
 */
public class RemindToastDeal {
    private static final RemindToastDeal INSTANCE = new RemindToastDeal();

    public static RemindToastDeal getInstance() {
        return INSTANCE;
    }

    public void save(RemindToast toast) {
        RemindToastDAO.getInstance().saveOrUpdate(toast);
    }

    /**
     * Loads the row, sets processed and writes the whole row back. An unknown id is ignored
     * silently, and an already handled toast is simply written again.
     */
    public void updateProcessed(long toastId) {
        RemindToast toast = RemindToastDAO.getInstance().findByID(toastId);
        if (toast != null) {
            toast.setProcessed(true);
            RemindToastDAO.getInstance().update(toast);
        }
    }
}
