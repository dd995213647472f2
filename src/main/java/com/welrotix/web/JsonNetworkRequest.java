package com.welrotix.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON request: the body goes out as JSON (POST unless another method is set) and the answer
 * is read back as a JSON object. Runs on the calling thread, so callers use it off the main thread.
 */
public class JsonNetworkRequest {
    private String url;
    private JSONObject body;
    private String method = "POST";
    private Map<String, String> headers = new LinkedHashMap<String, String>();

    public JsonNetworkRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Throws IOException when the server can't be reached or answers with a status outside 2xx,
     * and JSONException when the answer is not a JSON object.
     */
    public JSONObject execute() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }

            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
