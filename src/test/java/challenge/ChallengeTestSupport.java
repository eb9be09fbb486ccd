package challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import stubs.server.Store;
import testsupport.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** What the challenge tests share: a signed-in member, the server's challenges, screens and popups. */
final class ChallengeTestSupport {
    private ChallengeTestSupport() {
    }

    static Store store() {
        return TestServer.store();
    }

    /** A new member in the server's users (with a master code, so joining is allowed), signed in on the app. */
    static JsonObject signIn(String nickName) {
        Store s = store();
        JsonObject user = new JsonObject();
        user.addProperty("UID", "u" + s.nextId());
        user.addProperty("NickName", nickName);
        user.addProperty("Email", nickName + "@mail.example");
        user.addProperty("MasterCode", "M" + s.nextId());
        user.addProperty("ABONo", "A" + s.nextId());
        user.addProperty("Country", "CN");
        s.insert("users", user);
        use(user);
        return user;
    }

    /** Makes the app act as this (already signed-up) member. */
    static void use(JsonObject user) {
        Context context = RuntimeEnvironment.getApplication();
        NemoPreferManager.setToken(context, store().signIn(user));
        ChallengeVO main = new ChallengeVO();
        main.setUserInfo(new Gson().fromJson(user, ChallengeUserInfoVO.class));
        main.setChallengeState(new ChallengeStateVO());
        BodykeyChallengeApp.MainData = main;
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
