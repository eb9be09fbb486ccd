package challenge;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartVsInvitation;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitationGroup;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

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
        JsonObject bee = signIn("bee");
        JsonObject bees = team(group, bee, "Bees");
        JsonObject ant = signIn("ant");
        JsonObject ants = team(group, ant, "Ants");

        Intent invite = new Intent(RuntimeEnvironment.getApplication(), ChallengeSendInvitationGroup.class)
                .putExtra("MAXSEND", 1).putExtra("CHALLENGETYPE", "GROUP").putExtra("CHALLENGEID", id);
        ChallengeSendInvitationGroup send = open(ChallengeSendInvitationGroup.class, invite);
        ((EditText) send.findViewById(R.id.et_main_ui_joincreate_invitation_find_partner_input)).setText("Bees");
        click(send, R.id.btn_main_ui_joincreate_invitation_find_partner_search_button);
        ExpandableListView found = (ExpandableListView) send.findViewById(R.id.lv_main_ui_joincreate_invitation_find_partner_list);
        TestServer.await(() -> found.getChildCount() > 0);
        found.getChildAt(0).findViewById(R.id.cbCheck).performClick();
        click(send, R.id.btn_main_ui_joincreate_invitation_send);
        TestServer.await(() -> store().find("invitations", "ToTeamID", Store.text(bees, "TeamID")) != null);

        use(bee);
        ChallengeGroupToGroupStartVsInvitation invitations = open(ChallengeGroupToGroupStartVsInvitation.class, serverInfo("GROUP"));
        ExpandableListView list = (ExpandableListView) invitations.findViewById(R.id.lvInvitation);
        TestServer.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.tvJoin).performClick();
        clickInDialog(R.id.btn_popup_twobutton_ok);
        TestServer.await(() -> Store.text(ants, "TeamID").equals(Store.text(bees, "VsTeamID")));
        assertEquals(Store.text(bees, "TeamID"), Store.text(ants, "VsTeamID"));
    }

    /** A ready group of one: its leader in the challenge and in the team. */
    private static JsonObject team(JsonObject challenge, JsonObject leader, String name) {
        JsonObject team = new JsonObject();
        team.addProperty("TeamID", "g" + store().nextId());
        team.addProperty("ChallengeID", Store.text(challenge, "ChallengeID"));
        team.addProperty("TeamName", name);
        team.addProperty("TeamCreator", Store.text(leader, "UID"));
        team.addProperty("Ready", "true");
        store().insert("teams", team);
        JsonObject m = new JsonObject();
        m.addProperty("ChallengeID", Store.text(challenge, "ChallengeID"));
        m.addProperty("UID", Store.text(leader, "UID"));
        m.addProperty("TeamID", Store.text(team, "TeamID"));
        m.addProperty("JoinState", "TEAM_READY");
        store().insert("challengeMembers", m);
        return team;
    }
}
