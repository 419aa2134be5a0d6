// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.main.workbook;

import com.fr.report.report.ResultReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report engine's result workbook: the filled sheets of one run, which the
 * exporters write out.
 */
public class ResultWorkBook {
    private List<ResultReport> reports = new ArrayList<ResultReport>();

    public void addReport(ResultReport report) {
        reports.add(report);
    }

    public int getReportCount() {
        return reports.size();
    }

    public ResultReport getResultReport(int index) {
        return reports.get(index);
    }
}
