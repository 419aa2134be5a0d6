package com.fr.web.core.db;

import com.fr.base.FRContext;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.stable.StableUtils;

import java.io.File;

public class FineXDB {

    private static String restoringFineDBFilePath;
    private static boolean hooked;

    /**
     * A restored platform database folder, put in place of the environment's finedb when the JVM
     * exits (the database is in use until then).
     */
    public static synchronized void setRestoringFineDBFilePath(String path) {
        restoringFineDBFilePath = path;
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    moveRestoringFineDB();
                }
            });
        }
    }

    public static synchronized void moveRestoringFineDB() {
        if (restoringFineDBFilePath != null && new File(restoringFineDBFilePath).exists()) {
            String path = FRContext.getCurrentEnv().getPath();
            StableUtils.deleteFile(new File(path, "finedb"));
            FSBackupRestoreModule.moveDirectory(path, restoringFineDBFilePath);
        }
        restoringFineDBFilePath = null;
    }
}
