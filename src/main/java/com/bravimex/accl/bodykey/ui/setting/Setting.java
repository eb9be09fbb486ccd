/*
 * Settings menu that sends taps on its rows to other screens: profile, privacy, FAQ, email
 * support, policies, phone support, devices, goal, alarm, app settings, updates, tutorial and
 * watch update. onResume switches the alarm row's texts and the watch-update row's visibility
 * according to the stored device type and the watch-UI preference. Sign-out asks for confirmation
 * in a two-button dialog. It then closes the task's activities, clears cached data, login state
 * and MainData through the static dataEmptyForLogOut, and opens SignIn. The public methods taking
 * a View have the form used by layout onClick attributes; this class registers no listener for
 * them.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Country;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineInbodyPrefer;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.exercise.ui.offline.OfflineSportsPrefer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity;
import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsFaqActivity;
import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicy;
import com.bravimex.accl.bodykey.ui.setting.profile.Profile;
import com.bravimex.accl.bodykey.ui.setting.watchalarm.Watch_AlarmMainActivitiy;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep1;
import com.bravimex.accl.bodykey2019.R;

/**
 * 設定 一覧
 */
public class Setting extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Shows the stored account email under the sign-out row.
	 */
	private TextView tvSignoutThumnail;
	private LinearLayout ll_challenge_ui_setting_setting_privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_setting);
		setTitle();

		AppTracking.track(mContext, "设置", "页面浏览", "设置", "设置");

		define();
		init();

		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 기기 종류 확인
		String deviceType = NemoPreferManager.getInBodyType(getBaseContext());
		// A null, empty or band device type gets the band layout: no watch-update row, the band
		// alarm texts and a visible alarm thumbnail. equals on a literal never throws on null, so
		// the null test at the end is safe in any order.
		if ("InBodyBand".equals(deviceType) || "".equals(deviceType) || deviceType == null ) {
			findViewById(R.id.ll_watch_update).setVisibility(View.GONE);
			TextView tv_alarm = (TextView) findViewById(R.id.tv_alarm);
			tv_alarm.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_alarm);
			TextView tv_alarm_thumbnail = (TextView) findViewById(R.id.tv_alarm_thumbnail);
			tv_alarm_thumbnail.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_alarm_thumbnail);
			findViewById(R.id.tv_alarm_thumbnail).setVisibility(View.VISIBLE);
		}
		// This is a separate if, not an else: when the watch-UI preference is on it runs after the
		// band block and overrides it. For example, type "InBodyBand" with the preference true
		// ends with the watch-update row visible. Running in onResume picks up changes made in
		// other screens.
		if (NemoPreferManager.getUseInBodyWatchUI(getBaseContext()) || "InBodyWatch".equals(deviceType)) {
			findViewById(R.id.ll_watch_update).setVisibility(View.VISIBLE);
			TextView tv_alarm = (TextView) findViewById(R.id.tv_alarm);
			tv_alarm.setText(jalveno.base.R.string.text_youngbodykey_inbody_band_65);
			TextView tv_alarm_thumbnail = (TextView) findViewById(R.id.tv_alarm_thumbnail);
			tv_alarm_thumbnail.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_alarm_thumbnail2);
			findViewById(R.id.tv_alarm_thumbnail).setVisibility(View.GONE);
		}
	}

	/**
	 * 레이아웃 초기화
	 */
	private void define() {
		((LinearLayout) findViewById(R.id.ll_challenge_ui_setting_setting_profile)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_challenge_ui_setting_setting_signout)).setOnClickListener(this);
		tvSignoutThumnail = (TextView) findViewById(R.id.tv_challenge_ui_setting_setting_signout_thumbnail);

		// 隱私設置
		ll_challenge_ui_setting_setting_privacy  = (LinearLayout) findViewById(R.id.ll_challenge_ui_setting_setting_privacy);
		// This row has its own listener instead of going through onClick. SINGLE_TOP reuses a
		// PrivacyActivity that is already at the top of the stack instead of stacking a new one.
		ll_challenge_ui_setting_setting_privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClass(Setting.this, PrivacyActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		((LinearLayout) findViewById(R.id.ll_challenge_ui_setting_faq)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_challenge_ui_setting_ecs)).setOnClickListener(this);

		findViewById(R.id.layoutPhoneCustomerService).setOnClickListener(view -> goPhoneCustomerService());
		findViewById(R.id.layoutPrivacyPolicy).setOnClickListener(view -> goPrivacyPolicy());
		findViewById(R.id.layoutUserPolicy).setOnClickListener(view -> goUserPolicy());

	}

	private void goPrivacyPolicy() {
		Intent intent = new Intent(mContext, PrivacyPolicy.class);
		// The flag is passed as the string "false" or "true", not as a boolean, so the receiver
		// must read a string extra; getBooleanExtra would return its default.
		intent.putExtra("INTENT_KEY_IS_USER_POLICY","false");
		mContext.startActivity(intent);
		AppTracking.track(mContext, "隐私策略 (设置)", "页面浏览", "设置", "隐私策略 (设置)");
	}

	private void goUserPolicy() {
		Intent intent = new Intent(mContext, PrivacyPolicy.class);
		intent.putExtra("INTENT_KEY_IS_USER_POLICY","true");
		mContext.startActivity(intent);
	}

	private void goPhoneCustomerService() {
		Intent intent = new Intent(mContext, PhoneCustomerService.class);
		mContext.startActivity(intent);
	}


	/**
	 * 데이터 초기화
	 */
	private void init() {
		// Shows the account email saved in preferences, not read from MainData.
		tvSignoutThumnail.setText(NemoPreferManager.getMyEmail(mContext));

		Intent intent = getIntent();
		String isTempPWD = intent.getStringExtra("isTempPWD");
		// When opened with isTempPWD "1", the screen goes straight to Profile and passes the same
		// extra, leaving Setting beneath it in the back stack.
		if ("1".equals(isTempPWD)) {
			Intent intents = new Intent(this, Profile.class);
			intents.putExtra("isTempPWD", isTempPWD);
			startActivity(intents);
			return;
		}
	}
	/////////////////////////////
	// 클릭 이벤트 담당
	/////////////////////////////
	private void onClickProfile() {
		Intent intent = new Intent(this, Profile.class);
		startActivity(intent);
	}

	private void onClickSignout() {
		// finishAffinity closes this activity and those below it with the same affinity. Local
		// data is then cleared before SignIn starts, so the new screen sees a logged-out state.
		finishAffinity();
		dataEmptyForLogOut(mContext);

		Intent intent = new Intent(this, SignIn.class);
		startActivity(intent);
		finish();
	}

	/////////////////////////////
	// 클릭 이벤트 담당
	/////////////////////////////
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button id comes from the shared header layout of the base library.
		if (id == jalveno.base.R.id.btn_common_ui_header_back) {
			finish();
		} else if (id == R.id.ll_challenge_ui_setting_setting_profile) {
			onClickProfile();
		} else if (id == R.id.ll_challenge_ui_setting_setting_signout) {
			// The positional callback signs out for any position; the String overload is left
			// empty.
			CustomTwobuttonPopupDialog ctpd = new CustomTwobuttonPopupDialog(this);
			ctpd.mSelectListItemListener = new SelectListItemListener() {
				@Override
				public void onSelectItem(int position) {
					onClickSignout();
				}
				@Override
				public void onSelectItem(String url) {}
			};
			ctpd.show();
			// The message is set after show().
			ctpd.setMessage(getString(jalveno.base.R.string.setting_logout));
		} else if (id == R.id.ll_challenge_ui_setting_faq) {
			onClickFaq(v);
		} else if (id == R.id.ll_challenge_ui_setting_ecs) {
			onClickEcs(v);
		}
	}

	public void onClickDevices(View v) {
		Intent intent = new Intent(this, SettingsEquipmentMainActivity.class);
		startActivity(intent);
	}

	public void onClickGoal(View v) {
		final Intent intent = new Intent(this, Goal.class);
		startActivity(intent);
	}

	public void onClickAlarm(View v) {
		try {
			// Unlike onResume, these checks are exclusive, with the watch test first. A stored
			// type that is none of band, empty, null or watch, with the watch preference off,
			// opens nothing.
			String deviceType = NemoPreferManager.getInBodyType(getBaseContext());

			// 기기 종류 확인
			if (NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(deviceType)){
				// 워치 UI
				Intent intent = new Intent(this, Watch_AlarmMainActivitiy.class);
				findViewById(R.id.ll_watch_update).setVisibility(View.VISIBLE);
				startActivity(intent);
			} else if ("InBodyBand".equals(deviceType) || "".equals(deviceType) || deviceType == null ) {
				// 밴드 UI
				Intent intent = new Intent(this, Alarm.class);
				startActivity(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void onClickAppsetting(View v) {
		Intent intent = new Intent(this, AppSetting.class);
		startActivity(intent);
	}

	public void onClickUpdates(View v) {
		Intent intent = new Intent(this, Updates.class);
		startActivity(intent);
	}

	public void onClickTutorial(View v) {
		Intent intent = new Intent(this, TutorialStep1.class);
		// FROM set to "SETTING" tells the tutorial where it was opened from.
		intent.putExtra("FROM", "SETTING");
		startActivity(intent);
	}

	public void onClickWatchUpdate(View v) {
		try {
			Intent intent = new Intent(this, WatchUpdateActivity.class);
			// SINGLE_TOP prevents a duplicate WatchUpdateActivity when one is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties each offline cache by storing "" and sets its update flag, so the data is fetched
	 * again after the next login. It then resets the keep-login flag, InLab info and cached API
	 * responses. The order matters: login info is set to null, alarms are checked, assessment
	 * access info is removed, and only then is MainData cleared.
	 */
	public static void dataEmptyForLogOut(Context mContext) {

		OfflineHomePrefer.setHomeDashboardContent(mContext, "");
		OfflineHomePrefer.setHomeDashboardUpdate_true(mContext);
		OfflineHomePrefer.setHomeDashboardLastDate(mContext, "");

		// 인바디 부분 로그아웃
		OfflineInbodyPrefer.setInBodyDataContent(mContext, "");
		OfflineInbodyPrefer.setInBodyDataUpdate_true(mContext);


		// 운동 부분 로그아웃
		OfflineSportsPrefer.setCallExeListContent(mContext, "");
		OfflineSportsPrefer.setCallMySettingContent(mContext, "");
		OfflineSportsPrefer.setCallReportDaySumContent(mContext, "");
		OfflineSportsPrefer.setChartDataContent(mContext, "");
		OfflineSportsPrefer.setChartDataContentUpdate_true(mContext);
		OfflineSportsPrefer.setCallReportDaySumContent(mContext, "");
		OfflineSportsPrefer.setCallReportDaySumContentUpdate_true(mContext);

		// Sleep offine 부분 로그 아웃
		OfflineSleepPrefer.setSleepGraphContent(mContext, "");
		OfflineSleepPrefer.setSleepGraphContentUpdate_true(mContext);

		OfflineSleepPrefer.setSleepInfoContent(mContext, "");
		OfflineSleepPrefer.setSleepInfoContentUpdate_true(mContext);

		// 관련 데이터 부분 모두 초기화...
		NemoPreferManager.setKeepLogOn(mContext, "0");
		NemoPreferManager.setMyInLabInfo(mContext, "");

		NemoPreferManager.setAPI_GetMyMemberList(mContext, "");
		NemoPreferManager.setAPI_GetJsonToInBodyDataManage(mContext, "");

		// 전역 로그인 정보 리셋
		DataCenter.getInstance().setLoginInfo(mContext, null);
		// These alarm checks run after the login info has been set to null.
		AlarmSetManager.checkFoodAlarmFromSettings(mContext);
		AlarmSetManager.checkInLabAlarmFromSettings(mContext);
		AlarmSetManager.checkInLabRemindAlarmFromSettings(mContext);

		// 보델 데이터 정리
		BodykeySeaPreferManager.removeBodykeyAssessmentAccessInfo(mContext);


		// After this, MainData is null, so code that reads it without a check, such as onClickEcs
		// or PrivacyActivity.init, must not run until it is loaded again.
		BodykeyChallengeApp.MainData = null;

	}

	/**
	 * @param view FAQ 버튼 클릭 이벤트 처리
	 */
	public void onClickFaq(View view) {
		// The URL comes from a string resource. When no language is stored, the language is taken
		// from CommonFc.SetResources, and it is logged and checked against "en" and "cn".
		Intent faqIntent = new Intent(this, SettingsFaqActivity.class);
		String url = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_faq_url);

		String lang = NemoPreferManager.getLanguage(this);
		if (TextUtils.isEmpty(lang)) {
			lang = CommonFc.SetResources(mContext);
		}

		if ("en".equals(lang) || "cn".equals(lang)) {
			url = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_faq_url);
		}

		CommonFc.log("lang : " + lang);
		CommonFc.log("url  : " + url);

		faqIntent.putExtra("url", url);
		startActivity(faqIntent);

		AppTracking.track(mContext, "FAQ", "页面浏览", "设置", "FAQ");
	}

	/**
	 * @param v 1:1 문의 클릭 이벤트 처리
	 */
	public void onClickEcs(View v) {
		// Assumes MainData and its user info are loaded; the user's country is turned into a
		// support address by Country.getEmailByCode.
		String country = BodykeyChallengeApp.MainData.getUserInfo().getCountry();

		// 访问 string 文档 获取「国家」对应的常数 ，推送对应的邮件客服
		String EMAIL_CODE = Country.getEmailByCode(this, country);
		CommonFc.log("country[" + country + "]mail[" + EMAIL_CODE + "]");

		// ACTION_SENDTO with a mailto URI limits the targets to mail apps, and the chooser lets
		// the user pick one; subject and body start empty.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",EMAIL_CODE, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, "Send email"));
	}
}
