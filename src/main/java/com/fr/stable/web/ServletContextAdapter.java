/*
 * Subclasses override onServletStop only when they need the stop event.
 */
package com.fr.stable.web;

/**
 * A listener that does nothing until a method is overridden.
 */
public class ServletContextAdapter implements ServletContextListener {

    public void onServletStop() {
    }
}
