/*
 * Stores two flags as strings in the "AuthorizeAttr" holder; each getter parses its string, so
 * only "true" in any letter case gives true, and a missing value gives false.
 */
package com.fr.fs.auth;

import com.fr.fs.basic.XMLAttrHolder;

/**
 * How privileges are handed out: grade authority lets each manager grant only within the
 * departments and roles granted to him.
 */
public class AuthorizeAttr extends XMLAttrHolder {

    public AuthorizeAttr() {
        super("AuthorizeAttr", "gradeAuthority", "dataConnectionAuthority");
    }

    public boolean isGradeAuthority() {
        return Boolean.valueOf(get("gradeAuthority"));
    }

    public boolean isDataConnectionAuthority() {
        return Boolean.valueOf(get("dataConnectionAuthority"));
    }
}
