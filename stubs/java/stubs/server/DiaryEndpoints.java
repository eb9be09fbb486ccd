/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the diary screens
 * call: the food diary (table "food_diary", one row a food eaten, and "food_advice", the meals a
 * coach advises), exercises (table "exe_diary"; the searchable exercises are "exe_catalog"),
 * the steps that the band sent (BandEndpoints: "walk_total" a day, "cardiac_steps" a half hour),
 * sleep (the band's "sleep" records of the user's devices), the month report and easy training
 * ("easy_exercises", "easy_targets", "easy_records"). Every answer is computed from the store.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DiaryEndpoints {
    private DiaryEndpoints() {
    }

    private static final String FOOD = "/food/Food_Interface_Service/";
    private static final String ACT = "/act/Activity_Interface_Service/";
    private static final String EXE = "/exe/Exe_Interface_Service/";
    private static final String EASY = "/Exe/EasyTrainningT/";

    static void register(BodykeyServer server) {
        seed(server.store());

        // ------------------------------------------------------------------ food diary
        server.on(FOOD + "Food_GetJsonInputFoodData", (r, s) -> foods(s, uid(r, s), date(r), null));
        server.on(FOOD + "Food_GetJsonInputMealData", (r, s) -> foods(s, uid(r, s), date(r), r.str("mealTime")));
        // Answers the new food's SN and the meal's energy now.
        server.on(FOOD + "Food_SetJsonAddFood", (r, s) -> {
            JsonObject row = foodRow(r, s);
            row.addProperty("SN", String.valueOf(s.nextId()));
            s.insert("food_diary", row);
            JsonObject out = result("1", "");
            out.addProperty("SN", Store.text(row, "SN"));
            out.addProperty("FoodKcal", String.valueOf(mealKcal(s, row)));
            return out;
        });
        // Keeps the user's own food (the app sends no date); its diary entry follows through
        // Food_SetJsonAddFood.
        server.on(FOOD + "Food_SetJsonAddNewFood", (r, s) -> {
            JsonObject food = new JsonObject();
            food.addProperty("FoodCode", r.str("Foodcode"));
            food.addProperty("FoodName", r.str("FoodName"));
            food.addProperty("Kcal", r.str("FoodKcal"));
            food.addProperty("UID", uid(r, s));
            s.insert("user_foods", food);
            return result("1", "");
        });
        server.on(FOOD + "Food_SetJsonModifyFood", (r, s) -> {
            JsonObject old = s.find("food_diary", "SN", r.str("SN"));
            if (old == null) return result("0", "No such food");
            JsonObject row = foodRow(r, s);
            for (Map.Entry<String, JsonElement> e : row.entrySet()) old.add(e.getKey(), e.getValue());
            JsonObject out = result("1", "");
            out.addProperty("FoodKcal", String.valueOf(mealKcal(s, old)));
            return out;
        });
        // Answers the energy of what is left of the meal.
        server.on(FOOD + "Food_SetJsonDelFood", (r, s) -> {
            JsonObject old = s.find("food_diary", "SN", r.str("SN"));
            if (old == null) return result("0", "No such food");
            s.delete("food_diary", row -> row == old);
            JsonObject out = result("1", "");
            out.addProperty("FoodKcal", String.valueOf(mealKcal(s, old)));
            return out;
        });
        // The user's last entry of a food: how much was eaten then.
        server.on(FOOD + "Food_GetJsonLastFood", (r, s) -> {
            String uid = uid(r, s);
            List<JsonObject> rows = s.where("food_diary", row -> uid.equals(Store.text(row, "UID"))
                    && r.str("Foodcode").equals(Store.text(row, "Foodcode")));
            if (rows.isEmpty()) return result("0", "");
            JsonObject out = rows.get(rows.size() - 1).deepCopy();
            out.addProperty("Result", "1");
            out.addProperty("Msg", "");
            return out;
        });
        // Foods of the food database whose name holds the keyword: their codes, quoted, in Msg.
        server.on(FOOD + "Food_GetJsonFoodSearch", (r, s) -> {
            String keyword = r.str("keyword").toLowerCase(Locale.ROOT);
            StringBuilder codes = new StringBuilder();
            for (JsonObject food : s.where("foods", row -> text(row, "FoodName").toLowerCase(Locale.ROOT).contains(keyword))) {
                if (codes.length() > 0) codes.append(',');
                codes.append('\'').append(text(food, "FoodCode").replace("'", "")).append('\'');
            }
            return codes.length() == 0 ? result("0", "") : result("1", codes.toString());
        });
        server.on("/food/Food_Interface_ServiceT/CheckBooheeFood", (r, s) -> {
            JsonObject data = new JsonObject();
            data.addProperty("IsBooheeFood", "0");
            return ok(data.toString());
        });
        server.on("/food/Food_Interface_ServiceT/SaveFoodKeyword", (r, s) -> {
            JsonObject row = new JsonObject();
            row.addProperty("UID", uid(r, s));
            row.addProperty("Keyword", r.str("Keyword").isEmpty() ? r.str("keyword") : r.str("Keyword"));
            s.insert("food_keywords", row);
            return ok("");
        });
        // The same meal on the nearest earlier ("0", "P" or "") or later ("1", "N") day that has it.
        server.on(FOOD + "Food_GetPrevNextMeal", DiaryEndpoints::prevNextMeal);
        server.on(FOOD + "Food_SetPrevNextMeal", (r, s) -> copyMeal(r, s, "food_diary", uid(r, s)));
        server.on(FOOD + "Food_GetPrevNextMealList", (r, s) -> ok(mealList(s, "food_diary", uid(r, s), r.str("mealTime"), date(r))));
        server.on(FOOD + "Food_GetPrevNextAdviceMealList", (r, s) -> ok(mealList(s, "food_advice", uid(r, s), r.str("mealTime"), null)));
        server.on(FOOD + "Food_SetPrevNextAdviceMeal", (r, s) -> copyMeal(r, s, "food_advice", uid(r, s)));

        // ------------------------------------------------------------------ exercise
        server.on(EXE + "Exe_GetJsonInputExeData", (r, s) -> {
            String uid = uid(r, s), date = date(r);
            JsonArray out = new JsonArray();
            for (JsonObject row : s.where("exe_diary", x -> uid.equals(Store.text(x, "UID")) && date.equals(Store.text(x, "Date")))) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("Result", "1");
                out.add(copy);
            }
            return out;
        });
        server.on(EXE + "Exe_SetJsonAddExe", (r, s) -> {
            JsonObject row = exeRow(r, s);
            row.addProperty("SN", String.valueOf(s.nextId()));
            s.insert("exe_diary", row);
            return exeAnswer(s, row);
        });
        server.on(EXE + "Exe_SetJsonModifyExe", (r, s) -> {
            JsonObject old = s.find("exe_diary", "SN", r.str("SN"));
            if (old == null) return result("0", "No such exercise");
            for (Map.Entry<String, JsonElement> e : exeRow(r, s).entrySet()) old.add(e.getKey(), e.getValue());
            return exeAnswer(s, old);
        });
        server.on(EXE + "Exe_SetJsonDelExe", (r, s) -> {
            JsonObject old = s.find("exe_diary", "SN", r.str("SN"));
            if (old == null) return result("0", "No such exercise");
            s.delete("exe_diary", row -> row == old);
            return exeAnswer(s, old);
        });
        server.on(EXE + "Exe_GetJsonExeSearch", (r, s) -> {
            String keyword = r.str("keyword").toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonObject row : s.where("exe_catalog", x -> text(x, "ExeName").toLowerCase(Locale.ROOT).contains(keyword))) out.add(row.deepCopy());
            return out;
        });

        // ------------------------------------------------------------------ steps (band data)
        server.on(ACT + "Act_GetReportDaySum", DiaryEndpoints::daySum);
        server.on(ACT + "Act_GetReportDay", DiaryEndpoints::reportDay);
        server.on(ACT + "Act_GetReportWeek", (r, s) -> days(r, s, true));
        server.on(ACT + "Act_GetReportMonth", (r, s) -> days(r, s, false));
        server.on(ACT + "Act_GetGoal", (r, s) -> {
            JsonObject goal = goal(s, uid(r, s));
            JsonObject out = result("1", "");
            out.addProperty("Walk", goal == null ? "0" : text(goal, "Walk"));
            out.addProperty("Kcal", goal == null ? "0" : text(goal, "ExeKcal"));
            out.addProperty("Total", goal == null ? "0" : text(goal, "FoodKcal"));
            return out;
        });

        // ------------------------------------------------------------------ sleep
        server.on("/sleep/Sleep_Interface_Service/GetSleepData", DiaryEndpoints::sleep);

        // ------------------------------------------------------------------ report
        server.on("/report/Report_Interface_ServiceT/Report_GetJsonReportNew", DiaryEndpoints::report);

        // ------------------------------------------------------------------ assessment
        // An assessment of the member's latest InBody result, kept with its option.
        server.on("/sea/JalveNo_Interface_ServiceT/JalveNo_SendAssessmentWithOption", DiaryEndpoints::assessment);
        server.on("/sea/JalveNo_Interface_ServiceT/JalveNo_SendAssessment", DiaryEndpoints::assessment);

        // ------------------------------------------------------------------ easy training
        server.on(EASY + "GetEasyTrainningRawData", (r, s) -> ok(table(s, "easy_exercises", null)));
        server.on(EASY + "GetEasyTrainningTargets", (r, s) -> ok(table(s, "easy_targets", uid(r, s))));
        server.on(EASY + "GetEasyTrainningVideo", (r, s) -> ok(table(s, "easy_videos", null)));
        // The day's easy training: every exercise with the user's target and what was done that day.
        server.on(EASY + "GetEasyTrainningData", (r, s) -> {
            String uid = uid(r, s), day = r.str("ExeDate").replaceAll("[^0-9]", "");
            JsonArray out = new JsonArray();
            for (JsonObject exe : s.where("easy_exercises", x -> true)) {
                String code = text(exe, "ExeCode");
                JsonObject row = exe.deepCopy();
                row.addProperty("UID", uid);
                row.addProperty("ExeDate", day);
                JsonObject target = null;
                for (JsonObject t : s.where("easy_targets", x -> uid.equals(Store.text(x, "UID")) && code.equals(Store.text(x, "ExeCode")))) target = t;
                row.addProperty("ExeTargetsValue", target == null ? text(exe, "ExeDefaultValue") : text(target, "ExeTargetsValue"));
                JsonObject done = null;
                for (JsonObject d : s.where("easy_records", x -> uid.equals(Store.text(x, "UID")) && code.equals(Store.text(x, "ExeCode"))
                        && !day.isEmpty() && text(x, "ExeDate").replaceAll("[^0-9]", "").startsWith(day))) done = d;
                for (String key : new String[]{"ExeCount", "ExeSet", "ExeTime", "ExeKcal"}) {
                    row.addProperty(key, done == null ? "0" : text(done, key));
                }
                out.add(row);
            }
            return ok(out);
        });
        server.on(EASY + "SetEasyTrainningTargets", (r, s) -> {
            String uid = uid(r, s);
            for (JsonElement e : array(r.str("Data"))) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("UID", uid);
                s.delete("easy_targets", x -> uid.equals(Store.text(x, "UID")) && text(row, "ExeCode").equals(Store.text(x, "ExeCode")));
                s.insert("easy_targets", row);
            }
            return ok("");
        });
        server.on(EASY + "SetEasyTrainningData", (r, s) -> {
            String uid = uid(r, s);
            int n = 0;
            for (JsonElement e : array(r.str("Data"))) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("UID", uid);
                s.delete("easy_records", x -> uid.equals(Store.text(x, "UID")) && text(row, "ExeCode").equals(Store.text(x, "ExeCode"))
                        && text(row, "ExeDate").equals(Store.text(x, "ExeDate")));
                s.insert("easy_records", row);
                n++;
            }
            return ok(String.valueOf(n));
        });
    }

    // ---------------------------------------------------------------------- seed data

    /** The exercises that can be searched and the easy training exercises. */
    private static void seed(Store s) {
        String[][] exes = {{"1001", "Walking", "3.5"}, {"1002", "Running", "8.0"}, {"2001", "Cycling", "6.0"},
                {"2002", "Swimming", "7.0"}, {"3001", "Push-up", "4.0"}, {"3002", "Sit-up", "4.0"},
                {"4001", "Squat", "5.0"}, {"5001", "Yoga", "2.5"}};
        for (String[] e : exes) s.insert("exe_catalog", row("Execode", e[0], "ExeName", e[1], "ExeIntensityFactor", e[2]));
        String[][] easy = {{"Bench press", "Count", "15"}, {"Kettlebell swing", "Count", "15"}, {"Shoulder press", "Count", "15"},
                {"Crunch", "Count", "20"}, {"Plank", "Time", "30"}, {"Deadlift", "Count", "15"}, {"Squat", "Count", "20"},
                {"Lunges", "Count", "20"}, {"Wall sit", "Time", "30"}, {"Jumping jacks", "Count", "30"}, {"Burpee", "Count", "10"},
                {"Hip bridge", "Time", "30"}};
        for (int i = 0; i < easy.length; i++) {
            String code = String.format(Locale.US, "easy%04d", i + 1);
            s.insert("easy_exercises", row("ExeCode", code, "ExeCategory", i < 6 ? "Upper" : "Lower", "ExeName", easy[i][0],
                    "ExeKcalFactor", "0.5", "ExeOrder", String.valueOf(i + 1), "ExeFactorUnit", easy[i][1],
                    "ExeDefaultValue", easy[i][2], "ExeRecordType", easy[i][1], "UnitFactor", "10",
                    "ExeWeight50", "2", "ExeWeight100", "3", "ExeWeight150", "4"));
            s.insert("easy_videos", row("ExeCode", code, "VideoURL", "", "Country", "CN"));
        }
    }

    // ---------------------------------------------------------------------- helpers

    static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String text(JsonObject row, String key) {
        String v = Store.text(row, key);
        return v == null ? "" : v;
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Msg", msg);
        return o;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", "true");
        if (data instanceof JsonElement) o.add("Data", (JsonElement) data);
        else o.addProperty("Data", String.valueOf(data));
        o.addProperty("ErrorMsg", "");
        return o;
    }

    private static JsonArray array(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /** The user a request is for: "uid"/"UID" when sent, else the signed-in user. */
    static String uid(BodykeyServer.Request r, Store s) {
        String uid = !r.str("uid").isEmpty() ? r.str("uid") : r.str("UID");
        if (!uid.isEmpty() && !"null".equals(uid)) return uid;
        JsonObject user = r.user(s);
        return user == null ? "" : text(user, "UID");
    }

    private static String date(int y, int m, int d) {
        return String.format(Locale.US, "%04d-%02d-%02d", y, m, d);
    }

    /** The request's date from year/month/day (any case), as yyyy-MM-dd. */
    static String date(BodykeyServer.Request r) {
        return date(r, "year", "month", "day");
    }

    private static String date(BodykeyServer.Request r, String y, String m, String d) {
        String year = r.str(y).isEmpty() ? r.str(Character.toUpperCase(y.charAt(0)) + y.substring(1)) : r.str(y);
        String month = r.str(m).isEmpty() ? r.str(Character.toUpperCase(m.charAt(0)) + m.substring(1)) : r.str(m);
        String day = r.str(d).isEmpty() ? r.str(Character.toUpperCase(d.charAt(0)) + d.substring(1)) : r.str(d);
        return date((int) num(year), (int) num(month), (int) num(day));
    }

    private static Calendar calendar(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date);
        }
        return c;
    }

    private static String date(Calendar c) {
        return date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static JsonObject goal(Store s, String uid) {
        return s.find("goals", "UID", uid);
    }

    // ---------------------------------------------------------------------- food

    /** A food diary row from an add or change (the app's keys, "L" lunch kept as "N"). */
    private static JsonObject foodRow(BodykeyServer.Request r, Store s) {
        JsonObject row = new JsonObject();
        row.addProperty("UID", uid(r, s));
        String date = date(r);
        row.addProperty("Date", date);
        row.addProperty("Year", date.substring(0, 4));
        row.addProperty("Month", date.substring(5, 7));
        row.addProperty("Day", date.substring(8, 10));
        String meal = r.str("MealTime");
        row.addProperty("MealTime", "L".equals(meal) ? "N" : meal);
        for (String key : new String[]{"Foodcode", "FoodName", "FoodKcal", "FoodQuan", "FoodUnit", "FoodQuanFactor", "Weight",
                "InputType", "Car", "Pro", "Fat", "Type"}) {
            row.addProperty(key, r.str(key));
        }
        if (text(row, "FoodUnit").isEmpty()) {
            JsonObject food = s.find("foods", "FoodCode", r.str("Foodcode"));
            if (food != null) row.addProperty("FoodUnit", text(food, "Unit"));
        }
        row.addProperty("Order", s.nextId());
        return row;
    }

    private static JsonArray foods(Store s, String uid, String date, String meal) {
        String m = "L".equals(meal) ? "N" : meal;
        JsonArray out = new JsonArray();
        for (JsonObject row : s.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && date.equals(Store.text(x, "Date"))
                && (m == null || m.isEmpty() || m.equals(Store.text(x, "MealTime"))))) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("Result", "1");
            out.add(copy);
        }
        return out;
    }

    /** The energy of the meal (user, date and meal time) that a food diary row belongs to. */
    private static int mealKcal(Store s, JsonObject row) {
        int kcal = 0;
        for (JsonElement e : foods(s, text(row, "UID"), text(row, "Date"), text(row, "MealTime"))) {
            kcal += (int) num(text(e.getAsJsonObject(), "FoodKcal"));
        }
        return kcal;
    }

    /** The meals (date and meal time) of a table, each with its rows, newest first. */
    private static LinkedHashMap<String, List<JsonObject>> meals(Store s, String table, String uid, String meal) {
        String m = "L".equals(meal) ? "N" : meal;
        List<JsonObject> rows = s.where(table, x -> uid.equals(Store.text(x, "UID")) && (m == null || m.isEmpty() || m.equals(Store.text(x, "MealTime"))));
        rows.sort(Comparator.comparing((JsonObject x) -> text(x, "Date")).reversed());
        LinkedHashMap<String, List<JsonObject>> meals = new LinkedHashMap<>();
        for (JsonObject row : rows) meals.computeIfAbsent(text(row, "Date") + "/" + text(row, "MealTime"), k -> new ArrayList<>()).add(row);
        return meals;
    }

    private static JsonObject mealSummary(List<JsonObject> rows) {
        JsonObject first = rows.get(0);
        StringBuilder names = new StringBuilder();
        int kcal = 0;
        for (JsonObject row : rows) {
            if (names.length() > 0) names.append(", ");
            names.append(text(row, "FoodName"));
            kcal += (int) num(text(row, "FoodKcal"));
        }
        JsonObject o = row("Year", text(first, "Year"), "Month", text(first, "Month"), "Day", text(first, "Day"),
                "MealTime", text(first, "MealTime"), "FoodName", names.toString(), "TotalKcal", String.valueOf(kcal));
        return o;
    }

    /** The meals of a table before the given date (all when date is null), newest first. */
    private static JsonArray mealList(Store s, String table, String uid, String meal, String before) {
        JsonArray out = new JsonArray();
        for (List<JsonObject> rows : meals(s, table, uid, meal).values()) {
            if (before != null && text(rows.get(0), "Date").compareTo(before) >= 0) continue;
            out.add(mealSummary(rows));
        }
        return out;
    }

    private static Object prevNextMeal(BodykeyServer.Request r, Store s) {
        String uid = uid(r, s), date = date(r);
        List<List<JsonObject>> meals = new ArrayList<>(meals(s, "food_diary", uid, r.str("mealTime")).values());
        meals.sort(Comparator.comparing((List<JsonObject> x) -> text(x.get(0), "Date")));
        boolean next = "1".equals(r.str("prevNext")) || "N".equals(r.str("prevNext"));
        int found = -1;
        for (int i = 0; i < meals.size(); i++) {
            String d = text(meals.get(i).get(0), "Date");
            if (next ? d.compareTo(date) > 0 && found < 0 : d.compareTo(date) < 0) found = i;
        }
        if (found < 0) return result("0", "");
        JsonObject out = mealSummary(meals.get(found));
        out.addProperty("Result", "1");
        out.addProperty("Msg", "");
        out.addProperty("Prev", found > 0 ? "1" : "0");
        out.addProperty("Next", found < meals.size() - 1 ? "1" : "0");
        return out;
    }

    /** Copies a meal (year/month/day, meal time) of a table into the user's diary at setyear/setmonth/setday. */
    private static Object copyMeal(BodykeyServer.Request r, Store s, String table, String uid) {
        String from = date(r), to = date(r, "setyear", "setmonth", "setday");
        String meal = "L".equals(r.str("mealTime")) ? "N" : r.str("mealTime");
        List<JsonObject> rows = s.where(table, x -> uid.equals(Store.text(x, "UID")) && from.equals(Store.text(x, "Date"))
                && meal.equals(Store.text(x, "MealTime")));
        if (rows.isEmpty()) return result("0", "No meal");
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("UID", uid);
            copy.addProperty("Date", to);
            copy.addProperty("Year", to.substring(0, 4));
            copy.addProperty("Month", to.substring(5, 7));
            copy.addProperty("Day", to.substring(8, 10));
            copy.addProperty("SN", String.valueOf(s.nextId()));
            s.insert("food_diary", copy);
        }
        return result("1", String.valueOf(rows.size()));
    }

    // ---------------------------------------------------------------------- exercise

    private static JsonObject exeRow(BodykeyServer.Request r, Store s) {
        JsonObject row = new JsonObject();
        row.addProperty("UID", uid(r, s));
        row.addProperty("Date", date(r));
        for (String key : new String[]{"Execode", "ExeName", "ExeIntensity", "ExeIntensityFactor", "ExeTime", "ExeDistance",
                "ExeWeight", "ExeCount", "ExeSet", "ExeKcal"}) {
            if (r.body.has(key)) row.addProperty(key, r.str(key));
        }
        return row;
    }

    /** Result, the row's SN and the day's exercise energy now. */
    private static JsonObject exeAnswer(Store s, JsonObject row) {
        String uid = text(row, "UID"), date = text(row, "Date");
        int kcal = 0;
        for (JsonObject x : s.where("exe_diary", x -> uid.equals(Store.text(x, "UID")) && date.equals(Store.text(x, "Date")))) {
            kcal += (int) num(text(x, "ExeKcal"));
        }
        JsonObject out = result("1", "");
        out.addProperty("SN", text(row, "SN"));
        out.addProperty("ExeKcal", String.valueOf(kcal));
        return out;
    }

    // ---------------------------------------------------------------------- steps

    private static String rowDate(JsonObject row) {
        return date((int) num(text(row, "Year")), (int) num(text(row, "Month")), (int) num(text(row, "Day")));
    }

    private static double run(JsonObject row) {
        return num(text(row, row.has("Run") ? "Run" : "RUN"));
    }

    /** The day total the band sent for the user's date, or null. */
    private static JsonObject dayTotal(Store s, String uid, String date) {
        JsonObject found = null;
        for (String table : new String[]{"walk_total", "walk"}) {
            for (JsonObject row : s.where(table, x -> uid.equals(Store.text(x, "UID")) && "-1".equals(Store.text(x, "Minute")))) {
                if (date.equals(rowDate(row))) found = row;
            }
            if (found != null) return found;
        }
        return null;
    }

    private static Object daySum(BodykeyServer.Request r, Store s) {
        String uid = uid(r, s), date = date(r);
        JsonObject total = dayTotal(s, uid, date);
        JsonObject user = s.find("users", "UID", uid);
        JsonObject out = result(total == null ? "0" : "1", "");
        String[] keys = {"Walk", "Run", "WalkKcal", "RunKcal", "WalkDistance", "RunDistance", "WalkTime", "RunTime"};
        for (String key : keys) {
            double v = total == null ? 0 : "Run".equals(key) ? run(total) : num(text(total, key));
            out.addProperty(key, String.valueOf((int) v));
        }
        out.addProperty("BMR", user == null ? 0 : num(text(user, "BMR")));
        JsonObject goal = goal(s, uid);
        out.addProperty("EasyTrainingGoal", goal == null ? "0" : text(goal, "EasyTrainingGoal"));
        int easyKcal = 0;
        for (JsonObject x : s.where("easy_records", x -> uid.equals(Store.text(x, "UID")))) {
            if (text(x, "ExeDate").replaceAll("[^0-9]", "").startsWith(date.replace("-", ""))) easyKcal += (int) num(text(x, "ExeKcal"));
        }
        out.addProperty("EasyTrainingKcal", String.valueOf(easyKcal));
        return out;
    }

    /** The day's half hours (48, then the day total): Walk, Run, Day, Time, Minute, ModifyDate. */
    private static Object reportDay(BodykeyServer.Request r, Store s) {
        String uid = uid(r, s), date = date(r);
        JsonArray out = new JsonArray();
        int[] walk = new int[48], run = new int[48];
        for (JsonObject row : s.where("cardiac_steps", x -> uid.equals(Store.text(x, "UID")))) {
            if (!date.equals(rowDate(row))) continue;
            int slot = (int) num(text(row, "Time")) * 2 + ((int) num(text(row, "Minute")) >= 30 ? 1 : 0);
            if (slot < 0 || slot >= 48) continue;
            walk[slot] += (int) num(text(row, "Walk"));
            run[slot] += (int) run(row);
        }
        JsonObject total = dayTotal(s, uid, date);
        String modified = total == null ? "-1" : "0";
        for (int i = 0; i < 48; i++) {
            out.add(row("Day", date.substring(8), "Time", String.format(Locale.US, "%02d", i / 2), "Minute", i % 2 == 0 ? "00" : "30",
                    "Walk", String.valueOf(walk[i]), "Run", String.valueOf(run[i]), "ModifyDate", modified));
        }
        out.add(row("Day", date.substring(8), "Time", "-1", "Minute", "-1", "Walk", total == null ? "0" : String.valueOf((int) num(text(total, "Walk"))),
                "Run", total == null ? "0" : String.valueOf((int) run(total)), "ModifyDate", modified));
        return out;
    }

    /** The days of the week (Sunday to Saturday) or the month of the date: Year, Month, Day, Walk, Run. */
    private static Object days(BodykeyServer.Request r, Store s, boolean week) {
        String uid = uid(r, s);
        Calendar c = calendar(date(r));
        int n;
        if (week) {
            c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
            n = 7;
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++) {
            String d = date(c);
            JsonObject total = dayTotal(s, uid, d);
            out.add(row("Year", d.substring(0, 4), "Month", d.substring(5, 7), "Day", d.substring(8),
                    "Walk", total == null ? "0" : String.valueOf((int) num(text(total, "Walk"))),
                    "Run", total == null ? "0" : String.valueOf((int) run(total))));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    // ---------------------------------------------------------------------- sleep

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The user's sleep records (of the user's devices, or sent with the UID), by time. A band night
     * (DATA "yyyyMMdd,HHmm" start, deep spans "HHmm,HHmm", wake "HHmm") becomes records: light sleep
     * (1) from the start, deep (2) in each span, awake (0) at the wake.
     */
    private static List<JsonObject> sleepRecords(Store s, String uid) {
        List<String> serials = new ArrayList<>();
        for (JsonObject d : s.where("devices", x -> uid.equals(Store.text(x, "UID")))) serials.add(text(d, "SN"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : s.where("sleep", x -> uid.equals(Store.text(x, "UID")) || serials.contains(text(x, "SerialNumber")))) {
            if (x.has("Datetimes")) {
                rows.add(x);
            } else if (x.has("DATA")) {
                String[] f = text(x, "DATA").split(",");
                Calendar c = calendar(f[0].substring(0, 4) + "-" + f[0].substring(4, 6) + "-" + f[0].substring(6, 8));
                int start = hhmm(f[1]);
                for (int i = 1; i < f.length; i++) {
                    Calendar t = (Calendar) c.clone();
                    t.add(Calendar.MINUTE, hhmm(f[i]) + (hhmm(f[i]) < start ? 24 * 60 : 0));
                    String level = i == 1 ? "1" : i == f.length - 1 ? "0" : i % 2 == 0 ? "2" : "1";
                    synchronized (TIME) {
                        rows.add(row("Datetimes", TIME.format(t.getTime()), "SleepLevel", level));
                    }
                }
            }
        }
        rows.sort(Comparator.comparing(x -> text(x, "Datetimes")));
        return rows;
    }

    private static int hhmm(String t) {
        return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(2, 4));
    }

    private static long millis(String datetime) {
        try {
            synchronized (TIME) {
                return TIME.parse(datetime).getTime();
            }
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The night that ends on a date: the records from noon the day before to noon that day, each
     * lasting until the next one (the band's last one is its wake, the watch's lasts its 10 minutes);
     * SleepLevel 0 is awake, 1 light sleep, 2 and more deep sleep. The events are the runs of one
     * level: EventType "Sleep" (deep), "Light" or "Awake".
     */
    private static List<JsonObject> events(Store s, String uid, String date) {
        Calendar end = calendar(date);
        end.set(Calendar.HOUR_OF_DAY, 12);
        long to = end.getTimeInMillis(), from = to - 24L * 3600 * 1000;
        List<JsonObject> recs = new ArrayList<>();
        for (JsonObject row : sleepRecords(s, uid)) {
            long t = millis(text(row, "Datetimes"));
            if (t >= from && t < to) recs.add(row);
        }
        List<JsonObject> events = new ArrayList<>();
        for (int i = 0; i + 1 < recs.size() || i < recs.size() && "watch".equals(text(recs.get(i), "Source")); i++) {
            int level = (int) num(text(recs.get(i), "SleepLevel"));
            String type = level >= 2 ? "Sleep" : level == 1 ? "Light" : "Awake";
            long start = millis(text(recs.get(i), "Datetimes"));
            long stop = i + 1 < recs.size() ? millis(text(recs.get(i + 1), "Datetimes")) : start + 10 * 60000;
            JsonObject last = events.isEmpty() ? null : events.get(events.size() - 1);
            if (last != null && type.equals(text(last, "EventType"))) {
                last.addProperty("stop", stop);
            } else {
                JsonObject e = row("EventType", type);
                e.addProperty("start", start);
                e.addProperty("stop", stop);
                events.add(e);
            }
        }
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm:ss", Locale.US);
        for (JsonObject e : events) {
            e.addProperty("Result", "1");
            e.addProperty("EventDurationTime", hm.format(new Date(e.get("start").getAsLong())) + "~" + hm.format(new Date(e.get("stop").getAsLong())));
            e.addProperty("Minutes", (e.get("stop").getAsLong() - e.get("start").getAsLong()) / 60000);
        }
        return events;
    }

    /**
     * The night that ends on a day (yyyy-MM-dd): minutes of deep ("SleepTime"), light ("AwakeTime")
     * and awake ("NonSleepTime") time, total and ratios, as text.
     */
    static JsonObject night(Store s, String uid, String day) {
        return nightSum(events(s, uid, day), day);
    }

    /** Minutes of deep ("SleepTime"), light ("AwakeTime") and awake ("NonSleepTime") time, total and ratios. */
    private static JsonObject nightSum(List<JsonObject> events, String date) {
        long deep = 0, light = 0, awake = 0;
        for (JsonObject e : events) {
            long m = e.get("Minutes").getAsLong();
            String type = text(e, "EventType");
            if ("Sleep".equals(type)) deep += m;
            else if ("Light".equals(type)) light += m;
            else awake += m;
        }
        long total = deep + light + awake;
        JsonObject o = row("Result", total > 0 ? "1" : "0", "Day", date.substring(8), "SleepTime", String.valueOf(deep),
                "AwakeTime", String.valueOf(light), "NonSleepTime", String.valueOf(awake), "TotalTime", String.valueOf(total),
                "SleepRatio", String.valueOf(total == 0 ? 0 : deep * 100 / total),
                "AwakeRatio", String.valueOf(total == 0 ? 0 : light * 100 / total),
                "NonSleepRatio", String.valueOf(total == 0 ? 0 : awake * 100 / total));
        return o;
    }

    private static Object sleep(BodykeyServer.Request r, Store s) {
        String uid = uid(r, s);
        String d = r.str("date").replaceAll("[^0-9]", "");
        String date = d.length() >= 8 ? d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) : "";
        if (date.isEmpty()) return new JsonArray();
        String type = r.str("type");
        JsonArray out = new JsonArray();
        if ("Detail".equals(type)) {
            List<JsonObject> events = events(s, uid, date);
            for (JsonObject e : events) {
                JsonObject copy = e.deepCopy();
                copy.remove("start");
                copy.remove("stop");
                out.add(copy);
            }
            if (events.isEmpty()) out.add(result("0", ""));
            return out;
        }
        if (!"Week".equals(type) && !"Month".equals(type)) {
            out.add(night(s, uid, date));
            return out;
        }
        Calendar c = calendar(date);
        int n;
        if ("Week".equals(type)) {
            c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
            n = 7;
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        long sum = 0, deep = 0;
        int nights = 0;
        List<JsonObject> days = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            JsonObject day = night(s, uid, date(c));
            long total = (long) num(text(day, "TotalTime"));
            if (total > 0) {
                nights++;
                sum += total;
                deep += (long) num(text(day, "SleepTime"));
            }
            days.add(day);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (JsonObject day : days) {
            day.addProperty("Result", nights > 0 ? "1" : "0");
            day.addProperty("SleepTimeAvg", String.valueOf(nights == 0 ? 0 : sum / nights));
            day.addProperty("SleepRatioAvg", String.valueOf(sum == 0 ? 0 : deep * 100 / sum));
            out.add(day);
        }
        return out;
    }

    // ---------------------------------------------------------------------- assessment

    private static Object assessment(BodykeyServer.Request r, Store s) {
        String uid = uid(r, s);
        if (uid.isEmpty() || s.find("users", "UID", uid) == null) return result("0", "Unknown user");
        JsonObject row = r.body.deepCopy();
        row.addProperty("UID", uid);
        s.insert("assessments", row);
        JsonObject out = result("1", "");
        out.addProperty("Count", s.where("assessments", x -> uid.equals(Store.text(x, "UID"))).size());
        return out;
    }

    // ---------------------------------------------------------------------- report

    private static String f1(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    /**
     * The month report: energy eaten and burned (exercises and steps), the values a day of food,
     * exercise and the InBody results (weight, fat mass, muscle, BMI, body fat, visceral fat; "0"
     * on days without one), each measure's range, latest change and goal.
     */
    private static Object report(BodykeyServer.Request r, Store s) {
        String uid = uid(r, s);
        int year = (int) num(r.str("year")), month = (int) num(r.str("month"));
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String prefix = String.format(Locale.US, "%04d-%02d-", year, month);
        double[] food = new double[last], exe = new double[last];
        for (JsonObject row : s.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && text(x, "Date").startsWith(prefix))) {
            food[(int) num(text(row, "Date").substring(8)) - 1] += num(text(row, "FoodKcal"));
        }
        for (JsonObject row : s.where("exe_diary", x -> uid.equals(Store.text(x, "UID")) && text(x, "Date").startsWith(prefix))) {
            exe[(int) num(text(row, "Date").substring(8)) - 1] += num(text(row, "ExeKcal"));
        }
        for (int d = 1; d <= last; d++) {
            JsonObject total = dayTotal(s, uid, prefix + String.format(Locale.US, "%02d", d));
            if (total != null) exe[d - 1] += num(text(total, "WalkKcal")) + num(text(total, "RunKcal"));
        }
        String[] measures = {"WT", "BFM", "SMM", "BMI", "PBF", "VFALevel"};
        double[][] values = new double[measures.length][last];
        List<JsonObject> inbody = s.where("inbody", x -> uid.equals(Store.text(x, "UID")));
        inbody.sort(Comparator.comparing(x -> text(x, "Datetimes")));
        List<double[]> history = new ArrayList<>();
        for (JsonObject row : inbody) {
            String t = text(row, "Datetimes").replaceAll("[^0-9]", "");
            double wt = num(text(row, "WT")), pbf = num(text(row, "PBF")), ht = num(text(row, "HT"));
            double[] v = {wt, wt * pbf / 100, num(text(row, "SMM")), ht > 0 ? wt / (ht / 100) / (ht / 100) : 0, pbf, num(text(row, "Level"))};
            history.add(v);
            if (t.length() >= 8 && t.startsWith(String.format(Locale.US, "%04d%02d", year, month))) {
                int day = (int) num(t.substring(6, 8));
                for (int k = 0; k < measures.length; k++) values[k][day - 1] = v[k];
            }
        }
        JsonObject out = new JsonObject();
        double foodSum = 0, exeSum = 0;
        int foodDays = 0;
        JsonArray dateTxt = new JsonArray(), foodData = new JsonArray(), exeData = new JsonArray();
        for (int d = 0; d < last; d++) {
            dateTxt.add(String.valueOf(d + 1));
            foodData.add(String.valueOf((int) food[d]));
            exeData.add(String.valueOf((int) exe[d]));
            foodSum += food[d];
            exeSum += exe[d];
            if (food[d] > 0) foodDays++;
        }
        out.add("DateTxt", dateTxt);
        out.add("FoodData", foodData);
        out.add("ExeData", exeData);
        out.addProperty("LastDay", String.valueOf(last));
        out.addProperty("FoodSum", String.valueOf((int) foodSum));
        out.addProperty("ExeSum", String.valueOf((int) exeSum));
        out.addProperty("KcalCountSum", String.valueOf((int) (foodSum - exeSum)));
        out.addProperty("FoodAvg", String.valueOf(foodDays == 0 ? 0 : (int) (foodSum / foodDays)));
        out.addProperty("FoodDataGoal", r.str("foodGoal"));
        String[] prevKeys = {"PrevWT", "PrevBFM", "PrevSMM", "PrevBMI", "PrevPBF", "PrevLevel"};
        String[] minKeys = {"MinWT", "MinBFM", null, null, null, "MinLevel"};
        String[] maxKeys = {"MaxWT", "MaxBFM", null, null, null, "MaxLevel"};
        String[] goalKeys = {"iWT", "iBFM", "iSMM", "iBMI", "iPBF", null};
        JsonObject goal = goal(s, uid);
        for (int k = 0; k < measures.length; k++) {
            JsonArray list = new JsonArray();
            double min = Double.MAX_VALUE, max = 0;
            for (double v : values[k]) {
                list.add(v > 0 ? f1(v) : "0");
                if (v > 0) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            out.add(measures[k], list);
            int n = history.size();
            out.addProperty(prevKeys[k], n >= 2 ? f1(history.get(n - 1)[k] - history.get(n - 2)[k]) : n == 1 ? "0.0" : "");
            if (minKeys[k] != null) out.addProperty(minKeys[k], max > 0 ? f1(min) : "0");
            if (maxKeys[k] != null) out.addProperty(maxKeys[k], f1(max));
            if (goalKeys[k] != null) out.addProperty(goalKeys[k], goal == null ? "" : text(goal, goalKeys[k].substring(1)));
        }
        // edema and leg lean mass are not measured by the dial or the band: "-1" hides their cards
        for (String key : new String[]{"WED", "INLL"}) {
            JsonArray list = new JsonArray();
            for (int d = 0; d < last; d++) list.add("-1");
            out.add(key, list);
        }
        for (String key : new String[]{"MinWED", "MaxWED", "PrevWED", "MinINLL", "MaxINLL", "PrevINLL", "iINLL"}) out.addProperty(key, "");
        return out;
    }

    // ---------------------------------------------------------------------- easy training

    /** The rows of a table (of the user, when uid is given), without the UID. */
    private static JsonArray table(Store s, String name, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject row : s.where(name, x -> uid == null || uid.equals(Store.text(x, "UID")))) out.add(row.deepCopy());
        return out;
    }
}
