/*
 * Implemented directly or through ServletContextAdapter; onServletStop takes no arguments.
 */
package com.fr.stable.web;

/**
 * Told when the platform's web application stops.
 */
public interface ServletContextListener {

    void onServletStop();
}
