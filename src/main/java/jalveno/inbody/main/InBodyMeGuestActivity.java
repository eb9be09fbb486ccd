/*
 * Collects a height, weight, age and gender profile for the user or for a guest, validates it, and
 * runs a body-composition measurement in one of two ways: through the inherited link calls
 * (SDK_Connect, SDK_fncSendCommand) with replies parsed in Evt_SendFrame, or through the watch Sdk
 * and the callbacks registered in onResume. Evt_SendFrame dispatches on the two code bytes at
 * offsets 4 and 5. AK sends the profile, AI and short HC/HR frames lead to the start prompt, a
 * longer HC/HR frame carries the measurement that becomes mapParams, and AC, AS and AE frames
 * build activity records and a sleep string. Results go to the server through InbodyMainUrl, and
 * personal results that fail to upload are kept offline. A saved result sets MODE ME or GUEST on
 * the activity result and finishes the screen 1.5 s later. The static fields newInLab, SubName,
 * DEVICE_NAME, InBodyBandCommand, SendServer and g_pd carry connection state between calls, and
 * SendServer makes BTDisConnect wait while an upload runs.
 */
package jalveno.inbody.main;

import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.base.bluetooth.common.Common;
import jalveno.base.bluetooth.common.Commucation;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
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
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.WatchConnectDialog;
import jalveno.base.utils.ClsLog;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.exercise.ui.offline.OfflineSportsPrefer;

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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.CallbackBluetoothStatus;
import com.jalvero.blesdk.newland.CallbackInBodyTestComplete;
import com.jalvero.blesdk.newland.CallbackWatch;
import com.jalvero.blesdk.newland.CallbackWatchStartCheckFunctionStatus;
import com.jalvero.blesdk.newland.Sdk;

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
 * Extends CommBaseActivity and overrides its Evt_SendFrame, Evt_SetLog, Evt_Connected,
 * Evt_Disconnected and CheckWatchBluetooth hooks; the SDK_* link calls and flags used below are
 * inherited from it.
 */
@SuppressLint("NewApi")
public class InBodyMeGuestActivity extends CommBaseActivity {

    /**
     * Assigned twice in onCreate, both times to this activity; used as the context for strings,
     * dialogs, toasts and network calls.
     */
    private Context mContext;
    /**
     * etFeet and etInch are shown instead of etMeHeight when the stored height unit is not
     * centimetres; initialize decides which set is visible.
     */
    private EditText etMeHeight, etMeWeight, etFeet, etInch;
    private TextView tvMale, tvFemale, tvCm, tvKg;
    /**
     * Guest inputs are never persisted; when one of etFeetGu or etInchGu is empty, its hint text
     * stands in for the missing value.
     */
    private EditText etGuestAge, etGuestHeight, etGuestWeight, et_guest_name, etFeetGu, etInchGu;
    private TextView tvGuestCm, tvGuestKg, tvGuestAgeWarn, tvDescription1, tvDescription2;
    /**
     * layoutMe and layoutGuest are swapped by onClickMe and onClickGuest; layoutPage holds the
     * page dots built by addPageNumber.
     */
    private LinearLayout layoutMe, layoutGuest, llHeightInch, llHeightInchGu, layoutPage;
    private RelativeLayout layoutConnectInBody;
    /**
     * reconnect and retry come from intent extras; onResume reconnects once when reconnect is "y"
     * and then blanks it so later resumes do not reconnect again.
     */
    private String reconnect, retry, strDateTimes;
    /**
     * Each validation pass first hides these warnings, so only the latest failing field stays
     * visible.
     */
    private TextView tvMeHeightWarn, tvMeWeightWarn, tvGuestHeightWarn, tvGuestWeightWarn, tv_hyperlink;

    /**
     * Static, so it keeps its value across instances; true when a stored InBody type exists. It
     * selects the start and finish sound clips, SubName as the link device name, AS instead of AC
     * when a sync starts, the little-endian result layout, and the upload wait in BTDisConnect.
     */
    public static boolean newInLab;
    /**
     * Both onResume and connectInBodyH20 set this to "InBodyH20" before connecting; it is the
     * device name used when newInLab is false.
     */
    public static String DEVICE_NAME = "";
    /**
     * Cleared by sendMessage, sendMessageFromMain and Evt_Disconnected. When it equals "SS", the
     * next AK frame sends the band settings instead of the profile, and ConnectDisconnect shows
     * the pairing dialog.
     */
    protected static String InBodyBandCommand = "";
    /**
     * Either "" or "InBodyBand" as set here. It becomes the device name for newInLab links and
     * selects the band variants of the profile command and the failure messages.
     */
    public static String SubName = "";
    /**
     * Upload state: 0 idle, 1 uploaded, 2 uploading, −1 failed.
     */
    private static int SendServer;

    /**
     * Counts AC and AE records received in the current sync. It is reset on AK and after AE, and
     * showDeviceData uploads only when it is above zero.
     */
    private int acDataCount = 0;
    /**
     * One shared progress dialog. Most paths dismiss the previous one before showing another, and
     * SetProgress styles it after it is shown.
     */
    public static ProgressDialog g_pd;
    /**
     * While true, onResume shows the "advice updated" notice 300 ms after resuming; confirming
     * that notice clears the flag.
     */
    public static boolean isShowPopupBySaveAndUpdate;

    /**
     * Whole-number age string. onCreate and setMyProfile default it to "1", and setProfile
     * defaults it to "30"; it is parsed as a double before each command, so "34" gives 34.
     */
    private String age;
    private String gender;
    private String name;

    /**
     * The "InBody" preferences hold the last uploaded HT, WT, PBF, SMM and LEVEL values and the
     * NewEquip flag. Evt_SendFrame compares new results against them to detect a repeated reading.
     */
    public SharedPreferences pref;
    /**
     * Only one player is kept. PlaySound and the watch callbacks stop and release the old one
     * before creating the next, and ShowMsgDelay skips prompts while it is playing.
     */
    public MediaPlayer background;
    public SharedPreferences.Editor editor;
    private RelativeLayout rl_test_inform;
    private ImageView iv_watch_help, iv_watch_back, iv_watch_next;
    private LinearLayout ll_Tab;
    /**
     * One dot per guide page. It stays null when addPageNumber is given a count of 1 or less, and
     * setPageNumber then does nothing.
     */
    private ImageView[] imgPage;
    /**
     * Current guide page, from 0 to 3. Back and next wrap at both ends.
     */
    private int m_nPageNumber;
    private String m_strInBodyType;

    private CustomPopupDialog popup;
    /**
     * Start time of the first AC record in a sync. AK resets it to null so the next AC frame
     * recomputes account.
     */
    private Calendar date = null;
    /**
     * "y" marks a pairing-only connection: AI, short HC/HR and event 111 report success through
     * callMessage and disconnect instead of measuring.
     */
    private String m_strRetry = "";
    /**
     * Set to true only by sendMessageFromMain. It keeps handler callbacks alive in onStop, hides
     * the pairing progress dialog in sendMessageFunc, and sends results to callAutoMessage.
     */
    private boolean m_bFromMain = false;
    private ImageView iv_help;

    /**
     * SendWaitInBody resends its command once per second only while this is true.
     */
    private boolean isWaitInBody = false;
    public boolean m_bHomeSetup = false;
    public boolean isResponse = false;
    public final int REFRESH_CHART = 99;

    /**
     * Created on the UI thread with the activity, so the 200 ms delayed watch test start posted
     * from the Bluetooth status callback runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onStop() {
        // Pending runnables on handler (the delayed connect tap, disconnect waits, polling) are
        // dropped unless the connection was started from main. The offline uploader then pushes
        // any stored results.
        super.onStop();
        if (!m_bFromMain) {
            handler.removeCallbacksAndMessages(null);
        }
        new OfflineInBodyUploader(InBodyMeGuestActivity.this).start();

        isScreen = false;
        isStop = true;
    }

    @Override
    protected void onResume() {
        // Reset before any reconnect so sendMessage below always targets "InBodyH20".
        DEVICE_NAME = "InBodyH20";
        // Derives newInLab and SubName from the stored InBody type exactly as connectInBodyH20
        // does, then reconnects with the retry flag from the intent.
        if (reconnect != null && reconnect.equals("y")) {
            reconnect = "";
            if (NemoPreferManager.getInBodyType(this).isEmpty()){
                newInLab = false;
                SubName = "";
            }else{
                newInLab = true;
                SubName = "InBodyBand";
            }
            sendMessage(DEVICE_NAME, retry);
        }

        // The 300 ms delay lets the activity window come up before the notice is shown;
        // showDialogBySaveAndUpdate returns at once unless the static flag is set.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        showDialogBySaveAndUpdate();
                    }
                },
                300);

        // Watch callbacks are re-registered on every resume so the Sdk reports to this instance;
        // band and H20 links report through Evt_SendFrame instead.
        if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
            Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
            Sdk.setCallbackInBodyTestComplete(mCallbackInBodyTestComplete);
            Sdk.setCallbackWatchStartCheckFunctionStatus(mCallbackWatchStartCheckFunctionStatus);
            Sdk.setCallbackWatch(mCallbackWatch);
        }
        super.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        mContext = InBodyMeGuestActivity.this;
        // Runs before super.onCreate and reads newInLab as left by the previous connection in this
        // process, so the clip matches the last device used until sendMessage reloads it.
        background = newInLab ? MediaPlayer.create(this, R.raw.start) : MediaPlayer.create(this, R.raw.last);
        pref = this.getSharedPreferences("InBody", Activity.MODE_PRIVATE);
        editor = pref.edit();
        super.onCreate(savedInstanceState);

        // A stored height replaces the 175 default only when it is above 100; a stored value that
        // is not a number makes Double.valueOf throw here.
        if (NemoPreferManager.getMyHeight(InBodyMeGuestActivity.this) != null && NemoPreferManager.getMyHeight(InBodyMeGuestActivity.this) != "" && !"".equals(NemoPreferManager.getMyHeight(InBodyMeGuestActivity.this)) &&
                Double.valueOf(NemoPreferManager.getMyHeight(getBaseContext())) > 100) {
            height = Double.valueOf(NemoPreferManager.getMyHeight(InBodyMeGuestActivity.this));
        }

        // Without a stored age, "1" is used so the later Double.parseDouble(age) calls still have
        // a number.
        if (NemoPreferManager.getMyAge(InBodyMeGuestActivity.this) != null && NemoPreferManager.getMyAge(InBodyMeGuestActivity.this) != "" && !"".equals(NemoPreferManager.getMyAge(InBodyMeGuestActivity.this))) {
            age = NemoPreferManager.getMyAge(InBodyMeGuestActivity.this);
        } else {
            age = "1";
        }

        // gender stays null when none is stored; "F".equals(null) is false, so the profile JSON
        // later codes it as 1.
        if (NemoPreferManager.getMyGender(InBodyMeGuestActivity.this) != null && NemoPreferManager.getMyGender(InBodyMeGuestActivity.this) != "" && !"".equals(NemoPreferManager.getMyGender(InBodyMeGuestActivity.this))) {
            gender = NemoPreferManager.getMyGender(InBodyMeGuestActivity.this);
        }

        setContentView(R.layout.inbody_me_guest_activity);

        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.body_photo_diary_12); // 页面标题

        ((ImageView) findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(new View.OnClickListener() { //头部返回键
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContext = this;
        AppTracking.track(mContext, "InBody", "页面浏览", "InBody", "我");

        // Extras read here: reconnect and retry for onResume, Datetimes, and ConnectInBody, which
        // triggers checkConnect below.
        Intent intent = getIntent();
        reconnect = intent.getStringExtra("reconnect");
        retry = intent.getStringExtra("retry");
        strDateTimes = intent.getStringExtra("Datetimes");
        boolean isConnectInbody = intent.getBooleanExtra("ConnectInBody", false);

        // Falls back to the localized kg label when no weight unit is stored.
        m_strUnitWeight = NemoPreferManager.getUnitWeight(InBodyMeGuestActivity.this);
        if (m_strUnitWeight == null || m_strUnitWeight.isEmpty()) {
            m_strUnitWeight = mContext.getString(R.string.settingsUnitKg);
        }

        // Only "cn" is kept; null or any other language becomes "en".
        m_strLang = NemoPreferManager.getLanguage(InBodyMeGuestActivity.this);
        if (m_strLang != null && "cn".equals(m_strLang)) {
            m_strLang = "cn";
        } else {
            m_strLang = "en";
        }

        //Tab有隐藏的动作 因此提出来
        ll_Tab = (LinearLayout) findViewById(R.id.ll_Tab);

        layoutMe = (LinearLayout) findViewById(R.id.layoutMe);
        layoutGuest = (LinearLayout) findViewById(R.id.layoutGuest);

        etMeHeight = (EditText) findViewById(R.id.etMeHeight);//身高
        llHeightInch = (LinearLayout) findViewById(R.id.llHeightInch);
        etFeet = (EditText) findViewById(R.id.etFeet);
        etInch = (EditText) findViewById(R.id.etInch);
        etMeWeight = (EditText) findViewById(R.id.etMeWeight);//weight
        tvMale = (TextView) findViewById(R.id.tvMale);
        tvFemale = (TextView) findViewById(R.id.tvFemale);
        // Male is the default selection; onClick keeps the two gender views exclusive.
        tvMale.setSelected(true);//默认 男
        et_guest_name = (EditText) findViewById(R.id.et_guest_name);
        etGuestAge = (EditText) findViewById(R.id.etGuestAge);
        etGuestHeight = (EditText) findViewById(R.id.etGuestHeight);//访客height
        llHeightInchGu = (LinearLayout) findViewById(R.id.llHeightInchGu);
        etFeetGu = (EditText) findViewById(R.id.etFeetGu);
        etInchGu = (EditText) findViewById(R.id.etInchGu);
        etGuestWeight = (EditText) findViewById(R.id.etGuestWeight);

        tvCm = (TextView) findViewById(R.id.tvCm);
        tvKg = (TextView) findViewById(R.id.tvKg);
        tvGuestCm = (TextView) findViewById(R.id.tvGuestCm);
        tvGuestKg = (TextView) findViewById(R.id.tvGuestKg);
        tv_hyperlink = (TextView) findViewById(R.id.tv_hyperlink);

        tvMeHeightWarn = (TextView) findViewById(R.id.tvMeHeightWarn);//身高提示
        tvMeWeightWarn = (TextView) findViewById(R.id.tvMeWeightWarn);//体重提示
        tvGuestHeightWarn = (TextView) findViewById(R.id.tvGuestHeightWarn);
        tvGuestWeightWarn = (TextView) findViewById(R.id.tvGuestWeightWarn);
        tvGuestAgeWarn = (TextView) findViewById(R.id.tvGuestAgeWarn);
        iv_help = (ImageView) findViewById(R.id.iv_help);
        rl_test_inform = (RelativeLayout) findViewById(R.id.rl_test_inform);
        iv_watch_help = (ImageView) findViewById(R.id.iv_watch_help);
        iv_watch_back = (ImageView) findViewById(R.id.iv_watch_back);
        iv_watch_next = (ImageView) findViewById(R.id.iv_watch_next);
        layoutPage = (LinearLayout) findViewById(R.id.layoutPage);
        tvDescription1 = (TextView) findViewById(R.id.tvDescription1);
        tvDescription2 = (TextView) findViewById(R.id.tvDescription2);

        // Read before initWatchInformView, which checks it to decide whether the guide starts
        // rotating.
        m_strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());

        initWatchInformView();

        // An empty or null type is treated like "InBodyBand": the band picture is shown and the
        // watch guide is hidden.
        if ("InBodyBand".equals(m_strInBodyType) || "".equals(m_strInBodyType) || m_strInBodyType == null) {
            iv_help.setBackgroundResource(R.drawable.image_band_measure);
            rl_test_inform.setVisibility(View.GONE);
        }

        if ("InBodyWatch".equals(m_strInBodyType)) {
            iv_help.setBackgroundResource(R.drawable.image_watch_measure);
            rl_test_inform.setVisibility(View.VISIBLE);
        }

        // Html.fromHtml with the <u> tag underlines the link text.
        tv_hyperlink.setText(Html.fromHtml("<u>" + getString(R.string.str_see_more_instruction) + "</u>"));

        // Opens a type-dependent video page through ACTION_VIEW; the watch type gets its own page.
        tv_hyperlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String watchVideoUrl = "https://www.youtube.com/watch?v=Y8huIQkTTJY";
                if ("InBodyWatch".equals(m_strInBodyType)) {
                    watchVideoUrl = "http://video.example/health/2019011201.html";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(watchVideoUrl));
                startActivity(intent);
            }
        });

        // Fills the height and weight inputs from the stored profile and picks cm or ft/in and kg
        // or lb modes for both tabs.
        initialize();

        // permitAll lifts the StrictMode thread checks, so network and disk calls made on the main
        // thread are not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The ConnectInBody extra makes checkConnect post a tap on the connect layout 500 ms
        // later.
        if (isConnectInbody) {
            checkConnect();
        }
        // Tracking failures are caught and only logged, so they cannot abort onCreate.
        try {
            ClsLog.sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }

        // 获取传入的会员信息
        initViewWithMemberInfo(intent);
    }


    /**
     * Setting m_bIsStopChangeImage makes any guide timer still pending return without changing the
     * page after the activity finishes.
     */
    @Override
    public void finish() {
        m_bIsStopChangeImage = true;
        super.finish();
    }

