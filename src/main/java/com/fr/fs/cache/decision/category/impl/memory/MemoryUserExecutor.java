/*
 * A single shared instance caches User objects by id, loading each one from an FSDAOManager
 * session on first request; removeAllCache makes every user be read again.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.base.entity.User;
import com.fr.fs.dao.FSDAOManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Users by id, kept in memory after the first read from the platform database.
 */
public class MemoryUserExecutor {

    private static final MemoryUserExecutor INSTANCE = new MemoryUserExecutor();

    private Map<Long, User> users = new HashMap<Long, User>();

    public static MemoryUserExecutor getInstance() {
        return INSTANCE;
    }

    public synchronized User getUser(long id) {
        User user = users.get(id);
        if (user == null) {
            user = (User) FSDAOManager.createSession().load(User.class, id);
            // A null load is not stored, so an unknown id goes back to the database on every call.
            if (user != null) {
                users.put(id, user);
            }
        }
        return user;
    }

    public synchronized void removeAllCache() {
        users.clear();
    }
}
