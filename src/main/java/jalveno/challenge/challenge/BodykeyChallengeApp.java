/*
 * Application class that sets up multidex before the app's other code runs, then keeps the
 * application context in a static field for the static helpers. On creation it installs
 * CrashHandler as the default handler for uncaught exceptions; the handler stores the stack trace,
 * shows ErrorActivity and passes the exception on to the handler that was there before. Static
 * fields hold bitmaps and a ChallengeVO shared across screens for the life of the process. The
 * version helpers depend on getAppContext, so they only work once onCreate has stored the context.
 */
package jalveno.challenge.challenge;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeVO;

import com.bravimex.accl.bodykey.ui.ErrorActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class BodykeyChallengeApp extends MultiDexApplication {
    /**
     * Used as a folder name under external storage; changing the spelling points
     * getProfileImagePath at a new, empty folder.
     */
    public static final String APP_NAME = "BodyKeyCahllenge";
    public static final String myProfileImageName = "myProfileImage.jpg";
    public static final String createName = "createNameImage.jpg";
    /**
     * Process-wide statics: these bitmaps and MainData stay in memory until reassigned or the
     * process ends.
     */
    public static Bitmap myProfileImage;
    public static Bitmap createNameImage;
    public static ChallengeVO MainData;
    public static Context context;

    /**
     * Concatenates the external storage root, APP_NAME and a trailing separator; with a root of
     * "/sdcard" this gives "/sdcard/BodyKeyCahllenge/", so a name like myProfileImageName can be
     * appended directly. The mkdirs result is ignored, so the path is returned even when the
     * folder could not be created.
     */
    public static String getProfileImagePath() {
        String path = Environment.getExternalStorageDirectory() + File.separator + APP_NAME + File.separator;

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    public void onCreate() {
        super.onCreate();
        BodykeyChallengeApp.context = getApplicationContext();
        // The instanceof check stops a second CrashHandler from wrapping an existing one, which
        // would save the trace and open ErrorActivity twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    /**
     * Keeps the stack trace of an uncaught exception (SignIn sends it as "CrashLog" on the next start),
     * opens ErrorActivity to show it, then hands the exception on.
     */
    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * The handler that was the default before this one was installed; it may be null, in which
         * case nothing runs after this handler.
         */
        private final Thread.UncaughtExceptionHandler next;

        CrashHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // The trace is saved before the activity starts so it persists even if the process
            // dies right after.
            NemoPreferManager.setError(context, trace.toString());
            // NEW_TASK is required when starting from the application context; CLEAR_TASK drops
            // the existing activity stack so ErrorActivity opens alone.
            context.startActivity(new Intent(context, ErrorActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // Passing the exception on keeps the previous handler's normal crash handling after
            // the trace is saved.
            if (next != null) next.uncaughtException(thread, e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return BodykeyChallengeApp.context;
    }

    public static String getVersionCode() {
        // On success this returns the code as text, for example 12 becomes "12"; otherwise it
        // returns a fixed explanatory string. Package info is looked up twice per call.
        return getPackageInfo() == null ? "versionCode null and PackageInfo null" : String.valueOf(getPackageInfo().versionCode);
    }

    public static String getVersionName() {
        // Appending "" turns a null versionName into the text "null" instead of returning null.
        return getPackageInfo() == null ? "versionName null and PackageInfo null" : getPackageInfo().versionName + "";
    }

    /**
     * Requires onCreate to have run; before that getAppContext returns null and this call throws
     * NullPointerException. A failed lookup is only printed, and null is returned.
     */
    public static PackageInfo getPackageInfo() {
        PackageManager pm = getAppContext().getPackageManager();
        String pkgName = getAppContext().getPackageName();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgInfo;
    }
}
