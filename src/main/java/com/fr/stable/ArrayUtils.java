/*
 * Static array helpers that accept null arrays: they treat null as empty or pass it through rather
 * than throwing. They never write into the arrays they are given; add and addAll return a new
 * array or a copy.
 */
package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Array helpers. {@link #add} and {@link #addAll(Object[], Object[])} build the new array with the
 * first array's component type, so callers may cast the result to that array type.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static Object[] add(Object[] array, Object element) {
        // The type comes from the array when there is one. With a null array the element's class
        // is used, so add(null, "x") gives a String[] of length 1. With both null the result is an
        // Object[] holding one null.
        Class type = array != null ? array.getClass().getComponentType()
                : element != null ? element.getClass() : Object.class;
        int len = getLength(array);
        Object[] result = (Object[]) Array.newInstance(type, len + 1);
        // Skipped when len is 0, which covers a null array that arraycopy would reject.
        if (len > 0) {
            System.arraycopy(array, 0, result, 0, len);
        }
        result[len] = element;
        return result;
    }

    public static Object[] addAll(Object[] a, Object[] b) {
        if (a == null) {
            // Both null gives null. Otherwise a clone is returned, so the result never aliases an
            // argument.
            return b == null ? null : b.clone();
        }
        if (b == null) {
            return a.clone();
        }
        // The result takes a's component type, so b's elements must fit it: addAll(new String[1],
        // new Integer[]{1}) throws ArrayStoreException.
        Object[] result = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static long[] addAll(long[] a, long[] b) {
        if (a == null) {
            return b == null ? null : b.clone();
        }
        if (b == null) {
            return a.clone();
        }
        long[] result = new long[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static boolean contains(Object[] array, Object value) {
        if (array != null) {
            for (Object o : array) {
                // Compares with equals and lets null match null, so contains(new String[]{null},
                // null) is true.
                if (o == null ? value == null : o.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean contains(long[] array, long value) {
        if (array != null) {
            for (long l : array) {
                if (l == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The length of any array; 0 for null.
     */
    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = array[i];
        }
        return result;
    }
}
