/*
 * Dispatches on cmd to EntryManager. save parses the task parameter as JSON, delete passes the ids
 * text on unparsed, and run and state read a numeric id. save and delete answer success once the
 * call returns without throwing. An unrecognised or missing cmd answers an error object instead of
 * throwing.
 */
package com.fr.schedule.web;

import com.fr.json.JSONObject;
import com.fr.schedule.entry.EntryManager;

import javax.servlet.http.HttpServletRequest;

/**
 * op=schedule: adds or updates a task (cmd=save, task=JSON), deletes tasks (cmd=delete, ids=1,2),
 * runs one now (cmd=run, id) and pauses or resumes one (cmd=state, id).
 */
public class TimerService extends AbstractScheduleService {

    public String actionOP() {
        return "schedule";
    }

    protected Object answer(HttpServletRequest req, String cmd) throws Exception {
        if ("save".equals(cmd)) {
            EntryManager.addOrUpdateTask(new JSONObject(req.getParameter("task")));
        } else if ("delete".equals(cmd)) {
            EntryManager.delTasks(req.getParameter("ids"));
        } else if ("run".equals(cmd)) {
            return JSONObject.create().put("started", EntryManager.onceStartTask(longParameter(req, "id")));
        } else if ("state".equals(cmd)) {
            // stateJob's result is an enum constant, and its name is what the client receives.
            return JSONObject.create().put("state", EntryManager.stateJob(longParameter(req, "id")).name());
        } else {
            return JSONObject.create().put("error", "unknown cmd");
        }
        return JSONObject.create().put("success", true);
    }
}
