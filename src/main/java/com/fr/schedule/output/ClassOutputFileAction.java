/*
 * Stores a class name. When run, it makes a fresh instance of that class and hands it the files,
 * and does nothing if the instance is not an OutputFileAction.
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
import com.fr.general.GeneralUtils;

import java.io.File;
import java.sql.Types;

/**
 * Runs a user-given OutputFileAction class on the files.
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ClassOutputFileAction.class,
            new Table("fr_schedule_class"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true)
            }, 0);

    /**
     * Stays -1 until the row is stored; createJSONConfig writes it as it is.
     */
    private long id = -1;
    private String className;

    public long getId() {
        return id;
    }

    public String getJsonTag() {
        return "classOutputFileAction";
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        jo.put("className", className);
        return jo;
    }

    /**
     * The new action keeps id -1, so parsed settings are always saved as a new row.
     */
    public OutputFileAction analyzeJSON(JSONObject jo) {
        ClassOutputFileAction action = new ClassOutputFileAction();
        action.className = jo.optString("className");
        return action;
    }

    public void doFileAction(File[] files) throws Exception {
        // A new instance is built with the no-argument constructor on every run. It gets no init
        // call and none of this action's run context, only the files.
        Object custom = GeneralUtils.classForName(className).newInstance();
        if (custom instanceof OutputFileAction) {
            ((OutputFileAction) custom).doFileAction(files);
        }
    }

    /**
     * Every file passes through, unfiltered.
     */
    public File[] getFilesToDealWith(File[] files) {
        return files;
    }
}
