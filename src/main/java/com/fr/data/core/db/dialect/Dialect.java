package com.fr.data.core.db.dialect;

/**
 * What differs between database kinds.
 */
public interface Dialect {
    /**
     * The Quartz property that names the JDBC job store's delegate class.
     */
    public String quartzDelegateKey();

    /**
     * Quartz's delegate class for this kind of database.
     */
    public String quartzDelegateClass();
}
