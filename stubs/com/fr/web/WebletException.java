// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.web;

/**
 * Stand-in for the report engine's reportlet failure (the template cannot be read).
 */
public class WebletException extends Exception {
    public WebletException(String message) {
        super(message);
    }
}
