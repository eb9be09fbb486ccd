/*
 * Lets the user enter a master code for their profile and locks it once one is saved. When the
 * user taps OK, onClickOk runs a length check, then a validation request, and, only if the server
 * accepts the code, a profile-modify request with kind MASTERCODE. Each request opens a loading
 * dialog, and its Handler callback closes it before reading the InbodyResponseCode from the
 * message. On final success the uppercased code is written into the shared
 * BodykeyChallengeApp.MainData user info and the screen finishes. If user info already holds a
 * code, the field is disabled and the OK button hidden.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;

import org.json.JSONObject;

public class MasterCode extends BaseActivity {
    private EditText etMasterCode;
    /**
     * Shared error line that shows either the local length message or the server's Msg text; it is
     * hidden again on every edit and at the start of each check.
     */
    private TextView tvMasterCodeNotice;
    private TextView tvMasterCodeDate;
    private Button btnMasterOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_master_code);
        setTitle();
        setLayout();
        init();

        // The screen name is the class's simple name, here "MasterCode"; any exception from
        // tracking is only logged, so it cannot stop the screen from opening.
        try {
            String screenName = getClass().getSimpleName().trim();
            sendActivityTrackEvent(screenName);
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    private void setLayout() {
        etMasterCode = (EditText) findViewById(R.id.etMasterCode);
        etMasterCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a previous error, and the OK button is enabled only while the
                // field holds at least one character.
                tvMasterCodeNotice.setVisibility(View.GONE);

                if (s.length() > 0) {
                    btnMasterOk.setEnabled(true);
                } else {
                    btnMasterOk.setEnabled(false);
                }
            }
        });
        // These views are looked up after the watcher is attached, which works because the watcher
        // first runs on a text change, and init's setText happens only after this method returns.
        tvMasterCodeNotice = (TextView) findViewById(R.id.tvMasterCodeNotice);
        tvMasterCodeNotice.setVisibility(View.GONE);
        tvMasterCodeDate = (TextView) findViewById(R.id.tvMasterCodeDate);
        btnMasterOk = (Button) findViewById(R.id.btnMasterOk);
    }

    private void init() {
        String masterCode = BodykeyChallengeApp.MainData.getUserInfo().getMasterCode();
        // A null or empty stored code leaves the screen editable. Otherwise setText fires the
        // watcher, which enables the button, and then the button is hidden and the field disabled
        // so the saved code cannot be changed here.
        if (!TextUtils.isEmpty(masterCode)) {
            etMasterCode.setText(masterCode);
            etMasterCode.setEnabled(false);
            btnMasterOk.setVisibility(View.GONE);
        }

    }

    public void onClickOk(View view) {
        requestBravimexCHINA_ValidationMasterCode();
    }

    /**
     * 마스터 코드 체크
     */
    @SuppressLint("HandlerLeak")
    private void requestBravimexCHINA_ValidationMasterCode() {
        tvMasterCodeNotice.setVisibility(View.GONE);
        // The code is uppercased before it is checked and sent, so "abc..." and "ABC..." are
        // treated the same; requestModifyProfile and ModifyProfileSuccess uppercase the field
        // again in the same way.
        String masterCode = etMasterCode.getText().toString().toUpperCase();


        // Only a lower bound is enforced: a 12-character entry shows the access-code notice and
        // returns before any network call, while 13 or more characters go on to the server.
        if (masterCode.length() < 13) { /* 마스터 코드 13자리 체크 */
            tvMasterCodeNotice.setVisibility(View.VISIBLE);
            tvMasterCodeNotice.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_profile_access_code);
            return;
        }

        // The loading dialog opened here is closed first thing in handleMessage, on both the
        // success and the failure branch.
        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.bravimexCHINA_ValidationMasterCode(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    responseSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(InbodyResponseCode response) {
                // Any parse error or missing key lands in the catch, which only prints the trace;
                // the dialog is already closed and the user sees no message.
                StringBuilder data = (StringBuilder) response.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String result = jsonObject.getString("Result");
                    // Result becomes "true" only when it is exactly "1"; every other value,
                    // including "true" itself, becomes "false", so the later check passes only for
                    // "1". Example: Result "1" leads to requestModifyProfile, and Result "0" shows
                    // Msg under the field.
                    if (result.equals("1")) {
                        result = "true";
                    } else {
                        result = "false";
                    }
                    // Msg is read before branching, so a response without Msg throws into the
                    // catch even when Result is "1".
                    String msg = jsonObject.getString("Msg");
                    if ("true".equals(result) || "1".equals(result)) {
                        requestModifyProfile();
                    } else {
                        tvMasterCodeNotice.setVisibility(View.VISIBLE);
                        tvMasterCodeNotice.setText(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, masterCode);
    }

    /**
     * 마스터 코드 체크
     */
    @SuppressLint("HandlerLeak")
    private void requestJalveNo_ValidationMasterCode() {
        // This validation posts a JSON body of email, uppercased code and country rather than the
        // bare code, and putOpt leaves out any key whose value is null. No length check runs
        // before this request, and requestJalveNo_ValidationMasterCodeSuccess handles the reply.
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jsonObject = new JSONObject();
        String masterCode = etMasterCode.getText().toString().toUpperCase();
        try {
            jsonObject.putOpt("email", NemoPreferManager.getMyEmail(mContext));
            jsonObject.putOpt("code", masterCode);
            jsonObject.putOpt("country", BodykeyChallengeApp.MainData.getUserInfo().getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.JalveNo_ValidationMasterCode(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    requestJalveNo_ValidationMasterCodeSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    private void requestJalveNo_ValidationMasterCodeSuccess(InbodyResponseCode response) {
        StringBuilder data = (StringBuilder) response.getData();
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            String result = jsonObject.getString("Result");
            String msg = jsonObject.getString("Msg");
            // Here Result is compared as received, so both "true" and "1" go on to the profile
            // update.
            if ("true".equals(result) || "1".equals(result)) {
                requestModifyProfile();
            } else {

                tvMasterCodeNotice.setVisibility(View.VISIBLE);
                tvMasterCodeNotice.setText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 마스터 코드 수정
     */
    @SuppressLint("HandlerLeak")
    private void requestModifyProfile() {
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jsonObject = new JSONObject();
        // The code is re-read from the field and uppercased, so it matches the validated value as
        // long as the field has not changed since.
        String masterCode = etMasterCode.getText().toString().toUpperCase();
        try {
            jsonObject.putOpt("ModifyKind", "MASTERCODE");
            jsonObject.putOpt("MasterCode", masterCode);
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
            // The Data value is not used, but getString still requires the key, so a reply without
            // Data ends in the catch and nothing is saved.
            jsonObject.getString("Data");
            String errorMsg = jsonObject.getString("ErrorMsg");
            // Accepts "true" or "1". Only then is the in-memory user info updated, which makes
            // init lock the field if this screen is opened again.
            if ("true".equals(isSuccess) || "1".equals(isSuccess)) {
                BodykeyChallengeApp.MainData.getUserInfo().setMasterCode(etMasterCode.getText().toString().toUpperCase());
                finish();
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
