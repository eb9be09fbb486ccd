package settings;

import android.content.Context;

import com.google.gson.JsonObject;

import stubs.server.Store;
import testsupport.SignInScreen;
import testsupport.TestServer;

/**
 * A member who signed up earlier (a row of the server stand-in's "users" table), signed in through
 * the app's SignIn screen; what the device keeps of the member is written by the app.
 */
final class SignedIn {
    private SignedIn() {
    }

    static JsonObject user(Context context) {
        return user(context, "1400");
    }

    static JsonObject user(Context context, String bmr) {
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
        user.addProperty("BMR", bmr);
        user.addProperty("BirthDay", "1990-01-02");
        user.addProperty("Gender", "M");
        user.addProperty("Country", "CN");
        store.insert("users", user);
        SignInScreen.signIn(Store.text(user, "TelHp"), "secret1");
        return user;
    }
}
