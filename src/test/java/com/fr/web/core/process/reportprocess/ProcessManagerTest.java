/*
 * Drives the report process module through ProcessManager and ProcessTaskImpl against a fresh
 * platform database for each test. setUp stores users, a custom role, two nodes and a process
 * through save(), which writes fields by reflection and persists them with a DAO session. It also
 * resets ProcessManager's static tables and initialized flag, which would otherwise outlive a
 * test. Tests issue the task, read each user's lists through list() and only(), and move instances
 * with report, back, pass, distribute and close, checking the lists, stored rows and static maps
 * after each step. Mail tests use a GreenMail server, and data-set operators read the CSV written
 * by table().
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserCustomRole;
import com.fr.fs.cache.decision.category.impl.memory.MemoryUserExecutor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A two-node process: lisi fills in a.cpt, then the custom role "checkers" (wangwu) checks it;
 * zhangsan creates the task and is on no node.
 */
public class ProcessManagerTest {
    static final String PATH = "a.cpt";
    /**
     * An empty startTime with onlyOnce issues at once, as the first test shows.
     */
    static final String NOW = "{\"startTime\":\"\",\"onlyOnce\":true}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Ids of the rows stored in setUp. task is the saved ProcessTask, which tests change and save
     * again.
     */
    long lisi, zhangsan, wangwu, role, nodeA, nodeB;
    ProcessTask task;

