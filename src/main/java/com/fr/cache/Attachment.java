/*
 * Holds an uploaded file's whole content as a byte array, as read from the cache folder.
 */
package com.fr.cache;

/**
 * An uploaded file held in the attachment cache.
 */
public class Attachment {
    private byte[] bytes;

    public Attachment(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
