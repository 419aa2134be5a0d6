/*
 * Collects items in insertion order and prints them as one comma-joined line.
 */
package com.fr.general;

import java.util.ArrayList;
import java.util.List;

/**
 * A growing list whose text is its elements joined with "," (no brackets, no spaces).
 */
public class FArray<T> {

    private final List<T> items = new ArrayList<T>();

    public void simpleAdd(T item) {
        items.add(item);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // A comma goes before every element but the first, so an empty list prints "" and one
            // element prints alone; null elements print as "null".
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
