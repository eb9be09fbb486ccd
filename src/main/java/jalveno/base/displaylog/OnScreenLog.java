package jalveno.base.displaylog;

import android.app.Activity;
import android.util.Log;

/** Debug log of what the screens do; written to the log with the screen's name. */
public class OnScreenLog {
    private static final String TAG = "OnScreenLog";

    public static void log(Activity activity, String msg) {
        Log.d(TAG, (activity == null ? "" : activity.getClass().getSimpleName() + ": ") + msg);
    }
}
