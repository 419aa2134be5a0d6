/*
 * Exposes one process-wide instance of the plugin class manager through getInstance.
 */
package com.fr.schedule.plugin;

import com.fr.fs.plugin.ExtraPlatformScheduleClassManagerProvider;
import com.fr.plugin.AbstractExtraClassManager;

/**
 * Registry of the schedule extensions contributed by plugins.
 */
public class ExtraPlatformScheduleClassManager extends AbstractExtraClassManager implements ExtraPlatformScheduleClassManagerProvider {

    /**
     * Created during class initialization, so every caller of getInstance shares this same object.
     */
    private static final ExtraPlatformScheduleClassManager INSTANCE = new ExtraPlatformScheduleClassManager();

    public static ExtraPlatformScheduleClassManager getInstance() {
        return INSTANCE;
    }
}
