/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the home screens call
 * (dashboard, quest list, challenge results, notices, contents center, tutorial, push registration,
 * food and exercise DB download). Answers are computed from the store:
 *   notices        NoticeID, UID, NoticeType, NickName, ProfileImage, Message, NoticeDate, Link
 *   quests         QuestID, UID, QuestName, QuestType (AUTO or self-checked), IconType, AchieveRate, IsAchieved
 *   challenge_results ResultID, UID, ResultType, GainKey, LevelUp, LinkURL (unread results; reading one removes it)
 *   contents       ContentsID, ContentsType, Title, Summary, Image, Contents, Video, RegDate
 *   challenges     ChallengeID, ChallengeType, ChallengeTitle, StartDate, EndDate (yyyy-MM-dd), StepsGoal, BodyFatLostGoal,
 *                  WeightLossGoal (each member's goals)
 *   challengeMembers ChallengeID, UID, JoinState, TeamID, TeamName, BodyFatLost, WeightLoss
 *   walk_total     the band's day totals of walking (BandEndpoints): UID, Year, Month, Day, Walk, Run
 *   inbody         InBody results (InbodyEndpoints): UID, Datetimes, Weight, PBF, SMM
 *   goals, food_diary, keys (SettingsEndpoints, DiaryEndpoints, ChallengeEndpoints): the member's goals, meals
 *                  (UID, Date, FoodKcal) and mission keys (UID, GainKey); sleep through DiaryEndpoints.night
 *                  (the dashboard's SleepTime is the night's whole length, SleepRatio its deep sleep percent)
 *   foods, exes    rows of the food and exercise DBs (Food and Exe columns), dbVersions: Name, DBVersion
 *   pushInfo, appDebugLog: what the app registers and reports.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(BodykeyServer server) {
        // Paths as the app sends them: ClsServerRequest adds a "T" to the service segment.
        server.on("/sea/JalveNo_Interface_ServiceT/JalveNo_GetHomeData", HomeEndpoints::homeData);
        server.on("/Challenge/UserServiceT/SetChallengeResult_Read", HomeEndpoints::resultRead);
        server.on("/Challenge/MainServiceT/AppDebugLog", (r, s) -> {
            s.insert("appDebugLog", r.body);
            return ok(null);
        });
        server.on("/Challenge/UserServiceT/GetNoticeList", HomeEndpoints::noticeList);
        server.on("/UserT/DeleteNotice", HomeEndpoints::deleteNotice);
        server.on("/Challenge/UserServiceT/SetQuestInfo", HomeEndpoints::setQuest);
        server.on("/bca/External_Interface_ServiceT/SetJsonToSetMobileInfoData", HomeEndpoints::pushInfo);
        server.on("/Challenge/MainServiceT/GetContentsCenterList", HomeEndpoints::contentsList);
        server.on("/Challenge/WebView/ContentsCenterView", HomeEndpoints::contentsPage);
        server.on("/Challenge/UserServiceT/CompleteTutorial", HomeEndpoints::completeTutorial);
        server.on("/food/Food_Interface_ServiceT/Food_GetSyncFoodDBNew", (r, s) -> syncDB(r, s, "foods", "Food"));
        server.on("/exe/Exe_Interface_ServiceT/Exe_GetSyncExeDB", (r, s) -> syncDB(r, s, "exes", "Exe"));
        server.on("/Challenge/ChallengeServiceT/GetChallengeDashboard", HomeEndpoints::challengeDashboard);
        server.on("/sea/JalveNo_Interface_ServiceT/JalveNo_GetJsonToLogin", HomeEndpoints::assessmentLogin);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", "true");
        if (data == null) {
            o.addProperty("Data", "");
        } else {
            o.add("Data", data);
        }
        o.addProperty("ErrorMsg", "");
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", "false");
        o.addProperty("Data", "");
        o.addProperty("ErrorMsg", message);
        return o;
    }

    private static String text(JsonObject row, String key) {
        String v = Store.text(row, key);
        return v == null ? "" : v;
    }

    private static double number(JsonObject row, String key) {
        try {
            return Double.parseDouble(text(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static long daysBetween(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return TimeUnit.MILLISECONDS.toDays(f.parse(to).getTime() - f.parse(from).getTime());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The user's steps from the band's walk data (the day totals), summed over the dates from..to (inclusive). */
    static int steps(Store store, String uid, String from, String to) {
        int sum = 0;
        List<JsonObject> totals = store.where("walk_total", r -> uid.equals(Store.text(r, "UID")));
        totals.addAll(store.where("walk", r -> uid.equals(Store.text(r, "UID")) && "-1".equals(Store.text(r, "Minute"))));
        for (JsonObject row : totals) {
            String date;
            try {
                date = String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(text(row, "Year")),
                        Integer.parseInt(text(row, "Month")), Integer.parseInt(text(row, "Day")));
            } catch (NumberFormatException e) {
                continue;
            }
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) sum += (int) (number(row, "Walk") + number(row, "Run"));
        }
        return sum;
    }

    /** The keys needed for each level (1 to 30), as the app's level guide lists them. */
    private static final int[] LEVEL_KEYS = {0, 10, 20, 30, 50, 70, 90, 120, 150, 180, 220, 260, 300, 350, 400, 450, 500,
            550, 600, 650, 700, 750, 800, 850, 900, 950, 1050, 1150, 1250, 1350};

    /** The keys the member gained (table "keys", one row a mission reward). */
    private static int keys(Store s, String uid) {
        int sum = 0;
        for (JsonObject k : s.where("keys", k -> uid.equals(Store.text(k, "UID")))) sum += (int) number(k, "GainKey");
        return sum;
    }

    /** The level the keys reach (1 to 30). */
    static int level(int keys) {
        int level = 1;
        while (level < LEVEL_KEYS.length && keys >= LEVEL_KEYS[level]) level++;
        return level;
    }

    /**
     * The figures of the member's information that the dashboard and the main menu show, computed
     * from the other tables: today's steps, the latest InBody result (weight, body fat and its
     * normal range, muscle), the goals the member set (table "goals"), today's food diary energy,
     * last night's sleep, the keys with the level they reach (EXP: percent of the way to the next
     * level) and the place among all members by keys, and the number of notices. Values the
     * member row holds are kept where nothing newer is known; the rest default to "0".
     */
    static void addDashboardFigures(Store s, String uid, JsonObject info) {
        info.addProperty("Steps", String.valueOf(steps(s, uid, today(), today())));
        JsonObject goal = s.find("goals", "UID", uid);
        String[][] goals = {{"Walk", "StepsGoal"}, {"ExeKcal", "ExeKcalGoal"}, {"FoodKcal", "FoodKcalGoal"}};
        for (String[] g : goals) if (goal != null && !text(goal, g[0]).isEmpty()) info.addProperty(g[1], text(goal, g[0]));
        int kcal = 0;
        for (JsonObject f : s.where("food_diary", f -> uid.equals(Store.text(f, "UID")) && today().equals(Store.text(f, "Date")))) {
            kcal += (int) number(f, "FoodKcal");
        }
        info.addProperty("FoodKcal", String.valueOf(kcal));
        JsonObject night = DiaryEndpoints.night(s, uid, today());
        info.addProperty("SleepTime", text(night, "TotalTime"));
        info.addProperty("SleepRatio", text(night, "SleepRatio"));
        int gained = keys(s, uid);
        int level = level(gained);
        info.addProperty("Key", String.valueOf(gained));
        info.addProperty("Level", String.valueOf(level));
        info.addProperty("EXP", String.valueOf(level == LEVEL_KEYS.length ? 100
                : (gained - LEVEL_KEYS[level - 1]) * 100 / (LEVEL_KEYS[level] - LEVEL_KEYS[level - 1])));
        List<JsonObject> users = s.where("users", u -> true);
        users.sort(Comparator.comparingInt((JsonObject u) -> keys(s, text(u, "UID"))).reversed());
        for (int i = 0; i < users.size(); i++) if (uid.equals(text(users.get(i), "UID"))) info.addProperty("Ranking", String.valueOf(i + 1));
        JsonObject latest = null;
        for (JsonObject row : s.where("inbody", r -> uid.equals(Store.text(r, "UID")))) {
            if (latest == null || text(row, "Datetimes").compareTo(text(latest, "Datetimes")) > 0) latest = row;
        }
        for (String key : new String[]{"Weight", "PBF", "SMM"}) {
            if (latest != null && !text(latest, key).isEmpty()) info.addProperty(key, text(latest, key));
        }
        boolean female = "F".equals(text(info, "Gender"));
        info.addProperty("PBF_MIN", female ? "18" : "10");
        info.addProperty("PBF_MAX", female ? "28" : "20");
        info.addProperty("NoticeCount", String.valueOf(s.where("notices", n -> uid.equals(Store.text(n, "UID"))).size()));
        for (String key : new String[]{"Weight", "Height", "PBF", "SMM", "StepsGoal", "FoodKcal", "FoodKcalGoal", "SleepTime",
                "SleepRatio", "EXP", "Key", "Level", "Ranking", "ExeKcal", "ExeKcalGoal", "BMR"}) {
            if (text(info, key).isEmpty()) info.addProperty(key, "0");
        }
        for (String key : new String[]{"Promise", "ProfileImage", "IsTrainer", "IsCityTrainer", "TutorialURL"}) {
            if (!info.has(key)) info.addProperty(key, "");
        }
    }

    /**
     * The member's challenge states as the dashboard pages them: "IN" (or "COMPLETE") for each kind
     * of challenge the member takes part in (challengeMembers); other kinds keep their state.
     */
    static void addChallengeStates(Store s, String uid, JsonObject states) {
        String[][] keys = {{"SINGLE", "SingleChallengeState"}, {"TEAM", "TeamChallengeState"}, {"CITY", "CityChallengeState"},
                {"COMMUNITY", "CommunityState"}, {"ONE", "OnetoOneState"}, {"GROUP", "GrouptoGroupState"}};
        for (JsonObject m : s.where("challengeMembers", m -> uid.equals(Store.text(m, "UID")))) {
            JsonObject c = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            for (String[] k : keys) {
                if (c != null && k[0].equals(text(c, "ChallengeType"))) {
                    states.addProperty(k[1], ChallengeEndpoints.tileState(s, m));
                }
            }
        }
    }

    // ---------------------------------------------------------------- dashboard

    /** The dashboard's figures: today's walk and goals, and the user's challenge and assessment data. */
    private static Object homeData(BodykeyServer.Request r, Store s) {
        JsonObject user = r.user(s);
        if (user == null) return fail("not signed in");
        String uid = text(user, "UID");
        JsonObject o = new JsonObject();
        JsonObject figures = user.deepCopy();
        addDashboardFigures(s, uid, figures);
        o.addProperty("Walk", steps(s, uid, today(), today()));
        o.addProperty("WalkGoal", (int) number(figures, "StepsGoal"));
        o.addProperty("BMR", text(figures, "BMR"));
        o.addProperty("ExeGoalKcal", text(figures, "ExeKcalGoal"));
        o.addProperty("FoodKcalGoal", text(figures, "FoodKcalGoal"));
        JsonObject member = null;
        JsonObject challenge = null;
        for (JsonObject m : s.where("challengeMembers", m -> uid.equals(Store.text(m, "UID")) && !"COMPLETE".equals(Store.text(m, "JoinState")))) {
            member = m;
            challenge = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            break;
        }
        String challengeId = member == null ? "" : text(member, "ChallengeID");
        o.addProperty("ChallengeID", challengeId);
        o.addProperty("LeaderEmail", text(user, "Email"));
        o.addProperty("TotalMember", member == null ? "0" : String.valueOf(s.where("challengeMembers", m -> challengeId.equals(Store.text(m, "ChallengeID"))).size()));
        o.addProperty("MiniumABO", "");
        o.addProperty("LifeKey", text(figures, "Key"));
        o.addProperty("GroupID", member == null ? "" : text(member, "TeamID"));
        o.addProperty("AssessmentDate", text(user, "AssessmentDate"));
        o.addProperty("DDay", challenge == null ? "" : String.valueOf(daysBetween(today(), text(challenge, "EndDate"))));
        o.addProperty("BodyFatLost", member == null ? "" : text(member, "BodyFatLost"));
        o.addProperty("ADANO", text(user, "ABONo"));
        o.addProperty("Country", text(user, "Country"));
        return o;
    }

    /** The page of one challenge of the dashboard pager: the challenge, the user's team and the members. */
    private static Object challengeDashboard(BodykeyServer.Request r, Store s) {
        JsonObject user = r.user(s);
        if (user == null) return fail("not signed in");
        ChallengeEndpoints.finishEnded(s);
        String uid = text(user, "UID");
        String type = r.str("ChallengeType");
        String wantedId = r.str("ChallengeID");
        JsonObject me = null;
        JsonObject challenge = null;
        for (JsonObject m : s.where("challengeMembers", m -> uid.equals(Store.text(m, "UID")))) {
            JsonObject c = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            if (c != null && type.equals(text(c, "ChallengeType")) && (wantedId.isEmpty() || wantedId.equals(text(c, "ChallengeID")))) {
                me = m;
                challenge = c;
                break;
            }
        }
        if (challenge == null) return fail("no " + type + " challenge");
        String challengeId = text(challenge, "ChallengeID");
        String start = text(challenge, "StartDate");
        String end = text(challenge, "EndDate");
        String until = today().compareTo(end) < 0 ? today() : end;
        JsonObject d = new JsonObject();
        for (String key : new String[]{"ChallengeID", "ChallengeType", "ChallengeTitle", "ChallengeSubtitle", "StartDate", "EndDate"}) {
            d.addProperty(key, text(challenge, key));
        }
        d.addProperty("JoinState", text(me, "JoinState"));
        d.addProperty("StartDuration", String.valueOf(Math.max(0, daysBetween(start, until) + 1)));
        d.addProperty("EndDuration", String.valueOf(daysBetween(start, end) + 1));

        List<JsonObject> rows = s.where("challengeMembers", m -> challengeId.equals(Store.text(m, "ChallengeID")));
        d.addProperty("MemberJoinedCount", String.valueOf(rows.size()));
        d.addProperty("MemberCount", String.valueOf(rows.size()));
        String stepsGoal = text(challenge, "StepsGoal");
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject m : rows) {
            JsonObject u = s.find("users", "UID", text(m, "UID"));
            JsonObject vo = new JsonObject();
            vo.addProperty("UID", text(m, "UID"));
            vo.addProperty("NickName", u == null ? "" : text(u, "NickName"));
            vo.addProperty("ProfileImage", u == null ? "" : text(u, "ProfileImage"));
            JsonObject figures = ChallengeEndpoints.figures(s, challenge, text(m, "UID"), until);
            vo.addProperty("BodyFatLost", text(figures, "BodyFatLost"));
            vo.addProperty("BodyFatLostGoal", text(challenge, "BodyFatLostGoal"));
            vo.addProperty("WeightLoss", text(figures, "WeightLoss"));
            vo.addProperty("WeightGoal", text(challenge, "WeightLossGoal"));
            vo.addProperty("InBodyCount", text(figures, "InBodyCount"));
            vo.addProperty("Steps", text(figures, "Steps"));
            vo.addProperty("StepsGoal", stepsGoal);
            vo.addProperty("TodayStep", String.valueOf(steps(s, text(m, "UID"), today(), today())));
            vo.addProperty("TeamID", text(m, "TeamID"));
            vo.addProperty("AttendanceCount", String.valueOf(ChallengeEndpoints.attendanceDays(s, text(m, "ChallengeID"), text(m, "UID"))));
            vo.addProperty("Attendance", ChallengeEndpoints.attended(s, text(m, "UID"), today()));
            members.add(vo);
        }
        rank(members, "Steps", "StepsRanking");
        rank(members, "BodyFatLost", "BodyFatLostRanking");
        // The user first, then the others: of the user's team in team and city challenges, all
        // members in the others.
        String teamId = text(me, "TeamID");
        boolean teamKind = "TEAM".equals(type) || "CITY".equals(type);
        rank(members, "Steps", "Ranking");
        JsonArray list = new JsonArray();
        for (JsonObject vo : members) if (uid.equals(text(vo, "UID"))) list.add(vo);
        for (JsonObject vo : members) {
            if (!uid.equals(text(vo, "UID")) && (!teamKind || teamId.isEmpty() || teamId.equals(text(vo, "TeamID")))) list.add(vo);
        }
        d.add("MemberList", list);
        d.addProperty("RankingType", text(challenge, "RankingType"));
        d.addProperty("Unit", text(challenge, "Unit"));
        int ongoing = 0;
        int complete = 0;
        for (JsonObject m : s.where("challengeMembers", m -> uid.equals(Store.text(m, "UID")))) {
            if ("COMPLETE".equals(text(m, "JoinState"))) complete++;
            else ongoing++;
        }
        d.addProperty("OngoingChallengeCount", String.valueOf(ongoing));
        d.addProperty("CompleteChallengeCount", String.valueOf(complete));
        if (!teamId.isEmpty()) {
            JsonObject team = s.find("teams", "TeamID", teamId);
            d.addProperty("TeamID", teamId);
            d.addProperty("TeamName", team != null ? text(team, "TeamName") : text(me, "TeamName"));
            d.addProperty("TeamSymbol", team != null ? text(team, "TeamSymbol") : "");
            // a match ranks by its team's criterion (BF_LOSS, WT_LOSS, STEP) where it has one
            if (team != null && !text(team, "RankingType").isEmpty()) d.addProperty("RankingType", text(team, "RankingType"));
            JsonObject mine = teamFigures(members, teamId);
            int count = (int) number(mine, "MemberCount");
            d.addProperty("TeamSteps", text(mine, "TeamSteps"));
            d.addProperty("TeamStepsGoal", stepsGoal.isEmpty() ? "" : String.valueOf((int) number(challenge, "StepsGoal") * count));
            d.addProperty("TeamBodyFatLost", text(mine, "TeamBodyFatLost"));
            d.addProperty("TeamBodyFatLostGoal", text(challenge, "BodyFatLostGoal").isEmpty() ? "" : String.valueOf(number(challenge, "BodyFatLostGoal") * count));
            d.addProperty("TeamWeightLoss", text(mine, "TeamWeightLoss"));
            d.addProperty("TeamWeightLossGoal", text(challenge, "WeightLossGoal").isEmpty() ? "" : String.valueOf(number(challenge, "WeightLossGoal") * count));
            // The teams of the challenge, the user's first (group-to-group pages show both sides).
            List<String> teamIds = new ArrayList<>();
            teamIds.add(teamId);
            for (JsonObject m : rows) if (!text(m, "TeamID").isEmpty() && !teamIds.contains(text(m, "TeamID"))) teamIds.add(text(m, "TeamID"));
            d.addProperty("TeamJoinedCount", String.valueOf(teamIds.size()));
            JsonArray groups = new JsonArray();
            List<JsonObject> teams = new ArrayList<>();
            for (String id : teamIds) {
                JsonObject t = s.find("teams", "TeamID", id);
                JsonObject g = new JsonObject();
                g.addProperty("TeamID", id);
                g.addProperty("ChallengeID", challengeId);
                g.addProperty("TeamName", t == null ? "" : text(t, "TeamName"));
                g.addProperty("TeamSymbol", t == null ? "" : text(t, "TeamSymbol"));
                JsonObject figures = teamFigures(members, id);
                g.addProperty("TeamSteps", text(figures, "TeamSteps"));
                groups.add(g);
                teams.add(figures);
            }
            d.add("GroupList", groups);
            // the user's team (the first) ranked among the challenge's teams by each figure
            for (String key : new String[]{"TeamSteps", "TeamBodyFatLost", "TeamWeightLoss"}) {
                rank(teams, key, key + "Ranking");
                d.addProperty(key + "Ranking", text(teams.get(0), key + "Ranking"));
            }
        }
        return ok(d);
    }

    /** A team's sums of its members' figures (TeamSteps, TeamBodyFatLost, TeamWeightLoss) and its MemberCount. */
    private static JsonObject teamFigures(List<JsonObject> members, String teamId) {
        int steps = 0;
        double fat = 0;
        double weight = 0;
        int count = 0;
        for (JsonObject vo : members) {
            if (!teamId.equals(text(vo, "TeamID"))) continue;
            steps += (int) number(vo, "Steps");
            fat += number(vo, "BodyFatLost");
            weight += number(vo, "WeightLoss");
            count++;
        }
        JsonObject f = new JsonObject();
        f.addProperty("TeamSteps", String.valueOf(steps));
        f.addProperty("TeamBodyFatLost", String.valueOf(fat));
        f.addProperty("TeamWeightLoss", String.valueOf(weight));
        f.addProperty("MemberCount", String.valueOf(count));
        return f;
    }

    /** Writes 1-based ranks of the members by the number under key, by the challenges' ranking rule. */
    private static void rank(List<JsonObject> members, String key, String rankKey) {
        List<JsonObject> sorted = new ArrayList<>(members);
        sorted.sort(ChallengeEndpoints.ranked(key));
        for (int i = 0; i < sorted.size(); i++) sorted.get(i).addProperty(rankKey, String.valueOf(i + 1));
    }

    /**
     * The member's assessment access (the main menu asks before opening the assessment): "Active"
     * with the master code while the member has one that hasn't expired (ABOExpireDate), else
     * "Expired".
     */
    private static Object assessmentLogin(BodykeyServer.Request r, Store s) {
        JsonObject user = s.find("users", "Email", r.str("Email"));
        JsonObject o = new JsonObject();
        boolean active = user != null && !text(user, "MasterCode").isEmpty()
                && (text(user, "ABOExpireDate").isEmpty() || text(user, "ABOExpireDate").compareTo(today()) >= 0);
        o.addProperty("State", active ? "Active" : "Expired");
        o.addProperty("Motivation", user == null ? "" : text(user, "Motivation"));
        o.addProperty("MasterCode", user == null ? "" : text(user, "MasterCode"));
        return o;
    }

    // ---------------------------------------------------------------- results, quests

    private static Object resultRead(BodykeyServer.Request r, Store s) {
        String id = r.str("ResultID");
        return s.delete("challenge_results", x -> id.equals(Store.text(x, "ResultID"))) > 0 ? ok(null) : fail("no result " + id);
    }

    private static Object setQuest(BodykeyServer.Request r, Store s) {
        JsonObject quest = s.find("quests", "QuestID", r.str("QuestID"));
        if (quest == null) return fail("no quest " + r.str("QuestID"));
        if ("AUTO".equals(text(quest, "QuestType"))) return fail("quest is tracked automatically");
        quest.addProperty("IsAchieved", Boolean.parseBoolean(r.str("IsAchieved")));
        return ok(null);
    }

    // ---------------------------------------------------------------- notices

    private static Object noticeList(BodykeyServer.Request r, Store s) {
        JsonObject user = r.user(s);
        if (user == null) return fail("not signed in");
        String uid = text(user, "UID");
        String type = r.str("NoticeType");
        List<JsonObject> rows = s.where("notices", n -> uid.equals(Store.text(n, "UID"))
                && (type.isEmpty() || "ALL".equals(type) || type.equals(Store.text(n, "NoticeType"))));
        rows.sort(Comparator.comparing((JsonObject n) -> text(n, "NoticeDate")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : rows) list.add(n);
        return ok(list);
    }

    private static Object deleteNotice(BodykeyServer.Request r, Store s) {
        String id = r.str("NoticeID");
        return s.delete("notices", n -> id.equals(Store.text(n, "NoticeID"))) > 0 ? ok(null) : fail("no notice " + id);
    }

    // ---------------------------------------------------------------- contents center

    private static final int CONTENTS_PAGE = 10;

    private static Object contentsList(BodykeyServer.Request r, Store s) {
        String type = r.str("ContentsType");
        int page = Math.max(1, r.integer("PageNo"));
        List<JsonObject> rows = s.where("contents", c -> type.equals(Store.text(c, "ContentsType")));
        rows.sort(Comparator.comparing((JsonObject c) -> text(c, "RegDate")).reversed());
        JsonArray list = new JsonArray();
        int from = (page - 1) * CONTENTS_PAGE;
        for (int i = from; i < rows.size() && i < from + CONTENTS_PAGE; i++) {
            JsonObject vo = rows.get(i).deepCopy();
            vo.addProperty("IsNext", i == from + CONTENTS_PAGE - 1 && i + 1 < rows.size());
            list.add(vo);
        }
        return ok(list);
    }

    /** The web page of one content (the contents center's detail screen loads it). */
    private static Object contentsPage(BodykeyServer.Request r, Store s) {
        JsonObject c = s.find("contents", "ContentsID", r.str("ContentsID"));
        if (c == null) return "<html><body>Not found</body></html>";
        return "<html><body><h1>" + text(c, "Title") + "</h1><p>" + text(c, "Contents") + "</p></body></html>";
    }

    // ---------------------------------------------------------------- tutorial, push

    private static Object completeTutorial(BodykeyServer.Request r, Store s) {
        JsonObject user = s.find("users", "UID", r.str("UID"));
        if (user == null) user = r.user(s);
        if (user == null) return fail("no user");
        user.addProperty("TutorialState", "Y");
        return ok(null);
    }

    /** Registers ("android") or removes ("del") the device's push token, one row per device. */
    private static Object pushInfo(BodykeyServer.Request r, Store s) {
        String device = r.str("Deviceid");
        s.delete("pushInfo", p -> device.equals(Store.text(p, "Deviceid")));
        if (!"del".equals(r.str("Ostype"))) s.insert("pushInfo", r.body);
        return ok(null);
    }

    // ---------------------------------------------------------------- food and exercise DB

    /** The rows of the table changed after the client's DBVersion, with the server's version. */
    private static Object syncDB(BodykeyServer.Request r, Store s, String table, String name) {
        String since = r.str("DBVersion");
        JsonArray list = new JsonArray();
        String latest = "";
        for (JsonObject row : s.where(table, x -> true)) {
            String v = text(row, "UpdateDate");
            if (v.compareTo(latest) > 0) latest = v;
            if (since.isEmpty() || v.compareTo(since) > 0) {
                JsonObject copy = row.deepCopy();
                copy.remove("UpdateDate");
                if ("Food".equals(name)) copy.addProperty("UpdateDate", v);
                list.add(copy);
            }
        }
        JsonObject version = s.find("dbVersions", "Name", name);
        JsonObject d = new JsonObject();
        d.addProperty("DBVersion", version != null ? text(version, "DBVersion") : latest);
        d.add("List", list);
        return ok(d);
    }
}
