/*
 * Lets the user create a new watch time alarm, or edit one passed in under the "alarm" intent
 * extra, and writes it to the alarm database. onCreate binds the views, wires the time, day and
 * vibration controls, and fills them either from the passed alarm or with defaults. The selected
 * state of the day and vibration views is what doSave reads back. doSave builds a fresh alarm
 * object from the controls and then either updates the existing record or inserts a new one, using
 * counters kept in preferences for the next id and the number of alarms. Both the save button and
 * back go through doSave, and a new alarm is refused once the stored count reaches five.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.ItemPicker;
import jalveno.challenge.base.activity.BaseActivity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.AlarmDBHelper;
import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.Alarm_Item_Dao;
import com.bravimex.accl.bodykey2019.R;

/**
 * Each save builds a new Alarm_Item_Dao instead of changing mDao, so on edit the passed-in object
 * only supplies the id and the enabled flag.
 */
public class Watch_TimeAlarmEdit extends BaseActivity {

    private Context mContext;
    private TextView tv_common_ui_header_title;
    private ImageView btn_common_ui_header_back;

    /**
     * Null means a new alarm. That null check switches the defaults in onCreate, the cap check on
     * back and the insert path in doSave.
     */
    private Alarm_Item_Dao mDao;

    /**
     * itemPicker_a holds the alarm time as minutes since midnight, for example 450 for 7:30. b and
     * c hold the values saved as cycle and count.
     */
    private ItemPicker itemPicker_a, itemPicker_b, itemPicker_c;
    /**
     * Kept in days-array order, with tv_day_a as days[0] through tv_day_g as days[6]. Their
     * selected state, not their text colour, is what gets saved.
     */
    private TextView tv_day_a, tv_day_b, tv_day_c, tv_day_d, tv_day_e, tv_day_f, tv_day_g;
    /**
     * Saved as "max", "mid" and "min" respectively. The click handlers keep at most one of them
     * selected.
     */
    private TextView tv_vibe_a, tv_vibe_b, tv_vibe_c;
    private EditText et_name;
    /**
     * Hidden as soon as the name text changes.
     */
    private TextView tv_alert;
    private Button btn_save;

    @Override protected void onCreate(Bundle savedInstanceState){
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_watch_alarm_time_edit);

        // Kept so the anonymous listeners and preference calls can reach the activity as a
        // Context.
        mContext = this;

