/*
 * Holds the progress attribute as text; no typed getter reads it here.
 */
package com.fr.fs.basic;

/**
 * How far an upgrade of the platform data got. Kept in fsconfig.xml as UpgradeProgressAttr.
 */
public class UpgradeProgressAttr extends XMLAttrHolder {

    public UpgradeProgressAttr() {
        super("UpgradeProgressAttr", "progress");
    }
}
