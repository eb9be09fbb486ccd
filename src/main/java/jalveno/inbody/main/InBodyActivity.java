/*
 * Shows a member's body-composition result, fetched from a server or read from a local offline
 * copy, as bar graphs, and lets the user step to earlier or later results, start a new measurement
 * and share a screenshot. onCreate reads the intent, calls initialize to set the request fields,
 * and calls getInbodyData. Its handler goes to getInbodyDataSuccess or resInBodyDataFail, and both
 * end in setInBodyData. setInBodyData parses the first record into inbodyData and sNowDatetimes,
 * then runs SetPrevNextButton, loadGraph and drawShareGraph. A measurement returns through
 * onActivityResult with request code 100, which calls inbodyUpdate and forces a fresh fetch.
 * Guest-mode state lives in DataShareUtils and is cleared in onDestroy.
 */
package jalveno.inbody.main;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.ClsNetworkCheck;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineInbodyPrefer;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLange;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLangeBMI;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLangeVFL;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLangeWithShare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InBodyActivity extends BodykeyBaseActivity {
	
	// 화면 스크린샷 관련
	private DisplayMetrics displayMetrics;
	/**
	 * Screen width in pixels, taken once in onCreate and passed to every graph constructor.
	 */
	private int deviceWidth;
	private ImageView ivConnect, ivConnectDial;

	/**
	 * The parsed response array and its first record, both reassigned on each successful
	 * setInBodyData call.
	 */
	JSONArray 		jArray;
	JSONObject 		jObject;
	private SimpleDateFormat newFormat;
	private SimpleDateFormat originFormat;	
	
    /**
     * Replaced in onCreate by the stored language, or by "en" when none is stored, so this initial
     * value is overwritten before any graph is drawn.
     */
    private String m_strLang = "cn";
    String m_strUnitWeight = "kg";
    
	/**
	 * Intent extras: fromStr selects which controls are shown, and reconnect equal to "y" makes
	 * onResume resend the device message once with retry.
	 */
	String fromStr, reconnect, retry;
	String strMemberName;		// 회원이름
	/**
	 * When non-empty, the screen is locked to this one result: the prev and next buttons are
	 * hidden and requests send "Manage" as Next.
	 */
	String strDateTimes;		// Intent로 넘어온 Datetimes 값

	/**
	 * JSON array text of the currently shown result, with the record at index 0. loadGraph,
	 * drawShareGraph and onClickConnect each reparse it.
	 */
	private String inbodyData;
	private String inbodyStrResult;
	/**
	 * Timestamp of the shown result. While it is null, loadGraph draws nothing.
	 */
	private Date originDatetimes;
	private String strDisplayNowDatetimes;
	// Prev/Next
	private String sUid, sType, sCnt, sLogcnt, sDatetimes, sNext, sNowDatetimes;
	/**
	 * Copied from the record's MoreData and DataCnt fields. They are passed to SetPrevNextButton
	 * in the order DataCnt, then MoreData.
	 */
	private String strMoreData, strDataCnt;
	// view
	private LinearLayout llGraph, llGraphVFL;
	private TextView tvDatetimes, txt_time, txt_year, tv_name;
	private HorizontalScrollView shareGroup;	// 공유 레이아웃
	private RelativeLayout captureGroup;		// 스크린샷 레이아웃
	private TextView tv_desc, tv_date;					// 공유 상단 날짜 표시
	private LinearLayout ll_container;					// 공유 그래프 영역
	private LinearLayout ll_share;						// 공유버튼 영역
	private RelativeLayout rl_quick_button;
	private LinearLayout rl_quick_button_dial;			// 다이얼 연결 버튼 영역
	private ImageButton btnBefore, btnAfter;
	
	private Button btnConnect;
	final int INBODY_DIAL_BLUETOOTH = 0, INBODY_DIAL = 1, INLAB = 2;

	private RelativeLayout layoutFloatMenu;
	private ImageButton btnFloatDial;
	private ImageButton btnFloatWatch;
	private ImageButton btnFloatClose;
	private TextView tvInBodyWatch;

	private TextView layoutCommentary;
	private LinearLayout layoutVFL;

    // Expert Calibration
    private String m_strExpertDeviceDatetime;
    private String m_strExpertDeviceWeight;
    private String m_strExpertDevicePBF;

    /**
     * Static, so the value survives across instances. While true, each resume shows the save and
     * update notice after 300 ms, and only the dialog's confirm button sets it back to false.
     */
    public static boolean isShowPopupBySaveAndUpdate = false;


    public InBodyActivity() {
    }

	protected void onStop() {
		super.onStop();
		// isScreen and isStop are inherited from the base activity, so its code sees this screen
		// as stopped.
		isScreen = false;
		isStop = true;
	}

	@Override
	protected void onResume() {
		DEVICE_NAME = "InBodyH20";
		
		// Reconnect is one-shot: clearing the field keeps later resumes from sending the device
		// message again.
		if(reconnect!=null&&reconnect.equals("y")) {
			reconnect = "";

			// An empty stored device type selects the legacy path with no sub-name. Any other
			// value sends with sub-name "InBodyBand".
			if(NemoPreferManager.getInBodyType(this).isEmpty()) {
				newInLab = false;
				SubName = "";
			}else {
				newInLab = true;
				SubName = "InBodyBand";
			}
			sendMessage("InBodyH20", retry);
		}

		// 저장 및 업데이트 안내 팝업
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showDialogBySaveAndUpdate();
			}
		}, 300);

		/* 손님 모드에서 결과보러가기 성공시 */
		if(!DataShareUtils.shared().INBODY_GUEST_RESULT.equals("")) {
			btnBefore.setSelected(true);
			btnBefore.setClickable(false);
			btnBefore.setAlpha(0.5f);

			btnAfter.setSelected(true);
			btnAfter.setClickable(false);
			btnAfter.setAlpha(0.5f);

			setInBodyData(DataShareUtils.shared().INBODY_GUEST_RESULT);
		}

		super.onResume();
	}
	
	@SuppressLint("NewApi") @SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.inbody_activity);

		// 스크린샷 적용중 화면 넓이 가져오기
		displayMetrics = new DisplayMetrics();
		// The width is read before any graph is built, because loadGraph and drawShareGraph need
		// deviceWidth.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		deviceWidth = displayMetrics.widthPixels;

		// Title control
		((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.inbody_test_2);
		((ImageView) findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(v -> finish());

		// 스크린샷 및 공유셋팅
		shareGroup = findViewById(R.id.shareGroup);
		captureGroup = findViewById(R.id.captureGroup);
		shareGroup.setVisibility(View.GONE);
		tv_name = findViewById(R.id.tv_name);
		tv_desc = findViewById(R.id.tv_desc);
		tv_date = findViewById(R.id.tv_date);
		ll_container = findViewById(R.id.ll_container);

		// Cleared on each creation, so a PBF comparison only happens after a measurement completes
		// in this instance.
		bNowInBodyTestDone = false;
		
		Intent pIntent = getIntent();
		reconnect = pIntent.getStringExtra("reconnect");
		retry = pIntent.getStringExtra("retry");
		strDateTimes = pIntent.getStringExtra("Datetimes");
		fromStr = getIntent().getStringExtra("From");
		strMemberName = getIntent().getStringExtra("MemberName");

		boolean connectInBody = pIntent.getBooleanExtra("ConnectInBody", false);
		
		// A missing or empty unit preference falls back to "kg", and the graphs and interpretation
		// request use that value.
		m_strUnitWeight = NemoPreferManager.getUnitWeight(this);
		if(m_strUnitWeight == null || m_strUnitWeight.isEmpty())
            m_strUnitWeight = "kg";

		m_strLang = NemoPreferManager.getLanguage(this);
    	if(m_strLang == null)
    		m_strLang = "en";

		// Must run before the code below, which uses ivConnect, btnFloatWatch, tvInBodyWatch and
		// the quick-button layouts that initialize looks up.
		initialize();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Installs a thread policy that permits every operation on the calling thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// offline data 로그 출력
        String offlineInBodyData = OfflineInbodyPrefer.getInBodyDataContent(this);
		OnScreenLog.log((Activity)mContext, "offlineInBodyData = " + offlineInBodyData);

		String strInBodyType = "";
		strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());
		// Band images are applied first. The watch check below runs afterwards, so when the watch
		// UI preference is on and the type is empty, the watch images win.
		if("InBodyBand".equals(strInBodyType) || "".equals(strInBodyType) || strInBodyType==null) {
            // 각 버튼들 이미지 변경
			ivConnect.setImageResource(R.drawable.btn_add_quick_band);
			btnFloatWatch.setImageResource(R.drawable.btn_float_inbodyband);
			tvInBodyWatch.setText("InBodyBAND");
		}
		
		if(NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(strInBodyType))
		{
            // 각 버튼들 이미지 변경
			ivConnect.setImageResource(R.drawable.btn_add_quick_watch);
			btnFloatWatch.setImageResource(R.drawable.btn_float_inbodywatch);
			tvInBodyWatch.setText("InBodyWATCH");
		}

		// The opened-from value picks the layout. Opened from settings management, all connect,
		// share and commentary controls are hidden. Opened from the member fragment, only the
		// connect buttons are hidden. Otherwise a connect control is chosen from the dial setting
		// and device type.
		if("SettingsManagementInBodyActivity".equals(fromStr)) {
			AppTracking.track(mContext, "测试结果详情", "页面浏览", "内容", strDateTimes);
			rl_quick_button.setVisibility(View.GONE);
			rl_quick_button_dial.setVisibility(View.GONE);
			ll_share.setVisibility(View.GONE);
			layoutCommentary.setVisibility(View.GONE);
		}else if("MemberInBodyFragment".equals(fromStr)) {
			rl_quick_button.setVisibility(View.GONE);
			rl_quick_button_dial.setVisibility(View.GONE);
		}else {
			AppTracking.track(mContext, "InBody报告", "页面浏览", "InBody", "InBody报告");
			// Dial in use means the stored UseInBodyBlue string is non-empty. With both a dial and
			// a device type set, only the combined button that opens the float menu is shown.
			boolean useInBodyDial = !InterfaceSettings.getInstance(mContext).UseInBodyBlue.isEmpty();
			boolean useInBodyWatchUI = !strInBodyType.isEmpty();

			// InBody Dial 설정: Y, InBody 기기 설정: Y
			if( useInBodyDial && useInBodyWatchUI )
				btnConnect.setVisibility(View.VISIBLE);
			// InBody Dial 설정: Y
			else if( useInBodyDial )
				rl_quick_button_dial.setVisibility(View.VISIBLE);
			else
				rl_quick_button.setVisibility(View.VISIBLE);

			if("InBodyBand".equals(strInBodyType) || "".equals(strInBodyType) || strInBodyType==null) {
				ivConnect.setImageResource(R.drawable.btn_add_quick_band);
			}

			if(NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(strInBodyType)) {
				ivConnect.setImageResource(R.drawable.btn_add_quick_watch);
			}
		}

		// Initial load, using the fields set in initialize. The true flag lets a successful
		// response overwrite the offline copy.
		getInbodyData(sUid, sType, sCnt, sLogcnt, sDatetimes, sNext, true);

		try{
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		}catch(Exception e){
			Log.d("","Exception");
		}
	}

	public void callMessage(String str) {
	}

	/**
	 * Finds the views and sets the default request fields. It must run before any getInbodyData
	 * call.
	 */
	private void initialize(){
		tvDatetimes = findViewById(R.id.txt_date);
		txt_year = findViewById(R.id.txt_year);
		txt_time = findViewById(R.id.txt_time);
		txt_time.setVisibility(View.VISIBLE);
		ll_share = findViewById(R.id.ll_share);
		layoutCommentary = findViewById(R.id.layoutCommentary);
        
        rl_quick_button = findViewById(R.id.rl_quick_button);
        ivConnect = findViewById(R.id.ivConnect);
        
        rl_quick_button_dial = findViewById(R.id.rl_quick_button_dial);
        ivConnectDial = findViewById(R.id.ivConnectDial);
        
        btnBefore = findViewById(R.id.btn_prev);
        btnBefore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnInbody_Click(v);
			}
		});
        // Both navigation buttons start disabled and half transparent. SetPrevNextButton enables
        // them once a result has loaded.
        btnBefore.setSelected(true);
		btnBefore.setClickable(false);
		btnBefore.setAlpha(0.5f);

		btnAfter = findViewById(R.id.btn_next);
		btnAfter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnInbody_Click(v);
			}
		});
		btnAfter.setSelected(true);
		btnAfter.setClickable(false);
		btnAfter.setAlpha(0.5f);
		
		// Default request: the user's own UID, the latest result, and a Next value of "0".
		sUid 		= NemoPreferManager.getMyUID(getBaseContext());
		sType 		= "result";
		sCnt 		= "myinbodynew";
		sLogcnt 	= "1";
		sDatetimes 	= "99999999999999";
		sNext 		= "0";
		// A Datetimes extra replaces the default timestamp and hides navigation, because only that
		// one result is shown.
		if(strDateTimes != null && !strDateTimes.isEmpty()) {
			sDatetimes = strDateTimes;
			btnBefore.setVisibility(View.GONE);
			btnAfter.setVisibility(View.GONE);
		}

		if("MemberInBodyFragment".equals(fromStr)) {
			// The member fragment opens this screen for another member, so that member's selected
			// UID replaces the user's own.
			sUid = NemoPreferManager.getSelectedUID(mContext);
			rl_quick_button.setVisibility(View.GONE);
			rl_quick_button_dial.setVisibility(View.GONE);
		}
		
		llGraph 	= findViewById(R.id.llGraph);
		llGraphVFL	= findViewById(R.id.llGraphVFL);

		btnConnect = findViewById(R.id.btnConnect);
		// Opens the float menu. Its dial and watch buttons both go through onClickConnect, which
		// tells them apart by view id, and then close the menu.
		btnConnect.setOnClickListener(v -> layoutFloatMenu.setVisibility(View.VISIBLE));

		layoutFloatMenu = findViewById(R.id.layoutFloatMenu);

		btnFloatDial = findViewById(R.id.btnFloatDial);
		btnFloatDial.setOnClickListener(v -> {
            onClickConnect(v);
			layoutFloatMenu.setVisibility(View.GONE);
		});

		btnFloatWatch = findViewById(R.id.btnFloatWatch);
		btnFloatWatch.setOnClickListener(v -> {
            onClickConnect(v);
			layoutFloatMenu.setVisibility(View.GONE);
		}); 

		btnFloatClose = findViewById(R.id.btnFloatClose);
		btnFloatClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutFloatMenu.setVisibility(View.GONE);
			}
		});

		tvInBodyWatch = findViewById(R.id.tvInBodyWatch);

		layoutVFL = findViewById(R.id.layoutVFL);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 손님모드 초기화
		DataShareUtils.shared().INBODY_GUEST_RESULT = "";
		DataShareUtils.shared().INBODY_GUEST_NAME = "";
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void inbodyChart() {
        // When the update flag is set, the result is fetched again. Otherwise the cached JSON is
        // rendered directly, with no network call.
        if(OfflineInbodyPrefer.isInBodyDataUpdate(this))
			getInbodyData(sUid, sType, sCnt, sLogcnt, sDatetimes, sNext, true);
		else
			setInBodyData(OfflineInbodyPrefer.getInBodyDataContent(this));
	}
	
	public void inbodyUpdate(String message) {
		// Null or empty means success. The update flag is set first, so inbodyChart always fetches
		// from the server on this path.
		if(message==null || message=="") {
            OfflineInbodyPrefer.setInBodyDataUpdate_true(this);
			inbodyChart();
		}else {
			CommonFc.noticeAlert(this,message);
		}
	}

	/**
	 * Counts connection failures in preferences. The first and second failures show a plain alert.
	 * The third starts the guided dialog chain and resets the count. For example, a stored "2"
	 * becomes 3, which is greater than 2, so the count is stored as "0" and alertConnectFailStep1
	 * runs.
	 */
	public void inbodyConnectFail() {
		String inbodyConnectFailedCount = NemoPreferManager.getInBodyConnectFailedCount(this);
		int inbodyConnectFailedCountInt;
		if(inbodyConnectFailedCount == null || inbodyConnectFailedCount.isEmpty()) {
			inbodyConnectFailedCountInt = 1;
			NemoPreferManager.setInBodyConnectFailedCount(this, String.valueOf(1));
		}else {
			// If the stored count cannot be parsed, the value stays 0 and nothing is stored, so
			// only the plain alert appears.
			inbodyConnectFailedCountInt = 0;
			try {
				inbodyConnectFailedCountInt = Integer.parseInt(inbodyConnectFailedCount) + 1;
				NemoPreferManager.setInBodyConnectFailedCount(this, String.valueOf(inbodyConnectFailedCountInt));
			} catch (Exception e) {e.printStackTrace();}
		}
		
		if(inbodyConnectFailedCountInt > 2) {
			NemoPreferManager.setInBodyConnectFailedCount(this, "0");
			alertConnectFailStep1();
		}else {
			CommonFc.noticeAlert(this,getString(R.string.connect_fail));
		}
	}


	/**
	 * First step of the failure chain. Yes leads to step 2_1, which offers the equipment settings.
	 * No leads to step 2_2. None of the dialogs can be cancelled by tapping outside.
	 */
	private void alertConnectFailStep1() {
		CommonFc.SetAlert(
				new AlertDialog.Builder(this).setCancelable(false)
						.setTitle(getString(R.string.inbodyConnectFailedAlertTitle))
						.setMessage(getString(R.string.inbodyConnectFailedAlertMessage))
						.setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertConnectFailStep2_1();
							}
						})
						.setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertConnectFailStep2_2();
							}
						})
						.show());
	}

	private void alertConnectFailStep2_1() {
		CommonFc.SetAlert(
				new AlertDialog.Builder(this).setCancelable(false)
						.setMessage(getString(R.string.inbodyConnectFailedAlert2_1))
						.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								goSettingsEquip();
							}
						})
						.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
							}
						})
						.show());
	}

	/**
	 * Yes leads to 2_2_1, which retries the connection. No leads to 2_2_2, whose confirm clears
	 * the UseInBodyBlue preference and turns off dial use.
	 */
	private void alertConnectFailStep2_2() {
		CommonFc.SetAlert(
				new AlertDialog.Builder(this).setCancelable(false)
						.setMessage(getString(R.string.inbodyConnectFailedAlert2_2))
						.setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertConnectFailStep2_2_1();
							}
						})
						.setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertConnectFailStep2_2_2();
							}
						})
						.show());
	}

	protected void alertConnectFailStep2_2_1() {
		CommonFc.SetAlert(
				new AlertDialog.Builder(this).setCancelable(false)
						.setMessage(getString(R.string.inbodyConnectFailedAlert2_2_1))
						.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								connectInBodyH20();
							}
						})
						.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
							}
						})
						.show());
	}

	protected void alertConnectFailStep2_2_2() {
		CommonFc.SetAlert(
				new AlertDialog.Builder(this).setCancelable(false)
						.setMessage(getString(R.string.inbodyConnectFailedAlert2_2_2))
						.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NemoPreferManager.setUseInBodyBlue(mContext, "");
							}
						})
						.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CommonFc.noticeAlert(mContext, mContext.getString(R.string.inbodyConnectFailedAlertCancel));
							}
						})
						.show());
	}

	public void onClick(View v) {
	}
	
	/**
	 * Prev sends "0" and next sends "1", both anchored on sNowDatetimes, the timestamp of the
	 * result on screen. Passing false keeps browsed results out of the offline cache.
	 */
	public void btnInbody_Click(View v){
		int id = v.getId();
		if(id == R.id.btn_prev) {
			sNext = "0";
			getInbodyData(sUid, sType, sCnt, sLogcnt, sNowDatetimes, sNext, false);
		}else if(id == R.id.btn_next) {
			sNext = "1";
			getInbodyData(sUid, sType, sCnt, sLogcnt, sNowDatetimes, sNext, false);
		}else if(id == R.id.layoutCommentary) {
			getInterpretation();
		}
	}
	
	private void goSettingsEquip() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The target activity is named by a class-name string, so renaming that class would break
		// this only at run time. The equip extra is 0 when no device type is stored and 3
		// otherwise.
		intent.setComponent(new ComponentName(getPackageName(), "com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1Activity"));
		if(NemoPreferManager.getInBodyType(this).isEmpty())
			intent.putExtra("equip", 0);
		else
			intent.putExtra("equip", 3);
		intent.putExtra("InBodySettingFirst", true);
		startActivity(intent);
	}

	/**
	 * Uses the same legacy-or-band choice as onResume, but sends an empty retry value.
	 */
	private void connectInBodyH20() {
		DEVICE_NAME = "InBodyH20";
		if(NemoPreferManager.getInBodyType(this).isEmpty()) {
			newInLab = false;
			SubName = "";
		}else {
			newInLab = true;
			SubName = "InBodyBand";
		}

		sendMessage("InBodyH20", "");
	}

    @SuppressLint("HandlerLeak")
    private void getInterpretation(){
    	CommonFc.loadingDialogOpen(this);

    	JSONObject jo = new JSONObject();
    	try {
            jo.putOpt("uid", sUid);
            jo.putOpt("Datetimes", sNowDatetimes);
            jo.putOpt("Lang","zh");
            jo.putOpt("Unit",m_strUnitWeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	InbodyMainUrl.GetJsonInterpretation(mContext, new Handler(){
            @Override
			public void handleMessage(Message msg) {
    			CommonFc.loadingDialogClose();
				InbodyResponseCode rs = (InbodyResponseCode)msg.obj;
				if(rs.isSuccess()){
                    String str = ((StringBuilder) rs.getData()).toString();
                    str = Util.removeUTFCharacters(str).toString();

                    // Break tags are normalised and then turned into newlines, and double quotes
                    // are removed. For example, "a<br> b" becomes "a<br>b" and then "a\nb".
                    inbodyStrResult = str.replace("<br> ","<br>");
                    inbodyStrResult = inbodyStrResult.replace("<br>","\n");
					// 따옴표 제거
					inbodyStrResult = inbodyStrResult.replace("\"","");

                    Intent intent = new Intent(mContext, InBodyResultActivity.class);

                    intent.putExtra("RESULT", inbodyStrResult);
                    startActivity(intent);
					
				}else{
					Log.d("json", String.valueOf(rs.getErrorMsg()));
					toastLong(R.string.common_network_wrong);
					// On failure the result is reset to an empty string and a network-error toast
					// is shown.
					inbodyStrResult = "" ;
				}
            }
        },jo);
    }
	
	/* Chart 그리기 */
	private void loadGraph(){
		if(originDatetimes == null){
			return;
		}
		// Date/Time set
        String fromLang =NemoPreferManager.getLanguage(mContext);
        Locale fLang = new Locale(fromLang);
        SimpleDateFormat dataformat =  new SimpleDateFormat(DateFomat.getExerciseMainDateFormat(mContext)+" yyyy HH:mm", fLang);

		tv_date.setText(dataformat.format(originDatetimes));

		// Both containers are emptied first, because each graph object attaches itself to the
		// container id it is given. Without this, reloads would stack duplicate graphs.
		llGraph.removeAllViews();
		llGraphVFL.removeAllViews();
		try {
			// Any key missing from the record raises JSONException. Drawing then stops at that
			// point, and graphs not yet built are skipped.
			JSONObject jObject = (new JSONArray(inbodyData)).getJSONObject(0);
			double WT = Util.strToDouble(jObject.getString("WT"));//몸무게 WT
			double PWT = Util.strToDouble(jObject.getString("PWT"));//표준 몸무게 PWT
			double SMM = Util.strToDouble(jObject.getString("SMM"));//骨格筋重量 SMM
			double PSMM = Util.strToDouble(jObject.getString("PSMM"));//표준 골격근량 PSMM
			double BFM = Util.strToDouble(jObject.getString("BFM"));//체지방량 BFM
			double PBFM = Util.strToDouble(jObject.getString("PBFM"));//표준 체지방량 PBFM

			double bfpp = Util.strToDouble(jObject.getString("Pbf"));//体脂肪率 PBF
			double bmipp = Util.strToDouble(jObject.getString("Bmi"));//BMI BMI

			double minBmipp = Util.strToDouble(jObject.getString("Bmi_min"));//BMI 표준 최소 minBMI
			double maxBmipp = Util.strToDouble(jObject.getString("Bmi_max"));//BMI 표준 최대 maxBMI
			
			float age = Util.strToInt(jObject.getString("Age"));
			String sex = jObject.getString("Sex");

			int vfaLevel = Util.strToInt(jObject.getString("VfaLevel"));//VFL

			double edema = Util.strToDouble(jObject.getString("Edema"));//부종 Edema
			// 다리 근육량
			double pmm_l = Util.strToDouble(jObject.getString("Legsmm"));
			double iPmm_l = Util.strToDouble(jObject.getString("PLegsmm"));

			// The integer argument, 0 to 6, is the graph slot labelled in each trailing comment.
			// Body-fat percent and BMI pass the same value as both measured and standard.
			new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, WT, PWT, "%.1f", m_strUnitWeight, 0, sex, false, m_strLang, "",minBmipp,maxBmipp,age);//0 표준 몸무게
			new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, SMM, PSMM, "%.1f", m_strUnitWeight, 1, sex,false,m_strLang, "",minBmipp,maxBmipp,age);//1
			new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, BFM, PBFM, "%.1f", m_strUnitWeight, 2, sex, false,m_strLang, "",minBmipp,maxBmipp,age);//2 표준 체지방량
			new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, bfpp, bfpp, "%.1f", "%", 3,sex,false,m_strLang, "",minBmipp,maxBmipp,age);//3 표준 체지방률

			// The edema and leg-muscle graphs are added only when their field has data. When
			// either is skipped, the list gets shorter.
			if ( !Util.checkEmptyData(jObject.getString("Edema")))
			{
				//뒤에 단위 없음
				new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, edema, edema, "%.3f", "", 4, sex, false,m_strLang, "",minBmipp,maxBmipp,age);//4 부종
			}

			if ( !Util.checkEmptyData(jObject.getString("Legsmm")))
			{
				new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, pmm_l, iPmm_l, "%.1f", m_strUnitWeight, 5, sex, false, m_strLang, "", minBmipp, maxBmipp, age);//5 다리 근육량
			}

			new ClsBarGraphLangeBMI(mContext, deviceWidth, R.id.llGraph, bmipp, bmipp, "%.1f", "kg/m\u00B2", 6, sex,false,m_strLang, "",minBmipp,maxBmipp,age);//6 BMI
			try {
				// Visceral fat goes into its own container. Its section is shown or hidden to
				// match whether the field has data.
				if ( !Util.checkEmptyData(jObject.getString("VfaLevel")) )	{
					layoutVFL.setVisibility(View.VISIBLE);
					new ClsBarGraphLangeVFL(mContext, deviceWidth, R.id.llGraphVFL, vfaLevel, "Level", false);//7 VFL
				} else {
					layoutVFL.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* InBody 데이터 가져오기 */
	@SuppressLint("HandlerLeak")
	public void getInbodyData(String uid, String type, String cnt, String logcnt, String datetimes, String next, boolean isSaveToPrefer) {
		CommonFc.loadingDialogOpen(this);

		JSONObject jo = new JSONObject();
		try {
			jo.putOpt("uid", uid);
			jo.putOpt("type", type);
			jo.putOpt("cnt", cnt);
			jo.putOpt("logcnt", logcnt);
			jo.putOpt("datetimes", datetimes);
			if(strDateTimes != null && !strDateTimes.isEmpty()) {
				jo.putOpt("Next", "Manage");
			}else {
				jo.putOpt("Next", next);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.GetJsonToInBodyDataNew(mContext, new Handler() {
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				
				String from = getIntent().getStringExtra("From");
				InbodyResponseCode rs = (InbodyResponseCode) msg.obj;

				if (rs.isSuccess()) {
					StringBuilder sb = (StringBuilder) rs.getData();
					OnScreenLog.log((Activity)mContext, "responese = " + sb.toString());
					try {
						// A body that is not a JSON array is only logged. Nothing is rendered and
						// the offline fallback is not used.
						JSONArray jArray = new JSONArray(sb.toString());
						getInbodyDataSuccess(jArray, isSaveToPrefer);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Opened from settings management, a failed request shows nothing. Elsewhere
					// the offline copy is rendered and a network alert is shown.
					if(from != null && "SettingsManagementInBodyActivity".equals(from)) {

					}else {
						resInBodyDataFail();
						CommonFc.SetAlert(
								new AlertDialog.Builder(mContext).setCancelable(false)
										.setMessage(mContext.getString(R.string.common_network_wrong))
										.setPositiveButton(mContext.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show());
					}
				}
			}
		}, jo);
	}

	private void getInbodyDataSuccess(JSONArray jArray, boolean isSaveToPrefer) {
		String from = getIntent().getStringExtra("From");
		// server 에서 받은 데이터가 있는 경우
		if (jArray != null) {
			resInBodyDataSuccess(jArray.toString());
			// The cache is written only for initial or refresh loads, never for
			// settings-management views. The update flag is then cleared, so inbodyChart can serve
			// the cache until the next measurement.
			if (isSaveToPrefer && !"SettingsManagementInBodyActivity".equals(from)) {
				OfflineInbodyPrefer.setInBodyDataContent(this, jArray.toString());
				OfflineInbodyPrefer.setInBodyDataUpdate_false(this);
			}
		} 
		// server 에서 받은 데이터가 없는 경우 offline data 사용
		else {
			if(from != null && "SettingsManagementInBodyActivity".equals(from)) {
				
			}else {
				resInBodyDataFail();
				CommonFc.SetAlert(
						new AlertDialog.Builder(mContext).setCancelable(false)
								.setMessage(mContext.getString(R.string.common_network_wrong))
								.setPositiveButton(mContext.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										CommonFc.loadingDialogClose();
									}
								})
								.show());
			}
		}
	}

	/* Nemo 수신 실패 또는 데이터가 없을경우 */
	private void resInBodyDataFail() {
		Log.d("InBodyActivity", "getInBodyData from Nemo");
        setInBodyData(OfflineInbodyPrefer.getInBodyDataContent(this));
	}
	
	/* Nemo 수신 성공 */
	private void resInBodyDataSuccess(String response){
		setInBodyData(response);
	}

	/* InBody 데이터 셋팅 */
	private void setInBodyData(String jsonString){
        // An empty array is replaced by one record whose fields are zero, null or false, so index
        // 0 exists for loadGraph. The timestamp becomes now. The method returns before the labels,
        // navigation buttons and share graph are updated.
        if("[]".equals(jsonString)){
            inbodyData = "[{\"Age\":0,\"BFM\":0,\"Bfm_max\":0,\"Bfm_min\":0,\"Bmi\":0,\"Bmi_max\":0,\"Bmi_min\":0,\"Bmr\":0,\"Bmr_max\":0,\"Bmr_min\":0,\"BodyType\":0,\"DataCnt\":0,\"Datetime\":0,\"EQUIP\":\"Etc\",\"Edema\":null,\"Edema_max\":null,\"Edema_min\":null,\"FC\":null,\"FFM\":null,\"FS\":null,\"Height\":null,\"IBFM\":null,\"IFFM\":null,\"ISMM\":null,\"IWHR\":null,\"IWT\":null,\"Ibmi\":null,\"Legsmm\":null,\"Legsmm_max\":null,\"Legsmm_min\":null,\"Loginid\":null,\"MC\":null,\"Ment\":null,\"MoreData\":null,\"Name\":null,\"PBFM\":null,\"PLegsmm\":null,\"PSMM\":null,\"PWT\":null,\"Pbf\":null,\"Pbf_max\":null,\"Pbf_min\":null,\"RawData\":null,\"ReadGraph\":false,\"SMM\":null,\"SMM_max\":null,\"SMM_min\":null,\"Serial\":null,\"Sex\":null,\"UID\":null,\"UserID\":null,\"VfaLevel\":null,\"WC\":null,\"WHR\":null,\"WHR_MAX\":null,\"WHR_MIN\":null,\"WT\":null,\"WT_max\":null,\"WT_min\":null,\"iPbf\":null}]";

            originDatetimes = new Date(Calendar.getInstance().getTimeInMillis());
            CommonFc.loadingDialogClose();
            loadGraph();
            return;
        }

		try {
			// 리스트 형식 받기
			jArray = new JSONArray(jsonString);
			inbodyData = jArray.toString();
			// 리스트의 첫번째 받기
			jObject = jArray.getJSONObject(0);

			// DateTime 받은 데이터를 저장해 놓는다.
			sNowDatetimes = jObject.getString("Datetime");

            originFormat = new SimpleDateFormat(getString(R.string.origin_format_datetimes));

			try {
				// If the timestamp does not match the resource pattern, the method returns. The
				// labels, buttons and both graph sets keep their previous content.
				originDatetimes = originFormat.parse(sNowDatetimes);
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}

            String newDatetime = DateFomat.getNew_format_datetimes(this);
			
            String toLang = NemoPreferManager.getLanguage(mContext);
            Locale tLang = new Locale(toLang);
            newFormat =  new SimpleDateFormat(DateFomat.getExerciseMainDateFormat(mContext), tLang);

            strDisplayNowDatetimes = newFormat.format(originDatetimes);
			// A US locale keeps the digits Western, whatever the display language.
			SimpleDateFormat newTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
			String time = newTimeFormat.format(originDatetimes);

			SimpleDateFormat newYearFormat = new SimpleDateFormat("yyyy", Locale.US);
			String year = newYearFormat.format(originDatetimes);

			// Date/Time set
			tvDatetimes.setText(strDisplayNowDatetimes);
			txt_year.setText(year);
			txt_time.setText(time);

			strMoreData = jObject.getString("MoreData");
			strDataCnt = jObject.getString("DataCnt");
			Calendar cal = Calendar.getInstance();
			cal.setTime(originDatetimes);
            
			// 손님 결과가 아닌 경우
			if (DataShareUtils.shared().INBODY_GUEST_RESULT.equals("")) {
				// The arguments are direction, then DataCnt as totalCount, then MoreData as
				// cntData.
				SetPrevNextButton(sNext, strDataCnt, strMoreData);
			} else {
				tv_name.setText(DataShareUtils.shared().INBODY_GUEST_NAME);
			}
			loadGraph();

            // After a new measurement the fresh Pbf is kept. Otherwise the first Pbf loaded
            // becomes the baseline, and later browsing does not replace it.
            if( bNowInBodyTestDone )
                strNowMeasuredPBF = jObject.getString("Pbf");
            else {
                if( strBeforeMeasuredPBF == null || strBeforeMeasuredPBF.isEmpty() ) {

                    strBeforeMeasuredPBF = jObject.getString("Pbf");
                }
            }

            String strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());
            // The comparison runs only after a measurement of type "InBodyWatch", and the flag is
            // cleared so it happens once.
            if(bNowInBodyTestDone && "InBodyWatch".equals(strInBodyType)) {            // 방금 inbody를 측정한 상태, pbf 차이 비교
                bNowInBodyTestDone = false;

                // With either value missing, the baseline is updated with no comparison. Returning
                // here also skips drawShareGraph.
                if( strBeforeMeasuredPBF == null || strBeforeMeasuredPBF.isEmpty() || strNowMeasuredPBF == null || strNowMeasuredPBF.isEmpty()) {
                    strBeforeMeasuredPBF = strNowMeasuredPBF;
                    return;
                }

                float fBeforePBF = Float.parseFloat(strBeforeMeasuredPBF);

                float fNowMeasuredPBF = Float.parseFloat(strNowMeasuredPBF);

                // The difference is truncated toward zero before the threshold test. For example,
                // 20.0 to 24.5 gives 4, so the popup shows. 20.0 to 23.9 gives 3, so it does not.
                // 25.0 to 20.8 gives -4, so it shows.
                int iDiff = (int) (fNowMeasuredPBF - fBeforePBF);
                if(Math.abs(iDiff) >= 4) {
                    CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(this);
                    dialog.mSelectListItemListener = new SelectListItemListener() {
                        @Override
                        public void onSelectItem(String url) {

                        }

                        @Override
                        public void onSelectItem(int type) {
                            // Choosing an option in the posture popup opens the interpretation for
                            // this result.
                            getInterpretation();
                        }
                    };
                    dialog.show();
                    dialog.setMessage(getString(R.string.bodykey_inbodytest_posture_popup));

                }
                // The new value becomes the baseline for the next measurement in this instance.
                strBeforeMeasuredPBF = strNowMeasuredPBF;
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 측정된 데이터 공유용
		drawShareGraph();
	}

	/**
	 * 이전/이후 데이터가 없을경우 버튼 비활성화
	 * @param direction
	 * @param totalCount
	 * @param cntData
	 */
	private void SetPrevNextButton(String direction, String totalCount, String cntData) {
		// 과거 결과 보기
		if("0".equals(direction)) {
			// 과거 결과 보기 눌렀을때, 가장 오래전 결과를 보고 있는 상태(더 이상 버튼 클릭안됨)
			if("1".equals(cntData)) {
				btnBefore.setSelected(true);
				btnBefore.setClickable(false);
				btnBefore.setAlpha(0.5f);
			}else {
				btnBefore.setSelected(false);
				btnBefore.setClickable(true);
				btnBefore.setAlpha(1f);
			}

			// 과거 결과 보기 눌름
            if(totalCount.equals(cntData)) {
				btnAfter.setSelected(true);
				btnAfter.setClickable(false);
				btnAfter.setAlpha(0.5f);
			}else {
				btnAfter.setSelected(false);
				btnAfter.setClickable(true);
				btnAfter.setAlpha(1f);
			}
		}else {
			btnBefore.setSelected(false);
            btnBefore.setClickable(true);
            btnBefore.setAlpha(1f);

			// 이후 결과 보기
			if("1".equals(cntData)) {
				btnAfter.setSelected(true);
				btnAfter.setClickable(false);
				btnAfter.setAlpha(0.5f);
			}else {
				btnAfter.setSelected(false);
				btnAfter.setClickable(true);
				btnAfter.setAlpha(1f);
			}
		}
	}

    // 저장 및 업데이트 안내 팝업
    private void showDialogBySaveAndUpdate() {
        // Does nothing unless the static flag was set, so ordinary resumes show no dialog.
        if(isShowPopupBySaveAndUpdate == false)
            return;

        String msg = getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);
        CommonFc.SetAlert(
                new AlertDialog.Builder(this).setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isShowPopupBySaveAndUpdate = false;
                                dialog.dismiss();
                            }
                        })
                        .show());
    }

	public void onClickConnect(View v) {

		// Band and watch entry. Nothing happens unless CommonFc.isSettingDevice allows it. Type
		// "InBodyBand" opens measurement directly, "InBodyWatch" first checks calibration, and any
		// other type does nothing.
		if(v.getId() == R.id.ivConnect || v.getId() == R.id.btnFloatWatch) {
            if( !CommonFc.isSettingDevice(mContext) ) {
                return;
            }

			String strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());
			if("InBodyBand".equals(strInBodyType)) {
				Intent intent = new Intent(this,  InBodyMeGuestActivity.class);
				startActivityForResult(intent , 100);
			}else if("InBodyWatch".equals(strInBodyType)) {
                checkCalibrationInfo();
            }

		}else if(v.getId() == R.id.ivConnectDial || v.getId() == R.id.btnFloatDial){
			Intent intent = new Intent(this,  InBodyDialMeGuestActivity.class);

            String strPrevHT = "";
            String strPrevWT = "";
            String strPrevPBF = "";
            String strPrevSMM = "";
            String strPrevVFALevel = "";

            try {
                JSONArray jArray = null;
                jArray = new JSONArray(inbodyData);

                // 리스트의 첫번째 받기
                JSONObject jObj = jArray.getJSONObject(0);

                // 이전 데이터
                strPrevWT = String.format("%.1f", Util.strToDouble(jObj.getString("WT"))).replace(',', '.');
                strPrevHT = String.format("%.1f", Util.strToDouble(NemoPreferManager.getMyHeight(mContext))).replace(',', '.');
                strPrevSMM = String.format("%.1f", Util.strToDouble(jObj.getString("SMM"))).replace(',', '.');
                strPrevPBF = String.format("%.1f", Util.strToDouble(jObj.getString("Pbf"))).replace(',', '.');
                strPrevVFALevel = jObj.getString("VfaLevel");
            } catch (JSONException e) {
                e.printStackTrace();
                // On any parse failure, all five values are reset to zeros, including ones already
                // read.
                strPrevWT = "0.0";
                strPrevHT = "0.0";
                strPrevSMM = "0.0";
                strPrevPBF = "0.0";
                strPrevVFALevel = "0";
            }

            intent.putExtra("prevHT", strPrevHT);
            intent.putExtra("prevWT", strPrevWT);
            intent.putExtra("prevPBF", strPrevPBF);
            intent.putExtra("prevSMM", strPrevSMM);
            intent.putExtra("prevVFALevel", strPrevVFALevel);

            startActivityForResult(intent, 100);
		}
	}

	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data); 
	    // Request 100 comes back from the measuring screens. Mode "ME" marks a possible PBF
	    // comparison, resets the direction to "0" and forces a server reload. Mode "GUEST" hides
	    // the commentary and connect controls. Any other mode closes this screen.
	    if(requestCode == 100) {
	    	if(resultCode == RESULT_OK) {
	    		// from inBodyMe
	    		String mode = data.getStringExtra("MODE");

	    		if("ME".equals(mode)) {
	    			String strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());
	    			String strEQUIP = "";
	    			try {
		    			strEQUIP = data.getStringExtra("EQUIP");
	    			} catch (Exception e) {e.printStackTrace();}

	    			// inbody 측정여부 flag
	    			if("InBodyWatch".equals(strInBodyType) && !"DIAL".equals(strEQUIP)) {
		    			bNowInBodyTestDone = true;
	    			}
	    			
					sNext = "0";
		        	inbodyUpdate("");

					// Tells the main data holder that its content must be refreshed after a new
					// measurement.
					BodykeyChallengeApp.MainData.setNeedChange(true);
				} else if("GUEST".equals(mode)) {
					findViewById(R.id.layoutCommentary).setVisibility(View.GONE);
					btnConnect.setVisibility(View.GONE);
					rl_quick_button_dial.setVisibility(View.GONE);
					rl_quick_button.setVisibility(View.GONE);
				} else {
					finish();
				}
	    	}
	    }
	    else if(requestCode == 3442) {
			startActivityForResult(new Intent(this,  InBodyMeGuestActivity.class), 100);
		}
	} 

	/**
	 * Builds the share image graphs from the same record as loadGraph, using slots 0, 1, 2, 3 and
	 * 6 only. Edema, leg muscle and visceral fat are left out.
	 */
	@SuppressLint("HandlerLeak")
	private void drawShareGraph() {
        ll_container.removeAllViews();
		try {
			JSONObject jObject = (new JSONArray(inbodyData)).getJSONObject(0);


			double WT = Util.strToDouble(jObject.getString("WT"));
			double PWT = Util.strToDouble(jObject.getString("PWT"));
			double SMM = Util.strToDouble(jObject.getString("SMM"));
			double PSMM = Util.strToDouble(jObject.getString("PSMM"));
			double BFM = Util.strToDouble(jObject.getString("BFM"));
			double PBFM = Util.strToDouble(jObject.getString("PBFM"));
			double bfpp = Util.strToDouble(jObject.getString("Pbf"));
			double bmipp = Util.strToDouble(jObject.getString("Bmi"));

			String sex = jObject.getString("Sex");
	        
	        new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container, WT, PWT, "%.1f", m_strUnitWeight, 0, sex, false, m_strLang, "");
	        new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container, SMM, PSMM, "%.1f", m_strUnitWeight, 1, sex, false, m_strLang, "");
	        new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container, BFM, PBFM, "%.1f", m_strUnitWeight, 2, sex, false, m_strLang, "");
	        new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container, bfpp, bfpp, "%.1f", "%", 3, sex, false, m_strLang, "");

	        new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container, bmipp, bmipp, "%.1f", "kg/m\u00B2", 6, sex, false, m_strLang, "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void onClickShare(View v) {
		// No data to share means both navigation buttons are disabled and the date label still
		// shows the no-date text.
		if(!btnBefore.isClickable() && !btnAfter.isClickable()
				&& tvDatetimes.getText().toString().equals(getString(R.string.no_date))) {
			// 공유할 측정 데이터가 없는 경우
			CustomPopupDialog dialog = new CustomPopupDialog(this);
			dialog.setMessage(getString(R.string.bodykeychallengeapp_inbody_share_alert));
			dialog.show();
		}else {
			// The name printed on the image is the member name when opened from the member
			// fragment. Otherwise it is the guest name if one is set, and then the user's own
			// name.
			if(!DataShareUtils.shared().INBODY_GUEST_NAME.equals(""))
				tv_name.setText(DataShareUtils.shared().INBODY_GUEST_NAME);
			else
				tv_name.setText(BodykeyChallengeApp.MainData.getUserInfo().getName());
			if(strMemberName != null && !strMemberName.isEmpty() && "MemberInBodyFragment".equals(fromStr)) {
				tv_name.setText(strMemberName);
			}

			// GONE becomes INVISIBLE, so the share layout takes part in layout while it stays
			// hidden. The capture is posted so it runs after that layout pass has given
			// captureGroup a size.
			shareGroup.setVisibility(View.INVISIBLE);

			captureGroup.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = getBitmapFromView(captureGroup);
					Util.shareViewWithSns(mContext,bitmap);
				}
			});
		}
	}
	
	/**
     * 할당 받은 캔버스 view에서 Bitmap을 얻어내는 함수다.
     *
     * @param view 비트맵을 얻고자 하는 view(canvas view);
     * @return Bitmap data  
     */
    public Bitmap getBitmapFromView(View view) {
    		CommonFc.log(view.getWidth() + "__" + view.getHeight());
        // Bitmap.createBitmap rejects a zero width or height, so this must be called only on a
        // view that has been laid out.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // A SurfaceView is briefly put on top while it draws into the canvas, and its z-order is
        // restored afterwards.
        if(view instanceof SurfaceView) {
        	SurfaceView surfaceView = (SurfaceView) view;
        	surfaceView.setZOrderOnTop(true);
        	surfaceView.draw(canvas);
        	surfaceView.setZOrderOnTop(false);
        }else {
	        view.draw(canvas);
		}
        return returnedBitmap;
    }
    
	/**
	 * Compresses the bitmap as JPEG at quality 100 into a file with a fixed name at the external
	 * storage root. Each call overwrites that file, and the method returns its path.
	 */
	public String saveBitmap(Bitmap bitmap)  throws IOException{
        ByteArrayOutputStream Bmp2StreamByte= new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, Bmp2StreamByte);

        String filePath = Environment.getExternalStorageDirectory()+File.separator+ "temporary_file.jpg";
        File f = new File(filePath);
        f.createNewFile();
        
        FileOutputStream fos = new  FileOutputStream(f);
        try {
            fos.write(Bmp2StreamByte.toByteArray());
        } finally {
            fos.close();
        }

        return filePath;
    }

	@SuppressLint("HandlerLeak")
	private void checkCalibrationInfo() {
        // Reset first, so values from an earlier check never reach calibrationPopup.
        m_bIsShowCalibrationPopup = false;
        m_bIsShowCalibrationText = false;

        m_strExpertDeviceDatetime = "";
        m_strExpertDeviceWeight = "";
        m_strExpertDevicePBF = "";

		if(ClsNetworkCheck.isConnectable(mContext)) {
            CommonFc.loadingDialogOpen(this);

			JSONObject jo = new JSONObject();
        	try {
				SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				jo.putOpt("UID", sUid);
				jo.putOpt("Datetimes", newDateFormat.format(new Date()) );
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}

        	InbodyMainUrl.getCalibrationInfo(mContext, new Handler() {
        		public void handleMessage(Message msg) {
					CommonFc.loadingDialogClose();
        			
				    InbodyResponseCode rs = (InbodyResponseCode)msg.obj;
				    // 정상
					if (rs.isSuccess()) {
						requestSuccess(rs);
					}else {
                        setCalibrationPopupNotUse();
					}
				}
        		
        		private void requestSuccess(InbodyResponseCode rs) {
                    StringBuilder sb = (StringBuilder)rs.getData();
                    try {
                        JSONObject jo = new JSONObject(sb.toString());

                        // The response wraps its payload: IsSuccess is compared as the string
                        // "true", and Data is itself a JSON string that is parsed again.
                        String isSuccess = jo.getString("IsSuccess");
						String strResult = jo.getString("Data");

						if("true".equals(isSuccess)) {
                            JSONObject joData = new JSONObject(strResult);

							m_bIsShowCalibrationPopup = joData.getBoolean("IsShowCalibrationPopup");
							m_bIsShowCalibrationText = joData.getBoolean("IsShowCalibrationText");
							m_strExpertDeviceDatetime = joData.getString("Datetimes");
							m_strExpertDevicePBF = joData.getString("PBF");
							m_strExpertDeviceWeight = joData.getString("WT");

							// If the server's expert PBF is empty, calibration is enabled without
							// asking. With no stored consent and no stored expert PBF, the dialog
							// opens. With stored consent, calibration is enabled. Without consent,
							// the dialog opens again only when the expert device timestamp differs
							// from the stored one.
							if(m_bIsShowCalibrationPopup) {
                                if(m_strExpertDevicePBF.isEmpty()) {
                                    setCalibrationPopupUse();
                                }else {
                                    InterfaceSettings interfaceSettings = InterfaceSettings.getInstance(mContext);
                                    // 비교필요
                                    if(!interfaceSettings.InBodyBAND2CalibrationIsAgree && interfaceSettings.InBodyBAND2ExpertPBF.isEmpty()) {                          // 초기 설정 상태
                                        calibrationPopup();
                                    }else if(interfaceSettings.InBodyBAND2CalibrationIsAgree) {         // 매일 측정 동의
                                        setCalibrationPopupUse();
                                    }else if(!interfaceSettings.InBodyBAND2CalibrationIsAgree){         // 매일 측정 미동의, 전전문가 기기날짜와 현재 전문가 기기날짜 비교
                                        String strDateTimes = interfaceSettings.InBodyBAND2ExpertDatetimes;
                                        if(m_strExpertDeviceDatetime.equals(strDateTimes)) {
                                            setCalibrationPopupNotUse();
                                        }else {
                                            calibrationPopup();
                                        }
                                    }
                                }
							} else {
                                setCalibrationPopupNotUse();
							}
						} else {
                            setCalibrationPopupNotUse();
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                        setCalibrationPopupNotUse();
                    }
        		}
             }, jo);
		}else {
            setCalibrationPopupNotUse();
		}
	}

    /**
     * Stores the popup flag as false under its preference key, then opens measurement.
     */
    private void setCalibrationPopupNotUse() {
        InterfaceSettings interfaceSettings = InterfaceSettings.getInstance(mContext);
        interfaceSettings.InBodyBAND2CalibrationPopup = false;
        interfaceSettings.putBooleanItem("INBODYBAND2_CALIBRATION_POPUP",  interfaceSettings.InBodyBAND2CalibrationPopup);


        Intent intent = new Intent(this,  InBodyMeGuestActivity.class);
        startActivityForResult(intent , 100);
    }

    /**
     * Same as setCalibrationPopupNotUse, except the stored popup flag is true.
     */
    private void setCalibrationPopupUse() {
        InterfaceSettings interfaceSettings = InterfaceSettings.getInstance(mContext);
        interfaceSettings.InBodyBAND2CalibrationPopup = true;
        interfaceSettings.putBooleanItem("INBODYBAND2_CALIBRATION_POPUP",  interfaceSettings.InBodyBAND2CalibrationPopup);

        Intent intent = new Intent(this,  InBodyMeGuestActivity.class);
        startActivityForResult(intent , 100);
    }

    /**
     * Hands the server's calibration values to the calibration screen. Its result, under code
     * 3442, leads onActivityResult to open measurement.
     */
    private void calibrationPopup() {
        Intent intent = new Intent(mContext, CalibrationInBodyBAND2.class);
        intent.putExtra("IsShowCalibrationPopup", m_bIsShowCalibrationPopup);
        intent.putExtra("IsShowCalibrationText", m_bIsShowCalibrationText);
        intent.putExtra("ExpertDeviceDatetime", m_strExpertDeviceDatetime);
        intent.putExtra("ExpertDeviceWeight", m_strExpertDeviceWeight);
        intent.putExtra("ExpertDevicePBF", m_strExpertDevicePBF);

        startActivityForResult(intent, 3442);
    }

	/**
	 * Set in onActivityResult after a watch measurement and cleared once setInBodyData has
	 * compared PBF.
	 */
	private boolean bNowInBodyTestDone = false;
	/**
	 * Baseline PBF for the jump check. It is empty until the first result loads.
	 */
	private String strBeforeMeasuredPBF = "";
	private String strNowMeasuredPBF = "";

    /**
     * Overwritten to false at the start of each calibration check, before the server's answer is
     * read.
     */
    private boolean m_bIsShowCalibrationPopup = true;
    private boolean m_bIsShowCalibrationText = false;
}
