/*
 * Base of the module grants. Subclasses add the user or role column and their own table mapper,
 * while moduleid and id live here.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A grant of one platform module (FSConstants.MODULEID) to a user or a role.
 */
public abstract class AbstractModulePrivilege {

    protected long id = -1;
    protected long moduleid;

    public long getModuleid() {
        return moduleid;
    }

    /**
     * Only moduleid goes into the JSON; the id and the subclass's owner id are left out.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("moduleid", moduleid);
        return jo;
    }
}
