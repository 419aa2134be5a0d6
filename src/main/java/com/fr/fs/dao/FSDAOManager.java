/*
 * Holds one lazily created DAOSession over the platform entity mappers and hands it to every
 * control. The session is tied to the current environment path. createSession rebuilds it whenever
 * that path changes or resetManager has dropped it, and clears the user and decision caches when
 * it does. createTables makes each mapped table exist by listing its class once.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.ForgedUser;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserCompanyRole;
import com.fr.fs.base.entity.UserCustomRole;
import com.fr.fs.base.entity.UserDepAndCRolePrivilege;
import com.fr.fs.base.entity.UserDeviceInfo;
import com.fr.fs.base.entity.UserEntryPrivilege;
import com.fr.fs.base.entity.UserModulePrivilege;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.cache.decision.category.impl.memory.MemoryUserExecutor;

/**
 * The ORM session on the platform database that holds users, organisation and privileges. One
 * session per environment folder; its tables are created on first use.
 */
public class FSDAOManager {

    /**
     * These are the entity classes the controls query through this session; createTables visits
     * them in this order.
     */
    private static final ObjectTableMapper[] MAPPERS = {User.TABLE_MAPPER, Department.TABLE_MAPPER, Post.TABLE_MAPPER,
            CompanyRole.TABLE_MAPPER, UserCompanyRole.TABLE_MAPPER, CustomRole.TABLE_MAPPER,
            UserCustomRole.TABLE_MAPPER, ForgedUser.TABLE_MAPPER, UserModulePrivilege.TABLE_MAPPER,
            CustomRoleModulePrivilege.TABLE_MAPPER, UserDepAndCRolePrivilege.TABLE_MAPPER,
            UserEntryPrivilege.TABLE_MAPPER, RoleTemplatePrivilege.TABLE_MAPPER,
            LoginUser.TABLE_MAPPER, UserDeviceInfo.TABLE_MAPPER};

    private static DAOSession session;
    private static String envPath;

    public static synchronized DAOSession createSession() {
        String path = FRContext.getCurrentEnv().getPath();
        // Example: a session built for path X is reused while the current environment stays at X.
        // Switching to Y, or finding no session (the first call, or after resetManager), builds a
        // new one. The method is synchronized, so two threads can't both build one.
        if (session == null || !path.equals(envPath)) {
            session = new DAOSession(MAPPERS);
            envPath = path;
            // the caches hold rows of the database the last session was on
            MemoryUserExecutor.getInstance().removeAllCache();
            DecisionCacheManager.getCacheExecutor().clearCache();
        }
        return session;
    }

    /**
     * Creates the tables of the mappers that are missing (the session creates a table on its first
     * use).
     */
    public static void createTables(DAOSession session, ObjectTableMapper[] mappers) {
        for (ObjectTableMapper mapper : mappers) {
            // The listed rows are discarded; only the side effect of the first use matters.
            session.list(mapper.getBeanClass());
        }
    }

    public static void createTables() {
        createTables(createSession(), MAPPERS);
    }

    /**
     * Drops the session, so the next use opens a new one on the current database.
     */
    public static synchronized void resetManager() {
        // The caches aren't cleared here; they are cleared when the next createSession builds the
        // replacement.
        session = null;
    }
}
