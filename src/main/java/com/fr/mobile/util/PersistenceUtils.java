/*
 * Writes a byte array to a file under dir, creating missing folders first. An existing file of
 * that name is overwritten, and the stream is closed even when the write fails.
 */
package com.fr.mobile.util;

import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps uploaded media on disk.
 */
public class PersistenceUtils {
    public static void persistenceToDisk(byte[] data, String dir, String fileName) throws Exception {
        File folder = new File(dir);
        StableUtils.mkdirs(folder);
        OutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
