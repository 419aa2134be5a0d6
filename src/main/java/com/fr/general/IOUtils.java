package com.fr.general;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IOUtils {

    /**
     * Writes in to targetDir/fileName, creating targetDir, and closes in.
     */
    public static void copy(InputStream in, String fileName, File targetDir) throws IOException {
        try {
            if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                throw new IOException("Cannot create " + targetDir);
            }
            OutputStream out = new FileOutputStream(new File(targetDir, fileName));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void unzip(File zip, String destDir) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        copy(zipFile.getInputStream(entry), target.getName(), target.getParentFile());
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
