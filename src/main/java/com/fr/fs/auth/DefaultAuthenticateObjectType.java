/*
 * Always reports mark 0, and its readXML and writeXML do nothing, so it saves and restores no
 * settings.
 */
package com.fr.fs.auth;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Mobile sign-in checked against the platform's own users (mark 0); it has no settings.
 */
public class DefaultAuthenticateObjectType implements AuthenticateObjectType {

    public int markType() {
        return 0;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
