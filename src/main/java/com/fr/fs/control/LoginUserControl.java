/*
 * Static helpers over the licence login-user table: they list users by login type, look one up by
 * name, and save or delete users. Every call goes through FSDAOManager's shared session.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.dao.FSDAOManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The users counted against the licence, in the order they were added.
 */
public class LoginUserControl {

    public static List<LoginUser> getFSLoginUserList() {
        return listByType(1);
    }

    public static List<LoginUser> getMobileLoginUserList() {
        return listByType(2);
    }

    private static List<LoginUser> listByType(int type) {
        List<LoginUser> users = new ArrayList<LoginUser>();
        for (Object o : FSDAOManager.createSession().list(LoginUser.class)) {
            // loginType is read as bit flags. A user with type 3 matches both 1 and 2, so he
            // appears in the platform list and in the mobile list.
            if ((((LoginUser) o).getLoginType() & type) != 0) {
                users.add((LoginUser) o);
            }
        }
        return users;
    }

    public static boolean hasLoginUser(String username) {
        return getLoginUser(username) != null;
    }

    public static LoginUser getLoginUser(String username) {
        List users = FSDAOManager.createSession().listByFieldValue(LoginUser.class, "username", username);
        // The first row wins if the name appears more than once; null when no row matches.
        return users.isEmpty() ? null : (LoginUser) users.get(0);
    }

    public static void saveOrUpdateLoginUser(LoginUser user) {
        FSDAOManager.createSession().saveOrUpdate(user);
    }

    /**
     * This is the same saveOrUpdate call as saveOrUpdateLoginUser; nothing here checks that the
     * user is new.
     */
    public static void addLoginUser(LoginUser user) {
        FSDAOManager.createSession().saveOrUpdate(user);
    }

    public static void deleteLoginUser(LoginUser user) {
        FSDAOManager.createSession().delete(user);
    }
}
