/*
 * Contract for an output action: it is built from JSON under its own tag and written back to it,
 * may narrow the files, then acts on them. A non-null mapper means the action has a table of its
 * own.
 */
package com.fr.schedule.output;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;

/**
 * An action run on the files a scheduled task produced (mail, FTP, push, ...).
 */
public interface OutputFileAction {

    void init() throws Exception;

    File[] getFilesToDealWith(File[] files);

    void doFileAction(File[] files) throws Exception;

    JSONObject createJSONConfig() throws JSONException;

    String getJsonTag();

    OutputFileAction analyzeJSON(JSONObject jo);

    ObjectTableMapper objectTableMapper2Register();
}
