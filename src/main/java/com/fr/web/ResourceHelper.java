/*
 * The version is recomputed on every call by listing just one folder, not its subfolders, so a
 * change inside a subfolder leaves the version unchanged.
 */
package com.fr.web;

import com.fr.base.FRContext;

import java.io.File;
import java.util.zip.CRC32;

/**
 * Versions of the script and style files under the web root, so browsers reload them after a
 * change: a checksum of the files' names, sizes and times.
 */
public class ResourceHelper {

    public static String getJsVersion() {
        return version("js");
    }

    public static String getCssVersion() {
        return version("css");
    }

    private static String version(String folder) {
        CRC32 crc = new CRC32();
        File[] files = new File(FRContext.getCurrentEnv().getWebReportPath(), folder).listFiles();
        // A missing folder gives the CRC32 of no bytes, which is 0, written as "0".
        if (files != null) {
            for (File file : files) {
                crc.update((file.getName() + file.length() + file.lastModified()).getBytes());
            }
        }
        return Long.toHexString(crc.getValue());
    }
}
