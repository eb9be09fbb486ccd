/*
 * Third sign-up screen: takes height and weight, prefilled from the shared user info in
 * BodykeyChallengeApp.MainData. The next button runs validate(). Only when validation passes does
 * it copy both texts into that user object and start SignUpMobileStep5. When there is no user
 * info, the user is sent back to SignUpMobileStep1.
 */
package com.bravimex.accl.bodykey.ui.signup.mobile;

import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;

/**
 *	모바일 회원 가입 3 단계
 *
 */
public class SignUpMobileStep3 extends BaseActivity implements View.OnClickListener {

	/** 키 */
	private EditText etHeight;
	/** 몸무게 */
	private EditText etWeight;

	/** 키 최소 범위 cm값 */
	private final int START_HEIGHT_CM = 50;
	/** 키 최대 범위 cm값 */
	private final int END_HEIGHT_CM   = 250;
	/** 몸무게 최소 범위 kg값 */
	private final int START_WEIGHT_KG = 20;
	/** 몸무게 최대 범위 kg값 */
	private final int END_WEIGHT_KG   = 250;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_main_ui_signupmobile_signupmobilestep3);
		setTitle();
		AppTracking.track(mContext, "\u52a0\u5165\u5065\u5eb7\u5851\u5f62\u4ff1\u4e50\u90e8_3", "\u9875\u9762\u6d4f\u89c8", "\u767b\u5f55\u6ce8\u518c", "\u6b65\u9aa43");

		((Button)findViewById(R.id.btn_main_ui_signup_mobile_step3_next)).setOnClickListener(this);

		etHeight = (EditText) findViewById(R.id.etHeight);
		etWeight = (EditText) findViewById(jalveno.bodykey.R.id.etWeight);

		init();
		// Any exception from the screen-tracking call is logged and swallowed, so the screen still
		// opens.
		try { sendActivityTrackEvent(this.getClass().getSimpleName().trim());

		} catch(Exception e) { Log.d("","Exception"); }
	}

	/**
	 * 액티비티 정보 초기화
	 */
	private void init(){
		if(BodykeyChallengeApp.MainData == null || BodykeyChallengeApp.MainData.getUserInfo() == null){
			Intent intent = new Intent(this, SignUpMobileStep1.class);	       	   	
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
		if(null == userInfo){
			return;
		}
		//키
		etHeight.setText(userInfo.getHeight());
		//몸무게
		etWeight.setText(userInfo.getWeight());
	}

	/**
	 * 입력값 유효성 확인
	 *
	 * @return 유효 할경우 true, 유효 하지 않을 경우 false
	 */
	private boolean validate(){

		String strHeight = etHeight.getText().toString();
		double dHeight;
		try {
			// Bounds are inclusive: 50 and 250 cm pass, while 49.9 or 250.5 fail. Empty or
			// non-numeric text throws NumberFormatException and gets the same message.
			dHeight = Double.parseDouble(strHeight);
			if (dHeight < START_HEIGHT_CM || dHeight > END_HEIGHT_CM) {
				openAlertPopup(getString(jalveno.base.R.string.text_height_validation));
				return false;
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
			openAlertPopup(getString(jalveno.base.R.string.text_height_validation));
			return false;
		}

		// Weight is checked only once height passes, so the user sees at most one popup; 20 to 250
		// kg inclusive, e.g. 19.5 fails.
		String strWeight = etWeight.getText().toString();
		double dWeight;
		try {
			dWeight = Double.parseDouble(strWeight);

			if (dWeight < START_WEIGHT_KG || dWeight > END_WEIGHT_KG) {
				openAlertPopup(getString(jalveno.base.R.string.weight_input_out_of_range));
				return false;
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
			openAlertPopup(getString(jalveno.base.R.string.weight_input_out_of_range));
			return false;
		}
		return true;
	}

	/**
	 * 가입하기 버튼 클릭시
	 */
	private void onClickCreateAccount(){
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
		// The raw field text is stored, not the parsed number, so e.g. "170.0" stays as typed.
		userInfo.setHeight(etHeight.getText().toString());
		userInfo.setWeight(etWeight.getText().toString());
		//회원 가입 정보 설정
		BodykeyChallengeApp.MainData.setUserInfo(userInfo);
		// Goes straight to SignUpMobileStep5; SignUpMobileStep4 is not opened from here.
		Intent intent = new Intent(this, SignUpMobileStep5.class);	
		startActivity(intent);
	}

	/**
	 * 클릭 이벤트
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case jalveno.base.R.id.btn_common_ui_header_back:
			finish();
			break;
		case R.id.btn_main_ui_signup_mobile_step3_next:
			// onClickCreateAccount runs only after both values are in range.
			if(validate()){
				onClickCreateAccount();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Closes this step, like the header back button.
	 */
	public void onClickBack(View v){
		finish();
	}
}
