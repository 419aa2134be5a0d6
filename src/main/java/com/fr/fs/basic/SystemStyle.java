/*
 * Holds three look attributes, colorScheme, backgroundColor and icon, as plain strings.
 */
package com.fr.fs.basic;

/**
 * The look of the platform pages. Kept in fsconfig.xml as SystemStyle.
 */
public class SystemStyle extends XMLAttrHolder {

    public SystemStyle() {
        super("SystemStyle", "colorScheme", "backgroundColor", "icon");
    }
}
