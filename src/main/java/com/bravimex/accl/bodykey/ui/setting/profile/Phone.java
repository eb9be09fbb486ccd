/*
 * Runs a screen where the user changes the phone number on their profile by requesting an auth
 * code for a new number and then confirming it. Tapping the check button validates the number and
 * asks the server to send a code, tagged "CHANGE_HP". If the server agrees, the auth-code row
 * appears, the number field locks, and a 180-second countdown starts through a self-reposting
 * Handler. Submitting the code verifies it. On success the new number is stored in the app's user
 * info and preferences, and the app restarts. A separate confirm path posts the new number, the
 * old number and the code as JSON, and finishes the screen instead of restarting.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.R;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Phone extends BaseActivity {

    private LinearLayout layoutAuth;
    private LinearLayout ly_mobile_number;
    private TextView tvRemainingTime;
    private TextView tvMobileNumberWarning;
    private Button btnCheckMobileNumber; //핸드폰번호 변경하기 버튼
    private Button btnSendAuth; //변경하기_버튼
    private EditText etMobileNumber;  //핸드폰번호 edittext
    private EditText etAuthCode;  //인증번호 edittext

    /**
     * One message code is used for both posting and removing ticks, so removeMessages clears only
     * the countdown chain.
     */
    private final int HANDLER_REMAINING_TIME = 1002;

    /**
     * Seconds left for entering the code, where 180 reads as 3:00. showAuthNumber resets it to 180
     * in both branches, and it is also reset to 180 when it runs out.
     */
    private int mRemainTime = 180;

    /**
     * Holds the number captured when a code is requested; the verify and confirm paths read the
     * text field again instead.
     */
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.bravimex.accl.bodykey2019.R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_phone);
        setTitle();
        // setLayout must run before init, because init uses views that setLayout looks up.
        setLayout();
        init();
        try {
            // Tracking is wrapped so that a failure there does not stop the screen from being
            // created.
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping queued ticks keeps the countdown handler from touching views after the activity
        // is gone.
        handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
        super.onDestroy();
    }


    private void setLayout() {

        tvRemainingTime = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvRemainingTime); //3:00 시간 차감
        btnCheckMobileNumber = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btnCheckMobileNumber); //핸드폰번호 변경하기 버튼
        btnCheckMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSendAuthNumber();
            }
        });

        btnSendAuth = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btnSendAuth);
        btnSendAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckAuthNumberWithToken();
            }
        });

        // The mobile-number field is bound to the etMasterCode view id, and its text watcher does
        // nothing.
        etMobileNumber = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.etMasterCode);
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvMobileNumberWarning = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvMasterCodeNotice);
        // The warning starts hidden, and every path in this class that sets it keeps it hidden.
        tvMobileNumberWarning.setVisibility(View.GONE);
        ly_mobile_number = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ly_mobile_number);

        layoutAuth = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ly_auth_code);
        etAuthCode = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.etAuthCode);
        etAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private void requestSendAuthNumber() {
        mPhoneNumber = etMobileNumber.getText().toString();

        // Only emptiness and length are checked, not digits; "0101234567" has 10 characters and is
        // rejected with the second message, while any 11 or more characters pass.
        if (mPhoneNumber.isEmpty()) {
            openAlertPopup(getString(R.string.bodykey_challenge_42));
            return;

        } else if (mPhoneNumber.length() < 11) {
            openAlertPopup(getString(R.string.bodykey_challenge_43));
            return;
        }

        // The loading dialog is closed at the start of handleMessage, so it closes whether the
        // request succeeded or failed.
        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.sendAuthNumber(mContext, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        CommonFc.loadingDialogClose();

                        InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                        // isSuccess reflects the transport result; the server's own IsSuccess flag
                        // inside the body is checked separately in responseSuccess.
                        if (response.isSuccess()) {
                            responseSuccess(response);

                        } else {
                            Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    private void responseSuccess(final InbodyResponseCode result) {

                        // A missing IsSuccess or ErrorMsg key makes getString throw, and the catch
                        // only prints the trace, so the screen stays as it was.
                        StringBuilder jsonString = (StringBuilder) result.getData();
                        JSONObject json;

                        try {
                            json = new JSONObject(jsonString.toString());
                            String IsSuccess = json.getString("IsSuccess");
                            String ErrorMsg = json.getString("ErrorMsg");

                            // The flag is compared as the text "true". showAuthNumber(true) then
                            // locks the number field and starts the countdown.
                            if ("true".equals(IsSuccess)) {
                                // 전송 버튼 OK 일 때
                                showAuthNumber(true);

                            } else {
                                CommonErrorCode.errorPopup(mContext, ErrorMsg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, mPhoneNumber, "CHANGE_HP");
    }

    @SuppressLint("HandlerLeak")
    private void requestCheckAuthNumberWithToken() {

        // The number is read again from the field, which stays disabled while the auth row is
        // shown, so it matches the number the code was sent to.
        String phone = etMobileNumber.getText().toString();
        String authNum = etAuthCode.getText().toString();

        if (authNum.isEmpty()) {
            openAlertPopup(getString(R.string.bodykey_challenge_44)); //알림창 출력
            return;
        }
        // Codes shorter than 6 characters are rejected here; longer ones pass this check.
        if (authNum.length() < 6) {
            openAlertPopup(getString(R.string.bodykey_challenge_45));
            return;
        }

        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.checkAuthNumberWithToken(mContext, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        CommonFc.loadingDialogClose();

                        InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                        if (response.isSuccess()) {
                            responseSuccess(response);

                        } else {
                            Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    private void responseSuccess(final InbodyResponseCode result) {

                        StringBuilder jsonString = (StringBuilder) result.getData();
                        JSONObject json;

                        try {
                            json = new JSONObject(jsonString.toString());
                            String isSuccess = json.getString("IsSuccess");
                            // The Data value is not used, but if the key is absent, getString
                            // throws and the success handling is skipped.
                            json.getString("Data");
                            String errorMsg = json.getString("ErrorMsg");

                            // On success the auth row is hidden and the countdown stopped before
                            // the new number is saved.
                            if ("true".equals(isSuccess)) {
                                // 전송 버튼 OK 일 때
                                showAuthNumber(false);
                                String tel_hp = etMobileNumber.getText().toString();

                                BodykeyChallengeApp.MainData.getUserInfo().setTelHp(tel_hp); //사용자 핸드폰번호 확인
                                NemoPreferManager.setMyTelhp(mContext, tel_hp);
                                // The new number is saved both as the stored phone number and as
                                // the stored id.
                                NemoPreferManager.setMyId(mContext, tel_hp);


                                CustomPopupDialog customPopupDialog = new CustomPopupDialog(mContext);
                                customPopupDialog.setMessage(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_change_mobile_number_msg_save_ok));
                                customPopupDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the popup restarts the whole app.
                                        CommonFc.forceRestartApp(mContext);
                                    }
                                });
                                customPopupDialog.show();

                            } else {

                                // The server may send the literal text "null"; in that case the
                                // generic invalid-code popup is shown instead of the server
                                // message.
                                if (errorMsg != null && !errorMsg.equals("null")) {
                                    CommonErrorCode.errorPopup(mContext, errorMsg);

                                } else {
                                    openAlertPopup(getString(R.string.bodykey_challenge_45)); //알림창 출력
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, phone, authNum, "CHANGE_HP");
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerRemainingTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mRemainTime > 0) {
                tvRemainingTime.setVisibility(View.VISIBLE);
                tvRemainingTime.setText(getString(R.string.bodykey_signup_7) + " : " + getRemainingTime());
                mRemainTime--;
                handlerRemainingTime.sendEmptyMessageDelayed(HANDLER_REMAINING_TIME, 1000);
            } else {
                mRemainTime = 180;
                showAuthNumber(false);
                openAlertPopup(getString(R.string.bodykey_signup_8)); //3분 지났습니다 알림창 출력
            }
        }

        private String getRemainingTime() {
            // For example, 125 seconds gives minute 2 and second 5, formatted as "2:05".
            int minute = mRemainTime / 60;
            int second = mRemainTime % 60;
            return String.format("%d:%02d", minute, second);
        }
    };

    private void showAuthNumber(boolean isShow) {
        // Resetting here means that requesting the code again restarts the full three minutes.
        mRemainTime = 180;
        if (isShow) {
            etMobileNumber.setEnabled(false);
            btnCheckMobileNumber.setSelected(true); //전송 버튼의 선택
            layoutAuth.setVisibility(View.VISIBLE);
            tvMobileNumberWarning.setVisibility(View.GONE); // 핸드폰번호 체크
            // Removing first prevents repeated requests from running two tick chains at once,
            // which would count down twice as fast.
            handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
            handlerRemainingTime.sendEmptyMessage(HANDLER_REMAINING_TIME);

        } else {
            etMobileNumber.setEnabled(true);
            btnCheckMobileNumber.setSelected(false);
            layoutAuth.setVisibility(View.GONE);
            tvMobileNumberWarning.setVisibility(View.GONE); //핸드폰번호 체크
            handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
        }
    }

    private void init() {
        // Shows the initial state, with the number row visible and the code row hidden until a
        // code is sent.
        ly_mobile_number.setVisibility(View.VISIBLE);
        layoutAuth.setVisibility(View.GONE);
    }

    /**
     * Not called elsewhere in this class; it takes a View argument the way a click handler does.
     */
    public void onClickConfirm(View view) { //확인버튼 클릭시 핸드폰 번호 업데이트 수정
        requestSetUpdate_Loginid();
    }

    //Request_SetUpdate_Loginid
    @SuppressLint("HandlerLeak")
    private void requestSetUpdate_Loginid() {

        // The dialog opens before the JSON is built and is closed in handleMessage on both
        // outcomes.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jsonInput = new JSONObject();

        String phone = etMobileNumber.getText().toString();
        String authNum = etAuthCode.getText().toString();

        try {
            jsonInput.putOpt("telhp", phone);  //핸드폰 번호 서버로 넣기
            // oldtelhp comes from preferences, so it is the number stored before this change.
            jsonInput.putOpt("oldtelhp", NemoPreferManager.getMyTelhp(mContext));
            jsonInput.putOpt("authnum", authNum);

        } catch (Exception e) {
            e.printStackTrace();
        }

        InbodyMainUrl.SetUpdate_Loginid(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();

                InbodyResponseCode res = (InbodyResponseCode) msg.obj;

                if (res.isSuccess()) {
                    StringBuilder jsonString = (StringBuilder) res.getData();
                    // The raw response is written to the on-screen log before it is parsed.
                    OnScreenLog.log((Activity) mContext, "responese = " + jsonString.toString());

                    try {
                        JSONObject json = new JSONObject(jsonString.toString());
                        requestSetUpdate_LoginidSuccess(json);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonInput);
    }

    private void requestSetUpdate_LoginidSuccess(JSONObject result) {
        InbodyMainUrl.UrlSetJsonToManualInputH20();

        if (result != null) {
            try {
                // Result is compared as the text "1". A missing Result or Msg key makes get throw,
                // and the catch only prints the trace.
                String Result = result.get("Result").toString();
                String Msg = result.get("Msg").toString();
                if ("1".equals(Result)) {
                    CustomPopupDialog customPopupDialog = new CustomPopupDialog(mContext);
                    customPopupDialog.setMessage(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_change_mobile_number_msg_save_ok));
                    customPopupDialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the verify path, this saves only the phone number, not the
                            // id, and it finishes this screen without restarting the app.
                            String mobileNumber = etMobileNumber.getText().toString();
                            BodykeyChallengeApp.MainData.getUserInfo().setTelHp(mobileNumber);  //사용자 핸드폰번호 확인
                            NemoPreferManager.setMyTelhp(mContext, mobileNumber);
                            finish();
                        }
                    });
                    customPopupDialog.show();
                } else {
                    CommonErrorCode.errorPopup(mContext, Msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
