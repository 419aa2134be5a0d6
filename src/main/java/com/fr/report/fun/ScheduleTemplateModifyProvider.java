/*
 * Hook a plugin implements to change a template before a scheduled run.
 */
package com.fr.report.fun;

import com.fr.main.TemplateWorkBook;

/**
 * Plugin point: changes a template before a scheduled run executes it.
 */
public interface ScheduleTemplateModifyProvider {
    void modifyScheduleTemplate(TemplateWorkBook book);
}
