/*
 * Exercises the sports screens, with a member signed in before each test and a band day total
 * seeded for today of 3000 walking and 500 running steps. The first test adds an exercise through
 * search and amount, then checks the saved row and the day's energy sum. It then follows the date
 * buttons and rows to the week, month, walk detail and BMR screens. The second test checks that
 * walk data queued offline is sent when the sports screen stops. The controller is kept in main so
 * that close can take the activity through pause, stop and destroy after each test.
 */
package diary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalveno.base.common.DataShareUtils;
import jalveno.base.database.OfflineSportsDB;
import jalveno.base.interfaces.OfflineSportsVO;
import jalveno.base.network.InbodyMainUrl;
import jalveno.bodykey.R;
import jalveno.exercise.ui.bmr.BMRActivity;
import jalveno.exercise.ui.graph.BaseButtonDate;
import jalveno.exercise.ui.main.SportsMainActivity;
import jalveno.exercise.ui.stepdetail.WalkDetailActivity;
import jalveno.exercise.ui.stepsmonth.StepsMonth;
import jalveno.exercise.ui.stepsweek.StepsWeek;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    static {
        TestServer.start();
    }

    private JsonObject user;
    private Store store;
    /**
     * Set by each test that builds the sports screen; while it is null, close does nothing.
     */
    private ActivityController<SportsMainActivity> main;

    /** The band screen lets its band connection go, as leaving it does. */
    @After
    public void close() {
        if (main != null) main.pause().stop().destroy();
    }

    @Before
    public void signIn() {
        user = DiaryUser.signIn();
        store = TestServer.store();
        // the band's day total for today, as its sync leaves it (BandEndpoints)
        store.insert("walk_total", DiaryUser.row("UID", Store.text(user, "UID"), "Year", DiaryUser.day(0, "yyyy"),
                "Month", DiaryUser.day(0, "MM"), "Day", DiaryUser.day(0, "dd"), "Time", "-1", "Minute", "-1",
                "Walk", "3000", "Run", "500", "WalkKcal", "100", "RunKcal", "40", "WalkDistance", "2000",
                "RunDistance", "600", "WalkTime", "30", "RunTime", "5"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drops every non-digit before parsing, so a text of "1,500 kcal" gives 1500; a text with no
     * digit at all would make parseInt throw.
     */
    private static int number(Activity a, int id) {
        return Integer.parseInt(text(a, id).replaceAll("[^0-9]", ""));
    }

    /**
     * Takes the intent that the last click started, asserts its target class and builds that
     * screen from it, already set up.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void addingAnExerciseInTwoStepsAndTheStepScreens() {
        DataShareUtils.SPORTS_MAIN = true;
        main = Robolectric.buildActivity(SportsMainActivity.class).setup();
        SportsMainActivity main = this.main.get();
        // 3500 is the seeded walking and running steps added together, 3000 + 500.
        TestServer.await(() -> main.findViewById(R.id.txt_walking) != null && text(main, R.id.txt_walking).startsWith("3500"));

        main.findViewById(R.id.btn_exercise).performClick();
        // More than one item is awaited before typing, so the filter below can be seen to narrow
        // the list down to one.
        TestServer.await(() -> main.findViewById(R.id.lvExeSearch) != null
                && ((ListView) main.findViewById(R.id.lvExeSearch)).getCount() > 1);
        ((EditText) main.findViewById(R.id.etExeSearch)).setText("Walk");
        ListView found = (ListView) main.findViewById(R.id.lvExeSearch);
        TestServer.await(() -> found.getCount() == 1);
        // The only match left is clicked through the list, as a tap on it would.
        found.performItemClick(found.getChildAt(0), 0, 0);
        TestServer.await(() -> main.findViewById(R.id.etExeAmount) != null);
        ((EditText) main.findViewById(R.id.etExeAmount)).setText("30");
        // 3.5 MET x 60 kg x half an hour
        assertEquals("105", text(main, R.id.tvExeKcal).replaceAll("[^0-9]", ""));
        main.findViewById(R.id.btnExeSave).performClick();
        // The saved exercise shows up as the single child of the day's exercise list.
        TestServer.await(() -> ((LinearLayout) main.findViewById(R.id.lay_exclist)).getChildCount() == 1);
        TestServer.settled(); // the day's figures reload after the save
        JsonObject saved = store.find("exe_diary", "UID", Store.text(user, "UID"));
        // The saved name is Walking though the search text was Walk, so the name comes from the
        // exercise found, not from what was typed.
        assertEquals("Walking", Store.text(saved, "ExeName"));
        assertEquals("105", Store.text(saved, "ExeKcal"));
        // the day's total: the BMR, the walking and the exercise
        assertEquals(number(main, R.id.txt_basekcal) + number(main, R.id.txt_walkcal) + 105, number(main, R.id.txt_totalkcal));

        // The date bar's centre and right labels sit inside clickable parents, and clicking those
        // parents opens the week view and then the month view.
        BaseButtonDate dates = (BaseButtonDate) main.findViewById(R.id.baseButtonDate);
        ((View) dates.text_center.getParent()).performClick();
        StepsWeek week = next(main, StepsWeek.class);
        TestServer.await(() -> text(week, R.id.txt_total).contains("3500"));
        ((View) dates.text_right.getParent()).performClick();
        StepsMonth month = next(main, StepsMonth.class);
        TestServer.await(() -> text(month, R.id.txt_total).contains("3500"));
        // One child in the month graph, since the member's steps were seeded for today only.
        assertEquals(1, ((LinearLayout) month.findViewById(R.id.ll_graph)).getChildCount());

        main.findViewById(R.id.linLayWalkDetail).performClick();
        WalkDetailActivity detail = next(main, WalkDetailActivity.class);
        // The seeded walking fields appear directly: 3000 steps, 100 kcal, 2000 m shown as 2.00
        // km, and 30 min.
        TestServer.await(() -> text(detail, R.id.txt_walk_walk).startsWith("Walking: 3000 steps, 100 kcal, 2.00 km, 30 min"));

        main.findViewById(R.id.linLayBMR).performClick();
        next(main, BMRActivity.class);
    }

    @Test
    public void walkDataKeptOfflineIsSentWhenAScreenStops() {
        String uid = Store.text(user, "UID");
        // Yesterday's 1200 walking steps, as a JSON array holding one row.
        String rows = "[" + DiaryUser.row("UID", uid, "Year", DiaryUser.day(-1, "yyyy"), "Month", DiaryUser.day(-1, "MM"),
                "Day", DiaryUser.day(-1, "dd"), "Time", "-1", "Minute", "-1", "Walk", "1200", "Run", "0") + "]";
        OfflineSportsDB db = new OfflineSportsDB(RuntimeEnvironment.getApplication());
        // The row is queued on the phone with the raw-data upload address as its target.
        db.addAnSportsDataByOffline(new OfflineSportsVO("1", InbodyMainUrl.Act_SendRawData(), rows));

        DataShareUtils.SPORTS_MAIN = true;
        // The screen is started and stopped at once, and main keeps the controller so close can
        // still destroy it.
        this.main = Robolectric.buildActivity(SportsMainActivity.class).setup().pause().stop();
        // The queue empties once the upload goes through, and the server then holds one walk_total
        // row with Walk 1200 for this member.
        TestServer.await(() -> db.getSportsDataList().isEmpty());
        assertEquals(1, store.where("walk_total", x -> uid.equals(Store.text(x, "UID"))
                && "1200".equals(Store.text(x, "Walk"))).size());
    }
}
