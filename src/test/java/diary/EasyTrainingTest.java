package diary;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import android.widget.TextView;

import com.bravimex.accl.bodykey.base.BaseDataShareUtils;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingInfoActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingProgressActivity;
import com.bravimex.accl.bodykey.ui.easytraining.ProgressFragment_Page_A_View;
import com.bravimex.accl.bodykey.ui.easytraining.ProgressFragment_Page_B_View;
import com.bravimex.accl.bodykey.ui.easytraining.tutorial.EasyTutorialStepActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingMainActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingSettingActivity;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;

import stubs.server.Store;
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
        store.insert("easy_targets", DiaryUser.row("UID", uid, "ExeCode", "easy0007", "ExeTargetsValue", "40"));
        store.insert("easy_records", DiaryUser.row("UID", uid, "ExeCode", "easy0007", "ExeDate", DiaryUser.day(0, "yyyyMMdd"),
                "ExeCount", "25", "ExeSet", "1", "ExeTime", "0", "ExeKcal", "12"));

        EasyTrainingMainActivity main = openMain(uid);
        ListView list = (ListView) main.findViewById(jalveno.assesment.R.id.listView);
        // the twelve exercises and the list's footer
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
        EasyTrainingVO squat = null;
        for (int i = 0; i < 12; i++) {
            EasyTrainingVO vo = (EasyTrainingVO) list.getAdapter().getItem(i);
            if ("easy0007".equals(vo.ExeCode)) squat = vo;
        }
        assertEquals(40, squat.ExeTargetsValue);
        assertEquals(25, squat.ExeCount);

        main.findViewById(jalveno.base.R.id.btn_header_setting).performClick();
        EasyTrainingSettingActivity setting = Robolectric.buildActivity(EasyTrainingSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView targets = (ListView) setting.findViewById(jalveno.assesment.R.id.listView);
        TestServer.await(() -> targets.getAdapter() != null && targets.getAdapter().getCount() >= 12);
        setting.findViewById(R.id.btn_start).performClick();
        TestServer.await(() -> store.where("easy_targets", x -> uid.equals(Store.text(x, "UID"))).size() == 12);

        main.findViewById(jalveno.base.R.id.btn_header_info).performClick();
        Activity info = Robolectric.buildActivity(EasyTrainingInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(EasyTrainingInfoActivity.class, info.getClass());
    }

    @Test
    public void tutorialThenTheDashboardGoesOnToEasyTraining() {
        DiaryUser.signIn();
        DataShareUtils.COMMON_GO_TO_EASY_PAGE = false;
        EasyTutorialStepActivity tutorial = Robolectric.buildActivity(EasyTutorialStepActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            assertFalse(tutorial.isFinishing());
            tutorial.findViewById(R.id.btn_easy_tutorial_next).performClick();
        }
        assertTrue(tutorial.isFinishing());
        assertEquals("Y", NemoPreferManager.getEasyTutorial(tutorial));
        assertTrue(DataShareUtils.COMMON_GO_TO_EASY_PAGE);
    }

    @Test
    public void progressCountsAnExerciseToItsTargetAndSavesIt() {
        String uid = Store.text(DiaryUser.signIn(), "UID");
        // a paired watch under the SDK
        com.jalvero.blesdk.newland.Sdk.init(RuntimeEnvironment.getApplication());
        new stubs.band.BandStandIn("InBodyWATCH", "A4:C1:38:00:00:07").bonded(true).attachAsWatch();
        EasyTrainingVO squat = new EasyTrainingVO();
        squat.ExeCode = "easy0007";
        squat.ExeName = "Squat";
        squat.ExeFactorUnit = "Count";
        squat.ExeTargetsValue = 3;
        squat.ExeSet = 1;
        squat.UnitFactor = "1";
        squat.ExeWeight50 = 2;
        squat.ExeWeight150 = 4;
        squat.UID = uid;
        squat.isSelect = true;
        // picked first and last, numbered as the main screen numbers a pick
        squat.selectNumber = 1;
        squat.selectLastNumber = 1;
        BaseDataShareUtils.MOTION_LIST = new ArrayList<>();
        BaseDataShareUtils.MOTION_LIST.add(squat);
        Calendar c = Calendar.getInstance();
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        intent.putExtra("year", c.get(Calendar.YEAR));
        intent.putExtra("month", c.get(Calendar.MONTH) + 1);
        intent.putExtra("day", c.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("start_date", DiaryUser.day(0, "yyyy-MM-dd"));
        EasyTrainingProgressActivity progress = Robolectric.buildActivity(EasyTrainingProgressActivity.class, intent).setup().get();
        ProgressFragment_Page_A_View pageA = null;
        for (android.support.v4.app.Fragment f : progress.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressFragment_Page_A_View) pageA = (ProgressFragment_Page_A_View) f;
        }
        assertEquals("0/3", ((TextView) pageA.getView().findViewById(R.id.tv_count)).getText().toString());

        // the watch answers the start (ready), counts down, then counts the repetitions
        pageA.trainingReady();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        pageA.updateEasyTrainingCount(3);
        TestServer.await(() -> TestServer.store().where("easy_records", x -> uid.equals(Store.text(x, "UID"))
                && "easy0007".equals(Store.text(x, "ExeCode")) && "3".equals(Store.text(x, "ExeCount"))).size() == 1);

        // the last exercise done: page B sums it up (3 reps at 2 + 0.1 * 2 kcal each at 60 kg), completion closes
        assertEquals(1, progress.viewPager.getCurrentItem());
        android.view.View pageB = null;
        for (android.support.v4.app.Fragment f : progress.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressFragment_Page_B_View) pageB = f.getView();
        }
        assertEquals("6 kcal", ((TextView) pageB.findViewById(R.id.tv_total_cal)).getText().toString());
        pageB.findViewById(R.id.btn_completion).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(progress.isFinishing());
    }
}
