package diary;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import stubs.server.Store;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** A member who signed up earlier (a row of the server's "users" table), signed in through the app. */
final class DiaryUser {
    private DiaryUser() {
    }

    static final String PASSWORD = "pass1234";

    /** The member, with the goals that sign-up gives or none. */
    static JsonObject member(boolean goals) {
        Store store = TestServer.store();
        String uid = String.valueOf(store.nextId());
        JsonObject user = row("UID", uid, "Name", "Kim", "NickName", "Kim", "TelHp", String.format(Locale.US, "139%08d", Long.parseLong(uid)),
                "Pwd", PASSWORD, "Gender", "M", "Age", "36", "Height", "170", "Weight", "60", "BMR", "1500");
        if (goals) {
            user.addProperty("StepsGoal", "10000");
            user.addProperty("ExeKcalGoal", "300");
            user.addProperty("FoodKcalGoal", "2000");
        }
        return store.insert("users", user);
    }

    static JsonObject signIn() {
        JsonObject user = member(true);
        SignInScreen.signIn(Store.text(user, "TelHp"), PASSWORD);
        return user;
    }

    /** Signs the member in and opens the dashboard that sign-in goes on to, once it has loaded. */
    static MainDashActivity dashboard(JsonObject user) {
        Intent open = SignInScreen.signIn(Store.text(user, "TelHp"), PASSWORD);
        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class, open).setup().get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
        return dash;
    }

    /** Taps an item of the dashboard's menu and returns the intent of the screen it opens. */
    static Intent fromMenu(MainDashActivity dash, int item) {
        shadowOf(dash.getApplication()).clearNextStartedActivities();
        dash.findViewById(R.id.btn_common_ui_header_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Intent[] started = new Intent[1];
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (started[0] = shadowOf(dash).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** Today moved by the given days, in the given form. */
    static String day(int offset, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(format, Locale.US).format(c.getTime());
    }

    static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
