/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the settings screens
 * call: profile, app setting, privacy, app version, goals, mobile number change, master code, and
 * the coach's members (list, add/edit/delete, body photo diary, recommended diet comment), and the
 * uploaded pictures (served at the path they are kept under).
 * Profile changes are written into the user's row of table "users" (made by StartEndpoints), so
 * the next read shows them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class SettingsEndpoints {
    private SettingsEndpoints() {
    }

    static void register(BodykeyServer server) {
        server.on("/Challenge/UserServiceT/GetProfile", (r, s) -> {
            JsonObject user = user(r, s);
            if (user == null) return answer(false, null, "MSGCODE0");
            JsonObject profile = user.deepCopy();
            profile.remove("Pwd");
            return answer(true, profile, "");
        });
        server.on("/Challenge/UserServiceT/ModifyProfile", (r, s) -> modifyProfile(server, r, s));

        server.on("/Challenge/UserServiceT/GetAppSetting", (r, s) -> {
            JsonObject setting = appSetting(r, s);
            return answer(true, setting, "");
        });
        server.on("/Challenge/UserServiceT/SetAppSetting", (r, s) -> {
            JsonObject setting = appSetting(r, s);
            for (String key : new String[]{"BMI_ST", "Language", "HeightUnit", "WeightUnit", "CalorieUnit"}) {
                if (r.body.has(key)) setting.addProperty(key, r.str(key));
            }
            return answer(true, "", "");
        });
        server.on("/Challenge/UserServiceT/SetPrivacy", (r, s) -> {
            JsonObject user = user(r, s);
            if (user == null) return answer(false, null, "MSGCODE0");
            user.addProperty("IsPrivacy", r.str("IsPrivacy"));
            user.addProperty("IsPublicPicture", r.str("IsPublicPicture"));
            return answer(true, "", "");
        });
        // The newest app version per OS: the row of table "app_versions" (as StartEndpoints reads it).
        server.on("/Challenge/UserServiceT/CheckAppVersion", (r, s) -> {
            String os = r.str("os_type").isEmpty() ? "android" : r.str("os_type");
            JsonObject row = s.find("app_versions", "os_type", os);
            if (row == null) return answer(false, null, "MSGCODE0");
            JsonObject data = row.deepCopy();
            data.remove("os_type");
            return answer(true, data, "");
        });

        // Goals (flat answers with Result "1" and Msg).
        server.on("/act/Activity_Interface_ServiceT/Act_GetGoalNew", (r, s) -> {
            JsonObject goal = goal(r, s, r.str("uid"));
            JsonObject out = goal.deepCopy();
            out.addProperty("Result", "1");
            out.addProperty("Msg", "");
            int walk = parse(Store.text(goal, "Walk"));
            out.addProperty("WalkKcal", String.valueOf(Math.round(walk * 0.04)));
            out.addProperty("Kcal", Store.text(goal, "ExeKcal"));
            out.addProperty("Total", Store.text(goal, "FoodKcal"));
            out.remove("UID");
            return out;
        });
        server.on("/act/Activity_Interface_ServiceT/Act_SetGoalSec", (r, s) -> {
            JsonObject goal = goal(r, s, r.str("UID"));
            for (String key : new String[]{"Walk", "ExeKcal", "FoodKcal", "EasyTrainingGoal"}) {
                if (r.body.has(key)) goal.addProperty(key, r.str(key));
            }
            JsonObject out = new JsonObject();
            out.addProperty("Result", "1");
            out.addProperty("Msg", "");
            return out;
        });

        // Mobile number change: StartEndpoints sends the code (table "auth_numbers"), checked here.
        // With the right code, the signed-in user's number becomes the checked one.
        server.on("/Challenge/UserServiceT/CheckAuthNumberWithToken", (r, s) -> {
            JsonObject user = user(r, s);
            if (user == null || !authOk(s, r.str("TelHp"), r.str("AuthNumber"))) return answer(false, null, "MSGCODE4");
            user.addProperty("TelHp", r.str("TelHp"));
            return answer(true, r.str("TelHp"), "");
        });
        server.on("/bca/External_Interface_ServiceT/SetUpdate_Loginid", (r, s) -> {
            JsonObject out = new JsonObject();
            JsonObject user = s.find("users", "TelHp", r.str("oldtelhp"));
            if (user == null) user = user(r, s);
            if (user == null || !authOk(s, r.str("telhp"), r.str("authnum"))) {
                out.addProperty("Result", "0");
                out.addProperty("Msg", "MSGCODE4");
                return out;
            }
            user.addProperty("TelHp", r.str("telhp"));
            s.delete("auth_numbers", row -> r.str("telhp").equals(Store.text(row, "TelHp")));
            out.addProperty("Result", "1");
            out.addProperty("Msg", "");
            return out;
        });

        // Master codes that the company issued: rows of table "master_codes" ({"Code": ...}).
        server.on("/ACCL/BravimexCHINA_Interface_ServiceT/BravimexCHINA_ValidationMasterCode", (r, s) -> {
            String code = r.str("code").toUpperCase(Locale.ROOT);
            boolean ok = s.find("master_codes", "Code", code) != null;
            JsonObject out = new JsonObject();
            out.addProperty("Result", ok ? "1" : "0");
            out.addProperty("Msg", ok ? "" : "The master code is incorrect.");
            return out;
        });

        // The coach's members: rows of table "members" with the coach's UID in "CoachUID".
        server.on("/Challenge/UserServiceT/GetMyMemberList", (r, s) -> {
            JsonObject coach = user(r, s);
            if (coach == null) return answer(false, null, "MSGCODE0");
            String coachUid = Store.text(coach, "UID");
            JsonArray list = new JsonArray();
            for (JsonObject m : s.where("members", row -> coachUid.equals(Store.text(row, "CoachUID")))) {
                list.add(memberVO(s, m));
            }
            return answer(true, list, "");
        });
        server.on("/Challenge/UserServiceT/SetMyMemberInfo", (r, s) -> {
            JsonObject coach = user(r, s);
            if (coach == null) return answer(false, null, "MSGCODE0");
            JsonObject member = r.str("UID").isEmpty() ? null : s.find("members", "UID", r.str("UID"));
            if (member == null) {
                member = new JsonObject();
                member.addProperty("UID", String.valueOf(s.nextId()));
                member.addProperty("CoachUID", Store.text(coach, "UID"));
                s.insert("members", member);
            }
            for (String key : new String[]{"Type", "Name", "Gender", "Age", "Height", "Note"}) {
                member.addProperty(key, r.str(key));
            }
            String image = r.str("Image");
            if (!image.isEmpty()) {
                member.addProperty("ProfileImage", saveImage(server, s, "MyMember", image));
            } else {
                member.addProperty("ProfileImage", r.str("ProfileImage"));
            }
            return answer(true, memberVO(s, member), "");
        });
        server.on("/Challenge/UserServiceT/DeleteMyMemberInfo", (r, s) -> {
            String uid = r.str("UID");
            int n = s.delete("members", row -> uid.equals(Store.text(row, "UID")));
            return answer(n > 0, "", n > 0 ? "" : "MSGCODE0");
        });

        // Body photo diary: four photo slots per member in table "body_photos".
        server.on("/Challenge/UserServiceT/GetBodyPhotoDiary", (r, s) -> answer(true, bodyPhotos(s, r.str("UID")).deepCopy(), ""));
        server.on("/Challenge/UserServiceT/SetBodyPhotoDiary", (r, s) -> {
            int index = r.integer("Index");
            if (index < 1 || index > 4) return answer(false, null, "MSGCODE0");
            JsonObject photos = bodyPhotos(s, r.str("UID"));
            String image = r.str("Image");
            photos.addProperty("BodyPhotoImage" + index, image.isEmpty() ? "" : saveImage(server, s, "MyMember", image));
            JsonObject data = photos.deepCopy();
            data.remove("UID");
            return answer(true, data, "");
        });

        // The ABO number page that the ABO screen shows in its web view; it answers through the
        // app's "InBody" bridge: "success:<number>", "fail:<message>" or "close".
        server.on("/BravimexCHINA/AcclAUTH.aspx", (r, s) -> "<html><head><meta charset=\"utf-8\"><title>ABO</title></head><body>"
                + "<h3>ABO</h3><p><input id=\"no\" placeholder=\"ABO number\"></p>"
                + "<p><input id=\"pwd\" type=\"password\" placeholder=\"Password\"></p>"
                + "<button onclick=\"var n=document.getElementById('no').value.trim(),p=document.getElementById('pwd').value;"
                + "InBody.callAndroid(n&&p?'success:'+n:'fail:Please enter the ABO number and password')\">OK</button> "
                + "<button onclick=\"InBody.callAndroid('close')\">Close</button></body></html>");

        // Recommended diet: the coach's comment ("recommended_comments") and the foods recommended
        // to the member (the member's rows of the food diary with Type "RECOMMEND", as the food
        // screens add them for the coach).
        server.on("/food/Food_Interface_ServiceT/GetRecommendedComment", (r, s) -> {
            String uid = r.str("UID");
            JsonObject row = s.find("recommended_comments", "UID", uid);
            JsonObject data = new JsonObject();
            data.addProperty("Comment", row == null ? "" : Store.text(row, "Comment"));
            JsonArray foods = new JsonArray();
            for (JsonObject f : s.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && "RECOMMEND".equals(Store.text(x, "Type")))) {
                JsonObject item = new JsonObject();
                item.addProperty("FoodName", Store.text(f, "FoodName"));
                item.addProperty("FoodQuan", Store.text(f, "FoodQuan"));
                item.addProperty("MealTime", Store.text(f, "MealTime"));
                foods.add(item);
            }
            data.add("FoodList", foods);
            return answer(true, data, "");
        });
        server.on("/food/Food_Interface_ServiceT/SetRecommendedComment", (r, s) -> {
            String uid = r.str("UID");
            JsonObject row = s.find("recommended_comments", "UID", uid);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("UID", uid);
                s.insert("recommended_comments", row);
            }
            row.addProperty("Comment", r.str("Comment"));
            return answer(true, "", "");
        });
    }

    /** A member as the app reads it (MyMemberVO). */
    private static JsonObject memberVO(Store s, JsonObject m) {
        JsonObject vo = new JsonObject();
        for (String key : new String[]{"UID", "Name", "Gender", "Height", "Age", "ProfileImage", "Note"}) {
            vo.addProperty(key, Store.text(m, key) == null ? "" : Store.text(m, key));
        }
        vo.addProperty("InBodyTestDay", inBodyTestDay(s, Store.text(m, "UID")));
        return vo;
    }

    /** ModifyKind says which field changes; PWD needs the current password. */
    private static Object modifyProfile(BodykeyServer server, BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        if (user == null) return answer(false, null, "MSGCODE0");
        String kind = r.str("ModifyKind").toUpperCase(Locale.ROOT);
        switch (kind) {
            case "PWD":
                if (!r.str("Pwd").equals(Store.text(user, "Pwd"))) return answer(false, null, "MSGCODE2");
                user.addProperty("Pwd", r.str("ChangePWD"));
                break;
            case "ABO":
                user.addProperty("ABONo", r.str("ABONo"));
                break;
            case "MASTERCODE":
                user.addProperty("MasterCode", r.str("MasterCode").toUpperCase(Locale.ROOT));
                break;
            case "EMAIL":
                user.addProperty("Email", r.str("Email"));
                break;
            case "BIRTHDAY":
                user.addProperty("BirthDay", r.str("BirthDay"));
                break;
            case "HEIGHT":
                user.addProperty("Height", r.str("Height"));
                break;
            case "PROMISE":
                user.addProperty("Promise", r.str("Promise"));
                break;
            case "IMAGE":
                String image = r.str("ProfileImage");
                // the member's own picture goes out as a full address (the menu, dashboard and
                // challenge screens load it as it is)
                user.addProperty("ProfileImage", image.isEmpty() ? "" : System.getProperty("bodykey.server", "")
                        + "/Upload/Profile/" + saveImage(server, s, "Profile", image));
                break;
            default:
                return answer(false, null, "MSGCODE0");
        }
        return answer(true, "", "");
    }

    /** The signed-in user (by token), else the user whose UID the body names. */
    private static JsonObject user(BodykeyServer.Request r, Store s) {
        JsonObject user = r.user(s);
        if (user == null && !r.str("UID").isEmpty()) user = s.find("users", "UID", r.str("UID"));
        return user;
    }

    private static JsonObject appSetting(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        String uid = user == null ? "" : Store.text(user, "UID");
        JsonObject row = s.find("app_settings", "UID", uid);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("BMI_ST", "WHO");
            s.insert("app_settings", row);
        }
        return row;
    }

    private static JsonObject goal(BodykeyServer.Request r, Store s, String uid) {
        JsonObject user = user(r, s);
        if ((uid == null || uid.isEmpty()) && user != null) uid = Store.text(user, "UID");
        JsonObject row = s.find("goals", "UID", uid);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("Walk", "10000");
            row.addProperty("ExeKcal", "300");
            row.addProperty("FoodKcal", "1800");
            row.addProperty("EasyTrainingGoal", "30");
            s.insert("goals", row);
        }
        return row;
    }

    private static JsonObject bodyPhotos(Store s, String uid) {
        JsonObject row = s.find("body_photos", "UID", uid);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("UID", uid);
            for (int i = 1; i <= 4; i++) row.addProperty("BodyPhotoImage" + i, "");
            s.insert("body_photos", row);
        }
        return row;
    }

    private static boolean authOk(Store s, String tel, String number) {
        JsonObject row = s.find("auth_numbers", "TelHp", tel);
        if (row == null || !number.equals(Store.text(row, "AuthNumber"))) return false;
        long age = System.currentTimeMillis() - row.get("Time").getAsLong();
        return age < TimeUnit.MINUTES.toMillis(3);
    }

    /**
     * Keeps an uploaded picture (Base64) in table "images" under its path ("/Upload/<folder>/<name>")
     * and serves it there; returns the picture's name.
     */
    private static String saveImage(BodykeyServer server, Store s, String folder, String base64) {
        JsonObject image = new JsonObject();
        String name = s.nextId() + ".jpg";
        image.addProperty("Name", "/Upload/" + folder + "/" + name);
        image.addProperty("Data", base64);
        s.insert("images", image);
        server.on(Store.text(image, "Name"), (r, st) -> Base64.getMimeDecoder().decode(Store.text(st.find("images", "Name", r.path), "Data")));
        return name;
    }

    /**
     * Days since the member's latest InBody result (rows of table "inbody" with the member's UID
     * and its measuring time in "Datetimes", digits yyyyMMdd first), or "" when there is none.
     */
    private static String inBodyTestDay(Store s, String uid) {
        String latest = null;
        for (JsonObject row : s.where("inbody", x -> uid != null && uid.equals(Store.text(x, "UID")))) {
            String dt = Store.text(row, "Datetimes");
            dt = dt == null ? null : dt.replaceAll("\\D", "");
            if (dt != null && (latest == null || dt.compareTo(latest) > 0)) latest = dt;
        }
        if (latest == null || latest.length() < 8) return "";
        try {
            Date day = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(latest.substring(0, 8));
            return String.valueOf(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - day.getTime()));
        } catch (Exception e) {
            return "";
        }
    }

    private static int parse(String text) {
        try {
            return text == null ? 0 : (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The usual answer: IsSuccess "true"/"false", Data (JSON or text) and ErrorMsg. */
    static JsonObject answer(boolean ok, Object data, String errorMsg) {
        JsonObject out = new JsonObject();
        out.addProperty("IsSuccess", ok ? "true" : "false");
        if (data instanceof JsonElement) out.add("Data", (JsonElement) data);
        else out.addProperty("Data", data == null ? "" : String.valueOf(data));
        out.addProperty("ErrorMsg", errorMsg);
        return out;
    }
}
