/*
 * A single shared instance that reports a change of sign-in handler by logging it; a null or empty
 * plugin id is logged as the platform.
 */
package com.fr.fs;

import com.fr.base.FRContext;

/**
 * Watches platform setting changes that take effect at once.
 */
public class FSMonitor {

    private static final FSMonitor INSTANCE = new FSMonitor();

    public static FSMonitor getInstance() {
        return INSTANCE;
    }

    public void fireLoginChange(String loginPluginId) {
        FRContext.getLogger().info("Sign-in now handled by " + (loginPluginId == null || loginPluginId.length() == 0 ? "the platform" : "plugin " + loginPluginId));
    }
}
