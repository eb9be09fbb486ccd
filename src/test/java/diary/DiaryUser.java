package diary;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import stubs.server.Store;
import testsupport.TestServer;

/** A member in the server's "users" table, signed in on the device as sign-in leaves it. */
final class DiaryUser {
    private DiaryUser() {
    }

    static JsonObject signIn(Context context) {
        Store store = TestServer.store();
        String uid = String.valueOf(store.nextId());
        JsonObject user = new JsonObject();
        user.addProperty("UID", uid);
        user.addProperty("Name", "Kim");
        user.addProperty("TelHp", "1390000" + uid);
        user.addProperty("Height", "170");
        user.addProperty("Weight", "60");
        user.addProperty("BMR", "1500");
        store.insert("users", user);
        NemoPreferManager.setToken(context, store.signIn(user));
        NemoPreferManager.setMyUID(context, uid);
        NemoPreferManager.setMyWeight(context, "60");
        // the goals as sign-up and the goal settings leave them
        NemoPreferManager.setExeGoal(context, "300");
        NemoPreferManager.setFoodGoal(context, "2000");
        NemoPreferManager.setWalkGoal(context, "10000");
        ChallengeVO main = new ChallengeVO();
        main.setUserInfo(new Gson().fromJson(user, ChallengeUserInfoVO.class));
        ChallengeStateVO state = new ChallengeStateVO();
        state.setCityChallengeState("NONE");
        state.setTeamChallengeState("NONE");
        main.setChallengeState(state);
        BodykeyChallengeApp.MainData = main;
        return user;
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
