package com.fr.json;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
