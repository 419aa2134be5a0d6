/*
 * Subclasses pair a command name from getCMD with actionCMD, which handles the request and writes
 * its own response.
 */
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of the platform servlet (?op=..&cmd=getCMD()) that needs no report session.
 */
public abstract class ActionNoSessionCMD {

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    public abstract String getCMD();
}
