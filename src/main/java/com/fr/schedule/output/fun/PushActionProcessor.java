/*
 * Declares the single callback a push plugin implements, which receives the push payload as JSON.
 */
package com.fr.schedule.output.fun;

import com.fr.json.JSONObject;

/**
 * Plugin point: receives the payload of a mobile push.
 */
public interface PushActionProcessor {
    void pushMessage(JSONObject payload) throws Exception;
}
