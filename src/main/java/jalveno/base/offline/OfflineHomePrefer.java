package jalveno.base.offline;

import android.content.Context;

/**
 * Keeps the last home dashboard answer, so the dashboard shows without a network, and whether it
 * must be fetched again (set after data changed) and on which day it was fetched.
 */
public class OfflineHomePrefer {
    private static final String KEY_CONTENT = "HomeDashboardContent";
    private static final String KEY_LAST_DATE = "HomeDashboardLastDate";
    private static final String KEY_WALK_COUNT = "HomeWalkCount";

    public static String getHomeDashboardContent(Context context) {
        return OfflinePrefs.get(context, KEY_CONTENT);
    }

    public static void setHomeDashboardContent(Context context, String content) {
        OfflinePrefs.put(context, KEY_CONTENT, content);
    }

    /** True until a fresh dashboard has been stored (and again after data changed). */
    public static boolean isHomeDashboardUpdate(Context context) {
        return OfflinePrefs.isUpdate(context, KEY_CONTENT);
    }

    public static void setHomeDashboardUpdate_true(Context context) {
        OfflinePrefs.setUpdate(context, KEY_CONTENT, true);
    }

    public static void setHomeDashboardUpdate_false(Context context) {
        OfflinePrefs.setUpdate(context, KEY_CONTENT, false);
    }

    public static String getHomeDashboardLastDate(Context context) {
        return OfflinePrefs.get(context, KEY_LAST_DATE);
    }

    public static void setHomeDashboardLastDate(Context context, String date) {
        OfflinePrefs.put(context, KEY_LAST_DATE, date);
    }

    public static void setHomeWalkCount(Context context, String count) {
        OfflinePrefs.put(context, KEY_WALK_COUNT, count);
    }
}
