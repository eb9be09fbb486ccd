package home;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravimex.accl.bodykey.RebootReceiver;
import com.bravimex.accl.bodykey.alarm.AlarmReceiver;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey2019.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;

import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.challenge.ui.graph.GraphMainDashSmall;
import jalveno.exercise.ui.main.SportsMainActivity;
import stubs.band.BandStandIn;
import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Band sync from the dashboard: the band's walk and sleep go to the server and come back on the
 * dashboard and its graphs; the sync's time sets the band reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {
    static {
        TestServer.start();
    }

    @After
    public void detachBand() {
        CommBaseActivity.setLink(null);
    }

    @Test
    public void syncingTheBandShowsItsStepsAndSleepAndSetsItsReminder() throws Exception {
        Intent open = HomeSession.signIn("bs1");
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        Calendar bed = Calendar.getInstance();
        bed.add(Calendar.DATE, -1);
        bed.set(Calendar.HOUR_OF_DAY, 23);
        bed.set(Calendar.MINUTE, 0);
        Calendar up = (Calendar) nine.clone();
        up.set(Calendar.HOUR_OF_DAY, 7);
        BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:02").bonded(true).serial("BAND-1")
                .walked(nine, 3000, 200).slept(bed, up), "72");
        // frames again: the set-up's last layout pass holds the looper's messages until one is drawn
        ShadowChoreographer.setPaused(false);
        HomeSession.frames();

        org.robolectric.android.controller.ActivityController<MainDashActivity> controller = Robolectric.buildActivity(MainDashActivity.class, open).setup();
        MainDashActivity dash = controller.get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
        HomeSession.firstLaunch(dash);
        assertEquals("0", steps(dash));

        // no frames drawn from here (the progress dialog's blinking would keep the looper busy)
        ShadowChoreographer.setPaused(true);
        dash.findViewById(R.id.IvMainConnect).performClick();
        for (int i = 0; i < 600 && !(band.bandCommands().contains("ME") && !band.isConnected()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TestServer.await(() -> "3200".equals(steps(dash)));

        // The steps ring shows 32 % of the 10000-step goal; the server keeps the day's total.
        java.lang.reflect.Field percent = GraphMainDashSmall.class.getDeclaredField("percent");
        percent.setAccessible(true);
        assertEquals(32, percent.getInt(dash.findViewById(R.id.graphSteps)));
        assertEquals("3000", Store.text(TestServer.store().find("walk_total", "UID", "bs1"), "Walk"));
        // Last night's sleep, sent with the sync: 23:00 to 7:00.
        assertEquals("8", text(dash, R.id.tvMySleepTimeH));
        assertEquals("0", text(dash, R.id.tvMySleepTimeM));

        // The steps screen keeps the sync's time; the band reminder, armed when the device starts
        // again, comes three days on and names the days since the sync.
        Application app = RuntimeEnvironment.getApplication();
        dash.findViewById(R.id.ly_main_ui_steps).performClick();
        // (the steps screen's first opening starts it again)
        for (Intent steps = shadowOf(app).getNextStartedActivity(); steps != null; steps = shadowOf(app).getNextStartedActivity()) {
            if (SportsMainActivity.class.getName().equals(steps.getComponent().getClassName())) {
                Robolectric.buildActivity(SportsMainActivity.class, steps).setup();
            }
        }
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm remind = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("nRequestCode", -1) == 0) remind = a;
        }
        assertEquals(3, Math.round((remind.getTriggerAtMs() - System.currentTimeMillis()) / 86400000.0));
        new AlarmReceiver().onReceive(app, shadowOf(remind.operation).getSavedIntent());
        assertEquals(app.getString(R.string.alarmInLabRemindAgoDays).replace("#DAY#", "3"), shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102).extras.getString(Notification.EXTRA_TITLE));

        // Synced again and the phone turned round at once: the dashboard comes back.
        dash.findViewById(R.id.IvMainConnect).performClick();
        android.os.Bundle saved = new android.os.Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        Robolectric.buildActivity(MainDashActivity.class, open).setup(saved);
    }

    private static String text(MainDashActivity dash, int id) {
        return ((TextView) dash.findViewById(id)).getText().toString();
    }

    private static String steps(MainDashActivity dash) {
        TextView v = dash.findViewById(R.id.tvMySteps);
        return v == null ? "" : v.getText().toString();
    }
}
