/*
 * Sends one blocking JSON POST per call to SdkConfig.baseUrl plus the given path, and returns the
 * status code with the parsed reply. Connecting and reading each time out after 10 seconds with an
 * IOException. A reply that is not JSON throws JSONException, and an empty reply becomes an empty
 * object.
 */
package app.dispatcher.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.SdkConfig;

/** Posts JSON to the backend that SdkConfig.baseUrl names. */
public final class RestClient {

    public static final class Response {
        public final int statusCode;
        public final JSONObject body;

        Response(int statusCode, JSONObject body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    public static Response post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getConfig().baseUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Bodies of 4xx and 5xx replies come from the error stream, because getInputStream
            // throws for them. getErrorStream may return null, which the next line turns into an
            // empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return new Response(code, text.isEmpty() ? new JSONObject() : new JSONObject(text));
        } finally {
            connection.disconnect();
        }
    }
}
