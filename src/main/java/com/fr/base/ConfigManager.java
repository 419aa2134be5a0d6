/*
 * One shared instance serves every caller, and each getter goes through getSetting. getSetting
 * builds a fresh Properties, loads the file into it and falls back to the caller's default.
 * getEmailManager hands a new EmailManager this instance, so mail settings are looked up the same
 * way.
 */
package com.fr.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server settings kept in &lt;env&gt;/resources/config.properties: the platform servlet path
 * (servletMapping) and the mail settings (mail.host, mail.port, mail.user, mail.password,
 * mail.from). The file is read on each use, so changes apply at once.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final String DEFAULT_SERVLET_MAPPING = "/platform";

    public static ConfigManager getProviderInstance() {
        return INSTANCE;
    }

    public String getServletMapping() {
        return getSetting("servletMapping", DEFAULT_SERVLET_MAPPING);
    }

    public EmailManagerProvider getEmailManager() {
        return new EmailManager(this);
    }

    /**
     * With no environment, a missing file or a load error (which is logged), the Properties stay
     * empty and defaultValue is returned; for example, a file with no servletMapping key gives
     * "/platform".
     */
    String getSetting(String key, String defaultValue) {
        Properties p = new Properties();
        Env env = FRContext.getCurrentEnv();
        File file = env == null ? null : new File(env.getPath(), "resources" + File.separator + "config.properties");
        if (file != null && file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return p.getProperty(key, defaultValue);
    }
}
