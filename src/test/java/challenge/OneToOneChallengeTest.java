/*
 * Drives a one-to-one challenge through two accounts against the stub server. alice joins from the
 * description, creates the match, and invites bob, found by nickname. bob then joins the same
 * challenge and accepts, which must put both members into one team. Back as alice, the match
 * screen starts the challenge, and both players must show on the playing screen. The join helper
 * shares the description-to-start path between the two members. The second test checks that the
 * playing screen, rebuilt from saved state, still names both players.
 */
package challenge;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.challenge_create.ChallengeCreate;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitation;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneDescription;
import jalveno.challenge.ui.onetoone.ChallengeOneToOnePlaying;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStart;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStartCreate;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** One-to-one: join, create the match, invite a member, the member accepts, the match starts. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void createInviteAcceptAndStart() throws Exception {
        JsonObject bob = member("bob");
        JsonObject alice = signIn("alice");
        JsonObject one = challenge("ONE");
        String id = Store.text(one, "ChallengeID");

        ChallengeOneToOneStart start = join(one, alice);
        click(start, R.id.btnOk);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        ChallengeCreate create = next(start, ChallengeCreate.class);
        click(create, R.id.btnNext);
        // Creating the match must add a teams row for this challenge and close the create screen
        // before its successor is taken.
        TestServer.await(() -> !store().where("teams", t -> id.equals(Store.text(t, "ChallengeID"))).isEmpty() && create.isFinishing());
        next(create, ChallengeOneToOneStartCreate.class);

        // The invitation screen is opened directly with its extras: the send limit, the challenge
        // kind and the challenge's ID.
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), ChallengeSendInvitation.class)
                .putExtra("MAXSEND", 10).putExtra("CHALLENGETYPE", "ONE").putExtra("CHALLENGEID", id);
        ChallengeSendInvitation send = open(ChallengeSendInvitation.class, invite);
        ((EditText) send.findViewById(R.id.et_main_ui_joincreate_invitation_find_partner_input)).setText("bob");
        click(send, R.id.btn_main_ui_joincreate_invitation_find_partner_search_button);
        RecyclerView found = (RecyclerView) send.findViewById(R.id.recyclerView);
        // Waits for one search result in the adapter and one laid-out row, because that row's view
        // is clicked next.
        TestServer.await(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).findViewById(R.id.ll_item).performClick();
        click(send, R.id.btn_main_ui_joincreate_invitation_send);
        TestServer.await(() -> store().find("invitations", "ToUID", Store.text(bob, "UID")) != null);

        // The screens that follow act for bob until use(alice) switches back.
        use(bob);
        ChallengeOneToOneStart bobStart = join(one, bob);
        ListView invitations = (ListView) bobStart.findViewById(R.id.lvInvitation);
        TestServer.await(() -> invitations.getAdapter().getCount() == 1 && invitations.getChildCount() == 1);
        invitations.getChildAt(0).findViewById(R.id.tvJoin).performClick();
        clickInDialog(R.id.btn_popup_twobutton_ok);
        // Accepting succeeds when the two membership rows carry the same TeamID.
        TestServer.await(() -> Store.text(member(one, alice), "TeamID").equals(Store.text(member(one, bob), "TeamID")));

        use(alice);
        // before is fetched ahead of the like below, so the count shown can only match if the
        // screen loads the info itself.
        ChallengeInfoVO before = serverInfo("ONE");
        JsonObject like = store().insert("challengeLikes", new JsonObject()); // bob likes the challenge meanwhile
        like.addProperty("ChallengeID", id);
        like.addProperty("UID", Store.text(bob, "UID"));
        ChallengeOneToOneStartCreate match = open(ChallengeOneToOneStartCreate.class, before);
        // the description tab shows the info fetched on resume
        assertEquals(String.valueOf(store().where("challengeLikes", l -> id.equals(Store.text(l, "ChallengeID"))).size()), text(match, R.id.tvLike));
        View startButton = match.findViewById(R.id.btnStart);
        // The button may start disabled, so the click waits until it is enabled.
        TestServer.await(startButton::isEnabled);
        startButton.performClick();
        // Starting must move bob's membership to START_TM and close the match screen.
        TestServer.await(() -> "START_TM".equals(Store.text(member(one, bob), "JoinState")) && match.isFinishing());

        ChallengeOneToOnePlaying playing = open(ChallengeOneToOnePlaying.class, serverInfo("ONE"));
        TestServer.await(() -> "alice".equals(text(playing, R.id.tvNickName)) && "bob".equals(text(playing, R.id.tvNickName2)));
        playing.recreate(); // the phone is turned: the screen is built again from its saved state
        // No assertion follows: the test passes if rebuilding and settling raise nothing.
        TestServer.settled();
    }

    /** The match screen, turned (built again from its saved state), shows both players again. */
    @Test
    public void theTurnedMatchShowsBothPlayers() throws Exception {
        JsonObject bob = member("bob");
        team(challenge("ONE"), "pair", "START_TM", signIn("alice"), bob);
        // setup() runs the activity through create to resume, and recreate() rebuilds it through
        // its saved state before the checks.
        ChallengeOneToOnePlaying turned = Robolectric.buildActivity(ChallengeOneToOnePlaying.class, new Intent(RuntimeEnvironment
                .getApplication(), ChallengeOneToOnePlaying.class).putExtra("DATA", serverInfo("ONE"))).setup().recreate().get();
        TestServer.settled();
        assertEquals("alice", text(turned, R.id.tvNickName));
        assertEquals("bob", text(turned, R.id.tvNickName2));
    }

    /** The member joins from the description and lands on the start screen. */
    private static ChallengeOneToOneStart join(JsonObject challenge, JsonObject user) throws Exception {
        ChallengeOneToOneDescription description = open(ChallengeOneToOneDescription.class, info(challenge));
        click(description, R.id.btnStart);
        clickInDialog(R.id.btn_confirm);
        // Joining must both write the membership and close the description. next() then takes the
        // start screen the description launched.
        TestServer.await(() -> member(challenge, user) != null && description.isFinishing());
        return next(description, ChallengeOneToOneStart.class);
    }
}
