package settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.interfaces.SettingInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import stubs.server.Store;
import testsupport.TestServer;

/**
 * A user in the server stand-in's "users" table, signed in on the app side as sign-in leaves it
 * (token, UID and password in the preferences, the user's data in MainData).
 */
final class SignedIn {
    private SignedIn() {
    }

    static JsonObject user(Context context) {
        Store store = TestServer.store();
        JsonObject user = new JsonObject();
        String uid = String.valueOf(store.nextId());
        user.addProperty("UID", uid);
        user.addProperty("Email", "user" + uid + "@mail.example");
        user.addProperty("Pwd", "secret1");
        user.addProperty("Name", "Lee");
        user.addProperty("TelHp", "1380000" + uid);
        user.addProperty("Height", "170.0");
        user.addProperty("Weight", "65.0");
        user.addProperty("BirthDay", "1990-01-02");
        user.addProperty("Gender", "M");
        user.addProperty("Country", "CN");
        store.insert("users", user);
        String token = store.signIn(user);

        NemoPreferManager.setToken(context, token);
        NemoPreferManager.setMyUID(context, uid);
        NemoPreferManager.setMyPass(context, "secret1");
        NemoPreferManager.setMyEmail(context, Store.text(user, "Email"));
        NemoPreferManager.setMyTelhp(context, Store.text(user, "TelHp"));

        ChallengeVO main = new ChallengeVO();
        main.setUserInfo(new Gson().fromJson(user, ChallengeUserInfoVO.class));
        ChallengeStateVO state = new ChallengeStateVO();
        state.setCityChallengeState("NONE");
        state.setTeamChallengeState("NONE");
        main.setChallengeState(state);
        main.setSettingInfo(new Gson().fromJson("{\"HeightUnit\":\"cm\",\"WeightUnit\":\"kg\",\"CalorieUnit\":\"kcal\",\"IsPrivacy\":false,\"IsPublicPicture\":false}", SettingInfoVO.class));
        BodykeyChallengeApp.MainData = main;
        return user;
    }
}