    /**
     * Wires the back and next arrows, builds four page dots, selects page 0 and, for the watch
     * type only, starts the 4 s auto-advance and sets the description texts.
     */
    private void initWatchInformView() {

        iv_watch_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickWatchInformBack();
            }
        });

        iv_watch_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickWatchInformNext(false);
            }
        });

        addPageNumber(4);
        m_nPageNumber = 0;
        setPageNumber(m_nPageNumber);

        if ("InBodyWatch".equals(m_strInBodyType)) {
            changeImageFromTimer();
            tvDescription1.setText(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_inbody_starting_inbody_test2));
            tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_1));
        }
    }

    /**
     * Time of the last page change, used by clickWatchInformNext to ignore stale timer callbacks.
     */
    private long m_lImageChangeTime = 0;
    private int m_nImageChangeInterval = 4000;
    private boolean m_bIsStopChangeImage = false;

    /**
     * Every page change posts a fresh timer, so several can be pending after manual taps;
     * clickWatchInformNext discards those that fire too soon after the latest change.
     */
    private void changeImageFromTimer() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clickWatchInformNext(true);
            }
        }, m_nImageChangeInterval);
    }

    /**
     * Dot size is 10 dp converted to pixels and then halved. At a density of 2.0, 10 dp gives 20
     * px, so each dot is 10 px wide with 5 px margins on each side.
     */
    private void addPageNumber(int nCount) {
        layoutPage.removeAllViews();
        if (nCount > 1) {
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) / 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp, dp);
            params.setMargins(dp / 2, 0, dp / 2, 0);

            imgPage = new ImageView[nCount];
            for (int i = 0; i < imgPage.length; i++) {
                imgPage[i] = new ImageView(mContext);
                imgPage[i].setLayoutParams(params);
                imgPage[i].setImageResource(R.drawable.selector_watch_test_inform_view_page);
                imgPage[i].setAdjustViewBounds(true);
                layoutPage.addView(imgPage[i]);
            }
        }
    }

    /**
     * nSelectPage must index imgPage; with the four dots built here that is 0 to 3.
     */
    private void setPageNumber(int nSelectPage) {
        if (imgPage != null) {
            for (int i = 0; i < imgPage.length; i++) {
                imgPage[i].setSelected(false);
            }
            imgPage[nSelectPage].setSelected(true);
        }
    }

    /**
     * Moving back from page 0 wraps to 3. The change time is recorded and a new timer started so
     * auto-advance waits a full interval.
     */
    private void clickWatchInformBack() {
        m_nPageNumber--;
        if (m_nPageNumber < 0) {
            m_nPageNumber = 3;
        }
        setPageNumber(m_nPageNumber);
        setWatchInformImageAndText(m_nPageNumber);
        m_lImageChangeTime = System.currentTimeMillis();
        changeImageFromTimer();
    }

    /**
     * Manual taps always advance; timer calls are filtered first.
     */
    private void clickWatchInformNext(boolean isTimerCall) {
        if (isTimerCall) {
            // A timer passes only if at least 3900 ms have passed since the last change. A timer
            // posted by a change at t=0 fires near 4000 and passes; an older one firing 1500 ms
            // after a tap is dropped.
            if (System.currentTimeMillis() - m_lImageChangeTime < m_nImageChangeInterval - 100) {
                return;
            }
            if (m_bIsStopChangeImage) {
                return;
            }
        }

        // Moving forward from page 3 wraps to 0.
        m_nPageNumber++;
        if (m_nPageNumber > 3) {
            m_nPageNumber = 0;
        }
        setPageNumber(m_nPageNumber);
        setWatchInformImageAndText(m_nPageNumber);
        m_lImageChangeTime = System.currentTimeMillis();
        changeImageFromTimer();
    }

    /**
     * Each page pairs a posture image with its comment; values outside 0 to 3 leave both
     * unchanged.
     */
    private void setWatchInformImageAndText(int nPage) {
        switch (nPage) {
            case 0:
                iv_watch_help.setBackgroundResource(R.drawable.image_watch_measure_1);
                tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_1));
                break;
            case 1:
                iv_watch_help.setBackgroundResource(R.drawable.image_watch_measure_2);
                tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_2));
                break;
            case 2:
                iv_watch_help.setBackgroundResource(R.drawable.image_watch_measure_3);
                tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_3));
                break;
            case 3:
                iv_watch_help.setBackgroundResource(R.drawable.image_watch_measure_4);
                tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_4));
                break;
        }
    }


    /**
     * The 500 ms delay leaves time for the layout to be ready before the click is simulated.
     */
    public void checkConnect() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                layoutConnectInBody.performClick();
            }
        }, 500);

    }

    private String m_strUnitWeight;
    private String m_strLang;
    /**
     * Shared by delayed connects, disconnect waits and polling loops; onStop and BTDisConnectDealy
     * remove all of its callbacks at once.
     */
    private final Handler handler = new Handler();

    private void initialize() {
        String meHeight = NemoPreferManager.getMyHeight(mContext);
        // A missing height becomes "0", and commas become dots so parsing also works with values
        // stored under decimal-comma locales.
        if (meHeight == null || "".equals(meHeight)) {
            meHeight = "0";
        }
        meHeight = meHeight.replaceAll(",", ".");

        // Centimetre mode applies when the stored height unit equals the localized cm label or the
        // literal "cm"; any other value switches both the personal and guest height inputs to
        // ft/in.
        if (NemoPreferManager.getUnitHeight(InBodyMeGuestActivity.this) != null && (mContext.getString(R.string.settingsUnitCm).equals(NemoPreferManager.getUnitHeight(InBodyMeGuestActivity.this)) || "cm".equals(NemoPreferManager.getUnitHeight(InBodyMeGuestActivity.this)))) {
            double dbCm = Double.parseDouble(meHeight);
            // Formatted with CommonFc.df, with any comma turned into a dot.
            etMeHeight.setText(CommonFc.df.format(dbCm).replace(',', '.')); //沒有轉換成其他
            etMeHeight.setVisibility(View.VISIBLE);//Edittext cm
            llHeightInch.setVisibility(View.GONE);//EditText ft-in
            tvCm.setText(mContext.getString(R.string.settingsUnitCm));

            llHeightInchGu.setVisibility(View.GONE);
            etGuestHeight.setVisibility(View.VISIBLE);
            tvGuestCm.setText(mContext.getString(R.string.settingsUnitCm));


        } else {
            // The converted string is expected as feet, apostrophe, inches and a double quote.
            // After stripping the quote and splitting on the apostrophe, 5'9" gives feet "5" and
            // inches "9"; with no inch part, the catch writes "0".
            meHeight = CommonFc.ConvertHeight(mContext, meHeight);
            meHeight = meHeight.replace("\"", "");
            String arrHeight[] = meHeight.split("'");
            etFeet.setText(arrHeight[0]);
            try {
                etInch.setText(arrHeight[1]);
            } catch (Exception e) {
                etInch.setText("0");
            }

            etMeHeight.setVisibility(View.GONE);
            llHeightInch.setVisibility(View.VISIBLE);
            tvCm.setText(mContext.getString(R.string.settingsUnitFtInch));
            llHeightInchGu.setVisibility(View.VISIBLE);
            etGuestHeight.setVisibility(View.GONE);
            tvGuestCm.setText(mContext.getString(R.string.settingsUnitFtInch));

        }

        // A missing weight becomes "0", and commas become dots before conversion.
        String meWeight = NemoPreferManager.getMyWeight(mContext);
        if (meWeight == null || "".equals(meWeight)) {
            meWeight = "0";
        }
        meWeight = meWeight.replaceAll(",", ".");//先转成小数点 方便以后转换处理
        // In the kg branch the stored kilograms are shown as they are and both unit labels read
        // kg; otherwise the value is converted to pounds.
        if (NemoPreferManager.getUnitWeight(InBodyMeGuestActivity.this) != null && (mContext.getString(R.string.settingsUnitKg).equals(NemoPreferManager.getUnitWeight(InBodyMeGuestActivity.this)) || "cm".equals(NemoPreferManager.getUnitWeight(InBodyMeGuestActivity.this)))) {
            double dbKg = Double.parseDouble(meWeight);
            etMeWeight.setText(CommonFc.df.format(dbKg).replace(',', '.'));
            tvKg.setText(mContext.getString(R.string.settingsUnitKg));
            tvGuestKg.setText(mContext.getString(R.string.settingsUnitKg));
        } else {
            // Pounds are rounded to one decimal with Math.round(x * 10) / 10, so 154.324 becomes
            // 1543.24, rounds to 1543 and gives 154.3.
            String lb = CommonFc.ConvertKgToLb(this, meWeight);
            double lb_2_1 = Math.round(Double.parseDouble(lb) * 10.0) / 10.0;
            lb = String.valueOf(lb_2_1);
            etMeWeight.setText(lb);
            tvKg.setText(mContext.getString(R.string.settingsUnitLb));
            tvGuestKg.setText(mContext.getString(R.string.settingsUnitLb));
        }
    }

    /**
     * Counts failures in preferences. An empty value stores 1; "1" becomes 2; "2" becomes 3, which
     * is above 2, so the count resets to "0" and the guided dialogs open. Below that only a notice
     * is shown. An unparsable value leaves the count at 1 and the stored value unchanged.
     */
    public void inbodyConnectFail() {
        String fail = NemoPreferManager.getInBodyConnectFailedCount(this);
        int inbodyConnectFailedCount = 1;
        if (fail == null || fail.isEmpty()) {
            NemoPreferManager.setInBodyConnectFailedCount(this, String.valueOf(1));
        } else {
            try {
                inbodyConnectFailedCount = Integer.parseInt(fail);
                ++inbodyConnectFailedCount;
                NemoPreferManager.setInBodyConnectFailedCount(this, String.valueOf(inbodyConnectFailedCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (inbodyConnectFailedCount > 2) {
            NemoPreferManager.setInBodyConnectFailedCount(this, "0");
            alertConnectFailStep1();
        } else {
            CommonFc.noticeAlert(this, getString(R.string.connect_fail));
        }
    }

    /**
     * Non-cancelable, so the user must choose: yes leads to the equipment-settings offer, no leads
     * to the retry offer.
     */
    private void alertConnectFailStep1() {
        AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.inbodyConnectFailedAlertTitle))
                .setMessage(getString(R.string.inbodyConnectFailedAlertMessage))
                .setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertConnectFailStep2_1();
                    }
                }).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertConnectFailStep2_2();
                    }
                }).show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Confirm opens the equipment settings screen; cancel shows the cancel notice.
     */
    private void alertConnectFailStep2_1() {
        AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.inbodyConnectFailedAlert2_1)).setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goSettingsEquip();
            }
        }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
            }
        }).show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Yes offers a direct reconnect; no offers to unlink the stored device.
     */
    private void alertConnectFailStep2_2() {
        AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false).setMessage(
                getString(R.string.inbodyConnectFailedAlert2_2)).setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertConnectFailStep2_2_1();
            }
        }).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertConnectFailStep2_2_2();
            }
        }).show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Confirm calls connectInBodyH20 directly, skipping the power-on reminder that connectInBody
     * may show.
     */
    protected void alertConnectFailStep2_2_1() {
        AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false).setMessage(
                getString(R.string.inbodyConnectFailedAlert2_2_1)).setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectInBodyH20();
            }
        }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
            }
        }).show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Confirm clears the stored device id, so the connect handlers skip connecting until a device
     * is set up again, and resets the button label.
     */
    protected void alertConnectFailStep2_2_2() {

        AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false).setMessage(
                getString(R.string.inbodyConnectFailedAlert2_2_2)).setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NemoPreferManager.setUseInBodyBlue(mContext, "");
                TextView tvConnectInBody = (TextView) findViewById(R.id.tvConnectInBody);
                tvConnectInBody.setText(mContext.getString(R.string.homeInputInBodyBtn));
            }
        }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
            }
        }).show();
        CommonFc.SetAlert(alert);
    }


    /**
     * Keeps the two gender choices exclusive; the guest profile reads tvFemale.isSelected() to
     * choose F or M.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvMale) {
            tvMale.setSelected(true);
            tvFemale.setSelected(false);
        } else if (id == R.id.tvFemale) {
            tvMale.setSelected(false);
            tvFemale.setSelected(true);
        }
    }

    /**
     * Height in cm and weight in kg. setMyProfile updates height, and setProfile updates both; the
     * guest path reads these fields, while the personal path reads the stored weight instead.
     */
    double height = 175;
    double weight = 50;

    /**
     * Set by which connect button was tapped. It decides the profile source for the AI, HU and
     * SDK_SetVariable payloads and which upload endpoint receives the result.
     */
    protected boolean isGuest = false;

    /**
     * Read from the AK frame; on a newInLab "InBodyH20" link it stops the test with a toast and
     * disconnects.
     */
    private boolean isCharge = false;

    public void onClickInBodyTest(View v) {

        // Resetting this lets watch retry codes 6002 and 6012 show their popup again until a new
        // start code arrives.
        mIsGetStarted = false;
        int id = v.getId();
        if (id == R.id.layoutConnectInBody) {
            isGuest = false;
            // Validation leaves its own warnings; a failed check ends the tap with no connection.
            if (!setMyProfile()) {
                return;
            }

            // Dashboard and challenge data are marked for refresh before connecting, even when no
            // device is linked and nothing follows.
            OfflineHomePrefer.setHomeDashboardUpdate_true(this);
            BodykeyChallengeApp.MainData.setNeedChange(true);

            // 已设置InBody蓝牙设备
            if (!NemoPreferManager.getUseInBodyBlue(InBodyMeGuestActivity.this).isEmpty()) {

                // A member passed in by intent has their height and weight taken from
                // mDicUserInfo, which setMyProfile just built from the input fields. If those keys
                // are missing, the intent strings are used instead; setProfile then rebuilds the
                // JSON with the member's age and gender.
                if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
                    if (mMemberUID != null) {
                        Double mMemberWeight = Double.valueOf(0);
                        Double mMemberHeight = Double.valueOf(0);

                        try {
                            mMemberHeight = Double.parseDouble(mDicUserInfo.getString("Height"));
                            mMemberWeight = Double.parseDouble(mDicUserInfo.getString("Weight"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mMemberHeight = Double.parseDouble(this.mMemberHeight);
                            mMemberWeight = Double.parseDouble(this.mMemberWeight);

                        }
                        String mMemberName = "";
                        setProfile(mMemberName,mMemberAge,mMemberHeight, mMemberWeight, mMemberGender);
                        checkBluetoothEnable();
                    }else {
                        // The personal watch test sends pro_pbf: "100" by default, the stored
                        // expert value when calibration was agreed and is agreed now, and "0" when
                        // it was agreed before but not now.
                        String pbf="100";
                        InterfaceSettings IS = InterfaceSettings.getInstance(mContext);
                        if (IS.InBodyBAND2CalibrationPopup && IS.InBodyBAND2CalibrationIsAgree && IS.InBodyBAND2CalibrationIsNowAgree){
                            pbf = IS.InBodyBAND2ExpertPBF;
                        }else if (IS.InBodyBAND2CalibrationPopup && IS.InBodyBAND2CalibrationIsAgree && !IS.InBodyBAND2CalibrationIsNowAgree){
                            pbf = "0";
                        }

                        try {
                            mDicUserInfo.put("pro_pbf",pbf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkBluetoothEnable();
                    }
                } else {
                    // Band and H20 types connect through connectInBody, which may first show the
                    // power-on reminder.
                    connectInBody();
                }
            }
        } else if (id == R.id.layoutConnectInBodyGuest) {
            isGuest = true;
            if (!setGuestProfile()) {
                return;
            }
            // Guest height is taken in cm or converted from ft/in, with empty parts falling back
            // to their hints just as setGuestProfile validated them.
            double guestHeight;
            if (mContext.getString(R.string.settingsUnitCm).equals(tvGuestCm.getText().toString())) {
                guestHeight = Double.parseDouble(etGuestHeight.getText().toString());
            } else {
                String guestFt = Util.isNotNull(etFeetGu.getText().toString()) ? etFeetGu.getText().toString() : etFeetGu.getHint().toString();
                String guestIn = Util.isNotNull(etInchGu.getText().toString()) ? etInchGu.getText().toString() : etInchGu.getHint().toString();
                guestHeight = Util.strToDouble(CommonFc.ConvertInchToCm(mContext, guestFt, guestIn));
            }
            // Stores the guest values in the fields and in mDicUserInfo before connecting; gender
            // is "F" only when the female view is selected.
            setProfile(et_guest_name.getText().toString(), etGuestAge.getText().toString(), guestHeight, Util.strToDouble(CommonFc.ConvertLbToKg(mContext, etGuestWeight.getText().toString())), tvFemale.isSelected() ? "F" : "M");
            if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
                checkBluetoothEnable();
            } else {
                connectInBody();
            }
        }
    }

    /**
     * 设置"我"的自身信息
     */
    private boolean setMyProfile() {

        // Writes a marker to the on-screen log for tracing which profile path ran.
        OnScreenLog.log(null, "mySetHeight");

        // Hides earlier warnings so only failures from this pass show.
        tvMeHeightWarn.setVisibility(View.INVISIBLE);
        tvMeWeightWarn.setVisibility(View.INVISIBLE);

        // 检查cm、或ft/in 的表单输入是否合格
        if (mContext.getString(R.string.settingsUnitCm).equals(tvCm.getText().toString())) {
            String meHeight = etMeHeight.getText().toString().trim();
            // An empty or unparsable cm height returns false without showing a warning.
            if (!Util.isNotNull(meHeight)) {
                return false;
            }

            double heightNumber;
            try {
                heightNumber = Double.parseDouble(meHeight);
            } catch (Exception e) {
                return false;
            }

            // Accepted range is 50 to 250 cm inclusive; outside it the height warning is shown.
            if (heightNumber < 50 || heightNumber > 250) {
                tvMeHeightWarn.setText(R.string.text_height_validation);
                tvMeHeightWarn.setVisibility(View.VISIBLE);
                return false;
            }

            // Stored as typed, so initialize shows it unchanged next time.
            NemoPreferManager.setMyHeight(mContext, meHeight);//set height
            height = Util.strToDouble(meHeight);
        } else {
            // Both feet and inches are required; a missing part returns false with no warning.
            String ft = etFeet.getText().toString();
            String in = etInch.getText().toString();

            if (!Util.isNotNull(ft) && !Util.isNotNull(in)) {
                return false;
            }
            if (!Util.isNotNull(ft)) {
                return false;
            }

            if (!Util.isNotNull(in)) {
                return false;
            }
            Float ft_f = Float.parseFloat(ft);
            Float in_f = Float.parseFloat(in);
            // More than 6 ft is rejected. At exactly 2 ft, inches must be at least 11, and at
            // exactly 6 ft, at most 7. So 6'8" and 2'10" fail while 6'7" passes.
            if (ft_f > 6) {
                tvMeHeightWarn.setText(R.string.text_height_validation_inch);
                tvMeHeightWarn.setVisibility(View.VISIBLE);
                return false;
            }
            if (ft_f == 2) {//如果是 2ft 则过滤小于cm 对应的inch 11
                if (in_f < 11) {
                    tvMeHeightWarn.setText(R.string.text_height_validation_inch);
                    tvMeHeightWarn.setVisibility(View.VISIBLE);
                    return false;
                }
            } else if (ft_f == 6) { //如果是 6ft 则过滤大于cm 对应的inch 7
                if (in_f > 7) {
                    tvMeHeightWarn.setText(R.string.text_height_validation_inch);
                    tvMeHeightWarn.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            // The cm value is stored as the text of a double, so a result of 175 is saved as
            // "175.0".
            String meHeightInCm = CommonFc.ConvertInchToCm(mContext, ft, in);
            double do_num = Util.strToDouble(meHeightInCm);
            NemoPreferManager.setMyHeight(mContext, "" + do_num);//存取cm
            height = Util.strToDouble(meHeightInCm);
        }

        //weight
        String meWeight = etMeWeight.getText().toString().trim();
        // Unlike height, an empty weight raises a dialog using the out-of-range message.
        if (!Util.isNotNull(meWeight)) {
            String error = getString(R.string.weight_input_out_of_range);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(error).setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
            CommonFc.SetAlert(alertDialog);
            return false;
        }

        double meWeightNumber;//定義我的體重數字
        try {
            meWeightNumber = Double.parseDouble(meWeight);
        } catch (Exception e) {
            return false;
        }

        // kg must be 20 to 250 and lb 44 to 551. Pounds are converted before saving, so the stored
        // weight is always kilograms.
        if (mContext.getString(R.string.settingsUnitKg).equals(tvKg.getText().toString())) {
            if (meWeightNumber < 20 || 250 < meWeightNumber) {
                tvMeWeightWarn.setVisibility(View.VISIBLE);
                return false;
            }
            NemoPreferManager.setMyWeight(mContext, meWeight);//存取kg
        } else {
            if (meWeightNumber < 44 || 551 < meWeightNumber) {
                tvMeWeightWarn.setVisibility(View.VISIBLE);
                return false;
            }

            String meWeightInKg = CommonFc.ConvertLbToKg(mContext, meWeight);//磅转换为kg
            NemoPreferManager.setMyWeight(mContext, meWeightInKg);//存取kg
        }

        OnScreenLog.log(null, "meWeight=" + meWeight + " weight = " + NemoPreferManager.getMyWeight(mContext));

        // A guest test tried before has left the guest's age and gender in these fields.
        age = Util.isNotNull(NemoPreferManager.getMyAge(mContext)) ? NemoPreferManager.getMyAge(mContext) : "1";
        // May be null when no gender is stored; the mapping below then codes it as 1, the same as
        // "M".
        gender = NemoPreferManager.getMyGender(mContext);

        //存入profile -- 为了直接开始测量
        mDicUserInfo = new JSONObject();
        // Height and weight go in as the stored strings. Age goes through Float.parseFloat and an
        // int cast, so "34.0" becomes 34. Gender "F" becomes 2 and anything else 1.
        try {
            mDicUserInfo.put("Height", NemoPreferManager.getMyHeight(mContext));
            mDicUserInfo.put("Weight", NemoPreferManager.getMyWeight(mContext));
            mDicUserInfo.put("Age", (int) Float.parseFloat(age));
            int me_gender = "F".equals(gender) ? 2 : 1;
            mDicUserInfo.put("Gender", me_gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Checks only, nothing is stored; the caller converts the same inputs again and passes them to
     * setProfile.
     */
    private boolean setGuestProfile() {

        OnScreenLog.log(null, "guestSetHeight");

        // Hides all three guest warnings before revalidating.
        tvGuestHeightWarn.setVisibility(View.INVISIBLE);
        tvGuestWeightWarn.setVisibility(View.INVISIBLE);
        tvGuestAgeWarn.setVisibility(View.INVISIBLE);

        // age
        String guestAge = etGuestAge.getText().toString().trim();

        // Age is optional; when given it must be from 10 to 150.
        if (Util.isNotNull(guestAge)) {
            int age;
            age = Integer.parseInt(guestAge);
            if (age < 10 | age > 150) {
                tvGuestAgeWarn.setVisibility(View.VISIBLE);
                return false;
            }
        }
        //height
        if (mContext.getString(R.string.settingsUnitCm).equals(tvGuestCm.getText().toString())) {
            String guestHeight = etGuestHeight.getText().toString().trim();
            if (!Util.isNotNull(guestHeight)) {
                return false;
            }
            double heightNumber;
            try {
                heightNumber = Double.parseDouble(guestHeight);
            } catch (Exception e) {
                return false;
            }
            if (heightNumber < 50 || heightNumber > 250) {
                tvGuestHeightWarn.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            // At least one of feet or inches is required, and the empty one takes its hint. The
            // converted height must fall between 50 and 250 cm.
            String guestFt = etFeetGu.getText().toString();
            String guestIn = etInchGu.getText().toString();
            if (!Util.isNotNull(guestFt) && !Util.isNotNull(guestIn)) {
                return false;
            }

            if (!Util.isNotNull(guestFt)) {
                guestFt = etFeetGu.getHint().toString();
            }
            if (!Util.isNotNull(guestIn)) {
                guestIn = etInchGu.getHint().toString();
            }

            String guestHeightInCm = CommonFc.ConvertInchToCm(mContext, guestFt, guestIn);
            double guestHeightNumber = Util.strToDouble(guestHeightInCm);

            if (guestHeightNumber < 50 || guestHeightNumber > 250) {
                tvGuestHeightWarn.setVisibility(View.VISIBLE);
                return false;
            }
        }

        //weight
        String guestWeight = etGuestWeight.getText().toString().trim();
        // Weight is required and must be 20 to 250 kg or 44 to 551 lb, depending on the unit label
        // shown.
        if (!Util.isNotNull(guestWeight)) {
            String error = getString(R.string.weight_input_out_of_range);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(error)
                    .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
            CommonFc.SetAlert(alertDialog);
            return false;
        }
        double guestWeightNumber;
        try {
            guestWeightNumber = Double.parseDouble(guestWeight);
        } catch (Exception e) {
            return false;
        }
        if (mContext.getString(R.string.settingsUnitKg).equals(tvGuestKg.getText().toString())) {
            if (guestWeightNumber < 20 || 250 < guestWeightNumber) {
                tvGuestWeightWarn.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            if (guestWeightNumber < 44 || 551 < guestWeightNumber) {
                tvGuestWeightWarn.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the equipment setup screen by class name in a new task; the equip extra is 0 when no
     * InBody type is stored and 3 otherwise.
     */
    private void goSettingsEquip() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(getPackageName(), "com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1Activity"));
        if (NemoPreferManager.getInBodyType(this).isEmpty()){
            intent.putExtra("equip", 0);
        }else{
            intent.putExtra("equip", 3);
        }
        intent.putExtra("InBodySettingFirst", true);
        startActivity(intent);
    }

    /**
     * The first three connects on non-band types show a power-on reminder and connect only when it
     * is confirmed; the counter goes up when the dialog is shown. An empty count reads as 0, so
     * the fourth attempt connects at once.
     */
    private void connectInBody() {
        String convertCount = NemoPreferManager.getInBodyConnectCount(getBaseContext());
        int cnt = Integer.parseInt(convertCount.isEmpty() ? "0" : convertCount);
        if (cnt < 3 && !"InBodyBand".equals(NemoPreferManager.getInBodyType(InBodyMeGuestActivity.this))) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.poweronInBodyConnect));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    connectInBodyH20();
                }
            });
            dialog.show();
            CommonFc.SetAlert(dialog);
            NemoPreferManager.setInBodyConnectCount(this, String.valueOf(++cnt));
        } else {
            connectInBodyH20();
        }
    }

    /**
     * Sets the same device state as onResume and connects with an empty retry flag, which runs a
     * full measurement rather than a pairing check.
     */
    private void connectInBodyH20() {
        DEVICE_NAME = "InBodyH20";
        if (NemoPreferManager.getInBodyType(this).isEmpty()){
            newInLab = false;
            SubName = "";
        }else{
            newInLab = true;
            SubName = "InBodyBand";
        }
        sendMessage(DEVICE_NAME, "");
    }

    /**
     * Non-cancelable notice; only its confirm button clears the static flag.
     */
    private void showDialogBySaveAndUpdate() {
        if(!isShowPopupBySaveAndUpdate) return;
        String msg = getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);
        AlertDialog alert= new AlertDialog.Builder(this).setCancelable(false).setMessage(msg).setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isShowPopupBySaveAndUpdate = false;
                dialog.dismiss();
            }
        }).show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Shows the guest form; nothing is reset, so earlier personal input stays in place.
     */
    public void onClickGuest(View v) {
        layoutMe.setVisibility(View.GONE);
        layoutGuest.setVisibility(View.VISIBLE);
        AppTracking.track(mContext, "InBody", "页面浏览", "InBody", "我");

    }

    public void onClickMe(View v) {
        layoutMe.setVisibility(View.VISIBLE);
        layoutGuest.setVisibility(View.GONE);

        AppTracking.track(mContext, "InBody", "页面浏览", "InBody", "访客");
    }


    /**
     * Empty here; it receives true after a chart update and false on disconnect when the
     * connection came from main.
     */
    public void callAutoMessage(boolean bConnectSuccess) {
    }

    /**
     * Connects a linked device without validating the profile, unlike onClickInBodyTest.
     */
    public void onClickOk(View v) {
        if (v.getId() == R.id.layoutConnectInBody) {
            OfflineHomePrefer.setHomeDashboardUpdate_true(this);
            BodykeyChallengeApp.MainData.setNeedChange(true);
            // 已设置InBody蓝牙设备时开始连接
            if (!NemoPreferManager.getUseInBodyBlue(InBodyMeGuestActivity.this).isEmpty()) {
                connectInBody();
            }
        }

    }

    /**
     * Written by AC frames as year minus 2000 and by AE frames as the full year; the AE summary
     * record checks the full year.
     */
    int startYear = 0, startMonth = 0, startDay = 0, startHour = 0;

    /**
     * The newInLab start path sends the profile and starts the measurement with no confirmation
     * prompt.
     */
    public void checkMe() {
        OnScreenLog.log((Activity) null, "checkMe");
        showMsgSound(false);
    }

    /**
     * On connect with a pending "SS" command, newInLab links show a pairing progress dialog before
     * SDK_Connect; disconnects go straight to SDK_DisConnect.
     */
    protected void ConnectDisconnect(boolean isConn, String strReconnect) {
        Log.i("InBodySDK", "ConnectDisconnect:" + DEVICE_NAME + "," + SubName + "," + newInLab + "," + m_strRetry + "," + isConn);
        if (isConn) {
            if ("SS".equals(InBodyBandCommand)) {
                if (newInLab) {
                    g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2InBodyBand));
                }
                SetProgress(g_pd);
            }
            SDK_Connect();
        } else {
            SDK_DisConnect();
        }

    }

    /**
     * Sets the pairing-only flag checked by the AI, HC/HR and log handlers.
     */
    public void SetRetry(String strRetry) {
        this.m_strRetry = strRetry;
    }


    /**
     * Stops any playing clip so sound does not continue while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (background != null) {
            if (background.isPlaying()) {
                background.stop();
            }
        }
    }

    /**
     * Sends "SS" with a 13-byte settings payload built from the m_*InBodyBand fields; any other
     * code is sent with no payload.
     */
    private void SendSetupNCall(byte Command1, byte Command2) {
        byte val;
        // "SS": 向手环发送设置信息
        if (Command1 == 83 && Command2 == 83) {
            byte[] array = new byte[13];
            // The goal is split high byte first, so 10000 becomes 39 and 16, since 10000 / 256 =
            // 39 and 10000 % 256 = 16. A disabled goal sends two zeros.
            if (m_bInBodyBandGoal) {
                int goal = m_nInBodyBandGoal;
                array[0] = (byte) (goal / 256);
                array[1] = (byte) (goal % 256);
            } else {
                array[0] = 0;
                array[1] = 0;
            }
            // Alarm hour and minute fill bytes 2 and 3, or zeros when the alarm is off.
            if (m_bInBodyBandAlarm) {
                int hour = m_nInBodyBnadAlarmHour;
                int min = m_nInBodyBnadAlarmMin;
                array[2] = (byte) (hour);
                array[3] = (byte) (min);
            } else {
                array[2] = 0;
                array[3] = 0;
            }
            // Bytes 4 to 8 carry walk start, walk end and interval when walk reminders are on;
            // otherwise all five are zero.
            if (m_bInBodyBandWalk) {
                int hour = m_nInBodyBnadStartHour;
                int min = m_nInBodyBnadStartMin;
                int endhour = m_nInBodyBnadEndHour;
                int endmin = m_nInBodyBnadEndMin;
                int interval = m_nInBodyBandInterval;
                array[4] = (byte) (hour);
                array[5] = (byte) (min);
                array[6] = (byte) (endhour);
                array[7] = (byte) (endmin);
                array[8] = (byte) (interval);
            } else {
                array[4] = 0;
                array[5] = 0;
                array[6] = 0;
                array[7] = 0;
                array[8] = 0;
            }

            // Byte 9 is 0 only when the height unit equals the localized cm label, and 1
            // otherwise.
            if (NemoPreferManager.getUnitHeight(InBodyMeGuestActivity.this) != null && mContext.getString(R.string.settingsUnitCm).equals(NemoPreferManager.getUnitHeight(InBodyMeGuestActivity.this))) {
                array[9] = 0;
            } else {
                array[9] = 1;
            }

            array[10] = (byte) 0xA5;
            // Byte 11 gains 0x10 for call alerts and another 0x10 for SMS alerts, so both enabled
            // give 0x20.
            array[11] = 0;
            String call = NemoPreferManager.getUseInBodyBandCall(InBodyMeGuestActivity.this);
            if (call == null || call.isEmpty() || "false".equals(call)) {
            } else {
                val = array[11];
                array[11] = (byte) (val + (byte) 0x10);
            }
            String msg = NemoPreferManager.getUseInBodyBandSMS(InBodyMeGuestActivity.this);
            if (msg == null || msg.isEmpty() || "false".equals(msg)) {
            } else {
                val = array[11];
                array[11] = (byte) (val + (byte) 0x10);
            }
            // Byte 12 is 1 when the screen setting is on, else 0.
            String screen = NemoPreferManager.getUseInBodyBandScreen(InBodyMeGuestActivity.this);
            if (screen == null || screen.isEmpty() || "false".equals(screen)) {
                array[12] = 0;
            } else {
                array[12] = 1;
            }

            SDK_fncSendCommand(Command1, Command2, array);
        } else {
            SDK_fncSendCommand(Command1, Command2, null);
        }


    }

    /**
     * Returns "start;end;interval;goal;alarm", with defaults giving "13:30;18:00;2;10000;07:00".
     * The AE handler splits it on ";" and ":".
     */
    public String getInBodyBandSettingValue() {
        String InBodyBandWalkStartTime = NemoPreferManager.getInBodyBandWalkStartTime(this);
        if (InBodyBandWalkStartTime == null || InBodyBandWalkStartTime.isEmpty()) {
            InBodyBandWalkStartTime = "13:30";
        }
        String InBodyBandWalkEndTime = NemoPreferManager.getInBodyBandWalkEndTime(this);
        if (InBodyBandWalkEndTime == null || InBodyBandWalkEndTime.isEmpty()) {
            InBodyBandWalkEndTime = "18:00";
        }
        String InBodyBandWalkInterval = NemoPreferManager.getInBodyBandWalkInterval(this);
        if (InBodyBandWalkInterval == null || InBodyBandWalkInterval.isEmpty()) {
            InBodyBandWalkInterval = "2";
        }
        String InBodyBandGoal = NemoPreferManager.getInBodyBandGoal(this);
        if (InBodyBandGoal == null || InBodyBandGoal.isEmpty()) {
            InBodyBandGoal = "10000";
        }
        String InBodyBandAlarmTime = NemoPreferManager.getInBodyBandAlarmTime(this);
        if (InBodyBandAlarmTime == null || InBodyBandAlarmTime.isEmpty()) {
            InBodyBandAlarmTime = "07:00";
        }

        String temp = InBodyBandWalkStartTime + ";" + InBodyBandWalkEndTime + ";" + InBodyBandWalkInterval + ";" + InBodyBandGoal + ";" + InBodyBandAlarmTime;
        return temp;
    }

    /**
     * Returns walk, goal and alarm switches joined by ";", each defaulting to "false"; the AE
     * handler reads the three tokens by position.
     */
    public String getInBodyBandSettingUse() {
        String InBodyBandWalk = NemoPreferManager.getUseInBodyBandWalk(this);
        if (InBodyBandWalk == null || InBodyBandWalk.isEmpty()) {
            InBodyBandWalk = "false";
        }

        String InBodyBandGoal = NemoPreferManager.getUseInBodyBandGoal(this);
        if (InBodyBandGoal == null || InBodyBandGoal.isEmpty()) {
            InBodyBandGoal = "false";
        }

        String InBodyBandAlarmTime = NemoPreferManager.getUseInBodyBandAlarm(this);
        if (InBodyBandAlarmTime == null || InBodyBandAlarmTime.isEmpty()) {
            InBodyBandAlarmTime = "false";
        }

        String InBodyBandCall = NemoPreferManager.getUseInBodyBandCall(this);
        if (InBodyBandCall == null || InBodyBandCall.isEmpty()) {
        }
        String temp = InBodyBandWalk + ";" + InBodyBandGoal + ";" + InBodyBandAlarmTime;
        return temp;
    }

    // 1:uploaded sport 2:uploading now
    private static final int
    SERVER_UPLOADED = 1,
    SERVER_UPLOADING = 2;

    /**
     * Sets SendServer to uploading so BTDisConnect keeps waiting, then posts the UID with the
     * Sleep string. The reply sets 1 or -1 and calls callSleepData.
     */
    private void sendSleepData() {
        SendServer = SERVER_UPLOADING;
        JSONObject inputForOffline = new JSONObject();
        try {
            inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(this));
            inputForOffline.putOpt("DATA", Sleep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.SetSleepDataPost(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    SendServer = SERVER_UPLOADED;
                    callSleepData(true);
                } else {
                    SendServer = -1;
                    toastLong(R.string.common_network_wrong);
                    callSleepData(false);
                }
            }
        }, inputForOffline);
    }

    /**
     * Empty here; it receives whether the sleep upload succeeded, or false when there was no sleep
     * data.
     */
    public void callSleepData(boolean bSendSuccess) {
    }

    /**
     * Disconnects at once, without the upload wait in BTDisConnect.
     */
    public void BTDisConnectFromMain() {

        SDK_DisConnectDirect();
    }

    /**
     * Closes the link. On a newInLab link it waits while an upload runs, sending a command and
     * re-checking every 500 ms. After a successful upload (state 1) it sends the command
     * logged as "ClearData" and disconnects 800 ms later. Any other state disconnects at once.
     */
    public void BTDisConnect() {
        if (newInLab) {
            if (SendServer == SERVER_UPLOADING) {
                Log.i("Create", "Wait Disconnect");
                handler.postDelayed(
                        new Runnable() {

                            public void run() {
                                SDK_fncSendCommand((byte) 65, (byte) 87, null);
                                BTDisConnect();
                            }
                        },
                        500);
                return;
            } else if (SendServer == SERVER_UPLOADED) {
                Log.i("Create", "ClearData");
                SDK_fncSendCommand((byte) 77, (byte) 69, null);
                handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                BTDisConnectDealy();
                            }
                        },
                        800);
            } else {
                BTDisConnectDealy();
            }
        } else {
            BTDisConnectDealy();
        }
    }

    /**
     * Clears every pending runnable on handler, including any wait loop, resets SendServer to 0,
     * disconnects and lets the screen turn off again.
     */
    private void BTDisConnectDealy() {
        handler.removeCallbacksAndMessages(null);
        SendServer = 0;
        updateSyncMsg("");
        ConnectDisconnect(false, "");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A start request while a clip is playing is ignored so the start sound does not restart.
     * Otherwise the old player is stopped and released before the new one is made.
     */
    public void PlaySound(int sound) {
        if (sound == 0) {
            if (background != null) {
                if (background.isPlaying()) {
                    return;
                }
            }
        }
        if (background != null) {
            if (background.isPlaying()) {
                background.stop();
            }
            background.release();
        }

        // newInLab links use the start and finish clips, others use last and done; callers here
        // pass only 0 or 1.
        if (newInLab) {
            if (sound == 0) {
                background = MediaPlayer.create(this, R.raw.start);
            } else if (sound == 1) {
                background = MediaPlayer.create(this, R.raw.finish);
            }
        } else {
            if (sound == 0) {
                background = MediaPlayer.create(this, R.raw.last);
            } else if (sound == 1) {
                background = MediaPlayer.create(this, R.raw.done);
            }

        }
        background.start();
    }

    /**
     * Must run after show(), since the message view exists only once the dialog is shown; it
     * restyles the message text and adds top padding.
     */
    public void SetAlert(AlertDialog alert) {
        ((TextView) alert.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) alert.findViewById(android.R.id.message)).setLineSpacing(4, 1);
        alert.findViewById(android.R.id.message).setPadding(0, 30, 0, 0);
    }

    /**
     * Records collected during one sync; it stays null until the first record passes the date and
     * activity checks.
     */
    private JSONArray objJsonArray;

    public void callWalkUpdate(Bundle data) {
    }

    public void callInBodyUpdate(String strWeight) {

    }

    /**
     * When called from the AE handler the count is at least 1, so records are uploaded; otherwise
     * only callChartState runs.
     */
    public void showDeviceData(byte[] bData, JSONArray ObjArray) {
        if (acDataCount > 0) {
            SendServer = SERVER_UPLOADING;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OnClickAddExeTask(ObjArray);
        } else {
            callChartState();
        }
    }

    /**
     * On failure the raw array is saved in OfflineSportsDB with the current time in milliseconds
     * as its key and the same endpoint URL, so it can be sent later.
     */
    private void OnClickAddExeTask(final JSONArray Array) {
        InbodyMainUrl.Act_SendRawData(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // SendServer becomes 1 on success and −1 on failure. A sleep upload started in
                // OnClickAddExeTaskSuccess moves it on.
                if (response.isSuccess()) {
                    SendServer = SERVER_UPLOADED;

                    // A reply body that is not JSON is logged and stops here, so the sleep upload
                    // and chart refresh do not run.
                    StringBuilder sb = (StringBuilder) response.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + sb.toString());
                    try {
                        JSONObject object = new JSONObject(sb.toString());
                        OnClickAddExeTaskSuccess(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SendServer = -1;

                    toastLong(R.string.common_network_wrong);
                    if (Array != null) {
                        String url = InbodyMainUrl.Act_SendRawData();
                        OfflineSportsVO off = new OfflineSportsVO(
                                "" + Calendar.getInstance().getTimeInMillis(), url,
                                Array.toString());
                        OfflineSportsDB db = new OfflineSportsDB(mContext);
                        db.addAnSportsDataByOffline(off);

                    }
                }
            }
        }, Array);
    }

    /**
     * The sleep upload starts first and sets SendServer back to uploading, which keeps
     * BTDisConnect waiting. A Result of "1" then marks the sleep and sports caches for refresh and
     * calls callChartData; any other Result shows a toast.
     */
    private void OnClickAddExeTaskSuccess(JSONObject object) {
        if (Sleep != null && !Sleep.isEmpty()) {
            sendSleepData();
        } else {
            callSleepData(false);
        }
        try {
            if ("1".equals(object.getString("Result"))) {
                OfflineSleepPrefer.setSleepGraphContentUpdate_true(this);
                OfflineSleepPrefer.setSleepInfoContentUpdate_true(this);
                OfflineSportsPrefer.setChartDataContentUpdate_true(this);
                OfflineSportsPrefer.setCallReportDaySumContentUpdate_true(this);
                callChartData();
            } else {
                toastShort(R.string.inlabdatauploadfial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Forwards to callAutoMessage only for connections started from main.
     */
    public void callChartData() {
        if (m_bFromMain) {
            callAutoMessage(true);
        }
    }

    /**
     * Like SetAlert, this must run after the dialog is shown; it centres and resizes the message.
     */
    public void SetProgress(ProgressDialog pd) {
        ((TextView) pd.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ((TextView) pd.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView) pd.findViewById(android.R.id.message)).setLineSpacing(4, 1);
    }

    /**
     * Posts to the UI thread so it can be called from any thread, including frame handlers.
     */
    private void showCustomDialog(String message) {
        final String mMessage = message;
        runOnUiThread(new Runnable() {
            public void run() {
                showCustomDialogDealy(mMessage);
            }
        });
    }

    /**
     * The confirm button only closes the dialog; a failure to show, such as a window that is gone,
     * is caught and logged.
     */
    private void showCustomDialogDealy(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(message)
                .setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        try {
            alertDialog.show();
            SetAlert(alertDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowInLabMsg(String Text) {
        final String mText = Text;
        runOnUiThread(new Runnable() {
            public void run() {
                ShowInLabMsgDelay(mText);
            }
        });
    }

    /**
     * Replaces the shared dialog with one using the connect drawable and a blink animation, and
     * records the InLab connection as "Connected". Any exception is ignored.
     */
    public void ShowInLabMsgDelay(String Text) {
        if (g_pd != null) {
            g_pd.dismiss();
        }
        try {
            g_pd = ProgressDialog.show(this, "", Text);

            g_pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.inlab_connect));
            ((ProgressBar) g_pd.findViewById(android.R.id.progress))
                    .startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink));
            SetProgress(g_pd);

            NemoPreferManager.setInLabCompleteConnection(this, "Connected");
        } catch (Exception e) {
        }
    }

    public void ShowMsg(String Text) {
        final String mText = Text;
        runOnUiThread(new Runnable() {
            public void run() {
                ShowMsgDelay(mText);
            }
        });
    }

    /**
     * Replaces the shared progress dialog; a BadTokenException from a closed window is caught.
     */
    public void ShowMsgDelay(String Text) {
        if (g_pd != null) {
            g_pd.dismiss();
        }
        try {
            g_pd = ProgressDialog.show(this, "", Text);
            SetProgress(g_pd);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reschedules itself every 1000 ms while isWaitInBody holds; clearing the flag or removing
     * handler callbacks ends the loop.
     */
    public void SendWaitInBody() {
        handler.postDelayed(
                new Runnable() {

                    public void run() {

                        if (isWaitInBody) {
                            SDK_fncSendCommand((byte) 65, (byte) 87, null);
                            SendWaitInBody();
                        }
                    }
                },
                1000);
    }

    /**
     * Waits 100 ms, then runs the prompt on the UI thread.
     */
    public void ShowMsg(final boolean bSendAK) {
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ShowMsgDelay(bSendAK);
                            }
                        });
                    }
                },
                100);
    }

    /**
     * Skipped while a clip plays. newInLab links start at once through checkMe; others ask yes or
     * no, where no disconnects and yes sends the start command, using HR when bSendAK is true.
     */
    public void ShowMsgDelay(final boolean bSendAK) {
        if (background.isPlaying()) {
            return;
        }
        if (newInLab) {
            OnScreenLog.log((Activity) mContext, "ShowMsgDelay = " + bSendAK);
            checkMe();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quesstart2)
                    .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            BTDisConnect();
                        }
                    }).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showMsgSound(bSendAK);
                        }
                    }).create();
            alertDialog.show();
            SetAlert(alertDialog);
        }
    }

    /**
     * A null message is ignored. Confirming re-enters the start prompt through ShowMsg(false).
     */
    public void showDialog(String message) {
        if (message == null) {
            return;
        }

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage("" + message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShowMsg(false);
            }
        });
        alert.show();
        SetAlert(alert);
    }

    /**
     * "InBodyBand" sends the profile with weight in tenths of a kg, so 68.5 kg goes as 685; guests
     * use the weight field and others the stored weight. Other devices send HC, or HR when bSendAK
     * is true, with a profile that has no weight.
     */
    public void showMsgSound(boolean bSendAK) {
        if ("InBodyBand".equals(SubName)) {
            if (isGuest) {
                SDK_fncSendCommand((byte) 72, (byte) 85, Commucation.MakeHU(gender, height, (int) (weight * 10), (int) Double.parseDouble(age)));
            } else {
                SDK_fncSendCommand((byte) 72, (byte) 85, Commucation.MakeHU(gender, height, (int) (Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())) * 10),
                        (int) Double
                                .parseDouble(age)));
            }

        } else {
            if (bSendAK) {
                SDK_fncSendCommand((byte) 72, (byte) 82, Commucation.MakeHC(gender, height, (int) Double
                        .parseDouble(age)));
            } else {
                SDK_fncSendCommand((byte) 72, (byte) 67, Commucation.MakeHC(gender, height, (int) Double
                        .parseDouble(age)));
            }
        }
        // After the command, the start clip plays and a progress dialog shows; the band type gets
        // its own text and a blinking pose image.
        PlaySound(0);
        String type = NemoPreferManager.getInBodyType(this);
        String strCheck = getString(R.string.testmsg);
        if (type != null && type.equals("InBodyBand")) {
            strCheck = getString(R.string.inBodyInBodyBandTestMsg);
        }
        g_pd = ProgressDialog.show(this, "", strCheck);
        if (type != null && type.equals("InBodyBand")) {
            g_pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.inbodyband_pose));
            ((ProgressBar) g_pd.findViewById(android.R.id.progress))
                    .startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink));
        }

        SetProgress(g_pd);
    }

    /**
     * Disconnects first, then shows a sending dialog and builds the upload from the parsed map.
     */
    public void api_SetJsonToManualInputH20(final Map<String, Object> params) {
        BTDisConnect();
        g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.send));
        SetProgress(g_pd);

        final JSONObject inputForOffline = new JSONObject();
        try {
            // The timestamp is local time in yyyyMMddHHmmss form, 14 digits, and also keys the
            // offline copy if the upload fails.
            long mTime = System.currentTimeMillis();
            SimpleDateFormat sDate = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(mTime);
            String sTime = sDate.format(mCal.getTime());

            inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(this));
            inputForOffline.putOpt("InutHT", params.get("height"));
            inputForOffline.putOpt("InutWT", params.get("weight"));
            inputForOffline.putOpt("InutPBF", params.get("pbf"));
            inputForOffline.putOpt("InutSMM", params.get("smm"));
            inputForOffline.putOpt("InutLevel", params.get("level"));
            // Type is "Band" for newInLab links and "H20B" otherwise; Etc carries the full comma
            // string.
            if (newInLab) {
                inputForOffline.putOpt("Type", "Band");
            } else {
                inputForOffline.putOpt("Type", "H20B");
            }
            inputForOffline.putOpt("Datetimes", sTime);
            inputForOffline.putOpt("Etc", params.get("ETC"));

            OnScreenLog.log((Activity) mContext, "name = " + params.get("name"));
            OnScreenLog.log((Activity) mContext, "height = " + params.get("height"));
            OnScreenLog.log((Activity) mContext, "weight = " + params.get("weight"));
            OnScreenLog.log((Activity) mContext, "pbf = " + params.get("pbf"));
            OnScreenLog.log((Activity) mContext, "smm = " + params.get("smm"));
            OnScreenLog.log((Activity) mContext, "level = " + params.get("level"));
            OnScreenLog.log((Activity) mContext, "Etc = " + params.get("ETC"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A personal result that fails at any stage, including a non-JSON reply, reaches
        // api_SetJsonToManualInputH20Success with a null object, which stores it offline.
        if (!isGuest) {
            InbodyMainUrl.SetJsonToManualInputH20(mContext, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (g_pd != null) {
                        g_pd.dismiss();
                    }
                    InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                    if (response.isSuccess()) {
                        StringBuilder sb = (StringBuilder) response.getData();
                        OnScreenLog.log((Activity) mContext, "responese = " + sb.toString());
                        try {
                            JSONObject object = new JSONObject(sb.toString());
                            String url = InbodyMainUrl.UrlSetJsonToManualInputH20();
                            api_SetJsonToManualInputH20Success(object, url, params, inputForOffline);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            api_SetJsonToManualInputH20Success(null, InbodyMainUrl.UrlSetJsonToManualInputH20(), params, inputForOffline);
                        }
                    } else {
                        OnScreenLog.log((Activity) mContext, "responese = " + response.getErrorMsg());
                        api_SetJsonToManualInputH20Success(null, InbodyMainUrl.UrlSetJsonToManualInputH20(), params, inputForOffline);
                    }
                }
            }, inputForOffline);
        } else {
            // Guest uploads add name, age and gender from the fields set by setProfile.
            try {
                inputForOffline.putOpt("Name", name);
                inputForOffline.putOpt("Age", age);
                inputForOffline.putOpt("Gender", gender);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The guest reply must parse as a JSONArray before it is shared through
            // DataShareUtils. A parse or network failure is only logged, and nothing is kept
            // offline.
            InbodyMainUrl.GetInBodyData_Guest(mContext, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (g_pd != null) {
                        g_pd.dismiss();
                    }
                    InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                    if (response.isSuccess()) {
                        StringBuilder sb = (StringBuilder) response.getData();
                        OnScreenLog.log((Activity) mContext, "responese = " + sb.toString());
                        try {
                            CommonFc.log("==================================================");
                            CommonFc.log(sb.toString());
                            CommonFc.log("==================================================");

                            // 校验返回内容是否为JSON数组
                            new JSONArray(sb.toString());

                            DataShareUtils.shared().INBODY_GUEST_RESULT = sb.toString();
                            DataShareUtils.shared().INBODY_GUEST_NAME = et_guest_name.getText().toString();

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("MODE", "GUEST");
                            setResult(Activity.RESULT_OK, resultIntent);
                            // The result intent is set at once and the screen finishes 1.5 s
                            // later.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            finish();
                                        }
                                    },
                                    1500);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        OnScreenLog.log((Activity) mContext, "responese = " + response.getErrorMsg());
                    }
                }
            }, inputForOffline);
        }
    }

    /**
     * Three outcomes: a null object stores the payload offline and shows a toast; a Result other
     * than "1" stores it offline silently; "1" saves the values and finishes the screen.
     */
    private void api_SetJsonToManualInputH20Success(JSONObject object, String url, Map<String, Object> params,
            JSONObject inputForOffline) {
        if (g_pd != null) {
            g_pd.dismiss();
        }
        if (object != null) {
            try {
                String result = object.get("Result").toString();
                // The value is discarded, but reading it sends a reply without a Msg key to the
                // JSONException branch, which stores the payload offline.
                object.get("Msg").toString();
                if (!"1".equals(result)) {
                    // 上传失败时保存为离线数据
                    OfflineInBodyBeforeServer.setInBodyData(mContext, inputForOffline);
                    new OfflineInBodyDB(mContext).addAnInBodyDataByOffline(
                            new OfflineInBodyVO(inputForOffline.getString("Datetimes"), url, inputForOffline.toString()));
                    return;
                }
                OfflineHomePrefer.setHomeDashboardUpdate_true(mContext);
                BodykeyChallengeApp.MainData.setNeedChange(true);

                // The previous PBF is read before the editor overwrites it, so the comparison
                // below sees the old value.
                String prevPbf = pref.getString("PBF", "");
                String newPbf = params.get("pbf").toString();
                editor.putString("HT", params.get("height").toString());
                editor.putString("WT", params.get("weight").toString());
                editor.putString("PBF", params.get("pbf").toString());
                editor.putString("SMM", params.get("smm").toString());
                editor.putString("LEVEL", params.get("level").toString());
                // These saved values are what Evt_SendFrame compares against to spot a repeated
                // reading.
                editor.commit();

                // Runs only when the PBF change is significant to AssessmentSaveAndUpdater. arg1 1
                // shows the advice-updated notice, 2 shows the update failure and 3 the network
                // error.
                if (AssessmentSaveAndUpdater.isPBFDifference(mContext, newPbf, prevPbf)) {
                    new AssessmentSaveAndUpdater(mContext, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                Log.d("save and updater", String.valueOf(msg.obj));
                                if (msg.arg1 == 1) {
                                    String message = InBodyMeGuestActivity.this.getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);
                                    AlertDialog alert = new AlertDialog.Builder(mContext).create();
                                    alert.setMessage(message);
                                    alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.show();
                                    SetAlert(alert);
                                } else if (msg.arg1 == 2) {
                                    InBodyMeGuestActivity.this.showDialog(mContext.getString(R.string.bodykey_sea_assessment_start_update_fail));
                                } else if (msg.arg1 == 3) {
                                    InBodyMeGuestActivity.this.showDialog(mContext.getString(R.string.common_network_wrong));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, newPbf, prevPbf);
                }

                // MODE "ME" tells the caller a personal result was saved; the screen finishes 1.5
                // s later.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("MODE", "ME");
                setResult(Activity.RESULT_OK, resultIntent);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                finish();
                            }
                        },
                        1500);
            } catch (JSONException e) {
                OfflineInBodyBeforeServer.setInBodyData(mContext, inputForOffline);
                try {
                    new OfflineInBodyDB(mContext).addAnInBodyDataByOffline(
                            new OfflineInBodyVO(inputForOffline.getString("Datetimes"), url, inputForOffline.toString()));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        } else {
            OfflineInBodyBeforeServer.setInBodyData(mContext, inputForOffline);
            try {
                new OfflineInBodyDB(mContext).addAnInBodyDataByOffline(
                        new OfflineInBodyVO(inputForOffline.getString("Datetimes"), url, inputForOffline.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            toastLong("" + getString(R.string.inbodydatauploadfial));
        }
    }

    /**
     * Expected number of AC records, used for the progress percentage; 0 makes the next AC frame
     * recompute it.
     */
    private int account = 0;
    public boolean isScreen = false;
    public boolean isStop = false;

    /**
     * Wake time of the previous sleep record. A sync start sets it to the year 2000, so the first
     * record is never merged.
     */
    private Calendar PrevAwake;

    /**
     * Sleep text built across AS frames. Records are joined with ";", and the string is posted by
     * sendSleepData.
     */
    private String Sleep;
    private String PrevSleep;

    /**
     * Static copy of the last parsed measurement, with height, weight, pbf, smm and level keys
     * plus ETC holding the full comma string.
     */
    public static Map<String, Object> mapParams;

    @Override
    public void Evt_SendFrame(byte[] fba_Data, int nLength) {

        // One-shot flag: the first frame after it is set is dropped and the flag cleared.
        if (SDK_bDisconnect) {
            SDK_bDisconnect = false;
            return;
        }

        // Resets waitCnt and ignores the frame.
        if (fba_Data[4] == 65 && fba_Data[5] == 71) {
            Log.d("BaseActivity", "try again");
            waitCnt = 0;
            return;

        }

        if (fba_Data[4] == 65 && fba_Data[5] == 75) { // AK

            // Duplicate AK frames are ignored once SDK_bReceviedAK is set.
            if (SDK_bReceviedAK)
                return;
            else
                SDK_bReceviedAK = true;

            // Upload state is reset. A pending "SS" command sends the band settings here instead
            // of the profile and marks the link as newInLab.
            SendServer = 0;
            if ("SS".equals(InBodyBandCommand)) {
                InBodyBandCommand = "";
                newInLab = true;
                SendSetupNCall((byte) 83, (byte) 83);
                return;
            }


            // Clears the sync accumulators so a new AC or AS sequence starts fresh.
            objJsonArray = null;
            acDataCount = 0;

            date = null;
            account = 0;
            callChartState();

            String strSN = "";
            // Frames of 9 to 49 bytes carry a serial number from byte 6 up to a byte of value 27
            // or the frame end, and the charge flag is the third byte from the end. Other lengths
            // read the charge flag from byte 8.
            if (fba_Data.length > 8 && fba_Data.length < 50) {
                int i = 6;
                while (i < fba_Data.length && fba_Data[i] != 27) {
                    strSN += (char) fba_Data[i++];
                }
                isCharge = (fba_Data[fba_Data.length - 3] == 0);
            } else {
                isCharge = (fba_Data[8] == 0);
            }


            DataCenter.getInstance().setSportsSN(strSN);

            // Sends AI with the profile; guests use the weight field and others the stored
            // kilograms.
            if (isGuest) {
                SDK_fncSendCommand((byte) 65, (byte) 73, Commucation.MakeAI(gender, height, weight, (int) Double.parseDouble(age)));
            } else {
                SDK_fncSendCommand((byte) 65, (byte) 73, Commucation.MakeAI(gender, height, Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())),
                        (int) Double
                                .parseDouble(age)));
            }

            return;
        } else if (fba_Data[4] == 65 && fba_Data[5] == 73) { // AI
            // In pairing-only mode the link closes and success is reported without measuring.
            if ("y".equals(m_strRetry)) {
                SDK_DisConnect();
                if (g_pd != null) {
                    g_pd.dismiss();
                }

                callMessage(getString(R.string.connectedInBodyBand));
            } else {
                // A newInLab "InBodyH20" link that reports charging is closed with a toast.
                if (newInLab && "InBodyH20".equals(DEVICE_NAME) && isCharge) {
                    toastShort(R.string.baseChaingNoTest);
                    BTDisConnect();
                    return;
                }

                try {
                    // Nothing happens while a clip plays, so a second AI does not replace a prompt
                    // already under way.
                    if (!background.isPlaying()) {
                        if (g_pd != null) {
                            g_pd.dismiss();
                        }
                        // The "InBodyH20" name goes to the start prompt. Other names start a data
                        // sync at 0 percent, reset Sleep and PrevAwake, and request AS on newInLab
                        // links or AC otherwise.
                        if ("InBodyH20".equals(DEVICE_NAME)) {
                            ShowMsg(false);
                        } else {
                            ShowInLabMsg(CommonFc.replaceEquip(this, R.string.inlabdatareceive) + " 0" + getString(R.string.receiveprecess));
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
            return;
        } else if ((fba_Data[4] == 72) && (fba_Data[5] == 65)) { // HA
            try {
                if (background != null && background.isPlaying()) {
                    background.stop();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (g_pd != null) {
                g_pd.dismiss();
            }
            SDK_DisConnect();
        } else if ((fba_Data[4] == 72) && (fba_Data[5] == 67 || fba_Data[5] == 82)) { // HC / HR
            // An 8-byte HC or HR reply is an acknowledgement with no result. It marks NewEquip as
            // "Y", then either ends a pairing check or shows the start prompt.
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
                            ShowMsg(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Pending polls and waits are dropped before the result is parsed.
            handler.removeCallbacksAndMessages(null);
            try {

                double dFat;
                String tmpString;
                // newInLab values are little-endian, with the low byte first. Bytes 6=0xC8 and
                // 7=0x00 give 200, so PBF is 20.0. Muscle is raw times 0.5717 divided by 10, so
                // 500 gives 28.585. Height and weight come from the profile rather than the frame.
                if (newInLab) {
                    tmpString = height + ",";

                    if (isGuest) {
                        tmpString += (weight + ",");
                    } else {
                        tmpString += (NemoPreferManager.getMyWeight(getBaseContext()) + ",");
                    }

                    int mFat = (0x00 | (fba_Data[7] << 8 & 0x0000ff00) | (fba_Data[6] & 0x000000ff));
                    dFat = mFat / 10.0;
                    tmpString += (dFat + ",");

                    int mMuscle = (0x00 | (fba_Data[9] << 8 & 0x0000ff00) | (fba_Data[8] & 0x000000ff));
                    double dMuscle = mMuscle * 0.5717 / 10.0;
                    tmpString += (dMuscle + ",");

                    tmpString += ("0,");
                    tmpString += ((0x00 | (fba_Data[11] << 8 & 0x0000ff00) | (fba_Data[10] & 0x000000ff)) / 10.0 + ",");

                    int result1 = (0x00 | (fba_Data[13] << 8 & 0x0000ff00) | (fba_Data[12] & 0x000000ff));
                    double dInt6 = result1 / 10.0;
                    tmpString += (dInt6 + ",");

                    int result2 = (0x00 | (fba_Data[15] << 8 & 0x0000ff00) | (fba_Data[14] & 0x000000ff));
                    double dBmr = result2 / 10.0;
                    tmpString += dBmr;

                    Log.i("DataReceive", tmpString);
                } else {
                    // The other layout is big-endian: each value is high byte times 256 plus the
                    // low byte, divided by 10. Bytes 8 and 9 feed dFat, which lands in the weight
                    // position of the comma string.
                    tmpString = (0x00 | (fba_Data[6] << 8 & 0x0000ff00) | (fba_Data[7] & 0x000000ff)) / 10.0 + ",";
                    int mWegth = (0x00 | (fba_Data[8] << 8 & 0x0000ff00) | (fba_Data[9] & 0x000000ff));
                    dFat = mWegth / 10.0;
                    tmpString += (dFat + ",");

                    tmpString += ((0x00 | (fba_Data[10] << 8 & 0x0000ff00) | (fba_Data[11] & 0x000000ff)) / 10.0 + ",");
                    tmpString += ((0x00 | (fba_Data[12] << 8 & 0x0000ff00) | (fba_Data[13] & 0x000000ff)) / 10.0 + ",");
                    int TBW = (0x00 | (fba_Data[14] << 8 & 0x0000ff00));
                    // This token, the fifth, becomes level: byte 14 times 10 plus byte 15. Bytes 3
                    // and 5 give 768 / 256 * 10 + 5 = 35.
                    tmpString += ((TBW > 0 ? TBW / 256 * 10 : TBW) + (fba_Data[15] & 0x000000ff) + ",");

                    // 41 more values come from bytes 16 to 97. Positions 16 to 20 are divided by
                    // 1000, position 3 by 100, and the rest by 10.
                    for (int i = 0; i < 41; i++) {
                        int result = (0x00 | (fba_Data[(i * 2) + 16] << 8 & 0x0000ff00) | (fba_Data[(i * 2) + 17] & 0x000000ff));
                        if (i == 16 || i == 17 || i == 18 || i == 19 || i == 20) {

                            tmpString += ((result) / 1000.0 + ",");
                        } else if (i == 3) {
                            tmpString += ((result) / 100.0 + ",");
                        } else {
                            tmpString += ((result) / 10.0 + ",");
                        }
                    }

                    try {
                        // Frames over 108 bytes append the 9 characters at bytes 98 to 106 as the
                        // last token and mark NewEquip as "Y"; shorter frames append "0".
                        if (fba_Data.length > 108) {
                            for (int i = 0; i < 9; i++) {
                                tmpString += ((char) fba_Data[98 + i]);
                            }

                            if (!"Y".equals(pref.getString("NewEquip", ""))) {
                                editor.putString("NewEquip", "Y");
                                editor.commit();
                            }
                        } else {
                            tmpString += ("0");
                        }
                        Log.i("DataReceive", tmpString);
                    } catch (Exception e) {
                    }
                }

                // Blocks the calling thread for 500 ms before acting on the result.
                Thread.sleep(500);
                // dFat must exceed 1 for the reading to count: PBF on newInLab links, the
                // weight-position value otherwise.
                if (dFat > 1) {
                    if (g_pd != null) {
                        g_pd.dismiss();
                    }
                    int iCount = 0;

                    // The first five comma tokens fill height, weight, pbf, smm and level in that
                    // order; later tokens stay only inside ETC.
                    StringTokenizer st = new StringTokenizer(tmpString, ",");
                    mapParams = new HashMap<String, Object>();
                    while (st.hasMoreTokens()) {
                        String inlabresult = st.nextToken();
                        switch (iCount) {
                            case 0:
                                mapParams.put("height", inlabresult);
                                break;
                            case 1:
                                mapParams.put("weight", inlabresult);
                                break;
                            case 2:
                                mapParams.put("pbf", inlabresult);
                                break;
                            case 3:
                                mapParams.put("smm", inlabresult);
                                break;
                            case 4:
                                mapParams.put("level", inlabresult);
                                break;
                        }
                        ++iCount;
                    }
                    mapParams.put("ETC", tmpString);
                    // If all five values match the last saved ones, the reading is treated as a
                    // repeat. With NewEquip "Y" it asks for a new HR measurement instead of
                    // uploading; otherwise it uploads anyway. New values play the finish clip and
                    // upload.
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
                        PlaySound(1);
                        api_SetJsonToManualInputH20(mapParams);
                    }
                } else {
                    if (g_pd != null) {
                        g_pd.dismiss();
                    }
                    // An empty reading re-prompts when NewEquip is "Y" and otherwise shows the
                    // no-data dialog.
                    if ("Y".equals(pref.getString("NewEquip", ""))) {
                        ShowMsg(false);
                    } else {
                        showCustomDialog(getString(R.string.nodata));
                    }
                }
            } catch (Exception e) {
                // Any parse error, including a frame too short for the indexes above, shows the
                // no-data dialog.
                e.printStackTrace();
                if (g_pd != null) {
                    g_pd.dismiss();
                }
                showCustomDialog(getString(R.string.nodata));
                return;
            }

            return;
        } else if (fba_Data[4] == 65 && fba_Data[5] == 67) { // AC
            // This local Calendar shadows the date field and starts as now.
            Calendar date = Calendar.getInstance();

            startYear = date.get(Calendar.YEAR);
            startYear -= 2000;
            startMonth = date.get(Calendar.MONTH) + 1;
            startDay = date.get(Calendar.DAY_OF_MONTH);
            startHour = date.get(Calendar.HOUR_OF_DAY);


            // The first record has year byte 0 and no timestamp. Its time is set back from now by
            // one less than the count in bytes 25 and 26, in half-hour steps, with minutes rounded
            // down to 0 or 30. A count of 5 moves back 120 minutes, so 10:47 becomes 08:47 and is
            // stored as 08:30.
            if (fba_Data[6] == 0) {//如果是第一次发送 则找到最近的时间
                int mCount = -1 * ((0x0000 | (fba_Data[25] << 8 & 0x0000ff00) | (fba_Data[26] & 0x000000ff)) - 1);
                date.add(Calendar.MINUTE, mCount * 30);
                fba_Data[6] = (byte) (date.get(Calendar.YEAR) - 2000);
                fba_Data[7] = (byte) (date.get(Calendar.MONTH) + 1);
                fba_Data[8] = (byte) date.get(Calendar.DAY_OF_MONTH);
                fba_Data[9] = (byte) date.get(Calendar.HOUR_OF_DAY);

                if (date.get(Calendar.MINUTE) < 30) {
                    fba_Data[10] = (byte) 0;
                } else {
                    fba_Data[10] = (byte) 30;
                }
            }

            int Year = fba_Data[6] + 2000;
            int Month = fba_Data[7];
            int Day = fba_Data[8];
            int Time = fba_Data[9];
            int Minute = fba_Data[10];
            // The first record fixes account as the number of whole half hours from its start to
            // now, so 130 minutes gives 4; newInLab links take the count in bytes 25 and 26
            // instead.
            if (this.date == null || account == 0) {
                this.date = Calendar.getInstance();
                this.date.set(Year, Month - 1, Day, Time, Minute);
                account = (int) ((System.currentTimeMillis() - this.date
                        .getTimeInMillis()) / 1000 / 60 / 30);
                if (newInLab) {
                    account = (0x0000 | (fba_Data[25] << 8 & 0x0000ff00) | (fba_Data[26] & 0x000000ff));
                }
            }
            // Progress is (records + 1) / account * 100, kept within 0 to 100. With one record and
            // account 4 it is 50. With account 0 the division gives Infinity, whose int cast
            // becomes 100.
            int iProgress = (int) (((double) (acDataCount + 1) / account) * 100);
            if (iProgress < 0) {
                iProgress = 0;
            } else if (iProgress > 100) {
                iProgress = 100;
            }

            try {
                // The dialog is updated, or created if none exists, only when account is positive.
                if (account > 0) {
                    if (g_pd == null) {
                        g_pd = ProgressDialog.show(this, "", "");
                    }
                    g_pd.setMessage(CommonFc.replaceEquip(this, R.string.inlabdatareceive) + " " + iProgress + getString(R.string.receiveprecess));
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            // Two-byte fields are big-endian; the two interval fields at bytes 15 and 16 are
            // single signed bytes.
            int waking = (0x0000 | (fba_Data[11] << 8 & 0x0000ff00) | (fba_Data[12] & 0x000000ff));
            int walking = (0x0000 | (fba_Data[13] << 8 & 0x0000ff00) | (fba_Data[14] & 0x000000ff));
            int intervalW = (fba_Data[15]);
            int intervalR = (fba_Data[16]);
            int calW = (0x0000 | (fba_Data[17] << 8 & 0x0000ff00) | (fba_Data[18] & 0x000000ff));
            int calR = (0x0000 | (fba_Data[19] << 8 & 0x0000ff00) | (fba_Data[20] & 0x000000ff));

            int distanceW = (0x0000 | (fba_Data[21] << 8 & 0x0000ff00) | (fba_Data[22] & 0x000000ff));
            int distanceR = (0x0000 | (fba_Data[23] << 8 & 0x0000ff00) | (fba_Data[24] & 0x000000ff));

            JSONObject obj = new JSONObject();
            try {
                obj.put("Year", String.valueOf(Year));
                obj.put("Month", String.format("%02d", Month));
                obj.put("Day",
                        String.format("%02d", Day));
                obj.put("Time", String.format("%02d", Time));
                obj.put("Minute", String.format("%02d", Minute));
                obj.put("Walk", String.valueOf(waking));
                obj.put("Run", String.valueOf(walking));
                obj.put("WalkTime", String.valueOf(intervalW));
                obj.put("RunTime", String.valueOf(intervalR));
                obj.put("WalkKcal", String.valueOf(calW));
                obj.put("RunKcal", String.valueOf(calR));
                obj.put("WalkDistance", String.valueOf(distanceW));
                obj.put("RunDistance", String.valueOf(distanceR));
                obj.put("UID", NemoPreferManager.getMyUID(getBaseContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An impossible date discards the record. Kept records must also be later than 2013
            // and have a positive Walk plus Run total.
            if (Year < 2013 || Month < 1 || Month > 12 || Day < 1 || Day > 31) {
                obj = null;
            }
            if (obj != null && Year > 2013
                    && (waking + walking) > 0) {
                if (objJsonArray == null) {
                    objJsonArray = new JSONArray();
                }
                objJsonArray.put(obj);
            }
            // Every record counts toward progress, even a discarded one; then the next AC is
            // requested.
            ++acDataCount;
            SDK_fncSendCommand((byte) 65, (byte) 67, null);
        } else if (fba_Data[4] == 65 && fba_Data[5] == 69) { // AE
            // AE closes the sync; startYear here is the full year.
            startYear = fba_Data[6] + 2000;
            startMonth = fba_Data[7];
            startDay = fba_Data[8];
            startHour = fba_Data[9];
            updateSyncMsg("");
            int result_wakeP1 = (0x0000 | (fba_Data[10] << 8 & 0x0000ff00) | (fba_Data[11] & 0x000000ff));
            int result1_walkingP1 = (0x0000 | (fba_Data[12] << 8 & 0x0000ff00) | (fba_Data[13] & 0x000000ff));
            int result2_wakeP2 = (0x0000 | (fba_Data[14] << 8 & 0x0000ff00) | (fba_Data[15] & 0x000000ff));
            int result3_walkingP2 = (0x0000 | (fba_Data[16] << 8 & 0x0000ff00) | (fba_Data[17] & 0x000000ff));
            int result4_wastemanP1 = (0x0000 | (fba_Data[18] << 8 & 0x0000ff00) | (fba_Data[19] & 0x000000ff));
            int result5_burntP1 = (0x0000 | (fba_Data[20] << 8 & 0x0000ff00) | (fba_Data[21] & 0x000000ff));
            int result6_wastemanP2 = (0x0000 | (fba_Data[22] << 8 & 0x0000ff00) | (fba_Data[23] & 0x000000ff));
            int result7_burntP2 = (0x0000 | (fba_Data[24] << 8 & 0x0000ff00) | (fba_Data[25] & 0x000000ff));

            // Totals sum the paired fields; distance is divided by 1000, so 1500 plus 2000 gives
            // 3.5.
            int WalkMinute = (result_wakeP1 + result1_walkingP1);
            int totalStep = (WalkMinute);
            int Calkcal = (result4_wastemanP1 + result5_burntP1);
            int totalKal = (Calkcal);
            double Calkm = ((result6_wastemanP2 + result7_burntP2)/1000.0);
            int Calhour = (result2_wakeP2 + result3_walkingP2);
            // Time without activity is 1440 minutes minus the active total, so 150 active minutes
            // leave 1290.
            int unCalhour = ((24 * 60) - Calhour);
            String totalHour;

            // Minutes under 60 print as minutes only; longer spans print hours, a space, then the
            // remaining minutes, so 135 gives 2 hours and 15 minutes.
            if (result3_walkingP2 < 60) {
                totalHour = result3_walkingP2 + getString(R.string.UnitMinute);
            } else {
                totalHour = (result3_walkingP2 / 60) + getString(R.string.sports_hour) + " "
                        + (result3_walkingP2 - ((result3_walkingP2 / 60) * 60)) + getString(R.string.UnitMinute);
            }

            String totalWorkingHour;

            if (result2_wakeP2 < 60) {
                totalWorkingHour = result2_wakeP2 + getString(R.string.UnitMinute);
            } else {
                totalWorkingHour = (result2_wakeP2 / 60) + getString(R.string.sports_hour) + " "
                        + (result2_wakeP2 - ((result2_wakeP2 / 60) * 60)) + getString(R.string.UnitMinute);
            }

            String totalUnWorkingHour;

            if (unCalhour < 60) {
                totalUnWorkingHour = unCalhour + getString(R.string.UnitMinute);
            } else {
                totalUnWorkingHour = (unCalhour / 60) + getString(R.string.sports_hour) + " "
                        + (unCalhour - ((unCalhour / 60) * 60)) + getString(R.string.UnitMinute);
            }
            String totalHoursAll;
            if (Calhour < 60) {
                totalHoursAll = Calhour + getString(R.string.UnitMinute);
            } else {
                totalHoursAll = (Calhour / 60) + getString(R.string.sports_hour) + " "
                        + (Calhour - ((Calhour / 60) * 60)) + getString(R.string.UnitMinute);
            }

            // The daily step target defaults to 10000. The slider is steps divided by the target
            // times 100, so 7500 steps give 75.0.
            int step = Integer.parseInt(NemoPreferManager.getMyWalk(getBaseContext()).isEmpty() ? "10000" : NemoPreferManager
                    .getMyWalk(getBaseContext()));
            double finishProcess = (Double.valueOf(totalStep) / Double
                    .valueOf(step)) * 100;

            // One decimal with commas turned into dots, so 3.456 gives "3.5".
            DecimalFormat df = new DecimalFormat("#.#");
            Bundle mBundle = new Bundle();
            mBundle.putString("totalStep", String.valueOf(totalStep));
            mBundle.putString("totalKal", String.valueOf(totalKal));
            mBundle.putString("totalKm", df.format(Calkm).replace(',', '.'));
            mBundle.putString("totalHour", totalHoursAll);
            mBundle.putString("totalUnHour", totalUnWorkingHour);
            mBundle.putString("walkingHour", totalWorkingHour);
            mBundle.putString("runHour", totalHour);
            mBundle.putString("slider", String.valueOf(finishProcess));
            mBundle.putString("inlabData", totalStep + ","
                    + totalKal + ","
                    + df.format(Calkm).replace(',', '.') + ","
                    + totalHoursAll + ","
                    + totalUnWorkingHour + ","
                    + totalWorkingHour + ","
                    + totalHour + ","
                    + finishProcess + ","
                    + CommonFc.endDate() + ","
                    + result_wakeP1 + ","
                    + result1_walkingP1 + ","
                    + result4_wastemanP1 + ","
                    + result5_burntP1 + ","
                    + df.format(result6_wastemanP2 / 1000.0).replace(',', '.') + ","
                    + df.format(result7_burntP2 / 1000.0).replace(',', '.'));
            mBundle.putString("target", String.valueOf(step));
            DataCenter.getInstance().setMyInLabInfo(getBaseContext(), mBundle);
            OfflineSportsPrefer.setWalkAndRunCount(mContext, "" + result_wakeP1,
                    "" + result1_walkingP1);
            callWalkUpdate(mBundle);

            // The summary record uses Minute "-1", since %02d keeps the minus sign, to set it
            // apart from the half-hour records.
            JSONObject obj = new JSONObject();
            try {
                obj.put("Year", String.valueOf(startYear));
                obj.put("Month", String.format("%02d", startMonth));
                obj.put("Day", String.format("%02d", startDay));
                obj.put("Time", String.format("%02d", startHour));
                obj.put("Minute", String.format("%02d", -1));
                obj.put("Walk", String.valueOf(result_wakeP1));
                obj.put("Run", String.valueOf(result1_walkingP1));
                obj.put("WalkTime", String.valueOf(result2_wakeP2));
                obj.put("RunTime", String.valueOf(result3_walkingP2));
                obj.put("WalkKcal", String.valueOf(result4_wastemanP1));
                obj.put("RunKcal", String.valueOf(result5_burntP1));
                obj.put("WalkDistance", String.valueOf(result6_wastemanP2));
                obj.put("RunDistance", String.valueOf(result7_burntP2));
                obj.put("UID", NemoPreferManager.getMyUID(getBaseContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (startYear < 2013 || startMonth < 1 || startMonth > 12 || startDay < 1 || startDay > 31) {
                obj = null;
            }
            if (obj != null && startYear > 2013) {
                if (objJsonArray == null) {
                    objJsonArray = new JSONArray();
                }
                objJsonArray.put(obj);
            }
            // The summary counts as a record, everything collected is uploaded, and the
            // accumulators are cleared for the next sync.
            ++acDataCount;
            showDeviceData(fba_Data, objJsonArray);
            objJsonArray = null;
            acDataCount = 0;

            // Vibrate for 100 milliseconds
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            // For "InBodyBand" or "InLab3" links, the stored band settings are reloaded into the
            // m_*InBodyBand fields and sent with "SS"; the SS reply then disconnects. Other links
            // disconnect now.
            if (newInLab && (SubName.equals("InBodyBand") || SubName.equals("InLab3"))) {
                String strUse = getInBodyBandSettingUse();
                String strValue = getInBodyBandSettingValue();
                String tokens[] = strUse.split(";");
                m_bInBodyBandWalk = "true".equals(tokens[0]);
                m_bInBodyBandGoal = "true".equals(tokens[1]);
                m_bInBodyBandAlarm = "true".equals(tokens[2]);
                String token[] = strValue.split(";");
                String timeA[] = token[0].split(":");
                String timeB[] = token[1].split(":");
                String timeC[] = token[4].split(":");
                m_nInBodyBnadStartHour = Integer.parseInt(timeA[0]);
                m_nInBodyBnadStartMin = Integer.parseInt(timeA[1]);
                m_nInBodyBnadEndHour = Integer.parseInt(timeB[0]);
                m_nInBodyBnadEndMin = Integer.parseInt(timeB[1]);
                m_nInBodyBandInterval = Integer.parseInt(token[2]);
                m_nInBodyBandGoal = Integer.parseInt(token[3]);
                m_nInBodyBnadAlarmHour = Integer.parseInt(timeC[0]);
                m_nInBodyBnadAlarmMin = Integer.parseInt(timeC[1]);

                SendSetupNCall((byte) 83, (byte) 83);
            } else {
                BTDisConnect();
            }
            return;
        } else if (fba_Data[4] == 83 && fba_Data[5] == 83) { // SS
            // The settings reply ends the session; BTDisConnect still waits for any running
            // upload.
            BTDisConnect();
        } else if (fba_Data[4] == 65 && fba_Data[5] == 83) { // AS
            // An 8-byte AS frame holds no sleep record, so the sync moves on to AC.
            if (fba_Data.length == 8) {
                SDK_fncSendCommand((byte) 65, (byte) 67, null);
                return;
            }

            // When byte 6 is above 99, 100 is subtracted from every byte from 6 up to nLength, so
            // 103 becomes 3.
            if ((fba_Data[6] & 0x00ff) > 99) {

                for (int i = 6; i < nLength; i++) {
                    fba_Data[i] -= 100;
                    fba_Data[i] = (byte) (((int) fba_Data[i]) & 0x00ff);
                }
            }

            Calendar date = Calendar.getInstance();

            // The record start is built from bytes 11 to 15 as year + 2000, month, day, hour and
            // minute.
            date.set(fba_Data[11] + 2000, fba_Data[12], fba_Data[13],
                    fba_Data[14], fba_Data[15]);

            // A start less than an hour after the previous wake time continues the previous
            // segment as ";date,HHmm" using PrevSleep. Otherwise a new ";yyyyMMdd,HHmm" segment
            // begins. The first record opens Sleep with no leading ";".
            if (!"".equals(Sleep)) {
                if (PrevAwake != null
                        && (date.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000 < 3600
                        && (date.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000 > 0) {
                    Sleep = String.format("%s;%s,%02d%02d", Sleep, PrevSleep,
                            fba_Data[14], fba_Data[15]);
                } else {
                    Sleep = String.format("%s;%04d%02d%02d,%02d%02d", Sleep,
                            (fba_Data[11] + 2000), fba_Data[12], fba_Data[13],
                            fba_Data[14], fba_Data[15]);
                    PrevSleep = String.format("%04d%02d%02d",
                            (fba_Data[11] + 2000), fba_Data[12], fba_Data[13]);
                }
            } else {
                Sleep = String.format("%04d%02d%02d,%02d%02d",
                        (fba_Data[11] + 2000), fba_Data[12], fba_Data[13],
                        fba_Data[14], fba_Data[15]);
                PrevSleep = String.format("%04d%02d%02d",
                        (fba_Data[11] + 2000), fba_Data[12], fba_Data[13]);
            }

            // Byte 6 gives the number of periods. Each uses 4 bytes from byte 16 and is appended
            // as ",HHmm,HHmm"; the loop stops early at the frame end.
            for (int i = 0; i < fba_Data[6] && 19 + (i * 4) < fba_Data.length; i++) {
                Sleep = String.format("%s,%02d%02d,%02d%02d", Sleep,
                        fba_Data[16 + (i * 4)], fba_Data[17 + (i * 4)],
                        fba_Data[18 + (i * 4)], fba_Data[19 + (i * 4)]);
            }

            // The wake time in bytes 7 and 8 replaces the hour and minute of the record date.
            date.set(Calendar.HOUR_OF_DAY, fba_Data[7]);
            date.set(Calendar.MINUTE, fba_Data[8]);

            // 起床时间早于入睡时间时算作第二天
            int awakeTime = (fba_Data[7] << 8) | fba_Data[8];
            // Times are compared as hour * 256 + minute. Sleep at 23:10 and waking at 06:40 give
            // 1576 < 5898, so the wake time moves to the next day.
            int sleepTime = (fba_Data[14] << 8) | fba_Data[15];
            if (awakeTime < sleepTime) {
                date.add(Calendar.HOUR_OF_DAY, 24);

                Log.i("SleepData", Sleep);
            }
            PrevAwake = date;

            // The wake time ends the record as ",HHmm" and becomes PrevAwake for the next frame.
            Sleep = String.format("%s,%02d%02d", Sleep,
                    date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));

            // Requests the next sleep record.
            SDK_fncSendCommand((byte) 65, (byte) 83, null);

            return;
        }

    }

    @Override
    public void Evt_SetLog(String strMsg, String strResult, int nType) {
        // Codes 101 and 102 show their own failure texts, with band variants; 108 counts failures
        // through inbodyConnectFail unless this is a pairing check or a band.
        if (nType == 101) {
            if (g_pd != null) {
                g_pd.dismiss();
            }
            if ("InBodyBand".equals(SubName)) {
                callMessage(getString(R.string.connect_fail2inbodyband));
            } else {

                callMessage(getString(R.string.connect_fail2));
            }
        } else if (nType == 102) {
            if (g_pd != null) {
                g_pd.dismiss();
            }
            if ("InBodyBand".equals(SubName)) {
                callMessage(getString(R.string.connect_fail3inbodyband));
            } else {
                callMessage(getString(R.string.connect_fail3));
            }
        } else if (nType == 108) {
            if (!"y".equals(m_strRetry)) {
                if ("InBodyBand".equals(SubName)) {
                    callMessage(getString(R.string.connect_fail2inbodyband));
                } else {
                    inbodyConnectFail();
                }
            }
        } else if (nType == 110) {
            // Codes 110 and 111 end with callChartData, except that 111 in pairing-only mode
            // reports success through callMessage.
            if (g_pd != null) {
                g_pd.dismiss();
            }
            callChartData();
        } else if (nType == 111) {
            if (g_pd != null) {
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
        } else if (nType == -1) {
            // Code -1 turns the screen flag off; only message "133" with result "0" shows a
            // failure dialog, and never during a pairing check.
            offScreen();
            if (strMsg.equals("133") && strResult.equals("0")) {
                if (!"y".equals(m_strRetry)) {
                    if (g_pd != null) {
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
     * Empty here; pairing results and failure texts arrive through it.
     */
    public void callMessage(String strMsg) {
    }

    /**
     * Empty here; called when a sync starts or has nothing to upload.
     */
    public void callChartState() {
    }

    @Override
    public void Evt_Disconnected() {
        // Clears any pending "SS" command, closes the dialog and, for pairing checks, reports the
        // drop as a failure.
        InBodyBandCommand = "";

        if (g_pd != null) {
            g_pd.dismiss();
        }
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
     * A null argument starts from the cache directory. Files are deleted depth first, and the
     * directories themselves remain.
     */
    public void clearAppCache(File file) {
        if (file == null) {
            file = getCacheDir();
        }
        if (file == null)
            return;
        for (File child : file.listFiles()) {
            if (child.isDirectory()) {
                clearAppCache(child);
            } else {
                child.delete();
            }
        }
    }

    /**
     * Clears the cache, then ends the app by killing its own process.
     */
    public void finishApp() {
        clearAppCache(null);
        Log.d("BaseActivity", "Exit by killProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Empty here; BTDisConnectDealy and the AE handler call it with "".
     */
    public void updateSyncMsg(String Text) {

    }

    public void toastLong(String Text) {
        toast(Text, Toast.LENGTH_LONG);
    }

    /**
     * The resource text is cast to String before showing.
     */
    public void toastLong(int strId) {
        CharSequence text = getText(strId);
        toast((String) text, Toast.LENGTH_LONG);
    }

    public void toastShort(String Text) {
        toast(Text, Toast.LENGTH_SHORT);
    }

    public void toastShort(int strId) {
        CharSequence text = getText(strId);
        toast((String) text, Toast.LENGTH_SHORT);
    }

    /**
     * Tries mContext, then the activity, then the application context, logging each failure, so a
     * toast is attempted up to three times.
     */
    public void toast(final String sMsg, int nTime) {
        try {
            Toast toast = Toast.makeText(mContext, "" + sMsg, nTime);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast toast = Toast.makeText(InBodyMeGuestActivity.this, "" + sMsg, nTime);
                toast.show();
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    Toast toast = Toast.makeText(getApplicationContext(), "" + sMsg, nTime);
                    toast.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

    }

    /**
     * 由主页调用时开始连接测量
     *
     * @param strType      InBodyBand or H20
     * @param strRetryFlag 是否重試
     */
    public void sendMessageFromMain(String strType, String strRetryFlag) {
        // Same setup as sendMessage but marks the connection as started from main, which hides the
        // pairing dialog and sends results to callAutoMessage.
        clearAppCache(null);
        InBodyBandCommand = "";
        m_bFromMain = true;
        this.m_strRetry = strRetryFlag;
        if (newInLab) {
            if (background != null) {
                background.release();
            }
            background = MediaPlayer.create(this, R.raw.start);
        }
        sendMessageFunc(strType, strRetryFlag);

    }


    /**
     * Turns the screen flag on and sets the twelve notification preferences from the SMS and call
     * switches. Both off set all false; call only sets just the second flag; SMS only sets all but
     * the second; both on set all true. Then it loads the profile and device name and connects.
     */
    public void sendMessageFunc(String strType, String strRetryFlag) {
        onScreen();

        Log.i("InBodySDK", "sendMessage:" + DEVICE_NAME + "," + strType + "," + SubName + "," + newInLab + "," + strRetryFlag);
        String strUseSMS = NemoPreferManager.getUseInBodyBandSMS(InBodyMeGuestActivity.this);

        String strUseCall = NemoPreferManager.getUseInBodyBandCall(InBodyMeGuestActivity.this);

        if (strUseSMS == null || strUseSMS.isEmpty() || !"true".equals(strUseSMS)) {
            if (strUseCall == null || strUseCall.isEmpty() || !"true".equals(strUseCall)) {
                Common.SetPreferences(false, false, false, false, false, false,
                        false, false, false, false, false, false, this);
            } else {
                Common.SetPreferences(false, true, false, false, false, false,
                        false, false, false, false, false, false, this);
            }
        } else {
            if (strUseCall == null || strUseCall.isEmpty() || !"true".equals(strUseCall)) {
                Common.SetPreferences(true, false, true, true, true, true, true,
                        true, true, true, true, true, this);
            } else {
                Common.SetPreferences(true, true, true, true, true, true, true,
                        true, true, true, true, true, this);
            }
        }

        // Guests send the weight field, others the stored kilograms; age is parsed as a double and
        // cut to an int.
        if (isGuest) {
            OnScreenLog.log((Activity) mContext, "name = " + name + " age = " + age + " height = " + height + " weight=" + weight + "gender = " + gender);
            SDK_SetVariable(height, weight, (int) Double.parseDouble(age), gender, false);
        } else {
            OnScreenLog.log((Activity) mContext, "not gust  age = " + age + " height = " + height + " weight=" + Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())) + " gender " + gender);
            SDK_SetVariable(height, Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())), (int) Double.parseDouble(age), gender, false);
        }
        // 按测量装置（H20或InBodyBand）设置设备名
        if (!newInLab) {
            SDK_SetDeviceName(DEVICE_NAME);
        } else {
            SDK_SetDeviceName(SubName);
        }


        // Only connections started on this screen show a dialog: pairing text when the retry flag
        // is "y", connect text otherwise.
        if (!m_bFromMain) {
            if ("y".equals(strRetryFlag)) {
                if (!newInLab) {
                    g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg));
                } else {
                    g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsgInBodyBand));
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
     * @param strType InBodyBand or H20
     *                点击连接按钮 调用连接设备--开始连接
     */
    public void sendMessage(String strType, String strRetryFlag) {
        // Resets the command and the from-main flag, stores the retry flag and, for newInLab
        // links, reloads the start clip before connecting.
        clearAppCache(null);
        InBodyBandCommand = "";
        m_bFromMain = false;
        this.m_strRetry = strRetryFlag;
        if (newInLab) {
            if (background != null) {
                background.release();
            }
            background = MediaPlayer.create(this, R.raw.start);
        }
        sendMessageFunc(strType, strRetryFlag);
    }

    /**
     * Runs when the watch reports a result. It plays the finish clip, closes the connect popup,
     * builds the upload and sends it on the UI thread.
     */
    private CallbackInBodyTestComplete mCallbackInBodyTestComplete = new CallbackInBodyTestComplete() {

        @Override
        public void callbackInBodyTestComplete(JSONObject jsonObject) {

            String inBodyData = getInBodyDataStrFromJSONObj(jsonObject);

            if (background != null && background.isPlaying()) {
                background.stop();
            }
            if (background != null) {
                background.release();
            }
            background = MediaPlayer.create(mContext, R.raw.finish);
            background.start();

            CommonFc.log(inBodyData);

            runOnUiThread(new Runnable() {
                public void run() {
                    closeConnectPopup();

                }
            });


            final JSONObject inputForOffline = new JSONObject();
            //Get TIME
            try {
                long mTime = System.currentTimeMillis();
                SimpleDateFormat sDate = new SimpleDateFormat("yyyyMMddHHmmss");
                Calendar mCal = Calendar.getInstance();
                mCal.setTimeInMillis(mTime);
                String sTime = sDate.format(mCal.getTime());

                try {
                    // A member passed by intent is saved under their own UID; otherwise the stored
                    // UID is used.
                    if (mMemberUID != null) {
                        inputForOffline.putOpt("UID",mMemberUID);
                    }else {
                        inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                inputForOffline.putOpt("InutHT", jsonObject.getString("Height"));
                inputForOffline.putOpt("InutWT", jsonObject.getString("Weight"));
                // PBF and SMM go through Float.parseFloat, so "23" is sent as "23.0"; level is
                // always "0" and Type is "WATCH".
                inputForOffline.putOpt("InutPBF", String.valueOf(Float.parseFloat(jsonObject.getString("PBF"))));
                inputForOffline.putOpt("InutSMM", String.valueOf(Float.parseFloat(jsonObject.getString("SMM"))));
                inputForOffline.putOpt("InutLevel", "0");
                inputForOffline.putOpt("Type", "WATCH");
                inputForOffline.putOpt("Datetimes", sTime);
                inputForOffline.putOpt("Etc", String.valueOf(jsonObject.getInt("Imp")));

                CommonFc.log("height = " + jsonObject.getString("Height"));
                CommonFc.log("weight = " + jsonObject.getString("Weight"));
                CommonFc.log("pbf = " + Float.parseFloat(jsonObject.getString("PBF")));
                CommonFc.log("smm = " + Float.parseFloat(jsonObject.getString("SMM")));
                CommonFc.log("level = 0");
                CommonFc.log("Etc = " + jsonObject.getInt("Imp"));

                // Guest uploads take age and gender from the watch result, with "1" sent as M and
                // anything else as F.
                if (isGuest) {
                    try {
                        inputForOffline.putOpt("Age", jsonObject.getString("Age"));
                        inputForOffline.putOpt("Gender", "1".equals(jsonObject.getString("Gender")) ? "M" : "F");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    // loading open
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.loadingDialogOpen(mContext);
                        }
                    }, 0);
                    if (!isGuest) {

                        // Save inbodydata
                        InterfaceSettings IS = InterfaceSettings.getInstance(mContext);
                        // Calibration agreement is cleared and persisted on each personal watch
                        // upload, so the next test sends pro_pbf "0" while the earlier agreement
                        // still stands.
                        IS.InBodyBAND2CalibrationIsNowAgree = false;
                        IS.putBooleanItem("INBODYBAND2_CALIBRATION_IS_NOW_AGREE",IS.InBodyBAND2CalibrationIsNowAgree);


                        InbodyMainUrl.SetJsonToManualInputH20(mContext, new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                CommonFc.loadingDialogClose();

                                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                                // A saved result finishes with MODE "ME"; otherwise the payload is
                                // kept by OfflineInBodyUploader, which onStop restarts.
                                if (OfflineInBodyUploader.isSaved(response)) {
                                    StringBuilder sb = (StringBuilder) response.getData();
                                    CommonFc.log("==================================================");
                                    CommonFc.log(sb.toString());
                                    CommonFc.log("==================================================");

                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("MODE", "ME");
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    finish();
                                                }
                                            },
                                            1500);
                                } else {
                                    CommonFc.log("" + response.getErrorMsg());
                                    OfflineInBodyUploader.keep(mContext, inputForOffline);
                                    toastLong(getString(R.string.inbodydatauploadfial));
                                }
                            }
                        }, inputForOffline);

                    } else {
                        try {
                            inputForOffline.putOpt("Name", et_guest_name.getText());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The guest reply must parse as a JSONArray, as in the band path; failures
                        // are only logged.
                        InbodyMainUrl.GetInBodyData_Guest(mContext, new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                CommonFc.loadingDialogClose();
                                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                                if (response.isSuccess()) {
                                    StringBuilder sb = (StringBuilder) response.getData();
                                    CommonFc.log("responese = " + sb.toString());

                                    try {
                                        CommonFc.log("==================================================");
                                        CommonFc.log(sb.toString());
                                        CommonFc.log("==================================================");

                                        // 校验返回内容是否为JSON数组
                                        new JSONArray(sb.toString());

                                        DataShareUtils.shared().INBODY_GUEST_RESULT = sb.toString();
                                        DataShareUtils.shared().INBODY_GUEST_NAME = et_guest_name.getText().toString();

                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("MODE", "GUEST");
                                        setResult(Activity.RESULT_OK, resultIntent);
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        finish();
                                                    }
                                                },
                                                1500);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    CommonFc.log("" + response.getErrorMsg());
                                }
                            }
                        }, inputForOffline);
                    }
                }
            });


        }
    };

    /**
     * After a sync, guests and members passed by intent start the guest test and the user starts
     * the personal test, both with mDicUserInfo.
     */
    private IRspListener mIRspListener = new IRspListener() {

        @Override
        public void onSuccess(Object o) {

            if (isGuest) {
                Sdk.startInBodyTestGuest(mDicUserInfo);
            } else {
                if (mMemberUID != null) {
                    Sdk.startInBodyTestGuest(mDicUserInfo);
                }else {
                    Sdk.startInBodyTest(mDicUserInfo);
                }

            }
        }

        @Override
        public void onFailed(int i) {
            CommonFc.log("Failed " + i);
            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);
        }
    };

    /*제원, 이름, 나이등의 정보 셋팅*/

    public void setProfile(String name, String age, Double height, Double weight, String gender) {
        // Replaces mDicUserInfo, dropping any pro_pbf set before. age must be a whole-number
        // string; a guest may leave it empty, and the test then takes 30, as the dial screen does.
        if (!Util.isNotNull(age)) {
            // Replaces an empty age before the Integer.parseInt below.
            age = "30";
        }
        this.name = name;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.gender = gender;

        mDicUserInfo = new JSONObject();
        try {
            mDicUserInfo.put("Height", height);
            mDicUserInfo.put("Weight", weight);
            mDicUserInfo.put("Age", Integer.parseInt(age));
            int me_gender = "F".equals(gender) ? 2 : 1;
            mDicUserInfo.put("Gender", me_gender);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With Bluetooth on, a linked watch is paired, then after 300 ms it syncs. Otherwise the
     * connect popup opens and the SDK connects, and BLUETOOTH_CONNECTED starts the test. With Bluetooth
     * off the user is asked to enable it.
     */
    public void checkBluetoothEnable() {

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Any running check is stopped before pairing or connecting again.
            Sdk.stopCheck();
            if (Sdk.isConnected()) {
                Sdk.sendWatchPairing();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MsgSdk.setSync(mIRspListener);
            } else {
                openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_62));
                Sdk.sendWatchConnect();
            }


        } else {
            BluetoothSetup();
        }
    }

    /**
     * Same pairing-or-connect choice as checkBluetoothEnable, without checking the adapter or
     * stopping a running check.
     */
    @Override
    public void CheckWatchBluetooth() {
        if (Sdk.isConnected()) {
            Sdk.sendWatchPairing();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MsgSdk.setSync(mIRspListener);
        } else {
            openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_62));
            Sdk.sendWatchConnect();
        }
    }


    private static final int REQUEST_ENABLE_BT = 1010;

    /**
     * Returns on devices with no Bluetooth adapter; otherwise asks the system to enable Bluetooth
     * when it is off.
     */
    public void BluetoothSetup() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            // Device does not support Bluetooth
            return;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Builds a one-line summary for the log; any missing or malformed field makes it return "".
     */
    public String getInBodyDataStrFromJSONObj(JSONObject json) {
        String inBodyData = "";
        try {
            inBodyData = "BIA gender: " + (json.getInt("Gender") == 1 ? "MALE" : "FEMALE") + ", " +
                    "age: " + json.getInt("Age") + ", " +
                    "height: " + json.getInt("Height") + ", " +
                    "weight: " + json.getInt("Weight") + ", " +
                    "PBF: " + Float.parseFloat(json.getString("PBF")) + ", " +
                    "SMM: " + Float.parseFloat(json.getString("SMM")) + ", " +
                    "IMP: " + json.getInt("Imp") + ", " +
                    "datetimes: " + json.getString("Datetimes");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return inBodyData;
    }


    /**
     * Band settings loaded in the AE handler and packed into the "SS" payload by SendSetupNCall.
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
     * Status codes from the watch check. 1009 stops with a popup. 6005 marks the test started and
     * plays the start clip. 6002 and 6012 show a popup only before a start. 6003 and 6013 stop on
     * timeout. 6014 shows its popup and then also runs the 6001 error handling. Others are
     * ignored.
     */
    private CallbackWatchStartCheckFunctionStatus mCallbackWatchStartCheckFunctionStatus = new CallbackWatchStartCheckFunctionStatus() {
        @Override
        public void callbackWatchStartCheckFunctionStatus(int statusCode) {

            switch (statusCode) {
                case 1009:
                    Sdk.stopCheck();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_56), false);
                        }
                    });
                    break;
                case 6005:
                    mIsGetStarted = true;
                    setStartInBodyTest();
                    CommonFc.log("BLUETOOTH_FUNCTION_BIA_CHECK_STARTED");
                    break;
                case 6002:
                case 6012:
                    if (!mIsGetStarted) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                closeConnectPopup();
                                CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_55), false);
                            }
                        });
                    }
                    CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_RETRY");
                    break;
                case 6003:
                case 6013:
                    Sdk.stopCheck();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_56), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_TIMEOUT");
                    break;
                case 6014:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_61), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_FUNCTION_BIA_CHECK_ABNORMAL_EXIT");
                    // 继续执行下面的错误处理
                case 6001:
                    Sdk.stopCheck();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_55), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_ERROR");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bluetooth link states from the watch Sdk; most close the connect popup and show a matching
     * message popup.
     */
    protected CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {
        @Override
        public void callbackBluetoothStatus(int status) {
            switch (status) {
                case DeviceMgr.BLUETOOTH_NO_RESPONSE: {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_NO_RESPONSE");
                    break;
                }
                case DeviceMgr.BLUETOOTH_CONNECT_FAIL:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_CONNECT_FAIL: ");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECTED:
                    // On connect, pairing is sent and the test starts 200 ms later on the UI
                    // thread, with the same guest, member or personal choice as mIRspListener.
                    Sdk.sendWatchPairing();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isGuest) {
                                Sdk.startInBodyTestGuest(mDicUserInfo);
                            } else {
                                if (mMemberUID != null) {
                                    Sdk.startInBodyTestGuest(mDicUserInfo);
                                }else {
                                    Sdk.startInBodyTest(mDicUserInfo);
                                }

                            }
                        }
                    }, 200);
                    break;
                case DeviceMgr.BLUETOOTH_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                        }
                    });
                    CommonFc.log("BLUETOOTH_DISCONNECTED: ");
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_BOUND_DEVICE:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_BOUND_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_51), false);
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_DEVICE:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_52), false);
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_NO_DEVICE:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_53), false);
                            closeConnectPopup();
                            CommonFc.log("BLUETOOTH_NO_DEVICE");
                        }
                    });
                case DeviceMgr.BLUETOOTH_RECONNECT_FAIL_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CommonFc.log("BLUETOOTH_RECONNECT_FAIL_DISCONNECTED");
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_RECONNECT_SUCCESS:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeConnectPopup();
                            CommonFc.log("BLUETOOTH_RECONNECT_SUCCESS");
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Holds the most recent connect popup; closeConnectPopup dismisses only that one.
     */
    public WatchConnectDialog mConnectDialog = null;

    public void openConnectPopup() {
        try {
            mConnectDialog = new WatchConnectDialog(this, "");
            mConnectDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openConnectPopup(String comment) {
        try {
            mConnectDialog = new WatchConnectDialog(this, comment);
            mConnectDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeConnectPopup() {
        if (mConnectDialog != null) {
            mConnectDialog.dismiss();
        }
    }

    /**
     * Set true by status 6005; onClickInBodyTest resets it for each new test.
     */
    private boolean mIsGetStarted = false;

    /**
     * Saves the watch serial and firmware version, then posts them through sendDeviceSN.
     */
    private CallbackWatch mCallbackWatch = new CallbackWatch() {
        @Override
        public void callbackWatchDeviceInfo(JSONObject jsonObject) {

            try {
                NemoPreferManager.setWatchserial(getBaseContext(), jsonObject.getString("SerialNumber"));
                NemoPreferManager.setWatchFirmwareVersion(getBaseContext(), jsonObject.getString("FirmwareVersion"));
                sendDeviceSN();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Runs on the UI thread: shows the connect popup and restarts the start clip from a fresh
     * player.
     */
    private void setStartInBodyTest() {

        runOnUiThread(new Runnable() {
            public void run() {
                openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_62));
                if (background != null && background.isPlaying()) {
                    background.stop();
                }
                if (background != null) {
                    background.release();
                }
                background = MediaPlayer.create(mContext, R.raw.start);
                background.start();
                CommonFc.log("Connected");
            }
        });
    }

    /**
     * An empty serial is sent as a fixed placeholder text and an empty firmware version as ""; the
     * reply is only logged.
     */
    private void sendDeviceSN() {
        JSONObject inputForOffline = new JSONObject();
        try {
            inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));
            String sn = NemoPreferManager.getWatchserial(getBaseContext());
            inputForOffline.putOpt("SN", ((null == sn || sn.isEmpty()) ? "WATCH Empty Serial" : sn));
            String version = NemoPreferManager.getWatchFirmwareVersion(getBaseContext());
            inputForOffline.putOpt("FirmwareVersion", ((null == version || version.isEmpty()) ? "" : version));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetDeviceSNPost(mContext, new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                String res = response.getErrorMsg();
                if (response.isSuccess()) {
                    StringBuilder sb = (StringBuilder) response.getData();
                    CommonFc.log("SetDeviceSNPost : responese = " + sb.toString());
                }else {
                    CommonFc.log("SetDeviceSNPost: " + res);
                }
            }
        }, inputForOffline);
    }

    /**
     * When bFinish is true, closing the popup also finishes the screen; callers here pass false.
     */
    private void CheckBuletoothPopup(String msg, boolean bFinish) {
        final boolean isFinish = bFinish;
        popup = new CustomPopupDialog(InBodyMeGuestActivity.this);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinish) {
                    finish();
                }
                popup.dismiss();
            }
        });
        popup.setMessage(msg);
        popup.show();
    }

    /**
     * Filled from intent extras. A non-null UID means a member is being measured: the tab bar is
     * hidden, the watch path uses the member's data and guest test, and the upload uses that UID.
     */
    private String mMemberUID;
    private String mMemberHeight;
    private String mMemberWeight;
    private String mMemberAge;
    private String mMemberGender;

    private final String KEY_MEMBER_UID = "MEMBER_UID";
    private final String KEY_MEMBER_HEIGHT = "MEMBER_HEIGHT";
    private final String KEY_MEMBER_WEIGHT = "MEMBER_WEIGHT";
    private final String KEY_MEMBER_AGE = "MEMBER_AGE";
    private final String KEY_MEMBER_GENDER = "MEMBER_GENDER";

    /**
     * Profile sent to the watch test, rebuilt by setMyProfile and setProfile; only the personal
     * watch path adds pro_pbf.
     */
    private JSONObject mDicUserInfo;

    /**
     * Runs after initialize, so a member's height and weight replace the stored profile in the
     * inputs. An empty weight extra leaves the weight input blank, and the height extra must parse
     * as a number.
     */
    private void initViewWithMemberInfo(Intent intent) {
        mMemberUID = intent.getStringExtra(KEY_MEMBER_UID);
        mMemberHeight = intent.getStringExtra(KEY_MEMBER_HEIGHT);
        mMemberWeight = intent.getStringExtra(KEY_MEMBER_WEIGHT);
        mMemberAge = intent.getStringExtra(KEY_MEMBER_AGE);
        mMemberGender = intent.getStringExtra(KEY_MEMBER_GENDER);

        if (mMemberUID != null) {
            ll_Tab.setVisibility(View.INVISIBLE);
            double cm;

            cm = Double.parseDouble(mMemberHeight);
            etMeHeight.setText(CommonFc.df.format(cm).replace(',', '.'));
            if ("".equals(mMemberWeight)) {
                etMeWeight.setText("");
            }else {
                double kg = Double.parseDouble(mMemberWeight);
                etMeWeight.setText(CommonFc.df.format(kg).replace(',', '.'));
            }
        }
    }

}
