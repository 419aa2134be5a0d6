/*
 * Exposes one shared instance, created eagerly. All registry behaviour comes from
 * AbstractExtraClassManager.
 */
package com.fr.fs.plugin;

import com.fr.plugin.AbstractExtraClassManager;

/**
 * Registry of the platform extensions contributed by plugins.
 */
public class ExtraPlatformClassManager extends AbstractExtraClassManager {

    private static final ExtraPlatformClassManager INSTANCE = new ExtraPlatformClassManager();

    public static ExtraPlatformClassManager getInstance() {
        return INSTANCE;
    }
}
