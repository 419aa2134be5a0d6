/*
 * Reads sign-in data from the HTTP session under fixed attribute names.
 */
package com.fr.fs.web.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServiceUtils {

    /**
     * Session attributes the sign-in sets: the user's id (a Long) and name (read by the process
     * operators' data set parameters as fr_username).
     */
    public static final String USER_ID = "fr_fs_user_id";
    public static final String USER_NAME = "fr_username";

    /**
     * The signed-in user's id, -1 when nobody signed in on this session.
     */
    public static long getCurrentUserID(HttpServletRequest req) {
        // getSession(false) reads without creating a session; with no session, or no id attribute,
        // the result is -1.
        HttpSession session = req.getSession(false);
        Object id = session == null ? null : session.getAttribute(USER_ID);
        // The attribute must hold a Long; a value of any other type makes this cast throw
        // ClassCastException.
        return id == null ? -1 : (Long) id;
    }
}
