/*
 * Makes an empty JSON object of the kind named by an integer code.
 */
package com.fr.json;

/**
 * Creates an empty JSON value of a kind named in {@link JSON}.
 */
public class JSONFactory {

    public static JSON createJSON(int kind) {
        // Any code other than LINKED_OBJECT, unknown ones included, gives a plain JSONObject.
        return kind == JSON.LINKED_OBJECT ? new LinkedJSONObject() : new JSONObject();
    }
}
