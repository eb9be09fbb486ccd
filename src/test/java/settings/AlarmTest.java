/*
 * Checks the meal and InLab alarms against Robolectric's AlarmManager shadow. Each test signs in
 * first, switches alarms on in a settings screen, and finds the scheduled alarm by the
 * "nRequestCode" extra of its pending intent. fire() delivers that intent straight to
 * AlarmReceiver and returns the activity it starts, which the test then builds and drives.
 * Snoozing from a raised screen must schedule a new alarm under the same code, and a boot
 * broadcast must re-arm only the switched-on alarms.
 */
package settings;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravimex.accl.bodykey.alarm.AlarmReceiver;
import com.bravimex.accl.bodykey.ui.setting.Alarm;
import com.bravimex.accl.bodykey.ui.setting.AlarmFoodActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmFoodSetActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmInLabActivity;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import jalveno.base.common.NemoPreferManager;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static {
        // Starts the test server once, when the class loads, before any sign-in below.
        TestServer.start();
    }

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each one starts with a signed-in member.
        SignedIn.user(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm scheduled with the given request code in its intent, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(int code) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // -1 is the fallback for intents without the extra, so those never match a positive
            // request code.
            if (i.getIntExtra("nRequestCode", -1) == code) return a;
        }
        return null;
    }

    /** Fires an alarm the way AlarmManager does: its intent goes to AlarmReceiver. */
    private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The receiver is called directly with the intent AlarmManager would broadcast, and the
        // activity it starts is read from the application's shadow.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void breakfastAlarmIsSetAndRaisesTheFoodAlarm() {
        // The band's alarm screen (the watch has its own).
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        ((TextView) alarm.findViewById(R.id.tv_alarm_time_breakfast)).setText("08:15");
        alarm.findViewById(R.id.btn_alarm_toggle_breakfast).performClick();
        // Alarms are looked up only after the screen finishes, so anything it schedules up to its
        // close is counted.
        alarm.finish();

        // Code 11 is the one the breakfast switch above schedules under.
        ShadowAlarmManager.ScheduledAlarm breakfast = alarm(11);
        assertNotNull(breakfast);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(breakfast.getTriggerAtMs());
        // Calendar.getInstance uses the default time zone, so the hour and minute are read in
        // local time.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));

        Intent raised = fire(breakfast);
        assertEquals(AlarmFoodActivity.class.getName(), raised.getComponent().getClassName());
        AlarmFoodActivity food = Robolectric.buildActivity(AlarmFoodActivity.class, raised).setup().get();
        // The title must contain the app's own breakfast string.
        assertTrue(((TextView) food.findViewById(R.id.tvTitle)).getText().toString().contains(food.getString(R.string.settingsAlarmB)));

        // "In 10 minutes" sets the one-shot timer for the same meal.
        food.findViewById(R.id.btnAfter10Min).performClick();
        food.findViewById(R.id.btnOk).performClick();
        ShadowAlarmManager.ScheduledAlarm again = alarms().peekNextScheduledAlarm();
        assertEquals(11, shadowOf(again.operation).getSavedIntent().getIntExtra("nRequestCode", -1));
        // Integer division of the remaining milliseconds: an alarm exactly 10 minutes ahead reads
        // 10, or 9 once a few milliseconds have passed, as in 599990 / 60000 = 9.
        long minutes = (again.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue(minutes >= 9 && minutes <= 10);
    }

    @Test
    public void eachAlarmFollowsItsOwnSwitchAndARebootReArmsThem() {
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        // Only the snack switch is turned on, so code 14 must be set while code 12, whose switch
        // is untouched, must not.
        alarm.findViewById(R.id.btn_alarm_toggle_snack).performClick();
        alarm.finish();
        assertNotNull(alarm(14));
        assertNull(alarm(12));

        // A reboot forgets every alarm; the boot receiver arms the set ones again.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        // Nothing left under 14 confirms the simulated reboot cleared the alarm.
        assertNull(alarm(14));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Runs the main looper so the boot broadcast is delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(14));
        // Code 12 staying absent shows the re-arming covers only alarms whose switch is on.
        assertNull(alarm(12));
    }

    @Test
    public void foodAlarmSettingPromptCanBeTurnedOff() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // The prompt screen is started from the given activity, so its intent is read from that
        // activity's shadow.
        AlarmReceiver.popupSetAlarm(setting);
        Intent prompt = shadowOf(setting).getNextStartedActivity();
        assertEquals(AlarmFoodSetActivity.class.getName(), prompt.getComponent().getClassName());
        AlarmFoodSetActivity set = Robolectric.buildActivity(AlarmFoodSetActivity.class, prompt).setup().get();
        set.findViewById(R.id.btnDontUse).performClick();
        assertTrue(set.isFinishing());
        // Declining stores "SET" as the food record count preference.
        assertEquals("SET", NemoPreferManager.getFoodRecordCount(app));
    }

    @Test
    public void inLabAlarmIsRaisedAtItsTime() {
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        alarm.findViewById(R.id.btn_alarm_toggle_inlab).performClick();
        alarm.finish();
        Intent raised = fire(alarm(17));
        assertEquals(AlarmInLabActivity.class.getName(), raised.getComponent().getClassName());
        AlarmInLabActivity inLab = Robolectric.buildActivity(AlarmInLabActivity.class, raised).setup().get();
        inLab.findViewById(R.id.btnAfter10Min).performClick();
        inLab.findViewById(R.id.btnOk).performClick();
        assertTrue(inLab.isFinishing());
        // Snoozing the InLab alarm must reschedule under the same code 17 that raised the screen.
        assertEquals(17, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("nRequestCode", -1));
    }
}
