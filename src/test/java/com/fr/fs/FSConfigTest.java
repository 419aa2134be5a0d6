/*
 * Tests FSConfig, the platform settings kept in resources/fsconfig.xml under the current
 * environment. The tests cover reading and rewriting that file, serving it to another thread while
 * the environment changes, and building home page parameters from stored platform data. They also
 * cover moving device bindings into a table, switching the user data source and its caches, and
 * the login user lists. Each test sets its own temporary folder as the environment before reaching
 * FSConfig through getInstance or getProviderInstance.
 */
package com.fr.fs;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.control.LoginUserControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.web.PlatformTestData;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.db.PlatformXDB;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FSConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets a value in each section; assertSettings checks a selection, and the rewrite has to keep
     * the rest as well, such as the Report path.
     */
    private static final String XML = "<fsconfig useFS=\"true\" isSyncTransferred=\"false\" mobileDeviceBinding=\"true\">"
            + "<systemManagerFavoriteAndADHOCReport><Report path=\"a.cpt\"/></systemManagerFavoriteAndADHOCReport>"
            + "<UserDevice username=\"bob\"><Device macAddress=\"m1\" deviceName=\"pad\" passed=\"true\"/></UserDevice>"
            + "<AuthenticateObjectType class=\"com.fr.fs.auth.DefaultAuthenticateObjectType\"/>"
            + "<SystemAttr systemName=\"Reports\"/><AuthorizeAttr gradeAuthority=\"true\"/><UerDataControl type=\"1\"/>"
            + "<fstheme name=\"blue\"/><SystemStyle colorScheme=\"2\"/><DatabaseAdapterAttr adapted=\"true\"/>"
            + "<Login heartbeat=\"true\"/><UpgradeProgressAttr progress=\"3\"/><BITemplatePrivilege enabled=\"true\"/>"
            + "<Plugin pluginId=\"p1\"/></fsconfig>";

    private String env() throws Exception {
        String env = tmp.newFolder("env").getAbsolutePath();
        FRContext.setCurrentEnv(new Env(env));
        return env;
    }

    /**
     * Reads the whole file as UTF-8 so that two writes can be compared as text.
     */
    private static String text(String env) throws Exception {
        RandomAccessFile file = new RandomAccessFile(new File(env, "resources/fsconfig.xml"), "r");
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        return new String(bytes, "UTF-8");
    }

    private static void assertSettings(FSConfig config) throws Exception {
        assertTrue(config.isUseFS() && config.isMobileDeviceBinding() && !config.isSyncTransferred());
        assertEquals("pad", config.getUserDevice("bob").getDeviceInfoList().get(0).getDeviceName());
        assertTrue(config.getAuthorizeAttr().isGradeAuthority() && config.getDatabaseAdapterAttr().isAdapted());
        assertTrue(config.getLoginConfig().isHeartbeat());
        // UerDataControl type="1" in the file comes back as control type 1.
        assertEquals(1, config.getControl().getControlType());
        assertEquals("{\"name\":\"blue\"}", config.getTheme().createJSONObject().toString());
        assertEquals("p1", config.getLoginPluginId());
    }

    @Test
    public void settingsWrittenThenReadAreTheSame() throws Exception {
        String env = env();
        new File(env, "resources").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(env, "resources/fsconfig.xml"));
        out.write(XML.getBytes("UTF-8"));
        out.close();
        assertSettings(FSConfig.getInstance());
        // The first write normalises the hand-written XML. Reading that output again and writing
        // once more must give identical text, so reading and writing keep every section.
        assertTrue(FSConfig.getInstance().writeResource());
        String written = text(env);
        // A new Env over the same folder, so the settings are checked again after being read back
        // from the written file.
        FRContext.setCurrentEnv(new Env(env));
        assertSettings(FSConfig.getInstance());
        assertTrue(FSConfig.getInstance().writeResource());
        assertEquals(written, text(env));
        // The Report entry survives even though assertSettings does not check it.
        assertTrue(written.contains("<Report path=\"a.cpt\""));
    }

    @Test
    public void aCallerDuringAnEnvironmentChangeGetsTheReadSettings() throws Exception {
        String env = env();
        new File(env, "resources").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(env, "resources/fsconfig.xml"));
        out.write("<fsconfig useFS=\"true\"/>".getBytes("UTF-8"));
        out.close();
        // The latch serves only as a stop signal: the caller loops while its count is 1.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger unread = new AtomicInteger();
        // The caller keeps asking for the provider while the main thread replaces the environment
        // twenty times. It counts each time it gets no provider, or one with useFS false. The file
        // sets useFS true, so any count means a caller saw settings not yet read from the file.
        Thread caller = new Thread() {
            public void run() {
                while (done.getCount() > 0) {
                    FSConfigProvider provider = FSConfig.getProviderInstance();
                    if (provider == null || !((FSConfig) provider).isUseFS()) {
                        unread.incrementAndGet();
                    }
                }
            }
        };
        caller.start();
        for (int i = 0; i < 20; i++) {
            FRContext.setCurrentEnv(new Env(env));
            FSConfig.getProviderInstance();
        }
        done.countDown();
        // join waits until the caller has seen the latch at zero, so unread no longer changes when
        // asserted.
        caller.join();
        assertEquals(0, unread.get());
    }

    @Test
    public void homePageParametersComeFromTheStoredData() throws Exception {
        String env = tmp.newFolder("env").getAbsolutePath();
        PlatformTestData.fill(env);
        // For user "alice" with id 1, the map holds JSON arrays and strings; roots is a JSON
        // string and is parsed before checking.
        Map<String, Object> map = FSConfig.getInstance().getFSParaMap("alice", 1);
        assertEquals("HQ,Sales-Manager", ((JSONArray) map.get("position")).getJSONObject(0).getString("text"));
        assertEquals("[]", map.get("srole").toString());
        assertEquals(false, map.get("isAdmin"));
        assertEquals(false, map.get("hasRegistePrivilege"));
        JSONArray modules = new JSONObject((String) map.get("roots")).getJSONArray("modules");
        // Joins module count, first id and first name into one string, so one assertion covers all
        // three: one module, id 18, "privilege".
        assertEquals("1 18 privilege", modules.length() + " " + modules.getJSONObject(0).getLong("id") + " " + modules.getJSONObject(0).getString("name"));
        assertEquals("{\"name\":\"blue\"}", map.get("theme").toString());
        assertEquals("true", map.get("gradeAuthority"));
        assertEquals("http://localhost:8091/register", map.get("registerUrl"));
        assertEquals("[]", map.get("supportModules").toString());
        assertEquals(false, map.get("isTableDataUser"));
        // "admin" with id -999 is reported as admin with the "Super manager" role, and its root
        // info lists 14 modules against alice's one.
        Map<String, Object> admin = FSConfig.getInstance().getFSParaMap("admin", -999);
        assertEquals(true, admin.get("isAdmin"));
        assertEquals("[\"Super manager\"]", admin.get("srole").toString());
        assertEquals(14, FSConfig.getInstance().getRootInfo(-999).getJSONArray("modules").length());
    }

    @Test
    public void deviceBindingsMoveIntoTheDeviceTable() throws Exception {
        String env = env();
        FSConfig config = FSConfig.getInstance();
        // Two bindings for zoe with different mac addresses are both kept; adam is added as a
        // ready-made UserDevice.
        config.addUserDevice("zoe", new DeviceInfo("m1", "phone", true));
        config.addUserDevice("zoe", new DeviceInfo("m2", "pad", false));
        config.addUserDevice("adam", new UserDevice("adam", new DeviceInfo("m3", "pc", true)));
        JSONObject sorted = config.getSortedUserDeviceJSONObject();
        // The sorted form orders users by name, so adam comes before zoe.
        assertTrue(sorted.toString().startsWith("{\"adam\":"));
        assertEquals(2, sorted.getJSONArray("zoe").length());
        // Within a user, bindings keep the order they were added, so m2 "pad" is second.
        assertEquals("pad", config.getUserDeviceJSONObject().getJSONArray("zoe").getJSONObject(1).getString("deviceName"));
        // Moving the bindings empties the in-memory list, rewrites the file without a UserDevice
        // element and leaves both of zoe's rows in FR_T_USER_DEVICE.
        config.transferDeviceInfo();
        assertTrue(config.getUserDeviceList().isEmpty());
        assertFalse(text(env).contains("UserDevice"));
        Connection conn = PlatformXDB.getDB().createConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM FR_T_USER_DEVICE WHERE USERNAME = 'zoe'");
        rs.next();
        assertEquals(2, rs.getInt(1));
        conn.close();
    }

    @Test
    public void switchingTheUserSourceAndClearingDropTheCaches() throws Exception {
        String env = tmp.newFolder("env").getAbsolutePath();
        PlatformTestData.fill(env);
        FSConfig config = FSConfig.getInstance();
        // User 4 has no privilege on module 9. After a row is inserted directly, the answer is
        // still false, because the privilege is served from a cache.
        assertFalse(UserControl.getInstance().hasModulePrivilege(4, 9));
        PlatformTestData.execute("INSERT INTO FR_T_USER_MODULE_PRIVILEGE (ID, MODULEID, USERID) VALUES (10, 9, 4)");
        assertFalse(UserControl.getInstance().hasModulePrivilege(4, 9));
        // Switching to the table data control returns true, rebuilds the cache so the module 9 row
        // is seen, and saves the switch to the file as UerDataControl type 1.
        assertTrue(config.setControl(TableDataDAOControl.getInstance()));
        // the cache is rebuilt once the switch is done, so a row added after it is not seen yet
        PlatformTestData.execute("INSERT INTO FR_T_USER_MODULE_PRIVILEGE (ID, MODULEID, USERID) VALUES (11, 12, 4)");
        assertTrue(UserControl.getInstance().hasModulePrivilege(4, 9));
        assertFalse(UserControl.getInstance().hasModulePrivilege(4, 12));
        assertTrue(text(env).contains("<UerDataControl type=\"1\""));
        // clearCache drops the cached privileges, so the row for module 12 added after the switch
        // now counts.
        config.clearCache();
        assertTrue(UserControl.getInstance().hasModulePrivilege(4, 12));
    }

    @Test
    public void loginUserListsStayAsTheyAreUnderTheLicence() throws Exception {
        PlatformTestData.fill(tmp.newFolder("env").getAbsolutePath());
        // After alice is added with type 1, reinitialising types 1 and 2 leaves one FS login user
        // and no mobile ones, so neither call adds or moves users.
        LoginUserControl.addLoginUser(new LoginUser("alice", 1));
        FSConfig.getInstance().initLoginUserListByType(1);
        FSConfig.getInstance().initLoginUserListByType(2);
        assertEquals(1, LoginUserControl.getFSLoginUserList().size());
        assertTrue(LoginUserControl.getMobileLoginUserList().isEmpty());
    }
}
