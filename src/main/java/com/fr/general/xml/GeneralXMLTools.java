/*
 * Saves an XMLable under a tag that names its class, and rebuilds it from that tag by loading the
 * named class and letting the reader fill a new instance.
 */
package com.fr.general.xml;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Writes an XMLable under a tag that records its class, and reads it back as an instance of that class.
 */
public class GeneralXMLTools {

    public static void writeXMLable(XMLPrintWriter writer, XMLable obj, String tagName) {
        // The class attribute is what readXMLable uses later, so the class must be loadable and
        // have a no-argument constructor then.
        writer.startTAG(tagName).attr("class", obj.getClass().getName());
        obj.writeXML(writer);
        writer.end();
    }

    /**
     * Builds the object named by the current element's "class" attribute and reads the element into
     * it; null when the class can't be made.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        // Without the attribute, null is returned and the element is left unread.
        if (className == null) {
            return null;
        }
        try {
            // Any failure here (class not found, no usable no-argument constructor, a class that
            // isn't XMLable) is logged and gives null.
            XMLable obj = (XMLable) GeneralUtils.classForName(className).newInstance();
            reader.readXMLObject(obj);
            return obj;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
