/*
 * Robolectric tests of group-to-group flows: sending and accepting an invitation between groups,
 * leaving a group, a turned team screen taking back the result of its invitation screen, turning
 * down an invitation, and screens opened with no invitation list. Each test builds its teams in
 * the shared store with team(), using TEAM_READY or TEAM_IN. It signs in the member whose screens
 * are under test, or switches to one with use(). The checks read store rows back: invitations,
 * each team's VsTeamID and members' TeamID.
 */
package challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupInvitation;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartCreateMember;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartTeam;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartVs;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartVsInvitation;
import jalveno.challenge.ui.grouptogroup.GroupToGroup_Start_Create_Member_Pager_A_View;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitationGroup;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Group against group: one group's leader invites another group, whose leader accepts the match. */
@RunWith(RobolectricTestRunner.class)
public class GroupToGroupChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void aGroupInvitesAnotherWhichAcceptsTheMatch() throws Exception {
        JsonObject group = challenge("GROUP");
        String id = Store.text(group, "ChallengeID");
        JsonObject bee = member("bee");
        // bee is only made a member, while ant is signed in, so the send screen below acts for
        // Ants.
        JsonObject bees = team(group, "Bees", "TEAM_READY", bee);
        JsonObject ant = signIn("ant");
        JsonObject ants = team(group, "Ants", "TEAM_READY", ant);

