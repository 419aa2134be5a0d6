/*
 * Stateless singleton that saves each message through a new DAOSession bound to SystemMessage's
 * mapper and returns the session's result.
 */
package com.fr.fs.msg;

import com.fr.data.dao.DAOSession;

/**
 * Stores platform messages in the platform database.
 */
public class SystemMessageDeal {
    private static final SystemMessageDeal INSTANCE = new SystemMessageDeal();

    public static SystemMessageDeal getInstance() {
        return INSTANCE;
    }

    public boolean save(SystemMessage message) {
        return new DAOSession(SystemMessage.TABLE_MAPPER).save(message);
    }
}
