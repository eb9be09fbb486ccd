/*
 * Runs the sign-in screen. On create it sends any stored crash text to the server, starts push,
 * creates the notification channel once, and requests eight runtime permissions before
 * initializing. Initialization wires the form and checks the app version. The server's privacy
 * version decides whether the privacy dialog must be accepted before a stored-credential auto
 * login runs. Manual and automatic login both post the phone number, the URL-encoded password and
 * a whole-hour time zone offset, and both share loginResponseSuccess. That method stores the token
 * and parsed data globally, then routes new users to sign-up, temporary passwords to a change
 * dialog, and everyone else on to the next screen.
 */
package com.bravimex.accl.bodykey.ui.signin;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.ClsNotificationChannel;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.DelayHandler;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.PermissionUtil;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.interfaces.SettingInfoVO;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.popup.PopupChangePasswordDialog;
import com.bravimex.accl.bodykey.popup.PopupPrivacyPolicyDialog;
import com.bravimex.accl.bodykey.ui.forgotpassword.ForgotPassword;
import com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity;
import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicyAgree;
import com.bravimex.accl.bodykey.ui.signup.mobile.SignUpMobileStep1;
import com.bravimex.accl.bodykey2019.R;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mContext, mActivity, loadingDialogOpen and loadingDialogClose, which come from BaseActivity
 * because none are declared here.
 */
public class SignIn extends BaseActivity {

    private Button btnSignUp;                   //회원가입 버튼
    private Button btnLogin;                    //로그인버튼
    private TextView tvForgotpassword;          //비밀번호 찾기 부분
    private EditText etMobileNumber;            //전화번호 부분
    private EditText etPassword;                //비밀번호 부분
    private TextView tvPassword;                //비밀번호 에러 텍스트 표시 부분

    /**
     * login() and signIn() set this pair before each request, and the response handler,
     * loginResponseSuccess and inbodySetting read it later. A newer attempt overwrites the pair,
     * so a late response sees the latest credentials.
     */
    private String finalPassword;       //최종 비밀번호 값
    private String finalMobilePhoneNumber;     //최종 전화번호 값

    /**
     * One request code covers all eight permissions asked for together in onCreate, not just
     * contacts, and onRequestPermissionsResult matches only this value.
     */
    private final int PERMISSION_REQUEST_CODE_READ_CONTACTS = 17;
    /**
     * Called once from each onCreate before the permission check, so push registration starts even
     * if permissions are later denied.
     */
    private void startPushManager() {
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
    }


    //앱 재시작
    @Override
    protected void onResume() {
        super.onResume();

    }

