/*
 * Remembers the files to restore and, on the first call to setRestoringFiles, registers one JVM
 * shutdown hook that moves them. Later calls only replace the list, so the hook moves whatever was
 * set last. moveRestoringFiles clears the list, whether the hook or a direct call runs it, so a
 * second run finds nothing to do.
 */
package com.fr.fs.bakrestore;

import com.fr.base.FRContext;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.stable.StableUtils;
import com.fr.web.core.db.PlatformXDB;

import java.io.File;

/**
 * Backup and restore of the platform. The restored entries that are in use while the server runs
 * (lib, performance, logdb, web.xml, finedb) are put in place when the JVM exits.
 */
public class FSBackupRestorePlate {

    private static File[] restoringFiles;
    private static boolean hooked;

    public static synchronized void setRestoringFiles(File[] files) {
        restoringFiles = files;
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    moveRestoringFiles();
                }
            });
        }
    }

    /**
     * Replaces the environment's entries by the restoring files that exist; once.
     */
    public static synchronized void moveRestoringFiles() {
        if (restoringFiles == null) {
            return;
        }
        String path = FRContext.getCurrentEnv().getPath();
        for (File file : restoringFiles) {
            if (file.exists()) {
                // The entry of the same name is deleted first so the move does not land on it; a
                // restoring file that no longer exists leaves its entry untouched.
                StableUtils.deleteFile(new File(path, file.getName()));
                FSBackupRestoreModule.moveDirectory(path, file.getPath());
            }
        }
        restoringFiles = null;
        PlatformXDB.getDB();
    }
}
