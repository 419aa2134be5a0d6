/*
 * Passes the request straight to EntryManager with no checks of its own: cmd=names selects the
 * name list, and anything else selects the group's tasks, with a missing groupId read as 0.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;

import javax.servlet.http.HttpServletRequest;

/**
 * op=schedule_list: the tasks of a group (groupId) as JSON, or with cmd=names all task names.
 */
public class ScheduleListService extends AbstractScheduleService {

    public String actionOP() {
        return "schedule_list";
    }

    protected Object answer(HttpServletRequest req, String cmd) {
        if ("names".equals(cmd)) {
            return EntryManager.getAllTaskNames();
        }
        return EntryManager.getTasks(longParameter(req, "groupId"));
    }
}
