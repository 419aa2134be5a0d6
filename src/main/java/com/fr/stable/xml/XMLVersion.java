/*
 * Holds the root's parsed stamp. XMLableReader supplies 0 when the stamp is missing or not a
 * number, and any value at or below 0 counts as needing an update.
 */
package com.fr.stable.xml;

/**
 * The version stamp ("xmlVersion" attribute of the root element) of an XML file being read.
 */
public class XMLVersion {

    private final long version;

    XMLVersion(long version) {
        this.version = version;
    }

    /**
     * True when the file carries no version stamp, i.e. it comes from a writer older than the stamp.
     */
    public boolean needVersionUpdate() {
        return version <= 0;
    }
}
