/*
 * Pairs the marker of the plugin a task acts on with toMarker, the version it moves to; both are
 * fixed when the task is built.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.context.PluginMarker;

/**
 * A change of one plugin: marker names the plugin (every task has one; its id is read for the download size), toMarker the version it goes to.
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
