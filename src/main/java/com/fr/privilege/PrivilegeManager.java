/*
 * Serves the privilege settings of the current environment, read from privilege.xml as one
 * PrivilegeManager element whose privilegeFilterType attribute defaults to 1.
 */
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.fs.control.UserControl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Template privilege settings, kept in resources/privilege.xml as
 * PrivilegeManager privilegeFilterType=.. (1 = template privileges are checked, the default).
 */
public class PrivilegeManager extends XMLFileManager {

    private static PrivilegeManager instance;
    private static String envPath;

    private int privilegeFilterType = 1;

    /**
     * The cached instance is rebuilt and reread whenever the current environment's path differs
     * from the one it was loaded for. The method is synchronized so concurrent callers never load
     * twice or see a half-read instance.
     */
    public static synchronized PrivilegeManager getProviderInstance() {
        String path = FRContext.getCurrentEnv().getPath();
        if (instance == null || !path.equals(envPath)) {
            instance = new PrivilegeManager();
            instance.readXMLFile();
            envPath = path;
        }
        return instance;
    }

    public String fileName() {
        return "privilege.xml";
    }

    public int getPrivilegeFilterType() {
        return privilegeFilterType;
    }

    /**
     * The super admin's user name.
     */
    public String getRootManagerName() throws Exception {
        // Looks up the super manager's id, then that user, and returns the user's name; any
        // exception from either lookup escapes to the caller.
        return UserControl.getInstance().getUser(UserControl.getInstance().getSuperManagerID()).getUsername();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            privilegeFilterType = reader.getAttrAsInt("privilegeFilterType", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager").attr("privilegeFilterType", privilegeFilterType).end();
    }
}
