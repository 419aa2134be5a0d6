// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.main;

import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the report engine's template workbook: the sheets read from a plain template file
 * under reportlets/. Executing it fills the run's parameters into the cells; no rendering engine.
 */
public class TemplateWorkBook {
    private List<WorkSheet> sheets = new ArrayList<WorkSheet>();

    public void addReport(WorkSheet sheet) {
        sheet.setTemplateWorkBook(this);
        sheets.add(sheet);
    }

    public int getReportCount() {
        return sheets.size();
    }

    public WorkSheet getTemplateReport(int index) {
        return sheets.get(index);
    }

    /**
     * Fills every sheet with the parameters; the "write" actor gives a write book, any other a page book.
     */
    public ResultWorkBook execute(Map parameters, Actor actor) {
        boolean write = actor != null && "write".equals(actor.getType());
        ResultWorkBook book = write ? new WriteWorkBook() : new PageWorkBook();
        for (int i = 0; i < sheets.size(); i++) {
            WorkSheet sheet = sheets.get(i);
            List<String[]> rows = sheet.fill(parameters);
            book.addReport(write ? new WriteECReport(sheet.getName(), rows) : new ResultReport(sheet.getName(), rows));
        }
        return book;
    }
}
