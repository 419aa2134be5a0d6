/*
 * Gives JSONObject a LinkedHashMap, so its keys iterate in the order they were first put.
 */
package com.fr.json;

import java.util.LinkedHashMap;

/**
 * A JSON object that keeps its keys in insertion order.
 */
public class LinkedJSONObject extends JSONObject {

    public LinkedJSONObject() {
        super(new LinkedHashMap<String, Object>());
    }
}
