package com.fr.stable.web;

/**
 * Told when the platform's web application starts and stops.
 */
public interface ServletContextListener {

    void onServletStart();

    void onServletStop();
}
