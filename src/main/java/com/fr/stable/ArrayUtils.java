package com.fr.stable;

import java.lang.reflect.Array;

public class ArrayUtils {

    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    public static Object[] add(Object[] array, Object element) {
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = element;
        return result;
    }

    public static boolean contains(Object[] array, Object value) {
        for (Object o : array) {
            if (o == null ? value == null : o.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
