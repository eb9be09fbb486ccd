/*
 * Edits five alarms (breakfast, lunch, dinner, snack and in-lab) with an on/off toggle and an
 * HH:mm time each, read from preferences when the screen opens. The toggle state lives in each
 * ImageView's selected flag, and a time is changed through a 24-hour time picker. Every finish
 * stores all five alarms, and AlarmSetManager then reads the stored settings to schedule the meal
 * and in-lab alarms.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey2019.R;

import java.util.Locale;

/**
 * Alarms of the band: the meal alarms (breakfast, lunch, dinner, snack) and the daily in-lab alarm,
 * each with an on/off toggle and a time. Leaving the screen stores them and lets AlarmSetManager
 * schedule or cancel them.
 */
public class Alarm extends BaseActivity {

    /**
     * These arrays are parallel, indexed 0 breakfast, 1 lunch, 2 dinner, 3 snack, 4 in-lab; the
     * preference arrays in onCreate and the order in saveAlarm must keep the same order.
     */
    private final int[] toggleIds = {R.id.btn_alarm_toggle_breakfast, R.id.btn_alarm_toggle_lunch,
            R.id.btn_alarm_toggle_dinner, R.id.btn_alarm_toggle_snack, R.id.btn_alarm_toggle_inlab};
    private final int[] timeIds = {R.id.tv_alarm_time_breakfast, R.id.tv_alarm_time_lunch,
            R.id.tv_alarm_time_dinner, R.id.tv_alarm_time_snack, R.id.tv_alarm_time_inlab};
    /**
     * Shown when no time has been stored yet.
     */
    private final String[] defaultTimes = {"07:30", "12:00", "18:00", "10:30", "07:45"};
    private final ImageView[] toggles = new ImageView[5];
    private final TextView[] times = new TextView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_alarm);
        setTitle();

        String[] use = {NemoPreferManager.getUseAlarmBreakfast(this), NemoPreferManager.getUseAlarmLunch(this),
                NemoPreferManager.getUseAlarmDinner(this), NemoPreferManager.getUseAlarmSnack1(this),
                NemoPreferManager.getUseAlarmInLab(this)};
        String[] time = {NemoPreferManager.getAlarmBreakfast(this), NemoPreferManager.getAlarmLunch(this),
                NemoPreferManager.getAlarmDinner(this), NemoPreferManager.getAlarmSnack1(this),
                NemoPreferManager.getAlarmInLab(this)};
        for (int i = 0; i < toggles.length; i++) {
            toggles[i] = (ImageView) findViewById(toggleIds[i]);
            times[i] = (TextView) findViewById(timeIds[i]);
            // The on/off flag is stored as the text "true" or "false"; anything else shows as off.
            toggles[i].setSelected("true".equals(use[i]));
            times[i].setText(TextUtils.isEmpty(time[i]) ? defaultTimes[i] : time[i]);
            toggles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
            times[i].setOnClickListener(timeClick);
        }
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when the loop
     * attaches it.
     */
    private final View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TextView tvTime = (TextView) v;
            // If the text cannot be split and parsed as hours and minutes, the picker opens at
            // 00:00 or at the hour with minute 0.
            String[] hm = tvTime.getText().toString().split(":");
            int hour = 0, minute = 0;
            try {
                hour = Integer.parseInt(hm[0]);
                minute = Integer.parseInt(hm[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new TimePickerDialog(Alarm.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                    // Zero-padded so the text parses again next time: 7 and 5 give "07:05".
                    tvTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, min));
                }
            }, hour, minute, true).show();
        }
    };

    @Override
    public void finish() {
        saveAlarm();
        super.finish();
    }

    private void saveAlarm() {
        NemoPreferManager.setAlarmBreakfast(this, times[0].getText().toString());
        NemoPreferManager.setAlarmLunch(this, times[1].getText().toString());
        NemoPreferManager.setAlarmDinner(this, times[2].getText().toString());
        NemoPreferManager.setAlarmSnack1(this, times[3].getText().toString());
        NemoPreferManager.setAlarmInLab(this, times[4].getText().toString());
        NemoPreferManager.setUseAlarmBreakfast(this, String.valueOf(toggles[0].isSelected()));
        NemoPreferManager.setUseAlarmLunch(this, String.valueOf(toggles[1].isSelected()));
        NemoPreferManager.setUseAlarmDinner(this, String.valueOf(toggles[2].isSelected()));
        NemoPreferManager.setUseAlarmSnack1(this, String.valueOf(toggles[3].isSelected()));
        NemoPreferManager.setUseAlarmInLab(this, String.valueOf(toggles[4].isSelected()));
        // Runs after all preferences are written, because these calls read the stored settings.
        AlarmSetManager.checkFoodAlarmFromSettings(this);
        AlarmSetManager.checkInLabAlarmFromSettings(this);
        NemoPreferManager.setFoodRecordCount(this, "SET");
    }
}
