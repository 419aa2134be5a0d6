/*
 * Identifies a plugin at one version. equals and hashCode both work on the id_version text, so two
 * markers match only when that text does.
 */
package com.fr.plugin.context;

/**
 * A plugin id with a version; its text form is "id_version".
 */
public class PluginMarker {

    private final String pluginID;
    private final String version;

    private PluginMarker(String pluginID, String version) {
        this.pluginID = pluginID;
        this.version = version;
    }

    public static PluginMarker create(String pluginID, String version) {
        return new PluginMarker(pluginID, version);
    }

    public String getPluginID() {
        return pluginID;
    }

    public boolean equals(Object o) {
        return o instanceof PluginMarker && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        // A null id or version appears as the text null.
        return pluginID + "_" + version;
    }
}
