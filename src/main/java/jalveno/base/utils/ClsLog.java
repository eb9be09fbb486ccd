package jalveno.base.utils;

import android.util.Log;

/** Writes the screens the user opens to the log, one line each. */
public class ClsLog {
    private static final String TAG = "ActivityTrack";

    public static void sendActivityTrackEvent(String screen) {
        Log.i(TAG, screen);
    }
}
