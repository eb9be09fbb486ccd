/*
 * Stand-in for the app's server, which can't be had here. A small HTTP server on this machine that
 * answers the endpoints the app calls: it keeps what it is sent in an in-memory Store and computes
 * each answer from that store. Each group of screens has its endpoints registered from its own file
 * (StartEndpoints, HomeEndpoints, ...). The app is pointed at it by the JVM system property
 * "bodykey.server" (see jalveno.base.network.ServerAddress).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BodykeyServer {
    /** Answers one request; returns the response body (JSON text). */
    public interface Endpoint {
        Object handle(Request request, Store store) throws Exception;
    }

    /** What an endpoint gets: the path, the JSON body (form fields become members) and the token. */
    public static class Request {
        public final String path;
        public final JsonObject body;
        public final String token;

        Request(String path, JsonObject body, String token) {
            this.path = path;
            this.body = body;
            this.token = token;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int integer(String key) {
            String s = str(key);
            try {
                return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The signed-in user that the bearer token belongs to, or null. */
        public JsonObject user(Store store) {
            return store.userByToken(token);
        }
    }

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Store store = new Store();
    private HttpServer server;

    public BodykeyServer() {
        StartEndpoints.register(this);
        HomeEndpoints.register(this);
        BandEndpoints.register(this);
        ChallengeEndpoints.register(this);
        InbodyEndpoints.register(this);
        DiaryEndpoints.register(this);
        SettingsEndpoints.register(this);
    }

    /** Registers an endpoint by its path, as the app writes it after the base address. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(key(path), endpoint);
    }

    /**
     * The app's request thread (ClsServerRequest) sends the service segments with a "T" suffix
     * ("/UserService/" as "/UserServiceT/"); both forms name the same endpoint.
     */
    private static final String[] SERVICES = {"UserService", "External_Interface_Service", "ChallengeService",
            "JalveNo_Interface_Service", "Team", "UserProfile", "main", "MainService", "Activity_Interface_Service",
            "Food_Interface_Service", "Exe_Interface_Service", "Report_Interface_Service", "EasyTrainning", "CardioFit",
            "Sleep_Interface_Service", "User"};

    static String key(String path) {
        String p = path;
        for (String service : SERVICES) p = p.replace("/" + service + "T/", "/" + service + "/");
        return p.toLowerCase(Locale.ROOT);
    }

    public Store store() {
        return store;
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one); returns the base address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = read(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer\\s*", "");
        int status = 200;
        String answer;
        byte[] raw = null; // a file (an endpoint answering bytes) goes out as it is
        Endpoint endpoint = endpoints.get(key(path));
        if (endpoint == null) {
            status = 404;
            answer = "no endpoint " + path;
        } else {
            try {
                Object result = endpoint.handle(new Request(path, parse(text, exchange.getRequestURI().getRawQuery()), token), store);
                if (result instanceof byte[]) raw = (byte[]) result;
                answer = result == null ? "" : result.toString();
            } catch (Exception e) {
                status = 500;
                answer = String.valueOf(e);
            }
        }
        byte[] bytes = raw != null ? raw : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSON object body as it is; a JSON array body as the member "rows"; a form body (a=1&b=2) or a query string as members. */
    static JsonObject parse(String text, String query) throws IOException {
        JsonObject body = new JsonObject();
        String t = text.trim();
        if (t.startsWith("{")) {
            body = JsonParser.parseString(t).getAsJsonObject();
        } else if (t.startsWith("[")) {
            body.add("rows", JsonParser.parseString(t).getAsJsonArray());
        } else {
            form(t, body);
        }
        if (query != null) form(query, body);
        return body;
    }

    private static void form(String text, JsonObject into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.addProperty(key, value);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** Starts the server on its own: java stubs.server.BodykeyServer [port] (default 8765). */
    public static void main(String[] args) throws IOException {
        String base = new BodykeyServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("server stand-in at " + base + " (run the app with -Dbodykey.server=" + base + ")");
    }
}
