/*
 * The contract between the platform servlet and a service: actionOP names the op value to match,
 * and process handles the request.
 */
package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service of the platform servlet: it answers the requests whose "op" parameter is {@link #actionOP()}.
 */
public interface Service {

    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
