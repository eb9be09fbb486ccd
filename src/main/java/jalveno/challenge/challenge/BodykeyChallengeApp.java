package jalveno.challenge.challenge;

import jalveno.base.interfaces.ChallengeVO;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.io.File;

public class BodykeyChallengeApp extends MultiDexApplication {
    public static final String APP_NAME = "BodyKeyCahllenge";
    public static final String myProfileImageName = "myProfileImage.jpg";
    public static final String createName = "createNameImage.jpg";
    public static Bitmap myProfileImage;
    public static Bitmap createNameImage;
    public static ChallengeVO MainData;
    public static Context context;

    /**
     * Creates the folder on first call as a side effect, and the result of mkdirs is not checked.
     * The path ends with a separator, so a file name appends directly, e.g. path +
     * myProfileImageName.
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
        // Set here, so getAppContext returns null until onCreate has run.
        BodykeyChallengeApp.context = getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return BodykeyChallengeApp.context;
    }

    public static String getVersionCode() {
        return getPackageInfo() == null ? "versionCode null and PackageInfo null" : String.valueOf(getPackageInfo().versionCode);
    }

    public static String getVersionName() {
        return getPackageInfo() == null ? "versionName null and PackageInfo null" : getPackageInfo().versionName + "";
    }

    /**
     * Returns null instead of throwing when the lookup fails. The version getters then return a
     * descriptive text rather than null.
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
