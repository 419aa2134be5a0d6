/*
 * The writing counterpart of XMLReadable: writeXML emits through the given XMLPrintWriter.
 */
package com.fr.stable.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    void writeXML(XMLPrintWriter writer);
}
