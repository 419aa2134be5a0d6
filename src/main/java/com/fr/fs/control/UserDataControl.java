/*
 * Abstract base for the user-source types: subclasses supply only their type code. init creates
 * the platform tables, and getUserDAO hands out the UserControl singleton. Its XML read and write
 * do nothing.
 */
package com.fr.fs.control;

import com.fr.fs.dao.FSDAOManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Where the platform's users come from. It is kept in fsconfig.xml under UerDataControl type=..
 */
public abstract class UserDataControl implements XMLable {

    /**
     * Makes the store ready (the user and privilege tables exist).
     */
    public boolean init() {
        // The tables are created by listing each mapped class through the session, so init always
        // reports true.
        FSDAOManager.createTables();
        return true;
    }

    public abstract int getControlType();

    public UserControl getUserDAO() {
        return UserControl.getInstance();
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
