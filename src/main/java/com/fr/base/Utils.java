/*
 * Converts any value to text without failing on null.
 */
package com.fr.base;

/**
 * Value helpers.
 */
public class Utils {

    /**
     * The value's text; "" for null.
     */
    public static String objectToString(Object o) {
        return o == null ? "" : o.toString();
    }
}
