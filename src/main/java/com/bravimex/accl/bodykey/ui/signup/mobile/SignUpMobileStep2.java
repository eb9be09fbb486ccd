/*
 * Second sign-up screen: collects gender and birth date, prefilled from the shared user info in
 * BodykeyChallengeApp.MainData. onCreate runs define() before init() because init writes into the
 * view fields that define binds. The date row opens a CustomDatePickDialog, and its positive
 * callback fills the year, month and day views. The next button reads those views back, writes
 * gender and birth date into the shared user object and starts SignUpMobileStep3. When there is no
 * user info, init sends the user back to SignUpMobileStep1 instead.
 */
package com.bravimex.accl.bodykey.ui.signup.mobile;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.ui.CustomDatePickDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	모바일 회원 가입 2 단계
 *
 */
public class SignUpMobileStep2 extends BaseActivity implements View.OnClickListener, CustomDatePickDialog.OnDateSetListener {

	/** 성별 */
	private RadioGroup rgGender;
	/** 생일 - 년(터치시 생일 선택 가능하도록 레이아웃도 클릭 가능하게 변경) */
	private LinearLayout daySetLayout;
	/** 생일 - 일 */
	private TextView tvDay;
	/** 생일 - 월 */
	private TextView tvMonth;
	/** 생일 - 년 */
	private TextView tvYear;
	/** (에러 발생시 보여줌) */
	private TextView tv_age_error;
	/** 다음 단계 버튼 */
	private Button btnNextStep;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_main_ui_signupmobile_signupmobilestep2);
		setTitle();
		AppTracking.track(mContext, "\u52a0\u5165\u5065\u5eb7\u5851\u5f62\u4ff1\u4e50\u90e8_2", "\u9875\u9762\u6d4f\u89c8", "\u767b\u5f55\u6ce8\u518c", "\u6b65\u9aa42");

		define();
		init();

	}

	/**
	 * 초기화
	 */
	private void define(){
		rgGender = (RadioGroup)findViewById(R.id.rg_main_ui_signup_with_mobile_number_gender);
		daySetLayout = (LinearLayout)findViewById(R.id.daySetLayout);
		daySetLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				try {
					Date date = new Date();
					// The picker starts at the current date; the chosen date comes back through
					// onDialogPositiveClick.
					CustomDatePickDialog dialog = new CustomDatePickDialog(date);
					dialog.show(getSupportFragmentManager(), "CustomDatePickDialog");
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
		tvDay = (TextView)findViewById(R.id.tvDay);
		tvMonth = (TextView)findViewById(jalveno.bodykey.R.id.tvMonth);
		tvYear = (TextView)findViewById(jalveno.bodykey.R.id.tvYear);
		tv_age_error = (TextView)findViewById(R.id.tv_age_error);
		// INVISIBLE keeps the text's layout space, so showing it later in onClickNextStep does not
		// shift the form.
		tv_age_error.setVisibility(View.INVISIBLE);

		btnNextStep = (Button)findViewById(R.id.btn_main_ui_signup_mobile_step2_next);
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNextStep();
			}
		});
	}

	/**
	 * 액티비티 정보 초기화
	 */
	private void init(){
		// Without shared user info the first step must run again: CLEAR_TOP closes any activities
		// above SignUpMobileStep1 when it is already in the task, and finish() removes this
		// screen.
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
		//성별
		String gender = userInfo.getGender();
		if(null != gender ){
			// Only "M" selects male; any other non-null value selects female, and null leaves the
			// group as laid out.
			if("M".equals(gender)){
				((RadioButton)findViewById(R.id.rb_main_ui_signup_with_mobile_number_male)).setChecked(true);
			}else{
				((RadioButton)findViewById(R.id.rb_main_ui_signup_with_mobile_number_female)).setChecked(true);
			}
		}
		//생일
		if(Util.isNotNull(userInfo.getBirthDay())){
			String year ="";
			String month ="";
			String day ="";
			String[] tokens = userInfo.getBirthDay().split("-"); 			
			// A hyphenated value such as "1990-03-15" splits into three parts; otherwise the value
			// is read as packed digits, e.g. "19900315" gives 1990, 03 and 15, which needs at
			// least eight characters.
			if(tokens.length == 3){
				year = tokens[0];
				month = tokens[1];
				day = tokens[2];
			}else{
				year = userInfo.getBirthDay().substring(0, 4);
				month = userInfo.getBirthDay().substring(4, 6);
				day = userInfo.getBirthDay().substring(6, 8);				
			}
			tvYear.setText(year);
			tvMonth.setText(month);
			tvDay.setText(day);
			
		}
	}

	/**
	 *	성별 확인
	 */
	private String getGender(){
		// Nothing checked counts as male, so only "F" or "M" is returned.
		if(rgGender.getCheckedRadioButtonId() == R.id.rb_main_ui_signup_with_mobile_number_female ){
			return "F";
		}else{
			return "M";
		}		
	}

	/**
	 * 다음 단계 버튼 클릭시
	 */
	private void onClickNextStep(){
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
		// Gender is written to the shared user object before the date check, so it is kept even
		// when the method stops on a missing date part.
		userInfo.setGender(getGender());
		String strday = tvDay.getText().toString();
		String strMonth = tvMonth.getText().toString();
		String strYear = tvYear.getText().toString();

		int year = Util.strToInt(strYear);
		int month = Util.strToInt(strMonth);
		int day = Util.strToInt(strday);

		// Any part that converts to 0 counts as an unset date: the error text is shown and the
		// screen stays open.
		if(year == 0 || month == 0 || day == 0 ){
			tv_age_error.setVisibility(View.VISIBLE);
			return;
		}	
		userInfo.setDay(strday);
		userInfo.setMonth(strMonth);
		userInfo.setYear(strYear);
		
		// Joined with hyphens, e.g. 1990, 03, 15 become "1990-03-15", the three-token form init
		// splits when this screen is shown again.
		userInfo.setBirthDay(strYear +"-"+ strMonth +"-"+ strday);
		Intent intent = new Intent(this, SignUpMobileStep3.class);
		// SignUpMobileStep3 reads its user data from MainData, not from this extra.
		intent.putExtra("USER_INFO", userInfo);
		startActivity(intent);
	}
	
	/**
	 *	뒤로가기 버튼 클릭시
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the header back button is handled here; other view ids are ignored.
		case jalveno.base.R.id.btn_common_ui_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void onClickBack(View v) {
		finish();
	}


	/**
	 * 날짜 선택 완료시
	 */
	@Override public void onDialogPositiveClick(DialogFragment dialog, Date selectedDateTime) {
		// yyyyMMdd gives fixed-width, zero-padded text, e.g. 5 March 1990 becomes "19900305", so
		// the substrings yield "1990", "03" and "05".
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd");
		String formatDate = sdf.format(selectedDateTime);
		String strYear = formatDate.substring(0,4);
		String strMonth = formatDate.substring(4,6);
		String strday = formatDate.substring(6,8);
		tvYear.setText(""+ strYear);
		tvMonth.setText(strMonth);
		tvDay.setText(strday);

		// The parts are read back from the views; when none converts to 0, the error shown by
		// onClickNextStep is hidden again.
		strday = tvDay.getText().toString();
		strMonth = tvMonth.getText().toString();
		strYear = tvYear.getText().toString();

		int year = Util.strToInt(strYear);
		int month = Util.strToInt(strMonth);
		int day = Util.strToInt(strday);

		if(!(year == 0 || month == 0 || day == 0 )){
			tv_age_error.setVisibility(View.INVISIBLE);
		}


	}

	/**
	 * 날짜 선택 다이얼로그 취소시
	 */
	@Override public void onDialogNegativeClick(DialogFragment dialog) {

	}
}
