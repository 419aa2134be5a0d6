/*
 * Keeps one output's actions twice: as typed fields, each stored as a link to its own row, and as
 * the list contents a run iterates. analyzeJSON fills the fields from the settings JSON, then
 * synActions rebuilds the list with the built-in actions in fixed order and the extra actions
 * after them. Extra actions (the mobile push action and plugin actions) are read from their own
 * tables by actionListId on the first sync after a load. resetFileActions forces that read again
 * between runs. The list contents follow the fields only when synActions runs.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.mobile.dao.MobileContext;
import com.fr.mobile.push.entity.PushMSGOutputFileAction;
import com.fr.schedule.output.fun.impl.AbstractExtraOutputFileActionProvider;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.OutputFileActionProvider;
import com.fr.schedule.util.RelationValueMapper;
import com.fr.schedule.util.ScheduleLogUtils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The actions of one scheduled output. The row links each built-in action row; the list itself
 * holds the actions to run, in the order of the fields below, then the mobile push action and the plugin actions.
 */
public class FileActionList extends ArrayList<OutputFileAction> {

    private static final long serialVersionUID = 1L;

    /**
     * Each action column holds the id of that action's row through RelationValueMapper. Extra
     * actions have no column here; their rows point back through actionListId instead.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class,
            new Table("fr_schedule_actionlist"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    link("emailNotification", EmailNotification.class),
                    link("classOutputFileAction", ClassOutputFileAction.class),
                    link("ftpTransmission", FTPTransmission.class),
                    link("pushOutputFileAction", PushOutputFileAction.class),
                    link("printRWorkbookAction", PrintRWorkbookAction.class),
                    link("scheduleSMSAction", ScheduleSMSAction.class),
                    link("scheduleMessageAction", ScheduleMessageAction.class)
            }, 0);

    /**
     * -1 marks a list that was never stored; extra actions are read from the database only when id
     * is above 0.
     */
    private long id = -1;
    private EmailNotification emailNotification;
    private ClassOutputFileAction classOutputFileAction;
    private FTPTransmission ftpTransmission;
    private PushOutputFileAction pushOutputFileAction;
    private PrintRWorkbookAction printRWorkbookAction;
    private ScheduleSMSAction scheduleSMSAction;
    private ScheduleMessageAction scheduleMessageAction;
    /**
     * Filled by analyzeJSON for new settings, or by loadExtraActions for a stored list. These
     * actions are always appended after the built-in ones.
     */
    private List<AbstractExtraOutputFileActionProvider> extraOutputFileActionList = new ArrayList<AbstractExtraOutputFileActionProvider>();

    /**
     * The column name is the field name plus "Id", so "ftpTransmission" maps to column
     * "ftpTransmissionId", a BIGINT that holds the linked row's id.
     */
    private static FieldColumnMapper link(String field, Class actionClass) {
        return new CommonFieldColumnMapper(field, Types.BIGINT, field + "Id", new ColumnSize(20), true,
                new RelationValueMapper(actionClass));
    }

