package com.fr.data.load;

/**
 * Thrown when a lazily started part (such as a plate waiting for its run) cannot be run.
 */
public class LazyExecutionException extends Exception {
}
