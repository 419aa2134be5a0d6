/*
 * Loads the stored task with the request's id through a fresh DAO session. A found task goes to
 * EntryManager.transferTask, and success reports whether the id matched a task.
 */
package com.fr.schedule.web;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONObject;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;

import javax.servlet.http.HttpServletRequest;

/**
 * op=schedule_cluster: registers a stored task with this node's scheduler again (id), as a node
 * taking over the tasks does.
 */
public class ScheduleClusterService extends AbstractScheduleService {

    public String actionOP() {
        return "schedule_cluster";
    }

    protected Object answer(HttpServletRequest req, String cmd) throws Exception {
        // A missing id reads as 0 through longParameter.
        ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, longParameter(req, "id"));
        if (task != null) {
            EntryManager.transferTask(task);
        }
        return JSONObject.create().put("success", task != null);
    }
}
