/*
 * Drives the dashboard against the in-process test server in three scenarios. The first seeds a
 * member with a walk, two quests, a joined star challenge, an unread level-up result and a food,
 * then signs in through the app's screens and runs the first-launch download. It then follows the
 * day's figures, ticking a quest, the level-up popup, the star page, a photo notice and a
 * food-diary entry until each change shows in the server store or on screen. The second checks
 * goals changed on the server after a second sign-in. The third checks that the star page is
 * rebuilt after the activity is recreated. Every step polls a condition with TestServer.await
 * rather than reading the screen at once.
 */
package home;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.popup.PopupLevelUpDialog;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashStarChallengeFragment;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        Store store = TestServer.store();
        HomeSession.member("md1");
        HomeSession.walk(store, "md1", 4000, 500);
        store.insert("quests", HomeSession.row("QuestID", "Q1", "UID", "md1", "QuestName", "Walk 10000 steps", "QuestType", "AUTO", "IconType", "EXERCISE", "AchieveRate", "45"));
        // Q2 is a SELF quest with an empty AchieveRate, so it is the one ticked off by hand below.
        // Q1 is AUTO and already has a rate.
        store.insert("quests", HomeSession.row("QuestID", "Q2", "UID", "md1", "QuestName", "Eat breakfast", "QuestType", "SELF", "IconType", "FOOD", "AchieveRate", ""));
        store.insert("challenges", HomeSession.row("ChallengeID", "S9", "ChallengeType", "SINGLE", "ChallengeTitle", "Autumn star",
                "StartDate", HomeSession.day(-2), "EndDate", HomeSession.day(27), "StepsGoal", "10000"));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "S9", "UID", "md1", "JoinState", "IN", "BodyFatLost", "-0.8"));
        // An unread LEVELUP result, which should pop up on the dashboard. Its disappearance from
        // the store later shows it was marked read.
        store.insert("challenge_results", HomeSession.row("ResultID", "R1", "UID", "md1", "ResultType", "LEVELUP", "LevelUp", "2", "LinkURL", ""));
        store.insert("foods", HomeSession.row("FoodName", "Apple", "UnitDetail", "1 piece", "SN", "7", "FoodCode", "F7", "FoodGroup", "1", "Category", "1",
                "DBVersion", "1", "UnitFac", "1", "Unit", "piece", "Weight", "150", "Kcal", "80", "Car", "20", "Pro", "1", "Fat", "0", "UpdateDate", "2026-01-01"));

        android.content.Intent open = HomeSession.signIn("md1");
        assertEquals(MainDashActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MainDashActivity> controller = Robolectric.buildActivity(MainDashActivity.class, open).setup();
        MainDashActivity dash = controller.get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        // The pager is filled only after the member data arrive. Three pages are expected, with
        // the star challenge at index 2.
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // firstLaunch deals with the download screen the dashboard starts and takes the following
        // tutorial intent off the queue, so the later getNextStartedActivity calls see only what
        // the test triggers.
        HomeSession.firstLaunch(dash);
        HomeSession.frames();

        // Page 0: the day's figures and the quests.
        assertEquals("4500", ((TextView) dash.findViewById(R.id.tvMySteps)).getText().toString());
        // The 4500 asserted above is the seeded walk of 4000 plus the run of 500. The goal of
        // 10000 is the member row's StepsGoal.
        assertEquals("10000", ((TextView) dash.findViewById(R.id.tvGoalSteps)).getText().toString());
        ListView quests = dash.findViewById(R.id.lv_main_ui_maindash_adapter_quest_list);
        assertEquals(2, quests.getAdapter().getCount());
        // Ticking off a quest of one's own is kept on the server.
        quests.performItemClick(quests.getAdapter().getView(1, null, quests), 1, 1);
        TestServer.await(() -> "true".equals(Store.text(store.find("quests", "QuestID", "Q2"), "IsAchieved")));

        // The unread level-up result pops up; OK marks it read.
        android.app.Dialog levelUp = null;
        // Keeps the PopupLevelUpDialog from the shown list, since other dialogs may be in that
        // list as well.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PopupLevelUpDialog) levelUp = d;
        assertTrue(levelUp != null && levelUp.isShowing());
        levelUp.findViewById(R.id.btnOk).performClick();
        // Marking the result read is seen in the store as the R1 row being gone.
        TestServer.await(() -> store.find("challenge_results", "ResultID", "R1") == null);

        // Page 2 is the star challenge, loaded from the server when it is selected.
        pager.setCurrentItem(2);
        HomeSession.frames();
        // The title is read from the star-challenge fragment's view, which exists only once that
        // page has been built and loaded.
        TestServer.await(() -> "Autumn star".equals(title(dash)));

        // A photo notice, picked on the notices screen, goes through the challenge page to the star
        // challenge and opens it on its photo tab.
        pager.setCurrentItem(0);
        dash.findViewById(R.id.rlNotice).performClick();
        android.content.Intent notices = shadowOf(dash).getNextStartedActivity();
        assertEquals(com.bravimex.accl.bodykey.ui.notification.Notification.class.getName(), notices.getComponent().getClassName());
        // Plays the notices screen handing back MODE SINGLE, as a photo notice does, without
        // running that screen here.
        shadowOf(dash).receiveResult(notices, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("MODE", "SINGLE"));
        // Advances the main looper by 1600 ms, so that work the dashboard posts with a delay after
        // the result can run before the wait below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        android.content.Intent[] playing = new android.content.Intent[1];
        TestServer.await(() -> (playing[0] = shadowOf(dash).getNextStartedActivity()) != null);
        assertEquals(jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying.class.getName(), playing[0].getComponent().getClassName());
        // GOTOPHOTO "1" asks for the photo tab. The pager must also be left on the star page,
        // index 2.
        assertEquals("1", playing[0].getStringExtra("GOTOPHOTO"));
        assertEquals(2, pager.getCurrentItem());

        // A meal recorded in the food diary (the kcal figure opens it) shows on the dashboard.
        pager.setCurrentItem(0);
        HomeSession.frames();
        dash.findViewById(R.id.ly_main_ui_kcal).performClick();
        jalveno.nutrition.main.FoodMainActivity food = Robolectric.buildActivity(jalveno.nutrition.main.FoodMainActivity.class,
                shadowOf(dash).getNextStartedActivity()).setup().get();
        // The dinner row is waited for because the food screen fills its layout after it starts.
        TestServer.await(() -> food.findViewById(R.id.lay_dinner).isShown());
        food.findViewById(R.id.lay_dinner).performClick();
        TestServer.await(() -> {
            ListView found = food.findViewById(R.id.listView);
            return found != null && found.getAdapter() != null && found.getAdapter().getCount() >= 3;
        });
        // the food database's foods (with "skip this meal" first and a footer)
        ListView found = food.findViewById(R.id.listView);
        int apple = 0;
        // Walks the list from index 0 until it finds the Food with code F7, passing the leading
        // "skip this meal" row and any other entries.
        while (!(found.getAdapter().getItem(apple) instanceof jalveno.base.interfaces.Food
                && "F7".equals(((jalveno.base.interfaces.Food) found.getAdapter().getItem(apple)).getFoodCode()))) apple++;
        found.performItemClick(found.getAdapter().getView(apple, null, found), apple, apple);
        TestServer.await(() -> food.findViewById(R.id.tvSelectFoodKcal) != null
                && ((TextView) food.findViewById(R.id.tvSelectFoodKcal)).getText().toString().matches("\\d+kcal"));
        food.findViewById(R.id.btnSelectFoodAdd).performClick();
        TestServer.await(() -> store.find("food_diary", "UID", "md1") != null);
        // The stored FoodKcal may carry decimals. It is cut to an int (a stored 80.0 becomes "80")
        // to match the whole number the dashboard shows.
        String kcal = String.valueOf((int) Float.parseFloat(Store.text(store.find("food_diary", "UID", "md1"), "FoodKcal")));
        // Pausing and resuming the dashboard, as when the member comes back from the food screen,
        // makes it read the day's kcal again.
        controller.pause().resume();
        TestServer.await(() -> {
            TextView shown = dash.findViewById(R.id.tvMyKcal);
            return shown != null && kcal.equals(shown.getText().toString());
        });
    }

    @Test
    public void goalsChangedAtTheServerShowAfterTheNextSignIn() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The member is set up without ExeKcalGoal and Weight, so the dashboard has to cope with
        // both being absent.
        HomeSession.member("gl1").remove("ExeKcalGoal");
        HomeSession.member("gl1").remove("Weight");
        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class, HomeSession.signIn("gl1")).setup().get();
        TestServer.await(() -> "2000".equals(text(dash, R.id.tvGoalKcal)));
        // no weight kept: the one estimated from the height (175 cm) stays after the dashboard's refresh
        TestServer.settled();
        assertEquals("67.4", jalveno.base.common.NemoPreferManager.getMyWeight(context));
        // no exercise goal: the progress report reads a number
        TestServer.await(() -> "0".equals(jalveno.base.common.NemoPreferManager.getExeGoal(context)));

        // The member sets goals on another device; the next start of the app signs in by itself.
        TestServer.store().insert("goals", HomeSession.row("UID", "gl1", "Walk", "8000", "ExeKcal", "250", "FoodKcal", "1700"));
        // A fresh SignIn screen with no extras stands for the next app start. It signs in on its
        // own and finishes, leaving the dashboard intent behind.
        com.bravimex.accl.bodykey.ui.signin.SignIn again = Robolectric.buildActivity(com.bravimex.accl.bodykey.ui.signin.SignIn.class).setup().get();
        TestServer.await(() -> {
            HomeSession.frames();
            return again.isFinishing();
        });
        MainDashActivity next = Robolectric.buildActivity(MainDashActivity.class,
                testsupport.SignInScreen.versionChecked(shadowOf(again).getNextStartedActivity())).setup().get();
        // These figures come from the "goals" row added after the first sign-in: 1700 food kcal
        // and 8000 steps. ExeKcal 250 is checked in preferences next.
        TestServer.await(() -> "1700".equals(text(next, R.id.tvGoalKcal)) && "8000".equals(text(next, R.id.tvGoalSteps)));
        TestServer.await(() -> "250".equals(jalveno.base.common.NemoPreferManager.getExeGoal(context)));
    }

    @Test
    public void aTurnedDashboardShowsTheStarChallenge() {
        Store store = TestServer.store();
        store.insert("challenges", HomeSession.row("ChallengeID", "S7", "ChallengeType", "SINGLE", "ChallengeTitle", "Summer star",
                "StartDate", HomeSession.day(-1), "EndDate", HomeSession.day(20), "StepsGoal", "8000"));
        store.insert("challengeMembers", HomeSession.row("ChallengeID", "S7", "UID", "md3", "JoinState", "IN", "BodyFatLost", "-0.4"));
        org.robolectric.android.controller.ActivityController<MainDashActivity> controller =
                Robolectric.buildActivity(MainDashActivity.class, HomeSession.signIn("md3")).setup();
        TestServer.await(() -> ((ViewPager) controller.get().findViewById(R.id.vpager_main_ui_maindash)).getAdapter() != null);
        // the phone is turned: the pages are built again from the saved state
        MainDashActivity dash = controller.recreate().get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        TestServer.await(() -> "Summer star".equals(title(dash)));
        // The nickname inside the star fragment is "Member " plus the UID, as HomeSession.member
        // sets it.
        assertEquals("Member md3", starText(dash, R.id.tvNickName));
    }

    /**
     * Gives "" while the view is absent, so the await conditions can compare before the layout
     * exists.
     */
    private static String text(MainDashActivity dash, int id) {
        TextView v = dash.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    private static String title(MainDashActivity dash) {
        return starText(dash, R.id.tv_main_ui_maindash_adapter_title);
    }

    /**
     * Looks among the fragment manager's fragments for the star-challenge fragment that has a
     * view. Until one exists it returns "", which keeps the awaits polling.
     */
    private static String starText(MainDashActivity dash, int id) {
        for (android.support.v4.app.Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainDashStarChallengeFragment && f.getView() != null) {
                return ((TextView) f.getView().findViewById(id)).getText().toString();
            }
        }
        return "";
    }
}