    /**
     * Builds the actions from the output JSON: each action is the object under its json tag.
     */
    static FileActionList analyzeJSON(JSONObject jo) {
        FileActionList list = new FileActionList();
        list.emailNotification = (EmailNotification) parse(jo, new EmailNotification());
        list.classOutputFileAction = (ClassOutputFileAction) parse(jo, new ClassOutputFileAction());
        list.ftpTransmission = (FTPTransmission) parse(jo, new FTPTransmission());
        list.pushOutputFileAction = (PushOutputFileAction) parse(jo, new PushOutputFileAction());
        list.printRWorkbookAction = (PrintRWorkbookAction) parse(jo, new PrintRWorkbookAction());
        list.scheduleSMSAction = (ScheduleSMSAction) parse(jo, new ScheduleSMSAction());
        list.scheduleMessageAction = (ScheduleMessageAction) parse(jo, new ScheduleMessageAction());
        // The mobile push action has no field of its own, so it joins the extra list like the
        // plugin actions.
        PushMSGOutputFileAction push = (PushMSGOutputFileAction) parse(jo, new PushMSGOutputFileAction());
        if (push != null) {
            list.extraOutputFileActionList.add(push);
        }
        Set providers = ExtraPlatformScheduleClassManager.getInstance().getArray("OutputFileActionProvider");
        // A fresh instance of each plugin's action class parses that plugin's tag. Only results
        // that are AbstractExtraOutputFileActionProvider are kept, and a plugin that throws is
        // logged and skipped so the others still load.
        for (Object provider : providers) {
            try {
                Object action = parse(jo, (OutputFileAction) ((OutputFileActionProvider) provider).classForOutputFileAction().newInstance());
                if (action instanceof AbstractExtraOutputFileActionProvider) {
                    list.extraOutputFileActionList.add((AbstractExtraOutputFileActionProvider) action);
                }
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        }
        // Fills the list itself; a new list has id -1, so this sync adds only the parsed actions.
        list.synActions();
        return list;
    }

    /**
     * Returns null when no object sits under the prototype's tag, which leaves that field null.
     * The object is copied through its string form before "id" is dropped, so the caller's JSON
     * keeps its ids while the parsed action starts as a new row.
     */
    private static OutputFileAction parse(JSONObject jo, OutputFileAction prototype) {
        JSONObject actionJSON = jo.optJSONObject(prototype.getJsonTag());
        if (actionJSON == null) {
            return null;
        }
        try {
            actionJSON = new JSONObject(actionJSON.toString());
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
            return null;
        }
        actionJSON.remove("id");
        return prototype.analyzeJSON(actionJSON);
    }

    /**
     * Syncs first so the written tags match the current fields; these are the same tags
     * analyzeJSON reads back.
     */
    void putJSONConfig(JSONObject jo) throws JSONException {
        synActions();
        for (OutputFileAction action : this) {
            jo.put(action.getJsonTag(), action.createJSONConfig());
        }
    }

    void synActions() {
        // Clearing first keeps any action from appearing twice across repeated syncs. Iteration
        // then meets the mail, class, FTP, push, print, SMS and message actions in that order,
        // with the extras last.
        clear();
        Object[] actions = new Object[]{emailNotification, classOutputFileAction, ftpTransmission, pushOutputFileAction,
                printRWorkbookAction, scheduleSMSAction, scheduleMessageAction};
        for (Object action : actions) {
            if (action != null) {
                add((OutputFileAction) action);
            }
        }
        loadExtraActions();
        addAll(extraOutputFileActionList);
    }

    /**
     * The mobile push and plugin actions stored with this list (their action2DB rows), read once after a load.
     */
    private void loadExtraActions() {
        // Reads only for a stored list that holds no extras yet: later calls keep what was loaded,
        // and a new list keeps what analyzeJSON parsed.
        if (id <= 0 || !extraOutputFileActionList.isEmpty()) {
            return;
        }
        extraOutputFileActionList.addAll(MobileContext.createDAOSession()
                .listByFieldValue(PushMSGOutputFileAction.class, "actionListId", Long.valueOf(id)));
        for (Object provider : ExtraPlatformScheduleClassManager.getInstance().getArray("OutputFileActionProvider")) {
            try {
                OutputFileAction prototype = (OutputFileAction) ((OutputFileActionProvider) provider).classForOutputFileAction().newInstance();
                // A plugin without a mapper of its own has no rows to read, so it is skipped.
                if (prototype instanceof AbstractExtraOutputFileActionProvider && prototype.objectTableMapper2Register() != null) {
                    extraOutputFileActionList.addAll(new DAOSession(prototype.objectTableMapper2Register())
                            .listByFieldValue(prototype.getClass(), "actionListId", Long.valueOf(id)));
                }
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        }
    }

    /**
     * Called after the per-user runs, before the shared run uses the list again.
     */
    public void resetFileActions() {
        // Taken from the first action in the list before the extras are dropped; an empty list
        // gives null.
        String fireTime = isEmpty() ? null : ((AbstractOutputFileAction) get(0)).getFireTime();
        // A list that was never stored keeps its extras, because they exist only in memory and
        // could not be read back.
        if (id > 0) {
            // read the plugin actions again from their rows: a per-user run bound them to one user
            extraOutputFileActionList.clear();
        }
        if (printRWorkbookAction != null) {
            // the shared run prints its own results only
            printRWorkbookAction.clearBooks();
        }
        // For a stored list this reloads the extras, because the list was just cleared.
        synActions();
        for (AbstractExtraOutputFileActionProvider action : extraOutputFileActionList) {
            // the run's fire time, which the actions read again from their rows lack
            action.setFireTime(fireTime);
        }
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the live list, not a copy; changes reach the run list only at the next synActions.
     */
    public List<AbstractExtraOutputFileActionProvider> getExtraOutputFileActionList() {
        return extraOutputFileActionList;
    }

    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    public ClassOutputFileAction getClassOutputFileAction() {
        return classOutputFileAction;
    }

    public FTPTransmission getFtpTransmission() {
        return ftpTransmission;
    }

    public PushOutputFileAction getPushOutputFileAction() {
        return pushOutputFileAction;
    }

    public PrintRWorkbookAction getPrintRWorkbookAction() {
        return printRWorkbookAction;
    }

    public ScheduleSMSAction getScheduleSMSAction() {
        return scheduleSMSAction;
    }

    public ScheduleMessageAction getScheduleMessageAction() {
        return scheduleMessageAction;
    }
}
