package jalveno.base.zhuge;

import android.content.Context;

import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends page views and click events to the analytics service (through its SDK). A failure to
 * track never stops the screen.
 */
public class AppTracking {

    public static void init(Context context) {
        ZhugeSDK.getInstance().init(context);
    }

    /** A page view: the event name, its kind and the page's category and name. */
    public static void track(Context context, String event, String type, String category, String page) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", type);
            props.put("category", category);
            props.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZhugeSDK.getInstance().track(context, event, props);
    }

    /** A click: the event name, its kind, the category, the action, the label and the target. */
    public static void engage(Context context, String event, String type, String category, String action, String label, String target) {
        JSONObject props = new JSONObject();
        try {
            props.put("type", type);
            props.put("category", category);
            props.put("action", action);
            props.put("label", label);
            props.put("target", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZhugeSDK.getInstance().track(context, event, props);
    }
}
