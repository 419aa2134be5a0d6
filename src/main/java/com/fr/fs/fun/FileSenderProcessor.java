/*
 * Single-method plugin contract that filters an array of files.
 */
package com.fr.fs.fun;

import java.io.File;

/**
 * Plugin point: picks which generated files an output sends.
 */
public interface FileSenderProcessor {
    File[] filterFiles(File[] files);
}
