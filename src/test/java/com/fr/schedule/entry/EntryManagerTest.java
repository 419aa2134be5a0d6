/*
 * Runs the schedule module end to end in a fresh environment in a temporary folder. Before each
 * test the plate is started, which brings up the scheduler and its database tables, and after each
 * test it is released. Tasks are built as JSON by task() and saved either through EntryManager or
 * through the registered HTTP services. The results are then checked in three places: the
 * scheduler's jobs and triggers, the stored ScheduleTask rows loaded through a DAO session, and
 * the task's result folders on disk. The services are driven through call(), which stands in for
 * the request and response with reflective proxies.
 */
package com.fr.schedule.entry;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleState;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.core.db.PlatformXDB;
import com.fr.stable.fun.Service;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The schedule module started by calling waitForRun directly, then the task jobs of EntryManager.
 */
public class EntryManagerTest {

    /**
     * Each test gets its own env directory, so stored tasks, database files and result folders
     * never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SchedulePlate plate;

    @Before
    public void start() throws Exception {
        // The current Env is set before the plate starts, so the temporary folder is in place when
        // waitForRun runs.
        FRContext.setCurrentEnv(new Env(tmp.newFolder("env").getPath()));
        plate = new SchedulePlate();
        plate.waitForRun();
    }

    @After
    public void stop() {
        // This runs after every test. In waitForRunCreatesQuartzTablesAndReleaseStops it is
        // therefore a second release on a plate that is already stopped.
        plate.release();
    }

    /**
     * Builds a task with one calendar trigger at 8:30 on days 1 and 32 of every month, one user
     * and only an email output. As the lookups below show, the task name becomes the scheduler job
     * name and the report path becomes the job group.
     */
    private static JSONObject task(String name, String user) throws Exception {
        JSONObject trigger = JSONObject.create().put("recurrenceType", "calendar").put("startType", 1)
                .put("dayType", 3).put("monthDays", "1,32").put("hours", 8).put("minutes", 30).put("months", "*");
        return JSONObject.create().put("name", name).put("reportletPath", "sales.cpt").put("executeType", 0)
                .put("repeatTimes", "1").put("resultURL", "http://localhost/decision")
                .put("transmitParameters", JSONArray.create())
                .put("triggerGroup", JSONArray.create().put(trigger))
                .put("userGroup", JSONObject.create().put("users", JSONArray.create().put(user)))
                .put("scheduledOutput", JSONObject.create().put("emailNotification", JSONObject.create().put("subject", "s")));
    }

