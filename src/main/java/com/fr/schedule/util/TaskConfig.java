/*
 * A mutable bean of task settings with one getter and setter per field and no checks of its own.
 * ScheduleTask(TaskConfig) reads each field once and keeps the config's objects by reference, so
 * later changes to those objects also reach the task. Setting the values and then passing the
 * config to that constructor is the only use shown. It has no id, groupId or counts, so a task
 * built from it always starts unsaved.
 */
package com.fr.schedule.util;

import com.fr.fs.web.ShowType;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.model.TriggerGroup;
import com.fr.schedule.task.model.UserGroup;
import com.fr.web.platform.TransmitParameters;

/**
 * The settings a new ScheduleTask is built from.
 */
public class TaskConfig {

    private String name;
    private String description;
    private TransmitParameters taskParameters;
    /**
     * Passed to the task as is. When the task is saved, RelationValueMapper saves this object
     * first to obtain its id.
     */
    private ScheduledOutput scheduledOutput;
    private String reportletPath;
    private String startTime;
    private String endTime;
    /**
     * Has no default here, unlike ScheduleTask's PAGE, so a config that never sets it gives the
     * task a null show type.
     */
    private ShowType showType;
    private String repeatTime;
    /**
     * May be blank or null, because ScheduleTask.setRepeatTimes turns either into "0".
     */
    private String repeatTimes;
    /**
     * Also has no default, unlike ScheduleTask's NONE, so leaving it unset passes null to the
     * task.
     */
    private ExecuteType executeType;
    private String executeFormula;
    private String executeClass;
    /**
     * Holds already parsed triggers. If the group came from TriggerGroup.analyzeJSON, it contains
     * calendar triggers only.
     */
    private TriggerGroup triggerGroup;
    /**
     * Null is allowed and gives a task with no user group, in which case createJSONConfig omits
     * the userGroup key.
     */
    private UserGroup userGroup;
    /**
     * Stays 0 when never set, and ScheduleTask copies it unchanged.
     */
    private int fileClearCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public ExecuteType getExecuteType() {
        return executeType;
    }

    public void setExecuteType(ExecuteType executeType) {
        this.executeType = executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public void setExecuteFormula(String executeFormula) {
        this.executeFormula = executeFormula;
    }

    public String getExecuteClass() {
        return executeClass;
    }

    public void setExecuteClass(String executeClass) {
        this.executeClass = executeClass;
    }

    public TriggerGroup getTriggerGroup() {
        return triggerGroup;
    }

    public void setTriggerGroup(TriggerGroup triggerGroup) {
        this.triggerGroup = triggerGroup;
    }

    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public int getFileClearCount() {
        return fileClearCount;
    }

    public void setFileClearCount(int fileClearCount) {
        this.fileClearCount = fileClearCount;
    }
}
