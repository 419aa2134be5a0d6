/*
 * Finds installed plugins by scanning the plugins folder under the current environment's path.
 * getContexts reads every plugin.xml again on each call, and getContext searches that fresh list.
 * Both therefore always reflect the disk but cost a full scan. PluginController uses the same
 * folder for backup and restore.
 */
package com.fr.plugin.manage;

import com.fr.base.FRContext;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.control.PluginController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The installed plugins: one folder each, holding a plugin.xml, under the environment's plugins/.
 */
public class PluginManager {

    private static final PluginController CONTROLLER = new PluginController();

    public static PluginController getController() {
        return CONTROLLER;
    }

    public static File getPluginsFolder() {
        return new File(FRContext.getCurrentEnv().getPath(), "plugins");
    }

    public static List<PluginContext> getContexts() {
        List<PluginContext> contexts = new ArrayList<PluginContext>();
        File[] folders = getPluginsFolder().listFiles();
        // listFiles gives null when the folder is missing, which yields an empty list.
        if (folders != null) {
            // Sorting by path keeps the result in a fixed order rather than whatever order
            // listFiles returns.
            Arrays.sort(folders);
            for (File folder : folders) {
                // Plain files and folders without a plugin.xml are skipped.
                if (new File(folder, "plugin.xml").isFile()) {
                    try {
                        contexts.add(new PluginContext(folder));
                    } catch (Exception e) {
                        FRContext.getLogger().error("Unreadable plugin " + folder.getName(), e);
                    }
                }
            }
        }
        return contexts;
    }

    /**
     * The installed plugin with the marker's id and version, or null.
     */
    public static PluginContext getContext(PluginMarker marker) {
        for (PluginContext context : getContexts()) {
            if (marker.equals(PluginMarker.create(context.getID(), context.getVersion()))) {
                return context;
            }
        }
        return null;
    }
}
