/*
 * Sends one HTTP request at most and holds its outcome. Every getter calls send first, which runs
 * only once, so the first getter call makes the request and later calls read the stored code,
 * length and body. The request method and parameter placement are set before that first call.
 */
package com.fr.general.http;

import com.fr.general.FRLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A small HTTP client over HttpURLConnection. The request goes out on the first look at the
 * response: a GET, or a form POST when parameters were given (after asGet() they go in the query). Failures are logged and give
 * response code -1 and no body (an empty text).
 */
public class HttpClient {

    private final String url;

    private final Map<String, String> params;

    /**
     * Matters only when params is non-null: true puts them in the query instead of a POST body.
     */
    private boolean get;

    /**
     * Set once the request has been tried, even when it failed; later getters never send again.
     */
    private boolean sent;

    /**
     * Stays -1 when the request fails before a response arrives.
     */
    private int responseCode = -1;

    /**
     * Also -1 when the response has no Content-Length, as HttpURLConnection reports.
     */
    private int contentLength = -1;

    /**
     * Null when the request failed or the response had no stream to read.
     */
    private byte[] body;

    public HttpClient(String url) {
        this(url, null);
    }

    public HttpClient(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /**
     * Must be called before any getter, because the first getter sends the request.
     */
    public void asGet() {
        get = true;
    }

    public int getResponseCode() {
        send();
        return responseCode;
    }

    public int getContentLength() {
        send();
        return contentLength;
    }

    public InputStream getResponseStream() {
        send();
        // Each call wraps the same stored bytes in a new stream, so the body can be read more than
        // once.
        return body == null ? null : new ByteArrayInputStream(body);
    }

    public String getResponseText() {
        send();
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    private void send() {
        if (sent) {
            return;
        }
        // Marked before trying, so a request that throws is not retried by the next getter.
        sent = true;
        try {
            // With asGet, url "a?x=1" and params {y: "2"} gives "a?x=1&y=2", and url "a" gives
            // "a?y=2"; without params the url is used as is.
            String target = params != null && get ? url + (url.indexOf('?') < 0 ? "?" : "&") + formBody() : url;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            // POST is used only with params and without asGet; otherwise the connection keeps its
            // default GET.
            if (params != null && !get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(formBody().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            responseCode = conn.getResponseCode();
            contentLength = conn.getContentLength();
            // For codes 400 and up the error stream is read, so the body holds the server's error
            // text; that stream can be null, leaving body null.
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // The whole response is held in memory before any getter returns it.
                body = bytes.toByteArray();
            }
            conn.disconnect();
        } catch (IOException e) {
            // The log names the url without the added query text.
            FRLogger.getLogger().error("HTTP request to " + url + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Keys and values are URL-encoded in UTF-8 and joined in the map's iteration order; {a: "x y",
     * b: null} gives "a=x+y&b=".
     */
    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
