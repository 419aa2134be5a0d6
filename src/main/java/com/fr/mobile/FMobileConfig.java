/*
 * Holds the mobile push server and servlet URLs, loaded from and written back to fmobile.xml as
 * attributes of one FMobileConfig element. getInstance reads the file afresh on every call, so
 * each caller gets its own copy. Every setter writes the whole file at once through the current
 * environment.
 */
package com.fr.mobile;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The mobile settings, kept in resources/fmobile.xml: the server and servlet URLs that push links
 * start from.
 */
public class FMobileConfig extends XMLFileManager {
    private String frServerURL;
    private String frServletURL;

    /**
     * The settings as stored now.
     */
    public static FMobileConfig getInstance() {
        FMobileConfig config = new FMobileConfig();
        config.readXMLFile();
        return config;
    }

    public String fileName() {
        return "fmobile.xml";
    }

    public String getFrServletURL() {
        return frServletURL;
    }

    public void setFrServerURL(String frServerURL) {
        this.frServerURL = frServerURL;
        save();
    }

    public void setFrServletURL(String frServletURL) {
        this.frServletURL = frServletURL;
        save();
    }

    /**
     * A failed write is only logged, so the new value stays in memory while the file may keep the
     * old one.
     */
    private void save() {
        try {
            FRContext.getCurrentEnv().writeResource(this);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute leaves the URL null.
            frServerURL = reader.getAttrAsString("frServerURL", null);
            frServletURL = reader.getAttrAsString("frServletURL", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FMobileConfig").attr("frServerURL", frServerURL).attr("frServletURL", frServletURL).end();
    }
}
