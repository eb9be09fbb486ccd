/*
 * Wraps the support-library permission calls. A caller checks with checkPermission and asks with
 * requestPermissions. It then passes the results it gets back to checkPermissionResult, which
 * reduces them to one granted or denied callback.
 */
package jalveno.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Run-time permission checks and requests. */
public class PermissionUtil {
    public interface OnPermissionListener {
        void permissionGranted();

        void permissionDenied();
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Calls permissionGranted when every permission asked for was granted, else permissionDenied. */
    public static void checkPermissionResult(Activity activity, String[] permissions, int[] grantResults, OnPermissionListener listener) {
        // An empty or null result array, as when the request is cancelled, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                // The first refused permission decides the outcome, so the remaining results are
                // not checked.
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // Without a listener the result is worked out but not reported.
        if (listener == null) return;
        if (granted) listener.permissionGranted();
        else listener.permissionDenied();
    }
}
