/*
 * Stores JSON members in a map keyed by name. put turns Java maps, collections and arrays into
 * nested JSON values through wrap, and fromOrgJSON turns an org.json tree into this package's
 * types. The opt methods return a default where the matching get method throws, and JSONUtils
 * handles parsing, number conversion, quoting and printing.
 */
package com.fr.json;


import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object. Text is parsed with org.json's tokenizer; nested objects and arrays are held as
 * this package's types. Every getter throws {@link JSONException} when the key is missing.
 */
public class JSONObject implements JSON {

    /**
     * The JSON null value.
     */
    public static final Object NULL = org.json.JSONObject.NULL;

    private final Map<String, Object> map;

    public JSONObject() {
        this(new HashMap<String, Object>());
    }

    /**
     * Package code can choose the backing map; it is used directly, not copied.
     */
    JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    public JSONObject(String text) throws JSONException {
        // this() runs first so the map exists; then the parsed object's members are copied in, and
        // text that parses to an array or a single value throws.
        this();
        Object value = JSONUtils.parse(text);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        map.putAll(((JSONObject) value).map);
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    public static String[] getNames(JSONObject jo) {
        // Names come in the map's iteration order, which a HashMap does not fix.
        return jo.map.keySet().toArray(new String[0]);
    }

    /**
     * Puts a value; a null value removes the key. Collections, maps and arrays become JSON arrays
     * and objects.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // After put(k, null), has(k) is false; to keep a JSON null member, put NULL itself.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, wrap(value));
        }
        return this;
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public int length() {
        return map.size();
    }

    /**
     * The keys as Strings; the iterator's remove deletes the key from this object.
     */
    public Iterator keys() {
        return map.keySet().iterator();
    }

    public Object opt(String key) {
        // A null key gives null without a map lookup.
        return key == null ? null : map.get(key);
    }

    public Object get(String key) throws JSONException {
        Object value = opt(key);
        // A member holding NULL is not null, so get returns it rather than throwing.
        if (value == null) {
            throw new JSONException("JSONObject[" + JSONUtils.quote(key) + "] not found.");
        }
        return value;
    }

    public String getString(String key) throws JSONException {
        return get(key).toString();
    }

    public int getInt(String key) throws JSONException {
        // The long is narrowed by a cast, so values beyond the int range wrap: 4294967297 gives 1.
        return (int) JSONUtils.toNumber(get(key), key);
    }

    public long getLong(String key) throws JSONException {
        return JSONUtils.toNumber(get(key), key);
    }

    public boolean getBoolean(String key) throws JSONException {
        Object value = get(key);
        // Accepts a Boolean or the strings "true" and "false" in any case, so "TRUE" gives true;
        // "yes" or 1 throws.
        if (Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(value.toString())) {
            return true;
        }
        if (Boolean.FALSE.equals(value) || "false".equalsIgnoreCase(value.toString())) {
            return false;
        }
        throw new JSONException("JSONObject[" + JSONUtils.quote(key) + "] is not a Boolean.");
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + JSONUtils.quote(key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + JSONUtils.quote(key) + "] is not a JSONArray.");
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        // A missing key and a JSON null both give defaultValue.
        return value == null || NULL.equals(value) ? defaultValue : value.toString();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        try {
            // has is checked first so a missing key gives the default; a value getInt rejects with
            // JSONException gives it too.
            return has(key) ? getInt(key) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public long optLong(String key) {
        try {
            return has(key) ? getLong(key) : 0L;
        } catch (JSONException e) {
            return 0L;
        }
    }

    public boolean optBoolean(String key) {
        try {
            // A missing key, or a value getBoolean rejects, gives false rather than throwing.
            return has(key) && getBoolean(key);
        } catch (JSONException e) {
            return false;
        }
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * Compact JSON text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A length over 1 means a member already follows the "{", so a comma is needed before
            // the next.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JSONUtils.quote(entry.getKey())).append(':').append(JSONUtils.valueToString(entry.getValue()));
        }
        return sb.append('}').toString();
    }

    /**
     * Turns maps, collections and arrays into this package's JSON types.
     */
    static Object wrap(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject jo = new JSONObject();
            // Keys become text through String.valueOf, so key 1 becomes "1"; values go through
            // put, so nested values are wrapped and null values are dropped.
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                jo.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return jo;
        }
        // value is never null here, since both put methods handle null before calling wrap.
        if (value instanceof Collection || value.getClass().isArray()) {
            return new JSONArray(value);
        }
        // Other values, org.json ones included, are stored as they are.
        return value;
    }

    static Object fromOrgJSON(Object value) {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject jo = new JSONObject();
            for (String key : source.keySet()) {
                // Values are written straight into the map, skipping wrap, because the recursive
                // call has already converted them; NULL members are kept.
                jo.map.put(key, fromOrgJSON(source.opt(key)));
            }
            return jo;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray source = (org.json.JSONArray) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                // put keeps JSON null elements because NULL is not null and wrap returns it
                // unchanged.
                ja.put(fromOrgJSON(source.opt(i)));
            }
            return ja;
        }
        return value;
    }
}
