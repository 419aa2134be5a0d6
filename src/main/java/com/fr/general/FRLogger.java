/*
 * Wraps a single java.util.logging logger behind level-named methods and shares it through one
 * instance.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The platform's logger, on java.util.logging (logger "com.fr").
 */
public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();

    /**
     * The name "com.fr" means any level or handler set up for that logger name applies to
     * everything logged here.
     */
    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    /**
     * The throwable's stack trace goes to the handlers along with the message.
     */
    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    /**
     * The record of error events; here the log itself.
     */
    public FRLogger getRecordManager() {
        return this;
    }

    /**
     * Records an error event of a named job with its code.
     */
    public void recordErrorInfo(String name, short code, Object source, String message, Object detail) {
        // Only the code, name and message are written, as "[3] report: failed" for code 3; source
        // and detail are dropped.
        error("[" + code + "] " + name + ": " + message);
    }
}
