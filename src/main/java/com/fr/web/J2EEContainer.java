/*
 * init stores the container's server info text. isJetty then matches it case-insensitively and
 * returns false when init was never called.
 */
package com.fr.web;

import javax.servlet.ServletContext;

/**
 * The servlet container the platform runs in.
 */
public class J2EEContainer {

    private static String serverInfo = "";

    public static void init(ServletContext context) {
        serverInfo = context.getServerInfo();
    }

    public static boolean isJetty() {
        return serverInfo.toLowerCase().contains("jetty");
    }
}
