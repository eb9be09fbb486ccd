/*
 * Runs a body-composition test for the signed-in user or a guest, using a Bluetooth band, a
 * non-band device or a watch, and uploads the result. The "me" and "guest" forms are checked by
 * setMyProfile and setGuestProfile, which fill the height, age and gender fields and the
 * mDicUserInfo profile that callInBodyTestByDial passes to InBodyTestInBodyDial; that result comes
 * back through onActivityResult and is posted to the server. The older Bluetooth path runs from
 * sendMessage through SDK_Connect into Evt_SendFrame, which reads the two command bytes of each
 * reply and sends the next command, building an activity JSON array, a sleep string and a result
 * map as it goes. The watch path is driven by the Sdk callbacks registered in onResume. Me-mode
 * uploads that fail are kept in offline stores; a successful upload sets an OK result and finishes
 * the activity 1.5 seconds later.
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
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InBodyDialMeGuestActivity extends CommBaseActivity {

	/**
	 * Main-thread handler for the delayed posts of checkConnect, BTDisConnect, SendWaitInBody and
	 * ShowMsg. BTDisConnectDealy clears it, and so does onStop unless the session was started from
	 * main, so clearing it also cancels any pending retry loop.
	 */
	private final Handler handler = new Handler();
	/**
	 * Static, so it outlives this instance. It is set true when the stored device type is
	 * non-empty. It then selects the band sounds, SubName as the device name, little-endian result
	 * parsing and the extra wait and clear steps in BTDisConnect.
	 */
	public static boolean newInLab = false;
	/**
	 * DEVICE_NAME is reset in onResume and connectInBodyH20; SubName is "InBodyBand" in band mode
	 * and "" otherwise, and is checked by several message branches.
	 */
	public static String DEVICE_NAME = "", SubName = "";
	/**
	 * When it equals "SS", the next 'A''K' reply sends the band setup frame instead of starting a
	 * data sync. sendMessage, sendMessageFromMain and Evt_Disconnected reset it to "".
	 */
	protected static String InBodyBandCommand = "";

	private JSONObject jObject;
	private JSONArray jArray;
	/**
	 * Activity records received in the current sync. Evt_SendFrame resets it at 'A''K' and after
	 * the final 'A''E' frame; showDeviceData uploads only when it is above zero.
	 */
	private int acDataCount = 0;
	/**
	 * Valid activity records of the current sync; it stays null until the first record passes the
	 * checks in Evt_SendFrame, so the upload may receive null.
	 */
	JSONArray objJsonArray;

	public final int REFRESH_CHART = 99;
	/**
	 * Static and shared, so BTDisConnect can see whether an upload is still running: while it is
	 * 2, the band disconnect keeps waiting.
	 */
	private static int SendServer = 0; // 상태를 표시하는 변수로서 , 1이면 데이터를 성공적으로 보냈다는 의미 2 통신중, -1 통신실패 0 대기중
	/**
	 * Result code that onActivityResult expects from the InBodyTestInBodyDial request before it
	 * uploads the returned measurement.
	 */
	public static final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT = 3;

	public boolean isResponse = false;
	public boolean isStop = false;
	public boolean isScreen = false;

	final String TAG = "BaseActivity";
	/**
	 * Static progress dialog shared by every message path. ShowMsgDelay, ShowInLabMsgDelay and the
	 * reply handlers dismiss it before showing or finishing, so only one is meant to be visible.
	 */
	public static ProgressDialog g_pd;
	/**
	 * Settings singleton. A non-empty UseInBodyBlue switches the help panel, the auto-advancing
	 * carousel and the video link, and callInBodyTestByDial writes the guest-mode and test-ment
	 * flags into it.
	 */
	protected InterfaceSettings m_settings;

	/**
	 * Preference file "InBody" that keeps the last saved HT, WT, PBF, SMM and LEVEL values and the
	 * NewEquip flag; Evt_SendFrame compares new results against these.
	 */
	public SharedPreferences pref;
	public SharedPreferences.Editor editor;

	/**
	 * Intent extras; onResume acts on reconnect equal to "y" once and then clears it, reusing
	 * retry as the retry flag.
	 */
	private String reconnect, retry;
	private String strDateTimes;

	/**
	 * Height in cm and weight in kg fed to every device command. onCreate replaces the height with
	 * the stored one when that is above 100, and setProfile and setMyProfile overwrite both.
	 */
	double height = 175.0, weight = 50.0;
	/**
	 * Age as a string; onCreate falls back to "1" when none is stored, and the commands parse it
	 * as a double and truncate it to an int.
	 */
	private String age;
	private String gender;
	private String name;

	private LinearLayout ll_Tab, layoutMe, layoutGuest;

	/**
	 * Set by onClickInBodyTest. It decides whether commands use the form's weight or the stored
	 * weight, and which upload endpoint and payload fields are used.
	 */
	protected boolean isGuest = false;
	/**
	 * Read from the 'A''K' frame. In band mode with DEVICE_NAME "InBodyH20" a true value stops the
	 * test at the 'A''I' reply.
	 */
	private boolean isCharge = false;
	/**
	 * date is the time of the first activity record of a sync and account the expected record
	 * count; both set the progress percentage and are reset at 'A''K'.
	 */
	private Calendar date = null;
	private int account = 0;

	private EditText etMeHeight, etGuestAge, etGuestHeight, et_guest_name, etFeet, etInch;
	private TextView tvMale, tvFemale, tvCm, tvGuestCm, tvMeHeightWarn, tvGuestHeightWarn, tvGuestAgeWarn, tvDescription1, tvDescription2;

	public WatchConnectDialog mConnectDialog = null;

	/**
	 * "y" marks a pairing check: the first device reply drops the connection and reports success
	 * instead of running a test or sync.
	 */
	private String m_strRetry = "";
	/**
	 * True only for sessions begun through sendMessageFromMain. It keeps pending handler posts
	 * alive on stop, skips the pairing progress dialog and makes callChartData and
	 * Evt_Disconnected notify callAutoMessage.
	 */
	private boolean m_bFromMain = false;
	/**
	 * Controls SendWaitInBody: the one-second 'A''W' loop repeats while this is true.
	 */
	private boolean isWaitInBody = false;
	public boolean m_bHomeSetup = false;

	private CustomPopupDialog popup;

	private RelativeLayout layoutConnectInBody;
	private LinearLayout llHeightInch, llHeightInchGu;
	/**
	 * Sleep accumulates the sleep records of a band sync as text. PrevSleep is the date of the
	 * current session and PrevAwake the wake time of the last record, used to join records that
	 * start within an hour.
	 */
	private String Sleep, PrevSleep;
	private Calendar PrevAwake;

	private Context mContext;

	private String m_strInBodyType;
	// watch information view
	private RelativeLayout rl_test_inform;
	private ImageView iv_watch_back, iv_watch_next, iv_watch_help;
	private LinearLayout layoutPage;
	private TextView tv_hyperlink;
	/**
	 * Page dots of the four-page help carousel and the current page, kept in 0..3 by the back and
	 * next handlers.
	 */
	private ImageView[] imgPage;
	private int m_nPageNumber;
	// init old version watch view
	private ImageView iv_help;
	/**
	 * Date parts of the activity summary: set from the clock when an 'A''C' record arrives, then
	 * replaced by the date in the 'A''E' frame.
	 */
	int startYear = 0, startMonth = 0, startDay = 0, startHour = 0;

	final int INBODY_DIAL_BLUETOOTH = 0;
	final int INBODY_DIAL = 1;
	final int INLAB = 2;
	/**
	 * Weight unit label and language; onCreate keeps "cn" and turns every other language,
	 * including null, into "en".
	 */
	private String m_strUnitWeight, m_strLang = "cn";
	/**
	 * Previous measurement values from the intent. callInBodyTestByDial passes them to the dial
	 * test as the baseline for a "me" test and replaces them with zeros for a guest.
	 */
	private String m_strPrevWT = "0.0";
	private String m_strPrevHT = "0.0";
	private String m_strPrevPBF = "0.0";
	private String m_strPrevSMM = "0.0";
	private String m_strPrevVFALevel = "0";
	/**
	 * Static flag: while true, onResume shows the advice-updated dialog 300 ms later; the dialog's
	 * confirm button clears it.
	 */
	public static boolean isShowPopupBySaveAndUpdate = false;

	/**
	 * Static result map built by Evt_SendFrame from a result frame, with keys height, weight, pbf,
	 * smm, level and ETC, passed on to api_SetJsonToManualInputH20.
	 */
	public static Map<String, Object> mapParams;

	// Member Information
	private String mMemberUID, mMemberHeight, mMemberWeight, mMemberAge, mMemberGender;
	private final String KEY_MEMBER_UID = "MEMBER_UID";
	private final String KEY_MEMBER_HEIGHT = "MEMBER_HEIGHT";
	private final String KEY_MEMBER_WEIGHT = "MEMBER_WEIGHT";
	private final String KEY_MEMBER_AGE = "MEMBER_AGE";
	private final String KEY_MEMBER_GENDER = "MEMBER_GENDER";

	/**
	 * Player for the start and finish cues. Several steps skip work while it is playing, so
	 * PlaySound and the watch callbacks stop and release it before creating the next one.
	 */
	public MediaPlayer background;

	/**
	 * Handler for the 200 ms delay between watch pairing and the test start in
	 * mCallbackBluetoothStatus.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onStop() {
		super.onStop();

		// A session started from main keeps its queued retries running after this screen stops.
		if (!m_bFromMain) {
			handler.removeCallbacksAndMessages(null);
		}
		new OfflineInBodyUploader(this).start();

		isScreen = false;
		isStop = true;
	}

	@Override
	protected void onResume() {
		// The device name is reset on each resume; a "reconnect" extra of "y" repeats the
		// connection once, choosing band or non-band mode from the stored device type just as
		// connectInBodyH20 does.
		DEVICE_NAME = "InBodyH20";
		if (reconnect != null && reconnect.equals("y")) {
			// Cleared before connecting so that a later resume does not start the connection
			// again.
			reconnect = "";
			if (NemoPreferManager.getInBodyType(InBodyDialMeGuestActivity.this).isEmpty()) {
				newInLab = false;
				SubName = "";
			} else {
				newInLab = true;
				SubName = "InBodyBand";
			}

			sendMessage(DEVICE_NAME, retry);
		}
		// Delayed so the advice-updated dialog appears after the screen has resumed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialogBySaveAndUpdate();
			}
		}, 300);

		// Watch callbacks are registered only when the stored type is "InBodyWatch"; the other
		// modes never receive Sdk events here.
		if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
			Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
			Sdk.setCallbackInBodyTestComplete(mCallbackInBodyTestComplete);
			Sdk.setCallbackWatchStartCheckFunctionStatus(mCallbackWatchStartCheckFunctionStatus);
			Sdk.setCallbackWatch(mCallbackWatch);
		}

		super.onResume();

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order: sound and preferences, stored height, age and gender, intent extras, views,
		// help panel, unit toggle, initialize for the unit fields, an optional automatic connect,
		// the previous values and finally the member info that may overwrite the height field.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inbody_dial_me_guest_activity);

		CommonFc.log(getClass());

		mContext = this;

		m_settings = InterfaceSettings.getInstance(mContext);

		// The first cue depends on the mode left by an earlier session, since newInLab is static.
		if (newInLab) {
			background = MediaPlayer.create(this, R.raw.start);
		} else {
			background = MediaPlayer.create(this, R.raw.last);

		}

		pref = getSharedPreferences("InBody", MODE_PRIVATE);
		editor = pref.edit();

		// A stored height of 100 or less, or none at all, keeps the default of 175.0 cm.
		if (NemoPreferManager.getMyHeight(this) != null && !"".equals(NemoPreferManager.getMyHeight(this)) && Double.valueOf(NemoPreferManager.getMyHeight(getBaseContext())) > 100) {
			height = Double.valueOf(NemoPreferManager.getMyHeight(this));
		}

		if (NemoPreferManager.getMyAge(this) != null && !"".equals(NemoPreferManager.getMyAge(this))) {
			age = NemoPreferManager.getMyAge(this);
		} else {
			age = "1";
		}

		// With no stored gender the field stays null until a profile is set.
		if (NemoPreferManager.getMyGender(this) != null && !"".equals(NemoPreferManager.getMyGender(this))) {
			gender = NemoPreferManager.getMyGender(this);
		}

		((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.inbody_test_1);
		((ImageView) findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InBodyDialMeGuestActivity.this.finish();
			}
		});

		mContext = this;

		Intent intent = getIntent();

		// Extras that steer reconnection and retry; Datetimes is kept in strDateTimes.
		reconnect = intent.getStringExtra("reconnect");
		retry = intent.getStringExtra("retry");
		strDateTimes = intent.getStringExtra("Datetimes");

		// When true, checkConnect clicks the connect layout after 500 ms.
		boolean isOnceConnect = intent.getBooleanExtra("ConnectInBody", false);

		m_strUnitWeight = NemoPreferManager.getUnitWeight(this);
		// Without a stored weight unit the kg label is used.
		if (m_strUnitWeight == null || m_strUnitWeight.isEmpty()) {
			m_strUnitWeight = mContext.getString(R.string.settingsUnitKg);
		}
		m_strLang = NemoPreferManager.getLanguage(this);
		if (m_strLang != null && "cn".equals(m_strLang)) {
			m_strLang = "cn";
		} else {
			m_strLang = "en";
		}

		ll_Tab = (LinearLayout) findViewById(R.id.ll_Tab);
		layoutMe = (LinearLayout) findViewById(R.id.layoutMe);
		layoutGuest = (LinearLayout) findViewById(R.id.layoutGuest);
		etMeHeight = (EditText) findViewById(R.id.etMeHeight);
		llHeightInch = (LinearLayout) findViewById(R.id.llHeightInch);
		etFeet = (EditText) findViewById(R.id.etFeet);
		etInch = (EditText) findViewById(R.id.etInch);
		tvMale = (TextView) findViewById(R.id.tvMale);
		tvFemale = (TextView) findViewById(R.id.tvFemale);
		tvMale.setSelected(true);
		et_guest_name = (EditText) findViewById(R.id.et_guest_name);
		etGuestAge = (EditText) findViewById(R.id.etGuestAge);
		etGuestHeight = (EditText) findViewById(R.id.etGuestHeight);
		llHeightInchGu = (LinearLayout) findViewById(R.id.llHeightInchGu);
		etFeetGu = (EditText) findViewById(R.id.etFeetGu);
		etInchGu = (EditText) findViewById(R.id.etInchGu);
		tvCm = (TextView) findViewById(R.id.tvCm);
		tvGuestCm = (TextView) findViewById(R.id.tvGuestCm);
		tv_hyperlink = (TextView) findViewById(R.id.tv_hyperlink);
		tvMeHeightWarn = (TextView) findViewById(R.id.tvMeHeightWarn);
		tvGuestHeightWarn = (TextView) findViewById(R.id.tvGuestHeightWarn);
		tvGuestAgeWarn = (TextView) findViewById(R.id.tvGuestAgeWarn);
		iv_help = (ImageView) findViewById(R.id.iv_help);
		rl_test_inform = (RelativeLayout) findViewById(R.id.rl_test_inform);
		iv_watch_help = (ImageView) findViewById(R.id.iv_watch_help);
		iv_watch_back = (ImageView) findViewById(R.id.iv_watch_back);
		iv_watch_next = (ImageView) findViewById(R.id.iv_watch_next);
		layoutPage = (LinearLayout) findViewById(R.id.layoutPage);
		tvDescription1 = (TextView) findViewById(R.id.tvDescription1);
		tvDescription2 = (TextView) findViewById(R.id.tvDescription2);

		m_strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());
		initWatchInformView();

		// Band or empty device types use the first posture image and hide the watch information
		// panel.
		if ("InBodyBand".equals(m_strInBodyType) || "".equals(m_strInBodyType) || m_strInBodyType == null) {
			iv_help.setBackgroundResource(R.drawable.image_dial_measure_1);
			rl_test_inform.setVisibility(View.GONE);
		}

		// Runs after the check above, so a non-empty UseInBodyBlue shows the panel even for band
		// types.
		if (m_settings.UseInBodyBlue != null && !m_settings.UseInBodyBlue.isEmpty()) {
			iv_help.setBackgroundResource(R.drawable.image_dial_measure_1);
			rl_test_inform.setVisibility(View.VISIBLE);
		}

		// Underlined link text; a click opens one of two fixed video pages in the browser, the
		// second when UseInBodyBlue is set.
		tv_hyperlink.setText(Html.fromHtml("<u>" + getString(R.string.str_see_more_instruction) + "</u>"));
		tv_hyperlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strURL = "https://www.youtube.com/watch?v=Y8huIQkTTJY";

				if (m_settings.UseInBodyBlue != null && !m_settings.UseInBodyBlue.isEmpty()) {
					strURL = "http://www.company.example/content/news/video/health/2019032501.html";
				}

				Intent intentVideoLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strURL));
				startActivity(intentVideoLink);
			}
		});

		// Switches the "me" height between cm and feet/inches; the label's current text tells
		// which unit is showing and is updated last.
		tvCm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converting to feet/inches: the cm text, or the stored height when the field is
				// empty, becomes text such as 5'7" that is split on the apostrophe into 5 and 7.
				if (tvCm.getText().toString().equals(mContext.getString(R.string.settingsUnitCm))) {
					String height = etMeHeight.getText().toString();

					if (height.equalsIgnoreCase("")) {
						height = NemoPreferManager.getMyHeight(mContext).replaceAll(",", ".");
						String tempHeight = CommonFc.ConvertHeight(mContext, height);
						tempHeight = tempHeight.replace("\"", "");
						String[] token = tempHeight.split("'");
						etFeet.setText(token[0]);
						// A result without an inch part leaves one token, so the inch field falls
						// back to "0".
						try {
							etInch.setText(token[1]);
						} catch (Exception e) {
							etInch.setText("0");
						}
					} else {
						String temp = height.replaceAll(",", ".");
						temp = temp.replaceAll(mContext.getString(R.string.settingsUnitCm), "");
						temp = CommonFc.ConvertCmToInch(mContext, temp);
						temp = temp.replace("\"", "");
						String tempVersion[] = temp.split("'");
						etFeet.setText(tempVersion[0]);
						try {
							etInch.setText(tempVersion[1]);
						} catch (Exception e) {
							etInch.setText("0");
						}
					}

					etMeHeight.setVisibility(View.GONE);
					llHeightInch.setVisibility(View.VISIBLE);
					tvCm.setText(mContext.getString(R.string.settingsUnitFtInch));
				} else {
					String tempFeet = etFeet.getText().toString();
					String tempInch = etInch.getText().toString();

					// Back to cm: with both fields empty the stored height is shown again,
					// otherwise the feet and inches are converted, and commas in the formatted
					// number become dots.
					if (tempFeet.equalsIgnoreCase("") && tempInch.equalsIgnoreCase("")) {
						double input = Double.parseDouble(NemoPreferManager.getMyHeight(mContext).replaceAll(",", "."));
						etMeHeight.setText(CommonFc.df.format(input).replace(',', '.'));
					} else {
						double input = Double.parseDouble(CommonFc.ConvertInchToCm(mContext, tempFeet, tempInch));

						etMeHeight.setText(CommonFc.df.format(input).replace(',', '.'));
					}

					etMeHeight.setVisibility(View.VISIBLE);
					llHeightInch.setVisibility(View.GONE);
					tvCm.setText(mContext.getString(R.string.settingsUnitCm));
				}
			}
		});
		// Runs after the views are bound, since it fills the height fields and sets the unit
		// labels for both forms.
		initialize();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Permits every disk and network access on the main thread for the rest of this
			// thread's work.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		if (isOnceConnect) {
			checkConnect();
		}

		// These extras can be absent, leaving the fields null instead of "0.0".
		m_strPrevWT = getIntent().getStringExtra("prevWT");
		m_strPrevHT = getIntent().getStringExtra("prevHT");
		m_strPrevPBF = getIntent().getStringExtra("prevPBF");
		m_strPrevSMM = getIntent().getStringExtra("prevSMM");
		m_strPrevVFALevel = getIntent().getStringExtra("prevVFALevel");

		try {
			ClsLog.sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
		// Last, so a member's height replaces the value initialize wrote into the field.
		initViewWithMemberInfo(intent);
	}

	@Override
	public void finish() {

		// Raises the stop flag that clickWatchInformNext checks before any automatic page change.
		m_bIsStopChangeImage = true;
		super.finish();
	}

	private void initWatchInformView() {

		iv_watch_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWatchInformBack();
			}
		});
		iv_watch_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWatchInformNext(false);
			}
		});
		addPageNumber(4);
		m_nPageNumber = 0;
		setPageNumber(m_nPageNumber);
		if (m_settings.UseInBodyBlue != null && !m_settings.UseInBodyBlue.isEmpty()) {
			changeImageFromTimer();
			tvDescription1.setText(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_inbody_starting_inbody_test2));
			tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_1));
		}
	}

	/**
	 * Carousel period in ms and the time of the last page change; together they let
	 * clickWatchInformNext ignore stale timers.
	 */
	private int m_nImageChangeInterval = 4000;
	private long m_lImageChangeTime = 0;

	private void changeImageFromTimer() {
		// Each call queues one more automatic advance. Manual clicks queue one too, so several may
		// be pending and the time check in clickWatchInformNext decides which one acts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clickWatchInformNext(true);
			}
		}, m_nImageChangeInterval);
	}

	private void addPageNumber(int i) {
		// Builds i dots, or none when i is 1 or less. Their size derives from 10 dp: on a density
		// of 3 that is 30 px, giving 15 px dots with 7 px margins on each side.
		layoutPage.removeAllViews();
		if (i > 1) {
			int pageNumberSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageNumberSize / 2, pageNumberSize / 2);
			params.setMargins(pageNumberSize / 4, 0, pageNumberSize / 4, 0);
			imgPage = new ImageView[i];
			for (int j = 0; j < imgPage.length; j++) {
				imgPage[j] = new ImageView(mContext);
				imgPage[j].setLayoutParams(params);
				imgPage[j].setImageResource(R.drawable.selector_watch_test_inform_view_page);
				imgPage[j].setAdjustViewBounds(true);
				layoutPage.addView(imgPage[j]);
			}
		}
	}

	private void setPageNumber(int nPage) {
		// Clears every dot and selects one; nPage must be below the dot count, which is 4 here.
		if (null != imgPage) {
			for (int i = 0; i < imgPage.length; i++) {
				imgPage[i].setSelected(false);
			}
			imgPage[nPage].setSelected(true);
		}
	}

	private boolean m_bIsStopChangeImage = false;

	private void clickWatchInformBack() {
		// Steps back and wraps from 0 to 3; the new change time makes older timers fire too early
		// and be ignored.
		m_nPageNumber--;
		if (m_nPageNumber < 0) {
			m_nPageNumber = 3;
		}
		setPageNumber(m_nPageNumber);
		setWatchInformImageAndText(m_nPageNumber);
		m_lImageChangeTime = System.currentTimeMillis();
		changeImageFromTimer();
	}

	private void clickWatchInformNext(boolean isAuto) {
		// Skips a timer that fires within interval − 100 ms of the last change. Example: a click
		// at t = 0 queues a timer for 4000; an older timer firing at 2000 sees 2000 < 3900 and
		// returns, while the one at 4000 passes.
		if (isAuto) {
			if (System.currentTimeMillis() - m_lImageChangeTime < (m_nImageChangeInterval - 100)) {
				// manual로 인해 변경이 된 경우는 더이상 onTimer등에 의해 자동 넘김 안되도록
				return;
			}
			if (m_bIsStopChangeImage) {
				return;
			}
		}

		// Advances and wraps from 3 to 0, then queues the next automatic step, which keeps the
		// carousel running.
		m_nPageNumber++;
		if (m_nPageNumber > 3) {
			m_nPageNumber = 0;
		}
		setPageNumber(m_nPageNumber);
		setWatchInformImageAndText(m_nPageNumber);
		m_lImageChangeTime = System.currentTimeMillis();
		changeImageFromTimer();
	}

	private void setWatchInformImageAndText(int nPageNumber) {
		// Pages 0–3 map to posture images 1–4 and their captions; other values change nothing.
		switch (nPageNumber) {
			case 0:
				iv_watch_help.setBackgroundResource(R.drawable.image_dial_measure_1);
				tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_1));
				break;
			case 1:
				iv_watch_help.setBackgroundResource(R.drawable.image_dial_measure_2);
				tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_2));
				break;
			case 2:
				iv_watch_help.setBackgroundResource(R.drawable.image_dial_measure_3);
				tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_3));
				break;
			case 3:
				iv_watch_help.setBackgroundResource(R.drawable.image_dial_measure_4);
				tvDescription2.setText(mContext.getString(R.string.bodykey_inbodytest_posture_image_comment_4));
				break;
			default:
				break;
		}
	}

	public void checkConnect() {
		// Clicks the connect layout 500 ms later, after the screen has finished loading.
		handler.postDelayed(new Runnable() {
			public void run() {
				layoutConnectInBody.performClick();
			}
		}, 500);
	}

	private void initialize() {

		String height = NemoPreferManager.getMyHeight(mContext);

		if (height == null || "".equals(height)) {
			// Missing stored height becomes "0", and comma decimals become dots so the parsing
			// below works.
			height = "0";
		}
		height = height.replaceAll(",", ".");

		// A null unit, or one that is neither the localized cm label nor "cm", puts both forms in
		// feet/inches mode.
		if (NemoPreferManager.getUnitHeight(this) == null
				|| (!mContext.getString(R.string.settingsUnitCm).equals(NemoPreferManager.getUnitHeight(this)) && !"cm".equals(NemoPreferManager.getUnitHeight(this)))) {
			// The converted text such as 5'7" is split on the apostrophe after the inch mark is
			// removed; a missing inch part gives "0".
			String tempVersion[] = CommonFc.ConvertHeight(mContext, height).replace("\"", "").split("'");
			etFeet.setText(tempVersion[0]);
			try {
				etInch.setText(tempVersion[1]);
			} catch (Exception e) {
				etInch.setText("0");
			}
			etMeHeight.setVisibility(View.GONE);
			llHeightInch.setVisibility(View.VISIBLE);
			tvCm.setText(mContext.getString(R.string.settingsUnitFtInch));

			llHeightInchGu.setVisibility(View.VISIBLE);
			etGuestHeight.setVisibility(View.GONE);
			tvGuestCm.setText(mContext.getString(R.string.settingsUnitFtInch));
		} else {
			// The cm branch shows the stored height formatted by CommonFc.df, with any comma
			// replaced by a dot.
			double input = Double.parseDouble(height);
			etMeHeight.setText(CommonFc.df.format(input).replace(',', '.'));
			etMeHeight.setVisibility(View.VISIBLE);
			llHeightInch.setVisibility(View.GONE);
			tvCm.setText(mContext.getString(R.string.settingsUnitCm));

			llHeightInchGu.setVisibility(View.GONE);
			etGuestHeight.setVisibility(View.VISIBLE);
			tvGuestCm.setText(mContext.getString(R.string.settingsUnitCm));
		}

		String weight = NemoPreferManager.getMyWeight(mContext);

		// Missing weight becomes "0" and comma decimals become dots.
		if (weight == null || "".equals(weight)) {
			weight = "0";
		}
		weight = weight.replaceAll(",", ".");

		if (NemoPreferManager.getUnitWeight(this) == null
				|| (!mContext.getString(R.string.settingsUnitKg).equals(NemoPreferManager.getUnitWeight(this)) && !"cm".equals(NemoPreferManager.getUnitWeight(this)))) {
			String tempVersion = CommonFc.ConvertKgToLb(this, weight);
			weight = "" + (Math.round(Double.parseDouble(tempVersion) * 10) / 10.0);
		} else {
			double input = Double.parseDouble(weight);
		}
	}

	public void inbodyConnectFail() {
		// Counts failed connections in preferences. Example: an empty count stores 1 and shows a
		// notice; "1" becomes 2 with a notice; "2" becomes 3, which resets the count to "0" and
		// opens the guided alerts. An unparsable count leaves cnt at 1 and only shows the notice.
		String count = NemoPreferManager.getInBodyConnectFailedCount(this);
		int cnt = 1;
		if (count == null || count.isEmpty()) {
			NemoPreferManager.setInBodyConnectFailedCount(this, String.valueOf(cnt));
		} else {
			try {
				cnt = Integer.parseInt(count) + 1;
				NemoPreferManager.setInBodyConnectFailedCount(this, String.valueOf(cnt));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cnt > 2) {
			NemoPreferManager.setInBodyConnectFailedCount(this, "0");
			alertConnectFailStep1();
		} else {
			CommonFc.noticeAlert(this, getString(R.string.connect_fail));
		}
	}

	private void alertConnectFailStep1() {
		// Guided failure dialog, which cannot be cancelled: yes leads to the settings offer, no to
		// the reconnect question.
		CommonFc.SetAlert(new android.app.AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.inbodyConnectFailedAlertTitle))
				.setMessage(getString(R.string.inbodyConnectFailedAlertMessage)).setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertConnectFailStep2_1();
					}
				}).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertConnectFailStep2_2();
					}
				}).show());

	}

	private void alertConnectFailStep2_1() {
		// Confirm opens the equipment settings screen; cancel only shows a notice.
		CommonFc.SetAlert(new android.app.AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.inbodyConnectFailedAlert2_1))
				.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goSettingsEquip();
					}
				}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
					}
				}).show());
	}

	private void alertConnectFailStep2_2() {
		// Yes offers a new connection attempt; no offers to stop using the paired device.
		CommonFc.SetAlert(new android.app.AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.inbodyConnectFailedAlert2_2))
				.setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertConnectFailStep2_2_1();
					}
				}).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertConnectFailStep2_2_2();
					}
				}).show());

	}

	protected void alertConnectFailStep2_2_1() {
		// Confirm calls connectInBodyH20 directly, without the power-on reminder in connectInBody.
		CommonFc.SetAlert(new android.app.AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.inbodyConnectFailedAlert2_2_1))
				.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						connectInBodyH20();
					}
				}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
					}
				}).show());
	}

	protected void alertConnectFailStep2_2_2() {
		// Confirm clears the UseInBodyBlue preference and resets the connect button's label.
		CommonFc.SetAlert(new android.app.AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.inbodyConnectFailedAlert2_2_2))
				.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NemoPreferManager.setUseInBodyBlue(mContext, "");
						((TextView) findViewById(R.id.tvConnectInBody)).setText(mContext.getString(R.string.homeInputInBodyBtn));
					}
				}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
					}
				}).show());
	}

	public void onClickInBodyTest(View v) {

		mIsGetStarted = false;
		int id = v.getId();
		if (id == R.id.layoutConnectInBody) {
			isGuest = false;
			// Invalid input returns before anything is flagged or sent; setMyProfile has already
			// shown any warning.
			if (!setMyProfile())
				return;

			OfflineHomePrefer.setHomeDashboardUpdate_true(this);
			BodykeyChallengeApp.MainData.setNeedChange(true);

			callInBodyTestByDial();
		} else if (id == R.id.layoutConnectInBodyGuest) {
			isGuest = true;
			if (!setGuestProfile())
				return;

			String name = et_guest_name.getText().toString();
			String age = etGuestAge.getText().toString();

			// Guest height in cm; in feet/inches mode an empty field uses its hint, so 5 ft with
			// an empty inch field reads its hint value.
			Double height;
			if (getString(R.string.settingsUnitCm).equals(tvGuestCm.getText().toString())) {
				height = Double.parseDouble(etGuestHeight.getText().toString());
			} else {
				String guestFeet = Util.isNotNull(etFeetGu.getText().toString()) ? etFeetGu.getText().toString() : etFeetGu.getHint().toString();
				String guestInch = Util.isNotNull(etInchGu.getText().toString()) ? etInchGu.getText().toString() : etInchGu.getHint().toString();
				height = Util.strToDouble(CommonFc.ConvertInchToCm(mContext, guestFeet, guestInch));
			}

			String gender = "M";
			if (tvFemale.isSelected()) {
				gender = "F";
			}
			// The weight passed is the current field: the 50.0 default or a value set earlier.
			setProfile(name, age, height, weight, gender);

			callInBodyTestByDial();
		}
	}

	public void onClickGuest(View v) {
		layoutMe.setVisibility(View.GONE);
		layoutGuest.setVisibility(View.VISIBLE);
	}

	public void onClickMe(View v) {
		layoutMe.setVisibility(View.VISIBLE);
		layoutGuest.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		// Keeps exactly one of the two gender labels selected; the guest button reads tvFemale to
		// pick "F".
		int id = v.getId();
		if (id == R.id.tvMale) {
			tvMale.setSelected(true);
			tvFemale.setSelected(false);
		} else if (id == R.id.tvFemale) {
			tvFemale.setSelected(true);
			tvMale.setSelected(false);
		}
	}

	public void onClickOk(View v) {
		// Connects only when the UseInBodyBlue preference is non-empty.
		if (v.getId() == R.id.layoutConnectInBody) {// inbody test 시작

			OfflineHomePrefer.setHomeDashboardUpdate_true(this);
			BodykeyChallengeApp.MainData.setNeedChange(true);

			if (!NemoPreferManager.getUseInBodyBlue(this).isEmpty()) {
				connectInBody();
			}
		}
	}

	public void checkMe() {
		// Sends the profile command directly, without the yes/no prompt; band mode reaches it
		// through ShowMsgDelay.
		OnScreenLog.log(null, "checkMe");
		showMsgSound(false);
	}

	protected void ConnectDisconnect(boolean bConnect, String strDeviceName) {
		// Connects or disconnects through the base class; with a pending "SS" command in band mode
		// a pairing dialog is shown first.
		Log.i("InBodySDK", "ConnectDisconnect:" + DEVICE_NAME + "," + SubName + "," + newInLab + "," + m_strRetry + "," + bConnect);
		if (bConnect) {
			if ("SS".equals(InBodyBandCommand)) {
				if (newInLab) {
					g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2InBodyBand));
				}

				SetProgress(g_pd);
			}

			SDK_Connect();

			return;
		}
		SDK_DisConnect();
	}

	/**
	 * Band settings that Evt_SendFrame loads from preferences at the 'A''E' frame and that
	 * SendSetupNCall packs into the setup frame.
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

	public void SetRetry(String retry) {
		// Sets the retry flag that turns the next device reply into a pairing check.
		m_strRetry = retry;
	}

	@Override
	protected void onPause() {
		// Stops the cue when the screen pauses; the player is kept for later use.
		super.onPause();

		if (background != null) {
			if (background.isPlaying()) {
				background.stop();
			}
		}
	}

	private void SendSetupNCall(byte Command, byte Category) {
		// Builds the 13-byte payload only for the 'S''S' setup command; every other command is
		// sent without data.
		if (Command == 'S' && Category == 'S') {
			byte Data[] = new byte[13];
			if (m_bInBodyBandGoal) {
				// Goal split into a high and a low byte: 10000 gives 10000 / 256 = 39 and 10000 %
				// 256 = 16.
				Data[0] = (byte) (m_nInBodyBandGoal / 256);
				Data[1] = (byte) (m_nInBodyBandGoal % 256);
			} else {
				Data[0] = 0;
				Data[1] = 0;
			}
			if (m_bInBodyBandAlarm) {
				Data[2] = (byte) m_nInBodyBnadAlarmHour;
				Data[3] = (byte) m_nInBodyBnadAlarmMin;
			} else {
				Data[2] = 0;
				Data[3] = 0;
			}
			if (m_bInBodyBandWalk) {
				Data[4] = (byte) m_nInBodyBnadStartHour;
				Data[5] = (byte) m_nInBodyBnadStartMin;
				Data[6] = (byte) m_nInBodyBnadEndHour;
				Data[7] = (byte) m_nInBodyBnadEndMin;
				Data[8] = (byte) m_nInBodyBandInterval;
			} else {
				Data[4] = 0;
				Data[5] = 0;
				Data[6] = 0;
				Data[7] = 0;
				Data[8] = 0;
			}
			// Byte 9 is 0 only when the stored height unit equals the localized cm label,
			// otherwise 1.
			if (NemoPreferManager.getUnitHeight(this) != null && mContext.getString(R.string.settingsUnitCm).equals(NemoPreferManager.getUnitHeight(this))) {
				Data[9] = 0; // metric
			} else {
				Data[9] = 1; // imperial
			}
			Data[10] = (byte) 0xa5;

			// Call and SMS notifications each add 0x10, so both together give 0x20; a stored
			// "false" counts as off.
			Data[11] = 0;
			String useInBodyBandCall = NemoPreferManager.getUseInBodyBandCall(this);
			if (useInBodyBandCall != null && !useInBodyBandCall.isEmpty() && !"false".equals(useInBodyBandCall))
				Data[11] = 0x10;
			String useInBodyBandSMS = NemoPreferManager.getUseInBodyBandSMS(this);
			if (useInBodyBandSMS != null && !useInBodyBandSMS.isEmpty() && !"false".equals(useInBodyBandSMS))
				Data[11] += 0x10;
			String useInBodyBandScreen = NemoPreferManager.getUseInBodyBandScreen(this);
			if (useInBodyBandScreen != null && !useInBodyBandScreen.isEmpty() && !"false".equals(useInBodyBandScreen))
				Data[12] = 1;
			else
				Data[12] = 0;

			SDK_fncSendCommand(Command, Category, Data);
		} else {
			SDK_fncSendCommand(Command, Category, null);
		}
	}

	public String getInBodyBandSettingValue() {
		// Returns "start;end;interval;goal;alarm" with defaults for missing values, for example
		// "13:30;18:00;2;10000;07:00", which the 'A''E' handler splits on ";" and ":".
		String startTime = NemoPreferManager.getInBodyBandWalkStartTime(this);
		if (startTime == null || startTime.isEmpty())
			startTime = "13:30";

		String endTime = NemoPreferManager.getInBodyBandWalkEndTime(this);
		if (endTime == null || endTime.isEmpty())
			endTime = "18:00";

		String interval = NemoPreferManager.getInBodyBandWalkInterval(this);
		if (interval == null || interval.isEmpty())
			interval = "2";

		String goal = NemoPreferManager.getInBodyBandGoal(this);
		if (goal == null || goal.isEmpty())
			goal = "10000";

		String alarm = NemoPreferManager.getInBodyBandAlarmTime(this);
		if (alarm == null || alarm.isEmpty())
			alarm = "07:00";

		return startTime + ";" + endTime + ";" + interval + ";" + goal + ";" + alarm;
	}

	public String getInBodyBandSettingUse() {
		// Returns "walk;goal;alarm" as "true" or "false" values, with false for any missing
		// preference.
		String walk = NemoPreferManager.getUseInBodyBandWalk(this);
		if (walk == null || walk.isEmpty())
			walk = "false";

		String goal = NemoPreferManager.getUseInBodyBandGoal(this);
		if (goal == null || goal.isEmpty())
			goal = "false";

		String alarm = NemoPreferManager.getUseInBodyBandAlarm(this);
		if (alarm == null || alarm.isEmpty())
			alarm = "false";

		NemoPreferManager.getUseInBodyBandCall(this);
		return walk + ";" + goal + ";" + alarm;
	}

	private void sendSleepData() {
		// Marks an upload in progress and posts the accumulated sleep string with the user's UID;
		// the reply sets the state to 1 or -1 and passes the outcome to callSleepData.
		SendServer = 2;

		JSONObject inputForOffline = new JSONObject();
		try {
			inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(this));
			inputForOffline.putOpt("DATA", Sleep);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

				if (resCode.isSuccess()) {
					SendServer = 1;

					callSleepData(true);
				} else {
					SendServer = -1;

					toastLong(R.string.common_network_wrong);

					callSleepData(false);
				}
			}
		};
		InbodyMainUrl.SetSleepDataPost(mContext, handler, inputForOffline);
	}

	public void BTDisConnectFromMain() {
		// Disconnects at once, skipping the band's wait and clear steps.
		SDK_DisConnectDirect();
	}

	public void BTDisConnect() {
		// the band needs time to finish the upload before it may be disconnected
		if (newInLab) {
			// While an upload runs, 'A''W' is sent every 500 ms and the check repeats; after
			// success 'M''E' is sent and the disconnect follows 800 ms later; a failed or idle
			// state disconnects at once.
			if (SendServer == 2) {
				Log.i("Create", "Wait Disconnect");
				handler.postDelayed(new Runnable() {
					public void run() {
						SDK_fncSendCommand((byte) 'A', (byte) 'W', null);
						BTDisConnect();
					}
				}, 500);
			} else if (SendServer == 1) {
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
		} else {
			BTDisConnectDealy();
		}
	}

	private void BTDisConnectDealy() {
		// Clearing every pending post also stops the 500 ms wait loop; the upload state returns to
		// idle and the screen may sleep again.
		handler.removeCallbacksAndMessages(null);
		SendServer = 0;
		updateSyncMsg("");
		ConnectDisconnect(false, "");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	public void PlaySound(int nFlag) {
		// Flag 0 plays the start cue and is skipped while a cue is still playing; flag 1 plays the
		// finish cue. The old player is released first, and band mode uses its own pair of sounds.
		if (nFlag == 0) {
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

		if (newInLab) {
			if (nFlag == 0) {
				background = MediaPlayer.create(this, R.raw.start);
			} else if (nFlag == 1) {
				background = MediaPlayer.create(this, R.raw.finish);
			}
		} else {
			if (nFlag == 0) {
				background = MediaPlayer.create(this, R.raw.last);
			} else if (nFlag == 1) {
				background = MediaPlayer.create(this, R.raw.done);
			}
		}
		background.start();
	}

	public void SetAlert(final AlertDialog alert) {
		((TextView) alert.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView) alert.findViewById(android.R.id.message)).setLineSpacing((float) 4.0, (float) 1.0);
		alert.findViewById(android.R.id.message).setPadding(0, 30, 0, 0);
	}

	public void showDeviceData(final byte[] b, final JSONArray jsonArray) {

		if (acDataCount > 0) {

			SendServer = 2;
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			} catch (Exception e) {
				e.printStackTrace();
			}
			OnClickAddExeTask(jsonArray);
		} else {
			callChartState();

		}
	}

	// 데이터를 서버에 보내기
	private void OnClickAddExeTask(final JSONArray jsonArray) {
		// Posts the activity records. Success parses the JSON reply and continues; failure sets
		// the state to -1 and stores the array in the offline sports DB, keyed by the current time
		// in ms, with the upload URL.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

				if (resCode.isSuccess()) {
					SendServer = 1;
					StringBuilder serverCode = (StringBuilder) resCode.getData();
					OnScreenLog.log((Activity) mContext, "responese = " + serverCode.toString());

					JSONObject checkResult;
					try {
						checkResult = new JSONObject(serverCode.toString());

						OnClickAddExeTaskSuccess(checkResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					SendServer = -1;

					toastLong(R.string.common_network_wrong);

					if (jsonArray != null) {

						String url = InbodyMainUrl.Act_SendRawData();

						OfflineSportsVO vo = new OfflineSportsVO(Calendar.getInstance().getTimeInMillis() + "", url, jsonArray.toString());

						new OfflineSportsDB(mContext).addAnSportsDataByOffline(vo);
					}
				}
			}
		};

		InbodyMainUrl.Act_SendRawData(mContext, handler, jsonArray);
	}

	private void OnClickAddExeTaskSuccess(JSONObject checkResult) {

		if ((Sleep != null) && (!Sleep.isEmpty())) {

			sendSleepData();
		} else {
			callSleepData(false);
		}

		try {

			// A Result of "1" marks the sleep and sports caches for refresh before callChartData.
			if ("1".equals(checkResult.getString("Result"))) {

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

	public void SetProgress(final ProgressDialog progressdialog) {
		((TextView) progressdialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		((TextView) progressdialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView) progressdialog.findViewById(android.R.id.message)).setLineSpacing((float) 4.0, (float) 1.0);
	}

	private void showCustomDialog(final String str) {
		// Shows the dialog on the UI thread, so device callbacks may call it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showCustomDialogDealy(str);
			}
		});
	}

	private void showCustomDialogDealy(String str) {

		final AlertDialog alert = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(str).setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();

		try {

			alert.show();
			SetAlert(alert);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowInLabMsg(final String Text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowInLabMsgDelay(Text);
			}
		});
	}

	public void ShowInLabMsgDelay(String Text) {
		// Replaces the progress dialog with a blinking one and records "Connected" in preferences;
		// exceptions, such as a window that is gone, end it silently.
		if (g_pd != null)
			g_pd.dismiss();

		try {
			g_pd = ProgressDialog.show(this, "", Text);
			final Drawable d = getResources().getDrawable(R.drawable.inlab_connect);
			g_pd.setIndeterminateDrawable(d);
			ProgressBar mProgress = (ProgressBar) g_pd.findViewById(android.R.id.progress);
			Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink);
			mProgress.startAnimation(anim);
			SetProgress(g_pd);

			NemoPreferManager.setInLabCompleteConnection(this, "Connected");
		} catch (Exception e) {
		}

	}

	public void ShowMsg(final String Text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowMsgDelay(Text);
			}
		});
	}

	public void ShowMsgDelay(String Text) {
		// Replaces any open progress dialog with a plain one; a closed window only logs the error.
		if (g_pd != null)
			g_pd.dismiss();
		try {
			g_pd = ProgressDialog.show(this, "", Text);
			SetProgress(g_pd);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	public void SendWaitInBody() {
		// Sends 'A''W' each second for as long as isWaitInBody stays true.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isWaitInBody) {
					SDK_fncSendCommand((byte) 'A', (byte) 'W', null);
					SendWaitInBody();
				}
			}
		}, 1000);
	}

	public void ShowMsg(final boolean bRetest) {
		// Waits 100 ms, then shows the prompt on the UI thread.
		handler.postDelayed(new Runnable() {

			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowMsgDelay(bRetest);
					}
				});
			}
		}, 100);
	}

	public void ShowMsgDelay(final boolean bRetest) {
		// Does nothing while a cue plays. Band mode sends the profile at once; otherwise the user
		// is asked first, yes sends the profile and no disconnects.
		if (background.isPlaying()) {
			return;
		}
		if (newInLab) {
			OnScreenLog.log((Activity) mContext, "ShowMsgDelay = " + bRetest);
			checkMe();
		} else {
			AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.quesstart2).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BTDisConnect();

				}
			}).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					showMsgSound(bRetest);

				}
			}).create();
			alert.show();
			SetAlert(alert);
		}
	}

	public void showDialog(String content) {
		// Null content shows nothing; confirming dismisses and opens the next-test prompt through
		// ShowMsg(false).
		if (content == null) {
			return;
		}
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setMessage("" + content);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();

				ShowMsg(false);
			}
		});
		alert.show();
		SetAlert(alert);
	}

	public void showMsgSound(boolean bRetest) {

		if ("InBodyBand".equals(SubName)) {
			if (isGuest) {
				SDK_fncSendCommand((byte) 'H', (byte) 'U', Commucation.MakeHU(gender, height, (int) (weight * 10), (int) Double.parseDouble(age)));
			} else {
				SDK_fncSendCommand((byte) 'H', (byte) 'U', Commucation.MakeHU(gender, height, (int) (Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())) * 10),
						(int) Double.parseDouble(age)));
			}
		} else {
			if (bRetest) {
				SDK_fncSendCommand((byte) 'H', (byte) 'R', Commucation.MakeHC(gender, height, (int) Double.parseDouble(age)));
			} else {
				SDK_fncSendCommand((byte) 'H', (byte) 'C', Commucation.MakeHC(gender, height, (int) Double.parseDouble(age)));
			}

		}

		// Start cue, then a progress dialog; the band type gets a blinking pose image.
		PlaySound(0);
		String strInbodyType = NemoPreferManager.getInBodyType(this);
		String resString = getString(R.string.testmsg);
		g_pd = ProgressDialog.show(this, "", strInbodyType != null && strInbodyType.equals("InBodyBand") ? getString(R.string.inBodyInBodyBandTestMsg) : resString);
		if (strInbodyType != null && strInbodyType.equals("InBodyBand")) {
			final Drawable d = getResources().getDrawable(R.drawable.inbodyband_pose);
			g_pd.setIndeterminateDrawable(d);
			ProgressBar mProgress = (ProgressBar) g_pd.findViewById(android.R.id.progress);
			Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink);
			mProgress.startAnimation(anim);
		}
		SetProgress(g_pd);
	}

	public void api_SetJsonToManualInputH20(final Map<String, Object> mapData) {

		this.BTDisConnect();

		g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.send));
		SetProgress(g_pd);

		final JSONObject inputForOffline = new JSONObject();
		try {
			// The timestamp uses the form yyyyMMddHHmmss, for example 20240105143000 for 14:30:00;
			// it also names the offline record.
			long timestamp = System.currentTimeMillis();
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar calCur = Calendar.getInstance();
			calCur.setTimeInMillis(timestamp);
			String curDate = sdf2.format(calCur.getTime());

			inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(this));
			inputForOffline.putOpt("InutHT", mapData.get("height"));
			inputForOffline.putOpt("InutWT", mapData.get("weight"));
			inputForOffline.putOpt("InutPBF", mapData.get("pbf"));
			inputForOffline.putOpt("InutSMM", mapData.get("smm"));
			inputForOffline.putOpt("InutLevel", mapData.get("level"));
			// The Type field tells the server whether the result came from the band or from the
			// non-band device.
			if (newInLab) {
				inputForOffline.putOpt("Type", "Band");
			} else {
				inputForOffline.putOpt("Type", "H20B");
			}
			inputForOffline.putOpt("Datetimes", curDate);
			inputForOffline.putOpt("Etc", mapData.get("ETC"));

			OnScreenLog.log((Activity) mContext, "name = " + mapData.get("name"));
			OnScreenLog.log((Activity) mContext, "height = " + mapData.get("height"));
			OnScreenLog.log((Activity) mContext, "weight = " + mapData.get("weight"));
			OnScreenLog.log((Activity) mContext, "pbf = " + mapData.get("pbf"));
			OnScreenLog.log((Activity) mContext, "smm = " + mapData.get("smm"));
			OnScreenLog.log((Activity) mContext, "level = " + mapData.get("level"));
			OnScreenLog.log((Activity) mContext, "Etc = " + mapData.get("ETC"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!isGuest) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (g_pd != null)
						g_pd.dismiss();

					InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

					if (resCode.isSuccess()) {

						StringBuilder serverCode = (StringBuilder) resCode.getData();
						OnScreenLog.log((Activity) mContext, "responese = " + serverCode.toString());

						JSONObject checkResult;
						try {
							checkResult = new JSONObject(serverCode.toString());
							String apiUrl = InbodyMainUrl.UrlSetJsonToManualInputH20();

							api_SetJsonToManualInputH20Success(checkResult, apiUrl, mapData, inputForOffline);

						} catch (JSONException e) {
							e.printStackTrace();
							// An unparsable reply is passed on as null, which stores the result
							// offline.
							api_SetJsonToManualInputH20Success(null, InbodyMainUrl.UrlSetJsonToManualInputH20(), mapData, inputForOffline);
						}

					} else {
						OnScreenLog.log((Activity) mContext, "responese = " + resCode.getErrorMsg());
						api_SetJsonToManualInputH20Success(null, InbodyMainUrl.UrlSetJsonToManualInputH20(), mapData, inputForOffline);
					}
				}
			};

			InbodyMainUrl.SetJsonToManualInputH20(mContext, handler, inputForOffline);
		} else {

			try {
				inputForOffline.putOpt("Name", name);
				inputForOffline.putOpt("Age", age);
				inputForOffline.putOpt("Gender", gender);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (g_pd != null)
						g_pd.dismiss();

					InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

					if (resCode.isSuccess()) {

						StringBuilder serverCode = (StringBuilder) resCode.getData();

						OnScreenLog.log((Activity) mContext, "responese = " + serverCode.toString());

						try {
							CommonFc.log("==================================================");
							CommonFc.log(serverCode.toString());
							CommonFc.log("==================================================");
							// throws if the response is not a JSON array
							new JSONArray(serverCode.toString());

							// The raw JSON array and the guest name are shared for the next
							// screen, which reads them when this one returns with MODE "GUEST".
							DataShareUtils.shared().INBODY_GUEST_RESULT = serverCode.toString();
							DataShareUtils.shared().INBODY_GUEST_NAME = et_guest_name.getText().toString();
							Intent intent = new Intent();
							intent.putExtra("MODE", "GUEST");
							InBodyDialMeGuestActivity.this.setResult(Activity.RESULT_OK, intent);

							// Finishes 1.5 seconds later, after the result has been set.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									InBodyDialMeGuestActivity.this.finish();
								}
							}, 1500);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						OnScreenLog.log((Activity) mContext, "responese = " + resCode.getErrorMsg());
					}
				}
			};

			InbodyMainUrl.GetInBodyData_Guest(mContext, handler, inputForOffline);
		}
	}

	private void api_SetJsonToManualInputH20Success(JSONObject jsonObject, String url, Map<String, Object> mapData, JSONObject inputForOffline) {
		// Result "1": flags the dashboard, saves the five values as the new baseline for the
		// repeat check in Evt_SendFrame, may start an advice update, returns MODE "ME" and
		// finishes after 1.5 s. Any other result, a parse error or a null reply stores the payload
		// offline; a null reply also shows a toast.
		if (g_pd != null)
			g_pd.dismiss();

		if (jsonObject != null) {
			try {
				String result = jsonObject.get("Result").toString();
				String msg = jsonObject.get("Msg").toString();

				if ("1".equals(result)) {

					OfflineHomePrefer.setHomeDashboardUpdate_true(mContext);
					BodykeyChallengeApp.MainData.setNeedChange(true);
					// Read before the values below are overwritten, so it holds the previous PBF
					// for the comparison.
					String pbfBefore = pref.getString("PBF", "");
					String pbfAfter = mapData.get("pbf").toString();

					editor.putString("HT", mapData.get("height").toString());
					editor.putString("WT", mapData.get("weight").toString());
					editor.putString("PBF", mapData.get("pbf").toString());
					editor.putString("SMM", mapData.get("smm").toString());
					editor.putString("LEVEL", mapData.get("level").toString());
					editor.commit();

					// Starts an advice update only when the PBF change is large enough; its reply
					// shows the saved message for arg1 1 and an error dialog for 2 or 3.
					if (AssessmentSaveAndUpdater.isPBFDifference(mContext, pbfAfter, pbfBefore)) {
						new AssessmentSaveAndUpdater(mContext, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								try {
									Log.d("save and updater", String.valueOf(msg.obj));
									if (msg.arg1 == 1) {
										String fieldstr = InBodyDialMeGuestActivity.this.getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);
										final AlertDialog alert = new AlertDialog.Builder(mContext).create();
										alert.setMessage(fieldstr);
										alert.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										alert.show();
										InBodyDialMeGuestActivity.this.SetAlert(alert);
									} else if (msg.arg1 == 2) {
										showDialog(mContext.getString(R.string.bodykey_sea_assessment_start_update_fail));
									} else if (msg.arg1 == 3) {
										showDialog(mContext.getString(R.string.common_network_wrong));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, pbfAfter, pbfBefore);
					}
					Intent intent = new Intent();
					intent.putExtra("MODE", "ME");
					setResult(Activity.RESULT_OK, intent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1500);

				} else {
					// Kept both as the latest unsent result and as a queued record with its
					// timestamp and URL for a later upload.
					OfflineInBodyBeforeServer.setInBodyData(mContext, inputForOffline);
					OfflineInBodyDB db = new OfflineInBodyDB(mContext);

					OfflineInBodyVO vo = new OfflineInBodyVO(inputForOffline.getString("Datetimes"), url, inputForOffline.toString());

					db.addAnInBodyDataByOffline(vo);
				}
			} catch (JSONException e) {

				OfflineInBodyBeforeServer.setInBodyData(mContext, inputForOffline);

				OfflineInBodyDB db = new OfflineInBodyDB(mContext);
				try {
					db.addAnInBodyDataByOffline(new OfflineInBodyVO(inputForOffline.getString("Datetimes"), url, inputForOffline.toString()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				e.printStackTrace();
			}
		} else {

			OfflineInBodyBeforeServer.setInBodyData(mContext, inputForOffline);

			OfflineInBodyDB db = new OfflineInBodyDB(mContext);
			try {
				db.addAnInBodyDataByOffline(new OfflineInBodyVO(inputForOffline.getString("Datetimes"), url, inputForOffline.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			toastLong(getString(R.string.inbodydatauploadfial) + "");
		}
	}

	public void callChartData() {

		if (m_bFromMain) {
			callAutoMessage(true);
		}
	}

	/**
	 * The hooks below have empty bodies, so their calls do nothing unless a subclass overrides
	 * them.
	 */
	public void callMessage(String msgString) {
	}

	public void callAutoMessage(boolean flag) {
	}

	public void callChartState() {
	}

	public void callInBodyUpdate(String msgString) {
	}

	public void updateSyncMsg(String msgString) {
	}

	public void clearAppCache(File path) {

		if (path == null) {
			path = this.getCacheDir();
		}

		if (path == null) {
			return;
		}

		File[] childrens = path.listFiles();

		for (File children : childrens) {
			if (children.isDirectory()) {
				clearAppCache(children);
			} else {
				children.delete();
			}
		}
	}

	public void callSleepData(boolean flag) {
	}

	public void callWalkUpdate(Bundle data) {
	}

	public void finishApp() {

		clearAppCache(null);

		Log.d("BaseActivity", "Exit by killProcess");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void toastLong(final String msg) {

		toast(msg, Toast.LENGTH_LONG);
	}

	public void toastLong(final int resId) {

		toast(getText(resId).toString(), Toast.LENGTH_LONG);
	}

	public void toastShort(final String msg) {

		toast(msg, Toast.LENGTH_SHORT);
	}

	public void toastShort(final int resId) {

		toast(getText(resId).toString(), Toast.LENGTH_SHORT);
	}

	public void toast(final String msg, final int duration) {

		try {
			Toast.makeText(this.mContext, msg + "", duration).show();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				Toast.makeText(this, msg + "", duration).show();

			} catch (Exception e2) {
				e2.printStackTrace();

				try {
					Toast.makeText(getApplicationContext(), msg + "", duration).show();

				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
	}

	public void sendMessageFromMain(String DeviceName, String strRetry) {
		// Same as sendMessage, except that the session is marked as started from main, which skips
		// the pairing dialog and keeps pending posts alive on stop.
		clearAppCache(null);

		InBodyBandCommand = "";
		m_bFromMain = true;
		m_strRetry = strRetry;

		if (newInLab) {
			if (background != null)
				background.release();
			background = MediaPlayer.create(this, R.raw.start);
		}
		sendMessageFunc(DeviceName, strRetry);
	}

	public void sendMessageFunc(String DeviceName, String strRetry) {
		// Keeps the screen on, passes the notification flags and the profile to the SDK, names the
		// target device, shows the pairing dialog unless the session started from main, and
		// connects.
		onScreen();
		Log.i("InBodySDK", "sendMessage:" + DEVICE_NAME + "," + DeviceName + "," + SubName + "," + newInLab + "," + strRetry);
		String useInBodyBandSMS = NemoPreferManager.getUseInBodyBandSMS(this);
		String useInBodyBandCall = NemoPreferManager.getUseInBodyBandCall(this);
		// With SMS on, every flag but the second is true and the second follows the call setting;
		// with SMS off, only the second can be true.
		if (useInBodyBandSMS != null && !useInBodyBandSMS.isEmpty() && "true".equals(useInBodyBandSMS)) {
			if (useInBodyBandCall != null && !useInBodyBandCall.isEmpty() && "true".equals(useInBodyBandCall)) {
				Common.SetPreferences(true, true, true, true, true, true, true, true, true, true, true, true, this);
			} else {
				Common.SetPreferences(true, false, true, true, true, true, true, true, true, true, true, true, this);
			}
		} else {
			if (useInBodyBandCall != null && !useInBodyBandCall.isEmpty() && "true".equals(useInBodyBandCall)) {
				Common.SetPreferences(false, true, false, false, false, false, false, false, false, false, false, false, this);
			} else {
				Common.SetPreferences(false, false, false, false, false, false, false, false, false, false, false, false, this);
			}

		}
		if (isGuest) {
			OnScreenLog.log((Activity) mContext, "name = " + name + " age = " + age + " height = " + height + " weight=" + weight + "gender = " + gender);
			// Guest profile from the fields, "me" profile with the stored weight; an age of "30"
			// or "30.0" becomes 30.
			SDK_SetVariable(height, weight, (int) Double.parseDouble(age), gender, false);
		} else {
			OnScreenLog.log((Activity) mContext,
					"not gust  age = " + age + " height = " + height + " weight=" + Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())) + " gender " + gender);
			SDK_SetVariable(height, Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())), (int) Double.parseDouble(age), gender, false);
		}

		// Band mode connects to SubName, other modes to DEVICE_NAME.
		if (!newInLab) {
			SDK_SetDeviceName(DEVICE_NAME);
		} else {
			SDK_SetDeviceName(SubName);
		}

		if (!m_bFromMain) {
			// "y" shows the retry pairing text, anything else the first-pairing text.
			if ("y".equals(strRetry)) {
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

	public void sendMessage(String DeviceName, String strRetry) {
		// Resets the pending command, marks a normal session and loads the band start cue before
		// connecting.
		clearAppCache(null);

		InBodyBandCommand = "";
		m_bFromMain = false;
		m_strRetry = strRetry;
		if (newInLab) {
			if (background != null)
				background.release();
			background = MediaPlayer.create(this, R.raw.start);
		}
		sendMessageFunc(DeviceName, strRetry);
	}

	@Override
	public void Evt_SendFrame(byte[] b, int Length) {
		// One frame is ignored after a disconnect request, and the flag is cleared.
		if (SDK_bDisconnect) {
			SDK_bDisconnect = false;
			return;
		}
		// 'A''G' only resets the wait counter.
		if (b[4] == 0x41 && b[5] == 0x47) {
			waitCnt = 0;
			Log.d(TAG, "try again");
			return;
		}
		// Only the first 'A''K' of a session is handled; repeats are ignored while SDK_bReceviedAK
		// is set.
		if (b[4] == 0x41 && b[5] == 0x4b) {// data sync
			if (SDK_bReceviedAK) {
				return;
			}
			SDK_bReceviedAK = true;

			SendServer = 0;
			// A pending "SS" command switches to band mode and sends the setup frame instead of
			// syncing.
			if ("SS".equals(InBodyBandCommand)) {
				InBodyBandCommand = "";

				newInLab = true;

				SendSetupNCall((byte) 'S', (byte) 'S');
			} else {
				// Clears the sync state before records arrive.
				objJsonArray = null;
				acDataCount = 0;
				date = null;
				account = 0;
				callChartState();

				String InLabID = "";
				// For frames of 9 to 49 bytes, the ID is read from byte 6 up to the 0x1b byte and
				// the charging flag from the third-to-last byte; other lengths read the flag from
				// byte 8 and leave the ID empty.
				if (b.length > 8 && b.length < 50) {
					for (int i = 6; i < b.length && b[i] != 0x1b; i++) {
						InLabID += (char) (b[i]);
					}
					isCharge = b[b.length - 3] == 0;
				} else {
					isCharge = b[8] == 0;
				}
				DataCenter.getInstance().setSportsSN(InLabID);

				// Replies with 'A''I' and the profile; the guest uses the form weight, "me" the
				// stored weight.
				if (isGuest) {
					SDK_fncSendCommand((byte) 'A', (byte) 'I', Commucation.MakeAI(gender, height, weight, (int) Double.parseDouble(age)));
				} else {
					SDK_fncSendCommand((byte) 'A', (byte) 'I',
							Commucation.MakeAI(gender, height, Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())), (int) Double.parseDouble(age)));
				}

			}
		} else if (b[4] == 0x41 && b[5] == 0x49) {
			// A pairing check ends here: disconnect and report success.
			if ("y".equals(m_strRetry)) {
				SDK_DisConnect();
				if (g_pd != null)
					g_pd.dismiss();

				String strMsg = getString(R.string.connectedInBodyBand);
				callMessage(strMsg);
				return;
			}
			// Band mode on the "InBodyH20" name refuses to test while charging.
			if (newInLab) {
				if ("InBodyH20".equals(DEVICE_NAME)) {
					if (isCharge) {
						toastShort(R.string.baseChaingNoTest);
						BTDisConnect();
						return;
					}
				}
			}
			try {
				// Only when no cue is playing: "InBodyH20" prompts for a test; any other name
				// starts a sync at 0 % and asks for sleep data ('A''S') in band mode or activity
				// data ('A''C') otherwise.
				if (!background.isPlaying()) {

					if (g_pd != null)
						g_pd.dismiss();

					if ("InBodyH20".equals(DEVICE_NAME)) {
						ShowMsg(false);
					} else {
						ShowInLabMsg(CommonFc.replaceEquip(this, R.string.inlabdatareceive) + " 0" + getString(R.string.receiveprecess));
						Sleep = "";
						PrevAwake = Calendar.getInstance();
						// Moving PrevAwake back to the year 2000 keeps the first sleep record from
						// joining an earlier session.
						PrevAwake.set(Calendar.YEAR, 2000);

						if (newInLab) {
							SDK_fncSendCommand((byte) 'A', (byte) 'S', null);
						} else {
							SDK_fncSendCommand((byte) 'A', (byte) 'C', null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (b[4] == 0x48 && b[5] == 0x41) {
			// 'H''A' stops the cue, closes the dialog and disconnects.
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
		} else if (b[4] == 0x48 && (b[5] == 0x43 || b[5] == 0x52)) {// 인바디 저장

			// An 8-byte 'H''C'/'H''R' frame carries no result: the device is marked as seen, a
			// pairing check ends, otherwise the test prompt opens.
			if (Length == 8) {

				if (!"Y".equals(pref.getString("NewEquip", ""))) {
					editor.putString("NewEquip", "Y");
					editor.commit();
				}
				if ("y".equals(m_strRetry)) {
					SDK_DisConnect();
					if (g_pd != null)
						g_pd.dismiss();

					String strMsg = getString(R.string.connectedInBody);
					callMessage(strMsg);
					return;
				}
				try {
					if (!background.isPlaying()) {

						if (g_pd != null)
							g_pd.dismiss();

						ShowMsg(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			String Data = "";

			// Cancels pending posts so no queued prompt or retry runs while the result is handled.
			handler.removeCallbacksAndMessages(null);
			try {
				double d;

				if (newInLab) {
					// band frames are little-endian
					Data = height + ",";
					Data += isGuest ? weight + "," : NemoPreferManager.getMyWeight(getBaseContext()) + ",";
					d = ((((int) b[7] << 8) & 0xFF00) | ((int) b[6] & 0x00FF)) / 10.0;
					Data += d + ",";
					Data += (((((int) b[9] << 8) & 0xFF00) | ((int) b[8] & 0x00FF)) * 0.5717) / 10.0 + ",";
					Data += 0 + ",";
					Data += ((((int) b[11] << 8) & 0xFF00) | ((int) b[10] & 0x00FF)) / 10.0 + ",";
					Data += ((((int) b[13] << 8) & 0xFF00) | ((int) b[12] & 0x00FF)) / 10.0 + ",";
					Data += ((((int) b[15] << 8) & 0xFF00) | ((int) b[14] & 0x00FF)) / 10.0 + "";
					Log.i("DataReceive", Data);

				} else {
					// Non-band frames are big-endian: bytes 6–7 give height (0x06, 0xAE is 1710,
					// so 171.0), bytes 8–9 weight as d, then PBF and SMM.
					Data += ((((int) b[6] << 8) & 0xFF00) | ((int) b[7] & 0x00FF)) / 10.0 + ",";
					d = ((((int) b[8] << 8) & 0xFF00) | ((int) b[9] & 0x00FF)) / 10.0;
					Data += d + ",";
					Data += ((((int) b[10] << 8) & 0xFF00) | ((int) b[11] & 0x00FF)) / 10.0 + ",";
					Data += ((((int) b[12] << 8) & 0xFF00) | ((int) b[13] & 0x00FF)) / 10.0 + ",";
					// Level is byte 14 × 10 + byte 15: the masked high byte divided by 256 gives
					// byte 14, so bytes 1 and 3 give 13.
					int extra = ((int) b[14] << 8) & 0xFF00;
					Data += ((extra > 0 ? extra / 256 * 10 : extra) + ((int) b[15] & 0x00FF)) + ",";

					// Adds 41 more values from byte pairs 16–97; items 16 to 20 are divided by
					// 1000, item 3 by 100, the rest by 10.
					for (int i = 0; i < 41; i++) {
						int tempValue = ((((int) b[16 + 2 * i] << 8) & 0xFF00) | ((int) b[17 + 2 * i] & 0x00FF));
						if (i == 16 || i == 17 || i == 18 || i == 19 || i == 20) {
							Data += tempValue / 1000.0 + ",";
						} else if (i == 3) {
							Data += tempValue / 100.0 + ",";
						} else {
							Data += tempValue / 10.0 + ",";
						}

					}

					try {
						// Frames longer than 108 bytes add the nine characters at bytes 98–106 and
						// mark the device as seen; shorter ones add "0".
						if (b.length > 108) {
							for (int i = 0; i < 9; i++) {
								Data += (char) b[98 + i];
							}
							if (!"Y".equals(pref.getString("NewEquip", ""))) {
								editor.putString("NewEquip", "Y");
								editor.commit();
							}
						} else {
							Data += "0";
						}

						Log.i("DataReceive", Data);
					} catch (Exception e) {
					}
				}

				Thread.sleep(500);

				// A value of d above 1.0 counts as a measurement; d is the weight on the non-band
				// path and the PBF on the band path.
				if (d > 1.0) {

					if (g_pd != null)
						g_pd.dismiss();
					// Tokens map by position to height, weight, pbf, smm and level, and ETC keeps
					// the whole comma-joined string.
					StringTokenizer st = new StringTokenizer(Data, ",");
					int n = 0;

					mapParams = new HashMap<String, Object>();
					while (st.hasMoreTokens()) {
						String strVal = st.nextToken();

						switch (n) {
							case 0:
								mapParams.put("height", strVal);
								break;
							case 1:
								mapParams.put("weight", strVal);
								break;
							case 2:
								mapParams.put("pbf", strVal);
								break;
							case 3:
								mapParams.put("smm", strVal);
								break;
							case 4:
								mapParams.put("level", strVal);
								break;
							default:
								break;
						}
						n++;
					}
					mapParams.put("ETC", Data);

					// same values as the last saved result
					if ((mapParams.get("weight") + "").equals(pref.getString("WT", ""))) {
						if ((mapParams.get("height") + "").equals(pref.getString("HT", ""))) {
							if ((mapParams.get("pbf") + "").equals(pref.getString("PBF", ""))) {
								if ((mapParams.get("smm") + "").equals(pref.getString("SMM", ""))) {
									if ((mapParams.get("level") + "").equals(pref.getString("LEVEL", ""))) {

										// A repeat of the saved values is still uploaded for an
										// unseen device; a seen device gets the retest prompt and
										// nothing is saved. Any difference plays the finish cue
										// and uploads.
										if (!"Y".equals(pref.getString("NewEquip", ""))) {
											api_SetJsonToManualInputH20(mapParams);
										} else {
											ShowMsg(true);
										}
									} else {
										PlaySound(1);
										api_SetJsonToManualInputH20(mapParams);
									}
								} else {
									PlaySound(1);
									api_SetJsonToManualInputH20(mapParams);
								}
							} else {
								PlaySound(1);
								api_SetJsonToManualInputH20(mapParams);
							}
						} else {
							PlaySound(1);
							api_SetJsonToManualInputH20(mapParams);
						}
					} else {
						PlaySound(1);
						api_SetJsonToManualInputH20(mapParams);
					}

				} else {

					if (g_pd != null)
						g_pd.dismiss();

					// No measurement: a seen device gets the test prompt again, otherwise a
					// no-data message.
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
		} else if (b[4] == 0x41 && b[5] == 0x43) {// 데이터 가져오기
			Calendar now = Calendar.getInstance();
			// Defaults to the current hour, which the 'A''E' frame replaces later.
			startYear = now.get(Calendar.YEAR) - 2000;
			startMonth = now.get(Calendar.MONTH) + 1;
			startDay = now.get(Calendar.DAY_OF_MONTH);
			startHour = now.get(Calendar.HOUR_OF_DAY);
			if (b[6] == 0) {// record without a date: derive it from the remaining record count (30 minutes each)
				// Example: 5 records left means going back (5 − 1) × 30 = 120 minutes; the minute
				// is then rounded down to 0 or 30.
				now.add(Calendar.MINUTE,
						-1 * (((((int) b[25] << 8) & 0xFF00) | ((int) b[26] & 0x00FF)) - 1) * 30);
				b[6] = (byte) (now.get(Calendar.YEAR) - 2000);
				b[7] = (byte) (now.get(Calendar.MONTH) + 1);
				b[8] = (byte) now.get(Calendar.DAY_OF_MONTH);
				b[9] = (byte) now.get(Calendar.HOUR_OF_DAY);
				if ((now.get(Calendar.MINUTE) < 30)) {
					b[10] = 0;
				} else {
					b[10] = 30;
				}
			}
			int mYear = b[6] + 2000;
			int mMonth = b[7];
			int mDay = b[8];
			int mHour = b[9];
			int mMin = b[10];

			if (date == null || account == 0) {
				// On the first record the expected count is the number of half-hours from its time
				// to now: 10:00 to 13:10 is 190 / 30 = 6. Band mode takes the count from bytes
				// 25–26 instead.
				date = Calendar.getInstance();
				date.set(mYear, mMonth - 1, mDay, mHour, mMin);
				account = (int) ((System.currentTimeMillis() - date.getTimeInMillis()) / 1000 / 60 / 30);
				if (newInLab) {// record count sent by the band
					account = ((((int) b[25] << 8) & 0xFF00) | ((int) b[26] & 0x00FF));
				}
			}

			// Example: the third record of 6 gives 3 / 6 = 50 %. A count of 0 gives an infinite
			// ratio that is clamped to 100, and the dialog is not updated then.
			int progress = (int) ((double) (acDataCount + 1) / account * 100);
			if (progress < 0) {
				progress = 0;
			} else if (progress > 100) {
				progress = 100;
			}

			if (account > 0) {
				try {
					if (g_pd == null) {
						g_pd = ProgressDialog.show(this, "", "");
					}
					g_pd.setMessage(CommonFc.replaceEquip(this, R.string.inlabdatareceive) + " " + progress + getString(R.string.receiveprecess));
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}

			// Counts and energy are big-endian byte pairs; walk and run times are single signed
			// bytes.
			int inlab_walking = ((((int) b[11] << 8) & 0xFF00) | ((int) b[12] & 0x00FF));// 걸음수
			int inlab_running = ((((int) b[13] << 8) & 0xFF00) | ((int) b[14] & 0x00FF));// 달리기
			int inlab_walkTime = b[15];
			int inlab_runTime = b[16];
			int inlab_walkActivityKcal = ((((int) b[17] << 8) & 0xFF00) | ((int) b[18] & 0x00FF));
			int inlab_runActivityKcal = ((((int) b[19] << 8) & 0xFF00) | ((int) b[20] & 0x00FF));
			int inlab_walkDistance = ((((int) b[21] << 8) & 0xFF00) | ((int) b[22] & 0x00FF));
			int inlab_runDistance = ((((int) b[23] << 8) & 0xFF00) | ((int) b[24] & 0x00FF));

			JSONObject jObject = new JSONObject();
			try {
				jObject.put("Year", String.valueOf(mYear));
				jObject.put("Month", String.format("%02d", mMonth));
				jObject.put("Day", String.format("%02d", mDay));
				jObject.put("Time", String.format("%02d", mHour));
				jObject.put("Minute", String.format("%02d", mMin));
				jObject.put("Walk", String.valueOf(inlab_walking));
				jObject.put("Run", String.valueOf(inlab_running));
				jObject.put("WalkTime", String.valueOf(inlab_walkTime));
				jObject.put("RunTime", String.valueOf(inlab_runTime));
				jObject.put("WalkKcal", String.valueOf(inlab_walkActivityKcal));
				jObject.put("RunKcal", String.valueOf(inlab_runActivityKcal));
				jObject.put("WalkDistance", String.valueOf(inlab_walkDistance));
				jObject.put("RunDistance", String.valueOf(inlab_runDistance));
				jObject.put("UID", NemoPreferManager.getMyUID(getBaseContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Records dated before 2013 or with an impossible month or day are dropped; 2013
			// records and records with no steps are also not added.
			if (mYear < 2013) {
				jObject = null;
			} else if (mMonth < 1 || mMonth > 12) {
				jObject = null;
			} else if (mDay < 1 || mDay > 31) {
				jObject = null;
			}

			if (jObject != null) {
				if (mYear > 2013 && (inlab_walking + inlab_running) > 0) {
					if (objJsonArray == null) {
						objJsonArray = new JSONArray();
					}
					objJsonArray.put(jObject);
				}
			}

			// Counted even when dropped, so progress still moves; then the next record is
			// requested.
			acDataCount++;

			SDK_fncSendCommand((byte) 'A', (byte) 'C', null);
		} else if (b[4] == 0x41 && b[5] == 0x45) {// 연결이 다 끝났을때 날짜 표시

			// Date of the daily summary from bytes 6–9, followed by big-endian totals from bytes
			// 10–25.
			startYear = b[6] + 2000;
			startMonth = b[7];
			startDay = b[8];
			startHour = b[9];
			updateSyncMsg("");

			int walking = 0; // 걸음수
			int running = 0; // 달리기
			int walkActivityKcal = 0; // 걷기 활동 칼로리
			int runActivityKcal = 0; // 달리기 활동 칼로리
			int walkTime = 0;
			int runTime = 0;
			int walkDistance = 0;
			int runDistance = 0;

			walking = ((((int) b[10] << 8) & 0xFF00) | ((int) b[11] & 0x00FF));
			running = ((((int) b[12] << 8) & 0xFF00) | ((int) b[13] & 0x00FF));
			walkTime = ((((int) b[14] << 8) & 0xFF00) | ((int) b[15] & 0x00FF));
			runTime = ((((int) b[16] << 8) & 0xFF00) | ((int) b[17] & 0x00FF));
			walkActivityKcal = ((((int) b[18] << 8) & 0xFF00) | ((int) b[19] & 0x00FF));
			runActivityKcal = ((((int) b[20] << 8) & 0xFF00) | ((int) b[21] & 0x00FF));
			walkDistance = ((((int) b[22] << 8) & 0xFF00) | ((int) b[23] & 0x00FF));
			runDistance = ((((int) b[24] << 8) & 0xFF00) | ((int) b[25] & 0x00FF));
			int totalStep = walking + running;
			int totalKal = walkActivityKcal + runActivityKcal;
			double totalKm = (double) (walkDistance + runDistance) / (double) 1000;
			// 총시간
			int totaltime = runTime + walkTime;
			String totalHour = null;
			String walkingHour = null, runHour = null;

			totalHour = "" + totaltime + getString(R.string.UnitMinute);

			// Integer division decides the hours: 135 minutes gives (int)(2 + 0.5) = 2, shown as 2
			// h 15 min.
			if (totaltime >= 60) {
				int tempValue = (int) (totaltime / 60 + 0.5);
				totalHour = "" + tempValue + getString(R.string.sports_hour) + " " + (totaltime - (tempValue * 60)) + getString(R.string.UnitMinute);
			}
			// 걸음시간
			walkingHour = "" + walkTime + getString(R.string.UnitMinute);
			if (walkTime >= 60) {
				int tempValue = (int) (walkTime / 60 + 0.5);
				walkingHour = "" + tempValue + getString(R.string.sports_hour) + " " + (walkTime - (tempValue * 60)) + getString(R.string.UnitMinute);
			}
			// 비 걸음시간
			totaltime = 1440 - totaltime;
			String totalUnHour = "" + totaltime + getString(R.string.UnitMinute);

			if (totaltime >= 60) {
				int tempValue = (int) (totaltime / 60 + 0.5);
				totalUnHour = "" + tempValue + getString(R.string.sports_hour) + " " + (totaltime - (tempValue * 60)) + getString(R.string.UnitMinute);
			}

			// 달리기시간
			runHour = "" + runTime + getString(R.string.UnitMinute);
			if (runTime >= 60) {
				int tempValue = (int) (runTime / 60 + 0.5);
				runHour = "" + tempValue + getString(R.string.sports_hour) + " " + (runTime - (tempValue * 60)) + getString(R.string.UnitMinute);
			}

			String target = NemoPreferManager.getMyWalk(getBaseContext());
			// Target steps default to 10000; 7500 steps give a rate of 75.0.
			if (target.isEmpty()) {
				target = "10000";
			}
			int targetStep = Integer.parseInt(target);

			double myRate = (Double.valueOf(totalStep) / Double.valueOf(targetStep)) * 100;
			DecimalFormat form = new DecimalFormat("#.#");

			Bundle data = new Bundle();
			data.putString("totalStep", String.valueOf(totalStep));
			data.putString("totalKal", String.valueOf(totalKal));
			data.putString("totalKm", form.format(totalKm).replace(',', '.'));
			data.putString("totalHour", totalHour);
			data.putString("totalUnHour", totalUnHour);
			data.putString("walkingHour", walkingHour);
			data.putString("runHour", runHour);
			data.putString("slider", String.valueOf(myRate));

			// inlabData is built in three steps: totals, the time texts, the rate and end date,
			// then the per-activity counts, energy and distances, all comma-separated.
			data.putString("inlabData", totalStep + "," + totalKal + "," + form.format(totalKm).replace(',', '.') + ",");
			data.putString("inlabData", data.getString("inlabData") + totalHour + "," + totalUnHour + "," + walkingHour + "," + runHour + "," + myRate + "," + CommonFc.endDate());
			double walkingDistance = (double) walkDistance / (double) 1000;
			double runningDistance = (double) runDistance / (double) 1000;
			data.putString("inlabData", data.getString("inlabData") + "," + walking + "," + running + "," + walkActivityKcal + "," + runActivityKcal + ","
					+ form.format(walkingDistance).replace(',', '.') + "," + form.format(runningDistance).replace(',', '.'));
			data.putString("target", String.valueOf(targetStep));

			DataCenter.getInstance().setMyInLabInfo(this.getBaseContext(), data);

			OfflineSportsPrefer.setWalkAndRunCount(this.mContext, walking + "", running + "");

			callWalkUpdate(data);

			JSONObject jObject = new JSONObject();
			try {
				jObject.put("Year", String.valueOf(startYear));
				jObject.put("Month", String.format("%02d", startMonth));
				jObject.put("Day", String.format("%02d", startDay));
				jObject.put("Time", String.format("%02d", startHour));
				// The summary record uses minute -1, which formats as "-1", and is added only for
				// years after 2013.
				jObject.put("Minute", String.format("%02d", -1));
				jObject.put("Walk", String.valueOf(walking));
				jObject.put("Run", String.valueOf(running));
				jObject.put("WalkTime", String.valueOf(walkTime));
				jObject.put("RunTime", String.valueOf(runTime));
				jObject.put("WalkKcal", String.valueOf(walkActivityKcal));
				jObject.put("RunKcal", String.valueOf(runActivityKcal));
				jObject.put("WalkDistance", String.valueOf(walkDistance));
				jObject.put("RunDistance", String.valueOf(runDistance));
				jObject.put("UID", NemoPreferManager.getMyUID(getBaseContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (startYear < 2013) {
				jObject = null;
			} else if (startMonth < 1 || startMonth > 12) {
				jObject = null;
			} else if (startDay < 1 || startDay > 31) {
				jObject = null;
			}

			if (jObject != null) {
				if (startYear > 2013) {
					if (objJsonArray == null) {
						objJsonArray = new JSONArray();
					}
					objJsonArray.put(jObject);
				}
			}

			// Counts the summary, starts the upload and clears the array and count for the next
			// sync.
			acDataCount++;
			showDeviceData(b, objJsonArray);
			objJsonArray = null;
			acDataCount = 0;

			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			// The band and "InLab3" load the preference settings and send the 'S''S' setup, whose
			// reply disconnects; other devices disconnect now. "13:30" splits into hour 13 and
			// minute 30.
			if (newInLab && (SubName.equals("InBodyBand") || SubName.equals("InLab3"))) {
				String Setting = getInBodyBandSettingUse();
				String SettingValue = getInBodyBandSettingValue();
				String st[] = Setting.split(";");

				m_bInBodyBandWalk = "true".equals(st[0]);
				m_bInBodyBandGoal = "true".equals(st[1]);
				m_bInBodyBandAlarm = "true".equals(st[2]);

				st = SettingValue.split(";");
				String st2[] = st[0].split(":");
				m_nInBodyBnadStartHour = Integer.parseInt(st2[0]);
				m_nInBodyBnadStartMin = Integer.parseInt(st2[1]);
				st2 = st[1].split(":");
				m_nInBodyBnadEndHour = Integer.parseInt(st2[0]);
				m_nInBodyBnadEndMin = Integer.parseInt(st2[1]);
				m_nInBodyBandInterval = Integer.parseInt(st[2]);
				m_nInBodyBandGoal = Integer.parseInt(st[3]);
				st2 = st[4].split(":");
				m_nInBodyBnadAlarmHour = Integer.parseInt(st2[0]);
				m_nInBodyBnadAlarmMin = Integer.parseInt(st2[1]);

				SendSetupNCall((byte) 'S', (byte) 'S');
			} else {
				BTDisConnect();
			}
		} else if (b[4] == 0x53 && b[5] == 0x53) {
			BTDisConnect();
		} else if (b[4] == 0x41 && b[5] == 0x53) {// sleep data
			// An 8-byte sleep frame carries no record, so the sync moves on to activity data.
			if (b.length == 8) {
				SDK_fncSendCommand((byte) 'A', (byte) 'C', null);
				return;
			}

			// A first data byte above 99 shifts every byte from index 6 to the end down by 100:
			// 105 becomes 5.
			if ((b[6] & 0xFF) > 99) {
				for (int i = 6; i < Length; i++) {
					b[i] = (byte) ((b[i] & 0xFF) - 100);
				}
			}

			Calendar cal = Calendar.getInstance();
			cal.set(b[11] + 2000, b[12], b[13], b[14], b[15]);
			int mSleepCount = 0;
			// Entry count is capped by the frame size: a 40-byte frame holds (40 − 16) / 4 = 6
			// entries of 4 bytes.
			mSleepCount = Math.min(b[6], (b.length - 16) / 4);
			// A record starting less than an hour after the previous wake joins that session with
			// its start time; otherwise ";" opens a new session with date and start time.
			if (!"".equals(Sleep)) {
				if (PrevAwake != null && ((cal.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000 < 60 * 60)
						&& ((cal.getTimeInMillis() - PrevAwake.getTimeInMillis()) / 1000) > 0) {
					Sleep = String.format("%s;%s,%02d%02d", Sleep, PrevSleep, b[14], b[15]);
				} else {
					Sleep = String.format("%s;%04d%02d%02d,%02d%02d", Sleep, b[11] + 2000, b[12], b[13], b[14], b[15]);
					PrevSleep = String.format("%04d%02d%02d", b[11] + 2000, b[12], b[13]);
				}
			} else {
				Sleep = String.format("%04d%02d%02d,%02d%02d", b[11] + 2000, b[12], b[13], b[14], b[15]);
				PrevSleep = String.format("%04d%02d%02d", b[11] + 2000, b[12], b[13]);
			}
			// Each entry adds two time pairs formatted as HHmm,HHmm.
			for (int i = 0; i < mSleepCount; i++) {
				Sleep = String.format("%s,%02d%02d,%02d%02d", Sleep, b[16 + 4 * i], b[17 + 4 * i], b[18 + 4 * i], b[19 + 4 * i]);
			}

			// The wake time comes from bytes 7–8; a wake earlier than the start moves to the next
			// day: 06:30 after 23:10 compares 1566 < 5898 and adds 24 hours.
			cal.set(Calendar.HOUR_OF_DAY, b[7]);
			cal.set(Calendar.MINUTE, b[8]);
			// wake-up time earlier than the start time means the next day
			if (((b[7] << 8) | b[8]) < ((b[14] << 8) | b[15])) {
				cal.add(Calendar.HOUR_OF_DAY, 24);

				Log.i("SleepData", Sleep);
			}
			PrevAwake = cal;
			// Adds the wake time and asks for the next sleep record.
			Sleep = String.format("%s,%02d%02d", Sleep, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			SDK_fncSendCommand((byte) 'A', (byte) 'S', null);
		}
	}

	@Override
	public void Evt_SetLog(String Line, String Message, int msgCode) {

		if (msgCode == 101) {
			if (g_pd != null)
				g_pd.dismiss();

			String strMsg = "";

			if ("InBodyBand".equals(SubName)) {
				strMsg = getString(R.string.connect_fail2inbodyband);
			} else {
				strMsg = getString(R.string.connect_fail2);
			}
			callMessage(strMsg);

		} else if (msgCode == 102) {
			if (g_pd != null)
				g_pd.dismiss();

			String strMsg = "";
			if ("InBodyBand".equals(SubName)) {
				strMsg = getString(R.string.connect_fail3inbodyband);
			} else {
				strMsg = getString(R.string.connect_fail3);
			}
			callMessage(strMsg);

		} else if (msgCode == 108) {
			// Not for pairing checks: the band shows a message, other devices go through the
			// failure counter.
			if (!"y".equals(m_strRetry))
				if ("InBodyBand".equals(SubName)) {
					String strMsg = getString(R.string.connect_fail2inbodyband);
					callMessage(strMsg);
				} else {
					inbodyConnectFail();
				}
		} else if (msgCode == 110) {
			if (g_pd != null)
				g_pd.dismiss();
			callChartData();
		} else if (msgCode == 111) {
			if (g_pd != null)
				g_pd.dismiss();
			// A pairing check reports success instead of refreshing charts.
			if ("y".equals(m_strRetry)) {
				if (g_pd != null)
					g_pd.dismiss();

				String strMsg = getString(R.string.connectedInBodyBand);
				callMessage(strMsg);
				return;
			}
			callChartData();
		} else if (msgCode == -1) {
			offScreen();
			if (Line.equals("133") && Message.equals("0")) {
				if (!"y".equals(m_strRetry)) {
					if (g_pd != null)
						g_pd.dismiss();

					String msg = getString(R.string.connect_fail2);

					if ("InBodyBand".equals(SubName)) {
						msg = getString(R.string.connect_fail2inbodyband_inbodytest);
					}

					showCustomDialogDealy(msg);

				}
			}
		}
	}

	@Override
	public void Evt_Disconnected() {

		InBodyBandCommand = "";

		if (g_pd != null)
			g_pd.dismiss();
		if (m_bFromMain) {
			callAutoMessage(false);
		}

		if ("y".equals(m_strRetry)) {
			String strMsg = "";
			if ("InBodyBand".equals(SubName)) {
				strMsg = getString(R.string.connect_fail2inbodyband);
			} else {
				strMsg = getString(R.string.connect_fail2);
			}
			callMessage(strMsg);

		}

		Log.i("InBodySDK", "DisConnected");
	}

	@Override
	public void Evt_Connected() {

		Log.i("InBodySDK", "Connected");
	}

	/**
	 * Profile JSON with Height, Weight, Age and Gender, where 1 is male and 2 female; it feeds
	 * callInBodyTestByDial and the watch test start.
	 */
	private JSONObject mDicUserInfo;

	public void setProfile(String name, String age, Double height, Double weight, String gender) {
		// Stores the profile in the fields used by device commands and rebuilds the JSON; Age is
		// added only when present, and any gender other than "F" becomes 1.
		this.name = name;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.gender = gender;

		mDicUserInfo = new JSONObject();
		try {
			mDicUserInfo.put("Height", height);
			mDicUserInfo.put("Weight", weight);
			if (Util.isNotNull(age)) {
				mDicUserInfo.put("Age", Integer.parseInt(age));
			}
			int gen = 1;
			if (gender != null && gender.equals("F")) {
				gen = 2;
			}
			mDicUserInfo.put("Gender", gen);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private boolean setMyProfile() {
		// Checks the "me" height and stores it in preferences and the height field; false means
		// nothing changes, and a range error shows the warning.
		OnScreenLog.log(null, "mySetHeight");
		tvMeHeightWarn.setVisibility(View.INVISIBLE);

		if (getString(R.string.settingsUnitCm).equals(tvCm.getText().toString())) {
			// In cm the height must parse and lie in 50–250; empty or unparsable text fails
			// without a warning.
			double min = 50;
			double max = 250;
			String height = etMeHeight.getText().toString().trim();
			if (!Util.isNotNull(height)) {
				return false;
			}

			double d = 0;
			try {
				d = Double.parseDouble(height);
			} catch (Exception e) {
				return false;
			}
			if (d < min || d > max) {

				tvMeHeightWarn.setText(R.string.text_height_validation);

				tvMeHeightWarn.setVisibility(View.VISIBLE);
				return false;
			}
			NemoPreferManager.setMyHeight(mContext, height);
			this.height = Util.strToDouble(height);
		} else {
			String feet = etFeet.getText().toString();
			String inch = etInch.getText().toString();
			if (!Util.isNotNull(feet) && !Util.isNotNull(inch)) {
				return false;
			}

			if (!Util.isNotNull(feet)) {
				return false;
			}

			if (!Util.isNotNull(inch)) {
				return false;
			}

			Float feetValue = Float.parseFloat(feet);
			Float inchValue = Float.parseFloat(inch);

			// Feet/inches checks: feet above 6 fail, 2 ft needs at least 11 in and 6 ft at most 7
			// in, so 2'10" and 6'8" fail while 2'11" and 6'7" pass.
			if (feetValue > 6) {
				tvMeHeightWarn.setText(R.string.text_height_validation_inch);
				tvMeHeightWarn.setVisibility(View.VISIBLE);
				return false;
			}

			if (feetValue.floatValue() == 2.0f) {
				if (inchValue < 11) {
					tvMeHeightWarn.setText(R.string.text_height_validation_inch);
					tvMeHeightWarn.setVisibility(View.VISIBLE);
					return false;
				}
			} else if (feetValue.floatValue() == 6.0f) {
				if (inchValue > 7) {
					tvMeHeightWarn.setText(R.string.text_height_validation_inch);
					tvMeHeightWarn.setVisibility(View.VISIBLE);
					return false;
				}
			}

			String strHeight = CommonFc.ConvertInchToCm(mContext, feet, inch);

			double d = Util.strToDouble(strHeight);
			NemoPreferManager.setMyHeight(mContext, String.valueOf(d));
			this.height = d;
		}
		// Built from the stored height and weight, so both match what the device commands will
		// use.
		mDicUserInfo = new JSONObject();
		try {
			mDicUserInfo.put("Height", NemoPreferManager.getMyHeight(mContext));
			mDicUserInfo.put("Weight", NemoPreferManager.getMyWeight(mContext));
			// Age comes from the stored profile or the "1" default.
			mDicUserInfo.put("Age", (int) Float.parseFloat(age));
			int gen = 1;
			if (gender != null && gender.equals("F")) {
				gen = 2;
			}
			mDicUserInfo.put("Gender", gen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Guest feet and inch fields; an empty one falls back to its hint.
	 */
	private EditText etFeetGu, etInchGu;

	private boolean setGuestProfile() {
		// Validates the guest form only; onClickInBodyTest reads the fields again and builds the
		// profile.
		OnScreenLog.log(null, "guestSetHeight");
		tvGuestHeightWarn.setVisibility(View.INVISIBLE);
		tvGuestAgeWarn.setVisibility(View.INVISIBLE);

		String age = etGuestAge.getText().toString().trim();
		// Age is optional, but when entered it must lie in 10–150.
		if (Util.isNotNull(age)) {
			int a = Integer.parseInt(age);
			if (a < 10 || a > 150) {
				tvGuestAgeWarn.setVisibility(View.VISIBLE);
				return false;
			}
		}

		if (getString(R.string.settingsUnitCm).equals(tvGuestCm.getText().toString())) {

			String strHtGuest = etGuestHeight.getText().toString().trim();
			if (!Util.isNotNull(strHtGuest)) {
				return false;
			}

			double d = 0;

			try {
				d = Double.parseDouble(strHtGuest);
			} catch (Exception e) {
				return false;
			}

			// Guest height must lie in 50–250 cm; feet/inches are converted first, with hints
			// filling empty fields.
			if (d < 50 || d > 250) {
				tvGuestHeightWarn.setVisibility(View.VISIBLE);
				return false;
			}
		} else {
			String guestFeet = etFeetGu.getText().toString();
			String guestInch = etInchGu.getText().toString();

			if (!Util.isNotNull(guestFeet) && !Util.isNotNull(guestInch)) {
				return false;
			}

			if (!Util.isNotNull(guestFeet)) {
				guestFeet = etFeetGu.getHint().toString();
			}

			if (!Util.isNotNull(guestInch)) {
				guestInch = etInchGu.getHint().toString();
			}

			String strHeightFtInch = CommonFc.ConvertInchToCm(mContext, guestFeet, guestInch);
			double d = Util.strToDouble(strHeightFtInch);
			if (d < 50 || d > 250) {
				tvGuestHeightWarn.setVisibility(View.VISIBLE);
				return false;
			}
		}

		return true;
	}

	private void goSettingsEquip() {
		// Opens the equipment settings screen in a new task; "equip" is 0 for an empty device type
		// and 3 otherwise.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(getPackageName(), "com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1Activity"));
		if (NemoPreferManager.getInBodyType(this).isEmpty()) {
			intent.putExtra("equip", 0);
		} else {
			intent.putExtra("equip", 3);
		}
		intent.putExtra("InBodySettingFirst", true);
		startActivity(intent);
	}

	private void connectInBody() {
		// The first three connects of a non-band device show a reminder before connecting: a
		// stored "2" shows it and stores 3, and later connects skip it.
		String count = NemoPreferManager.getInBodyConnectCount(getBaseContext());
		if (count.isEmpty()) {
			count = "0";
		}
		if (Integer.parseInt(count) < 3 && !"InBodyBand".equals(NemoPreferManager.getInBodyType(this))) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(getString(R.string.poweronInBodyConnect));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					connectInBodyH20();
				}
			});
			alert.show();
			CommonFc.SetAlert(alert);
			int cnt = Integer.parseInt(count);
			cnt++;
			NemoPreferManager.setInBodyConnectCount(this, String.valueOf(cnt));
		} else {
			connectInBodyH20();
		}
	}

	private void connectInBodyH20() {
		// Band mode follows the stored device type, and the connect is never a pairing check here.
		DEVICE_NAME = "InBodyH20";
		if (NemoPreferManager.getInBodyType(this).isEmpty()) {
			newInLab = false;
			SubName = "";
		} else {
			newInLab = true;
			SubName = "InBodyBand";
		}
		sendMessage(DEVICE_NAME, "");
	}

	private void showDialogBySaveAndUpdate() {
		// Shows the advice-updated message once; confirming clears the static flag.
		if (!isShowPopupBySaveAndUpdate)
			return;

		String fieldstr = getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);
		CommonFc.SetAlert(new AlertDialog.Builder(this).setCancelable(false).setMessage(fieldstr).setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowPopupBySaveAndUpdate = false;
				dialog.dismiss();
			}
		}).show());
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == InBodyTestInBodyDial.REQUEST_CONNECT_DEVICE && resultCode == RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT) {
			/* 소리 */
			final MediaPlayer mp = MediaPlayer.create(mContext, R.raw.finish);
			mp.start();

			// A tested member's UID replaces the user's UID in the upload.
			String expInbody = mMemberUID != null ? mMemberUID : NemoPreferManager.getMyUID(this);
			data.putExtra("UID", expInbody);
			String inbodyDateTimes = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			final JSONObject inputForOffline = new JSONObject();
			try {
				long timestamp = System.currentTimeMillis();
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar calCur = Calendar.getInstance();
				calCur.setTimeInMillis(timestamp);
				String curDate = sdf2.format(calCur.getTime());

				try {
					if (mMemberUID != null) {
						inputForOffline.putOpt("UID", mMemberUID);
					} else {
						inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				inputForOffline.putOpt("InutHT", data.getStringExtra("height"));
				inputForOffline.putOpt("InutWT", data.getStringExtra("weight"));
				inputForOffline.putOpt("InutPBF", data.getStringExtra("pbf"));
				inputForOffline.putOpt("InutSMM", data.getStringExtra("smm"));
				inputForOffline.putOpt("InutLevel", data.getStringExtra("level"));
				inputForOffline.putOpt("Type", "H20B");
				inputForOffline.putOpt("Datetimes", curDate);
				inputForOffline.putOpt("Etc", data.getStringExtra("Etc"));

				CommonFc.log("height = " + data.getStringExtra("height"));
				CommonFc.log("weight = " + data.getStringExtra("weight"));

				CommonFc.log("pbf = " + data.getStringExtra("pbf"));
				CommonFc.log("smm = " + data.getStringExtra("smm"));
				CommonFc.log("level = " + data.getStringExtra("level"));

				if (isGuest) {

					try {
						inputForOffline.putOpt("Age", data.getStringExtra("AGE"));
						inputForOffline.putOpt("Gender", data.getStringExtra("SEX"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Posted with no delay, so the loading dialog opens after the current UI task.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							CommonFc.loadingDialogOpen(mContext);
						}
					}, 0);
					if (!isGuest) {

						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								CommonFc.loadingDialogClose();

								InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

								// Uses the offline uploader's save test, and a failed save queues
								// the payload for a later retry.
								if (OfflineInBodyUploader.isSaved(resCode)) {

									StringBuilder serverCode = (StringBuilder) resCode.getData();

									CommonFc.log("==================================================");
									CommonFc.log(serverCode.toString());
									CommonFc.log("==================================================");

									Intent intent = new Intent();
									intent.putExtra("MODE", "ME");

									intent.putExtra("EQUIP", "DIAL");

									InBodyDialMeGuestActivity.this.setResult(Activity.RESULT_OK, intent);

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											InBodyDialMeGuestActivity.this.finish();
										}
									}, 1500);

								} else {
									CommonFc.log(String.valueOf(resCode.getErrorMsg()));
									OfflineInBodyUploader.keep(mContext, inputForOffline);
									toastLong(getString(R.string.inbodydatauploadfial));
								}
							}
						};

						InbodyMainUrl.SetJsonToManualInputH20(mContext, handler, inputForOffline);
					} else {
						try {
							inputForOffline.putOpt("Name", et_guest_name.getText());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								CommonFc.loadingDialogClose();

								InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

								if (resCode.isSuccess()) {

									StringBuilder serverCode = (StringBuilder) resCode.getData();
									CommonFc.log("responese = " + serverCode.toString());

									try {
										CommonFc.log("==================================================");
										CommonFc.log(serverCode.toString());
										CommonFc.log("==================================================");
										// throws if the response is not a JSON array
										new JSONArray(serverCode.toString());

										DataShareUtils.shared().INBODY_GUEST_RESULT = serverCode.toString();
										DataShareUtils.shared().INBODY_GUEST_NAME = et_guest_name.getText().toString();
										Intent intent = new Intent();
										intent.putExtra("MODE", "GUEST");
										InBodyDialMeGuestActivity.this.setResult(Activity.RESULT_OK, intent);

										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												InBodyDialMeGuestActivity.this.finish();
											}
										}, 1500);

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									CommonFc.log(String.valueOf(resCode.getErrorMsg()));
								}
							}
						};

						InbodyMainUrl.GetInBodyData_Guest(mContext, handler, inputForOffline);
					}

				}
			});

		}
	}

	private final int REQUEST_ENABLE_BT = 1010;

	/**
	 * After a successful watch sync, starts the guest or "me" test with the current profile; a
	 * failure shows the connection popup.
	 */
	IRspListener mIRspListener = new IRspListener() {

		@Override
		public void onSuccess(Object data) {
			if (isGuest) {
				Sdk.startInBodyTestGuest(mDicUserInfo);
			} else {
				Sdk.startInBodyTest(mDicUserInfo);
			}
		}

		@Override
		public void onFailed(int errorCode) {
			CommonFc.log("Failed " + errorCode);
			CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);
		}
	};

	private CallbackInBodyTestComplete mCallbackInBodyTestComplete = new CallbackInBodyTestComplete() {
		@Override
		public void callbackInBodyTestComplete(JSONObject bodydata) {
			// On the test result: replaces the cue with the finish sound, closes the popup and
			// uploads the watch values the same way onActivityResult does, with Type "WATCH",
			// level "0" and the impedance in Etc.
			final String dataStr = getInBodyDataStrFromJSONObj(bodydata);
			if (background != null) {
				if (background.isPlaying()) {
					background.stop();
				}
				background.release();
			}
			background = MediaPlayer.create(mContext, R.raw.finish);
			background.start();
			CommonFc.log(dataStr);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeConnectPopup();
				}
			});

			final JSONObject inputForOffline = new JSONObject();
			try {
				long timestamp = System.currentTimeMillis();
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar calCur = Calendar.getInstance();
				calCur.setTimeInMillis(timestamp);
				String curDate = sdf2.format(calCur.getTime());

				try {
					inputForOffline.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				inputForOffline.putOpt("InutHT", bodydata.getString("Height"));
				inputForOffline.putOpt("InutWT", bodydata.getString("Weight"));
				// Parsing through Float normalises the text: "25" is sent as "25.0".
				inputForOffline.putOpt("InutPBF", "" + Float.parseFloat(bodydata.getString("PBF")));
				inputForOffline.putOpt("InutSMM", "" + Float.parseFloat(bodydata.getString("SMM")));
				inputForOffline.putOpt("InutLevel", "0");
				inputForOffline.putOpt("Type", "WATCH");
				inputForOffline.putOpt("Datetimes", curDate);
				inputForOffline.putOpt("Etc", "" + bodydata.getInt("Imp"));

				CommonFc.log("height = " + bodydata.getString("Height"));
				CommonFc.log("weight = " + bodydata.getString("Weight"));

				CommonFc.log("pbf = " + Float.parseFloat(bodydata.getString("PBF")));
				CommonFc.log("smm = " + Float.parseFloat(bodydata.getString("SMM")));
				CommonFc.log("level = 0");
				CommonFc.log("Etc = " + bodydata.getInt("Imp"));

				if (isGuest) {

					try {
						inputForOffline.putOpt("Age", bodydata.getString("Age"));
						inputForOffline.putOpt("Gender", bodydata.getString("Gender"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							CommonFc.loadingDialogOpen(mContext);
						}
					}, 0);
					if (!isGuest) {

						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								CommonFc.loadingDialogClose();

								InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

								if (OfflineInBodyUploader.isSaved(resCode)) {

									StringBuilder serverCode = (StringBuilder) resCode.getData();

									CommonFc.log("==================================================");
									CommonFc.log(serverCode.toString());
									CommonFc.log("==================================================");

									Intent intent = new Intent();
									intent.putExtra("MODE", "ME");

									InBodyDialMeGuestActivity.this.setResult(Activity.RESULT_OK, intent);

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											InBodyDialMeGuestActivity.this.finish();
										}
									}, 1500);

								} else {
									CommonFc.log(String.valueOf(resCode.getErrorMsg()));
									OfflineInBodyUploader.keep(mContext, inputForOffline);
									toastLong(getString(R.string.inbodydatauploadfial));
								}
							}
						};

						InbodyMainUrl.SetJsonToManualInputH20(mContext, handler, inputForOffline);
					} else {
						try {
							inputForOffline.putOpt("Name", et_guest_name.getText());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {

								CommonFc.loadingDialogClose();
								InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;

								if (resCode.isSuccess()) {

									StringBuilder serverCode = (StringBuilder) resCode.getData();
									CommonFc.log("responese = " + serverCode.toString());

									try {
										CommonFc.log("==================================================");
										CommonFc.log(serverCode.toString());
										CommonFc.log("==================================================");
										// throws if the response is not a JSON array
										new JSONArray(serverCode.toString());

										DataShareUtils.shared().INBODY_GUEST_RESULT = serverCode.toString();
										DataShareUtils.shared().INBODY_GUEST_NAME = et_guest_name.getText().toString();
										Intent intent = new Intent();
										intent.putExtra("MODE", "GUEST");
										InBodyDialMeGuestActivity.this.setResult(Activity.RESULT_OK, intent);

										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												InBodyDialMeGuestActivity.this.finish();
											}
										}, 1500);

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									CommonFc.log(String.valueOf(resCode.getErrorMsg()));
								}
							}
						};

						InbodyMainUrl.GetInBodyData_Guest(mContext, handler, inputForOffline);
					}

				}
			});
		}
	};

	private CallbackWatchStartCheckFunctionStatus mCallbackWatchStartCheckFunctionStatus = new CallbackWatchStartCheckFunctionStatus() {
		@Override
		public void callbackWatchStartCheckFunctionStatus(int code) { // 체크기능 실행 이후에 Watch 의 상태에 따라 받게되는 코드값을 이용한 처리
			switch (code) {
				case 6005: // BLUETOOTH_FUNCTION_BIA_CHECK_STARTED
					mIsGetStarted = true;
					setStartInBodyTest();
					CommonFc.log("BLUETOOTH_FUNCTION_BIA_CHECK_STARTED");
					break;

				case 6014: // BLUETOOTH_FUNCTION_BIA_CHECK_ABNORMAL_EXIT
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeConnectPopup();
							CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_61), false);
						}
					});

					CommonFc.log("BLUETOOTH_FUNCTION_BIA_CHECK_ABNORMAL_EXIT");
					// falls through to the error handling
				case 6001: // BLUETOOTH_FUNCTION_RESPONSE_ERROR
					Sdk.stopCheck();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeConnectPopup();
							CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_55), false);
						}
					});
					CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_ERROR");
					break;

				case 6003:
				case 6013: // BLUETOOTH_FUNCTION_RESPONSE_TIMEOUT

					Sdk.stopCheck();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeConnectPopup();
							CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_56), false);
						}
					});

					CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_TIMEOUT");
					break;

				case 6002:
				case 6012: // BLUETOOTH_FUNCTION_RESPONSE_RETRY
					if (!mIsGetStarted) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeConnectPopup();
								CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_55), false);
							}
						});
					}
					CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_RETRY");
					break;

				case 1009:
					Sdk.stopCheck();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeConnectPopup();
							CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_56), false);
						}
					});
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Set when the watch reports the test started; onClickInBodyTest clears it.
	 */
	private boolean mIsGetStarted = false;
	protected CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {
		@Override
		public void callbackBluetoothStatus(int code) {
			switch (code) {

				case DeviceMgr.BLUETOOTH_CONNECTED:
					Sdk.sendWatchPairing();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isGuest) {
								Sdk.startInBodyTestGuest(mDicUserInfo);
							} else {
								Sdk.startInBodyTest(mDicUserInfo);
							}
						}
					}, 200);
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

				case DeviceMgr.BLUETOOTH_RECONNECT_SUCCESS:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeConnectPopup();
							CommonFc.log("BLUETOOTH_RECONNECT_SUCCESS");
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
					// falls through
				case DeviceMgr.BLUETOOTH_RECONNECT_FAIL_DISCONNECTED:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonFc.log("BLUETOOTH_RECONNECT_FAIL_DISCONNECTED");
						}
					});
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

				default:
					break;
			}
		}
	};

	public void checkBluetoothEnable() { // start inbody check
		// With Bluetooth on, a running check is stopped; a connected watch is paired and synced
		// after 300 ms, and a disconnected one gets a popup and a connect request, whose connected
		// status starts the test. With Bluetooth off, the user is asked to turn it on.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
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

	public void BluetoothSetup() {
		// Without an adapter there is nothing to enable.
		BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (myBluetoothAdapter == null) {
			return;
		}
		if (!myBluetoothAdapter.isEnabled()) {
			Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(bluetoothIntent, REQUEST_ENABLE_BT);
		}
	}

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

	public String getInBodyDataStrFromJSONObj(JSONObject bodydata) {
		// Log text of a watch result; any parse error returns "", since the text is assigned only
		// at the end.
		String response = "";
		try {
			response = "BIA " + "gender: " + (bodydata.getInt("Gender") == 1 ? "MALE" : "FEMALE") + ", age: " + bodydata.getInt("Age") + ", " + "height: " + bodydata.getInt("Height")
					+ ", weight: " + bodydata.getInt("Weight") + ", " + "PBF: " + Float.parseFloat(bodydata.getString("PBF")) + ", " + "SMM: " + Float.parseFloat(bodydata.getString("SMM"))
					+ ", " + "IMP: " + bodydata.getInt("Imp") + ", " + "datetimes: " + bodydata.getString("Datetimes");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private void CheckBuletoothPopup(String message, final boolean isfinish) {
		// Popup with one button that dismisses it and also finishes the screen when isfinish is
		// true.
		popup = new CustomPopupDialog(this);
		popup.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isfinish) {
					finish();
				}
				popup.dismiss();
			}
		});
		popup.setMessage(message);
		popup.show();
	}

	private CallbackWatch mCallbackWatch = new CallbackWatch() {

		@Override
		public void callbackWatchDeviceInfo(JSONObject data) {
			try {
				NemoPreferManager.setWatchserial(getBaseContext(), data.getString("SerialNumber"));
				NemoPreferManager.setWatchFirmwareVersion(getBaseContext(), data.getString("FirmwareVersion"));
				sendDeviceSN();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void openConnectPopup() {
		// Keeps a reference to the new dialog so closeConnectPopup can dismiss it.
		try {
			mConnectDialog = new WatchConnectDialog(this, "");
			mConnectDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openConnectPopup(String message) {
		try {
			mConnectDialog = new WatchConnectDialog(this, message);
			mConnectDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeConnectPopup() {
		if (mConnectDialog != null)
			mConnectDialog.dismiss();
	}

	private void setStartInBodyTest() {
		// On the UI thread: opens the test popup and plays the start cue.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_62));

				if (background != null) {
					if (background.isPlaying()) {
						background.stop();
					}
					background.release();
				}
				background = MediaPlayer.create(mContext, R.raw.start);
				background.start();
				CommonFc.log("Connected");
			}
		});
	}

	private void sendDeviceSN() {
		// Sends the serial and firmware with the UID, using fallback text for a missing serial;
		// the reply is only logged.
		JSONObject snSendData = new JSONObject();
		try {
			String serial = NemoPreferManager.getWatchserial(getBaseContext());
			if (serial == null || serial.isEmpty()) {
				serial = "WATCH Empty Serial";
			}
			String firmwareVersion = NemoPreferManager.getWatchFirmwareVersion(getBaseContext());
			if (firmwareVersion == null || firmwareVersion.isEmpty()) {
				firmwareVersion = "";
			}
			snSendData.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));
			snSendData.putOpt("SN", serial);
			snSendData.putOpt("FirmwareVersion", firmwareVersion);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;
				String responseMessage = resCode.getErrorMsg();
				if (resCode.isSuccess()) {
					StringBuilder serverCode = (StringBuilder) resCode.getData();
					CommonFc.log("SetDeviceSNPost : responese = " + serverCode.toString());
				} else {
					CommonFc.log("SetDeviceSNPost: " + responseMessage);
				}
			}
		};

		InbodyMainUrl.SetDeviceSNPost(mContext, handler, snSendData);
	}

	private void callInBodyTestByDial ()
	{
		// Reads Height, Age and Gender from the profile, with Gender 1 as "M" and any other value
		// as "F". "Me" tests use the previous values as the baseline: "170" becomes "170.0" and
		// level "5.0" becomes "5". A guest gets zeros, a member overrides age and gender, and the
		// mode flags are saved first.
		String gender = "M";
		String age = "30";
		String height = "175.0";
		try {
			height = mDicUserInfo.getString("Height");
			age = mDicUserInfo.optString("Age", age);
			gender = mDicUserInfo.getString("Gender");

			if ("1".equals(gender)) {
				gender = "M";
			} else {
				gender = "F";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String weight = m_strPrevWT;
		String AfterHt = m_strPrevHT;

		if (AfterHt.length() <= 3) {
			AfterHt += ".0";
		}

		String pbf = m_strPrevPBF;
		String smm = m_strPrevSMM;
		String level = m_strPrevVFALevel;

		if (level != null) {
			level = level.replace(".0", "");
		}

		if (isGuest) {
			m_settings.GuestModeEnable = true;
			m_settings.putBooleanItem("GUEST_MODE_ENABLE", m_settings.GuestModeEnable);
			weight = "0.0";
			AfterHt = "0.0";
			pbf = "0.0";
			smm = "0.0";
			level = "0";
		} else {
			m_settings.GuestModeEnable = false;
			m_settings.putBooleanItem("GUEST_MODE_ENABLE", m_settings.GuestModeEnable);
		}
		m_settings.UseInBodyTestMent = "true";
		m_settings.putStringItem("USE_INBODY_TEST_MENT", m_settings.UseInBodyTestMent);
		if (mMemberUID != null) {
			age = mMemberAge;
			gender = mMemberGender;
		}

		new InBodyTestInBodyDial(mContext).inBodyTestWithInBodyDial(mContext, height, age, gender, weight, AfterHt, pbf, smm, level);
	}

	private void initViewWithMemberInfo(Intent data) {
		// A member UID hides the tab strip and fills the height field; the member values are kept
		// for callInBodyTestByDial and onActivityResult.
		mMemberUID = data.getStringExtra("MEMBER_UID");
		mMemberHeight = data.getStringExtra("MEMBER_HEIGHT");
		mMemberWeight = data.getStringExtra("MEMBER_WEIGHT");
		mMemberAge = data.getStringExtra("MEMBER_AGE");
		mMemberGender = data.getStringExtra("MEMBER_GENDER");

		if (mMemberUID != null) {
			ll_Tab.setVisibility(View.INVISIBLE);

			double input = Double.parseDouble(mMemberHeight.replaceAll(",", "."));

			etMeHeight.setText(CommonFc.df.format(input).replace(',', '.'));
		}

	}

}
