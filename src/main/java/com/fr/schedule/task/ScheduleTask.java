/*
 * Holds one task's settings and maps them to the fr_schedule_task table through OBJECT_MAPPER.
 * Plain fields go to same-named columns, and show type and execute type are stored as integers.
 * Trigger group, user group and parameters pass through the nested ValueMapper as JSON text, while
 * the scheduled output is saved through RelationValueMapper and referenced by its id. A task is
 * built either empty or from a TaskConfig, turned into the settings form's JSON by
 * createJSONConfig, and copied for each run by clone4Exe.
 */
package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.web.ShowType;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.model.TriggerGroup;
import com.fr.schedule.task.model.UserGroup;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.RelationValueMapper;
import com.fr.schedule.util.TaskConfig;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;

import java.io.Serializable;
import java.sql.Types;

/**
 * A stored schedule task. It also travels in Quartz's job data, so all it holds is Serializable.
 * Trigger group, user group and parameters are stored as JSON text in the task's row.
 */
public class ScheduleTask implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Selects the conversion ValueMapper applies. The values need only be distinct.
     */
    private static final int TRIGGERS = 0;
    private static final int USERS = 1;
    private static final int PARAMETERS = 2;
    private static final int SHOW_TYPE = 3;
    private static final int EXECUTE_TYPE = 4;

    /**
     * id is the primary key, and the column helper gives each plain field a column of the same
     * name. Only the last five entries attach a value mapper, and scheduledOutput is the only
     * field whose column name differs (scheduledOutputId). Fields not listed here, such as
     * iTrigger and the fields holding nothing persistent, get no column.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class,
            new Table("fr_schedule_task"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    column("name", Types.VARCHAR, 255),
                    column("description", Types.VARCHAR, 255),
                    column("reportletPath", Types.VARCHAR, 255),
                    column("groupId", Types.BIGINT, 20),
                    column("repeatTime", Types.VARCHAR, 50),
                    column("repeatTimes", Types.VARCHAR, 50),
                    column("executeFormula", Types.VARCHAR, 1000),
                    column("executeClass", Types.VARCHAR, 255),
                    column("startTime", Types.VARCHAR, 50),
                    column("endTime", Types.VARCHAR, 50),
                    column("fileClearCount", Types.INTEGER, 10),
                    column("counts", Types.INTEGER, 10),
                    new CommonFieldColumnMapper("showType", Types.INTEGER, "showType", new ColumnSize(5), true, new ValueMapper(SHOW_TYPE)),
                    new CommonFieldColumnMapper("executeType", Types.INTEGER, "executeType", new ColumnSize(5), true, new ValueMapper(EXECUTE_TYPE)),
                    new CommonFieldColumnMapper("triggerGroup", Types.VARCHAR, "triggerGroup", new ColumnSize(10000), true, new ValueMapper(TRIGGERS)),
                    new CommonFieldColumnMapper("userGroup", Types.VARCHAR, "userGroup", new ColumnSize(10000), true, new ValueMapper(USERS)),
                    new CommonFieldColumnMapper("taskParameters", Types.VARCHAR, "taskParameters", new ColumnSize(10000), true, new ValueMapper(PARAMETERS)),
                    new CommonFieldColumnMapper("scheduledOutput", Types.BIGINT, "scheduledOutputId", new ColumnSize(20), true,
                            new RelationValueMapper(ScheduledOutput.class))
            }, 0);

    /**
     * -1 marks a task that has not been stored. Neither constructor changes it, and
     * createJSONConfig sends it as is, so the form sees -1 for a new task.
     */
    private long id = -1;
    private String name;
    private String description;
    private String reportletPath;
    private long groupId;
    /**
     * PAGE here, and NONE for executeType, apply only to the no-argument constructor. The
     * TaskConfig constructor overwrites both with the config's values, even when those are null.
     */
    private ShowType showType = ShowType.PAGE;
    private ScheduledOutput scheduledOutput;
    private TriggerGroup triggerGroup;
    private UserGroup userGroup;
    private TransmitParameters taskParameters;
    private String repeatTime;
    /**
     * Starts as "0", so even an empty task already holds integer text.
     */
    private String repeatTimes = "0";
    private ExecuteType executeType = ExecuteType.NONE;
    private String executeFormula;
    private String executeClass;
    private String startTime;
    private String endTime;
    private int fileClearCount;
    /**
     * Mapped to the counts column, and clone4Exe copies it unchanged into each run's copy.
     */
    private int counts;
    /**
     * Absent from OBJECT_MAPPER and createJSONConfig, so it is neither stored in the row nor sent
     * to the form.
     */
    private ITrigger iTrigger;

    /**
     * For example, column("name", Types.VARCHAR, 255) maps field name to a VARCHAR column name of
     * size 255.
     */
    private static FieldColumnMapper column(String field, int sqlType, int size) {
        return new CommonFieldColumnMapper(field, sqlType, field, new ColumnSize(size), true);
    }

    /**
     * Leaves every field at its initializer: id -1, showType PAGE, executeType NONE, repeatTimes
     * "0".
     */
    public ScheduleTask() {
    }

    /**
     * Copies the config field by field. id, groupId, counts and iTrigger have no counterpart in
     * TaskConfig and keep their defaults, so the result is a new, unsaved task. Parameters,
     * output, trigger group and user group are the config's own objects, shared rather than
     * copied.
     */
    public ScheduleTask(TaskConfig config) {
        this.name = config.getName();
        this.description = config.getDescription();
        this.taskParameters = config.getTaskParameters();
        this.scheduledOutput = config.getScheduledOutput();
        this.reportletPath = config.getReportletPath();
        this.startTime = config.getStartTime();
        this.endTime = config.getEndTime();
        this.showType = config.getShowType();
        this.repeatTime = config.getRepeatTime();
        // Goes through the setter so that a blank repeat count from the config becomes "0". The
        // other fields are assigned raw.
        setRepeatTimes(config.getRepeatTimes());
        this.executeType = config.getExecuteType();
        this.executeFormula = config.getExecuteFormula();
        this.executeClass = config.getExecuteClass();
        this.triggerGroup = config.getTriggerGroup();
        this.userGroup = config.getUserGroup();
        this.fileClearCount = config.getFileClearCount();
    }

    /**
     * The task in the settings page's form, with the keys EntryManager.addTask reads.
     */
    public JSONObject createJSONConfig() throws Exception {
        // description, groupId and counts are not part of this form and are never written.
        JSONObject jo = JSONObject.create();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("reportletPath", reportletPath);
        // showType and executeType must be non-null here. toInt gives the stored integer, for
        // example 1 for FORMULA.
        jo.put("showType", showType.toInt());
        jo.put("executeType", executeType.toInt());
        jo.put("executeFormula", executeFormula);
        jo.put("executeClass", executeClass);
        jo.put("repeatTime", repeatTime);
        jo.put("repeatTimes", repeatTimes);
        jo.put("startTime", startTime);
        jo.put("endTime", endTime);
        jo.put("fileClearCount", fileClearCount);
        // Parameters go out under the key transmitParameters, and an absent object becomes an
        // empty array, so the form always gets an array. The trigger group is treated the same
        // way.
        jo.put("transmitParameters", taskParameters == null ? JSONArray.create() : taskParameters.createJSON());
        jo.put("triggerGroup", triggerGroup == null ? JSONArray.create() : triggerGroup.createJSONConfig());
        // The userGroup and scheduledOutput keys are left out entirely when their objects are
        // null.
        if (userGroup != null) {
            jo.put("userGroup", userGroup.createJSONConfig());
        }
        if (scheduledOutput != null) {
            jo.put("scheduledOutput", scheduledOutput.createJSONConfig());
        }
        return jo;
    }

    /**
     * A copy for one run, with the same id and counts.
     */
    public ScheduleTask clone4Exe() throws CloneNotSupportedException {
        // Object.clone copies each field as it stands. The copy has its own id and counts, but it
        // shares the trigger group, user group, parameters, output and iTrigger objects with this
        // task, so changes made through those objects show in both.
        return (ScheduleTask) super.clone();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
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

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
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

    /**
     * Kept as integer text (blank means no retry), because the runs parse it.
     */
    public void setRepeatTimes(String repeatTimes) {
        // For example, null, "" and "  " all become "0", while "3" is kept. Text that is not a
        // number is not checked here.
        this.repeatTimes = StringUtils.isBlank(repeatTimes) ? "0" : repeatTimes;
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

    public void setExecuteClass(String executeClass) {
        this.executeClass = executeClass;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getFileClearCount() {
        return fileClearCount;
    }

    public void setFileClearCount(int fileClearCount) {
        this.fileClearCount = fileClearCount;
    }

    public ITrigger getITrigger() {
        return iTrigger;
    }

    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    /**
     * Column values of the enum and JSON-text fields.
     */
    private static class ValueMapper implements FCValueMapper, Serializable {

        /**
         * One of the kind constants above, fixed at construction.
         */
        private int kind;

        ValueMapper(int kind) {
            this.kind = kind;
        }

        /**
         * Converts a field into its column value. Enums become their integers, and groups and
         * parameters become JSON text, so a UserGroup of a and b becomes {"users":["a","b"]}. A
         * null field stays null. JSON errors are wrapped in RuntimeException because this method
         * declares no checked exceptions.
         */
        @Override
        public Object field2Value(Object fieldValue) {
            if (fieldValue == null) {
                return null;
            }
            try {
                switch (kind) {
                    case SHOW_TYPE:
                        return ((ShowType) fieldValue).toInt();
                    case EXECUTE_TYPE:
                        return ((ExecuteType) fieldValue).toInt();
                    case TRIGGERS:
                        return ((TriggerGroup) fieldValue).createJSONConfig().toString();
                    case USERS:
                        return ((UserGroup) fieldValue).createJSONConfig().toString();
                    // PARAMETERS and any other kind reach this branch and are cast to
                    // TransmitParameters.
                    default:
                        return ((TransmitParameters) fieldValue).createJSON().toString();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Reverses field2Value. Enum columns must arrive as a Number, and unknown codes fall back,
         * so ExecuteType.parse(7) gives NONE. Triggers and parameters are parsed as a JSON array
         * and users as a JSON object. A null column stays null, so an empty userGroup column loads
         * as no user group.
         */
        @Override
        public Object value2Field(Object value) {
            if (value == null) {
                return null;
            }
            try {
                switch (kind) {
                    case SHOW_TYPE:
                        return ShowType.parse(((Number) value).intValue());
                    case EXECUTE_TYPE:
                        return ExecuteType.parse(((Number) value).intValue());
                    case TRIGGERS:
                        // Only calendar triggers survive parsing, so a stored trigger without that
                        // recurrenceType is dropped on load.
                        return TriggerGroup.analyzeJSON(new JSONArray(value.toString()));
                    case USERS:
                        return UserGroup.parseJson(new JSONObject(value.toString()));
                    default:
                        return TransmitParameters.parseJSON(new JSONArray(value.toString()));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
