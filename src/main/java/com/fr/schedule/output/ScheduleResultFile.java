/*
 * Pairs a has-result flag with the result folders for one user's view of a task. It has no
 * setters, and the array is stored as passed, not copied.
 */
package com.fr.schedule.output;

import java.io.File;

/**
 * The result folders of a task a user may see, for the result list page.
 */
public class ScheduleResultFile {

    private boolean hasResult;
    private File[] resultFolders;

    public ScheduleResultFile(boolean hasResult, File[] resultFolders) {
        this.hasResult = hasResult;
        this.resultFolders = resultFolders;
    }

    public boolean isHasResult() {
        return hasResult;
    }

    public File[] getResultFolders() {
        return resultFolders;
    }
}
