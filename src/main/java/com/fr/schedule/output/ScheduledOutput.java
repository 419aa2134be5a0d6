/*
 * Holds one task's output settings as a stored row and turns a result workbook into files: always
 * a .cpr file, plus one file per listed format. Settings arrive as JSON through analyzeJSON and go
 * back out through createJSONConfig, which also writes every action under its own tag. After a
 * load from the database, synFileActionList must run before the action list is iterated, because
 * the list contents follow the linked action rows only after a sync.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.base.FRContext;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPRExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.util.RelationValueMapper;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.sql.Types;

/**
 * The output settings of a task: result formats, per-user results and the actions run on the files.
 */
public class ScheduledOutput implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The action list is stored as the id of its fr_schedule_actionlist row, in column
     * fileActionListId.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class,
            new Table("fr_schedule_output"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("formats", Types.VARCHAR, "formats", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("createCPRByUsername", Types.BOOLEAN, "createCPRByUsername", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("usernames", Types.VARCHAR, "usernames", new ColumnSize(4000), true),
                    new CommonFieldColumnMapper("folderEntryId", Types.BIGINT, "folderEntryId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("outputFileActionList", Types.BIGINT, "fileActionListId", new ColumnSize(20), true,
                            new RelationValueMapper(FileActionList.class))
            }, 0);

    private long id = -1;
    /**
     * Empty means only the .cpr file is written.
     */
    private String formats = "";
    private boolean createCPRByUsername = false;
    /**
     * Kept as one stored string; this class never splits it.
     */
    private String usernames = "";
    /**
     * -1 means no folder entry; analyzeJSON also gives -1 whenever the key is absent.
     */
    private long folderEntryId = -1;
    /**
     * Never null after construction or analyzeJSON; synFileActionList recreates it if a load left
     * it null.
     */
    private FileActionList outputFileActionList = new FileActionList();

    /**
     * Reads the settings page's JSON. Action rows are always built anew (their "id" is dropped),
     * because an update deletes the rows the task had before.
     */
    public static ScheduledOutput analyzeJSON(JSONObject jo) {
        ScheduledOutput out = new ScheduledOutput();
        out.formats = jo.optString("formats");
        out.createCPRByUsername = jo.optBoolean("createCPRByUsername");
        out.usernames = jo.optString("usernames");
        // has() is checked first, so a missing key gives -1 rather than whatever optLong returns
        // for an absent key.
        out.folderEntryId = jo.has("folderEntryId") ? jo.optLong("folderEntryId") : -1;
        // Actions are read from this same top-level object, each under its own tag, not from a
        // nested list.
        out.outputFileActionList = FileActionList.analyzeJSON(jo);
        return out;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        jo.put("formats", formats);
        jo.put("createCPRByUsername", createCPRByUsername);
        jo.put("usernames", usernames);
        jo.put("folderEntryId", folderEntryId);
        // Null only if a load set it so; in that case no action tags are written.
        if (outputFileActionList != null) {
            outputFileActionList.putJSONConfig(jo);
        }
        return jo;
    }

    public long getId() {
        return id;
    }


    public boolean isCreateCPRByUsername() {
        return createCPRByUsername;
    }

    public String getUsernames() {
        return usernames;
    }

    public long getFolderEntryId() {
        return folderEntryId;
    }

    /**
     * Writes the result into the folder: the .cpr result file and one file per chosen format
     * (formats: comma-separated "pdf", "xlsx", "csv"). Existing files are not overwritten.
     */
    public File[] exportReportFiles(ResultWorkBook book, String reportName, File dir, boolean compress, Map params, String reportPath) throws Exception {
        List<File> files = new ArrayList<File>();
        // The .cpr file is written first, so it is always element 0 of the result.
        files.add(export(new CPRExporter(), book, dir, reportName, ".cpr"));
        // Example: formats " PDF, csv ,doc" produces pdf and csv files, while "doc" is logged and
        // skipped; blank formats produce the .cpr file alone.
        String[] names = StringUtils.isBlank(formats) ? new String[0] : formats.split(",");
        for (String name : names) {
            String format = name.trim().toLowerCase();
            // The normalized format also serves as the file suffix, so "xlsx" yields a .xlsx file
            // written by ExcelExporter.
            AppExporter exporter = "pdf".equals(format) ? new PDFExporter() : "xlsx".equals(format) ? new ExcelExporter() : "csv".equals(format) ? new CSVExporter() : null;
            if (exporter == null) {
                FRContext.getLogger().warn("[Schedule] Unknown result format: " + name + " (" + reportPath + ")");
                continue;
            }
            files.add(export(exporter, book, dir, reportName, "." + format));
        }
        return files.toArray(new File[files.size()]);
    }

    private static File export(AppExporter exporter, ResultWorkBook book, File dir, String reportName, String suffix) throws Exception {
        File file = ScheduleUtils.generateUnExistFile(dir, suffix, reportName);
        // The stream is closed in finally even when export throws. In that case the file already
        // created stays in dir, and the exception ends exportReportFiles, so later formats are not
        // written.
        OutputStream out = new FileOutputStream(file);
        try {
            exporter.export(out, book);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Results are found through the task's result folders; there is nothing else to mount.
     */
    public void mountResultFile(String taskName) {
    }

    /**
     * Returns a new repository on each call; it has no fields, so any instance behaves the same.
     */
    public FileRepository getFileRepository() {
        return new FileRepository();
    }

    public FileActionList getOutputFileActionList() {
        return outputFileActionList;
    }

    /**
     * Rebuilds the list of actions from the stored action rows (after a load from the DB).
     */
    public void synFileActionList() {
        // The database fills only the linked action fields; synActions is what copies them into
        // the list a run iterates.
        if (outputFileActionList == null) {
            outputFileActionList = new FileActionList();
        }
        outputFileActionList.synActions();
    }
}
