/*
 * Checks three history screens against rows put straight into the stub server's store. The store
 * holds one single challenge the signed-in member joined, five days of three meals from its start
 * date, and two body uploads. History must page exactly one body-key challenge and no one-to-one
 * ones. ChallengeHistory must list that challenge with its start date and a rank out of the member
 * count, and show the no-data text under a filter. AttendHistory must mark the first week only.
 * Each screen loads asynchronously, so every check waits on TestServer.await before reading views.
 */
package challenge;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jalveno.challenge.R;
import jalveno.challenge.ui.attend.AttendHistory;
import jalveno.challenge.ui.challenge_history.ChallengeHistory;
import jalveno.challenge.ui.history.History;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** The histories: the challenges a member took part in, by kind and in one list, and the attendance by week. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    static {
        // Runs once when the class loads, so the stub server is up before any test opens a screen.
        TestServer.start();
    }

    @Test
    public void historiesShowTheMembersChallengesAndAttendance() throws Exception {
        JsonObject user = signIn("historian");
        JsonObject single = challenge("SINGLE");
        String id = Store.text(single, "ChallengeID");
        JsonObject member = new JsonObject();
        member.addProperty("ChallengeID", id);
        member.addProperty("UID", Store.text(user, "UID"));
        member.addProperty("JoinState", "START");
        // The membership row is written directly instead of through the join screens, already in
        // JoinState START.
        store().insert("challengeMembers", member);
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Store.text(single, "StartDate")));
        // Covers five consecutive days from the challenge's StartDate with three 500 kcal meals
        // each, fifteen food_diary rows in all. The day is advanced in the loop header after each
        // inner pass.
        for (int i = 0; i < 5; i++, day.add(Calendar.DATE, 1)) {
            for (String meal : new String[]{"B", "N", "D"}) { // the three meals the food diary uploaded
                JsonObject food = new JsonObject();
                food.addProperty("UID", Store.text(user, "UID"));
                food.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
                food.addProperty("MealTime", meal);
                food.addProperty("FoodKcal", "500");
                store().insert("food_diary", food);
            }
        }

        uploaded(user, -6, 3000, "80.0", "30.0", 0); // a loss of 4 % body fat ranks the historian first
        uploaded(user, -1, 3000, "79.0", "26.0", 0);
        History history = open(History.class, new Intent(RuntimeEnvironment.getApplication(), History.class));
        ViewPager bodykey = (ViewPager) history.findViewById(R.id.vp_challenge_ui_history_bodykey_challenge);
        // The pager's count is polled because its list arrives from the server after the screen
        // opens.
        TestServer.await(() -> bodykey.getAdapter().getCount() == 1);
        assertEquals(0, ((ViewPager) history.findViewById(R.id.vp_challenge_ui_history_one_to_one)).getAdapter().getCount());

        ChallengeHistory list = open(ChallengeHistory.class, new Intent(RuntimeEnvironment.getApplication(), ChallengeHistory.class));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The adapter may still be null right after opening, hence the null check before the
        // count.
        TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The row is built from the adapter directly, so its texts can be read whether or not the
        // ListView has laid it out.
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's texts show the figures that fill their markers: the start date and the rank.
        assertTrue(((TextView) row.findViewById(R.id.tvDate)).getText().toString().contains(Store.text(single, "StartDate").replace('-', '.')));
        String rank = ((TextView) row.findViewById(R.id.tvRank)).getText().toString();
        // total is the challenge's member count in the store, which the rank text must contain.
        // The text must also differ from the bodykey_challenge_history_10 string.
        String total = String.valueOf(store().where("challengeMembers", m -> id.equals(Store.text(m, "ChallengeID"))).size());
        assertTrue(rank.contains(total) && !rank.equals(list.getString(R.string.bodykey_challenge_history_10)));
        ((Spinner) list.findViewById(R.id.spChallengeFilter)).setSelection(3); // community only: none
        TestServer.await(() -> list.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);

        Intent attendIntent = new Intent(RuntimeEnvironment.getApplication(), AttendHistory.class)
                .putExtra("CHALLENGE_ID", id).putExtra("SELECTED_UID", Store.text(user, "UID"));
        AttendHistory attend = open(AttendHistory.class, attendIntent);
        // Five days of meals from the start date are expected to select the one-week tile and
        // leave the two-week tile unselected.
        TestServer.await(() -> attend.findViewById(R.id.layout1WeeksNew).isSelected());
        assertFalse(attend.findViewById(R.id.layout2WeeksNew).isSelected());
    }
}
