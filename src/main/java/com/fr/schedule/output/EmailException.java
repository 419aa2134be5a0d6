/*
 * Checked failure of a mail output; the wrapping constructor keeps both the cause and its message.
 */
package com.fr.schedule.output;

/**
 * A mail output that could not be sent.
 */
public class EmailException extends Exception {
    public EmailException(String message) {
        super(message);
    }

    public EmailException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
