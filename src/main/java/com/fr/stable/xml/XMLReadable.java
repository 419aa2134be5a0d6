/*
 * One readXML receives both the attribute call and the child calls, so an implementation checks
 * the reader's mode before reading.
 */
package com.fr.stable.xml;

/**
 * An object that reads itself from XML. {@link XMLableReader#readXMLObject} calls
 * {@link #readXML} once on the element itself ({@code isAttr()}) and once per child element
 * ({@code isChildNode()}).
 */
public interface XMLReadable {

    void readXML(XMLableReader reader);
}
