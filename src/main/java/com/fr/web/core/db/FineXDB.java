package com.fr.web.core.db;

/**
 * The embedded platform database's files.
 */
public class FineXDB {
    private static String restoringFineDBFilePath;

    /**
     * Remembers a backup's database folder, to be put in place of the live one.
     */
    public static void setRestoringFineDBFilePath(String path) {
        restoringFineDBFilePath = path;
    }
}
