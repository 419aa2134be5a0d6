/*
 * Errors a plugin task result can carry, from None to a network failure, each with its description
 * string.
 */
package com.fr.plugin.error;

public enum PluginErrorCode {

    None("None"),
    NetworkError("Network_Error");

    private final String description;

    PluginErrorCode(String description) {
        this.description = description;
    }

    /**
     * The suffix of the error's text key.
     */
    public String getDescription() {
        return description;
    }
}
