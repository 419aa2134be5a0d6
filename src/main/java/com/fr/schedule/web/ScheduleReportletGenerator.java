/*
 * A stateless singleton: the one instance is created when the class loads and is handed out by
 * getInstance to every caller.
 */
package com.fr.schedule.web;

/**
 * Registered under the mark "ReportletGenerator": opens schedule results as reportlets.
 */
public class ScheduleReportletGenerator {

    private static final ScheduleReportletGenerator INSTANCE = new ScheduleReportletGenerator();

    public static ScheduleReportletGenerator getInstance() {
        return INSTANCE;
    }
}
