/*
 * Quartz entry point. execute resolves the task, checks the template path, stamps the fire time
 * into every output action, logs the start and calls the subclass's executeReport. The protected
 * fields it sets are the run's state, shared with subclasses. The helpers give subclasses
 * parameters, the execute-condition check, a delayed restart and the info.xml writer.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.DateUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.reportlet.TemplateReportlet;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.output.AbstractOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteType;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A scheduled report run started by Quartz: reads the task from the job data that EntryManager
 * sets, then runs the report.
 */
public abstract class ReportletJob implements Job {
    /**
     * One minute in milliseconds, the unit of the restart delay.
     */
    private static final long MINUTE = 60 * 1000L;

    protected ScheduleTask scheduleTask;
    protected Date scheduledFireTime;
    protected String reportPath;
    protected TemplateReportlet reportlet;
    protected List<Map> record_list;
    protected List<Parameter> arrayParaList;
    protected boolean isRestartTask;
    protected ScheduleLogger log = new ScheduleLogger();

    public void execute(JobExecutionContext context) {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        // Lookup order: a restart task, then a run-once task, then a task loaded from the database
        // by id. The first one found wins.
        scheduleTask = (ScheduleTask) data.get("__restarttask__");
        if (scheduleTask == null) {
            scheduleTask = (ScheduleTask) data.get("__trigger_once__");
        }
        if (scheduleTask == null && data.get("__task__") != null) {
            // __task__ holds a number of any boxed type, read as a long id.
            scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, ((Number) data.get("__task__")).longValue());
        }
        if (scheduleTask == null) {
            log.error("[Schedule] The task of job " + context.getJobDetail().getName() + " no longer exists.");
            return;
        }
        reportPath = (String) data.get("__reportletpath__");
        // A missing scheduled fire time falls back to now, so a folder time always exists.
        scheduledFireTime = context.getScheduledFireTime() == null ? new Date() : context.getScheduledFireTime();
        if (reportPath == null) {
            logReportPathError();
            return;
        }
        // The fire time is set before executeReport runs. The yyyyMMddHHmm form has 12 digits and
        // minute precision, so two runs in the same minute share one folder time.
        setFireTime(DateUtils.getDate2Str("yyyyMMddHHmm", scheduledFireTime));
        logTipInfo();
        executeReport();
    }

    /**
     * The actions put the fire time into their result links, as the run's folder time (yyyyMMddHHmm).
     */
    private void setFireTime(String fireTime) {
        ScheduledOutput output = scheduleTask.getScheduledOutput();
        if (output == null) {
            return;
        }
        // Synchronised before the loop, so the list that is iterated is the synchronised one.
        // Every entry must be an AbstractOutputFileAction, or the cast throws.
        output.synFileActionList();
        for (Object action : output.getOutputFileActionList()) {
            ((AbstractOutputFileAction) action).setFireTime(fireTime);
        }
    }

    /**
     * Called only after scheduleTask, reportPath and the fire time have been set.
     */
    protected abstract void executeReport();

    /**
     * Logs only the message, with no stack trace.
     */
    protected void dealWithException(Exception e) {
        log.error("[Schedule] " + e.getMessage());
    }

    public void logReportPathError() {
        log.error("[Schedule] Reportlet path is null.");
    }

    public void logTipInfo() {
        log.info("[Schedule] Start to execute. ReportPath :" + reportPath);
    }

    protected Parameter[] getExecuteParameter() {
        // No task parameters gives an empty array rather than null.
        return scheduleTask.getTaskParameters() == null ? new Parameter[0] : scheduleTask.getTaskParameters().toArray();
    }

    protected String getExecuteFailLog() {
        return "[Schedule] The task '" + scheduleTask.getName() + "' of " + reportPath + " did not meet its execute condition.";
    }

    protected void restartTask() {
        try {
            // The repeat time is minutes as text. Blank means 1, so the delay is 60000 ms, and "5"
            // gives 5 × 60000 = 300000 ms. Non-numeric text throws and is logged below.
            String minutes = scheduleTask.getRepeatTime();
            EntryManager.reStartTask(scheduleTask, MINUTE * (StringUtils.isBlank(minutes) ? 1 : Long.parseLong(minutes.trim())));
        } catch (Exception e) {
            log.error("[Schedule] Restart of task '" + scheduleTask.getName() + "' failed: " + e.getMessage());
        }
    }

    /**
     * The task's execute condition: with the formula type and a formula, the formula must be true
     * for the run's parameters; otherwise the run goes ahead.
     */
    protected boolean checkExecuteFormula(Map params, ResultWorkBook book) {
        String formula = scheduleTask.getExecuteFormula();
        // Any other execute type, or a blank formula, lets the run go ahead without evaluating
        // anything.
        if (scheduleTask.getExecuteType() != ExecuteType.FORMULA || StringUtils.isBlank(formula)) {
            return true;
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(params));
        // The run's parameters are visible by name inside the formula. Only a Boolean TRUE passes,
        // so a number or text result counts as false.
        return Boolean.TRUE.equals(calculator.eval(formula));
    }

    /**
     * Writes info.xml into the result folder, which marks it as a result for the result pages.
     */
    protected void exportViewScheduleSavedInfo(File dir, ViewScheduleSavedInfo info) throws Exception {
        // The file goes directly into dir, and FileOutputStream overwrites any earlier info.xml
        // there.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(dir, "info.xml")), info);
    }
}
