/*
 * Robolectric tests of the sleep screen against a stub server and a simulated band. Most tests
 * register a device serial for the signed-in member and insert the band's sleep records, each a
 * level starting at a time, open SleepActivity and wait until the total time appears. Then they
 * check the time per level, the screens opened from it, the month and week views, and an offline
 * redraw of the graph. The last test syncs through a simulated band instead of seeded rows, and an
 * @After hook clears the band link the test sets.
 */
package diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;

import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.bodykey.R;
import jalveno.sleep.main.SleepActivity;
import jalveno.sleep.ui.sleepdescription.SleepDescriptionActivity;
import jalveno.sleep.ui.sleepdetail.SleepDetailActivity;
import stubs.band.BandStandIn;
import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    static {
        // Started once at class load so every test shares the running stub server.
        TestServer.start();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lastNightFromTheBandsRecordsWithDetailAndDescription() {
        // Signing in yields the member record; its UID ties the device row to the sleep rows by
        // serial.
        String uid = Store.text(DiaryUser.signIn(), "UID");
        Store store = TestServer.store();
        // a watch of the member's, registered at the server
        store.insert("devices", DiaryUser.row("UID", uid, "SN", "BAND-" + uid));
        // the watch's records as its sync sends them (BandEndpoints): a level from each time on
        String[][] records = {{"-1", "23:00", "1"}, {"-1", "23:30", "2"}, {"0", "02:30", "1"}, {"0", "05:00", "0"},
                {"0", "05:30", "1"}, {"0", "06:30", "0"}};
        // Each record is a day offset from today, a time and a level; offset -1 puts 23:00 and
        // 23:30 on yesterday's date.
        for (String[] r : records) {
            store.insert("sleep", DiaryUser.row("Datetimes", DiaryUser.day(Integer.parseInt(r[0]), "yyyy-MM-dd") + " " + r[1] + ":00",
                    "SleepLevel", r[2], "SerialNumber", "BAND-" + uid, "Source", "band"));
        }

        // Opened with no intent extras, so the screen shows last night by default.
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        // deep 23:30-02:30, light 23:00-23:30, 02:30-05:00 and 05:30-06:30, awake 05:00-05:30
        TestServer.await(() -> text(sleep, R.id.tvTotalTime).endsWith("7h 30m"));
        // Deep is 23:30 to 02:30, three hours.
        assertTrue(text(sleep, R.id.tvDeepTime).endsWith("3h 0m"));
        // Light adds 0.5 + 2.5 + 1 hours, four hours.
        assertTrue(text(sleep, R.id.tvShallowTime).endsWith("4h 0m"));
        assertTrue(text(sleep, R.id.tvAwakeTime).endsWith("0h 30m"));
        // Deep over total is 180 / 450 minutes, 40%; the awake half hour counts in the total.
        assertEquals("40%", text(sleep, R.id.tvDeepRatio));

        sleep.findViewById(R.id.layoutTotal).performClick();
        // The click does not start the activity under Robolectric; the intent is taken from the
        // shadow and built by hand below.
        Intent intent = shadowOf(sleep).getNextStartedActivity();
        assertEquals(SleepDetailActivity.class.getName(), intent.getComponent().getClassName());
        SleepDetailActivity detail = Robolectric.buildActivity(SleepDetailActivity.class, intent).setup().get();
        ListView events = (ListView) detail.findViewById(R.id.lvSleepDetail);
        // Six records give five intervals, since the last record only ends the one before it.
        TestServer.await(() -> events.getAdapter() != null && events.getAdapter().getCount() == 5);
        // Item 1 is the second interval, the deep span from 23:30.
        assertTrue(events.getAdapter().getItem(1).toString().endsWith("23:30:00~02:30:00"));

        sleep.findViewById(R.id.layoutDesc).performClick();
        assertEquals(SleepDescriptionActivity.class.getName(), shadowOf(sleep).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMonthShowsItsAverageAndTheWeekGoesBackMoreThanOnce() {
        SleepActivity sleep = sleptLastNight();

        // With only one night in the month the average equals that night, 7h30.
        sleep.findViewById(R.id.btnSetMonth).performClick();
        TestServer.settled();
        assertEquals("07 : 30", text(sleep, R.id.tvAverage));

        sleep.findViewById(R.id.btnSetWeek).performClick();
        TestServer.settled();
        // After moving to the week view and stepping back once, the previous button must still
        // accept clicks for further steps.
        sleep.findViewById(R.id.btnPrevPopup).performClick();
        TestServer.settled();
        assertTrue(sleep.findViewById(R.id.btnPrevPopup).isClickable());
    }

    /**
     * Native graphics actually draws pixels, so comparing bitmaps with sameAs is meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineTonightsGraphIsDrawnAgainFromWhatWasKept() {
        SleepActivity sleep = sleptLastNight();
        TestServer.settled();
        Bitmap tonight = graph(sleep);
        sleep.findViewById(R.id.btn_prev).performClick();
        TestServer.settled();
        // The previous day has no records, so its graph must differ from tonight's.
        assertFalse(graph(sleep).sameAs(tonight));

        // offline, back to today
        shadowOf((ConnectivityManager) sleep.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, returning to today must redraw from the data kept earlier,
        // giving an identical bitmap.
        sleep.findViewById(R.id.btn_next).performClick();
        TestServer.settled();
        assertTrue(graph(sleep).sameAs(tonight));
    }

    /** The band's deep sleep from 23:00 to 06:30, on the sleep screen. */
    private static SleepActivity sleptLastNight() {
        String uid = Store.text(DiaryUser.signIn(), "UID");
        Store store = TestServer.store();
        store.insert("devices", DiaryUser.row("UID", uid, "SN", "BAND-" + uid));
        // Level 2 from 23:00 and level 0 at 06:30 make one deep span of 7h30.
        store.insert("sleep", DiaryUser.row("Datetimes", DiaryUser.day(-1, "yyyy-MM-dd") + " 23:00:00", "SleepLevel", "2",
                "SerialNumber", "BAND-" + uid, "Source", "band"));
        store.insert("sleep", DiaryUser.row("Datetimes", DiaryUser.day(0, "yyyy-MM-dd") + " 06:30:00", "SleepLevel", "0",
                "SerialNumber", "BAND-" + uid, "Source", "band"));
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        TestServer.await(() -> text(sleep, R.id.tvTotalTime).endsWith("7h 30m"));
        return sleep;
    }

    private static Bitmap graph(Activity a) {
        // Assumes the graph view holds a BitmapDrawable; any other drawable makes the cast fail.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgGraph)).getDrawable()).getBitmap();
    }

    @After
    public void detachBand() {
        // Clears the band link after each test so the simulated band from the sync test does not
        // carry into later tests.
        CommBaseActivity.setLink(null);
    }

    @Test
    public void aNightOnTheBandIsSyncedFromTheSleepScreen() {
        DiaryUser.signIn();
        // from becomes yesterday 23:00 and to today 06:30; seconds keep the current value.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DATE, -1);
        from.set(Calendar.HOUR_OF_DAY, 23);
        from.set(Calendar.MINUTE, 0);
        to.set(Calendar.HOUR_OF_DAY, 6);
        to.set(Calendar.MINUTE, 30);
        BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:05").bonded(true).serial("BAND-42").slept(from, to), "72");
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();

        sleep.findViewById(R.id.tvConnectInBody).performClick();
        // Idles the main looper for up to 600 steps of 100 ms, 60 simulated seconds, until the
        // band has received "AS" and is disconnected.
        for (int i = 0; i < 600 && !(band.bandCommands().contains("AS") && !band.isConnected()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 23:00 to 06:30, deep in the half hours from 23:30 on every hour and a half (five)
        TestServer.await(() -> text(sleep, R.id.tvTotalTime).endsWith("7h 30m"));
        // Five deep half hours make 2h30.
        assertTrue(text(sleep, R.id.tvDeepTime).endsWith("2h 30m"));
        // 150 of 450 minutes is 33.3%, shown as 33%.
        assertEquals("33%", text(sleep, R.id.tvDeepRatio));
    }
}
