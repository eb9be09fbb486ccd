package jalveno.base.common;

import android.os.Handler;
import android.os.Looper;

/** One handler on the main thread for delayed work. */
public class DelayHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
