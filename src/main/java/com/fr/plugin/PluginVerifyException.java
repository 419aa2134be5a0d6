/*
 * Checked exception for a failed plugin check, carrying only a message.
 */
package com.fr.plugin;

public class PluginVerifyException extends Exception {

    public PluginVerifyException(String message) {
        super(message);
    }
}
