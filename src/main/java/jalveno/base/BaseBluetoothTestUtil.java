package jalveno.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Log texts of the watch records and the DATA text of the heart rate uploads.
 */
class BaseBluetoothTestUtil {

    private static String join(JSONObject json, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(key).append(": ").append(json.opt(key));
        }
        return sb.toString();
    }

    static String getWalkStrFromJSONObj(JSONObject json) {
        return join(json, "Year", "Month", "Day", "Time", "Minute", "Walk", "RUN", "WalkTime", "RunTime",
                "WalkKcal", "RunKcal", "WalkDistance", "RunDistance");
    }

    static String getHRMStrFromJSONObj(JSONObject json) {
        return join(json, "Datetimes", "HRM", "StoreType");
    }

    static String getHRVStrFromJSONObj(JSONObject json) {
        return join(json, "Datetimes", "HF", "LF", "VLF", "SDNN", "RMSSD", "MEANBPM", "HRVLevel");
    }

    /**
     * The rows as the server's DATA text: rows separated by ';', each row's values by ',' in the
     * order of its keys. For example [{"UID":"u1","HRM":"72"}] gives "u1,72".
     */
    static String getServerSendJSONTypeStringFromJSONArr(JSONArray rows) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row;
            try {
                row = rows.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            Iterator<String> keys = row.keys();
            boolean first = true;
            while (keys.hasNext()) {
                if (!first) {
                    sb.append(',');
                }
                sb.append(row.opt(keys.next()));
                first = false;
            }
        }
        return sb.toString();
    }
}
