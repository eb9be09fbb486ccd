/*
 * Shows one day's training exercises fetched from the server, lets the user pick exercises and
 * adjust set counts, and launches a workout with a paired device for the picked ones. onCreate
 * wires the header, day navigation and list callbacks. onResume re-syncs the shown day and, when
 * IsResume is set, calls requestData, which clears the list and has requestTrainingData post DATE
 * to the server. The Retrofit callback forwards the response to RequestHandler, which rebuilds
 * mData into a dated section and an undated section with header rows, then preselects
 * todayExeCode. The start button checks for a selection, then Bluetooth, then a paired device, and
 * finally copies the picked rows into BaseDataShareUtils.MOTION_LIST before opening
 * EasyTrainingProgressActivity.
 */
package com.bravimex.accl.bodykey.ui.easytraining;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.dialog.AlertPopup;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey.base.BaseDataShareUtils;
import com.bravimex.accl.bodykey.core.adapter.EasyTraining_Exercise_ListAdapter;
import com.bravimex.accl.bodykey.core.model.TrainningDataModel;
import com.bravimex.accl.bodykey.http.Http;
import com.bravimex.accl.bodykey.http.HttpBaseService;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.newland.Sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Year, Month and Day hold the shown day with a 1-based month, while calDay holds the same day
 * with Calendar's 0-based month. Every handler that moves the day updates both, then DATE, which
 * is why Month - 1 appears wherever calDay is set.
 */
public class EasyTrainingMainActivity extends BaseActivity {
    /**
     * Intent extra keys. The launch and read code below uses the same literal strings rather than
     * these constants, so a change to either side must be mirrored by hand.
     */
    public static final String INTENT_PARAM_YEAR = "year";
    public static final String INTENT_PARAM_MONTH = "month";
    public static final String INTENT_PARAM_DAY = "day";
    public static final String INTENT_PARAM_START_DATE = "start_date";
    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only
     * while it still points at this instance, so destroying an older instance never clears a newer
     * one.
     */
    public static Activity activity;
    private ImageButton btn_header_back;
    private TextView tv_header_title;
    private RelativeLayout settingGroup;
    private ImageButton btn_header_setting;
    private ImageButton btn_header_notification;

