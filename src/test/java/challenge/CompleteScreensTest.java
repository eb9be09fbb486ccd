/*
 * Tests that open each challenge type's completion screen with the server's info for an ended
 * challenge, then check the result image, the description's like, the restart and the share card.
 * Each test calls ended() to make a copy of a running challenge. ended() records the copy's id so
 * that the @After method can remove the copy's challenge, member and team rows from the store that
 * all tests share. team() ties the signed-in user to the copy, so serverInfo reflects that
 * membership. The type tests share restart(), which touches the D-day graph and checks both the
 * store and the app-wide challenge state.
 */
package challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.ChallengeCommonDescription;
import jalveno.challenge.ui.challenge_share.ChallengeShareActivity;
import jalveno.challenge.ui.community.ChallengeCommunityComplete;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupComplete;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneComplete;
import jalveno.challenge.ui.team.ChallengeTeamComplete;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of a finished challenge as the dashboard opens them with the server's info (join state
 * COMPLETE): the result, the restart, and the common description with its like.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteScreensTest {
    static {
        TestServer.start();
    }

    /**
     * JUnit creates a new instance for each test method, so this list holds only the ids of copies
     * made by the current test.
     */
    private final List<String> ended = new ArrayList<>();

    /** The ended challenges made here leave the server, so other tests keep seeing the running ones. */
    @After
    public void dropEndedChallenges() {
        // Each copy's rows are removed by matching ChallengeID in the challenges, challengeMembers
        // and teams tables.
        for (String id : ended) {
            store().delete("challenges", c -> id.equals(Store.text(c, "ChallengeID")));
            store().delete("challengeMembers", m -> id.equals(Store.text(m, "ChallengeID")));
            store().delete("teams", t -> id.equals(Store.text(t, "ChallengeID")));
        }
    }

    @Test
    public void teamCompleteShowsTheWinAndTheDescriptionTakesALike() throws Exception {
        JsonObject user = signIn("champion");
        JsonObject challenge = ended("TEAM");
        team(challenge, "Winners", "COMPLETE", user);
        ChallengeTeamComplete complete = open(ChallengeTeamComplete.class, serverInfo("TEAM"));
        assertEquals("Team challenge", text(complete, R.id.tv_main_ui_challengeinfo_title));
        // The winner image must be visible and built from the final_winner drawable.
        assertResult(complete, R.id.ivWinner, R.drawable.final_winner);

        click(complete, R.id.li_desc);
        ChallengeCommonDescription description = next(complete, ChallengeCommonDescription.class);
        assertEquals("Team challenge", text(description, R.id.tv_main_ui_challengeinfo_title));
        // The copy has a fresh ChallengeID with no challengeLikes rows, so the count starts at
        // "0".
        assertEquals("0", text(description, R.id.tvLike));
        click(description, R.id.tvLike);
        // The tap goes to the server, and the check passes once the shown count reaches "1".
        TestServer.await(() -> "1".equals(text(description, R.id.tvLike)));
        assertTrue(description.findViewById(R.id.tvLike).isSelected());
        assertNotNull(store().find("challengeLikes", "UID", Store.text(user, "UID")));
        description.onBackPressed();
        // Back must put the updated info in the result intent under DATA, so the caller receives
        // the new count "1" and the like flag "True".
        ChallengeInfoVO back = (ChallengeInfoVO) shadowOf(description).getResultIntent().getSerializableExtra("DATA");
        assertEquals("1", back.getLikeCount());
        assertEquals("True", back.getIsLikeCheck());
    }

    @Test
    public void oneToOneCompleteRestartsOnATouchOfTheGraph() throws Exception {
        JsonObject user = signIn("again");
        JsonObject challenge = ended("ONE");
        team(challenge, "duo", "COMPLETE", user);
        ChallengeOneToOneComplete complete = open(ChallengeOneToOneComplete.class, serverInfo("ONE"));
        assertResult(complete, R.id.ivWinner, R.drawable.final_winner);
        restart(complete, challenge, user, "ONE");
    }

    @Test
    public void groupCompleteShowsTheLossOfTheLowerTeamAndRestarts() throws Exception {
        JsonObject winner = member("strong");
        JsonObject user = signIn("weak");
        JsonObject challenge = ended("GROUP");
        team(challenge, "Weak", "COMPLETE", user);
        team(challenge, "Strong", "COMPLETE", winner);
        for (String[] test : new String[][]{{"-20", "25.0"}, {"-5", "22.0"}}) { // the winner's InBody results: 3 % body fat lost
            JsonObject inbody = new JsonObject();
            inbody.addProperty("UID", Store.text(winner, "UID"));
            // The yyyy-MM-dd date with its dashes removed, plus "080000", gives a 14-digit
            // yyyyMMddHHmmss stamp at 08:00. Days -20 and -5 both fall inside the copy's span of
            // -30 to -2.
            inbody.addProperty("Datetimes", day(Integer.parseInt(test[0])).replace("-", "") + "080000");
            inbody.addProperty("WT", "70.0");
            // The weight stays 70.0 while PBF goes from 25.0 to 22.0 across the two rows.
            inbody.addProperty("PBF", test[1]);
            store().insert("inbody", inbody);
        }
        ChallengeGroupToGroupComplete complete = open(ChallengeGroupToGroupComplete.class, serverInfo("GROUP"));
        // The user's team Weak has no InBody rows here, so it is expected to lose to Strong and
        // show final_lose in ivFinal.
        assertResult(complete, R.id.ivFinal, R.drawable.final_lose);
        restart(complete, challenge, user, "GROUP");
    }

    @Test
    public void communityCompleteShowsTheWinAndRestarts() throws Exception {
        JsonObject user = signIn("neighbour");
        JsonObject challenge = ended("COMMUNITY");
        team(challenge, "Street", "COMPLETE", user);
        ChallengeCommunityComplete complete = open(ChallengeCommunityComplete.class, serverInfo("COMMUNITY"));
        assertEquals("Community challenge", text(complete, R.id.tv_main_ui_challengeinfo_title));
        assertResult(complete, R.id.ivWinner, R.drawable.final_winner);
        // The nickname arrives from the server after the screen opens, so it is awaited before the
        // calories field is read.
        TestServer.await(() -> "neighbour".equals(text(complete, R.id.tvNickName)));
        // The user uploaded nothing in this challenge, so the calories field shows "-".
        assertEquals("-", text(complete, R.id.tvCaloriesBurnt));
        restart(complete, challenge, user, "COMMUNITY");
    }

    /** A match whose end date has passed is complete, with the figures of what was uploaded in it. */
    @Test
    public void anEndedMatchIsCompleteWithItsFigures() throws Exception {
        JsonObject user = signIn("finisher");
        JsonObject challenge = ended("ONE");
        JsonObject team = team(challenge, "duo", "START_TM", user, member("partner"));
        // With BF_LOSS as the ranking type, the steps field is expected to show a body fat change.
        team.addProperty("RankingType", "BF_LOSS");
        // The two uploads give the figures asserted below. 24.5 − 27.0 = −2.5 in the steps field,
        // and the last arguments 300 + 0 = 300 in the calories field.
        uploaded(user, -20, 8000, "82.0", "27.0", 300);
        uploaded(user, -3, 9000, "80.5", "24.5", 0);
        ChallengeInfoVO info = serverInfo("ONE");
        // The team is still START_TM, but the end date has passed, so the server's info must
        // report COMPLETE.
        assertEquals("COMPLETE", info.getJoinState());
        ChallengeOneToOneComplete complete = open(ChallengeOneToOneComplete.class, info);
        assertResult(complete, R.id.ivWinner, R.drawable.final_winner);
        TestServer.await(() -> "finisher".equals(text(complete, R.id.tvNickName)));
        assertEquals("-2.5", text(complete, R.id.tvStepsInTotal));
        assertEquals("300", text(complete, R.id.tvCaloriesBurnt));
    }

    /** The share card is drawn on the picture the server names (not the bundled one), and saving keeps it as a JPEG. */
    @Test
    public void shareShowsTheServersCardAndSavesIt() throws Exception {
        JsonObject user = signIn("sharer");
        JsonObject team = team(ended("SINGLE"), "me", "START_TM", user);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChallengeShareActivity.class)
                .putExtra(ChallengeShareActivity.TEAM_ID, Store.text(team, "TeamID"));
        ChallengeShareActivity share = open(ChallengeShareActivity.class, intent);
        ImageView card = (ImageView) share.findViewById(R.id.imgShareImage);
        TestServer.await(() -> card.getDrawable() != null);
        // The card's intrinsic size of 540 by 960 is what ties the shown drawable to the server's
        // picture.
        assertEquals(540, card.getDrawable().getIntrinsicWidth());
        assertEquals(960, card.getDrawable().getIntrinsicHeight());

        click(share, R.id.btnSave);
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "bodykey_share");
        String[] files = saved.list();
        // Exactly one file is expected in Pictures/bodykey_share after the save. Its name is 14
        // digits followed by .jpg.
        assertEquals(1, files.length);
        assertTrue(files[0].matches("\\d{14}\\.jpg"));
    }

    /** A copy of the server's challenge of this type that ended two days ago. */
    private JsonObject ended(String type) {
        // deepCopy keeps the running challenge unchanged, and nextId gives the copy an id of its
        // own.
        JsonObject c = challenge(type).deepCopy();
        String id = String.valueOf(store().nextId());
        c.addProperty("ChallengeID", id);
        c.addProperty("StartDate", day(-30));
        c.addProperty("EndDate", day(-2));
        store().insert("challenges", c);
        ended.add(id);
        return c;
    }

    /**
     * The date is shifted by whole days from now and formatted as yyyy-MM-dd in the US locale. The
     * long literal matters: -30 × 86,400,000 = −2,592,000,000, which is below the smallest int.
     */
    private static String day(int shift) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + shift * 86400000L));
    }

    private static void assertResult(Activity complete, int id, int drawable) {
        ImageView result = (ImageView) complete.findViewById(id);
        assertEquals(View.VISIBLE, result.getVisibility());
        // Robolectric's drawable shadow reports the resource id the drawable was built from, which
        // identifies the image.
        assertEquals(drawable, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    /** Touching the D-day graph asks the server to restart: the member leaves the ended challenge and the dashboard is told. */
    private static void restart(Activity complete, JsonObject challenge, JsonObject user, String type) {
        // Only an ACTION_DOWN at (1, 1) is sent, with event time equal to down time, so the
        // restart must begin from the down event itself.
        long now = SystemClock.uptimeMillis();
        complete.findViewById(R.id.graph_main_ui_maindash_adapter_dday)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestServer.await(complete::isFinishing);
        // After the screen finishes, the user's membership in the ended copy must be gone, and
        // MainData must record a restart of this type.
        assertNull(member(challenge, user));
        assertTrue(BodykeyChallengeApp.MainData.getChallengeState().isRestart());
        assertEquals(type, BodykeyChallengeApp.MainData.getChallengeState().getRestartState());
    }
}
