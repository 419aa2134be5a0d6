/*
 * Holds only the push message content, stored in fr_schedule_push, for the run to read through
 * getContent. doFileAction itself does nothing with the files, so running it has no effect.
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

import java.io.File;
import java.sql.Types;

/**
 * Push to the users of the folder entry the output is bound to.
 */
public class PushOutputFileAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PushOutputFileAction.class,
            new Table("fr_schedule_push"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(4000), true)
            }, 0);

    /**
     * Stays -1 until stored. createJSONConfig writes it, but parsing ignores it, so parsed
     * settings are saved as a new row.
     */
    private long id = -1;
    private String content;

    public long getId() {
        return id;
    }

    public String getJsonTag() {
        return "pushOutputFileAction";
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        jo.put("content", content);
        return jo;
    }

    /**
     * Builds a new action that carries only the content; the object this is called on is left
     * unchanged.
     */
    public OutputFileAction analyzeJSON(JSONObject jo) {
        PushOutputFileAction action = new PushOutputFileAction();
        action.content = jo.optString("content");
        return action;
    }

    public void doFileAction(File[] files) throws Exception {
        // the run pushes to the users of the output's folder entry (ViewReportletJob)
    }

    /**
     * No filtering: every file passes through as given.
     */
    public File[] getFilesToDealWith(File[] files) {
        return files;
    }

    /**
     * Returns the text exactly as stored, with no parameters filled in.
     */
    public String getContent() {
        return content;
    }
}
