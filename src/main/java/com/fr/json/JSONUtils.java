/*
 * Bridges these JSON classes to org.json. parse runs org.json's tokenizer over the text and
 * insists that nothing but whitespace follows the first value. It converts the result through
 * JSONObject.fromOrgJSON and turns org.json's exceptions into this package's JSONException.
 * jsonDecode is the lenient entry that maps any such failure to null. quote, valueToString and
 * toNumber serve the package's own text output and number reads.
 */
package com.fr.json;

import org.json.JSONTokener;

import java.util.Collections;
import java.util.Comparator;

/**
 * Parsing and text helpers of the JSON classes, on org.json's tokenizer and quoting.
 */
public class JSONUtils {

    /**
     * Decodes JSON text into a JSONObject, a JSONArray or a plain value; null for text that is not JSON.
     */
    public static Object jsonDecode(String text) {
        try {
            return parse(text);
        } catch (JSONException e) {
            // Null text also ends here, since parse rejects it with a JSONException.
            return null;
        }
    }

    /**
     * Sorts the array's elements in place with the comparator and returns the array.
     */
    public static JSONArray arraySort(JSONArray array, Comparator comparator) {
        Collections.sort(array.elements(), comparator);
        return array;
    }

    static Object parse(String text) throws JSONException {
        if (text == null) {
            throw new JSONException("Null JSON text.");
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            // nextClean skips whitespace and gives 0 at the end of input, so "[1] " passes while
            // "[1] x" fails.
            if (tokener.nextClean() != 0) {
                throw new JSONException("Unexpected text after the JSON value: " + text);
            }
            return JSONObject.fromOrgJSON(value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    static String quote(String s) {
        return org.json.JSONObject.quote(s);
    }

    static String valueToString(Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return org.json.JSONObject.valueToString(value);
    }

    static long toNumber(Object value, String key) throws JSONException {
        if (value instanceof Number) {
            // Fractions are cut toward zero, so 3.9 gives 3.
            return ((Number) value).longValue();
        }
        try {
            return new java.math.BigDecimal(value.toString().trim()).longValue();
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }
}
