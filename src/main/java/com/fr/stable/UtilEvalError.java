/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.fr.stable;

/**
 * A formula could not be evaluated.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        super(message);
    }
}
