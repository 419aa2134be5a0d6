/*
 * A single shared instance maps user ids to the module ids they hold. getModuleIDs fills an entry
 * on first use from UserControl, buildCache fills every user ahead of time, and clearCache empties
 * the map so that the next call reads the tables again.
 */
package com.fr.fs.cache.decision;

import com.fr.fs.base.entity.AbstractModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The module ids each user holds, worked out from the privilege tables once and kept until the
 * cache is cleared.
 */
public class DecisionCacheManager {

    private static final DecisionCacheManager EXECUTOR = new DecisionCacheManager();

    private Map<Long, Set<Long>> moduleIDs = new HashMap<Long, Set<Long>>();

    public static DecisionCacheManager getCacheExecutor() {
        return EXECUTOR;
    }

    public synchronized Set<Long> getModuleIDs(long userId) throws Exception {
        Set<Long> ids = moduleIDs.get(userId);
        // An empty set is stored too, so a user with no grants is not queried again; if the query
        // throws, nothing is stored.
        if (ids == null) {
            ids = new HashSet<Long>();
            for (AbstractModulePrivilege privilege : UserControl.getInstance().getAllModulePrivileges(userId)) {
                // A module id that turns up in several privileges is kept once.
                ids.add(privilege.getModuleid());
            }
            moduleIDs.put(userId, ids);
        }
        return ids;
    }

    /**
     * Works out the module ids of every user.
     */
    public void buildCache() throws Exception {
        for (User user : UserControl.getInstance().findAllUser()) {
            getModuleIDs(user.getId());
        }
    }

    public synchronized void clearCache() {
        moduleIDs.clear();
    }
}
