/*
 * Tests the meal and band reminders through the Alarm settings screen, read back from
 * Robolectric's shadow AlarmManager. setReminders drives the screen's toggles and time pickers.
 * The first test reads the scheduled PendingIntents and hands their saved intents to AlarmReceiver
 * by hand, then checks the started screens, the notification and the shared snooze timer. The
 * second test cancels every alarm and sends BOOT_COMPLETED to see both re-armed. Both tests sign
 * in a different member on the one TestServer started in the static block.
 */
package home;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravimex.accl.bodykey.alarm.AlarmReceiver;
import com.bravimex.accl.bodykey.ui.setting.Alarm;
import com.bravimex.accl.bodykey.ui.setting.AlarmFoodActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmInLabActivity;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The meal and band reminders: set on their screen, what the receiver raises, re-arming after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static {
        // Runs once when the class loads, before any test signs a member in.
        TestServer.start();
    }

    /** Turns on the breakfast and band reminders on the reminders screen (Settings > alarm) at the given times, then leaves it. */
    private static void setReminders(int breakfastHour, int breakfastMinute, int bandHour, int bandMinute) {
        // Each call builds a fresh screen, and the toggle clicks flip whatever state that screen
        // loads with. A reminder that is already on is turned off, as the cancelling step in the
        // first test shows.
        Alarm screen = Robolectric.buildActivity(Alarm.class).setup().get();
        screen.findViewById(R.id.btn_alarm_toggle_breakfast).performClick();
        pick(screen, R.id.tv_alarm_time_breakfast, breakfastHour, breakfastMinute);
        screen.findViewById(R.id.btn_alarm_toggle_inlab).performClick();
        pick(screen, R.id.tv_alarm_time_inlab, bandHour, bandMinute);
        // Leaving through the header back button comes last; the assertions that follow expect
        // both alarms to be scheduled by the time it returns.
        screen.findViewById(R.id.btn_common_ui_header_back).performClick();
    }

    private static void pick(Alarm screen, int timeId, int hour, int minute) {
        screen.findViewById(timeId).performClick();
        // The cast expects that tapping the time label opened a TimePickerDialog as the latest
        // dialog; any other dialog type makes it throw ClassCastException.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // updateTime only moves the picker; pressing the positive button is what delivers the
        // chosen time to the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsScheduleTheRemindersAndTheReceiverRaisesThem() {
        Application context = RuntimeEnvironment.getApplication();
        HomeSession.signIn("a1");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);

        // Breakfast at 07:30 and the band reminder at 21:15, so the breakfast trigger read below
        // must give hour 7 and minute 30 in the default time zone.
        setReminders(7, 30, 21, 15);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm breakfast = null;
        ShadowAlarmManager.ScheduledAlarm band = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Request code 11 in the saved intent marks breakfast; because exactly two alarms were
            // asserted, the other one is taken as the band reminder.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("nRequestCode", -1) == 11) breakfast = a;
            else band = a;
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(breakfast.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // A repeat interval of INTERVAL_DAY means the breakfast alarm fires again every day.
        assertEquals(AlarmManager.INTERVAL_DAY, breakfast.getIntervalMs());
        Intent fired = shadowOf(breakfast.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // The meal reminder opens the quick record screen and posts its notification, to a channel
        // that the app made (Android 8 drops it otherwise).
        new AlarmReceiver().onReceive(context, fired);
        // getNextStartedActivity removes the intent from the queue, so the later read for the band
        // reminder gets the next started screen, not this one.
        Intent mealScreen = shadowOf(context).getNextStartedActivity();
        assertEquals(AlarmFoodActivity.class.getName(), mealScreen.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification meal = shadowOf(nm).getNotification(101);
        // The expected title is the app's template with #MEAL_TIME# replaced by the breakfast
        // label.
        assertEquals(context.getString(R.string.foodNotificationDontForget).replace("#MEAL_TIME#", context.getString(R.string.settingsAlarmB)),
                meal.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(nm.getNotificationChannel(meal.getChannelId()));

        // Turning a reminder off cancels it.
        Alarm screen = Robolectric.buildActivity(Alarm.class).setup().get();
        screen.findViewById(R.id.btn_alarm_toggle_inlab).performClick();
        screen.findViewById(R.id.btn_common_ui_header_back).performClick();
        // One alarm is left, and it carries code 11, so the band reminder is the one that was
        // cancelled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(11, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getIntExtra("nRequestCode", -1));

        // "In 10 minutes" on the meal reminder, then on the band one: the one timer raises the band reminder.
        snooze(Robolectric.buildActivity(AlarmFoodActivity.class, mealScreen).setup().get());
        new AlarmReceiver().onReceive(context, shadowOf(band.operation).getSavedIntent());
        snooze(Robolectric.buildActivity(AlarmInLabActivity.class, shadowOf(context).getNextStartedActivity()).setup().get());
        int snoozed = -1;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Both snoozes use PendingIntent request code 20, so the second replaces the first;
            // the one timer left must carry the band's code, 17.
            if (shadowOf(a.operation).getRequestCode() == 20) snoozed = shadowOf(a.operation).getSavedIntent().getIntExtra("nRequestCode", -1);
        }
        assertEquals(17, snoozed);
    }

    private static void snooze(android.app.Activity reminder) {
        reminder.findViewById(R.id.btnAfter10Min).performClick();
        reminder.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void rebootReArmsTheReminders() {
        Application context = RuntimeEnvironment.getApplication();
        HomeSession.signIn("a2");
        setReminders(6, 45, 20, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // a restart of the device forgets every alarm
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) am.cancel(a.operation);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // setPackage limits the broadcast to this app's receivers; idling the main looper delivers
        // the queued broadcast before the count is checked.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
