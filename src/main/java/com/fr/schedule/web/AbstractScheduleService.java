/*
 * Common base of the schedule services: process sets a UTF-8 JSON content type, passes the request
 * and its cmd parameter to the subclass's answer, and prints the result. longParameter reads
 * numeric parameters, with a missing or empty one read as 0.
 */
package com.fr.schedule.web;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * A web service of the schedule module: it answers its op, the request's "cmd" choosing the call.
 */
public abstract class AbstractScheduleService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        res.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = res.getWriter();
        // print uses the answer's toString, so a JSONObject or JSONArray goes out as its JSON
        // text; flush sends it before the container finishes the response.
        writer.print(answer(req, req.getParameter("cmd")));
        writer.flush();
    }

    /**
     * The JSON text (or value) answered to the command.
     */
    protected abstract Object answer(HttpServletRequest req, String cmd) throws Exception;

    protected static long longParameter(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        // Non-numeric text throws NumberFormatException, which leaves process.
        return value == null || value.length() == 0 ? 0 : Long.parseLong(value);
    }
}
