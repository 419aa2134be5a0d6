package com.fr.plugin.manage.control;

import com.fr.plugin.context.PluginMarker;

/**
 * A change of one plugin: from the installed marker (null for an install) to toMarker.
 */
public class PluginTask {

    private final PluginMarker marker;
    private final PluginMarker toMarker;

    public PluginTask(PluginMarker marker, PluginMarker toMarker) {
        this.marker = marker;
        this.toMarker = toMarker;
    }

    public PluginMarker getMarker() {
        return marker;
    }

    public PluginMarker getToMarker() {
        return toMarker;
    }
}
