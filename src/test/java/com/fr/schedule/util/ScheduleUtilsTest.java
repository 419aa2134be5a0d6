/*
 * Checks ScheduleUtils helpers in a fresh environment in a temporary folder. The helpers cover
 * crossing parameter value sets, naming result files and folders, pruning old run folders, and
 * finding which result folder a request may see. The test helpers write small CSV data sets,
 * result configs and info files into the environment, so the code under test finds them as it
 * would on a server.
 */
package com.fr.schedule.util;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.impl.TableColumn;
import com.fr.json.JSONObject;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.ScheduleResultFile;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.task.model.UserGroup;
import com.fr.stable.ListMap;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServletRequest;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ScheduleUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File env;

    @Before
    public void setUp() throws Exception {
        env = tmp.newFolder("env");
        FRContext.setCurrentEnv(new Env(env.getPath()));
    }

    private static Map map(String key, Object value) {
        Map m = new HashMap();
        m.put(key, value);
        return m;
    }

    private void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void cartesian() {
        // The expected size is 2 × 3 = 6, with f as the outer loop and e as the inner one. Index 2
        // is f[0] combined with e[2], whose "a" of 3 replaces f's "a" of 1, so on a key clash the
        // second list wins. An empty second list gives an empty result.
        List f = Arrays.asList(map("a", "1"), map("a", "2"));
        List e = Arrays.asList(map("b", "1"), map("b", "2"), map("a", "3"));
        List result = ScheduleUtils.cartesian(f, e);
        assertEquals(6, result.size());
        assertEquals("3", ((Map) result.get(2)).get("a"));
        assertTrue(ScheduleUtils.cartesian(f, new ArrayList()).isEmpty());
    }

    @Test
    public void parameterSetsCrossDataSetsAndPairColumnsOfOne() throws Exception {
        // Data set T has two rows of two columns, and U has three rows of one column.
        write(new File(env, "resources/tabledata/T.csv"), "x1,y1\nx2,y2\n");
        write(new File(env, "resources/tabledata/U.csv"), "u1\nu2\nu3\n");
        Parameter[] parameters = new Parameter[]{
                new Parameter("a", "1"),
                new Parameter("x", new TableColumn("T", 0)),
                new Parameter("y", new TableColumn("T", 1)),
                new Parameter("u", new TableColumn("U", 0))
        };
        List<Map> sets = new ArrayList<Map>();
        ScheduleUtils.calculatorParameters(parameters, sets, new ArrayList<Parameter>());
        // The plain value is repeated in every set. x and y come from the same data set, so they
        // are paired row by row (x1 with y1) rather than crossed. T gives 2 combinations and U
        // gives 3, for 2 × 3 = 6 sets.
        assertEquals(6, sets.size());
        for (Map set : sets) {
            assertEquals("1", set.get("a"));
            assertEquals(((String) set.get("x")).substring(1), ((String) set.get("y")).substring(1));
        }
        // T is the outer loop. Sets 0 to 2 pair the first T row with u1, u2 and u3, and set 3
        // starts the second T row.
        assertEquals("u3", sets.get(2).get("u"));
        assertEquals("x2", sets.get(3).get("x"));
    }

    @Test
    public void fileNaming() throws Exception {
        // The expected name follows the order of insertion.
        Map params = new ListMap();
        params.put("area", "east");
        params.put("blank", "");
        params.put("showType", "1");
        params.put("time", "10:30*");
        params.put("none", null);
        // Empty and null values and showType are left out. Each kept pair becomes key_value, and
        // pairs are joined by ';'. A colon becomes a full-width colon and '*' is dropped.
        assertEquals("area_east;time_10：30", ScheduleUtils.mapToFileName(params));
        // Each sheet name gets a trailing underscore, and the list goes in brackets after the base
        // name.
        assertEquals("r_[a_,b_]", ScheduleUtils.createOutputReportName("r", new String[]{"a", "b"}));

        File timeDir = ScheduleUtils.getTaskTimeDirFile(new FileRepository(), "t",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 10:30"));
        // Results go to schedule/<task>/<date>/<HHmm> under the environment.
        assertEquals(new File(env, "schedule/t/2026-03-04/1030"), timeDir);
        // An attachment gets its time folder in brackets. A file in the public result directory
        // keeps its plain name.
        assertEquals("report[1030].pdf", ScheduleUtils.dealWithAttachmentFileName(new File(timeDir, "report.pdf")));
        File publicFile = new File(new File(timeDir, ScheduleConstants.PUBLIC_RESULT_DIRECTORY), "report.pdf");
        assertEquals("report.pdf", ScheduleUtils.dealWithAttachmentFileName(publicFile));

        write(new File(timeDir, "r.pdf"), "x");
        // r.pdf already exists, so another name is returned, and that file is not created.
        File other = ScheduleUtils.generateUnExistFile(timeDir, ".pdf", "r");
        assertNotEquals("r.pdf", other.getName());
        assertFalse(other.exists());
    }

    private ScheduleTask task(String name) throws Exception {
        ScheduleTask task = new ScheduleTask();
        task.setName(name);
        // Empty JSON for the output and the user group is enough for deleteTaskFile.
        task.setScheduledOutput(ScheduledOutput.analyzeJSON(JSONObject.create()));
        task.setUserGroup(UserGroup.parseJson(JSONObject.create()));
        return task;
    }

    @Test
    public void cleanUpKeepsTheLatestRuns() throws Exception {
        File taskDir = new FileRepository().getTaskDirFile("t");
        String[] runs = {"2026-01-01/0800", "2026-01-01/0900", "2026-01-02/0800"};
        for (String run : runs) {
            assertTrue(new File(taskDir, run).mkdirs());
        }
        // With a limit of 2, the oldest of the three runs across both date folders is deleted. A
        // task with no folder at all passes without error.
        ScheduleUtils.deleteTaskFile(task("t"), 2);
        ScheduleUtils.deleteTaskFile(task("not run yet"), 2);
        assertFalse(new File(taskDir, runs[0]).exists());
        assertTrue(new File(taskDir, runs[1]).exists());
        assertTrue(new File(taskDir, runs[2]).exists());
    }

    private File writeResults() throws Exception {
        File time = new FileRepository().getTaskDirFile("t/2026-03-04/1030");
        // A time folder holds resultconfig.xml, plus a public directory with info.xml and a .cpr
        // result.
        write(new File(time, "resultconfig.xml"), "<ResultConfig reportletPath=\"a.cpt\"/>");
        write(new File(time, ScheduleConstants.PUBLIC_RESULT_DIRECTORY + "/info.xml"), "<Info/>");
        write(new File(time, ScheduleConstants.PUBLIC_RESULT_DIRECTORY + "/a.cpr"), "x");
        return time;
    }

    /**
     * Every request method returns null, so the request carries no signed-in user.
     */
    private static HttpServletRequest noLogin() {
        return (HttpServletRequest) Proxy.newProxyInstance(ScheduleUtilsTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
    }

    @Test
    public void resultLookUp() throws Exception {
        File time = writeResults();
        assertTrue(ScheduleUtils.hasTask("t"));
        assertFalse(ScheduleUtils.hasTask("none"));
        // template privileges are checked (the default) and nobody signed in: public results exist but are not shown
        ScheduleResultFile hidden = ScheduleUtils.getResultPath(noLogin(), "t", "alice");
        assertTrue(hidden.isHasResult());
        assertEquals(0, hidden.getResultFolders().length);

        // An info.xml in a user's own folder makes that folder the result shown to this user,
        // instead of the public one.
        write(new File(time, "alice/info.xml"), "<Info/>");
        ScheduleResultFile own = ScheduleUtils.getResultPath(noLogin(), "t", "alice");
        assertEquals(1, own.getResultFolders().length);
        assertEquals(new File(time, "alice"), own.getResultFolders()[0]);
        // The time string joins the date and time folder names. The public .cpr for template "a"
        // is picked from the given folders.
        File shown = ScheduleUtils.getCurrentShowResFile("a", ScheduleConstants.PUBLIC_RESULT_DIRECTORY, "202603041030", "t",
                own.getResultFolders());
        assertEquals(new File(time, ScheduleConstants.PUBLIC_RESULT_DIRECTORY + "/a.cpr"), shown);
    }

    @Test
    public void publicResultsShownWithoutTemplatePrivileges() throws Exception {
        // With this privilege setting, the public folder is returned even though nobody is signed
        // in.
        write(new File(env, "resources/privilege.xml"), "<PrivilegeManager privilegeFilterType=\"0\"/>");
        File time = writeResults();
        ScheduleResultFile shown = ScheduleUtils.getResultPath(noLogin(), "t", "alice");
        assertEquals(new File(time, ScheduleConstants.PUBLIC_RESULT_DIRECTORY), shown.getResultFolders()[0]);
    }
}
