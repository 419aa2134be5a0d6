/*
 * Stand-in for the platform's sign-in (login pages, single sign-on, password encryption): a plain
 * check of user name and password against the users table.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.PrintWriter;

/**
 * ?op=fs_load&cmd=login&fr_username=..&fr_password=.. puts the user's id and name in the HTTP
 * session; a wrong name or password is refused with NoPrivilegeException.
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        User user = username == null ? null : UserControl.getInstance().getByUserName(username);
        if (user == null || password == null || !password.equals(user.getPassword())) {
            throw new NoPrivilegeException();
        }
        HttpSession session = req.getSession(true);
        session.setAttribute(ServiceUtils.USER_ID, user.getId());
        session.setAttribute(ServiceUtils.USER_NAME, user.getUsername());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("{\"id\":" + user.getId() + "}");
        writer.flush();
    }

    public String getCMD() {
        return "login";
    }
}
