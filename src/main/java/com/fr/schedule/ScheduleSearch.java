/*
 * Holds one shared instance, created when the class loads and returned by getInstance.
 */
package com.fr.schedule;

/**
 * Registered under the mark "TemplateWorkBookSearch": finds the workbooks of schedule results.
 */
public class ScheduleSearch {

    private static final ScheduleSearch INSTANCE = new ScheduleSearch();

    public static ScheduleSearch getInstance() {
        return INSTANCE;
    }
}
