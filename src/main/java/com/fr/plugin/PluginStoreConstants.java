/*
 * Looks up one property of the store scripts by reading scripts/store.properties under the web
 * report path on every call, with no caching, so a newly installed script set is seen at once.
 */
package com.fr.plugin;

import com.fr.base.FRContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Facts about the plugin store web scripts installed under the web root: read from
 * scripts/store.properties, which comes with the scripts' zip (VERSION = the scripts' version).
 */
public class PluginStoreConstants {

    private static final PluginStoreConstants INSTANCE = new PluginStoreConstants();

    public static PluginStoreConstants getInstance() {
        return INSTANCE;
    }

    public String getProps(String key) {
        Properties props = new Properties();
        File file = new File(FRContext.getCurrentEnv().getWebReportPath(), "scripts/store.properties");
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        // A missing file, a read error (which is logged) or an absent key all give an empty
        // string, never null.
        return props.getProperty(key, "");
    }
}
