/*
 * Keeps exercise screen content as strings in a private SharedPreferences file, with one key per
 * kind and a "<key>_update" boolean that says whether that content is out of date. Readers get ""
 * for a missing string and true for a flag never written, so a fresh install counts as needing an
 * update. Every call opens the preferences by file name, and writes use apply.
 */
package jalveno.exercise.ui.offline;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cached exercise screen data (chart, day report, exercise list, settings), whether new band data
 * made them out of date, and the last walk and run counts from the band.
 */
public class OfflineSportsPrefer {
    private static final String FILE = "offline_sports";
    private static final String CHART = "chart_data";
    private static final String DAY_SUM = "report_day_sum";
    private static final String EXE_LIST = "exe_list";
    private static final String MY_SETTING = "my_setting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Missing keys read as "", never null, which the day-report JSON reader relies on.
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // later get sees the value right away.
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean isUpdate(Context context, String key) {
        // Defaults to true, so content never marked fresh is treated as stale. For example, the
        // chart flag is stored under "chart_data_update".
        return prefs(context).getBoolean(key + "_update", true);
    }

    private static void setUpdate(Context context, String key, boolean update) {
        prefs(context).edit().putBoolean(key + "_update", update).apply();
    }

    public static String getChartDataContent(Context context) {
        return get(context, CHART);
    }

    public static void setChartDataContent(Context context, String content) {
        put(context, CHART, content);
    }

    public static boolean isChartDataContentUpdate(Context context) {
        return isUpdate(context, CHART);
    }

    public static void setChartDataContentUpdate_true(Context context) {
        setUpdate(context, CHART, true);
    }

    public static void setChartDataContentUpdate_false(Context context) {
        setUpdate(context, CHART, false);
    }

    public static String getCallReportDaySumContent(Context context) {
        return get(context, DAY_SUM);
    }

    /** An empty object for no or unreadable content. */
    public static JSONObject getCallReportDaySumContentByJSONObject(Context context) {
        String content = getCallReportDaySumContent(context);
        // An empty string would only make the parser throw, so it is turned into an empty object
        // before any parse.
        if (content.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setCallReportDaySumContent(Context context, String content) {
        put(context, DAY_SUM, content);
    }

    public static void setCallReportDaySumContentUpdate_true(Context context) {
        setUpdate(context, DAY_SUM, true);
    }

    public static void setCallReportDaySumContentUpdate_false(Context context) {
        setUpdate(context, DAY_SUM, false);
    }

    public static String getCallExeListContent(Context context) {
        return get(context, EXE_LIST);
    }

    public static void setCallExeListContent(Context context, String content) {
        put(context, EXE_LIST, content);
    }

    public static String getCallMySettingContent(Context context) {
        return get(context, MY_SETTING);
    }

    public static void setCallMySettingContent(Context context, String content) {
        put(context, MY_SETTING, content);
    }

    /** The walk and run step counts of the last band sync. */
    public static void setWalkAndRunCount(Context context, String walk, String run) {
        // Both counts go in one edit, so they are saved together under their own keys, which have
        // no update flag.
        prefs(context).edit().putString("walk_count", walk).putString("run_count", run).apply();
    }
}
