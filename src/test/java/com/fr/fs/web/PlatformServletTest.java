/*
 * Starts the platform server once for the whole class on an environment filled with
 * PlatformTestData. It then signs in four users and keeps each one's session cookie. Each test
 * calls a command under one user's cookie and checks either the users listed or the JSON, or that
 * the call is refused with 403. The static server and cookies are shared by all tests, so the
 * tests only read data and never change it.
 */
package com.fr.fs.web;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start and the four user-picker commands, called over HTTP after signing in.
 */
public class PlatformServletTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The four strings below hold each user's session cookie as name=value, ready for a Cookie
     * header.
     */
    private static Server server;
    private static String admin;
    private static String alice;
    private static String bob;
    private static String dave;

    @BeforeClass
    public static void start() throws Exception {
        String env = tmp.newFolder("env").getAbsolutePath();
        PlatformTestData.fill(env);
        // Port 0 lets the system pick a free port, which open reads back from the first connector.
        server = PlatformServer.start(env, 0);
        admin = signIn("admin", "admin");
        alice = signIn("alice", "a");
        bob = signIn("bob", "b");
        dave = signIn("dave", "d");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String signIn(String name, String password) throws Exception {
        HttpURLConnection conn = open("op=fs_load&cmd=login&fr_username=" + name + "&fr_password=" + password, null);
        assertEquals(200, conn.getResponseCode());
        // Keeps only the name=value part before the first ';' and drops attributes such as the
        // path.
        return conn.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static HttpURLConnection open(String query, String cookie) throws Exception {
        URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/platform?" + query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    private static String call(String query, String cookie) throws Exception {
        HttpURLConnection conn = open(query, cookie);
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void assertRefused(String query, String cookie) throws Exception {
        HttpURLConnection conn = open(query, cookie);
        assertEquals(403, conn.getResponseCode());
        // A refused call answers 403, and the error body names NoPrivilegeException.
        assertTrue(read(conn.getErrorStream()).contains("NoPrivilegeException"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * "username:inDepart" of each user, in the order given.
     */
    private static String members(String json) throws Exception {
        JSONArray users = new JSONArray(json);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // Names are separated by spaces, and a "+" follows each name whose object has an
            // inDepart key.
            sb.append(i > 0 ? " " : "").append(user.getString("username")).append(user.has("inDepart") ? "+" : "");
        }
        return sb.toString();
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        // A wrong password is refused, and a command sent without a session cookie is refused too.
        assertRefused("op=fs_load&cmd=login&fr_username=alice&fr_password=x", null);
        assertRefused("op=fs_set&cmd=auth_getfilterusers&departid=2&postid=1", null);
    }

    @Test
    public void filterUsersFlagsPositionAndRoleMembers() throws Exception {
        String q = "op=fs_set&cmd=auth_getfilterusers";
        // Department 2, post 1 is the Sales-Manager position that alice holds. Everyone is listed,
        // and only alice is flagged.
        assertEquals("admin alice+ bob carol dave", members(call(q + "&departid=2&postid=1", admin)));
        // addlist flags dave and dellist unflags alice. bob may call this through the Auditors
        // role.
        assertEquals("admin alice bob carol dave+", members(call(q + "&departid=2&postid=1&addlist=4&dellist=1", bob)));
        // postid -1 flags both Sales position holders, alice and bob. The keyword L leaves only
        // alice, bob and carol in the list.
        assertEquals("alice+ bob+ carol", members(call(q + "&departid=2&postid=-1&keyword=L", alice)));
        // depart decodes to [["1","2"]]. The list narrows to alice and bob, and bob is flagged as
        // the Auditors member.
        assertEquals("alice bob+", members(call(q + "&roleName=Auditors&depart=%5B%5B%221%22,%222%22%5D%5D", admin)));
        // [["-3"]] lists admin and dave, the two users who hold no position in the data.
        assertEquals("admin dave", members(call(q + "&roleName=Auditors&depart=%5B%5B%22-3%22%5D%5D", admin)));
        assertRefused(q + "&departid=2&postid=1", dave);
    }

    @Test
    public void filterForgedUsersFlagsForgedUsers() throws Exception {
        String q = "op=fs_set&cmd=auth_getfilterforgedusers";
        // carol and dave are the forged users in the data.
        assertEquals("admin alice bob carol+ dave+", members(call(q, admin)));
        // The depart filter leaves alice and bob, addlist flags alice, and dellist unflags dave.
        assertEquals("alice+ bob", members(call(q + "&depart=%5B%5B%221%22,%222%22%5D%5D&addlist=1&dellist=4", alice)));
        assertRefused(q, dave);
    }

    @Test
    public void userInfoPagesSortsAndLimitsToAuthorisedUsers() throws Exception {
        String q = "op=fs_set&cmd=auth_getalluserinfo";
        // startIdx 1 skips admin in username order, and count 2 stops after bob. total still
        // counts all five users.
        JSONObject page = new JSONObject(call(q + "&startIdx=1&count=2&sortBy=username&asc=true", admin));
        assertEquals(5, page.getInt("total"));
        JSONArray users = page.getJSONArray("users");
        assertEquals(2, users.length());
        assertEquals("alice", users.getJSONObject(0).getString("username"));
        // The department text is the department path, then "-" and the post, with a trailing
        // space.
        assertEquals("HQ,Sales-Manager ", users.getJSONObject(0).getString("depart"));
        assertEquals("Auditors", users.getJSONObject(1).getString("role"));
        // The keyword matches the example.com emails of alice and bob. Descending by depart puts
        // "HQ,Sales-Manager " before "HQ,Sales-Clerk ".
        page = new JSONObject(call(q + "&sortBy=depart&asc=false&keyword=example", admin));
        assertEquals("[alice, bob]", "[" + page.getJSONArray("users").getJSONObject(0).getString("username") + ", "
                + page.getJSONArray("users").getJSONObject(1).getString("username") + "]");
        // grade authority is on: bob manages the Sales department only
        assertEquals(2, new JSONObject(call(q, bob)).getInt("total"));
        // alice may call the filter commands but is refused this one.
        assertRefused(q, alice);
    }

    @Test
    public void forgedUserAuthIsTrimmedToTheCallersGrants() throws Exception {
        String q = "op=fs_set&cmd=auth_getforgeduserauth&id=3";
        // User 3 is carol. admin sees her entry row (type 0, id 100), her modules 16 and 18, and
        // both of her department/role rows.
        JSONObject all = new JSONObject(call(q, admin));
        JSONObject report = new JSONArray(all.getString("reports")).getJSONObject(0);
        assertEquals("0 100", report.getInt("type") + " " + report.getLong("id"));
        assertTrue(all.getString("modules").contains("16") && all.getString("modules").contains("18"));
        assertEquals(2, all.getJSONArray("depandcroles").length());
        // For alice, only module 18, which she also holds, is left; there are no reports and there
        // is one department/role entry.
        JSONObject trimmed = new JSONObject(call(q, alice));
        assertEquals("[{\"moduleid\":18}]", trimmed.getString("modules"));
        assertEquals("[]", trimmed.getString("reports"));
        assertEquals("[\"12\"]", trimmed.getJSONArray("depandcroles").toString());
        assertRefused(q, bob);
    }
}
