/*
 * Drives body-composition tests and activity sync for two kinds of wearable from one activity base
 * class. The band protocol runs through the SDK_ methods of CommBaseActivity. Evt_SendFrame
 * dispatches each reply by the byte pair at indices 4 and 5, parses walk, sleep and measurement
 * data, asks for the next record and hands batches to upload methods; the static SendServer code
 * tells BTDisConnect whether an upload is still running. The watch path registers callbacks with
 * Sdk in SetRegisterWatch, then chains walk, total walk, sleep, HRM, HRV and two-minute HRM reads,
 * uploading each non-empty batch before the next read, while a one-second timer re-requests or
 * abandons a stalled read. Both paths report through the shared static g_pd progress dialog and
 * through empty hook methods such as callMessage and callSleepData that subclasses override.
 */
package jalveno.base;

import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.base.bluetooth.common.Common;
import jalveno.base.bluetooth.common.Commucation;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.database.OfflineInBodyDB;
import jalveno.base.database.OfflineSportsDB;
import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.base.dialog.CustomPopup;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.OfflineInBodyVO;
import jalveno.base.interfaces.OfflineSportsVO;
import jalveno.base.network.AssessmentSaveAndUpdater;
import jalveno.base.network.ClsNetworkCheck;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineInBodyBeforeServer;
import jalveno.base.offline.OfflineInBodyUploader;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.WatchConnectDialog;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.exercise.ui.main.SportsMainFragment;
import jalveno.exercise.ui.offline.OfflineSportsPrefer;
import jalveno.inbody.main.InBodyActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.blesdk.entity.GenderEnum;
import com.jalvero.blesdk.entity.User;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.CallbackBluetoothStatus;
import com.jalvero.blesdk.newland.CallbackHRMPer2Min;
import com.jalvero.blesdk.newland.CallbackUpdateHRM;
import com.jalvero.blesdk.newland.CallbackUpdateHRV;
import com.jalvero.blesdk.newland.CallbackUpdateSleep;
import com.jalvero.blesdk.newland.CallbackUpdateTotalWalkData;
import com.jalvero.blesdk.newland.CallbackUpdateWalk;
import com.jalvero.blesdk.newland.CallbackWatch;
import com.jalvero.blesdk.newland.Sdk;

import events.CommonEvent;
import events.LocalEventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웨어러블 디바이스인 워치가 Native SDK로 전환되어 사용하는 Base Class
 *  : 현재 In Lab와 함께 구현되어 있음
 */
public class BodykeyBaseActivity extends CommBaseActivity {

    /**
     * Set to this in onCreate. Network calls and toasts use it as their Context, and the
     * measurement upload casts it to Activity for OnScreenLog, so it must hold an activity before
     * any of those run.
     */
    public Context mContext;
    public InBodyActivity inbodyActivity;
    public SportsMainFragment sportsMainFragment;
    public MediaPlayer background;
    /**
     * Created while the activity is constructed, so its runnables run on that thread's looper. It
     * carries the keep-alive repeats, the delayed disconnect steps and the 100 ms prompt delay.
     * onStop clears it only when the connection did not come from the main flow.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so every activity built on this class sees the same value. The exact text
     * "InBodyH20" selects the weight-prompt path and the charging block in Evt_SendFrame, and the
     * value is handed to SDK_SetDeviceName whenever newInLab is false.
     */
    public static String DEVICE_NAME = "";
    /**
     * Device name given to SDK_SetDeviceName when newInLab is true. The exact value "InBodyBand"
     * switches the test command to 72/85, picks band-specific failure texts, and together with
     * "InLab3" makes the totals frame send the setup payload.
     */
    public static String SubName = "";
    /**
     * Static switch between the two frame layouts: when true, measurement words are read low byte
     * first, sleep records are requested before walk records, the upload Type is "Band", different
     * sounds are used and the weight prompt with keep-alive is shown.
     */
    public static boolean newInLab = false;
    /**
     * Holds "SS" for a connection made only to push settings: the first 65/75 frame then sends the
     * setup payload and returns without syncing data. Each sendMessage variant and
     * Evt_Disconnected clear it back to empty.
     */
    protected static String InBodyBandCommand = "";
    /**
     * The value "y" marks a pairing check: the 65/73 and 72/67 replies then disconnect and report
     * success through callMessage instead of starting a test, and connection failures are reported
     * through callMessage rather than inbodyConnectFail.
     */
    private String m_strRetry = "";
    /**
     * True when the connection came from sendMessageFromMain, and also set after a successful walk
     * upload. It suppresses the pairing progress dialog in sendMessageFunc, keeps onStop from
     * clearing handler, and lets callChartData and Evt_Disconnected call callAutoMessage.
     */
    private boolean m_bFromMain = false;
    /**
     * Upload state read by BTDisConnect: 2 while a walk or sleep upload is in flight, 1 after a
     * successful reply, -1 after a failure, 0 when idle. The 65/75 frame and BTDisConnectDealy
     * reset it to 0; being static, it is shared by all instances.
     */
    private static int SendServer = 0;
    // true while the weight input dialog keeps the device waiting for the InBody test
    private boolean isWaitInBody = false;
    public boolean m_bHomeSetup = false;

    String age;
    String gender;
    /**
     * Height in centimetres sent to the device in the profile and test commands. onCreate replaces
     * it only with a stored height above 100, so an empty or small stored value leaves 175.
     */
    double height = 175;

    /**
     * Static copy of the last parsed measurement: keys height, weight, pbf, smm and level hold the
     * first five comma fields of the result string, and ETC holds the whole string. It is rebuilt
     * for every result that passes the dCheck test.
     */
    public static Map<String, Object> mapParams;
    /**
     * Set from the 65/75 frame, true when the checked byte is zero. With newInLab and an
     * "InBodyH20" device it makes the 65/73 reply refuse the test with a toast and disconnect.
     */
    private boolean isCharge = false;

    /**
     * this.date and account anchor the walk-record progress: the first 65/67 frame of a sync fills
     * them, later frames reuse them, and the 65/75 frame clears both so the next sync recomputes.
     */
    private Calendar date = null;
    private int account = 0;
    /**
     * Static progress dialog shared by every method and every activity on this class. Most callers
     * replace it through the static ProgressDialog.show factory, so only the dialog shown last can
     * be dismissed through this field.
     */
    public static ProgressDialog g_pd;

    /**
     * Preferences file "InBody": it holds the last uploaded HT, WT, PBF, SMM and LEVEL, which each
     * new result is compared against to spot a repeat, and the NewEquip flag that changes how
     * repeats and empty results are handled.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    /**
     * Debounce for sendMessage with a watch: set on a tap and cleared by a handler 2000 ms later,
     * so further taps within two seconds return at once.
     */
    private boolean m_bIsClickConnect2 = false;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * PrevAwake is the wake time of the last parsed sleep record, PrevSleep its yyyyMMdd date and
     * Sleep the growing sleep string. The 65/73 reply resets Sleep and moves PrevAwake back to
     * year 2000 so the first record never joins an earlier night.
     */
    private Calendar PrevAwake;
    private String PrevSleep;
    private String Sleep;
    private AlertDialog WaitInBodydialog;
    /**
     * Walk rows collected from 65/67 and 65/69 frames. It stays null until a row passes
     * validation, is handed to showDeviceData after the totals frame and is cleared right after
     * that call.
     */
    JSONArray objJsonArray;
    /**
     * Number of walk frames received in this sync, kept or not; it feeds the progress percentage
     * and lets showDeviceData decide whether anything is uploaded.
     */
    private int acDataCount = 0;
    public final int REFRESH_CHART = 99;

    /**
     * Start date parts: the 65/67 handler fills them with the current time, and the 65/69 handler
     * overwrites them with the totals frame's date, which is what the summary row carries.
     */
    int startYear = 0;
    int startMonth = 0;
    int startDay = 0;
    int startHour = 0;

    /**
     * Setup values for the band, loaded from preferences after the daily totals frame and packed
     * into 13 bytes by SendSetupNCall; each boolean flag chooses whether its bytes carry values or
     * zeros.
     */
    protected boolean m_bInBodyBandGoal = false;
    protected boolean m_bInBodyBandAlarm = false;
    protected boolean m_bInBodyBandWalk = false;
    protected int m_nInBodyBnadStartHour = 0;
    protected int m_nInBodyBnadStartMin = 0;
    protected int m_nInBodyBnadEndHour = 0;
    protected int m_nInBodyBnadEndMin = 0;
    protected int m_nInBodyBandGoal = 0;
    protected int m_nInBodyBandInterval = 0;
    protected int m_nInBodyBnadAlarmHour = 0;
    protected int m_nInBodyBnadAlarmMin = 0;

    /**
     * Connection popup opened by openConnectPopup and dismissed by closeConnectPopup; each open
     * replaces the reference with a new dialog.
     */
    public WatchConnectDialog mConnectDialog = null;

    /**
     * 웨어러블 디바이스인 워치의 Call Method를 실행시킨 후 응답이 없는 시간(초)을 카운트함.
     * 제대로 받지 못하는 경우 사용자가 무한 대기하는 상태를 막기 위한 Timeout 구분용
     */
    private int mResponseWaitCnt = 0;

    /** 마지막으로 데이터 획득을 시도한 Method의 코드 */
    private int mNowBluetoothCallMethodCode = 0;
    /** 서버 호출 여부 */
    private Boolean mIsCallServer;
    /** 동기화 완료 여부 */
    private Boolean mIsSyncDone;

    /** 워치에서 수신한 데이터를 모아 서버에 한번에 전달한다. */
    private JSONArray mWalkJsonArray = null;
    /**
     * HRM, HRV and two-minute HRM rows collected by the watch callbacks. Each is replaced with a
     * fresh array when its read is requested, and the completion callbacks upload them only when
     * they hold rows.
     */
    private JSONArray mReceivedDataJsonArrayHRM = null;
    private JSONArray mReceivedDataJsonArrayHRV = null;
    private JSONArray mReceivedDataJsonArray2MinHRM = null;

    /**
     * Sleep chunks from the watch, each followed by ";". It is reset to empty when the sleep read
     * is requested after a successful walk upload, and the completion callback uploads it only
     * when non-empty.
     */
    private String mSleepData = "";

    /**
     * Main-thread handler for the watch path: delays sync start by 500 ms after a connect and
     * sends user info to the watch 200 ms after the last step.
     */
    private Handler mHandler = new Handler();

    // 타이머 핸들러(5초이상 응답이 없는 경우 에러처리 발생시키기 위함)
    private Handler mTimerHandler = new Handler();

    /**
     * Request code passed with the Bluetooth enable intent in BluetoothSetup.
     */
    public final int REQUEST_ENABLE_BT = 1010;

    /**
     * Opens or closes the band link. For a settings-only connection ("SS") it first shows the
     * pairing progress text; SDK_Connect then starts the link and every reply frame arrives in
     * Evt_SendFrame. The strLog argument is not read.
     */
    protected void ConnectDisconnect(boolean bConnect, String strLog) {
        Log.i("InBodySDK", "ConnectDisconnect:" + DEVICE_NAME + "," + SubName + "," + newInLab + "," + m_strRetry + "," + bConnect);
        if (bConnect) {
            if ("SS".equals(InBodyBandCommand)) {
                // The dialog is only created when newInLab; SetProgress below then styles whatever
                // dialog g_pd holds at that moment.
                if (newInLab == true) {
                    g_pd = g_pd.show(BodykeyBaseActivity.this, "", CommonFc.replaceEquip(BodykeyBaseActivity.this, R.string.pairingmsg2InBodyBand));
                }
                SetProgress(g_pd);
            }
            SDK_Connect();
        } else {
            SDK_DisConnect();
        }
    }

    /**
     * Stores the retry mode read by the reply and failure handlers; "y" turns the next connection
     * into a pairing check.
     */
    public void SetRetry(String strRetry) {
        m_strRetry = strRetry;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending keep-alive and disconnect runnables are dropped when the screen stops, except
        // for connections started from the main flow, whose delayed steps keep running.
        if (!m_bFromMain) {
            handler.removeCallbacksAndMessages(null);
        }
        // Every stop starts a new OfflineInBodyUploader with this activity as context.
        new OfflineInBodyUploader(this).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the test sound but keeps the player; onDestroy releases it.
        if (background != null) {
            if (background.isPlaying()) {
                background.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and nulls it so later null checks skip it; PlaySound and the
        // sendMessage variants create a new one when needed.
        if (background != null) {
            background.release();
            background = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        CommonFc.SetResources(mContext);

        // The initial player matches the device kind so the isPlaying checks in ShowMsgDelay and
        // Evt_SendFrame have a player before PlaySound runs.
        if (newInLab) {
            background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.start);
        } else {
            background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.last);
        }

        // Preferences and their editor are opened once here; the reply handlers and the upload
        // success path read and write them.
        pref = getSharedPreferences("InBody", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Height comes from NemoPreferManager only when it is a non-empty number above 100: "168"
        // gives 168.0, while "90" keeps the default 175. A non-numeric string throws from
        // Double.valueOf.
        if (NemoPreferManager.getMyHeight(BodykeyBaseActivity.this) != null && NemoPreferManager.getMyHeight(BodykeyBaseActivity.this) != "" && !"".equals(NemoPreferManager.getMyHeight(BodykeyBaseActivity.this))){
            if(Double.valueOf(NemoPreferManager.getMyHeight(getBaseContext())) > 100){
                height = Double.valueOf(NemoPreferManager.getMyHeight(BodykeyBaseActivity.this));
            }
        }


        // age and gender stay null when nothing is stored; the 65/75 handler later supplies "20"
        // for a missing age before parsing it.
        if (NemoPreferManager.getMyAge(BodykeyBaseActivity.this) != null && NemoPreferManager.getMyAge(BodykeyBaseActivity.this) != "" && !"".equals(NemoPreferManager.getMyAge(BodykeyBaseActivity.this)))
            age = NemoPreferManager.getMyAge(BodykeyBaseActivity.this);

        if (NemoPreferManager.getMyGender(BodykeyBaseActivity.this) != null && NemoPreferManager.getMyGender(BodykeyBaseActivity.this) != "" && !"".equals(NemoPreferManager.getMyGender(BodykeyBaseActivity.this)))
            gender = NemoPreferManager.getMyGender(BodykeyBaseActivity.this);
    }

    /**
     * Sends a command pair to the band. Only the pair 83/83 carries a payload, built from the
     * setup fields below; every other pair is sent with null data.
     */
    private void SendSetupNCall(byte cCmd1, byte cCmd2) {
        if (cCmd1 == (byte) 83 && cCmd2 == (byte) 83)//설정
        {
            byte cByte[];

            cByte = new byte[13];

            // The goal is sent as two bytes, high then low: 10000 steps gives 10000 / 256 = 39 and
            // 10000 % 256 = 16.
            if (m_bInBodyBandGoal) {
                cByte[0] = (byte) (m_nInBodyBandGoal / 256);
                cByte[1] = (byte) (m_nInBodyBandGoal % 256);
            } else {
                cByte[0] = (byte) 0;
                cByte[1] = (byte) 0;
            }
            // Alarm time goes out as hour and minute bytes, or as two zeros when the alarm is off.
            if (m_bInBodyBandAlarm) {
                cByte[2] = (byte) m_nInBodyBnadAlarmHour;
                cByte[3] = (byte) m_nInBodyBnadAlarmMin;
            } else {
                cByte[2] = (byte) 0;
                cByte[3] = (byte) 0;
            }
            // Bytes 4 to 8 are walk start hour and minute, end hour and minute, and interval, all
            // zero when the walk reminder is off.
            if (m_bInBodyBandWalk) {
                cByte[4] = (byte) m_nInBodyBnadStartHour;
                cByte[5] = (byte) m_nInBodyBnadStartMin;
                cByte[6] = (byte) m_nInBodyBnadEndHour;
                cByte[7] = (byte) m_nInBodyBnadEndMin;
                cByte[8] = (byte) m_nInBodyBandInterval;
            } else {
                cByte[4] = (byte) 0;
                cByte[5] = (byte) 0;
                cByte[6] = (byte) 0;
                cByte[7] = (byte) 0;
                cByte[8] = (byte) 0;
            }
            // Byte 9 is 0 only when the height unit is exactly "cm"; any other or missing unit
            // gives 1.
            if (NemoPreferManager.getUnitHeight(BodykeyBaseActivity.this) != null && "cm".equals(NemoPreferManager.getUnitHeight(BodykeyBaseActivity.this))) {
                cByte[9] = (byte) 0;
            } else {
                cByte[9] = (byte) 1;
            }
            // Byte 10 is a fixed 0xA5; byte 11 starts at zero and collects the call and SMS
            // settings below.
            cByte[10] = (byte) 0xA5;
            cByte[11] = (byte) 0;

            // A preference counts as on when it is non-null, non-empty and not "false", so any
            // other text enables it.
            String callSetup = NemoPreferManager.getUseInBodyBandCall(BodykeyBaseActivity.this);
            if (callSetup != null && !callSetup.isEmpty() && !"false".equals(callSetup)) {
                cByte[11] |= (byte) (1 << 4);
            }
            String smsSetup = NemoPreferManager.getUseInBodyBandSMS(BodykeyBaseActivity.this);
            if (smsSetup != null && !smsSetup.isEmpty() && !"false".equals(smsSetup)) {
                cByte[11] += (byte) (1 << 4);
            }

            // Byte 12 is 1 when the keep-screen preference is on by the same rule, else 0.
            String keepscreenSetup = NemoPreferManager.getUseInBodyBandScreen(BodykeyBaseActivity.this);
            if (keepscreenSetup != null && !keepscreenSetup.isEmpty() && !"false".equals(keepscreenSetup)) {
                cByte[12] = (byte) 1;
            } else {
                cByte[12] = (byte) 0;
            }

            SDK_fncSendCommand(cCmd1, cCmd2, cByte);
        } else {
            SDK_fncSendCommand(cCmd1, cCmd2, null);
        }
    }

    /**
     * Returns five ";"-separated fields in fixed order, walk start, walk end, interval, goal and
     * alarm time, with defaults for missing values, so an empty store gives
     * "13:30;18:00;2;10000;07:00". The totals-frame handler splits it by position and splits the
     * times on ":", so the order and the H:M form must stay.
     */
    public String getInBodyBandSettingValue() {
        String walkStartTime = NemoPreferManager.getInBodyBandWalkStartTime(BodykeyBaseActivity.this);
        if (walkStartTime == null || walkStartTime.isEmpty()) {
            walkStartTime = "13:30";
        }
        String walkEndTime = NemoPreferManager.getInBodyBandWalkEndTime(BodykeyBaseActivity.this);
        if (walkEndTime == null || walkEndTime.isEmpty()) {
            walkEndTime = "18:00";
        }
        String walkCycle = NemoPreferManager.getInBodyBandWalkInterval(BodykeyBaseActivity.this);
        if (walkCycle == null || walkCycle.isEmpty()) {
            walkCycle = "2";
        }
        String walkGoal = NemoPreferManager.getInBodyBandGoal(BodykeyBaseActivity.this);
        if (walkGoal == null || walkGoal.isEmpty()) {
            walkGoal = "10000";
        }
        String alarmTime = NemoPreferManager.getInBodyBandAlarmTime(BodykeyBaseActivity.this);
        if (alarmTime == null || alarmTime.isEmpty()) {
            alarmTime = "07:00";
        }
        String strSetting = walkStartTime + ";";
        strSetting += walkEndTime + ";";
        strSetting += walkCycle + ";";
        strSetting += walkGoal + ";";
        strSetting += alarmTime;

        return strSetting;
    }

    /**
     * Returns three ";"-separated flags, walk, goal and alarm, each "false" when unset. The
     * totals-frame handler reads them by index 0 to 2 and treats only the exact text "true" as on.
     * The call preference is read here but not included in the result.
     */
    public String getInBodyBandSettingUse() {
        String useWalk = NemoPreferManager.getUseInBodyBandWalk(BodykeyBaseActivity.this);
        if (useWalk == null || useWalk.isEmpty()) {
            useWalk = "false";
        }
        String useGoal = NemoPreferManager.getUseInBodyBandGoal(BodykeyBaseActivity.this);
        if (useGoal == null || useGoal.isEmpty()) {
            useGoal = "false";
        }
        String useAlarm = NemoPreferManager.getUseInBodyBandAlarm(BodykeyBaseActivity.this);
        if (useAlarm == null || useAlarm.isEmpty()) {
            useAlarm = "false";
        }
        String useCall = NemoPreferManager.getUseInBodyBandCall(BodykeyBaseActivity.this);
        if (useCall == null || useCall.isEmpty()) {
            useCall = "false";
        }
        String strSetting = useWalk + ";";
        strSetting += useGoal + ";";
        strSetting += useAlarm;

        return strSetting;
    }

    /**
     * Posts the band sleep string with the sports serial. SendServer is 2 until the reply, then 1
     * on a reply that parses as JSON or -1 otherwise, and callSleepData reports the outcome either
     * way.
     */
    private void sendSleepData() {
        SendServer = 2;
        JSONObject inputForSend = new JSONObject();
        try {
            inputForSend.putOpt("DATA", Sleep);
            // A missing serial is replaced with the literal "Empty Serial" so the field is never
            // blank.
            String serial = DataCenter.getInstance().getSportsSN();
            if (serial == null || serial.isEmpty())
                serial = "Empty Serial";
            inputForSend.putOpt("SerialNumber", serial);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetSleepDataPost(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("SetSleepDataPost : responese = " + sb.toString());
                    JSONObject body = null;
                    try {
                        body = new JSONObject(sb.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a body that parses as JSON counts as success; its contents are not
                    // checked.
                    if (null != body) {
                        SendServer = 1;
                        callSleepData(true);
                    } else {
                        //응답 없음 오류 문구처리
                        SendServer = -1;
                        toastLong(R.string.common_network_wrong);
                        callSleepData(false);
                    }
                } else {
                    CommonFc.log("SetSleepDataPost : responese = " + arc.getErrorMsg());
                    SendServer = -1;
                    toastLong(R.string.common_network_wrong);
                    callSleepData(false);
                }
            }
        }, inputForSend);
    }

    /**
     * BLE 연결상태 종료
     */
    public void BTDisConnectFromMain() {
        // Skips the SendServer wait and the delayed steps of BTDisConnect and disconnects at once.
        SDK_DisConnectDirect();
    }

    /**
     * Disconnects without cutting off an upload. With newInLab and SendServer 2 it sends 65/87 and
     * re-checks every 500 ms until the upload reply changes the state; at 1 it sends 77/69 and
     * disconnects 800 ms later; at 0 or -1, or without newInLab, it disconnects now.
     */
    private void BTDisConnect() {
        if (newInLab) {
            if (SendServer == 2) {
                Log.i("Create", "Wait Disconnect");
                handler.postDelayed(new Runnable() {
                    public void run() {
                        SDK_fncSendCommand((byte) 65, (byte) 87, null);
                        BTDisConnect();
                    }
                }, 500);
            } else if (SendServer == 1) {
                Log.i("Create", "ClearData");
                SDK_fncSendCommand((byte) 77, (byte) 69, null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        BTDisConnectDealy();
                    }
                }, 800);
            } else {
                BTDisConnectDealy();
            }
        } else {
            BTDisConnectDealy();
        }
    }

