/*
 * Finds outside site addresses by kind from properties read in two layers. Every call reads the
 * files anew, so edits to the environment's file apply on the next lookup.
 */
package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Addresses of the outside sites, by kind. They come from the shipped com/fr/general/sitecenter.properties
 * (pointing at localhost); a file resources/sitecenter.properties in the current environment overrides them.
 */
public class SiteCenter {

    private static final SiteCenter INSTANCE = new SiteCenter();

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The URL of the kind; a kind no setting names is a plugin id, whose URL is plugin.download followed by the id.
     */
    public String acquireUrlByKind(String kind) {
        Properties p = load();
        // With plugin.download set to P, an unnamed kind "abc" gives P followed by "abc"; if
        // plugin.download is unset too, the result begins with "null".
        return p.getProperty(kind, p.getProperty("plugin.download") + kind);
    }

    /**
     * defaultUrl is returned only when neither file sets the kind.
     */
    public String acquireUrlByKind(String kind, String defaultUrl) {
        return load().getProperty(kind, defaultUrl);
    }

    private Properties load() {
        Properties p = new Properties();
        try {
            // The shipped file loads first; loading the environment's file into the same
            // Properties then replaces equal keys, so it wins, while keys only in the shipped file
            // stay.
            read(p, SiteCenter.class.getResourceAsStream("/com/fr/general/sitecenter.properties"));
            Env env = FRContext.getCurrentEnv();
            if (env != null) {
                File f = new File(StableUtils.pathJoin(env.getPath(), "resources", "sitecenter.properties"));
                if (f.isFile()) {
                    read(p, new FileInputStream(f));
                }
            }
        } catch (Exception e) {
            // A failure on the environment's file keeps the values already read from the shipped
            // file.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return p;
    }

    /**
     * A null stream (absent resource) is skipped; any stream given is closed even when loading
     * fails.
     */
    private static void read(Properties p, InputStream in) throws Exception {
        if (in != null) {
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
    }
}
