/*
 * isEnabled reports whether this processor should be used at all.
 */
package com.fr.stable.fun;

/**
 * Plugin point that takes over log recording.
 */
public interface LogDBRecordProcessor {

    boolean isEnabled();
}
