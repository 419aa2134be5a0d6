package com.fr.json;

public class JSONArray {

    final org.json.JSONArray a;

    public JSONArray() {
        a = new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray a) {
        this.a = a;
    }

    public JSONArray(String text) throws JSONException {
        try {
            a = new org.json.JSONArray(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).o;
        }
        return value instanceof JSONArray ? ((JSONArray) value).a : value;
    }

    private static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        return value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : value;
    }

    public Object get(int index) throws JSONException {
        try {
            return wrap(a.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONArray put(Object value) {
        a.put(unwrap(value));
        return this;
    }

    public int length() {
        return a.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(a.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject jo = a.optJSONObject(index);
        return jo == null ? null : new JSONObject(jo);
    }

    public String toString() {
        return a.toString();
    }
}
