/*
 * Holds an ordered list of JSON values. Values go through JSONObject.wrap on put, so Java maps,
 * collections and arrays become nested JSON values, and null is stored as JSONObject.NULL. Text
 * parsing and value printing are done by JSONUtils.
 */
package com.fr.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSON array. Getters throw {@link JSONException} for a missing index or a wrong type.
 */
public class JSONArray implements JSON {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    /**
     * The whole text is parsed, then the parsed array's elements are copied into this one.
     */
    public JSONArray(String text) throws JSONException {
        Object value = JSONUtils.parse(text);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("A JSONArray text must start with '['");
        }
        list.addAll(((JSONArray) value).list);
    }

    /**
     * An array holding the elements of a collection or of a Java array.
     */
    public JSONArray(Object array) throws JSONException {
        // Each element goes through put, so nested maps and collections are wrapped and nulls
        // become JSON null.
        if (array instanceof Collection) {
            for (Object o : (Collection) array) {
                put(o);
            }
        } else if (array != null && array.getClass().isArray()) {
            for (int i = 0, len = Array.getLength(array); i < len; i++) {
                put(Array.get(array, i));
            }
        } else {
            // Null and single values are refused here rather than wrapped as a one-element array.
            throw new JSONException("JSONArray initial value should be a collection or an array.");
        }
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    public int length() {
        return list.size();
    }

    /**
     * Appends a value; maps, collections and arrays become JSON objects and arrays, null becomes JSON null.
     */
    public JSONArray put(Object value) {
        try {
            // Storing null as NULL lets opt tell a JSON null element (NULL) from an index out of
            // range (null). The checked exception is rethrown unchecked so put can be chained
            // without a throws clause.
            list.add(value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Object remove(int index) {
        // An index out of range gives null instead of throwing; later elements move down by one.
        return index >= 0 && index < list.size() ? list.remove(index) : null;
    }

    public Object opt(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public Object get(int index) throws JSONException {
        Object value = opt(index);
        // An element holding NULL is not null, so get returns it and getString gives its text.
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return value;
    }

    /**
     * The element's text: strings as they are, objects and arrays as JSON text.
     */
    public String getString(int index) throws JSONException {
        return get(index).toString();
    }

    public String optString(int index) {
        Object value = opt(index);
        // A missing index and a JSON null both give "".
        return value == null || JSONObject.NULL.equals(value) ? "" : value.toString();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONObject optJSONObject(int index) {
        Object value = opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * Package code gets the live list, so changes through it change this array.
     */
    List<Object> elements() {
        return list;
    }

    /**
     * A new list holding the elements.
     */
    public List toList() {
        // Only the list is copied; nested JSON objects and arrays are the same instances.
        return new ArrayList<Object>(list);
    }

    /**
     * Compact JSON text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Each element is printed with JSONUtils.valueToString, so strings come out quoted and
            // nested values as JSON text.
            sb.append(JSONUtils.valueToString(list.get(i)));
        }
        return sb.append(']').toString();
    }
}
