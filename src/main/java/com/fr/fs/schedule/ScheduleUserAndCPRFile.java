/*
 * Collects user-to-folder pairs and writes them as a UserCPR tag carrying the template path, with
 * one User child per pair in insertion order.
 */
package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content of a run's usercpr.xml: each user's result folder.
 */
public class ScheduleUserAndCPRFile implements XMLWriter {
    private String reportletPath;
    private Map<String, String> paths = new LinkedHashMap<String, String>();

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    /**
     * A repeated user name overwrites the earlier path but keeps its original position in the
     * output.
     */
    public void addPath(String userName, String resultPath) {
        paths.put(userName, resultPath);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("UserCPR").attr("reportletPath", reportletPath);
        for (Map.Entry<String, String> entry : paths.entrySet()) {
            writer.startTAG("User").attr("name", entry.getKey()).attr("path", entry.getValue()).end();
        }
        writer.end();
    }
}