    private ImageButton btn_header_info;
    private ImageButton btn_header_rank;
    private ImageButton btn_header_menu;
    private TextView tv_header_notification;
    private RelativeLayout noticeGroup;
    /**
     * When true, the next onResume reloads the list and then clears the flag. It is set in
     * onCreate and before opening the settings or progress screens, so returning from those
     * reloads, while returning from the info screen or the Bluetooth dialog does not.
     */
    private boolean IsResume;
    /**
     * User id, taken from the launching intent when it carries a "year" extra and otherwise from
     * NemoPreferManager. It is copied into each row at start and passed on to the settings and
     * progress screens.
     */
    private String UID;
    private TextView tv_year;
    private TextView tv_date;
    private Button btn_prev;
    private Button btn_next;
    /**
     * Mirrors btn_next's enabled state. It is false exactly when the shown day equals today, so
     * forward navigation stops at today.
     */
    private boolean isEnabledRight;
    /**
     * List rows: section header rows (isHeader with headerTitle) and exercise rows. Selection
     * state lives in the rows: isSelect, selectNumber (the order in which a row was picked) and
     * selectLastNumber, the running count of picked rows, which the selection code writes to every
     * row so all rows agree.
     */
    private ArrayList<EasyTrainingVO> mData;
    private ListView listView;
    private EasyTraining_Exercise_ListAdapter mAdapter;
    /**
     * No-data view. It is attached as a list footer for a past day without dated exercises, and
     * detached at the start of every reload.
     */
    private View footer;
    /**
     * Shown day as eight yyyyMMdd digits. It is the date parameter of the server request.
     */
    private String DATE;
    private LinearLayout ll_button_group;
    private Button btn_start;
    private InterfaceSettings m_settings;
    /**
     * Request code for the system Bluetooth-enable dialog, matched in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 1010;
    /**
     * Today's date, read once when the activity object is built. Every "is it today" check
     * compares against these fixed values, so they do not advance if the screen stays open past
     * midnight.
     */
    private Calendar nowCal = Calendar.getInstance();
    private int nowYear = nowCal.get(Calendar.YEAR);
    private int nowMonth = nowCal.get(Calendar.MONTH) + 1;
    private int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
    private int nowWeek = nowCal.get(Calendar.WEEK_OF_MONTH);
    /**
     * Shown day, initially today. It is overwritten in onCreate when the launching intent names a
     * day.
     */
    private Calendar calDay = Calendar.getInstance();
    private int Year = calDay.get(Calendar.YEAR);
    private int Month = calDay.get(Calendar.MONTH) + 1;
    private int Day = calDay.get(Calendar.DAY_OF_MONTH);
    private int WeekOfMonth = calDay.get(Calendar.WEEK_OF_MONTH);
    private int DayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK);
    /**
     * Exercise code from the launching intent. It is preselected once the list loads, and emptied
     * after the list scrolls to it or when the user changes day.
     */
    private String todayExeCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_youngbodykey_easytraining_main);
        activity = this;
        btn_header_back = (ImageButton)findViewById(jalveno.base.R.id.btn_header_back);
        tv_header_title = (TextView)findViewById(jalveno.base.R.id.tv_header_title);
        tv_header_title.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_title));
        // The header back button behaves like the system back key.
        btn_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        settingGroup = (RelativeLayout)findViewById(jalveno.base.R.id.settingGroup);
        settingGroup.setVisibility(View.VISIBLE);
        btn_header_setting = (ImageButton)findViewById(jalveno.base.R.id.btn_header_setting);
        // Settings opens with IsResume set, so the list reloads on return. It receives the shown
        // day, the user and the current rows. The ArrayList goes through the Serializable extra
        // overload, so every EasyTrainingVO in it must be serializable at runtime.
        btn_header_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsResume = true;
                try {
                    Intent intent = new Intent();
                    intent.putExtra("uid", UID);
                    intent.putExtra("year", Year);
                    intent.putExtra("month", Month);
                    intent.putExtra("day", Day);
                    intent.putExtra("mData", mData);
                    intent.setClass(getApplicationContext(), EasyTrainingSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_header_info = (ImageButton)findViewById(jalveno.base.R.id.btn_header_info);
        btn_header_info.setImageResource(jalveno.bodykey.R.drawable.ez_training_video);
        btn_header_info.setVisibility(View.VISIBLE);
        // Info screen. IsResume is not set here, so coming back leaves the list and any picks as
        // they were.
        btn_header_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), EasyTrainingInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        m_settings = InterfaceSettings.getInstance(this);
        // A launch that names a day also carries uid, month and day. The current field values
        // serve as defaults for any missing extra, and calDay is moved to match, with the month
        // turned back to 0-based.
        if(getIntent().hasExtra("year")) {
            UID = getIntent().getStringExtra("uid");
            Year = getIntent().getIntExtra("year", Year);
            Month = getIntent().getIntExtra("month", Month);
            Day = getIntent().getIntExtra("day", Day);
            calDay.set(Year, Month - 1, Day);
        }
        // Falls back to the stored user when the intent gave no uid or had no "year" extra at all.
        if(UID == null) {
            UID = NemoPreferManager.getMyUID(mContext);
        }
        if(getIntent().hasExtra("todayExeCode")) {
            todayExeCode = getIntent().getStringExtra("todayExeCode");
        }
        // Forces the first onResume to load data.
        IsResume = true;
        // Inflated without a parent so it can be attached and detached as a list footer later.
        footer = getLayoutInflater().inflate(R.layout.footer_youngbodykey_easytraning_view_list_no_data, null, false);
        tv_date = (TextView)findViewById(R.id.tv_date);
        tv_year = (TextView)findViewById(R.id.tv_year);
        btn_prev = (Button)findViewById(jalveno.base.R.id.btn_prev);
        // Previous day is always allowed and re-enables the next button, since the new day is
        // before today. Calendar.add handles rollover: day 1 of a month becomes the last day of
        // the previous month, and the first day of a year becomes the last day of the prior year.
        // The pending preselection is dropped and the list reloads.
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next.setAlpha(1f);
                btn_next.setEnabled(true);
                isEnabledRight = true;
                calDay.add(Calendar.DAY_OF_MONTH, -1);
                Year = calDay.get(Calendar.YEAR);
                Month = calDay.get(Calendar.MONTH) + 1;
                Day = calDay.get(Calendar.DAY_OF_MONTH);
                WeekOfMonth = calDay.get(Calendar.WEEK_OF_MONTH);
                setDateWithFormat(Year, Month, Day);
                DATE = String.format("%4d%02d%02d", Year, Month, Day);
                btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));
                todayExeCode = "";
                requestData();
            }
        });
        btn_next = (Button)findViewById(jalveno.base.R.id.btn_next);
        // Next day is ignored while isEnabledRight is false. After stepping forward, the button is
        // disabled again when the new day is today, which keeps the user from reaching future
        // days.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEnabledRight) {
                    calDay.add(Calendar.DAY_OF_MONTH, 1);
                    Year = calDay.get(Calendar.YEAR);
                    Month = calDay.get(Calendar.MONTH) + 1;
                    Day = calDay.get(Calendar.DAY_OF_MONTH);
                    WeekOfMonth = calDay.get(Calendar.WEEK_OF_MONTH);
                    setDateWithFormat(Year, Month, Day);
                    // Equality with the fixed today fields is the only stop. Each step moves
                    // exactly one day, so today is always hit before any later day.
                    if (nowYear == Year && nowMonth == Month && nowDay == Day) {
                        isEnabledRight = false;
                        btn_next.setEnabled(false);
                        btn_next.setAlpha(0.5f);
                    } else {
                        isEnabledRight = true;
                        btn_next.setEnabled(true);
                        btn_next.setAlpha(1f);
                    }
                    // Months and days are zero-padded to two digits, so a four-digit year always
                    // gives an eight-character DATE.
                    DATE = String.format("%4d%02d%02d", Year, Month, Day);
                    btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));
                    todayExeCode = "";
                    requestData();
                }
            }
        });
        listView = (ListView)findViewById(jalveno.assesment.R.id.listView);
        mData = new ArrayList<>();
        // The adapter also receives the stored body weight. Rows are changed in place by the
        // callbacks below and shown again through notifyDataSetChanged.
        mAdapter = new EasyTraining_Exercise_ListAdapter(getApplicationContext(), R.layout.item_youngbodykey_easytraining, mData, NemoPreferManager.getMyWeight(mContext));
        listView.setAdapter(mAdapter);
        // Adapter callbacks: the int variant toggles a tapped row, and the string variant drives
        // the set stepper of a row.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int postion) {
                // Deselect lowers the shared count by one on every row and moves rows picked after
                // this one up one place. Example: A is picked first (1) and B second (2);
                // un-picking A makes the count 1 and B's selectNumber 1.
                if(mData.get(postion).isSelect) {
                    int length = mData.size();
                    int selectNumber = mData.get(postion).selectNumber;
                    for (int i = 0; i < length; i++) {
                        mData.get(i).selectLastNumber = mData.get(i).selectLastNumber - 1;
                        if(mData.get(i).selectNumber > selectNumber) {
                            mData.get(i).selectNumber = mData.get(i).selectNumber - 1;
                        }
                    }
                    mData.get(postion).isSelect = false;
                } else {
                    int length = mData.size();
                    int selectLastNumber = mData.get(postion).selectLastNumber + 1;
                    for (int i = 0; i < length; i++) {
                        mData.get(i).selectLastNumber = selectLastNumber;
                    }
                    mData.get(postion).selectNumber = selectLastNumber;
                    mData.get(postion).isSelect = true;
                }
                // The start label shows the number of picked rows, read from the shared count, or
                // the plain label once nothing is picked.
                if(mData.get(postion).selectLastNumber > 0) {
                    btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2) + " (" + mData.get(postion).selectLastNumber + ")");
                } else {
                    btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectItem(String data) {
                // data has the form "<action>_<position>". "up" adds one set; any other action
                // removes one, but never below 1. For example, 3 becomes 2, while 1 stays 1.
                String action = data.split("_")[0];
                int postion = Integer.parseInt(data.split("_")[1]);
                if(action.equals("up")) {
                    mData.get(postion).ExeSet = mData.get(postion).ExeSet + 1;
                } else {
                    if(mData.get(postion).ExeSet - 1 > 0) {
                        mData.get(postion).ExeSet = mData.get(postion).ExeSet - 1;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        ll_button_group = (LinearLayout)findViewById(R.id.ll_button_group);
        btn_start = (Button)findViewById(R.id.btn_start);
        // Start runs the selection, Bluetooth and pairing checks in startExercise.
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExercise();
            }
        });
        // Tracking failures are only logged, so they cannot stop the screen from opening.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch(Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-syncs calDay and DATE with Year/Month/Day on every resume, because writeDate and the
        // day buttons also move calDay.
        calDay.set(Year, Month - 1, Day);
        DATE = String.format("%4d%02d%02d", Year, Month, Day);
        CommonFc.log(DATE);

        setDateWithFormat(Year, Month, Day);
        // The next button state is recomputed here as well, since a launch with intent extras may
        // show today or an earlier day.
        if(nowYear == Year && nowMonth == Month && nowDay == Day) {
            isEnabledRight = false;
            btn_next.setEnabled(false);
            btn_next.setAlpha(0.5f);
        } else {
            isEnabledRight = true;
            btn_next.setEnabled(true);
            btn_next.setAlpha(1f);
        }
        // Reloads only when flagged, then clears the flag, so a plain resume keeps the current
        // list and picks.
        if(IsResume) {
            requestData();
            IsResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        if(activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Bluetooth-enable request continues the start flow; a refusal ends it
        // without a message. The pairing check is posted one second later on a new Handler created
        // on the main thread.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkInBodyWATCHPairing();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Formats the shown day for the header: tv_year gets the year, and tv_date gets the day in the
     * app's date pattern and stored language, followed by " (weekday)" or " (today)". The Date is
     * rebuilt from the arguments through a yyyyMMdd parse, and calDay's time is used only if that
     * parse fails.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private void setDateWithFormat(int year, int month, int day) {
        String date = String.format("%04d%02d%02d", year, month, day);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date d = calDay.getTime();
        try {
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String lang = NemoPreferManager.getLanguage(getBaseContext());
        Locale locale = new Locale(lang);
        SimpleDateFormat sdfNow = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(getBaseContext()), locale);
        String strTime = sdfNow.format(d);
        // writeDate moves calDay to the given day as a side effect. The tracking line below reads
        // calDay afterwards, so the tracked yyyy-MM-dd string is always the shown day.
        tv_date.setText(strTime + writeDate(year, month, day));
        tv_year.setText(String.valueOf(year));
        String wTime = new SimpleDateFormat("yyyy-MM-dd").format(calDay.getTime());
        // Sends one tracking event per call, which means one for every day change and one for
        // every resume.
        AppTracking.track(mContext, "ZETraining", "页面浏览", "内容", wTime);
    }

    /**
     * Returns the parenthesised label that follows the header date. It sets calDay to the given
     * day, with the month turned back to 0-based, and picks the weekday string from DAY_OF_WEEK.
     * When the day equals the fixed today fields, the today string replaces the weekday.
     */
    private String writeDate(int Year, int Month, int Day) {
        calDay.set(Year, Month - 1, Day);
        String dayStr = "";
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
            CommonFc.log("calDay.get(Calendar.DAY_OF_WEEK) is no mChllengeInfo...");
        }
        if(nowYear == Year && nowMonth == Month && nowDay == Day) {
            return " (" + getString(R.string.today) + ")";
        } else {
            return " (" + dayStr + ")";
        }
    }

    /**
     * Resets the list before a fetch. The footer is removed first, so at most one copy is attached
     * after the response. Rows are cleared and the adapter notified, so stale rows vanish while
     * loading, and the start label loses its count.
     */
    private void requestData() {
        listView.removeFooterView(footer);
        if (mData != null) {
            mData.clear();
            listView.smoothScrollToPosition(0);
            mAdapter.notifyDataSetChanged();
            btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));
        }
        requestTrainingData();
    }

    /**
     * Requires at least one picked exercise row; header rows never count. Without one it shows an
     * alert and stops; otherwise it continues to the Bluetooth check.
     */
    private void startExercise() {
        if(mData == null) {
            return;
        }
        boolean chkEnabled = false;
        int length = mData.size();
        for(int i = 0; i < length; i++) {
            EasyTrainingVO obj = mData.get(i);
            if(!obj.isHeader && obj.isSelect) {
                chkEnabled = true;
                break;
            }
        }
        if(!chkEnabled) {
            new AlertPopup(EasyTrainingMainActivity.this, getString(jalveno.base.R.string.text_youngbodykey_easy_training_7), null).show();
            return;
        }
        checkBluetoothEnable();
    }

    public void checkBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter goes straight to the pairing check. A missing or disabled adapter
        // goes to BluetoothSetup.
        if(adapter != null && adapter.isEnabled()) {
            checkInBodyWATCHPairing();
        } else {
            BluetoothSetup();
        }
    }

    /**
     * On a device without a Bluetooth adapter this returns, and nothing further happens.
     * Otherwise, if the adapter is disabled, it asks the system to enable it, and the answer
     * arrives in onActivityResult under REQUEST_ENABLE_BT.
     */
    public void BluetoothSetup() {
        if(BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void checkInBodyWATCHPairing() {
        // Reads the paired devices from the BLE SDK as a JSON array and appends every entry with a
        // non-empty DeviceName and DeviceAddress to str. An entry lacking either key throws
        // JSONException from get and is skipped.
        JSONArray jsonArray = Sdk.checkPairedDevice();
        String str = "";
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                if(!TextUtils.isEmpty(json.get("DeviceName").toString()) && !TextUtils.isEmpty(json.get("DeviceAddress").toString())) {
                    str = str + "name: " + json.get("DeviceName");
                    str = str + ", address: " + json.get("DeviceAddress") + "\n";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // str serves only as a flag. Empty means no usable pairing, so the equipment settings
        // screen opens and the workout does not start.
        if(TextUtils.isEmpty(str)) {
            Intent intent = new Intent(EasyTrainingMainActivity.this, SettingsEquipmentMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            goEasyTrainingProgressMain();
        }
    }

    /**
     * Hands the picked rows to the progress screen through the static
     * BaseDataShareUtils.MOTION_LIST, not through the intent. The list is replaced by a new one on
     * each start.
     */
    private void goEasyTrainingProgressMain() {
        BaseDataShareUtils.MOTION_LIST = new ArrayList<>();
        int length = mData.size();
        for(int i = 0; i < length; i++) {
            EasyTrainingVO obj = mData.get(i);
            // Every row, picked or not and headers included, is reset for a new run. A zero target
            // falls back to the default value, counters go to zero, ExeTempSet goes to 1, and the
            // row takes the current UID.
            if(obj.ExeTargetsValue == 0) {
                obj.ExeTargetsValue = obj.ExeDefaultValue;
            }
            obj.ExeCount = 0;
            obj.ExeTime = 0;
            obj.ExeTempSet = 1;
            obj.UID = UID;
            // Picked rows are added in list order, not in their selectNumber order.
            if(!obj.isHeader && obj.isSelect) {
                BaseDataShareUtils.MOTION_LIST.add(obj);
            }
        }
        Calendar calendar = Calendar.getInstance();
        // start_date is today's date as yyyy-MM-dd from a fresh Calendar. It is independent of the
        // shown day, which travels in year/month/day.
        String startData = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        try{
            // Flagged so the list reloads when the user returns from the workout.
            IsResume = true;
            Intent intent = new Intent();
            intent.putExtra("uid", UID);
            intent.putExtra("year", Year);
            intent.putExtra("month", Month);
            intent.putExtra("day", Day);
            intent.putExtra("start_date", startData);
            intent.setClass(getApplicationContext(), EasyTrainingProgressActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns a server response (message 100 from requestTrainingData) into the rows of mData.
     * recPostion ends as the index of the preselected row, or -1. The finally block always closes
     * the loading dialog and refreshes the adapter; when recPostion is set, it also scrolls to
     * that row 100 ms later.
     */
    private class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100) {
                int recPostion = -1;
                try {
                    // A non-2xx reply or a missing body makes body() null, so this throws. The
                    // outer catch logs the error, and the finally block still closes the dialog
                    // over the cleared list.
                    Response<TrainningDataModel> response = (Response<TrainningDataModel>) msg.obj;
                    Boolean IsSuccess = response.body().IsSuccess;
                    String ErrorMsg = response.body().ErrorMsg;
                    if(IsSuccess) {
                        try {
                            Calendar calCurrent = Calendar.getInstance();
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, Year);
                            cal.set(Calendar.MONTH, Month - 1);
                            cal.set(Calendar.DAY_OF_MONTH, Day);
                            // days before today are read-only: hide start button, settings and info
                            boolean isPast = false;
                            // Fields are compared year, then month, then day, so time of day plays
                            // no part. Example: with today on day 9 of a month, day 5 of that
                            // month takes the third branch, while day 9 or any later day takes the
                            // last branch.
                            if (cal.get(Calendar.YEAR) < calCurrent.get(Calendar.YEAR)) {
                                ll_button_group.setVisibility(View.GONE);
                                btn_header_setting.setVisibility(View.GONE);
                                btn_header_info.setVisibility(View.GONE);
                                isPast = true;
                            } else if (cal.get(Calendar.YEAR) == calCurrent.get(Calendar.YEAR) && cal.get(Calendar.MONTH) < calCurrent.get(Calendar.MONTH)) {
                                ll_button_group.setVisibility(View.GONE);
                                btn_header_setting.setVisibility(View.GONE);
                                btn_header_info.setVisibility(View.GONE);
                                isPast = true;
                            } else if (cal.get(Calendar.YEAR) == calCurrent.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == calCurrent.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) < calCurrent.get(Calendar.DAY_OF_MONTH)) {
                                ll_button_group.setVisibility(View.GONE);
                                btn_header_setting.setVisibility(View.GONE);
                                btn_header_info.setVisibility(View.GONE);
                                isPast = true;
                            } else {
                                ll_button_group.setVisibility(View.VISIBLE);
                                btn_header_setting.setVisibility(View.VISIBLE);
                                btn_header_info.setVisibility(View.VISIBLE);
                                isPast = false;
                            }

                            ArrayList<TrainningDataModel.Data> listData = response.body().Data;
                            // For an empty server list, nothing is added, no footer is shown, and
                            // only the preselection step further down runs.
                            if(listData.size() > 0) {
                                int length = listData.size();
                                // The first pass keeps only rows whose ExeDate is non-empty once
                                // dashes are removed, and puts their server results into the Now*
                                // fields. Rows for today or later are marked complete; rows for a
                                // past day are marked past and not complete.
                                for(int i = 0; i < length; i++) {
                                    TrainningDataModel.Data data = listData.get(i);

                                    EasyTrainingVO item = new EasyTrainingVO();

                                    // Each missing field is replaced with an empty string or a
                                    // numeric zero, so the parse calls below never see null.
                                    if (data.UID == null) {
                                        data.UID = "";
                                    }
                                    if (data.ExeDate == null) {
                                        data.ExeDate = "";
                                    }
                                    if (data.ExeCode == null) {
                                        data.ExeCode = "";
                                    }
                                    if (data.ExeTime == null || "".equals(data.ExeTime)) {
                                        data.ExeTime = "0";
                                    }
                                    if (data.ExeKcal == null) {
                                        data.ExeKcal = "";
                                    }
                                    if (data.ExeSet == null || "".equals(data.ExeSet)) {
                                        data.ExeSet = "0";
                                    }
                                    if (data.ExeCategory == null) {
                                        data.ExeCategory = "";
                                    }
                                    if (data.ExeName == null) {
                                        data.ExeName = "";
                                    }
                                    if (data.ExeRecordType == null) {
                                        data.ExeRecordType = "";
                                    }
                                    if (data.ExeDefaultValue == null || "".equals(data.ExeDefaultValue)) {
                                        data.ExeDefaultValue = "0";
                                    }
                                    if (data.ExeFactorUnit == null) {
                                        data.ExeFactorUnit = "";
                                    }
                                    if (data.ExeKcalFactor == null) {
                                        data.ExeKcalFactor = "";
                                    }
                                    // ExeOrder is defaulted only when null. Every string that
                                    // reaches parseInt or parseFloat must be numeric; otherwise
                                    // NumberFormatException lands in the inner catch, which stops
                                    // building and keeps the rows added so far.
                                    if (data.ExeOrder == null) {
                                        data.ExeOrder = "0";
                                    }
                                    if (data.ExeTargetsValue == null || "".equals(data.ExeTargetsValue)) {
                                        data.ExeTargetsValue = "0";
                                    }

                                    if (data.ExeCount == null || "".equals(data.ExeCount)) {
                                        data.ExeCount = "0";
                                    }
                                    if (data.ExeTime == null || "".equals(data.ExeTime)) {
                                        data.ExeTime = "0";
                                    }
                                    if (data.UnitFactor == null || "".equals(data.UnitFactor)) {
                                        data.UnitFactor = "0";
                                    }
                                    if (data.ExeWeight50 == null || "".equals(data.ExeWeight50)) {
                                        data.ExeWeight50 = "0.0";
                                    }
                                    if (data.ExeWeight100 == null || "".equals(data.ExeWeight100)) {
                                        data.ExeWeight100 = "0.0";
                                    }
                                    if (data.ExeWeight150 == null || "".equals(data.ExeWeight150)) {
                                        data.ExeWeight150 = "0.0";
                                    }
                                    // The display name comes from the local string table, keyed by
                                    // ExeCode, not from the server's ExeName.
                                    String ExeNameStr = getTrainingName(data.ExeCode);

                                    item.UID = data.UID;
                                    item.ExeDate = data.ExeDate;
                                    item.ExeCode = data.ExeCode;
                                    item.ExeTime = Integer.parseInt(data.ExeTime);
                                    item.ExeCalorie = data.ExeKcal;
                                    // The stepper starts at one set; the server's set count is
                                    // kept in NowExeSet.
                                    item.ExeSet = 1;
                                    item.ExeCategory = data.ExeCategory;
                                    item.ExeName = ExeNameStr;
                                    item.ExeRecordType = data.ExeRecordType;
                                    item.ExeDefaultValue = Integer.parseInt(data.ExeDefaultValue);
                                    item.ExeFactorUnit = data.ExeFactorUnit;
                                    item.ExeKcalFactor = data.ExeKcalFactor;
                                    item.ExeOrder = Integer.parseInt(data.ExeOrder);
                                    item.ExeTargetsValue = Integer.parseInt(data.ExeTargetsValue);
                                    item.ExeCount = Integer.parseInt(data.ExeCount);
                                    item.ExeTime = Integer.parseInt(data.ExeTime);
                                    item.UnitFactor = data.UnitFactor;
                                    item.ExeWeight50 = Float.parseFloat(data.ExeWeight50);
                                    item.ExeWeight100 = Float.parseFloat(data.ExeWeight100);
                                    item.ExeWeight150 = Float.parseFloat(data.ExeWeight150);
                                    item.NowExeCalorie = data.ExeKcal;
                                    item.NowExeCount = Integer.parseInt(data.ExeCount);
                                    item.NowExeTime = Integer.parseInt(data.ExeTime);
                                    item.NowExeSet = Integer.parseInt(data.ExeSet);
                                    if (isPast) {
                                        item.isComplete = false;
                                        item.isPast = true;
                                    } else {
                                        item.isComplete = true;
                                    }
                                    if(!item.ExeDate.replaceAll("-", "").equals("")) {
                                        mData.add(item);
                                    }
                                }
                                // For a day that is not past, the dated rows get a leading section
                                // header, and the last of them loses its divider.
                                if(mData.size() > 0 && !isPast) {
                                    EasyTrainingVO item = new EasyTrainingVO();
                                    item.headerTitle = getString(jalveno.base.R.string.text_youngbodykey_easy_training_4);
                                    item.isHeader = true;
                                    mData.add(0, item);
                                    mData.get(mData.size() - 1).isDivide = false;
                                }
                                if(!isPast) {
                                    // When every server entry is dated, the header plus one row
                                    // per entry gives listData.size() + 1 rows. Example: 5
                                    // entries, all dated, give 6 rows, and 6 - 1 == 5, so the list
                                    // is finished here. With 3 of 5 dated, there are 4 rows and
                                    // the second pass runs.
                                    recPostion = listData.size();
                                    if(mData.size() - 1 == recPostion) {
                                        if(mData.size() > 0) {
                                            mData.get(mData.size() - 1).isEnd = true;
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        CommonFc.loadingDialogClose();

                                        recPostion = -1;
                                        // Preselects the row whose ExeCode equals todayExeCode,
                                        // using the same counting as a tap: count plus one on
                                        // every row, that number as the row's pick order, and the
                                        // count in the start label. A null todayExeCode fails the
                                        // null test and is skipped.
                                        if(!isPast && !"".equals(todayExeCode) && todayExeCode != null) {
                                            int length2 = mData.size();
                                            for(int i = 0; i < length2; i++) {
                                                String exeCode = mData.get(i).ExeCode;
                                                if(todayExeCode.equals(exeCode)) {
                                                    int selectLastNumber = mData.get(i).selectLastNumber + 1;
                                                    for (int j = 0; j < length2; j++) {
                                                        mData.get(j).selectLastNumber = selectLastNumber;
                                                    }
                                                    mData.get(i).selectNumber = selectLastNumber;
                                                    mData.get(i).isSelect = true;

                                                    if(mData.get(i).selectLastNumber > 0) {
                                                        btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2) + " (" + mData.get(i).selectLastNumber + ")");
                                                    } else {
                                                        btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));
                                                    }
                                                    recPostion = i;
                                                    break;
                                                }
                                            }
                                        }

                                        // Scrolls to the preselected row after 100 ms, then clears
                                        // todayExeCode so later reloads do not pick it again.
                                        if(recPostion != -1 && mData.size() >= recPostion) {
                                            final int finalRecPosition = recPostion;
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listView.setSelection(finalRecPosition);
                                                    todayExeCode = "";
                                                }
                                            }, 100);
                                        }
                                        // Returning still runs the finally block. It notifies
                                        // again and, with recPostion still set, posts the same
                                        // scroll once more.
                                        return;
                                    } else {
                                        // header goes only before the first exercise without a record
                                        boolean isFirst = true;
                                        // Walks every server entry again (recPostion equals
                                        // listData.size() here) and appends only those with an
                                        // empty ExeDate, as not-complete rows after the dated
                                        // section. With 3 of 5 dated, mData becomes a header, 3
                                        // dated rows, a second header and 2 undated rows: 7 rows
                                        // in all.
                                        for(int i = 0; i < recPostion; i++) {
                                            TrainningDataModel.Data data = listData.get(i);

                                            EasyTrainingVO item = new EasyTrainingVO();

                                            if (data.UID == null) {
                                                data.UID = "";
                                            }
                                            if (data.ExeDate == null) {
                                                data.ExeDate = "";
                                            }
                                            if (data.ExeCode == null) {
                                                data.ExeCode = "";
                                            }
                                            if (data.ExeTime == null || "".equals(data.ExeTime)) {
                                                data.ExeTime = "0";
                                            }
                                            if (data.ExeKcal == null) {
                                                data.ExeKcal = "";
                                            }
                                            if (data.ExeSet == null || "".equals(data.ExeSet)) {
                                                data.ExeSet = "0";
                                            }
                                            if (data.ExeCategory == null) {
                                                data.ExeCategory = "";
                                            }
                                            if (data.ExeName == null) {
                                                data.ExeName = "";
                                            }
                                            if (data.ExeRecordType == null) {
                                                data.ExeRecordType = "";
                                            }
                                            if (data.ExeDefaultValue == null || "".equals(data.ExeDefaultValue)) {
                                                data.ExeDefaultValue = "0";
                                            }
                                            if (data.ExeFactorUnit == null) {
                                                data.ExeFactorUnit = "";
                                            }
                                            if (data.ExeKcalFactor == null) {
                                                data.ExeKcalFactor = "";
                                            }
                                            if (data.ExeOrder == null) {
                                                data.ExeOrder = "0";
                                            }
                                            if (data.ExeTargetsValue == null || "".equals(data.ExeTargetsValue)) {
                                                data.ExeTargetsValue = "0";
                                            }
                                            if (data.UnitFactor == null || "".equals(data.UnitFactor)) {
                                                data.UnitFactor = "0";
                                            }
                                            if (data.ExeWeight50 == null || "".equals(data.ExeWeight50)) {
                                                data.ExeWeight50 = "0.0";
                                            }
                                            if (data.ExeWeight100 == null || "".equals(data.ExeWeight100)) {
                                                data.ExeWeight100 = "0.0";
                                            }
                                            if (data.ExeWeight150 == null || "".equals(data.ExeWeight150)) {
                                                data.ExeWeight150 = "0.0";
                                            }
                                            String ExeNameStr = getTrainingName(data.ExeCode);

                                            item.UID = data.UID;
                                            item.ExeDate = data.ExeDate;
                                            item.ExeCode = data.ExeCode;
                                            item.ExeTime = Integer.parseInt(data.ExeTime);
                                            item.ExeCalorie = data.ExeKcal;
                                            // The parsed set count is overwritten with 1 below, so
                                            // this parse only has to succeed. Count and Now*
                                            // fields are not set here and keep EasyTrainingVO's
                                            // defaults.
                                            item.ExeSet = Integer.parseInt(data.ExeSet);
                                            item.ExeCategory = data.ExeCategory;
                                            item.ExeName = ExeNameStr;
                                            item.ExeRecordType = data.ExeRecordType;
                                            item.ExeDefaultValue = Integer.parseInt(data.ExeDefaultValue);
                                            item.ExeFactorUnit = data.ExeFactorUnit;
                                            item.ExeKcalFactor = data.ExeKcalFactor;
                                            item.ExeOrder = Integer.parseInt(data.ExeOrder);
                                            item.ExeTargetsValue = Integer.parseInt(data.ExeTargetsValue);
                                            item.UnitFactor = data.UnitFactor;
                                            item.ExeWeight50 = Float.parseFloat(data.ExeWeight50);
                                            item.ExeWeight100 = Float.parseFloat(data.ExeWeight100);
                                            item.ExeWeight150 = Float.parseFloat(data.ExeWeight150);
                                            item.ExeSet = 1;
                                            item.isComplete = false;

                                            if ("".equals(item.ExeDate)) {
                                                if (isFirst) {
                                                    EasyTrainingVO tmpItem = new EasyTrainingVO();
                                                    tmpItem.headerTitle = getString(jalveno.base.R.string.text_youngbodykey_easy_training_1);
                                                    tmpItem.isHeader = true;
                                                    mData.add(tmpItem);
                                                }
                                                mData.add(item);
                                                isFirst = false;
                                            }
                                        }
                                        mData.get(mData.size() - 1).isDivide = false;
                                    }
                                } else if(mData.size() <= 0) {
                                    // Reached only for a past day with no dated row, so the
                                    // no-data footer is shown.
                                    listView.addFooterView(footer);
                                }
                                // The final row, whichever section it ends up in, is flagged as
                                // the end of the list.
                                if(mData.size() > 0) {
                                    mData.get(mData.size() - 1).isEnd = true;
                                }
                            }
                            recPostion = -1;
                            // Preselection for the second-pass and empty-list paths; it is skipped
                            // for past days. The index found here feeds the delayed scroll in the
                            // finally block.
                            if(!isPast && !"".equals(todayExeCode) && todayExeCode != null) {
                                int length2 = mData.size();
                                for(int i = 0; i < length2; i++) {
                                    String exeCode = mData.get(i).ExeCode;
                                    if(todayExeCode.equals(exeCode)) {
                                        int selectLastNumber = mData.get(i).selectLastNumber + 1;
                                        for(int j = 0; j < length2; j++) {
                                            mData.get(j).selectLastNumber = selectLastNumber;
                                        }
                                        mData.get(i).selectNumber = selectLastNumber;
                                        mData.get(i).isSelect = true;

                                        if(mData.get(i).selectLastNumber > 0) {
                                            btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2) + " (" + mData.get(i).selectLastNumber + ")");
                                        } else {
                                            btn_start.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_2));
                                        }
                                        recPostion = i;
                                        break;
                                    }
                                }
                            }
                        } catch(Exception e) {
                            // A failure while building keeps the rows already added and cancels
                            // any scroll.
                            recPostion = -1;
                            CommonFc.loadingDialogClose();
                            e.printStackTrace();
                        }
                    } else {
                        // A failure reported by the server leaves the list empty and shows the
                        // server's message.
                        CommonFc.loadingDialogClose();
                        openAlertPopup(ErrorMsg);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the return in the complete-list branch, so the
                    // loading dialog is always closed and the adapter sees the final rows.
                    CommonFc.loadingDialogClose();
                    mAdapter.notifyDataSetChanged();
                    if(recPostion != -1 && mData.size() >= recPostion) {
                        final int finalRecPosition = recPostion;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(finalRecPosition);
                                todayExeCode = "";
                            }
                        }, 100);
                    }
                }
            }
        }
    }

    private void requestTrainingData() {
        // Without a connection only an alert is shown; the list was already cleared by
        // requestData, so it stays empty.
        if(!mConnection.isConnectingToInternet()) {
            openAlertPopup(getString(jalveno.base.R.string.common_network_wrong));
        }
        else {
            CommonFc.loadingDialogOpen(mContext);
            // Posts DATE to the training-data endpoint with a fixed "ko-KR" language value. Row
            // names are still localized afterwards by getTrainingName.
            Call<TrainningDataModel> call = Http.easyTraining(HttpBaseService.TYPE.POST, mContext).getTrainingData(BaseConst.URL_HOST, DATE, "ko-KR");
            call.enqueue(new retrofit2.Callback<TrainningDataModel>() {
                @Override
                public void onResponse(Call<TrainningDataModel> call, Response<TrainningDataModel> response) {
                    // Every HTTP reply, successful or not, is wrapped as message 100 for
                    // RequestHandler, which checks the body and IsSuccess.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 100;
                    requestHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<TrainningDataModel> call, Throwable t) {
                    // A transport failure only logs and closes the dialog. The list stays empty,
                    // with no footer and no alert.
                    CommonFc.log(t.getMessage());
                    CommonFc.loadingDialogClose();
                }
            });
        }
    }

    /**
     * Created during construction with the no-argument constructor, so it binds to the looper of
     * the thread building the activity.
     */
    private RequestHandler requestHandler = new RequestHandler();

    /**
     * Maps the twelve codes easy0001 to easy0012 to localized names. Any other code, including an
     * empty one, yields an empty name.
     */
    private String getTrainingName(String ExeCode) {
        String ExeName = "";
        if("easy0001".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0001);
        } else if("easy0002".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0002);
        } else if("easy0003".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0003);
        } else if("easy0004".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0004);
        } else if("easy0005".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0005);
        } else if("easy0006".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0006);
        } else if("easy0007".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0007);
        } else if("easy0008".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0008);
        } else if("easy0009".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0009);
        } else if("easy0010".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0010);
        } else if("easy0011".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0011);
        } else if("easy0012".equals(ExeCode)) {
            ExeName = getString(jalveno.base.R.string.text_easytrainingmain_training_name_easy0012);
        }
        return ExeName;
    }
}
