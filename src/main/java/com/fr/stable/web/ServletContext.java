/*
 * A static listener list. Copy-on-write lets listeners be added while fireServletStop iterates a
 * snapshot. Listeners run in registration order, and one that throws stops those after it.
 */
package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of the web application's start and stop; the platform servlet fires them.
 */
public class ServletContext {

    private static final List<ServletContextListener> LISTENERS = new CopyOnWriteArrayList<ServletContextListener>();

    public static void addServletContextListener(ServletContextListener listener) {
        LISTENERS.add(listener);
    }

    public static void fireServletStop() {
        for (ServletContextListener listener : LISTENERS) {
            listener.onServletStop();
        }
    }
}
