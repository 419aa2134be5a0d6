/*
 * Sums file lengths recursively, relying on listFiles being null for a file or a missing path,
 * then converts bytes to MB.
 */
package com.fr.fs.bakrestore.web.service;

import java.io.File;

public class FSBackupDirectoryCapacity {

    private static final double MB = 1024 * 1024;

    /**
     * The size in MB (the unit of the backup capacities) of a file or a whole folder; 0 when missing.
     */
    public static double getFileSize(String path) {
        // For example, a folder holding files of 524288 and 1572864 bytes gives 2097152 / 1048576
        // = 2.0; a missing path has length 0.
        return bytes(new File(path)) / MB;
    }

    private static long bytes(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += bytes(f);
        }
        return size;
    }
}
