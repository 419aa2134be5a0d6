/*
 * Builds a new JDBC connection to the HSQLDB file database named "db" in the environment's finedb
 * folder on every call, and has FineXDB act on that folder before handing the connection out.
 */
package com.fr.web.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.io.File;

/**
 * The platform's own database: an HSQLDB file database in the environment's finedb folder
 * (a restored backup's database replaces it first, see FineXDB).
 */
public class PlatformXDB {
    public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    public static Connection getDB() {
        File folder = new File(FRContext.getCurrentEnv().getPath(), "finedb");
        JDBCDatabaseConnection db = new JDBCDatabaseConnection(DRIVER,
                "jdbc:hsqldb:file:" + new File(folder, "db").getAbsolutePath(), "sa", "");
        // Runs before the connection is returned, so callers never get the connection ahead of
        // this step.
        FineXDB.restoreInto(folder, db);
        return db;
    }
}
