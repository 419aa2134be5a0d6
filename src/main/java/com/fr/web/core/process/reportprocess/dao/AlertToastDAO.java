/*
 * Singleton storage for AlertToast rows through their table mapper, also exposed as a platform
 * message data access object.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.platform.msg.MessageDataAccessObject;
import com.fr.web.core.process.reportprocess.AlertToast;

public class AlertToastDAO extends AbstractProcessDAO<AlertToast> implements MessageDataAccessObject {
    private static final AlertToastDAO INSTANCE = new AlertToastDAO();

    private AlertToastDAO() {
        super(AlertToast.class, AlertToast.TABLE_MAPPER);
    }

    public static AlertToastDAO getInstance() {
        return INSTANCE;
    }
}
