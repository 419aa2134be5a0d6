/*
 * One delivery target of a push, held as a row of PUSHMSG_TERMINATE and as JSON. analyzeJSON turns
 * a JSON array into a list of targets, and createJSONConfig writes each one back with the same
 * keys. pushID appears in neither, so a caller links parsed targets to their push with setPushID.
 * Equality looks only at the target itself, not at its ids.
 */
package com.fr.mobile.push.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One terminal a push goes to: its type flag (16 = built-in activity centre) and agent.
 */
public class Terminate implements Serializable {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Terminate.class,
            new Table("PUSHMSG_TERMINATE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("pushID", Types.BIGINT, "pushID", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("terminate", Types.BIGINT, "terminate", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("agentID", Types.VARCHAR, "agentID", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("agentIndex", Types.VARCHAR, "agentIndex", new ColumnSize(255), true)
            });

    private long id = -1;
    /**
     * Stays -1 until setPushID ties this target to a push.
     */
    private long pushID = -1;
    private long terminate;
    private String agentID;
    private String agentIndex;

    public long getTerminate() {
        return terminate;
    }

    public String getAgentID() {
        return agentID;
    }

    public String getAgentIndex() {
        return agentIndex;
    }

    public void setPushID(long pushID) {
        this.pushID = pushID;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return JSONObject.create().put("id", id).put("terminate", terminate).put("agentID", agentID).put("agentIndex", agentIndex);
    }

    public static List<Terminate> analyzeJSON(JSONArray ja) throws JSONException {
        List<Terminate> list = new ArrayList<Terminate>();
        // A null array is treated as empty and yields an empty list.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            Terminate t = new Terminate();
            // An absent id gives -1, the same as a newly built Terminate.
            t.id = jo.has("id") ? jo.optLong("id") : -1;
            t.terminate = jo.optLong("terminate");
            t.agentID = jo.optString("agentID", null);
            t.agentIndex = jo.optString("agentIndex", null);
            list.add(t);
        }
        return list;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Terminate)) {
            return false;
        }
        Terminate t = (Terminate) o;
        // id and pushID are ignored, so a stored row and a freshly parsed target with the same
        // flag, agent id and agent index compare equal.
        return t.terminate == terminate && ComparatorUtils.equals(t.agentID, agentID) && ComparatorUtils.equals(t.agentIndex, agentIndex);
    }

    public int hashCode() {
        // Uses the flag's low 32 bits. Equal targets always share the flag, so this agrees with
        // equals; flag 16 hashes to 16.
        return (int) terminate;
    }
}
