/*
 * Checks the dashboard's challenge pages against challenge data seeded in the shared TestServer
 * store. Each test inserts challenges, teams, members and walk or food rows, then signs a member
 * in. It hosts one page fragment in a bare FragmentActivity, sends its dashboard request, and uses
 * TestServer.await to wait until the server's answer reaches the views. Each fragment gets a list
 * of challenge info objects and a position; pages builds the list so that position 2 holds just a
 * challenge type. The later tests cover a team page rebuilt after rotation, and a member's ring
 * drawn while garbage collection runs.
 */
package home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.maindash.MainDashChallengeCNFragment;
import com.bravimex.accl.bodykey.ui.maindash.MainDashOneToOneFragment;
import com.bravimex.accl.bodykey.ui.maindash.MainDashStarChallengeFragment;
import com.bravimex.accl.bodykey.ui.maindash.MainDashTeamFragment;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;

/** The dashboard's challenge pages, each showing the signed-in member's challenge as the server computes it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengePagesTest {
    static {
        // Runs once per class load, so every test shares one server and store.
        TestServer.start();
    }

    /**
     * Returns three info objects, and only the third, at index 2, has a type set; the tests pass
     * position 2, so each fragment reads that entry and the first two stay empty.
     */
    private static ArrayList<ChallengeChallengeInfoVO> pages(String type) {
        ArrayList<ChallengeChallengeInfoVO> list = new ArrayList<>();
        list.add(new ChallengeChallengeInfoVO());
        list.add(new ChallengeChallengeInfoVO());
        ChallengeChallengeInfoVO page = new ChallengeChallengeInfoVO();
        page.setChallengeType(type);
        list.add(page);
        return list;
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is non-null as soon as host
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** A team challenge begun today whose one team has the member alone. */
    private static Store teamChallenge(String id, String title, String teamId, String teamName, String uid) {
        // Uses the shared store, so rows inserted here are seen together with rows from other
        // tests on the same server.
        Store store = TestServer.store();
        // HomeSession.day(n) gives the date n days from today, as the D-day check shows, so this
        // challenge runs thirty days starting today.
        store.insert("challenges", HomeSession.row("ChallengeID", id, "ChallengeType", "TEAM", "ChallengeTitle", title,
                "StartDate", HomeSession.day(0), "EndDate", HomeSession.day(29), "StepsGoal", "5000", "BodyFatLostGoal", "-2.0"));
        store.insert("teams", HomeSession.row("TeamID", teamId, "ChallengeID", id, "TeamName", teamName, "TeamSymbol", ""));
        // The member row ties the member to both the challenge and the team through TeamID.
        store.insert("challengeMembers", HomeSession.row("ChallengeID", id, "UID", uid, "JoinState", "IN", "TeamID", teamId));
        return store;
    }

    private static String text(Fragment f, int id) {
        // Reads from the fragment's own view, so pages hosted in separate activities never mix
        // their ids.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void challengePagesShowTheMembersChallenges() {
        Context context = RuntimeEnvironment.getApplication();
        Store store = TestServer.store();
        // The rival is created as a member so that the ranks count two people.
        HomeSession.member("rival");
        HomeSession.signIn("cp1");
        store.insert("challenges", HomeSession.row("ChallengeID", "S1", "ChallengeType", "SINGLE", "ChallengeTitle", "Spring star",
                "StartDate", HomeSession.day(-9), "EndDate", HomeSession.day(20), "StepsGoal", "10000"));
        // cp1 has lost 1.5 of body fat against the rival's 0.5, so cp1 ranks first on the body fat
        // tab.
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "S1", "UID", "cp1", "JoinState", "IN", "BodyFatLost", "-1.5"));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "S1", "UID", "rival", "JoinState", "IN", "BodyFatLost", "-0.5"));
        store.insert("challenges", HomeSession.row("ChallengeID", "O1", "ChallengeType", "ONE", "ChallengeTitle", "Duel",
                "StartDate", HomeSession.day(-1), "EndDate", HomeSession.day(5), "RankingType", "STEPS"));
        // Teams A and B put the two members on opposite sides of the duel.
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "O1", "UID", "cp1", "JoinState", "IN", "TeamID", "A"));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "O1", "UID", "rival", "JoinState", "IN", "TeamID", "B"));
        store.insert("challenges", HomeSession.row("ChallengeID", "T1", "ChallengeType", "TEAM", "ChallengeTitle", "Team spring",
                "StartDate", HomeSession.day(0), "EndDate", HomeSession.day(29), "StepsGoal", "5000", "BodyFatLostGoal", "-2.0"));
        store.insert("teams", HomeSession.row("TeamID", "T1A", "ChallengeID", "T1", "TeamName", "Runners", "TeamSymbol", ""));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "T1", "UID", "cp1", "JoinState", "IN", "TeamID", "T1A"));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "T1", "UID", "rival", "JoinState", "IN", "TeamID", "T1A"));
        // The two figures add up in the step totals: cp1 has 4000 + 500 = 4500 steps and the rival
        // 3000, the values the steps tabs expect.
        HomeSession.walk(store, "cp1", 4000, 500);
        HomeSession.walk(store, "rival", 3000, 0);
        // Three 500 kcal meals are logged today for cp1: breakfast, lunch and dinner codes B, N
        // and D.
        for (String meal : new String[]{"B", "N", "D"}) {
            store.insert("food_diary", HomeSession.row("UID", "cp1", "Date", HomeSession.day(0), "MealTime", meal, "FoodKcal", "500"));
        }

        // The star (single) challenge page.
        MainDashStarChallengeFragment star = new MainDashStarChallengeFragment(context, pages("SINGLE"), 2);
        host(star);
        // The star page's request is sent by hand once the page is hosted.
        star.requestGetChallengeDashboard();
        TestServer.await(() -> "Spring star".equals(text(star, R.id.tv_main_ui_maindash_adapter_title)));
        // The challenge started at day(-9), so today is day 10, and day(-9) through day(20)
        // counted inclusively is 30 days; both numbers fill the D-day template.
        assertEquals(context.getString(R.string.bodykeychallengeapp_challenge_ui_maindash_dday, "10", "30"), text(star, R.id.tv_main_ui_maindash_adapter_dday));
        assertEquals("Member cp1", text(star, R.id.tvNickName));
        assertEquals("1", text(star, R.id.tvMyRank));          // most body fat lost of the two
        assertEquals("/2", text(star, R.id.tvTotalRank));
        // Clicking the steps tab ranks the members again, this time by steps.
        star.getView().findViewById(R.id.tvSteps).performClick();
        assertEquals("1", text(star, R.id.tvMyRank));          // most steps too (4500 against 3000)

        // The one-to-one page: the member against the rival.
        MainDashOneToOneFragment one = new MainDashOneToOneFragment(context, pages("ONE"), 2);
        host(one);
        // The one-to-one request takes a string argument; an empty one is passed here.
        one.requestGetChallengeDashboard("");
        TestServer.await(() -> "Duel".equals(text(one, R.id.tv_main_ui_maindash_adapter_title)));
        assertEquals("Member cp1", text(one, R.id.tvNickName));
        assertEquals("Member rival", text(one, R.id.tvNickName2));
        // cp1's 4500 steps out of the pair's 4500 + 3000 = 7500 give 60 on the progress bar.
        assertEquals(60, ((android.widget.ProgressBar) one.getView().findViewById(R.id.progressBarCriteriaValue)).getProgress());

        // The team page (CN form): the team, its steps and its members.
        MainDashChallengeCNFragment team = new MainDashChallengeCNFragment(context, pages("TEAM"), 2);
        host(team);
        // No request is called for the team page: hosting it is enough for its title to arrive.
        TestServer.await(() -> "Team spring".equals(text(team, R.id.tvChallengeTitle)));
        assertEquals("Runners", text(team, R.id.tvNickName));
        assertEquals("1", text(team, R.id.tvMyRank));          // the body fat tab: the only team of the challenge
        // The goal line is the goal label followed by " -2.0", the challenge's BodyFatLostGoal.
        assertEquals(context.getString(R.string.bodykeychallengeapp_challenge_ui_setting_goal) + " -2.0", text(team, R.id.tvItemGoal1));
        // The attendance template gets 1 for #ATTEND_DAYS#, since the challenge began today.
        assertEquals(context.getString(R.string.bodykey_challenge_33).replace("#ATTEND_DAYS#", "1"), text(team, R.id.tvAttendDays1));
        team.getView().findViewById(R.id.tvSteps).performClick();
        // On the steps tab the member rows show 4500 and 3000, both members of team T1A.
        assertEquals("4500", text(team, R.id.tvItemValue1));
        assertEquals("3000", text(team, R.id.tvItemValue2));
    }

    @Test
    public void aTurnedTeamPageShowsItsTeam() {
        teamChallenge("T2", "Team summer", "T2A", "Walkers", "cp3");
        HomeSession.signIn("cp3");
        org.robolectric.android.controller.ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // This page takes its challenge list from BodykeyChallengeApp.MainData at position 1, not
        // from pages.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new MainDashTeamFragment(RuntimeEnvironment.getApplication(), BodykeyChallengeApp.MainData.getChallengeInfo(), 1)).commitNow();
        // the phone is turned: the page is built again from the saved state
        MainDashTeamFragment team = (MainDashTeamFragment) controller.recreate().get().getSupportFragmentManager().getFragments().get(0);
        team.requestGetChallengeDashboard();
        TestServer.await(() -> "Walkers".equals(text(team, jalveno.bodykey.R.id.tvTeamName)));
        assertEquals("Member cp3", text(team, jalveno.bodykey.R.id.tv_main_ui_maindash_adapter_member_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teamMembersAreDrawnThoughTheCollectorRuns() {
        // Same team seeding as teamChallenge, with cp4 as the team's only member and 4000 + 500
        // steps.
        Store store = teamChallenge("T3", "Team autumn", "T3A", "Striders", "cp4");
        HomeSession.walk(store, "cp4", 4000, 500);
        // a member with a picture, kept on the server as a full address
        HomeSession.member("cp4").addProperty("ProfileImage", TestServer.start() + "/Challenge/ShareCard.png?member=cp4");
        HomeSession.signIn("cp4");
        MainDashTeamFragment team = new MainDashTeamFragment(RuntimeEnvironment.getApplication(), pages("TEAM"), 2);
        host(team);
        // The steps tab is chosen before the request, so the ring is drawn from steps.
        team.getView().findViewById(jalveno.bodykey.R.id.tvSteps).performClick();
        team.requestGetChallengeDashboard();
        TestServer.await(() -> "Striders".equals(text(team, jalveno.bodykey.R.id.tvTeamName)));
        // the only member walked all of the team's steps: a full ring in the member's colour
        android.view.View person = team.getView().findViewById(jalveno.bodykey.R.id.graph_main_ui_maindash_adapter_member_person);
        // The bitmap is 50 dp converted to pixels, for example 100 px at density 2.0.
        int size = (int) (50 * person.getResources().getDisplayMetrics().density);
        Bitmap shot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Each try forces a collection, draws pending frames and redraws the member view into the
        // bitmap. It passes once the sampled pixel has the colour rgb(141, 198, 63).
        TestServer.await(() -> {
            System.gc(); // the collector runs while the member's picture loads
            HomeSession.frames();
            person.draw(new Canvas(shot));
            // For a 50 px bitmap this samples pixel (48, 25), at mid-height two pixels in from the
            // right edge, where the full ring passes.
            return shot.getPixel(size - 2, size / 2) == Color.rgb(141, 198, 63);
        });
    }
}
