/*
 * Runs a phone-based password reset. The user enters a mobile number and requests a code
 * (sendAuthNumber), types the code (checkAuthNumber), then enters a new password in a dialog that
 * is sent with ChangePassword. Each request opens a loading dialog and passes an anonymous
 * Handler, which receives an InbodyResponseCode in msg.obj and parses its text as JSON with
 * IsSuccess and ErrorMsg keys. After each successful code step the returned Token is stored with
 * NemoPreferManager. A 180-second countdown handler shows how long the code stays valid and hides
 * the code section when it runs out. On success, the mobile number and new password are returned
 * to the caller as the activity result.
 */
package com.bravimex.accl.bodykey.ui.forgotpassword;

import jalveno.base.R;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.popup.PopupChangePasswordDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity
{
    private TextView tv_common_ui_header_title;
    private ImageView btn_common_ui_header_back;

    private Button btnSubmit;
    private TextView tv_main_ui_forgotpassword_password_notice;
    private EditText etMobileNumber;
    private Button btnCheckMobileNumber;
    private TextView tvMobileNumberWarning;

    private LinearLayout layoutAuth;
    private TextView tvRemainingTime;
    private EditText etAuthCode;
    private Button btnSendAuth;

    /**
     * Extra key for the mobile number in the result intent set after a successful password change.
     */
    public static final String INPUT_MOBILE = "HP";
    /**
     * Extra key for the new, unencoded password in the same result intent.
     */
    public static final String INPUT_DATA = "DATA";


    public static final int CHANGE_PASSWORD = 9874;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.bravimex.accl.bodykey2019.R.layout.layout_bodykeychallengeapp_main_ui_forgotpassword_forgotpassword);
        AppTracking.track(mContext, "忘记密码", "页面浏览", "登录注册", "忘记密码");

        initializeLayout();
        init();
    }

    @Override
    protected void onDestroy()
    {
        // Drops any pending countdown tick, so the handler never updates views or opens a popup
        // after the activity is destroyed.
        handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
        super.onDestroy();
    }

    private void initializeLayout()
    {
        tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(R.string.bodykeychallengeapp_main_ui_forgotpassword_title);

        btn_common_ui_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        etMobileNumber = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.etMobileNumber);
        // The watcher refers to the notice field, which is only looked up a few lines below; this
        // works because text changes can only happen after initializeLayout returns.
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_main_ui_forgotpassword_password_notice.setVisibility(View.GONE);
            }
        });

        tv_main_ui_forgotpassword_password_notice = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_forgotpassword_password_notice);

        btnCheckMobileNumber = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btnCheckMobileNumber);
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
                requestCheckAuthNumber();
            }
        });

        btnSubmit = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_forgotpassword_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onClickSubmit();
            }
        });

        tvMobileNumberWarning = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvMobileNumberWarning);
        layoutAuth = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutAuth);
        etAuthCode = (EditText) findViewById(com.bravimex.accl.bodykey2019.R.id.etAuthCode);
        tvRemainingTime = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvRemainingTime);
    }

    /**
     * Set when a code is requested, and later placed in the result intent, so the returned number
     * is the one the code was sent to.
     */
    private String mPhoneNumber;

    @SuppressLint("HandlerLeak")
    private void requestSendAuthNumber() {
        mPhoneNumber = etMobileNumber.getText().toString();
        // Both an empty number and one shorter than 11 characters get the same alert, and no
        // request is sent; only the length is checked, not whether the characters are digits.
        if (mPhoneNumber.isEmpty()) {
            openAlertPopup(getString(R.string.bodykey_challenge_42));
            return;
        }
        if (mPhoneNumber.length() < 11) {
            openAlertPopup(getString(R.string.bodykey_challenge_42));
            return;
        }
        CommonFc.loadingDialogOpen(mContext);
        // On a transport failure only a network toast is shown; the server's own IsSuccess flag is
        // handled in responseSuccess.
        ClsMainUrl.sendAuthNumber(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode httpResponseCode = (InbodyResponseCode) msg.obj;
                if (httpResponseCode.isSuccess()) {
                    responseSuccess(httpResponseCode);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(InbodyResponseCode httpResponseCode) {


                // Every getString below throws if its key is missing, including Data, whose value
                // is discarded; the exception is caught and printed, so a malformed reply leaves
                // the screen unchanged apart from the closed loading dialog.
                StringBuilder data = (StringBuilder) httpResponseCode.getData();
                JSONObject obj;
                try {
                    obj = new JSONObject(data.toString());
                    String success = obj.getString("IsSuccess");
                    obj.getString("Data");
                    String errorMsg = obj.getString("ErrorMsg");
                    String token = obj.getString("Token");

                    // IsSuccess is compared as text: getString turns a JSON boolean true into
                    // "true", so both a boolean and a string value pass.
                    if ("true".equals(success)) {
                        // Shows the code entry section and starts the 3:00 countdown, then stores
                        // the token returned with this reply.
                        showAuthNumber(true);
                        NemoPreferManager.setToken(mContext, token);

                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mPhoneNumber, "");
    }

    @SuppressLint("HandlerLeak")
    private void requestCheckAuthNumber() {
        String mobile = etMobileNumber.getText().toString();
        String code = etAuthCode.getText().toString();
        // An empty code gets one alert, and a code shorter than 6 characters gets another; both
        // return before any request is sent.
        if (code.isEmpty()) {
            openAlertPopup(getString(R.string.bodykey_challenge_44));
            return;
        }
        if (code.length() < 6) {
            openAlertPopup(getString(R.string.bodykey_challenge_45));
            return;
        }

        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.checkAuthNumber(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode httpResponseCode = (InbodyResponseCode) msg.obj;
                if (httpResponseCode.isSuccess()) {
                    responseSuccess(httpResponseCode);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(InbodyResponseCode httpResponseCode) {


                StringBuilder data = (StringBuilder) httpResponseCode.getData();
                JSONObject obj;
                try {
                    obj = new JSONObject(data.toString());
                    String success = obj.getString("IsSuccess");
                    obj.getString("Data");
                    String errorMsg = obj.getString("ErrorMsg");
                    String token = obj.getString("Token");

                    // Hides the code section and stops the countdown, stores the new token, then
                    // opens the new-password dialog.
                    if ("true".equals(success)) {
                        showAuthNumber(false);
                        NemoPreferManager.setToken(mContext, token);
                        showChangePassword();

                    } else {
                        // getString returns the text "null" for a JSON null, so that value is
                        // treated like a missing message and the generic wrong-code alert is shown
                        // instead.
                        if (null != errorMsg && !errorMsg.equals("null")) {
                            CommonErrorCode.errorPopup(mContext, errorMsg);
                        } else {
                            openAlertPopup(getString(R.string.bodykey_challenge_45));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mobile, code, "");
    }

    /**
     * The what-code used for every countdown message, so removeMessages can cancel exactly these
     * ticks.
     */
    private final int HANDLER_REMAINING_TIME = 1002;
    /**
     * Seconds of code validity left; 180 means 3:00, and the value is reset to 180 each time
     * showAuthNumber runs.
     */
    private int mRemainTime = 180;

    /**
     * Resets the countdown in both branches. When shown, it locks the number field and cancels any
     * pending tick before sending a new one, so requesting a code twice never runs two countdowns
     * at once; when hidden, it unlocks the field and stops the ticks.
     */
    private void showAuthNumber(boolean visible) {
        mRemainTime = 180;
        if (visible) {
            etMobileNumber.setEnabled(false);
            btnCheckMobileNumber.setSelected(true);
            layoutAuth.setVisibility(View.VISIBLE);
            tvMobileNumberWarning.setVisibility(View.GONE);
            handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
            handlerRemainingTime.sendEmptyMessage(HANDLER_REMAINING_TIME);
        } else {
            etMobileNumber.setEnabled(true);
            btnCheckMobileNumber.setSelected(false);
            layoutAuth.setVisibility(View.GONE);
            tvMobileNumberWarning.setVisibility(View.GONE);
            handlerRemainingTime.removeMessages(HANDLER_REMAINING_TIME);
        }
    }

    // Counts the auth code validity down once per second and resets the auth view when it runs out
    @SuppressLint("HandlerLeak")
    private Handler handlerRemainingTime = new Handler() {
        // Each tick shows the time, decrements it, then schedules the next tick in 1000 ms.
        // Starting from 180, the first tick shows 3:00 and the 180th shows 0:01; the next tick
        // finds 0, hides the code section and shows the expiry alert.
        public void handleMessage(Message msg) {
            if (mRemainTime > 0) {
                tvRemainingTime.setVisibility(View.VISIBLE);
                tvRemainingTime.setText(getString(R.string.bodykey_signup_7) + " : " + getRemainingTime());
                mRemainTime--;
                handlerRemainingTime.sendEmptyMessageDelayed(HANDLER_REMAINING_TIME, 1000);
            } else {
                mRemainTime = 180;
                showAuthNumber(false);
                openAlertPopup(getString(R.string.bodykey_signup_8));
            }
        }

        // Splits the seconds into minutes and zero-padded seconds; for example, 125 gives 2 and 5,
        // shown as "2:05".
        private String getRemainingTime() {
            int minute = mRemainTime / 60;
            int second = mRemainTime % 60;
            return String.format("%d:%02d", minute, second);
        }
    };

    private void showChangePassword() {
        // The code is trimmed here, so a code made only of spaces can pass the length check in
        // requestCheckAuthNumber but still stops at this point.
        String code = etAuthCode.getText().toString().trim();
        if (code.isEmpty()) {
            openAlertPopup(mContext.getString(R.string.bodykey_forget_password_3));
            return;
        }

        PopupChangePasswordDialog dialog = new PopupChangePasswordDialog(this);
        // The dialog hands back the entered password, and changePassword sends it to the server.
        dialog.setDialogResult(new PopupChangePasswordDialog.OnDialogResult() {
            @Override
            public void finish(String pwd) {
                changePassword(pwd);
            }
        });
        dialog.show();
    }
    @SuppressLint("HandlerLeak")
    private void changePassword(String oPwd) {
        JSONObject obj = new JSONObject();
        try {
            // The password is URL-encoded as UTF-8 into the Pwd field; if encoding throws, the
            // exception is only printed and the request is still sent.
            obj.putOpt("Pwd", URLEncoder.encode(oPwd, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();
        ClsMainUrl.ChangePassword(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode httpResponseCode = (InbodyResponseCode) msg.obj;
                if (httpResponseCode.isSuccess()) {
                    StringBuilder data = (StringBuilder) httpResponseCode.getData();
                    JSONObject jsonObject;
                    try {
                        // A reply that is not valid JSON is only printed, so the user sees nothing
                        // beyond the closed loading dialog.
                        jsonObject = new JSONObject(data.toString());
                        responseSuccess(jsonObject, oPwd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(JSONObject obj, String newPassword) {
                try {
                    String success = obj.getString("IsSuccess");
                    String errorMsg = obj.getString("ErrorMsg");

                    // On success, nothing happens until the user taps the completion alert; then
                    // the result is set to RESULT_OK and the activity finishes.
                    if ("true".equals(success)) {

                        openAlertPopup(getString(R.string.complete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra(INPUT_MOBILE, mPhoneNumber);
                                // Returns the password as typed, not the URL-encoded form sent in
                                // the request.
                                intent.putExtra(INPUT_DATA, newPassword);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });


                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, obj);
    }



    private void init()
    {

    }

    /**
     * Builds a dialog with a transparent window background that cannot be dismissed by touching
     * outside it; it shows a fixed message above the given phone number, and its positive button
     * only dismisses it.
     */
    private void Popup(final String phone)
    {
        final Dialog m_dlg = new Dialog(ForgotPassword.this);
        m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        m_dlg.setContentView(jalveno.bodykey.R.layout.layout_bodykeychallengeapp_main_ui_forgotpassword_popup);
        m_dlg.setCanceledOnTouchOutside(false);

        TextView tvMessage = (TextView) m_dlg.findViewById(jalveno.bodykey.R.id.tv_base_popup_context);
        TextView tvEmail = (TextView) m_dlg.findViewById(jalveno.bodykey.R.id.tv_base_popup_context_email);
        tvMessage.setText(getResources().getString(R.string.bodykeychallengeapp_main_ui_forgotpassword_popup_forgotPassword_email));
        tvEmail.setText(phone);
        Button btn_positive = (Button) m_dlg.findViewById(jalveno.bodykey.R.id.btn_base_popup_positive);
        btn_positive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_dlg.dismiss();
            }
        });
        m_dlg.show();
    }

	@SuppressLint("HandlerLeak")
	private void submitPhone()
    {
        // Unlike requestSendAuthNumber, the number is sent without a length check. On a transport
        // failure only the loading dialog closes, with no toast.
        final String phone = etMobileNumber.getText().toString();

        loadingDialogOpen();
        ClsMainUrl.ForgotPassword_Phone(mContext, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                loadingDialogClose();
                InbodyResponseCode httpResponseCode = (InbodyResponseCode) msg.obj;
                if (httpResponseCode.isSuccess())
                {
                    phoneResponseSuccess(httpResponseCode, phone);
                }
            }

            private void phoneResponseSuccess (InbodyResponseCode httpResponseCode, String phone)
            {

                StringBuilder data = (StringBuilder) httpResponseCode.getData();
                JSONObject obj;
                try
                {

                    obj = new JSONObject(data.toString());
                    String success = obj.getString("IsSuccess");
                    obj.getString("Data");
                    String errorMsg = obj.getString("ErrorMsg");

                    // On success the confirmation dialog shows the phone number captured before
                    // the request; otherwise the server's ErrorMsg is shown.
                    if ("true".equals(success))
                    {
                        Popup(phone);
                    }
                    else
                        {
                            CommonErrorCode.errorPopup(mContext, errorMsg);

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        },phone);
    }


    /**
     * Called by the submit button and starts the phone-based request in submitPhone.
     */
    private void onClickSubmit()
	{
			submitPhone();

	}


}
