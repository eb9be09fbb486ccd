/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the challenge screens
 * call (challenge info and joining, teams, invitations, rankings, keys and missions, history,
 * attendance, photos, criteria values, team and city lists, star challenge advice) and the chat hub
 * with its message history. Everything is computed from the store:
 *   challenges        ChallengeID, ChallengeType (SINGLE TEAM CITY ONE GROUP COMMUNITY STAR), ChallengeTitle,
 *                     ChallengeSubtitle, Season, RegStartDate, RegEndDate, StartDate, EndDate, Description,
 *                     RankingType, Unit, Period, MaxMemberCount, Creator, City, CityGroup, StepsGoal, BodyFatLostGoal,
 *                     WeightLossGoal (each member's goals; a loss goal is negative)
 *   challengeMembers  ChallengeID, UID, JoinState (JOIN TEAM_IN TEAM_READY START START_TM COMPLETE), TeamID
 *                     (the team played in; a trainer leading a team need not play in it), TeamName,
 *                     BodyFatLost, WeightLoss, MuscleGain, StartValue, CurrentValue, WinResult, JoinDate
 *   teams             TeamID, ChallengeID, TeamName, TeamSymbol, TeamCreator, Ready, Started, VsTeamID,
 *                     RankingType, Unit, Period, MaxMemberCount, Province, City
 *   invitations       InvitationID, ChallengeID, Kind (MEMBER: a team invites a user; TEAM: a team invites
 *                     a team), TeamID (the inviting team), ToUID or ToTeamID
 *   challengeLikes, userLikes, keys (UID, RegDate, Contents, GainKey), missions (MissionID, MissionType,
 *                     MissionName, GainKey, Goal), missionsDone (UID, MissionID, MissionDate),
 *   advice (AdviceID, ChallengeID, Title, Description, ThumbnailURL, VideoURL), adviceWatched,
 *   photos (ChallengeID, UID, Type, Image, WT, PBF), accessCodes (CityGroup, AccessCode, UseDate),
 *   chat (RoomID, UID, Message, MessageSendTime).
 * What members uploaded gives their figures in a challenge's period: steps (the band's day totals,
 * HomeEndpoints.steps), InBody results ("inbody": UID, Datetimes yyyyMMddHHmmss, WT, PBF, SMM; a loss
 * is the change from the first result to the last, negative when lost), the exercise diary's kcal
 * ("exe_diary": UID, Date, ExeKcal), and attendance: a day whose breakfast, lunch and dinner are in
 * the food diary ("food_diary": UID, Date, MealTime B N D, FoodKcal). A member counting down to a
 * challenge's start (START_TM) is moved to START once its start date has come, and a member of a
 * challenge whose end date has passed to COMPLETE.
 * The app's request code turns each service name into its "T" form (ChallengeService into
 * ChallengeServiceT, UserService into UserServiceT), so the endpoints stand under those names.
 * The chat hub: /signalr/connect registers a connection, /signalr/invoke runs a hub method
 * (JoinChatRoom, SendMessageGroupAll) and /signalr/poll hands a connection the hub's calls to it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

final class ChallengeEndpoints {
    private ChallengeEndpoints() {
    }

    private static final String CS = "/Challenge/ChallengeServiceT/";
    private static final String CST = "/Challenge/ChallengeServiceT/";

    /** Open hub connections: id -> room and the calls waiting for it. */
    private static final Map<String, JsonObject> CONNECTIONS = new ConcurrentHashMap<>();

