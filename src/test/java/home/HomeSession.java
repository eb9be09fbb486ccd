package home;

import android.content.Intent;

import com.bravimex.accl.bodykey.ui.maindash.DBdownloadActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubs.server.Store;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A member who signed up earlier, signed in through the app's own screens. */
final class HomeSession {
    private HomeSession() {
    }

    /**
     * The member as sign-up and the settings leave it on the server: a row of "users" with a mobile
     * number and password to sign in with and the member's figures (made once).
     */
    static JsonObject member(String uid) {
        Store store = TestServer.store();
        JsonObject user = store.find("users", "UID", uid);
        if (user != null) return user;
        user = row("UID", uid, "NickName", "Member " + uid, "TelHp", String.format(Locale.US, "139%08d", (uid.hashCode() & 0x7fffffff) % 100000000),
                "Pwd", "pass1234", "Email", uid + "@mail.example", "Gender", "M", "Height", "175", "Weight", "72", "Age", "35", "BMR", "1650",
                "StepsGoal", "10000", "FoodKcalGoal", "2000", "ExeKcalGoal", "300", "PBF", "24.5", "SMM", "31.2", "Promise", "Keep walking");
        store.insert("users", user);
        return user;
    }

    /** Signs the member in on the app's launcher screen (testsupport.SignInScreen); returns the intent that opens the dashboard. */
    static Intent signIn(String uid) {
        JsonObject user = member(uid);
        return SignInScreen.signIn(Store.text(user, "TelHp"), Store.text(user, "Pwd"));
    }

    /**
     * The first launch on the dashboard as the user goes through it: the food and exercise DB
     * download that the dashboard starts, its result handed back; returns what the dashboard opens
     * next (the tutorial).
     */
    static Intent firstLaunch(MainDashActivity dash) {
        Intent[] started = new Intent[1];
        TestServer.await(() -> {
            frames();
            return (started[0] = shadowOf(dash).getNextStartedActivity()) != null;
        });
        assertEquals(DBdownloadActivity.class.getName(), started[0].getComponent().getClassName());
        DBdownloadActivity download = Robolectric.buildActivity(DBdownloadActivity.class, started[0]).setup().get();
        TestServer.await(download::isFinishing);
        shadowOf(dash).receiveResult(started[0], shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        return shadowOf(dash).getNextStartedActivity();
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
