package com.fr.stable;

import java.io.File;
import java.io.IOException;

public class StableUtils {

    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/' && !part.startsWith("/")) {
                sb.append('/');
            } else if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/' && part.startsWith("/")) {
                part = part.substring(1);
            }
            sb.append(part.replace('\\', '/'));
        }
        return sb.toString();
    }

    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makesureFileExist(File file) {
        try {
            return mkdirs(file.getParentFile()) && (file.exists() || file.createNewFile());
        } catch (IOException e) {
            return false;
        }
    }
}
