package jalveno.base.offline;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preferences file behind the offline caches: a cached server answer per screen and a
 * flag per screen that says the cache is out of date.
 */
final class OfflinePrefs {
    private static final String FILE = "offline_cache";

    private OfflinePrefs() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Out of date until a fresh answer was cached. */
    static boolean isUpdate(Context context, String key) {
        return prefs(context).getBoolean(key + "_update", true);
    }

    static void setUpdate(Context context, String key, boolean update) {
        prefs(context).edit().putBoolean(key + "_update", update).apply();
    }
}
