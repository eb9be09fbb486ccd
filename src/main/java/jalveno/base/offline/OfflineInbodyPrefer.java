package jalveno.base.offline;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The InBody results last read from the server (a JSON array as text), kept so the InBody screen
 * can show them offline, and whether they must be read again.
 */
public class OfflineInbodyPrefer {
    private static final String PREF = "offline_inbody";
    private static final String CONTENT = "inbody_data_content";
    private static final String UPDATE = "inbody_data_update";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static String getInBodyDataContent(Context context) {
        return prefs(context).getString(CONTENT, "");
    }

    public static void setInBodyDataContent(Context context, String content) {
        prefs(context).edit().putString(CONTENT, content).apply();
    }

    /** True when the kept results are out of date and must be read from the server again. */
    public static boolean isInBodyDataUpdate(Context context) {
        return prefs(context).getBoolean(UPDATE, true);
    }

    public static void setInBodyDataUpdate_true(Context context) {
        prefs(context).edit().putBoolean(UPDATE, true).apply();
    }

    public static void setInBodyDataUpdate_false(Context context) {
        prefs(context).edit().putBoolean(UPDATE, false).apply();
    }
}
