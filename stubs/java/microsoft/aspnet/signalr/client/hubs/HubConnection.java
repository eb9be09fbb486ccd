/*
 * Stand-in for the SignalR client library (not served here): a small working replacement with
 * only the members the app calls. It talks to the chat hub of the server stand-in over plain HTTP
 * (see stubs.server.ChallengeEndpoints): connect, invoke a hub method, and poll for the hub's calls.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * A connection to the hubs at one address. start() registers the connection with the server (with
 * the query string given here); after that a background thread polls the server for the calls
 * that its hubs make to this client and hands each to its HubProxy, until stop().
 */
public class HubConnection {
    private static final long POLL_MILLIS = 100;

    private final String url;
    private final String query;
    private final Logger logger;
    private final Map<String, HubProxy> hubs = new ConcurrentHashMap<>();
    private volatile String connectionId;
    private volatile boolean running;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.url = useDefaultUrl ? base + "/signalr" : base;
        this.query = queryString == null ? "" : queryString;
        this.logger = logger;
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        hubs.put(hubName.toLowerCase(), proxy);
        return proxy;
    }

    /**
     * In this stub, start makes one POST to /connect and then polls /poll every 100 ms on a daemon
     * thread, unlike the library, which first negotiates with the server and picks a transport
     * such as WebSockets.
     */
    public SignalRFuture<Void> start() {
        return new SignalRFuture<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JsonObject answer = JsonParser.parseString(post("/connect?" + query, "{}")).getAsJsonObject();
                connectionId = answer.get("ConnectionId").getAsString();
                log("connected " + connectionId, LogLevel.Information);
                running = true;
                Thread poller = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        poll();
                    }
                }, "signalr-poll");
                poller.setDaemon(true);
                poller.start();
                return null;
            }
        });
    }

    /**
     * In this stub, stop only clears the flag, so the poller ends after its current round and the
     * server is told nothing, unlike the library's stop, which also ends the connection on the
     * server.
     */
    public void stop() {
        running = false;
    }

    String getConnectionId() {
        return connectionId;
    }

    private void poll() {
        while (running) {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("ConnectionId", connectionId);
                JsonArray calls = JsonParser.parseString(post("/poll", body.toString())).getAsJsonArray();
                for (JsonElement e : calls) {
                    JsonObject call = e.getAsJsonObject();
                    HubProxy hub = hubs.get(call.get("Hub").getAsString().toLowerCase());
                    if (hub != null) hub.dispatch(call.get("Method").getAsString(), call.getAsJsonArray("Args"));
                }
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                log("poll failed: " + e, LogLevel.Critical);
                try {
                    Thread.sleep(POLL_MILLIS * 10);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    String post(String path, String json) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url + path).openConnection();
        try {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("hub answered " + http.getResponseCode() + " to " + path);
            }
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) text.write(buf, 0, n);
                return text.toString("UTF-8");
            }
        } finally {
            http.disconnect();
        }
    }

    private void log(String message, LogLevel level) {
        if (logger != null) logger.log(message, level);
    }
}
