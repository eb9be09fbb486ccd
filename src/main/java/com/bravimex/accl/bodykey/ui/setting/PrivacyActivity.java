/*
 * Shows two privacy toggles loaded from the app-wide SettingInfoVO in BodykeyChallengeApp.MainData
 * and saves changes to the server each time one is tapped. A tap flips that toggle's selected
 * state and its flag, then reqSetPrivacy sends both flags together; the reply comes back through a
 * Handler. On a confirmed save the selected states are written into the shared settings object. On
 * a network failure or a server-reported failure, restoreToggles resets both views and flags from
 * that object, which stays the last server-confirmed state.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.SettingInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 *
 */
public class PrivacyActivity extends BaseActivity {

	private ImageView iv_toggle;
	private ImageView iv_toggle_public_picture;

	/**
	 * Each flag mirrors the selected state of its toggle; every request carries both, so the
	 * untapped toggle's flag must still hold its current value.
	 */
	boolean IsPrivacy = false;
	boolean IsPrivacyPublicPicture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_privacy);
		setTitle();

		// define must run before init, because init uses the views that define looks up.
		define();
		init();

		iv_toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared first and set true only when the toggle becomes selected, so
				// it always ends equal to the new state: selected before the tap gives false.
				IsPrivacy = false;
				if(iv_toggle.isSelected()) {
					iv_toggle.setSelected(false);
				} else {
					iv_toggle.setSelected(true);
					IsPrivacy = true;
				}

				// A request is sent on every tap with no debounce, and it carries both flags.
				reqSetPrivacy();
			}
		});

		iv_toggle_public_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IsPrivacyPublicPicture = false;
				if(iv_toggle_public_picture.isSelected()) {
					iv_toggle_public_picture.setSelected(false);
				} else {
					iv_toggle_public_picture.setSelected(true);
					IsPrivacyPublicPicture = true;
				}

				reqSetPrivacy();
			}
		});

		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	private void define() {
		iv_toggle = (ImageView) findViewById(R.id.iv_toggle);
		iv_toggle_public_picture = (ImageView) findViewById(R.id.iv_toggle_public_picture);
	}

	private void init() {
		SettingInfoVO vo = BodykeyChallengeApp.MainData.getSettingInfo();

		// vo is used without a null check, so MainData and its settings must already be loaded
		// when this screen opens.
		AppTracking.track(mContext, "隐私设置", "页面浏览", "设置", vo.getIsPrivacy() ? "on" : "off");

		if(vo.getIsPrivacy()) {
			iv_toggle.setSelected(true);
			IsPrivacy = true;
		} else {
			iv_toggle.setSelected(false);
			IsPrivacy = false;
		}

		if(vo.getIsPublicPicture()) {
			iv_toggle_public_picture.setSelected(true);
			IsPrivacyPublicPicture = true;
		} else {
			iv_toggle_public_picture.setSelected(false);
			IsPrivacyPublicPicture = false;
		}
	}

	/**
	 * 개인정보 설정 요청
	 */
	@SuppressLint("HandlerLeak")
	private void reqSetPrivacy() {
		// The loading dialog opened here is closed first thing in the handler, whatever the
		// outcome.
		CommonFc.loadingDialogOpen(this);

		JSONObject jObject = new JSONObject();

		try {
			jObject.putOpt("IsPrivacy", IsPrivacy);
			jObject.putOpt("IsPublicPicture", IsPrivacyPublicPicture);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The no-argument Handler binds to the calling thread's looper, here the UI thread of the
		// click, so handleMessage may touch views.
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message callbackMessage) {
				CommonFc.loadingDialogClose();

				// The network layer is expected to put an InbodyResponseCode in obj; any other
				// type makes this cast throw.
				InbodyResponseCode responseCode = (InbodyResponseCode) callbackMessage.obj ;
				if(responseCode.isSuccess()) {
					reqSetPrivacySuccess(responseCode);
				}
				else {
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
					restoreToggles();
				}
			}
		};

		ClsMainUrl.SetPrivacy(mContext, mHandler, jObject);
	}

	/**
	 * 설정 저장 결과 처리
	 */
	private void reqSetPrivacySuccess(InbodyResponseCode responseCode) {
		// The body must be a JSON object with IsSuccess, Data and ErrorMsg; getString throws if
		// any one is missing, which ends in the catch below.
		StringBuilder sb = (StringBuilder) responseCode.getData();

		JSONObject retObj = null;
		try {
			retObj = new JSONObject(sb.toString());

			String IsSuccess = retObj.getString("IsSuccess");
			String Data = retObj.getString("Data");
			String ErrorMsg = retObj.getString("ErrorMsg");

			if("true".equals(IsSuccess)) {
				SettingInfoVO vo = BodykeyChallengeApp.MainData.getSettingInfo();
				// The saved values come from the views' selected states, which match the flags
				// after any tap.
				if(iv_toggle.isSelected()) {
					vo.setIsPrivacy(true);
				} else {
					vo.setIsPrivacy(false);
				}
				if(iv_toggle_public_picture.isSelected()) {
					vo.setIsPublicPicture(true);
				} else {
					vo.setIsPublicPicture(false);
				}
				// The updated object is stored back, and init and restoreToggles read their values
				// from it later.
				BodykeyChallengeApp.MainData.setSettingInfo(vo);
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
				restoreToggles();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the last tap by copying both saved values into the flags and the views.
	 */
	private void restoreToggles() {
		SettingInfoVO vo = BodykeyChallengeApp.MainData.getSettingInfo();
		IsPrivacy = vo.getIsPrivacy();
		IsPrivacyPublicPicture = vo.getIsPublicPicture();
		iv_toggle.setSelected(IsPrivacy);
		iv_toggle_public_picture.setSelected(IsPrivacyPublicPicture);
	}
}
