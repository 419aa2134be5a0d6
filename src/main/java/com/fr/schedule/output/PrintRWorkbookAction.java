/*
 * Collects the result workbooks handed in through setBook and, when run, prints each one on the
 * configured printer. It then drops them, so every print covers only the books added since the
 * last print or clear.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.print.ReportPrinter;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the results of a run (one per data row) on the named printer.
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class,
            new Table("fr_schedule_print"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)
            }, 0);

    /**
     * Stays -1 until stored; parsing never sets it, so parsed settings become a new row.
     */
    private long id = -1;
    private String printerName;
    // the results handed over since the last print
    private transient List<ResultWorkBook> books;

    public long getId() {
        return id;
    }

    public String getJsonTag() {
        return "printRWorkbookAction";
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        jo.put("printerName", printerName);
        return jo;
    }

    public OutputFileAction analyzeJSON(JSONObject jo) {
        PrintRWorkbookAction action = new PrintRWorkbookAction();
        action.printerName = jo.optString("printerName");
        return action;
    }

    /**
     * Creates the list on the first book, so an action that was cleared or just printed starts
     * afresh. Books print in the order they were handed in.
     */
    public void setBook(ResultWorkBook book) {
        if (books == null) {
            books = new ArrayList<ResultWorkBook>();
        }
        books.add(book);
    }

    /**
     * Forgets the results handed over so far: those of the per-user runs, which print nothing.
     */
    void clearBooks() {
        // Sets the list to null rather than emptying it; the next setBook then builds a new list.
        books = null;
    }

    public void doFileAction(File[] files) throws Exception {
        // Prints from the collected books and ignores the files.
        for (ResultWorkBook book : books) {
            ReportPrinter.print(book, printerName);
        }
        // Dropped after printing, so the next run does not print these books again.
        books = null;
    }

    /**
     * Printing needs no file selection, so every file passes through.
     */
    public File[] getFilesToDealWith(File[] files) {
        return files;
    }
}
