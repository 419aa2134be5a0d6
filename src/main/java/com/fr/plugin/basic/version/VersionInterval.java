/*
 * Decides whether a version falls inside a plugin's supported range. VersionIntervalFactory builds
 * it either as a prefix match or as two optional bounds, never both.
 */
package com.fr.plugin.basic.version;

/**
 * Versions between two bounds; a null bound is open-ended. A single version (no brackets) holds
 * itself and the versions it begins (8.0 holds 8.0.2).
 */
public class VersionInterval {

    private final Version low;
    private final boolean lowIncluded;
    private final Version high;
    private final boolean highIncluded;
    private final Version prefix;

    VersionInterval(Version low, boolean lowIncluded, Version high, boolean highIncluded, Version prefix) {
        this.low = low;
        this.lowIncluded = lowIncluded;
        this.high = high;
        this.highIncluded = highIncluded;
        this.prefix = prefix;
    }

    public boolean contain(Version version) {
        if (prefix != null) {
            // A prefix interval ignores the bounds entirely.
            return version.startsWith(prefix);
        }
        // For [8.0,9.0), 8.0 passes the low test, while 9.0 and 9.0.0 both fail the high one
        // because they compare equal to 9.0.
        if (low != null && (lowIncluded ? version.compareTo(low) < 0 : version.compareTo(low) <= 0)) {
            return false;
        }
        return high == null || (highIncluded ? version.compareTo(high) <= 0 : version.compareTo(high) < 0);
    }
}
