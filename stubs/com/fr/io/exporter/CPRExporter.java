// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the report engine's result-file (.cpr) writer: the filled sheets as XML.
 */
public class CPRExporter extends AppExporter {
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        Writer w = new OutputStreamWriter(out, "UTF-8");
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultWorkBook>\n");
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            w.write("<Report name=\"" + xml(report.getName()) + "\">\n");
            for (int r = 0; r < report.getRows().size(); r++) {
                String[] row = report.getRows().get(r);
                for (int c = 0; c < row.length; c++) {
                    w.write("<C c=\"" + c + "\" r=\"" + r + "\">" + xml(row[c]) + "</C>\n");
                }
            }
            w.write("</Report>\n");
        }
        w.write("</ResultWorkBook>\n");
        w.flush();
    }
}
