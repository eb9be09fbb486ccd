package jalveno.base;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /** The rows as the JSON text the server takes in DATA. */
    static String getServerSendJSONTypeStringFromJSONArr(JSONArray rows) {
        return rows.toString();
    }
}
