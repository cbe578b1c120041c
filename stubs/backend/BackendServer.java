/*
 * Stand-in for the SDK's backend (a server that can't be had): an HTTP server on loopback. It
 * serves what it was given at start and records what it receives, printing each request.
 *   POST /config         -> data.config
 *   POST /inapp/meta     -> data.meta
 *   POST /inapp/...      -> data.payloads[campaign_id]
 *   POST /events         records each of body.events
 *   POST /device         records the body
 * A served value that is a number is answered as that status code; a missing one as 404.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<JSONObject> devices = new CopyOnWriteArrayList<>();
    private final JSONObject data;
    private final HttpServer server;

    /** Starts on a free loopback port. */
    public BackendServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer = null;
        try {
            String path = exchange.getRequestURI().getPath();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("backend: POST " + path + " " + text);
            JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
            if (path.equals("/events")) {
                JSONArray received = body.optJSONArray("events");
                for (int i = 0; received != null && i < received.length(); i++) events.add(received.getJSONObject(i));
                answer = new JSONObject();
            } else if (path.equals("/device")) {
                devices.add(body);
                answer = new JSONObject();
            } else if (path.equals("/config")) {
                answer = data.opt("config");
            } else if (path.equals("/inapp/meta")) {
                answer = data.opt("meta");
            } else if (path.startsWith("/inapp/") && data.optJSONObject("payloads") != null) {
                answer = data.optJSONObject("payloads").opt(body.optString("campaign_id"));
            }
        } catch (Exception e) {
            answer = 400;
        }
        int status = answer == null ? 404 : answer instanceof Number ? ((Number) answer).intValue() : 200;
        byte[] bytes = status == 200 ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
