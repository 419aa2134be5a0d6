/*
 * Holds the title, content and link mode of a platform message for the run to read through its
 * getters. doFileAction does nothing with the files, so the action's whole effect comes from the
 * run reading these values.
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
 * Platform message to the task's users; the link opens the task's result page when linkOpenType is 0.
 */
public class ScheduleMessageAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    /**
     * The table keeps the three message settings besides the id: title, content and the integer
     * link mode.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleMessageAction.class,
            new Table("fr_schedule_message"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("title", Types.VARCHAR, "title", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(4000), true),
                    new CommonFieldColumnMapper("linkOpenType", Types.INTEGER, "linkOpenType", new ColumnSize(5), true)
            }, 0);

    private long id = -1;
    private String title;
    private String content;
    /**
     * Starts at 0, the mode in which the link opens the result page; a parsed action takes the
     * value from the JSON instead.
     */
    private int linkOpenType = 0;

    public long getId() {
        return id;
    }

    public String getJsonTag() {
        return "scheduleMessageAction";
    }

    /**
     * Writes the same keys analyzeJSON reads, plus the id, which parsing ignores.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        jo.put("title", title);
        jo.put("content", content);
        // Written as a number so that analyzeJSON reads it back with optInt.
        jo.put("linkOpenType", linkOpenType);
        return jo;
    }

    /**
     * Builds a new action from the three settings, leaving the id at -1 so saving creates a row.
     * The object this is called on is left unchanged.
     */
    public OutputFileAction analyzeJSON(JSONObject jo) {
        ScheduleMessageAction action = new ScheduleMessageAction();
        action.title = jo.optString("title");
        action.content = jo.optString("content");
        action.linkOpenType = jo.optInt("linkOpenType");
        return action;
    }

    public void doFileAction(File[] files) throws Exception {
        // the run saves the platform message of each user (ViewReportletJob.sendMessageByName)
    }

    /**
     * Sending a message needs no files, so every file passes through unfiltered.
     */
    public File[] getFilesToDealWith(File[] files) {
        return files;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getLinkOpenType() {
        return linkOpenType;
    }
}
