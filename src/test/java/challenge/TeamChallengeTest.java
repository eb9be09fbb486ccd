/*
 * Drives the team challenge against the stub server. Two tests put a member into a team with the
 * city access code. In one, a trainer creates the team through the name, symbol, province and city
 * screens. In the other, an invited member joins a trainer's team. Further tests check that the
 * ranking keeps the member's team in its own list, and that the playing screen shows a team and
 * its members, also after a rebuild. The last leaves the playing screen while an offline request
 * fails. giveResult passes a finished screen's result back by hand.
 */
package challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bravimex.accl.bodykey.ui.team_challenge.TeamChallengeList;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jalveno.challenge.R;
import jalveno.challenge.ui.rank.ChallengeTeamRanking;
import jalveno.challenge.ui.team.ChallengeTeamDescription;
import jalveno.challenge.ui.team.ChallengeTeamPlaying;
import jalveno.challenge.ui.team.ChallengeTeamStart;
import jalveno.challenge.ui.team.ChallengeTeamStartCreateName;
import jalveno.challenge.ui.team.ChallengeTeamStartCreateNameSymbol;
import jalveno.challenge.ui.team.City;
import jalveno.challenge.ui.team.Province;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The team challenge: a trainer picks it from the team list, joins, creates a team with a name, a
 * symbol and a city, and joins it as a player with the city's access code.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void trainerCreatesATeamAndJoinsItWithAnAccessCode() throws Exception {
        JsonObject trainer = member("coach");
        // IsTrainer is set before signIn, so the signed-in account is a trainer.
        trainer.addProperty("IsTrainer", "1");
        signIn(trainer);
        JsonObject teamChallenge = challenge("TEAM");

        TeamChallengeList list = open(TeamChallengeList.class, new Intent(RuntimeEnvironment.getApplication(), TeamChallengeList.class));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        TestServer.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // The condition holds at once, so the call matters only for what await runs before
        // checking it, ahead of next() reading the started screen.
        TestServer.await(() -> true);
        ChallengeTeamDescription description = next(list, ChallengeTeamDescription.class);
        click(description, R.id.btnStart);
        clickInDialog(R.id.btn_confirm);
        TestServer.await(() -> member(teamChallenge, trainer) != null && description.isFinishing());
        ChallengeTeamStartCreateName create = next(description, ChallengeTeamStartCreateName.class);

        ((EditText) create.findViewById(R.id.etName)).setText("Lions");

        click(create, R.id.ivSymbol);
        clickInDialog(R.id.btnSymbol);
        ChallengeTeamStartCreateNameSymbol symbols = next(create, ChallengeTeamStartCreateNameSymbol.class);
        click(symbols, R.id.btnDone); // done before a symbol is picked: nothing to hand back yet
        assertFalse(symbols.isFinishing());
        GridView grid = (GridView) symbols.findViewById(R.id.gvStrength);
        // Choosing the grid's first symbol is what lets the second Done finish the screen with a
        // result.
        grid.performItemClick(null, 0, 0);
        click(symbols, R.id.btnDone);
        // Delivers the symbol back to the name screen, as returning from it would.
        giveResult(create, symbols);

        click(create, R.id.tvSelectCity);
        Province province = next(create, Province.class);
        ((ListView) province.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        City city = next(province, City.class);
        ((ListView) city.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The city screen finishes only after time passes, so the main looper is run one second
        // ahead before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(city.isFinishing());
        // Results are passed innermost first: the province screen gets the city, then hands its
        // own result to the name screen.
        giveResult(province, city);
        giveResult(create, province);

        click(create, R.id.btCreate);
        TestServer.await(() -> store().find("teams", "TeamName", "Lions") != null);
        JsonObject team = store().find("teams", "TeamName", "Lions");
        // The team row must name the trainer as creator and hold a .png symbol, the chosen
        // province and a city.
        assertEquals(Store.text(trainer, "UID"), Store.text(team, "TeamCreator"));
        assertTrue(Store.text(team, "TeamSymbol").endsWith(".png"));
        assertEquals("Shanghai", Store.text(team, "Province"));
        assertFalse(Store.text(team, "City").isEmpty());

        // the trainer also plays in the team, let in by an access code of the team's city
        JsonObject code = new JsonObject();
        // The code is tied to the team's city through CityGroup and starts with an empty UseDate.
        code.addProperty("CityGroup", Store.text(team, "City"));
        code.addProperty("AccessCode", "424242");
        code.addProperty("UseDate", "");
        store().insert("accessCodes", code);
        // the phone is turned on the start screen, which is built again from its saved state
        ChallengeTeamStart start = org.robolectric.Robolectric.buildActivity(ChallengeTeamStart.class, new Intent(RuntimeEnvironment.getApplication(),
                ChallengeTeamStart.class).putExtra("DATA", serverInfo("TEAM"))).setup().recreate().get();
        TestServer.settled();
        click(start, R.id.imgCheckJoin);
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.etCityAccessCode)).setText("424242");
        clickInDialog(R.id.btnSummit);
        TestServer.await(() -> Store.text(team, "TeamID").equals(Store.text(member(teamChallenge, trainer), "TeamID")));
        // Using the code must set UseDate to today in yyyy-MM-dd. The test reads the same object
        // it inserted, so the store is expected to update that row in place.
        assertEquals(today(), Store.text(code, "UseDate"));
    }

    /** A member who is no trainer, invited by a trainer, finds the invitation from the team list and joins with the code of the team's city. */
    @Test
    public void anInvitedMemberJoinsTheTrainersTeamWithAnAccessCode() throws Exception {
        JsonObject teamChallenge = challenge("TEAM");
        JsonObject trainer = member("trainer");
        trainer.addProperty("IsTrainer", "1");
        // The team is created in state TEAM_IN with the trainer. Its City is set on the returned
        // row afterwards and must match the code's CityGroup.
        JsonObject tigers = team(teamChallenge, "Tigers", "TEAM_IN", trainer);
        tigers.addProperty("City", "Pudong");
        JsonObject code = new JsonObject();
        code.addProperty("CityGroup", "Pudong");
        code.addProperty("AccessCode", "777777");
        code.addProperty("UseDate", "");
        store().insert("accessCodes", code);
        JsonObject user = member("invitee");
        invite(teamChallenge, Store.text(tigers, "TeamID"), user);
        // The invitee signs in only after the team, the code and the invitation exist.
        signIn(user);

        TeamChallengeList list = open(TeamChallengeList.class, new Intent(RuntimeEnvironment.getApplication(), TeamChallengeList.class));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        TestServer.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Here the list row leads to the start screen rather than to the description.
        ChallengeTeamStart start = next(list, ChallengeTeamStart.class);
        android.widget.ExpandableListView invitations = (android.widget.ExpandableListView) start.findViewById(R.id.lvInvitation);
        // The invitation list is grouped, so its one group must be expanded before its child rows
        // exist to click.
        TestServer.await(() -> invitations.getExpandableListAdapter() != null && invitations.getExpandableListAdapter().getGroupCount() == 1);
        invitations.expandGroup(0);
        TestServer.await(() -> invitations.getChildCount() > 0);
        invitations.getChildAt(0).findViewById(R.id.tvJoin).performClick();
        clickInDialog(R.id.btn_confirm);
        click(start, R.id.btnJoin);
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.etCityAccessCode)).setText("777777");
        clickInDialog(R.id.btnSummit);
        // member() can be null until the join completes, so it is checked before its TeamID is
        // compared.
        TestServer.await(() -> member(teamChallenge, user) != null && Store.text(tigers, "TeamID").equals(Store.text(member(teamChallenge, user), "TeamID")));
    }

    @Test
    public void teamRankingShowsTheUsersTeamFirstThenTheOthers() throws Exception {
        JsonObject teamChallenge = challenge("TEAM");
        JsonObject other = member("other");
        // The other team is created before the member signs in, so only Mine holds the signed-in
        // member.
        team(teamChallenge, "Others", "START_TM", other);
        JsonObject me = signIn("me");
        team(teamChallenge, "Mine", "START_TM", me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeTeamRanking.class)
                .putExtra("ChallengeID", Store.text(teamChallenge, "ChallengeID")).putExtra("ChallengeType", "BodyFatLost");
        ChallengeTeamRanking ranking = open(ChallengeTeamRanking.class, intent);
        android.widget.ExpandableListView myRow = (android.widget.ExpandableListView) ranking.findViewById(R.id.lv_challenge_ui_rank_me);
        android.widget.ExpandableListView others = (android.widget.ExpandableListView) ranking.findViewById(R.id.lv_challenge_ui_rank_list);
        // myRow holds the member's own team and others the rest, and both must have laid-out rows.
        TestServer.await(() -> myRow.getChildCount() > 0 && others.getChildCount() > 0);
        assertEquals("Mine", ((android.widget.TextView) myRow.getChildAt(0).findViewById(R.id.tvTeamName)).getText().toString());
        assertNotEquals("Mine", ((android.widget.TextView) others.getChildAt(0).findViewById(R.id.tvTeamName)).getText().toString());
        ((EditText) ranking.findViewById(R.id.et_search)).setText("Others");
        click(ranking, R.id.btn_search);
        TestServer.settled();
        // Searching for another team still leaves the member's own team in the top list.
        assertEquals("Mine", ((android.widget.TextView) myRow.getChildAt(0).findViewById(R.id.tvTeamName)).getText().toString());
    }

    @Test
    public void playingShowsTheTeamWithItsMembers() throws Exception {
        JsonObject mate = member("mate");
        JsonObject player = signIn("player");
        team(challenge("TEAM"), "Eagles", "START_TM", player, mate);
        ChallengeTeamPlaying playing = open(ChallengeTeamPlaying.class, serverInfo("TEAM"));
        android.widget.ExpandableListView members = (android.widget.ExpandableListView) playing.findViewById(R.id.lvMember);
        TestServer.await(() -> members.getChildCount() > 0);
        // One team group with two children, player and mate. Child view 0 is the group header that
        // carries the team name.
        assertEquals(1, members.getExpandableListAdapter().getGroupCount());
        assertEquals(2, members.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Eagles", ((android.widget.TextView) members.getChildAt(0).findViewById(R.id.tvTeamName)).getText().toString());
    }

    /** The playing screen, turned (built again from its saved state), shows its team again. */
    @Test
    public void theTurnedPlayingScreenShowsItsTeamAgain() throws Exception {
        team(challenge("TEAM"), "Hawks", "START_TM", signIn("turner"), member("wing"));
        ChallengeTeamPlaying turned = org.robolectric.Robolectric.buildActivity(ChallengeTeamPlaying.class, new Intent(RuntimeEnvironment
                .getApplication(), ChallengeTeamPlaying.class).putExtra("DATA", serverInfo("TEAM"))).setup().recreate().get();
        android.widget.ExpandableListView members = (android.widget.ExpandableListView) turned.findViewById(R.id.lvMember);
        TestServer.await(() -> members.getChildCount() > 0);
        assertEquals("Hawks", ((android.widget.TextView) members.getChildAt(0).findViewById(R.id.tvTeamName)).getText().toString());
    }

    /** The playing screen is left while a day's request fails (the phone is offline), and the failure comes in after. */
    @Test
    public void aDayThatFailsToLoadAfterThePlayingScreenIsLeft() throws Exception {
        team(challenge("TEAM"), "Owls", "START_TM", signIn("owl"), member("owlet"));
        org.robolectric.android.controller.ActivityController<ChallengeTeamPlaying> screen = org.robolectric.Robolectric.buildActivity(ChallengeTeamPlaying.class,
                new Intent(RuntimeEnvironment.getApplication(), ChallengeTeamPlaying.class).putExtra("DATA", serverInfo("TEAM"))).setup();
        TestServer.settled();
        // Clearing the active network makes the day request started by btn_prev fail. The screen
        // is destroyed right after, so the failure comes in once the screen is gone.
        shadowOf((ConnectivityManager) screen.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.get().findViewById(R.id.btn_prev).performClick();
        screen.pause().stop().destroy();
        // No assertion: the test passes if settling the late failure raises nothing.
        TestServer.settled();
    }

    private static String today() {
        // Same yyyy-MM-dd US-locale form as the access code's UseDate.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    /** Hands the result that the finished screen set back to the screen that started it for a result. */
    private static void giveResult(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // receiveResult matches the caller's pending request by intent. The finished screen's own
        // intent is the one the caller started.
        Intent started = finished.getIntent();
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        // As above, the always-true condition only lets await run its pass before the caller's
        // next step.
        TestServer.await(() -> true);
    }
}
