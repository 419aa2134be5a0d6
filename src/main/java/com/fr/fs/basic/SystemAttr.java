/*
 * Holds the systemName and homePage attributes, reached only through the holder's map and XML
 * methods.
 */
package com.fr.fs.basic;

/**
 * System settings shown on the home page. Kept in fsconfig.xml as SystemAttr.
 */
public class SystemAttr extends XMLAttrHolder {

    public SystemAttr() {
        super("SystemAttr", "systemName", "homePage");
    }
}
