/*
 * Holds the heartbeat and loginPage attributes. Only heartbeat has a typed getter, which is false
 * unless the stored text is "true" in any case.
 */
package com.fr.fs.basic;

/**
 * Sign-in settings. Kept in fsconfig.xml as Login.
 */
public class LoginConfig extends XMLAttrHolder {

    public LoginConfig() {
        super("Login", "heartbeat", "loginPage");
    }

    public boolean isHeartbeat() {
        return Boolean.valueOf(get("heartbeat"));
    }
}
