/*
 * Tests equality so that two nulls are equal and null never equals a non-null value.
 */
package com.fr.general;

/**
 * Null-safe comparisons.
 */
public class ComparatorUtils {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
