package jalveno.base.offline;

import android.content.Context;

import org.json.JSONObject;

/**
 * The last InBody result as it was sent to the server, kept so it can be shown before the server
 * has it.
 */
public class OfflineInBodyBeforeServer {
    private static final String KEY = "inbody_before_server";

    public static void setInBodyData(Context context, JSONObject data) {
        OfflinePrefs.put(context, KEY, data == null ? "" : data.toString());
    }

    public static String getInBodyData(Context context) {
        return OfflinePrefs.get(context, KEY);
    }
}
