// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.web.core;

import com.fr.form.main.Form;
import com.fr.report.worksheet.FormElementCase;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the form engine's session of one form run: the parameters and the executed
 * element cases by widget name (the form and its path are not kept by the plain stand-in).
 */
public class FormSessionIDInfor extends SessionIDInfor {
    private final Map<String, FormElementCase> results = new HashMap<String, FormElementCase>();

    public FormSessionIDInfor(Form form, String path, Map<String, Object> parameters) {
        super(parameters);
    }

    public void putElementCaseResult(String widgetName, FormElementCase result) {
        results.put(widgetName, result);
    }

    public FormElementCase getElementCaseResult(String widgetName) {
        return results.get(widgetName);
    }
}
