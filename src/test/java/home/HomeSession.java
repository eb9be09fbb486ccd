package home;

import android.content.Context;

import com.google.gson.JsonObject;

import jalveno.base.common.NemoPreferManager;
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
