/*
 * A single string-to-string hook that takes and returns the address list as text.
 */
package com.fr.schedule.plugin;

/**
 * Plugin point: reorders a comma-separated address list; empty means no opinion.
 */
public interface EmailAddressOrderProvider {
    String sortAddress(String addresses);
}
