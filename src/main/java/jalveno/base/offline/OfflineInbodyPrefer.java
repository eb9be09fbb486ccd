package jalveno.base.offline;

import android.content.Context;

/**
 * The InBody results last read from the server (a JSON array as text), kept so the InBody screen
 * can show them offline, and whether they must be read again.
 */
public class OfflineInbodyPrefer {
    private static final String CONTENT = "inbody_data";

    public static String getInBodyDataContent(Context context) {
        return OfflinePrefs.get(context, CONTENT);
    }

    public static void setInBodyDataContent(Context context, String content) {
        OfflinePrefs.put(context, CONTENT, content);
    }

    /** True when the kept results are out of date and must be read from the server again. */
    public static boolean isInBodyDataUpdate(Context context) {
        return OfflinePrefs.isUpdate(context, CONTENT);
    }

    public static void setInBodyDataUpdate_true(Context context) {
        OfflinePrefs.setUpdate(context, CONTENT, true);
    }

    public static void setInBodyDataUpdate_false(Context context) {
        OfflinePrefs.setUpdate(context, CONTENT, false);
    }
}
