/*
 * Manages up to five watch time alarms, stored through a local database helper together with a
 * count kept in preferences. The list shown is a copy of the helper's rows in mData, reloaded on
 * every resume so that changes made on the edit screen appear on return. Adapter callbacks open a
 * row for editing, delete it, or flip its enabled flag; each one writes to the helper first and
 * then refills mData. The watch is written only when leaving, as a fixed set of five alarm slots.
 * The device's own list is read on create, but it is only logged.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.listener.SelectListItemListener2;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.AlarmDBHelper;
import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.Alarm_Item_Dao;
import com.bravimex.accl.bodykey.ui.setting.watchalarm.util.Alarm_ListAdapter;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.entity.Alarm;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;

import java.io.Serializable;
import java.util.ArrayList;

public class Watch_TimeAlarm extends BaseActivity {
    private Context mContext;

    //상단 헤더
    private ImageView btn_common_ui_header_back;
    private TextView tv_common_ui_header_title;


    //Alarm
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ImageView btn_add;
    /**
     * Holds the stored alarms; mData is only refilled from it and never written back directly.
     */
    private AlarmDBHelper helper;
    private Alarm_ListAdapter mAdapter;
    private ArrayList<Alarm_Item_Dao> mData;
    private static final int REQUEST_CODE = 3477;
    private static final int REQUEST_CODE_B = 3478;



    /**
     * Shared by the device writes; it logs success, or failure with its code.
     */
    IRspListener mIRspListener = new IRspListener() {
        @Override
        public void onSuccess(Object object) {
            CommonFc.log("Success ");

        }

        @Override
        public void onFailed(int i) {
            CommonFc.log("Failed " + i);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_watch_alarm_time);
        mContext = this;

        btn_common_ui_header_back = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_time_title));


        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /*Alarm*/

        recyclerView = findViewById(jalveno.bodykey.R.id.recyclerView);
        btn_add = findViewById(R.id.btn_add);

        helper = new AlarmDBHelper(this, "alarm", null, 1);


        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is stored as a string, and the empty string is read as 0. The cap of 5
                // matches the five slots SetAlarmList sends; when the cap is reached a popup is
                // shown and the edit screen is not opened.
                String val = NemoPreferManager.getWatchTimeAlarmCount(mContext);

                int count = Integer.parseInt("".equals(val) ? "0" : val);
                if (count >= 5) {
                    CustomPopupDialog cpd = new CustomPopupDialog(Watch_TimeAlarm.this);
                    cpd.setMessage(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_time_22));
                    cpd.show();
                    return;
                }
                // Opened without an "alarm" extra, unlike the item tap below, which passes the
                // chosen row.
                Intent intent_st = new Intent();
                intent_st.setClass(getBaseContext(), Watch_TimeAlarmEdit.class);
                intent_st.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent_st);
            }
        });


        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Alarm ListAdapter 생성 및  RecyclerView 에 지정.
        mData = new ArrayList<>();

        mAdapter = new Alarm_ListAdapter(this, R.layout.item_alarm, mData);
        recyclerView.setAdapter(mAdapter);

        mAdapter.mSelectListItemListener = new SelectListItemListener2() {

            @Override
            public void onSelectItem(int pos) {
                Intent intent = new Intent(Watch_TimeAlarm.this, Watch_TimeAlarmEdit.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The cast needs Alarm_Item_Dao to implement Serializable, otherwise it throws
                // ClassCastException.
                intent.putExtra("alarm", (Serializable) mData.get(pos));

                startActivity(intent);
            }

            @Override
            public void onSelectItem(String pos) {
                int d_pos = Integer.parseInt(pos);
                helper.delete(mData.get(d_pos).id);

                ArrayList<Alarm_Item_Dao> temp = helper.getResultAll();
                mData.clear();

                int size = temp.size();

                for (int i = 0; i < size; ++i) {
                    mData.add(temp.get(i));
                }

                int count = Integer.parseInt(NemoPreferManager.getWatchTimeAlarmCount(mContext));
                int newCount = count - 1;
                NemoPreferManager.setWatchTimeAlarmCount(mContext, "" + newCount);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onSelectItem2(int pos) {

                mData.get(pos).isEnabled = !mData.get(pos).isEnabled;
                helper.update(mData.get(pos));

                mData.clear();
                ArrayList<Alarm_Item_Dao> temp = helper.getResultAll();
                int size = temp.size();

                for (int i = 0; i < size; ++i) {
                    mData.add(temp.get(i));
                }

                mAdapter.notifyDataSetChanged();
            }

        };
        // The device's list is only written to the log; the screen keeps showing the local rows.
        getAlarmList();
    }

    private void SetDeleteAlarm(int d_pos) {
        ArrayList<Integer> dels = new ArrayList<>();
        dels.add(d_pos);
        MsgSdk.deleteAlarms(dels, mIRspListener);
    }

    /**
     * Joins each alarm's toString with ";" and a newline; a null or empty list logs just
     * "Success".
     */
    private void getAlarmList(){
        MsgSdk.getAlarmListWithCompletion(new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                ArrayList<Alarm> alarmList;
                alarmList = (ArrayList<Alarm>) object;

                Watch_TimeAlarm.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String alarmString = "";
                        if (alarmList != null && alarmList.size() > 0) {

                            for (int index = 0; index < alarmList.size(); index++) {
                                Alarm a = alarmList.get(index);
                                alarmString += a.toString() + ";" + "\n";
                            }


                        }

                        CommonFc.log("Success\n" + alarmString);
                    }
                });
            }

            @Override
            public void onFailed(int i) {
                CommonFc.log("Failed " + i);
            }
        });

    }
    /**
     * Always sends exactly five alarms, numbered 1 to 5. Stored rows fill the slots in order, and
     * any rows past the fifth are not sent. The remaining slots go out disabled at 00:00: with two
     * stored rows, slots 3 to 5 are sent as "alarm3" to "alarm5".
     */
    private void SetAlarmList() {
        ArrayList<Alarm_Item_Dao> temp = helper.getResultAll();

        ArrayList<Alarm> Sets = new ArrayList<>();
        Alarm[] alarms = new Alarm[5];

        int size = 5;
        for(int i = 0;i<size;i++ ){
            alarms[i] = new Alarm(i + 1);
            if(i < temp.size()) {
                ArrayList<Integer> cycle = new ArrayList<>();


                // days[0] maps to 0x40 and days[1] through days[6] to 0x01 through 0x20, so the
                // first stored day takes the highest bit.
                if(temp.get(i).days[0]) {
                    cycle.add(0x40);
                }

                if(temp.get(i).days[1]) {
                    cycle.add(0x01);
                }


                if(temp.get(i).days[2]) {
                    cycle.add(0x02);
                }


                if(temp.get(i).days[3]) {
                    cycle.add(0x04);
                }


                if(temp.get(i).days[4]) {
                    cycle.add(0x08);
                }


                if(temp.get(i).days[5]) {
                    cycle.add(0x10);
                }


                if(temp.get(i).days[6]) {
                    cycle.add(0x20);
                }


                alarms[i].setCycle(cycle);
                alarms[i].setEnabled(temp.get(i).isEnabled);

                alarms[i].setTitle(temp.get(i).name);

                String[] pArry = temp.get(i).time.split(":");
                // The time text is parsed as one number of minutes and split into hour and minute,
                // so "450" gives 7 and 30.
                int hour = Integer.parseInt(temp.get(i).time) / 60;
                int min = Integer.parseInt(temp.get(i).time) % 60;
                // Cycle and count are stored as numeric strings; non-numeric text throws
                // NumberFormatException here.
                int interval = Integer.parseInt(temp.get(i).cycle);
                int repeatTimes = Integer.parseInt(temp.get(i).count);

                alarms[i].setStartHour(hour);
                alarms[i].setStartMin(min);
                alarms[i].setInterval(interval);
                alarms[i].setRepeatTimes(repeatTimes);
            }else{
                alarms[i].setEnabled(false);
                alarms[i].setTitle("alarm" +( i+1));
                alarms[i].setStartHour(0);
                alarms[i].setStartMin(0);

            }
            Sets.add(alarms[i]);
        }


        MsgSdk.setAlarms(Sets, mIRspListener);
    }

    /**
     * Runs after onCreate and on every return, including from the edit screen, so the list always
     * reflects the helper's current rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Alarm_Item_Dao> temp = helper.getResultAll();
        int size = temp.size();
        mData.clear();
        for (int i = 0; i < size; ++i) {
            mData.add(temp.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The send comes before super, so the full set is pushed on every exit, including the header
     * back button.
     */
    @Override
    public void onBackPressed() {
        SetAlarmList();
        super.onBackPressed();
    }
}
