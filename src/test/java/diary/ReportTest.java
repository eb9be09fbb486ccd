/*
 * Robolectric tests of the progress report screen, fed by a stub server. Each test seeds rows into
 * the server's store, opens the report the way the dashboard's progress-report button does, then
 * waits with TestServer.await until loaded text appears, because the data arrives asynchronously.
 * The cards under llMain are then checked. The card helper finds a card by its title, and the
 * first test checks a member with no goals row, the second a fractional goal, the third a month of
 * diary and InBody results.
 */
package diary;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalveno.bodykey.R;
import jalveno.report.main.ClsLineGraph;
import jalveno.report.main.ClsLineGraph2;
import jalveno.report.main.GraphMain;
import jalveno.report.main.ReportActivity;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static {
        // Runs once when the class loads, so the stub server is up before the first test builds an
        // activity.
        TestServer.start();
    }

    /**
     * Casts the view to TextView, so an id that is missing or names another view type fails the
     * test with an exception rather than an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ReportActivity report(JsonObject user) {
        // Builds the dashboard intent for this user, then the intent that its progress-report menu
        // button would send; that button's id comes from a different R class than the other ids
        // here.
        Intent open = DiaryUser.fromMenu(DiaryUser.dashboard(user), com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_progress_report);
        // setup() drives the activity through its start-up lifecycle, so its views and first
        // server requests exist before the test reads them.
        return Robolectric.buildActivity(ReportActivity.class, open).setup().get();
    }

    /** The card whose title is the given text. */
    private static LinearLayout card(ReportActivity report, int title) {
        // Cards are the direct children of llMain; a child without tvTopLeft is skipped by the
        // null check.
        LinearLayout cards = (LinearLayout) report.findViewById(R.id.llMain);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView top = (TextView) cards.getChildAt(i).findViewById(R.id.tvTopLeft);
            // Compares with contentEquals because getText returns a CharSequence; the first match
            // wins.
            if (top != null && report.getString(title).contentEquals(top.getText())) return (LinearLayout) cards.getChildAt(i);
        }
        // Null until the card is built, which lets callers poll for it inside await.
        return null;
    }

    @Test
    public void aMemberWithoutGoalsSeesTheReportWithAGoalOfNothing() {
        JsonObject user = DiaryUser.member(false);
        // One exercise row for today and no goals row at all.
        TestServer.store().insert("exe_diary", DiaryUser.row("UID", Store.text(user, "UID"), "Date", DiaryUser.day(0, "yyyy-MM-dd"),
                "ExeName", "Walking", "ExeKcal", "120"));
        ReportActivity report = report(user);
        // Waiting for the burned total proves the diary reached the screen before the card is
        // read.
        TestServer.await(() -> "120".equals(text(report, R.id.tvBurned)));
        LinearLayout activities = card(report, R.string.bodykeychallengeapp_challenge_ui_report_activities);
        // The goal label ends in " 0" when no goal exists.
        assertTrue(((TextView) activities.findViewById(R.id.tvTopRight)).getText().toString().endsWith(" 0"));
        // a day with any exercise is over a goal of nothing
        assertEquals("1", ((TextView) activities.findViewById(R.id.tvBottomMiddleBodyMain)).getText().toString());
    }

    @Test
    public void anExerciseGoalWithDecimalsIsShownInWholeKcal() {
        JsonObject user = DiaryUser.member(false);
        // A goal of 300.5 is expected to show as 300, so the fraction is dropped rather than
        // rounded half up to 301.
        TestServer.store().insert("goals", DiaryUser.row("UID", Store.text(user, "UID"), "ExeKcal", "300.5"));
        ReportActivity report = report(user);
        // Only the card's presence is awaited; the lambda's result is not kept, so the card is
        // looked up again below.
        TestServer.await(() -> card(report, R.string.bodykeychallengeapp_challenge_ui_report_activities) != null);
        LinearLayout activities = card(report, R.string.bodykeychallengeapp_challenge_ui_report_activities);
        assertTrue(((TextView) activities.findViewById(R.id.tvTopRight)).getText().toString().endsWith(" 300"));
    }

    @Test
    public void monthReportFromTheDiaryAndTheInBodyResults() {
        JsonObject user = DiaryUser.member(true);
        String uid = Store.text(user, "UID");
        Store store = TestServer.store();
        // The "yyyy-MM-" prefix plus "01" gives the first day of the current month.
        String month = DiaryUser.day(0, "yyyy-MM-");
        store.insert("food_diary", DiaryUser.row("UID", uid, "Date", month + "01", "MealTime", "B", "FoodName", "Rice", "FoodKcal", "1500"));
        store.insert("exe_diary", DiaryUser.row("UID", uid, "Date", month + "01", "ExeName", "Walking", "ExeKcal", "300"));
        // Datetimes is yyyyMM then day and HHmmss, so this reading is the 1st at 09:00:00 and the
        // next one the 2nd.
        store.insert("inbody", DiaryUser.row("UID", uid, "HT", "170", "WT", "70", "PBF", "30", "SMM", "28", "Level", "8",
                "Datetimes", DiaryUser.day(0, "yyyyMM") + "01090000"));
        store.insert("inbody", DiaryUser.row("UID", uid, "HT", "170", "WT", "68.5", "PBF", "28", "SMM", "28.4", "Level", "7",
                "Datetimes", DiaryUser.day(0, "yyyyMM") + "02090000"));

        ReportActivity report = report(user);
        // The intake is shown with a grouping separator, so 1500 appears as "1,500".
        TestServer.await(() -> "1,500".equals(text(report, R.id.tvIntake)));
        assertEquals("300", text(report, R.id.tvBurned));
        LinearLayout activities = card(report, R.string.bodykeychallengeapp_challenge_ui_report_activities);
        // The exercise goal here comes from the seeded data; 300 matches the burned total.
        assertTrue(((TextView) activities.findViewById(R.id.tvTopRight)).getText().toString().endsWith(" 300"));
        // burned share of burned plus eaten: 300 / 1800
        assertEquals(16, ((GraphMain) report.findViewById(R.id.gpMain)).getPercent());

        // Counts graph cards by the class of the first view in each llBody, skipping children that
        // are not LinearLayouts and empty graph areas.
        LinearLayout cards = (LinearLayout) report.findViewById(R.id.llMain);
        int calories = 0, body = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (!(cards.getChildAt(i) instanceof LinearLayout)) continue;
            LinearLayout graph = (LinearLayout) cards.getChildAt(i).findViewById(R.id.llBody);
            if (graph == null || graph.getChildCount() == 0) continue;
            if (graph.getChildAt(0) instanceof ClsLineGraph) calories++;
            if (graph.getChildAt(0) instanceof ClsLineGraph2) body++;
        }
        // food and activities; weight, fat mass, muscle, BMI, body fat and visceral fat
        assertEquals(2, calories);
        assertEquals(6, body);
        // Relies on the weight card being the first child of llMain.
        LinearLayout weight = (LinearLayout) cards.getChildAt(0);
        // 68.5 minus 70 is -1.5; startsWith allows for a unit or other text after the number.
        assertTrue(((TextView) weight.findViewById(R.id.tvBottomLeftBodyMain)).getText().toString().startsWith("-1.5"));
    }
}
