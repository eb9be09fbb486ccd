package jalveno.inbody;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import testsupport.TestServer;

/** A member signed up at the server stand-in and signed in on the phone, as the sign-in screen leaves it. */
public final class InBodyUser {
    private InBodyUser() {
    }

    public static String signedIn(String gender, String birthDay, String height) {
        try {
            JsonObject form = new JsonObject();
            form.addProperty("TelHp", "139" + System.nanoTime() % 100000000L);
            form.addProperty("Pwd", "secret");
            form.addProperty("Gender", gender);
            form.addProperty("Height", height);
            form.addProperty("Weight", "70");
            form.addProperty("BirthDay", birthDay);
            form.addProperty("NickName", "Tester");
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "/Challenge/UserServiceT/Signup").openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            Context app = RuntimeEnvironment.getApplication();
            NemoPreferManager.setToken(app, answer.get("Token").getAsString());
            BodykeyChallengeApp.MainData = new Gson().fromJson(answer.get("Data"), ChallengeVO.class);
            String uid = BodykeyChallengeApp.MainData.getUserInfo().getUID();
            NemoPreferManager.setMyUID(app, uid);
            NemoPreferManager.setMyAge(app, BodykeyChallengeApp.MainData.getUserInfo().getAge());
            NemoPreferManager.setMyGender(app, gender);
            NemoPreferManager.setMyHeight(app, height);
            // the units the sign-in screen keeps from the member's settings
            NemoPreferManager.setUnitHeight(app, "cm");
            NemoPreferManager.setUnitWeight(app, "kg");
            return uid;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A result as the InBody screens save it (SetJsonToManualInputH20). */
    public static JsonObject result(String uid, String datetimes, String type, String wt, String pbf) {
        JsonObject row = new JsonObject();
        row.addProperty("UID", uid);
        row.addProperty("HT", "175");
        row.addProperty("WT", wt);
        row.addProperty("PBF", pbf);
        row.addProperty("SMM", "30.0");
        row.addProperty("Level", "7");
        row.addProperty("Type", type);
        row.addProperty("Datetimes", datetimes);
        row.addProperty("Etc", "");
        return row;
    }
}
