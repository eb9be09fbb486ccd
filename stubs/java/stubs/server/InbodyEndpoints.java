/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the InBody screens
 * call. InBody results are kept in table "inbody" (one row per user and measuring time), and every
 * answer is computed from it: the result record with its standards, the test log, the written
 * interpretation and the calibration against the last expert-device (dial) result. Watch firmware
 * comes from table "watch_firmware" (Version, Essential, Content: the image in Base64). Heart rate and stress answers are
 * computed from the band data that the band endpoints keep: "cardiac" (hourly heart rate), "walk"
 * (steps per half hour), "cardiac_measure" (heart rate measurements: Datetimes of the start and
 * HRM, one value every two minutes) and "stress" (hourly heart rate variability).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class InbodyEndpoints {
    private InbodyEndpoints() {
    }

    static void register(final BodykeyServer server) {
        server.on("/bca/External_Interface_Service/SetJsonToManualInputH20", InbodyEndpoints::save);
        server.on("/bca/External_Interface_Service/GetInBodyData_Guest", InbodyEndpoints::guest);
        server.on("/bca/External_Interface_Service/GetJsonToInBodyDataNew", InbodyEndpoints::record);
        server.on("/bca/External_Interface_ServiceT/GetJsonToInBodyDataManage", InbodyEndpoints::log);
        server.on("/bca/External_Interface_Service/GetJsonToInBodyDataManageDelete", InbodyEndpoints::delete);
        server.on("/bca/External_Interface_Service/GetJsonInterpretation", InbodyEndpoints::interpretation);
        server.on("/Challenge/MainService/GetInBodyCalibration", InbodyEndpoints::calibration);
        server.on("/Challenge/UserService/CheckUpdateInBodyWatch", (r, s) -> firmware(server, r, s));
        server.on("/act/Activity_Interface_Service/Act_SetGoalStep", InbodyEndpoints::goalStep);
        server.on("/Medical/CardioFit/GetCardiacData", InbodyEndpoints::cardiac);
        server.on("/Medical/CardioFit/GetHeartRateList", InbodyEndpoints::heartRateList);
        server.on("/Medical/CardioFit/GetHeartRateData", InbodyEndpoints::heartRateData);
        server.on("/Medical/CardioFit/DelHeartRateData", InbodyEndpoints::deleteHeartRate);
        server.on("/Medical/CardioFit/GetStressData", InbodyEndpoints::stress);
    }

    // ---------------------------------------------------------------- InBody results

    private static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Msg", msg);
        return o;
    }

    private static String uid(BodykeyServer.Request r) {
        String uid = r.str("UID");
        return uid.isEmpty() ? r.str("uid") : uid;
    }

    private static double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String f1(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    /** A result as the dial or the band sent it: HT, WT, PBF, SMM, Level, Type, Datetimes, Etc. */
    private static JsonObject input(BodykeyServer.Request r) {
        JsonObject row = new JsonObject();
        row.addProperty("UID", uid(r));
        row.addProperty("HT", r.str("InutHT"));
        row.addProperty("WT", r.str("InutWT"));
        row.addProperty("PBF", r.str("InutPBF"));
        row.addProperty("SMM", r.str("InutSMM"));
        row.addProperty("Level", r.str("InutLevel"));
        row.addProperty("Type", r.str("Type"));
        row.addProperty("Datetimes", r.str("Datetimes"));
        row.addProperty("Etc", r.str("Etc"));
        return row;
    }

    /** Saves a result of a known user (also what the offline upload sends later). */
    static Object save(BodykeyServer.Request r, Store s) {
        JsonObject row = input(r);
        String uid = Store.text(row, "UID");
        // A coach's member (table "members") is measured under the member's UID as well.
        if (s.find("users", "UID", uid) == null && s.find("members", "UID", uid) == null) return result("0", "Unknown user");
        if (num(Store.text(row, "WT")) <= 0 || Store.text(row, "Datetimes").isEmpty()) return result("0", "No weight or time");
        String time = Store.text(row, "Datetimes");
        s.delete("inbody", o -> uid.equals(Store.text(o, "UID")) && time.equals(Store.text(o, "Datetimes")));
        s.insert("inbody", row);
        return result("1", "Saved");
    }

    private static List<JsonObject> rowsOf(Store s, String uid) {
        List<JsonObject> rows = s.where("inbody", o -> uid.equals(Store.text(o, "UID")));
        rows.sort(Comparator.comparing(o -> Store.text(o, "Datetimes")));
        return rows;
    }

    private static String sexOf(JsonObject user, String given) {
        String g = given;
        if ((g == null || g.isEmpty()) && user != null) {
            for (String k : new String[]{"Gender", "Sex", "gender"}) {
                String v = Store.text(user, k);
                if (v != null && !v.isEmpty()) {
                    g = v;
                    break;
                }
            }
        }
        return g != null && (g.equalsIgnoreCase("F") || g.equals("2") || g.equalsIgnoreCase("female")) ? "F" : "M";
    }

    private static String ageOf(JsonObject user, String given) {
        if (given != null && !given.isEmpty()) return given;
        if (user != null) {
            String age = Store.text(user, "Age");
            if (age != null && !age.isEmpty()) return age;
            String birth = Store.text(user, "Birthday");
            if (birth != null && birth.replaceAll("\\D", "").length() >= 4) {
                int year = Integer.parseInt(birth.replaceAll("\\D", "").substring(0, 4));
                return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
            }
        }
        return "30";
    }

    /** The record the InBody screen draws: the values with their standards for this height and sex. */
    static JsonObject record(JsonObject row, String sex, String age, int position, int count) {
        double ht = num(Store.text(row, "HT"));
        double wt = num(Store.text(row, "WT"));
        double pbf = num(Store.text(row, "PBF"));
        double smm = num(Store.text(row, "SMM"));
        boolean male = "M".equals(sex);
        double m = ht / 100.0;
        double pwt = m > 0 ? 22 * m * m : wt;
        double psmm = pwt * (male ? 0.45 : 0.39);
        double pbfm = pwt * (male ? 0.15 : 0.23);
        JsonObject o = new JsonObject();
        o.addProperty("Datetime", Store.text(row, "Datetimes"));
        o.addProperty("EQUIP", Store.text(row, "Type"));
        o.addProperty("DataType", "");
        o.addProperty("HT", f1(ht));
        o.addProperty("WT", f1(wt));
        o.addProperty("PWT", f1(pwt));
        o.addProperty("SMM", f1(smm));
        o.addProperty("PSMM", f1(psmm));
        o.addProperty("BFM", f1(wt * pbf / 100));
        o.addProperty("PBFM", f1(pbfm));
        o.addProperty("Pbf", f1(pbf));
        o.addProperty("Bmi", f1(m > 0 ? wt / (m * m) : 0));
        o.addProperty("Bmi_min", "18.5");
        o.addProperty("Bmi_max", "25.0");
        o.addProperty("VfaLevel", Store.text(row, "Level"));
        o.addProperty("Age", age);
        o.addProperty("Sex", sex);
        String[] etc = String.valueOf(Store.text(row, "Etc")).split(",");
        // The impedances (at 20 and 100 kHz) give the water balance and the leg muscle.
        if (etc.length > 45 && num(etc[38]) > 0) {
            double ratio = num(etc[43]) / num(etc[38]);
            o.addProperty("Edema", String.format(Locale.US, "%.3f", 0.36 + 0.1 * (1 - ratio)));
            o.addProperty("Legsmm", f1(smm * 0.38));
            o.addProperty("PLegsmm", f1(psmm * 0.38));
        } else {
            o.addProperty("Edema", "");
            o.addProperty("Legsmm", "");
            o.addProperty("PLegsmm", "");
        }
        o.addProperty("MoreData", String.valueOf(position));
        o.addProperty("DataCnt", String.valueOf(count));
        return o;
    }

    /** A guest's result: computed the same way, kept nowhere. */
    static Object guest(BodykeyServer.Request r, Store s) {
        JsonObject row = input(r);
        JsonArray a = new JsonArray();
        a.add(record(row, sexOf(null, r.str("Gender")), ageOf(null, r.str("Age")), 1, 1));
        return a;
    }

    /**
     * One record: Next "0" the newest before datetimes, "1" the oldest after it, "Manage" the one
     * at it. MoreData is its place counted from the oldest, DataCnt how many there are.
     */
    static Object record(BodykeyServer.Request r, Store s) {
        String uid = uid(r);
        List<JsonObject> rows = rowsOf(s, uid);
        String at = r.str("datetimes");
        String next = r.str("Next");
        int found = -1;
        for (int i = 0; i < rows.size(); i++) {
            int c = Store.text(rows.get(i), "Datetimes").compareTo(at);
            if ("Manage".equals(next) && c == 0) found = i;
            else if ("1".equals(next) && c > 0 && found < 0) found = i;
            else if (!"1".equals(next) && !"Manage".equals(next) && c < 0) found = i;
        }
        JsonArray a = new JsonArray();
        if (found >= 0) {
            JsonObject user = s.find("users", "UID", uid);
            a.add(record(rows.get(found), sexOf(user, null), ageOf(user, null), found + 1, rows.size()));
        }
        return a;
    }

    /** The test log, newest first. */
    static Object log(BodykeyServer.Request r, Store s) {
        String uid = uid(r);
        List<JsonObject> rows = rowsOf(s, uid);
        JsonArray a = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject o = new JsonObject();
            o.addProperty("Datetime", Store.text(rows.get(i), "Datetimes"));
            o.addProperty("WT", f1(num(Store.text(rows.get(i), "WT"))));
            o.addProperty("EQUIP", Store.text(rows.get(i), "Type"));
            o.addProperty("Pbf", f1(num(Store.text(rows.get(i), "PBF"))));
            o.addProperty("DataType", "");
            a.add(o);
        }
        return a;
    }

    static Object delete(BodykeyServer.Request r, Store s) {
        String uid = uid(r);
        String at = r.str("datetimes");
        int n = s.delete("inbody", o -> uid.equals(Store.text(o, "UID")) && at.equals(Store.text(o, "Datetimes")));
        return n > 0 ? result("1", "Deleted") : result("0", "No such result");
    }

    /** The result in words, one line per value against its standard, lines joined with <br>. */
    static Object interpretation(BodykeyServer.Request r, Store s) {
        String uid = uid(r);
        String at = r.str("Datetimes");
        JsonObject row = null;
        for (JsonObject o : rowsOf(s, uid)) if (at.equals(Store.text(o, "Datetimes"))) row = o;
        if (row == null) return new JsonPrimitive("");
        JsonObject user = s.find("users", "UID", uid);
        JsonObject rec = record(row, sexOf(user, null), ageOf(user, null), 1, 1);
        String unit = r.str("Unit").isEmpty() ? "kg" : r.str("Unit");
        StringBuilder t = new StringBuilder();
        t.append(line("Weight", rec, "WT", "PWT", unit)).append("<br>");
        t.append(line("Skeletal muscle mass", rec, "SMM", "PSMM", unit)).append("<br>");
        t.append(line("Body fat mass", rec, "BFM", "PBFM", unit)).append("<br>");
        double bmi = num(Store.text(rec, "Bmi"));
        t.append("BMI ").append(Store.text(rec, "Bmi")).append(bmi < 18.5 ? ": under the standard" : bmi > 25 ? ": over the standard" : ": standard").append("<br>");
        t.append("Visceral fat level ").append(Store.text(rec, "VfaLevel")).append(num(Store.text(rec, "VfaLevel")) >= 10 ? ": high" : ": normal");
        return new JsonPrimitive(t.toString());
    }

    private static String line(String name, JsonObject rec, String key, String standard, String unit) {
        double v = num(Store.text(rec, key));
        double p = num(Store.text(rec, standard));
        String judge = v < p * 0.9 ? "under the standard" : v > p * 1.1 ? "over the standard" : "standard";
        return name + " " + Store.text(rec, key) + unit + " (standard " + Store.text(rec, standard) + unit + "): " + judge;
    }

    /** The last expert-device (dial, "H20B") result, against which the band is calibrated. */
    static Object calibration(BodykeyServer.Request r, Store s) {
        JsonObject expert = null;
        for (JsonObject o : rowsOf(s, uid(r))) if ("H20B".equals(Store.text(o, "Type"))) expert = o;
        JsonObject data = new JsonObject();
        data.addProperty("IsShowCalibrationPopup", expert != null);
        data.addProperty("IsShowCalibrationText", expert != null);
        data.addProperty("Datetimes", expert == null ? "" : Store.text(expert, "Datetimes"));
        data.addProperty("PBF", expert == null ? "" : f1(num(Store.text(expert, "PBF"))));
        data.addProperty("WT", expert == null ? "" : f1(num(Store.text(expert, "WT"))));
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", "true");
        o.add("Data", data);
        o.addProperty("ErrorMsg", "");
        return o;
    }

    // ---------------------------------------------------------------- watch

    private static JsonObject answer(boolean ok, Object data, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        if (data instanceof JsonObject) o.add("Data", (JsonObject) data);
        else if (data instanceof JsonArray) o.add("Data", (JsonArray) data);
        else if (data != null) o.addProperty("Data", data.toString());
        o.addProperty("ErrorMsg", error);
        return o;
    }

    /** The newest published watch firmware and where to download it (served from here as well). */
    static Object firmware(BodykeyServer server, BodykeyServer.Request r, Store s) {
        JsonObject latest = null;
        for (JsonObject o : s.where("watch_firmware", o -> true)) {
            if (latest == null || Store.text(o, "Version").compareTo(Store.text(latest, "Version")) > 0) latest = o;
        }
        if (latest == null) return answer(false, null, "No firmware");
        final byte[] content = java.util.Base64.getDecoder().decode(String.valueOf(Store.text(latest, "Content")));
        String version = Store.text(latest, "Version");
        String path = "/InBodyWATCH/Firmware/InBodyWATCH_" + version + ".dat";
        server.on(path, (rq, st) -> content);
        String base = System.getProperty("bodykey.server", "");
        JsonObject data = new JsonObject();
        data.addProperty("DownloadUrl", base + path);
        data.addProperty("IsEssentialUpdate", "true".equals(Store.text(latest, "Essential")) ? "Y" : "N");
        data.addProperty("LastestVersion", version);
        data.addProperty("CurrentVersion", r.str("FirmwareVersion"));
        return answer(true, data, "");
    }

    /** The watch's step goal: kept as the user's walk goal (table "goals", read by Act_GetGoalNew). */
    static Object goalStep(BodykeyServer.Request r, Store s) {
        String uid = uid(r);
        if (s.find("users", "UID", uid) == null || r.str("Walk").isEmpty()) return result("0", "Unknown user or no goal");
        JsonObject goal = s.find("goals", "UID", uid);
        if (goal == null) {
            goal = new JsonObject();
            goal.addProperty("UID", uid);
            s.insert("goals", goal);
        }
        goal.addProperty("Walk", String.valueOf((int) num(r.str("Walk"))));
        return result("1", "");
    }

    // ---------------------------------------------------------------- cardio fit

    /** "2019-3-5" and "2019-03-05" are the same day: yyyy-MM-dd. */
    static String normDate(String date) {
        String[] p = String.valueOf(date).split("-");
        if (p.length != 3) return String.valueOf(date);
        try {
            return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (NumberFormatException e) {
            return date;
        }
    }

    private static List<JsonObject> day(Store s, String table, String uid, String date) {
        String d = normDate(date);
        List<JsonObject> rows = s.where(table, o -> uid.equals(Store.text(o, "UID")) && d.equals(normDate(Store.text(o, "Date"))));
        rows.sort(Comparator.comparing(o -> Store.text(o, "Hour")));
        return rows;
    }

    private static int minuteOfDay(String hour, String minute) {
        return (int) num(hour) * 60 + (int) num(minute);
    }

    /** The day's hourly heart rate and steps, with the heart rate zones for this age. */
    static Object cardiac(BodykeyServer.Request r, Store s) {
        String uid = r.str("UID");
        String date = normDate(r.str("Date"));
        int age = (int) num(r.str("Age"));
        if (age <= 0) age = 30;
        double max = 220 - age;
        JsonObject data = new JsonObject();
        String[] zones = {"HeartBeatP50Bpm", "HeartBeatP60Bpm", "HeartBeatP70Bpm", "HeartBeatP80Bpm", "HeartBeatP90Bpm", "HeartBeatP100Bpm"};
        for (int i = 0; i < zones.length; i++) data.addProperty(zones[i], f1(max * (0.5 + 0.1 * i)));
        JsonArray raw = new JsonArray();
        double lo = 0, hi = 0, last = 0;
        for (JsonObject o : day(s, "cardiac", uid, date)) {
            JsonObject e = new JsonObject();
            e.addProperty("Date", date);
            e.addProperty("Hour", String.valueOf((int) num(Store.text(o, "Hour"))));
            e.addProperty("UID", uid);
            e.addProperty("HRM", Store.text(o, "HRM"));
            raw.add(e);
            double v = num(Store.text(o, "HRM"));
            lo = raw.size() == 1 ? v : Math.min(lo, v);
            hi = Math.max(hi, v);
            last = v;
        }
        data.add("RawData", raw);
        data.addProperty("HeartBeatMin", f1(lo));
        data.addProperty("HeartBeatMax", f1(hi));
        data.addProperty("HeartBeatLast", f1(last));
        data.addProperty("HeartBeatPercent", String.valueOf(Math.round(last / max * 100)));
        JsonArray steps = new JsonArray();
        double maxStep = 0;
        for (JsonObject o : s.where("walk", o -> uid.equals(Store.text(o, "UID")) && !"-1".equals(Store.text(o, "Minute"))
                && date.equals(normDate(Store.text(o, "Year") + "-" + Store.text(o, "Month") + "-" + Store.text(o, "Day"))))) {
            JsonObject e = new JsonObject();
            e.addProperty("Day", date);
            e.addProperty("Time", String.valueOf((int) num(Store.text(o, "Time"))));
            e.addProperty("Minute", String.valueOf((int) num(Store.text(o, "Minute"))));
            e.addProperty("Walk", Store.text(o, "Walk"));
            e.addProperty("Run", Store.text(o, "Run"));
            maxStep = Math.max(maxStep, num(Store.text(o, "Walk")) + num(Store.text(o, "Run")));
            steps.add(e);
        }
        data.add("StepRawData", steps);
        data.addProperty("MaxStep", String.valueOf((int) maxStep));
        return answer(true, data, "");
    }

    /** The heart rate measurements of a day (yyyyMMdd prefix of their start), in time order. */
    private static List<JsonObject> measures(Store s, String uid, String date) {
        String day = normDate(date).replace("-", "");
        List<JsonObject> rows = s.where("cardiac_measure", o -> uid.equals(Store.text(o, "UID"))
                && String.valueOf(Store.text(o, "Datetimes")).startsWith(day));
        rows.sort(Comparator.comparing(o -> Store.text(o, "Datetimes")));
        return rows;
    }

    private static List<Double> values(JsonObject measure) {
        List<Double> v = new ArrayList<>();
        for (String x : String.valueOf(Store.text(measure, "HRM")).split(",")) if (!x.trim().isEmpty()) v.add(num(x));
        return v;
    }

    private static String hhmm(int minuteOfDay) {
        return String.format(Locale.US, "%02d:%02d", (minuteOfDay / 60) % 24, minuteOfDay % 60);
    }

    private static int startMinute(String datetimes) {
        return minuteOfDay(datetimes.substring(8, 10), datetimes.substring(10, 12));
    }

    /** The day's heart rate measurements: start, end (two minutes a value) and length. */
    static Object heartRateList(BodykeyServer.Request r, Store s) {
        String uid = r.str("UID");
        JsonArray list = new JsonArray();
        double sum = 0;
        int n = 0;
        for (JsonObject m : measures(s, uid, r.str("Date"))) {
            List<Double> v = values(m);
            String dt = Store.text(m, "Datetimes");
            int from = startMinute(dt);
            int to = from + 2 * v.size();
            JsonObject o = new JsonObject();
            o.addProperty("Datetimes", dt);
            o.addProperty("StartTime", hhmm(from));
            o.addProperty("EndTime", hhmm(to));
            o.addProperty("Minute", String.valueOf(to - from));
            list.add(o);
            for (double d : v) {
                sum += d;
                n++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("HRList", list);
        data.addProperty("TodayAvg", n == 0 ? "0" : String.valueOf(Math.round(sum / n)));
        return answer(true, data, "");
    }

    /** One measurement's values, average and the share of values in the fat burning zone (60-70 %). */
    static Object heartRateData(BodykeyServer.Request r, Store s) {
        String uid = r.str("UID");
        String at = r.str("Datetimes");
        JsonObject m = null;
        for (JsonObject o : s.where("cardiac_measure", o -> uid.equals(Store.text(o, "UID")) && at.equals(Store.text(o, "Datetimes")))) m = o;
        if (m == null) return answer(false, null, "No such record");
        List<Double> v = values(m);
        JsonObject user = s.find("users", "UID", uid);
        double max = 220 - num(ageOf(user, null));
        JsonArray hr = new JsonArray();
        double sum = 0;
        int burn = 0;
        int start = startMinute(at);
        for (int i = 0; i < v.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("Hour", String.valueOf(((start + 2 * i) / 60) % 24));
            o.addProperty("Minute", String.valueOf((start + 2 * i) % 60));
            o.addProperty("HRM", String.valueOf(Math.round(v.get(i))));
            hr.add(o);
            sum += v.get(i);
            if (v.get(i) >= max * 0.6 && v.get(i) < max * 0.7) burn++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("BPM_AVG", v.isEmpty() ? "0" : String.valueOf(Math.round(sum / v.size())));
        data.addProperty("FatburnRate", v.isEmpty() ? "0" : String.valueOf(Math.round(100.0 * burn / v.size())));
        data.add("HRValue", hr);
        return answer(true, data, "");
    }

    static Object deleteHeartRate(BodykeyServer.Request r, Store s) {
        String uid = r.str("UID");
        String at = r.str("Datetimes");
        s.delete("cardiac_measure", o -> uid.equals(Store.text(o, "UID")) && at.equals(Store.text(o, "Datetimes")));
        return heartRateList(r, s);
    }

    /** The day's heart rate variability, with the range of each value over the user's days. */
    static Object stress(BodykeyServer.Request r, Store s) {
        String uid = r.str("UID");
        String date = r.str("Date");
        JsonArray raw = new JsonArray();
        for (JsonObject o : day(s, "stress", uid, date)) {
            JsonObject e = new JsonObject();
            for (String k : new String[]{"Date", "Hour", "MEANBPM", "SDNN", "RMSSD", "LF", "HF", "VFL", "UID"}) {
                String v = Store.text(o, k);
                e.addProperty(k, v == null ? "" : v);
            }
            raw.add(e);
        }
        List<JsonObject> all = s.where("stress", o -> uid.equals(Store.text(o, "UID")));
        JsonObject data = new JsonObject();
        data.add("RawData", raw);
        data.add("MeasureRawData", new JsonArray());
        double hf = 0, lf = 0;
        for (int i = 0; i < raw.size(); i++) {
            hf += num(Store.text(raw.get(i).getAsJsonObject(), "HF"));
            lf += num(Store.text(raw.get(i).getAsJsonObject(), "LF"));
        }
        data.addProperty("HF", raw.size() == 0 ? "" : f1(hf / raw.size()));
        data.addProperty("LF", raw.size() == 0 ? "" : f1(lf / raw.size()));
        for (String k : new String[]{"RMSSD", "HF", "LF"}) {
            double lo = Double.MAX_VALUE, hi = 0;
            for (JsonObject o : all) {
                lo = Math.min(lo, num(Store.text(o, k)));
                hi = Math.max(hi, num(Store.text(o, k)));
            }
            data.addProperty(k + "_Min", all.isEmpty() ? "0" : f1(lo));
            data.addProperty(k + "_Max", all.isEmpty() ? "0" : f1(hi));
        }
        double lo = Double.MAX_VALUE, hi = 0;
        for (JsonObject o : all) {
            double hfv = num(Store.text(o, "HF"));
            double ratio = hfv > 0 ? num(Store.text(o, "LF")) / hfv : 0;
            lo = Math.min(lo, ratio);
            hi = Math.max(hi, ratio);
        }
        data.addProperty("LFHF_Min", all.isEmpty() ? "0" : f1(lo));
        data.addProperty("LFHF_Max", all.isEmpty() ? "0" : f1(hi));
        data.addProperty("UID", uid);
        return answer(true, data, "");
    }
}
