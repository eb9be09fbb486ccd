/*
 * Checks three smaller challenge screens against rows seeded in the test server's store: criteria
 * values, sent invitations and the city challenge list. The first two tests open their screens
 * directly with the extras the screens read. The third reaches its list from the dashboard's
 * challenge page. Each test then checks what the store holds after a click, or what the list rows
 * show.
 */
package challenge;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashChallengeFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoDashboadVO;
import jalveno.challenge.ui.challenge_edit_criteria_value.ChallengeEditCriteriaValue;
import jalveno.challenge.ui.city_challenge.CityChallengeList;
import jalveno.challenge.ui.inbitation.ChallengeWaitInvitation;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** The smaller screens of a match: its criteria values, the invitations it has sent, and the city challenges. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeListsTest {
    static {
        TestServer.start();
    }

    @Test
    public void criteriaValuesOutOfRangeAreRefusedAndOthersSaved() throws Exception {
        // A signed-in member alone in a team with the join state TEAM_IN, and that member's row in
        // the challenge.
        JsonObject user = signIn("scale");
        JsonObject one = challenge("ONE");
        team(one, "solo", "TEAM_IN", user);
        JsonObject member = member(one, user);
        // The extras the screen reads: the ids, the ranking type and the unit, turned into a
        // ChallengeInfoDashboadVO by Gson.
        JsonObject dashboard = new JsonObject();
        dashboard.addProperty("ChallengeID", Store.text(one, "ChallengeID"));
        dashboard.addProperty("TeamID", Store.text(member, "TeamID"));
        dashboard.addProperty("RankingType", "WT_LOSS");
        dashboard.addProperty("Unit", "KG");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeEditCriteriaValue.class)
                .putExtra("CHALLENGE_TYPE", "ONE").putExtra("CHALLENGE_DATA", new Gson().fromJson(dashboard, ChallengeInfoDashboadVO.class));
        ChallengeEditCriteriaValue edit = open(ChallengeEditCriteriaValue.class, intent);

        ((EditText) edit.findViewById(R.id.etStartValue)).setText("300");
        ((EditText) edit.findViewById(R.id.etCurrentValue)).setText("78");
        click(edit, R.id.btnSaveCriteriaValue);
        // A start value of 300 is refused, so the member's row still has no StartValue after the
        // click.
        assertNull(Store.text(member, "StartValue"));

        ((EditText) edit.findViewById(R.id.etStartValue)).setText("80");
        // Only the start value changes. 80 is accepted, and the current value 78 typed earlier is
        // saved with it.
        click(edit, R.id.btnSaveCriteriaValue);
        TestServer.await(() -> "80".equals(Store.text(member, "StartValue")));
        assertEquals("78", Store.text(member, "CurrentValue"));
    }

    @Test
    public void sentInvitationsWaitUntilCancelled() throws Exception {
        // The guest exists only on the server. The signed-in host's team sends it a member
        // invitation.
        JsonObject guest = member("guest");
        JsonObject host = signIn("hostess");
        JsonObject one = challenge("ONE");
        team(one, "host", "TEAM_IN", host);
        JsonObject member = member(one, host);
        invite(one, Store.text(member, "TeamID"), guest);

        // This screen reads its type and id under the keys CHALLENGETYPE and CHALLENGEID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeWaitInvitation.class)
                .putExtra("CHALLENGETYPE", "ONE").putExtra("CHALLENGEID", Store.text(one, "ChallengeID"));
        ChallengeWaitInvitation wait = open(ChallengeWaitInvitation.class, intent);
        ListView list = (ListView) wait.findViewById(R.id.lv_main_ui_joincreate_invitation_find_partner_list);
        TestServer.await(() -> list.getChildCount() == 1);
        assertEquals("guest", text(list.getChildAt(0), R.id.tvNickName));
        list.getChildAt(0).findViewById(R.id.tvCancel).performClick();
        // The cancel counts only once the server has deleted the invitation addressed to the
        // guest.
        TestServer.await(() -> store().find("invitations", "ToUID", Store.text(guest, "UID")) == null);
    }

    @Test
    public void theCityListShowsTheCityChallenges() throws Exception {
        MainDashActivity dash = dashboard(member("citizen")).get(); // in no city challenge: the city tile opens the list
        // Clicking the city tile starts CityChallengeList, which next picks out from the screens
        // the dashboard started.
        page(dash, MainDashChallengeFragment.class).getView().findViewById(R.id.ivCity).performClick();
        CityChallengeList list = next(dash, CityChallengeList.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        TestServer.await(() -> rows.getChildCount() == 1);
        // The server's CITY challenge, against which the single row is checked.
        JsonObject city = challenge("CITY");
        assertEquals(Store.text(city, "ChallengeTitle"), text(rows.getChildAt(0), R.id.tvChallengeTitle));
        // The period text is the resource string with its two placeholders replaced by the start
        // and end dates, written yyyy.MM.dd instead of the store's yyyy-MM-dd.
        assertEquals(list.getString(R.string.bodykey_city_challenge_2).replace("#START_DATE#", Store.text(city, "StartDate").replace('-', '.'))
                .replace("#END_DATE#", Store.text(city, "EndDate").replace('-', '.')), text(rows.getChildAt(0), R.id.tvChallengePeriod));
    }

    /**
     * Reads a row's TextView with this id as plain text.
     */
    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
