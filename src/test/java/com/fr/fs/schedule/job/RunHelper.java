/*
 * Shared helpers for the schedule job tests. They make a root folder the current FRContext
 * environment, read and write UTF-8 files, save users through DAOSession and pick a free port.
 * They also build a ScheduleTask with fixed parameters and fire a job by hand with a Quartz
 * JobDetail and TriggerFiredBundle. The tests call env before the other helpers, so the templates,
 * users and outputs they make go into that temporary root.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.User;
import com.fr.fs.web.ShowType;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.task.model.UserGroup;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.spi.TriggerFiredBundle;
import com.fr.web.platform.TransmitParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;

/**
 * Environment, users, templates and tasks for the schedule run tests.
 */
public class RunHelper {
    /**
     * The %s sits inside Report after the cells and takes extra report attributes; tests pass ""
     * or a ReportWriteAttr. With region=East and amount=12, row 1 renders as "East,12 units" in
     * CSV.
     */
    public static final String TEMPLATE = "<WorkBook><Report name=\"sales\">"
            + "<C c=\"0\" r=\"0\">REGION</C><C c=\"1\" r=\"0\">AMOUNT</C>"
            + "<C c=\"0\" r=\"1\"><O><![CDATA[=$region]]></O></C><C c=\"1\" r=\"1\">${amount} units</C>%s</Report></WorkBook>";

    public static File env(File root) {
        // The same root is returned, so callers can build file paths from it directly.
        FRContext.setCurrentEnv(new Env(root.getAbsolutePath()));
        return root;
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * username and email are set by reflection, because the setters are not used here.
     */
    public static User addUser(String name, String email) throws Exception {
        User user = new User();
        set(user, "username", name);
        set(user, "email", email);
        new DAOSession(User.TABLE_MAPPER).save(user);
        return user;
    }

    public static void set(Object o, String field, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    public static int freePort() throws Exception {
        // Port 0 makes the OS choose a free port. The socket is closed before returning, so the
        // caller gets a number that was free at that moment.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * A task with parameters region=East and amount=12, the output given as JSON and the users.
     */
    public static ScheduleTask task(String path, ShowType type, String output, String... users) throws Exception {
        ScheduleTask task = new ScheduleTask();
        task.setName("daily");
        task.setReportletPath(path);
        task.setShowType(type);
        task.setRepeatTimes("0");
        task.setFileClearCount(3);
        // Fixed values region=East and amount=12, which the tests look for in result folder names
        // and CSV text.
        task.setTaskParameters(TransmitParameters.parseJSON(new JSONArray("[{\"name\":\"region\",\"value\":\"East\"},{\"name\":\"amount\",\"value\":\"12\"}]")));
        task.setScheduledOutput(ScheduledOutput.analyzeJSON(new JSONObject(output)));
        // With no users the task has no user group at all. WriteReportletJobTest relies on this to
        // check that no result folder is made.
        if (users.length > 0) {
            task.setUserGroup(UserGroup.parseJson(JSONObject.create().put("users", new JSONArray(users))));
        }
        return task;
    }

    /**
     * Runs the job as Quartz would for a "run now" of the task.
     */
    public static void run(ReportletJob job, ScheduleTask task, Date fireTime) throws Exception {
        // The job is named after the task and grouped under its reportlet path. The task and the
        // path go into the job data map under fixed keys.
        JobDetail detail = new JobDetail(task.getName(), task.getReportletPath(), job.getClass());
        detail.getJobDataMap().put("__trigger_once__", task);
        detail.getJobDataMap().put("__reportletpath__", task.getReportletPath());
        // fireTime is used as both the fire time and the scheduled time, and the previous and next
        // fire times are null. JobExecutionContext gets no scheduler.
        TriggerFiredBundle bundle = new TriggerFiredBundle(detail, new SimpleTrigger("once", "g"), null, false, fireTime, fireTime, null, null);
        job.execute(new JobExecutionContext(null, bundle, job));
    }
}
