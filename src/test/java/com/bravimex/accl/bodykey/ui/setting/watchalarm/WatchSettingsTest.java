/*
 * Drives the watch alarm screens end to end under Robolectric, for a signed-in user with a watch
 * set up. Each screen is opened from its row on the alarm menu through opened, which follows the
 * intent that the row's click starts. The move and goal screens are changed and then left. The
 * watch's own settings are then read back through MsgSdk by read, which turns a listener callback
 * into a return value. The meal screen and the screen on ll_watch_alarm are checked against the
 * phone's preferences and the AlarmManager's scheduled alarms instead.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.entity.Goal;
import com.jalvero.blesdk.entity.Sedentary;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.ui.ItemPicker;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch alarm screens: move and goal reminders go to the watch, meal and InBody alarms are set on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    static {
        // The server is started in the class's static initializer, so it is running before any
        // test method builds an activity.
        TestServer.start();
    }

    /**
     * Gives ask a listener that stores either the reply object on success or the boxed int code on
     * failure, and returns what it holds once Run.until sees it set; a caller that casts the
     * result to Sedentary or Goal gets a ClassCastException when the watch answers with a failure
     * code.
     */
    private static Object read(java.util.function.Consumer<IRspListener> ask) {
        AtomicReference<Object> got = new AtomicReference<>();
        ask.accept(new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                got.set(object);
            }

            @Override
            public void onFailed(int code) {
                got.set(code);
            }
        });
        // The check is that got is non-null, so an onSuccess carrying null would never satisfy it.
        Run.until(() -> got.get() != null);
        return got.get();
    }

    /**
     * Clicks the row, asserts that the next started intent names screen, then builds screen from
     * that very intent so any extras the menu adds reach it; setup() has already created, started
     * and resumed the activity that is returned.
     */
    private static <T extends android.app.Activity> T opened(android.app.Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void moveAndGoalGoToTheWatchMealAndInBodyAlarmsToThePhone() {
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        DeviceSetUp.watch();
        Watch_AlarmMainActivitiy main = Robolectric.buildActivity(Watch_AlarmMainActivitiy.class).setup().get();

        Watch_MoveAlarm move = opened(main, R.id.ll_walk, Watch_MoveAlarm.class);
        // The filled start-time field is taken as the sign that the current reminder settings have
        // loaded; reading the toggle before that could see its default state.
        Run.until(() -> ((TextView) move.findViewById(R.id.tv_start)).getText().length() > 0);
        // The prior state is kept because the test only flips the toggle, and the check below then
        // expects the opposite of it rather than a fixed on or off.
        boolean wasOn = move.findViewById(R.id.btn_toggle_a).isSelected();
        move.findViewById(R.id.btn_toggle_a).performClick();
        ((ItemPicker) move.findViewById(R.id.itemPicker)).setCurrent(90);
        // The watch is read only after the screen is left, so the check covers what leaving the
        // screen sends.
        move.onBackPressed();
        Sedentary sedentary = (Sedentary) read(MsgSdk::getSedentaryReminder);
        assertEquals(!wasOn, sedentary.isEnabled());
        assertEquals(90, sedentary.getInterval());

        Watch_GoalAlarm goal = opened(main, R.id.ll_goal, Watch_GoalAlarm.class);
        Run.until(() -> ((TextView) goal.findViewById(R.id.et_step)).getText().length() > 0);
        ((TextView) goal.findViewById(R.id.et_step)).setText("8000");
        // The toggle is clicked only when it is off, because a click on an enabled goal would
        // switch it off.
        if (!goal.findViewById(R.id.btn_toggle_a).isSelected()) goal.findViewById(R.id.btn_toggle_a).performClick();
        goal.onBackPressed();
        // Back is pressed again on each check until the activity reports that it is finishing; the
        // first press alone is not relied on to close it.
        Run.until(() -> {
            if (!goal.isFinishing()) goal.onBackPressed();
            return goal.isFinishing();
        });
        assertEquals(8000, ((Goal) read(MsgSdk::getGoalWithCompletion)).getStep());
        // The step goal is also expected in the server's goals row for this UID, as the string
        // 8000 under Walk.
        assertEquals("8000", TestServer.store().find("goals", "UID", uid).get("Walk").getAsString());

        Context app = RuntimeEnvironment.getApplication();
        // The count taken before the meal screen lets the last assertion ask for at least one new
        // alarm, whatever alarms earlier screens scheduled.
        int before = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
        Watch_MealAlarm meal = opened(main, R.id.ll_meal, Watch_MealAlarm.class);
        meal.findViewById(R.id.btn_toggle_a).performClick();
        meal.onBackPressed();
        // Whichever state the breakfast toggle ends in, the stored preference must be its string
        // form, "true" or "false".
        assertEquals(String.valueOf(meal.findViewById(R.id.btn_toggle_a).isSelected()), NemoPreferManager.getUseAlarmBreakfast(app));

        Watch_InBodyWatchAlarm inbody = opened(main, R.id.ll_watch_alarm, Watch_InBodyWatchAlarm.class);
        // For a user set up fresh like this one, the screen opens showing 07:45.
        assertEquals("07:45", ((TextView) inbody.findViewById(R.id.tv_time)).getText().toString());
        inbody.findViewById(R.id.btn_toggle_a).performClick();
        inbody.onBackPressed();
        assertEquals("true", NemoPreferManager.getUseAlarmInLab(app));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > before);
    }
}
