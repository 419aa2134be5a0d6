package com.fr.data.load;

/**
 * Thrown when work that was put off until first use fails.
 */
public class LazyExecutionException extends Exception {
}
