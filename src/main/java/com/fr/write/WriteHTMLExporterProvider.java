/*
 * Declares a single write-mode HTML export hook that, given the request and response, checks and
 * sends an offline email.
 */
package com.fr.write;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugin point of the write-mode HTML export, found by its simple name in ExtraReportClassManager.
 */
public interface WriteHTMLExporterProvider {

    void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res);
}
