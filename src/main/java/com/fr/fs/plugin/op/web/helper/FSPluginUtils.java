/*
 * Helpers for a web plugin-management page. They turn local plugin contexts into JSON for the
 * page, query site-center endpoints (plugin search, download sizes, store scripts, store version)
 * and build readable messages from plugin task results. Store-page scripts arrive as a zip that
 * downloadShopScripts writes to one fixed temp path, and installShopScripts must run afterwards to
 * unzip it into the web report path and copy scripts/plugin.html up to the root.
 * checkShopResourceExist reads that same layout to mark a plugin JSON object as needing install or
 * update. All members are static and there is no mutable state.
 */
package com.fr.fs.plugin.op.web.helper;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.general.SiteCenter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.PluginStoreConstants;
import com.fr.plugin.PluginVerifyException;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.basic.version.VersionIntervalFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FSPluginUtils {

    /**
     * Evaluated once, when the class is first loaded, so it reflects whichever env is current at
     * that moment and never follows later env changes.
     */
    public static final String DOWNLOAD_PATH = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "/cache"});
    public static final String TEMP_FILE = "temp.zip";
    public static final String CONNECTION_404 = "404";
    public static final int BYTES_NUM = 1024;

    private static final String ERROR_CODE_I18N_PREFIX = "FR-Plugin_Error_";
    /**
     * Resolves to user.dir/download/temp.zip; download and install share this path, so install
     * unpacks whatever the last download wrote.
     */
    private static final String SCRIPT_DOWNLOAD_PATH = StableUtils.pathJoin(new String[]{System.getProperty("user.dir") + "/download", TEMP_FILE});
    private static final String LATEST = "latest";

    /**
     * If any put fails, the error is logged and the partly filled object is returned rather than
     * thrown.
     */
    public static JSONObject pluginToJSONObject(PluginContext pluginContext) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", pluginContext.getID());
            jo.put("name", pluginContext.getName());
            jo.put("version", pluginContext.getVersion());
            jo.put("envversion", pluginContext.getEnvVersion());
            jo.put("description", pluginContext.getDescription());
            jo.put("changenotes", pluginContext.getChangeNotes());
            jo.put("vendor", pluginContext.getVendor());
            jo.put("price", pluginContext.getPrice());
            jo.put("jartime", pluginContext.getRequiredJarTime());
            jo.put("active", pluginContext.isActive());
            jo.put("hidden", pluginContext.isHidden());
            jo.put("is_free", pluginContext.isFree());
            jo.put("is_jar_damaged", pluginContext.isLicDamaged());
            jo.put("is_available", pluginContext.isAvailable());
            jo.put("left_time", pluginContext.getLeftDays());
            jo.put("is_trial", pluginContext.isOnTrial());
            jo.put("deadline", getDeadline(pluginContext));
            jo.put("register_failed", pluginContext.isRegisterFailed());
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    /**
     * Integer.MAX_VALUE left days means no expiry and yields localized text; otherwise today plus
     * leftDays is formatted as yyyy-MM-dd, e.g. 30 gives the date thirty days ahead and a negative
     * count gives a past date.
     */
    private static String getDeadline(PluginContext pluginContext) {
        int leftDays = pluginContext.getLeftDays();
        if (leftDays == Integer.MAX_VALUE) {
            return Inter.getLocText("FR-Plugin-Store_Permanent");
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        cal.add(Calendar.DATE, leftDays);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Expects "id_version": "a_1.0" gives ("a", "1.0"), pieces after the second are ignored, and a
     * string without "_" throws ArrayIndexOutOfBoundsException.
     */
    public static PluginMarker createPluginMarker(String marker) {
        String[] ss = marker.split("_");
        return PluginMarker.create(ss[0], ss[1]);
    }

    /**
     * Only the first entry of the response's "result" array is returned to the caller.
     */
    public static JSONObject getLatestPluginInfo(String id) throws Exception {
        String text = "";
        String url = SiteCenter.getInstance().acquireUrlByKind("plugin.searchAPI");

        if (StringUtils.isNotEmpty(url)) {
            StringBuilder fullURL = new StringBuilder(url);
            if (StringUtils.isNotBlank(id)) {
                // A blank id sends the search with no keyword.
                fullURL.append("?keyword=").append(id);
            }
            try {
                HttpClient client = new HttpClient(fullURL.toString());
                client.asGet();
                text = client.getResponseText();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
                // Rethrown after logging so callers see the network failure.
                throw e;
            }
        } else {
            // With no search URL configured, the literal "404" is what reaches the JSON parser
            // below.
            text = CONNECTION_404;
        }
        JSONObject jsonObject = new JSONObject(text);

        JSONArray jarray = jsonObject.getJSONArray("result");
        JSONObject whole = (JSONObject) jarray.get(0);
        return whole;

    }

    /**
     * Produces e.g. [{"id":"a","version":"1.0"}]; PluginsReaderForWeb sends this string as its
     * "plugins" request argument.
     */
    public static String transPluginsToString(List<PluginContext> list) throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (PluginContext pc : list) {
            JSONObject jo = new JSONObject();
            jo.put("id", pc.getID());
            jo.put("version", pc.getVersion());
            jsonArray.put(jo);
        }
        return jsonArray.toString();
    }

    /**
     * Sums the content length of each task's download, looking up the URL with the plugin id as
     * the site-center kind; the first non-200 response returns -1 at once, so -1 means the total
     * is unknown.
     */
    public static int getTotalDependenceLength(List<PluginTask> pluginTasks) {
        int totalLength = 0;
        for (int i = 0; i < pluginTasks.size(); i++) {
            PluginMarker marker = pluginTasks.get(i).getMarker();
            HttpClient connection = new HttpClient(SiteCenter.getInstance().acquireUrlByKind(marker.getPluginID()));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            totalLength += connection.getContentLength();
        }

        return totalLength;
    }

    public static String getMessageByErrorCode(PluginErrorCode errorCode) {
        // None maps to an empty string so a successful entry shows just the plugin name.
        if (errorCode == PluginErrorCode.None) {
            return "";
        }

        return Inter.getLocText(getInterKeyByErrorCode(errorCode));
    }

    /**
     * Key is the prefix plus the code's description, e.g. a description "X" gives
     * "FR-Plugin_Error_X".
     */
    public static String getInterKeyByErrorCode(PluginErrorCode errorCode) {
        return ERROR_CODE_I18N_PREFIX + errorCode.getDescription();
    }

    /**
     * Builds one newline-separated line per entry of result.asList(): the target plugin's name (or
     * its id when no context is registered for the target marker) followed by the error message,
     * or just the message when the entry has no task.
     */
    public static String getSuccessInfo(PluginTaskResult result) {
        StringBuilder sb = new StringBuilder();
        for (PluginTaskResult re : result.asList()) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            PluginTask task = re.getCurrentTask();
            if (task == null) {
                sb.append(getMessageByErrorCode(re.errorCode()));
            } else {
                PluginMarker toMarker = task.getToMarker();
                PluginContext context = PluginManager.getContext(toMarker);
                if (context != null) {
                    sb.append(context.getName()).append(getMessageByErrorCode(re.errorCode()));
                } else {
                    sb.append(toMarker.getPluginID()).append(getMessageByErrorCode(re.errorCode()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Resolves the real download URL through getDownloadPath, then streams the body to
     * SCRIPT_DOWNLOAD_PATH, overwriting any earlier zip; a non-200 response throws
     * PluginVerifyException instead.
     */
    public static void downloadShopScripts(String id) throws Exception {
        HttpClient connection = new HttpClient(getDownloadPath(id));
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getResponseStream();
            FileOutputStream fos = null;
            try {
                // Creates the target file and its folders first so opening the output stream
                // cannot fail on a missing directory.
                StableUtils.makesureFileExist(new File(SCRIPT_DOWNLOAD_PATH));
                fos = new FileOutputStream(SCRIPT_DOWNLOAD_PATH);
                int num = 0;
                byte[] b = new byte[BYTES_NUM];
                // Copying stops when read returns 0 or -1, and only the num bytes actually read
                // are written.
                while ((num = inputStream.read(b)) > 0) {
                    fos.write(b, 0, num);
                    b = new byte[BYTES_NUM];
                }
                fos.flush();
            } finally {
                inputStream.close();
                if (fos != null) {
                    fos.close();
                }
            }
        } else {
            throw new PluginVerifyException(Inter.getLocText("FR-Designer-Plugin_Connect_Server_Error"));
        }
    }

    /**
     * Asks the shop.plugin.scripts endpoint for the zip URL of this id and reads the "result"
     * string.
     */
    private static String getDownloadPath(String id) throws Exception {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("id", id);
        HttpClient connection = new HttpClient(SiteCenter.getInstance().acquireUrlByKind("shop.plugin.scripts"), args);
        connection.asGet();
        String text = connection.getResponseText();
        JSONObject json = new JSONObject(text);
        String url = json.optString("result");
        final String charset = "UTF-8";
        // Decoded twice, so a doubly encoded value such as %2520 becomes %20 and then a space.
        return URLDecoder.decode(URLDecoder.decode(url, charset), charset);
    }

    /**
     * Must follow downloadShopScripts, since it unpacks the zip that method wrote.
     */
    public static void installShopScripts() {
        IOUtils.unzip(new File(SCRIPT_DOWNLOAD_PATH), FRContext.getCurrentEnv().getWebReportPath());
        copyMainFile();
    }

    /**
     * Copies scripts/plugin.html to plugin.html in the web report root, overwriting it; a missing
     * source does nothing and I/O errors are only logged.
     */
    private static void copyMainFile() {
        String path = FRContext.getCurrentEnv().getWebReportPath();
        String target = "plugin.html";
        String oldPath = StableUtils.pathJoin(new String[]{path, "/scripts/plugin.html"});
        String newPath = StableUtils.pathJoin(new String[]{path, target});
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[BYTES_NUM];
                    int bt = 0;
                    while ((bt = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, bt);
                    }
                    fs.flush();
                } finally {
                    if (fs != null) {
                        fs.close();
                    }
                    inStream.close();
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Sets "shopResource" to need_install when scripts/plugin.html is absent; otherwise makes sure
     * the root copy exists and asks the server about updates, leaving the key unset when
     * everything is current.
     */
    public static void checkShopResourceExist(JSONObject plugin) throws Exception {
        String path = FRContext.getCurrentEnv().getWebReportPath();
        String oldPath = StableUtils.pathJoin(new String[]{path, "/scripts/plugin.html"});
        String newPath = StableUtils.pathJoin(new String[]{path, "plugin.html"});
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            //找不到资源包需安装
            plugin.put("shopResource", "need_install");
        } else {
            checkAndCopyMainFile(newPath, oldPath);
            checkShopUpdate(plugin);
        }
    }

    public static void checkShopUpdate(JSONObject plugin) throws Exception {
        // The version is appended with "&", so the configured URL for this kind must already carry
        // a query string.
        HttpClient connection = new HttpClient(SiteCenter.getInstance().acquireUrlByKind("shop.plugin.cv") + "&version=" + PluginStoreConstants.getInstance().getProps("VERSION"));
        connection.asGet();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String text = connection.getResponseText();
            JSONObject j = new JSONObject(text);
            String result = j.optString("result");
            // Any result other than "latest", including a missing one, marks the plugin as needing
            // an update; a non-200 response leaves the object untouched.
            if (!ComparatorUtils.equals(result, LATEST)) {
                plugin.put("shopResource", "need_update");
            }
        }
    }

    /**
     * Unlike copyMainFile this copies only when the target file does not exist yet, so an existing
     * root plugin.html is never overwritten; errors are logged, not thrown.
     */
    public static void checkAndCopyMainFile(String newPath, String oldPath) {
        File nFile = new File(newPath);
        if (!nFile.exists()) {
            try {
                File oldFile = new File(oldPath);
                if (oldFile.exists()) {
                    InputStream inStream = new FileInputStream(oldPath);
                    FileOutputStream fs = null;
                    try {
                        fs = new FileOutputStream(newPath);
                        byte[] buffer = new byte[BYTES_NUM];
                        int bt = 0;
                        while ((bt = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, bt);
                        }
                        fs.flush();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                        inStream.close();
                    }
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Keeps, in their original order, the plugins whose envversion interval contains the running
     * env version; a missing envversion is passed on as an empty string.
     */
    public static JSONArray filterPluginsFromVersion(JSONArray plugins) throws Exception {
        JSONArray ja = JSONArray.create();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            String envversion = plugin.optString("envversion");
            if (isCompatibleCurrentEnv(envversion)) {
                ja.put(plugin);
            }
        }
        return ja;
    }

    private static boolean isCompatibleCurrentEnv(String version) {
        return VersionIntervalFactory.create(version).contain(Version.currentEnvVersion());
    }
}
