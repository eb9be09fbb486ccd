/*
 * Part of the server stand-in (see BodykeyServer): the in-memory store that endpoints write to
 * and compute their answers from. Tables of JSON objects, by name.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** The rows of a table, made empty on first use. Synchronize on it to change it. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    public JsonObject insert(String table, JsonObject row) {
        List<JsonObject> rows = table(table);
        synchronized (rows) {
            rows.add(row);
        }
        return row;
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = table(table);
        List<JsonObject> found = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject row : rows) if (test.test(row)) found.add(row);
        }
        return found;
    }

    /** The first row whose member key equals value (as text), or null. */
    public JsonObject find(String table, String key, String value) {
        List<JsonObject> found = where(table, r -> value != null && value.equals(text(r, key)));
        return found.isEmpty() ? null : found.get(0);
    }

    public int delete(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = table(table);
        synchronized (rows) {
            int before = rows.size();
            rows.removeIf(test);
            return before - rows.size();
        }
    }

    /** Issues a new token for a user row (which must hold "UID"). */
    public String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, text(user, "UID"));
        return token;
    }

    public JsonObject userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : find("users", "UID", uid);
    }

    public static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
