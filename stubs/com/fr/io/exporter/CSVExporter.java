// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the report engine's CSV exporter: the rows of every sheet, comma separated.
 */
public class CSVExporter extends AppExporter {
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        Writer w = new OutputStreamWriter(out, "UTF-8");
        for (int i = 0; i < book.getReportCount(); i++) {
            for (String[] row : book.getResultReport(i).getRows()) {
                for (int c = 0; c < row.length; c++) {
                    String v = cell(row[c]);
                    boolean quote = v.contains(",") || v.contains("\"") || v.contains("\n");
                    w.write((c > 0 ? "," : "") + (quote ? "\"" + v.replace("\"", "\"\"") + "\"" : v));
                }
                w.write("\r\n");
            }
        }
        w.flush();
    }
}
