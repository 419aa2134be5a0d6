/*
 * Checked exception thrown by the JSON classes.
 */
package com.fr.json;

/**
 * Checked error of the JSON classes: bad text, a missing key or a value of the wrong type.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        // The cause's message is reused so the wrapper reads the same; a cause without a message
        // gives none here either.
        super(cause.getMessage(), cause);
    }
}