    /**
     * fieldsAndValues alternates field name and value. Each field is found through superclasses
     * and set directly. saveOrUpdate gives the object its id, which is then read back the same
     * way.
     */
    static long save(Object o, Object... fieldsAndValues) throws Exception {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            field(o.getClass(), (String) fieldsAndValues[i]).set(o, fieldsAndValues[i + 1]);
        }
        new DAOSession().saveOrUpdate(o);
        return (Long) field(o.getClass(), "id").get(o);
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared field with
     * the name. If none declares it, NoSuchFieldException is thrown.
     */
    static Field field(Class c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static String control(String path, String operator) {
        // One report-control entry with no parameters. The operator is written with a leading
        // colon, which createOperator accepts and toString drops, as
        // operatorsParsedFromStoredStrings shows.
        return "{\"reportPath\":\"" + path + "\",\"operator\":\":" + operator + "\",\"parameters\":[]}";
    }

    static String controls(String operator) {
        return "[" + control(PATH, operator) + "]";
    }

    @Before
    public void setUp() throws Exception {
        FRContext.setCurrentEnv(new Env(tmp.getRoot().getAbsolutePath()));
        // The user cache, the in-memory instance table, the issuing ids and the initialized flag
        // are static. Without this reset, instances and timers from the previous test's database
        // would remain.
        MemoryUserExecutor.getInstance().removeAllCache();
        ProcessManager.REPORT_PROCESS_TABLE.clear();
        ProcessManager.REPORT_PROCESS_ISSUING_TASK_IDS.clear();
        ProcessManager.initialized = false;
        lisi = save(new User(), "username", "lisi", "realname", "Li Si", "email", "lisi@localhost");
        zhangsan = save(new User(), "username", "zhangsan", "realname", "Zhang San");
        wangwu = save(new User(), "username", "wangwu", "realname", "Wang Wu");
        role = save(new CustomRole(), "rolename", "checkers");
        save(new UserCustomRole(), "userid", wangwu, "customroleid", role);
        // Node A's operator is lisi by name. Node B's is the role token "2_" plus the role id,
        // which reaches wangwu through the membership row above.
        nodeA = save(new ProcessNode(), "authority", "11111111111", "reportControl", controls("1##1##lisi"));
        nodeB = save(new ProcessNode(), "authority", "01111111111", "reportControl", controls("2##2##2_" + role));
        // nodes lists node ids in order, separated by commas, so node A is index 0 and node B is
        // index 1.
        long process = save(new ReportProcess(), "name", "Budget", "creatorId", zhangsan, "nodes", nodeA + "," + nodeB);
        task = new ProcessTask();
        save(task, "processId", process, "creatorId", zhangsan, "name", "Budget 2026");
    }

    /**
     * In these tests, type 2 returns a user's to-do items and type 1 those already handled. Type 0
     * with -999 returns every instance. Results are sorted by sendTime.
     */
    static JSONArray list(int type, long userId) throws Exception {
        return ProcessManager.getAllTaskImpl(new BaseTaskImplQuery(type, userId, null, "sendTime", true));
    }

    /**
     * Asserts exactly one item, then loads the live ProcessTaskImpl by its id.
     */
    static ProcessTaskImpl only(int type, long userId) throws Exception {
        JSONArray array = list(type, userId);
        assertEquals(1, array.length());
        return ProcessManager.getTask(array.getJSONObject(0).getLong("id"));
    }

    static int count(String table) throws Exception {
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            // The table name is quoted so its case is kept.
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM \"" + table + "\"");
            rs.next();
            return rs.getInt(1);
        } finally {
            conn.close();
        }
    }

    void table(String rows) throws Exception {
        // Writes T.csv into the environment's tabledata folder, where data-set operators read it.
        File csv = new File(tmp.getRoot(), "resources/tabledata/T.csv");
        csv.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(csv);
        out.write(rows.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void issueCreatesFirstNodeInstancesInItsOperatorsToDo() throws Exception {
        // Issuing creates one instance for node A's operator only, marks the task as fully issued,
        // and writes one log row.
        ProcessManager.issue(NOW, task);
        JSONObject item = list(2, lisi).getJSONObject(0);
        assertEquals("Budget 2026", item.getString("name"));
        assertTrue(item.getBoolean("isTodo"));
        assertEquals(PATH, item.getString("reportPath"));
        assertEquals(0, list(2, wangwu).length());
        assertEquals(1, list(0, -999).length());
        assertTrue(ProcessTaskDAO.getInstance().findByID(task.getId()).isIssueOver());
        assertEquals(1, count("FR_PROCESS_LOG"));
    }

    @Test
    public void noScheduleIssuesAtOnceAndANewInstanceRouteStartsAtNodeZero() throws Exception {
        // A null schedule also issues at once. A newly built instance's route holds only node
        // index 0.
        ProcessManager.issue(null, task);
        assertEquals(1, list(2, lisi).length());
        assertEquals("[0]", new ProcessTaskImpl(task, "{}", 0, (int) zhangsan, false)
                .createDetailedJSONObject().getJSONArray("nodeRoute").toString());
    }

    @Test
    public void reportMovesToTheRoleAndSendBackReturnsIt() throws Exception {
        ProcessManager.issue(NOW, task);
        ProcessTaskImpl first = only(2, lisi);
        try {
            // zhangsan is on no node, so reporting throws and nothing reaches the next node.
            first.taskReport(zhangsan, PATH, 0);
            fail("zhangsan is on no node");
        } catch (Exception e) {
            assertEquals(0, list(2, wangwu).length());
        }
        // Reporting moves the instance from lisi's to-do list to the handled list. A new instance
        // at node index 1 with state 1 reaches wangwu through the role. Its taskId maps back to
        // the task's id.
        first.taskReport(lisi, PATH, 0);
        assertEquals(0, list(2, lisi).length());
        assertEquals(1, list(1, lisi).length());
        ProcessTaskImpl check = only(2, wangwu);
        assertEquals(1, check.getCurrentNodeIdx());
        assertEquals(1, check.getState());
        assertEquals(task.getId(), ProcessUtils.getTreatedTaskId(check.getTaskId()));

        // The third argument maps each report path to the operators to send back to, here lisi.
        // The returned instance is at node 0 with state 3, and reporting again sends it on to node
        // 1.
        check.taskBack(wangwu, PATH, "{\"" + PATH + "\":[{\"value\":\"lisi\"}]}", null);
        assertEquals(0, list(2, wangwu).length());
        ProcessTaskImpl back = only(2, lisi);
        assertEquals(0, back.getCurrentNodeIdx());
        assertEquals(3, back.getState());
        back.taskReport(lisi, PATH, 0);
        assertEquals(1, only(2, wangwu).getCurrentNodeIdx());
    }

    @Test
    public void aNodeNeedingAllWaitsForEveryOperator() throws Exception {
        // A node that needs all, with two named operators. After only lisi reports, nothing
        // reaches node 1. After zhangsan also reports, one instance is at node 1 and the full list
        // holds only that one.
        long both = save(new ProcessNode(), "authority", "11111111111", "reportControl", controls("1##1##lisi##zhangsan"),
                "needAllComplete", true);
        // The new node replaces node A, and node B stays second.
        String nodes = both + "," + ReportProcessDAO.getInstance().findByID(task.getProcessId()).getNodesArr()[1];
        save(ReportProcessDAO.getInstance().findByID(task.getProcessId()), "nodes", nodes);
        ProcessManager.issue(NOW, task);
        only(2, lisi).taskReport(lisi, PATH, 0);
        assertEquals(0, list(2, lisi).length());
        assertEquals(0, list(2, wangwu).length());
        only(2, zhangsan).taskReport(zhangsan, PATH, 0);
        assertEquals(0, list(2, zhangsan).length());
        assertEquals(1, only(2, wangwu).getCurrentNodeIdx());
        assertEquals(1, list(0, -999).length());
    }

    @Test
    public void aLastNodeNeedingAllClosesWhenEveryStoredInstanceIsComplete() throws Exception {
        long zhaoliu = save(new User(), "username", "zhaoliu");
        // The last node needs all and has three controls: the main path for wangwu and zhangsan,
        // b.cpt for lisi and c.cpt for zhaoliu.
        long last = save(new ProcessNode(), "authority", "01111111111", "reportControl", "[" + control(PATH, "1##1##wangwu##zhangsan")
                + "," + control("b.cpt", "1##1##lisi") + "," + control("c.cpt", "1##1##zhaoliu") + "]", "needAllComplete", true);
        ReportProcess process = ReportProcessDAO.getInstance().findByID(task.getProcessId());
        save(process, "nodes", process.getNodesArr()[0] + "," + last);
        ProcessManager.issue(NOW, task);
        only(2, lisi).taskReport(lisi, PATH, 0);
        // The in-memory table is cleared, so the following steps run on instances that are no
        // longer held in it.
        ProcessManager.REPORT_PROCESS_TABLE.clear();
        only(2, lisi).taskReport(lisi, "b.cpt", 1);
        only(2, zhaoliu).taskReport(zhaoliu, "c.cpt", 1);
        only(2, wangwu).taskReport(wangwu, PATH, 1);
        // Three of the four instances at the last node have reported, and all three are still
        // active in storage.
        assertEquals(3, ProcessManager.getActiveTaskFromDB().size());
        ProcessTaskImpl both = only(2, zhangsan);  // its state names zhangsan under two keys
        // A completed entry for a d.cpt that no stored instance has is added to zhangsan's state.
        // After zhangsan reports, nothing stays active, so closing depends on the stored instances
        // and not on keys in the state.
        both.initCompleteState(new JSONObject(both.getCompleteState()).put("d.cpt", new JSONObject().put("zhangsan", 1)).toString());
        both.taskReport(zhangsan, PATH, 1);
        assertEquals(0, ProcessManager.getActiveTaskFromDB().size());
        assertEquals(1, list(1, zhangsan).length());
    }

    @Test
    public void deadLineSortPutsInstancesWithoutDeadLineLast() throws Exception {
        // Three tasks with deadlines of 3, -1 and 1 days. Sorting by deadLine must give the 1-day
        // task first, the 3-day task second and the -1 task last.
        save(task, "deadLineDate", 3, "deadLineType", "d");
        ProcessManager.issue(NOW, task);
        for (int days : new int[] {-1, 1}) {
            ProcessTask other = new ProcessTask();
            save(other, "processId", task.getProcessId(), "creatorId", zhangsan, "name", "in " + days,
                    "deadLineDate", days, "deadLineType", "d");
            ProcessManager.issue(NOW, other);
        }
        JSONArray sorted = ProcessManager.getAllTaskImpl(new BaseTaskImplQuery(0, -999, null, "deadLine", true));
        assertEquals("in 1", sorted.getJSONObject(0).getString("name"));
        assertEquals("in -1", sorted.getJSONObject(2).getString("name"));
    }

    @Test
    public void passAtTheLastNodeClosesOnceSonTasksAreDone() throws Exception {
        ProcessManager.issue(NOW, task);
        only(2, lisi).taskReport(lisi, PATH, 0);
        ProcessTaskImpl check = only(2, wangwu);
        ProcessTask son = new ProcessTask();
        save(son, "processId", task.getProcessId(), "creatorId", wangwu, "name", "son");
        // The son task is linked to the check instance. Passing at the last node is refused while
        // the son is not fully issued, and the instance stays active. After makeIssueOver, the
        // pass closes the instance and empties the active list and the locked map.
        check.taskDistribute(wangwu, son.getId());
        try {
            check.taskPass(wangwu, PATH, 1);
            fail("the son task is not issued yet");
        } catch (Exception e) {
            assertEquals(1, ProcessManager.getActiveTaskFromDB().size());
        }
        son.makeIssueOver();
        check.taskPass(wangwu, PATH, 1);
        assertTrue(check.isClosed());
        assertEquals(0, list(2, wangwu).length());
        assertEquals(0, ProcessManager.getActiveTaskFromDB().size());
        assertTrue(ProcessManager.getLockedTaskMap().isEmpty());
    }

    @Test
    public void initResumesActiveInstancesRewritesOldIdsAndRegistersStores() throws Exception {
        ProcessManager.issue(NOW, task);
        ProcessTaskImpl impl = only(2, lisi);
        // This taskId puts another middle part between the task id and the user id. init must
        // rewrite it to the form with 00000 in the middle, which is used elsewhere.
        impl.setTaskId(Long.parseLong(task.getId() + "123456789" + lisi));
        ProcessTaskImplDAO.getInstance().saveOrUpdate(impl);
        ProcessManager.REPORT_PROCESS_TABLE.clear();

        ProcessManager.init();
        assertTrue(ProcessManager.REPORT_PROCESS_TABLE.containsKey(impl.getId()));
        assertEquals(Long.parseLong(task.getId() + "00000" + lisi),
                ProcessTaskImplDAO.getInstance().findByID(impl.getId()).getTaskId());
        assertNotNull(ProcessManager.getTask(impl.getId()).getTask());
        // init puts the instance back in the table, attaches its task, and registers at least two
        // message stores.
        assertTrue(MessageHelper.getMessageDataAccessObjectCount() >= 2);
    }

    @Test
    public void initClearsInstancesWhoseTaskIsGone() throws Exception {
        ProcessManager.issue(NOW, task);
        long id = only(2, lisi).getId();
        // With its task deleted, the instance is removed from storage and from the table by init.
        ProcessTaskDAO.getInstance().delete(task);
        ProcessManager.REPORT_PROCESS_TABLE.clear();
        ProcessManager.init();
        assertNull(ProcessTaskImplDAO.getInstance().findByID(id));
        assertFalse(ProcessManager.REPORT_PROCESS_TABLE.containsKey(id));
    }

    @Test
    public void scheduledIssueWaitsAndKeepsOneTimerPerTask() throws Exception {
        // With a start in the far future, nothing is issued, and the task is locked while it
        // waits.
        ProcessManager.issue("{\"startTime\":\"2099-01-01 00:00\",\"onlyOnce\":true}", task);
        assertEquals(0, list(0, -999).length());
        assertTrue(ProcessManager.getLockedTaskMap().containsKey(task.getId()));
        // After its timer is cleared and the issuing ids are reset, init locks the waiting task
        // again.
        ProcessManager.clearIssue(task.getId());
        ProcessManager.REPORT_PROCESS_ISSUING_TASK_IDS.clear();
        ProcessManager.init();
        assertTrue(ProcessManager.getLockedTaskMap().containsKey(task.getId()));
        ScheduledFuture second = TaskTimerImpl.NOTIFICATION_TIMER.schedule(new Runnable() {
            public void run() {
            }
        }, 1, TimeUnit.HOURS);
        // A newly registered future takes the task's slot, and clearIssue cancels it.
        ProcessManager.registerIssue(task.getId(), second);
        ProcessManager.clearIssue(task.getId());
        assertTrue(second.isCancelled());

        // A periodic issue with no start issues at once, and the loop polls up to 5 seconds for
        // it. The task is not marked fully issued because it repeats. Running init again with
        // initialized reset does not add a second instance within the next second.
        ProcessManager.issue("{\"startTime\":\"\",\"onlyOnce\":false,\"period\":60}", task);
        for (int i = 0; i < 50 && list(0, -999).length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, list(2, lisi).length());
        assertFalse(ProcessTaskDAO.getInstance().findByID(task.getId()).isIssueOver());
        ProcessManager.clearIssue(task.getId());
        ProcessManager.initialized = false;
        ProcessManager.init();
        Thread.sleep(1000);
        assertEquals(1, list(2, lisi).length());
        ProcessManager.clearIssue(task.getId());
    }

    @Test
    public void managementListsFilterAndFlagOwnAndLocked() throws Exception {
        ProcessManager.issue(NOW, task);
        // zhangsan created the task, so it is flagged as self-created, and issuing has locked it.
        JSONObject item = ProcessManager.getAllTask(new BaseTaskQuery(zhangsan, -1, true, "createTime", true), null).getJSONObject(0);
        assertTrue(item.getBoolean("isSelfCreate"));
        assertTrue(item.getBoolean("isLocked"));
        // The last argument filters processes by name, so "Bud" matches "Budget" and "zzz" matches
        // nothing.
        assertEquals(1, ProcessManager.getAllReportProcess(new BaseTaskQuery(lisi, zhangsan, false, "creatorName", true), "Bud").length());
        assertEquals(0, ProcessManager.getAllReportProcess(new BaseTaskQuery(lisi, zhangsan, false, "creatorName", true), "zzz").length());
        assertEquals(0, ProcessManager.getAllTask(new AdvancedTaskQuery(lisi, lisi, -1, null, null, "createTime", true), null).length());
        assertEquals(1, ProcessManager.getAllTaskImpl(new AdvancedTaskImplQuery(2, lisi, "deadLine", true)
                .times(new Date(0), null, null, null)).length());
        assertEquals(0, ProcessManager.getAllTaskImpl(new AdvancedTaskImplQuery(0, lisi, "sendTime", true)
                .times(null, new Date(0), null, null)).length());
        assertEquals(0, ProcessManager.getAllTaskImpl(new AdvancedTaskImplQuery(2, lisi, "sendTime", true)
                .filter(-1, -1, "other", -1, -1)).length());
    }

    @Test
    public void notesDeadlineAndReminderToasts() throws Exception {
        save(task, "deadLineDate", 2, "deadLineType", "d",
                "remindControl", "{\"useToast\":true,\"toast_to\":[\"lisi\",\"wangwu\"],\"toast_context\":\"please\"}");
        ProcessManager.issue(NOW, task);
        ProcessTaskImpl impl = only(2, lisi);
        // Days are counted with integer division. A 2-day deadline read a moment after issue is
        // just under 2 days away, so the division gives 1.
        long days = (impl.getDeadLine().getTime() - System.currentTimeMillis()) / (24 * 3600 * 1000L);
        assertEquals(1, days);
        // useToast stores one reminder row for this instance. Closing the instance marks every
        // reminder as processed.
        assertEquals(1, RemindToastDAO.getInstance().listByFieldValue("taskId", impl.getId()).size());
        assertTrue(impl.addNote(0, "lisi", "hello"));
        assertTrue(ProcessTaskImplDAO.getInstance().findByID(impl.getId()).getNote().contains("hello"));
        assertEquals(1, impl.createDetailedJSONObject().getJSONArray("note").length());
        impl.taskClose(lisi);
        assertEquals(0, RemindToastDAO.getInstance().listByFieldValue("processed", false).size());
    }

    @Test
    public void reminderMailsGoToUndertakersAndAddressesAndPassedAlertsFireOnce() throws Exception {
        // Port 0 finds a free port. The socket is closed so that GreenMail can bind to it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            File config = new File(tmp.getRoot(), "resources/config.properties");
            config.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(config);
            out.write(("mail.host=localhost\nmail.port=" + port + "\nmail.from=platform@localhost\n").getBytes("UTF-8"));
            out.close();
            // email_to mixes user ids with a literal address. Only lisi has an email stored, so
            // two mails are sent: lisi's, then the literal address.
            save(task, "remindControl", "{\"useEmail\":true,\"email_to\":[\"" + lisi + "\",\"" + wangwu
                    + "\",\"boss@localhost\"],\"email_title\":\"Budget\",\"email_context\":\"please fill in\"}");
            // Node A alerts by toast one hour after sending.
            save(ProcessNodeDAO.getInstance().findByID(nodeA), "alertControl", "{\"time\":1,\"unit\":\"h\",\"way\":\"toast\"}");
            ProcessManager.issue(NOW, task);
            assertEquals(2, mail.getReceivedMessages().length);
            assertEquals("lisi@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals("boss@localhost", mail.getReceivedMessages()[1].getAllRecipients()[0].toString());
        } finally {
            mail.stop();
        }
        ProcessTaskImpl impl = only(2, lisi);
        assertEquals(0, AlertToastDAO.getInstance().listByFieldValue("taskId", impl.getId()).size());
        // The send time is moved two hours back, past the one-hour alert. Two onResume calls still
        // store only one alert row.
        impl.setSendTime(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        impl.onResume();
        impl.onResume();
        assertEquals(1, AlertToastDAO.getInstance().listByFieldValue("taskId", impl.getId()).size());
    }

    @Test
    public void aRoleAsFirstNodeMovesOnUnderTheReportersId() throws Exception {
        // With the nodes swapped, the role's node comes first.
        save(ReportProcessDAO.getInstance().findByID(task.getProcessId()), "nodes", nodeB + "," + nodeA);
        ProcessManager.issue(NOW, task);
        only(2, wangwu).taskReport(wangwu, PATH, 0);
        // The next instance's taskId ends with the id of wangwu, who reported, and not with the
        // role.
        assertEquals(Long.parseLong(task.getId() + "00000" + wangwu), only(2, lisi).getTaskId());
    }

    @Test
    public void routesNameWhoActedAndSentBackInstancesStayManaged() throws Exception {
        long nodeC = save(new ProcessNode(), "authority", "01111111111", "reportControl", controls("1##1##zhangsan"));
        // A third node with zhangsan as operator.
        save(ReportProcessDAO.getInstance().findByID(task.getProcessId()), "nodes", nodeA + "," + nodeB + "," + nodeC);
        ProcessManager.issue(NOW, task);
        only(2, lisi).taskReport(lisi, PATH, 0);
        assertEquals(1, ProcessManager.getAllTaskImpl(new AdvancedTaskImplQuery(2, wangwu, "sendTime", true)).length());
        only(2, wangwu).taskPass(wangwu, PATH, 1);
        assertEquals(1, list(1, wangwu).length());
        // Sending back from the third node to the role token keeps the task locked, and wangwu
        // gets the instance again. Sending back from there to lisi returns it to node 0.
        only(2, zhangsan).taskBack(zhangsan, PATH, "{\"" + PATH + "\":[{\"value\":\"2_" + role + "\"}]}", null);
        assertTrue(ProcessManager.getLockedTaskMap().containsKey(task.getId()));
        assertEquals(1, ProcessManager.getAllTaskImpl(new AdvancedTaskImplQuery(2, wangwu, "sendTime", true)).length());
        only(2, wangwu).taskBack(wangwu, PATH, "{\"" + PATH + "\":[{\"value\":\"lisi\"}]}", null);
        assertEquals(0, only(2, lisi).getCurrentNodeIdx());
    }

    @Test
    public void aDataSetNodeTakesTheTaskFromItsMappedSender() throws Exception {
        // This row makes data set T hold lisi and wangwu. Node B's operator now comes from T, and
        // the instance lisi reports reaches wangwu.
        table("lisi,wangwu\n");
        save(ProcessNodeDAO.getInstance().findByID(nodeB), "reportControl", controls("1##3##T##0:1##3##T##0##1"));
        ProcessManager.issue(NOW, task);
        only(2, lisi).taskReport(lisi, PATH, 0);
        assertEquals(1, only(2, wangwu).getCurrentNodeIdx());
    }

    @Test
    public void operatorsParsedFromStoredStrings() throws Exception {
        // The leading colon is dropped by toString, and the two user names count as two operators.
        ProcessOperator users = ProcessOperatorManager.createOperator(":1##1##lisi##zhangsan");
        assertEquals("1##1##lisi##zhangsan", users.toString());
        assertEquals(2, users.getOperatorCount());
        assertTrue(users.isUnderTakeBy(zhangsan));
        assertFalse(users.isUnderTakeBy(wangwu));
        assertEquals("[lisi, zhangsan]", users.getAllUserNames().toString());
        ProcessOperator checkers = ProcessOperatorManager.createOperator("2##2##2_" + role);
        assertTrue(checkers.isRole());
        assertTrue(checkers.isUnderTakeBy(wangwu));
        assertFalse(checkers.isUnderTakeBy(lisi));
        assertEquals(2, ProcessOperatorManager.getOperatorType("2_" + role));
        assertEquals(1, ProcessOperatorManager.getOperatorType("lisi"));
        assertEquals("checkers", ProcessOperatorManager.getOperatorJSON("2_" + role).getString("text"));
        assertEquals("Li Si", ProcessOperatorManager.getOperatorName("lisi"));
        assertEquals(wangwu, ProcessOperatorManager.getAllUserId("2_" + role)[0]);
        // T's row now names the role "checkers". The data-set operator resolves it to the role
        // token and sees wangwu as a member.
        table("checkers,East\n");
        ProcessOperator fromData = ProcessOperatorManager.createOperator(":2##3##T##0");
        assertTrue(fromData.isUseDataSource());
        assertEquals("2_" + role, fromData.getIds()[0]);
        assertTrue(fromData.isUnderTakeBy(wangwu));
    }

    @Test
    public void logsNamesAndUserKeys() throws Exception {
        // log takes a user name and error takes a user id, and each writes one row.
        ProcessManager.log("lisi", "Budget", "Budget 2026", "saved");
        ProcessManager.error(lisi, "Budget", "Budget 2026", "failed");
        assertEquals(2, count("FR_PROCESS_LOG"));
        assertEquals("", ProcessManager.getTaskAuthorityName("", false));
        assertTrue(ProcessManager.getTaskAuthorityName("110000", false).startsWith(ProcessManager.getTaskAuthorityName(0)));
        assertEquals(1, ProcessManager.getStateByAuthority("010000"));
        // A user's operator keys are the user name followed by the role tokens of the roles the
        // user holds.
        assertEquals("wangwu,2_" + role, ProcessManager.getUserOps(wangwu).toString().replaceAll("[\\[\\] ]", ""));
        assertEquals("Budget", ProcessManager.getProcessName(task.getProcessId()));
        // A combined instance task id still resolves to the task's name.
        assertEquals("Budget 2026", ProcessManager.getTaskName(Long.parseLong(task.getId() + "00000" + lisi)));
    }
}
