/*
 * Singleton that reads report paths from XML into a staging list, swaps them in on init, and
 * writes the current list back as Report elements. readXML must run before init for the paths it
 * reads to take effect.
 */
package com.fr.fs.control.systemmanager;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The system manager's favourite and ad-hoc reports, kept in fsconfig.xml as Report path=..
 * children of systemManagerFavoriteAndADHOCReport.
 */
public class SystemManagerFavoriteAndADHOC implements XMLable {

    private static final SystemManagerFavoriteAndADHOC INSTANCE = new SystemManagerFavoriteAndADHOC();

    private List<String> reportPaths = new ArrayList<String>();
    private List<String> readPaths = new ArrayList<String>();

    public static SystemManagerFavoriteAndADHOC getInstance() {
        return INSTANCE;
    }

    public void readXML(XMLableReader reader) {
        // An attribute callback starts a fresh staging list, so a second read replaces the paths
        // rather than adding to them. The current list is untouched until init.
        if (reader.isAttr()) {
            readPaths = new ArrayList<String>();
        }
        if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
            // A Report child without a path attribute adds an empty string.
            readPaths.add(reader.getAttrAsString("path", ""));
        }
    }

    /**
     * Takes the reports read last as the current ones.
     */
    public void init() {
        // The current list becomes the staging list itself, not a copy; both fields then share one
        // list until the next read starts a new one.
        reportPaths = readPaths;
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String path : reportPaths) {
            writer.startTAG("Report").attr("path", path).end();
        }
    }
}
