/*
 * Loads classes by name and reads simple values from the class path.
 */
package com.fr.general;

import java.io.InputStream;
import java.util.Properties;

/**
 * Class loading and value-to-text helpers.
 */
public class GeneralUtils {

    public static Class classForName(String className) throws ClassNotFoundException {
        // The thread's context class loader is tried first, falling back to this class's loader
        // when none is set; true makes the class initialise on loading.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className, true, loader != null ? loader : GeneralUtils.class.getClassLoader());
    }

    /**
     * The value's text; "" for null.
     */
    public static String objectToString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * The build number recorded in the shipped com/fr/general/build.properties.
     */
    public static String readBuildNO() {
        Properties p = new Properties();
        try {
            InputStream in = GeneralUtils.class.getResourceAsStream("/com/fr/general/build.properties");
            // A missing resource leaves the properties empty, so the method returns "".
            if (in != null) {
                p.load(in);
                in.close();
            }
        } catch (Exception e) {
            // On a read failure the error is logged and whatever was loaded is used, which can
            // still give "".
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return p.getProperty("build", "");
    }
}
