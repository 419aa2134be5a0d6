/*
 * Runs a FormletJob through RunHelper on a form whose cell shows the region parameter. It checks
 * that one result folder under schedule/daily/<date>/<HHmm>/Public holds the kpi.cpr, the
 * requested CSV with "Region,East", and an info.xml listing that CSV.
 */
package com.fr.fs.schedule.job;

import com.fr.fs.web.ShowType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormletJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formRunExportsTheFormsResult() throws Exception {
        File env = RunHelper.env(tmp.getRoot());
        RunHelper.addUser("alice", "alice@localhost");
        RunHelper.write(new File(env, "reportlets/demo/kpi.frm"), "<Form><Layout type=\"fit\" name=\"body\">"
                + "<ElementCase name=\"report0\" x=\"0\" y=\"0\" width=\"400\" height=\"200\" columnWidths=\"80,100\" rowHeights=\"20,30\">"
                + "<Cell column=\"0\" row=\"0\" value=\"Region\"/><Cell column=\"1\" row=\"0\" value=\"=$region\"/></ElementCase></Layout></Form>");
        Date fire = new Date();
        // RunHelper.task supplies region=East, and the output JSON asks only for csv.
        RunHelper.run(new FormletJob(), RunHelper.task("demo/kpi.frm", ShowType.FORM, "{\"formats\":\"csv\"}", "alice"), fire);

        // The folder path is derived from the same fire time that was passed to run, down to the
        // minute.
        File[] results = new File(env, "schedule/daily/" + new SimpleDateFormat("yyyy-MM-dd/HHmm").format(fire) + "/Public").listFiles();
        assertEquals(1, results.length);
        assertTrue(new File(results[0], "kpi.cpr").isFile());
        assertTrue(RunHelper.read(new File(results[0], "kpi.csv")).contains("Region,East"));
        assertTrue(RunHelper.read(new File(results[0], "info.xml")).contains("kpi.csv"));
    }
}
