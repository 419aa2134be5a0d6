/*
 * Looks up localised texts by key from one properties file on the class path.
 */
package com.fr.general;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Localised texts, from the shipped file com/fr/general/locale/fr.properties (UTF-8).
 */
public class Inter {

    /**
     * The file is read once at class initialisation; every lookup then uses this shared table.
     */
    private static final Properties TEXTS = load();

    private static Properties load() {
        Properties p = new Properties();
        InputStream in = Inter.class.getResourceAsStream("/com/fr/general/locale/fr.properties");
        if (in != null) {
            try {
                // A reader with UTF-8 is needed because Properties.load on a raw InputStream would
                // decode the file as ISO-8859-1.
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                in.close();
            } catch (Exception e) {
                // If reading fails, the texts loaded so far are kept and lookups fall back to the
                // keys.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return p;
    }

    /**
     * The text of the key; the key itself when the file has no text for it.
     */
    public static String getLocText(String key) {
        return TEXTS.getProperty(key, key);
    }
}
