/*
 * Round-trips a settings object through XML in two ways: through the environment's writeResource
 * and readXMLFile, and through a byte stream with BaseXMLUtils. Settings writes a Settings tag
 * carrying flag and count, then an Item child and a Typed child. Its readXML handles attributes
 * when the reader is on them and otherwise dispatches on the current tag name.
 */
package com.fr.file;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XMLFileManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Item implements XMLable {
        String text;
        int size;

        public void readXML(XMLableReader reader) {
            // Item reads only while the reader is on its attributes; a missing text falls back to
            // null and a missing size to -1.
            if (reader.isAttr()) {
                text = reader.getAttrAsString("text", null);
                size = reader.getAttrAsInt("size", -1);
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.attr("text", text).attr("size", size);
        }
    }

    static class Settings extends XMLFileManager {
        boolean flag;
        long count;
        Item item;
        XMLable typed;

        public String fileName() {
            return "settings.xml";
        }

        public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
                flag = reader.getAttrAsBoolean("flag", false);
                count = reader.getAttrAsLong("count", 0);
            } else if ("Item".equals(reader.getTagName())) {
                item = new Item();
                reader.readXMLObject(item);
            } else if ("Typed".equals(reader.getTagName())) {
                // typed may be any XMLable; the test casts the result back to Item, so the reader
                // rebuilds the class that writeXMLable recorded under the Typed tag.
                typed = GeneralXMLTools.readXMLable(reader);
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("Settings").attr("flag", flag).attr("count", count);
            writer.startTAG("Item");
            // item must be set before writing, since it is dereferenced here; both tests set it.
            item.writeXML(writer);
            writer.end();
            GeneralXMLTools.writeXMLable(writer, typed, "Typed");
            // Closes Settings; each startTAG needs a matching end, or the children would not be
            // nested correctly.
            writer.end();
        }
    }

    @Test
    public void writeResourceThenReadXMLFileRestoresTheObject() throws Exception {
        FRContext.setCurrentEnv(new Env(tmp.getRoot().getPath()));
        Settings s = new Settings();
        s.flag = true;
        s.count = 7L;
        s.item = new Item();
        // Holds <, &, double quotes and a newline, so the round trip checks that attribute values
        // are escaped and restored exactly.
        s.item.text = "a<b & \"c\"\nd";
        s.item.size = 3;
        Item typed = new Item();
        typed.text = "t";
        s.typed = typed;
        // Nothing has been written to the new environment yet, so reading returns false.
        assertFalse(new Settings().readXMLFile());
        assertTrue(FRContext.getCurrentEnv().writeResource(s));

        Settings back = new Settings();
        assertTrue(back.readXMLFile());
        assertTrue(back.flag);
        assertEquals(7L, back.count);
        assertEquals("a<b & \"c\"\nd", back.item.text);
        assertEquals(3, back.item.size);
        assertEquals("t", ((Item) back.typed).text);
    }

    @Test
    public void baseXMLUtilsRoundTrip() throws Exception {
        Settings s = new Settings();
        s.item = new Item();
        s.item.text = "x";
        s.typed = new Item();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No environment is set here, since this round trip uses only in-memory streams.
        BaseXMLUtils.writeXMLFile(out, s);
        Settings back = (Settings) BaseXMLUtils.readXMLFile(new ByteArrayInputStream(out.toByteArray()), new Settings());
        assertEquals("x", back.item.text);
    }
}
