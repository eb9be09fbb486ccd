/*
 * Covers the easy-training screens. Today's list is built from the server's targets and records,
 * and the settings screen saves a target for each exercise. Other tests cover the tutorial handing
 * over to the dashboard, and an exercise picked, counted by the watch, saved and summed up.
 * openMain builds the main screen for a member on today's date, using the same uid and year, month
 * and day extras that the second test expects the dashboard to send. The tests seed rows in the
 * shared Store, work the views directly, and use TestServer.await for adapter loads and server
 * writes.
 */
package diary;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingInfoActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingProgressActivity;
import com.bravimex.accl.bodykey.ui.easytraining.ProgressFragment_Page_A_View;
import com.bravimex.accl.bodykey.ui.easytraining.ProgressFragment_Page_B_View;
import com.bravimex.accl.bodykey.ui.easytraining.tutorial.EasyTutorialStepActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingMainActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingSettingActivity;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.sleep.main.SleepActivity;

import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyTrainingTest {
    static {
        TestServer.start();
    }

    /**
     * The month extra is Calendar's zero-based month plus one, so in March it is 3, the form the
     * second test expects from the dashboard's own intent.
     */
    private EasyTrainingMainActivity openMain(String uid) {
        Calendar c = Calendar.getInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyTrainingMainActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("year", c.get(Calendar.YEAR));
        intent.putExtra("month", c.get(Calendar.MONTH) + 1);
        intent.putExtra("day", c.get(Calendar.DAY_OF_MONTH));
        return Robolectric.buildActivity(EasyTrainingMainActivity.class, intent).setup().get();
    }

    @Test
    public void todaysTrainingListWithTargetsAndWhatWasDone() {
        String uid = Store.text(DiaryUser.signIn(), "UID");
        Store store = TestServer.store();
        // A target of 40 for exercise easy0007, which the list should join onto that exercise's
        // row together with the record below.
        store.insert("easy_targets", DiaryUser.row("UID", uid, "ExeCode", "easy0007", "ExeTargetsValue", "40"));
        // ExeDate uses yyyyMMdd with no separators, so today's record is written in that form.
        store.insert("easy_records", DiaryUser.row("UID", uid, "ExeCode", "easy0007", "ExeDate", DiaryUser.day(0, "yyyyMMdd"),
                "ExeCount", "25", "ExeSet", "1", "ExeTime", "0", "ExeKcal", "12"));

        EasyTrainingMainActivity main = openMain(uid);
        ListView list = (ListView) main.findViewById(jalveno.assesment.R.id.listView);
        // the twelve exercises and the list's footer
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
        EasyTrainingVO squat = null;
        // The scan stops at index 12, so the footer item is never cast to EasyTrainingVO.
        for (int i = 0; i < 12; i++) {
            EasyTrainingVO vo = (EasyTrainingVO) list.getAdapter().getItem(i);
            if ("easy0007".equals(vo.ExeCode)) squat = vo;
        }
        // If easy0007 were missing, squat would stay null and this line would throw a
        // NullPointerException.
        assertEquals(40, squat.ExeTargetsValue);
        assertEquals(25, squat.ExeCount);

        main.findViewById(jalveno.base.R.id.btn_header_setting).performClick();
        EasyTrainingSettingActivity setting = Robolectric.buildActivity(EasyTrainingSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView targets = (ListView) setting.findViewById(jalveno.assesment.R.id.listView);
        TestServer.await(() -> targets.getAdapter() != null && targets.getAdapter().getCount() >= 12);
        // Start on the settings screen is expected to save one target per exercise, which is 12
        // rows for the member, not the 13 items the list shows.
        setting.findViewById(R.id.btn_start).performClick();
        TestServer.await(() -> store.where("easy_targets", x -> uid.equals(Store.text(x, "UID"))).size() == 12);

        main.findViewById(jalveno.base.R.id.btn_header_info).performClick();
        // Only checks that the header's info button opens the info screen.
        Activity info = Robolectric.buildActivity(EasyTrainingInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(EasyTrainingInfoActivity.class, info.getClass());
    }

    @Test
    public void afterTheTutorialTheDashboardOpensTodaysEasyTrainingOfTheMember() {
        JsonObject user = DiaryUser.member(true);
        Intent open = SignInScreen.signIn(Store.text(user, "TelHp"), DiaryUser.PASSWORD);
        ActivityController<MainDashActivity> dash = Robolectric.buildActivity(MainDashActivity.class, open).setup();
        // the sleep screen left on the day before
        Robolectric.buildActivity(SleepActivity.class).setup().get().findViewById(jalveno.bodykey.R.id.btn_prev).performClick();
        DataShareUtils.COMMON_GO_TO_EASY_PAGE = false;
        EasyTutorialStepActivity tutorial = Robolectric.buildActivity(EasyTutorialStepActivity.class).setup().get();
        // Three taps of Next: the tutorial must still be open before each tap, and it must be
        // finishing after the third, with Y stored as its done mark.
        for (int page = 0; page < 3; page++) {
            assertFalse(tutorial.isFinishing());
            tutorial.findViewById(R.id.btn_easy_tutorial_next).performClick();
        }
        assertTrue(tutorial.isFinishing());
        assertEquals("Y", NemoPreferManager.getEasyTutorial(tutorial));

        // Clearing the started activities first makes the next lookup return only what the pause
        // and resume start.
        shadowOf(dash.get()).clearNextStartedActivities();
        // Resuming the dashboard after the tutorial is what should start today's easy training.
        dash.pause().resume();
        Intent easy = shadowOf(dash.get()).getNextStartedActivity();
        assertEquals(EasyTrainingMainActivity.class.getName(), easy.getComponent().getClassName());
        assertEquals(Store.text(user, "UID"), easy.getStringExtra("uid"));
        Calendar today = Calendar.getInstance();
        // The day must be today even though the sleep screen was moved one day back, so the
        // hand-over carries the current date.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), easy.getIntExtra("day", 0));
        assertEquals(today.get(Calendar.MONTH) + 1, easy.getIntExtra("month", 0));
    }

    @Test
    public void theWatchCountsAPickedExerciseToItsTargetAndItIsSaved() {
        String uid = Store.text(DiaryUser.signIn(), "UID");
        DeviceSetUp.watch();
        EasyTrainingMainActivity main = openMain(uid);
        ListView list = (ListView) main.findViewById(jalveno.assesment.R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
        int burpee = 0;
        while (!"easy0011".equals(((EasyTrainingVO) list.getAdapter().getItem(burpee)).ExeCode)) burpee++;
        // The row view is built through the adapter and its item_group clicked, which picks that
        // exercise before Start.
        list.getAdapter().getView(burpee, null, list).findViewById(R.id.item_group).performClick();
        main.findViewById(R.id.btn_start).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(EasyTrainingProgressActivity.class.getName(), start.getComponent().getClassName());
        EasyTrainingProgressActivity progress = Robolectric.buildActivity(EasyTrainingProgressActivity.class, start).setup().get();
        ProgressFragment_Page_A_View pageA = null;
        // Page A is found among the attached fragments by its type; its counter reads count over
        // target, 0/10 before play.
        for (android.support.v4.app.Fragment f : progress.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressFragment_Page_A_View) pageA = (ProgressFragment_Page_A_View) f;
        }
        TextView count = (TextView) pageA.getView().findViewById(R.id.tv_count);
        assertEquals("0/10", count.getText().toString());

        // Ready, the watch's answer, the countdown, Start; then the watch counts 20 a minute
        pageA.getView().findViewById(R.id.btn_play).performClick();
        // Advances the looper one second per check until the pager has moved to page B, at index
        // 1, which happens after the count reaches its target.
        TestServer.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return progress.viewPager.getCurrentItem() == 1;
        });
        // The watch's counting reaches 10 of 10 before the pager moves.
        assertEquals("10/10", count.getText().toString());
        // The finished set is expected on the server as exactly one record for easy0011 with
        // ExeCount 10.
        TestServer.await(() -> TestServer.store().where("easy_records", x -> uid.equals(Store.text(x, "UID"))
                && "easy0011".equals(Store.text(x, "ExeCode")) && "10".equals(Store.text(x, "ExeCount"))).size() == 1);

        // page B sums it up (ten reps, 2 + 0.18 * 2 kcal a ten at the set-up's 68 kg), completion closes
        android.view.View pageB = null;
        // Page B's view is found the same way as page A's.
        for (android.support.v4.app.Fragment f : progress.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressFragment_Page_B_View) pageB = f.getView();
        }
        // The sum 2 + 0.36 = 2.36 is displayed as the whole number 2.
        assertEquals("2 kcal", ((TextView) pageB.findViewById(R.id.tv_total_cal)).getText().toString());
        pageB.findViewById(R.id.btn_completion).performClick();
        // The looper is advanced after Completion so that the finish can take effect before it is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(progress.isFinishing());
    }
}
