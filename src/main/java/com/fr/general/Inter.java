package com.fr.general;

import java.io.InputStream;
import java.util.Properties;

public class Inter {

    private static Properties texts;

    public static synchronized String getLocText(String key) {
        if (texts == null) {
            texts = new Properties();
            try {
                InputStream in = Inter.class.getResourceAsStream("locale/fr.properties");
                if (in != null) {
                    texts.load(new java.io.InputStreamReader(in, "UTF-8"));
                    in.close();
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        return texts.getProperty(key, key);
    }
}
