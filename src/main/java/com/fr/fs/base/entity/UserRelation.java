/*
 * Joins a User with two ready-made strings. ComparatorHelper sorts these by job or role text, and
 * toJSONObject sends the row.
 */
package com.fr.fs.base.entity;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

/**
 * A user with the text of his positions and roles, for sorting the user table by them. The
 * natural order is by user name.
 */
public class UserRelation implements Comparable<UserRelation> {

    private User user;
    private String job;
    private String role;

    public UserRelation(User user, String job, String role) {
        this.user = user;
        this.job = job;
        this.role = role;
    }

    public String getJob() {
        return job;
    }

    public String getRole() {
        return role;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = user.createUnEditInfoJSONConfig();
        jo.put("role", role);
        // isNotBlank skips null, "" and all-space job text, so such rows get no "depart" key,
        // while "role" is always put.
        if (StringUtils.isNotBlank(job)) {
            jo.put("depart", job);
        }
        return jo;
    }

    public int compareTo(UserRelation o) {
        // Both users need a user name: the call fails on a null receiver, and String.compareTo
        // throws on a null argument.
        return user.getUsername().compareTo(o.user.getUsername());
    }
}
