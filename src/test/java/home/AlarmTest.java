package home;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravimex.accl.bodykey.RebootReceiver;
import com.bravimex.accl.bodykey.alarm.AlarmReceiver;
import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey.ui.setting.AlarmFoodActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmInLabRemindActivity;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import jalveno.base.common.NemoPreferManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meal and band reminders: scheduling from the settings, what the receiver raises, re-arming after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void settingsScheduleTheRemindersAndTheReceiverRaisesThem() {
        Application context = RuntimeEnvironment.getApplication();
        NemoPreferManager.setMyUID(context, "a1");
        NemoPreferManager.setUseAlarmBreakfast(context, "true");
        NemoPreferManager.setAlarmBreakfast(context, "07:30");
        NemoPreferManager.setUseAlarmLunch(context, "false");
        NemoPreferManager.setUseAlarmInLab(context, "true");
        NemoPreferManager.setAlarmInLab(context, "21:15");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);

        AlarmSetManager.checkFoodAlarmFromSettings(context);
        AlarmSetManager.checkInLabAlarmFromSettings(context);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm breakfast = alarms.getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(breakfast.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, breakfast.getIntervalMs());
        Intent fired = shadowOf(breakfast.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(11, fired.getIntExtra("nRequestCode", -1));

        // The meal reminder opens the quick record screen and posts its notification.
        new AlarmReceiver().onReceive(context, fired);
        assertEquals(AlarmFoodActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification meal = shadowOf(nm).getNotification(101);
        assertEquals(context.getString(R.string.foodNotificationDontForget).replace("#MEAL_TIME#", context.getString(R.string.settingsAlarmB)),
                meal.extras.getString(Notification.EXTRA_TITLE));

        // The band reminder names the days since the last sync.
        NemoPreferManager.setUseInLab(context, "InBodyBand");
        NemoPreferManager.setInLabLastConnectionDateTime(context, "2026-12-01 08:00:00");
        NemoPreferManager.setInLabRemindDateTime(context, "2026-12-04 08:00:00");
        AlarmSetManager.checkInLabRemindAlarmFromSettings(context);
        Intent remind = new Intent(context, AlarmReceiver.class).putExtra("nRequestCode", 0);
        new AlarmReceiver().onReceive(context, remind);
        assertEquals(AlarmInLabRemindActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context.getString(R.string.alarmInLabRemindAgoDays).replace("#DAY#", "3"),
                shadowOf(nm).getNotification(102).extras.getString(Notification.EXTRA_TITLE));

        // Turning a reminder off cancels it.
        NemoPreferManager.setUseAlarmInLab(context, "false");
        AlarmSetManager.checkInLabAlarmFromSettings(context);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertTrue(shadowOf(a.operation).getSavedIntent().getIntExtra("nRequestCode", -1) != 17);
        }
    }

    @Test
    public void rebootReArmsTheReminders() {
        Application context = RuntimeEnvironment.getApplication();
        NemoPreferManager.setMyUID(context, "a2");
        NemoPreferManager.setUseAlarmBreakfast(context, "true");
        NemoPreferManager.setAlarmBreakfast(context, "06:45");
        NemoPreferManager.setUseAlarmInLab(context, "true");
        NemoPreferManager.setAlarmInLab(context, "20:00");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(0, alarms.getScheduledAlarms().size());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
