/*
 * Overrides ViewReportletJob's per-user run for forms. It loops over the parameter sets, aborts on
 * any failed or unmet set, and gathers result files across sets. It then runs the file actions
 * once for the whole batch and returns the current user's result folder.
 */
package com.fr.fs.schedule.job;

import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.FSFormletHandler;
import com.fr.fs.web.ShowType;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.output.ScheduledOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form (.frm, ShowType.FORM) task: each parameter set runs the form through FSFormletHandler, and
 * the results are exported and handed to the output actions as in a page run.
 */
public class FormletJob extends ViewReportletJob {
    @Override
    protected String executeReportByUsername(List paramList, String[] paramArray, boolean isAddUserName, boolean isNeedFastUser) throws Exception {
        String reportletPath = scheduleTask.getReportletPath();
        // Keeps the file name without folder or extension: "a/b/sales.frm" gives "sales". A path
        // with no dot gives -1 from lastIndexOf, and substring throws.
        String reportName = reportletPath.substring(reportletPath.lastIndexOf("/") + 1, reportletPath.lastIndexOf("."));
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        List allFileList = new ArrayList();
        File[] allFiles = new File[0];
        for (int i = 0; i < paramList.size(); i++) {
            // viewScheduleSavedInfo is replaced for each parameter set, so the helper calls that
            // follow see only this set's record.
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(ShowType.FORM);
            Map para = (Map) paramList.get(i);
            addUserName(para);
            ResultWorkBook book = FSFormletHandler.executeForm(reportletPath, para);
            // One failed or unmet set ends the whole run with null. Files from earlier sets then
            // get no file actions.
            if (book == null || !checkExecuteFormula(para, book)) {
                return null;
            }
            addParameterAndResultBook(para, book);
            // Receives the accumulated list and array and returns the new allFiles, which the next
            // pass builds on.
            allFiles = dealWithResultFiles(paramArray, reportName, scheduledOutput, allFileList, allFiles, para, book);
        }
        // Runs once, after all sets, on everything gathered.
        dealWithFileActions(isAddUserName, isNeedFastUser, scheduledOutput, allFileList, allFiles);
        // The save directory joined with the current user's name: "/out" and "u1" give "/out/u1".
        return new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName).getAbsolutePath();
    }
}
