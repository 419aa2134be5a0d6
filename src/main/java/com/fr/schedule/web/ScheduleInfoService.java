/*
 * Answers two questions about one task's results. With cmd=has it returns ScheduleUtils.hasTask's
 * verdict. Otherwise it takes the result folders that ScheduleUtils.getResultPath gives for the
 * task and current user name, picks the file for the report, page and class folder, and answers
 * its repository-relative path.
 */
package com.fr.schedule.web;

import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleUtils;

import javax.servlet.http.HttpServletRequest;
import java.io.File;

/**
 * op=schedule_info: whether a task has results (cmd=has, taskName), or the result file to show
 * (cmd=file, taskName, reportName, resPgName, classFolder as yyyyMMddHHmm).
 */
public class ScheduleInfoService extends AbstractScheduleService {

    public String actionOP() {
        return "schedule_info";
    }

    protected Object answer(HttpServletRequest req, String cmd) throws Exception {
        String taskName = req.getParameter("taskName");
        // Any other cmd, including none, falls through to the file lookup.
        if ("has".equals(cmd)) {
            return JSONObject.create().put("hasTask", ScheduleUtils.hasTask(taskName));
        }
        File[] folders = ScheduleUtils.getResultPath(req, taskName, ScheduleUtils.getCurrentUserName(req)).getResultFolders();
        File file = ScheduleUtils.getCurrentShowResFile(req.getParameter("reportName"), req.getParameter("resPgName"),
                req.getParameter("classFolder"), taskName, folders);
        // No matching file gives an empty string, not a missing key.
        return JSONObject.create().put("file", file == null ? "" : ScheduleService.paths(new File[]{file}).get(0));
    }
}
