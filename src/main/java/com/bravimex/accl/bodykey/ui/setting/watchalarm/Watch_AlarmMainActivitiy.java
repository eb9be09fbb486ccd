/*
 * Shows and edits the settings of a paired watch: call, SMS and app notification forwarding, sleep
 * level, real-time heart rate detection, 24-hour time, auto screen lighting and wearing hand, plus
 * rows that open sub-screens for other alarms. onCreate wires every control, registers the SDK
 * callbacks and then checks Bluetooth. Once Bluetooth is on and a paired watch is found and
 * connected, init reads the current values from the SDK into the controls. Each control change is
 * sent to the watch at once through Sdk or MsgSdk, and some are also stored with
 * NemoPreferManager, so the save button only closes the screen. The Bluetooth status callback is
 * attached only between onResume and onPause, and SDK callbacks can arrive off the main thread, so
 * view changes are posted with runOnUiThread.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.R;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.inbodyband.settings.DeviceConnectActivity;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.CallbackBluetoothStatus;
import com.jalvero.blesdk.newland.CallbackWatch;
import com.jalvero.blesdk.newland.CallbackWatchSettingStatus;
import com.jalvero.blesdk.newland.Sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Watch_AlarmMainActivitiy extends BaseActivity {

    /**
     * Secure settings key whose value lists the enabled notification listener components as
     * flattened names joined by colons; isNotiEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private ImageView btn_common_ui_header_back;
    private TextView tv_common_ui_header_title;

    private LinearLayout ll_walk;
    private LinearLayout ll_goal;
    private LinearLayout ll_time;

    private TextView tv_walk_state;
    private TextView tv_goal_state;
    private TextView tv_time_state;

    private TextView tv_sleep_a;
    private TextView tv_sleep_b;
    private TextView tv_sleep_c;

    private ImageView btn_toggle_a;
    private ImageView btn_toggle_b;
    private ImageView btn_toggle_c;
    private ImageView btn_toggle_d;
    private ImageView btn_toggle_e;
    private ImageView btn_toggle_f;

    private LinearLayout ll_watch_alarm;
    private LinearLayout ll_meal;
    private Button btn_save;

    private TextView tv_hands_a;
    private TextView tv_hands_b;

    private Context mContext;

    private CustomPopupDialog popup;
    /**
     * Request codes for the two runtime permission dialogs; onRequestPermissionsResult matches on
     * them to decide which toggle to select.
     */
    private final int PICK_SMS_REQUEST = 0x0100;
    private final int PICK_PHONE_REQUEST = 0x0101;
    private JSONObject mDicUserInfo;
    private boolean mNotiEnabled = false;
    /**
     * The only message code mHandler handles; every sender passes a non-null string as obj, which
     * handleMessage logs through toString.
     */
    private final int UPDATE_UI = 1;
    /**
     * Maps SDK Bluetooth status codes to screen actions: error states open a popup, a first
     * connection reads the watch state and closes the connect popup, and a reconnect closes the
     * popup. It is attached in onResume and removed in onPause, so codes that arrive while the
     * screen is paused are not seen here.
     */
    protected CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {
        @Override
        public void callbackBluetoothStatus(int status) {
            switch (status) {
                // The popup opened by CheckBuletoothPopup has a button that closes this screen, so
                // each of these error states ends the screen once the user acknowledges it.
                case DeviceMgr.BLUETOOTH_NO_RESPONSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_NO_RESPONSE");
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49));
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_CONNECT_FAIL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50));
                        }
                    });
                    CommonFc.log("BLUETOOTH_CONNECT_FAIL: ");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECTED:
                    // init is called straight from the callback thread; each init step reads from
                    // the SDK on this thread and posts only its view changes to the UI thread.
                    init();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_DISCONNECTED:
                    CommonFc.log("BLUETOOTH_DISCONNECTED: ");
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_BOUND_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_BOUND_DEVICE");
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_51));
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_DEVICE");
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_52));
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_NO_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_53));
                            CommonFc.log("BLUETOOTH_NO_DEVICE");
                        }
                    });
                case DeviceMgr.BLUETOOTH_RECONNECT_FAIL_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_RECONNECT_FAIL_DISCONNECTED");
                        }
                    });
                    break;
                // A reconnect only closes the popup; unlike BLUETOOTH_CONNECTED it does not read
                // the watch state again.
                case DeviceMgr.BLUETOOTH_RECONNECT_SUCCESS:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CommonFc.log("BLUETOOTH_RECONNECT_SUCCESS");
                        }
                    });
                    break;
            }
        }
    };
    private IRspListener mIRspListener = new IRspListener() {
        @Override
        public void onSuccess(Object o) {
            CommonFc.log("Success ");
        }

        @Override
        public void onFailed(int i) {
            CommonFc.log("Failed ");
        }
    };

    /**
     * Moves SDK results from any thread to a single log call; it changes no views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 보통 Handler를 상속받은 클래스는 클래스의 내부클래스로 만들어져 handleMessage를 구현한다.
            switch (msg.what) {
                case UPDATE_UI:
                    CommonFc.log(msg.obj.toString());
                    break;
            }
        }
    };


    /**
     * Text list of paired watches built by CheckInBodyWatch. An empty value means no entry with
     * both a name and an address was found; onResume and CheckInBodyWatch both test for this.
     */
    private String mPairedInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        // The layout and the body view ids come from the bodykey2019 R class, while the strings
        // and header ids come from the shared base R class.
        setContentView(com.bravimex.accl.bodykey2019.R.layout.act_watch_alarm_main);
        mContext = this;
        // Records a page-view tracking event for this screen.
        AppTracking.track(mContext, "手表设置", "页面浏览", "设置", "手表设置");
        btn_common_ui_header_back = findViewById(R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(R.string.bodykey_setting_watch_alarm_main_title));

        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ll_walk = findViewById(com.bravimex.accl.bodykey2019.R.id.ll_walk);
        ll_goal = findViewById(com.bravimex.accl.bodykey2019.R.id.ll_goal);
        ll_time = findViewById(com.bravimex.accl.bodykey2019.R.id.ll_time);

        tv_walk_state = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_walk_state);
        tv_goal_state = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_goal_state);
        tv_time_state = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_time_state);

        tv_sleep_a = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_sleep_a);
        tv_sleep_b = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_sleep_b);
        tv_sleep_c = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_sleep_c);

        btn_toggle_a = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_toggle_a);
        btn_toggle_b = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_toggle_b);
        btn_toggle_c = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_toggle_c);
        btn_toggle_d = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_toggle_d);
        btn_toggle_e = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_toggle_e);
        btn_toggle_f = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_toggle_f);

        ll_watch_alarm = findViewById(com.bravimex.accl.bodykey2019.R.id.ll_watch_alarm);
        ll_meal = findViewById(com.bravimex.accl.bodykey2019.R.id.ll_meal);
        btn_save = findViewById(com.bravimex.accl.bodykey2019.R.id.btn_save);

        tv_hands_a = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_hands_a);
        tv_hands_b = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_hands_b);

        // Each navigation row opens its sub-screen with FLAG_ACTIVITY_SINGLE_TOP; if the activity
        // fails to start, the error is printed and the tap does nothing else.
        ll_walk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(Watch_AlarmMainActivitiy.this, Watch_MoveAlarm.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(Watch_AlarmMainActivitiy.this, Watch_GoalAlarm.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(Watch_AlarmMainActivitiy.this, Watch_TimeAlarm.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The three sleep options map to levels 3, 2 and 1. Each tap gives the tapped text the
        // first color and the other two the second color, saves the level to preferences and sends
        // it to the watch. initSleepLevel reverses this mapping.
        tv_sleep_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sleep_a.setTextColor(Color.parseColor("#8dc63f"));
                tv_sleep_b.setTextColor(Color.parseColor("#727272"));
                tv_sleep_c.setTextColor(Color.parseColor("#727272"));

                NemoPreferManager.setSleepPower(getBaseContext(), 3);
                Sdk.setSleepLevel(3);
            }
        });

        tv_sleep_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sleep_a.setTextColor(Color.parseColor("#727272"));
                tv_sleep_b.setTextColor(Color.parseColor("#8dc63f"));
                tv_sleep_c.setTextColor(Color.parseColor("#727272"));

                NemoPreferManager.setSleepPower(getBaseContext(), 2);
                Sdk.setSleepLevel(2);
            }
        });

        tv_sleep_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sleep_a.setTextColor(Color.parseColor("#727272"));
                tv_sleep_b.setTextColor(Color.parseColor("#727272"));
                tv_sleep_c.setTextColor(Color.parseColor("#8dc63f"));

                NemoPreferManager.setSleepPower(getBaseContext(), 1);
                Sdk.setSleepLevel(1);
            }
        });

        // Wearing hand: the first option sends setWearLeft(true) and the second sends false.
        // initWearLeft reads the value back and highlights the same option.
        tv_hands_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hands_a.setTextColor(Color.parseColor("#8dc63f"));
                tv_hands_b.setTextColor(Color.parseColor("#727272"));
                Sdk.setWearLeft(true);
            }
        });

        tv_hands_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_hands_a.setTextColor(Color.parseColor("#727272"));
                tv_hands_b.setTextColor(Color.parseColor("#8dc63f"));
                Sdk.setWearLeft(false);
            }
        });

        // Call notification toggle. Turning it off takes effect at once. Turning it on goes
        // through checkPermissionPhone when shouldAskPermission returns true, and that call may
        // select the toggle now or only after the grant. SetNotificationSDK runs in every case, so
        // while the permission dialog is open the watch receives entry 0 as 0. The entry is sent
        // again from onRequestPermissionsResult after a grant.
        btn_toggle_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_toggle_a.isSelected()) {
                    btn_toggle_a.setSelected(false);
                } else {
                    if (shouldAskPermission()) {
                        checkPermissionPhone();
                    } else {
                        btn_toggle_a.setSelected(true);
                    }
                }
                SetNotificationSDK();
            }
        });

        // The SMS toggle follows the same steps as the call toggle, using checkPermissionSms and
        // its own request code, and it drives entry 1 of the notification array.
        btn_toggle_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_toggle_b.isSelected()) {
                    btn_toggle_b.setSelected(false);
                } else {
                    if (shouldAskPermission()) {
                        checkPermissionSms();
                    } else {
                        btn_toggle_b.setSelected(true);
                    }
                }
                SetNotificationSDK();
            }
        });

        // The app notification toggle is selected before checkNoti runs, so it stays on even if
        // the user leaves the listener settings screen without granting access.
        btn_toggle_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_toggle_c.isSelected()) {
                    btn_toggle_c.setSelected(false);
                } else {
                    btn_toggle_c.setSelected(true);
                    checkNoti();
                }
                SetNotificationSDK();
            }
        });

        // The same selected flag is saved to preferences and passed as both arguments of
        // setRealTimeHeartRateDetect. init24HRMHRVDetect later reads the setting back as a string.
        btn_toggle_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_toggle_d.setSelected(!btn_toggle_d.isSelected());

                NemoPreferManager.setHRMDetectON(getBaseContext(), btn_toggle_d.isSelected());
                Sdk.setRealTimeHeartRateDetect(btn_toggle_d.isSelected(), btn_toggle_d.isSelected());
            }
        });

        // Flips the 24-hour toggle, stores the new state in preferences and sends it to the watch;
        // init24Hours reads it back with Sdk.get24Hours.
        btn_toggle_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_toggle_e.setSelected(!btn_toggle_e.isSelected());

                NemoPreferManager.setIs24HourON(getBaseContext(), btn_toggle_e.isSelected());
                Sdk.set24Hours(btn_toggle_e.isSelected());
            }
        });

        btn_toggle_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is flipped before the watch answers, and the reply only reaches the
                // log through mHandler, so after a failure the toggle keeps its new state.
                btn_toggle_f.setSelected(!btn_toggle_f.isSelected());

                MsgSdk.setAutoLightScreen(btn_toggle_f.isSelected(), new IRspListener() {
                    @Override
                    public void onSuccess(Object o) {
                        mHandler.obtainMessage(UPDATE_UI, "Success").sendToTarget();
                    }

                    @Override
                    public void onFailed(int i) {
                        mHandler.obtainMessage(UPDATE_UI, "Failed " + i).sendToTarget();
                    }
                });
            }
        });

        ll_watch_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(Watch_AlarmMainActivitiy.this, Watch_InBodyWatchAlarm.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(Watch_AlarmMainActivitiy.this, Watch_MealAlarm.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Every control above is already sent to the watch when it changes, so saving only shows a
        // confirmation popup whose button closes the screen.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertPopup(getString(R.string.settingsSaveMent), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
        // The callbacks are registered before the Bluetooth check, so they exist before any
        // connection attempt that check starts.
        setCallbacks();

        // Starts the connection chain. With Bluetooth on it leads to CheckInBodyWatch; otherwise
        // it opens the system enable dialog, whose answer comes back in onActivityResult.
        checkBluetoothEnable();
    }

    /**
     * Reads every watch setting into the UI. It runs only after a connection is confirmed, from
     * CheckInBodyWatch or on BLUETOOTH_CONNECTED.
     */
    private void init() {
        initWatchNotification();
        initSleepLevel();
        init24HRMHRVDetect();
        init24Hours();
        initAutoHandCheck();
        initWearLeft();
    }
    /**
     * Asks the watch for its notification flags and maps entries 0, 1 and 2 to the call, SMS and
     * app toggles, where 1 means on and any other value means off. For example, [1,0,1,...] turns
     * on the call and app toggles and leaves SMS off. If the array is shorter, getInt throws, the
     * exception is printed, and any toggles already set keep their new state.
     */
    private void initWatchNotification() {
        MsgSdk.getWatchNotification(new IRspListener() {
            @Override
            public void onSuccess(Object o) {
                // The reply is cast to JSONArray. SetNotificationSDK writes 14 entries, but only
                // the first three are read back here.
                JSONArray arrNotificationValue = (JSONArray)o;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(arrNotificationValue.getInt(0) == 1){
                                btn_toggle_a.setSelected(true);
                            }else{
                                btn_toggle_a.setSelected(false);
                            }

                            if(arrNotificationValue.getInt(1) == 1){
                                btn_toggle_b.setSelected(true);
                            }else{
                                btn_toggle_b.setSelected(false);
                            }

                            if(arrNotificationValue.getInt(2) == 1) {
                                btn_toggle_c.setSelected(true);
                            }else{
                                btn_toggle_c.setSelected(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int i) {
                CommonFc.log("getWatchNotification:" + i);
            }
        });
    }

    /**
     * Highlights the option for the level read from the SDK: 3 marks the first text, 2 the second,
     * and any other value, such as 1 or 0, the third.
     */
    private void initSleepLevel() {
        int iSleepPower = Sdk.getSleepLevel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(iSleepPower == 3) {
                    tv_sleep_a.setTextColor(Color.parseColor("#8dc63f"));
                    tv_sleep_b.setTextColor(Color.parseColor("#727272"));
                    tv_sleep_c.setTextColor(Color.parseColor("#727272"));
                } else if(iSleepPower == 2) {
                    tv_sleep_a.setTextColor(Color.parseColor("#727272"));
                    tv_sleep_b.setTextColor(Color.parseColor("#8dc63f"));
                    tv_sleep_c.setTextColor(Color.parseColor("#727272"));
                } else {
                    tv_sleep_a.setTextColor(Color.parseColor("#727272"));
                    tv_sleep_b.setTextColor(Color.parseColor("#727272"));
                    tv_sleep_c.setTextColor(Color.parseColor("#8dc63f"));
                }
            }
        });
    }

    /**
     * Selects the toggle when the returned string contains "true" anywhere; null, or any string
     * without it, leaves the toggle off.
     */
    private void init24HRMHRVDetect() {
        String strRealTimeHRMHRV = Sdk.getRealTimeHeartRateDetect();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (strRealTimeHRMHRV != null && strRealTimeHRMHRV.contains("true")) {
                    btn_toggle_d.setSelected(true);
                } else {
                    btn_toggle_d.setSelected(false);
                }
            }
        });
    }

    private void init24Hours() {
        boolean bIs24Hours = Sdk.get24Hours();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bIs24Hours) {
                    btn_toggle_e.setSelected(true);
                } else {
                    btn_toggle_e.setSelected(false);
                }
            }
        });
    }

    /**
     * A reply of 1 means on and 2 means off. Any other value is only logged and leaves the toggle
     * as it was, and a failure code is logged through mHandler.
     */
    private void initAutoHandCheck() {
        MsgSdk.getAutoLightScreen(new IRspListener() {
            @Override
            public void onSuccess(Object o) {
                // The reply object is unboxed with an int cast, so it has to be an Integer for
                // this switch to run.
                switch ((int) o) {
                    case 1:
                        mHandler.obtainMessage(UPDATE_UI, "On").sendToTarget();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_toggle_f.setSelected(true);
                            }
                        });
                        break;
                    case 2:
                        mHandler.obtainMessage(UPDATE_UI, "Off").sendToTarget();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_toggle_f.setSelected(false);
                            }
                        });
                        break;
                    default:
                        CommonFc.log("getAutoLightScreen error");
                        break;
                }
            }

            @Override
            public void onFailed(int i) {
                mHandler.obtainMessage(UPDATE_UI, "Failed " + i).sendToTarget();
            }
        });
    }

    /**
     * Reads the wearing hand synchronously: a true value highlights the first text and false
     * highlights the second.
     */
    private void initWearLeft() {
        if (Sdk.getWearLeft()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_hands_a.setTextColor(Color.parseColor("#8dc63f"));
                    tv_hands_b.setTextColor(Color.parseColor("#727272"));
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_hands_a.setTextColor(Color.parseColor("#727272"));
                    tv_hands_b.setTextColor(Color.parseColor("#8dc63f"));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches the status callback only while this screen is in front; onPause detaches it.
        Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
        // When no paired watch has been found, any open connect popup is closed here.
        if(TextUtils.isEmpty(mPairedInfo)) {
            closeConnectPopup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.removeCallbackBluetoothState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 200 is the device registration screen started by CheckInBodyWatch. An OK
        // result leaves this screen; any other result keeps it open with nothing read from a
        // watch.
        if(resultCode == RESULT_OK && requestCode == 200){
            onBackPressed();
        }
        // Answer from the system Bluetooth enable dialog. A refusal leaves the screen, since no
        // watch can be reached.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                // The Handler is created on the main thread, where onActivityResult runs, and
                // starts the paired-watch check one second after Bluetooth is reported on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CheckInBodyWatch();
                    }
                }, 1000);
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Builds a new dialog on each call and stores it in popup, replacing any earlier reference.
     * The dialog's button finishes this activity and then dismisses the dialog.
     */
    private void CheckBuletoothPopup(String msg) {
        popup = new CustomPopupDialog(mContext);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                popup.dismiss();
            }
        });
        popup.setMessage(msg);
        popup.show();
    }

    /**
     * Registers two SDK callbacks whose results only reach the log through mHandler. Setting
     * status codes 5001, 5003 and 5002 become named messages and other codes are dropped. Device
     * info is formatted as firmware version plus serial number.
     */
    private void setCallbacks() {
        Sdk.setCallbackWatchSettingStatus(new CallbackWatchSettingStatus() {
            @Override
            public void callbackWatchSettingStatus(int status) {
                switch (status) {
                    case 5001:
                        mHandler.obtainMessage(UPDATE_UI, "WATCH_SETTING_SUCCESS").sendToTarget();
                        break;
                    case 5003:
                        mHandler.obtainMessage(UPDATE_UI, "WATCH_SETTING_FAIL").sendToTarget();
                        break;
                    case 5002:
                        mHandler.obtainMessage(UPDATE_UI, "WATCH_SETTING_FAIL_DISCONNECT").sendToTarget();
                        break;
                }
            }
        });

        Sdk.setCallbackWatch(new CallbackWatch() {
            @Override
            public void callbackWatchDeviceInfo(JSONObject deviceInfo) {
                // If either key is missing, getString throws before strMsg is assigned, so an
                // empty string is logged.
                String strMsg = "";
                try {
                    strMsg = "version: " + deviceInfo.getString("FirmwareVersion") + ", serial number: " + deviceInfo
                            .getString("SerialNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.obtainMessage(UPDATE_UI, strMsg).sendToTarget();
            }
        });
    }

    /**
     * Opens the system notification listener settings only when this app is not listed as an
     * enabled listener. It neither waits for nor checks what the user chooses there.
     */
    private void checkNoti() {
        mNotiEnabled = isNotiEnabled();

        if (!mNotiEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(settingsIntent);
        }
    }

    /**
     * Check for notification permission
     */
    private boolean isNotiEnabled() {
        // The setting holds flattened component names joined by colons. For example,
        // "com.a/.Svc:com.b/.Other" splits into two names, and if either one has this app's
        // package the method returns true. A null or empty setting, or names that fail to parse,
        // lead to false.
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    CommonFc.log("noti 패키지 확인 " + pkgName + ":" + cn.getPackageName());
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the 14-entry flag array sent to the watch. Entry 0 comes from the call toggle, entry
     * 1 from the SMS toggle, and entries 2 to 13 all from the app toggle, which is also stored as
     * "1" or "0" in preferences. For example, call on, SMS off and app on gives [1,0,1,1,...,1].
     * It runs after each of these toggles changes and after a permission grant.
     */
    private void SetNotificationSDK() {
        try {
            int iInput = 0;
            int[] iArrNotificationValues = new int[14];
            if (btn_toggle_a.isSelected()) {
                iInput = 1;
                iArrNotificationValues[0] = 1;
            } else {
                iInput = 0;
                iArrNotificationValues[0] = 0;
            }

            if (btn_toggle_b.isSelected()) {
                iInput = 1;
                iArrNotificationValues[1] = 1;
            } else {
                iInput = 0;
                iArrNotificationValues[1] = 0;
            }

            if (btn_toggle_c.isSelected()) {
                iInput = 1;
                NemoPreferManager.setUseWATCHSNSAlarm(mContext, "1");
            } else {
                iInput = 0;
                NemoPreferManager.setUseWATCHSNSAlarm(mContext, "0");
            }

            // At this point iInput holds the app toggle value, because the last branch above
            // always sets it.
            iArrNotificationValues[2] = iInput;
            iArrNotificationValues[3] = iInput;
            iArrNotificationValues[4] = iInput;
            iArrNotificationValues[5] = iInput;
            iArrNotificationValues[6] = iInput;
            iArrNotificationValues[7] = iInput;
            iArrNotificationValues[8] = iInput;
            iArrNotificationValues[9] = iInput;
            iArrNotificationValues[10] = iInput;
            iArrNotificationValues[11] = iInput;
            iArrNotificationValues[12] = iInput;
            iArrNotificationValues[13] = iInput;

            JSONArray jsArrNotificationValues = new JSONArray();
            for (int i = 0; i < iArrNotificationValues.length; i++) {
                jsArrNotificationValues.put(iArrNotificationValues[i]);
            }

            Sdk.setWatchNotification(jsArrNotificationValues);
            CommonFc.log("SetNotificationSDK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs only when the call toggle is being turned on. If the permission is already granted the
     * toggle is selected at once; otherwise a toast is shown and the result arrives in
     * onRequestPermissionsResult under PICK_PHONE_REQUEST.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionPhone() {
        //checkSelfPermission 퍼미션에 대한 접근 허용 여부
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            customToastShow(getString(R.string.text_youngbodykey_permission_2));
            ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE, PICK_PHONE_REQUEST);
        } else {
            btn_toggle_a.setSelected(true);
        }
    }

    /**
     * Same flow as checkPermissionPhone for receiving SMS, answered under PICK_SMS_REQUEST.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionSms() {
        if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            customToastShow(getString(R.string.text_youngbodykey_permission_1));
            ActivityCompat.requestPermissions(this, PERMISSIONS_SMS, PICK_SMS_REQUEST);
        } else {
            btn_toggle_b.setSelected(true);
        }
    }

    /**
     * Each array holds a single permission, so grantResults[0] is the only result
     * onRequestPermissionsResult needs to check.
     */
    private static String PERMISSIONS_SMS[]  = {Manifest.permission.RECEIVE_SMS};
    private static String PERMISSIONS_PHONE[]  = {Manifest.permission.READ_PHONE_STATE};

    /**
     * A denial or an empty result leaves the toggle off. A grant selects the toggle and sends the
     * new state to the watch through SetNotificationSDK.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than these two are ignored.
        switch (requestCode) {
            case PICK_SMS_REQUEST: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btn_toggle_b.setSelected(true);
                    SetNotificationSDK();
                }

            }
            break;

            case PICK_PHONE_REQUEST: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btn_toggle_a.setSelected(true);
                    SetNotificationSDK();
                }
            }
            break;
        }
    }

    /**
     * Request code for the system Bluetooth enable dialog, matched in onActivityResult.
     */
    private final int REQUEST_ENABLE_BT = 1010;
    /**
     * Goes straight to the paired-watch check when an adapter exists and is on; a missing or
     * disabled adapter goes to BluetoothSetup.
     */
    public void checkBluetoothEnable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            CheckInBodyWatch();
        } else {
            BluetoothSetup();
        }
    }

    /**
     * Rebuilds mPairedInfo from the SDK's paired device list, adding one "name: ..., address: ..."
     * line per device that has both values. An entry that fails to parse is printed and skipped.
     * An empty result sends the user to device registration; anything else continues to the
     * connection check below.
     */
    private void CheckInBodyWatch() {

        JSONArray arrPairedDevices = Sdk.checkPairedDevice();
        // Cleared first so that a repeat call, such as the delayed one after Bluetooth is enabled,
        // does not append to an old list.
        mPairedInfo = "";
        for (int i = 0; i < arrPairedDevices.length(); i++) {
            try {
                JSONObject jsDevice = arrPairedDevices.getJSONObject(i);
                // skip entries with an empty name or address
                if (!TextUtils.isEmpty(jsDevice.get("DeviceName").toString()) && !TextUtils.isEmpty(jsDevice.get("DeviceAddress").toString())) {
                    mPairedInfo += "name: " + jsDevice.get("DeviceName");
                    mPairedInfo += ", address: " + jsDevice.get("DeviceAddress") + "\n";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(mPairedInfo)) {
            // no paired watch: open device registration, result code 200 returns here
            try {
                Intent it = new Intent(this, DeviceConnectActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.putExtra("from", "setting");
                startActivityForResult(it, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // When already connected, the watch state is read at once. Otherwise the popup stays
            // open until BLUETOOTH_CONNECTED or BLUETOOTH_RECONNECT_SUCCESS closes it, and
            // BLUETOOTH_CONNECTED also runs init().
            if(Sdk.isConnected()){
                init();
            }else{
                openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_58));
                Sdk.sendWatchConnect();
            }
        }
    }

    /**
     * Without an adapter it returns and no watch state is ever read. An adapter that is off leads
     * to the system enable dialog, which is answered in onActivityResult under REQUEST_ENABLE_BT.
     */
    public void BluetoothSetup() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Device does not support Bluetooth
        if (mBluetoothAdapter == null) {
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
        }
    }

}
