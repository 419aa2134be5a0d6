/*
 * Wraps a random (version 4) java.util.UUID. Only randomUUID can create one, and toString gives
 * the wrapped id's text.
 */
package com.fr.stable.core;

/**
 * A random unique id; its text is the usual 36-character form.
 */
public class UUID {

    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public String toString() {
        return uuid.toString();
    }
}
