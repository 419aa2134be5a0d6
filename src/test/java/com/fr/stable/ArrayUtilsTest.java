/*
 * Checks two com.fr.stable helpers: array concatenation that keeps the first array's element type,
 * and joining path parts.
 */
package com.fr.stable;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ArrayUtilsTest {

    @Test
    public void addAndAddAllKeepTheFirstArraysComponentType() {
        // The cast to File[] works only because the first array's component type is kept, even
        // though the second array is an Object[].
        File[] files = (File[]) ArrayUtils.addAll(new File[]{new File("a")}, new Object[]{new File("b")});
        assertEquals(2, files.length);
        String[] names = (String[]) ArrayUtils.add(new String[]{"x"}, "y");
        assertArrayEquals(new String[]{"x", "y"}, names);
        assertArrayEquals(new long[]{1, 2, 3}, ArrayUtils.addAll(new long[]{1}, new long[]{2, 3}));
    }

    @Test
    public void pathJoinDropsRepeatedSeparators() {
        // Slashes where the parts meet collapse to one.
        assertEquals("/env/cache/scripts/plugin.html", StableUtils.pathJoin("/env/", "/cache", "/scripts/plugin.html"));
    }
}
