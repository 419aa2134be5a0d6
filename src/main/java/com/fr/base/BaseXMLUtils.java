/*
 * Moves XML-capable objects to and from streams: writing wraps the stream in an XMLPrintWriter
 * that is handed to the object, and reading lets an XMLableReader fill an object the caller has
 * already created.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes XML files of XML-readable and -writable objects; both close the stream.
 */
public class BaseXMLUtils {

    /**
     * Writes the object (which writes its own root element) and closes the stream.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter obj) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        try {
            obj.writeXML(writer);
        } finally {
            // Closing in finally releases the stream even when the object's writeXML throws part
            // way through.
            writer.close();
        }
    }

    /**
     * Reads the document's root element into the object, closes the stream and returns the object.
     */
    public static XMLReadable readXMLFile(InputStream in, XMLReadable obj) throws Exception {
        XMLableReader.create(in).readXMLObject(obj);
        return obj;
    }
}
