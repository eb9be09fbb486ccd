/*
 * Fourth sign-up screen, for an optional master code. init copies a code already on the shared
 * user info into the field and locks it. onClickNext then does one of three things: it skips the
 * code for new users, keeps a locked code, or sends the typed code to
 * ClsMainUrl.bravimexCHINA_ValidationMasterCode. A reply whose Result is "1" stores the code on
 * the user info and starts SignUpMobileStep5. Any other Result shows the server's Msg in the
 * notice views, and editing the field hides that notice again.
 */
package com.bravimex.accl.bodykey.ui.signup.mobile;

import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;

import org.json.JSONObject;

/**
 *	모바일 회원 가입 4 단계-Master Code
 *
 */
public class SignUpMobileStep4 extends BaseActivity implements View.OnClickListener {

	/** Master Code */
	private EditText etMasterCode;
	/** Master Code 유효성 확인 불가시 표시 */
	private TextView tvMasterCodeNotice;
	/**
	 * Icon shown together with tvMasterCodeNotice; each branch here sets both to the same
	 * visibility.
	 */
	private ImageView ivMasterCodeNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_main_ui_signupmobile_signupmobilestep4);
		setTitle();

		etMasterCode = (EditText)findViewById(R.id.etMasterCode);
		etMasterCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears a shown validation error, so the error never refers to a code
				// that is no longer in the field.
				tvMasterCodeNotice.setVisibility(View.GONE);
				ivMasterCodeNotice.setVisibility(View.GONE);;
			}
		});

		// The notice views must be found before init(), because init's setText fires
		// afterTextChanged, which uses them.
		tvMasterCodeNotice =(TextView)findViewById(R.id.tvMasterCodeNotice);
		ivMasterCodeNotice = (ImageView) findViewById(R.id.ivMasterCodeNotice);
		tvMasterCodeNotice.setVisibility(View.GONE);
		ivMasterCodeNotice.setVisibility(View.GONE);

		init();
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
		try{
			// Only a non-null, non-empty preset is shown and locked; the disabled field later
			// makes onClickNext keep that code without a request.
			if(BodykeyChallengeApp.MainData.getUserInfo().getMasterCode() != null){
				String masterCode = BodykeyChallengeApp.MainData.getUserInfo().getMasterCode();

				if(!"".equals(masterCode)){
					etMasterCode.setText(masterCode);
					etMasterCode.setEnabled(false);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case jalveno.base.R.id.btn_common_ui_header_back:
			finish();
			break;
		default:
			break;
		}

	}




	public void onClickNext(View view){
		String masterCode = etMasterCode.getText().toString();

		// For a new user ("1") the stored code is cleared and the step is skipped, whatever the
		// field holds.
		if("1".equals(BodykeyChallengeApp.MainData.getUserInfo().getIsNewUser())) {
			BodykeyChallengeApp.MainData.getUserInfo().setMasterCode("");
			Intent intent = new Intent(this, SignUpMobileStep5.class);
			startActivity(intent);
			return;
		}

		// An enabled field means no preset code; a locked one proceeds without a request and
		// keeps the preset code.
		if(etMasterCode.isEnabled()){
			requestBravimexCHINA_ValidationMasterCode();
		}else{
			BodykeyChallengeApp.MainData.getUserInfo().setMasterCode(masterCode);
			Intent intent = new Intent(this, SignUpMobileStep5.class);
			startActivity(intent);
		}

	}

	/**
	 * 중국 master code 유효성 확인(입력값이 없으면 확인하지 않음)
	 */
	@SuppressLint("HandlerLeak")
	private void requestBravimexCHINA_ValidationMasterCode(){
		String masterCode = etMasterCode.getText().toString();
		// An empty field skips validation and opens SignUpMobileStep5 without changing the stored
		// code.
		if(masterCode.isEmpty()){
			startActivity(new Intent(SignUpMobileStep4.this.mContext, SignUpMobileStep5.class));
			return;
		}
		// The loading dialog opened here is closed first thing in the handler, on both success and
		// failure.
		CommonFc.loadingDialogOpen(mContext);

		// new Handler() binds to the looper of the thread that calls this method; handleMessage
		// runs there and updates views.
		ClsMainUrl.bravimexCHINA_ValidationMasterCode(mContext, new Handler(){
			@Override
			public void handleMessage(Message msg) {
			    CommonFc.loadingDialogClose();
				InbodyResponseCode responseData = (InbodyResponseCode) msg.obj;
				// A failed request only shows a network error toast; the field and the notice stay
				// as they are.
				if(responseData.isSuccess()){
					responseSuccess(responseData);
				}else{
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();			
				}

			}

			private void responseSuccess(InbodyResponseCode responseData){
				StringBuilder responseDataString = (StringBuilder)responseData.getData();
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(responseDataString.toString());
					// Result "1" means valid and any other value invalid. Msg is read before the
					// branch, so a reply missing Msg or Result ends in the catch and nothing is
					// shown.
					String result = responseJson.getString("Result").equals("1") ? "true" : "false";
					String msgString = responseJson.getString("Msg");

					if("true".equals(result)){
						tvMasterCodeNotice.setVisibility(View.GONE);
						ivMasterCodeNotice.setVisibility(View.GONE);

						// The code is read from the field again when the reply arrives, and that
						// text is what gets stored.
						String masterCode = etMasterCode.getText().toString();
						BodykeyChallengeApp.MainData.getUserInfo().setMasterCode(masterCode);
						Intent intent = new Intent(SignUpMobileStep4.this.mContext, SignUpMobileStep5.class);
						startActivity(intent);
					}else{
						tvMasterCodeNotice.setVisibility(View.VISIBLE);
						ivMasterCodeNotice.setVisibility(View.VISIBLE);
						tvMasterCodeNotice.setText(msgString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}, masterCode);		
	}
	

	@SuppressLint("HandlerLeak")
	private void requestJalveNo_ValidationMasterCode(){

		CommonFc.loadingDialogOpen(mContext);
		// putOpt skips null values, so a user without an email or country sends a request without
		// that key.
		JSONObject params = new JSONObject();
		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
		String masterCode = etMasterCode.getText().toString();
		try {
			params.putOpt("code", masterCode);
			params.putOpt("email", userInfo.getEmail());
			params.putOpt("country", userInfo.getCountry());
		} catch (Exception e) {
			e.printStackTrace();	
		}

		// Same flow as the other validation request: the handler closes the loading dialog and
		// passes a successful reply to requestJalveNo_ValidationMasterCodeSuccess.
		ClsMainUrl.JalveNo_ValidationMasterCode(mContext, new Handler(){
			@Override
			public void handleMessage(Message msg) {
			    CommonFc.loadingDialogClose();
				InbodyResponseCode responseData = (InbodyResponseCode) msg.obj;
				if(responseData.isSuccess()){
					requestJalveNo_ValidationMasterCodeSuccess(responseData);

				}else{
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}

			}			
		}, params);		
	}

	private void requestJalveNo_ValidationMasterCodeSuccess(InbodyResponseCode responseData){
		StringBuilder responseDataString = (StringBuilder)responseData.getData();										
		JSONObject responseJson;
		try {
			responseJson = new JSONObject(responseDataString.toString());
			// Parsed like responseSuccess above; on success the code is stored and
			// SignUpMobileStep5 is started before the notice is hidden.
			String result = responseJson.getString("Result").equals("1") ? "true" : "false";
			String msgString = responseJson.getString("Msg");
			if("true".equals(result)){
				String masterCode = etMasterCode.getText().toString();
				BodykeyChallengeApp.MainData.getUserInfo().setMasterCode(masterCode);
				Intent intent = new Intent(SignUpMobileStep4.this, SignUpMobileStep5.class);
				startActivity(intent);
				tvMasterCodeNotice.setVisibility(View.GONE);
				ivMasterCodeNotice.setVisibility(View.GONE);
			}else{
				tvMasterCodeNotice.setVisibility(View.VISIBLE);
				ivMasterCodeNotice.setVisibility(View.VISIBLE);
				// The message "This code is invalid.", in any letter case, is replaced by a
				// localized string; other messages are shown as sent.
				if("This code is invalid.".equalsIgnoreCase(msgString)){
					tvMasterCodeNotice.setText(getString(jalveno.base.R.string.error_code_invalid));
				}else{
					tvMasterCodeNotice.setText(msgString);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}							
	}


	/**
	 * Closes this step, like the header back button.
	 */
	public void onClickBack(View v){
		finish();
	}	
}
