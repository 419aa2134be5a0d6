/*
 * Keeps the one adapted attribute and reads it as a boolean.
 */
package com.fr.fs.basic;

/**
 * Whether the platform tables use the adapted layout. Kept in fsconfig.xml as DatabaseAdapterAttr.
 */
public class DatabaseAdapterAttr extends XMLAttrHolder {

    public DatabaseAdapterAttr() {
        super("DatabaseAdapterAttr", "adapted");
    }

    public boolean isAdapted() {
        // Boolean.valueOf is true only for "true" in any case, so a missing attribute (null) or
        // "yes" reads as false.
        return Boolean.valueOf(get("adapted"));
    }
}
