package home;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeVO;
import stubs.server.Store;
import testsupport.TestServer;

/** A member in the server's store, signed in on the device the way sign-in leaves it (token and UID). */
final class HomeSession {
    private HomeSession() {
    }

    static JsonObject signIn(Context context, String uid) {
        Store store = TestServer.store();
        JsonObject user = store.find("users", "UID", uid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("UID", uid);
            user.addProperty("NickName", "Member " + uid);
            user.addProperty("TelHp", "010-" + uid);
            user.addProperty("Email", uid + "@mail.example");
            store.insert("users", user);
        }
        NemoPreferManager.setToken(context, store.signIn(user));
        NemoPreferManager.setMyUID(context, uid);
        return user;
    }

    /** The member's figures as sign-up and the settings leave them. */
    static void member(JsonObject user) {
        String[] values = {"Gender", "M", "Height", "175", "Weight", "72", "Age", "35", "BMR", "1650", "StepsGoal", "10000",
                "FoodKcal", "1200", "FoodKcalGoal", "2000", "ExeKcalGoal", "300", "SleepTime", "450", "PBF", "24.5", "SMM", "31.2",
                "Level", "3", "Key", "12", "EXP", "40", "Ranking", "7", "Promise", "Keep walking", "SleepRatio", "80"};
        for (int i = 0; i < values.length; i += 2) user.addProperty(values[i], values[i + 1]);
    }

    /**
     * Signs the member in on the app's launcher screen (SignIn, then the app version check of
     * AppUpdateActivity) and returns the intent that opens the dashboard.
     */
    static android.content.Intent signInThroughTheApp(String tel, String pwd) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CALL_LOG);
        // The privacy policy of this version was agreed to before, and this version is the newest.
        JsonObject versions = TestServer.store().find("app_versions", "os_type", "android");
        if (versions != null) versions.addProperty("LastVer", jalveno.challenge.challenge.BodykeyChallengeApp.getVersionName());
        NemoPreferManager.setPrivacyVer(app, jalveno.challenge.challenge.BodykeyChallengeApp.getVersionName()
                + (versions == null ? "" : Store.text(versions, "PrivacyVer")));
        NemoPreferManager.setAgreePrivacyPolicy(app, true);
        com.bravimex.accl.bodykey.ui.signin.SignIn screen = org.robolectric.Robolectric.buildActivity(com.bravimex.accl.bodykey.ui.signin.SignIn.class).setup().get();
        ((android.widget.EditText) screen.findViewById(com.bravimex.accl.bodykey2019.R.id.et_main_ui_signin_mobile_number)).setText(tel);
        ((android.widget.EditText) screen.findViewById(com.bravimex.accl.bodykey2019.R.id.et_main_ui_signin_password)).setText(pwd);
        screen.findViewById(com.bravimex.accl.bodykey2019.R.id.btnLogin).performClick();
        try {
            TestServer.await(screen::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("sign-in did not go on: " + ((android.widget.TextView) screen.findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_signin_password_notice)).getVisibility()
                    + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " started " + org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity());
        }
        android.content.Intent update = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity check = org.robolectric.Robolectric
                .buildActivity(com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity.class, update).setup().get();
        try {
            TestServer.await(check::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("the version check did not go on: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        }
        return org.robolectric.Shadows.shadowOf(check).getNextStartedActivity();
    }

    /** The device as after earlier launches: tutorial done, food and exercise DBs downloaded today. */
    static void launchedBefore(Context context) {
        NemoPreferManager.setTutorial(context, "true");
        NemoPreferManager.setFoodDb(context, "2026-01-01");
        NemoPreferManager.setExeDb(context, "2026-01-01");
        NemoPreferManager.setAppLaunchLastDate(context, jalveno.base.common.Util.getTodayYYYYMMDD());
    }

    /** The member data (ChallengeVO) as sign-in receives it from the server. */
    static ChallengeVO loginData(Context context) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "/Challenge/UserServiceT/GetLoginInfo").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + NemoPreferManager.getToken(context));
            try (OutputStream out = c.getOutputStream()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            }
            JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            return new Gson().fromJson(answer.get("Data"), ChallengeVO.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Today's walk as the band's sync leaves it on the server (a day total). */
    static void walk(Store store, String uid, int walk, int run) {
        Calendar c = Calendar.getInstance();
        store.insert("walk_total", row("UID", uid, "Year", String.valueOf(c.get(Calendar.YEAR)), "Month", String.valueOf(c.get(Calendar.MONTH) + 1),
                "Day", String.valueOf(c.get(Calendar.DATE)), "Time", "0", "Minute", "-1", "Walk", String.valueOf(walk), "Run", String.valueOf(run)));
    }

    /** Lets the main looper's clock run on, so layout passes (and what they trigger) happen. */
    static void frames() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    static JsonObject row(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }
}
