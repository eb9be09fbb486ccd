/*
 * Runs a Bluetooth session with a measuring device, turns its reply frames into measurements, step
 * records and sleep text, and uploads them. sendMessage or sendMessageFromMain loads the profile
 * into the SDK and connects. Evt_SendFrame then dispatches each frame on the command letters at
 * bytes 4 and 5, and mostly answers with the next command, so a session is a request-reply chain.
 * Scale results become a parameter map posted by api_SetJsonToManualInputH20. Band records and
 * sleep text are posted by OnClickAddExeTask and sendSleepData, and are stored offline when a post
 * fails. Static fields such as newInLab, SendServer and g_pd are shared across instances.
 */
package jalveno.assesment.main;

import jalveno.assesment.R;
import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.base.bluetooth.common.Common;
import jalveno.base.bluetooth.common.Commucation;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.database.OfflineInBodyDB;
import jalveno.base.database.OfflineSportsDB;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.OfflineInBodyVO;
import jalveno.base.interfaces.OfflineSportsVO;
import jalveno.base.network.AssessmentSaveAndUpdater;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineInBodyBeforeServer;
import jalveno.base.offline.OfflineInBodyUploader;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can override the empty hook methods near the end (inbodyUpdate, callMessage,
 * callChartState, callWalkUpdate, callSleepData and others); the frame handler and the upload
 * callbacks call them at fixed points.
 */
public class AssesmentBaseActivity extends CommBaseActivity {
    /**
     * Runs every delayed task in this class: the weight-prompt AW poll, the disconnect waits and
     * ShowMsg(boolean). BTDisConnectDealy and a full HC/HR result clear it. onStop also clears it,
     * unless the session came from the main screen.
     */
    private final Handler handler = new Handler();
    public final int REFRESH_CHART = 99;
    public MediaPlayer background;
    /**
     * One progress dialog shared by all instances. Each show method dismisses the old one before
     * storing a new one, and most frame branches dismiss it before moving on.
     */
    public static ProgressDialog g_pd;
    /**
     * Last scale result, keyed height, weight, pbf, smm, level and ETC; rebuilt from scratch on
     * each full HC/HR frame.
     */
    public static Map<String, Object> mapParams;
    /**
     * Selects the band protocol over the scale protocol in most places: which sounds play, which
     * device name is sent, whether AI asks for AS or AC, and how HC/HR bytes are read. The AK
     * branch sets it when a setup is pending.
     */
    public static boolean newInLab = false;
    public static String DEVICE_NAME = "";
    public static String SubName = "";
    /**
     * When it holds "SS", connecting shows the band pairing message, and the next AK frame sends
     * the setup payload instead of starting a data sync. It is reset to empty on each new session
     * and on disconnect.
     */
    protected static String InBodyBandCommand = "";
    /**
     * Upload state read by BTDisConnect: 2 while a request is in flight, 1 after success, -1 after
     * failure and 0 when idle. Being static, it is shared by all instances.
     */
    private static int SendServer = 0;
    public Context mContext;
    public boolean isResponse = false;
    public boolean isStop = false;
    public boolean isScreen = false;

    /**
     * Sleep data gathered from AS frames as one text line: entries separated by semicolons, each a
     * yyyyMMdd date followed by comma-separated HHmm times.
     */
    private String Sleep;
    /**
     * Date of the last entry started; reused when a new record begins less than an hour after
     * PrevAwake.
     */
    private String PrevSleep;
    /**
     * Wake time of the last sleep record. The AI branch resets it to a date in the year 2000, far
     * before any record.
     */
    private Calendar PrevAwake;

    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    final String TAG = "BaseActivity";
    public boolean m_bHomeSetup = false;
    /**
     * Height in cm; stays 175 unless the profile holds a value above 100.
     */
    double height = 175;
    /**
     * age and gender stay null until onCreate finds them in the profile. sendMessageFunc, the AK
     * branch and showMsgSound parse age with Double.parseDouble, so a stored age is needed before
     * connecting.
     */
    String age;
    String gender;

    /**
     * Band records gathered from AC and AE frames during one sync; cleared after the AE branch
     * hands it to showDeviceData.
     */
    JSONArray objJsonArray;
    /**
     * Number of AC/AE frames processed in this sync. It feeds the progress percentage and tells
     * showDeviceData whether there is anything to send.
     */
    private int acDataCount = 0;

    /**
     * Start of the data window: the AC branch sets it to now, the AE branch to the date in the
     * frame, and the AE record is built from it.
     */
    int startYear;
    int startMonth;
    int startDay;
    int startHour;

    /**
     * True when the AK frame reports charging. The AI branch then refuses a band measurement on
     * the InBodyH20 device name.
     */
    private boolean isCharge = false;
    /**
     * Timestamp of the first AC record and the number of 30-minute slots expected. Both are reset
     * on AK and fixed by the first AC frame of a sync.
     */
    private Calendar date = null;
    private int account = 0;
    /**
     * "y" marks a pairing-only run: AI or an 8-byte HC/HR confirms the connection, disconnects and
     * reports instead of measuring. Evt_Disconnected also reports a failure through callMessage
     * only on such a run.
     */
    private String m_strRetry = "";
    /**
     * True for sessions started by sendMessageFromMain. No pairing progress is shown, onStop keeps
     * the handler's tasks, and callChartData and Evt_Disconnected notify callAutoMessage.
     */
    private boolean m_bFromMain = false;

    /**
     * Kept true while the band weight prompt is open so SendWaitInBody keeps polling; both dialog
     * buttons clear it.
     */
    private boolean isWaitInBody = false;
    private Runnable waitInBodyTask;
    private AlertDialog WaitInBodydialog;

