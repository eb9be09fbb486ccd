/*
 * Runs the watch pairing flow: once a weight has been entered on a sub-screen, it checks that
 * Bluetooth is on, connects through the Sdk, sets the watch time, starts pairing, stores the
 * device info and user profile, registers the serial with the server, and then opens either the
 * firmware update screen or the step-2 screen. Each stage is started from the callback of the one
 * before, so control passes through mCallbackBluetoothStatus, mIRspListener, mCallbackWatch,
 * mIRspListenerSetUser and sendDeviceSN in turn. On creation it asks the server for the latest
 * firmware version. That value and the version reported by the watch are kept in fields and
 * compared in checkNeedFirmwareUpdate. The SDK callbacks are set in onResume, so the flow depends
 * on that call having run.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.R;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.ClsNetworkCheck;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.setting.WatchUpdateActivity;
import com.jalvero.blesdk.entity.GenderEnum;
import com.jalvero.blesdk.entity.User;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.CallbackBluetoothStatus;
import com.jalvero.blesdk.newland.CallbackWatch;
import com.jalvero.blesdk.newland.Sdk;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConnectActivity extends BaseActivity {

    private TextView tvDescription;
    private Button btn_connect;
    private CustomPopupDialog popup;
    /**
     * Weight in kg, read from preferences after the weight screen returns RESULT_OK; while it is
     * empty, the user profile sent to the watch uses 60.
     */
    private String m_Weight = "";
    /**
     * The server version is filled by the serverVersionCheck reply and the watch version by
     * callbackWatchDeviceInfo; both stay null until then.
     */
    private String m_strServerFirmwareVersion, m_strWatchFirmwareVersion;
    /**
     * Set just before the update screen opens, so that onResume finishes this activity when the
     * user comes back.
     */
    private Boolean m_bIsFirmwareUpdate = false;
    private TextView tv_common_ui_header_title;
    private ImageView btn_common_ui_header_back;


    /**
     * Request code passed with the system request to enable Bluetooth.
     */
    private final int REQUEST_ENABLE_BT = 1010;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        AppTracking.track(mContext, "设备页2", "页面浏览", "设置", "提示开启");
        setContentView(com.bravimex.accl.bodykey2019.R.layout.act_setting_watch_connect);
        btn_common_ui_header_back = findViewById(R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(R.string.settingsEquipmentDevices));
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvDescription = findViewById(jalveno.bodykey.R.id.tvDescription);

        btn_connect = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_connect);
        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 below is the one onActivityResult matches for the weight
                // screen.
                Intent intent = new Intent(DeviceConnectActivity.this, SettingsEquipmentStep1WeightActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 100);
            }
        });


        // Started here so the latest version can be known before device info arrives; without
        // network or on a failed reply it stays null, and no update is then required.
        serverVersionCheck();

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @SuppressLint("HandlerLeak")
    private void serverVersionCheck() {
        if (!ClsNetworkCheck.isConnectable(mContext))
            return;

        CommonFc.loadingDialogOpen(this);

        JSONObject params = new JSONObject();
        try {
            // The request always carries the fixed version 00.00.00, not the watch's own version.
            params.putOpt("FirmwareVersion", "00.00.00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the calling thread's looper, which is the UI thread
        // here, so the dialog can be closed from handleMessage.
        InbodyMainUrl.CheckUpdateInBodyWatch(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closed before the result is checked, so the loading dialog goes away on failure
                // too.
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if (response.isSuccess()) {
                    StringBuilder responese = (StringBuilder) response.getData();
                    CommonFc.log("responese = " + responese.toString());

                    try {
                        WatchUpdateActivity.InBodyWATCHFirmwareModel inBodyWATCHFirmwareModel = new Gson().fromJson(responese.toString(), WatchUpdateActivity.InBodyWATCHFirmwareModel.class);
                        // The version is stored only when both the transport response and the
                        // parsed model report success; a parse error is logged and leaves the
                        // field unchanged.
                        if (inBodyWATCHFirmwareModel.IsSuccess) {
                            m_strServerFirmwareVersion = inBodyWATCHFirmwareModel.Data.LastestVersion;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the weight screen's result is handled; other request codes, including
        // REQUEST_ENABLE_BT, get no action here.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                CommonFc.log("weight : " + data.getStringExtra("weight"));
                // The extra is in the chosen unit; the stored weight is in kg.
                m_Weight = NemoPreferManager.getMyWeight(mContext);

                checkBluetoothEnable();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // True only after deviceSettingDone has opened the update screen, so coming back from it
        // closes this screen as well.
        if (m_bIsFirmwareUpdate) {
            finish();
        }

        // Set on every resume so that SDK events for the watch and for the Bluetooth state reach
        // this activity's listeners.
        Sdk.setCallbackWatch(mCallbackWatch);
        Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
    }

    /**
     * Every error popup uses this, and its button dismisses the popup and leaves through
     * onBackPressed, which ends the setup attempt.
     */
    private void CheckBuletoothPopup(String msg) {
        popup = new CustomPopupDialog(mContext);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                onBackPressed();
            }
        });
        popup.setMessage(msg);
        popup.show();
    }

    /**
     * With the adapter on, the connecting popup is shown only if the Sdk is not already connected,
     * but sendWatchConnect is called either way; the outcome arrives as a status in
     * mCallbackBluetoothStatus.
     */
    public void checkBluetoothEnable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (!Sdk.isConnected()) openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_58));
            Sdk.sendWatchConnect();
        } else BluetoothSetup();
    }


    /**
     * Does nothing on a device with no Bluetooth adapter, or when the adapter is already on.
     */
    public void BluetoothSetup() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return;
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,
                    REQUEST_ENABLE_BT);
        }
    }


    /**
     * Returns false when the server version is unknown and true when the watch version is unknown
     * or longer than 9 characters. Otherwise "1" is put in front of each version so that leading
     * zeros survive, the dots are removed, and the two are compared as integers. For example,
     * server 01.02.03 becomes 1010203 and watch 01.01.09 becomes 1010109; since 1010203 > 1010109,
     * an update is needed.
     */
    private Boolean checkNeedFirmwareUpdate() {
        Boolean result = false;

        String strServerVersion = m_strServerFirmwareVersion;
        String strWatchVersion = m_strWatchFirmwareVersion;

        if (strServerVersion == null || strServerVersion.isEmpty()) return false;

        // The length limit keeps the watch number to at most 10 digits starting with 1, which fits
        // in an int.
        if (strWatchVersion == null || strWatchVersion.isEmpty() || strWatchVersion.length() > 9) return true;

        strServerVersion = "1" + strServerVersion;
        strWatchVersion = "1" + strWatchVersion;

        strServerVersion = strServerVersion.replace(".", "");
        strWatchVersion = strWatchVersion.replace(".", "");

        if (Integer.parseInt(strServerVersion) > Integer.parseInt(strWatchVersion)) {
            result = true;
        }

        return result;
    }

    private void deviceSettingDone() {
        // 펌웨어 업데이트 확인
        if (checkNeedFirmwareUpdate()) {
            // Setting the flag before leaving is what makes onResume finish this screen later.
            m_bIsFirmwareUpdate = true;
            Intent intent = new Intent(this, WatchUpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {

            // Announce that the device setup succeeded
            Intent intentBroadCast = new Intent("mBroadcastSettingSuccessed");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadCast);

            // 디바이스 연결 완료
            Intent intent = new Intent(this, SettingsEquipmentStep2Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tells the step-2 screen that it was opened from this setup flow.
            intent.putExtra("fromSetup", "1");
            startActivity(intent);

            // On this path the activity closes itself at once; on the update path it stays until
            // onResume runs again.
            finish();
        }
    }


    /**
     * Marks the watch as usable in preferences before the server call, so this happens even if the
     * upload fails. A fixed text stands in for a missing serial and an empty string for an unknown
     * firmware version.
     */
    private void sendDeviceSN() {

        NemoPreferManager.setUseInBodyBlue(this, "Y"); // 앱에서 사용가능하도록 변경
        NemoPreferManager.setUseInLab(this, "Y"); // 앱에서 사용 가능햐도록 변경

        JSONObject params = new JSONObject();
        try {
            params.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));

            String strSN = NemoPreferManager.getWatchserial(getBaseContext());
            if (strSN == null || strSN.isEmpty()) strSN = "WATCH Empty Serial";

            params.putOpt("SN", strSN);

            String strFirmwareVersion = m_strWatchFirmwareVersion;
            if (strFirmwareVersion == null || strFirmwareVersion.isEmpty()) strFirmwareVersion = "";

            params.putOpt("FirmwareVersion", strFirmwareVersion);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built on the main looper, so the reply can be handled on the UI thread.
        InbodyMainUrl.SetDeviceSNPost(mContext, new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                String varMsg = response.getErrorMsg();

                // Both branches show the same completion popup after 200 ms, and its button goes
                // to deviceSettingDone, so a failed serial upload does not stop the setup; only
                // the log line differs.
                if (response.isSuccess()) {
                    StringBuilder responese = (StringBuilder) response.getData();
                    CommonFc.log("SetDeviceSNPost : responese = " + responese.toString());

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            popup = new CustomPopupDialog(DeviceConnectActivity.this);
                            popup.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deviceSettingDone();
                                }
                            });
                            popup.setMessage(getString(R.string.text_youngbodykey_inbody_band_59));
                            popup.show();

                        }
                    }, 200);

                } else {
                    CommonFc.log("SetDeviceSNPost: " + varMsg);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            popup = new CustomPopupDialog(DeviceConnectActivity.this);
                            popup.setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deviceSettingDone();
                                }
                            });
                            popup.setMessage(getString(R.string.text_youngbodykey_inbody_band_59));
                            popup.show();

                        }
                    }, 200);
                }
            }
        }, params);
    }

    /**
     * Created during field setup on the thread that builds the activity, the UI thread, and used
     * for the delayed steps below.
     */
    private Handler mHandler = new Handler();
    private CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {
        @Override
        public void callbackBluetoothStatus(int status) {
            // There is no default branch, so statuses not listed here are ignored.
            switch (status) {
                case DeviceMgr.BLUETOOTH_NO_RESPONSE:
                    // The UI work in each case runs through runOnUiThread, so it happens on the
                    // main thread whatever thread the SDK reports from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_NO_RESPONSE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49));
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_CONNECT_FAIL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50));
                        }
                    });
                    CommonFc.log("BLUETOOTH_CONNECT_FAIL: ");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECTED: // set the watch time
                    // Sets the watch time 500 ms after connecting; mIRspListener receives the
                    // result and either continues with pairing or clears the stored watch data.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            MsgSdk.setDeviceTime(mIRspListener);
                            CommonFc.log("DeviceConnect2Activity: Bluetooth Connected");
                        }
                    }, 500);
                    break;
                case DeviceMgr.BLUETOOTH_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                        }
                    });
                    CommonFc.log("BLUETOOTH_DISCONNECTED: ");
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_BOUND_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_BOUND_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_51));
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only this case also changes the description text on screen.
                            tvDescription.setText(getString(R.string.text_youngbodykey_inbody_band_64));
                            CommonFc.log("BLUETOOTH_MULTIPLE_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_52));
                        }
                    });
                    break;
                // The fall-through into BLUETOOTH_RECONNECT_FAIL_DISCONNECTED only adds a log line.
                case DeviceMgr.BLUETOOTH_NO_DEVICE: // continues into the next case
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the error popup is created before the connecting popup is
                            // closed, the reverse of the other cases.
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49));
                            closeConnectPopup();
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

    /**
     * Receives the result of setDeviceTime, the first command after connecting.
     */
    private IRspListener mIRspListener = new IRspListener() {
        @Override
        public void onSuccess(Object obj) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    closeConnectPopup();
                }
            });
            // Pairing is started outside runOnUiThread, right after the UI work has been queued.
            Sdk.sendWatchPairing();

        }

        @Override
        public void onFailed(int missionId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeConnectPopup();
                    NemoPreferManager.setAutoInLab(getBaseContext(), String.valueOf(false));
                    NemoPreferManager.setWatchserial(getBaseContext(), "");
                    NemoPreferManager.setWatchFirmwareVersion(getBaseContext(), "");
                    NemoPreferManager.setUseInLab(getBaseContext(), "");
                    popup = new CustomPopupDialog(DeviceConnectActivity.this);
                    popup.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            onBackPressed();
                        }
                    });
                    popup.setMessage(getString(R.string.text_youngbodykey_inbody_band_50));
                    popup.show();
                }
            });


        }
    };
    /**
     * Receives the watch's device info and continues the flow.
     */
    private CallbackWatch mCallbackWatch = new CallbackWatch() {
        @Override
        public void callbackWatchDeviceInfo(JSONObject data) {

            try {
                // Turns on heart-rate detection, both in preferences and on the watch.
                NemoPreferManager.setHRMDetectON(getBaseContext(), true);
                Sdk.setRealTimeHeartRateDetect(true, true);
                NemoPreferManager.setAutoInLab(getBaseContext(), String.valueOf(true));
                // getString throws JSONException when a key is missing; the steps already done
                // stay done, but the profile upload below is never scheduled, so the flow stops
                // there.
                NemoPreferManager.setWatchserial(getBaseContext(), data.getString("SerialNumber"));
                NemoPreferManager.setWatchFirmwareVersion(getBaseContext(), data.getString("FirmwareVersion"));

                m_strWatchFirmwareVersion = data.getString("FirmwareVersion");
                NemoPreferManager.setInBodyType(getBaseContext(), "InBodyWatch");

                // Resets the stored calibration and expert values, both in the InterfaceSettings
                // fields and in the persisted items, so the newly connected watch starts without
                // earlier calibration data.
                final InterfaceSettings is = InterfaceSettings.getInstance(mContext);
                is.InBodyBAND2CalibrationPopup = false;
                is.putBooleanItem("INBODYBAND2_CALIBRATION_POPUP", is.InBodyBAND2CalibrationPopup);
                is.InBodyBAND2CalibrationIsAgree = false;
                is.putBooleanItem("INBODYBAND2_CALIBRATION_IS_AGREE", is.InBodyBAND2CalibrationIsAgree);
                is.InBodyBAND2ExpertDatetimes = "";
                is.putStringItem("INBODYBAND2_EXPERT_DATETIMES", is.InBodyBAND2ExpertDatetimes);
                is.InBodyBAND2ExpertWeight = "";
                is.putStringItem("INBODYBAND2_EXPERT_WEIGHT", is.InBodyBAND2ExpertWeight);
                is.InBodyBAND2ExpertPBF = "";
                is.putStringItem("INBODYBAND2_EXPERT_PBF", is.InBodyBAND2ExpertPBF);
                is.InBodyBAND2CalibrationIsNowAgree = false;
                is.putBooleanItem("INBODYBAND2_CALIBRATION_IS_NOW_AGREE", is.InBodyBAND2CalibrationIsNowAgree);

                // The profile is built 200 ms later from stored values, with defaults of age 30,
                // gender M, height 170 and weight 60.
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        String age = "30";
                        String ageGt = NemoPreferManager.getMyAge(getBaseContext());
                        // The != check compares references; the equals call is what actually
                        // rejects an empty string.
                        if (ageGt != null && ageGt != "" && !"".equals(ageGt))
                            age = ageGt;

                        String gender = "M";
                        String genderGt = NemoPreferManager.getMyGender(getBaseContext());
                        if (genderGt != null && genderGt != "" && !"".equals(genderGt))
                            gender = genderGt;

                        String height = "170";
                        String heightGt = NemoPreferManager.getMyHeight(getBaseContext());
                        // A stored height is used only if it is above 100; for example, 165 is
                        // kept, while 1.65 falls back to 170.
                        if (heightGt != null && heightGt != "" && !"".equals(heightGt) && Double.valueOf(heightGt) > 100)
                            height = heightGt;

                        User user = new User();
                        if (!TextUtils.isEmpty(age) && age != null) {
                            // The age is parsed as a float and then cut down to an int, so 29.7
                            // becomes 29.
                            user.setAge((int) Float.parseFloat(age));
                        } else {
                            user.setAge(30);
                        }

                        // Any gender value other than exactly "M" is sent as female.
                        user.setGender(gender.equals("M") ? GenderEnum.MALE : GenderEnum.FEMALE);
                        if (!TextUtils.isEmpty(m_Weight) && m_Weight != null) {
                            user.setWeight(Float.parseFloat(m_Weight));
                        } else {
                            user.setWeight(60);
                        }
                        if (!TextUtils.isEmpty(height) && height != null) {
                            user.setHeight(Float.parseFloat(height));
                        } else {
                            user.setHeight(170);
                        }
                        MsgSdk.setUser(user, mIRspListenerSetUser);

                    }
                }, 200);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Both outcomes call sendDeviceSN, so a rejected profile still lets the serial registration
     * and the completion popup go ahead.
     */
    private IRspListener mIRspListenerSetUser = new IRspListener() {
        @Override
        public void onSuccess(Object obj) {
            sendDeviceSN();
        }

        @Override
        public void onFailed(int missionId) {
            sendDeviceSN();
        }
    };


}
