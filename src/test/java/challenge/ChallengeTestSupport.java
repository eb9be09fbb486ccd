package challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.bravimex.accl.bodykey.ui.setting.Setting;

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

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.await(() -> true);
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

    static JsonObject member(JsonObject challenge, JsonObject user) {
        return store().where("challengeMembers", m -> Store.text(challenge, "ChallengeID").equals(Store.text(m, "ChallengeID"))
                && Store.text(user, "UID").equals(Store.text(m, "UID"))).stream().findFirst().orElse(null);
    }
}
