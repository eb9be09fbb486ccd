/*
 * Robolectric tests that drive the community challenge screens against the test server started in
 * the static block, then check the server's store for the rows those screens should write. The
 * first test joins through the description screen, fills in the create form and follows it to the
 * team screen. The second rebuilds the start screen as a turned phone would, then taps its like.
 * Both tests look up memberships and likes by the user that signIn returns.
 */
package challenge;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.ui.community.ChallengeCommunityDescription;
import jalveno.challenge.ui.community.ChallengeCommunityStart;
import jalveno.challenge.ui.community.ChallengeCommunityStartCreate;
import jalveno.challenge.ui.community.ChallengeCommunityStartTeam;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** The community challenge: join, create a community with its size, measure and unit, and see its team screen. */
@RunWith(RobolectricTestRunner.class)
public class CommunityChallengeTest {
    static {
        // A static initializer runs when the class is loaded, so the server is up before any test
        // method in this class runs.
        TestServer.start();
    }

    @Test
    public void joinAndCreateACommunity() throws Exception {
        JsonObject user = signIn("host");
        JsonObject community = challenge("COMMUNITY");
        ChallengeCommunityDescription description = open(ChallengeCommunityDescription.class, info(community));
        click(description, R.id.btnStart);
        clickInDialog(R.id.btn_confirm);
        ChallengeCommunityStart start = next(description, ChallengeCommunityStart.class);
        // After the confirm dialog, the store must hold a membership row that ties this user to
        // the community challenge.
        assertNotNull(member(community, user));

        click(start, R.id.btnOk);
        ChallengeCommunityStartCreate create = next(start, ChallengeCommunityStartCreate.class);
        ((EditText) create.findViewById(R.id.etName)).setText("Runner");
        ((EditText) create.findViewById(R.id.etPax)).setText("20");
        // These two taps choose options on the create form before Next submits it.
        click(create, R.id.tvPercent);
        click(create, R.id.tvWeightLoss);
        click(create, R.id.btNext);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        // The condition needs both the stored team and the create screen finishing, so the lookups
        // below see the team the screen saved.
        TestServer.await(() -> store().find("teams", "TeamName", "Runner") != null && create.isFinishing());
        JsonObject team = store().find("teams", "TeamName", "Runner");
        // The "20" typed into the pax field must come back as the team's MaxMemberCount, compared
        // as text.
        assertEquals("20", Store.text(team, "MaxMemberCount"));
        // The creator's membership must carry the new team's TeamID, which shows the creator was
        // placed in the team.
        assertEquals(Store.text(team, "TeamID"), Store.text(member(community, user), "TeamID"));
        JsonObject like = new JsonObject(); // meanwhile another member likes the challenge
        like.addProperty("ChallengeID", Store.text(community, "ChallengeID"));
        like.addProperty("UID", Store.text(member("fan"), "UID"));
        store().insert("challengeLikes", like);
        // The expected count is read from the store rather than fixed, so likes already stored for
        // this challenge by other tests are counted too. For example, one earlier like plus this
        // one gives "2".
        String likes = String.valueOf(store().where("challengeLikes", l -> Store.text(like, "ChallengeID").equals(Store.text(l, "ChallengeID"))).size());
        // the description tab is rebuilt with the info that the team screen fetches on resume
        assertEquals(likes, text(next(create, ChallengeCommunityStartTeam.class), R.id.tvLike));
    }

    /** The phone is turned on the start screen; the like tapped on its description tab is stored for the challenge. */
    @Test
    public void aLikeOnATurnedStartScreenIsStoredForTheChallenge() throws Exception {
        JsonObject user = signIn("turner");
        // The start screen gets the server-built info for the running community challenge under
        // the DATA extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeCommunityStart.class).putExtra("DATA", serverInfo("COMMUNITY"));
        // recreate() rebuilds the activity after setup(), and get() returns the new instance, so
        // the tap below reaches the turned screen.
        ChallengeCommunityStart start = Robolectric.buildActivity(ChallengeCommunityStart.class, intent).setup().recreate().get();
        TestServer.settled();
        click(start, R.id.tvLike);
        TestServer.settled();
        String id = Store.text(challenge("COMMUNITY"), "ChallengeID");
        // Exactly one like row for this user and challenge is expected. Zero would mean the turned
        // screen lost the tap, and two would mean it sent the tap twice.
        assertEquals(1, store().where("challengeLikes", l -> id.equals(Store.text(l, "ChallengeID")) && Store.text(user, "UID").equals(Store.text(l, "UID"))).size());
    }
}