        btn_common_ui_header_back   = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        tv_common_ui_header_title   = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);


        tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_time_9));

        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        mDao = (Alarm_Item_Dao) getIntent().getSerializableExtra("alarm");

        itemPicker_a = (ItemPicker) findViewById(R.id.itemPicker_a);

        itemPicker_a.setOnClickTextListener(new View.OnClickListener()  {
            @Override public void onClick(View view) {

                // Fallback used when reading the picker throws, so the dialog then opens at 7:00.
                int hour = 7;
                int minute = 0;

                try {
                    int time = itemPicker_a.getCurrent();
                    // Splits minutes since midnight: 450 gives hour 7 and minute 30.
                    hour = time/60;
                    minute = time%60;
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // The false flag opens the dialog in 12-hour mode. The picker changes only when
                // the user confirms a time.
                TimePickerDialog dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Packs the chosen time back into minutes, so 13:45 becomes 825.
                        int time = hour * 60 + minute;
                        try {
                            itemPicker_a.setCurrent(time);
                        } catch(NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, hour, minute, false);

                dialog.show();

            }
        });

        // Context clicks exist only from API 23 on. Returning false leaves the event unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemPicker_a.setOnContextClickListener(new View.OnContextClickListener() {
                @Override public boolean onContextClick(View view) {
                    return false;
                }
            });
        }
        itemPicker_b = (ItemPicker) findViewById(R.id.itemPicker_b);
        itemPicker_c = (ItemPicker) findViewById(R.id.itemPicker_c);

        tv_day_a = (TextView) findViewById(R.id.tv_day_a);
        tv_day_b = (TextView) findViewById(R.id.tv_day_b);
        tv_day_c = (TextView) findViewById(R.id.tv_day_c);
        tv_day_d = (TextView) findViewById(R.id.tv_day_d);
        tv_day_e = (TextView) findViewById(R.id.tv_day_e);
        tv_day_f = (TextView) findViewById(R.id.tv_day_f);
        tv_day_g = (TextView) findViewById(R.id.tv_day_g);

        tv_vibe_a = (TextView) findViewById(R.id.tv_vibe_a);
        tv_vibe_b = (TextView) findViewById(R.id.tv_vibe_b);
        tv_vibe_c = (TextView) findViewById(R.id.tv_vibe_c);

        et_name = (EditText) findViewById(R.id.et_name);

        tv_alert = (TextView) findViewById(R.id.tv_alert);

        btn_save = (Button) findViewById(R.id.btn_save);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Any edit to the name hides the alert text.
            @Override public void afterTextChanged(Editable editable) {
                tv_alert.setVisibility(View.GONE);
            }
        });


        tv_day_a.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The colour is picked from the state before the flip, so grey marks a day just
                // turned off and green a day just turned on. The same pattern repeats for each day
                // view below.
                if (tv_day_a.isSelected()) {
                    tv_day_a.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_a.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_a.setSelected(!tv_day_a.isSelected());
            }
        });

        tv_day_b.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (tv_day_b.isSelected()) {
                    tv_day_b.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_b.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_b.setSelected(!tv_day_b.isSelected());
            }
        });

        tv_day_c.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (tv_day_c.isSelected()) {
                    tv_day_c.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_c.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_c.setSelected(!tv_day_c.isSelected());
            }
        });

        tv_day_d.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (tv_day_d.isSelected()) {
                    tv_day_d.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_d.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_d.setSelected(!tv_day_d.isSelected());
            }
        });

        tv_day_e.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (tv_day_e.isSelected()) {
                    tv_day_e.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_e.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_e.setSelected(!tv_day_e.isSelected());
            }
        });

        tv_day_f.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (tv_day_f.isSelected()) {
                    tv_day_f.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_f.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_f.setSelected(!tv_day_f.isSelected());
            }
        });

        tv_day_g.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (tv_day_g.isSelected()) {
                    tv_day_g.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_day_g.setTextColor(Color.parseColor("#8dc63f"));
                }
                tv_day_g.setSelected(!tv_day_g.isSelected());
            }
        });

        tv_vibe_a.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Clearing all three views first means this toggle always ends selected, because
                // the clicked view was just set unselected. The three views therefore behave like
                // radio buttons.
                initVibeColor();
                tv_vibe_a.setSelected(!tv_vibe_a.isSelected());
                tv_vibe_a.setTextColor(Color.parseColor("#8dc63f"));
            }
        });

        tv_vibe_b.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                initVibeColor();
                tv_vibe_b.setSelected(!tv_vibe_b.isSelected());
                tv_vibe_b.setTextColor(Color.parseColor("#8dc63f"));
            }
        });

        tv_vibe_c.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                initVibeColor();
                tv_vibe_c.setSelected(!tv_vibe_c.isSelected());
                tv_vibe_c.setTextColor(Color.parseColor("#8dc63f"));
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener()     {
                @Override public void onClick(View v) {
                    doSave();
                }
        });

        // The stored strings are parsed back to ints, mirroring how doSave writes them. A
        // non-numeric value would throw NumberFormatException here.
        if(mDao!=null) {
            itemPicker_a.setCurrent(Integer.parseInt(mDao.time));
            itemPicker_b.setCurrent(Integer.parseInt(mDao.cycle));
            itemPicker_c.setCurrent(Integer.parseInt(mDao.count));

            et_name.setText(mDao.name);

            // An unrecognised vibration string leaves all three views unselected.
            if("max".equals(mDao.vibration)) {
                tv_vibe_a.setSelected(true);
            } else if("mid".equals(mDao.vibration)) {
                tv_vibe_b.setSelected(true);
            } else if("min".equals(mDao.vibration)) {
                tv_vibe_c.setSelected(true);
            }
            tv_day_a.setSelected(mDao.days[0]);
            tv_day_b.setSelected(mDao.days[1]);
            tv_day_c.setSelected(mDao.days[2]);
            tv_day_d.setSelected(mDao.days[3]);
            tv_day_e.setSelected(mDao.days[4]);
            tv_day_f.setSelected(mDao.days[5]);
            tv_day_g.setSelected(mDao.days[6]);
        }
        else {
            // New alarms default to every day and the middle vibration level.
            tv_day_a.setSelected(true);
            tv_day_b.setSelected(true);
            tv_day_c.setSelected(true);
            tv_day_d.setSelected(true);
            tv_day_e.setSelected(true);
            tv_day_f.setSelected(true);
            tv_day_g.setSelected(true);
            tv_vibe_b.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves rather than discarding. For a new alarm at the cap, back closes the screen
        // without saving.
        String alarmCount = NemoPreferManager.getWatchTimeAlarmCount(mContext);
        // The empty check short-circuits before parseInt, so an unset count lets back fall through
        // to doSave.
        if(mDao==null && !"".equals(alarmCount) && Integer.parseInt(alarmCount)>=5) {
            finish();
            return;
        }
        doSave();
    }

    private void doSave() {
        Alarm_Item_Dao dao = new Alarm_Item_Dao();

        dao.days[0] = tv_day_a.isSelected();
        dao.days[1] = tv_day_b.isSelected();
        dao.days[2] = tv_day_c.isSelected();
        dao.days[3] = tv_day_d.isSelected();
        dao.days[4] = tv_day_e.isSelected();
        dao.days[5] = tv_day_f.isSelected();
        dao.days[6] = tv_day_g.isSelected();
        int day_cnt = 0;
        for(int i=0; i<dao.days.length; i++) {
            if(dao.days[i]) {
                day_cnt++;
                break;
            }
        }

        // An empty name is saved as "Alarm".
        dao.name = et_name.getText().toString();
        if("".equals(dao.name)) {
            dao.name = "Alarm";
        }

        // If no vibration view is selected, vibration keeps whatever value a new Alarm_Item_Dao
        // starts with.
        if(tv_vibe_a.isSelected()) {
            dao.vibration = "max";
        }
        else if(tv_vibe_b.isSelected()) {
            dao.vibration = "mid";
        }
        else if(tv_vibe_c.isSelected()) {
            dao.vibration = "min";
        }

        // Picker values are stored as decimal strings, the form onCreate parses on the next edit.
        dao.time = itemPicker_a.getCurrent()+"";
        dao.cycle = itemPicker_b.getCurrent()+"";
        dao.count = itemPicker_c.getCurrent()+"";


        if(mDao!=null) {
            // The helper is opened with name "alarm" and version 1, the same arguments the insert
            // path uses below.
            AlarmDBHelper dbHelper = new AlarmDBHelper(this, "alarm", null, 1);

            // Copying the id and enabled flag keeps the record's identity and on/off state, since
            // the rest of the object is rebuilt from the controls.
            dao.id = mDao.id;
            dao.isEnabled = mDao.isEnabled;

            dbHelper.update(dao);

            finish();
        } else {

            String alarmID = NemoPreferManager.getWatchTimeAlarmID(mContext);

            // The first new alarm seeds the counter with "1" before incrementing, so ids start at
            // 2. An empty value becomes 1, then 2 is used and stored, and the next alarm gets 3.
            if("".equals(alarmID)) {
                alarmID = "1";

                NemoPreferManager.setWatchTimeAlarmID(mContext, alarmID);
            }

            int id = Integer.parseInt(alarmID);
            id++;

            alarmID = id+"";

            // The incremented id is persisted before the cap check below, so a save refused at the
            // cap still advances the counter.
            NemoPreferManager.setWatchTimeAlarmID(mContext, alarmID);

            dao.id = id;
            dao.isEnabled = true;

            String alarmCount = NemoPreferManager.getWatchTimeAlarmCount(mContext);
            if("".equals(alarmCount)) {
                alarmCount = "0";
            }
            int realCount = Integer.parseInt(alarmCount);
            // At five or more, a popup is shown and the screen stays open, with nothing inserted
            // and the count unchanged.
            if(realCount>=5) {
                final CustomPopupDialog dialog = new CustomPopupDialog(Watch_TimeAlarmEdit.this);
                dialog.setMessage(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_time_22));
                dialog.show();

                return;
            }

            // The count is raised only after the insert call. For example "4" becomes "5", and
            // after that every further new alarm hits the cap.
            new AlarmDBHelper(this, "alarm", null, 1).insert(dao);

            realCount++;
            alarmCount = realCount+"";
            NemoPreferManager.setWatchTimeAlarmCount(mContext, alarmCount);

            finish();
        }
    }

    /**
     * Resets all vibration views to grey and unselected, and each caller then selects the view
     * that was clicked.
     */
    private void initVibeColor() {
        tv_vibe_a.setTextColor(Color.parseColor("#727272"));
        tv_vibe_b.setTextColor(Color.parseColor("#727272"));
        tv_vibe_c.setTextColor(Color.parseColor("#727272"));
        tv_vibe_a.setSelected(false);
        tv_vibe_b.setSelected(false);
        tv_vibe_c.setSelected(false);
    }

}
