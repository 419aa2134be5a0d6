/*
 * One static hook with an empty body. It reads and writes nothing on the request or response, so
 * calling it on any request changes nothing.
 */
package com.fr.fs.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Restores a login from the request's cookie. The platform's sign-in keeps logins only in the
 * HTTP session and sets no login cookie, so there is nothing to restore.
 */
public class AuthenticationHelper {

    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }
}
