package home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.popup.PopupLevelUpDialog;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashStarChallengeFragment;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard after sign-in: the pager of pages from the member data, the day's figures, the quests and the unread results. */
@RunWith(RobolectricTestRunner.class)
public class MainDashTest {
    static {
        TestServer.start();
    }

    @Test
    public void dashboardShowsTheMembersDayChallengesQuestsAndResults() {
        Context context = RuntimeEnvironment.getApplication();
        Store store = TestServer.store();
        JsonObject user = HomeSession.row("UID", "md1", "NickName", "Member md1", "TelHp", "13800000071", "Pwd", "pass1234", "Email", "md1@mail.example");
        HomeSession.member(user);
        store.insert("users", user);
        HomeSession.walk(store, "md1", 4000, 500);
        store.insert("quests", HomeSession.row("QuestID", "Q1", "UID", "md1", "QuestName", "Walk 10000 steps", "QuestType", "AUTO", "IconType", "EXERCISE", "AchieveRate", "45"));
        store.insert("quests", HomeSession.row("QuestID", "Q2", "UID", "md1", "QuestName", "Eat breakfast", "QuestType", "SELF", "IconType", "FOOD", "AchieveRate", ""));
        store.insert("challenges", HomeSession.row("ChallengeID", "S9", "ChallengeType", "SINGLE", "ChallengeTitle", "Autumn star",
                "StartDate", HomeSession.day(-2), "EndDate", HomeSession.day(27), "StepsGoal", "10000"));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "S9", "UID", "md1", "JoinState", "IN", "BodyFatLost", "-0.8"));
        store.insert("challenge_results", HomeSession.row("ResultID", "R1", "UID", "md1", "ResultType", "LEVELUP", "LevelUp", "2", "LinkURL", ""));
        HomeSession.launchedBefore(context);

        android.content.Intent open = HomeSession.signInThroughTheApp("13800000071", "pass1234");
        assertEquals(MainDashActivity.class.getName(), open.getComponent().getClassName());
        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class, open).setup().get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        HomeSession.frames();

        // Page 0: the day's figures and the quests.
        assertEquals("4500", ((TextView) dash.findViewById(R.id.tvMySteps)).getText().toString());
        assertEquals("10000", ((TextView) dash.findViewById(R.id.tvGoalSteps)).getText().toString());
        ListView quests = dash.findViewById(R.id.lv_main_ui_maindash_adapter_quest_list);
        assertEquals(2, quests.getAdapter().getCount());
        // Ticking off a quest of one's own is kept on the server.
        quests.performItemClick(quests.getAdapter().getView(1, null, quests), 1, 1);
        TestServer.await(() -> "true".equals(Store.text(store.find("quests", "QuestID", "Q2"), "IsAchieved")));

        // The unread level-up result pops up; OK marks it read.
        android.app.Dialog levelUp = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PopupLevelUpDialog) levelUp = d;
        assertTrue(levelUp != null && levelUp.isShowing());
        levelUp.findViewById(R.id.btnOk).performClick();
        TestServer.await(() -> store.find("challenge_results", "ResultID", "R1") == null);

        // Page 2 is the star challenge, loaded from the server when it is selected.
        pager.setCurrentItem(2);
        HomeSession.frames();
        TestServer.await(() -> "Autumn star".equals(title(dash)));

        // A photo notice, picked on the notices screen, goes through the challenge page to the star
        // challenge and opens it on its photo tab.
        pager.setCurrentItem(0);
        dash.findViewById(R.id.rlNotice).performClick();
        android.content.Intent notices = shadowOf(dash).getNextStartedActivity();
        assertEquals(com.bravimex.accl.bodykey.ui.notification.Notification.class.getName(), notices.getComponent().getClassName());
        shadowOf(dash).receiveResult(notices, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("MODE", "SINGLE"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        android.content.Intent[] playing = new android.content.Intent[1];
        TestServer.await(() -> (playing[0] = shadowOf(dash).getNextStartedActivity()) != null);
        assertEquals(jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying.class.getName(), playing[0].getComponent().getClassName());
        assertEquals("1", playing[0].getStringExtra("GOTOPHOTO"));
        assertEquals(2, pager.getCurrentItem());
    }

    private static String title(MainDashActivity dash) {
        for (android.support.v4.app.Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainDashStarChallengeFragment && f.getView() != null) {
                return ((TextView) f.getView().findViewById(R.id.tv_main_ui_maindash_adapter_title)).getText().toString();
            }
        }
        return "";
    }
}
