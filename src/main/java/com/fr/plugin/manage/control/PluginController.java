/*
 * Copies plugin folders between the live plugins folder and a backup folder, recursing through
 * subfolders with copy.
 */
package com.fr.plugin.manage.control;

import com.fr.base.FRContext;
import com.fr.general.IOUtils;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Copies the installed plugins' folders out to a backup, and back.
 */
public class PluginController {

    /**
     * Writes every installed plugin's folder into targetDir.
     */
    public void backup(File targetDir) throws IOException {
        // A missing plugins folder backs up nothing.
        File[] folders = PluginManager.getPluginsFolder().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                copy(folder, targetDir);
            }
        }
    }

    /**
     * Makes the installed plugins those held in dir. Nothing changes when dir is missing.
     */
    public void restoreBackup(File dir) {
        // listFiles is null for a missing path or a plain file, which leaves the plugins
        // untouched.
        File[] folders = dir.listFiles();
        if (folders == null) {
            return;
        }
        File plugins = PluginManager.getPluginsFolder();
        try {
            // The old folder is deleted before copying, so plugins absent from the backup are gone
            // afterwards. An IOException part-way is logged, leaving only the folders copied so
            // far.
            StableUtils.deleteFile(plugins);
            plugins.mkdirs();
            for (File folder : folders) {
                copy(folder, plugins);
            }
        } catch (IOException e) {
            FRContext.getLogger().error("Plugins not restored from " + dir, e);
        }
    }

    private static void copy(File source, File targetDir) throws IOException {
        if (source.isDirectory()) {
            // A folder is recreated by name under the target and filled recursively; a file is
            // handed to IOUtils.copy with its name.
            File copy = new File(targetDir, source.getName());
            copy.mkdirs();
            for (File file : source.listFiles()) {
                copy(file, copy);
            }
        } else {
            IOUtils.copy(new FileInputStream(source), source.getName(), targetDir);
        }
    }
}
