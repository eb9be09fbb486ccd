/*
 * Lets the user adjust per-exercise training targets for a day chosen by the caller, then saves
 * them to the server. onCreate reads the day and the exercise list from the intent, gives each row
 * a working value, and binds an adapter whose button callbacks step those values. onResume draws
 * the date header and enables or dims the next button. The start button copies working values into
 * targets and posts them as JSON through Retrofit. Network callbacks pass each response to
 * RequestHandler as a message coded 100 or 101. The mData list is shared with the adapter and
 * changed in place.
 */
package com.bravimex.accl.bodykey.ui.easytraining;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey.core.adapter.EasyTraining_Target_ListAdapter;
import com.bravimex.accl.bodykey.core.model.BaseModel2;
import com.bravimex.accl.bodykey.core.model.TrainningTargetsModel;
import com.bravimex.accl.bodykey.http.Http;
import com.bravimex.accl.bodykey.http.HttpBaseService;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EasyTrainingSettingActivity extends BaseActivity {

    /**
     * UID is only read from the intent and logged here; uploads take the user id from
     * NemoPreferManager instead.
     */
    private String UID;
    /**
     * DATE holds the shown day as a compact year-month-day string, rebuilt on each onResume.
     */
    private String DATE;

    private LinearLayout ll_button_group;
    private ImageButton btn_header_menu, btn_header_notification, btn_header_rank, btn_header_setting, btn_header_back;
    private TextView tv_header_notification, tv_header_title, tv_date, tv_year;
    private Button btn_start, btn_next, btn_prev;
    private RelativeLayout noticeGroup, settingGroup;

    /**
     * Today's date, taken once when the activity object is built. The "is this today" checks
     * compare against these values.
     */
    private Calendar nowCal = Calendar.getInstance();
    private int nowYear = nowCal.get(Calendar.YEAR);
    /**
     * Calendar months are zero-based, so one is added here and subtracted again wherever calDay is
     * set.
     */
    private int nowMonth = nowCal.get(Calendar.MONTH) + 1;
    private int nowDay = nowCal.get(Calendar.DATE);
    private int nowWeek = nowCal.get(Calendar.WEEK_OF_MONTH);

    /**
     * calDay and Year/Month/Day start as today and are replaced by the intent's day in onCreate
     * when one is supplied.
     */
    private Calendar calDay = Calendar.getInstance();
    private int Year = calDay.get(Calendar.YEAR);
    private int Month = calDay.get(Calendar.MONTH) + 1;
    private int Day = calDay.get(Calendar.DATE);
    private int WeekOfMonth = calDay.get(Calendar.WEEK_OF_MONTH);
    private int DayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK);

    /**
     * Mirrors the enabled state of btn_next as set in onResume: false when the shown day is today.
     */
    private boolean isEnabledRight;

    private ListView listView;
    /**
     * Rows shown by the adapter. The same list object is handed to the adapter, so changes here
     * appear after notifyDataSetChanged.
     */
    private ArrayList<EasyTrainingVO> mData;
    private EasyTraining_Target_ListAdapter mAdapter;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. Network callbacks post to it so UI work runs there.
     */
    RequestHandler requestHandler = new RequestHandler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_youngbodykey_easytraining_setting);

        // The date, uid and list are read only when a "year" extra is present. The loop below
        // iterates mData directly, so callers must pass "mData" together with "year".
        if (getIntent().hasExtra("year")) {
            UID = getIntent().getStringExtra("uid");
            Year = getIntent().getIntExtra("year", 0);
            Month = getIntent().getIntExtra("month", 0);
            Day = getIntent().getIntExtra("day", 0);
            mData = (ArrayList<EasyTrainingVO>)getIntent().getSerializableExtra("mData");
        }

        CommonFc.log("UID: " + UID);

        btn_header_back = (ImageButton)findViewById(jalveno.base.R.id.btn_header_back);
        tv_header_title = (TextView)findViewById(jalveno.base.R.id.tv_header_title);
        tv_header_title.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_Setting_title));
        btn_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_date = (TextView)findViewById(R.id.tv_date);
        tv_year = (TextView)findViewById(R.id.tv_year);

        btn_prev = (Button) findViewById(jalveno.base.R.id.btn_prev);
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_next = (Button) findViewById(jalveno.base.R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnabledRight) {
                }
            }
        });

        // Each row starts in setting mode, and its working value is seeded from the saved target,
        // falling back to the default when the target is 0. For example, target 0 with default 20
        // gives 20, and target 15 gives 15.
        for (EasyTrainingVO vo : mData) {
            vo.isSetting = true;
            vo.ExeTempValue = vo.ExeTargetsValue != 0 ? vo.ExeTargetsValue : vo.ExeDefaultValue;
        }
        listView = (ListView)findViewById(jalveno.assesment.R.id.listView);
        mAdapter = new EasyTraining_Target_ListAdapter(getApplicationContext(), R.layout.item_youngbodykey_easytraining, mData, NemoPreferManager.getMyWeight(mContext));
        listView.setAdapter(mAdapter);
        // The adapter reports button presses as a string "direction_position", for example "up_3"
        // for the row at index 3.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String btnDirection) {
                // The part before the underscore picks the direction, and the part after it is
                // parsed as the row index into mData.
                String btnValue = btnDirection.split("_")[0];
                int position = Integer.parseInt(btnDirection.split("_")[1]);

                // Any direction other than "up" counts as a decrease. Both unit kinds step by
                // exactly one.
                if (btnValue.equals("up")) {
                    if ("Count".equals(mData.get(position).ExeFactorUnit))
                        mData.get(position).ExeTempValue++;
                    else
                        mData.get(position).ExeTempValue++;
                } else {
                    if ("Count".equals(mData.get(position).ExeFactorUnit)) {
                        // A decrease is applied only when the result stays above zero, so values
                        // never go below 1. A value of 2 becomes 1, and a value of 1 stays 1.
                        if (mData.get(position).ExeTempValue - 1 > 0)
                            mData.get(position).ExeTempValue --;
                    } else {
                        if (mData.get(position).ExeTempValue - 1 > 0)
                            mData.get(position).ExeTempValue--;
                    }
                }
                // Redraws the list so the changed working value appears on screen.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectItem(int position) {
            }
        };

        ll_button_group = (LinearLayout)findViewById(R.id.ll_button_group);
        btn_start = (Button)findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving starts the chain updateTarget, then requestSetTargetData, then
                // RequestHandler case 101, which leaves the screen on success.
                updateTarget();
            }
        });

        // Any exception from the tracking call is logged and dropped, so screen setup has already
        // finished and is not affected.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch(Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // calDay is re-pointed to the shown day before formatting, because writeDate reads its
        // weekday from calDay.
        calDay.set(Year, Month - 1, Day);
        DATE = String.format("%4d%02d%02d", Year, Month, Day);
        CommonFc.log(DATE);

        setDateWithFormat(Year, Month, Day);

        // When the shown day is today, next is disabled and drawn at half opacity. Any other day
        // enables it at full opacity.
        if(nowYear == Year && nowMonth == Month && nowDay == Day) {
            isEnabledRight = false;
            btn_next.setEnabled(false);
            btn_next.setAlpha((float) 0.5);
        } else {
            isEnabledRight = true;
            btn_next.setEnabled(true);
            btn_next.setAlpha((float) 1);
        }
    }

    /**
     * Builds the header text: the day formatted with a pattern taken from a string resource in
     * Locale.US, followed by the weekday or today suffix from writeDate. The year goes into its
     * own view.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private void setDateWithFormat(int y, int m, int d) {

        String date = String.format("%04d%02d%02d", y, m, d);
        SimpleDateFormat beformat = new SimpleDateFormat("yyyyMMdd");
        // calDay's time is the fallback if parsing fails, so a Date is always available to format.
        Date aftformat = calDay.getTime();
        try {
            // The numbers are turned into a zero-padded yyyyMMdd string and parsed back into a
            // Date for the resource pattern.
            aftformat = beformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat transFormat = new SimpleDateFormat(getString(jalveno.base.R.string.text_youngbodykey_easy_training_3), Locale.US);
        String result = transFormat.format(aftformat);

        tv_date.setText(result + writeDate(y, m, d));
        tv_year.setText(String.valueOf(y));
    }

    /**
     * Returns " (name)", where name is the localized weekday or, for the current day, the "today"
     * string. The weekday comes from the Year, Month and Day fields, not from y, m and d. onResume
     * passes those same fields.
     */
    private String writeDate(int y, int m ,int d) {
        String dayStr = "";

        calDay.set(Year, Month - 1, Day);
        if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dayStr = getString(jalveno.assesment.R.string.sun);
        } else if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            dayStr = getString(jalveno.assesment.R.string.mon);
        } else if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            dayStr = getString(jalveno.assesment.R.string.tue);
        } else if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            dayStr = getString(jalveno.assesment.R.string.wed);
        } else if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            dayStr = getString(jalveno.assesment.R.string.thu);
        } else if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            dayStr = getString(jalveno.assesment.R.string.fri);
        } else if (calDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            dayStr = getString(jalveno.assesment.R.string.sat);
        } else {
            // This branch is only logging, and dayStr stays empty if it is reached.
            CommonFc.log("calDay.get(Calendar.DAY_OF_WEEK) is no mChllengeInfo...");
        }

        // Today takes precedence over the weekday name.
        if (nowYear == Year && nowMonth == Month && nowDay == Day) {
            return " (" + getString(R.string.today) + ")";
        } else {
            return " (" + dayStr + ")";
        }

    }

    /**
     * Commits each working value as the row's target and builds one upload record per exercise.
     * Header rows are skipped because they are section titles, not exercises.
     */
    private void updateTarget() {
        int mSize = mData.size();
        ArrayList<TrainningTargetsModel.Data> mDatas = new ArrayList<TrainningTargetsModel.Data> ();
        for (int i = 0; i < mSize; i++) {
            EasyTrainingVO vo = mData.get(i);
            if (vo.isHeader) continue;
            vo.ExeTargetsValue = vo.ExeTempValue;

            TrainningTargetsModel.Data target = new TrainningTargetsModel.Data();
            // The user id comes from stored preferences, not from the UID field.
            target.UID = NemoPreferManager.getMyUID(mContext);
            target.ExeCode = vo.ExeCode;
            // The target is sent as a string, matching the string field that case 100 parses back
            // with Integer.parseInt.
            target.ExeTargetsValue = "" + vo.ExeTargetsValue;
            mDatas.add(target);
        }
        requestSetTargetData(mDatas);
    }

    /**
     * Fetches stored targets: it returns early with an alert when offline, otherwise opens the
     * loading dialog, which case 100 always closes.
     */
    private void requestTargetData() {
        if(!mConnection.isConnectingToInternet()) {
            openAlertPopup(getString(jalveno.base.R.string.common_network_wrong));
            return;
        }

        CommonFc.loadingDialogOpen(mContext);
        retrofit2.Call<TrainningTargetsModel> call = Http.easyTraining(HttpBaseService.TYPE.POST, mContext).getTrainingTargets(BaseConst.URL_HOST,
                "",
                "0",
                "50",
                "ko-KR");
        call.enqueue(new retrofit2.Callback<TrainningTargetsModel>() {
            @Override
            public void onResponse(retrofit2.Call<TrainningTargetsModel> call, retrofit2.Response<TrainningTargetsModel> response) {
                // The raw Retrofit response goes to the handler unchanged; body checks happen in
                // case 100.
                Message msg = new Message();
                msg.obj = response;
                msg.what = 100;
                requestHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(retrofit2.Call<TrainningTargetsModel> call, Throwable t) {
                CommonFc.log(t.getMessage());
                // On failure the dialog is closed with no alert.
                CommonFc.loadingDialogClose();
            }
        });
    }

    /**
     * Serialises the records with Gson and posts them. An offline device gets the network alert
     * before any dialog opens.
     */
    private void requestSetTargetData(ArrayList<TrainningTargetsModel.Data> targets) {
        if(!mConnection.isConnectingToInternet()) {
            openAlertPopup(getString(jalveno.base.R.string.common_network_wrong));
            return;
        }

        String json = new Gson().toJson(targets);

        CommonFc.loadingDialogOpen(mContext);
        retrofit2.Call<BaseModel2> call = Http.easyTraining(HttpBaseService.TYPE.POST, mContext).setTrainingTargets(BaseConst.URL_HOST, json);
        call.enqueue(new retrofit2.Callback<BaseModel2>() {
            @Override
            public void onResponse(retrofit2.Call<BaseModel2> call, retrofit2.Response<BaseModel2> response) {
                Message msg = new Message();
                msg.obj = response;
                msg.what = 101;
                requestHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(retrofit2.Call<BaseModel2> call, Throwable t) {
                CommonFc.log(t.getMessage());
                CommonFc.loadingDialogClose();
                // Unlike the fetch, a failed save also shows the network alert so the user knows
                // nothing was stored.
                openAlertPopup(getString(jalveno.base.R.string.common_network_wrong));
            }
        });
    }

    /**
     * Dispatches on msg.what: 100 merges fetched targets into mData, and 101 finishes a save.
     */
    private class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    try {
                        retrofit2.Response<TrainningTargetsModel> response = (retrofit2.Response<TrainningTargetsModel>)msg.obj;
                        // A null body or null IsSuccess throws here, and the outer catch logs it
                        // while finally still closes the dialog.
                        Boolean isSuccess = response.body().IsSuccess;
                        String ErrorMsg = response.body().ErrorMsg;

                        if (isSuccess) {
                            try {
                                ArrayList<TrainningTargetsModel.Data> mDatas = response.body().Data;
                                int mSize = mDatas.size();
                                // Each server record is matched to the first non-header row with
                                // the same ExeCode. Records with no match are ignored.
                                for (int i = 0; i < mSize; i++) {
                                    TrainningTargetsModel.Data target = mDatas.get(i);
                                    int cSize = EasyTrainingSettingActivity.this.mData.size();
                                    for (int idx = 0; idx < cSize; idx++) {
                                        EasyTrainingVO vo = EasyTrainingSettingActivity.this.mData.get(idx);
                                        if (vo.isHeader) continue;
                                        if (!vo.ExeCode.equals(target.ExeCode)) continue;
                                        // A stored 0 falls back to the row's default. A
                                        // non-numeric value throws, and the inner catch then skips
                                        // the refresh and scroll.
                                        vo.ExeTargetsValue = Integer.parseInt(target.ExeTargetsValue);
                                        if (vo.ExeTargetsValue == 0)
                                            vo.ExeTargetsValue = vo.ExeDefaultValue;
                                        break;
                                    }
                                }
                                EasyTrainingSettingActivity.this.mAdapter.notifyDataSetChanged();
                                // After merging, the list scrolls back to its top row.
                                listView.smoothScrollToPosition(0);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            openAlertPopup(ErrorMsg);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally{
                        // The finally block closes the loading dialog on every path through case
                        // 100.
                        CommonFc.loadingDialogClose();
                    }
                    break;

                case 101:
                    try {
                        retrofit2.Response<BaseModel2> response = (retrofit2.Response<BaseModel2>)msg.obj;
                        Boolean isSuccess = response.body().IsSuccess;
                        String ErrorMsg = response.body().ErrorMsg;

                        // A successful save closes the dialog and leaves the screen via
                        // onBackPressed. A server-side failure shows the returned ErrorMsg
                        // instead.
                        if(isSuccess) {
                            try {
                                CommonFc.loadingDialogClose();
                                onBackPressed();
                            } catch(Exception e) {
                                CommonFc.loadingDialogClose();
                                e.printStackTrace();
                            }
                        } else {
                            CommonFc.loadingDialogClose();
                            openAlertPopup(ErrorMsg);
                        }
                    } catch(Exception e) {
                        // A missing body also lands here, and the dialog is closed so it does not
                        // stay open.
                        CommonFc.loadingDialogClose();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
