/*
 * Final mobile sign-up screen: it shows an ABO number field that can be filled from the stored
 * user info or from a web page, and then sends the whole sign-up request. The user info is read
 * from the global BodykeyChallengeApp.MainData, and the ABO field's text is added to it.
 * requestSignup stores the phone number and password in fields before the request is sent, and
 * inbodySetting reads them back after success, so requestSignup must run first. On success the
 * server's ChallengeVO replaces MainData and a challenge list is built from it. Login data is then
 * stored, device and food settings are reset, and the app is restarted.
 */
package com.bravimex.accl.bodykey.ui.signup.mobile;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.database.DBContactHelper;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles the sign-up and back buttons through onClick, and receives the web page's answers
 * through the inner AndroidBridge.
 */
public class SignUpMobileStep5 extends BaseActivity implements View.OnClickListener	{
	private Button btnInputABO;
	private EditText et_abonumber, et_password;
	/**
	 * Filled from the old MainData in requestSignup, before a successful response replaces
	 * MainData, so inbodySetting logs in with the values the request was sent with.
	 */
	private String finalMobilePhoneNumber, finalPassword;
	/**
	 * Reused by clearDB for each database it opens, and set back to null when it is done.
	 */
	protected DBContactHelper db;
	protected SQLiteDatabase dbc;
	private LinearLayout layoutInputABO;
	/**
	 * Shows the ABO authentication page. It is hidden again whenever the page calls back through
	 * AndroidBridge.
	 */
	private WebView webView;
	private TextView tv_abo_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_main_ui_signupmobile_signupmobilestep5);
		setTitle();

		AppTracking.track(mContext,"加入健康塑形俱乐部_5","页面浏览","登录注册","步骤5");
		Button btn_next = (Button) findViewById(R.id.btn_main_ui_signup_mobile_step5_next);
		btn_next.setOnClickListener(this);
		et_abonumber = (EditText)findViewById(R.id.et_abonumber);
		// The ABO field cannot be typed in. It gets its text only from init or from the web page's
		// success callback.
		et_abonumber.setEnabled(false);
		btnInputABO = (Button)findViewById(R.id.btnInputABO);
		// layoutInputABO is assigned further down, but a click can only arrive after onCreate
		// returns, so the listener always sees the view.
		btnInputABO.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				layoutInputABO.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(BaseConst.URL_HOST+"/BravimexCHINA/AcclAUTH.aspx");

			}
		});
		layoutInputABO = (LinearLayout)findViewById(R.id.layoutInputABO);
		webView = (WebView)findViewById(jalveno.assesment.R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every finished page load closes the loading dialog after a 300 ms delay.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadingDialogClose();
					}
				},300);
			}
		});
		// Page script reaches the bridge as InBody.callAndroid(...). Its argument decides what
		// happens to the ABO field.
		webView.addJavascriptInterface(new AndroidBridge(), "InBody");
		et_password = (EditText)findViewById(R.id.et_password);
		tv_abo_notice =(TextView)findViewById(R.id.tv_main_ui_signup_mobile_abo_notice);
		tv_abo_notice.setVisibility(View.GONE);
		// Runs after the views are looked up, because init writes into et_abonumber.
		init();
		// A failure while sending the tracking event is only logged, so the screen still opens.
		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (final Exception e) {
			Log.d("", "Exception");

		}
	}

	private void init()
	{

		try
		{
			// A null user info or any other exception lands in the catch below. An empty ABO
			// number leaves the field blank.
			if(BodykeyChallengeApp.MainData != null && BodykeyChallengeApp.MainData.getUserInfo().getABONo() != null)
			{
				String abo_number = BodykeyChallengeApp.MainData.getUserInfo().getABONo();
				if(!"".equals(abo_number))
				{
					et_abonumber.setText(abo_number);
					et_abonumber.setEnabled(false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 버튼 클릭시 처리를 위한 리스너
	 */
	@Override
	public void onClick(View v) {
		// The header back button finishes the screen, and the info button does nothing. The next
		// button hides the ABO notice and then starts sign-up.
		int id = v.getId();

		if(id == jalveno.base.R.id.btn_common_ui_header_back) {
			finish();
		} else if(id == R.id.btn_main_ui_signup_with_mobile_number_info3) {
			// no action for the info button
		} else if(id == R.id.btn_main_ui_signup_mobile_step5_next) {
			tv_abo_notice.setVisibility(View.GONE);
			signUp();
		}
	}

	private void signUp() {
		// The tutorial flag is always set to "false". Both branches send the same request. Only a
		// user whose IsNewUser is not "1" also gets the auto-in-lab flag set to "false".
		NemoPreferManager.setTutorial(mContext, "false");
		if("1".equals(BodykeyChallengeApp.MainData.getUserInfo().getIsNewUser())) {
			requestSignup();
		} else {
			NemoPreferManager.setAutoInLab(mContext, "false");
			requestSignup();
		}
	}

	@SuppressLint("HandlerLeak")
	private void requestSignup() {
		// MainData and its user info must be non-null here, or this line throws before the loading
		// dialog opens.
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();

		finalMobilePhoneNumber = userInfo.getTelHp();
		finalPassword = userInfo.getPwd();

		// The Signup handler below closes this dialog first thing, whatever the result.
		CommonFc.loadingDialogOpen(mContext);

		JSONObject jsonParams = new JSONObject();

		// putOpt leaves out keys whose value is null. An exception, for example from a null
		// password in URLEncoder, is only printed, and the request is still sent with the keys
		// added up to that point.
		try {
			jsonParams.putOpt("Email", userInfo.getEmail());
			jsonParams.putOpt("Gender", userInfo.getGender());
			jsonParams.putOpt("Age", userInfo.getAge());
			jsonParams.putOpt("TelHp", userInfo.getTelHp());
			jsonParams.putOpt("Height", userInfo.getHeight());
			jsonParams.putOpt("Weight", userInfo.getWeight());
			jsonParams.putOpt("NickName", userInfo.getNickName());
			// Country and Language are fixed values here. They are not taken from the user info.
			jsonParams.putOpt("Country", "CN");
			jsonParams.putOpt("BirthDay", userInfo.getBirthDay());
			jsonParams.putOpt("MasterCode", userInfo.getMasterCode());
			// The password is sent URL-encoded as UTF-8. For example, "a b&c" becomes "a+b%26c".
			jsonParams.putOpt("Pwd", URLEncoder.encode(userInfo.getPwd(), "UTF-8"));
			// The text may be empty when no ABO number was set. It is still sent under ABONo.
			jsonParams.putOpt("ABONo", et_abonumber.getText().toString());
			jsonParams.putOpt("Language", "cn");
			jsonParams.putOpt("Province", userInfo.getProvince());
			jsonParams.putOpt("City", userInfo.getCity());

		} catch (Exception e) {
			e.printStackTrace();
		}


		ClsMainUrl.Signup(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();

				InbodyResponseCode obj;
				obj = (InbodyResponseCode)msg.obj;
				// isSuccess covers only the transport. The server's own IsSuccess flag is checked
				// in requestSignupSuccess.
				if(obj.isSuccess()){
					requestSignupSuccess(obj);
				}
				else{
					CommonFc.CancelProgress();
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}


			private void requestSignupSuccess(InbodyResponseCode obj) { //성공함.
				ArrayList<ChallengeChallengeInfoVO> challengeInfo;
				// The response body arrives as a StringBuilder that holds JSON with IsSuccess,
				// Data and ErrorMsg keys.
				StringBuilder json = (StringBuilder) obj.getData();

				try {
					JSONObject jsonObj = new JSONObject(json.toString());
					// getString throws if any of these keys is absent, even ErrorMsg on success.
					// That exception is caught below, where a message is shown.
					String IsSuccess = jsonObj.getString("IsSuccess");
					String Data = jsonObj.getString("Data");
					String ErrorMsg = jsonObj.getString("ErrorMsg");

					// IsSuccess may be a JSON boolean or a string; either way getString returns
					// "true" on success.
					if ("true".equals(IsSuccess)) {

						try
						{
							AppTracking.engage(mActivity,"注册成功","注册事件","注册","注册","注册","注册成功");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						Gson gson = new Gson();
						// Data is itself a JSON string that Gson turns into a ChallengeVO. From
						// here on, every MainData read sees the server's copy of the user.
						ChallengeVO challengeInformation = gson.fromJson(Data, ChallengeVO.class);
						OnScreenLog.log((Activity)mContext, Data.toString());
						BodykeyChallengeApp.MainData = challengeInformation;

						// The list is created if the server sent none. New entries are appended
						// after whatever entries came back.
						challengeInfo = BodykeyChallengeApp.MainData.getChallengeInfo();
						if(challengeInfo == null) {
							challengeInfo = new ArrayList<ChallengeChallengeInfoVO>();
							BodykeyChallengeApp.MainData.setChallengeInfo(challengeInfo);
						}

						// The first entry added carries only the quest list and has no challenge
						// type.
						ChallengeChallengeInfoVO challengeInfoVO = new ChallengeChallengeInfoVO();
						challengeInfoVO.setQuestList(challengeInformation.getQuestList());
						challengeInfo.add(challengeInfoVO);

						// Each state equal to "IN" adds one typed entry, in the order SINGLE,
						// TEAM, CITY, COMMUNITY, ONE, GROUP. For example, if only Single and City
						// are "IN", three entries are added: quest, SINGLE, CITY. A null state
						// makes equals throw, and the outer catch then shows the network error
						// toast.
						ChallengeStateVO challengeState = challengeInformation.getChallengeState();

						if(challengeState.getSingleChallengeState().equals("IN")) {
							challengeInfoVO = new ChallengeChallengeInfoVO();
							challengeInfoVO.setChallengeType("SINGLE");
							challengeInfo.add(challengeInfoVO);
						}

						if(challengeState.getTeamChallengeState().equals("IN")) {
							challengeInfoVO = new ChallengeChallengeInfoVO();
							challengeInfoVO.setChallengeType("TEAM");
							challengeInfo.add(challengeInfoVO);
						}

						if(challengeState.getCityChallengeState().equals("IN")) {
							challengeInfoVO = new ChallengeChallengeInfoVO();
							challengeInfoVO.setChallengeType("CITY");
							challengeInfo.add(challengeInfoVO);
						}

						if(challengeState.getCommunityState().equals("IN")) {
							challengeInfoVO = new ChallengeChallengeInfoVO();
							challengeInfoVO.setChallengeType("COMMUNITY");
							challengeInfo.add(challengeInfoVO);
						}

						if(challengeState.getOnetoOneState().equals("IN")) {
							challengeInfoVO = new ChallengeChallengeInfoVO();
							challengeInfoVO.setChallengeType("ONE");
							challengeInfo.add(challengeInfoVO);
						}

						if(challengeState.getGrouptoGroupState().equals("IN")) {
							challengeInfoVO = new ChallengeChallengeInfoVO();
							challengeInfoVO.setChallengeType("GROUP");
							challengeInfo.add(challengeInfoVO);
						}
						// Any exception thrown inside inbodySetting is also caught by the catch
						// below.
						inbodySetting();
					}
					else{
						// The server turned the sign-up down. Its ErrorMsg is shown in the error
						// popup.
						CommonFc.CancelProgress();
						CommonErrorCode.errorPopup(mContext, ErrorMsg);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					CommonFc.CancelProgress();
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}



		}, jsonParams);

	}

	private void inbodySetting() {
		// This is the user info from the server's response, because MainData was replaced just
		// before this call.
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();

		final Bundle bundle = new Bundle();
		// The login ID is the phone number captured in requestSignup, not a value from the
		// response.
		bundle.putString("userId", finalMobilePhoneNumber);
		bundle.putString("userPwd", finalPassword);
		bundle.putString("userNickName", userInfo.getNickName());
		bundle.putString("userHeight", userInfo.getHeight());
		bundle.putString("userUID", userInfo.getUID());
		bundle.putString("userTelhp", userInfo.getTelHp());

		// Estimate a weight from the height when none was entered
		String custom_weight = userInfo.getWeight();
		// A weight of "0" is estimated from the height as height² × 0.0022 for "M" and × 0.0021
		// otherwise. For example, a male of height 170 gives 28900 × 0.0022 = 63.58. The result is
		// formatted with CommonFc.df, and any decimal comma becomes a dot. A height that does not
		// parse throws NumberFormatException to the caller's catch.
		if("0".equals(custom_weight)) {
			double height = Double.parseDouble(userInfo.getHeight());
			if("M".equals(userInfo.getGender())) {
				custom_weight = CommonFc.df.format(height * height * 0.0022).replace(',', '.');
			} else {
				custom_weight =CommonFc.df.format(height * height * 0.0021).replace(',', '.');
			}
		}
		bundle.putString("userWeight", custom_weight);

		bundle.putString("userBMR", userInfo.getBMR());
		bundle.putString("userKcal", userInfo.getExeKcal());
		bundle.putString("userAge", userInfo.getAge());
		bundle.putString("userGender", userInfo.getGender());
		bundle.putString("userEmail", userInfo.getEmail());
		bundle.putString("ExeGoalKcal", userInfo.getExeKcalGoal());
		bundle.putString("FoodKcalGoal", userInfo.getFoodKcalGoal());
		bundle.putString("StepsGoal", userInfo.getStepsGoal());
		//===========



		/**[CN] 인랩 블루투스 기기에 대한 설정값 초기화**/
		//InBody Band 블루투스 설정 초기화
		NemoPreferManager.setUseInBodyBlue(mContext, "");
		//Inlab 결선측정 설정값 초기화
		NemoPreferManager.setUseInLab(mContext, "");
		//InBody 기기 타입 초기화
		NemoPreferManager.setInBodyType(mContext, "");
		//InBody 블루투스 설정
		NemoPreferManager.setBLE(mContext, "");
		//InBodyBand 연결 안내 팝업 유무 여부 셋팅 설정 - 설정 > 전자기기
		NemoPreferManager.setInBodyBandHelpPopupInSettingsEquipment(mContext, "");
		//InBodyBand 연결 안내 팝업 유무 인바디측정 - 인바디측정
		NemoPreferManager.setInBodyBandHelpPopupInInBody(mContext, "");
		// The alarm check runs after the in-lab settings above have been reset.
		AlarmSetManager.checkInLabAlarmFromSettings(mContext);
		//============

		String foodDBCountry = BodykeySeaPreferManager.getFoodDBCountryCode(mContext);
		String loginCountry = BodykeyChallengeApp.MainData.getUserInfo().getCountry();

		// Food data is cleared when no country is stored yet or when the stored one differs from
		// the login country. For example, stored "CN" with login "CN" keeps the data, and stored
		// "" clears it. Either way, the login country is then saved.
		if(!"".equals(foodDBCountry)) {
			if(!foodDBCountry.equals(loginCountry)) {
				clearDB(); // 음식 DB 초기화
			}
		} else {
			clearDB(); // 음식 DB 초기화
		}

		BodykeySeaPreferManager.setFoodDBCountryCode(mContext, BodykeyChallengeApp.MainData.getUserInfo().getCountry());

		DataCenter.getInstance().setLoginInfo(mContext, bundle);

		// The value is stored only when it is non-null and non-empty. Otherwise "0" is stored.
		if(userInfo.getExeKcal() != null && userInfo.getExeKcal() != "" && !userInfo.getExeKcal().equals("") )
		{
			DataCenter.getInstance().setExekcal(userInfo.getExeKcal());
		}
		else
		{
			DataCenter.getInstance().setExekcal("0");
		}

		try
		{
			// The restart comes last, after every setting above has been written. A failure is
			// only printed.
			CommonFc.forceRestartApp(mContext);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onClickBack(View view) {//설정 : 왼쪽상단 back 버튼 처리
		// Closes the screen, the same as the header back button in onClick.
		finish();
	}

	/**
	 * callAndroid runs on a WebView background thread, so the view changes are posted to the UI
	 * thread.
	 */
	private class AndroidBridge
	{
		@JavascriptInterface
		public void callAndroid(final String arg)
		{ // must be final
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Every call hides the page and shows the input layout again, whatever the
					// argument.
					webView.setVisibility(View.GONE);
					layoutInputABO.setVisibility(View.VISIBLE);
					// An argument containing "close" changes nothing else. Otherwise "success" is
					// checked before "fail". For example, "success:12345" puts "12345" in the
					// field, and "fail:text" shows "text" in a toast. replace removes every
					// occurrence of the prefix, not only the leading one.
					if(!arg.contains("close"))
					{
						if(arg.contains("success"))
						{
							String value = arg.replace("success:","");
							et_abonumber.setText(value);
						}
						else if(arg.contains("fail"))
						{
							String value = arg.replace("fail:","");
							Toast.makeText(mContext, value, Toast.LENGTH_LONG).show();
						}

					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private void validationABONumber()
	{
		CommonFc.loadingDialogOpen(mContext);
		JSONObject jsonParams = new JSONObject();
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
		String loginID = et_abonumber.getText().toString();
		String loginPwd = et_password.getText().toString();
		// Both the ABO number and the password must be non-empty. Otherwise the dialog just opened
		// is closed and a popup asks for them.
		if(!loginID.isEmpty() && !loginPwd.isEmpty())
		{
			try
			{
				//입력받아야함
				jsonParams.putOpt("AdaNo",loginID);
				jsonParams.putOpt("AdaPwd",loginPwd);
				// The country comes from the current user info, not a fixed value.
				jsonParams.putOpt("Country",userInfo.getCountry());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			ClsMainUrl.JalveNo_ValidationADANo(mContext, new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					CommonFc.loadingDialogClose();
					InbodyResponseCode obj = (InbodyResponseCode) msg.obj;
					// A transport failure only shows a toast. The server's Result field is checked
					// in resultSuccess.
					if (obj.isSuccess())
					{
						resultSuccess(obj);
					}
					else
					{
						Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
					}
				}

			}, jsonParams);
		}
		else
		{
			CommonFc.loadingDialogClose();
			CustomPopupDialog customDialog = new CustomPopupDialog(SignUpMobileStep5.this);
			customDialog.setMessage(getString(jalveno.base.R.string.bodykey_sea_bravimex_popup_ada_pwd_chk));
			customDialog.show();
		}

	}

	private void resultSuccess(InbodyResponseCode obj)
	{
		StringBuilder json = (StringBuilder)obj.getData();
		try
		{
			JSONObject jsonObject = new JSONObject(json.toString());
			String msg = jsonObject.getString("Msg");
			// Only a Result of exactly "1" counts as success. Any other value shows the server's
			// Msg in the error popup.
			String result = jsonObject.getString("Result").equals("1") ? "true" : "false";

			if("true".equals(result))
			{
				CommonFc.log(json.toString());
				String adaNo = jsonObject.getString("AdaNo");
				String conversionDate = jsonObject.getString("ConversionDate");
				String expireDate = jsonObject.getString("ExpireDate");

				// The dates are stored on the current MainData user before sign-up. A successful
				// sign-up then replaces that MainData.
				BodykeyChallengeApp.MainData.getUserInfo().setABOConversionDate(conversionDate);
				BodykeyChallengeApp.MainData.getUserInfo().setABOExpireDate(expireDate);
				// An empty AdaNo shows the same popup as empty input, and sign-up is not started.
				if(!"".equals(adaNo))
				{
					requestSignup();
				}
				else
				{
					CustomPopupDialog customDialog = new CustomPopupDialog(SignUpMobileStep5.this);
					customDialog.setMessage(getString(jalveno.base.R.string.bodykey_sea_bravimex_popup_ada_pwd_chk));
					customDialog.show();
				}

			}
			else
			{
				CommonErrorCode.errorPopup(mContext, msg);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 음식 DB 초기화
	private void clearDB() {
		// Both the exercise and food preference markers are reset. Then two separate helper
		// instances clear the food tables and the exercise tables, and each database and helper is
		// closed right after it is used.
		NemoPreferManager.setExeDb(SignUpMobileStep5.this, "");
		NemoPreferManager.setFoodDb(SignUpMobileStep5.this, "");

		db = new DBContactHelper(SignUpMobileStep5.this);
		dbc = db.getWritableDatabase();
		db.clearDatabase(dbc);
		dbc.close();
		db.close();

		db = new DBContactHelper(SignUpMobileStep5.this);
		dbc = db.getWritableDatabase();
		db.clearDatabaseExe(dbc);
		dbc.close();
		db.close();

		db = null;
	}
}
