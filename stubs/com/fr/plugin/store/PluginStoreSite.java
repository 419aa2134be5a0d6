/*
 * Stand-in for the plugin store site (an outside server): serves, on localhost, the calls the
 * plugin helpers make, computing the answers from a folder:
 *   <store>/plugins/<any>/plugin.xml (+ files)  one plugin version each, described as installed plugins are;
 *   <store>/shop/<id>/scripts/...               the store web scripts of <id>, with scripts/store.properties VERSION.
 * Run: java com.fr.plugin.store.PluginStoreSite <store folder> [port, default 8091].
 */
package com.fr.plugin.store;

import com.fr.plugin.basic.version.Version;
import com.fr.plugin.context.PluginContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PluginStoreSite {

    private final File folder;
    private final HttpServer server;

    public PluginStoreSite(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/plugin/search", new Handler() {
            byte[] answer(Map<String, String> q) throws Exception {
                String keyword = q.containsKey("keyword") ? q.get("keyword") : "";
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (PluginContext pc : latest().values()) {
                    if (pc.getID().equals(keyword)) {
                        found.add(0, describe(pc));
                    } else if (pc.getID().contains(keyword) || pc.getName().contains(keyword)) {
                        found.add(describe(pc));
                    }
                }
                JSONArray result = new JSONArray(found);
                return new JSONObject().put("result", result).toString().getBytes("UTF-8");
            }
        });
        server.createContext("/plugin/update", new Handler() {
            byte[] answer(Map<String, String> q) throws Exception {
                JSONArray installed = new JSONArray(q.get("plugins"));
                Map<String, PluginContext> latest = latest();
                JSONArray result = new JSONArray();
                for (int i = 0; i < installed.length(); i++) {
                    JSONObject plugin = installed.getJSONObject(i);
                    PluginContext pc = latest.get(plugin.getString("id"));
                    if (pc != null && Version.create(pc.getVersion()).compareTo(Version.create(plugin.getString("version"))) > 0) {
                        result.put(new JSONObject().put("id", pc.getID()));
                    }
                }
                return URLEncoder.encode(URLEncoder.encode(result.toString(), "UTF-8"), "UTF-8").getBytes("UTF-8");
            }
        });
        server.createContext("/plugin/download", new Handler() {
            byte[] answer(Map<String, String> q) throws Exception {
                PluginContext pc = latest().get(q.get("id"));
                return pc == null ? null : zip(pc.getFolder(), pc.getFolder().getName() + "/");
            }
        });
        server.createContext("/shop/plugin/scripts", new Handler() {
            byte[] answer(Map<String, String> q) throws Exception {
                String url = "http://localhost:" + getPort() + "/shop/plugin/download?id=" + URLEncoder.encode(q.get("id"), "UTF-8");
                String result = URLEncoder.encode(URLEncoder.encode(url, "UTF-8"), "UTF-8");
                return new JSONObject().put("result", result).toString().getBytes("UTF-8");
            }
        });
        server.createContext("/shop/plugin/download", new Handler() {
            byte[] answer(Map<String, String> q) throws Exception {
                File shop = new File(folder, "shop/" + q.get("id"));
                return shop.isDirectory() ? zip(shop, "") : null;
            }
        });
        server.createContext("/shop/plugin/cv", new Handler() {
            byte[] answer(Map<String, String> q) throws Exception {
                String current = scriptsVersion(q.get("type"));
                if (current == null) {
                    return null;
                }
                String given = q.get("version");
                boolean latest = given != null && given.length() > 0 && Version.create(given).compareTo(Version.create(current)) >= 0;
                return new JSONObject().put("result", latest ? "latest" : current).toString().getBytes("UTF-8");
            }
        });
    }

    public static void main(String[] args) throws IOException {
        PluginStoreSite site = new PluginStoreSite(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        site.start();
        System.out.println("Plugin store stand-in on http://localhost:" + site.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The newest version of each plugin in the store, by id.
     */
    private Map<String, PluginContext> latest() throws Exception {
        Map<String, PluginContext> latest = new TreeMap<String, PluginContext>();
        File[] dirs = new File(folder, "plugins").listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (new File(dir, "plugin.xml").isFile()) {
                PluginContext pc = new PluginContext(dir);
                PluginContext known = latest.get(pc.getID());
                if (known == null || Version.create(pc.getVersion()).compareTo(Version.create(known.getVersion())) > 0) {
                    latest.put(pc.getID(), pc);
                }
            }
        }
        return latest;
    }

    private static JSONObject describe(PluginContext pc) {
        return new JSONObject().put("id", pc.getID()).put("name", pc.getName()).put("version", pc.getVersion())
                .put("envversion", pc.getEnvVersion()).put("description", pc.getDescription()).put("vendor", pc.getVendor())
                .put("price", pc.getPrice()).put("jartime", pc.getRequiredJarTime());
    }

    private String scriptsVersion(String id) throws IOException {
        File file = new File(folder, "shop/" + id + "/scripts/store.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        props.load(in);
        in.close();
        return props.getProperty("VERSION");
    }

    private static byte[] zip(File dir, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        add(out, dir, prefix);
        out.close();
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                add(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.closeEntry();
            }
        }
    }

    /**
     * Answers a request from its query and form parameters; a null answer is a 404.
     */
    private abstract static class Handler implements HttpHandler {

        abstract byte[] answer(Map<String, String> params) throws Exception;

        public void handle(HttpExchange exchange) throws IOException {
            try {
                Map<String, String> params = new HashMap<String, String>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                parse(body.toString("UTF-8"), params);
                byte[] answer = answer(params);
                if (answer == null) {
                    answer = "Not found".getBytes("UTF-8");
                    exchange.sendResponseHeaders(404, answer.length);
                } else {
                    exchange.sendResponseHeaders(200, answer.length);
                }
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        }

        private static void parse(String query, Map<String, String> params) throws IOException {
            if (query == null || query.length() == 0) {
                return;
            }
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
    }
}
