/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "band" part calls, the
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
        server.on("/Medical/CardioFit/SetCardiacData", (r, s) -> rows(r, s, "hrm24"));
        server.on("/Medical/CardioFit/SetStressData", (r, s) -> rows(r, s, "hrv24"));
        server.on("/Medical/CardioFit/SetCardiacMeasureData", (r, s) -> rows(r, s, "hrm2min"));
        server.on("/Challenge/MainService/InBodySyncLog", (r, s) -> {
            s.insert("bia_log", r.body.deepCopy());
            return result(s.where("bia_log", row -> Store.text(row, "UID").equals(r.str("UID"))).size());
        });
        server.on("/Challenge/UserService/RegistSerialNumber", (r, s) -> {
            JsonObject user = r.user(s);
            String uid = user == null ? "" : Store.text(user, "UID");
            s.delete("serial", row -> Store.text(row, "SN").equals(r.str("SN")));
            JsonObject row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("SN", r.str("SN"));
            row.addProperty("FirmwareVersion", r.str("FirmwareVersion"));
            s.insert("serial", row);
            return result(1);
        });
    }

    private static JsonObject result(int count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "1");
        answer.addProperty("Count", count);
        return answer;
    }

    /**
     * Walk rows: one per half hour (Minute "00"/"30") and one day total (Minute "-1"); a row sent
     * again replaces the one kept. Answers the user's steps of the days sent.
     */
    private static Object walk(BodykeyServer.Request r, Store s) {
        JsonArray rows = r.body.has("rows") ? r.body.getAsJsonArray("rows") : new JsonArray();
        int steps = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String key = Store.text(row, "UID") + "/" + Store.text(row, "Year") + "-" + Store.text(row, "Month") + "-"
                    + Store.text(row, "Day") + "/" + Store.text(row, "Time") + ":" + Store.text(row, "Minute");
            s.delete("walk", old -> key.equals(Store.text(old, "key")));
            JsonObject copy = row.deepCopy();
            copy.addProperty("key", key);
            s.insert("walk", copy);
            if ("-1".equals(Store.text(row, "Minute"))) {
                steps += row.get("Walk").getAsInt() + row.get("Run").getAsInt();
            }
        }
        JsonObject answer = result(rows.size());
        answer.addProperty("Steps", steps);
        return answer;
    }

    /** DATA: chunks of JSON arrays joined by ';', each record {Datetimes, SleepLevel}. */
    private static Object sleep(BodykeyServer.Request r, Store s, String source) {
        int count = 0;
        int asleep = 0;
        for (String chunk : r.str("DATA").split(";")) {
            if (chunk.trim().isEmpty()) {
                continue;
            }
            JsonElement parsed = JsonParser.parseString(chunk);
            JsonArray records = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
            for (JsonElement e : records) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("SerialNumber", r.str("SerialNumber"));
                row.addProperty("Source", source);
                s.insert("sleep", row);
                count++;
                if (row.has("SleepLevel") && row.get("SleepLevel").getAsInt() > 0) {
                    asleep++;
                }
            }
        }
        if (count == 0 && !r.str("DATA").isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("DATA", r.str("DATA"));
            row.addProperty("SerialNumber", r.str("SerialNumber"));
            row.addProperty("Source", source);
            s.insert("sleep", row);
            count = 1;
        }
        JsonObject answer = result(count);
        answer.addProperty("AsleepRecords", asleep);
        return answer;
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
