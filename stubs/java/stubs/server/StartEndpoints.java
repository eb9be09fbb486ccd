/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the sign-in and sign-up screens
 * call: the health check, sign-up by mobile number (verification code, sign-up), sign-in, the
 * member information, forgot password and password change, the app version check and the policy
 * pages. Members are rows of table "users" (the member's information under the app's own keys,
 * with "Pwd" as the app sends it); verification codes are rows of table "auth_numbers".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

final class StartEndpoints {
    private StartEndpoints() {
    }

    private static final Random RANDOM = new Random();
    /** The answer to a wrong mobile number or password. */
    static final String WRONG_LOGIN = "MSGCODE1";
    static final String ALREADY_REGISTERED = "MSGCODE2";
    static final String NOT_REGISTERED = "MSGCODE3";
    static final String WRONG_CODE = "MSGCODE5";
    static final String[] CHALLENGE_STATES = {"SingleChallengeState", "TeamChallengeState", "CommunityState",
            "OnetoOneState", "GrouptoGroupState", "CityChallengeState"};

    static void register(BodykeyServer server) {
        // The app asks the server root before each request (ClsServerRequest).
        server.on("/", (r, s) -> "{\"Status\":\"OK\"}");

        // A verification code for a mobile number: for sign-up (the number must be new), for a
        // forgotten password (Type "", the number must be a member's) or for a number change.
        server.on("/Challenge/UserServiceT/SendAuthNumber", (r, s) -> {
            String tel = r.str("TelHp");
            String type = r.str("Type");
            JsonObject owner = s.find("users", "TelHp", tel);
            if ("SIGNUP".equals(type)) {
                if (owner != null) return answer(false, null, ALREADY_REGISTERED);
            } else if (type.isEmpty()) {
                if (owner == null) return answer(false, null, NOT_REGISTERED);
            } else if (owner != null && owner != r.user(s)) {
                return answer(false, null, NOT_REGISTERED);
            }
            s.delete("auth_numbers", row -> tel.equals(Store.text(row, "TelHp")));
            JsonObject code = new JsonObject();
            code.addProperty("TelHp", tel);
            code.addProperty("Type", type);
            code.addProperty("AuthNumber", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
            code.addProperty("Time", System.currentTimeMillis());
            s.insert("auth_numbers", code);
            return answer(true, "", "");
        });
        // Checks the code; for a member's number the answer's token signs that member in (the
        // password can then be changed).
        server.on("/Challenge/UserServiceT/CheckAuthNumber", (r, s) -> {
            String tel = r.str("TelHp");
            if (!authOk(s, tel, r.str("AuthNumber"))) return answer(false, null, WRONG_CODE);
            s.delete("auth_numbers", row -> tel.equals(Store.text(row, "TelHp")));
            JsonObject user = s.find("users", "TelHp", tel);
            JsonObject out = answer(true, "", "");
            out.addProperty("Token", user == null ? "" : s.signIn(user));
            return out;
        });

        server.on("/Challenge/UserServiceT/Signup", StartEndpoints::signUp);
        server.on("/Challenge/UserServiceT/Login", (r, s) -> {
            JsonObject user = s.find("users", "TelHp", r.str("TelHp").replace("-", ""));
            if (user == null || !r.str("Pwd").equals(Store.text(user, "Pwd"))) {
                return answer(false, null, WRONG_LOGIN);
            }
            user.addProperty("TimeZone", r.str("TimeZone"));
            JsonObject out = answer(true, memberData(s, user), "");
            out.addProperty("Token", s.signIn(user));
            return out;
        });
        server.on("/Challenge/UserServiceT/GetLoginInfo", (r, s) -> {
            JsonObject user = r.user(s);
            if (user == null) user = s.find("users", "TelHp", r.str("TelHp").replace("-", ""));
            if (user == null) return answer(false, null, NOT_REGISTERED);
            return answer(true, memberData(s, user), "");
        });
        // The member's agreement to the privacy policy, sent once after sign-in; kept on the member's row.
        server.on("/Challenge/UserServiceT/SetUserAgree", (r, s) -> {
            JsonObject user = r.user(s);
            if (user == null) return answer(false, null, NOT_REGISTERED);
            user.addProperty("PrivacyPolicyAgree", r.str("PrivacyPolicyAgree"));
            return answer(true, "", "");
        });
        // The signed-in member's new password (also the way out of a temporary one).
        server.on("/Challenge/UserServiceT/ChangePassword", (r, s) -> {
            JsonObject user = r.user(s);
            if (user == null && !r.str("UID").isEmpty()) user = s.find("users", "UID", r.str("UID"));
            if (user == null) return answer(false, null, NOT_REGISTERED);
            if (r.str("Pwd").isEmpty()) return answer(false, null, "MSGCODE8");
            user.addProperty("Pwd", r.str("Pwd"));
            user.addProperty("IsTempPWD", "0");
            return answer(true, "", "");
        });
        // A temporary password for the member with this number; the next sign-in asks to change it.
        server.on("/UserT/ForgotPassword_Phone", (r, s) -> {
            JsonObject user = s.find("users", "TelHp", r.str("Phone"));
            if (user == null) return answer(false, null, NOT_REGISTERED);
            user.addProperty("Pwd", String.format(Locale.US, "%08d", RANDOM.nextInt(100000000)));
            user.addProperty("IsTempPWD", "1");
            return answer(true, "", "");
        });
        server.on("/UserT/CheckBodykeyUser", (r, s) -> {
            boolean member = s.find("users", "TelHp", r.str("Phone")) != null;
            return answer(member, member ? "1" : "0", member ? "" : NOT_REGISTERED);
        });

        // The newest app version that the server offers (table "app_versions", one row per OS),
        // the version of its privacy policy and the versions of its food and exercise data.
        JsonObject android = new JsonObject();
        android.addProperty("os_type", "android");
        android.addProperty("LastVer", "1.0");
        android.addProperty("Url", "market://details?id=com.bravimex.accl.bodykey2019");
        android.addProperty("Exe_Ver", "1");
        android.addProperty("Food_Ver", "1");
        android.addProperty("IsForceUpdate", "false");
        android.addProperty("PrivacyVer", "1");
        server.store().insert("app_versions", android);
        server.on("/act/Activity_Interface_ServiceT/Act_AppCheckWithDBInBody", (r, s) -> {
            String os = r.str("os_type").isEmpty() ? "android" : r.str("os_type").toLowerCase(Locale.ROOT);
            JsonObject row = s.find("app_versions", "os_type", os);
            JsonObject out = new JsonObject();
            out.addProperty("LastVer", row == null ? "" : Store.text(row, "LastVer"));
            out.addProperty("Url", row == null ? "" : Store.text(row, "Url"));
            out.addProperty("Exe_Ver", row == null ? "" : Store.text(row, "Exe_Ver"));
            out.addProperty("Food_Ver", row == null ? "" : Store.text(row, "Food_Ver"));
            out.addProperty("IsForceUpdate", row != null && "true".equals(Store.text(row, "IsForceUpdate")));
            return out;
        });

        // The policy pages that the app shows in a web view; their links call the app's bridge.
        server.on("/Html/App_Cn/privacy_service_intro.html", (r, s) -> page("Privacy policy",
                "<p>Please read and agree to the <a href=\"javascript:InBody.callAndroid('GoUserPolicy')\">user"
                        + " agreement</a> and the <a href=\"javascript:InBody.callAndroid('GoPrivacy')\">privacy"
                        + " policy</a>.</p>"));
        server.on("/html/App_Cn/user_policy.html", (r, s) -> page("User agreement",
                "<p>The terms of use of the service.</p>"));
        server.on("/html/app_cn/privacy_service.html", (r, s) -> page("Privacy policy",
                "<p>How the service keeps and uses your personal information.</p>"));
    }

    /** A new member from the sign-up screens; the answer holds the member's information. */
    private static Object signUp(BodykeyServer.Request r, Store s) {
        String tel = r.str("TelHp");
        if (tel.isEmpty() || r.str("Pwd").isEmpty()) return answer(false, null, "MSGCODE4");
        if (s.find("users", "TelHp", tel) != null) return answer(false, null, ALREADY_REGISTERED);
        JsonObject user = new JsonObject();
        for (String key : new String[]{"Email", "Gender", "TelHp", "Height", "Weight", "NickName", "Country",
                "BirthDay", "MasterCode", "Pwd", "ABONo", "Language", "Province", "City"}) {
            user.addProperty(key, r.str(key));
        }
        user.addProperty("UID", String.valueOf(s.nextId()));
        user.addProperty("Name", r.str("NickName"));
        user.addProperty("Age", String.valueOf(age(r.str("BirthDay"))));
        user.addProperty("BMR", String.valueOf(bmr(user)));
        user.addProperty("IsNewUser", "0");
        user.addProperty("IsTempPWD", "0");
        user.addProperty("Level", "1");
        user.addProperty("Key", "0");
        user.addProperty("StepsGoal", "10000");
        user.addProperty("ExeKcal", "0");
        user.addProperty("ExeKcalGoal", "300");
        user.addProperty("FoodKcalGoal", "2000");
        s.insert("users", user);
        JsonObject out = answer(true, memberData(s, user), "");
        out.addProperty("Token", s.signIn(user));
        return out;
    }

    /**
     * The member's whole state as the app keeps it (ChallengeVO): the member's information without
     * the password, the challenge states (a member row may hold its own "ChallengeState"), the
     * challenges, quests and results kept for the member, and the account settings.
     */
    static JsonObject memberData(Store s, JsonObject user) {
        String uid = Store.text(user, "UID");
        JsonObject info = user.deepCopy();
        info.remove("Pwd");
        info.remove("ChallengeState");
        HomeEndpoints.addDashboardFigures(s, uid, info);
        JsonObject data = new JsonObject();
        data.add("UserInfo", info);
        JsonObject states = new JsonObject();
        JsonElement own = user.get("ChallengeState");
        JsonObject computed = ChallengeEndpoints.challengeStates(s, user);
        for (String key : CHALLENGE_STATES) {
            String value = own != null && own.isJsonObject() && own.getAsJsonObject().has(key)
                    ? own.getAsJsonObject().get(key).getAsString() : computed.get(key).getAsString();
            states.addProperty(key, value);
        }
        HomeEndpoints.addChallengeStates(s, uid, states);
        data.add("ChallengeState", states);
        data.add("ChallengeInfo", rows(s, "challenge_infos", uid));
        data.add("QuestList", rows(s, "quests", uid));
        data.add("ChallengeResult", rows(s, "challenge_results", uid));
        JsonObject setting = new JsonObject();
        JsonObject app = s.find("app_settings", "UID", uid);
        setting.addProperty("HeightUnit", app != null && Store.text(app, "HeightUnit") != null ? Store.text(app, "HeightUnit") : "cm");
        setting.addProperty("WeightUnit", app != null && Store.text(app, "WeightUnit") != null ? Store.text(app, "WeightUnit") : "kg");
        setting.addProperty("CalorieUnit", app != null && Store.text(app, "CalorieUnit") != null ? Store.text(app, "CalorieUnit") : "kcal");
        setting.addProperty("IsPrivacy", "true".equals(Store.text(user, "IsPrivacy")));
        setting.addProperty("IsPublicPicture", "true".equals(Store.text(user, "IsPublicPicture")));
        data.add("SettingInfo", setting);
        return data;
    }

    private static JsonArray rows(Store s, String table, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject row : s.where(table, row -> uid.equals(Store.text(row, "UID")))) out.add(row);
        return out;
    }

