/*
 * Static null-safe string predicates. Blank also covers text that trims to nothing, so " " is
 * blank but not empty.
 */
package com.fr.stable;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static final String EMPTY = "";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * The text without the given prefix when it starts with it, else the text itself.
     */
    public static String cutStringStartWith(String s, String prefix) {
        // A null text or prefix returns s unchanged; cutStringStartWith("abc", "ab") gives "c".
        if (s != null && prefix != null && s.startsWith(prefix)) {
            return s.substring(prefix.length());
        }
        return s;
    }
}
