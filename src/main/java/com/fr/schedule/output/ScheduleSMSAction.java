/*
 * Marks that SMS notices are wanted. It carries no setting beyond its row id, and doFileAction
 * leaves the sending to the run.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.sql.Types;

/**
 * SMS notice to the task's users.
 */
public class ScheduleSMSAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    /**
     * The table has only the id column: whether a row exists is the whole setting.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleSMSAction.class,
            new Table("fr_schedule_sms"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true)
            }, 0);

    private long id = -1;

    public long getId() {
        return id;
    }

    public String getJsonTag() {
        return "scheduleSMSAction";
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        return jo;
    }

    /**
     * Ignores the JSON content: a "scheduleSMSAction" object being present is enough to turn the
     * action on, because FileActionList.parse returns null when the tag is absent.
     */
    public OutputFileAction analyzeJSON(JSONObject jo) {
        ScheduleSMSAction action = new ScheduleSMSAction();
        return action;
    }

    public void doFileAction(File[] files) throws Exception {
        // the run sends the SMS to each user (ViewReportletJob.sendSMSByName)
    }

    /**
     * Every file passes through unfiltered.
     */
    public File[] getFilesToDealWith(File[] files) {
        return files;
    }
}
