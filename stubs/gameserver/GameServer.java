package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, which is not rebuilt here: a JDK HttpServer on 127.0.0.1. It
 * takes the form field "data" ({"c": controller, "a": action, ...}); user/ping gets s true and
 * the time in seconds under "ts"; track gets s, c, a and d, and its events are kept in
 * trackedEvents; anything else gets s false. Point the app at url() with the system property
 * game.server.url.
 */
public class GameServer {
    public final List<JSONArray> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    /** Off: ping replies leave out "ts" and track replies leave out "d". */
    public volatile boolean completeReplies = true;
    public volatile int pings = 0;
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login/rest", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login/rest";
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> trackedNames() {
        List<String> names = new ArrayList<>();
        synchronized (trackedEvents) {
            for (JSONArray event : trackedEvents) {
                names.add(event.optString(0) + "/" + event.optString(1));
            }
        }
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject();
            for (String field : body.split("&")) {
                if (field.startsWith("data=")) {
                    data = new JSONObject(URLDecoder.decode(field.substring(5), "UTF-8"));
                }
            }
            String controller = data.optString("c");
            String action = data.optString("a");
            if (controller.equals("user") && action.equals("ping")) {
                pings++;
                reply.put("s", true);
                if (completeReplies) {
                    reply.put("ts", System.currentTimeMillis() / 1000);
                }
            } else if (controller.equals("track")) {
                JSONArray events = data.optJSONArray("d");
                for (int i = 0; events != null && i < events.length(); i++) {
                    trackedEvents.add(events.getJSONArray(i));
                }
                reply.put("s", true).put("c", controller).put("a", action);
                if (completeReplies) {
                    reply.put("d", new JSONObject().put("n", events == null ? 0 : events.length()));
                }
            } else {
                reply.put("s", false);
            }
        } catch (Exception e) {
            reply = new JSONObject();
        }
        byte[] out = (reply.length() == 0 ? "{\"s\":false}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
