/*
 * Covers ViewReportletJob on the sales template for several cases: a run with many output actions,
 * a run without users, per-user folders, runs that export nothing, a saved task fed by a data set,
 * and the retry of a skipped run. setUp writes the template with no extra attributes and saves
 * alice and bob. Each test reads its outputs from timeDir, which uses the same fire date the job
 * received. The two tests that save tasks through EntryManager start a SchedulePlate first and
 * release it in finally.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.msg.SystemMessage;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.ShowType;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.output.AbstractOutputFileAction;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteType;
import com.fr.third.org.quartz.Scheduler;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ViewReportletJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File env;
    /**
     * One fire time per test instance, so timeDir points at exactly the minute folder the job
     * wrote.
     */
    private Date fire = new Date();

    @Before
    public void setUp() throws Exception {
        env = RunHelper.env(tmp.getRoot());
        RunHelper.write(new File(env, "reportlets/demo/sales.cpt"), String.format(RunHelper.TEMPLATE, ""));
        RunHelper.addUser("alice", "alice@localhost");
        RunHelper.addUser("bob", "bob@localhost");
    }

    private File timeDir() {
        return new File(env, "schedule/daily/" + new SimpleDateFormat("yyyy-MM-dd").format(fire) + "/" + new SimpleDateFormat("HHmm").format(fire));
    }

    @Test
    public void pageRunExportsResultsInfoFilesMessagesSmsPrintAndClassOutput() throws Exception {
        // SMS template 19 uses #taskname# and #time#. The sent file is checked for one line per
        // user with the task name "daily" filled in.
        RunHelper.write(new File(env, "resources/sms.properties"), "template.19=Task #taskname# done at #time#\n");
        ScheduleTask task = RunHelper.task("demo/sales.cpt", ShowType.PAGE, "{\"formats\":\"pdf,csv\",\"scheduleSMSAction\":{},"
                + "\"printRWorkbookAction\":{\"printerName\":\"office\"},\"classOutputFileAction\":{\"className\":\"" + Listing.class.getName() + "\"},"
                + "\"scheduleMessageAction\":{\"title\":\"Sales\",\"content\":\"ready\",\"linkOpenType\":0}}", "alice", "bob");
        RunHelper.run(new ViewReportletJob(), task, fire);

        assertTrue(new File(timeDir(), "resultconfig.xml").isFile());
        assertTrue(new File(timeDir(), "usercpr.xml").isFile());
        File[] results = new File(timeDir(), "Public").listFiles();
        assertEquals(1, results.length);
        // The single result folder's name carries the task parameters as region_East and
        // amount_12.
        assertTrue(results[0].getName(), results[0].getName().contains("region_East") && results[0].getName().contains("amount_12"));
        for (String name : new String[]{"sales.cpr", "sales.pdf", "sales.csv", "info.xml"}) {
            assertTrue(name, new File(results[0], name).isFile());
        }
        assertTrue(RunHelper.read(new File(results[0], "sales.csv")).contains("East,12 units"));
        // "%PDF-" is the standard header every PDF file starts with.
        assertTrue(RunHelper.read(new File(results[0], "sales.pdf")).startsWith("%PDF-"));
        assertTrue(RunHelper.read(new File(results[0], "info.xml")).contains("sales.pdf"));
        DAOSession session = new DAOSession(SystemMessage.TABLE_MAPPER);
        // The message action stores one SystemMessage per user in the group.
        assertEquals(1, session.listByFieldValue(SystemMessage.class, "receiverName", "alice").size());
        assertEquals(1, session.listByFieldValue(SystemMessage.class, "receiverName", "bob").size());
        String sms = RunHelper.read(new File(env, "sms/sent.txt"));
        assertEquals(2, sms.split("\n").length);
        assertTrue(sms, sms.contains("\talice\t") && sms.contains("Task daily done at "));
        // The print action output is checked in a file named after printerName "office".
        assertTrue(RunHelper.read(new File(env, "print/office.txt")).contains("East,12 units"));
        assertTrue(RunHelper.read(new File(env, "listing.txt")).contains("sales.csv"));
    }

    /**
     * A user-given output class: writes the names of the files it is handed.
     */
    public static class Listing extends AbstractOutputFileAction {
        /**
         * Every file handed in is kept, so doFileAction sees the whole export.
         */
        public File[] getFilesToDealWith(File[] files) {
            return files;
        }

        public void doFileAction(File[] files) throws Exception {
            // Writes Arrays.toString of the files into the environment root, where the tests look
            // for "sales.csv" in the text.
            RunHelper.write(new File(FRContext.getCurrentEnv().getPath(), "listing.txt"), Arrays.toString(files));
        }

        public JSONObject createJSONConfig() {
            return JSONObject.create();
        }

        public String getJsonTag() {
            return "listing";
        }

        /**
         * The JSON is ignored and the same instance is returned.
         */
        public OutputFileAction analyzeJSON(JSONObject jo) {
            return this;
        }
    }

    @Test
    public void sharedRunWithoutUsersStillActsOnItsFiles() throws Exception {
        // The task has no users, and the class output action must still receive the exported CSV.
        RunHelper.run(new ViewReportletJob(), RunHelper.task("demo/sales.cpt", ShowType.PAGE,
                "{\"formats\":\"csv\",\"classOutputFileAction\":{\"className\":\"" + Listing.class.getName() + "\"}}"), fire);
        assertTrue(RunHelper.read(new File(env, "listing.txt")).contains("sales.csv"));
    }

    @Test
    public void perUserRunWritesEachUsersFolder() throws Exception {
        // createCPRByUsername gives each user, alice and bob, a folder of their own next to
        // Public, each holding one result.
        ScheduleTask task = RunHelper.task("demo/sales.cpt", ShowType.PAGE, "{\"formats\":\"csv\",\"createCPRByUsername\":true}", "alice", "bob");
        RunHelper.run(new ViewReportletJob(), task, fire);

        for (String user : new String[]{"alice", "bob", "Public"}) {
            File[] results = new File(timeDir(), user).listFiles();
            assertEquals(user, 1, results.length);
            assertTrue(new File(results[0], "sales.csv").isFile());
        }
        String userCpr = RunHelper.read(new File(timeDir(), "usercpr.xml"));
        assertTrue(userCpr, userCpr.contains("name=\"alice\"") && userCpr.contains("name=\"bob\""));
        assertTrue(RunHelper.read(new File(timeDir(), "resultconfig.xml")).contains("name=\"bob\""));
    }

    @Test
    public void falseExecuteConditionOrMissingTemplateExportsNothing() throws Exception {
        ScheduleTask task = RunHelper.task("demo/sales.cpt", ShowType.PAGE, "{\"formats\":\"csv\"}", "alice");
        // The formula is false for region=East, so the run exports nothing. The second run makes
        // the formula true but points at a missing template, and it still exports nothing in the
        // same minute folder.
        task.setExecuteType(ExecuteType.FORMULA);
        task.setExecuteFormula("=$region==\"West\"");
        RunHelper.run(new ViewReportletJob(), task, fire);
        assertFalse(new File(timeDir(), "Public").exists());

        task.setExecuteFormula("=$region==\"East\"");
        task.setReportletPath("demo/missing.cpt");
        RunHelper.run(new ViewReportletJob(), task, fire);
        assertFalse(new File(timeDir(), "Public").exists());
    }

    @Test
    public void savedTaskOnDataSetRowsPrintsEveryRowPushesEachUserAndNamesItsFolderStably() throws Exception {
        // Two data set rows. The parameters below take column 0 and column 1 of "sales" from them,
        // for example the row "North,40" gives region North and amount 40.
        RunHelper.write(new File(env, "resources/tabledata/sales.csv"), "North,40\nSouth,25\n");
        SchedulePlate plate = new SchedulePlate();
        plate.waitForRun();
        try {
            EntryManager.addOrUpdateTask(new JSONObject("{\"name\":\"daily\",\"reportletPath\":\"demo/sales.cpt\",\"executeType\":0,\"repeatTimes\":\"0\",\"fileClearCount\":3,"
                    + "\"transmitParameters\":[{\"name\":\"region\",\"inputstyle\":1,\"value\":\"sales\",\"colname\":0},{\"name\":\"amount\",\"inputstyle\":1,\"value\":\"sales\",\"colname\":1}],"
                    + "\"userGroup\":{\"users\":[\"alice\",\"bob\"]},\"scheduledOutput\":{\"formats\":\"csv\",\"createCPRByUsername\":true,\"printRWorkbookAction\":{\"printerName\":\"office\"},"
                    + "\"pushMSGAction\":{\"frServerURL\":\"http://localhost\",\"frServletURL\":\"http://localhost/platform\",\"terminates\":[{\"terminate\":16}],\"content\":{\"title\":\"Sales\"}}}}"));
            long id = EntryManager.getTasks(0).getJSONObject(0).getLong("id");
            // The task is loaded back by id, so the run uses the form the DAO stored, not the
            // JSON.
            RunHelper.run(new ViewReportletJob(), (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id), fire);
        } finally {
            plate.release();
        }
        String printed = RunHelper.read(new File(env, "print/office.txt"));
        // One header and one data row are printed per data set row, with CRLF line ends. Two rows
        // give two blocks.
        assertEquals("REGION,AMOUNT\r\nNorth,40 units\r\nREGION,AMOUNT\r\nSouth,25 units\r\n", printed);
        String pushed = RunHelper.read(new File(env, "push/pushed.txt"));
        // Each user gets their own push, and the fire time is filled in.
        assertTrue(pushed, pushed.contains("[\"alice\"]") && pushed.contains("[\"bob\"]") && !pushed.contains("fireTime=null"));
        // Both rows share one Public folder. Its name lists amount before region even though
        // region was declared first, each entry being the data set name with its column index.
        assertEquals("[amount_sales[1];region_sales[0]]", Arrays.toString(new File(timeDir(), "Public").list()));
    }

    @Test
    public void aSkippedRunWithRetriesLeftIsScheduledAgain() throws Exception {
        SchedulePlate plate = new SchedulePlate();
        plate.waitForRun();
        try {
            // A calendar trigger is needed so the task can be scheduled again. The formula is
            // false for East, so the run is skipped while repeatTimes "2" leaves retries.
            JSONObject trigger = JSONObject.create().put("recurrenceType", "calendar").put("startType", 1)
                    .put("dayType", 3).put("monthDays", "1").put("hours", 8).put("minutes", 30).put("months", "*");
            EntryManager.addOrUpdateTask(JSONObject.create().put("name", "daily").put("reportletPath", "demo/sales.cpt")
                    .put("executeType", ExecuteType.FORMULA.toInt()).put("executeFormula", "=$region==\"West\"").put("repeatTimes", "2")
                    .put("transmitParameters", new JSONArray("[{\"name\":\"region\",\"value\":\"East\"}]"))
                    .put("triggerGroup", JSONArray.create().put(trigger)).put("scheduledOutput", JSONObject.create()));
            long id = EntryManager.getTasks(0).getJSONObject(0).getLong("id");
            RunHelper.run(new ViewReportletJob(), (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id), fire);

            Scheduler scheduler = ScheduleContext.getScheduler();
            ScheduleTask retry = null;
            // The job details in the reportlet path's group are scanned for the one carrying
            // "__restarttask__"; the last non-null one wins.
            for (String name : scheduler.getJobNames("demo/sales.cpt")) {
                Object task = scheduler.getJobDetail(name, "demo/sales.cpt").getJobDataMap().get("__restarttask__");
                retry = task == null ? retry : (ScheduleTask) task;
            }
            // The retry is the same saved task with its count raised to 1.
            assertEquals(1, retry.getCounts());
            assertEquals(id, retry.getId());
        } finally {
            plate.release();
        }
    }
}
