/*
 * Singleton storage for RemindToast rows, used by RemindToastDeal and RemindToastRegister and
 * exposed as a platform message data access object.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.platform.msg.MessageDataAccessObject;
import com.fr.web.core.process.reportprocess.RemindToast;

public class RemindToastDAO extends AbstractProcessDAO<RemindToast> implements MessageDataAccessObject {
    private static final RemindToastDAO INSTANCE = new RemindToastDAO();

    private RemindToastDAO() {
        super(RemindToast.class, RemindToast.TABLE_MAPPER);
    }

    public static RemindToastDAO getInstance() {
        return INSTANCE;
    }
}
