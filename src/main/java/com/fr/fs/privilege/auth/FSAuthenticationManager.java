/*
 * Resolves the user id from the request's session, loads that User and wraps it. Any missing step
 * yields null.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the login of a request from the sign-in kept in its HTTP session.
 */
public class FSAuthenticationManager {

    /**
     * Null when the request carries no login.
     */
    public static FSAuthentication exAuth4FineServer(HttpServletRequest req) throws Exception {
        long id = ServiceUtils.getCurrentUserID(req);
        // -1 means no sign-in, so the lookup is skipped. An id whose user no longer loads also
        // ends in null.
        User user = id == -1 ? null : UserControl.getInstance().getUser(id);
        return user == null ? null : new FSAuthentication(user);
    }
}
