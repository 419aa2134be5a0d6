/*
 * Holds the backup root and the capacity of one backup, and turns a relative root into one under
 * the current environment's folder, so every module backs up to the same absolute place.
 */
package com.fr.fs.bakrestore.web.service.xml;

import com.fr.base.FRContext;
import com.fr.stable.StableUtils;

import java.io.File;

/**
 * The global backup settings: the root all modules back up under and the capacity (MB) of one backup.
 */
public class FSBakRestoreBasicConfig {

    private String globalBackupPath;
    private int backupMaxCapacity;

    public FSBakRestoreBasicConfig(String globalBackupPath, int backupMaxCapacity) {
        this.globalBackupPath = globalBackupPath;
        this.backupMaxCapacity = backupMaxCapacity;
    }

    public String getGlobalBackupPath() {
        return globalBackupPath;
    }

    /**
     * The root as an absolute path: a relative one lies in the environment folder.
     */
    public String getParsedGlobalBackupPath() {
        // File.isAbsolute follows the running system, so "/bak" counts as absolute on Unix but not
        // on Windows. A relative value such as "bak" is joined under the environment path.
        if (new File(globalBackupPath).isAbsolute()) {
            return globalBackupPath;
        }
        return StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), globalBackupPath});
    }

    public int getBackupMaxCapacity() {
        return backupMaxCapacity;
    }
}
