package jalveno.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Process-wide access to the app's settings store, set up once with the application context. */
public class SharedPreferencesControl {
    private static final String NAME = "SharedPreferencesControl";
    private static SharedPreferencesControl instance;
    private SharedPreferences mPreferences;

    public static synchronized SharedPreferencesControl shared() {
        if (instance == null) instance = new SharedPreferencesControl();
        return instance;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or def when nothing is stored (or before init). */
    public String getPreferences(String key, String def) {
        return mPreferences == null ? def : mPreferences.getString(key, def);
    }
}
