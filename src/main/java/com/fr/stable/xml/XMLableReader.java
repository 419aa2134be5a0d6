/*
 * Parses the whole stream into a DOM and walks it for XMLReadable objects. The cursor is shared
 * mutable state: the current element plus a flag for attribute or child mode. readXMLObject moves
 * the cursor onto each child and restores it at the end, so a readXML call can read a nested
 * object and the outer loop continues where it was. The getters read the element under the cursor
 * and return their default when an attribute is missing.
 */
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

/**
 * Reads a parsed XML document for {@link XMLReadable} objects. The reader stands on one element,
 * either on its attributes ({@link #isAttr()}) or as a child of the object being read
 * ({@link #isChildNode()}).
 */
public class XMLableReader {

    private final Element root;

    private Element current;

    private boolean attrMode;

    private XMLableReader(Element root) {
        this.root = root;
        this.current = root;
        this.attrMode = true;
    }

    /**
     * Parses the stream (and closes it); the reader stands on the root element.
     */
    public static XMLableReader create(InputStream in) throws Exception {
        try {
            return new XMLableReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } finally {
            // Closed in finally, so a parse failure still releases the stream.
            in.close();
        }
    }

    /**
     * Reads the current element into the object: once on its attributes, then once per child element.
     */
    public void readXMLObject(XMLReadable obj) {
        Element element = current;
        boolean mode = attrMode;
        try {
            // The first call is always in attribute mode on the element itself, even when
            // readXMLObject is called from a child-node callback.
            attrMode = true;
            obj.readXML(this);
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    // A child's own children are not visited here; readXML has to call
                    // readXMLObject while standing on the child to go deeper.
                    current = (Element) n;
                    attrMode = false;
                    obj.readXML(this);
                }
            }
        } finally {
            // Restored in finally, so an exception from readXML leaves the cursor where the caller
            // had it.
            current = element;
            attrMode = mode;
        }
    }

    public boolean isAttr() {
        return attrMode;
    }

    public boolean isChildNode() {
        return !attrMode;
    }

    public String getTagName() {
        return current.getTagName();
    }

    public XMLVersion getXMLVersion() {
        // Always reads the document root, wherever the cursor stands.
        return new XMLVersion(parseLong(root.getAttribute("xmlVersion"), 0L));
    }

    public String getAttrAsString(String name, String defaultValue) {
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        // Parsed as a long and then narrowed, so 4294967297 reads as 1.
        return (int) parseLong(getAttrAsString(name, null), defaultValue);
    }

    public long getAttrAsLong(String name, long defaultValue) {
        return parseLong(getAttrAsString(name, null), defaultValue);
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        // Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" read as false,
        // not as the default.
        return value == null ? defaultValue : Boolean.valueOf(value.trim());
    }

    private static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 12 " reads as 12, while "1.5" or "abc" gives
            // the default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
