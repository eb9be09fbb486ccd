/*
 * Edits the watch's sedentary reminder: a time window, an interval and an on/off switch. On start
 * it asks the device for the current reminder and, on the UI thread, copies it into the two time
 * fields, the toggle and the picker. The time fields are changed through 24-hour dialogs and hold
 * zero-padded "HH:mm" text, which is the only form the save step reads back. Any back action, from
 * the header or the system, builds a fresh reminder from the widgets, sends it to the device and
 * then closes the screen.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.common.CommonFc;
import jalveno.base.ui.ItemPicker;
import jalveno.challenge.base.activity.BaseActivity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.entity.Sedentary;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;

import java.util.ArrayList;

public class Watch_MoveAlarm extends BaseActivity {

    private Context mContext;

    private ImageView btn_common_ui_header_back;
    private TextView tv_common_ui_header_title;

    private ImageView btn_toggle_a;

    private TextView tv_start, tv_end;

    private ItemPicker itemPicker;


    /**
     * Listener for the write in SetAlarmSetting; both outcomes only produce a log line.
     */
    private IRspListener mIRspListener = new IRspListener() {
        @Override
        public void onSuccess(Object object) {
            CommonFc.log("alarm setting success");
        }

        @Override
        public void onFailed(int i) {
            CommonFc.log("alarm setting failed");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_watch_alarm_move);
        mContext = this;

        btn_common_ui_header_back = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_move_title));


        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_toggle_a = findViewById(R.id.btn_toggle_a);

        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        itemPicker = findViewById(R.id.itemPicker);
        itemPicker.setInterval(30);


        btn_toggle_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle, then makes the picker and both time fields follow the new
                // state, so they accept input only while the reminder is switched on.
                btn_toggle_a.setSelected(!btn_toggle_a.isSelected());
                itemPicker.setEnabled(btn_toggle_a.isSelected());
                tv_start.setEnabled(btn_toggle_a.isSelected());
                tv_end.setEnabled(btn_toggle_a.isSelected());
            }
        });

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the dialog from the field's current text. If a part is missing or not
                // numeric, the exception is caught and the values parsed so far are kept: "7"
                // gives 07:00 and "" gives 00:00.
                String[] pArry = tv_start.getText().toString().split(":");
                int hour = 0;
                int min = 0;
                try {
                    hour = Integer.parseInt(pArry[0]);
                    min = Integer.parseInt(pArry[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new TimePickerDialog(Watch_MoveAlarm.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour = hourOfDay + "";
                        String min = minute + "";
                        // Pads single digits, so hour 7 and minute 5 become "07:05", the
                        // "hour:minute" text that SetAlarmSetting splits on the colon.
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        }
                        if (minute < 10) {
                            min = "0" + minute;
                        }
                        tv_start.setText(hour + ":" + min);
                    }

                }, hour, min, true).show();
            }
        });

        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same seeding as the start field: unparsable text falls back to zero for
                // whichever part failed.
                String[] pArry = tv_end.getText().toString().split(":");
                int hour = 0;
                int min = 0;
                try {
                    hour = Integer.parseInt(pArry[0]);
                    min = Integer.parseInt(pArry[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new TimePickerDialog(Watch_MoveAlarm.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour = hourOfDay + "";
                        String min = minute + "";
                        // Same zero padding as the start dialog, keeping both fields in one
                        // format.
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        }
                        if (minute < 10) {
                            min = "0" + minute;
                        }
                        tv_end.setText(hour + ":" + min);
                    }

                }, hour, min, true).show();

            }
        });

        // The reply can arrive off the main thread, so the views are only touched inside
        // runOnUiThread. On failure nothing changes and the layout's initial text stays in the
        // fields.
        MsgSdk.getSedentaryReminder(new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                Sedentary sedentary = (Sedentary) object;
                sedentary.toString();
                CommonFc.log(sedentary.toString());

                Watch_MoveAlarm.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAlarmtime(object);
                    }
                });

            }

            @Override
            public void onFailed(int i) {

            }
        });
    }

    /**
     * Every exit goes through the save, including the header back button. The screen actually
     * closes in the finally block of SetAlarmSetting.
     */
    @Override
    public void onBackPressed() {
        SetAlarmSetting();
    }

    /**
     * Casts the reply to Sedentary and writes the start and end times with the same zero padding
     * as the dialogs; for example, start 9:0 shows as "09:00".
     */
    private void getAlarmtime(Object object) {

        Sedentary sedentary = (Sedentary) object;

        String hour = sedentary.getStartHour() + "";
        String min = sedentary.getStartMin() + "";
        int sh = sedentary.getStartHour();
        int sm = sedentary.getStartMin();
        if (sh < 10) {
            hour = "0" + sh;
        }

        if (sm < 10) {
            min = "0" + sm;
        }

        tv_start.setText(hour + ":" + min);


        hour = sedentary.getEndHour() + "";
        min = sedentary.getEndMin() + "";

        int eh = sedentary.getEndHour();
        int em = sedentary.getEndMin();
        if (eh < 10) {
            hour = "0" + eh;
        }

        if (em < 10) {
            min = "0" + em;
        }
        tv_end.setText(hour + ":" + min);

        // Only the toggle's selected state is set here; the enabled state of the picker and time
        // fields is not changed in this method.
        if (sedentary.isEnabled()) {
            btn_toggle_a.setSelected(true);
        } else {
            btn_toggle_a.setSelected(false);
        }
        itemPicker.setCurrent(sedentary.getInterval());

    }


    private String getCycle(int dayFlag) {
        String daycon = ": ";
        int flag = 1;
        for (int index = 0; index < 7; index++) {
            if (flag == ((dayFlag & 0xFF) & flag)) {
                daycon += " " + (index + 1);
            }
            flag = flag << 1;
        }
        return daycon;
    }

    private void SetAlarmSetting() {

        // A new object is built rather than reusing the one read at start, so every field sent
        // comes from the widgets.
        Sedentary sedentary = new Sedentary();
        // Seven single-bit values, 1 through 64, one per bit position, so the cycle always
        // includes all seven days whatever the screen shows.
        ArrayList<Integer> cyce = new ArrayList<>();
        cyce.add(1);
        cyce.add(2);
        cyce.add(4);
        cyce.add(8);
        cyce.add(16);
        cyce.add(32);
        cyce.add(64);
        sedentary.setCycle(cyce);
        CommonFc.log(itemPicker.getCurrent());
        sedentary.setInterval(itemPicker.getCurrent());

        // Both fields must hold "hour:minute" text here. This parsing runs before the try block,
        // so its finally does not cover a parse error.
        String[] pArry = tv_start.getText().toString().split(":");
        sedentary.setStartHour(Integer.parseInt(pArry[0]));
        sedentary.setStartMin(Integer.parseInt(pArry[1]));

        pArry = tv_end.getText().toString().split(":");
        sedentary.setEndHour(Integer.parseInt(pArry[0]));
        sedentary.setEndMin(Integer.parseInt(pArry[1]));

        sedentary.setEnabled(btn_toggle_a.isSelected());
        // The finally closes the screen whether or not the send throws; the listener's result may
        // come after that.
        try {
            MsgSdk.setSedentaryReminder(sedentary, mIRspListener);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onBackPressed();
        }
    }
}
