/*
 * Parses an env-version spec into a VersionInterval by its first character: an opening bracket or
 * parenthesis means two bounds, and anything else means a single version.
 */
package com.fr.plugin.basic.version;

/**
 * Reads a plugin's env-version: "[8.0,9.0)", "(8.0,]", "[,9.0]" (brackets include, parentheses
 * exclude, an empty side is unbounded), a single version "8.0", or nothing (every version).
 */
public class VersionIntervalFactory {

    public static VersionInterval create(String spec) {
        String s = spec == null ? "" : spec.trim();
        if (s.length() == 0) {
            return new VersionInterval(null, true, null, true, null);
        }
        char first = s.charAt(0);
        if (first != '[' && first != '(') {
            return new VersionInterval(null, true, null, true, Version.create(s));
        }
        char last = s.charAt(s.length() - 1);
        // The -1 limit keeps empty sides, so "(8.0,]" splits into "8.0" and an empty upper bound,
        // which bound turns into null.
        String[] bounds = s.substring(1, s.length() - 1).split(",", -1);
        // "[8.0]" has only one side and "[8.0,9.0" has a bad closing character, so both are
        // rejected.
        if (bounds.length != 2 || (last != ']' && last != ')')) {
            throw new IllegalArgumentException("Bad version interval: " + spec);
        }
        return new VersionInterval(bound(bounds[0]), first == '[', bound(bounds[1]), last == ']', null);
    }

    private static Version bound(String text) {
        return text.trim().length() == 0 ? null : Version.create(text);
    }
}