    static void register(BodykeyServer server) {
        seed(server.store());
        server.on("/sea/JalveNo_Interface_ServiceT/CheckBravimexMember", ChallengeEndpoints::bravimexMember);
        server.on(CS + "GetAllChallengeState", ChallengeEndpoints::allChallengeState);
        server.on(CS + "GetChallengeInfo", (r, s) -> {
            finishEnded(s);
            JsonObject user = user(r, s);
            JsonObject challenge = challenge(r, s, user);
            return challenge == null ? fail("MSGCODE0") : ok(info(s, challenge, user));
        });
        server.on(CST + "GetChallengeDailyInfo", (r, s) -> {
            JsonObject user = user(r, s);
            JsonObject challenge = challenge(r, s, user);
            if (challenge == null) return fail("MSGCODE0");
            String day = r.str("Date").isEmpty() ? today() : day(r.str("Date"));
            JsonObject info = info(s, challenge, user, day);
            info.addProperty("RecordDate", day);
            return ok(info);
        });
        server.on(CST + "JoinChallenge", ChallengeEndpoints::join);
        server.on(CS + "SetChallengeLike", ChallengeEndpoints::challengeLike);
        server.on(CS + "RestartChallenge", (r, s) -> {
            JsonObject user = user(r, s);
            String uid = text(user, "UID");
            s.delete("challengeMembers", m -> r.str("ChallengeID").equals(text(m, "ChallengeID")) && uid.equals(text(m, "UID")));
            return ok(null);
        });

        // Teams: create, delete, leave, ready, start, find.
        server.on(CST + "CreateTeam", ChallengeEndpoints::createTeam);
        server.on(CS + "CreateCommunity", ChallengeEndpoints::createTeam);
        server.on(CS + "DeleteTeam", (r, s) -> {
            String teamId = r.str("TeamID");
            s.delete("teams", t -> teamId.equals(text(t, "TeamID")));
            s.delete("invitations", i -> teamId.equals(text(i, "TeamID")) || teamId.equals(text(i, "ToTeamID")));
            for (JsonObject m : s.where("challengeMembers", m -> teamId.equals(text(m, "TeamID")))) {
                m.addProperty("TeamID", "");
                m.addProperty("TeamName", "");
                m.addProperty("JoinState", "JOIN");
            }
            JsonObject user = user(r, s);
            JsonObject challenge = s.find("challenges", "ChallengeID", r.str("ChallengeID"));
            return ok(challenge == null ? null : info(s, challenge, user));
        });
        server.on(CS + "DeleteTeamMember", (r, s) -> {
            String teamId = r.str("TeamID");
            String uid = r.str("UID").isEmpty() ? text(user(r, s), "UID") : r.str("UID");
            for (JsonObject m : s.where("challengeMembers", m -> teamId.equals(text(m, "TeamID")) && uid.equals(text(m, "UID")))) {
                m.addProperty("TeamID", "");
                m.addProperty("TeamName", "");
                m.addProperty("JoinState", "JOIN");
            }
            return ok(members(s, teamId));
        });
        server.on(CS + "SetTeamReady", (r, s) -> {
            JsonObject team = s.find("teams", "TeamID", r.str("TeamID"));
            if (team == null) return fail("MSGCODE0");
            team.addProperty("Ready", "true");
            setTeamState(s, r.str("TeamID"), "TEAM_READY");
            return ok(null);
        });
        server.on(CS + "StartChallenge", ChallengeEndpoints::start);
        server.on(CS + "FindTeam", (r, s) -> {
            String name = r.str("TeamName");
            JsonArray list = new JsonArray();
            for (JsonObject t : s.where("teams", t -> text(t, "TeamName").contains(name))) {
                JsonObject c = s.find("challenges", "ChallengeID", text(t, "ChallengeID"));
                if (c != null && (r.str("ChallengeType").isEmpty() || r.str("ChallengeType").equals(text(c, "ChallengeType")))) {
                    list.add(team(s, t));
                }
            }
            return ok(list);
        });
        server.on(CS + "FindMember", (r, s) -> {
            String keyword = r.str("Keyword");
            String me = text(user(r, s), "UID");
            JsonArray list = new JsonArray();
            for (JsonObject u : s.where("users", u -> !me.equals(text(u, "UID"))
                    && (text(u, "NickName").contains(keyword) || text(u, "Email").contains(keyword) || text(u, "TelHp").contains(keyword)))) {
                JsonObject vo = u.deepCopy();
                vo.remove("Pwd");
                list.add(vo);
            }
            return ok(list);
        });

        // Invitations.
        server.on(CS + "InviteMember", ChallengeEndpoints::inviteMember);
        server.on(CS + "InviteTeam", ChallengeEndpoints::inviteTeam);
        // The app writes this one as "//Challenge/...": the HTTP server reads "//Challenge" as a host
        // name, so the path it sees starts at the service.
        server.on("/ChallengeServiceT/InviteTeam", ChallengeEndpoints::inviteTeam);
        server.on(CST + "GetInvitationList", ChallengeEndpoints::receivedList);
        server.on(CS + "GetWaitingInvitationList", ChallengeEndpoints::sentList);
        server.on(CST + "AcceptInvitation", ChallengeEndpoints::accept);
        server.on(CS + "AcceptInvitationTeam", ChallengeEndpoints::accept);
        server.on(CST + "AcceptInvitation_WithAccessCode", (r, s) -> withAccessCode(r, s, true));
        server.on(CST + "AcceptInvitation_City", (r, s) -> withAccessCode(r, s, true));
        server.on("/Challenge/MainServiceT/SetTeamAccessCodeValidation", (r, s) -> withAccessCode(r, s, false));
        server.on("/Challenge/MainServiceT/SetCityAccessCodeValidation", (r, s) -> withAccessCode(r, s, false));
        // The trainer who leads a team joins it as a player (JoinKind JOIN) or stops playing (EXIT).
        server.on(CST + "TrainerJoinChallenge", (r, s) -> {
            JsonObject user = user(r, s);
            JsonObject team = s.find("teams", "TeamID", r.str("TeamID"));
            if (user == null || team == null) return fail("NONE");
            if ("EXIT".equals(r.str("JoinKind"))) {
                JsonObject m = member(s, text(team, "ChallengeID"), text(user, "UID"));
                if (m != null) m.addProperty("TeamID", "");
            } else {
                addToTeam(s, team, text(user, "UID"));
            }
            return ok(null);
        });
        server.on(CS + "RejectInvitation", (r, s) -> {
            s.delete("invitations", i -> r.str("InvitationID").equals(text(i, "InvitationID")));
            return ok(null);
        });

        // Rankings.
        // Each ranking answers the user's own entry (or team) first, then the others.
        server.on(CS + "GetRanking_Single", (r, s) -> ok(meFirst(singleRanking(s, r.str("ChallengeID"), r.str("RankingType"), r.str("Keyword")),
                "UID", text(user(r, s), "UID"))));
        server.on(CS + "GetRanking_StarPoint", (r, s) -> ok(meFirst(singleRanking(s, r.str("ChallengeID"), "StarPoint", r.str("Keyword")),
                "UID", text(user(r, s), "UID"))));
        server.on(CS + "GetRanking_ChallengeTeam", ChallengeEndpoints::teamRanking);
        server.on(CST + "GetChallengeMemberList_CN", (r, s) -> ok(members(s, r.str("TeamID"))));
        server.on("/ChallengeT/GetRanking", (r, s) -> {
            JsonObject data = new JsonObject();
            data.add("Ranking", ranking(s, r.str("ChallengeID")));
            JsonArray fame = new JsonArray();
            for (JsonObject c : s.where("challenges", c -> r.str("ChallengeType").equals(text(c, "ChallengeType")) && text(c, "EndDate").compareTo(today()) < 0)) {
                for (JsonElement e : ranking(s, text(c, "ChallengeID"))) {
                    JsonObject vo = e.getAsJsonObject();
                    if ("1".equals(text(vo, "Ranking"))) fame.add(vo);
                }
            }
            data.add("HallofFrame", fame);
            return ok(data);
        });
        server.on(CS + "GetRanking_Key", ChallengeEndpoints::keyRanking);
        server.on("/Challenge/UserServiceT/SetUserLike", (r, s) -> {
            String me = text(user(r, s), "UID");
            String other = r.str("LikeUID");
            s.delete("userLikes", l -> me.equals(text(l, "UID")) && other.equals(text(l, "LikeUID")));
            if ("true".equalsIgnoreCase(r.str("IsLikeUser"))) s.insert("userLikes", row("UID", me, "LikeUID", other));
            return ok(null);
        });

        // Keys and missions.
        server.on("/Challenge/UserServiceT/GetMyKeyCalender", (r, s) -> {
            String uid = text(user(r, s), "UID");
            String prefix = r.str("Year") + (r.str("Month").isEmpty() ? "" : String.format(Locale.US, "-%02d", Integer.parseInt(r.str("Month"))));
            return ok(keys(s, uid, prefix));
        });
        server.on("/Challenge/UserServiceT/GetMyKeyCalenderDetail", (r, s) -> ok(keys(s, text(user(r, s), "UID"), r.str("Date"))));
        // A mission is achieved when today's figure of its kind reaches its Goal: steps from the band's
        // walk data (HomeEndpoints.steps), InBody tests from table "inbody" (UID, Datetimes yyyyMMddHHmmss); its
        // key can then be taken once a day.
        server.on("/Challenge/UserServiceT/GetMissionList", (r, s) -> {
            String uid = text(user(r, s), "UID");
            JsonArray list = new JsonArray();
            for (JsonObject m : s.table("missions")) {
                JsonObject vo = m.deepCopy();
                double done = "STEP".equals(text(m, "MissionType")) ? HomeEndpoints.steps(s, uid, today(), today())
                        : s.where("inbody", t -> uid.equals(text(t, "UID")) && text(t, "Datetimes").startsWith(today().replace("-", ""))).size();
                int rate = (int) Math.min(100, done * 100 / Math.max(1, number(m, "Goal")));
                boolean taken = !s.where("missionsDone", d -> uid.equals(text(d, "UID"))
                        && text(m, "MissionID").equals(text(d, "MissionID")) && today().equals(text(d, "MissionDate"))).isEmpty();
                vo.addProperty("MissionDate", today());
                vo.addProperty("AchieveRate", String.valueOf(rate));
                vo.addProperty("IsAchieved", rate == 100 && !taken);
                list.add(vo);
            }
            return ok(list);
        });
        server.on("/Challenge/UserServiceT/GetMissionKey", (r, s) -> {
            String uid = text(user(r, s), "UID");
            JsonObject mission = s.find("missions", "MissionID", r.str("MissionID"));
            if (mission == null) return fail("MSGCODE0");
            String date = r.str("MissionDate");
            if (!s.where("missionsDone", d -> uid.equals(text(d, "UID")) && r.str("MissionID").equals(text(d, "MissionID"))
                    && date.equals(text(d, "MissionDate"))).isEmpty()) {
                return fail("MSGCODE5");
            }
            s.insert("missionsDone", row("UID", uid, "MissionID", r.str("MissionID"), "MissionDate", date));
            s.insert("keys", row("UID", uid, "RegDate", date, "Contents", text(mission, "MissionName"), "GainKey", text(mission, "GainKey")));
            return ok(null);
        });

        // History and attendance.
        server.on("/ChallengeT/GetChallengeHistory", ChallengeEndpoints::history);
        server.on(CST + "getChallengeHistoryData", (r, s) -> {
            finishEnded(s);
            JsonObject user = user(r, s);
            JsonArray list = new JsonArray();
            for (JsonObject m : s.where("challengeMembers", m -> text(user, "UID").equals(text(m, "UID")))) {
                JsonObject c = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
                if (c == null) continue;
                JsonObject team = s.find("teams", "TeamID", text(m, "TeamID"));
                JsonObject vo = row("ChallengeID", text(c, "ChallengeID"), "ChallengeType", text(c, "ChallengeType"),
                        "Criteria", text(team, "RankingType").isEmpty() ? text(c, "RankingType") : text(team, "RankingType"),
                        "Unit", text(c, "Unit"), "StartDate", text(c, "StartDate"),
                        "EndDate", text(c, "EndDate"), "NickName", text(user, "NickName"), "ImageURL", text(c, "BannerImage"));
                JsonObject ranked = rankOf(singleRanking(s, text(c, "ChallengeID"), text(c, "RankingType"), ""), text(user, "UID"));
                vo.addProperty("Rank", ranked == null ? "" : text(ranked, "Ranking"));
                vo.addProperty("RankTotal", String.valueOf(s.where("challengeMembers", x -> text(c, "ChallengeID").equals(text(x, "ChallengeID"))).size()));
                vo.addProperty("WinResult", text(m, "WinResult"));
                vo.addProperty("StartDay", String.valueOf(attendanceDays(s, text(c, "ChallengeID"), text(user, "UID"))));
                vo.addProperty("TotalDay", String.valueOf(days(text(c, "StartDate"), text(c, "EndDate")) + 1));
                vo.addProperty("TotalKcal", text(figures(s, c, text(user, "UID"), today()), "CaloriesBurnt"));
                list.add(vo);
            }
            return ok(list);
        });
        server.on(CST + "CheckAttendanceEditable", (r, s) -> {
            JsonObject user = user(r, s);
            JsonObject m = current(s, user, null);
            JsonObject c = m == null ? null : s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            String date = r.str("Date");
            JsonObject d = new JsonObject();
            // outside a challenge every day up to today may be edited
            d.addProperty("IsEditable", (c == null || date.compareTo(text(c, "StartDate")) >= 0) && date.compareTo(today()) <= 0);
            String week = c == null ? "1" : String.valueOf(days(text(c, "StartDate"), date) / 7 + 1);
            d.addProperty("Week", week);
            // the tip comes with the day's last meal: while a meal of an editable day is missing
            boolean tip = d.get("IsEditable").getAsBoolean() && meals(s, text(user, "UID"), date).size() < 3;
            d.addProperty("ShowFoodTip", tip);
            d.addProperty("WebViewURL", tip ? "/Challenge/WebView/FoodTip?UID=" + text(user, "UID") + "&Date=" + date + "&Week=" + week : "");
            return ok(d);
        });
        server.on(CST + "GetAttendanceInfo_CN", (r, s) -> {
            String uid = r.str("MemberUID").isEmpty() ? text(user(r, s), "UID") : r.str("MemberUID");
            String cid = r.str("ChallengeID");
            String date = day(r.str("Date"));
            int steps = HomeEndpoints.steps(s, uid, date, date);
            int easy = s.where("easy_records", x -> uid.equals(text(x, "UID")) && number(x, "ExeCount") > 0
                    && text(x, "ExeDate").replaceAll("[^0-9]", "").startsWith(date.replace("-", ""))).size();
            JsonObject d = row("ChallengeID", cid, "AttendanceDate", date, "StepCount", String.valueOf(steps), "EzTrainingCount", String.valueOf(easy));
            Map<String, Integer> meals = meals(s, uid, date);
            for (String meal : new String[]{"B", "N", "D"}) {
                d.addProperty("Food_" + meal, meals.containsKey(meal));
                d.addProperty("Food_" + meal + "_Kcal", meals.containsKey(meal) ? String.valueOf(meals.get(meal)) : "");
            }
            d.addProperty("Attendance", attended(s, uid, date));
            d.addProperty("Step", steps > 0);
            d.addProperty("EzTraining", easy > 0);
            return ok(d);
        });
        server.on(CST + "GetAttendanceHistory_CN", (r, s) -> {
            String uid = r.str("MemberUID").isEmpty() ? text(user(r, s), "UID") : r.str("MemberUID");
            JsonObject c = s.find("challenges", "ChallengeID", r.str("ChallengeID"));
            JsonArray list = new JsonArray();
            if (c == null) return ok(list);
            long total = days(text(c, "StartDate"), text(c, "EndDate")) + 1;
            for (int week = 1; week <= (total + 6) / 7; week++) {
                int count = 0;
                for (int i = (week - 1) * 7; i < week * 7 && i < total; i++) if (attended(s, uid, shift(text(c, "StartDate"), i))) count++;
                list.add(row("Type", "2", "Week", String.valueOf(week), "AttendanceDay", String.valueOf(count), "StandardDay", "5",
                        "IsComplete", count >= 5 ? "1" : "0"));
            }
            return ok(list);
        });

        // Photos and the weight record of the single challenge.
        server.on(CS + "GetMyPhoto", (r, s) -> ok(photos(s, r.str("ChallengeID"), r.str("UID"))));
        server.on(CST + "GetMyPhoto_CN", (r, s) -> ok(photos(s, r.str("ChallengeID"),
                r.str("MemberUID").isEmpty() ? text(user(r, s), "UID") : r.str("MemberUID"))));
        server.on(CST + "SetMyPhoto_CN", (r, s) -> {
            String uid = text(user(r, s), "UID");
            JsonObject p = photo(s, r.str("ChallengeID"), uid, r.str("Type"));
            p.addProperty("Image", r.str("Image"));
            return ok(photos(s, r.str("ChallengeID"), uid));
        });
        server.on(CST + "SetMyPhotoInBody_CN", (r, s) -> {
            String uid = text(user(r, s), "UID");
            JsonObject p = photo(s, r.str("ChallengeID"), uid, r.str("Type"));
            p.addProperty("WT", r.str("WT"));
            p.addProperty("PBF", r.str("PBF"));
            return ok(null);
        });

        // Criteria values.
        server.on(CST + "GetCriteriaValue", (r, s) -> {
            JsonObject m = member(s, r.str("ChallengeID"), text(user(r, s), "UID"));
            if (m == null) return fail("MSGCODE0");
            return ok(row("StartValue", text(m, "StartValue"), "CurrentValue", text(m, "CurrentValue")));
        });
        server.on(CST + "SetCriteriaValue", (r, s) -> {
            JsonObject m = member(s, r.str("ChallengeID"), text(user(r, s), "UID"));
            if (m == null) return fail("MSGCODE0");
            m.addProperty("StartValue", r.str("StartValue"));
            m.addProperty("CurrentValue", r.str("CurrentValue"));
            return ok(row("StartValue", text(m, "StartValue"), "CurrentValue", text(m, "CurrentValue")));
        });

        // Team and city challenge lists, share info.
        server.on(CST + "GetTeamChallengeList", (r, s) -> ok(challengeList(s, user(r, s), "TEAM", "")));
        server.on(CST + "GetCityChallengeList", (r, s) -> ok(challengeList(s, user(r, s), "CITY", r.str("Keyword"))));
        // What the share card shows: the member, the day of the challenge out of its days, the picture it is drawn on.
        server.on(CST + "GetChallengeShareInfo", (r, s) -> {
            JsonObject user = user(r, s);
            JsonObject team = s.find("teams", "TeamID", r.str("TeamID"));
            JsonObject m = team != null ? member(s, text(team, "ChallengeID"), text(user, "UID")) : current(s, user, null);
            JsonObject c = m == null ? null : s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            if (c == null) return fail("MSGCODE0");
            long total = days(text(c, "StartDate"), text(c, "EndDate")) + 1;
            return ok(row("NickName", text(user, "NickName"), "ImageURL", System.getProperty("bodykey.server", "") + "/Challenge/ShareCard.png",
                    "TotalKcal", text(figures(s, c, text(user, "UID"), today()), "CaloriesBurnt"),
                    "StartDay", String.valueOf(Math.min(total, Math.max(0, days(text(c, "StartDate"), today()) + 1))),
                    "TotalDay", String.valueOf(total)));
        });

        // The picture the share card is drawn on: a plain placeholder.
        server.on("/Challenge/ShareCard.png", (r, s) -> {
            java.awt.image.BufferedImage card = new java.awt.image.BufferedImage(540, 960, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(card, "png", png);
            return png.toByteArray();
        });

        // A member's challenge photo as it was uploaded.
        server.on("/Challenge/Photo", (r, s) -> java.util.Base64.getMimeDecoder().decode(text(photo(s, r.str("ChallengeID"), r.str("UID"), r.str("Type")), "Image")));

        // Star challenge advice.
        server.on(CS + "GetChallengeAdvice", (r, s) -> {
            String uid = text(user(r, s), "UID");
            JsonArray list = new JsonArray();
            for (JsonObject a : s.table("advice")) {
                JsonObject vo = a.deepCopy();
                vo.addProperty("IsWatched", !s.where("adviceWatched", w -> uid.equals(text(w, "UID")) && text(a, "AdviceID").equals(text(w, "AdviceID"))).isEmpty());
                list.add(vo);
            }
            return ok(list);
        });
        server.on(CS + "SetChallengeAdviceWatchVideo", (r, s) -> {
            String uid = r.str("UID").isEmpty() ? text(user(r, s), "UID") : r.str("UID");
            if (s.find("advice", "AdviceID", r.str("AdviceID")) == null) return fail("MSGCODE0");
            s.delete("adviceWatched", w -> uid.equals(text(w, "UID")) && r.str("AdviceID").equals(text(w, "AdviceID")));
            s.insert("adviceWatched", row("UID", uid, "AdviceID", r.str("AdviceID")));
            return ok(null);
        });

        // The description page that the challenge screens show in their web views.
        server.on("/Challenge/WebView/ChallengeDescription", (r, s) -> {
            JsonObject c = s.find("challenges", "ChallengeID", r.str("ChallengeID"));
            if (c == null) throw new IllegalArgumentException("no challenge " + r.str("ChallengeID"));
            return "<html><body><h1>" + text(c, "ChallengeTitle") + "</h1><p>" + text(c, "StartDate") + " - " + text(c, "EndDate")
                    + "</p><p>" + text(c, "Description") + "</p></body></html>";
        });

        // The food tip that the attendance page opens when a day's meals are all in: the meals
        // against the member's food goal.
        server.on("/Challenge/WebView/FoodTip", (r, s) -> {
            Map<String, Integer> meals = meals(s, r.str("UID"), r.str("Date"));
            int total = 0;
            for (int kcal : meals.values()) total += kcal;
            JsonObject goals = s.find("goals", "UID", r.str("UID"));
            double goal = goals != null && number(goals, "FoodKcal") > 0 ? number(goals, "FoodKcal") : number(s.find("users", "UID", r.str("UID")), "FoodKcalGoal");
            String advice = goal <= 0 ? "Set a food goal to compare your meals with it."
                    : total > goal ? "That is " + Math.round(total - goal) + " kcal over your goal: choose lighter dinners this week."
                    : "That is within your goal of " + Math.round(goal) + " kcal: keep it up.";
            return "<html><body><h1>Week " + r.str("Week") + "</h1><p>" + r.str("Date") + ": breakfast " + meals.get("B") + " kcal, lunch "
                    + meals.get("N") + " kcal, dinner " + meals.get("D") + " kcal, " + total + " kcal in all.</p><p>" + advice + "</p></body></html>";
        });

        // Chat: the message history and the hub.
        server.on("/BravimexChatServer/MessageData", (r, s) -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : s.where("chat", m -> r.str("RoomID").equals(text(m, "RoomID")))) list.add(m);
            return ok(list);
        });
        server.on("/signalr/connect", (r, s) -> {
            String id = "c" + s.nextId();
            JsonObject c = row("RoomID", r.str("RoomID"), "UID", r.str("UID"));
            c.add("Queue", new JsonArray());
            CONNECTIONS.put(id, c);
            return row("ConnectionId", id);
        });
        server.on("/signalr/invoke", ChallengeEndpoints::hubInvoke);
        server.on("/signalr/poll", (r, s) -> {
            JsonObject c = CONNECTIONS.get(r.str("ConnectionId"));
            if (c == null) throw new IllegalStateException("no connection " + r.str("ConnectionId"));
            synchronized (c) {
                JsonArray calls = c.getAsJsonArray("Queue");
                c.add("Queue", new JsonArray());
                return calls;
            }
        });
    }

    // ---------------------------------------------------------------- seed

    /** The server's catalogue: one challenge of each kind running now, missions and advice. */
    private static void seed(Store s) {
        String start = shift(-7);
        String end = shift(49);
        String[][] kinds = {{"SINGLE", "BodyFatLost"}, {"TEAM", "BodyFatLost"}, {"CITY", "BodyFatLost"}, {"ONE", "BodyFatLost"},
                {"GROUP", "BodyFatLost"}, {"COMMUNITY", "BF_LOSS"}, {"STAR", "StarPoint"}};
        for (String[] k : kinds) {
            JsonObject c = row("ChallengeID", String.valueOf(s.nextId()), "ChallengeType", k[0],
                    "ChallengeTitle", k[0].charAt(0) + k[0].substring(1).toLowerCase(Locale.ROOT) + " challenge",
                    "ChallengeSubtitle", "Season 1", "Season", "1", "RegStartDate", shift(-14), "RegEndDate", end,
                    "StartDate", start, "EndDate", end, "Description", "", "RankingType", k[1], "Unit", "KG", "Period", "8",
                    "MaxMemberCount", "ONE".equals(k[0]) ? "1" : "5", "Creator", "", "City", "CITY".equals(k[0]) ? "Beijing" : "",
                    "CityGroup", "CITY".equals(k[0]) ? "1" : "", "StepsGoal", "8000", "BodyFatLostGoal", "-2.0",
                    "WeightLossGoal", "-3.0", "BannerImage", "");
            s.insert("challenges", c);
        }
        s.insert("accessCodes", row("CityGroup", "1", "AccessCode", "123456", "UseDate", ""));
        s.insert("missions", row("MissionID", "1", "MissionKind", "AUTO", "MissionType", "STEP", "MissionName", "Walk 8000 steps",
                "Description", "", "GainKey", "2", "Help", "", "Goal", "8000"));
        s.insert("missions", row("MissionID", "2", "MissionKind", "SELF", "MissionType", "INBODY", "MissionName", "Measure with InBody",
                "Description", "", "GainKey", "3", "Help", "", "Goal", "1"));
        s.insert("advice", row("AdviceID", "1", "Title", "Warm up", "Description", "Five minutes before each workout",
                "ThumbnailURL", "", "VideoURL", "https://www.youtube.com/watch?v=warmup01"));
    }

    // ---------------------------------------------------------------- challenge info

    private static Object bravimexMember(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        JsonObject out = new JsonObject();
        String code = text(user, "MasterCode");
        out.addProperty("AdaNo", text(user, "ABONo"));
        out.addProperty("MasterCode", code);
        out.addProperty("State", code.isEmpty() ? "" : "Active");
        out.addProperty("Motivation", text(user, "Motivation"));
        return out;
    }

    private static Object allChallengeState(BodykeyServer.Request r, Store s) {
        JsonObject d = challengeStates(s, user(r, s));
        d.addProperty("RestartState", "");
        return ok(d);
    }

    /** The member's state on each kind's tile: as tileState where joined, else OPEN while the kind's newest challenge runs, else OFF. */
    static JsonObject challengeStates(Store s, JsonObject user) {
        finishEnded(s);
        JsonObject d = new JsonObject();
        String[][] keys = {{"SINGLE", "SingleChallengeState"}, {"TEAM", "TeamChallengeState"}, {"CITY", "CityChallengeState"},
                {"COMMUNITY", "CommunityState"}, {"ONE", "OnetoOneState"}, {"GROUP", "GrouptoGroupState"}};
        for (String[] k : keys) {
            JsonObject m = current(s, user, k[0]);
            JsonObject c = latest(s, k[0]);
            String state;
            if (m != null) {
                state = tileState(s, m);
            } else if (c == null || text(c, "EndDate").compareTo(today()) < 0) {
                state = "OFF";
            } else {
                state = "OPEN";
            }
            d.addProperty(k[1], state);
        }
        return d;
    }

    /**
     * A member's state on the dashboard's tiles: COMPLETE, IN while playing (START, START_TM) and
     * JOIN before (JOIN, TEAM_IN, TEAM_READY), where a tap opens the start, team and vs screens.
     */
    static String tileState(Store s, JsonObject m) {
        finishEnded(s);
        String state = text(m, "JoinState");
        return "COMPLETE".equals(state) ? "COMPLETE" : java.util.Arrays.asList("JOIN", "TEAM_IN", "TEAM_READY").contains(state) ? "JOIN" : "IN";
    }

    /**
     * Moves the members counting down to their challenge's start (START_TM) to START once the start
     * date has come, and the members of challenges whose end date has passed to COMPLETE, with their result.
     */
    static void finishEnded(Store s) {
        for (JsonObject m : s.where("challengeMembers", m -> !"COMPLETE".equals(text(m, "JoinState")))) {
            JsonObject c = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            if (c != null && "START_TM".equals(text(m, "JoinState")) && text(c, "StartDate").compareTo(today()) <= 0) m.addProperty("JoinState", "START");
            if (c == null || text(c, "EndDate").compareTo(today()) >= 0) continue;
            JsonObject ranked = rankOf(singleRanking(s, text(c, "ChallengeID"), text(c, "RankingType"), ""), text(m, "UID"));
            m.addProperty("JoinState", "COMPLETE");
            if (text(m, "WinResult").isEmpty()) m.addProperty("WinResult", ranked != null && "1".equals(text(ranked, "Ranking")) ? "WIN" : "FINISH");
        }
    }

    /** The challenge a request names (ChallengeID), or the user's one of the named type, or the newest of that type. */
    private static JsonObject challenge(BodykeyServer.Request r, Store s, JsonObject user) {
        if (!r.str("ChallengeID").isEmpty()) return s.find("challenges", "ChallengeID", r.str("ChallengeID"));
        if (!r.str("TeamID").isEmpty()) {
            JsonObject t = s.find("teams", "TeamID", r.str("TeamID"));
            if (t != null) return s.find("challenges", "ChallengeID", text(t, "ChallengeID"));
        }
        JsonObject m = current(s, user, r.str("ChallengeType"));
        if (m != null) return s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
        return latest(s, r.str("ChallengeType"));
    }

    private static JsonObject latest(Store s, String type) {
        JsonObject found = null;
        for (JsonObject c : s.where("challenges", c -> type.isEmpty() || type.equals(text(c, "ChallengeType")))) found = c;
        return found;
    }

    /** The user's member row in a challenge of the given type (any type when null). */
    private static JsonObject current(Store s, JsonObject user, String type) {
        String uid = text(user, "UID");
        for (JsonObject m : s.where("challengeMembers", m -> uid.equals(text(m, "UID")))) {
            JsonObject c = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
            if (c != null && (type == null || type.isEmpty() || type.equals(text(c, "ChallengeType")))) return m;
        }
        return null;
    }

    private static JsonObject member(Store s, String challengeId, String uid) {
        List<JsonObject> rows = s.where("challengeMembers", m -> challengeId.equals(text(m, "ChallengeID")) && uid.equals(text(m, "UID")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The ChallengeInfoVO of a challenge as the user sees it. */
    static JsonObject info(Store s, JsonObject c, JsonObject user) {
        return info(s, c, user, today());
    }

    /** The ChallengeInfoVO with the members' figures up to the day (yyyy-MM-dd). */
    static JsonObject info(Store s, JsonObject c, JsonObject user, String day) {
        String cid = text(c, "ChallengeID");
        String uid = text(user, "UID");
        JsonObject d = new JsonObject();
        for (String key : new String[]{"ChallengeID", "ChallengeTitle", "ChallengeSubtitle", "ChallengeType", "Season", "RegStartDate",
                "RegEndDate", "StartDate", "EndDate", "Description", "RankingType", "Unit", "Period", "MaxMemberCount", "Creator",
                "BannerImage", "City"}) {
            d.addProperty(key, text(c, key));
        }
        String today = today();
        d.addProperty("ChallengeState", today.compareTo(text(c, "EndDate")) > 0 ? "END" : today.compareTo(text(c, "StartDate")) < 0 ? "READY" : "ING");
        d.addProperty("StartDuration", String.valueOf(Math.max(0, days(text(c, "StartDate"), today) + 1)));
        d.addProperty("EndDuration", String.valueOf(days(text(c, "StartDate"), text(c, "EndDate")) + 1));
        d.addProperty("RegEndDuration", String.valueOf(Math.max(0, days(today, text(c, "RegEndDate")))));
        d.addProperty("RecordDate", today);
        d.addProperty("LikeCount", String.valueOf(s.where("challengeLikes", l -> cid.equals(text(l, "ChallengeID"))).size()));
        d.addProperty("IsLikeCheck", String.valueOf(!s.where("challengeLikes", l -> cid.equals(text(l, "ChallengeID")) && uid.equals(text(l, "UID"))).isEmpty()));
        List<JsonObject> all = s.where("challengeMembers", m -> cid.equals(text(m, "ChallengeID")));
        d.addProperty("MemberJoinedCount", String.valueOf(all.size()));
        JsonObject me = member(s, cid, uid);
        // invited: JOIN, so the app opens the start screen that lists the invitations (its routes know no WAIT)
        d.addProperty("JoinState", me == null ? (s.where("invitations", i -> cid.equals(text(i, "ChallengeID")) && uid.equals(text(i, "ToUID"))).isEmpty() ? "NOT" : "JOIN") : text(me, "JoinState"));
        d.addProperty("Country", text(user, "Country"));
        JsonObject ranked = me == null ? null : rankOf(singleRanking(s, cid, text(c, "RankingType"), ""), uid);
        d.addProperty("WinResult", today.compareTo(text(c, "EndDate")) <= 0 || ranked == null ? "" : "1".equals(text(ranked, "Ranking")) ? "WIN" : "FINISH");
        JsonObject team = me == null ? null : ledOrJoined(s, cid, uid, text(me, "TeamID"));
        if (team != null) {
            JsonObject t = team(s, team, day);
            for (Map.Entry<String, JsonElement> e : t.entrySet()) d.add(e.getKey(), e.getValue());
            for (String key : new String[]{"RankingType", "Unit", "Period"}) {
                if (!text(team, key).isEmpty()) d.addProperty(key, text(team, key));
            }
            d.addProperty("MatchMaker", text(team, "VsTeamID").isEmpty() ? "" : text(team, "TeamCreator"));
            JsonArray groups = new JsonArray();
            JsonObject vs = s.find("teams", "TeamID", text(team, "VsTeamID"));
            for (JsonObject g : vs == null ? new JsonObject[]{team} : new JsonObject[]{team, vs}) {
                JsonObject gi = team(s, g, day);
                gi.addProperty("ChallengeID", cid);
                groups.add(gi);
            }
            d.add("GroupList", groups);
            d.add("InvitationList", invitations(s, i -> text(team, "TeamID").equals(text(i, "ToTeamID"))));
        } else {
            JsonArray list = new JsonArray();
            for (JsonObject m : all) list.add(memberVo(s, m, day));
            d.add("MemberList", list);
            // alone (a single or star challenge): the member's own figures stand for the team's
            JsonArray mine = new JsonArray();
            if (me != null) mine.add(memberVo(s, me, day));
            addTeamFigures(d, mine);
            d.addProperty("MemberCount", String.valueOf(all.size()));
            d.addProperty("TeamCreator", text(c, "Creator"));
            d.add("InvitationList", invitations(s, i -> cid.equals(text(i, "ChallengeID")) && uid.equals(text(i, "ToUID"))));
            d.add("GroupList", new JsonArray());
        }
        return d;
    }

    /** The team the member plays in, or else the one the member leads (a trainer). */
    private static JsonObject ledOrJoined(Store s, String cid, String uid, String teamId) {
        JsonObject team = s.find("teams", "TeamID", teamId);
        if (team != null) return team;
        List<JsonObject> led = s.where("teams", t -> cid.equals(text(t, "ChallengeID")) && uid.equals(text(t, "TeamCreator")));
        return led.isEmpty() ? null : led.get(0);
    }

    private static JsonObject memberVo(Store s, JsonObject m) {
        return memberVo(s, m, today());
    }

    private static JsonObject memberVo(Store s, JsonObject m, String day) {
        JsonObject u = s.find("users", "UID", text(m, "UID"));
        JsonObject vo = figures(s, s.find("challenges", "ChallengeID", text(m, "ChallengeID")), text(m, "UID"), day);
        for (Map.Entry<String, JsonElement> e : row("UID", text(m, "UID"), "NickName", text(u, "NickName"), "ProfileImage", text(u, "ProfileImage"),
                "Key", keyTotal(s, text(m, "UID")),
                "Level", String.valueOf(HomeEndpoints.level(Integer.parseInt(keyTotal(s, text(m, "UID"))))), "Country", text(u, "Country"), "IsTrainer", text(u, "IsTrainer"),
                "IsCityTrainer", text(u, "IsCityTrainer"), "InBodyValue", text(m, "CurrentValue"),
                "AttendanceCount", String.valueOf(attendanceDays(s, text(m, "ChallengeID"), text(m, "UID"))),
                "TodayStep", String.valueOf(HomeEndpoints.steps(s, text(m, "UID"), today(), today()))).entrySet()) {
            vo.add(e.getKey(), e.getValue());
        }
        vo.addProperty("Attendance", attended(s, text(m, "UID"), today()));
        return vo;
    }

    /** A team as TeamInfoVO / ChallengeInfoVO team fields, with its members. */
    private static JsonObject team(Store s, JsonObject t) {
        return team(s, t, today());
    }

    private static JsonObject team(Store s, JsonObject t, String day) {
        JsonObject d = row("TeamID", text(t, "TeamID"), "ChallengeID", text(t, "ChallengeID"), "TeamName", text(t, "TeamName"),
                "TeamSymbol", text(t, "TeamSymbol"), "TeamCreator", text(t, "TeamCreator"), "Country", text(t, "Country"),
                "Province", text(t, "Province"), "City", text(t, "City"));
        JsonArray list = members(s, text(t, "TeamID"), day);
        addTeamFigures(d, list);
        d.add("MemberList", list);
        d.addProperty("MemberCount", String.valueOf(list.size()));
        d.addProperty("MaxMemberCount", maxMembers(s, t));
        return d;
    }

    /** The most members a team may have: its own maximum, or else its challenge's. */
    private static String maxMembers(Store s, JsonObject t) {
        return text(t, "MaxMemberCount").isEmpty() ? text(s.find("challenges", "ChallengeID", text(t, "ChallengeID")), "MaxMemberCount") : text(t, "MaxMemberCount");
    }

    /** The sums of the members' figures as a team's (TeamBodyFatLost ... TeamSteps). */
    private static void addTeamFigures(JsonObject d, JsonArray members) {
        String[][] keys = {{"BodyFatLost", "TeamBodyFatLost"}, {"WeightLoss", "TeamWeightLoss"}, {"InBodyCount", "TeamInBodyCount"},
                {"CaloriesBurnt", "TeamCalorieBurnt"}, {"Steps", "TeamSteps"}};
        for (String[] k : keys) {
            double sum = 0;
            for (JsonElement e : members) sum += number(e.getAsJsonObject(), k[0]);
            d.addProperty(k[1], k[0].equals("BodyFatLost") || k[0].equals("WeightLoss") ? loss(sum) : String.valueOf(Math.round(sum)));
        }
    }

    private static JsonArray members(Store s, String teamId) {
        return members(s, teamId, today());
    }

    private static JsonArray members(Store s, String teamId, String day) {
        JsonArray list = new JsonArray();
        if (teamId.isEmpty()) return list;
        for (JsonObject m : s.where("challengeMembers", m -> teamId.equals(text(m, "TeamID")))) list.add(memberVo(s, m, day));
        return list;
    }

    /**
     * A member's figures in a challenge from its start up to the day (the end at most): Steps,
     * InBodyCount, BodyFatLost, WeightLoss and MuscleGain (last InBody result less the first; "0"
     * with fewer than two), CaloriesBurnt (the exercise diary's kcal).
     */
    static JsonObject figures(Store s, JsonObject c, String uid, String day) {
        String from = text(c, "StartDate");
        String to = text(c, "EndDate").compareTo(day) < 0 ? text(c, "EndDate") : day;
        List<JsonObject> tests = s.where("inbody", t -> uid.equals(text(t, "UID")) && text(t, "Datetimes").length() >= 8
                && text(t, "Datetimes").substring(0, 8).compareTo(from.replace("-", "")) >= 0
                && text(t, "Datetimes").substring(0, 8).compareTo(to.replace("-", "")) <= 0);
        tests.sort(Comparator.comparing((JsonObject t) -> text(t, "Datetimes")));
        JsonObject first = tests.isEmpty() ? null : tests.get(0);
        JsonObject last = tests.isEmpty() ? null : tests.get(tests.size() - 1);
        double kcal = 0;
        for (JsonObject x : s.where("exe_diary", x -> uid.equals(text(x, "UID")) && text(x, "Date").compareTo(from) >= 0 && text(x, "Date").compareTo(to) <= 0)) {
            kcal += number(x, "ExeKcal");
        }
        boolean change = tests.size() > 1;
        return row("Steps", String.valueOf(HomeEndpoints.steps(s, uid, from, to)), "InBodyCount", String.valueOf(tests.size()),
                "BodyFatLost", change ? loss(number(last, "PBF") - number(first, "PBF")) : "0",
                "WeightLoss", change ? loss(number(last, "WT") - number(first, "WT")) : "0",
                "MuscleGain", change ? loss(number(last, "SMM") - number(first, "SMM")) : "0",
                "CaloriesBurnt", String.valueOf(Math.round(kcal)));
    }

    /** A change with one decimal ("0" for none). */
    private static String loss(double change) {
        return Math.round(change * 10) == 0 ? "0" : String.format(Locale.US, "%.1f", change);
    }

    private static Object join(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        if (user == null) return fail("MSGCODE0");
        JsonObject c = s.find("challenges", "ChallengeID", r.str("ChallengeID"));
        if (c == null) return fail("MSGCODE0");
        String uid = text(user, "UID");
        JsonObject m = member(s, text(c, "ChallengeID"), uid);
        if (m == null) {
            String type = text(c, "ChallengeType");
            boolean alone = "SINGLE".equals(type) || "STAR".equals(type);
            m = row("ChallengeID", text(c, "ChallengeID"), "UID", uid, "JoinState", alone ? "START" : "JOIN", "TeamID", "",
                    "TeamName", "", "JoinDate", today());
            s.insert("challengeMembers", m);
        }
        return ok(info(s, c, user));
    }

    private static Object challengeLike(BodykeyServer.Request r, Store s) {
        String uid = text(user(r, s), "UID");
        String cid = r.str("ChallengeID");
        s.delete("challengeLikes", l -> cid.equals(text(l, "ChallengeID")) && uid.equals(text(l, "UID")));
        if ("true".equalsIgnoreCase(r.str("IsLikeCheck"))) s.insert("challengeLikes", row("ChallengeID", cid, "UID", uid));
        return ok(String.valueOf(s.where("challengeLikes", l -> cid.equals(text(l, "ChallengeID"))).size()));
    }

    // ---------------------------------------------------------------- teams and invitations

    private static Object createTeam(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        if (user == null) return fail("MSGCODE0");
        String cid = r.str("ChallengeID").isEmpty() ? r.str("ChallengeId") : r.str("ChallengeID");
        JsonObject c = s.find("challenges", "ChallengeID", cid);
        if (c == null) return fail("MSGCODE0");
        String uid = text(user, "UID");
        String name = r.str("TeamName").isEmpty() ? r.str("CommunityName") : r.str("TeamName");
        if (name.isEmpty()) name = text(user, "NickName");
        String teamName = name;
        if (!s.where("teams", t -> cid.equals(text(t, "ChallengeID")) && teamName.equals(text(t, "TeamName"))).isEmpty()) return fail("MSGCODE7");
        String symbol = r.str("TeamSymbol").isEmpty() ? r.str("Image") : r.str("TeamSymbol");
        JsonObject team = row("TeamID", String.valueOf(s.nextId()), "ChallengeID", cid, "TeamName", name, "TeamSymbol", symbol,
                "TeamCreator", uid, "Ready", "false", "Started", "false", "VsTeamID", "", "RankingType", r.str("RankingType"),
                "Unit", r.str("Unit"), "Period", r.str("Period"), "MaxMemberCount", r.str("PAX_MAX"),
                "Province", r.str("Province"), "City", r.str("City"), "Country", text(user, "Country"));
        s.insert("teams", team);
        if ("TEAM".equals(text(c, "ChallengeType")) || "CITY".equals(text(c, "ChallengeType"))) {
            // the trainer leads the team; whether the trainer also plays is TrainerJoinChallenge's choice
            JsonObject m = member(s, cid, uid);
            if (m == null) s.insert("challengeMembers", m = row("ChallengeID", cid, "UID", uid, "TeamID", "", "JoinDate", today()));
            m.addProperty("JoinState", "TEAM_IN");
        } else {
            addToTeam(s, team, uid);
        }
        return ok(info(s, c, user));
    }

    private static void addToTeam(Store s, JsonObject team, String uid) {
        String cid = text(team, "ChallengeID");
        JsonObject m = member(s, cid, uid);
        if (m == null) {
            m = row("ChallengeID", cid, "UID", uid, "JoinDate", today());
            s.insert("challengeMembers", m);
        }
        m.addProperty("TeamID", text(team, "TeamID"));
        m.addProperty("TeamName", text(team, "TeamName"));
        m.addProperty("JoinState", "true".equals(text(team, "Started")) ? "START_TM" : "TEAM_IN");
        s.delete("invitations", i -> uid.equals(text(i, "ToUID")) && cid.equals(text(i, "ChallengeID")));
    }

    private static void setTeamState(Store s, String teamId, String state) {
        for (JsonObject m : s.where("challengeMembers", m -> teamId.equals(text(m, "TeamID")))) m.addProperty("JoinState", state);
    }

    /** Starts the user's team (and the team it is matched with) in the challenge. */
    private static Object start(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        JsonObject team = myTeam(r, s);
        if (team == null) return fail("MSGCODE0");
        JsonObject vs = s.find("teams", "TeamID", text(team, "VsTeamID"));
        for (JsonObject t : vs == null ? new JsonObject[]{team} : new JsonObject[]{team, vs}) {
            t.addProperty("Started", "true");
            setTeamState(s, text(t, "TeamID"), "START_TM");
        }
        return ok(info(s, s.find("challenges", "ChallengeID", r.str("ChallengeID")), user));
    }

    private static JsonObject myTeam(BodykeyServer.Request r, Store s) {
        String uid = text(user(r, s), "UID");
        JsonObject m = member(s, r.str("ChallengeID"), uid);
        return m == null ? null : ledOrJoined(s, r.str("ChallengeID"), uid, text(m, "TeamID"));
    }

    /** Members: a JSON list (or text of one) of UIDs or of objects with UID. */
    private static Object inviteMember(BodykeyServer.Request r, Store s) {
        JsonObject team = myTeam(r, s);
        if (team == null) return fail("MSGCODE0");
        JsonElement members = r.body.get("Members");
        if (members != null && members.isJsonPrimitive()) members = JsonParser.parseString(members.getAsString());
        int n = 0;
        if (members != null && members.isJsonArray()) {
            for (JsonElement e : members.getAsJsonArray()) {
                String uid = e.isJsonObject() ? text(e.getAsJsonObject(), "UID") : e.getAsString();
                if (uid.isEmpty() || s.find("users", "UID", uid) == null) continue;
                s.insert("invitations", row("InvitationID", String.valueOf(s.nextId()), "ChallengeID", text(team, "ChallengeID"),
                        "Kind", "MEMBER", "TeamID", text(team, "TeamID"), "ToUID", uid, "ToTeamID", ""));
                n++;
            }
        }
        return n == 0 ? fail("MSGCODE0") : ok(String.valueOf(n));
    }

    private static Object inviteTeam(BodykeyServer.Request r, Store s) {
        JsonObject team = myTeam(r, s);
        if (team == null) return fail("MSGCODE0");
        JsonElement other = r.body.get("Team");
        String teamId = other == null ? "" : other.isJsonObject() ? text(other.getAsJsonObject(), "TeamID") : other.getAsString();
        if (s.find("teams", "TeamID", teamId) == null) return fail("MSGCODE0");
        s.insert("invitations", row("InvitationID", String.valueOf(s.nextId()), "ChallengeID", text(team, "ChallengeID"),
                "Kind", "TEAM", "TeamID", text(team, "TeamID"), "ToUID", "", "ToTeamID", teamId));
        return ok(null);
    }

    private static JsonArray invitations(Store s, java.util.function.Predicate<JsonObject> which) {
        JsonArray list = new JsonArray();
        for (JsonObject i : s.where("invitations", which)) {
            JsonObject from = s.find("teams", "TeamID", text(i, "TeamID"));
            JsonObject creator = from == null ? null : s.find("users", "UID", text(from, "TeamCreator"));
            JsonObject vo = row("InvitationID", text(i, "InvitationID"), "Creator", text(from, "TeamCreator"), "UID", text(from, "TeamCreator"),
                    "NickName", text(creator, "NickName"), "ProfileImage", text(creator, "ProfileImage"), "TeamName", text(from, "TeamName"),
                    "TeamSymbol", text(from, "TeamSymbol"), "Period", text(from, "Period"), "Country", text(from, "Country"),
                    "MaxMemberCount", maxMembers(s, from));
            JsonArray members = from == null ? new JsonArray() : members(s, text(from, "TeamID"));
            vo.addProperty("MemberCount", String.valueOf(members.size()));
            vo.addProperty("MemberJoinedCount", String.valueOf(members.size()));
            vo.add("MemberList", members);
            list.add(vo);
        }
        return list;
    }

    /**
     * The invitations the user's team has sent (InvitationType MEMBER: to members, GROUP: to teams),
     * still waiting for an answer, each with the invited member or team.
     */
    private static Object sentList(BodykeyServer.Request r, Store s) {
        JsonObject team = myTeam(r, s);
        if (team == null) return ok(new JsonArray());
        JsonArray list = new JsonArray();
        String kind = "GROUP".equals(r.str("InvitationType")) ? "TEAM" : "MEMBER";
        for (JsonObject i : s.where("invitations", i -> text(team, "TeamID").equals(text(i, "TeamID")) && kind.equals(text(i, "Kind")))) {
            JsonObject to = s.find("users", "UID", text(i, "ToUID"));
            JsonObject toTeam = s.find("teams", "TeamID", text(i, "ToTeamID"));
            JsonObject vo = row("InvitationID", text(i, "InvitationID"), "UID", text(i, "ToUID"), "NickName", text(to, "NickName"),
                    "ProfileImage", text(to, "ProfileImage"), "Country", text(to, "Country"), "TeamID", text(i, "ToTeamID"),
                    "TeamName", text(toTeam, "TeamName"), "TeamSymbol", text(toTeam, "TeamSymbol"));
            if (toTeam != null) vo.add("MemberList", members(s, text(toTeam, "TeamID")));
            list.add(vo);
        }
        return ok(list);
    }

    /** The invitations the user (InvitationType MEMBER) or the user's team (GROUP) has received. */
    private static Object receivedList(BodykeyServer.Request r, Store s) {
        String uid = text(user(r, s), "UID");
        JsonObject team = myTeam(r, s);
        String teamId = team == null ? "-" : text(team, "TeamID");
        boolean teams = "GROUP".equals(r.str("InvitationType"));
        return ok(invitations(s, i -> r.str("ChallengeID").equals(text(i, "ChallengeID"))
                && (teams ? teamId.equals(text(i, "ToTeamID")) : uid.equals(text(i, "ToUID")))));
    }

    private static Object accept(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        JsonObject inv = s.find("invitations", "InvitationID", r.str("InvitationID"));
        if (user == null || inv == null) return fail("MSGCODE0");
        JsonObject from = s.find("teams", "TeamID", text(inv, "TeamID"));
        if (from == null) return fail("MSGCODE0");
        if ("TEAM".equals(text(inv, "Kind"))) {
            JsonObject to = s.find("teams", "TeamID", text(inv, "ToTeamID"));
            if (to == null) return fail("MSGCODE0");
            from.addProperty("VsTeamID", text(to, "TeamID"));
            to.addProperty("VsTeamID", text(from, "TeamID"));
            s.delete("invitations", i -> text(to, "TeamID").equals(text(i, "ToTeamID")) || text(from, "TeamID").equals(text(i, "ToTeamID")));
        } else {
            addToTeam(s, from, text(user, "UID"));
        }
        s.delete("invitations", i -> r.str("InvitationID").equals(text(i, "InvitationID")));
        return ok(info(s, s.find("challenges", "ChallengeID", text(inv, "ChallengeID")), user));
    }

    /**
     * Checks an access code of a city group (Data.Result SUCCESS, USED with its UseDate, or INVALID);
     * a code serves once. With join, the invitation it comes with is accepted too.
     */
    private static Object withAccessCode(BodykeyServer.Request r, Store s, boolean join) {
        // with an invitation, the code is one of the inviting team's city
        JsonObject inv = s.find("invitations", "InvitationID", r.str("InvitationID"));
        JsonObject from = inv == null ? null : s.find("teams", "TeamID", text(inv, "TeamID"));
        String group = text(from, "City").isEmpty() ? r.str("CityGroup") : text(from, "City");
        List<JsonObject> codes = s.where("accessCodes", a -> group.equals(text(a, "CityGroup")) && r.str("AccessCode").equals(text(a, "AccessCode")));
        if (codes.isEmpty()) return ok(row("Result", "INVALID", "UseDate", ""));
        JsonObject code = codes.get(0);
        if (!text(code, "UseDate").isEmpty()) return ok(row("Result", "USED", "UseDate", text(code, "UseDate")));
        if (join) {
            JsonObject answer = (JsonObject) accept(r, s);
            if (!"true".equals(text(answer, "IsSuccess"))) return answer;
        }
        code.addProperty("UseDate", today());
        return ok(row("Result", "SUCCESS", "UseDate", ""));
    }

    // ---------------------------------------------------------------- rankings

    /** The figure a ranking type (the challenge's or a team's) ranks by. */
    static String rankKey(String type) {
        switch (type) {
            case "StarPoint":
            case "Steps":
            case "MuscleGain":
            case "WeightLoss":
                return type;
            case "STEP":
                return "Steps";
            case "MS_GAIN":
                return "MuscleGain";
            case "WT_LOSS":
                return "WeightLoss";
            default:
                return "BodyFatLost";
        }
    }

    /**
     * The one ranking rule (the dashboard's too): a loss is a negative change, so the lowest comes
     * first; points, steps and gains rank the highest first.
     */
    static Comparator<JsonObject> ranked(String key) {
        Comparator<JsonObject> lowest = Comparator.comparingDouble(o -> number(o, key));
        return key.endsWith("BodyFatLost") || key.endsWith("WeightLoss") ? lowest : lowest.reversed();
    }

    /** The members of a challenge ranked by the named figure. */
    private static JsonArray singleRanking(Store s, String cid, String type, String keyword) {
        String key = rankKey(type);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : s.where("challengeMembers", m -> cid.equals(text(m, "ChallengeID")))) {
            JsonObject vo = memberVo(s, m);
            vo.addProperty("StarPoint", String.valueOf(s.where("adviceWatched", w -> text(m, "UID").equals(text(w, "UID"))).size()
                    + attendanceDays(s, cid, text(m, "UID"))));
            rows.add(vo);
        }
        rows.sort(ranked(key));
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject vo = rows.get(i);
            vo.addProperty("Ranking", String.valueOf(i + 1));
            vo.addProperty("RankingChange", "0");
            if (keyword.isEmpty() || text(vo, "NickName").contains(keyword)) out.add(vo);
        }
        return out;
    }

    /** The entry whose key holds the value, then the others in their order. */
    private static JsonArray meFirst(JsonArray ranked, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ranked) if (value.equals(text(e.getAsJsonObject(), key))) out.add(e);
        for (JsonElement e : ranked) if (!value.equals(text(e.getAsJsonObject(), key))) out.add(e);
        return out;
    }

    private static JsonObject rankOf(JsonArray ranking, String uid) {
        for (JsonElement e : ranking) if (uid.equals(text(e.getAsJsonObject(), "UID"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray ranking(Store s, String cid) {
        JsonObject c = s.find("challenges", "ChallengeID", cid);
        JsonArray out = new JsonArray();
        if (c == null) return out;
        String type = text(c, "RankingType");
        for (JsonElement e : singleRanking(s, cid, type, "")) {
            JsonObject m = e.getAsJsonObject();
            String score = text(m, rankKey(type));
            out.add(row("Ranking", text(m, "Ranking"), "UID", text(m, "UID"), "NickName", text(m, "NickName"), "ProfileImage",
                    text(m, "ProfileImage"), "ChallengeTitle", text(c, "ChallengeTitle"), "Season", text(c, "Season"), "Score", score));
        }
        return out;
    }

    private static Object teamRanking(BodykeyServer.Request r, Store s) {
        String cid = r.str("ChallengeID");
        String key = "Team" + rankKey(r.str("RankingType"));
        List<JsonObject> teams = new ArrayList<>();
        for (JsonObject t : s.where("teams", t -> cid.equals(text(t, "ChallengeID")))) {
            JsonObject vo = team(s, t);
            vo.addProperty("TeamAttendance", "0");
            teams.add(vo);
        }
        teams.sort(ranked(key));
        JsonArray out = new JsonArray();
        JsonObject mine = myTeam(r, s);
        for (int i = 0; i < teams.size(); i++) {
            teams.get(i).addProperty("TeamRanking", String.valueOf(i + 1));
            teams.get(i).addProperty("TeamRankingChange", "0");
            if (r.str("Keyword").isEmpty() || text(teams.get(i), "TeamName").contains(r.str("Keyword"))
                    || text(mine, "TeamID").equals(text(teams.get(i), "TeamID"))) out.add(teams.get(i));
        }
        return ok(meFirst(out, "TeamID", text(mine, "TeamID")));
    }

    private static String keyTotal(Store s, String uid) {
        int sum = 0;
        for (JsonObject k : s.where("keys", k -> uid.equals(text(k, "UID")))) sum += (int) number(k, "GainKey");
        return String.valueOf(sum);
    }

    /** Users ranked by keys (KEY) or level (LEVEL); LOCAL keeps the user's country. */
    private static Object keyRanking(BodykeyServer.Request r, Store s) {
        JsonObject me = user(r, s);
        String uid = text(me, "UID");
        boolean level = "LEVEL".equals(r.str("RankingType"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : s.where("users", u -> !"LOCAL".equals(r.str("Region")) || text(me, "Country").equals(text(u, "Country")))) {
            String keys = keyTotal(s, text(u, "UID"));
            rows.add(row("UID", text(u, "UID"), "NickName", text(u, "NickName"), "ProfileImage", text(u, "ProfileImage"),
                    "Key", keys, "Level", String.valueOf(HomeEndpoints.level(Integer.parseInt(keys))),
                    "IsLikeUser", String.valueOf(!s.where("userLikes", l -> uid.equals(text(l, "UID")) && text(u, "UID").equals(text(l, "LikeUID"))).isEmpty()),
                    "LikeCount", String.valueOf(s.where("userLikes", l -> text(u, "UID").equals(text(l, "LikeUID"))).size())));
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> number(o, level ? "Level" : "Key")).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject vo = rows.get(i);
            vo.addProperty("Ranking", String.valueOf(i + 1));
            if (r.str("Keyword").isEmpty() || text(vo, "NickName").contains(r.str("Keyword")) || uid.equals(text(vo, "UID"))) out.add(vo);
        }
        return ok(meFirst(out, "UID", uid));
    }

    private static JsonArray keys(Store s, String uid, String datePrefix) {
        JsonArray list = new JsonArray();
        for (JsonObject k : s.where("keys", k -> uid.equals(text(k, "UID")) && text(k, "RegDate").startsWith(datePrefix))) {
            list.add(row("RegDate", text(k, "RegDate"), "Contents", text(k, "Contents"), "GainKey", text(k, "GainKey")));
        }
        return list;
    }

    // ---------------------------------------------------------------- history, attendance, photos

    private static Object history(BodykeyServer.Request r, Store s) {
        JsonObject user = user(r, s);
        String uid = text(user, "UID");
        JsonObject d = new JsonObject();
        String[][] groups = {{"Bodykey", "SINGLE", "TEAM", "CITY", "STAR"}, {"OneToOne", "ONE"}, {"GroupToGroup", "GROUP"}, {"Community", "COMMUNITY"}};
        for (String[] g : groups) {
            JsonArray list = new JsonArray();
            for (JsonObject m : s.where("challengeMembers", m -> uid.equals(text(m, "UID")))) {
                JsonObject c = s.find("challenges", "ChallengeID", text(m, "ChallengeID"));
                if (c == null || !java.util.Arrays.asList(g).subList(1, g.length).contains(text(c, "ChallengeType"))) continue;
                JsonObject ranked = rankOf(singleRanking(s, text(c, "ChallengeID"), text(c, "RankingType"), ""), uid);
                JsonObject vo = row("ChallengeID", text(c, "ChallengeID"), "ChallengeType", text(c, "ChallengeType"),
                        "ChallengeTitle", text(c, "ChallengeTitle"), "ChallengeState", text(m, "JoinState"), "Season", text(c, "Season"),
                        "EndDate", text(c, "EndDate"), "Ranking", ranked == null ? "" : text(ranked, "Ranking"),
                        "Result", text(m, "WinResult").isEmpty() ? "DRAW" : text(m, "WinResult"),
                        "AchieveValue", text(m, "BodyFatLost").isEmpty() ? "0" : text(m, "BodyFatLost"));
                list.add(vo);
            }
            d.add(g[0], list);
        }
        return ok(d);
    }

    /** The days of the challenge up to today that the member attended. */
    static int attendanceDays(Store s, String cid, String uid) {
        JsonObject c = s.find("challenges", "ChallengeID", cid);
        int count = 0;
        for (String day = text(c, "StartDate"); !day.isEmpty() && day.compareTo(text(c, "EndDate")) <= 0 && day.compareTo(today()) <= 0; day = shift(day, 1)) {
            if (attended(s, uid, day)) count++;
        }
        return count;
    }

    /** A day attended: its breakfast, lunch and dinner are in the food diary. */
    static boolean attended(Store s, String uid, String day) {
        return meals(s, uid, day).size() == 3;
    }

    /** The kcal of each meal (B, N, D) that the food diary holds for the day. */
    private static Map<String, Integer> meals(Store s, String uid, String day) {
        Map<String, Integer> meals = new java.util.TreeMap<>();
        for (JsonObject f : s.where("food_diary", f -> uid.equals(text(f, "UID")) && day.equals(text(f, "Date")))) {
            if ("BND".contains(text(f, "MealTime")) && !text(f, "MealTime").isEmpty()) meals.merge(text(f, "MealTime"), (int) number(f, "FoodKcal"), Integer::sum);
        }
        return meals;
    }

    private static JsonObject photo(Store s, String cid, String uid, String type) {
        List<JsonObject> rows = s.where("photos", p -> cid.equals(text(p, "ChallengeID")) && uid.equals(text(p, "UID")) && type.equals(text(p, "Type")));
        return rows.isEmpty() ? s.insert("photos", row("ChallengeID", cid, "UID", uid, "Type", type, "Image", "", "WT", "", "PBF", "")) : rows.get(0);
    }

    /**
     * MyPhotoVO: each stored photo under its own name (BeforeImage, BeforeImage1..3, ProgressImage1..2,
     * AfterImage...), a state for each, and the weight and body fat recorded for Before and After.
     */
    private static JsonObject photos(Store s, String cid, String uid) {
        JsonObject u = s.find("users", "UID", uid);
        JsonObject d = new JsonObject();
        for (String side : new String[]{"Before", "After"}) {
            JsonObject p = photo(s, cid, uid, side);
            d.addProperty(side + "WT", text(p, "WT"));
            d.addProperty(side + "PBF", text(p, "PBF"));
        }
        for (JsonObject p : s.where("photos", p -> cid.equals(text(p, "ChallengeID")) && uid.equals(text(p, "UID")))) {
            String type = text(p, "Type");
            if ("Before".equals(type) || "After".equals(type)) continue;
            // the picture (uploaded in Base64) by its address at the stand-in
            d.addProperty(type, text(p, "Image").isEmpty() ? "" : System.getProperty("bodykey.server", "") + "/Challenge/Photo?ChallengeID="
                    + cid + "&UID=" + uid + "&Type=" + type);
            d.addProperty(type + "State", text(p, "Image").isEmpty() ? "" : "APPROVAL");
            d.addProperty(type + "Comment", "");
        }
        for (String type : new String[]{"BeforeImage", "AfterImage", "ProgressImage1", "ProgressImage2"}) {
            if (!d.has(type + "State")) d.addProperty(type + "State", "");
        }
        d.addProperty("IsPublicPicture", !"false".equalsIgnoreCase(text(u, "IsPublicPicture")));
        JsonObject c = s.find("challenges", "ChallengeID", cid);
        d.addProperty("Week", c == null ? "1" : String.valueOf(Math.max(0, days(text(c, "StartDate"), today())) / 7 + 1));
        return d;
    }

    /** TEAM or CITY challenges open for registration, with the user's part in each. */
    private static JsonArray challengeList(Store s, JsonObject user, String type, String keyword) {
        JsonArray list = new JsonArray();
        for (JsonObject c : s.where("challenges", c -> type.equals(text(c, "ChallengeType")) && text(c, "ChallengeTitle").contains(keyword))) {
            JsonObject vo = row("ChallengeID", text(c, "ChallengeID"), "ChallengeTitle", text(c, "ChallengeTitle"), "City", text(c, "City"),
                    "RegStartDate", text(c, "RegStartDate"), "RegEndDate", text(c, "RegEndDate"), "StartDate", text(c, "StartDate"),
                    "EndDate", text(c, "EndDate"));
            JsonObject m = member(s, text(c, "ChallengeID"), text(user, "UID"));
            boolean invited = !s.where("invitations", i -> text(c, "ChallengeID").equals(text(i, "ChallengeID")) && text(user, "UID").equals(text(i, "ToUID"))).isEmpty();
            String state = text(c, "RegEndDate").compareTo(today()) < 0 ? "OFF" : invited ? "INVITED" : "OPEN";
            if (m != null) state = text(m, "JoinState").startsWith("START") ? "PROGRESS" : "TEAM_CREATION";
            vo.addProperty("State", state);
            vo.addProperty("IsJoin", m != null);
            vo.addProperty("IsNext", text(c, "StartDate").compareTo(today()) > 0);
            list.add(vo);
        }
        return list;
    }

    // ---------------------------------------------------------------- chat hub

    private static Object hubInvoke(BodykeyServer.Request r, Store s) {
        JsonObject connection = CONNECTIONS.get(r.str("ConnectionId"));
        if (connection == null) throw new IllegalStateException("no connection " + r.str("ConnectionId"));
        JsonArray args = r.body.getAsJsonArray("Args");
        switch (r.str("Method")) {
            case "JoinChatRoom":
                connection.addProperty("UID", args.get(0).getAsString());
                connection.addProperty("RoomID", args.get(1).getAsString());
                return "";
            case "SendMessageGroupAll": {
                JsonObject message = args.get(0).getAsJsonObject().deepCopy();
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("GMT"));
                message.addProperty("MessageSendTime", iso.format(new Date()));
                s.insert("chat", message);
                JsonObject call = row("Hub", r.str("Hub"), "Method", "HubMessageReceiver");
                JsonArray callArgs = new JsonArray();
                callArgs.add(message);
                call.add("Args", callArgs);
                for (JsonObject c : CONNECTIONS.values()) {
                    if (text(message, "RoomID").equals(text(c, "RoomID"))) {
                        synchronized (c) {
                            c.getAsJsonArray("Queue").add(call);
                        }
                    }
                }
                return "";
            }
            default:
                throw new IllegalArgumentException("no hub method " + r.str("Method"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject user(BodykeyServer.Request r, Store s) {
        JsonObject user = r.user(s);
        if (user == null && !r.str("UID").isEmpty()) user = s.find("users", "UID", r.str("UID"));
        return user;
    }

    static JsonObject ok(Object data) {
        return SettingsEndpoints.answer(true, data, "");
    }

    static JsonObject fail(String message) {
        return SettingsEndpoints.answer(false, null, message);
    }

    private static JsonObject row(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        return o;
    }

    private static String text(JsonObject row, String key) {
        String v = row == null ? null : Store.text(row, key);
        return v == null ? "" : v;
    }

    private static double number(JsonObject row, String key) {
        try {
            return Double.parseDouble(text(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String today() {
        return HomeEndpoints.today();
    }

    private static String shift(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The date so many days after a date (yyyy-MM-dd). */
    private static String shift(String date, int days) {
        return shift((int) days(today(), date) + days);
    }

    /** A day as the app sends it (yyyyMMdd or yyyy-M-d) written yyyy-MM-dd. */
    private static String day(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(date.contains("-") ? "yyyy-M-d" : "yyyyMMdd", Locale.US);
            f.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(f.parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    private static long days(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return Math.round((f.parse(to).getTime() - f.parse(from).getTime()) / 86400000.0);
        } catch (Exception e) {
            return 0;
        }
    }
}
