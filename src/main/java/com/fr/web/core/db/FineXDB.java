/*
 * A pending restore is one static path: setRestoringFineDBFilePath sets it and restoreInto
 * consumes it. Both methods lock the class, so one stored path is used at most once. restoreInto
 * shuts the database down over a new connection, deletes the live folder and copies the backup in
 * its place, leaving out .lck files.
 */
package com.fr.web.core.db;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;

/**
 * The embedded platform database's files: a restored backup's database folder is put in place of the
 * live one the next time the database is asked for.
 */
public class FineXDB {
    private static String restoringFineDBFilePath;

    /**
     * Remembers a backup's database folder, to be put in place of the live one.
     */
    public static synchronized void setRestoringFineDBFilePath(String path) {
        restoringFineDBFilePath = path;
    }

    /**
     * Once a backup's folder is remembered: shuts the live database down and replaces the folder's
     * files with the backup's.
     */
    static synchronized void restoreInto(File folder, JDBCDatabaseConnection db) {
        if (restoringFineDBFilePath == null) {
            return;
        }
        File source = new File(restoringFineDBFilePath);
        // Cleared before any check, so a path that is not a folder, or a restore that fails, is
        // not tried again.
        restoringFineDBFilePath = null;
        if (!source.isDirectory()) {
            return;
        }
        try {
            Connection conn = db.createConnection();
            try {
                conn.createStatement().execute("SHUTDOWN");
            } finally {
                conn.close();
            }
            // The live folder is deleted only after SHUTDOWN has released its files, so the copy
            // lands in an empty place.
            StableUtils.deleteFile(folder);
            copy(source, folder);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // Folders are created on the way down. Files.copy fails when a target file already
            // exists, and the earlier delete means none does.
            target.mkdirs();
            File[] children = source.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                copy(children[i], new File(target, children[i].getName()));
            }
        } else if (!source.getName().endsWith(".lck")) {
            // a lock file copied from a running database locks nothing
            Files.copy(source.toPath(), target.toPath());
        }
    }
}
