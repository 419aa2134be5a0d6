/*
 * Runs a scheduled fill-in (write) report once per parameter record. Each record is resolved into
 * a template book, executed with the write actor, and each sheet's write attribute is submitted
 * against the result. Without edit support, records are only written and nothing else is produced.
 * Otherwise each record is also filtered into a page book whose result files are gathered, and
 * file actions run once after the loop. The inherited scheduleTask, viewScheduleSavedInfo,
 * currentUserName and saveDirectory fields carry state between steps, and executeScheduledOutput
 * picks the path.
 */
package com.fr.fs.schedule.job;

import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.web.ShowType;
import com.fr.general.Inter;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WriteReportletJob extends ViewReportletJob  {
    @Override
    protected String executeReportByUsername(List record_list, String[] paramArray, boolean isAddUserName, boolean isNeedFastUser) throws Exception {
        String reportletPath = scheduleTask.getReportletPath();
        // Takes the text between the last '/' and the last '.', e.g. "/demo/sales.cpt" gives
        // "sales"; the path needs a '.' after its last '/' or substring throws.
        String reportName = reportletPath.substring(reportletPath.lastIndexOf("/") + 1, reportletPath.lastIndexOf("."));
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();

        List list = new ArrayList();
        // Starts empty and is replaced by what dealWithResultFiles returns for each record, so the
        // array from the last record reaches dealWithFileActions.
        File[] fileArray = new File[0];
        int size = record_list.size();
        for(int i = 0; i < size; ++i){
            // Each record gets its own saved-info object, set to page display.
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(ShowType.PAGE);

            Map parameterMap = (Map) record_list.get(i);
            addUserName(parameterMap);
            TemplateWorkBook tplWBk = getTemplateWorkBook(reportletPath, parameterMap);
            // A missing template ends the whole run with null, so later records are not processed.
            if(tplWBk == null){
                return null;
            }
            // The record's parameters are registered for the current thread before the book is
            // modified and executed.
            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(parameterMap));
            modifyBookBeforeExecute(tplWBk);
            WriteWorkBook writeWB = (WriteWorkBook)LogUtils.executeAndLogRecord(tplWBk, reportletPath, parameterMap, ActorFactory.getActor("write"));
            // A failed formula check returns an empty string at once, skipping file actions for
            // every record.
            if(!checkExecuteFormula(parameterMap, writeWB)){
                return StringUtils.EMPTY;
            }
            //设置值
            writeReportData(writeWB,tplWBk,Collections.EMPTY_MAP);
            logWriteInfo();

            // Without edit support each record is only written, and the run stops after the last
            // one; no result book or files are made.
            if (!ScheduleUtils.isSupportEdit(scheduleTask)){//如果不支持写,则到此为止.只有写报表才能有这个选择.
                if (i < size - 1) {
                    continue;
                }
                return StringUtils.EMPTY;
            }
            // A null page book from fastUserNameFilter ends the run with an empty string and no
            // file actions.
            PageWorkBook pageWBk = fastUserNameFilter(parameterMap, tplWBk, isNeedFastUser);
            if (pageWBk == null){
                return StringUtils.EMPTY;
            }
            addParameterAndResultBook(parameterMap, pageWBk);
            fileArray = dealWithResultFiles(paramArray, reportName, scheduledOutput, list, fileArray, parameterMap, pageWBk);

        }
        dealWithFileActions(isAddUserName, isNeedFastUser, scheduledOutput, list, fileArray);
        // The returned path is the user's folder under saveDirectory, that is saveDirectory, a
        // separator and currentUserName.
        return new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName).getAbsolutePath();
    }

    /**
     * 记录报表写入信息
     */
    private void logWriteInfo() {
        //[execute action] : [successfully] [User:name]
        String topic = Inter.getLocText("FS-Schedule-Reporting_Action");
        // The message is "topic:success", with a bracketed RESTART count added when counts is
        // above zero and the user added when one is set.
        String info = topic + ":" + Inter.getLocText("FS-Generic-Simple_Successfully");
        if(scheduleTask.getCounts() > 0){
            info = info + ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        if (StringUtils.isNotBlank(currentUserName)){
            info = info + ScheduleLogUtils.combineByBrackets("User", currentUserName);
        }
        log.scheduleInfo(scheduleTask.getName(), info);
    }

    @Override
    public void logReportPathError(){
        log.error("[Schedule] WriteReportletJob : Reporlet path is null.");
    }

    @Override
    public void logTipInfo(){
        log.info("[Schedule] Start to write. ReportPath :" + reportPath);
    }


    /**
     *  填充数据,将模板中每张报表的填报属性提交到对应的WriteECReport.
     */
    private void writeReportData(WriteWorkBook writeWBk, TemplateWorkBook tplWBk, Map parameterMap) throws Exception {
        // Both books are indexed by the template's report count, so write report i is paired with
        // template sheet i; the write book must hold at least that many reports.
        int count = tplWBk.getReportCount();

        for(int i = 0; i < count; ++i) {
            WriteECReport writeECReport = writeWBk.getWriteReport(i);
            WorkSheet worksheet = tplWBk.getTemplateReport(i);
            this.writeInnerReportData(writeECReport, worksheet, parameterMap);
            
        }
    }

    private void writeInnerReportData(WriteECReport writeECReport, WorkSheet worksheet, Map parameterMap) throws Exception {
        ReportWriteAttr reportWriteAttr = (ReportWriteAttr)worksheet.getAttributeTarget("ReportWriteAttr");
        // Sheets with no write attribute have nothing to submit and are skipped.
        if(reportWriteAttr == null){
            return;
        }
        reportWriteAttr.submit(writeECReport, worksheet.getTemplateWorkBook(), parameterMap);
        
    }
    /**
     * 不支持写就直接执行.
     */
    @Override
    protected void executeScheduledOutput() throws Exception{
        // This runs the records directly with no parameter array, without adding the user name
        // and without the fast user filter, and skips the parent's output handling.
        if (!ScheduleUtils.isSupportEdit(scheduleTask)){//如果不支持写,则到此为止.只有写报表才能有这个选择.
            executeReportByUsername(record_list, ArrayUtils.EMPTY_STRING_ARRAY, false, false);
            return;

        }
        // With edit support, the parent's normal output handling runs instead.
        super.executeScheduledOutput();
    }
}
