/*
 * Holds one step of a process: its name, operation flags, templates with their operators, and
 * completion and alert settings, mapped to its own table. getAllProcessOperator parses the
 * templates in array order, and that order is the template index ProcessTask uses when it builds
 * one instance per template. createJSONObject gives only the summary fields for lists.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorManager;

import java.io.Serializable;

/**
 * One node of a process. reportControl is a JSON array of
 * {"reportPath": .., "operator": ":type##source##id..", "parameters": [{"name": .., "value": ..}]};
 * authority holds one '0'/'1' flag per operation.
 */
public class ProcessNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The names match the fields below one for one; reportControl, sized 10240, holds the whole
     * template list in one column.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessNode.class,
            new Table("FR_PROCESS_NODE"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
            new CommonFieldColumnMapper("name", 12, new ColumnSize(255), true),
            new CommonFieldColumnMapper("authority", 12, new ColumnSize(32), false),
            new CommonFieldColumnMapper("reportControl", -1, new ColumnSize(10240), false),
            new CommonFieldColumnMapper("needAllComplete", 16, new ColumnSize(1), false),
            new CommonFieldColumnMapper("needOfflineReport", 16, new ColumnSize(1), false),
            new CommonFieldColumnMapper("alertControl", 12, new ColumnSize(1024), true)}, 0);

    private long id = -1L;
    private String name;
    /**
     * Eleven flags, all off by default.
     */
    private String authority = "00000000000";
    /**
     * An empty array, so a new node has no templates and yields no operators or instances.
     */
    private String reportControl = "[]";
    /**
     * Passed to each instance ProcessTask builds for this node.
     */
    private boolean needAllComplete = false;
    private boolean needOfflineReport = false;
    /**
     * May be null: a node need not have an alert.
     */
    private String alertControl;

    public boolean isNeedAllComplete() {
        return needAllComplete;
    }

    public boolean isNeedOfflineReport() {
        return needOfflineReport;
    }

    public String getAuthority() {
        return authority;
    }

    public String getReportControl() {
        return reportControl;
    }

    public String getAlertControl() {
        return alertControl;
    }

    /**
     * The user ids behind a user name or role key.
     */
    public long[] getAllRelatedUsers(String userOrRoleKey) throws JSONException {
        // Delegates to ProcessOperatorManager; the node's own templates play no part.
        return ProcessOperatorManager.getAllUserId(userOrRoleKey);
    }

    /**
     * One operator per template, in array order; each entry is read through ReportControl, and
     * malformed JSON throws.
     */
    public ProcessOperator[] getAllProcessOperator() throws Exception {
        JSONArray array = new JSONArray(reportControl);
        ProcessOperator[] ops = new ProcessOperator[array.length()];
        for (int i = 0; i < ops.length; i++) {
            ops[i] = new ReportControl(array.getJSONObject(i)).getOperator();
        }
        return ops;
    }

    /**
     * Only the summary fields; the templates and the alert setting are left out.
     */
    JSONObject createJSONObject() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("authority", authority);
        jo.put("needAllComplete", needAllComplete);
        return jo;
    }
}
