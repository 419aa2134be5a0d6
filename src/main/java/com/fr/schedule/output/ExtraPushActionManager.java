/*
 * Returns a fresh list copied from the plugins registered under "PushActionProvider", so callers
 * can change it without altering the registered set.
 */
package com.fr.schedule.output;

import com.fr.schedule.output.fun.PushActionProvider;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The push-action plugins registered under "PushActionProvider".
 */
public class ExtraPushActionManager {
    public static List<PushActionProvider> getProviders() {
        return new ArrayList<PushActionProvider>(ExtraPlatformScheduleClassManager.getInstance().getArray("PushActionProvider"));
    }
}
