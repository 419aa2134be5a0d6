/*
 * Asks the plugin update service which installed plugins have newer versions and keeps the answer
 * as a set of plugin ids. The request carries every installed plugin's id and version plus the
 * build number, and ids are taken from the JSON array in the reply.
 */
package com.fr.fs.plugin.op.web.helper;

import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.SiteCenter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PluginsReaderForWeb {

    /**
     * Shared by all callers; it is cleared just before parsing, so a parse failure leaves it
     * empty, while an empty reply returns the previous ids again.
     */
    private static Set<String> pluginsToUpdate = new HashSet<String>();

    /**
     * Synchronized so concurrent calls cannot interleave clearing and refilling the shared set.
     */
    public static synchronized String[] readPluginsForUpdate() throws Exception {
        //1. 获取插件数据
        String url = SiteCenter.getInstance().acquireUrlByKind("plugin.update");
        String code = null;
        if (StringUtils.isNotEmpty(url)) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("plugins", FSPluginUtils.transPluginsToString(PluginManager.getContexts()));
            args.put("jarTime", GeneralUtils.readBuildNO());
            code = new HttpClient(url, args).getResponseText();
            final String charset = "UTF-8";
            // Decoded twice, e.g. %255B becomes %5B and then "[".
            code = URLDecoder.decode(URLDecoder.decode(code, charset), charset);
        }
        //2. 加入插件
        if (StringUtils.isNotEmpty(code)) {
            try {
                //最新清除原有需要个更新的插件
                pluginsToUpdate.clear();
                //解析list
                JSONArray array = new JSONArray(code);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject pluginJO = array.optJSONObject(i);
                    // Entries without an id are skipped, and repeated ids collapse into one.
                    if (StringUtils.isNotEmpty(pluginJO.optString("id"))) {
                        pluginsToUpdate.add(pluginJO.optString("id", ""));
                    }
                }
            } catch (JSONException e) {
                throw new Exception(Inter.getLocText("FS-Web-Plugin_Read_Plugin_List_Error"));
            }
        }
        return pluginsToUpdate.toArray(new String[pluginsToUpdate.size()]);
    }
}
