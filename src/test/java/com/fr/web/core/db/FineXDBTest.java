/*
 * Builds two databases in two environment folders and leaves the second one active. It then points
 * FineXDB at the first one's files as a restore source and checks that the next connection reads
 * the restored row. PlatformXDB follows the current Env, so switching Env between the inserts
 * gives two separate databases.
 */
package com.fr.web.core.db;

import com.fr.base.Env;
import com.fr.base.FRContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;

public class FineXDBTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void restoredBackupReplacesTheLiveDatabase() throws Exception {
        File backup = tmp.newFolder("backup");
        FRContext.setCurrentEnv(new Env(backup.getPath()));
        // the backup is a copy of a database still running (its lock file included)
        insert("backup", "CHECKPOINT");
        FRContext.setCurrentEnv(new Env(tmp.newFolder("live").getPath()));
        insert("live", null);

        // The path is the finedb folder inside the backup environment. After this call, a new
        // connection sees the backup's row instead of the live one.
        FineXDB.setRestoringFineDBFilePath(new File(backup, "finedb").getPath());
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT V FROM T");
            rs.next();
            assertEquals("backup", rs.getString(1));
        } finally {
            conn.close();
        }
    }

    /**
     * Creates table T and inserts one row. The optional after statement runs on the same
     * connection, here a CHECKPOINT for the backup. Each environment can run this only once,
     * because T is created every time.
     */
    private static void insert(String value, String after) throws Exception {
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            conn.createStatement().execute("CREATE TABLE T (V VARCHAR(10))");
            PreparedStatement ps = conn.prepareStatement("INSERT INTO T VALUES (?)");
            ps.setString(1, value);
            ps.executeUpdate();
            if (after != null) {
                conn.createStatement().execute(after);
            }
        } finally {
            conn.close();
        }
    }
}
