package diary;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingInfoActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingMainActivity;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingSettingActivity;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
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
        String uid = Store.text(DiaryUser.signIn(RuntimeEnvironment.getApplication()), "UID");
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
}
