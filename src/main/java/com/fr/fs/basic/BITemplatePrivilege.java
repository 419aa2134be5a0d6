/*
 * Reads and writes the single enabled attribute of the BITemplatePrivilege element; no getter
 * reads it here.
 */
package com.fr.fs.basic;

/**
 * Privilege settings of analysis templates. Kept in fsconfig.xml as BITemplatePrivilege.
 */
public class BITemplatePrivilege extends XMLAttrHolder {

    public BITemplatePrivilege() {
        super("BITemplatePrivilege", "enabled");
    }
}
