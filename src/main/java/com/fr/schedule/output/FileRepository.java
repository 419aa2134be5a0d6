/*
 * Resolves schedule result paths under the current environment's folder. getPath is that folder
 * plus "schedule", read again on every call, and getTaskDirFile resolves a relative path beneath
 * it.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.stable.StableUtils;

import java.io.File;

/**
 * Where schedule results are stored: &lt;env&gt;/schedule/&lt;task&gt;/&lt;day&gt;/&lt;time&gt;/...
 */
public class FileRepository {

    public static final String RESULT_DIRECTORY = "schedule";

    public String getPath() {
        return StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), RESULT_DIRECTORY});
    }

    public File getTaskDirFile(String relPath) {
        return new File(getPath(), relPath);
    }
}
