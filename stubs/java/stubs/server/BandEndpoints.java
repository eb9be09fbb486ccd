/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the band code calls, the
 * uploads of a watch or band sync. Each upload is kept in the store, one row a record, and the
 * answer is computed from what the store holds for that user or serial number.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class BandEndpoints {
    private BandEndpoints() {
    }

    static void register(BodykeyServer server) {
        server.on("/act/Activity_Interface_Service/Act_SendRawData", BandEndpoints::walk);
        server.on("/sleep/Sleep_Interface_Service/SetSleepDataPost_WATCH", (r, s) -> sleep(r, s, "watch"));
        server.on("/sleep/Sleep_Interface_Service/SetSleepDataPost", (r, s) -> sleep(r, s, "band"));
        // hourly heart rate and stress: the tables the cardio fit answers (InbodyEndpoints) read
        server.on("/Medical/CardioFit/SetCardiacData", (r, s) -> rows(r, s, "cardiac"));
        server.on("/Medical/CardioFit/SetStressData", (r, s) -> rows(r, s, "stress"));
        server.on("/Medical/CardioFit/SetCardiacMeasureData", BandEndpoints::measures);
        // the watch's serial and firmware: with the UID sent (watch registration) or the signed-in
        // user's (watch sync)
        server.on("/Challenge/UserService/RegistSerialNumber", (r, s) -> {
            JsonObject user = r.user(s);
            String uid = !r.str("UID").isEmpty() ? r.str("UID") : user == null ? "" : Store.text(user, "UID");
            if (uid.isEmpty() || s.find("users", "UID", uid) == null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("IsSuccess", false);
                answer.addProperty("ErrorMsg", "Unknown user");
                return answer;
            }
            s.delete("devices", row -> uid.equals(Store.text(row, "UID")) && r.str("SN").equals(Store.text(row, "SN")));
            JsonObject row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("SN", r.str("SN"));
            row.addProperty("FirmwareVersion", r.str("FirmwareVersion"));
            s.insert("devices", row);
            JsonObject answer = new JsonObject();
            answer.addProperty("IsSuccess", true);
            answer.addProperty("Result", "1");
            return answer;
        });
        server.on("/Challenge/MainService/InBodySyncLog", (r, s) -> {
            s.insert("bia_log", r.body.deepCopy());
            return result(s.where("bia_log", row -> Store.text(row, "UID").equals(r.str("UID"))).size());
        });
    }

    private static JsonObject result(int count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "1");
        answer.addProperty("Count", count);
        return answer;
    }

    /**
     * Walk rows: one per half hour (Minute "00"/"30"), kept in "cardiac_steps" by Date and Hour for
     * the cardio fit step graph, and one day total (Minute "-1"), kept in "walk_total". A row sent
     * again replaces the one kept. Answers the steps of the totals sent.
     */
    private static Object walk(BodykeyServer.Request r, Store s) {
        JsonArray rows = r.body.has("rows") ? r.body.getAsJsonArray("rows") : new JsonArray();
        int steps = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String date = Store.text(row, "Year") + "-" + Store.text(row, "Month") + "-" + Store.text(row, "Day");
            String key = Store.text(row, "UID") + "/" + date + "/" + Store.text(row, "Time") + ":" + Store.text(row, "Minute");
            boolean total = "-1".equals(Store.text(row, "Minute"));
            String table = total ? "walk_total" : "cardiac_steps";
            s.delete(table, old -> key.equals(Store.text(old, "key")));
            JsonObject copy = row.deepCopy();
            copy.addProperty("key", key);
            copy.addProperty("Date", date);
            copy.addProperty("Hour", Store.text(row, "Time"));
            s.insert(table, copy);
            if (total) {
                steps += row.get("Walk").getAsInt() + row.get("Run").getAsInt();
            }
        }
        JsonObject answer = result(rows.size());
        answer.addProperty("Steps", steps);
        return answer;
    }

    /**
     * DATA of the watch: chunks of JSON arrays joined by ';', each record {Datetimes, SleepLevel},
     * a row a record. DATA of the band: nights joined by ';', each "yyyyMMdd,HHmm" (sleep), the deep
     * sleep spans "HHmm,HHmm" and the wake "HHmm", a row a night with its minutes asleep and the UID of
     * the signed-in user.
     */
    private static Object sleep(BodykeyServer.Request r, Store s, String source) {
        int count = 0;
        int asleep = 0;
        for (String chunk : r.str("DATA").split(";")) {
            chunk = chunk.trim();
            if (chunk.isEmpty()) {
                continue;
            }
            if (chunk.startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(chunk).getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.addProperty("SerialNumber", r.str("SerialNumber"));
                    row.addProperty("Source", source);
                    s.insert("sleep", row);
                    count++;
                    if (row.has("SleepLevel") && row.get("SleepLevel").getAsInt() > 0) {
                        asleep++;
                    }
                }
            } else {
                String[] f = chunk.split(",");
                int start = minutes(f[1]);
                int wake = minutes(f[f.length - 1]);
                JsonObject row = new JsonObject();
                row.addProperty("DATA", chunk);
                row.addProperty("Date", f[0]);
                row.addProperty("Minutes", (wake - start + 24 * 60) % (24 * 60));
                row.addProperty("SerialNumber", r.str("SerialNumber"));
                row.addProperty("Source", source);
                JsonObject user = r.user(s);
                row.addProperty("UID", user == null ? "" : Store.text(user, "UID"));
                s.insert("sleep", row);
                count++;
            }
        }
        JsonObject answer = result(count);
        answer.addProperty("AsleepRecords", asleep);
        return answer;
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    /**
     * 2-minute heart rates, a row a value with the StartDate of its measurement; kept as one row a
     * measurement in "cardiac_measure": Datetimes (yyyyMMddHHmmss of the start) and HRM (the values
     * joined by ',').
     */
    private static Object measures(BodykeyServer.Request r, Store s) {
        String data = r.str("DATA");
        JsonElement parsed = data.isEmpty() ? new JsonArray() : JsonParser.parseString(data);
        java.util.LinkedHashMap<String, JsonObject> byStart = new java.util.LinkedHashMap<>();
        int count = 0;
        for (JsonElement e : parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray()) {
            JsonObject row = e.getAsJsonObject();
            String start = Store.text(row, "StartDate").replaceAll("[^0-9]", "");
            String key = Store.text(row, "UID") + "/" + start;
            JsonObject measure = byStart.get(key);
            if (measure == null) {
                measure = new JsonObject();
                measure.addProperty("UID", Store.text(row, "UID"));
                measure.addProperty("Datetimes", start);
                measure.addProperty("EquipSerial", Store.text(row, "EquipSerial"));
                measure.addProperty("HRM", Store.text(row, "HRM"));
                byStart.put(key, measure);
            } else {
                measure.addProperty("HRM", Store.text(measure, "HRM") + "," + Store.text(row, "HRM"));
            }
            count++;
        }
        for (JsonObject measure : byStart.values()) {
            s.insert("cardiac_measure", measure);
        }
        return result(count);
    }

    /** DATA: the JSON text of the rows. */
    private static Object rows(BodykeyServer.Request r, Store s, String table) {
        int count = 0;
        String data = r.str("DATA");
        JsonElement parsed = data.isEmpty() ? new JsonArray() : JsonParser.parseString(data);
        if (parsed.isJsonArray()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                s.insert(table, e.getAsJsonObject().deepCopy());
                count++;
            }
        }
        return result(count);
    }
}
