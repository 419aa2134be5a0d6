/*
 * Common view of definitions and issued tasks, so one listing code can show both as JSON.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;

/**
 * What the management lists show of a process definition or an issued task.
 */
public interface ProcessElement {

    long getId();

    String getName();

    long getCreatorId();

    JSONObject createJSONObject() throws Exception;
}
