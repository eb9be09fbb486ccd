/*
 * Edits one alarm time and its on/off flag in preferences, and reschedules the alarm on exit. The
 * time starts from the saved value or 07:45. Tapping it opens a 24-hour TimePickerDialog seeded
 * from the shown text. Both the header back button and the system back key go through
 * onBackPressed, which saves and then calls AlarmSetManager.checkInLabAlarmFromSettings.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey2019.R;

public class Watch_InBodyWatchAlarm extends BaseActivity
{

    private TextView                    tv_common_ui_header_title   = null;
    private ImageView                   btn_common_ui_header_back   = null;

    private ImageView                   btn_toggle_a				= null;

    private TextView                    tv_time         			= null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_watch_alarm_inbody);

        btn_common_ui_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_inbody_title));
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        tv_time = (TextView)findViewById(R.id.tv_time);

        btn_toggle_a = (ImageView)findViewById(R.id.btn_toggle_a);

        btn_toggle_a.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                btn_toggle_a.setSelected(!btn_toggle_a.isSelected());
            }
        });

        tv_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The picker is seeded by splitting the shown "HH:mm" text. If it does not yield
                // two integers, for example when there is no colon, the parse throws and the
                // picker opens at 00:00.
                String timeString = tv_time.getText().toString();
                int hour = 0, minute = 0;

                try
                {
                    String[] arrayString = timeString.split(":");
                    hour = Integer.parseInt(arrayString[0]);
                    minute = Integer.parseInt(arrayString[1]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                TimePickerDialog timePickerDialog = new TimePickerDialog(Watch_InBodyWatchAlarm.this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        String strHourOfDay = hourOfDay + ":";
                        String strMinuteOfhour = minute + "";

                        // Pads to "HH:mm": 7 and 5 give "07:05", while 13 and 30 stay "13:30".
                        // This is the shape the parse above reads back next time.
                        if (hourOfDay < 10)
                        {
                            strHourOfDay = "0" + strHourOfDay;
                        }

                        if (minute < 10)
                        {
                            strMinuteOfhour = "0" + minute;
                        }
                        tv_time.setText(strHourOfDay + strMinuteOfhour);
                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });


        String Alarm_InLab = NemoPreferManager.getAlarmInLab(getBaseContext());
        if (Alarm_InLab == null || "".equals(Alarm_InLab)) {
            Alarm_InLab = "07:45";
        }
        tv_time.setText(Alarm_InLab);

        String Use_Alarm_InLab = NemoPreferManager.getUseAlarmInLab(getBaseContext());
        // Only the exact strings "true" or "TRUE" turn the toggle on; null or any other value
        // leaves it off.
        if ("true".equals(Use_Alarm_InLab) || "TRUE".equals(Use_Alarm_InLab)) {
            btn_toggle_a.setSelected(true);
        } else {
            btn_toggle_a.setSelected(false);
        }
        // Tracking failures are logged and ignored so that they cannot stop the screen from
        // opening.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Saving before super means every exit path persists the alarm.
        saveAlarm();
        super.onBackPressed();
    }

    private void saveAlarm(){
        String Alarm_InLab = tv_time.getText().toString();
        NemoPreferManager.setAlarmInLab(getBaseContext(), Alarm_InLab);
        // String.valueOf writes "true" or "false", and onCreate reads that back as the toggle
        // state.
        NemoPreferManager.setUseAlarmInLab(getBaseContext(), String.valueOf(btn_toggle_a.isSelected()));
        // Runs after both values are stored, so the recheck sees the new time and flag.
        AlarmSetManager.checkInLabAlarmFromSettings(getBaseContext());
    }


}
