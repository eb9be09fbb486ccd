/*
 * Creates a fresh member for a test and builds result rows shaped like the rows the server store
 * keeps. signedIn posts a JSON sign-up form to the test server's Signup endpoint and reads the
 * whole reply. It then signs in through SignInScreen with the same number and password, and
 * returns the UID from the reply's Data.UserInfo object. result builds a row that tests insert
 * straight into the store's "inbody" table.
 */
package jalveno.inbody;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testsupport.SignInScreen;
import testsupport.TestServer;

/** A member who signed up earlier at the server stand-in, signed in through the app's sign-in screen. */
public final class InBodyUser {
    private InBodyUser() {
    }

    /** Signs up a member (gender "M" or "F") at the server, signs in through SignIn; returns the member's UID. */
    public static String signedIn(String gender, String birthDay, String height) {
        try {
            // The number is "139" plus the last eight decimal digits of System.nanoTime(),
            // zero-padded, so each call signs up under a new number; for example a nanoTime of
            // 123456789012 leaves 56789012 and gives 13956789012.
            String tel = String.format("139%08d", System.nanoTime() % 100000000L);
            JsonObject form = new JsonObject();
            form.addProperty("TelHp", tel);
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
            // Sign-in runs only after the sign-up reply has been read, so the member already
            // exists when SignIn asks for it.
            SignInScreen.signIn(tel, "secret");
            return answer.getAsJsonObject("Data").getAsJsonObject("UserInfo").get("UID").getAsString();
        } catch (Exception e) {
            // Any failure, from the connection to a missing UID, becomes an unchecked exception
            // carrying the cause, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A result as the InBody screens save it (SetJsonToManualInputH20). */
    public static JsonObject result(String uid, String datetimes, String type, String wt, String pbf) {
        // Height, skeletal muscle mass, level and Etc are fixed, and InBodyResultTest finds the
        // SMM of 30.0 in its interpretation text.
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
