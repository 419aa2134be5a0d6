/*
 * A single accessor returning the raw Class of the extra output action.
 */
package com.fr.schedule.plugin;

/**
 * Plugin point for extra output actions, registered under the mark "OutputFileActionProvider".
 */
public interface OutputFileActionProvider {

    Class classForOutputFileAction();
}
