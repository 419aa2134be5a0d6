/*
 * Checks which Quartz job-store delegate the database dialect names, and under which property key.
 * A connection to the platform database in a fresh temporary environment should give the HSQLDB
 * delegate. A null connection should give the standard JDBC delegate. Both use the same key.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.web.core.db.PlatformXDB;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;

import static org.junit.Assert.assertEquals;

public class DialectFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void quartzDelegateOfThePlatformDatabaseAndTheDefault() throws Exception {
        // The environment is pointed at the temporary folder before the platform database is asked
        // for a connection.
        FRContext.setCurrentEnv(new Env(tmp.getRoot().getAbsolutePath()));
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            assertEquals("com.fr.third.org.quartz.jobStore.driverDelegateClass", dialect.quartzDelegateKey());
            assertEquals("com.fr.third.org.quartz.impl.jdbcjobstore.HSQLDBDelegate", dialect.quartzDelegateClass());
            // Loading the class by name throws ClassNotFoundException if it is absent, so the test
            // proves the class exists and not just that the string matches.
            Class.forName(dialect.quartzDelegateClass());
        } finally {
            conn.close();
        }
        // With no connection, generateDialect takes its default branch.
        Dialect fallback = DialectFactory.generateDialect(null);
        assertEquals("com.fr.third.org.quartz.jobStore.driverDelegateClass", fallback.quartzDelegateKey());
        assertEquals("com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate", fallback.quartzDelegateClass());
        Class.forName(fallback.quartzDelegateClass());
    }
}
