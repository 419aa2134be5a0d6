/*
 * Small servlet helpers: read a request parameter as text or as a boolean, and set a response up
 * for a JSON body before returning its writer.
 */
package com.fr.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;

public class WebUtils {

    /**
     * Null when the request has no such parameter.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        // Boolean.valueOf gives true only for "true", in any letter case, so a missing parameter
        // (null) reads as false.
        return Boolean.valueOf(req.getParameter(name));
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // The charset is set before getWriter is called, because the writer takes its encoding
        // when it is obtained.
        res.setContentType("application/json;charset=UTF-8");
        return res.getWriter();
    }
}
