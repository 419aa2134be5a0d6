/*
 * Reads a template path and its operator from JSON once and answers whether a user fills that
 * template in, by asking the operator.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorManager;

/**
 * One template of a node and who fills it in.
 */
public class ReportControl {
    private final String reportPath;
    private final ProcessOperator operator;

    /**
     * Malformed JSON throws before either field is set.
     */
    public ReportControl(String json) throws Exception {
        this(new JSONObject(json));
    }

    public ReportControl(JSONObject jo) throws Exception {
        this.reportPath = jo.optString("reportPath");
        // The stored operator string is passed unchanged to ProcessOperatorManager, which decides
        // how it is read.
        this.operator = ProcessOperatorManager.createOperator(jo.optString(ProcessTaskImpl.OPERATOR));
    }

    public String getReportPath() {
        return reportPath;
    }

    public ProcessOperator getOperator() {
        return operator;
    }

    /**
     * The result rests entirely on the operator; the template path plays no part.
     */
    public boolean isUnderTakeBy(long userId) {
        return operator.isUnderTakeBy(userId);
    }
}
