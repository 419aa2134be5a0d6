package com.fr.stable.fun;

/**
 * A plugin that records the logs in place of the platform's log database.
 */
public interface LogDBRecordProcessor {

    boolean isEnabled();
}
