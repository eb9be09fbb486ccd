package band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.protocol.Frame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import events.CommonEvent;
import events.LocalEventBus;
import jalveno.base.BodykeyBaseActivity;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.exercise.ui.main.SportsMainActivity;
import jalveno.exercise.ui.offline.OfflineSportsPrefer;
import jalveno.inbody.InBodyUser;
import jalveno.sleep.main.SleepActivity;
import stubs.band.BandStandIn;
import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Band syncs as the dashboard's connect button starts them. The watch (CheckInBodyWatch): its
 * records go through BodykeyBaseActivity's SDK callbacks to the server, step by step, and each
 * kind is removed from the watch once the server took it. The InBody band (sendMessage, from the
 * steps screen's connect button): its sleep and walk frames go through Evt_SendFrame to the server
 * and the offline stores.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

    @After
    public void detachStandIns() {
        Watch.detach();
    }
    static {
        TestServer.start();
    }

    private static Calendar today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A man of 41, 180 cm, signed in through the app. */
    private static String signIn() {
        return InBodyUser.signedIn("M", (Calendar.getInstance().get(Calendar.YEAR) - 41) + "-01-01", "180");
    }

    /** The watch stand-in set up through the app's set-up screens with a weight of 72 kg. */
    private static BandStandIn setUp(BandStandIn watch) {
        return DeviceSetUp.watch(watch, "72");
    }

    @Test
    public void watchRecordsReachTheServerAndLeaveTheWatch() {
        String uid = signIn();
        Calendar night = today(23, 0);
        night.add(Calendar.DAY_OF_MONTH, -1);
        final BandStandIn watch = setUp(new BandStandIn(Watch.NAME, Watch.ADDRESS).bonded(true).serial("WSN-77").firmware("2.3.60")
                .walked(today(9, 0), 3000, 500)
                .walked(today(9, 30), 1200, 0)
                .slept(night, today(6, 30))
                .heartRate(today(8, 5), 62).heartRate(today(8, 25), 70).heartRate(today(8, 45), 66)
                .measured(today(10, 0), 75, 81, 78));
        final int profiles = watch.received(Frame.GROUP_SETTING, Frame.USER).size();

        // the dashboard listens for the refresh that ends a sync
        final List<String> events = new java.util.ArrayList<>();
        LocalEventBus.getInstance(RuntimeEnvironment.getApplication()).subscribe(CommonEvent.class, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(((CommonEvent) intent.getSerializableExtra(CommonEvent.EXTRA_EVENT)).getData());
            }
        });

        BodykeyBaseActivity activity = Robolectric.buildActivity(BodykeyBaseActivity.class).setup().get();
        activity.Sdkinit();
        activity.SetRegisterWatch();
        activity.CheckInBodyWatch();

        final Store store = TestServer.store();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Watch.run(java.time.Duration.ofMillis(100));
                return watch.received(Frame.GROUP_SETTING, Frame.USER).size() > profiles;
            }
        });

        List<JsonObject> steps = store.where("cardiac_steps", r -> uid.equals(Store.text(r, "UID")));
        assertEquals(2, steps.size());
        JsonObject total = store.find("walk_total", "UID", uid);
        assertEquals(4200, total.get("Walk").getAsInt());
        assertEquals(500, total.get("Run").getAsInt());
        assertEquals("WSN-77", Store.text(total, "SerialNumber"));
        // 1200 steps at 0.415 of the member's 180 cm, which the set-up sent; the sync ends by sending it again
        JsonObject half = store.where("cardiac_steps", r -> "1200".equals(Store.text(r, "Walk"))).get(0);
        assertEquals(896, half.get("WalkDistance").getAsInt());
        assertEquals(180f, HexUtil.bytesToFloat(watch.received(Frame.GROUP_SETTING, Frame.USER).get(profiles), 4), 0.01f);

        // 23:00 to 06:30, a record every 10 minutes
        assertEquals(45, store.where("sleep", r -> "WSN-77".equals(Store.text(r, "SerialNumber"))).size());
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        TestServer.settled();
        assertTrue(((android.widget.TextView) sleep.findViewById(jalveno.bodykey.R.id.tvTotalTime)).getText().toString().endsWith("7h 30m"));
        assertEquals(3, store.where("cardiac", r -> uid.equals(Store.text(r, "UID"))).size());
        assertEquals("08", Store.text(store.find("cardiac", "UID", uid), "Hour"));
        assertEquals("66", Store.text(store.find("stress", "UID", uid), "MEANBPM"));
        // the 255 marker gives the start time of the three values and is not sent itself
        JsonObject measure = store.find("cardiac_measure", "UID", uid);
        assertEquals("75,81,78", Store.text(measure, "HRM"));
        assertTrue(Store.text(measure, "Datetimes").endsWith("100000"));
        assertEquals("2.3.60", Store.text(store.find("devices", "SN", "WSN-77"), "FirmwareVersion"));

        assertTrue(events.contains("REFRESH_MAIN"));
        assertEquals(0, watch.walkRecords());
        for (int kind : new int[]{Frame.SLEEP, Frame.HRM, Frame.HRV, Frame.HRM_2MIN}) {
            assertFalse(watch.received(Frame.GROUP_DATA, Frame.REMOVE + kind).isEmpty());
        }
    }

    @Test
    public void theWatchClockGetsTheZoneOffsetInForceNow() {
        TimeZone zone = TimeZone.getDefault();
        // a zone with daylight saving whose standard time is in force now
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date()) ? "Australia/Sydney" : "America/New_York"));
        try {
            signIn();
            final BandStandIn watch = setUp(new BandStandIn(Watch.NAME, Watch.ADDRESS).bonded(true));
            BodykeyBaseActivity activity = Robolectric.buildActivity(BodykeyBaseActivity.class).setup().get();
            activity.Sdkinit();
            activity.SetRegisterWatch();
            activity.CheckInBodyWatch();
            Watch.until(() -> !watch.received(Frame.GROUP_SETTING, Frame.SYNC).isEmpty());
            // set-up sets the time (hours at byte 10), the sync sets the clock (hours at byte 8)
            int hours = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
            assertEquals(hours, watch.received(Frame.GROUP_SETTING, Frame.TIME).get(0)[10]);
            assertEquals(hours, watch.received(Frame.GROUP_SETTING, Frame.SYNC).get(0)[8]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutNetworkTheSyncStopsAndTheWatchKeepsItsRecords() {
        String uid = signIn();
        Context app = RuntimeEnvironment.getApplication();
        final BandStandIn watch = setUp(new BandStandIn(Watch.NAME, Watch.ADDRESS).bonded(true).walked(today(9, 0), 3000, 500));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BodykeyBaseActivity activity = Robolectric.buildActivity(BodykeyBaseActivity.class).setup().get();
        activity.Sdkinit();
        activity.SetRegisterWatch();
        activity.CheckInBodyWatch();
        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !watch.received(Frame.GROUP_DATA, Frame.TOTAL_WALK).isEmpty();
            }
        });
        Watch.run(java.time.Duration.ofSeconds(10));

        assertEquals(1, watch.walkRecords());
        assertTrue(watch.received(Frame.GROUP_DATA, Frame.REMOVE + Frame.WALK_30MIN).isEmpty());
        assertTrue(watch.received(Frame.GROUP_DATA, Frame.SLEEP).isEmpty());
        assertTrue(TestServer.store().where("walk_total", r -> uid.equals(Store.text(r, "UID"))).isEmpty());
    }

    @Test
    public void aWatchThatStopsAnsweringIsAskedAgainAndTheSyncEndsWithANotice() {
        signIn();
        final BandStandIn watch = setUp(new BandStandIn(Watch.NAME, Watch.ADDRESS).bonded(true).walked(today(9, 0), 3000, 500).silentOn(Frame.SLEEP));

        BodykeyBaseActivity activity = Robolectric.buildActivity(BodykeyBaseActivity.class).setup().get();
        activity.Sdkinit();
        activity.SetRegisterWatch();
        activity.CheckInBodyWatch();
        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !watch.received(Frame.GROUP_DATA, Frame.SLEEP).isEmpty();
            }
        });
        Watch.run(java.time.Duration.ofSeconds(10));

        // the sleep request went unanswered: asked again, then given up with a notice
        assertTrue(watch.received(Frame.GROUP_DATA, Frame.SLEEP).size() >= 2);
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(jalveno.bodykey.R.string.text_youngbodykey_main_sync_data_fail),
                ((android.widget.TextView) notice.findViewById(jalveno.base.R.id.tv_message)).getText().toString());
    }

    @Test
    public void bandFramesReachTheServerAndTheOfflineStores() {
        String uid = signIn();
        Context app = RuntimeEnvironment.getApplication();
        Calendar night = today(23, 0);
        night.add(Calendar.DAY_OF_MONTH, -1);
        final BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:03").bonded(true).serial("BAND-9")
                .walked(today(7, 0), 2500, 300)
                .slept(night, today(6, 30)), "72");
        final int setUp = band.bandCommands().size();

        // the steps screen (started again on its first opening) syncs the band from its connect button
        Robolectric.buildActivity(SportsMainActivity.class).setup();
        SportsMainActivity steps = Robolectric.buildActivity(SportsMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        steps.findViewById(jalveno.bodykey.R.id.btnConnectInLab).performClick();

        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return band.bandCommands().contains("ME") && !band.isConnected();
            }
        });

        Store store = TestServer.store();
        JsonObject total = store.find("walk_total", "UID", uid);
        assertEquals("2500", Store.text(total, "Walk"));
        assertEquals("BAND-9", Store.text(total, "SerialNumber"));
        assertEquals("2500", Store.text(store.find("cardiac_steps", "UID", uid), "Walk"));
        // the night as the band sends it: start, deep sleep spans, wake
        String night1 = String.format("%04d%02d%02d,2300", night.get(Calendar.YEAR), night.get(Calendar.MONTH) + 1,
                night.get(Calendar.DAY_OF_MONTH));
        JsonObject sleep = store.find("sleep", "SerialNumber", "BAND-9");
        assertEquals(night1 + ",2330,0000,0100,0130,0230,0300,0400,0430,0530,0600,0630", Store.text(sleep, "DATA"));
        // the sync marks the offline stores for a reload: the steps screen fetches the day again and keeps the band's steps
        Watch.until(() -> !OfflineSportsPrefer.isChartDataContentUpdate(app)
                && OfflineSportsPrefer.getChartDataContent(app).contains("\"Walk\":\"2500\""));
        // user, sleep until none is left, walk until the summary, settings, and after the upload
        // (pinged with AW while it runs) the clear
        List<String> commands = new java.util.ArrayList<>(band.bandCommands().subList(setUp, band.bandCommands().size()));
        commands.removeAll(java.util.Collections.singleton("AW"));
        assertEquals(java.util.Arrays.asList("AI", "AS", "AS", "AC", "AC", "SS", "ME"), commands);

        // the sleep screen shows the night and keeps it; the next sync starts the same way on a new
        // link and marks it for a reload
        Robolectric.buildActivity(SleepActivity.class).setup();
        Watch.until(() -> !OfflineSleepPrefer.isSleepGraphContentUpdate(app));
        steps.findViewById(jalveno.bodykey.R.id.btnConnectInLab).performClick();
        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return band.bandCommands().lastIndexOf("AI") > 0 && !band.isConnected();
            }
        });
        Watch.until(() -> OfflineSleepPrefer.isSleepGraphContentUpdate(app));
    }
}
