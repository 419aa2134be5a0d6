package com.fr.fs.schedule.job;

import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.ShowType;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ReportHelper;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.stable.ActorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form (.frm, ShowType.FORM) task: each parameter set runs the form, and the results are
 * exported and handed to the output actions as in a page run.
 */
public class FormletJob extends ViewReportletJob {
    @Override
    protected String executeReportByUsername(List paramList, String[] paramArray, boolean isAddUserName, boolean isNeedFastUser) throws Exception {
        String reportletPath = scheduleTask.getReportletPath();
        String reportName = reportletPath.substring(reportletPath.lastIndexOf("/") + 1, reportletPath.lastIndexOf("."));
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        List allFileList = new ArrayList();
        File[] allFiles = new File[0];
        for (int i = 0; i < paramList.size(); i++) {
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(ShowType.FORM);
            Map para = (Map) paramList.get(i);
            addUserName(para);
            ResultWorkBook book = executeForm(reportletPath, para);
            if (book == null || !checkExecuteFormula(para, book)) {
                return null;
            }
            addParameterAndResultBook(para, book);
            allFiles = dealWithResultFiles(paramArray, reportName, scheduledOutput, allFileList, allFiles, para, book);
        }
        dealWithFileActions(isAddUserName, isNeedFastUser, scheduledOutput, allFileList, allFiles);
        return new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName).getAbsolutePath();
    }

    /**
     * Until FSFormletHandler compiles (form export issue), the form file is run as the plainest
     * template through the report-engine stand-in.
     */
    private ResultWorkBook executeForm(String path, Map para) throws Exception {
        return ReportHelper.generateReportlet(path).createReport(new ScheduleReportletRequestImpl(para)).execute(para, ActorFactory.getActor("page"));
    }
}
