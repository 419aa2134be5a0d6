package com.fr.json;

public class JSONObject {

    final org.json.JSONObject o;

    public JSONObject() {
        o = new org.json.JSONObject();
    }

    JSONObject(org.json.JSONObject o) {
        this.o = o;
    }

    public JSONObject(String text) throws JSONException {
        try {
            o = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            o.put(key, JSONArray.unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(o.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String optString(String key) {
        return o.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return o.optString(key, defaultValue);
    }

    public String toString() {
        return o.toString();
    }
}
