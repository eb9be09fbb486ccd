/*
 * Runs the first step of mobile-number sign-up. The user enters a phone number, asks the server
 * for a verification code, and must confirm it before a 180-second countdown runs out; then they
 * enter a password, a nickname, an optional province and city, and tick the privacy agreement. The
 * code request and the code check each call ClsMainUrl with a Handler callback. A confirmed code
 * sets mIsAuth, and any later edit of the number clears it. goNextStep2 runs isValid, and when it
 * passes, onNext copies the inputs into the shared BodykeyChallengeApp.MainData and opens
 * SignUpMobileStep2.
 */
package com.bravimex.accl.bodykey.ui.signup.mobile;

import jalveno.base.R;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicy;
import com.bravimex.accl.bodykey.ui.province.Province;

import org.json.JSONObject;

/**
 * 휴대폰 회원가입 - 단계1
 */
public class SignUpMobileStep1 extends BaseActivity implements View.OnClickListener {
    /**
     * Input fields that isValid checks and onNext reads; init may prefill all four from the shared
     * sign-up data.
     */
    private EditText etMobileNumber, etPassword, etConfirmPassword, etName;
    /**
     * Warning labels under the inputs; each is shown by a failed check and hidden again by its
     * field's text watcher once the user edits.
     */
    private TextView tvMobileNumberWarning, tvPassword, tvName;
    private TextView tv_signup_policy, tv_signup_user_policy;
    private TextView tvPrivacyNotice;
    /**
     * Its checked state changes only through the cbAgree2 row click handler, and isValid refuses
     * to continue while it is unchecked.
     */
    private CheckBox cbAgree; /* 필수 항목 */
    private RelativeLayout cbAgree2;

    public static final String USER_INFO = "USER_INFO";

    private Button btnCheckMobileNumber;
    private LinearLayout layoutAuth;
    private TextView tvRemainingTime;
    private EditText etAuthCode;
    private Button btnCheckAuth;
    /**
     * The message code used for every countdown tick, so removeMessages with it cancels whatever
     * tick is pending.
     */
    private final int HANDLER_REMAINING_TIME = 1002;
    /**
     * True only after the server confirms the code; any text change in the number field resets it,
     * and isValid blocks the next step while it is false.
     */
    private boolean mIsAuth = false;
    /**
     * Seconds left to enter the code; 180 means the countdown starts at 3:00 and loses one second
     * per tick.
     */
    private int mRemainTime = 180;

    private TextView tvSelectCity;
    /**
     * Empty strings until the Province screen returns RESULT_OK; onNext stores whatever these
     * hold, including the empty default.
     */
    private String mProvince="";
    private String mCity="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(com.bravimex.accl.bodykey2019.R.layout.layout_bodykeychallengeapp_main_ui_signupmobile_signupmobilestep1);

        setTitle();
        AppTracking.track(mContext, "加入健康塑形俱乐部_1", "页面浏览", "登录注册", "步骤1");

        //현재 언어 설정 값 읽어오기
        String language = getBaseContext().getResources().getConfiguration().locale.getLanguage();

        // define binds the code-request, code-check and city-selector views; their handlers read
        // etMobileNumber only when clicked, after it has been assigned further down.
        define();

        tvPrivacyNotice = findViewById(com.bravimex.accl.bodykey2019.R.id.tvPrivacyNotice);

