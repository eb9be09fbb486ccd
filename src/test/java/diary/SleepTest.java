package diary;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalveno.bodykey.R;
import jalveno.sleep.main.SleepActivity;
import jalveno.sleep.ui.sleepdescription.SleepDescriptionActivity;
import jalveno.sleep.ui.sleepdetail.SleepDetailActivity;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    static {
        TestServer.start();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lastNightFromTheBandsRecordsWithDetailAndDescription() {
        String uid = Store.text(DiaryUser.signIn(), "UID");
        Store store = TestServer.store();
        store.insert("devices", DiaryUser.row("UID", uid, "SN", "BAND-" + uid));
        // the band's records as its sync sends them (BandEndpoints): a level from each time on
        String[][] records = {{"-1", "23:00", "1"}, {"-1", "23:30", "2"}, {"0", "02:30", "1"}, {"0", "05:00", "0"},
                {"0", "05:30", "1"}, {"0", "06:30", "0"}};
        for (String[] r : records) {
            store.insert("sleep", DiaryUser.row("Datetimes", DiaryUser.day(Integer.parseInt(r[0]), "yyyy-MM-dd") + " " + r[1] + ":00",
                    "SleepLevel", r[2], "SerialNumber", "BAND-" + uid, "Source", "band"));
        }

        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        // deep 23:30-02:30, light 23:00-23:30, 02:30-05:00 and 05:30-06:30, awake 05:00-05:30
        TestServer.await(() -> text(sleep, R.id.tvTotalTime).endsWith("7h 30m"));
        assertTrue(text(sleep, R.id.tvDeepTime).endsWith("3h 0m"));
        assertTrue(text(sleep, R.id.tvShallowTime).endsWith("4h 0m"));
        assertTrue(text(sleep, R.id.tvAwakeTime).endsWith("0h 30m"));
        assertEquals("40%", text(sleep, R.id.tvDeepRatio));

        sleep.findViewById(R.id.layoutTotal).performClick();
        Intent intent = shadowOf(sleep).getNextStartedActivity();
        assertEquals(SleepDetailActivity.class.getName(), intent.getComponent().getClassName());
        SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, intent).setup().get();
        ListView events = (ListView) detail.findViewById(R.id.lvSleepDetail);
        TestServer.await(() -> events.getAdapter() != null && events.getAdapter().getCount() == 5);
        assertTrue(events.getAdapter().getItem(1).toString().endsWith("23:30:00~02:30:00"));

        sleep.findViewById(R.id.layoutDesc).performClick();
        assertEquals(SleepDescriptionActivity.class.getName(), shadowOf(sleep).getNextStartedActivity().getComponent().getClassName());
    }
}
