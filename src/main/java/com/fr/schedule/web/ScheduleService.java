/*
 * Decodes taskName once more, asks ScheduleUtils for that task's result for the current user name,
 * and answers hasResult along with the folders. paths turns absolute files into paths relative to
 * the repository root, and ScheduleInfoService uses it for a single file too.
 */
package com.fr.schedule.web;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.ScheduleResultFile;
import com.fr.schedule.util.ScheduleUtils;

import javax.servlet.http.HttpServletRequest;
import java.io.File;
import java.net.URLDecoder;

/**
 * op=sch: the result folders of a task (taskName, encoded once more than the request) that the
 * signed-in user may see, as paths under the result repository.
 */
public class ScheduleService extends AbstractScheduleService {

    public String actionOP() {
        return "sch";
    }

    protected Object answer(HttpServletRequest req, String cmd) throws Exception {
        // URLDecoder also turns a literal + into a space.
        String taskName = URLDecoder.decode(req.getParameter("taskName"), "UTF-8");
        ScheduleResultFile result = ScheduleUtils.getResultPath(req, taskName, ScheduleUtils.getCurrentUserName(req));
        return JSONObject.create().put("hasResult", result.isHasResult()).put("folders", paths(result.getResultFolders()));
    }

    static JSONArray paths(File[] files) {
        String root = new File(new FileRepository().getPath()).getAbsolutePath();
        JSONArray array = JSONArray.create();
        for (File file : files) {
            // Cuts off the root and one separator: with root /data/results and file
            // /data/results/t1/run1, the entry is t1/run1.
            array.put(file.getAbsolutePath().substring(root.length() + 1));
        }
        return array;
    }
}