        tv_signup_policy = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_signup_policy);
        // Html.fromHtml renders the markup in the string resource so the agreement text can carry
        // formatting.
        tv_signup_policy.setText(Html.fromHtml(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_agree_terms2)));
        tv_signup_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTracking.track(mContext, "隐私策略", "页面浏览", "登录注册","隐私策略");
                Intent intent = new Intent(mContext, PrivacyPolicy.class);
                mContext.startActivity(intent);
            }
        });

        tv_signup_user_policy = findViewById(com.bravimex.accl.bodykey2019.R.id.tv_signup_user_policy);
        tv_signup_user_policy.setText(Html.fromHtml(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_agree_terms5)));
        tv_signup_user_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivacyPolicy.class);
                // Both agreement links open the same PrivacyPolicy screen; only this one adds the
                // extra with the string "true", which tells that screen to show the user policy
                // instead.
                intent.putExtra("INTENT_KEY_IS_USER_POLICY", "true");
                mContext.startActivity(intent);
            }
        });

        // 휴대폰 번호
        etMobileNumber = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.et_main_ui_signup_mobile_mobile_number);
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 권한이 있을 때만 단말기 번호를 읽는다
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String phoneNumber = telephonyManager.getLine1Number();
            String nationalCode="+"+GetCountryZipCode();
            int nationalLength=nationalCode.length();
            if (!"".equals(phoneNumber) && phoneNumber != null) {
                if(phoneNumber.startsWith(nationalCode))
                    phoneNumber=phoneNumber.substring(nationalLength);
            }
        }

        //전화번호 변경 시 인증번호 초기화
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changing the number invalidates an earlier verification, so isValid will demand
                // a fresh code check for the new number.
                mIsAuth = false;
            }
            @Override
            public void afterTextChanged(Editable s) {
                tvMobileNumberWarning.setVisibility(View.GONE);
            }
        });

        // The label is looked up after the watcher is registered; that works because the watcher
        // only runs on later edits, and init sets the fields only after every label is assigned.
        tvMobileNumberWarning = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_signup_mobile_mobile_number_notice);

        // 비밀번호
        etPassword = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.et_main_ui_signup_mobile_password);
        etConfirmPassword = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.et_main_ui_signup_mobile_confirm_password);

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Both password fields share tvPassword, so an edit in either one hides the same
                // warning.
                tvPassword.setVisibility(View.GONE);
            }
        });

        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                tvPassword.setVisibility(View.GONE);
            }
        });

        tvPassword = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_signup_mobile_confirm_password_notice);

        // 닉네임
        etName = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.et_main_ui_signup_mobile_name);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                tvName.setVisibility(View.GONE);
            }
        });

        tvName = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_signup_mobile_name_notice);

        // 개인정보 처리 방침
        cbAgree = findViewById(com.bravimex.accl.bodykey2019.R.id.cbAgree);
        cbAgree2 = findViewById(com.bravimex.accl.bodykey2019.R.id.cbAgree2);
        cbAgree2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row acts as the checkbox: a tap flips cbAgree and hides the agreement
                // notice that isValid shows when the box is unchecked.
                tvPrivacyNotice.setVisibility(View.GONE);
                cbAgree.setChecked(!cbAgree.isChecked());
            }
        });

        Button btn = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_signup_mobile_step1_next);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextStep2();
            }
        });

        CommonFc.log("current local = " + getResources().getConfiguration().locale);


        // 이전 화면에서 입력한 회원가입 정보가 있으면 가져와서 채우자
        init();
    }

    private void define()
    {
        // Starts the code request for the number currently typed; the length checks happen inside
        // requestSendAuthNumber.
        btnCheckMobileNumber = findViewById(com.bravimex.accl.bodykey2019.R.id.btnCheckMobileNumber);
        btnCheckMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSendAuthNumber();
            }
        });

        layoutAuth = findViewById(com.bravimex.accl.bodykey2019.R.id.layoutAuth);
        tvRemainingTime = findViewById(com.bravimex.accl.bodykey2019.R.id.tvRemainingTime);
        etAuthCode = findViewById(com.bravimex.accl.bodykey2019.R.id.etAuthCode);
        btnCheckAuth = findViewById(com.bravimex.accl.bodykey2019.R.id.btnCheckAuth);
        btnCheckAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckAuthNumber();
            }

            @SuppressLint("HandlerLeak")
            private void requestCheckAuthNumber() {
                // The number is read when the button is clicked, and the server checks the code
                // against it with the "SIGNUP" purpose passed below.
                String tel = etMobileNumber.getText().toString();
                String number = etAuthCode.getText().toString();

                // An empty code gets one message and a code shorter than 6 characters gets
                // another; a longer code passes the local check and is left to the server.
                if(number.isEmpty()) {
                    openAlertPopup(getString(R.string.bodykey_challenge_44));
                    return;
                }
                if(number.length() < 6) {
                    openAlertPopup(getString(R.string.bodykey_challenge_45));
                    return;
                }

                // The dialog opened here is closed first thing in handleMessage, whether the
                // request succeeded or failed.
                CommonFc.loadingDialogOpen(mContext);
                // The Handler is created inside a click handler, so it binds to the main thread's
                // Looper and handleMessage may update views directly.
                ClsMainUrl.checkAuthNumber(mContext, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //---- 로딩창 종료 ----//
                        CommonFc.loadingDialogClose();

                        InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                        // This flag covers the response as a whole; a failure there only shows the
                        // network-error toast, while the server's own verdict is the IsSuccess
                        // field parsed below.
                        if(response.isSuccess()) {
                            responseSuccess(response);
                        } else {
                            Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    private void responseSuccess(InbodyResponseCode response) {
                        StringBuilder data = (StringBuilder) response.getData();
                        try {
                            // The body must be a JSON object with IsSuccess, Data and ErrorMsg; if
                            // any key is missing, getString throws, the exception is only printed,
                            // and no message is shown.
                            JSONObject json = new JSONObject(data.toString());
                            String isSuccess = json.getString("IsSuccess");
                            String jsonData = json.getString("Data");
                            String errorMsg = json.getString("ErrorMsg");
                            // JSONObject.getString turns a boolean true into "true", so this
                            // comparison matches whether the server sends IsSuccess as a boolean
                            // or as a string.
                            if("true".equals(isSuccess)) {
                                openAlertPopup(mContext.getString(R.string.bodykey_signup_3), mContext.getString(R.string.bodykey_signup_4));
                                // showAuthNumber(false) stops the countdown but re-enables the
                                // number field, so the disable on the next lines must come after
                                // it to keep the verified number locked.
                                showAuthNumber(false);
                                mIsAuth = true;
                                etMobileNumber.setEnabled(false);
                                btnCheckMobileNumber.setEnabled(false);
                            } else {
                                // A JSON null comes back from getString as the text "null", so
                                // that case falls to the generic invalid-code message rather than
                                // the error-code popup.
                                if(errorMsg != null && !errorMsg.equals("null")) {
                                    CommonErrorCode.errorPopup(mContext, errorMsg);
                                } else {
                                    openAlertPopup(getString(R.string.bodykey_challenge_45));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, tel, number, "SIGNUP");
            }
        });

        // The city selector's id comes from a different R class than the other views in this
        // screen.
        tvSelectCity = findViewById(jalveno.bodykey.R.id.tvSelectCity);
        tvSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, Province.class);
                // The request code must match the case in onActivityResult, or the selected city
                // is never stored.
                mActivity.startActivityForResult(i, Province.REQUEST_CODE);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private void requestSendAuthNumber() {
        // The old warning is hidden first so a stale message from an earlier attempt does not stay
        // on screen.
        tvMobileNumberWarning.setVisibility(View.GONE);
        String tel = etMobileNumber.getText().toString();
        if(tel.isEmpty()) {
            tvMobileNumberWarning.setVisibility(View.VISIBLE);
            tvMobileNumberWarning.setText(R.string.bodykey_challenge_42);
            return;
        }
        // Numbers shorter than 11 characters are rejected here; for example, a 10-digit entry
        // shows the second message. There is no upper limit or digit check at this point; isValid
        // applies Patterns.PHONE later.
        if(tel.length() < 11) {
            tvMobileNumberWarning.setVisibility(View.VISIBLE);
            tvMobileNumberWarning.setText(R.string.bodykey_challenge_43);
            return;
        }
        //---- 로딩창 오픈 ----//
        CommonFc.loadingDialogOpen(mContext);

        // The "SIGNUP" purpose and the typed number go to the server, and the Handler receives the
        // response on the main thread.
        ClsMainUrl.sendAuthNumber(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //---- 로딩창 종료 ----//
                CommonFc.loadingDialogClose();

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if(response.isSuccess()) {
                    responseSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(InbodyResponseCode response) {
                StringBuilder data = (StringBuilder) response.getData();
                try {
                    JSONObject json = new JSONObject(data.toString());
                    String isSuccess = json.getString("IsSuccess");
                    String jsonData = json.getString("Data");
                    String errorMsg = json.getString("ErrorMsg");
                    if("true".equals(isSuccess)) {
                        // Shows the code-entry area and starts the 180-second countdown.
                        showAuthNumber(true);
                    } else {
                        // Server error codes are routed to different labels: MSGCODE2 and MSGCODE4
                        // go under the number, MSGCODE6 goes under the nickname, and any other
                        // code is turned into text by CommonErrorCode.error.
                        if("MSGCODE2".equals(errorMsg)) {
                            tvMobileNumberWarning.setText(getString(jalveno.bodykey.R.string.error_code_msgcode2));
                            tvMobileNumberWarning.setVisibility(View.VISIBLE);
                        } else if("MSGCODE4".equals(errorMsg)) {
                            tvMobileNumberWarning.setText(getString(jalveno.bodykey.R.string.error_code_msgcode4));
                            tvMobileNumberWarning.setVisibility(View.VISIBLE);
                        } else if("MSGCODE6".equals(errorMsg)) {
                            tvName.setText(getString(jalveno.bodykey.R.string.error_code_msgcode6));
                            tvName.setVisibility(View.VISIBLE);
                        } else {
                            tvMobileNumberWarning.setVisibility(View.VISIBLE);
                            tvMobileNumberWarning.setText(CommonErrorCode.error(mContext, errorMsg));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tel, "SIGNUP");
    }

    /**
     * Both branches reset the timer to 180 and hide the remaining-time label and the number
     * warning; the label reappears on the first tick.
     */
    private void showAuthNumber(boolean isShow) {
        mRemainTime = 180;
        tvRemainingTime.setVisibility(View.GONE);
        tvMobileNumberWarning.setVisibility(View.GONE);
        if(isShow) {
            etMobileNumber.setEnabled(false);
            btnCheckMobileNumber.setSelected(true);
            layoutAuth.setVisibility(View.VISIBLE);
            etAuthCode.setText("");
            // Pending ticks are removed before the new one is sent, so a second code request
            // restarts a single countdown instead of running two chains that would count down
            // twice as fast.
            handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
            handlerRemainingTime.sendEmptyMessage(HANDLER_REMAINING_TIME);
        } else {
            etMobileNumber.setEnabled(true);
            btnCheckMobileNumber.setSelected(false);
            layoutAuth.setVisibility(View.GONE);
            // Hiding the code area also cancels the pending tick, which stops the countdown.
            handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerRemainingTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mRemainTime > 0) {
                tvRemainingTime.setVisibility(View.VISIBLE);
                tvRemainingTime.setText(getString(R.string.bodykey_signup_7) + " : " + getRemainingTime());
                --mRemainTime;
                handlerRemainingTime.sendEmptyMessageDelayed(HANDLER_REMAINING_TIME, 1000);
            } else {
                mRemainTime = 180;
                showAuthNumber(false);
                openAlertPopup(getString(R.string.bodykey_signup_8));
            }
        }
        // Splits the seconds into minutes and zero-padded seconds; for example, 125 gives min 2
        // and sec 5, shown as "2:05".
        private String getRemainingTime() {
            int min;
            int sec;

            min = mRemainTime/60;
            sec = mRemainTime%60;

            return String.format("%d:%02d", min, sec);
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the handler does not touch this screen's views after it is
        // destroyed.
        handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
        super.onDestroy();
    }

    /**
     * 회원가입 입력 데이터 초기값 입력
     */
    private void init() {
        //회원가입 관련 정보가 없을 경우 새로 생성
        if (BodykeyChallengeApp.MainData == null) {
            // Creates the shared sign-up container if it is missing, so that onNext and later
            // steps find one.
            BodykeyChallengeApp.MainData = new ChallengeVO();
        }

        ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
        if (userInfo == null) {
            ChallengeUserInfoVO newUserInfo = new ChallengeUserInfoVO();
            BodykeyChallengeApp.MainData.setUserInfo( newUserInfo );
        } else {
            // 이전 화면에서 입력한 회원가입 정보가 있으면 가져와서 채우자
            if ("1".equals(userInfo.getIsNewUser())) {
                // Fields are refilled only when the stored record is marked "1" as a new user.
                // Both password fields get the stored password so the match check passes. The
                // setText on the number also resets mIsAuth, so the number still has to be
                // verified again.
                etMobileNumber.setText( userInfo.getTelHp() );
                etName.setText( userInfo.getNickName() );
                etPassword.setText( userInfo.getPwd() );
                etConfirmPassword.setText( userInfo.getPwd() );
            }
        }
    }

    /**
     * 회원가입 유효성 체크
     */
    private boolean isValid() {
        // 휴대폰 번호는 Non-empty and Phone type String 확인
        final String mobileNumber = etMobileNumber.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure: number present, verified,
        // phone pattern, password length, password match, nickname length, then agreement. The
        // empty check uses the raw text while the pattern check uses the trimmed text.
        if (TextUtils.isEmpty(etMobileNumber.getText().toString())) {
            tvMobileNumberWarning.setVisibility(View.VISIBLE);
            return false;
        }
        // A typed number is not enough; it must have passed the server code check since its last
        // edit.
        if(!mIsAuth) {
            openAlertPopup(getString(R.string.bodykey_challenge_44));
            return false;
        }
        if (Patterns.PHONE.matcher(mobileNumber).matches()) {
            tvMobileNumberWarning.setVisibility(View.GONE);
        } else {
            tvMobileNumberWarning.setVisibility(View.VISIBLE);
            return false;
        }

        // 비밀번호는 조건 및 같은 값 확인
        String pw = etPassword.getText().toString();
        String confirmPw = etConfirmPassword.getText().toString();

        // The password is not trimmed, so leading and trailing spaces count toward the 6-character
        // minimum.
        if (pw.length() < 6) {
            // 비밀번호는 최소 6자리 이상입니다.
            tvPassword.setText(getResources().getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_passwrod_least_check));
            tvPassword.setVisibility(View.VISIBLE);
            return false;
        }
        // pw와 confirmPw 같은지 체크
        if (!pw.equals(confirmPw)) {
            // 비밀번호가 일치하지 않습니다.
            tvPassword.setText(getResources().getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_passwrod_incorrect));
            tvPassword.setVisibility(View.VISIBLE);
            return false;
        } else {
            tvPassword.setVisibility(View.GONE);
        }

        // 닉네임 글자수 체크
        String nickName = etName.getText().toString().trim();
        // The trimmed nickname must be 2 to 16 characters inclusive; for example, "A" fails and a
        // 17-character name fails.
        if (nickName.length() < 2 || nickName.length() > 16) {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_name_over));
            return false;
        } else {
            tvName.setVisibility(View.GONE);
        }

        // 개인정보 수집 및 이용 동의 체크
        if (!cbAgree.isChecked()) {
            tvPrivacyNotice.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    private void goNextStep2() {
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation so the warnings and popups it may show are not
        // covered.
        imm.hideSoftInputFromWindow(etMobileNumber.getWindowToken(), 0);

        if (!isValid()) {
            return;
        }

        onNext();
    }

    private void SignupCheckSuccess(InbodyResponseCode response) {
        StringBuilder data = (StringBuilder) response.getData();
        try {
            JSONObject json = new JSONObject(data.toString());
            String isSuccess = json.getString("IsSuccess");
            String jsonData = json.getString("Data");
            String errorMsg = json.getString("ErrorMsg");
            if("true".equals(isSuccess)) {
                onNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onNext() {
        // The number and nickname are trimmed but the password is stored exactly as typed,
        // matching how isValid checked them.
        final String mobileNumber = etMobileNumber.getText().toString().trim();
        String pw = etPassword.getText().toString();
        String nickName = etName.getText().toString().trim();

        //이전 화면에서 입력한 회원가입 정보가 있으면 가져와서 채우자
        if (BodykeyChallengeApp.MainData == null) {
            // Repeats init's null handling in case the shared data was cleared after this screen
            // was created.
            BodykeyChallengeApp.MainData = new ChallengeVO();
        }

        ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
        if (userInfo == null) {
            userInfo = new ChallengeUserInfoVO();
            BodykeyChallengeApp.MainData.setUserInfo( userInfo );
        }
        // The values reach the next step through the shared BodykeyChallengeApp.MainData, not
        // through intent extras.
        userInfo.setTelHp( mobileNumber );
        userInfo.setPwd( pw );
        userInfo.setNickName( nickName );
        // If no city was chosen, province and city are stored as empty strings.
        userInfo.setProvince(mProvince);
        userInfo.setCity(mCity);

        Intent intent = new Intent(this, SignUpMobileStep2.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled; it finishes the screen without clearing the
        // shared sign-up data, unlike onClickBack and onBackPressed.
        if (v.getId() == R.id.btn_common_ui_header_back) {
            finish();
        }
    }
    public void onClickBack(View view) {
        finish();
        // Clearing the shared data means the next sign-up visit starts with empty fields, because
        // init then builds a fresh container.
        BodykeyChallengeApp.MainData = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key also discards the partly entered sign-up data.
        BodykeyChallengeApp.MainData = null;
    }

    /**
     * Matches the SIM's ISO country, in upper case, against the CountryCodes array and returns the
     * dialling code from the first matching entry, or an empty string if none matches. For
     * example, an entry "44,GB" with SIM country "gb" returns "44". Each entry must contain a
     * comma, or reading g[1] throws.
     */
    public String GetCountryZipCode(){
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        return CountryZipCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the province picker's result is handled. A cancelled pick keeps the earlier
        // selection, and an OK result needs data carrying PROVINCE and CITY, which are shown as
        // "province - city".
        switch (requestCode) {
            case Province.REQUEST_CODE : {
                if(resultCode == Activity.RESULT_OK) {
                    mProvince = data.getStringExtra("PROVINCE");
                    mCity = data.getStringExtra("CITY");
                    tvSelectCity.setText(mProvince + " - " + mCity);
                }
            }
            break;
        }
    }
}
