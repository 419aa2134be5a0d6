/*
 * Static access point for the process-wide environment, which settings, licence, cache and
 * resource code resolve their paths from, plus the logger and the default locale.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

import java.util.Locale;

/**
 * The current environment, logger and locale of the platform.
 */
public class FRContext {

    private static volatile Env currentEnv;

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Sets the environment and tells the environment listeners.
     */
    public static void setCurrentEnv(Env env) {
        currentEnv = env;
        // The listeners fire only after the field is set, so any of them calling getCurrentEnv
        // sees the new environment.
        GeneralContext.fireEnvChangedListener();
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
