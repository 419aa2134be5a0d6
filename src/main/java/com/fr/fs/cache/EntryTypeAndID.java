/*
 * Pairs an entry type with an entry id so the pair can act as a map key or set member and be sent
 * as JSON.
 */
package com.fr.fs.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A report entry: its type and its id.
 */
public class EntryTypeAndID {

    private int type;
    private long id;

    public EntryTypeAndID(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("id", id);
        return jo;
    }

    public boolean equals(Object o) {
        return o instanceof EntryTypeAndID && ((EntryTypeAndID) o).type == type && ((EntryTypeAndID) o).id == id;
    }

    public int hashCode() {
        // Equal pairs give equal hashes. For example, type 1 with id 2 gives 2*31+1 = 63; the cast
        // keeps only the low 32 bits of a large id.
        return (int) (id * 31 + type);
    }
}
