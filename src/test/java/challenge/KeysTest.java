/*
 * Exercises key missions end to end. Today's walk total and today's inbody row are inserted for
 * the signed-in walker. The mission list must then show two missions with the second complete, and
 * claiming the first must write a keys row. The key history must show one month worth 2 keys, and
 * the key ranking must show the walker with score 2 and record a like when the rival's row is
 * clicked. The rival member exists so the ranking has another row to like.
 */
package challenge;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.ui.key_history.MyKeyHistoryActivity;
import jalveno.challenge.ui.rank.KeyLevelRanking;
import jalveno.challenge.ui.rank.MykeyListActivity;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** Keys: a reached mission gives its keys, the key history shows them, and the key ranking ranks and likes by them. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    static {
        TestServer.start();
    }

    @Test
    public void missionKeysShowInTheHistoryAndTheRanking() throws Exception {
        JsonObject rival = member("rival");
        JsonObject walker = signIn("walker");
        // Month is stored one-based, hence the +1 on Calendar's zero-based MONTH.
        java.util.Calendar now = java.util.Calendar.getInstance();
        JsonObject walk = new JsonObject(); // the band's day total of today
        walk.addProperty("UID", Store.text(walker, "UID"));
        walk.addProperty("Year", String.valueOf(now.get(java.util.Calendar.YEAR)));
        walk.addProperty("Month", String.valueOf(now.get(java.util.Calendar.MONTH) + 1));
        walk.addProperty("Day", String.valueOf(now.get(java.util.Calendar.DAY_OF_MONTH)));
        walk.addProperty("Minute", "-1");
        walk.addProperty("Walk", "9000");
        walk.addProperty("Run", "0");
        store().insert("walk", walk);
        JsonObject inbody = new JsonObject(); // an InBody test of today, as the InBody screens upload it
        inbody.addProperty("UID", Store.text(walker, "UID"));
        // Datetimes is today's date in yyyyMMdd followed by a fixed time of day, so the test falls
        // on today.
        inbody.addProperty("Datetimes", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(now.getTime()) + "073000");
        store().insert("inbody", inbody);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MykeyListActivity.class);
        MykeyListActivity missions = open(MykeyListActivity.class, start);
        ListView list = (ListView) missions.findViewById(R.id.listView);
        // Waits for both mission rows to be laid out, since the checks below read child views, not
        // adapter items.
        TestServer.await(() -> list.getChildCount() == 2);
        assertEquals(android.view.View.VISIBLE, list.getChildAt(1).findViewById(R.id.completeGroup).getVisibility()); // the InBody mission is reached
        assertEquals(100, ((android.widget.ProgressBar) list.getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        // Clicking the first mission's group is what claims its keys. The wait ends once any keys
        // row exists for the walker.
        list.getChildAt(0).findViewById(R.id.ly_group).performClick();
        TestServer.await(() -> store().find("keys", "UID", Store.text(walker, "UID")) != null);

        MyKeyHistoryActivity history = open(MyKeyHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyKeyHistoryActivity.class));
        RecyclerView months = (RecyclerView) history.findViewById(R.id.recyclerView);
        TestServer.await(() -> months.getChildCount() == 1);
        // The month's value may carry a leading plus sign, which is stripped before comparing with
        // 2.
        assertEquals("2", ((TextView) months.getChildAt(0).findViewById(R.id.tvKeyValue)).getText().toString().replace("+", ""));

        KeyLevelRanking ranking = open(KeyLevelRanking.class, new Intent(RuntimeEnvironment.getApplication(), KeyLevelRanking.class));
        TestServer.await(() -> "walker".equals(text(ranking, R.id.tvMyName)));
        assertEquals("2", text(ranking, R.id.tvMyScore));
        ListView others = (ListView) ranking.findViewById(R.id.lv_challenge_ui_rank_list);
        TestServer.await(() -> others.getAdapter() != null && others.getAdapter().getCount() > 0);
        int at = 0;
        while (!"rival".equals(((jalveno.challenge.base.vo.KeyRankVO) others.getAdapter().getItem(at)).getNickName())) at++;
        others.performItemClick(null, at, at);
        // The like is recorded as a userLikes row whose LikeUID is the liked rival's UID.
        TestServer.await(() -> store().find("userLikes", "LikeUID", Store.text(rival, "UID")) != null);
    }
}
