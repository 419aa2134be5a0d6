/*
 * Opens a new DAOSession on each call, covering the push action, content and terminal tables so
 * that one session can load and save all three.
 */
package com.fr.mobile.dao;

import com.fr.data.dao.DAOSession;
import com.fr.mobile.push.entity.Content;
import com.fr.mobile.push.entity.PushMSGOutputFileAction;
import com.fr.mobile.push.entity.Terminate;

/**
 * Sessions on the mobile push tables.
 */
public class MobileContext {
    public static DAOSession createDAOSession() {
        return new DAOSession(PushMSGOutputFileAction.TABLE_MAPPER, Content.TABLE_MAPPER, Terminate.TABLE_MAPPER);
    }
}
