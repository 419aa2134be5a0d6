/*
 * Subclasses pass a tag and the allowed attribute names. readXML fills a map from those names,
 * writeXML writes the map back as one element, and fillAttrToMap copies it out for the page.
 */
package com.fr.fs.basic;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of settings kept as the attributes of one element of fsconfig.xml.
 */
public abstract class XMLAttrHolder implements XMLable {

    private String tag;
    private String[] names;
    /**
     * Keeps insertion order, so after a read writeXML puts the attributes in the order of names.
     */
    private Map<String, String> attrs = new LinkedHashMap<String, String>();

    protected XMLAttrHolder(String tag, String... names) {
        this.tag = tag;
        this.names = names;
    }

    protected String get(String name) {
        return attrs.get(name);
    }

    protected void set(String name, String value) {
        attrs.put(name, value);
    }

    /**
     * Reads this group's attributes from the element the reader stands on.
     */
    public void readXML(XMLableReader reader) {
        // Clearing first drops any attribute missing from the element, so nothing lingers from an
        // earlier read or set.
        attrs.clear();
        for (String name : names) {
            String value = reader.getAttrAsString(name, null);
            if (value != null) {
                attrs.put(name, value);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(tag);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            // Only stored keys are written, so an unset attribute is left off the element rather
            // than written empty.
            writer.attr(entry.getKey(), entry.getValue());
        }
        writer.end();
    }

    /**
     * Adds the settings to the home-page parameters.
     */
    public void fillAttrToMap(Map<String, Object> map) {
        map.putAll(attrs);
    }
}