    @Test
    public void waitForRunCreatesQuartzTablesAndReleaseStops() throws Exception {
        // The reference is kept because after release the context returns null, and the shutdown
        // check must still reach this instance.
        Scheduler scheduler = ScheduleContext.getScheduler();
        assertTrue(scheduler.isStarted());
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            // A non-empty lock table shows that waitForRun created the scheduler's tables in the
            // platform database.
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM QRTZ_LOCKS");
            rs.next();
            assertEquals(5, rs.getInt(1));
        } finally {
            conn.close();
        }
        plate.release();
        assertNull(ScheduleContext.getScheduler());
        assertTrue(scheduler.isShutdown());
    }

    @Test
    public void taskLifeCycle() throws Exception {
        EntryManager.addOrUpdateTask(task("Sales", "alice"));
        Scheduler scheduler = ScheduleContext.getScheduler();
        JSONArray tasks = EntryManager.getTasks(0);
        assertEquals(1, tasks.length());
        // The id is assigned on save, and getTasks(0) carries it in each task's JSON.
        long id = tasks.getJSONObject(0).getLong("id");
        assertEquals("[\"Sales\"]", EntryManager.getAllTaskNames().toString());
        // day 32 next to other days gives two triggers, both on the job named after the task
        Trigger[] triggers = scheduler.getTriggersOfJob("Sales", "sales.cpt");
        assertEquals(2, triggers.length);
        ScheduleTask stored = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
        EmailNotification email = stored.getScheduledOutput().getOutputFileActionList().getEmailNotification();
        // The user name from userGroup becomes the email's to-address. The result URL gets the op
        // and taskName query appended to the configured base.
        assertEquals("alice", email.getToAddress());
        assertEquals("http://localhost/decision?op=sch&taskName=Sales", email.getResultURL());

        // stateJob toggles the job. The first call on a running job pauses it and returns paused,
        // and the second call resumes it.
        assertEquals(ScheduleState.STATE_PAUSED, EntryManager.stateJob(id));
        assertEquals(ScheduleState.STATE_NORMAL, EntryManager.stateJob(id));
        assertTrue(EntryManager.onceStartTask(id));

        // Adding the stored id turns addOrUpdateTask into an update. The job under the old name is
        // removed and a new one is scheduled under the new name. The old EmailNotification row is
        // deleted rather than left next to the new one.
        JSONObject update = task("Sales2", "bob").put("id", id);
        EntryManager.addOrUpdateTask(update);
        assertNull(scheduler.getJobDetail("Sales", "sales.cpt"));
        assertNotNull(scheduler.getJobDetail("Sales2", "sales.cpt"));
        assertNull(ScheduleContext.createDAOSession().load(EmailNotification.class, email.getId()));
        stored = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
        assertEquals("bob", stored.getScheduledOutput().getOutputFileActionList().getEmailNotification().getToAddress());

        // A run folder inside the task directory; after delTasks its parent, the whole task
        // directory, must be gone.
        File results = new File(new FileRepository().getTaskDirFile("Sales2"), "2026-01-01");
        assertTrue(results.mkdirs());
        // delTasks takes the ids as one string. The job, the stored row and the result folders all
        // go.
        EntryManager.delTasks(String.valueOf(id));
        assertNull(scheduler.getJobDetail("Sales2", "sales.cpt"));
        assertNull(ScheduleContext.createDAOSession().load(ScheduleTask.class, id));
        assertFalse(results.getParentFile().exists());
        assertEquals(0, EntryManager.getTasks(0).length());
    }

    /**
     * One handler serves both proxies. getWriter returns a writer into out, and getParameter reads
     * params as name/value pairs, with the name at an even index and its value at the next. Every
     * other method returns null, so the service sees no session, headers or cookies. The method
     * returns everything the service wrote.
     */
    private static String call(Service service, final String... params) throws Exception {
        final StringWriter out = new StringWriter();
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getWriter")) {
                    return new PrintWriter(out);
                }
                // The method name is part of the loop condition, so for any call other than
                // getParameter the loop ends at once and null is returned.
                for (int i = 0; method.getName().equals("getParameter") && i < params.length; i += 2) {
                    if (params[i].equals(args[0])) {
                        return params[i + 1];
                    }
                }
                return null;
            }
        };
        ClassLoader loader = EntryManagerTest.class.getClassLoader();
        // The service is called with its own op and null as the last argument.
        service.process((HttpServletRequest) Proxy.newProxyInstance(loader, new Class[]{HttpServletRequest.class}, handler),
                (HttpServletResponse) Proxy.newProxyInstance(loader, new Class[]{HttpServletResponse.class}, handler), service.actionOP(), null);
        return out.toString();
    }

    @Test
    public void plateRegistersMappersAndServicesAnswerTheirOps() throws Exception {
        assertEquals(14, SchedulePlate.scheduleTableMappers.length);
        assertTrue(Arrays.asList(plate.mappers4Register()).contains(ScheduleTask.OBJECT_MAPPER));
        Map<String, Service> services = new HashMap<String, Service>();
        // Services are keyed by actionOP, so two services sharing an op would lower the count
        // below five.
        for (Service service : plate.service4Register()) {
            services.put(service.actionOP(), service);
        }
        assertEquals(5, services.size());
        // The save command takes the whole task JSON in the task parameter.
        call(services.get("schedule"), "cmd", "save", "task", task("Svc", "alice").toString());
        assertEquals("[\"Svc\"]", call(services.get("schedule_list"), "cmd", "names"));
        long id = new JSONArray(call(services.get("schedule_list"), "groupId", "0")).getJSONObject(0).getLong("id");
        // The state command toggles like stateJob, so its first call on a new task reports paused.
        assertEquals("{\"state\":\"STATE_PAUSED\"}", call(services.get("schedule"), "cmd", "state", "id", String.valueOf(id)));
        call(services.get("schedule"), "cmd", "delete", "ids", String.valueOf(id));
        assertEquals("[]", call(services.get("schedule_list"), "cmd", "names"));
    }

    @Test
    public void taskWithoutOutputIsScheduled() throws Exception {
        // With scheduledOutput removed, both triggers are still created, so the output section is
        // optional.
        JSONObject bare = task("Bare", "alice");
        bare.remove("scheduledOutput");
        EntryManager.addOrUpdateTask(bare);
        assertEquals(2, ScheduleContext.getScheduler().getTriggersOfJob("Bare", "sales.cpt").length);
    }

    @Test
    public void blankNameRefused() throws Exception {
        try {
            // A name made only of whitespace is refused with this exact message.
            EntryManager.addTask(task(" ", "alice"));
            fail();
        } catch (Exception e) {
            assertEquals("Task name could not be blank.", e.getMessage());
        }
    }
}
