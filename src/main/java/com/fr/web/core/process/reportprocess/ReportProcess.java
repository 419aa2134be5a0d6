/*
 * Stores a process definition in FR_REPORT_PROCESS and turns it into JSON for display. The nodes
 * are kept only as a comma-joined id string: each read splits it again and loads each node from
 * ProcessNodeDAO on request, so nothing is cached between calls. createJSONObject gives the
 * summary fields, and createDetailedJSONObject adds the nodes that can still be loaded, in stored
 * order.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;

import java.io.Serializable;
import java.util.Date;

/**
 * A process definition: an ordered list of nodes, stored as the node ids joined by ",".
 */
public class ReportProcess implements ProcessElement, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The column sizes bound what can be stored: the joined node string must fit in 1024 and the
     * name in 255.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportProcess.class,
            new Table("FR_REPORT_PROCESS"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
            new CommonFieldColumnMapper("name", 12, new ColumnSize(255), false),
            new CommonFieldColumnMapper("creatorId", -5, new ColumnSize(8), false),
            new CommonFieldColumnMapper("createTime", 93, new ColumnSize(10), true),
            new CommonFieldColumnMapper("nodes", 12, new ColumnSize(1024), false)}, 0);

    private long id = -1L;
    private String name = "";
    private long creatorId = -1L;
    private Date createTime = new Date();
    /**
     * Holds ids such as "3,7,12". Their order is the order in which the nodes follow each other.
     */
    private String nodes = "";

    public long getId() {
        return id;
    }

    /**
     * A null name reads as "" here and in the JSON.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public long getCreatorId() {
        return creatorId;
    }

    /**
     * For example, "3,7" gives ["3","7"]. Null or "" gives an empty array instead of [""], which
     * split alone would return for "".
     */
    public String[] getNodesArr() {
        return nodes == null || nodes.length() == 0 ? new String[0] : nodes.split(",");
    }

    /**
     * Splits the string again on every call; the count is not stored.
     */
    public int getNodeCount() {
        return getNodesArr().length;
    }

    /**
     * null for an index outside the process or a node that is gone.
     */
    public ProcessNode getNode(int idx) {
        String[] arr = getNodesArr();
        if (idx < 0 || idx >= arr.length) {
            return null;
        }
        // Any exception from ProcessUtils.getIdFromStr or from the lookup also gives null, so
        // callers cannot tell a bad id from a deleted node.
        try {
            return ProcessNodeDAO.getInstance().findByID(ProcessUtils.getIdFromStr(arr[idx]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Nodes follow each other in one line; this process model has no branches.
     */
    public boolean isStraightLineProcess() {
        return true;
    }

    public JSONObject createJSONObject() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", getName());
        jo.put("creatorId", creatorId);
        // The creator's name is looked up on every call.
        jo.put("creatorName", ProcessUtils.getUserName(creatorId));
        // Keeps minutes only; seconds are dropped.
        jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", createTime));
        return jo;
    }

    public JSONObject createDetailedJSONObject() throws Exception {
        JSONObject jo = createJSONObject();
        JSONArray array = new JSONArray();
        // Each pass calls getNodeCount and getNode, which split the string again, and every index
        // costs one node lookup.
        for (int i = 0; i < getNodeCount(); i++) {
            ProcessNode node = getNode(i);
            // Nodes that fail to load are skipped, so the array can be shorter than getNodeCount
            // and its positions need not match the indexes.
            if (node != null) {
                array.put(node.createJSONObject());
            }
        }
        jo.put("nodes", array);
        return jo;
    }
}
