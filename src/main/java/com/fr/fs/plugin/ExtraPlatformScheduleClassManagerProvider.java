/*
 * An interface that holds only this tag constant, which implementors inherit.
 */
package com.fr.fs.plugin;

/**
 * The registry of schedule extensions; XML_TAG is its mark.
 */
public interface ExtraPlatformScheduleClassManagerProvider {

    String XML_TAG = "ExtraPlatformScheduleClassManager";
}
