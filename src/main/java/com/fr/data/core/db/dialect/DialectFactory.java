/*
 * Chooses the Quartz JDBC delegate class the scheduler should use by asking the connection's
 * metadata for the database product name. Every dialect shares one delegate property key and
 * differs only in the class name.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Picks the dialect of a connection's database.
 */
public class DialectFactory {
    private static final String QUARTZ_STORE = "com.fr.third.org.quartz.impl.jdbcjobstore.";

    /**
     * The dialect for the connection's database; a standard JDBC dialect when the connection is null
     * or its database can't be told.
     */
    public static Dialect generateDialect(Connection conn) {
        String product = null;
        try {
            product = conn == null ? null : conn.getMetaData().getDatabaseProductName();
        } catch (Exception e) {
            // the standard dialect below
        }
        // Case is ignored, so a product name such as "HSQL Database Engine" selects the HSQLDB
        // delegate; any other name, or no name at all, gets the standard delegate.
        if (product != null && product.toUpperCase().contains("HSQL")) {
            return new QuartzDialect(QUARTZ_STORE + "HSQLDBDelegate");
        }
        return new QuartzDialect(QUARTZ_STORE + "StdJDBCDelegate");
    }

    private static class QuartzDialect implements Dialect {
        private String delegateClass;

        QuartzDialect(String delegateClass) {
            this.delegateClass = delegateClass;
        }

        public String quartzDelegateKey() {
            return "com.fr.third.org.quartz.jobStore.driverDelegateClass";
        }

        public String quartzDelegateClass() {
            return delegateClass;
        }
    }
}