    /**
     * Band settings copied from preferences in the AE branch and packed into the SS payload by
     * SendSetupNCall.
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
     * With "SS" pending and the band protocol selected, the pairing progress is shown before
     * SDK_Connect; disconnecting goes straight to SDK_DisConnect.
     */
    protected void ConnectDisconnect(boolean bConnect, String strRetry) {
        Log.i("InBodySDK", "ConnectDisconnect:" + DEVICE_NAME + "," + SubName + "," + newInLab + "," + m_strRetry + "," + bConnect);
        if (bConnect) {
            if ("SS".equals(InBodyBandCommand)) {
                if (newInLab)
                    g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2InBodyBand));
                SetProgress(g_pd);
            }
            SDK_Connect();
        } else {
            SDK_DisConnect();
        }
    }

    public void SetRetry(String Retry){
        this.m_strRetry = Retry;
    }

    @Override
    protected void onStop() {
        // Each stop starts a new OfflineInBodyUploader. Pending handler tasks are dropped unless
        // m_bFromMain is set.
        super.onStop();
        if (!m_bFromMain) {
            handler.removeCallbacksAndMessages(null);
        }
        OfflineInBodyUploader inBodyUploader = new OfflineInBodyUploader(this);
        inBodyUploader.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is only stopped here, not released; PlaySound releases it before replacing
        // it.
        if (background != null && background.isPlaying()) background.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sound is chosen before super.onCreate: the start sound for the band protocol,
        // otherwise the last sound. PlaySound swaps these later.
        mContext = this;
        if (newInLab) {
            background = MediaPlayer.create(this, R.raw.start);
        } else {
            background = MediaPlayer.create(this, R.raw.last);
        }

        // Holds the last uploaded HT, WT, PBF, SMM and LEVEL plus the NewEquip flag; the HC/HR
        // branch compares each new result against them.
        pref = getSharedPreferences("InBody",
                Activity.MODE_PRIVATE);
        editor = pref.edit();

        super.onCreate(savedInstanceState);

        // Profile height replaces the default only when it is non-empty and above 100; for
        // example, a stored "95" keeps 175.
        if (NemoPreferManager.getMyHeight(this) != null
                && NemoPreferManager.getMyHeight(this) != ""
                && !"".equals(NemoPreferManager.getMyHeight(this)) && Double.valueOf(NemoPreferManager.getMyHeight(getBaseContext())) > 100) {
            height = Double
                    .valueOf(NemoPreferManager.getMyHeight(this));
        }

        if (NemoPreferManager.getMyAge(this) != null
                && NemoPreferManager.getMyAge(this) != ""
                && !"".equals(NemoPreferManager.getMyAge(this)))
            age = NemoPreferManager.getMyAge(this);

        if (NemoPreferManager.getMyGender(this) != null
                && NemoPreferManager.getMyGender(this) != ""
                && !"".equals(NemoPreferManager.getMyGender(this)))
            gender = NemoPreferManager.getMyGender(this);

    }

    /**
     * Builds the 13-byte SS setup payload; any other command is sent with no payload. Each
     * disabled feature sends zeros in its slots.
     */
    private void SendSetupNCall(byte cMainCmd, byte cSubCmd) {
        if (cMainCmd == 'S' && cSubCmd == 'S') {
            byte[] bytes = new byte[13];
            if (m_bInBodyBandGoal) {
                // The goal is split high byte first: 10000 gives 39 (10000/256) and 16
                // (10000%256).
                int value = m_nInBodyBandGoal;
                bytes[0] = (byte) (value / 256);
                bytes[1] = (byte) (value % 256);
            } else {
                bytes[0] = 0x00;
                bytes[1] = 0x00;
            }

            // Hour and minute go out as raw bytes, as parsed from the "HH:MM" settings in the AE
            // branch.
            if (m_bInBodyBandAlarm) {
                int hour = m_nInBodyBnadAlarmHour;
                int min = m_nInBodyBnadAlarmMin;
                bytes[2] = (byte) hour;
                bytes[3] = (byte) min;
            } else {
                bytes[2] = 0x00;
                bytes[3] = 0x00;
            }

            // Walk window start, end and interval fill bytes 4 to 8.
            if (m_bInBodyBandWalk) {
                int startHour = m_nInBodyBnadStartHour;
                int startMin = m_nInBodyBnadStartMin;
                int endHour = m_nInBodyBnadEndHour;
                int endMin = m_nInBodyBnadEndMin;
                int interver = m_nInBodyBandInterval;

                bytes[4] = (byte) startHour;
                bytes[5] = (byte) startMin;
                bytes[6] = (byte) endHour;
                bytes[7] = (byte) endMin;
                bytes[8] = (byte) interver;
            } else {
                bytes[4] = 0x00;
                bytes[5] = 0x00;
                bytes[6] = 0x00;
                bytes[7] = 0x00;
                bytes[8] = 0x00;
            }

            // Byte 9 is 0 when the height unit is cm, and 1 for any other or missing unit.
            if (NemoPreferManager.getUnitHeight(this) != null
                    && "cm".equals(NemoPreferManager.getUnitHeight(this))) {
                bytes[9] = 0x00;
            } else {
                bytes[9] = 0x01;
            }
            bytes[10] = (byte) 0xA5;

            // Call and SMS each add 0x10, so both on gives 0x20 and only one gives 0x10. A flag
            // counts as on when it is set to anything but empty or "false".
            bytes[11] = 0x00;

            String strUseCall = NemoPreferManager.getUseInBodyBandCall(this);
            if (strUseCall != null && !strUseCall.isEmpty() && !"false".equals(strUseCall)) {
                bytes[11] = 0x10;
            }
            String strUseSMS = NemoPreferManager.getUseInBodyBandSMS(this);
            if (strUseSMS != null && !strUseSMS.isEmpty() && !"false".equals(strUseSMS)) {
                bytes[11] += 0x10;
            }
            String strUseScreen = NemoPreferManager.getUseInBodyBandScreen(this);
            if (strUseScreen != null && !strUseScreen.isEmpty() && !"false".equals(strUseScreen)) {
                bytes[12] = 0x01;
            } else {
                bytes[12] = 0x00;
            }
            SDK_fncSendCommand(cMainCmd, cSubCmd, bytes);
        } else {
            SDK_fncSendCommand(cMainCmd, cSubCmd, null);
        }
    }

    /**
     * Joins walk start, walk end, interval, goal and alarm time with semicolons, using a default
     * for each unset value; with nothing stored the result is "13:30;18:00;2;10000;07:00". The AE
     * branch splits it by position, so the order must stay and times must be "HH:MM".
     */
    public String getInBodyBandSettingValue() {
        String inBodyStartTime = "13:30";
        String strStartTime = NemoPreferManager.getInBodyBandWalkStartTime(this);
        if (strStartTime != null && !strStartTime.isEmpty()) {
            inBodyStartTime = strStartTime;
        }

        String inBodyEndTime = "18:00";
        String strEndTime = NemoPreferManager.getInBodyBandWalkEndTime(this);
        if (strEndTime != null && !strEndTime.isEmpty()) {
            inBodyEndTime = strEndTime;
        }

        String inBodyInterval = "2";
        String strInterval = NemoPreferManager.getInBodyBandWalkInterval(this);
        if (strInterval != null && !strInterval.isEmpty()) {
            inBodyInterval = strInterval;
        }

        String inBodyGoal = "10000";
        String strGoal = NemoPreferManager.getInBodyBandGoal(this);
        if (strGoal != null && !strGoal.isEmpty()) {
            inBodyGoal = strGoal;
        }

        String inBodyAlarmTime = "07:00";
        String strAlarmTime = NemoPreferManager.getInBodyBandAlarmTime(this);
        if (strAlarmTime != null && !strAlarmTime.isEmpty()) {
            inBodyAlarmTime = strAlarmTime;
        }
        return inBodyStartTime + ";" + inBodyEndTime + ";" + inBodyInterval + ";" + inBodyGoal + ";" + inBodyAlarmTime;
    }

    /**
     * Returns the walk, goal and alarm flags as "walk;goal;alarm", each "false" when unset; the AE
     * branch reads positions 0 to 2.
     */
    public String getInBodyBandSettingUse() {
        String useInBodyWalk = "false";
        String strUseWalk = NemoPreferManager.getUseInBodyBandWalk(this);
        if (strUseWalk != null && !strUseWalk.isEmpty()) {
            useInBodyWalk = strUseWalk; // "true"
        }

        String useInBodyGoal = "false";
        String strUseGoal = NemoPreferManager.getUseInBodyBandGoal(this);
        if (strUseGoal != null && !strUseGoal.isEmpty()) {
            useInBodyGoal = strUseGoal; // "true"
        }

        String useInBodyAlarm = "false";
        String strUseAlarm = NemoPreferManager.getUseInBodyBandAlarm(this);
        if (strUseAlarm != null && !strUseAlarm.isEmpty()) {
            useInBodyAlarm = strUseAlarm; // "true"
        }

        String useInBodyCall = "false";
        String strUseCall = NemoPreferManager.getUseInBodyBandCall(this);
        if (strUseCall != null && !strUseCall.isEmpty()) {
            useInBodyCall = strUseCall; // "true"
        }
        return useInBodyWalk + ";" + useInBodyGoal + ";" + useInBodyAlarm;
    }

    // 서버 수면 정보 업데이트[REST API]/////////////////////////////////////////////////////////////////////
    private void sendSleepData() {
        // Marks an upload in flight so BTDisConnect keeps waiting until the reply sets SendServer
        // to 1 or -1.
        SendServer = 2;
        JSONObject inputData = new JSONObject();
        try {
            inputData.putOpt("DATA", Sleep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.SetSleepDataPost(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // A success whose body is not JSON is passed on as null and so counts as a
                // failure.
                if (responseCode.isSuccess()) {
                    StringBuilder buffer = (StringBuilder) responseCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + buffer.toString());
                    try {
                        JSONObject jsonObj = new JSONObject(buffer.toString());
                        sendSleepDataSuccess(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendSleepDataSuccess(null);
                    }
                } else {
                    SendServer = -1;
                    toastLong(R.string.common_network_wrong);
                    callSleepData(false);
                }
            }
        }, inputData);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private void sendSleepDataSuccess(JSONObject result) {
        // A null result covers both a bad body and a failed request; callSleepData(false) tells
        // the subclass in either case.
        if (result != null) {
            SendServer = 1;
            callSleepData(true);
        } else {
            SendServer = -1;
            toastLong(R.string.common_network_wrong);
            callSleepData(false);
        }
    }

    /**
     * Disconnects at once, skipping the upload waits in BTDisConnect.
     */
    public void BTDisConnectFromMain() {
        SDK_DisConnectDirect();
    }

    /**
     * Band sessions wait for uploads before dropping the link. While SendServer is 2 it sends AW
     * every 500 ms and checks again. After a success it sends ME and waits 800 ms. After a
     * failure, or when idle, it disconnects at once. Scale sessions always disconnect at once.
     */
    private void BTDisConnect() {
        if (newInLab) {
            if (SendServer == 2) {
                Log.i("Create", "Wait Disconnect");
                handler.postDelayed(new Runnable() {
                    public void run() {
                        SDK_fncSendCommand((byte) 'A', (byte) 'W', null);
                        BTDisConnect();
                    }
                }, 500);
            } else {
                if (SendServer == 1) {
                    Log.i("Create", "ClearData");
                    SDK_fncSendCommand((byte) 'M', (byte) 'E', null);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            BTDisConnectDealy();
                        }
                    }, 800);
                } else {
                    BTDisConnectDealy();
                }
            }
        } else {
            BTDisConnectDealy();
        }
    }

    private void BTDisConnectDealy() {
        // Clears every pending task, including the AW poll and the disconnect retries, and resets
        // the upload state before disconnecting.
        handler.removeCallbacksAndMessages(null);
        SendServer = 0;
        updateSyncMsg("");
        ConnectDisconnect(false, "");
        // Lets the screen sleep again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Type 0 plays the start sound and 1 the finish sound, each picked per protocol. A start
     * request while anything is playing is ignored, so repeated frames do not restart it;
     * otherwise the old player is stopped and released first.
     */
    public void PlaySound(int Type) {
        if (Type == 0 && background != null && background.isPlaying()) return;

        if (background != null && background.isPlaying()) background.stop();
        if (background != null) background.release();
        if (newInLab) {
            if (Type == 0)
                background = MediaPlayer.create(this, R.raw.start);
            else if (Type == 1)
                background = MediaPlayer.create(this, R.raw.finish);
        } else {
            if (Type == 0)
                background = MediaPlayer.create(this, R.raw.last);
            else if (Type == 1)
                background = MediaPlayer.create(this, R.raw.done);
        }
        background.start();
    }

    /**
     * Must be called after show(), because the message view exists only once the dialog is shown.
     */
    public void SetAlert(AlertDialog dialog) {
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) dialog.findViewById(android.R.id.message)).setLineSpacing(4, (float) 1.0);
        ((TextView) dialog.findViewById(android.R.id.message)).setPadding(0, 30, 0, 0);
    }

    /**
     * Uploads the collected band records when any frame was counted; otherwise it only refreshes
     * the chart state. From the AE branch the count is always at least one, since it is raised
     * before the call.
     */
    public void showDeviceData(byte[] inbody, JSONArray obj) {
        if (acDataCount > 0) {
            SendServer = 2;
            try {
                // Lifts StrictMode restrictions on this thread before the upload starts; a failure
                // here is only logged.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OnClickAddExeTask(obj);
        } else {
            callChartState();
        }
    }

    // 서버 입력 데이터 업데이트(http)[REST API]/////////////////////////////////////////////////////////////////////
    private void OnClickAddExeTask(JSONArray obj) {
        // Posts the record array; the handler receives an InbodyResponseCode in msg.obj.
        InbodyMainUrl.Act_SendRawData(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // SendServer goes to 1 as soon as the request succeeds, before the body is parsed,
                // so BTDisConnect stops waiting even if the body is not JSON.
                if (responseCode.isSuccess()) {
                    SendServer = 1;
                    StringBuilder buffer = (StringBuilder) responseCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + buffer.toString());
                    try {
                        JSONObject jsonObj = new JSONObject(buffer.toString());
                        OnClickAddExeTaskSuccess(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SendServer = -1;
                    toastLong(R.string.common_network_wrong);
                    // On failure a non-null array is stored in the offline sports table with the
                    // endpoint URL, keyed by the current time in milliseconds.
                    if (obj != null) {
                        String url = InbodyMainUrl.Act_SendRawData();
                        long now = Calendar.getInstance().getTimeInMillis();
                        String time = "" + now;
                        OfflineSportsVO vo = new OfflineSportsVO(time, url, obj.toString());
                        OfflineSportsDB db = new OfflineSportsDB(mContext);
                        db.addAnSportsDataByOffline(vo);
                    }
                }
            }
        }, obj);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private void OnClickAddExeTaskSuccess(JSONObject result) {
        // The sleep upload starts before the Result check, so sleep data is sent even when the
        // server rejects the activity records.
        if (Sleep != null && !Sleep.isEmpty()) {
            sendSleepData();
        } else {
            callSleepData(false);
        }
        try {
            // Only Result "1" marks the sleep screens for refresh and asks for chart data; a
            // missing Result key is caught below and only logged.
            if ("1".equals(result.getString("Result").toString())) {
                OfflineSleepPrefer.setSleepGraphContentUpdate_true(this);
                OfflineSleepPrefer.setSleepInfoContentUpdate_true(this);
                callChartData();
            } else {
                toastShort(R.string.inlabdatauploadfial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message styling as SetAlert, but at 15 sp. It must run on a dialog that is already
     * shown, which ProgressDialog.show provides.
     */
    private void SetProgress(ProgressDialog dialog) {
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) dialog.findViewById(android.R.id.message)).setLineSpacing(4, (float) 1.0);
    }

    /**
     * Posts to the UI thread so frame handlers can call it; the dialog's single confirm button
     * only closes it.
     */
    private void showCustomDialog(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                showCustomDialogDealy(msg);
            }
        });
    }

    private void showCustomDialogDealy(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(R.string.alert_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        // show can throw when the activity window is gone; the failure is only logged.
        try {
            dialog.show();
            SetAlert(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowInLabMsg(final String Text) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowInLabMsgDelay(Text);
            }
        });
    }

    /**
     * Replaces the shared progress dialog with one using the connect drawable and a blinking
     * animation, then records the connection as completed in preferences. Any failure is ignored
     * silently, and in that case the preference is not written.
     */
    public void ShowInLabMsgDelay(final String Text) {
        if (g_pd != null) g_pd.dismiss();
        try {
            g_pd = ProgressDialog.show(this, "", Text);

            g_pd.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.inlab_connect));
            final ProgressBar loadingImage = (ProgressBar) g_pd
                    .findViewById(android.R.id.progress);
            loadingImage.startAnimation(AnimationUtils.loadAnimation(
                    getBaseContext(), R.anim.blink));
            SetProgress(g_pd);
            NemoPreferManager.setInLabCompleteConnection(this, "Connected");
        } catch (Exception e) {

        }
    }

    public void ShowMsg(final String Text) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowMsgDelay(Text);
            }
        });
    }

    /**
     * Replaces the shared progress dialog with a plain one. BadTokenException is thrown when the
     * activity window is no longer valid.
     */
    public void ShowMsgDelay(String msg) {
        if (g_pd != null) g_pd.dismiss();
        try {
            g_pd = ProgressDialog.show(this, "", msg);
            SetProgress(g_pd);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void SendWaitInBody() {
        // Sends AW once a second while the weight prompt is open. It stops when a dialog button
        // clears isWaitInBody or when the handler is cleared. A new call replaces the pending one.
        handler.removeCallbacks(waitInBodyTask);
        waitInBodyTask = new Runnable() {
            public void run() {
                if (isWaitInBody) {
                    SDK_fncSendCommand((byte) 'A', (byte) 'W', null);
                    SendWaitInBody();
                }
            }
        };
        handler.postDelayed(waitInBodyTask, 1000);
    }

    /**
     * Opens the start prompt 100 ms later on the UI thread. showDialog's confirm button uses this
     * to bring the prompt back after a refused weight.
     */
    public void ShowMsg(final boolean reTest) {
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ShowMsgDelay(reTest);
                    }
                });
            }
        }, 100);
    }

    /**
     * Does nothing while a sound plays. For the band it asks for the current weight and polls the
     * device with AW until a button is pressed; for the scale it only asks whether to start. Yes
     * leads to showMsgSound, No to BTDisConnect.
     */
    public void ShowMsgDelay(final boolean reTest) {
        if (background.isPlaying()) return;

        if (newInLab) {
            isWaitInBody = true;
            SendWaitInBody();

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            // Five characters allow values such as 250.5 or 551.0.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

            // Keeps at most one digit after the decimal point: typing "72.35" resets the text to
            // "72.3". Text without a digit after a point throws on index 1 and is left as it is.
            // The beforeWeight check skips calls where the text did not change.
            input.addTextChangedListener(new TextWatcher() {
                String beforeWeight = "";

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String nowWeight = s.toString();
                    if (beforeWeight.equals(nowWeight)) return;

                    try {
                        String remain = nowWeight.split("\\.")[0];
                        String sub = nowWeight.split("\\.")[1];
                        if (1 < sub.length()) {
                            String chgWeight = remain + "." + sub.charAt(0);
                            input.setText("" + chgWeight);
                            input.setSelection(input.length());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    beforeWeight = s.toString();
                }
            });

            // The stored weight is in kg; a comma separator is turned into a point before parsing.
            String strWeight = NemoPreferManager.getMyWeight(getBaseContext());
            if (strWeight == null || "".equals(strWeight)) {
                strWeight = "0";
            }
            strWeight = strWeight.replaceAll(",", ".");

            // weight used when nothing is typed, in the unit shown in the hint
            String defaultWeight = strWeight;
            if (NemoPreferManager.getUnitWeight(this) != null
                    && "kg".equals(NemoPreferManager.getUnitWeight(this))) {
                double dWeight = Double.parseDouble(strWeight);
                input.setHint(CommonFc.df.format(dWeight).replace(',', '.') + "kg(" + getString(R.string.baseInputWeight) + ")");
            } else {
                // For pounds, the hint and default are the converted value rounded to one decimal:
                // 159.54 becomes Math.round(1595.4)/10 = 159.5.
                double lWeight = Double.parseDouble(CommonFc.ConvertKgToLb(this, strWeight));
                lWeight = (double) Math.round(lWeight * 10) / 10;
                defaultWeight = String.valueOf(lWeight);
                input.setHint(defaultWeight + "lb(" + getString(R.string.baseInputWeight) + ")");
            }

            input.setBackgroundColor(Color.WHITE);

            // Each focus change posts a request to show the soft keyboard once the field can take
            // it.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    input.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });

            final String WeightUnit = NemoPreferManager.getUnitWeight(this);

            // Captured for the click handler: an empty field submits this default, in the unit
            // shown in the hint.
            final String WT = defaultWeight;

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(20, 0, 20, 0);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tvWt = new TextView(this);
            tvWt.setText(R.string.homeWT);
            tvWt.setTextColor(Color.WHITE);
            layout.addView(input);
            // Not cancelable, so only the two buttons close it, and both clear isWaitInBody to end
            // the AW poll.
            WaitInBodydialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(R.string.quesstart2InBodyBand)
                    .setView(layout)
                    .setNegativeButton(R.string.alert_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isWaitInBody = false;
                                    dialog.dismiss();
                                    BTDisConnect();
                                }
                            })
                    .setPositiveButton(R.string.alert_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hides the keyboard before validating; a failure here is only
                                    // logged.
                                    try {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String weight = input.getText().toString();
                                    if (weight == null || "".equals(weight)) {
                                        weight = WT;
                                    } else {
                                        weight = weight.replaceAll(",", ".");
                                    }

                                    // An unparsable entry leaves fweight at 0.0, so the checks
                                    // below refuse it.
                                    double fweight = 0.0;
                                    try {
                                        fweight = Double.parseDouble(weight);
                                        if (fweight < 1) {
                                            showDialog(getString(R.string.join_alert_weight));
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }

                                    // A lone "." and any longer text below 1 are refused. Each
                                    // refusal opens showDialog, whose confirm button reopens this
                                    // prompt.
                                    if (weight != null && weight.length() == 1) {
                                        if (".".equals(weight)) {
                                            showDialog(getString(R.string.join_alert_weight));
                                            return;
                                        }
                                    } else if (weight != null && 1 < weight.length() && fweight < 1) {
                                        showDialog(getString(R.string.join_alert_weight));
                                        return;
                                    }

                                    // The range depends on the unit: 20 to 250 for kg and 44 to
                                    // 551 otherwise, both inclusive; for example, 19.9 kg or 560
                                    // lb is refused.
                                    if ("kg".equals(WeightUnit)) {
                                        if (fweight < 20 || 250 < fweight) {
                                            showDialog(getString(R.string.join_alert_weight_correct));
                                            return;
                                        }
                                    } else {
                                        if (fweight < 44 || 551 < fweight) {
                                            showDialog(getString(R.string.join_alert_weight_correct));
                                            return;
                                        }
                                    }

                                    // Weight is always stored in kg, converting pound entries
                                    // first; showMsgSound and the frame handlers read it back from
                                    // the same preference.
                                    if (!weight.isEmpty()) {
                                        if (NemoPreferManager
                                                .getUnitWeight(mContext) != null
                                                && NemoPreferManager
                                                .getUnitWeight(mContext)
                                                .equals("kg")) {
                                            NemoPreferManager
                                                    .setMyWeight(
                                                            mContext,
                                                            weight);
                                        } else {
                                            weight = CommonFc
                                                    .ConvertLbToKg(
                                                            mContext,
                                                            weight);
                                            NemoPreferManager
                                                    .setMyWeight(
                                                            mContext,
                                                            weight);
                                        }
                                    }
                                    isWaitInBody = false;
                                    showMsgSound(reTest);
                                }
                            }).create();
            try {
                WaitInBodydialog.show();
                SetAlert(WaitInBodydialog);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(R.string.quesstart2)
                    .setNegativeButton(R.string.alert_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    BTDisConnect();
                                }
                            })
                    .setPositiveButton(R.string.alert_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showMsgSound(reTest);
                                }
                            }).create();
            dialog.show();
            SetAlert(dialog);
        }
    }

    /**
     * Null messages are ignored. The confirm button always calls ShowMsg(false), so this dialog is
     * the error step of the weight prompt.
     */
    public void showDialog(String msg) {
        if (msg == null)
            return;

        AlertDialog dialog;
        dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage("" + msg);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.alert_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShowMsg(false);
                    }
                });
        dialog.show();
        SetAlert(dialog);
    }

    /**
     * Sends the measurement command with the profile. The band sub name gets HU, carrying weight
     * times ten as an int (72.3 kg gives 723); otherwise HR is sent when retesting and HC when
     * not, without weight. It then plays the start sound and shows the waiting dialog, with the
     * pose animation when the stored type is the band.
     */
    public void showMsgSound(boolean reTest) {
        if ("InBodyBand".equals(SubName)) {
            SDK_fncSendCommand((byte) 'H', (byte) 'U', Commucation.MakeHU(gender, height,
                    (int) (Double.valueOf(NemoPreferManager
                            .getMyWeight(getBaseContext())) * 10),
                    (int) Double.parseDouble(age
                    )));
        } else {
            if (reTest) {
                SDK_fncSendCommand((byte) 'H', (byte) 'R', Commucation.MakeHC(gender,
                        height, (int) Double.parseDouble(age
                )));
            } else {
                SDK_fncSendCommand((byte) 'H', (byte) 'C', Commucation.MakeHC(gender,
                        height, (int) Double.parseDouble(age
                )));
            }
        }
        PlaySound(0);
        String Type = NemoPreferManager.getInBodyType(this);
        String Testmsg = getString(R.string.testmsg);
        if (Type != null && Type.equals("InBodyBand")) {
            Testmsg = getString(R.string.inBodyInBodyBandTestMsg);
        }
        g_pd = ProgressDialog.show(this, "", Testmsg);
        if (Type != null && Type.equals("InBodyBand")) {
            g_pd.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.inbodyband_pose));
            final ProgressBar loadingImage = (ProgressBar) g_pd
                    .findViewById(android.R.id.progress);
            loadingImage.startAnimation(AnimationUtils.loadAnimation(
                    getBaseContext(), R.anim.blink));
        }
        SetProgress(g_pd);
    }

    // 서버 입력 데이터 업데이트(http)[REST API]/////////////////////////////////////////////////////////////////////
    public void api_SetJsonToManualInputH20(final Map<String, Object> params) {
        // Disconnects through BTDisConnect first, then posts the member id, the five values from
        // params, a device Type and the current time as yyyyMMddHHmmss.
        BTDisConnect();
        g_pd = ProgressDialog.show(this, "",
                getResources().getString(R.string.send));
        SetProgress(g_pd);

        final JSONObject inputData = new JSONObject();
        try {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(currentTime);
            String nowDate = formatDate.format(date.getTime());

            // the member measured, as the InBody screens send it
            inputData.putOpt("UID", NemoPreferManager.getMyUID(this));
            inputData.putOpt("InutHT", params.get("height"));
            inputData.putOpt("InutWT", params.get("weight"));
            inputData.putOpt("InutPBF", params.get("pbf"));
            inputData.putOpt("InutSMM", params.get("smm"));
            inputData.putOpt("InutLevel", params.get("level"));
            if (newInLab) {
                inputData.putOpt("Type", "Band");
            } else {
                inputData.putOpt("Type", "H20B");
            }

            inputData.putOpt("Datetimes", nowDate);
            inputData.putOpt("Etc", params.get("ETC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every outcome reaches api_SetJsonToManualInputH20Success; request failures and non-JSON
        // bodies pass a null result.
        InbodyMainUrl.SetJsonToManualInputH20(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    StringBuilder buffer = (StringBuilder) responseCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + buffer.toString());
                    try {
                        JSONObject jsonObj = new JSONObject(buffer.toString());
                        api_SetJsonToManualInputH20Success(jsonObj, params, inputData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        api_SetJsonToManualInputH20Success(null, params, inputData);
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + responseCode.getErrorMsg());
                    api_SetJsonToManualInputH20Success(null, params, inputData);
                }
            }
        }, inputData);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void api_SetJsonToManualInputH20Success(JSONObject result, final Map<String, Object> params, JSONObject inputData) {
        // Result "1" saves the values and may refresh the assessment. Any other Result keeps the
        // data offline and passes the server Msg to inbodyUpdate. A null result keeps it offline,
        // calls inbodyUpdate("") and shows a toast.
        String url = InbodyMainUrl.UrlSetJsonToManualInputH20();
        if (g_pd != null) {
            g_pd.dismiss();
        }
        if (result != null) {
            try {
                String cod = result.get("Result").toString();
                String msg = result.get("Msg").toString();
                if ("1".equals(cod)) {
                    OfflineHomePrefer.setHomeDashboardUpdate_true(mContext);
                    BodykeyChallengeApp.MainData.setNeedChange(true);
                    // The previous PBF is read before the editor overwrites it, so the difference
                    // check compares the old value with the new one.
                    String beforePBF = pref.getString("PBF", "");
                    String pbf = params.get("pbf").toString();

                    // These keys are what the HC/HR branch compares a new result against to choose
                    // between upload and retest.
                    editor.putString("HT", params.get("height").toString());
                    editor.putString("WT", params.get("weight").toString());
                    editor.putString("PBF", params.get("pbf").toString());
                    editor.putString("SMM", params.get("smm").toString());
                    editor.putString("LEVEL", params.get("level").toString());
                    editor.commit();

                    // When isPBFDifference reports a change, the updater's handler shows the
                    // advice-updated message for arg1 1, the update failure for 2 and the network
                    // error for 3. inbodyUpdate is not called on this path.
                    if (AssessmentSaveAndUpdater.isPBFDifference(mContext, pbf, beforePBF)) {
                        AssessmentSaveAndUpdater aSaveAndUpdater = new AssessmentSaveAndUpdater(mContext, new Handler() {

                            public void handleMessage(android.os.Message msg) {
                                try {
                                    Log.d("save and updater", String.valueOf(msg.obj));
                                    if (msg.arg1 == 1) {
                                        String title = getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);

                                        DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        };
                                        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                        dialog.setMessage(title);
                                        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                                mContext.getString(R.string.alert_confirm),
                                                positiveBtnListener);
                                        dialog.show();
                                        SetAlert(dialog);
                                    } else if (msg.arg1 == 2) {
                                        showCustomDialogDealy(mContext.getString(R.string.bodykey_sea_assessment_start_update_fail));
                                    } else if (msg.arg1 == 3) {
                                        showCustomDialogDealy(mContext.getString(R.string.common_network_wrong));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, pbf, beforePBF);
                    } else {
                        inbodyUpdate("");
                    }
                } else {
                    // Rejected data is kept twice: as the pending record in
                    // OfflineInBodyBeforeServer, and as a row in the offline table keyed by its
                    // Datetimes.
                    OfflineInBodyBeforeServer.setInBodyData(mContext, inputData);
                    OfflineInBodyVO vo = new OfflineInBodyVO(inputData.getString("Datetimes"), url, inputData.toString());
                    OfflineInBodyDB db = new OfflineInBodyDB(mContext);
                    db.addAnInBodyDataByOffline(vo);
                    inbodyUpdate(msg);
                }
            } catch (JSONException e) {
                // A reply without Result or Msg keys is kept offline the same way, but no subclass
                // hook is called.
                OfflineInBodyBeforeServer.setInBodyData(mContext, inputData);
                try {
                    OfflineInBodyVO vo = new OfflineInBodyVO(inputData.getString("Datetimes"), url, inputData.toString());
                    OfflineInBodyDB db = new OfflineInBodyDB(mContext);
                    db.addAnInBodyDataByOffline(vo);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        } else {
            OfflineInBodyBeforeServer.setInBodyData(mContext, inputData);
            try {
                OfflineInBodyVO vo = new OfflineInBodyVO(inputData.getString("Datetimes"), url, inputData.toString());
                OfflineInBodyDB db = new OfflineInBodyDB(mContext);
                db.addAnInBodyDataByOffline(vo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            inbodyUpdate("");
            toastLong("" + getString(R.string.inbodydatauploadfial));
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public void inbodyUpdate(String msg) {
    }

    public void callInBodyUpdate(String msg) {
    }

    public void inbodyConnectFail() {
    }

    public void callMessage(String msg) {
    }

    /**
     * Only sessions from the main screen forward this to callAutoMessage(true); subclasses may
     * override it.
     */
    public void callChartData() {
        if (m_bFromMain) {
            callAutoMessage(true);
        }
    }

    public void callChartState() {
    }

    public void callAutoMessage(boolean isConnect) {
    }

    public void callWalkUpdate(Bundle bundle) {
    }

    public void callSleepData(boolean isSuccess) {
    }

    public void updateSyncMsg(String msg) {
    }

    public void sendActivityTrackEvent(String screenName) {
    }


    /**
     * Deletes files throughout the directory tree, recursing into subdirectories; the directories
     * themselves are kept. A null argument means the app cache directory.
     */
    public void clearAppCache(File dir) {
        if (dir == null) {
            dir = getCacheDir();
        }

        if (dir == null) return;

        File[] children = dir.listFiles();

        for (File file : children) {
            if (file.isDirectory()) {
                clearAppCache(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Clears the cache, then ends the whole process rather than finishing activities.
     */
    public void finishApp() {
        clearAppCache(null);
        Log.d(TAG, "Exit by killProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void toastLong(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public void toastLong(int resid) {
        toast(getText(resid).toString(), Toast.LENGTH_LONG);
    }

    public void toastShort(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public void toastShort(int resid) {
        toast(getText(resid).toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Tries mContext first, then this activity, then the application context, moving on only when
     * making or showing the toast throws.
     */
    public void toast(String msg, int toastTime) {

        try {
            Toast toast = Toast.makeText(mContext, "" + msg, toastTime);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast toast = Toast.makeText(this, "" + msg, toastTime);
                toast.show();
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, "" + msg, toastTime);
                    toast.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a session from the main screen. No pairing progress is shown, and chart and
     * disconnect events go to callAutoMessage.
     */
    public void sendMessageFromMain(String DeviceName, String Retry) {
        clearAppCache(null);
        InBodyBandCommand = "";
        m_bFromMain = true;
        m_strRetry = Retry;
        if (newInLab) {
            if (background != null) background.release();
            background = MediaPlayer.create(this, R.raw.start);
        }

        sendMessageFunc(DeviceName, Retry);
    }

    /**
     * Shared connect path for both entry points. It parses the stored weight and age for
     * SDK_SetVariable, so both must be set.
     */
    public void sendMessageFunc(String DeviceName, String Retry) {
        Log.i("InBodySDK", "sendMessage:" + DEVICE_NAME + "," + DeviceName + "," + SubName + "," + newInLab + "," + Retry);

        String useInBodySMS = NemoPreferManager.getUseInBodyBandSMS(this);
        String useInBodyCall = NemoPreferManager.getUseInBodyBandCall(this);
        // Notification flags: SMS on turns on all twelve, except the second when calls are off.
        // Calls alone turn on only the second, and otherwise all are off.
        if (useInBodySMS != null && !useInBodySMS.isEmpty() && "true".equals(useInBodySMS)) {
            if (useInBodyCall != null && !useInBodyCall.isEmpty() && "true".equals(useInBodyCall)) {
                Common.SetPreferences(true, true, true, true,
                        true, true, true, true,
                        true, true, true, true, this);
            } else {
                Common.SetPreferences(true, false, true, true,
                        true, true, true, true,
                        true, true, true, true, this);
            }
        } else if (useInBodyCall != null && !useInBodyCall.isEmpty() && "true".equals(useInBodyCall)) {
            Common.SetPreferences(false, true, false, false,
                    false, false, false, false,
                    false, false, false, false, this);
        } else {
            Common.SetPreferences(false, false, false, false,
                    false, false, false, false,
                    false, false, false, false, this);
        }

        SDK_SetVariable(height, Double.valueOf(NemoPreferManager
                .getMyWeight(getBaseContext())), (int) Double
                .parseDouble(age), gender, false); // 초기값

        // The scale protocol connects by DEVICE_NAME, the band protocol by SubName.
        if (!newInLab) {
            SDK_SetDeviceName(DEVICE_NAME);
        } else {
            SDK_SetDeviceName(SubName);
        }

        if (!m_bFromMain) {
            // Retry "y" shows the plain pairing message; other runs get a message built by
            // CommonFc.replaceEquip.
            if ("y".equals(Retry)) {
                if (!newInLab) {
                    g_pd = ProgressDialog.show(this, "", getResources()
                            .getString(R.string.pairingmsg));
                } else {
                    g_pd = ProgressDialog.show(this, "", getResources()
                            .getString(R.string.pairingmsgInBodyBand));
                }
                SetProgress(g_pd);
            } else {
                if (!newInLab) {
                    g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2));
                } else {
                    g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2InBodyBand));
                }
                SetProgress(g_pd);
            }
        }
        SDK_Connect();
    }

    /**
     * Starts a session from a test screen. It works like sendMessageFromMain but shows pairing
     * progress, and onStop will drop pending tasks.
     */
    public void sendMessage(String DeviceName, String Retry) {
        clearAppCache(null);
        InBodyBandCommand = "";
        m_bFromMain = false;
        m_strRetry = Retry;
        if (newInLab) {
            if (background != null) background.release();
            background = MediaPlayer.create(this, R.raw.start);
        }

        sendMessageFunc(DeviceName, Retry);
    }


    /**
     * Handles each device frame. Bytes 4 and 5 hold two command letters and the payload starts at
     * byte 6. A session runs AK and AI, then either HC/HR for a measurement or AS, AC and AE
     * frames for band data. It ends with an SS write or a disconnect.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void Evt_SendFrame(byte[] a_Source, int a_nDataLen) {
        // A pending disconnect swallows exactly one frame and clears the flag.
        if (SDK_bDisconnect) {
            SDK_bDisconnect = false;
            return;
        }

        // AG only resets the wait counter and gets no reply.
        if (a_Source[4] == 'A' && a_Source[5] == 'G') {
            Log.d(TAG, "try again");
            waitCnt = 0;
            return;
        }

        if (a_Source[4] == 'A' && a_Source[5] == 'K') {
            // Only the first AK of a connection is handled; later ones are ignored while
            // SDK_bReceviedAK stays set.
            if (SDK_bReceviedAK) {
                return;
            }
            SDK_bReceviedAK = true;
            SendServer = 0;
            // A pending setup turns this connection into a settings write. The band protocol is
            // forced on and the SS payload is sent, and the SS reply then disconnects.
            if ("SS".equals(InBodyBandCommand)) {
                InBodyBandCommand = "";
                newInLab = true;
                SendSetupNCall((byte) 'S', (byte) 'S');
                return;
            }
            // Resets all per-sync state before data flows.
            objJsonArray = null;
            acDataCount = 0;
            date = null;
            account = 0;
            callChartState();

            String serialNumber = "";
            // Frames of 9 to 49 bytes carry a serial number from byte 6 up to the first 0x1B byte,
            // with the charge flag in the third byte from the end. Other lengths give an empty
            // serial and read the flag from byte 8. A zero flag sets isCharge.
            if (a_Source.length > 8 && a_Source.length < 50) {
                for (int i = 6; i < a_Source.length && a_Source[i] != 0x1B; i++) {
                    serialNumber += (char) a_Source[i];
                }

                if (a_Source[a_Source.length - 3] == 0x00) {
                    isCharge = true;
                } else {
                    isCharge = false;
                }
            } else {
                if (a_Source[8] == 0x00) {
                    isCharge = true;
                } else {
                    isCharge = false;
                }
            }

            DataCenter.getInstance().setSportsSN(serialNumber);
            // Replies with AI, carrying gender, height, stored weight and age.
            SDK_fncSendCommand((byte) 'A', (byte) 'I', Commucation.MakeAI(gender, height,
                    Double.valueOf(NemoPreferManager
                            .getMyWeight(getBaseContext())), (int) Double
                            .parseDouble(age
                            )));
        } else if (a_Source[4] == 'A' && a_Source[5] == 'I') { // Assessment
            // Initialize
            if ("y".equals(m_strRetry)) {
                // Pairing-only run: the link is dropped and success is reported instead of
                // measuring.
                SDK_DisConnect();
                if (g_pd != null) {
                    g_pd.dismiss();
                }
                callMessage(getString(R.string.connectedInBodyBand));
            } else {
                // A charging band on the InBodyH20 device name is refused a measurement, and the
                // session ends.
                if (newInLab && "InBodyH20".equals(DEVICE_NAME) && isCharge) {
                    toastShort(R.string.baseChaingNoTest);
                    BTDisConnect();
                } else {
                    try {
                        // Nothing starts while a sound is still playing.
                        if (!background.isPlaying()) {
                            if (g_pd != null)
                                g_pd.dismiss();

                            // InBodyH20 goes to the start prompt. Other devices show receive
                            // progress from 0 and ask for AS with the band protocol, or AC
                            // otherwise.
                            if ("InBodyH20".equals(DEVICE_NAME))
                                ShowMsg(false);
                            else {
                                ShowInLabMsg(CommonFc.replaceEquip(this, R.string.inlabdatareceive) + " 0"
                                        + getString(R.string.receiveprecess));
                                // An empty Sleep makes the first AS record start the text afresh.
                                Sleep = "";
                                PrevAwake = Calendar.getInstance();
                                PrevAwake.set(Calendar.YEAR, 2000);
                                if (newInLab)
                                    SDK_fncSendCommand((byte) 'A', (byte) 'S', null);
                                else
                                    SDK_fncSendCommand((byte) 'A', (byte) 'C', null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (a_Source[4] == 'H' && a_Source[5] == 'A') {
            // HA stops the sound, closes the progress dialog and disconnects.
            try {
                if (background.isPlaying()) {
                    background.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (g_pd != null)
                g_pd.dismiss();
            SDK_DisConnect();
        } else if (a_Source[4] == 'H'
                && (a_Source[5] == 'C' || a_Source[5] == 'R')) {
            // An 8-byte HC/HR carries no results. It sets NewEquip to "Y", then either ends a
            // pairing run or opens the start prompt.
            if (a_nDataLen == 8) {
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
                            if (g_pd != null)
                                g_pd.dismiss();
                            ShowMsg(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Full result: the AW poll and other pending tasks are cancelled before parsing.
                handler.removeCallbacksAndMessages(null);
                try {
                    double weight = 0;
                    String retValue = "";
                    // Both layouts build one comma list whose first five tokens become the
                    // parameter map. The band layout stores each value low byte first: bytes 6 and
                    // 7 equal to 0xD3 and 0x02 give 723, a weight of 72.3.
                    if (newInLab) {
                        retValue += height + ",";
                        retValue += NemoPreferManager.getMyWeight(getBaseContext()) + ",";
                        weight = (((((0x00) | (a_Source[7] << 8) & 0xff00)) | (a_Source[6] & 0xff)) / 10.0);
                        retValue += weight + ",";
                        // This value is scaled by 0.5717 and then by 0.1, and a literal 0 field
                        // follows it.
                        double scmd = (((((0x00) | (a_Source[9] << 8) & 0xff00)) | (a_Source[8] & 0xff)) * 0.5717);
                        retValue += scmd / 10.0 + ",0,";
                        retValue += ((((((0x00) | (a_Source[11] << 8)) & 0xff00)) | (a_Source[10] & 0xff)) / 10.0) + ",";
                        retValue += ((((((0x00) | (a_Source[13] << 8)) & 0xff00)) | (a_Source[12] & 0xff)) / 10.0) + ",";
                        retValue += ((((((0x00) | (a_Source[15] << 8)) & 0xff00)) | (a_Source[14] & 0xff)) / 10.0) + "";
                        Log.i("DataReceive", retValue);
                    } else {
                        // 0 키
                        retValue += ((((((0x00) | (a_Source[6] << 8)) & 0xff00)) | (a_Source[7] & 0xff)) / 10.0) + ",";
                        // 1 몸무게
                        weight = ((((((0x00) | (a_Source[8] << 8)) & 0xff00)) | (a_Source[9] & 0xff)) / 10.0);
                        // The scale layout stores each value high byte first, so 0x02 followed by
                        // 0xD3 also gives 72.3.
                        retValue += weight + ",";
                        retValue += ((((((0x00) | (a_Source[10] << 8)) & 0xff00)) | (a_Source[11] & 0xff)) / 10.0) + ",";
                        retValue += ((((((0x00) | (a_Source[12] << 8)) & 0xff00)) | (a_Source[13] & 0xff)) / 10.0) + ",";
                        // 4 인바디 레벨
                        int HCInt = (((((0x00) | (a_Source[14] << 8)) & 0xff00)) | (a_Source[15] & 0xff));
                        // Level: HCInt/256 keeps the high byte, which is multiplied by ten and
                        // then has the low byte added, so bytes 7 and 3 give 7*10+3 = 73. Both
                        // bytes zero give 0.
                        if (0 < HCInt)
                            HCInt = (HCInt / 256) * 10;
                        retValue += (HCInt + (a_Source[15] & 0xff)) + ",";

                        // 41 more high-byte-first words come from bytes 16 to 97: words 16 to 20
                        // are divided by 1000, word 3 by 100 and the rest by 10.
                        for (int i = 0; i < 41; i++) {
                            int wData = (((((0x00) | (a_Source[(i * 2) + 16] << 8)) & 0xff00)) | (a_Source[(i * 2) + 17] & 0xff));
                            if (i == 16 || i == 17 || i == 18 || i == 19
                                    || i == 20) {
                                retValue += (wData / 1000.0) + ",";
                            } else {
                                if (i == 3)
                                    retValue += (wData / 100.0) + ",";
                                else
                                    retValue += (wData / 10.0) + ",";
                            }
                        }

                        try {
                            // Frames longer than 108 bytes append nine raw characters from bytes
                            // 98 to 106 and set NewEquip; shorter frames end the list with "0".
                            if (a_Source.length > 108) {
                                for (int i = 0; i < 9; i++) {
                                    retValue += (char) a_Source[i + 98];
                                }
                                if (!"Y".equals(pref.getString("NewEquip", ""))) {
                                    editor.putString("NewEquip", "Y");
                                    editor.commit();
                                }
                            } else {
                                retValue += "0";
                            }

                            Log.i("DataReceive", retValue);
                        } catch (Exception e) {
                        }
                    }
                    // Pauses the calling thread for half a second before acting on the result.
                    Thread.sleep(500);
                    if (weight > 1) {
                        if (g_pd != null)
                            g_pd.dismiss();
                        // StringTokenizer skips empty fields; only tokens 0 to 4 are mapped, while
                        // ETC keeps the whole list.
                        StringTokenizer stk = new StringTokenizer(retValue, ",");
                        int i = 0;
                        mapParams = new HashMap<String, Object>();
                        while (stk.hasMoreTokens()) {
                            String token = stk.nextToken();
                            switch (i) {
                                case 0:
                                    mapParams.put("height", token);
                                    break;
                                case 1:
                                    mapParams.put("weight", token);
                                    break;
                                case 2:
                                    mapParams.put("pbf", token);
                                    break;
                                case 3:
                                    mapParams.put("smm", token);
                                    break;
                                case 4:
                                    mapParams.put("level", token);
                                    break;
                            }
                            i++;
                        }
                        mapParams.put("ETC", retValue);
                        // A result that differs from the last saved one in any of the five values
                        // plays the finish sound and is uploaded. An identical result reopens the
                        // prompt as a retest when NewEquip is "Y", and is uploaded anyway
                        // otherwise.
                        if (!("" + mapParams.get("weight")).equals(pref
                                .getString("WT", ""))
                                || !("" + mapParams.get("height"))
                                .equals(pref.getString("HT", ""))
                                || !("" + mapParams.get("pbf")).equals(pref
                                .getString("PBF", ""))
                                || !("" + mapParams.get("smm")).equals(pref
                                .getString("SMM", ""))
                                || !("" + mapParams.get("level")).equals(pref
                                .getString("LEVEL", ""))) {
                            PlaySound(1);
                            api_SetJsonToManualInputH20(mapParams);
                        } else {
                            if ("Y".equals(pref.getString("NewEquip", ""))) {
                                ShowMsg(true);
                            } else {
                                api_SetJsonToManualInputH20(mapParams);
                            }
                        }

                    } else {// 몸무게가 1Kg 이하일경우 데이터를 가져오지못하였습니다 메세지 출력
                        if (g_pd != null)
                            g_pd.dismiss();
                        // With NewEquip set the prompt reopens at once; otherwise a no-data dialog
                        // is shown.
                        if ("Y".equals(pref.getString("NewEquip", ""))) {
                            ShowMsg(false);
                        } else {
                            showCustomDialog(getString(R.string.nodata));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (g_pd != null)
                        g_pd.dismiss();
                    showCustomDialog(getString(R.string.nodata));
                }
            }
        } else if (a_Source[4] == 'A' && a_Source[5] == 'C') {       // Assessment
            // Count Measure
            Calendar cal = Calendar.getInstance();
            // Each AC frame is one record, and the reply is always another AC request. The window
            // start defaults to now.
            startYear = cal.get(Calendar.YEAR) - 2000;
            startMonth = cal.get(Calendar.MONTH) + 1;
            startDay = cal.get(Calendar.DAY_OF_MONTH);
            startHour = cal.get(Calendar.HOUR_OF_DAY);
            if (a_Source[6] == 0) { // 날짜 정보가
                // 0이면
                cal.add(Calendar.MINUTE, ((((((0x00) << 8) & 0xff00) | (a_Source[25] << 8) & 0xff00)
                        | (a_Source[26] & 0xff)) - 1) * -1 * 30);
                // The timestamp comes from the remaining count in bytes 25 and 26: a count of 4
                // moves the clock back (4-1)*30 = 90 minutes. The result is written into bytes 6
                // to 10, with minutes rounded down to 0 or 30.
                a_Source[6] = (byte) (cal.get(Calendar.YEAR) - 2000);
                a_Source[7] = (byte) (cal.get(Calendar.MONTH) + 1);
                a_Source[8] = (byte) cal.get(Calendar.DAY_OF_MONTH);
                a_Source[9] = (byte) cal.get(Calendar.HOUR_OF_DAY);
                if (cal.get(Calendar.MINUTE) < 30) {
                    a_Source[10] = 0;
                } else {
                    a_Source[10] = 30;
                }
            }

            int YEAR = a_Source[6] + 2000;
            byte MONTH = a_Source[7];
            byte DAY = a_Source[8];
            byte HOUR = a_Source[9];
            byte MINUTE = a_Source[10];
            // The first record of a sync fixes the expected total. For the scale protocol this is
            // the number of 30-minute slots between its time and now; for the band it is the count
            // in bytes 25 and 26.
            if (date == null || account == 0) {
                date = Calendar.getInstance();
                date.set(YEAR, MONTH - 1, DAY, HOUR, MINUTE);
                account = (int) (((System.currentTimeMillis() - date
                        .getTimeInMillis()) / 1000 / 60) / 30);
                if (newInLab) {
                    account = (((((0x00) << 8) & 0xff00) | (a_Source[25] << 8) & 0xff00) | (a_Source[26] & 0xff));
                }
            }
            // Progress is (records so far + 1) / expected, clamped to 0..100, so the 12th record
            // of 48 shows 25. The message is not updated when the expected count is 0 or less.
            int percent = (int) ((acDataCount + 1) / (double) account * 100);
            if (percent < 0)
                percent = 0;
            else if (percent > 100)
                percent = 100;
            if (account > 0) {
                try {
                    if (g_pd == null) {
                        g_pd = ProgressDialog.show(this, "", "");
                    }
                    g_pd.setMessage(CommonFc.replaceEquip(this, R.string.inlabdatareceive) + " " + percent
                            + getString(R.string.receiveprecess));
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }

            // Steps, kcal and distance are 16-bit values, high byte first; the two times are
            // single signed bytes.
            int Walk = (((((0x00) << 8) & 0xff00) | (a_Source[11] << 8) & 0xff00) | (a_Source[12] & 0xff));
            int Run = (((((0x00) << 8) & 0xff00) | (a_Source[13] << 8) & 0xff00) | (a_Source[14] & 0xff));
            int WalkTime = a_Source[15];
            int RunTime = a_Source[16];
            int WalkKcal = (((((0x00) << 8) & 0xff00) | (a_Source[17] << 8) & 0xff00) | (a_Source[18] & 0xff));
            int RunKcal = (((((0x00) << 8) & 0xff00) | (a_Source[19] << 8) & 0xff00) | (a_Source[20] & 0xff));
            int WalkDistance = (((((0x00) << 8) & 0xff00) | (a_Source[21] << 8) & 0xff00) | (a_Source[22] & 0xff));
            int RunDistance = (((((0x00) << 8) & 0xff00) | (a_Source[23] << 8) & 0xff00) | (a_Source[24] & 0xff));

            JSONObject obj = new JSONObject();
            try {
                obj.put("Year", String.valueOf(YEAR));
                obj.put("Month", String.format("%02d", MONTH));
                obj.put("Day", String.format("%02d", DAY));
                obj.put("Time", String.format("%02d", HOUR));
                obj.put("Minute", String.format("%02d", MINUTE));
                obj.put("Walk", String.valueOf(Walk));
                obj.put("Run", String.valueOf(Run));
                obj.put("WalkTime", String.valueOf(WalkTime));
                obj.put("RunTime", String.valueOf(RunTime));
                obj.put("WalkKcal", String.valueOf(WalkKcal));
                obj.put("RunKcal", String.valueOf(RunKcal));
                obj.put("WalkDistance", String.valueOf(WalkDistance));
                obj.put("RunDistance", String.valueOf(RunDistance));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Records with a year before 2013, a month outside 1-12 or a day outside 1-31 are
            // dropped. Only records with a year after 2013 and at least one step are added.
            if (YEAR < 2013 || (MONTH < 1 || MONTH > 12)
                    || (DAY < 1 || DAY > 31)) {
                obj = null;
            }

            if (obj != null && YEAR > 2013 && (Walk + Run > 0)) {
                if (objJsonArray == null)
                    objJsonArray = new JSONArray();
                objJsonArray.put(obj);
            }

            acDataCount++;

            SDK_fncSendCommand((byte) 'A', (byte) 'C', null);
        } else if (a_Source[4] == 'A' && a_Source[5] == 'E') { // 앱Data수신
            // Daily totals: the date comes from bytes 6 to 9, and all eight values are 16-bit,
            // high byte first.
            startYear = a_Source[6] + 2000;
            startMonth = a_Source[7];
            startDay = a_Source[8];
            startHour = a_Source[9];
            updateSyncMsg("");

            int Walk = ((((0x00) << 8) & 0xff00) | (a_Source[10] << 8) & 0xff00) | (a_Source[11] & 0xff);
            int Run = ((((0x00) << 8) & 0xff00) | (a_Source[12] << 8) & 0xff00) | (a_Source[13] & 0xff);
            int WalkTime = ((((0x00) << 8) & 0xff00) | (a_Source[14] << 8) & 0xff00) | (a_Source[15] & 0xff);
            int RunTime = ((((0x00) << 8) & 0xff00) | (a_Source[16] << 8) & 0xff00) | (a_Source[17] & 0xff);
            int WalkKcal = ((((0x00) << 8) & 0xff00) | (a_Source[18] << 8) & 0xff00) | (a_Source[19] & 0xff);
            int RunKcal = ((((0x00) << 8) & 0xff00) | (a_Source[20] << 8) & 0xff00) | (a_Source[21] & 0xff);
            int WalkDistance = ((((0x00) << 8) & 0xff00) | (a_Source[22] << 8) & 0xff00) | (a_Source[23] & 0xff);
            int RunDistance = ((((0x00) << 8) & 0xff00) | (a_Source[24] << 8) & 0xff00) | (a_Source[25] & 0xff);
            int TotalStep = Walk + Run;
            int TotalKcal = WalkKcal + RunKcal;
            // Distances are divided by 1000 for the km field: 1500 and 2500 give 4.0.
            double TotalDistance = (double) (WalkDistance + RunDistance) / 1000.0;
            String totalhour, unwalkHour, walkingHour, runHour;
            int totalMinute = WalkTime + RunTime;
            // Inactive time is the rest of a 1440-minute day.
            int totalUnwalkMinute = 1440 - (WalkTime + RunTime);

            // Durations under an hour show minutes only; longer ones show hours and minutes, so
            // 135 gives 2 hours and 15 minutes.
            if (RunTime < 60) {
                runHour = RunTime + getString(R.string.UnitMinute);
            } else {
                runHour = (RunTime / 60) + getString(R.string.sports_hour) + " "
                        + (RunTime - ((RunTime / 60) * 60)) + getString(R.string.UnitMinute);
            }

            if (WalkTime < 60) {
                walkingHour = WalkTime + getString(R.string.UnitMinute);
            } else {
                walkingHour = (WalkTime / 60) + getString(R.string.sports_hour) + " "
                        + (WalkTime - ((WalkTime / 60) * 60)) + getString(R.string.UnitMinute);
            }

            if (totalUnwalkMinute < 60) {
                unwalkHour = totalUnwalkMinute + getString(R.string.UnitMinute);
            } else {
                unwalkHour = (totalUnwalkMinute / 60) + getString(R.string.sports_hour) + " "
                        + (totalUnwalkMinute - ((totalUnwalkMinute / 60) * 60)) + getString(R.string.UnitMinute);
            }
            if (totalMinute < 60) {
                totalhour = totalMinute + getString(R.string.UnitMinute);
            } else {
                totalhour = (totalMinute / 60) + getString(R.string.sports_hour) + " "
                        + (totalMinute - ((totalMinute / 60) * 60)) + getString(R.string.UnitMinute);
            }


            // The step goal defaults to 10000 when empty. slider is the percentage reached, so
            // 7500 steps against 10000 give 75.0.
            String strTarget = NemoPreferManager.getMyWalk(getBaseContext())
                    .toString();
            if (strTarget == null || strTarget.isEmpty())
                strTarget = "10000";

            int nTarget = Integer.parseInt(strTarget);
            double slider = (Double.valueOf(TotalStep) / Double.valueOf(nTarget)) * 100;
            // One decimal place; each formatted value then has any comma replaced by a point.
            DecimalFormat df = new DecimalFormat("#.#");

            Bundle bundle = new Bundle();
            bundle.putString("totalStep", String.valueOf(TotalStep));
            bundle.putString("totalKal", String.valueOf(TotalKcal));
            bundle.putString("totalKm", String.valueOf(df.format(TotalDistance)).replace(',', '.'));
            bundle.putString("totalHour", totalhour);
            bundle.putString("totalUnHour", unwalkHour);
            bundle.putString("walkingHour", walkingHour);
            bundle.putString("runHour", runHour);
            bundle.putString("slider", String.valueOf(slider));
            // inlabData repeats the bundle values, the end date and the walk and run splits as one
            // comma list.
            bundle.putString("inlabData", String.valueOf(TotalStep) + ","
                    + TotalKcal + "," + df.format(TotalDistance).replace(',', '.')
                    + "," + totalhour + "," + unwalkHour
                    + "," + walkingHour + ","
                    + runHour + "," + String.valueOf(slider) + ","
                    + CommonFc.endDate() + "," + Walk + ","
                    + Run + "," + WalkKcal + ","
                    + RunKcal + ","
                    + df.format(((double) WalkDistance / 1000.0)).replace(',', '.') + ","
                    + df.format(((double) RunDistance / 1000.0)).replace(',', '.') + "");
            bundle.putString("target", String.valueOf(nTarget));

            DataCenter.getInstance().setMyInLabInfo(getBaseContext(), bundle);

            callWalkUpdate(bundle);

            // The daily total joins the record array with Minute "-1". Unlike AC records, it is
            // added even with zero steps.
            JSONObject obj = new JSONObject();
            try {
                obj.put("Year", String.valueOf(startYear));
                obj.put("Month", String.format("%02d", startMonth));
                obj.put("Day", String.format("%02d", startDay));
                obj.put("Time", String.format("%02d", startHour));
                obj.put("Minute", String.format("%02d", -1));
                obj.put("Walk", String.valueOf(Walk));
                obj.put("Run", String.valueOf(Run));
                obj.put("WalkTime", String.valueOf(WalkTime));
                obj.put("RunTime", String.valueOf(RunTime));
                obj.put("WalkKcal", String.valueOf(WalkKcal));
                obj.put("RunKcal", String.valueOf(RunKcal));
                obj.put("WalkDistance", String.valueOf(WalkDistance));
                obj.put("RunDistance", String.valueOf(RunDistance));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (startYear < 2013 || (startMonth < 1 || startMonth > 12)
                    || (startDay < 1 || startDay > 31)) {
                obj = null;
            }

            if (obj != null && startYear > 2013) {
                if (objJsonArray == null)
                    objJsonArray = new JSONArray();
                objJsonArray.put(obj);
            }

            // The count is raised before showDeviceData so the upload runs, and the sync state is
            // cleared afterwards.
            acDataCount++;

            showDeviceData(a_Source, objJsonArray);
            objJsonArray = null;
            acDataCount = 0;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            // Band devices get their settings rewritten before the link drops. Preferences are
            // parsed into the setting fields and sent as SS, and the SS reply disconnects. The
            // times must be "HH:MM" or Integer.parseInt throws.
            if (newInLab && (SubName.equals("InBodyBand") || SubName.equals("InLab3"))) {
                String useValue = getInBodyBandSettingUse();
                String settingValue = getInBodyBandSettingValue();
                String[] use = useValue.split(";");
                String[] setting = settingValue.split(";");

                m_bInBodyBandWalk = "true".equals(use[0]) ? true : false;
                m_bInBodyBandGoal = "true".equals(use[1]) ? true : false;
                m_bInBodyBandAlarm = "true".equals(use[2]) ? true : false;

                String[] start = setting[0].split(":");
                m_nInBodyBnadStartHour = Integer.parseInt(start[0]);
                m_nInBodyBnadStartMin = Integer.parseInt(start[1]);

                String[] end = setting[1].split(":");
                m_nInBodyBnadEndHour = Integer.parseInt(end[0]);
                m_nInBodyBnadEndMin = Integer.parseInt(end[1]);

                m_nInBodyBandInterval = Integer.parseInt(setting[2]);
                m_nInBodyBandGoal = Integer.parseInt(setting[3]);

                String[] alarm = setting[4].split(":");
                m_nInBodyBnadAlarmHour = Integer.parseInt(alarm[0]);
                m_nInBodyBnadAlarmMin = Integer.parseInt(alarm[1]);

                SendSetupNCall((byte) 'S', (byte) 'S');
                return;
            }

            BTDisConnect();
        } else if (a_Source[4] == 'S' && a_Source[5] == 'S') {
            // The settings reply ends the session.
            BTDisConnect();
        } else if (a_Source[4] == 'A' && a_Source[5] == 'S') { // Assessment
            // Sleep Start
            // 수면정보 넘어옴
            if (a_Source.length == 8) {
                // An 8-byte AS carries no sleep record; the sync moves on to AC counts.
                SDK_fncSendCommand((byte) 'A', (byte) 'C', null);
                return;
            }

            // When byte 6 exceeds 99, 100 is taken off every payload byte, so 103 becomes 3.
            if ((a_Source[6] & 0xFF) > 99) {
                for (int i = 6; i < a_nDataLen; i++)
                    a_Source[i] = (byte) ((a_Source[i] & 0xff) - 100);
            }

            Calendar date = Calendar.getInstance();
            // Sleep start comes from bytes 11 to 15: year since 2000, month, day, hour and minute.
            date.set(a_Source[11] + 2000, a_Source[12] - 1, a_Source[13], a_Source[14], a_Source[15]);

            if (!"".equals(Sleep)) {
                // A start less than an hour after the previous wake time opens a new entry under
                // PrevSleep's date; any other start opens one under its own date and updates
                // PrevSleep.
                if (PrevAwake != null && ((date.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000) < 60 * 60
                        && ((date.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000) > 0) {
                    Sleep = String.format("%s;%s,%02d%02d", Sleep, PrevSleep, a_Source[14], a_Source[15]);
                } else {
                    Sleep = String.format("%s;%04d%02d%02d,%02d%02d", Sleep, a_Source[11] + 2000,
                            a_Source[12], a_Source[13], a_Source[14], a_Source[15]);
                    PrevSleep = String.format("%04d%02d%02d", a_Source[11] + 2000, a_Source[12], a_Source[13]);
                }
            } else {
                Sleep = String.format("%04d%02d%02d,%02d%02d", a_Source[11] + 2000, a_Source[12], a_Source[13],
                        a_Source[14], a_Source[15]);
                PrevSleep = String.format("%04d%02d%02d", a_Source[11] + 2000, a_Source[12], a_Source[13]);
            }

            // Byte 6 counts four-byte groups from byte 16, each appended as two HHmm times, and
            // the loop stays within the data length.
            for (int i = 0; i < a_Source[6] && i * 4 + 19 < a_nDataLen && i * 4 + 19 < a_Source.length; i++) {
                Sleep = String.format("%s,%02d%02d,%02d%02d", Sleep, a_Source[i * 4 + 16],
                        a_Source[i * 4 + 17], a_Source[i * 4 + 18], a_Source[i * 4 + 19]);
            }

            date.set(Calendar.HOUR_OF_DAY, a_Source[7]);
            date.set(Calendar.MINUTE, a_Source[8]);
            // The wake time comes from bytes 7 and 8. If it is earlier in the day than the start,
            // as 06:40 after 23:10 is, it moves to the next day.
            if ((a_Source[7] << 8 | a_Source[8]) < (a_Source[14] << 8 | a_Source[15])) {
                date.add(Calendar.HOUR_OF_DAY, 24);
                Log.i("SleepData", Sleep);
            }
            PrevAwake = date;
            Sleep = String.format("%s,%02d%02d", Sleep, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));

            // Asks for the next sleep record.
            SDK_fncSendCommand((byte) 'A', (byte) 'S', null);
        }
    }

    /**
     * Clears any pending setup and the progress dialog. A pairing-only run reports the failure,
     * with a separate message for the band sub name.
     */
    @Override
    public void Evt_Disconnected() {
        InBodyBandCommand = "";
        if (g_pd != null)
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
     * SDK log levels drive the UI. 101 and 102 report connection failures, and 108 does too
     * outside pairing runs. 110 asks for chart data. 111 confirms a pairing run or else asks for
     * chart data. -1 with source "133" and buffer "0" shows a failure dialog outside pairing runs.
     * Other levels do nothing.
     */
    @Override
    public void Evt_SetLog(String source, String buffer, int nLogLevel) {
        if (nLogLevel == 101) {
            if (g_pd != null)
                g_pd.dismiss();
            if ("InBodyBand".equals(SubName))
                callMessage(getString(R.string.connect_fail2inbodyband));
            else
                callMessage(getString(R.string.connect_fail2));
        } else if (nLogLevel == 102) {
            if (g_pd != null)
                g_pd.dismiss();
            if ("InBodyBand".equals(SubName))
                callMessage(getString(R.string.connect_fail3inbodyband));
            else
                callMessage(getString(R.string.connect_fail3));
        } else if (nLogLevel == 108 && !"y".equals(m_strRetry)) {// 인바디 연결
            // 실패.
            if ("InBodyBand".equals(SubName))
                callMessage(getString(R.string.connect_fail2inbodyband));
            else
                inbodyConnectFail();
        } else if (nLogLevel == 110) {
            if (g_pd != null)
                g_pd.dismiss();
            callChartData();
        } else if (nLogLevel == 111) {
            if (g_pd != null)
                g_pd.dismiss();
            if ("y".equals(m_strRetry)) {
                if (g_pd != null) {
                    g_pd.dismiss();
                }
                callMessage(getString(R.string.connectedInBodyBand));
            } else
                callChartData();
        } else if (nLogLevel == -1 && source.equals("133") && buffer.equals("0") && !"y".equals(m_strRetry)) {// 메인에서 연결 실패
            // 또는 테스트 화면에서
            // 연결 실패
            if (g_pd != null)
                g_pd.dismiss();
            if ("InBodyBand".equals(SubName))
                showCustomDialogDealy(getString(R.string.connect_fail2inbodyband_inbodytest));
            else
                showCustomDialogDealy(getString(R.string.connect_fail2));
        }
    }
}