    /**
     * Final disconnect step: clears all pending handler work, resets SendServer to 0, clears the
     * sync text through the hook, closes the link and lets the screen turn off.
     */
    private void BTDisConnectDealy() {
        handler.removeCallbacksAndMessages(null);

        SendServer = 0;

        updateSyncMsg("");
        ConnectDisconnect(false, "");
        offScreen();
    }

    /**
     * nType 0 plays the start sound and 1 the finish sound, choosing the files by newInLab. A
     * start request while any sound is playing is ignored, so a running prompt is not cut off.
     */
    public void PlaySound(int nType) {
        if (nType == 0 && (background != null)) {
            if (background.isPlaying()) {
                return;
            }
        }
        if (background != null) {
            if (background.isPlaying()) {
                background.stop();
            }
            // Only types 0 and 1 release the old player, because only they create a new one below.
            if (nType == 0 || nType == 1) {
                background.release();
            }
        }
        if (newInLab) {
            if (nType == 0)//시작
            {
                background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.start);
            } else if (nType == 1)//종료
            {
                background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.finish);
            }
        } else {
            if (nType == 0)//시작
            {
                background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.last);
            } else if (nType == 1)//종료
            {
                background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.done);
            }
        }
        // Any other nType restarts the existing player object, so background must be non-null by
        // then.
        background.start();
    }

    /**
     * Styles the message view of an AlertDialog (14 sp, centred, extra line spacing and top
     * padding); the message view only exists after show, so callers call this after show.
     */
    public void SetAlert(AlertDialog alertDialog) {
        ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ((TextView) alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) alertDialog.findViewById(android.R.id.message)).setLineSpacing(4, 1);
        ((TextView) alertDialog.findViewById(android.R.id.message)).setPadding(0, 30, 0, 0);
    }

    /**
     * Uploads collected walk rows when any frames were counted, otherwise only calls
     * callChartState. SendServer goes to 2 first so BTDisConnect waits for the upload reply.
     */
    public void showDeviceData(byte cData[], JSONArray objJsonArray) {
        CommonFc.log("showDeviceData : acDataCount:" + acDataCount);
        if (acDataCount > 0) {
            SendServer = 2;
            try {
                // Lifting the StrictMode thread policy lets network work run on the calling thread
                // without StrictMode stopping it; failures here are only printed.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setAppDebugLog("Band Data Sync", "Send Walk Data");
            OnClickAddExeTask(objJsonArray);
        } else {
            callChartState();
        }
    }

    /**
     * For band equipment
     */
    @SuppressLint("HandlerLeak")
    private void OnClickAddExeTask(final JSONArray objJsonArray) {
        // Posts walk rows to the raw-data endpoint. Success sets SendServer to 1 and continues in
        // OnClickAddExeTaskSuccess; failure sets -1 and stores the rows in OfflineSportsDB with
        // the endpoint URL for a later send.
        InbodyMainUrl.Act_SendRawData(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                if (arc.isSuccess()) {
                    SendServer = 1;
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("Act_SendRawData : responese = " + sb.toString());
                    JSONObject body = null;
                    try {
                        body = new JSONObject(sb.toString());

                        OnClickAddExeTaskSuccess(body);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SendServer = -1;
                    if (objJsonArray != null) {
                        String url = InbodyMainUrl.Act_SendRawData();
                        // The offline record id is the current time in milliseconds as a string.
                        String id = "" + Calendar.getInstance().getTimeInMillis();
                        OfflineSportsVO offlineVO = new OfflineSportsVO(id, url, objJsonArray.toString());
                        new OfflineSportsDB(mContext).addAnSportsDataByOffline(offlineVO);
                    }
                }
            }
        }, objJsonArray);
    }

    /**
     * After a walk upload it sends the band sleep string when one was collected, or reports none
     * through callSleepData(false). When the reply's Result is "1" it sets the sleep and sports
     * update flags and sets m_bFromMain, so callChartData goes on to callAutoMessage(true).
     */
    private void OnClickAddExeTaskSuccess(JSONObject body) {
        if (null != Sleep && !Sleep.isEmpty()) {
            setAppDebugLog("Band Data Sync", "Send Sleep Data");
            sendSleepData();
        } else {
            setAppDebugLog("Band Data Sync", "No Sleep Data");
            callSleepData(false);
        }
        try {
            String result = body.getString("Result");
            if ("1".equals(result.toString())) {
                OfflineSleepPrefer.setSleepGraphContentUpdate_true(this);
                OfflineSleepPrefer.setSleepInfoContentUpdate_true(this);
                OfflineSportsPrefer.setChartDataContentUpdate_true(this);
                OfflineSportsPrefer.setCallReportDaySumContentUpdate_true(this);
                m_bFromMain = true;
                callChartData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same styling as SetAlert for progress dialogs, at 15 sp and without padding; it also needs
     * the dialog to be shown first.
     */
    private void SetProgress(ProgressDialog progressDialog) {
        ((TextView) progressDialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ((TextView) progressDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) progressDialog.findViewById(android.R.id.message)).setLineSpacing(4, 1);
    }

    /**
     * Posts to the UI thread so the dialog can be built from device callbacks on any thread.
     */
    private void showCustomDialog(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                showCustomDialogDealy(str);
            }
        });
    }

    /**
     * The confirm button only closes the dialog; nothing else depends on the answer.
     */
    private void showCustomDialogDealy(String str) {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(str)
                .setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        try {
            alertDialog.show();
            SetAlert(alertDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UI-thread wrapper: ShowInLabMsgDelay replaces g_pd with a blinking progress dialog and
     * records the connection in preferences.
     */
    public void ShowInLabMsg(final String strMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowInLabMsgDelay(strMsg);
            }
        });
    }

    public void ShowInLabMsgDelay(String strMsg) {
        if (g_pd != null) {
            g_pd.dismiss();
        }
        try {
            g_pd = g_pd.show(BodykeyBaseActivity.this, "", strMsg);

            g_pd.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.inlab_connect));
            ((ProgressBar) g_pd.findViewById(android.R.id.progress)).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink));

            SetProgress(g_pd);

            // Recorded only after the dialog shows; any exception in this block, including a
            // failed show, skips the record and is ignored.
            NemoPreferManager.setInLabCompleteConnection(BodykeyBaseActivity.this, "Connected");
        } catch (Exception e) {

        }
    }

    public void ShowMsg(final String strMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowMsgDelay(strMsg);
            }
        });
    }

    /**
     * With delayClose false the existing g_pd is kept and only its text changes, which is how the
     * watch sync moves one dialog from 0 to 100 percent. A new dialog is created only while g_pd
     * is null, for example after closeConnectPopup.
     */
    public void ShowMsgDelay(String strMsg, boolean delayClose) {

        try {
            if (delayClose) {
                if (g_pd != null) {
                    g_pd.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (g_pd == null) {
                // show is the static ProgressDialog factory, so the call works while g_pd is null.
                g_pd = g_pd.show(BodykeyBaseActivity.this, "", strMsg);
                SetProgress(g_pd);
            }
            g_pd.setMessage(strMsg);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }


    }

    /**
     * Always dismisses and replaces g_pd, unlike the two-argument form.
     */
    public void ShowMsgDelay(String strMsg) {
        try {
            if (g_pd != null) {
                g_pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            g_pd = g_pd.show(BodykeyBaseActivity.this, "", strMsg);
            SetProgress(g_pd);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * While isWaitInBody stays true, sends 65/87 every second and reschedules itself; clearing the
     * flag ends the chain at its next tick.
     */
    public void SendWaitInBody() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isWaitInBody) {

                    SDK_fncSendCommand((byte) 65, (byte) 87, null);

                    SendWaitInBody();
                }

            }
        }, 1000);
    }

    /**
     * Waits 100 ms, then builds the start prompt on the UI thread; retest is carried through to
     * showMsgSound, where it picks the retest command.
     */
    public void ShowMsg(final boolean retest) {
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ShowMsgDelay(retest);
                    }
                });
            }
        }, 100);
    }

    public void ShowMsgDelay(final boolean retest) {
        // While a sound plays the prompt is skipped entirely, so callers cannot rely on it
        // appearing.
        if (background.isPlaying()) {
            return;
        }
        AlertDialog waitInbodydialog;
        if (newInLab) {
            // The keep-alive starts only once; the flag stops a second chain when the prompt
            // reopens after a validation error.
            if (!isWaitInBody) {
                isWaitInBody = true;
                SendWaitInBody();
            }


            // Weight input: decimal digits only, at most five characters, one digit after the
            // point.
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(5);

            input.setFilters(FilterArray);
            // beforeTextChanged saves the previous text so the setText below, which fires the
            // watcher again, is recognised and ignored.
            input.addTextChangedListener(new TextWatcher() {
                String src_str = "";

                @Override
                public void afterTextChanged(Editable sequence) {
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    src_str = sequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String result_str = sequence.toString();
                    if (src_str.equals(result_str)) {
                        return;
                    } else {
                        try {
                            // Keeps one decimal: "72.55" splits into "72" and "55" and becomes
                            // "72.5" with the cursor at the end. Text without a point throws on
                            // index 1 and is left as typed.
                            String strFront = result_str.split("\\.")[0];
                            String strBack = result_str.split("\\.")[1];
                            if (strBack.length() > 1) {
                                strBack = strBack.charAt(0) + "";
                                input.setText(strFront + "." + strBack);
                                input.setSelection(input.length());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // The hint shows the stored weight, kept in kilograms with commas turned into points.
            // For pounds it is converted and rounded to one decimal; an unset weight shows 0.
            String strWt = NemoPreferManager.getMyWeight(getBaseContext());
            if (strWt == null || "".equals(strWt)) {
                strWt = "0";
            }
            strWt = strWt.replaceAll(",", ".");

            if (NemoPreferManager.getUnitWeight(BodykeyBaseActivity.this) != null && "kg".equals(NemoPreferManager.getUnitWeight(BodykeyBaseActivity.this))) {
                Double num = Double.parseDouble(strWt);
                input.setHint(CommonFc.df.format(num).replace(',', '.') + "kg(" + getString(R.string.baseInputWeight) + ")");
            } else {
                Double num = Double.parseDouble(CommonFc.ConvertKgToLb(BodykeyBaseActivity.this, strWt));
                num = (double) Math.round(num * 10) / 10;
                input.setHint(num + "lb(" + getString(R.string.baseInputWeight) + ")");
            }
            input.setBackgroundColor(Color.WHITE);
            // Asks for the soft keyboard when focus changes; posting to the view runs the request
            // after the current layout pass.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    input.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }

            });


            // Captured for the button handler, since an empty entry falls back to the stored
            // weight.
            final String storedWt = strWt;
            final String unitWeight = NemoPreferManager.getUnitWeight(BodykeyBaseActivity.this);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(20, 0, 20, 0);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView textview = new TextView(this);
            textview.setText(R.string.homeWT);
            textview.setTextColor(Color.WHITE);

            ll.addView(input);


            // The No button clears the keep-alive flag and runs the waiting disconnect in
            // BTDisConnect.
            WaitInBodydialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(R.string.quesstart2InBodyBand)
                    .setView(ll)
                    .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isWaitInBody = false;
                            dialog.dismiss();
                            BTDisConnect();
                        }
                    })
                    .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Validation order: empty input uses the stored weight; a value below
                            // 1, or a lone ".", shows an error; then kg must lie in 20 to 250 and
                            // any other unit in 44 to 551. Each error goes through showDialog,
                            // whose confirm reopens this prompt with retest false.
                            String weight = input.getText().toString();
                            if (weight == null || "".equals(weight)) {
                                weight = storedWt;
                            } else {
                                weight = weight.replaceAll(",", ".");
                            }

                            double d_result = 0;
                            try {
                                d_result = Double.parseDouble(weight);
                                // A parse failure leaves d_result at 0, which the range check
                                // below then rejects.
                                if (d_result < 1) {
                                    showDialog(getString(R.string.join_alert_weight));
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            if (weight != null && weight.length() == 1) {
                                if (".".equals(weight)) {
                                    showDialog(getString(R.string.join_alert_weight));
                                    return;
                                }
                            } else if (weight != null && 1 < weight.length()) {
                                if (d_result < 1) {
                                    showDialog(getString(R.string.join_alert_weight));
                                    return;
                                }
                            }
                            if ("kg".equals(unitWeight)) {
                                if (d_result < 20 || 250 < d_result) {
                                    showDialog(getString(R.string.join_alert_weight_correct));
                                    return;
                                }
                            } else {
                                if (d_result < 44 || 551 < d_result) {
                                    showDialog(getString(R.string.join_alert_weight_correct));
                                    return;
                                }
                            }

                            // Weight is stored in kilograms: a pound entry such as "150" goes
                            // through ConvertLbToKg before saving, and showMsgSound reads it back
                            // from the store.
                            if (!weight.isEmpty()) {
                                if (NemoPreferManager.getUnitWeight(mContext) != null && NemoPreferManager.getUnitWeight(mContext).equals("kg")) {
                                    NemoPreferManager.setMyWeight(mContext, weight);
                                } else {
                                    String convweight = CommonFc.ConvertLbToKg(mContext, weight);
                                    NemoPreferManager.setMyWeight(mContext, convweight);
                                }
                            }
                            // Clearing the flag ends the keep-alive chain before the test command
                            // goes out.
                            isWaitInBody = false;
                            showMsgSound(retest);
                        }
                    })
                    .create();
            try {
                WaitInBodydialog.show();
                SetAlert(WaitInBodydialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without newInLab the prompt only asks to start; there is no weight field and no
            // keep-alive.
            waitInbodydialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(R.string.quesstart2)
                    .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BTDisConnect();
                        }
                    })
                    .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showMsgSound(retest);
                        }
                    })
                    .create();
            waitInbodydialog.show();
            SetAlert(waitInbodydialog);
        }
    }

    /**
     * Shows msg with a confirm button that also calls ShowMsg(false), so after any message shown
     * here, including the assessment failure messages, the start prompt appears again unless a
     * sound is playing. A null msg is ignored.
     */
    public void showDialog(String msg) {
        if (msg == null) return;
        AlertDialog alertdialog = new AlertDialog.Builder(this).create();

        alertdialog.setMessage("" + msg);
        alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShowMsg(false);
            }
        });
        alertdialog.show();
        SetAlert(alertdialog);
    }

    /**
     * Sends the test command and shows the waiting dialog. SubName "InBodyBand" sends 72/85 with
     * weight in tenths, e.g. "65.37" gives (int) 653.7 = 653; other devices send 72/82 for a
     * retest or 72/67 otherwise, without weight. The stored age must be numeric here.
     */
    public void showMsgSound(boolean retest) {
        if ("InBodyBand".equals(SubName)) {
            SDK_fncSendCommand((byte) 72, (byte) 85,
                    Commucation.MakeHU(
                            gender,
                            height,
                            (int) (Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())) * 10),
                            (int) Double.parseDouble(age)
                    )
            );

        } else {
            if (retest) {
                SDK_fncSendCommand((byte) 72, (byte) 82, Commucation.MakeHC(gender, height, (int) Double.parseDouble(age)));
            } else {
                SDK_fncSendCommand((byte) 72, (byte) 67, Commucation.MakeHC(gender, height, (int) Double.parseDouble(age)));
            }
        }
        // The start sound plays during the test; its isPlaying state is what the 65/73 and 72/67
        // handlers check before reopening anything.
        PlaySound(0);
        // The type preference, not SubName, chooses the waiting text and the animation.
        String strType = NemoPreferManager.getInBodyType(BodykeyBaseActivity.this);
        String msg = getString(R.string.testmsg);
        if (strType != null && strType.equals("InBodyBand"))
            msg = getString(R.string.inBodyInBodyBandTestMsg);
        g_pd = g_pd.show(BodykeyBaseActivity.this, "", msg);
        if (strType != null && strType.equals("InBodyBand"))
        {
            g_pd.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.inbodyband_pose));
            ((ProgressBar) g_pd.findViewById(android.R.id.progress)).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink));
        }
        SetProgress(g_pd);
    }

    /**
     * Uploads a parsed measurement. The link is closed first, then a "send" dialog stays up until
     * api_SetJsonToManualInputH20Success runs, which happens for success, unreadable reply and
     * network failure alike.
     */
    @SuppressLint("HandlerLeak")
    public void api_SetJsonToManualInputH20(final Map<String, Object> mapParams) {
        BTDisConnect();
        g_pd = ProgressDialog.show(BodykeyBaseActivity.this, "", getResources().getString(R.string.send));
        SetProgress(g_pd);

        final JSONObject inputForSend = new JSONObject();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Datetimes is local time as yyyyMMddHHmmss, so 14:05:09 ends in 140509; it is also
            // the id of the offline record if the upload fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentTimeMillis);
            String inputDate = sdf.format(cal.getTime());
            // The keys are spelled InutHT and so on exactly as sent; changing them changes the
            // request body.
            inputForSend.putOpt("InutHT", mapParams.get("height"));
            inputForSend.putOpt("InutWT", mapParams.get("weight"));
            inputForSend.putOpt("InutPBF", mapParams.get("pbf"));
            inputForSend.putOpt("InutSMM", mapParams.get("smm"));
            inputForSend.putOpt("InutLevel", mapParams.get("level"));

            // Type is "Band" for newInLab devices and "H20B" otherwise.
            if (newInLab) {
                inputForSend.putOpt("Type", "Band");
            } else {
                inputForSend.putOpt("Type", "H20B");
            }
            inputForSend.putOpt("Datetimes", inputDate);
            inputForSend.putOpt("Etc", mapParams.get("ETC"));
            OnScreenLog.log((Activity) mContext, "height = " + mapParams.get("height"));
            OnScreenLog.log((Activity) mContext, "weight = " + mapParams.get("weight"));
            OnScreenLog.log((Activity) mContext, "pbf = " + mapParams.get("pbf"));
            OnScreenLog.log((Activity) mContext, "smm = " + mapParams.get("smm"));
            OnScreenLog.log((Activity) mContext, "level = " + mapParams.get("level"));
            OnScreenLog.log((Activity) mContext, "Etc = " + mapParams.get("ETC"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetJsonToManualInputH20(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + sb.toString());
                    JSONObject body = null;
                    try {
                        body = new JSONObject(sb.toString());
                        String url = InbodyMainUrl.UrlSetJsonToManualInputH20();

                        // A body that is not JSON is handled like a network failure, so the data
                        // is kept offline.
                        api_SetJsonToManualInputH20Success(body, inputForSend, mapParams, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        api_SetJsonToManualInputH20Success(null, inputForSend, mapParams, InbodyMainUrl.UrlSetJsonToManualInputH20());
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + arc.getErrorMsg());
                    api_SetJsonToManualInputH20Success(null, inputForSend, mapParams, InbodyMainUrl.UrlSetJsonToManualInputH20());
                }
            }
        }, inputForSend);
    }

    /**
     * The last parameter holds the request URL from UrlSetJsonToManualInputH20 and becomes the
     * second field of OfflineInBodyVO. A Result of "1" saves the values and may run the assessment
     * update; any other Result, an unreadable body or no body stores the request offline.
     */
    private void api_SetJsonToManualInputH20Success(JSONObject body, final JSONObject inputForSend, final Map<String, Object> mapParams, String timestamp) {
        if (null != g_pd)
            g_pd.dismiss();

        if (null != body) {
            try {
                Object obj = body.get("Result");
                Object msgObj = body.get("Msg");
                String msg = msgObj.toString();
                if ("1".equals(obj.toString())) {
                    // Success sets the home dashboard update flag and
                    // MainData.setNeedChange(true), then stores the five values that the next
                    // Evt_SendFrame result is compared against.
                    OfflineHomePrefer.setHomeDashboardUpdate_true(this);
                    BodykeyChallengeApp.MainData.setNeedChange(true);
                    // The previous PBF is read before it is overwritten, so the comparison below
                    // sees old against new.
                    String preBefore_Pbf = pref.getString("PBF", "");
                    String input_pbf = mapParams.get("pbf").toString();
                    editor.putString("HT", mapParams.get("height").toString());
                    editor.putString("WT", mapParams.get("weight").toString());
                    editor.putString("PBF", mapParams.get("pbf").toString());
                    editor.putString("SMM", mapParams.get("smm").toString());
                    editor.putString("LEVEL", mapParams.get("level").toString());
                    editor.commit();

                    // isPBFDifference decides whether AssessmentSaveAndUpdater runs; its handler
                    // receives arg1 1, 2 or 3. When there is no difference only the inbodyUpdate
                    // hook runs, with an empty message.
                    boolean changePbf = AssessmentSaveAndUpdater.isPBFDifference(mContext, input_pbf, preBefore_Pbf);
                    if (changePbf) {
                        new AssessmentSaveAndUpdater(mContext, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    Log.d("save and updater", String.valueOf(msg.obj));
                                    if (msg.arg1 == 1) {
                                        //-지표수정 로직처리 후 추가처리 입력창
                                        String updateDone = mContext.getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);

                                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                        alertDialog.setMessage(updateDone);
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                        SetAlert(alertDialog);
                                    } else if (msg.arg1 == 2) {
                                        //-지표수정 로직실패 후 추가처리 입력창
                                        String updateFailed = mContext.getString(R.string.bodykey_sea_assessment_start_update_fail);
                                        showDialog(updateFailed);
                                    } else if (msg.arg1 == 3) {
                                        // 네트워크 연결안됨
                                        String networkBroken = mContext.getString(R.string.common_network_wrong);
                                        showDialog(networkBroken);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, input_pbf, preBefore_Pbf);
                    } else {
                        inbodyUpdate("");
                    }
                } else {
                    // A non-"1" Result keeps the request in OfflineInBodyBeforeServer and
                    // OfflineInBodyDB and passes the server's Msg text to inbodyUpdate.
                    OfflineInBodyBeforeServer.setInBodyData(mContext, inputForSend);
                    OfflineInBodyVO offlineVO = new OfflineInBodyVO(inputForSend.getString("Datetimes"), timestamp, inputForSend.toString());
                    new OfflineInBodyDB(mContext).addAnInBodyDataByOffline(offlineVO);
                    inbodyUpdate(msg);
                }
            } catch (JSONException e) {
                OfflineInBodyBeforeServer.setInBodyData(mContext, inputForSend);
                OfflineInBodyVO offlineVO = null;
                try {
                    offlineVO = new OfflineInBodyVO(inputForSend.getString("Datetimes"), timestamp, inputForSend.toString());
                    new OfflineInBodyDB(mContext).addAnInBodyDataByOffline(offlineVO);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        } else {
            // No usable response: the request is stored offline, inbodyUpdate gets an empty
            // message and a long toast reports the failed upload.
            OfflineInBodyBeforeServer.setInBodyData(mContext, inputForSend);
            OfflineInBodyVO offlineVO = null;
            try {
                offlineVO = new OfflineInBodyVO(inputForSend.getString("Datetimes"), timestamp, inputForSend.toString());
                new OfflineInBodyDB(mContext).addAnInBodyDataByOffline(offlineVO);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            inbodyUpdate("");

            toastLong("" + getString(R.string.inbodydatauploadfial));
        }
    }

    /**
     * Only logs here; subclasses override it to use the daily totals bundle built in the 65/69
     * handler.
     */
    public void callWalkUpdate(Bundle data) {
        CommonFc.log("----------> call walk update");
    }

    /**
     * Forwards to callAutoMessage(true) only when m_bFromMain is set; otherwise it only logs.
     */
    public void callChartData() {
        CommonFc.log("----------> call chart mChllengeInfo");
        if (m_bFromMain) {
            callAutoMessage(true);
        }
    }

    /**
     * The hooks from here to callChartState are empty in this class and are called by the device
     * and upload flows; subclasses override the ones they need.
     */
    public void inbodyUpdate(String msg) {

    }

    public void callInBodyUpdate(String msg) {

    }

    public void callAutoMessage(boolean bUpdate) {

    }

    public void callMessage(String msg) {

    }

    public void callSleepData(boolean bUpdate) {

    }

    public void callChartState() {

    }

    public void inbodyConnectFail() {

    }

    /**
     * Deletes files under root recursively, starting from the cache directory when root is null.
     * Directories are only emptied, never removed.
     */
    public void clearAppCache(File root) {
        if (root == null)
            root = getCacheDir();
        if (root == null)
            return;

        File[] files = root.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                clearAppCache(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Empties the cache and then kills this process, so nothing after this call runs.
     */
    public void finishApp() {
        clearAppCache(null);
        Log.d("BaseActivity", "Exit by killProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void updateSyncMsg(String msg) {

    }

    public void toastLong(String str) {
        toast(str, Toast.LENGTH_LONG);
    }

    public void toastLong(int str) {
        toast(getText(str).toString(), Toast.LENGTH_LONG);
    }

    public void toastShort(String str) {
        toast(str, Toast.LENGTH_SHORT);
    }

    public void toastShort(int str) {
        toast(getText(str).toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Tries mContext, then this activity, then the application context, stopping at the first that
     * shows without throwing. A null str shows "null" because of the "" prefix.
     */
    public void toast(String str, int timing) {
        try {
            Toast.makeText(mContext, "" + str, timing).show();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Toast.makeText(BodykeyBaseActivity.this, "" + str, timing).show();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Toast.makeText(getApplicationContext(), "" + str, timing).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendActivityTrackEvent(String strName) {

    }

    /**
     * Connection started from the main screen: m_bFromMain suppresses the pairing dialog and makes
     * disconnects and chart updates call callAutoMessage. The start sound is recreated for
     * newInLab devices.
     */
    public void sendMessageFromMain(String MacAddress, String retry) {
        clearAppCache(null);

        InBodyBandCommand = "";
        m_bFromMain = true;
        m_strRetry = retry;

        if (newInLab) {
            if (background != null) {
                background.release();
            }
            background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.start);
        }

        sendMessageFunc(MacAddress, retry);
    }

    /**
     * Common band connection setup. It pushes notification settings, user body data and the device
     * name to the SDK before SDK_Connect, and the 65/75 handler then sends the profile again with
     * its own command.
     */
    public void sendMessageFunc(String MacAddress, String retry) {
        CommonFc.log("sendMessage:" + DEVICE_NAME + "," + MacAddress + "," + SubName + "," + newInLab + "," + retry);
        String smsSetup = NemoPreferManager.getUseInBodyBandSMS(BodykeyBaseActivity.this);
        String callSetup = NemoPreferManager.getUseInBodyBandCall(BodykeyBaseActivity.this);
        OnScreenLog.log(null, "sms = " + smsSetup + " call = " + callSetup);
        // Twelve flags: the first and the last ten follow the SMS setting, the second follows the
        // call setting, and only the exact text "true" counts as on.
        if (smsSetup != null && !smsSetup.isEmpty() && "true".equals(smsSetup)) {
            if (callSetup != null && !callSetup.isEmpty() && "true".equals(callSetup)) {
                Common.SetPreferences(true, true, true, true, true, true, true, true, true, true, true, true, this);
            } else {
                Common.SetPreferences(true, false, true, true, true, true, true, true, true, true, true, true, this);
            }
        } else {
            if (callSetup != null && !callSetup.isEmpty() && "true".equals(callSetup)) {
                Common.SetPreferences(false, true, false, false, false, false, false, false, false, false, false, false, this);
            } else {
                Common.SetPreferences(false, false, false, false, false, false, false, false, false, false, false, false, this);
            }
        }
        // Age goes through Util.strToDouble and is truncated to int; weight defaults to "0" when
        // unset.
        double dAge = Util.strToDouble(age);
        String strMyWt = NemoPreferManager.getMyWeight(getBaseContext());
        if (strMyWt == null || strMyWt.isEmpty()) {
            strMyWt = "0";
        }
        SDK_SetVariable(height,
                Double.valueOf(strMyWt),
                (int) dAge,
                gender,
                false);
        // The SDK is given DEVICE_NAME for older devices and SubName when newInLab.
        if (!newInLab) {
            SDK_SetDeviceName(DEVICE_NAME);
        } else {
            SDK_SetDeviceName(SubName);
        }

        // The pairing dialog appears only for user-started connections; retry "y" uses the pairing
        // text and anything else the connect text.
        if (!m_bFromMain) {
            if ("y".equals(retry)) {
                if (!newInLab) {
                    g_pd = g_pd.show(BodykeyBaseActivity.this, "", getResources().getString(R.string.pairingmsg));
                } else {
                    g_pd = g_pd.show(BodykeyBaseActivity.this, "", getResources().getString(R.string.pairingmsgInBodyBand));
                }
                SetProgress(g_pd);
            } else {
                if (!newInLab) {
                    g_pd = g_pd.show(BodykeyBaseActivity.this, "", CommonFc.replaceEquip(BodykeyBaseActivity.this, R.string.pairingmsg2));
                } else {
                    g_pd = g_pd.show(BodykeyBaseActivity.this, "", CommonFc.replaceEquip(BodykeyBaseActivity.this, R.string.pairingmsg2InBodyBand));
                }
                SetProgress(g_pd);
            }
        }

        SDK_Connect();
    }

    /**
     * User-started connection. For a watch it debounces taps for two seconds and checks pairing
     * through CheckInBodyWatch instead of the band SDK; other devices go through sendMessageFunc.
     */
    public void sendMessage(String MacAddress, String retry) {
        clearAppCache(null);

        InBodyBandCommand = "";
        m_bFromMain = false;
        m_strRetry = retry;

        if (newInLab) {
            if (background != null) {
                background.release();
            }
            background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.start);
        }
        CommonFc.log("aaa : " + NemoPreferManager.getInBodyType(getBaseContext()));
        // getInBodyType must return a value here, since equals is called on it.
        if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
            if (m_bIsClickConnect2) {
                return;
            }
            m_bIsClickConnect2 = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    m_bIsClickConnect2 = false;
                }
            }, 2000);
            CheckInBodyWatch();
        } else {
            sendMessageFunc(MacAddress, retry);
        }
    }

    /**
     * Same as sendMessage without the watch branch, so it always uses the band connection.
     */
    public void sendMessageForBand(String MacAddress, String strRetry) {
        clearAppCache(null);

        InBodyBandCommand = "";
        m_bFromMain = false;
        m_strRetry = strRetry;

        if (newInLab) {
            if (background != null) {
                background.release();
            }
            background = MediaPlayer.create(BodykeyBaseActivity.this, R.raw.start);
        }
        sendMessageFunc(MacAddress, strRetry);
    }

    public boolean isResponse = false;
    public boolean isStop = false;
    public boolean isScreen = false;
    final String TAG = "BaseActivity";

    /**
     * Dispatches each band frame by the byte pair at indices 4 and 5. Most handlers answer with
     * the next request, so the whole exchange runs through this method: 65/75, then 65/73,
     * optional sleep records (65/83), walk records (65/67), totals (65/69) and the setup reply
     * (83/83), while test results arrive as 72/67 or 72/82.
     */
    @Override
    public void Evt_SendFrame(byte[] cData, int nLength) {
        // While the base class's SDK_bDisconnect flag is set, one frame is ignored and the flag
        // cleared.
        if (SDK_bDisconnect) {
            SDK_bDisconnect = false;
            return;
        }

        // The 65/71 frame only resets the base class's waitCnt.
        if (cData[4] == (byte) 65 && cData[5] == (byte) 71) {
            Log.d(TAG, "try again");
            waitCnt = 0;
            return;
        }
        if (cData[4] == (byte) 65 && cData[5] == (byte) 75) {
            // Only the first 65/75 while SDK_bReceviedAK is false is handled; this branch sets the
            // flag, so repeats are ignored.
            if (!SDK_bReceviedAK) {
                SDK_bReceviedAK = true;

                SendServer = 0;

                // Settings-only connection: marks the device as newInLab and sends the setup
                // payload, whose 83/83 reply then disconnects; no data sync runs.
                if ("SS".equals(InBodyBandCommand)) {
                    InBodyBandCommand = "";
                    newInLab = true;
                    SendSetupNCall((byte) 83, (byte) 83);
                    return;
                }

                // Clears sync state left by an earlier connection so record counts and progress
                // start fresh.
                objJsonArray = null;
                acDataCount = 0;
                date = null;
                account = 0;
                callChartState();
                String strSwAddress = "";
                // Frames of 9 to 49 bytes carry the serial as characters from index 6 up to the
                // first 0x1B byte, and the flag three bytes before the end; other lengths carry
                // the flag at index 8.
                if (cData.length > 8 && cData.length < 50) {
                    int nIndex = 6;
                    while (cData[nIndex] != 0x1B) {
                        strSwAddress += (char) cData[nIndex];
                        nIndex++;
                    }

                    if (cData[cData.length - 3] == (byte) 0x00) {
                        isCharge = true;
                    } else {
                        isCharge = false;
                    }
                } else {
                    if (cData[8] == (byte) 0x00) {
                        isCharge = true;
                    } else {
                        isCharge = false;
                    }
                }

                // The stored weight loses any "kg" or "lb" suffix before it is parsed for the
                // profile command.
                String strWt = NemoPreferManager.getMyWeight(getBaseContext());
                strWt = strWt.replaceAll("kg", "");
                strWt = strWt.replaceAll("lb", "");
                if (null == age) {
                    age = "20";
                }
                CommonFc.log("==================================================");
                CommonFc.log("gender:" + gender);
                CommonFc.log("height:" + height);
                CommonFc.log("weight:" + strWt);
                CommonFc.log("age:" + Double.parseDouble(age));
                CommonFc.log("==================================================");

                // The serial read above, possibly empty, becomes the sports serial attached to
                // walk and sleep rows.
                DataCenter.getInstance().setSportsSN(strSwAddress);

                // Sends the user profile; the device answers with 65/73.
                SDK_fncSendCommand((byte) 65, (byte) 73, Commucation.MakeAI(gender, height, Double.valueOf(strWt), (int) Double.parseDouble(age)));
            }
        } else if (cData[4] == (byte) 65 && cData[5] == (byte) 73) {
            // Pairing check: the link is closed and success reported without starting a test.
            if ("y".equals(m_strRetry)) {
                SDK_DisConnect();
                if (g_pd != null) {
                    g_pd.dismiss();
                }
                callMessage(getString(R.string.connectedInBodyBand));

            } else {
                if (newInLab && "InBodyH20".equals(DEVICE_NAME) && isCharge) { // 인랩 충전 중 검사 요청시 차단
                    toastShort(R.string.baseChaingNoTest);
                    BTDisConnect();
                    return;
                } else {
                    try {
                        // Nothing is started while the start sound is playing.
                        if (!background.isPlaying()) {
                            if (g_pd != null) {
                                g_pd.dismiss();
                            }
                            // "InBodyH20" devices go to the start prompt; the others begin reading
                            // stored activity data.
                            if ("InBodyH20".equals(DEVICE_NAME)) {
                                ShowMsg(false);
                            } else {
                                // Progress starts at 0 and the sleep state is reset; newInLab
                                // devices are asked for sleep records (65/83) first, others go
                                // straight to walk records (65/67).
                                ShowInLabMsg(CommonFc.replaceEquip(BodykeyBaseActivity.this, R.string.inlabdatareceive) + " 0" + getString(R.string.receiveprecess));
                                Sleep = "";
                                PrevAwake = Calendar.getInstance();
                                PrevAwake.set(Calendar.YEAR, 2000);
                                if (newInLab) {
                                    SDK_fncSendCommand((byte) 65, (byte) 83, null);
                                } else {
                                    SDK_fncSendCommand((byte) 65, (byte) 67, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (cData[4] == (byte) 72 && cData[5] == (byte) 65) {
            // The 72/65 frame stops the sound, closes the dialog and disconnects.
            try {

                if (background.isPlaying()) {
                    background.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (g_pd != null) {
                g_pd.dismiss();
            }
            SDK_DisConnect();
        } else if (cData[4] == (byte) 72 && (cData[5] == (byte) 67 || cData[5] == (byte) 82)) {
            // An 8-byte 72/67 or 72/82 frame carries no result and sets NewEquip to "Y"; longer
            // frames carry the measurement parsed below.
            if (nLength == 8) {
                if (!"Y".equals(pref.getString("NewEquip", ""))) {
                    editor.putString("NewEquip", "Y");
                    editor.commit();
                }

                if ("y".equals(m_strRetry)) {
                    SDK_DisConnect();
                    if (g_pd != null) {
                        g_pd.dismiss();
                    }

                    callMessage(getString(R.string.connectedInBody));
                } else {
                    try {
                        if (!background.isPlaying()) {
                            if (g_pd != null) {
                                g_pd.dismiss();
                            }
                            // Outside a pairing check the short reply reopens the start prompt
                            // unless a sound plays.
                            ShowMsg(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Clears the keep-alive and pending disconnect runnables before handling the
                // result.
                handler.removeCallbacksAndMessages(null);

                try {
                    String strResult = "";
                    int nValue = 0;
                    int nTmp = 0;
                    double dTmp = 0;
                    // value checked below to decide whether a measurement was received
                    double dCheck = 0;
                    // dCheck keeps the first value decoded from the frame; the result counts as
                    // received only when it exceeds 1.
                    if (newInLab == true) {

                        // newInLab results begin with the profile height and the stored weight, so
                        // the map below takes height and weight from the profile rather than the
                        // frame.
                        strResult = height + ",";
                        strResult += NemoPreferManager.getMyWeight(getBaseContext()) + ",";

                        // newInLab words are low byte first: byte 6 = 0x9A and byte 7 = 0x02 give
                        // 0x029A = 666, so 66.6. The masks remove the sign extension of Java's
                        // signed bytes.
                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[7] << 8);
                        nValue |= 0x00FF & ((int) cData[6]);
                        dTmp = nValue / 10.0;
                        dCheck = dTmp;
                        strResult += dTmp + ",";

                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[9] << 8);
                        nValue |= 0x00FF & ((int) cData[8]);

                        // The second word is scaled by 0.5717 and then by a tenth; the literal 0
                        // after it becomes the level field.
                        dTmp = nValue * 0.5717 / 10.0;
                        strResult += dTmp + ",0,";

                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[11] << 8);
                        nValue |= 0x00FF & ((int) cData[10]);
                        dTmp = nValue / 10.0;
                        strResult += dTmp + ",";

                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[13] << 8);
                        nValue |= 0x00FF & ((int) cData[12]);
                        dTmp = nValue / 10.0;

                        strResult += dTmp + ",";
                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[15] << 8);
                        nValue |= 0x00FF & ((int) cData[14]);
                        dTmp = nValue / 10.0;
                        strResult += dTmp;

                        Log.i("DataReceive", strResult);
                    } else {
                        // Older devices send words high byte first: byte 6 = 0x06 and byte 7 =
                        // 0xA4 give 1700, so 170.0. The first five fields map to height, weight,
                        // pbf, smm and level.
                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[6] << 8);
                        nValue |= 0x00FF & ((int) cData[7]);
                        dTmp = nValue / 10.0;
                        strResult = dTmp + ",";

                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[8] << 8);
                        nValue |= 0x00FF & ((int) cData[9]);
                        dTmp = nValue / 10.0;
                        dCheck = dTmp;
                        strResult += dTmp + ",";

                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[10] << 8);
                        nValue |= 0x00FF & ((int) cData[11]);
                        dTmp = nValue / 10.0;
                        strResult += dTmp + ",";

                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[12] << 8);
                        nValue |= 0x00FF & ((int) cData[13]);
                        dTmp = nValue / 10.0;
                        strResult += dTmp + ",";

                        // The level field comes from two bytes: a high byte of 3 and a low byte of
                        // 5 give 3 * 10 + 5 = 35, because the int sum is computed before the comma
                        // is appended.
                        nValue = 0x0000;
                        nValue |= 0xFF00 & ((int) cData[14] << 8);
                        if (nValue > 0) {
                            nValue = (nValue / 256) * 10;
                        }
                        strResult += nValue + (0x00FF & ((int) cData[15])) + ",";

                        // 41 more words from bytes 16 to 97: word 3 is divided by 100, words 16 to
                        // 20 by 1000 and the rest by 10.
                        int nIndex = 16;
                        for (int i = 0; i < 41; i++) {
                            nValue = 0x0000;
                            nValue |= 0xFF00 & ((int) cData[nIndex] << 8);
                            nIndex++;
                            nValue |= 0x00FF & ((int) cData[nIndex]);
                            nIndex++;
                            if (i == 16 || i == 17 || i == 18 || i == 19 || i == 20) {
                                nTmp = nValue;
                                dTmp = nTmp / 1000.0;
                                strResult += dTmp + ",";
                            } else if (i == 3) {
                                nTmp = nValue;
                                dTmp = nTmp / 100.0;
                                strResult += dTmp + ",";
                            } else {
                                dTmp = nValue / 10.0;
                                strResult += dTmp + ",";
                            }
                        }
                        try {
                            // Frames longer than 108 bytes add nine characters from bytes 98 to
                            // 106 and set NewEquip; shorter frames end with "0". Any exception
                            // here is ignored and keeps the string built so far.
                            if (cData.length > 108) {
                                nIndex = 0;
                                for (int i = 98; nIndex < 9; i++) {
                                    char cByte = (char) cData[i];
                                    strResult += cByte;
                                    nIndex++;
                                }

                                if (!"Y".equals(pref.getString("NewEquip", ""))) {
                                    editor.putString("NewEquip", "Y");
                                    editor.commit();
                                }
                            } else {
                                strResult += "0";
                            }
                            Log.i("DataReceive", strResult);
                        } catch (Exception e) {
                        }
                    }

                    // Pauses 500 ms on the calling thread before acting on the result.
                    Thread.sleep(500);
                    if (dCheck > 1) {
                        if (g_pd != null) {
                            g_pd.dismiss();
                        }

                        // Only the first five tokens are named; mapParams is rebuilt for each
                        // result, replacing the static copy.
                        StringTokenizer st = new StringTokenizer(strResult, ",");
                        int nIndex = 0;
                        mapParams = new HashMap<String, Object>();

                        while (st.hasMoreTokens()) {
                            String strField = st.nextToken();
                            switch (nIndex) {
                                case 0:
                                    mapParams.put("height", strField);
                                    break;
                                case 1:
                                    mapParams.put("weight", strField);
                                    break;
                                case 2:
                                    mapParams.put("pbf", strField);
                                    break;
                                case 3:
                                    mapParams.put("smm", strField);
                                    break;
                                case 4:
                                    mapParams.put("level", strField);
                                    break;
                                default:
                                    break;
                            }
                            nIndex++;
                        }
                        mapParams.put("ETC", strResult);

                        // A result identical to the last uploaded one is not sent again when
                        // NewEquip is "Y"; the prompt reopens with retest true instead. Without
                        // NewEquip it is uploaded anyway.
                        if (("" + mapParams.get("weight")).equals(pref.getString("WT", ""))
                                && ("" + mapParams.get("height")).equals(pref.getString("HT", ""))
                                && ("" + mapParams.get("pbf")).equals(pref.getString("PBF", ""))
                                && ("" + mapParams.get("smm")).equals(pref.getString("SMM", ""))
                                && ("" + mapParams.get("level")).equals(pref.getString("LEVEL", ""))) {

                            if ("Y".equals(pref.getString("NewEquip", ""))) {
                                ShowMsg(true);
                            } else {
                                api_SetJsonToManualInputH20(mapParams);
                            }

                        } else {
                            // A new result plays the finish sound and is uploaded.
                            PlaySound(1);
                            api_SetJsonToManualInputH20(mapParams);
                        }
                    } else {
                        if (g_pd != null) {
                            g_pd.dismiss();
                        }

                        // No value above 1: NewEquip devices reopen the prompt, others show the
                        // no-data dialog.
                        if ("Y".equals(pref.getString("NewEquip", ""))) {
                            ShowMsg(false);
                        } else {
                            showCustomDialog(getString(R.string.nodata));
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else if (cData[4] == (byte) 65 && cData[5] == (byte) 67) {
            // Walk record (65/67), one per 30-minute slot. The handler stores the row and requests
            // the next record, so the stream continues until another frame type, such as the 65/69
            // totals, arrives.
            Calendar date = Calendar.getInstance();

            startYear = date.get(Calendar.YEAR) - 2000;
            startMonth = date.get(Calendar.MONTH) + 1;
            startDay = date.get(Calendar.DAY_OF_MONTH);
            startHour = date.get(Calendar.HOUR_OF_DAY);

            // A year byte of 0 means the record has no date; it is dated back from now by the
            // count in bytes 25 and 26: a count of 5 moves back (5 - 1) * 30 = 120 minutes, and
            // the minute becomes 0 or 30.
            if (cData[6] == 0) {
                date.add(Calendar.MINUTE, (((0xFF00 & ((int) cData[25] << 8)) | (0x00FF & ((int) cData[26]))) - 1) * -1 * 30);

                cData[6] = (byte) (date.get(Calendar.YEAR) - 2000);
                cData[7] = (byte) (date.get(Calendar.MONTH) + 1);
                cData[8] = (byte) (date.get(Calendar.DAY_OF_MONTH));
                cData[9] = (byte) (date.get(Calendar.HOUR_OF_DAY));
                if (date.get(Calendar.MINUTE) < 30)
                    cData[10] = 0;
                else
                    cData[10] = 30;
            }

            int year = cData[6] + 2000;
            int month = cData[7];
            int dayOfMonth = cData[8];
            int hourOfDay = cData[9];
            int minute = cData[10];

            // Only the first record of a sync sets the progress base: account becomes the number
            // of whole 30-minute slots from that record to now, e.g. 10 hours gives 36000 s / 60 /
            // 30 = 20. newInLab devices take it from bytes 25 and 26 instead.
            if ((this.date == null) || (this.account == 0)) {
                this.date = Calendar.getInstance();
                this.date.set(year, month - 1, dayOfMonth, hourOfDay, minute);

                account = (int) ((System.currentTimeMillis() - this.date.getTimeInMillis()) / 1000 / 60 / 30);

                // 인랩일 경우 데이타의 총 카운트를 데이타에서 파싱으로 얻음
                if (newInLab) {
                    account = 0xffff & ((int) cData[25] << 8);
                    account |= 0x00ff & ((int) cData[26]);
                }
            }

            // Progress is (records so far + 1) / account, clamped to 0..100: with 9 received and
            // account 40 it shows 25. With account 0 the text is not updated.
            int pogress = (int) (((double) (acDataCount + 1) / (account)) * 100);

            if (pogress < 0) {
                pogress = 0;
            } else if (pogress > 100) {
                pogress = 100;
            }

            if (account > 0) {
                try {
                    if (null == g_pd) {
                        g_pd = g_pd.show(BodykeyBaseActivity.this, "", "");
                    }
                    g_pd.setMessage(CommonFc.replaceEquip(BodykeyBaseActivity.this, R.string.inlabdatareceive) + " " + pogress + getString(R.string.receiveprecess));

                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }

            int nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[11] << 8);
            nValue |= 0x00FF & ((int) cData[12]);
            int walk = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[13] << 8);
            nValue |= 0x00FF & ((int) cData[14]);
            int run = nValue;

            // Walk and run minutes are single signed bytes here, unlike the two-byte counts around
            // them.
            int walkTime = cData[15];
            int runTime = cData[16];

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[17] << 8);
            nValue |= 0x00FF & ((int) cData[18]);
            int walkKcal = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[19] << 8);
            nValue |= 0x00FF & ((int) cData[20]);
            int runKcal = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[21] << 8);
            nValue |= 0x00FF & ((int) cData[22]);
            int walkDistance = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[23] << 8);
            nValue |= 0x00FF & ((int) cData[24]);
            int runDistance = nValue;

            JSONObject objRowData = new JSONObject();
            try {
                objRowData.put("Year", String.valueOf(year));
                objRowData.put("Month", String.format("%02d", month));
                objRowData.put("Day", String.format("%02d", dayOfMonth));
                objRowData.put("Time", String.format("%02d", hourOfDay));
                objRowData.put("Minute", String.format("%02d", minute));
                objRowData.put("Walk", String.valueOf(walk));
                objRowData.put("Run", String.valueOf(run));
                objRowData.put("WalkTime", String.valueOf(walkTime));
                objRowData.put("RunTime", String.valueOf(runTime));
                objRowData.put("WalkKcal", String.valueOf(walkKcal));
                objRowData.put("RunKcal", String.valueOf(runKcal));
                objRowData.put("WalkDistance", String.valueOf(walkDistance));
                objRowData.put("RunDistance", String.valueOf(runDistance));
                objRowData.put("UID", BodykeyChallengeApp.MainData.getUserInfo().getUID());
                String strSN = DataCenter.getInstance().getSportsSN();
                if (null == strSN || strSN.isEmpty())
                    strSN = "Empty Serial";
                objRowData.putOpt("SerialNumber", strSN);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Rows with a year before 2013, a month outside 1 to 12 or a day outside 1 to 31 are
            // dropped; the next check also drops 2013 itself, and rows with no steps are not
            // stored.
            if ((year < 2013) || (month < 1 || month > 12) || (dayOfMonth < 1 || dayOfMonth > 31)) {
                objRowData = null;
            }

            if (null != objRowData) {
                if (year > 2013) {
                    if ((walk + run) > 0)//걷기,뛰기 합이 0보다 클 때만 전송한다.
                    {
                        if (null == objJsonArray) {
                            objJsonArray = new JSONArray();
                        }
                        objJsonArray.put(objRowData);
                    }
                }
            }
            // The count grows for every record, kept or not, and the next record is requested at
            // once.
            acDataCount++;
            SDK_fncSendCommand((byte) 65, (byte) 67, null);
        } else if (cData[4] == (byte) 65 && cData[5] == (byte) 69) {
            // Daily totals (65/69): builds the summary passed to callWalkUpdate, adds a totals
            // row, uploads all rows, then sends settings or disconnects.
            startYear = cData[6] + 2000;
            startMonth = cData[7];
            startDay = cData[8];
            startHour = cData[9];

            updateSyncMsg("");

            int nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[10] << 8);
            nValue |= 0x00FF & ((int) cData[11]);
            int walk = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[12] << 8);
            nValue |= 0x00FF & ((int) cData[13]);
            int run = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[14] << 8);
            nValue |= 0x00FF & ((int) cData[15]);
            int walkTime = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[16] << 8);
            nValue |= 0x00FF & ((int) cData[17]);
            int runTime = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[18] << 8);
            nValue |= 0x00FF & ((int) cData[19]);
            int walkKcal = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[20] << 8);
            nValue |= 0x00FF & ((int) cData[21]);
            int runKcal = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[22] << 8);
            nValue |= 0x00FF & ((int) cData[23]);
            int walkDistance = nValue;

            nValue = 0x0000;
            nValue |= 0xFF00 & ((int) cData[24] << 8);
            nValue |= 0x00FF & ((int) cData[25]);
            int runDistance = nValue;

            // Steps and calories are summed, distance is turned into kilometres by dividing by
            // 1000, and walk plus run minutes give active time.
            int totalStep = walk + run;
            int kcal = walkKcal + runKcal;
            double distance = (walkDistance + runDistance) / 1000.0;
            int sdnHour = walkTime + runTime;

            String runHour;
            // Minutes are written as hours and minutes once they reach 60: 135 becomes "2", the
            // hour text, " 15" and the minute text.
            if (runTime < 60) {
                runHour = runTime + getString(R.string.UnitMinute);
            } else {
                int hour = runTime / 60;
                runHour = hour + getString(R.string.sports_hour) + " " + (runTime - (hour * 60)) + getString(R.string.UnitMinute);
            }

            String walkingHour;
            if (walkTime < 60) {
                walkingHour = walkTime + getString(R.string.UnitMinute);
            } else {
                int hour = walkTime / 60;
                walkingHour = hour + getString(R.string.sports_hour) + " " + (walkTime - (hour * 60)) + getString(R.string.UnitMinute);
            }

            // Inactive time is 1440 minutes, a full day, minus active minutes.
            int unHour = 1440 - sdnHour;
            String unspentHour;
            if (unHour < 60) {
                unspentHour = unHour + getString(R.string.UnitMinute);
            } else {
                int hour = unHour / 60;
                unspentHour = hour + getString(R.string.sports_hour) + " " + (unHour - (hour * 60)) + getString(R.string.UnitMinute);
            }

            String totalHour;
            if (sdnHour < 60) {
                totalHour = sdnHour + getString(R.string.UnitMinute);
            } else {
                int hour = sdnHour / 60;
                totalHour = hour + getString(R.string.sports_hour) + " " + (sdnHour - (hour * 60)) + getString(R.string.UnitMinute);
            }

            // The target defaults to 10000 when the stored walk goal is empty; slider is the
            // percent reached, so 7500 steps gives 75.0.
            String strTarget = NemoPreferManager.getMyWalk(getBaseContext()).toString();
            if (strTarget.isEmpty())
                strTarget = "10000";
            int target = Integer.parseInt(strTarget);

            double slider = Double.valueOf(totalStep) / Double.valueOf(target) * 100;
            DecimalFormat dFormat = new DecimalFormat("#.#");

            Bundle data = new Bundle();
            data.putString("totalStep", String.valueOf(totalStep));
            data.putString("totalKal", String.valueOf(kcal));
            data.putString("totalKm", String.valueOf(dFormat.format(distance).replace(',', '.')));
            data.putString("totalHour", totalHour);
            data.putString("totalUnHour", unspentHour);
            data.putString("walkingHour", walkingHour);
            data.putString("runHour", runHour);
            data.putString("slider", String.valueOf(slider));

            // The comma string kept by DataCenter lists totals, time texts, percent, end date,
            // then walk and run counts, calories and distances in km; the time texts contain
            // spaces but no commas.
            String strInLabData = String.valueOf(totalStep) + "," + String.valueOf(kcal) + "," + dFormat.format(distance).replace(',', '.') + ","
                    + totalHour + "," + unspentHour + "," + walkingHour + "," + runHour + "," + String.valueOf(slider) + "," + CommonFc.endDate() + ","
                    + walk + "," + run + "," + walkKcal + "," + runKcal + "," + dFormat.format(walkDistance / 1000.0).replace(',', '.') + "," + dFormat.format(runDistance / 1000.0).replace(',', '.');

            data.putString("inlabData", strInLabData);
            data.putString("target", String.valueOf(target));
            DataCenter.getInstance().setMyInLabInfo(getBaseContext(), data);
            OfflineSportsPrefer.setWalkAndRunCount(mContext, walk + "", run + "");
            callWalkUpdate(data);

            JSONObject objRowData = new JSONObject();
            try {
                objRowData.put("Year", String.valueOf(startYear));
                objRowData.put("Month", String.format("%02d", startMonth));
                objRowData.put("Day", String.format("%02d", startDay));
                objRowData.put("Time", String.format("%02d", startHour));
                // "%02d" of -1 gives "-1", the minute value that marks this row as a daily total,
                // matching the watch path's "-1".
                objRowData.put("Minute", String.format("%02d", -1));
                objRowData.put("Walk", String.valueOf(walk));
                objRowData.put("Run", String.valueOf(run));
                objRowData.put("WalkTime", String.valueOf(walkTime));
                objRowData.put("RunTime", String.valueOf(runTime));
                objRowData.put("WalkKcal", String.valueOf(walkKcal));
                objRowData.put("RunKcal", String.valueOf(runKcal));
                objRowData.put("WalkDistance", String.valueOf(walkDistance));
                objRowData.put("RunDistance", String.valueOf(runDistance));
                objRowData.put("UID", BodykeyChallengeApp.MainData.getUserInfo().getUID());
                String strSN = DataCenter.getInstance().getSportsSN();
                if (null == strSN || strSN.isEmpty())
                    strSN = "Empty Serial";
                objRowData.putOpt("SerialNumber", strSN);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same date checks as for walk records, but a totals row is kept even with zero steps.
            if ((startYear < 2013) || (startMonth < 1 || startMonth > 12) || (startDay < 1 || startDay > 31)) {
                objRowData = null;
            }
            CommonFc.log("objRowData : " + objRowData);
            if (null != objRowData) {
                if (startYear > 2013) {
                    if (null == objJsonArray) {
                        objJsonArray = new JSONArray();
                    }
                    objJsonArray.put(objRowData);
                }
            }
            acDataCount++;
            // showDeviceData receives the array itself, so clearing the field afterwards leaves
            // the upload untouched.
            showDeviceData(cData, objJsonArray);
            objJsonArray = null;
            acDataCount = 0;

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            // Band models re-send their settings after each sync: preferences are parsed by
            // position into the setup fields and packed by SendSetupNCall, and the device's 83/83
            // reply then disconnects.
            if (newInLab && (SubName.equals("InBodyBand") || SubName.equals("InLab3"))) {
                String strInBodyBandSetting = getInBodyBandSettingUse();
                String strInBodyBandSettingValue = getInBodyBandSettingValue();
                String[] arrInBodyBandSettingUse = strInBodyBandSetting.split(";");
                if ("true".equals(arrInBodyBandSettingUse[0]))
                    m_bInBodyBandWalk = true;
                else
                    m_bInBodyBandWalk = false;
                if ("true".equals(arrInBodyBandSettingUse[1]))
                    m_bInBodyBandGoal = true;
                else
                    m_bInBodyBandGoal = false;
                if ("true".equals(arrInBodyBandSettingUse[2]))
                    m_bInBodyBandAlarm = true;
                else
                    m_bInBodyBandAlarm = false;

                // Times are split on ":", so "13:30" gives hour 13 and minute 30; a stored value
                // not in H:M form throws here.
                String[] arrInBodyBandSettingValue = strInBodyBandSettingValue.split(";");
                String strInBodyBandSettingTime = arrInBodyBandSettingValue[0];
                String[] arrInBodyBandSettingTime = strInBodyBandSettingTime.split(":");
                m_nInBodyBnadStartHour = Integer.parseInt(arrInBodyBandSettingTime[0]);
                m_nInBodyBnadStartMin = Integer.parseInt(arrInBodyBandSettingTime[1]);

                strInBodyBandSettingTime = arrInBodyBandSettingValue[1];
                arrInBodyBandSettingTime = strInBodyBandSettingTime.split(":");
                m_nInBodyBnadEndHour = Integer.parseInt(arrInBodyBandSettingTime[0]);
                m_nInBodyBnadEndMin = Integer.parseInt(arrInBodyBandSettingTime[1]);
                m_nInBodyBandInterval = Integer.parseInt(arrInBodyBandSettingValue[2]);

                m_nInBodyBandGoal = Integer.parseInt(arrInBodyBandSettingValue[3]);

                strInBodyBandSettingTime = arrInBodyBandSettingValue[4];
                arrInBodyBandSettingTime = strInBodyBandSettingTime.split(":");
                m_nInBodyBnadAlarmHour = Integer.parseInt(arrInBodyBandSettingTime[0]);
                m_nInBodyBnadAlarmMin = Integer.parseInt(arrInBodyBandSettingTime[1]);
                SendSetupNCall((byte) 83, (byte) 83);
            } else {
                BTDisConnect();
            }
        } else if (cData[4] == (byte) 83 && cData[5] == (byte) 83) {
            // Reply to the setup payload: disconnect, waiting for any upload still running.
            BTDisConnect();
        } else if (cData[4] == (byte) 65 && cData[5] == (byte) 83) {
            // Sleep record (65/83). An 8-byte frame means no more sleep data, and walk records are
            // requested next.
            if (cData.length == 8) {
                SDK_fncSendCommand((byte) 65, (byte) 67, null);
            } else {
                // When byte 6 is above 99, 100 is subtracted from every byte from index 6 to
                // nLength - 1 before parsing.
                if ((cData[6] & 0xff) > 99) {
                    for (int i = 6; i < nLength; i++) {
                        cData[i] = (byte) ((cData[i] & 0xff) - 100);
                    }
                }

                // Bytes 11 to 15 give the sleep start year since 2000, month, day, hour and
                // minute.
                Calendar StartDate = Calendar.getInstance();
                StartDate.set(cData[11] + 2000, cData[12] - 1, cData[13], cData[14], cData[15]);

                if (!"".equals(Sleep)) {
                    // A record that starts less than an hour after the previous wake time, and
                    // after it, continues the previous night: it is appended under the previous
                    // date as ";date,HHmm".
                    if (PrevAwake != null && (StartDate.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000 < 3600 && (StartDate.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000 > 0) {
                        Sleep = String.format("%s;%s,%02d%02d", Sleep, PrevSleep, cData[14], cData[15]);
                    } else {
                        Sleep = String.format("%s;%04d%02d%02d,%02d%02d", Sleep, cData[11] + 2000, cData[12], cData[13], cData[14], cData[15]);
                        PrevSleep = String.format("%04d%02d%02d", cData[11] + 2000, cData[12], cData[13]);
                    }
                } else {
                    // The first record starts the string as "yyyyMMdd,HHmm"; later separate nights
                    // are added after ";".
                    Sleep = String.format("%04d%02d%02d,%02d%02d", cData[11] + 2000, cData[12], cData[13], cData[14], cData[15]);
                    PrevSleep = String.format("%04d%02d%02d", cData[11] + 2000, cData[12], cData[13]);
                }

                // Byte 6 counts the segments, each taking four bytes from index 16 and appended as
                // ",HHmm,HHmm".
                for (int i = 0; i < cData[6]; i++) {
                    Sleep = String.format("%s,%02d%02d,%02d%02d", Sleep, cData[16 + i * 4], cData[17 + i * 4], cData[18 + i * 4], cData[19 + i * 4]);
                }
                // Bytes 7 and 8 are the wake hour and minute. Comparing (hour << 8 | minute)
                // orders times because minutes stay below 256: waking at 06:45 after a 23:30 start
                // gives 1581 < 5918, so a day is added.
                StartDate.set(Calendar.HOUR_OF_DAY, cData[7]);
                StartDate.set(Calendar.MINUTE, cData[8]);

                if (((cData[7] << 8 | cData[8]) < (cData[14] << 8 | cData[15]))) {
                    StartDate.add(Calendar.HOUR_OF_DAY, 24);
                    Log.i("SleepData", Sleep);
                }

                // The wake time is kept for the continuation test of the next record and appended
                // as ",HHmm"; then the next sleep record is requested.
                PrevAwake = StartDate;

                Sleep = String.format("%s,%02d%02d", Sleep, StartDate.get(Calendar.HOUR_OF_DAY), StartDate.get(Calendar.MINUTE));
                SDK_fncSendCommand((byte) 65, (byte) 83, null);
            }
        }
    }

    /**
     * Reacts to SDK status codes: 101 and 102 close the dialog and report a connection failure;
     * 108 reports one unless in pairing mode; 110 closes the dialog and calls callChartData; 111
     * does the same except in pairing mode, where it reports success; -1 lets the screen sleep and
     * may show a dialog.
     */
    @Override
    public void Evt_SetLog(String strLog, String strPercent, int nType) {
        if (nType == 101)
        {
            if (null != g_pd) {
                g_pd.dismiss();
            }
            if ("InBodyBand".equals(SubName)) {
                callMessage(getString(R.string.connect_fail2inbodyband));
            } else {
                callMessage(getString(R.string.connect_fail2));
            }
        } else if (nType == 102)
        {
            if (null != g_pd) {
                g_pd.dismiss();
            }
            if ("InBodyBand".equals(SubName)) {
                callMessage(getString(R.string.connect_fail3inbodyband));
            } else {
                callMessage(getString(R.string.connect_fail3));
            }
        } else if (nType == 108)
        {
            if (!"y".equals(m_strRetry)) {
                if ("InBodyBand".equals(SubName)) {
                    callMessage(getString(R.string.connect_fail2inbodyband));
                } else {
                    inbodyConnectFail();
                }
            }
        } else if (nType == 110) {
            if (null != g_pd) {
                g_pd.dismiss();
            }
            callChartData();
        }
        else if (nType == 111) {
            if (null != g_pd) {
                g_pd.dismiss();
            }
            if ("y".equals(m_strRetry)) {
                if (g_pd != null) {
                    g_pd.dismiss();
                }
                callMessage(getString(R.string.connectedInBodyBand));
            } else {
                callChartData();
            }
        }
        // 안드로이드 BLE 오류
        // Android BLE problem
        else if (nType == -1)
        {

            offScreen();

            // Only the exact pair "133" and "0" shows a dialog, and only outside pairing mode.
            if (strLog.equals("133") && strPercent.equals("0")) {

                if (!"y".equals(m_strRetry)) {
                    if (null != g_pd) {
                        g_pd.dismiss();
                    }
                    if ("InBodyBand".equals(SubName)) {
                        showCustomDialogDealy(getString(R.string.connect_fail2inbodyband_inbodytest));
                    } else {
                        showCustomDialogDealy(getString(R.string.connect_fail2));
                    }
                }
            }

        }
    }

    /**
     * Link lost: clears the settings-only command, closes the dialog, informs the main flow
     * through callAutoMessage(false), and in pairing mode shows the connect_fail2 text through
     * callMessage.
     */
    @Override
    public void Evt_Disconnected() {
        InBodyBandCommand = "";
        if (null != g_pd)
            g_pd.dismiss();
        if (m_bFromMain) {
            callAutoMessage(false);
        }
        if ("y".equals(m_strRetry)) {
            if ("InBodyBand".equals(SubName)) {
                callMessage(getString(R.string.connect_fail2inbodyband));
            } else {
                callMessage(getString(R.string.connect_fail2));
            }
        }
        Log.i("InBodySDK", "DisConnected");
    }

    @Override
    public void Evt_Connected() {
        Log.i("InBodySDK", "Connected");
    }

    /**
     * Keeps the screen on; offScreen clears the same flag and runs on every final disconnect.
     */
    @Override
    public void onScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void offScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Posts a debug record with UID, device description, app version, action and note; the reply
     * is only logged.
     */
    @SuppressLint("HandlerLeak")
    private void setAppDebugLog(String name, String message) {
        String version = getAppVersionName(this);
        String device = getDeviceName();
        String model = Build.MODEL;
        String osVer = Build.VERSION.RELEASE;
        JSONObject debugJson = new JSONObject();
        try {
            debugJson.putOpt("UID", BodykeyChallengeApp.MainData.getUserInfo().getUID());
            debugJson.putOpt("OS", "DeviceName : " + device + ", DeviceModel : " + model + ", DeviceVersion : " + osVer);
            debugJson.putOpt("AppVersion", version);
            debugJson.putOpt("ActionName", name);
            debugJson.putOpt("Note", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonFc.log("setAppDebugLog : REQ_MSG = " + debugJson.toString());
        InbodyMainUrl.SetAppDebugLog(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("SetSleepDataPost : responese = " + sb.toString());
                } else {
                    CommonFc.log("SetSleepDataPost : responese = " + arc.getErrorMsg());
                }
            }
        }, debugJson);
    }

    /**
     * Returns the installed versionName, or "" when the package is not found.
     */
    private String getAppVersionName(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo piClient;
        String version = "";
        try {
            piClient = pm.getPackageInfo(activity.getPackageName(), 0);
            version = piClient.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns MODEL alone when it already starts with MANUFACTURER, otherwise "MANUFACTURER
     * MODEL".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    // 장비 탭
    public void openConnectPopup(){
        // The dialog gets an empty type; any exception from show is only printed, leaving
        // mConnectDialog set.
        try {
            mConnectDialog = new WatchConnectDialog(this, "");
            mConnectDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void openConnectPopup(String type){
        try {
            mConnectDialog = new WatchConnectDialog(this, type);
            mConnectDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses g_pd and nulls it, so the next ShowMsgDelay(..., false) creates a fresh dialog,
     * then closes the connection popup.
     */
    public void closeConnectPopup(){
        if(g_pd != null) {
            g_pd.dismiss();
            g_pd = null;
        }
        if(null != mConnectDialog)
            mConnectDialog.dismiss();
    }

    /**
     * 웨어러블 디바이스 시작
     */
    public void Sdkinit() {
        // Starts the watch SDK. Notification access is checked only for the "InBodyWatch" type:
        // when the call or SMS preference is "true" and the app is not a listed notification
        // listener, the listener settings screen opens.
        Sdk.init(getBaseContext());


        if(NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch") ) {
            if(NemoPreferManager.getUseInBodyBandCall(getBaseContext()).equals("true")||
                    NemoPreferManager.getUseInBodyBandSMS(getBaseContext()).equals("true"))
            {
                mNotiEnabled = isNotiEnabled();
                if(!mNotiEnabled) {
                    Intent intent = new Intent(
                            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS" );
                    startActivity(intent);
                }
            }

            // The watch is also asked for its notification setting; a 1 at index 2 of the reply
            // runs the same check.
            MsgSdk.getWatchNotification(new IRspListener(){
                @Override
                public void onSuccess(Object obj) {
                    JSONArray data = (JSONArray) obj;
                    try {
                        int bit6 = data.getInt(2);
                        if(bit6 == 1) {
                            mNotiEnabled = isNotiEnabled();
                            if(!mNotiEnabled) {
                                Intent intent = new Intent(
                                        "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS" );
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailed(int i) {
                    CommonFc.log("getWatchNotification:"+i);
                }
            });
        }
    }

    /**
     * Watch connection states. Connected and reconnected start the sync chain after 500 ms;
     * failure states close the popup and show a message popup; disconnect only closes the popup.
     */
    protected CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {
        @Override
        public void callbackBluetoothStatus(int status) {

            switch(status) {
                case DeviceMgr.BLUETOOTH_CONNECTED: {
                    CommonFc.log("Watch Bultooth Connected");
                    // Pairing is sent and, after 300 ms, Sdk.stopCheck runs; the sleep blocks the
                    // callback's thread.
                    Sdk.sendWatchPairing(); //폰 페어링
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Sdk.stopCheck();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeConnectPopup();
                                    NemoPreferManager.getLanguage(mContext);
                                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 0"
                                            + getString(R.string.receiveprecess));
                                    // Starts the chain without MsgSdk.setSync: walk rows are
                                    // cleared, the first read is requested and the response timer
                                    // starts.
                                    mWalkJsonArray = null;

                                    Sdk.getWalk30Min();
                                    mNowBluetoothCallMethodCode = 1;
                                    setInitBluetoothResponseTimer();
                                }
                            });
                        }
                    }, 500);

                    break;
                }
                case DeviceMgr.BLUETOOTH_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                        }
                    });

                    CommonFc.log("BLUETOOTH_DISCONNECTED: ");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECT_FAIL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);
                        }
                    });

                    CommonFc.log("BLUETOOTH_CONNECT_FAIL: ");
                    break;
                case DeviceMgr.BLUETOOTH_NO_RESPONSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_NO_RESPONSE");
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_BOUND_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_BOUND_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_51), false);
                        }
                    });

                    break;

                case DeviceMgr.BLUETOOTH_MULTIPLE_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_52), false);
                        }
                    });

                    break;

                case DeviceMgr.BLUETOOTH_NO_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_53), false);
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
                // After a reconnect the sync restarts only when no message popup has been created;
                // if one exists it is just closed when still showing.
                case DeviceMgr.BLUETOOTH_RECONNECT_SUCCESS:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(null != popup) {
                                                if(popup.isShowing()) {
                                                    popup.dismiss();
                                                }
                                            } else {
                                                closeConnectPopup();
                                                NemoPreferManager.getLanguage(mContext);
                                                ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 0"
                                                        + getString(R.string.receiveprecess), false);
                                                mWalkJsonArray = null;

                                                Sdk.getWalk30Min();
                                                mNowBluetoothCallMethodCode = 1;
                                                setInitBluetoothResponseTimer();
                                            }
                                        }
                                    });
                                }
                            }, 500);
                            CommonFc.log("BLUETOOTH_RECONNECT_SUCCESS");
                        }
                    });

                    break;
            }

        }
    };

    /**
     * Receives the daily walk total after the 30-minute records: appends it as a row with Minute
     * "-1", shows 20 percent and uploads all walk rows through SetWalkTotalSave.
     */
    private CallbackUpdateTotalWalkData mCallbackUpdateTotalWalkData = new CallbackUpdateTotalWalkData() {
        @Override
        public void callbackUpdateTotalWalkData(final JSONObject jsonObj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    CommonFc.log("mCallbackUpdateTotalWalkData" + BaseBluetoothTestUtil.getWalkStrFromJSONObj(jsonObj));
                    JSONObject objRowData = new JSONObject();
                    try {
                        objRowData.put("Year", jsonObj.getString("Year"));
                        objRowData.put("Month", jsonObj.getString("Month"));
                        objRowData.put("Day", jsonObj.getString("Day"));
                        objRowData.put("Time", jsonObj.getString("Time"));
                        objRowData.put("Minute", "-1");
                        objRowData.put("Walk", jsonObj.getInt("Walk"));
                        // The SDK key for the run count is "RUN"; it is stored as "Run" to match
                        // the band rows.
                        objRowData.put("Run", jsonObj.getInt("RUN"));
                        objRowData.put("WalkTime", jsonObj.getInt("WalkTime"));
                        objRowData.put("RunTime", jsonObj.getInt("RunTime"));
                        objRowData.put("WalkKcal", jsonObj.getInt("WalkKcal"));
                        objRowData.put("RunKcal", jsonObj.getInt("RunKcal"));
                        objRowData.put("WalkDistance", jsonObj.getInt("WalkDistance"));
                        objRowData.put("RunDistance", jsonObj.getInt("RunDistance"));
                        objRowData.put("UID", BodykeyChallengeApp.MainData.getUserInfo().getUID());
                        // Watch rows use the serial saved from the watch device info, or "WATCH
                        // Empty Serial".
                        String strSN = NemoPreferManager.getWatchserial(getBaseContext());
                        if (null == strSN || strSN.isEmpty())
                            strSN = "WATCH Empty Serial";
                        objRowData.putOpt("SerialNumber", strSN);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 20"
                            + getString(R.string.receiveprecess), false);

                    if (null == mWalkJsonArray)
                        mWalkJsonArray = new JSONArray();
                    mWalkJsonArray.put(objRowData);

                    SetWalkTotalSave(mWalkJsonArray);
                }
            });



        }

        @Override
        public void callbackUpdateTotalWalkDataFail(int i) {
            CommonFc.log("callbackUpdateTotalWalkDataFail:"+i);
        }
    };
    /**
     * 30-minute walk records: each resets the timeout counter and is stored by SetWalkDataJson,
     * with progress scaled into 0 to 20 percent, so 50 percent shows 10.
     */
    private CallbackUpdateWalk mCallbackUpdateWalk = new CallbackUpdateWalk() {
        @Override
        public void callbackUpdateWalkCount(final JSONObject jsonObj, final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    CommonFc.log(percent + "% " + BaseBluetoothTestUtil.getWalkStrFromJSONObj(jsonObj));
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " " + (int) ((double) percent * 0.2) + getString(R.string.receiveprecess), false);

                    SetWalkDataJson(jsonObj);
                }
            });

        }

        @Override
        public void callbackUpdateWalkComplete(final JSONObject jsonObj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    CommonFc.log("100% " + BaseBluetoothTestUtil.getWalkStrFromJSONObj(jsonObj));
                    CommonFc.log("complete");
                    // Completion requests the total walk data 200 ms later; its reply arrives in
                    // mCallbackUpdateTotalWalkData.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Sdk.getTotalWalkData();
                        }
                    }, 200);
                }
            });

        }

        @Override
        public void callbackUpdateWalkFail(int i) {
            CommonFc.log("CallbackUpdateWalk:"+i);
            closeConnectPopup();
        }
    };
    /**
     * Sleep chunks fill 20 to 40 percent and are joined with ";" in mSleepData.
     */
    private CallbackUpdateSleep mCallbackUpdateSleep = new CallbackUpdateSleep() {
        @Override
        public void callbackUpdateSleepData(final String stringJsonArr, final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " " + (20 + (int) ((double) percent * 0.2)) + getString(R.string.receiveprecess), false);
                    mSleepData += stringJsonArr+";";
                    CommonFc.log(percent + "% " + stringJsonArr);
                }
            });
        }

        @Override
        public void callbackUpdateSleepComplete(final String stringJsonArr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    CommonFc.log("100% " + stringJsonArr);
                    CommonFc.log("complete");
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 40" + getString(R.string.receiveprecess), false);
                    // Sleep is uploaded when any chunk arrived; otherwise the HRM read starts
                    // directly, as it would after a successful upload.
                    if(!TextUtils.isEmpty(mSleepData)) {
                        sendSleepData(mSleepData);
                    } else {
                        CommonFc.log("수면데이터 없음");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNowBluetoothCallMethodCode = 3;
                                Sdk.getHRMData();
                                mReceivedDataJsonArrayHRM = new JSONArray();
                            }
                        }, 200);
                    }
                }
            });

        }

        @Override
        public void callbackUpdateSleepFail(int i) {
            CommonFc.log("callbackUpdateSleepFail:"+i);

        }
    };
    /**
     * Hourly heart-rate values fill 40 to 60 percent; makeHRMData keeps only rows with StoreType
     * "24Hour".
     */
    private CallbackUpdateHRM mCallbackUpdateHRM = new CallbackUpdateHRM() {
        @Override
        public void callbackUpdateHRMData(final JSONObject jsonObj, final int percent) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " " + (40 + (int) ((double) percent * 0.2)) + getString(R.string.receiveprecess), false);
                    CommonFc.log(percent + "% " + BaseBluetoothTestUtil.getHRMStrFromJSONObj(jsonObj));
                    makeHRMData(jsonObj);
                }
            });

        }

        @Override
        public void callbackUpdateHRMComplete(final JSONObject jsonObj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 60" + getString(R.string.receiveprecess), false);
                    CommonFc.log("100% " + BaseBluetoothTestUtil.getHRMStrFromJSONObj(jsonObj));
                    CommonFc.log("complete");
                    // The HRV read starts here only when no HRM rows were kept; otherwise
                    // sendHRM24HourData starts it after the upload.
                    if (mReceivedDataJsonArrayHRM.length() > 0) {
                        sendHRM24HourData(mReceivedDataJsonArrayHRM);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNowBluetoothCallMethodCode = 4;
                                Sdk.getHRVData();
                                mReceivedDataJsonArrayHRV = new JSONArray();
                            }
                        }, 200);
                    }
                }
            });

        }

        @Override
        public void callbackUpdateHRMFail(int i) {
            CommonFc.log("callbackUpdateHRMFail:"+i);
            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_54), false);
        }

        // Builds a row with UID, date, hour, HRM and serial from a "yyyy-MM-dd HH:mm:ss" Datetimes
        // value; an empty object, another StoreType or a bad date adds nothing.
        private void makeHRMData(JSONObject jsonObj) {
            if (jsonObj.length() == 0) return;
            try {
                String strStoreType = jsonObj.getString("StoreType");
                String strHRM = jsonObj.getString("HRM");
                if (null != strStoreType && !strStoreType.isEmpty()) {
                    if (strStoreType.equals("24Hour")) {
                        JSONObject objRowData = new JSONObject();
                        String strDatetimes = jsonObj.getString("Datetimes");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH");

                        Date date = dateFormat.parse(strDatetimes);
                        String strDay = dateFormatDay.format(date);
                        String strHour = dateFormatHour.format(date);

                        String strUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();
                        String strSN = NemoPreferManager.getWatchserial(getBaseContext());
                        if (null == strSN || strSN.isEmpty())
                            strSN = "WATCH Empty Serial";
                        objRowData.putOpt("UID", strUID);
                        objRowData.putOpt("Date", strDay);
                        objRowData.putOpt("Hour", strHour);
                        objRowData.putOpt("HRM", strHRM);
                        objRowData.putOpt("EquipSerial", strSN);
                        mReceivedDataJsonArrayHRM.put(objRowData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * HRV values fill 60 to 80 percent; makeHRVData keeps valid rows in mReceivedDataJsonArrayHRV.
     */
    private CallbackUpdateHRV mCallbackUpdateHRV = new CallbackUpdateHRV() {
        @Override
        public void callbackUpdateHRVData(final JSONArray jsonArr, final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " " + (60 + (int) ((double) percent * 0.2)) + getString(R.string.receiveprecess), false);
                    CommonFc.log(percent + "% " + jsonArray2Hrv(jsonArr));
                    makeHRVData(jsonArr);
                }

            });
        }

        @Override
        public void callbackUpdateHRVComplete(final JSONArray jsonArr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 80" + getString(R.string.receiveprecess), false);
                    CommonFc.log("100% " + jsonArray2Hrv(jsonArr));
                    CommonFc.log("complete");
                    // With no rows the two-minute HRM read starts directly; otherwise
                    // sendHRV24HourData starts it after the upload.
                    if (mReceivedDataJsonArrayHRV.length() > 0) {
                        sendHRV24HourData(mReceivedDataJsonArrayHRV);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNowBluetoothCallMethodCode = 5;
                                Sdk.getHRMPer2MinDataWithCallBack(mCallbackHRMPer2Min);
                                mReceivedDataJsonArray2MinHRM = new JSONArray();
                            }
                        }, 200);
                    }
                }
            });

        }

        @Override
        public void callbackUpdateHRVFail(int i) {
            CommonFc.log("callbackUpdateHRVFail:"+i);
            if (g_pd != null) {
                g_pd.dismiss();
            }
            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_54), false);
        }

        // Keeps rows whose MEANBPM is above 0 and whose HRVLevel is not "65535", dated like the
        // HRM rows; the VLF value is written under both "VLF" and "VFL".
        private void makeHRVData(JSONArray jsonArr) {
            if (jsonArr.length() == 0) return;
            try {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject objRowData = new JSONObject();
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    String strDatetimes = jsonObject.getString("Datetimes");
                    String strHF = jsonObject.getString("HF");
                    String strLF = jsonObject.getString("LF");
                    String strMEANBPM = jsonObject.getString("MEANBPM");
                    String strRMSSD = jsonObject.getString("RMSSD");
                    String strSDNN = jsonObject.getString("SDNN");
                    String strVLF = jsonObject.getString("VLF");
                    String strHRVLevel = jsonObject.getString("HRVLevel");

                    if (null != strMEANBPM && !strMEANBPM.isEmpty()) {
                        if (Float.parseFloat(strMEANBPM) > 0 && !strHRVLevel.equals("65535")) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH");

                            Date date = dateFormat.parse(strDatetimes);
                            String strDay = dateFormatDay.format(date);
                            String strHour = dateFormatHour.format(date);

                            String strUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();
                            String strSN = NemoPreferManager.getWatchserial(getBaseContext());
                            if (null == strSN || strSN.isEmpty())
                                strSN = "WATCH Empty Serial";
                            objRowData.putOpt("UID", strUID);
                            objRowData.putOpt("VLF", strVLF);
                            objRowData.putOpt("VFL", strVLF);
                            objRowData.putOpt("HF", strHF);
                            objRowData.putOpt("LF", strLF);
                            objRowData.putOpt("SDNN", strSDNN);
                            objRowData.putOpt("RMSSD", strRMSSD);
                            objRowData.putOpt("MEANBPM", strMEANBPM);
                            objRowData.putOpt("Date", strDay);
                            objRowData.putOpt("Hour", strHour);
                            objRowData.putOpt("EquipSerial", strSN);
                            mReceivedDataJsonArrayHRV.put(objRowData);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Two-minute heart-rate data fills 80 to 100 percent. This callback is passed directly to
     * getHRMPer2MinDataWithCallBack rather than registered in SetRegisterWatch.
     */
    private CallbackHRMPer2Min mCallbackHRMPer2Min = new CallbackHRMPer2Min() {
        @Override
        public void callbackUpdateHRMPer2MinData(final JSONArray jsonArr, final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " " + (80 + (int) ((double) percent * 0.2)) + getString(R.string.receiveprecess), false);
                    if (null != jsonArr && jsonArr.length() > 0) {
                        // Each chunk is added as one nested array; make2MinHRMData flattens them
                        // later.
                        mReceivedDataJsonArray2MinHRM.put(jsonArr);
                    }
                }
            });

            CommonFc.log("callbackUpdateHRMPer2MinData: " + jsonArr.toString() + " Percent : " + percent);
        }

        @Override
        public void callbackUpdateHRMPer2MinComplete(final JSONArray jsonArr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResponseWaitCnt = 0;
                    NemoPreferManager.getLanguage(mContext);
                    ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(), R.string.inlabdatareceive) + " 100" + getString(R.string.receiveprecess), false);

                    // Posts "REFRESH_MAIN" on the local event bus so listening screens can reload.
                    CommonEvent commonNoti = new CommonEvent();
                    commonNoti.setData("REFRESH_MAIN");
                    LocalEventBus.getInstance(null).send(commonNoti);

                    if (null != mReceivedDataJsonArray2MinHRM && mReceivedDataJsonArray2MinHRM.length() > 0) {
                        make2MinHRMData(mReceivedDataJsonArray2MinHRM);
                    }
                    // The timeout chain stops here, before the last upload, so send2MinHRMData and
                    // the BIA step run without a timeout.
                    mIsSyncDone = true;
                    freeTimer();

                    if (mReceivedDataJsonArray2MinHRM.length() > 0) {
                        send2MinHRMData(mReceivedDataJsonArray2MinHRM);
                    } else {
                        // getWatchFirmwareVersion turns "a.b.c" into a six-digit number; only
                        // versions above 20352 are asked for BIA results before user info is sent.
                        if(getWatchFirmwareVersion() > 20352) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MsgSdk.getBIAResultCount(mIRspListenerGetBIAResult);
                                }
                            }, 200);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (g_pd != null) {
                                        g_pd.dismiss();
                                    }
                                    SendUserInfoToWatch();
                                }
                            }, 200);
                        }
                    }
                }
            });

            CommonFc.log("callbackUpdateHRMPer2MinComplete: " + jsonArr.toString());
        }

        @Override
        public void callbackUpdateHRMPer2MinFail(int i) {
            if (g_pd != null) {
                g_pd.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_54), false);
                }
            });

            CommonFc.log("callbackUpdateHRMPer2MinFail: " + i);

        }

        // Replaces the field with a new flat array while reading the old nested one through the
        // parameter; each row gets the start time from the latest HRM 255 marker seen before it.
        private void make2MinHRMData(JSONArray jsonArr) {
            if (jsonArr.length() == 0) return;
            mReceivedDataJsonArray2MinHRM = new JSONArray();
            String strStartDate = "";
            try {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONArray subArr = jsonArr.getJSONArray(i);
                    for (int j = 0; j < subArr.length(); j++) {
                        JSONObject objRowData = new JSONObject();
                        JSONObject jsonObject = subArr.getJSONObject(j);
                        String strDatetimes = jsonObject.getString("Datetimes");
                        String strHRM = jsonObject.getString("HRM");
                        jsonObject.getString("StoreType");

                        // Empty values and values of 0 or less are skipped.
                        if (null != strHRM && !strHRM.isEmpty()) {
                            if (Float.parseFloat(strHRM) > 0) {
                                if (Float.parseFloat(strHRM) == 255) {
                                    // HRM 255 marks the start time of the following records
                                    strStartDate = strDatetimes;
                                } else {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH");
                                    SimpleDateFormat dateFormatMin = new SimpleDateFormat("mm");

                                    Date date = dateFormat.parse(strDatetimes);
                                    String strDay = dateFormatDay.format(date);
                                    String strHour = dateFormatHour.format(date);
                                    String strMin = dateFormatMin.format(date);

                                    String strUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();
                                    String strSN = NemoPreferManager.getWatchserial(getBaseContext());
                                    if (null == strSN || strSN.isEmpty())
                                        strSN = "WATCH Empty Serial";
                                    objRowData.putOpt("UID", strUID);
                                    objRowData.putOpt("Date", strDay);
                                    objRowData.putOpt("Hour", strHour);
                                    objRowData.putOpt("Minute", strMin);
                                    objRowData.putOpt("HRM", strHRM);
                                    objRowData.putOpt("StartDate", strStartDate);
                                    objRowData.putOpt("EquipSerial", strSN);
                                    mReceivedDataJsonArray2MinHRM.put(objRowData);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Clears old SDK callbacks and registers this activity's; it must run before a watch connect
     * so state and data callbacks reach these handlers.
     */
    public void SetRegisterWatch() {
        removeCallbacks();
        Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
        Sdk.setCallbackUpdateWalk(mCallbackUpdateWalk);
        Sdk.setCallbackUpdateSleep(mCallbackUpdateSleep);
        Sdk.setCallbackUpdateHRV(mCallbackUpdateHRV);
        Sdk.setCallbackUpdateHRM(mCallbackUpdateHRM);
        Sdk.setCallbackUpdateTotalWalkData(mCallbackUpdateTotalWalkData);
        Sdk.setCallbackWatch(mCallbackWatch);
    }

    // 콜백메소드 초기화
    //	Initialize Callback Methods
    private void removeCallbacks(){
        Sdk.removeCallbackBluetoothState();
        Sdk.removeCallbackWatchStartCheckFunctionStatus();
        Sdk.removeCallbackHRMCheckComplete();
        Sdk.removeCallbackHRVCheckComplete();
        Sdk.removeCallbackPWVCheckComplete();
        Sdk.removeCallbackUpdateTrainingCount();
        Sdk.removeCallbackInBodyTestComplete();
        Sdk.removeCallbackWatch();
    }

    /**
     * Asks the user to enable Bluetooth when it is off; does nothing on devices without an
     * adapter.
     */
    public void BluetoothSetup(){
        if(BluetoothAdapter.getDefaultAdapter() == null ) {
            return;
        }
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);
        }
    }

    /**
     * Starts a sync on an already connected watch after 500 ms: the popup closes, 0 percent shows,
     * walk rows are cleared and MsgSdk.setSync runs; mIRspListener then requests walk records.
     */
    public void setSendWatchStart(){
        mHandler.postDelayed(new Runnable() {

            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeConnectPopup();
                        NemoPreferManager.getLanguage(mContext);
                        ShowMsgDelay(CommonFc.replaceEquip(getBaseContext(),R.string.inlabdatareceive)+" 0"+getString(R.string.receiveprecess)
                                ,false);
                        mWalkJsonArray = null;
                        MsgSdk.setSync(mIRspListener);
                    }
                });
            }
        }, 500);

    }

    /**
     * Returns true when the SDK lists at least one paired device with both a name and an address.
     */
    public boolean CheckInBodyWatchPairing() {
        JSONArray apiReturn = Sdk.checkPairedDevice();
        final int length=apiReturn.length();
        String pariedData="";
        for (int index=0;index<length;index++) {
            try{
                JSONObject jsonObject=apiReturn.getJSONObject(index);
                if(!TextUtils.isEmpty(jsonObject.get("DeviceName").toString()) && !TextUtils.isEmpty(jsonObject.get("DeviceAddress").toString())) {
                    pariedData+="name: "+jsonObject.get("DeviceName");
                    pariedData+=", address: "+jsonObject.get("DeviceAddress")+"\n";
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        CommonFc.log("PariedInfo:"+pariedData);
        if(TextUtils.isEmpty(pariedData)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pairing test: without a paired watch it opens the equipment settings screen by class
     * name, otherwise checkBluetoothEnable continues.
     */
    public void CheckInBodyWatch( ) {
        JSONArray apiReturn = Sdk.checkPairedDevice();
        final int length=apiReturn.length();
        String pariedData="";
        for (int index=0;index<length;index++) {
            try{
                JSONObject jsonObject=apiReturn.getJSONObject(index);
                if(!TextUtils.isEmpty(jsonObject.get("DeviceName").toString()) && !TextUtils.isEmpty(jsonObject.get("DeviceAddress").toString())) {
                    pariedData+="name: "+jsonObject.get("DeviceName");
                    pariedData+=", address: "+jsonObject.get("DeviceAddress")+"\n";
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        CommonFc.log("PariedInfo:"+pariedData);
        if(TextUtils.isEmpty(pariedData)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setComponent(new ComponentName(getPackageName(), "com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity"));
            startActivity(intent);
        } else {

            checkBluetoothEnable();
        }
    }

    /**
     * 블루투스 연결 요청
     */
    public void checkBluetoothEnable() {
        // Three cases: Bluetooth off asks to enable it and stops; not connected opens the popup
        // and starts connecting, the rest following in mCallbackBluetoothStatus; connected pairs
        // and starts the sync through setSendWatchStart.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

            BluetoothSetup();
            return;
        } else {
            if(!Sdk.isConnected()) {
                openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_58));
                CommonFc.log("SendWacthConnect");
                Sdk.sendWatchConnect();
            } else {
                Sdk.sendWatchPairing();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Sdk.stopCheck();
                setSendWatchStart();

            }
        }
    }

    /**
     * Stores the watch serial and firmware version, used by every watch row and by the BIA version
     * check, then posts them to the server.
     */
    private CallbackWatch mCallbackWatch = new CallbackWatch() {
        @Override
        public void callbackWatchDeviceInfo(JSONObject jsonObject) {
            try {
                NemoPreferManager.setWatchserial(getBaseContext(),jsonObject.getString("SerialNumber"));
                NemoPreferManager.setWatchFirmwareVersion(getBaseContext(),jsonObject.getString("FirmwareVersion"));
                sendDeviceSN();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * BIA 결과값 처리
     */
    private IRspListener mIRspListenerGetBIAResult = new IRspListener() {
        @Override
        public void onSuccess(Object obj) {
            Log.d("GetBIAResult","BIA 검사 결과 불러오기 성공");
            // On success the BIA result is uploaded and user info sent; on failure only the dialog
            // closes and user info is still sent.
            sendBIAResult(obj);
            SendUserInfoToWatch();
        }

        @Override
        public void onFailed(int i) {
            Log.d("GetBIAResult","BIA 검사 결과 불러오기 실패");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (g_pd != null) {
                        g_pd.dismiss();
                    }
                }
            }, 200);
            SendUserInfoToWatch();
        }
    };
    /**
     * 워치에 나이, 키, 성별, 무게 설정 결과 처리
     */
    private IRspListener mIRspListenerSetUser = new IRspListener() {
        @Override
        public void onSuccess(Object obj) {
            Log.d("SetUser","사용자 정보 설정 성공");
        }

        @Override
        public void onFailed(int i) {
            Log.d("SetUser","사용자 정보 설정 실패");
        }
    };
    /**
     * Reply to MsgSdk.setSync: success starts the walk read and timer, failure shows a message
     * popup.
     */
    IRspListener mIRspListener = new IRspListener() {
        @Override
        public void onSuccess(Object obj) {
            Sdk.getWalk30Min();
            mNowBluetoothCallMethodCode = 1;
            setInitBluetoothResponseTimer();
        }

        @Override
        public void onFailed(int i) {
            CommonFc.log("Failed "+i);
            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);
        }
    };

    /**
     * Uploads all watch walk rows. Without network the sync ends quietly. With network,
     * mIsCallServer pauses the timeout count until the reply; success calls Sdk.removeWalkData and
     * requests sleep, failure ends the sync with a popup.
     */
    private void SetWalkTotalSave(final JSONArray jsonArr) {
        if (!ClsNetworkCheck.isConnectable(mContext)) {
            mIsSyncDone = true;
            freeTimer();
            return;
        } else {
            mIsCallServer = true;
            runOnUiThread(new Runnable() {
                @SuppressLint("HandlerLeak")
                public void run() {
                    InbodyMainUrl.Act_SendRawData(mContext, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                            String strRtn = arc.getErrorMsg();
                            if (arc.isSuccess()) {
                                StringBuilder sb = (StringBuilder) arc.getData();
                                CommonFc.log("Act_SendRawData : responese = " + sb.toString());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Sdk.removeWalkData();
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        mNowBluetoothCallMethodCode = 2;
                                        Sdk.getSleepData();
                                        mSleepData = "";
                                    }
                                }, 200);
                            } else {
                                mIsSyncDone = true;
                                freeTimer();
                                CheckBuletoothPopup(getString(R.string.error_msg_server_send_fail)
                                        + "\n" + strRtn, false);
                                closeConnectPopup();
                                CommonFc.log("SetWalkTotalSave: " + strRtn);
                            }
                            mResponseWaitCnt = 0;
                            mIsCallServer = false;
                        }
                    }, jsonArr);
                }
            });
        }
    }

    /**
     * Last message popup; mCallbackBluetoothStatus checks it after a reconnect.
     */
    private CustomPopupDialog popup;

    /**
     * Shows strMsg in a CustomPopupDialog; its button closes it and, when isFinish, also finishes
     * the activity.
     */
    private void CheckBuletoothPopup(String strMsg, final boolean isFinish){
        popup = new CustomPopupDialog(this);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFinish) finish();
                popup.dismiss();
            }
        });
        popup.setMessage(strMsg);
        popup.show();
    }

    /**
     * Resets the counters and clears the done flag at the start of a watch sync, and starts the
     * response timer (one at a time).
     */
    private void setInitBluetoothResponseTimer() {
        mResponseWaitCnt = 0;
        mNowBluetoothCallMethodCode = 0;
        mIsCallServer = false;
        mIsSyncDone = false;
        mTimerHandler.removeCallbacksAndMessages(null);
        setHandlerTimer();
    }
    /**
     * Schedules one timer tick after one second; each tick reschedules itself until the sync ends
     * or times out.
     */
    private void setHandlerTimer() {
        mTimerHandler.postDelayed(new Runnable() {

            public void run() {
                onTimerEvent();
            }
        }, 1000);
    }

    /**
     * Timer tick. It stops once mIsSyncDone is true and only waits while a server call runs.
     * Otherwise it counts silent seconds, re-requests the current read on counts 2, 4 and 6, and
     * gives up with a popup on the tick after the count reaches 6, about seven seconds after the
     * last data. Every watch data callback resets the count to 0.
     */
    private void onTimerEvent() {
        if (mIsSyncDone == true) return;
        if (mIsCallServer) {
            Log.d("NoResponse", "서버호출 대기중");
            setHandlerTimer();
        } else {
            if (mResponseWaitCnt > 5) {
                Log.d("NoResponse", "5초동안 연결못함으로 인해 연결끊기");
                freeTimer();
                if (null != g_pd) {
                    g_pd.dismiss();
                }
                closeConnectPopup();
                CheckBuletoothPopup(getString(R.string.text_youngbodykey_main_sync_data_fail), false);
            } else {
                Log.d("NoResponse", "응답없음 카운트 증가");
                mResponseWaitCnt++;
                if (mResponseWaitCnt % 2 == 0) {
                    Log.d("NoResponse", "2초동안 응답이 없으므로 다시 요청");
                    callMethodAgain();
                }
                setHandlerTimer();
            }
        }
    }
    /**
     * Resets the counters but leaves mIsSyncDone; callers set that first when the timer must stop.
     */
    private void freeTimer() {
        mResponseWaitCnt = 0;
        mNowBluetoothCallMethodCode = 0;
        mIsCallServer = false;
    }
    /**
     * Method codes: 1 walk records, 2 sleep, 3 hourly HRM, 4 HRV, 5 two-minute HRM. Code 0 matches
     * no case, so nothing is re-sent.
     */
    private void callMethodAgain() {
        switch(mNowBluetoothCallMethodCode) {
            case 1:
                Sdk.getWalk30Min();
                break;
            case 2:
                Sdk.getSleepData();
                break;
            case 3:
                Sdk.getHRMData();
                break;
            case 4:
                Sdk.getHRVData();
                break;
            case 5:
                Sdk.getHRMPer2MinDataWithCallBack(mCallbackHRMPer2Min);
                break;
        }
    }

    private boolean mNotiEnabled;

    private void showNotiToast() {
        Toast.makeText(this, "notification enabled: " + mNotiEnabled, Toast.LENGTH_SHORT).show();
    }

    // 알림 접근 권한 목록에 이 앱이 포함되어 있는지 확인
    private boolean isNotiEnabled() {
        // The secure setting lists listener components separated by ":"; each name, such as
        // "a.b/.C", is unflattened and its package compared with this app's.
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins HRV rows as text for logging, one per line.
     */
    private String jsonArray2Hrv(JSONArray jsonArr) {
        String rtn = "";
        try{
            for (int k = 0 ; k < jsonArr.length() ; k++) {
                rtn+=BaseBluetoothTestUtil.getHRVStrFromJSONObj(jsonArr.getJSONObject(k))+"\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn;
    }


// <------------------------------------------장비(웨어러블디바이스)탭 팝업------------------------------------->
//Fragment들에서도 Popup window 를 열기 위해서 BaseActivity에 설정함
// Since we need to open Popup window from fragment, it is set in the BaseActivity
    public AlertWithTitlePopup mBaseAlert = null;
    public CustomPopup mCustomPopup = null;

    // 기본 팝업
    public void openAlertPopup(String str){
        // The overloads fill defaults; only the two-listener form sets isSetOk to true.
        openAlertPopup("", str, null, null, "", "", false);
    }

    public void openAlertPopup(String title, String str){
        openAlertPopup(title, str, null, null, "", "", false);
    }

    public void openAlertPopup(String str, View.OnClickListener onClickListener){
        openAlertPopup("", str, onClickListener, null, "", "", false);
    }

    public void openAlertPopup(String title, String str, View.OnClickListener onClickListener){
        openAlertPopup(title, str, onClickListener, null, "", "", false);
    }
    public void openAlertPopup(String title, String str, View.OnClickListener onClickListener, View.OnClickListener onClickListener2){
        openAlertPopup(title, str, onClickListener, onClickListener2, "", "", true);
    }
    /**
     * Replaces any open alert, so at most one is kept; exceptions are printed and ignored.
     */
    public void openAlertPopup(String title, String str, View.OnClickListener onClickListener, View.OnClickListener onClickListener2, String leftText, String rightText, boolean isSetOk){
        try {
            if(mBaseAlert != null) mBaseAlert.dismiss();
            mBaseAlert = new AlertWithTitlePopup(this, title, str, onClickListener, onClickListener2, leftText, rightText, isSetOk);
            mBaseAlert.show();
        } catch(Exception e) {e.printStackTrace();}
    }
    /**
     * 2depth 팝업(취소, 완료)
     */
    public void openPopup(String str, View.OnClickListener onClickListener, View.OnClickListener onClickListener2, String leftText, String rightText) {
        // Same single-popup rule for the two-button popup.
        try {
            if (mCustomPopup != null) mCustomPopup.dismiss();
            mCustomPopup = new CustomPopup(this, str, onClickListener, onClickListener2, leftText, rightText);
            mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows str in a custom layout at the bottom for a short time.
     */
    public void customToastShow(String str) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(jalveno.challenge.R.layout.view_base_toast, (ViewGroup) findViewById(jalveno.challenge.R.id.toast_layout_root));
            ((TextView) view.findViewById(jalveno.challenge.R.id.tv_message)).setText(str);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one 30-minute record into the band row format, using the SDK's "RUN" key for Run; an
     * empty object is skipped.
     */
    private void SetWalkDataJson(JSONObject jsonObj) {
        if (jsonObj.length() == 0) return;
        JSONObject objRowData = new JSONObject();
        try {
            objRowData.put("Year", jsonObj.getString("Year"));
            objRowData.put("Month", jsonObj.getString("Month"));
            objRowData.put("Day", jsonObj.getString("Day"));
            objRowData.put("Time", jsonObj.getString("Time"));
            objRowData.put("Minute", jsonObj.getString("Minute"));
            objRowData.put("Walk", jsonObj.getInt("Walk"));
            objRowData.put("Run", jsonObj.getInt("RUN"));
            objRowData.put("WalkTime", jsonObj.getInt("WalkTime"));
            objRowData.put("RunTime", jsonObj.getInt("RunTime"));
            objRowData.put("WalkKcal", jsonObj.getInt("WalkKcal"));
            objRowData.put("RunKcal", jsonObj.getInt("RunKcal"));
            objRowData.put("WalkDistance", jsonObj.getInt("WalkDistance"));
            objRowData.put("RunDistance", jsonObj.getInt("RunDistance"));
            objRowData.put("UID", BodykeyChallengeApp.MainData.getUserInfo().getUID());
            String strSN = NemoPreferManager.getWatchserial(getBaseContext());
            if (null == strSN || strSN.isEmpty())
                strSN = "WATCH Empty Serial";
            objRowData.putOpt("SerialNumber", strSN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == mWalkJsonArray) mWalkJsonArray = new JSONArray();
        mWalkJsonArray.put(objRowData);
    }

    /**
     * Posts watch sleep chunks with the watch serial. Success calls Sdk.removeSleepData and
     * requests HRM after 200 ms; failure ends the sync with a popup.
     */
    @SuppressLint("HandlerLeak")
    private void sendSleepData(String msg) {
        mIsCallServer = true;
        JSONObject inputForSend = new JSONObject();
        try {
            inputForSend.putOpt("DATA", msg);
            String strSN = NemoPreferManager.getWatchserial(getBaseContext());
            if (null == strSN || strSN.isEmpty())
                strSN = "WATCH Empty Serial";
            inputForSend.putOpt("SerialNumber", strSN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetSleepDataPost_WATCH(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                String strRtn = arc.getErrorMsg();
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("SetSleepDataPost : responese = " + sb.toString());
                    Sdk.removeSleepData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNowBluetoothCallMethodCode = 3;
                            Sdk.getHRMData();
                            mReceivedDataJsonArrayHRM = new JSONArray();
                        }
                    }, 200);
                } else {
                    mIsSyncDone = true;
                    freeTimer();
                    CheckBuletoothPopup(getString(R.string.error_msg_server_send_fail)+"\n"+strRtn, false);
                    closeConnectPopup();
                    CommonFc.log("SetSleepDataPost: " + strRtn);
                }

                mResponseWaitCnt = 0;
                mIsCallServer = false;
            }
        }, inputForSend);
    }

    /**
     * Posts hourly HRM rows as the string from getServerSendJSONTypeStringFromJSONArr. Success
     * calls Sdk.removeHRMData and requests HRV; failure ends the sync.
     */
    @SuppressLint("HandlerLeak")
    private void sendHRM24HourData(JSONArray jsonArr) {
        mIsCallServer = true;
        String strHRM24Hour = BaseBluetoothTestUtil.getServerSendJSONTypeStringFromJSONArr(jsonArr);
        JSONObject inputForSend = new JSONObject();
        try {
            CommonFc.log("SetHRM24HourData : strHRM24Hour = " + strHRM24Hour);
            inputForSend.putOpt("DATA", strHRM24Hour);
            CommonFc.log("SetHRM24HourData : DATA = " + inputForSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.SetHRM24HourData(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                String strRtn = arc.getErrorMsg();
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("SetHRM24HourData : responese = " + sb.toString());
                    Sdk.removeHRMData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNowBluetoothCallMethodCode = 4;
                            Sdk.getHRVData();
                            mReceivedDataJsonArrayHRV = new JSONArray();
                        }
                    }, 200);
                } else {
                    mIsSyncDone = true;
                    freeTimer();
                    CheckBuletoothPopup(getString(R.string.error_msg_server_send_fail)+"\n"+strRtn, false);
                    closeConnectPopup();
                    CommonFc.log("SetHRM24HourData: " + strRtn);
                }
                mResponseWaitCnt = 0;
                mIsCallServer = false;
            }
        }, inputForSend);
    }

    /**
     * Same flow for HRV rows; here the counters are reset before the result is checked.
     */
    @SuppressLint("HandlerLeak")
    private void sendHRV24HourData(JSONArray jsonArr) {
        mIsCallServer = true;
        String strHRV24Hour = BaseBluetoothTestUtil.getServerSendJSONTypeStringFromJSONArr(jsonArr);
        JSONObject inputForSend = new JSONObject();
        try {
            inputForSend.putOpt("DATA", strHRV24Hour);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.SetHRV24HourData(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                String strRtn = arc.getErrorMsg();
                mResponseWaitCnt = 0;
                mIsCallServer = false;
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("SetHRV24HourData : responese = " + sb.toString());
                    Sdk.removeHRVData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNowBluetoothCallMethodCode = 5;
                            Sdk.getHRMPer2MinDataWithCallBack(mCallbackHRMPer2Min);
                            mReceivedDataJsonArray2MinHRM = new JSONArray();
                        }
                    }, 200);
                } else {
                    mIsSyncDone = true;
                    freeTimer();
                    CheckBuletoothPopup(getString(R.string.error_msg_server_send_fail)+"\n"+strRtn, false);
                    closeConnectPopup();
                    CommonFc.log("SetHRV24HourData: " + strRtn);
                }
            }
        }, inputForSend);
    }

    /**
     * Last upload: success calls Sdk.removeHRMPer2MinData, then fetches BIA results or sends user
     * info depending on the firmware version. Failure shows a popup; the timer is already stopped.
     */
    @SuppressLint("HandlerLeak")
    private void send2MinHRMData(JSONArray jsonArr) {
        String str2MinHRM = BaseBluetoothTestUtil.getServerSendJSONTypeStringFromJSONArr(jsonArr);
        JSONObject inputForSend = new JSONObject();
        try {
            inputForSend.putOpt("DATA", str2MinHRM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.Set2MinHRMData(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                String strRtn = arc.getErrorMsg();
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("Set2MinHRMData : responese = " + sb.toString());
                    Sdk.removeHRMPer2MinData();
                    if(getWatchFirmwareVersion() > 20352) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MsgSdk.getBIAResultCount(mIRspListenerGetBIAResult);
                            }
                        }, 200);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (g_pd != null) {
                                    g_pd.dismiss();
                                }
                            }
                        }, 200);
                        SendUserInfoToWatch();
                    }
                } else {
                    CheckBuletoothPopup(getString(R.string.error_msg_server_send_fail)+"\n"+strRtn, false);
                    closeConnectPopup();
                    CommonFc.log("Set2MinHRMHourData: " + strRtn);
                }
            }
        }, inputForSend);
    }

    /**
     * "2.4.1" becomes "02" + "04" + "01" = 20401; a missing or non-three-part version gives 0.
     * Non-numeric parts throw.
     */
    private int getWatchFirmwareVersion() {
        String strRtn = NemoPreferManager.getWatchFirmwareVersion(mContext);
        String strVersion = "";
        if(null != strRtn && !strRtn.isEmpty()) {
            String[] arrRtn = strRtn.split("\\.");
            if(arrRtn.length == 3) {
                for (int i = 0; i < arrRtn.length; i++) {
                    if (null != arrRtn[i] && !arrRtn[i].isEmpty()) {
                        int val = Integer.parseInt(arrRtn[i]);
                        strVersion+=val<10? "0"+val:""+val;
                    } else
                        strVersion+="00";
                }
            } else
                strVersion ="000000";
        } else
            strVersion ="000000";
        return Integer.parseInt(strVersion);
    }

    /**
     * Posts the watch serial and firmware, with "WATCH Empty Serial" or "" for missing values; the
     * reply is only logged.
     */
    private void sendDeviceSN() {
        JSONObject jsonObject = new JSONObject();
        try {
            String strSN = NemoPreferManager.getWatchserial(getBaseContext());
            if (null == strSN || strSN.isEmpty())
                strSN = "WATCH Empty Serial";
            jsonObject.putOpt("SN", strSN);
            strSN = NemoPreferManager.getWatchFirmwareVersion(getBaseContext());
            if (null == strSN || strSN.isEmpty())
                strSN = "";
            jsonObject.putOpt("FirmwareVersion", strSN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetDeviceSNPost(mContext, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                String strRtn = arc.getErrorMsg();
                if (arc.isSuccess()) {
                    StringBuilder sb = (StringBuilder) arc.getData();
                    CommonFc.log("SetDeviceSNPost : responese = " + sb.toString());
                } else {
                    CommonFc.log("SetDeviceSNPost: " + strRtn);
                }
            }
        }, jsonObject);
    }

    /**
     * Uploads one BIA result. Two placeholder datetimes are replaced with a fixed time, other
     * values get ":00" seconds appended. The dialog closes 200 ms after the reply.
     */
    private void sendBIAResult(Object obj) {
        JSONObject json = (JSONObject)obj;

        String uid = BodykeyChallengeApp.MainData.getUserInfo().getUID();
        String strDateTime = "";
        String strUnStable = "";
        String strDrySkin = "";
        String strTouch = "";
        String strSuccess = "";
        try {
            strDateTime = json.getString("Datetime");
            if("1999--1--1 -1:-1".equals(strDateTime) || "2000-00-00 00:00".equals(strDateTime)) {
                strDateTime = "1999-01-01 01:01:00";
            } else {
                strDateTime += ":00";
            }
            strUnStable = json.getString("Unstable");
            strDrySkin = json.getString("DrySkin");
            strTouch = json.getString("HandsTouched");
            strSuccess = json.getString("Success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String strSN = NemoPreferManager.getWatchserial(getBaseContext());
        if (null == strSN || strSN.isEmpty())
            strSN = "WATCH Empty Serial";

        String strFirmware = NemoPreferManager.getWatchFirmwareVersion(getBaseContext());
        if (null == strFirmware || strFirmware.isEmpty())
            strFirmware = "WATCH Empty FirmwareVersion";

        JSONObject objRequest = new JSONObject();
        try {
            objRequest.putOpt("UID", uid);
            objRequest.putOpt("DateTime", strDateTime);
            objRequest.putOpt("Unstable", strUnStable);
            objRequest.putOpt("DrySkin", strDrySkin);
            objRequest.putOpt("HandsTouched", strTouch);
            objRequest.putOpt("Success", strSuccess);
            objRequest.putOpt("SerialNumber", strSN);
            objRequest.putOpt("FirmwareVersion", strFirmware);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetWATCHBIAResultCount(mContext, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;

                if (arc.isSuccess()) {
                    Log.d("GetBIAResult", "BIA 검사 결과 서버저장 성공");
                } else {
                    Log.d("GetBIAResult", "BIA 검사 결과 서버저장 실패");
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (g_pd != null) {
                            g_pd.dismiss();
                        }
                    }
                }, 200);
            }
        }, objRequest);
    }

    /**
     * After 200 ms sends age, gender, weight and height to the watch, using 30, male, 60 kg and
     * 170 cm when values are missing; stored heights of 100 or less also fall back to 170.
     */
    private void SendUserInfoToWatch() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String strHeight = "170";
                String strHeightTmp = NemoPreferManager.getMyHeight(getBaseContext());
                if(strHeightTmp != null && strHeightTmp != "" && !"".equals(strHeightTmp)){
                    if(Double.valueOf(strHeightTmp) > 100){
                        strHeight = strHeightTmp;
                    }
                }
                String strAge = "30";
                String strAgeTmp = NemoPreferManager.getMyAge(getBaseContext());
                if(strAgeTmp != null && strAgeTmp != "" && !"".equals(strAgeTmp))
                    strAge = strAgeTmp;
                String strGender = "M";
                String strGenderTmp = NemoPreferManager.getMyGender(getBaseContext());
                if(strGenderTmp != null && strGenderTmp != "" && !"".equals(strGenderTmp))
                    strGender = strGenderTmp;
                User user = new User();
                if(TextUtils.isEmpty(strAge) || strAge == null) user.setAge(30);
                else user.setAge((int) Float.parseFloat(strAge));
                // Only "M" maps to male; any other stored gender becomes female.
                user.setGender(strGender.equals("M")? GenderEnum.MALE: GenderEnum.FEMALE);
                String strWeight = NemoPreferManager.getMyWeight(getBaseContext());
                if(TextUtils.isEmpty(strWeight)|| strWeight == null) user.setWeight(60.0F);
                else {
                    strWeight = strWeight.replaceAll(",", ".");
                    // Commas in the weight become points; it is then formatted by CommonFc.df and
                    // parsed back as a float.
                    user.setWeight(Float.parseFloat(CommonFc.df.format(Float.parseFloat(strWeight)).replace(',', '.')));
                }

                if(TextUtils.isEmpty(strHeight) || strHeight == null) user.setHeight(170.0F);
                else user.setHeight(Float.parseFloat(strHeight));
                MsgSdk.setUser(user,mIRspListenerSetUser);
            }
        },200);

    }
}
