/*
 * Lists only subfolder names, sorted in plain String order, so "b10" comes before "b2"; a missing
 * folder gives an empty array.
 */
package com.fr.fs.bakrestore.web.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FSBackupFileFilter {

    /**
     * The names of the backups (folders) in moduleBackupDir/subFolder, sorted.
     */
    public static String[] listFilteredFiles(String moduleBackupDir, String subFolder) {
        List<String> names = new ArrayList<String>();
        // listFiles returns null when the folder is missing or is a file, and the check below
        // turns that into an empty result.
        File[] files = new File(moduleBackupDir, subFolder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        return names.toArray(new String[names.size()]);
    }
}
