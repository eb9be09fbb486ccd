/*
 * Two cached JSON-array texts for the sleep screen, graph and info, each with its own out-of-date
 * flag in the shared offline preferences file. The ByJSONArray getters parse the cached text
 * through toArray on every call, so each call returns a new array that can be changed without
 * touching the cache.
 */
package jalveno.base.offline;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cached sleep screen data (graph and info), and whether new band data made it out of date.
 */
public class OfflineSleepPrefer {
    private static final String GRAPH = "sleep_graph";
    private static final String INFO = "sleep_info";

    public static String getSleepGraphContent(Context context) {
        return OfflinePrefs.get(context, GRAPH);
    }

    public static JSONArray getSleepGraphContentByJSONArray(Context context) {
        return toArray(getSleepGraphContent(context));
    }

    public static void setSleepGraphContent(Context context, String content) {
        OfflinePrefs.put(context, GRAPH, content);
    }

    /**
     * Reads true until setSleepGraphContentUpdate_false has run, so a fresh install reports the
     * graph as out of date.
     */
    public static boolean isSleepGraphContentUpdate(Context context) {
        return OfflinePrefs.isUpdate(context, GRAPH);
    }

    public static void setSleepGraphContentUpdate_true(Context context) {
        OfflinePrefs.setUpdate(context, GRAPH, true);
    }

    public static void setSleepGraphContentUpdate_false(Context context) {
        OfflinePrefs.setUpdate(context, GRAPH, false);
    }

    public static String getSleepInfoContent(Context context) {
        return OfflinePrefs.get(context, INFO);
    }

    public static JSONArray getSleepInfoContentByJSONArray(Context context) {
        return toArray(getSleepInfoContent(context));
    }

    public static void setSleepInfoContent(Context context, String content) {
        OfflinePrefs.put(context, INFO, content);
    }

    public static boolean isSleepInfoContentUpdate(Context context) {
        return OfflinePrefs.isUpdate(context, INFO);
    }

    public static void setSleepInfoContentUpdate_true(Context context) {
        OfflinePrefs.setUpdate(context, INFO, true);
    }

    public static void setSleepInfoContentUpdate_false(Context context) {
        OfflinePrefs.setUpdate(context, INFO, false);
    }

    /** An empty array for no or unreadable content. */
    static JSONArray toArray(String content) {
        if (content == null || content.isEmpty()) {
            return new JSONArray();
        }
        try {
            // Text that is not an array fails too: "[1,2]" gives two elements, while "{}" throws
            // and falls to the empty array, so callers cannot tell a broken cache from an empty
            // one.
            return new JSONArray(content);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
