/*
 * Changes the account password. onClickSave runs isValid, which checks the current password
 * against the one stored in preferences and checks the new password's length and confirmation.
 * requestModifyProfile then posts a PWD modify request with the UID, the old and new passwords and
 * the phone number. The Handler closes the loading dialog and, on a successful network reply,
 * ModifyProfileSuccess parses the JSON. If IsSuccess is "true", it stores the new password in both
 * preferences and shared user info before finishing.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;

import org.json.JSONObject;

public class Password extends BaseActivity {
    private EditText etBeforePassword;
    private TextView tvBeforePasswordNotice;
    private EditText etAfterPassword;
    private EditText etAfterPassword2;
    private TextView tvAfterPasswordNotice;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_password);
        setTitle();
        define();
        init();

        // Tracks the screen under its simple class name, "Password"; a tracking failure is only
        // logged.
        try {
            String screenName = getClass().getSimpleName().trim();
            sendActivityTrackEvent(screenName);
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    private void define() {
        etBeforePassword = (EditText) findViewById(R.id.etBeforePassword);
        tvBeforePasswordNotice = (TextView) findViewById(R.id.tvBeforePasswordNotice);
        etAfterPassword = (EditText) findViewById(R.id.etAfterPassword);
        etAfterPassword2 = (EditText) findViewById(R.id.etAfterPassword2);
        tvAfterPasswordNotice = (TextView) findViewById(R.id.tvAfterPasswordNotice);
        btnSave = (Button) findViewById(jalveno.bodykey.R.id.btnSave);
    }

    private void init() {

    }

    public void onClickSave(View view) {
        if (!isValid()) {
            return;
        }

        requestModifyProfile();
    }

    private boolean isValid() {
        // Every check runs even after one fails, so the current-password and new-password notices
        // can both appear from one tap.
        boolean isValid = true;

        String beforePassword = etBeforePassword.getText().toString().trim();
        tvBeforePasswordNotice.setVisibility(View.GONE);
        // The trimmed current password must be 4 to 20 characters and equal the password saved in
        // preferences, and all three failures show the same message. Example: "abc" fails the
        // first branch, while a value of valid length that differs from the stored one fails the
        // third.
        if (beforePassword.length() < 4) {
            isValid = false;
            tvBeforePasswordNotice.setText(getString(jalveno.base.R.string.join_alert_loginpwd_compare));
            tvBeforePasswordNotice.setVisibility(View.VISIBLE);
        } else if (beforePassword.length() > 20) {
            isValid = false;
            tvBeforePasswordNotice.setText(getString(jalveno.base.R.string.join_alert_loginpwd_compare));
            tvBeforePasswordNotice.setVisibility(View.VISIBLE);
        } else if (!beforePassword.equals(NemoPreferManager.getMyPass(mContext))) {
            isValid = false;
            tvBeforePasswordNotice.setText(getString(jalveno.base.R.string.join_alert_loginpwd_compare));
            tvBeforePasswordNotice.setVisibility(View.VISIBLE);
        }

        String afterPassword = etAfterPassword.getText().toString().trim();
        String afterPassword2 = etAfterPassword2.getText().toString().trim();

        // The new password must be 6 to 20 characters after trimming; for example, 21 characters
        // gives the max message.
        if (afterPassword.length() < 6) {
            isValid = false;
            tvAfterPasswordNotice.setText(getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_error_password_min));
            tvAfterPasswordNotice.setVisibility(View.VISIBLE);
        } else if (afterPassword.length() > 20) {
            isValid = false;
            tvAfterPasswordNotice.setText(getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_error_password_max));
            tvAfterPasswordNotice.setVisibility(View.VISIBLE);
        }

        // Runs after the length check and writes to the same notice, so a mismatch message
        // replaces a length message: "abc" with confirmation "abd" shows only the mismatch text.
        if (!afterPassword.equals(afterPassword2)) {
            isValid = false;
            tvAfterPasswordNotice.setText(getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_passwrod_incorrect));
            tvAfterPasswordNotice.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    /**
     * 비밀번호 수정
     */
    @SuppressLint("HandlerLeak")
    private void requestModifyProfile() {
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jsonObject = new JSONObject();
        // Values are re-read and trimmed the same way isValid read them, so the server receives
        // exactly what was checked.
        String beforePassword = etBeforePassword.getText().toString().trim();
        String afterPassword = etAfterPassword.getText().toString().trim();
        try {
            jsonObject.putOpt("ModifyKind", "PWD");
            jsonObject.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            jsonObject.putOpt("Pwd", beforePassword);
            jsonObject.putOpt("ChangePWD", afterPassword);
            // TelHp comes from the shared user info, and putOpt leaves out any of these keys whose
            // value is null.
            jsonObject.putOpt("TelHp", BodykeyChallengeApp.MainData.getUserInfo().getTelHp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.ModifyProfile(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    ModifyProfileSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    private void ModifyProfileSuccess(InbodyResponseCode response) {
        StringBuilder data = (StringBuilder) response.getData();
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            String isSuccess = jsonObject.getString("IsSuccess");
            // Data is not used but must be present; without it getString throws, the catch prints
            // the trace and nothing is saved.
            jsonObject.getString("Data");
            String errorMsg = jsonObject.getString("ErrorMsg");
            // Only the exact string "true" counts as success here; "1" or any other value goes to
            // the error popup with ErrorMsg.
            if ("true".equals(isSuccess)) {
                //새 비밀번호 저장
                NemoPreferManager.setMyPass(mContext, etAfterPassword.getText().toString().trim());
                // Both stores are updated because isValid compares against getMyPass, so the next
                // change on this device must start from the new password.
                BodykeyChallengeApp.MainData.getUserInfo().setPwd(etAfterPassword.getText().toString().trim());
                finish();
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
