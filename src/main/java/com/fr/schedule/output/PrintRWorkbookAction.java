package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.print.ReportPrinter;

import java.io.File;
import java.sql.Types;

/**
 * Prints the result on the named printer.
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class,
            new Table("fr_schedule_print"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)
            }, 0);

    private long id = -1;
    private String printerName;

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

    public void doFileAction(File[] files) throws Exception {
        ReportPrinter.print(getBook(), printerName);
    }

    public File[] getFilesToDealWith(File[] files) {
        return files;
    }
}
