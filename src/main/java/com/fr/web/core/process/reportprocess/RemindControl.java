/*
 * Wraps a task's reminder settings, parsed once from JSON, and reads each setting from the parsed
 * object on every call. Recipient lists come back as raw JSON array text for the caller to parse.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;

/**
 * A task's reminder sent when an instance is issued. email_to and toast_to are JSON arrays of
 * user ids, role keys or (mail only) addresses.
 */
public class RemindControl {
    private final JSONObject jo;

    public RemindControl(String json) throws Exception {
        // Malformed JSON throws here, so a RemindControl never exists without a parsed object.
        this.jo = new JSONObject(json);
    }

    public boolean isUseEmail() {
        return jo.optBoolean("useEmail");
    }

    public boolean isUseToast() {
        return jo.optBoolean("useToast");
    }

    /**
     * A missing key gives "[]" rather than an empty string, so the result still parses as an empty
     * array.
     */
    public String getEmail_to() {
        return jo.optString("email_to", "[]");
    }

    public String getEmail_title() {
        return jo.optString("email_title");
    }

    public String getEmail_context() {
        return jo.optString("email_context");
    }

    public String getToast_to() {
        return jo.optString("toast_to", "[]");
    }

    public String getToast_context() {
        return jo.optString("toast_context");
    }
}