    //초기화 작업중
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_main_ui_signin_signin);



        AppTracking.init(getApplicationContext());


        // A non-empty stored error text is reported through setAppDebugLog and then cleared at
        // once. The clear does not wait for the asynchronous report, so the text is sent at most
        // once whether or not the upload succeeds.
        if (!NemoPreferManager.getError(mContext).isEmpty()) {
            setAppDebugLog("CrashLog",  NemoPreferManager.getError(mContext));
            NemoPreferManager.setError(SignIn.this, "");
        }

        startPushManager();
        checkNotificationChannel();

        // If any of the eight permissions is missing, all eight are requested together and
        // initialize waits for onRequestPermissionsResult. Only when every permission is already
        // granted does initialize run here.
        if (!PermissionUtil.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.READ_CONTACTS)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.CALL_PHONE)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.RECEIVE_SMS)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.CAMERA)
                || !PermissionUtil.checkPermission(mContext, Manifest.permission.READ_CALL_LOG)) {
            PermissionUtil.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_CALL_LOG},
                    PERMISSION_REQUEST_CODE_READ_CONTACTS);
        } else {
            initialize();
        }

        // The page-view event is tracked on every create, whichever permission branch ran above.
        AppTracking.track(mContext, "登录" ,"页面浏览" ,"登录注册","登录");
    }

    /**
     * Posts the OS type and, on failure, goes straight to autoLoginChk without the privacy check.
     * The Handler is created on the UI thread, so handleMessage runs there and can safely show
     * dialogs.
     */
    @SuppressLint("HandlerLeak")
    private void requestCheckAppVersion() {
        CommonFc.loadingDialogOpen(mContext);
        JSONObject reqMsg = new JSONObject();
        try {
            reqMsg.putOpt("os_type", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.CheckAppVersion(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    CheckAppVersionSuccess(responseCode);
                } else {
                    autoLoginChk();
                }
            }

            // The stored privacy key is the app version name followed by the server's PrivacyVer.
            // For example, version "2.1.0" with PrivacyVer "3" gives "2.1.03". A change in either
            // part resets both agreement flags, so an app update alone forces consent again. If
            // PrivacyVer is missing, the key is just the version name. Any other parse error falls
            // back to autoLoginChk.
            private void CheckAppVersionSuccess(InbodyResponseCode rc) {
                StringBuilder sb = (StringBuilder) rc.getData();
                try {
                    JSONObject obj = new JSONObject(sb.toString()).getJSONObject("Data");

                    String currentAppVersionName = BodykeyChallengeApp.getVersionName();
                    String privacyVer = "";
                    try {
                        privacyVer = obj.getString("PrivacyVer");
                    }catch (JSONException je) {
                        je.printStackTrace();
                    }

                    if (!NemoPreferManager.getPrivacyVer(mContext).equals(currentAppVersionName+privacyVer)){
                        NemoPreferManager.setAgreePrivacyPolicy(mContext, false);
                        NemoPreferManager.setSendAgreePrivacyPolicy(mContext, false);
                        NemoPreferManager.setPrivacyVer(mContext, currentAppVersionName+privacyVer);
                    }

                    // Without agreement, auto login is deferred until the dialog's accept callback
                    // runs it. With agreement, it runs now.
                    if (!NemoPreferManager.getAgreePrivacyPolicy(mContext)) {
                        goPrivacyPolicyAgree();
                    } else {
                        autoLoginChk();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    autoLoginChk();
                }
            }
        }, reqMsg);
    }


    /**
     * The dialog is posted 100 ms later so it appears over the already-displayed sign-in screen.
     * autoLoginChk runs only from the dialog's result callback, and nothing here continues if that
     * callback never fires.
     */
    private void goPrivacyPolicyAgree() {
        //로그인 화면 표시 후 실행

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupPrivacyPolicyDialog dialog = new PopupPrivacyPolicyDialog(mActivity);
                dialog.setDialogResult(() -> {
                    //동의시 처리

                    //자동로그인 체크
                    autoLoginChk();
                });
                dialog.show();
            }
        }, 100);
    }

    /**
     * Runs either from onCreate or after permissions are granted. define must come first because
     * response handlers later touch tvPassword and btnLogin. The version check runs last, so any
     * auto login starts with the form ready.
     */
    private void initialize() {
        setTitle();
        define();

        CommonFc.SetUnitWeight(this);
        CommonFc.SetUnitHeight(this);

        /* 첫 화면에서 동의가 안되어 있으면 팝업 표시 */
        requestCheckAppVersion();


    }


    /**
     * Both text watchers hide the single error notice on any edit of either field. A notice shown
     * by isValid or by a failed login therefore disappears as soon as the user types.
     */
    private void define() {//버튼들에 대한 리스너등 정의되어 있는 부분

        etMobileNumber = (EditText) findViewById(R.id.et_main_ui_signin_mobile_number);
        etPassword = (EditText) findViewById(R.id.et_main_ui_signin_password);
        tvPassword = (TextView)findViewById(R.id.tv_main_ui_signin_password_notice);

        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tvPassword.setVisibility(View.GONE);

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tvPassword.setVisibility(View.GONE);
            }
        });

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(view -> signIn());

        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(view -> onClickNewMemberSignUp());

        //비밀번호찾기 부분이 눌러지면 비밀번호 찾기 화면으로 이동한다.
        tvForgotpassword = (TextView) findViewById(R.id.tv_main_ui_forgotpassword);
        // Html.fromHtml renders any markup in the string resource instead of showing the tags as
        // text.
        tvForgotpassword.setText(Html.fromHtml(getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signin_forgotpassword)));
        tvForgotpassword.setOnClickListener(view -> onClickForgotPassword());
    }

    /**
     * Sign-up opens on top without finishing this screen, so Back returns to sign-in.
     */
    private void onClickNewMemberSignUp() {//간단한 메뉴 인텐트 부분( 가입 부분으로 이동한다)
        startActivity(new Intent(this, SignUpMobileStep1.class));
    }

    /*
     * 저장된 아이디와 비밀번호가 있는 경우 그 값으로 로그인을 수행한다.
     */
    final void autoLoginChk() {
        // After 100 ms on the shared DelayHandler, this reads the saved id and password. It logs
        // in only if the id has at least two characters and the password at least one. Otherwise
        // nothing happens and the form stays empty for manual entry.
        DelayHandler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String id = NemoPreferManager.getMyId(getBaseContext()); //아이디를 안드로이드 SharedPreferences 에서 가져온다.
                String pass = NemoPreferManager.getMyPass(getBaseContext()); //비밀번호를 안드로이드 SharedPreferences 에서 가져온다.

                if (id.length() > 1 && pass.length() > 0) {
                    login(id, pass);
                }
            }
        }, 100L);
    }


    /**
     * Used for auto login with stored credentials, so the form and isValid are skipped. A failed
     * request is only written to the on-screen log and shows no notice.
     */
    @SuppressLint("HandlerLeak")
    private void login(String mobilePhoneNumber, String password) {


        finalMobilePhoneNumber = mobilePhoneNumber;
        finalPassword = password;

        JSONObject reqMsg = new JSONObject();

        // getRawOffset excludes daylight saving, and TimeUnit.convert truncates toward zero. For
        // example, +5:30 (19,800,000 ms) sends "5" and -3:30 sends "-3".
        GregorianCalendar gc = new GregorianCalendar();
        int gabMilliSecond = gc.getTimeZone().getRawOffset();
        long gabHour = TimeUnit.HOURS.convert(gabMilliSecond, TimeUnit.MILLISECONDS);


        try {
            // Dashes are stripped from the phone number. The password is URL-encoded as UTF-8, so
            // a space becomes "+". A putOpt failure is only printed and the request is still sent.
            reqMsg.putOpt("TelHp", finalMobilePhoneNumber.replace("-", ""));
            reqMsg.putOpt("Pwd", URLEncoder.encode(finalPassword, "UTF-8"));
            reqMsg.putOpt("TimeZone", String.valueOf(gabHour));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();
        ClsMainUrl.Login(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    loginResponseSuccess(responseCode, finalMobilePhoneNumber, finalPassword);
                } else {
                    OnScreenLog.log((Activity) mContext, responseCode.getErrorMsg());
                }
            }
        }, reqMsg);
    }

    /**
     * Checks run in order: a non-empty number, exactly 11 characters, then a non-empty password.
     * Any failure shows the one shared notice and stops. The length is measured on the raw text,
     * before the trim and dash removal in signIn, so exactly 11 raw characters are needed.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(etMobileNumber.getText().toString())) {
            tvPassword.setVisibility(View.VISIBLE);
            return false;
        }else{
            tvPassword.setVisibility(View.GONE);
        }
        if (etMobileNumber.getText().toString().length() != 11) {
            tvPassword.setVisibility(View.VISIBLE);
            return false;
        }else{
            tvPassword.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            tvPassword.setVisibility(View.VISIBLE);
            return false;
        }else{
            tvPassword.setVisibility(View.GONE);
        }


        return true;
    }
    /**
     * Builds the same request as login() after validation, but with trimmed form values, so
     * leading and trailing spaces in the password are dropped.
     */
    @SuppressLint("HandlerLeak")
    private void signIn() {

        if (!isValid()) {
            return;
        }

        finalMobilePhoneNumber = etMobileNumber.getText().toString().trim();
        finalPassword = etPassword.getText().toString().trim();

        JSONObject reqMsg = new JSONObject();

        GregorianCalendar gc = new GregorianCalendar();
        int gabMilliSecond = gc.getTimeZone().getRawOffset();
        long gabHour = TimeUnit.HOURS.convert(gabMilliSecond, TimeUnit.MILLISECONDS);

        try {
            reqMsg.putOpt("TelHp", finalMobilePhoneNumber.replace("-", ""));
            reqMsg.putOpt("Pwd", URLEncoder.encode(finalPassword, "UTF-8"));
            reqMsg.putOpt("TimeZone", String.valueOf(gabHour));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();
        ClsMainUrl.Login(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    loginResponseSuccess(responseCode, finalMobilePhoneNumber, finalPassword);
                } else {
                    OnScreenLog.log((Activity) mContext, responseCode.getErrorMsg());
                }
            }
        }, reqMsg);
    }

    /**
     * All four keys must be present, because a missing one makes getString throw. That exception,
     * and any other below, lands in the final catch and shows the network-error toast. IsSuccess
     * is compared as the text "true".
     */
    private void loginResponseSuccess(InbodyResponseCode rc, String mobilePhoneNumber, String password) {
        StringBuilder sb = (StringBuilder) rc.getData();

        try {
            JSONObject obj = new JSONObject(sb.toString());
            String isSuccess = obj.getString("IsSuccess");
            String data = obj.getString("Data");
            String token = obj.getString("Token");
            String errorMsg = obj.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {

                try {
                    AppTracking.engage(mActivity, "登录", "登录事件", "登录" ,"登录","登录","登录");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                //로그인 성공시 TOKEN 정보를 Preference에 저장
                NemoPreferManager.setToken(mContext, token);

                // The Data text is parsed with Gson and kept as the global MainData, so later
                // screens read this login's user, state and settings.
                ChallengeVO challengeVo = new Gson().fromJson(data, ChallengeVO.class);

                OnScreenLog.log((Activity) mContext, data);

                //@note: 회원 정보 응답시 항상 전역 데이터로 중복 저장하도록

                BodykeyChallengeApp.MainData = challengeVo;

                // A new user ("1") gets the entered password copied into MainData's user info
                // before sign-up opens. This screen stays open underneath.
                if ("1".equals(challengeVo.getUserInfo().getIsNewUser())) {
                    //임시회원인 경우 회원가입(본인인증) 화면으로 인텐트
                    BodykeyChallengeApp.MainData.getUserInfo().setPwd(finalPassword);

                    startActivity(new Intent(this, SignUpMobileStep1.class));
                } else {
                    //임시비밀번호인 경우 비밀번호 변경 팝업표시
                    if ("1".equals(challengeVo.getUserInfo().isTempPWD())) {
                        // A temporary password ("1") opens the change dialog, and the chosen value
                        // goes to changePassword. No navigation follows here, so the user stays on
                        // this screen.
                        PopupChangePasswordDialog dialog = new PopupChangePasswordDialog(this);
                        dialog.setDialogResult(new PopupChangePasswordDialog.OnDialogResult() {
                            @Override
                            public void finish(String changePass) {
                                changePassword(changePass);
                            }
                        });

                        dialog.show();
                    } else {

                        NemoPreferManager.setMyCountry(mContext, challengeVo.getUserInfo().getCountry());

                        //@note: 받을때 도전, 내기에 대한 정보 Default 값 지정
                        ArrayList<ChallengeChallengeInfoVO> challengeInfoList = BodykeyChallengeApp.MainData.getChallengeInfo();
                        // If the server sent no challenge list, an empty one is attached to
                        // MainData so the additions below land in the global data.
                        if (challengeInfoList == null) {
                            challengeInfoList = new ArrayList<ChallengeChallengeInfoVO>();
                            BodykeyChallengeApp.MainData.setChallengeInfo(challengeInfoList);
                        }
                        // One untyped entry carrying the quest list is always added first. Then
                        // one typed entry is added for each state equal to "IN", in the order
                        // SINGLE, TEAM, CITY, COMMUNITY, ONE, GROUP. With only single and team
                        // active, three entries are added: untyped, SINGLE, TEAM. A null state
                        // string throws and ends in the toast, after the token was already saved.
                        ChallengeChallengeInfoVO challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                        challengeChallengeInfoVo.setQuestList(challengeVo.getQuestList());
                        challengeInfoList.add(challengeChallengeInfoVo);

                        ChallengeStateVO challengeStateVo = challengeVo.getChallengeState();
                        if (challengeStateVo.getSingleChallengeState().equals("IN")) {
                            challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                            challengeChallengeInfoVo.setChallengeType("SINGLE");
                            challengeInfoList.add(challengeChallengeInfoVo);
                        }
                        if (challengeStateVo.getTeamChallengeState().equals("IN")) {
                            challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                            challengeChallengeInfoVo.setChallengeType("TEAM");
                            challengeInfoList.add(challengeChallengeInfoVo);
                        }
                        if (challengeStateVo.getCityChallengeState().equals("IN")) {
                            challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                            challengeChallengeInfoVo.setChallengeType("CITY");
                            challengeInfoList.add(challengeChallengeInfoVo);
                        }
                        if (challengeStateVo.getCommunityState().equals("IN")) {
                            challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                            challengeChallengeInfoVo.setChallengeType("COMMUNITY");
                            challengeInfoList.add(challengeChallengeInfoVo);
                        }
                        if (challengeStateVo.getOnetoOneState().equals("IN")) {
                            challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                            challengeChallengeInfoVo.setChallengeType("ONE");
                            challengeInfoList.add(challengeChallengeInfoVo);
                        }
                        if (challengeStateVo.getGrouptoGroupState().equals("IN")) {
                            challengeChallengeInfoVo = new ChallengeChallengeInfoVO();
                            challengeChallengeInfoVo.setChallengeType("GROUP");
                            challengeInfoList.add(challengeChallengeInfoVo);
                        }


                        // Runs before the next screen starts because it reads MainData and the
                        // final credential fields.
                        inbodySetting();


                        // isTempPWD is passed along even though this branch is only reached when
                        // it is not "1". finish() keeps Back from returning to sign-in.
                        Intent intent = new Intent(this, AppUpdateActivity.class);
                        intent.putExtra("isTempPWD", challengeVo.getUserInfo().isTempPWD());

                        startActivity(intent);
                        finish();
                    }
                }
            }
            else {
                // The server's error code is handed to CommonErrorCode, and every error code shows
                // the same password notice.
                CommonErrorCode.error(mContext, errorMsg);

                if(errorMsg.equals("MSGCODE1")){
                    tvPassword.setVisibility(View.VISIBLE);
                }else if(errorMsg.equals("MSGCODE2")){
                    tvPassword.setVisibility(View.VISIBLE);
                }else{
                    tvPassword.setVisibility(View.VISIBLE);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the user info and the final credentials into a Bundle for DataCenter, then applies
     * the server's unit settings to preferences. A null user or setting object, or a non-numeric
     * height, throws into loginResponseSuccess's catch.
     */
    private void inbodySetting() {
        //로그인 성공시 회원데이터 및 계정 세팅 정보를 처리
        ChallengeUserInfoVO challengeUserInfoVo = BodykeyChallengeApp.MainData.getUserInfo();

        Bundle bundle = new Bundle();
        bundle.putString("userId", finalMobilePhoneNumber);
        bundle.putString("userPwd", finalPassword);
        bundle.putString("userNickName", challengeUserInfoVo.getNickName());
        bundle.putString("userHeight", challengeUserInfoVo.getHeight());
        bundle.putString("userUID", challengeUserInfoVo.getUID());
        bundle.putString("userTelhp", challengeUserInfoVo.getTelHp());
        String weight = challengeUserInfoVo.getWeight();
        String TEMP_WEIGHT = "0";

        String strWeight = weight;
        // A weight of exactly "0" is replaced by an estimate from height squared. For example,
        // height 170 male gives 170 × 170 × 0.0022 = 63.58, and female gives 60.69. The value is
        // formatted with CommonFc.df, and commas become dots so a decimal-comma locale still
        // yields a dot.
        if (TEMP_WEIGHT.equals(weight)) {
            //체중 정보가 없으면 키로 추정
            double height = Double.parseDouble(challengeUserInfoVo.getHeight());
            double estimatedWeight;
            if ("M".equals(challengeUserInfoVo.getGender()))
                estimatedWeight = height * height * 0.0022;
            else
                estimatedWeight = height * height * 0.0021;

            strWeight = CommonFc.df.format(estimatedWeight).replace(',', '.');
        }
        bundle.putString("userWeight", strWeight);
        bundle.putString("userBMR", challengeUserInfoVo.getBMR());
        bundle.putString("userKcal", challengeUserInfoVo.getExeKcal());
        bundle.putString("userAge", challengeUserInfoVo.getAge());
        bundle.putString("userGender", challengeUserInfoVo.getGender());
        bundle.putString("userEmail", challengeUserInfoVo.getEmail());
        bundle.putString("ExeGoalKcal", challengeUserInfoVo.getExeKcalGoal());
        bundle.putString("FoodKcalGoal", challengeUserInfoVo.getFoodKcalGoal());
        bundle.putString("StepsGoal", challengeUserInfoVo.getStepsGoal());
        DataCenter.getInstance().setLoginInfo(mContext, bundle);

        // A null or empty exercise calorie value is stored as "0".
        if (challengeUserInfoVo.getExeKcal() == null || challengeUserInfoVo.getExeKcal() == "" || challengeUserInfoVo.getExeKcal().equals("")) {
            DataCenter.getInstance().setExekcal("0");
        } else {
            DataCenter.getInstance().setExekcal(challengeUserInfoVo.getExeKcal());
        }


        SettingInfoVO settingInfoVo = BodykeyChallengeApp.MainData.getSettingInfo();
        // A unit is stored only when its lowercased value matches one of the resource unit names.
        // Any other value leaves the existing preference unchanged.
        if (settingInfoVo.getHeightUnit() != null) {
            if (mContext.getString(jalveno.base.R.string.settingsUnitCm).equals(settingInfoVo.getHeightUnit().toLowerCase()) || mContext.getString(jalveno.base.R.string.settingsUnitInch).equals(settingInfoVo.getHeightUnit().toLowerCase())) {
                NemoPreferManager.setUnitHeight(mContext, settingInfoVo.getHeightUnit().toLowerCase());
            }
        }
        if (settingInfoVo.getWeightUnit() != null) {
            if (mContext.getString(jalveno.base.R.string.settingsUnitKg).equals(settingInfoVo.getWeightUnit().toLowerCase()) || mContext.getString(jalveno.base.R.string.settingsUnitLb).equals(settingInfoVo.getWeightUnit().toLowerCase())) {
                NemoPreferManager.setUnitWeight(mContext, settingInfoVo.getWeightUnit().toLowerCase());
            }
        }
        // kcal is stored lowercased. kJ is matched case-insensitively but stored with the resource
        // string's own casing.
        if (settingInfoVo.getCalorieUnit() != null) {
            if (mContext.getString(jalveno.assesment.R.string.settingsUnitKcal).equals(settingInfoVo.getCalorieUnit().toLowerCase())) {
                NemoPreferManager.setUnitEnergy(mContext, settingInfoVo.getCalorieUnit().toLowerCase());
            }
            else if (mContext.getString(jalveno.assesment.R.string.settingsUnitKj).toLowerCase().equals(settingInfoVo.getCalorieUnit().toLowerCase())) {
                NemoPreferManager.setUnitEnergy(mContext, mContext.getString(jalveno.assesment.R.string.settingsUnitKj));
            }
        }
    }

    private void onClickForgotPassword() {


        // The result comes back through onActivityResult under CHANGE_PASSWORD.
        startActivityForResult(new Intent(SignIn.this, ForgotPassword.class), ForgotPassword.CHANGE_PASSWORD);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //핸드폰 번호와 비밀번호를 받아서 비밀번호 찾기 이후 처리
        if (requestCode == ForgotPassword.CHANGE_PASSWORD && resultCode == RESULT_OK) {

            // After password recovery, the returned phone ("HP") and new password ("DATA") fill
            // the form. performClick then runs the normal isValid and signIn path, as if the user
            // had tapped login.
            String strHP = data.getStringExtra("HP");
            etMobileNumber.setText(strHP);
            String strpass = data.getStringExtra("DATA");

            etPassword.setText(strpass);
            btnLogin.performClick();

        }else if (requestCode == PrivacyPolicyAgree.REQUEST_CODE && resultCode == RESULT_OK) {
            //자동로그인 체크
            autoLoginChk();
        }
    }

    /**
     * Sends the user UID from MainData with the URL-encoded new password. On success the response
     * is only logged, and the user remains on this screen.
     */
    @SuppressLint("HandlerLeak")
    private void changePassword(String changePassword) {

        JSONObject reqMsg = new JSONObject();

        try {
            reqMsg.putOpt("UID", BodykeyChallengeApp.MainData.getUserInfo().getUID());
            reqMsg.putOpt("Pwd", URLEncoder.encode(changePassword, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();
        ClsMainUrl.ChangePassword(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) { //정상
                    StringBuilder sb = (StringBuilder) responseCode.getData();

                    OnScreenLog.log((Activity) mContext, "responese = " + sb.toString());

                    try {
                        ChangePasswordSuccess(new JSONObject(sb.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            // Only a false IsSuccess reaches the user, as a popup built from the server error
            // code. A missing key is caught and printed silently.
            private void ChangePasswordSuccess(JSONObject obj) {


                try {
                    String isSuccess = obj.getString("IsSuccess");
                    boolean success = "true".equals(isSuccess);
                    String ErrorMsg;
                    ErrorMsg = obj.getString("ErrorMsg");
                    if (!success) { //실패
                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, reqMsg);
    }

    /**
     * Channels are created only above API 25 (Android 8.0 and later). The stored flag limits
     * creation to once per install. On older versions the flag stays unset and the check repeats
     * harmlessly each launch.
     */
    private void checkNotificationChannel() {
        if (!BodykeySeaPreferManager.getIsCreatedNotificationChannel(mContext) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            ClsNotificationChannel.createNotificationChannel(SignIn.this);
            BodykeySeaPreferManager.setIsCreatedNotificationChannel(mContext, true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_READ_CONTACTS) {
            // The listener sets the outcome: granted runs initialize, denied finishes this screen
            // and so leaves sign-in.
            PermissionUtil.checkPermissionResult(this, permissions, grantResults, new PermissionUtil.OnPermissionListener() {
                @Override
                public void permissionGranted() {
                    initialize();
                }
                @Override
                public void permissionDenied() {
                    finish();
                }
            });
        }
    }

    /**
     * Sends a debug record with a masked id, the app version, device details, the action and the
     * note. The response is only logged, and a failure has no effect on the user.
     */
    private void setAppDebugLog(String actionName, String note) {

        String appVersionName = getAppVersionName();
        String deviceModel = getDeviceName();
        String deviceManufacturer = Build.MODEL;
        String deviceOSVersion = Build.VERSION.RELEASE;

        String id = makeHideTelHP(NemoPreferManager.getMyId(getBaseContext()));
        JSONObject reqMsg = new JSONObject();

        try {
            reqMsg.putOpt("UID", id);
            // The OS text combines getDeviceName, then Build.MODEL under the DeviceModel label,
            // then the release version string.
            reqMsg.putOpt("OS", "DeviceName : " + deviceModel + ", DeviceModel : " + deviceManufacturer + ", DeviceVersion : " + deviceOSVersion);
            reqMsg.putOpt("AppVersion", appVersionName);
            reqMsg.putOpt("ActionName", actionName);
            reqMsg.putOpt("Note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonFc.log("setAppDebugLog : REQ_MSG = " + reqMsg.toString());

        InbodyMainUrl.SetAppDebugLogTest(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    StringBuilder sb = (StringBuilder) responseCode.getData();
                    CommonFc.log("SetSleepDataPost : responese = " + sb.toString());
                } else {
                    CommonFc.log("SetSleepDataPost : responese = " + responseCode.getErrorMsg());
                }

            }
        }, reqMsg);

    }

    /**
     * Returns an empty string when the package lookup fails, so the debug record still carries a
     * value.
     */
    private String getAppVersionName() {
        PackageInfo packageInfo;
        PackageManager pm = mContext.getPackageManager();

        try {
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        return packageInfo.versionName;
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it, using a
     * case-sensitive check. For example, "Acme" with "Acme X1" gives "Acme X1", and "Acme" with
     * "X1" gives "Acme X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    // 전화번호의 4~7번째 자리를 *로 가린다.
    private String makeHideTelHP (String telHP) {

        // Zero-based indices 3 to 6 become "*", so "13812345678" gives "138****5678". Shorter
        // input is masked only as far as it reaches: "12345" gives "123**", and an empty id gives
        // an empty string.
        String hideTelHP = "";
        for(int inx = 0; inx < telHP.length(); inx++) {
            if (inx >= 3 && inx <= 6) {
                hideTelHP += "*";
            } else {
                hideTelHP += telHP.charAt(inx);
            }
        }
        return hideTelHP;
    }
}
