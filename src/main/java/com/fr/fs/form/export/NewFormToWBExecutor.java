/*
 * Executes every element case of a form, then walks the form's widget tree and turns each
 * element-case result into a grid of display strings. Each grid is added to one ResultWorkBook as
 * a sheet. execute must run executeElementCases before the traversal, because the traversal reads
 * each result back from the session info by widget name.
 */
package com.fr.fs.form.export;

import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;
import com.fr.general.GeneralUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.FormElementCase;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.core.FormSessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs a form into a result workbook: one sheet per element case, named after its widget, holding
 * the filled cell texts.
 */
public class NewFormToWBExecutor {

    public Object execute(final FormSessionIDInfor infor, Form form, Calculator calculator, Map<String, Object> parameters, Repository repository) {
        // The traversal below looks up each result in infor by widget name, so the cases are
        // executed before it starts.
        form.executeElementCases(infor, parameters);
        final ResultWorkBook book = new ResultWorkBook();
        Form.traversalWidget(form.getContainer(), new WidgetGatherAdapter() {
            public void dealWith(Widget source) {
                String name = ((ElementCaseEditorProvider) source).getWidgetName();
                book.addReport(new ResultReport(name, toRows(infor.getElementCaseResult(name))));
            }

            // Returning true asks the traversal to include widgets on every card.
            public boolean dealWithAllCards() {
                return true;
            }
        }, ElementCaseEditorProvider.class);
        return book;
    }

    /**
     * Builds a rowCount by columnCount grid filled with empty strings, so cells that getCells does
     * not list stay blank rather than null. For example, 2 rows and 3 columns with one cell "X" at
     * row 1, column 2 give [["","",""],["","","X"]]. Every cell's row and column must lie inside
     * those counts, or the index lookup throws.
     */
    private static List<String[]> toRows(FormElementCase result) {
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < result.getRowCount(); i++) {
            String[] row = new String[result.getColumnCount()];
            Arrays.fill(row, "");
            rows.add(row);
        }
        for (DefaultTemplateCellElement cell : result.getCells()) {
            rows.get(cell.getRow())[cell.getColumn()] = GeneralUtils.objectToString(cell.getShowValue());
        }
        return rows;
    }
}
