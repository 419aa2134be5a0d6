/*
 * Holds a task and its error code, plus the results of the run's parts. asList flattens only one
 * level, so a run reports its parts and a single task reports itself.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.error.PluginErrorCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of one task, or (with no task) of a whole run whose parts are the tasks' results.
 */
public class PluginTaskResult {

    private final PluginTask currentTask;
    private final PluginErrorCode errorCode;
    private final PluginTaskResult[] parts;

    public PluginTaskResult(PluginTask currentTask, PluginErrorCode errorCode, PluginTaskResult... parts) {
        this.currentTask = currentTask;
        this.errorCode = errorCode;
        this.parts = parts;
    }

    /**
     * The parts of a whole run, or this result alone.
     */
    public List<PluginTaskResult> asList() {
        // Arrays.asList returns a fixed-size view of parts, so callers cannot add or remove
        // results.
        return parts.length == 0 ? Collections.singletonList(this) : Arrays.asList(parts);
    }

    public PluginTask getCurrentTask() {
        return currentTask;
    }

    public PluginErrorCode errorCode() {
        return errorCode;
    }
}
