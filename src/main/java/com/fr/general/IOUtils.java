/*
 * Copies streams to files and unpacks zip files, creating missing folders first. Both entry points
 * share one private buffer loop and close every stream they open.
 */
package com.fr.general;

import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stream and zip helpers.
 */
public class IOUtils {

    /**
     * Writes the stream to targetDir/fileName and closes the stream.
     */
    public static void copy(InputStream in, String fileName, File targetDir) throws IOException {
        // The target folder is created first so the new file can be opened inside it.
        StableUtils.mkdirs(targetDir);
        try {
            OutputStream out = new FileOutputStream(new File(targetDir, fileName));
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            // The outer finally closes the input even when the output file can't be opened; the
            // output is closed before it.
            in.close();
        }
    }

    /**
     * Unpacks the zip file into destDir; failures are logged.
     */
    public static void unzip(File zip, String destDir) {
        try {
            ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
            try {
                // Entries come in sequence from one ZipInputStream; each read stops at the end of
                // the current entry.
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    File target = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        StableUtils.mkdirs(target);
                        continue;
                    }
                    // Parent folders are made for each file because a zip may hold a file without
                    // an entry for its folder.
                    StableUtils.mkdirs(target.getParentFile());
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // copy reads only the current entry's bytes, since the zip stream returns
                        // -1 at each entry's end.
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failure part way leaves the files unpacked so far in place; nothing is thrown.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Copies until read returns -1 in blocks of up to 8192 bytes; a read of 0 bytes writes
     * nothing. The caller closes both streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
