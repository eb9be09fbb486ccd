package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.AlarmDBHelper;
import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.Alarm_Item_Dao;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.entity.Alarm;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jalveno.base.ui.ItemPicker;
import jalveno.inbody.Run;
import jalveno.inbody.InBodyUser;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch time alarms: made on the edit screen, kept in the alarm database and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchAlarmTest {
    static {
        TestServer.start();
    }

    @Test
    public void timeAlarmIsKeptAndSentToTheWatch() {
        InBodyUser.signedIn("M", "1990-01-01", "175");
        DeviceSetUp.watch();
        ActivityController<Watch_TimeAlarm> list = Robolectric.buildActivity(Watch_TimeAlarm.class).setup();
        list.get().findViewById(R.id.btn_add).performClick();
        // The add button only starts the edit screen. Its intent is taken from the shadow and
        // built by hand, because Robolectric does not start activities itself.
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Watch_TimeAlarmEdit.class.getName(), edit.getComponent().getClassName());

        Watch_TimeAlarmEdit screen = Robolectric.buildActivity(Watch_TimeAlarmEdit.class, edit).setup().get();
        ItemPicker time = screen.findViewById(R.id.itemPicker_a);
        time.mText.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker time is stored as minutes since midnight: 7 × 60 + 30 = 450, the value
        // checked on the picker and later in the database.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(450, time.getCurrent());
        screen.findViewById(R.id.tv_day_b).performClick();
        screen.findViewById(R.id.tv_day_d).performClick();
        // vibe_a is expected to map to the "max" vibration setting kept below.
        screen.findViewById(R.id.tv_vibe_a).performClick();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Gym");
        // Back on the edit screen both saves the alarm and finishes, so the database is read only
        // after this call.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // Opens the same database by name "alarm" and version 1 to read what the edit screen
        // wrote.
        ArrayList<Alarm_Item_Dao> kept = new AlarmDBHelper(screen, "alarm", null, 1).getResultAll();
        assertEquals(1, kept.size());
        assertEquals("450", kept.get(0).time);
        assertEquals("max", kept.get(0).vibration);
        assertEquals("Gym", kept.get(0).name);
        // a new alarm starts on every day; Monday and Wednesday were taken off
        assertTrue(kept.get(0).days[0] && !kept.get(0).days[1] && kept.get(0).days[2] && !kept.get(0).days[3]);

        // Pausing and resuming the list makes it reload, so the new row shows without rebuilding
        // the activity.
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(jalveno.bodykey.R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());

        // leaving the list sends all five slots to the watch; read them back from the watch
        list.get().onBackPressed();
        final List<Alarm> onWatch = new ArrayList<>();
        // The condition is true at once.
        Run.until(() -> true);
        // A failed read leaves onWatch empty, because onFailed does nothing. The wait below then
        // depends on Run.until's own limit rather than failing here.
        MsgSdk.getAlarmListWithCompletion(new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                onWatch.addAll((ArrayList<Alarm>) object);
            }

            @Override
            public void onFailed(int code) {
            }
        });
        Run.until(() -> !onWatch.isEmpty());
        // The watch returns five slots. Slot 0 is the new 7:30 alarm and is enabled; slot 1 was
        // never set and is disabled.
        assertEquals(5, onWatch.size());
        assertTrue(onWatch.get(0).isEnabled());
        assertEquals(7, onWatch.get(0).getStartHour());
        assertEquals(30, onWatch.get(0).getStartMin());
        assertTrue(!onWatch.get(1).isEnabled());
    }
}
