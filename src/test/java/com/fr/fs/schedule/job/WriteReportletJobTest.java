/*
 * Tests WriteReportletJob on the template with a ReportWriteAttr for table SALES in the platform
 * database. A run submits the filled record (East, "12 units") whether or not users are given.
 * Result files appear only when the task has a user group. A region parameter taken from a two-row
 * data set writes one record per row even without users.
 */
package com.fr.fs.schedule.job;

import com.fr.fs.web.ShowType;
import com.fr.json.JSONArray;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.core.db.PlatformXDB;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WriteReportletJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeRunSubmitsRecordsAndMakesResultsOnlyWithAUserGroup() throws Exception {
        File env = RunHelper.env(tmp.getRoot());
        RunHelper.addUser("alice", "alice@localhost");
        RunHelper.write(new File(env, "reportlets/demo/entry.cpt"), String.format(RunHelper.TEMPLATE, "<ReportWriteAttr table=\"SALES\"/>"));
        Connection conn = PlatformXDB.getDB().createConnection();
        // The target table must exist before the first run submits into it.
        conn.createStatement().execute("CREATE TABLE SALES (REGION VARCHAR(20), AMOUNT VARCHAR(20))");
        Date fire = new Date();
        // Derived from the fire time, which all three runs share, so every run writes into the
        // same minute folder.
        File publicDir = new File(env, "schedule/daily/" + new SimpleDateFormat("yyyy-MM-dd/HHmm").format(fire) + "/Public");

        // No users: one record is written and no Public folder is made.
        RunHelper.run(new WriteReportletJob(), RunHelper.task("demo/entry.cpt", ShowType.WRITE, "{\"formats\":\"csv\"}"), fire);
        ResultSet rs = conn.createStatement().executeQuery("SELECT REGION, AMOUNT FROM SALES");
        assertTrue(rs.next());
        assertEquals("East", rs.getString(1));
        assertEquals("12 units", rs.getString(2));
        assertFalse(rs.next());
        assertFalse(publicDir.exists());

        // With alice, a second record is added, making the count 2, and entry.csv now appears.
        RunHelper.run(new WriteReportletJob(), RunHelper.task("demo/entry.cpt", ShowType.WRITE, "{\"formats\":\"csv\"}", "alice"), fire);
        rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM SALES");
        rs.next();
        assertEquals(2, rs.getInt(1));
        assertTrue(new File(publicDir.listFiles()[0], "entry.csv").isFile());

        // without a user group every record of a data set is still written
        RunHelper.write(new File(env, "resources/tabledata/rows.csv"), "North,40\nSouth,25\n");
        ScheduleTask task = RunHelper.task("demo/entry.cpt", ShowType.WRITE, "{}");
        // The parameters are replaced by a single data-set parameter, so region takes column 0 of
        // "rows" for each row.
        task.setTaskParameters(TransmitParameters.parseJSON(EntryManager.parseParametersJSON(new JSONArray(
                "[{\"name\":\"region\",\"inputstyle\":1,\"value\":\"rows\",\"colname\":0}]"))));
        RunHelper.run(new WriteReportletJob(), task, fire);
        // Counting only North and South separates these two records from the two East records
        // written earlier.
        rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM SALES WHERE REGION IN ('North', 'South')");
        rs.next();
        assertEquals(2, rs.getInt(1));
        conn.close();
    }
}
