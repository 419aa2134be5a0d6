// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report;

import com.fr.report.reportlet.TemplateReportlet;

/**
 * Stand-in for the report engine's reportlet factory: a reportlet reading the template file.
 */
public class ReportHelper {
    public static TemplateReportlet generateReportlet(String templatePath) {
        return new TemplateReportlet(templatePath);
    }
}
