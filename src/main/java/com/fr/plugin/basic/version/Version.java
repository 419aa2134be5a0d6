/*
 * Parses dotted version text into integer parts and orders versions part by part. VersionInterval
 * uses compareTo for bounds and startsWith for single-version specs.
 */
package com.fr.plugin.basic.version;

import com.fr.stable.ProductConstants;

/**
 * A dotted version such as 8.0.1, compared part by part as numbers.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    public static Version create(String text) {
        // A non-numeric or empty part such as "8.x" or "8..0" throws NumberFormatException.
        // Trailing dots are dropped by split, so "8.0." reads as 8.0.
        String[] ss = text.trim().split("\\.");
        int[] parts = new int[ss.length];
        for (int i = 0; i < ss.length; i++) {
            parts[i] = Integer.parseInt(ss[i].trim());
        }
        return new Version(parts);
    }

    public static Version currentEnvVersion() {
        return create(ProductConstants.VERSION);
    }

    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            // Missing parts count as 0, so 8.0 and 8.0.0 compare equal while 8.0.1 is greater.
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * True when this version begins with prefix's parts (8.0 and 8.0.2 begin with 8.0).
     */
    boolean startsWith(Version prefix) {
        // Unlike compareTo, lengths matter here, so 8 does not begin with 8.0.
        if (prefix.parts.length > parts.length) {
            return false;
        }
        for (int i = 0; i < prefix.parts.length; i++) {
            if (parts[i] != prefix.parts[i]) {
                return false;
            }
        }
        return true;
    }
}
