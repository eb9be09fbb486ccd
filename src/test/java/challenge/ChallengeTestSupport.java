package challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashFragmentAdapter;
import com.bravimex.accl.bodykey.ui.setting.Setting;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import stubs.server.Store;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** What the challenge tests share: a signed-in member, the server's challenges, screens and popups. */
final class ChallengeTestSupport {
    private ChallengeTestSupport() {
    }

    static final String PASSWORD = "secret1";

    static Store store() {
        return TestServer.store();
    }

    /**
     * A member who signed up earlier (a row of the server's users, with a master code so joining is
     * allowed), signed in through the app's SignIn screen.
     */
    static JsonObject signIn(String nickName) {
        return signIn(member(nickName));
    }

    static JsonObject signIn(JsonObject user) {
        SignInScreen.signIn(Store.text(user, "TelHp"), PASSWORD);
        return user;
    }

    /** Signs the member in and opens the dashboard that sign-in leads to, on its page of this kind. */
    static <T extends Fragment> T dashboard(JsonObject user, Class<T> page) {
        return page(dashboard(user).get(), page);
    }

    static ActivityController<MainDashActivity> dashboard(JsonObject user) {
        ActivityController<MainDashActivity> dash = Robolectric.buildActivity(MainDashActivity.class,
                SignInScreen.signIn(Store.text(user, "TelHp"), PASSWORD)).setup();
        ViewPager pager = dash.get().findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        return dash;
    }

