package jalveno.base.offline;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last home dashboard answer, so the dashboard shows without a network, and whether it
 * must be fetched again (set after data changed) and on which day it was fetched.
 */
public class OfflineHomePrefer {
    private static final String NAME = "OfflineHome";
    private static final String KEY_CONTENT = "HomeDashboardContent";
    private static final String KEY_UPDATE = "HomeDashboardUpdate";
    private static final String KEY_LAST_DATE = "HomeDashboardLastDate";
    private static final String KEY_WALK_COUNT = "HomeWalkCount";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getHomeDashboardContent(Context context) {
        return prefs(context).getString(KEY_CONTENT, "");
    }

    public static void setHomeDashboardContent(Context context, String content) {
        prefs(context).edit().putString(KEY_CONTENT, content).apply();
    }

    /** True until a fresh dashboard has been stored (and again after data changed). */
    public static boolean isHomeDashboardUpdate(Context context) {
        return prefs(context).getBoolean(KEY_UPDATE, true);
    }

    public static void setHomeDashboardUpdate_true(Context context) {
        prefs(context).edit().putBoolean(KEY_UPDATE, true).apply();
    }

    public static void setHomeDashboardUpdate_false(Context context) {
        prefs(context).edit().putBoolean(KEY_UPDATE, false).apply();
    }

    public static String getHomeDashboardLastDate(Context context) {
        return prefs(context).getString(KEY_LAST_DATE, "");
    }

    public static void setHomeDashboardLastDate(Context context, String date) {
        prefs(context).edit().putString(KEY_LAST_DATE, date).apply();
    }

    public static void setHomeWalkCount(Context context, String count) {
        prefs(context).edit().putString(KEY_WALK_COUNT, count).apply();
    }
}
