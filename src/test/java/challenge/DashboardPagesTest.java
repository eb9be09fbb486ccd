/*
 * Robolectric tests that build the main dashboard for a member with dashboard(), then check that
 * its fragment pages open the right challenge screens with the right extras. The first test
 * follows the one-to-one tile through joining and back. It pauses and resumes the dashboard so the
 * tile's target switches from description to start screen, going by BodykeyChallengeApp.MainData's
 * one-to-one state. The others use the star page's rank links and search, and the one-to-one
 * page's goal editing and match ranking. Setup and checks go through the shared store.
 */
package challenge;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashChallengeFragment;
import com.bravimex.accl.bodykey.ui.maindash.MainDashOneToOneFragment;
import com.bravimex.accl.bodykey.ui.maindash.MainDashStarChallengeFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jalveno.challenge.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.challenge_edit_criteria_value.ChallengeEditCriteriaValue;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneDescription;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStart;
import jalveno.challenge.ui.rank.ChallengeSingleRanking;
import jalveno.challenge.ui.rank.Rank;
import jalveno.challenge.ui.rank.StarPointRank;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's challenge tiles and the challenge pages with their rank links. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPagesTest {
    static {
        TestServer.start();
    }

    @Test
    public void theTileOfAJoinedMatchOpensItsStartScreenAgain() throws Exception {
        JsonObject user = member("tiler");
        JsonObject one = challenge("ONE");
        // The controller is kept so the dashboard can be paused and resumed later.
        ActivityController<MainDashActivity> controller = dashboard(user);
        MainDashActivity dash = controller.get();
        MainDashChallengeFragment tiles = page(dash, MainDashChallengeFragment.class);
        tiles.getView().findViewById(R.id.ivOneToOne).performClick();
        ChallengeOneToOneDescription description = next(dash, ChallengeOneToOneDescription.class);
        click(description, R.id.btnStart);
        clickInDialog(R.id.btn_confirm);
        // The join must reach the store, and the description screen must finish, before the test
        // goes on.
        TestServer.await(() -> member(one, user) != null && description.isFinishing());
        while (shadowOf(description).getNextStartedActivity() != null) ; // the start screen it opened is left

        // back on the dashboard, the tiles are asked again: joined, not yet playing
        controller.pause().resume();
        // The second tap is made only once the app state reads JOIN, because that state decides
        // where the tile leads.
        TestServer.await(() -> "JOIN".equals(BodykeyChallengeApp.MainData.getChallengeState().getOnetoOneState()));
        page(dash, MainDashChallengeFragment.class).getView().findViewById(R.id.ivOneToOne).performClick();
        // After the join, the same tile must open the start screen rather than the description.
        next(dash, ChallengeOneToOneStart.class);
    }

    @Test
    public void theStarPagesRankImageOpensTheStarPointRankingAndItsRankRowTheSingleRanking() throws Exception {
        JsonObject user = member("shining");
        JsonObject single = challenge("SINGLE");
        joined(single, user, "START");
        // A second joined member gives the ranking list at least one row besides the user.
        joined(single, member("glowing"), "START");
        MainDashStarChallengeFragment star = dashboard(user, MainDashStarChallengeFragment.class);
        TestServer.settled(); // the page's challenge has arrived
        star.getView().findViewById(R.id.iv_main_ui_maindash_adapter_rank).performClick();
        StarPointRank rank = next(star.getActivity(), StarPointRank.class);
        // The rank screen must receive the single challenge's id under the ChallengeID extra.
        assertEquals(Store.text(single, "ChallengeID"), rank.getIntent().getStringExtra("ChallengeID"));
        TestServer.await(() -> !text(rank, R.id.tvMyRank).isEmpty());
        assertTrue(text(rank, R.id.tvMyRank).matches("\\d{2,}")); // the member's place, at least two digits
        ListView others = (ListView) rank.findViewById(R.id.lv_challenge_ui_rank_list);
        assertTrue(others.getAdapter().getCount() > 0);
        ((EditText) rank.findViewById(R.id.et_search)).setText("nobody"); // a search that matches no one
        click(rank, R.id.btn_search);
        TestServer.settled();
        // After a search for "nobody", the list must be empty.
        assertEquals(0, others.getAdapter().getCount());
        star.getView().findViewById(R.id.llMyRank).performClick(); // the body fat tab is selected
        // The star page's llMyRank must open the single ranking with ChallengeType "BodyFatLost".
        assertEquals("BodyFatLost", next(star.getActivity(), ChallengeSingleRanking.class).getIntent().getStringExtra("ChallengeType"));
    }

    /** The match began a week ago: the count-down (START_TM) is over, so the page offers Edit goal. */
    @Test
    public void theOneToOnePageEditsTheGoalAndOpensTheMatchRanking() throws Exception {
        JsonObject user = member("ranked");
        JsonObject one = challenge("ONE");
        // A START_TM team of the user and an opponent, ranked by BF_LOSS, is what makes the page
        // offer goal editing.
        team(one, "pair", "START_TM", user, member("opponent")).addProperty("RankingType", "BF_LOSS");
        MainDashOneToOneFragment page = dashboard(user, MainDashOneToOneFragment.class);
        // The nickname appears only after the page has its data, so the visibility check waits for
        // it.
        TestServer.await(() -> "ranked".equals(((android.widget.TextView) page.getView().findViewById(R.id.tvNickName)).getText().toString()));
        android.view.View editGoal = page.getView().findViewById(R.id.btnEditCriteriaValue);
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(editGoal.isShown());
        editGoal.performClick();
        ChallengeEditCriteriaValue edit = next(page.getActivity(), ChallengeEditCriteriaValue.class);
        ((EditText) edit.findViewById(R.id.etStartValue)).setText("24.5");
        ((EditText) edit.findViewById(R.id.etCurrentValue)).setText("22");
        click(edit, R.id.btnSaveCriteriaValue);
        // The saved values must reach the user's membership row as typed, "22" as CurrentValue and
        // "24.5" as StartValue.
        TestServer.await(() -> "22".equals(Store.text(member(one, user), "CurrentValue")));
        assertEquals("24.5", Store.text(member(one, user), "StartValue"));
        page.getView().findViewById(R.id.iv_main_ui_maindash_adapter_rank).performClick();
        Rank rank = next(page.getActivity(), Rank.class);
        assertEquals("ONE", rank.getIntent().getStringExtra("ChallengeType"));
        ListView list = rank.findViewById(R.id.lv_challenge_ui_rank_list);
        // The list is awaited until it has at least two rows, one for each member of the match.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
    }
}