    /** The dashboard's page of this kind, shown. */
    static <T extends Fragment> T page(MainDashActivity dash, Class<T> page) {
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        Object[] found = new Object[1];
        TestServer.await(() -> {
            for (int i = 0; found[0] == null && i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Fragment f = ((MainDashFragmentAdapter) pager.getAdapter()).getRegisteredFragment(i);
                if (page.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return page.cast(found[0]);
    }

    /**
     * What the member's phone uploaded on the day so many days from today: the band's day total of
     * steps, an InBody result (weight, body fat) and an exercise of the exercise diary.
     */
    static void uploaded(JsonObject user, int day, int steps, String weight, String pbf, int exerciseKcal) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, day);
        String uid = Store.text(user, "UID");
        JsonObject walk = new JsonObject();
        walk.addProperty("UID", uid);
        walk.addProperty("Year", String.valueOf(at.get(Calendar.YEAR)));
        walk.addProperty("Month", String.valueOf(at.get(Calendar.MONTH) + 1));
        walk.addProperty("Day", String.valueOf(at.get(Calendar.DAY_OF_MONTH)));
        walk.addProperty("Minute", "-1");
        walk.addProperty("Walk", String.valueOf(steps));
        walk.addProperty("Run", "0");
        store().insert("walk_total", walk);
        JsonObject inbody = new JsonObject();
        inbody.addProperty("UID", uid);
        inbody.addProperty("Datetimes", new SimpleDateFormat("yyyyMMdd", Locale.US).format(at.getTime()) + "073000");
        inbody.addProperty("WT", weight);
        inbody.addProperty("PBF", pbf);
        store().insert("inbody", inbody);
        JsonObject exercise = new JsonObject();
        exercise.addProperty("UID", uid);
        exercise.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(at.getTime()));
        exercise.addProperty("ExeKcal", String.valueOf(exerciseKcal));
        store().insert("exe_diary", exercise);
    }

    /** Another member of the server (one who signed up on another phone). */
    static JsonObject member(String nickName) {
        Store s = store();
        String uid = String.valueOf(s.nextId());
        JsonObject user = new JsonObject();
        user.addProperty("UID", uid);
        user.addProperty("NickName", nickName);
        user.addProperty("Email", nickName + uid + "@mail.example");
        user.addProperty("TelHp", "1370000" + uid);
        user.addProperty("Pwd", PASSWORD);
        user.addProperty("Height", "170");
        user.addProperty("Weight", "70");
        user.addProperty("Gender", "M");
        user.addProperty("MasterCode", "M" + uid);
        user.addProperty("ABONo", "A" + uid);
        user.addProperty("Country", "CN");
        return s.insert("users", user);
    }

    /**
     * Signs the member on the app out (Settings, sign-out confirmed) and this member in. The server
     * has a new privacy policy version meanwhile, so SignIn asks for the agreement again.
     */
    static void use(JsonObject user) {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        click(setting, R.id.ll_challenge_ui_setting_setting_signout);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        JsonObject versions = store().find("app_versions", "os_type", "android");
        versions.addProperty("PrivacyVer", String.valueOf(store().nextId()));
        SignInScreen.signIn(Store.text(user, "TelHp"), PASSWORD);
    }

    static JsonObject challenge(String type) {
        return store().find("challenges", "ChallengeType", type);
    }

    /** The challenge as the dashboard hands it to a screen (extra "DATA"). */
    static ChallengeInfoVO info(JsonObject challenge) {
        return new Gson().fromJson(challenge, ChallengeInfoVO.class);
    }

    /** The challenge of this type as the server answers it to the signed-in member (what the dashboard passes on). */
    static ChallengeInfoVO serverInfo(String type) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(TestServer.start()
                + "/Challenge/ChallengeServiceT/GetChallengeInfo").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + NemoPreferManager.getToken(RuntimeEnvironment.getApplication()));
        http.getOutputStream().write(("{\"ChallengeType\":\"" + type + "\"}").getBytes("UTF-8"));
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(http.getInputStream(), "UTF-8")) {
            JsonObject answer = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
            return new Gson().fromJson(answer.get("Data"), ChallengeInfoVO.class);
        }
    }

    /** Opens the screen and lets its own loads end (they would overwrite what a test types). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.settled();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type, ChallengeInfoVO data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("DATA", data);
        return open(type, intent);
    }

    /** The screen of this class that the activity starts (waiting for it; others it started are passed over). */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent[] found = new Intent[1];
        TestServer.await(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (expected.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return open(expected, found[0]);
    }

    /** Clicks the view with this id in the newest popup. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(id);
        view.performClick();
        TestServer.await(() -> true);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestServer.await(() -> true);
    }

    /** A team of the challenge led by the first player, with all the players in it in the given join state. */
    static JsonObject team(JsonObject challenge, String name, String joinState, JsonObject... players) {
        JsonObject team = new JsonObject();
        team.addProperty("TeamID", "t" + store().nextId());
        team.addProperty("ChallengeID", Store.text(challenge, "ChallengeID"));
        team.addProperty("TeamName", name);
        team.addProperty("TeamCreator", Store.text(players[0], "UID"));
        store().insert("teams", team);
        for (JsonObject player : players) {
            JsonObject m = new JsonObject();
            m.addProperty("ChallengeID", Store.text(challenge, "ChallengeID"));
            m.addProperty("UID", Store.text(player, "UID"));
            m.addProperty("TeamID", Store.text(team, "TeamID"));
            m.addProperty("JoinState", joinState);
            store().insert("challengeMembers", m);
        }
        return team;
    }

    /** The member's row in the challenge, as joining left it. */
    static JsonObject joined(JsonObject challenge, JsonObject user, String state) {
        JsonObject m = new JsonObject();
        m.addProperty("ChallengeID", Store.text(challenge, "ChallengeID"));
        m.addProperty("UID", Store.text(user, "UID"));
        m.addProperty("TeamID", "");
        m.addProperty("JoinState", state);
        return store().insert("challengeMembers", m);
    }

    /** A member invitation to a team of the challenge, as the trainer's invitation screen sends it. */
    static void invite(JsonObject challenge, String teamId, JsonObject user) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("InvitationID", "i" + store().nextId());
        invitation.addProperty("ChallengeID", Store.text(challenge, "ChallengeID"));
        invitation.addProperty("Kind", "MEMBER");
        invitation.addProperty("TeamID", teamId);
        invitation.addProperty("ToUID", Store.text(user, "UID"));
        store().insert("invitations", invitation);
    }

    static JsonObject member(JsonObject challenge, JsonObject user) {
        return store().where("challengeMembers", m -> Store.text(challenge, "ChallengeID").equals(Store.text(m, "ChallengeID"))
                && Store.text(user, "UID").equals(Store.text(m, "UID"))).stream().findFirst().orElse(null);
    }
}