        // The send screen gets the challenge's type and id, with MAXSEND set to 1.
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), ChallengeSendInvitationGroup.class)
                .putExtra("MAXSEND", 1).putExtra("CHALLENGETYPE", "GROUP").putExtra("CHALLENGEID", id);
        ChallengeSendInvitationGroup send = open(ChallengeSendInvitationGroup.class, invite);
        ((EditText) send.findViewById(R.id.et_main_ui_joincreate_invitation_find_partner_input)).setText("Bees");
        click(send, R.id.btn_main_ui_joincreate_invitation_find_partner_search_button);
        ExpandableListView found = (ExpandableListView) send.findViewById(R.id.lv_main_ui_joincreate_invitation_find_partner_list);
        TestServer.await(() -> found.getChildCount() > 0);
        // Only the first found row is ticked before the invitation is sent.
        found.getChildAt(0).findViewById(R.id.cbCheck).performClick();
        click(send, R.id.btn_main_ui_joincreate_invitation_send);
        // The invitation must be stored against the Bees team's TeamID.
        TestServer.await(() -> store().find("invitations", "ToTeamID", Store.text(bees, "TeamID")) != null);
        TestServer.await(() -> found.getChildCount() == 0); // the sent team's row is gone, not left to be ticked again

        // From here the screens are opened for bee, the leader of the invited group.
        use(bee);
        ChallengeGroupToGroupStartVsInvitation invitations = open(ChallengeGroupToGroupStartVsInvitation.class, serverInfo("GROUP"));
        ExpandableListView list = (ExpandableListView) invitations.findViewById(R.id.lvInvitation);
        TestServer.await(() -> list.getChildCount() > 0);
        // The row title is the group name followed by its member count and the challenge's
        // maximum. For example, with MaxMemberCount 10 it reads "Ants(1/10)".
        assertEquals("Ants(1/" + Store.text(group, "MaxMemberCount") + ")", title(list)); // the inviting group, its size and the maximum
        list.getChildAt(0).findViewById(R.id.tvJoin).performClick();
        clickInDialog(R.id.btn_popup_twobutton_ok);
        // Accepting must pair the teams both ways: Bees' VsTeamID is awaited, then Ants' VsTeamID
        // is checked.
        TestServer.await(() -> Store.text(ants, "TeamID").equals(Store.text(bees, "VsTeamID")));
        assertEquals(Store.text(bees, "TeamID"), Store.text(ants, "VsTeamID"));

        ChallengeGroupToGroupStartVs vs = open(ChallengeGroupToGroupStartVs.class, serverInfo("GROUP"));
        ExpandableListView rival = (ExpandableListView) vs.findViewById(R.id.lvVsTeam);
        TestServer.await(() -> rival.getChildCount() > 0);
        assertEquals("Ants(1/" + Store.text(group, "MaxMemberCount") + ")", title(rival));
        vs.recreate(); // the phone is turned: the screen is built again from its saved state
        // No assertion follows, so the recreated screen only has to rebuild and settle without
        // throwing.
        TestServer.settled();
    }

    /** A member who is not the group's leader leaves it, and the leader stays. */
    @Test
    public void aMemberLeavesTheGroupAndItsLeaderStays() throws Exception {
        JsonObject group = challenge("GROUP");
        JsonObject ant = member("ant");
        JsonObject bee = signIn("bee");
        team(group, "Ants", "TEAM_IN", ant, bee);
        // The exit is pressed as bee, the signed-in second member, not as ant, who comes first in
        // the team.
        click(open(ChallengeGroupToGroupStartTeam.class, serverInfo("GROUP")), R.id.btnExit);
        TestServer.settled();
        // bee's membership stays, but its TeamID is now the empty string, while ant keeps a team.
        assertEquals("", Store.text(member(group, bee), "TeamID"));
        assertFalse(Store.text(member(group, ant), "TeamID").isEmpty());
    }

    /** The leader looks at the group's invitations, the phone is turned meanwhile, and Back returns to the group. */
    @Test
    public void theGroupScreenTurnedTakesBackItsInvitations() throws Exception {
        team(challenge("GROUP"), "Ants", "TEAM_IN", signIn("ant"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeGroupToGroupStartTeam.class).putExtra("DATA", serverInfo("GROUP"));
        ActivityController<ChallengeGroupToGroupStartTeam> screen = Robolectric.buildActivity(ChallengeGroupToGroupStartTeam.class, intent).setup();
        TestServer.settled();
        click(screen.get(), R.id.ivInvi);
        // The invitation screen is opened from the team screen's ivInvi, and pressing Back gives
        // it the result intent used below.
        ChallengeGroupToGroupInvitation invitations = next(screen.get(), ChallengeGroupToGroupInvitation.class);
        invitations.onBackPressed();
        Bundle saved = new Bundle(); // the team screen was turned meanwhile: it is built again from its saved state
        // This order (pause, stop, save state, destroy) is the one a configuration change follows,
        // so the saved bundle holds the screen's state.
        screen.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<ChallengeGroupToGroupStartTeam> turned = Robolectric.buildActivity(ChallengeGroupToGroupStartTeam.class, intent)
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        // The result is delivered to the rebuilt instance before it resumes, which matches where
        // Android delivers an activity result.
        shadowOf(turned.get()).receiveResult(new Intent(RuntimeEnvironment.getApplication(), ChallengeGroupToGroupInvitation.class),
                Activity.RESULT_OK, shadowOf(invitations).getResultIntent());
        turned.resume().visible();
        TestServer.settled();
        // The rebuilt screen must still list ant's team as exactly one group in lvMember.
        assertEquals(1, ((ExpandableListView) turned.get().findViewById(R.id.lvMember)).getExpandableListAdapter().getGroupCount());
    }

    /** The group's member page turns down the invitation that it lists. */
    @Test
    public void theMemberPageTurnsDownItsInvitation() throws Exception {
        JsonObject group = challenge("GROUP");
        JsonObject ants = team(group, "Ants", "TEAM_READY", member("ant"));
        JsonObject bees = team(group, "Bees", "TEAM_READY", signIn("bee"));
        JsonObject invitation = new JsonObject();
        // The invitation from Ants to Bees is inserted directly, with a fresh id, so the member
        // page has exactly one invitation at index 0.
        invitation.addProperty("InvitationID", "i" + store().nextId());
        invitation.addProperty("ChallengeID", Store.text(group, "ChallengeID"));
        invitation.addProperty("Kind", "TEAM");
        invitation.addProperty("TeamID", Store.text(ants, "TeamID"));
        invitation.addProperty("ToTeamID", Store.text(bees, "TeamID"));
        store().insert("invitations", invitation);
        ChallengeGroupToGroupStartCreateMember screen = open(ChallengeGroupToGroupStartCreateMember.class, serverInfo("GROUP"));
        // requestRejectInvitation(0) is called on each fragment of the pager page A type, which
        // turns down the single listed invitation.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof GroupToGroup_Start_Create_Member_Pager_A_View) ((GroupToGroup_Start_Create_Member_Pager_A_View) page).requestRejectInvitation(0);
        }
        TestServer.settled();
        // Turning down the invitation must remove its row addressed to Bees.
        assertNull(store().find("invitations", "ToTeamID", Store.text(bees, "TeamID")));
    }

    /** The invitation screens open for a group whose challenge info came without an invitation list. */
    @Test
    public void invitationScreensOpenWithoutAnInvitationList() throws Exception {
        team(challenge("GROUP"), "Bees", "TEAM_READY", signIn("bee"));
        ChallengeInfoVO info = serverInfo("GROUP");
        // With the invitation list set to null, both screens must open and show a count of 0.
        info.setInvitationList(null);
        assertEquals("Invitations: 0", text(open(ChallengeGroupToGroupStartVsInvitation.class, info), R.id.tvCompetitor));
        assertEquals("Invitations: 0", text(open(ChallengeGroupToGroupInvitation.class, info), R.id.tvCompetitor));
    }

    private static String title(ExpandableListView list) {
        // The title is read from the first visible child row of the list.
        return ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
    }
}
