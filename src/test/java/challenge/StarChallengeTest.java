/*
 * Tests the star challenge against the stub server. The first test joins from the description
 * through two dialogs and waits for the playing screen's date. It then opens the advice list,
 * plays its one video and expects the watch to be recorded. The second test inserts today's upload
 * and two meals and checks the playing screen's attendance figures. It then opens the food diary
 * for dinner through the dashboard, records dinner, and after a pause and resume expects the food
 * tip and a selected attendance tile. meal writes one of today's food_diary rows.
 */
package challenge;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bravimex.accl.bodykey.ui.food_tip.FoodTip;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.ui.rank.StarChallengeAdviceView;
import jalveno.challenge.ui.rank.StarChallengeAdviceYoutube;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengeDescription;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The star challenge: joining, the playing screen with its attendance page, and the advice with its videos. */
@RunWith(RobolectricTestRunner.class)
public class StarChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void joinPlayAndWatchAnAdvice() throws Exception {
        JsonObject user = signIn("star");
        JsonObject star = challenge("STAR");
        String id = Store.text(star, "ChallengeID");
        ChallengeStarChallengeDescription description = open(ChallengeStarChallengeDescription.class, info(star));
        click(description, R.id.btn_main_ui_challengeinfo_join);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        // A second dialog with a confirm button follows the join dialog. The wait ends once the
        // membership exists and that dialog is showing.
        TestServer.await(() -> member(star, user) != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        clickInDialog(R.id.btn_confirm);
        // The confirm closes the description, so no further wait is needed before it is finishing.
        assertTrue(description.isFinishing());
        ChallengeStarChallengePlaying playing = open(ChallengeStarChallengePlaying.class, serverInfo("STAR"));
        TestServer.await(() -> !text(playing, R.id.txt_date).isEmpty());

        Intent adviceIntent = new Intent(RuntimeEnvironment.getApplication(), StarChallengeAdviceView.class)
                .putExtra("ChallengeID", id).putExtra("StartDate", Store.text(star, "StartDate"));
        StarChallengeAdviceView advice = open(StarChallengeAdviceView.class, adviceIntent);
        ListView list = (ListView) advice.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btnYouTubePlay).performClick();
        StarChallengeAdviceYoutube player = next(advice, StarChallengeAdviceYoutube.class);
        assertEquals("https://www.youtube.com/watch?v=warmup01", player.getIntent().getStringExtra("VIDEO_URL"));
        // The player must close on its own, and a watch row must appear for the member.
        TestServer.await(() -> player.isFinishing()
                && store().find("adviceWatched", "UID", Store.text(user, "UID")) != null);
    }

    /** The attendance page shows the day's steps and meals; the day's last meal brings the food tip. */
    @Test
    public void attendanceShowsTheDayAndTheLastMealBringsTheFoodTip() throws Exception {
        JsonObject user = member("diner");
        joined(challenge("STAR"), user, "START");
        uploaded(user, 0, 6400, "70.0", "25.0", 0);
        meal(user, "B", 400);
        meal(user, "N", 650);
        // dashboard(user) returns the dashboard's controller. The food diary and the food tip are
        // both read from the dashboard's started activities, not the playing screen's.
        ActivityController<MainDashActivity> dash = dashboard(user);
        ActivityController<ChallengeStarChallengePlaying> playing = Robolectric.buildActivity(ChallengeStarChallengePlaying.class,
                new Intent(RuntimeEnvironment.getApplication(), ChallengeStarChallengePlaying.class).putExtra("DATA", serverInfo("STAR"))).setup();
        Activity page = playing.get();
        String steps = "6400 " + page.getString(R.string.steps_unit);
        // Steps are shown with the steps_unit string after a space, and meals as their kcal
        // followed by the unit.
        TestServer.await(() -> steps.equals(text(page, R.id.tvRecordSteps)) && "400 kcal".equals(text(page, R.id.tvRecordBreakfast)));
        assertEquals("650 kcal", text(page, R.id.tvRecordLunch));
        // With breakfast and lunch recorded but no dinner, the attendance tile is not yet
        // selected.
        assertFalse(page.findViewById(R.id.layoutAttend).isSelected());

        click(page, R.id.layoutDinner); // the food diary opens for dinner, where the member records it
        // A one-element array lets the lambda store the intent it finds, since a local captured by
        // a lambda must be effectively final.
        Intent[] food = new Intent[1];
        TestServer.await(() -> (food[0] = shadowOf(dash.get()).getNextStartedActivity()) != null);
        assertEquals(jalveno.nutrition.main.FoodMainActivity.class.getName(), food[0].getComponent().getClassName());
        assertEquals("D", food[0].getStringExtra("FOOD_TIME"));
        meal(user, "D", 700);
        // After pause and resume, with dinner now recorded, the food tip must open and attendance
        // must be selected.
        playing.pause().resume();
        FoodTip tip = next(dash.get(), FoodTip.class);
        assertTrue(tip.getIntent().getStringExtra(FoodTip.FOOD_TIP_URL).startsWith(TestServer.start() + "/Challenge/WebView/FoodTip?"));
        assertTrue(page.findViewById(R.id.layoutAttend).isSelected());
    }

    /** A meal of today as the food diary uploaded it. */
    private static void meal(JsonObject user, String mealTime, int kcal) {
        JsonObject food = new JsonObject();
        food.addProperty("UID", Store.text(user, "UID"));
        // Date is today's date in yyyy-MM-dd with the US locale, and kcal is stored as text.
        food.addProperty("Date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
        food.addProperty("MealTime", mealTime);
        food.addProperty("FoodKcal", String.valueOf(kcal));
        store().insert("food_diary", food);
    }
}
