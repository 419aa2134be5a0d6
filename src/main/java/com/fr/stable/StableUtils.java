/*
 * Static helpers that build slash-separated paths, create files and folders along with their
 * parents, delete folder trees, and join items into text. The file helpers report failure through
 * their boolean result instead of throwing.
 */
package com.fr.stable;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * File and path helpers.
 */
public class StableUtils {

    /**
     * Joins path parts with "/", dropping repeated separators between them. The first part keeps
     * its leading "/"; null and empty parts are skipped.
     */
    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (StringUtils.isEmpty(part)) {
                continue;
            }
            // Backslashes become slashes first, so the parts C:\a\ and \b join to C:/a/b.
            String p = part.replace('\\', '/');
            if (sb.length() > 0) {
                while (p.startsWith("/")) {
                    p = p.substring(1);
                }
                // A slash is added only when the text so far lacks one, and a part's trailing
                // slashes are kept, so "a//" and "b" give "a//b".
                if (sb.charAt(sb.length() - 1) != '/') {
                    sb.append('/');
                }
            }
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Makes the folder and its parents; true when the folder exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        // An existing folder counts as success; File.mkdirs alone returns false when the folder is
        // already there.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its parent folders when missing; true when the file exists afterwards.
     */
    public static boolean makesureFileExist(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // A bare file name has no parent, so the file is created relative to the working
        // directory.
        if (parent != null) {
            mkdirs(parent);
        }
        try {
            // createNewFile returns false when the file appeared in the meantime, and the exists
            // check counts that as success.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, which ends the recursion. A child that fails to
        // delete is not reported, but it makes its folder's delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    public static String join(Collection items, String separator) {
        // A null collection joins to an empty result, just like a null array.
        return join(items == null ? null : items.toArray(), separator);
    }

    public static boolean objectInstanceOf(Object o, Class c) {
        return o != null && c != null && c.isInstance(o);
    }
}
