/*
 * Holds a task's user names in stored order and converts between them, the stored JSON object and
 * platform users. parseJson and createJSONConfig reverse each other for string names. The set and
 * user-array views are rebuilt from the same array on every call.
 */
package com.fr.schedule.task.model;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The users a task runs for and sends to, by user name: {"users":["name", ...]}.
 */
public class UserGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Never null: it is empty by default and sized to the parsed array, so callers can iterate
     * without checks.
     */
    private String[] userNames = new String[0];

    /**
     * Null JSON gives no user group (a task without one is not editable by users).
     */
    public static UserGroup parseJson(JSONObject jo) throws JSONException {
        if (jo == null) {
            return null;
        }
        UserGroup group = new UserGroup();
        JSONArray users = jo.optJSONArray("users");
        // A missing users entry counts as zero names and gives an empty group rather than null.
        int length = users == null ? 0 : users.length();
        group.userNames = new String[length];
        for (int i = 0; i < length; i++) {
            group.userNames[i] = users.getString(i);
        }
        return group;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONArray users = JSONArray.create();
        for (String name : userNames) {
            users.put(name);
        }
        return JSONObject.create().put("users", users);
    }

    /**
     * Returns the internal array itself, so writing into it changes the group.
     */
    public String[] getUserNameArray() {
        return userNames;
    }

    /**
     * Drops repeats but keeps first-seen order; for example, [b, a, b] gives {b, a}.
     */
    public Set<String> getUserNameSet() {
        Set<String> set = new LinkedHashSet<String>();
        for (String name : userNames) {
            set.add(name);
        }
        return set;
    }

    /**
     * The platform users of these names; names without a user are left out.
     */
    public User[] getUserArray() {
        // A failing lookup is logged and skipped, so one bad name does not stop the rest. A
        // repeated name yields the user twice.
        List<User> users = new ArrayList<User>();
        for (String name : userNames) {
            try {
                User user = UserControl.getInstance().getByUserName(name);
                if (user != null) {
                    users.add(user);
                }
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        }
        return users.toArray(new User[users.size()]);
    }
}