    private static boolean authOk(Store s, String tel, String number) {
        JsonObject row = s.find("auth_numbers", "TelHp", tel);
        if (row == null || !number.equals(Store.text(row, "AuthNumber"))) return false;
        return System.currentTimeMillis() - row.get("Time").getAsLong() < TimeUnit.MINUTES.toMillis(3);
    }

    /** Whole years since a birthday written yyyy-MM-dd; 0 when it can't be read. */
    private static int age(String birthDay) {
        String[] parts = birthDay.split("-");
        try {
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DATE) < day)) age--;
            return Math.max(age, 0);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Basal metabolic rate (Mifflin-St Jeor) from weight, height, age and gender. */
    private static long bmr(JsonObject user) {
        try {
            double weight = Double.parseDouble(Store.text(user, "Weight"));
            double height = Double.parseDouble(Store.text(user, "Height"));
            int age = Integer.parseInt(Store.text(user, "Age"));
            double base = 10 * weight + 6.25 * height - 5 * age;
            return Math.round("F".equals(Store.text(user, "Gender")) ? base - 161 : base + 5);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    static JsonObject answer(boolean ok, Object data, String errorMsg) {
        JsonObject out = new JsonObject();
        out.addProperty("IsSuccess", ok ? "true" : "false");
        if (data instanceof JsonElement) out.add("Data", (JsonElement) data);
        else out.addProperty("Data", data == null ? "" : String.valueOf(data));
        out.addProperty("ErrorMsg", errorMsg);
        out.addProperty("Token", "");
        return out;
    }
}
