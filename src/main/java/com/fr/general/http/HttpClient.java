package com.fr.general.http;

import com.fr.general.FRLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of the outside sites: a form POST when built with parameters, a GET after asGet()
 * (the parameters then go into the query string). The request goes out on the first read.
 */
public class HttpClient {

    private String url;
    private Map<String, String> params;
    private boolean get;
    private HttpURLConnection connection;
    private int responseCode = -1;

    public HttpClient(String url) {
        this(url, null);
    }

    public HttpClient(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.get = params == null;
    }

    public void asGet() {
        get = true;
    }

    private void connect() {
        if (connection != null || url == null) {
            return;
        }
        try {
            String query = encode();
            String target = get && query.length() > 0 ? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url;
            connection = (HttpURLConnection) new URL(target).openConnection();
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    private String encode() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    public int getResponseCode() {
        connect();
        return responseCode;
    }

    public int getContentLength() {
        connect();
        return responseCode < 0 ? -1 : connection.getContentLength();
    }

    public InputStream getResponseStream() throws IOException {
        connect();
        if (responseCode < 0) {
            throw new IOException("No answer from " + url);
        }
        return responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
    }

    public String getResponseText() throws IOException {
        InputStream in = getResponseStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
