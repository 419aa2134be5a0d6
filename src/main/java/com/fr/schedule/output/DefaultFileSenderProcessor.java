/*
 * Filter that returns the same array it was given, neither copied nor changed.
 */
package com.fr.schedule.output;

import com.fr.fs.fun.FileSenderProcessor;

import java.io.File;

/**
 * Sends every generated file (used when no plugin filters them).
 */
public class DefaultFileSenderProcessor implements FileSenderProcessor {
    public File[] filterFiles(File[] files) {
        return files;
    }
}
