package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();
    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void info(String s) {
        logger.info(s);
    }

    public void error(String s) {
        logger.severe(s);
    }

    public void error(String s, Throwable e) {
        logger.log(Level.SEVERE, s, e);
    }
}
