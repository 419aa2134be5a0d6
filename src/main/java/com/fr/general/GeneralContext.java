/*
 * Keeps a static list of EnvChangedListener objects and calls them in turn when the environment
 * changes.
 */
package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of environment changes ({@link FRContext#setCurrentEnv} fires them) and the current environment.
 */
public class GeneralContext {

    /**
     * CopyOnWriteArrayList lets listeners be added while a fire is running; that fire goes over
     * the list as it was when it began.
     */
    private static final List<EnvChangedListener> LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();

    public static void addEnvChangedListener(EnvChangedListener listener) {
        LISTENERS.add(listener);
    }

    public static void fireEnvChangedListener() {
        // Listeners run on the caller's thread in the order they were added; one that throws stops
        // the ones after it.
        for (EnvChangedListener listener : LISTENERS) {
            listener.envChanged();
        }
    }

    public static Env getEnvProvider() {
        return FRContext.getCurrentEnv();
    }
}
