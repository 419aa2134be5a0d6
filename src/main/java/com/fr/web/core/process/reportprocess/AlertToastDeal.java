/*
 * A single shared entry point that saves alert records and sets their processed flag through
 * AlertToastDAO.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;

/**
 * Stores AlertToasts and marks them handled.
 */
public class AlertToastDeal {
    private static final AlertToastDeal INSTANCE = new AlertToastDeal();

    public static AlertToastDeal getInstance() {
        return INSTANCE;
    }

    public void save(AlertToast toast) {
        AlertToastDAO.getInstance().saveOrUpdate(toast);
    }

    /**
     * Reads the record, sets the flag and writes it back; an unknown id is ignored without error.
     */
    public void updateProcessed(long toastId) {
        AlertToast toast = AlertToastDAO.getInstance().findByID(toastId);
        if (toast != null) {
            toast.setProcessed(true);
            AlertToastDAO.getInstance().update(toast);
        }
    }
}
