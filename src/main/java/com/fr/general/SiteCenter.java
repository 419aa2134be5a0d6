package com.fr.general;

import com.fr.base.FRContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class SiteCenter {

    private static final SiteCenter INSTANCE = new SiteCenter();

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    public String acquireUrlByKind(String kind) {
        Properties props = new Properties();
        File file = new File(FRContext.getCurrentEnv().getPath(), "resources/sitecenter.properties");
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        return props.getProperty(kind);
    }
}
