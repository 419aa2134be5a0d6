/*
 * The callback has no arguments, so a listener must read the new environment itself.
 */
package com.fr.stable;

/**
 * Told when the current environment changes.
 */
public interface EnvChangedListener {

    void envChanged();
}
