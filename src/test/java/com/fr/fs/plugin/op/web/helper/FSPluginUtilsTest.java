/*
 * Tests FSPluginUtils and PluginsReaderForWeb against a local PluginStoreSite that serves a
 * temporary store folder. Class-level setup makes a temporary WEB-INF current, installs com.a 1.0
 * (price 0) and com.b 2.0 (price 10), and gives the store com.a 1.1 and com.b 2.0 plus shop
 * scripts at VERSION=2. It then points sitecenter.properties at the running site. All of this is
 * static and shared by every test, so a test that rewrites sitecenter.properties writes it back in
 * finally. tearDown stops the site and restores user.dir.
 */
package com.fr.fs.plugin.op.web.helper;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.PluginVerifyException;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.plugin.store.PluginStoreSite;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FSPluginUtilsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File env;
    private static File store;
    private static PluginStoreSite site;
    private static String userDir;

    @BeforeClass
    public static void setUp() throws Exception {
        // env is not created here; write makes its folders as files go in. Its parent "web" folder
        // is where the shop scripts get installed.
        env = new File(tmp.getRoot(), "web/WEB-INF");
        store = tmp.newFolder("store");
        FRContext.setCurrentEnv(new Env(env.getPath()));
        // The original user.dir is saved before it is changed, so tearDown can put it back for the
        // rest of the JVM.
        userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", tmp.getRoot().getPath());
        plugin(new File(env, "plugins/a"), "com.a", "Alpha", "1.0", "0");
        plugin(new File(env, "plugins/b"), "com.b", "Beta", "2.0", "10");
        plugin(new File(store, "plugins/a1"), "com.a", "Alpha", "1.1", "0");
        plugin(new File(store, "plugins/b"), "com.b", "Beta", "2.0", "10");
        write(new File(store, "shop/fs/scripts/plugin.html"), "<html>store</html>");
        write(new File(store, "shop/fs/scripts/store.properties"), "VERSION=2");
        // The site is given 0 as its port; the port it really uses is read later through getPort.
        site = new PluginStoreSite(store, 0);
        site.start();
        // This must run after site.start, because the rewritten URLs need the port the site got.
        writeSiteCenter();
    }

    private static void writeSiteCenter() throws Exception {
        // Reads the sitecenter.properties shipped on the classpath and swaps "localhost:8091" for
        // the local site's port, so every store URL in it reaches the test store.
        String shipped = new String(Files.readAllBytes(Paths.get(FSPluginUtilsTest.class.getResource("/com/fr/general/sitecenter.properties").toURI())), "UTF-8");
        write(new File(env, "resources/sitecenter.properties"), shipped.replace("localhost:8091", "localhost:" + site.getPort()));
    }

    @AfterClass
    public static void tearDown() {
        site.stop();
        System.setProperty("user.dir", userDir);
    }

    /**
     * Each plugin.xml allows env versions from 8.0 up. The price decides the deadline checks: "0"
     * gives "Permanent", "10" gives today's date and is_available false.
     */
    private static void plugin(File dir, String id, String name, String version, String price) throws Exception {
        write(new File(dir, "plugin.xml"), "<plugin><id>" + id + "</id><name>" + name + "</name><version>" + version
                + "</version><env-version>[8.0,)</env-version><price>" + price + "</price></plugin>");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
    }

    @Test
    public void readPluginsForUpdateGivesThePluginTheStoreHasNewer() throws Exception {
        // The store holds a newer com.a (1.1 over 1.0) but the same com.b 2.0, so only com.a needs
        // an update.
        assertArrayEquals(new String[]{"com.a"}, PluginsReaderForWeb.readPluginsForUpdate());
    }

    @Test
    public void aStoreAnswering404EndsInTheReadErrorAnUnreachableOneKeepsTheLastIds() throws Exception {
        // The first call reads a fresh list, which the unreachable-store case below is expected to
        // hand back unchanged.
        PluginsReaderForWeb.readPluginsForUpdate();
        // Opening a socket on a free port and closing it leaves a port where nothing listens, so
        // the connection fails instead of answering.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        write(new File(env, "resources/sitecenter.properties"), "plugin.update=http://localhost:" + closed.getLocalPort() + "/plugin/update\n");
        assertArrayEquals(new String[]{"com.a"}, PluginsReaderForWeb.readPluginsForUpdate());
        // This store is reachable but answers under a path it does not serve, and that case must
        // end in the read error instead of the last ids.
        write(new File(env, "resources/sitecenter.properties"), "plugin.update=http://localhost:" + site.getPort() + "/none/update\n");
        try {
            PluginsReaderForWeb.readPluginsForUpdate();
            fail();
        } catch (Exception e) {
            assertEquals("Failed to read the plugin list", e.getMessage());
        } finally {
            writeSiteCenter();
        }
    }

    @Test
    public void installedPluginsToJSON() throws Exception {
        // Index 0 is com.a and index 1 is com.b, the same order transPluginsToString shows below.
        JSONObject free = FSPluginUtils.pluginToJSONObject(PluginManager.getContexts().get(0));
        assertEquals("Permanent", free.optString("deadline"));
        assertEquals("[8.0,)", free.optString("envversion"));
        JSONObject paid = FSPluginUtils.pluginToJSONObject(PluginManager.getContexts().get(1));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), paid.optString("deadline"));
        assertEquals("false", paid.optString("is_available"));
        assertEquals("[{\"id\":\"com.a\",\"version\":\"1.0\"},{\"id\":\"com.b\",\"version\":\"2.0\"}]",
                FSPluginUtils.transPluginsToString(PluginManager.getContexts()));
        // The marker text is the id and version joined by "_", here "com.b" and "2.0".
        PluginMarker marker = FSPluginUtils.createPluginMarker("com.b_2.0");
        assertEquals("Beta", PluginManager.getContext(marker).getName());
    }

    @Test
    public void storeLookUps() throws Exception {
        assertEquals("1.1", FSPluginUtils.getLatestPluginInfo("com.a").optString("version"));
        // The total for a list is the sum of the single totals, checked at 224. It drops to -1 as
        // soon as any task names a plugin the store lacks, even when other tasks are known.
        int a = FSPluginUtils.getTotalDependenceLength(Collections.singletonList(task("com.a", "1.1")));
        int b = FSPluginUtils.getTotalDependenceLength(Collections.singletonList(task("com.b", "2.0")));
        assertTrue(a > 0 && b > 0);
        assertEquals(a + b, FSPluginUtils.getTotalDependenceLength(Arrays.asList(task("com.a", "1.1"), task("com.b", "2.0"))));
        assertEquals(-1, FSPluginUtils.getTotalDependenceLength(Arrays.asList(task("com.a", "1.1"), task("com.gone", "1.0"))));
        assertEquals(-1, FSPluginUtils.getTotalDependenceLength(Collections.singletonList(task("com.unknown", "1.0"))));
    }

    private static PluginTask task(String id, String version) {
        return new PluginTask(PluginMarker.create(id, version), PluginMarker.create(id, version));
    }

    @Test
    public void shopScriptsDownloadInstallAndUpdateCheck() throws Exception {
        JSONObject plugin = new JSONObject();
        // Before any install the shop resource reads "need_install". A shop name the store has no
        // folder for ("none") fails with PluginVerifyException, while "fs" matches shop/fs.
        FSPluginUtils.checkShopResourceExist(plugin);
        assertEquals("need_install", plugin.optString("shopResource"));
        try {
            FSPluginUtils.downloadShopScripts("none");
            fail();
        } catch (PluginVerifyException e) {
            assertEquals("Cannot connect to the plugin store server", e.getMessage());
        }
        FSPluginUtils.downloadShopScripts("fs");
        // The install puts both scripts/plugin.html and plugin.html into the web folder above
        // WEB-INF. After that, the resource field is empty.
        FSPluginUtils.installShopScripts();
        File web = env.getParentFile();
        assertTrue(new File(web, "scripts/plugin.html").isFile());
        assertTrue(new File(web, "plugin.html").isFile());
        plugin = new JSONObject();
        FSPluginUtils.checkShopResourceExist(plugin);
        assertEquals("", plugin.optString("shopResource"));
        // The store's VERSION moves from 2 to 3 while the installed copy stays at 2, which makes
        // checkShopUpdate report "need_update".
        write(new File(store, "shop/fs/scripts/store.properties"), "VERSION=3");
        FSPluginUtils.checkShopUpdate(plugin);
        assertEquals("need_update", plugin.optString("shopResource"));
    }

    @Test
    public void versionFilterKeepsThePluginsForTheCurrentVersion() throws Exception {
        // Of the seven env versions, "[8.0,9.0)", "8", "[,8.0]" and "" are kept, in input order.
        // "(8.0,]", "8.0.1" and "[7.0,8.0)" are dropped.
        JSONArray plugins = new JSONArray("[{\"envversion\":\"[8.0,9.0)\"},{\"envversion\":\"(8.0,]\"},{\"envversion\":\"8\"},"
                + "{\"envversion\":\"[,8.0]\"},{\"envversion\":\"8.0.1\"},{\"envversion\":\"\"},{\"envversion\":\"[7.0,8.0)\"}]");
        JSONArray kept = FSPluginUtils.filterPluginsFromVersion(plugins);
        assertEquals("[{\"envversion\":\"[8.0,9.0)\"},{\"envversion\":\"8\"},{\"envversion\":\"[,8.0]\"},{\"envversion\":\"\"}]", kept.toString());
    }

    @Test
    public void taskMessages() {
        assertEquals("", FSPluginUtils.getMessageByErrorCode(PluginErrorCode.None));
        assertEquals("FR-Plugin_Error_Network_Error", FSPluginUtils.getInterKeyByErrorCode(PluginErrorCode.NetworkError));
        // A parent result holding one successful and one failed child. The success line names the
        // installed plugin by its name "Alpha". The failure names the unknown com.x by id,
        // followed at once by its error text with no separator.
        PluginTaskResult result = new PluginTaskResult(null, PluginErrorCode.NetworkError,
                new PluginTaskResult(task("com.a", "1.0"), PluginErrorCode.None),
                new PluginTaskResult(task("com.x", "2.0"), PluginErrorCode.NetworkError));
        assertEquals("Alpha\ncom.xThe plugin store cannot be reached", FSPluginUtils.getSuccessInfo(result));
        // A result with no task and no children still yields non-empty text.
        assertFalse(FSPluginUtils.getSuccessInfo(new PluginTaskResult(null, PluginErrorCode.NetworkError)).isEmpty());
    }
}
