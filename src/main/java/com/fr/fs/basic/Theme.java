/*
 * Holds one name attribute and hands it to the page as a JSON object with a name key.
 */
package com.fr.fs.basic;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * The theme of the platform pages, kept in fsconfig.xml as fstheme name=..
 */
public class Theme extends XMLAttrHolder {

    public Theme() {
        super("fstheme", "name");
    }

    public Theme(String name) {
        // this() supplies the tag; set then stores the name without any XML having been read.
        this();
        set("name", name);
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("name", get("name"));
        return jo;
    }
}
