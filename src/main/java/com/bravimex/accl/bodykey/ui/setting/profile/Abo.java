/*
 * Lets the user view and change the ABO number kept in the shared user info. init fills the field
 * from BodykeyChallengeApp.MainData and switches to edit mode when a number exists. Both edit
 * paths (btnEdit through checkABO, and btnInputABO when the field is empty) stop users whose city
 * or team challenge state is IN or JOIN; otherwise they swap the input layout for a WebView
 * showing the authentication page. That page reports back through the "InBody" JavaScript bridge.
 * onClickOk then sends the number to the profile-modify endpoint, and ModifyProfileSuccess stores
 * it locally and closes the screen once the server accepts it.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey2019.R;

import org.json.JSONObject;

public class Abo  extends BaseActivity {



    /**
     * Password row, hidden by init when a number is already saved.
     */
    private LinearLayout ll_pw;
    /**
     * Shown and hidden opposite to webView: every path that makes one visible sets the other to
     * GONE.
     */
    private   LinearLayout layoutInputABO;
    private EditText etAboNo;
    private Button btnInputABO;
    private TextView tvAboNoNotice;
    private EditText etAboNoPwd;
    private TextView tvAboNoPwdNotice;
    private Button btnAboOk;
    /**
     * Shown instead of btnAboOk when a number exists; the bridge swaps them back after a
     * successful authentication.
     */
    private Button btnEdit;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the WebView is not rebuilt by a rotation in the middle of
        // authentication.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_abo);
        AppTracking.track(mContext,"ABO","页面浏览","设置","ABO");
        TextView tv_navigation_title = (TextView)findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_navigation_title.setText(mContext.getString(jalveno.base.R.string.setting_abo));
        ImageView btn_navigation_back = (ImageView)findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btn_navigation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setLayout must run first because init and the tracking call use the views it looks up.
        setLayout();
        init();

        // Tracking failures are swallowed so that the screen still opens.
        try
        {

            sendActivityTrackEvent(this.getClass().getSimpleName().trim());

        }
        catch(Exception ex)
        {
            Log.d("","Exception");
        }
    }

    private void setLayout(){

        ll_pw = (LinearLayout) findViewById(R.id.ll_pw);
        etAboNo = (EditText)findViewById(R.id.etAboNo);
        etAboNo.addTextChangedListener(twCheck);
        // The field cannot be typed into; only init or the web bridge fills it.
        etAboNo.setEnabled(false);
        btnInputABO = (Button)findViewById(R.id.btnInputABO);
        btnInputABO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same challenge-state gate as checkABO: "IN" or "JOIN" in either the city or
                // the team challenge shows an alert instead of the page.
                ChallengeStateVO UserChallengeState = BodykeyChallengeApp.MainData.getChallengeState();
                if( UserChallengeState.getCityChallengeState().equals("IN") ||
                        UserChallengeState.getCityChallengeState().equals("JOIN") ||
                        UserChallengeState.getTeamChallengeState().equals("IN") ||
                        UserChallengeState.getTeamChallengeState().equals("JOIN")){
                    openAlertPopup(mContext.getString(jalveno.base.R.string.settings_1),mContext.getString(jalveno.base.R.string.settings_2));
                }else {
                    String Abo = etAboNo.getText().toString();

                    // The page opens only when no number is shown; with a number present, this tap
                    // does nothing and btnEdit is the way to change it.
                    if(Abo==null || Abo.isEmpty()) {
                        layoutInputABO.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        String url = BaseConst.URL_HOST + "/BravimexCHINA/AcclAUTH.aspx";
                        webView.loadUrl(url);
                    }
                }

            }
        });
        tvAboNoNotice = (TextView)findViewById(R.id.tvAboNoNotice);
        etAboNoPwd = (EditText)findViewById(R.id.etAboNoPwd);
        // Both fields share one watcher, so an edit in either one clears both notices.
        etAboNoPwd.addTextChangedListener(twCheck);
        tvAboNoPwdNotice = (TextView)findViewById(R.id.tvAboNoPwdNotice);
        btnAboOk = (Button)findViewById(R.id.btnAboOk);

        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkABO();
            }
        });
        layoutInputABO = (LinearLayout)findViewById(R.id.layoutInputABO);

        //웹뷰 초기화

        webView = (WebView)findViewById(jalveno.assesment.R.id.webView);
        WebSettings s = webView.getSettings();
        // JavaScript must be on for the page to reach the "InBody" bridge registered below.
        s.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            // The loading dialog closes 300 ms after each page load finishes, not at the moment
            // the load ends.
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadingDialogClose();
                    }
                }, 300); //0.3초
            }
        });

        // Page script reaches callAndroid through the name "InBody".
        webView.addJavascriptInterface(new AndroidBridge(), "InBody");
    }

    /**
     * Android calls JavascriptInterface methods off the UI thread, so callAndroid posts all view
     * changes through runOnUiThread.
     */
    private class AndroidBridge {
        @JavascriptInterface
        public void callAndroid(final String result){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                    layoutInputABO.setVisibility(View.VISIBLE);

                    // Checks run in order on substrings. "close" only restores the input layout.
                    // For "success:1234567" the prefix is removed to give "1234567", which fills
                    // the field and swaps in the OK button. For "fail:<text>" the remaining text
                    // is toasted.
                    if(result.contains("close")){

                    }else if(result.contains("success")){
                        String adaNo = result.replace("success:" , "");
                        etAboNo.setText(adaNo);
                        btnEdit.setVisibility(View.GONE);
                        btnAboOk.setVisibility(View.VISIBLE);
                    }else if(result.contains("fail")){
                        String message = result.replace("fail:" , "");
                        Toast.makeText(mContext, message , Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Unlike btnInputABO, this loads the authentication page even when a number is already shown,
     * which lets an existing number be replaced. It also records an engagement event first.
     */
    private void checkABO(){
        AppTracking.engage(mActivity,"编辑ABO","点击事件","设置","点击","编辑","编辑ABO");
        ChallengeStateVO UserChallengeState = BodykeyChallengeApp.MainData.getChallengeState();
        if( UserChallengeState.getCityChallengeState().equals("IN") ||
                UserChallengeState.getCityChallengeState().equals("JOIN") ||
                UserChallengeState.getTeamChallengeState().equals("IN") ||
                UserChallengeState.getTeamChallengeState().equals("JOIN")){
            openAlertPopup(mContext.getString(jalveno.base.R.string.settings_1),mContext.getString(jalveno.base.R.string.settings_2));
        }else {
            layoutInputABO.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String url = BaseConst.URL_HOST + "/BravimexCHINA/AcclAUTH.aspx";
            webView.loadUrl(url);
        }
    }

    /**
     * With no saved number, the screen keeps its layout defaults, including the visible password
     * row.
     */
    private void init() {
        String aboNO = BodykeyChallengeApp.MainData.getUserInfo().getABONo();

        if (!TextUtils.isEmpty(aboNO)) {
            etAboNo.setText(aboNO);
            etAboNo.setEnabled(false);
            btnAboOk.setVisibility(View.GONE);
            btnEdit.setVisibility(View.VISIBLE);
            ll_pw.setVisibility(View.GONE);
        }
    }

    //Button Ok
    public void onClickOk(View v) {

        // Only an all-blank field is rejected here; it shows the msgcode25 notice and sends
        // nothing.
        if (etAboNo.getText().toString().trim().isEmpty()) {
            tvAboNoNotice.setVisibility(View.VISIBLE);
            tvAboNoNotice.setText(jalveno.bodykey.R.string.error_code_msgcode25);
            return;
        }

        // The untrimmed text is sent as typed; the in-memory user info is updated only once the
        // server confirms the save.
        requestModifyProfile();
    }

    /**
     * Validates the trimmed number and password with the validation endpoint. When the result is
     * "true" or "1", it goes on to requestModifyProfile.
     */
    @SuppressLint("HandlerLeak")
    private void requestCheckABONo() {
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jobject = new JSONObject();

        String AdaNo = etAboNo.getText().toString().trim();
        String AdaPwd = etAboNoPwd.getText().toString().trim();

        // Each early return closes the loading dialog opened above, so the dialog does not stay on
        // screen.
        if (AdaNo.isEmpty()) {
            CommonFc.loadingDialogClose();
            etAboNo.setText("");
            etAboNo.requestFocus();
            tvAboNoNotice.setVisibility(View.VISIBLE);
            tvAboNoNotice.setText(jalveno.bodykey.R.string.error_code_msgcode25);
            return;

        } else if (AdaPwd.isEmpty()) {
            CommonFc.loadingDialogClose();
            etAboNo.setText("");
            etAboNo.requestFocus();
            tvAboNoPwdNotice.setVisibility(View.VISIBLE);
            tvAboNoPwdNotice.setText(jalveno.bodykey.R.string.error_code_msgcode26);
            return;
        }

        try {
            jobject.putOpt("AdaNo", AdaNo);
            jobject.putOpt("AdaPwd", AdaPwd);

            //set Country
            jobject.putOpt("Country", BodykeyChallengeApp.MainData.getUserInfo().getCountry());

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The Handler is created on the calling UI thread, so handleMessage can touch views;
        // msg.obj must be an InbodyResponseCode.
        Handler mhandler = new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode rescode = (InbodyResponseCode) msg.obj;

                if (rescode.isSuccess()) {
                    requestCheckABONoSuccess(rescode);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestCheckABONoSuccess(InbodyResponseCode rescode) {
                // The payload is JSON text with "Result" and "Msg". A missing key throws, and the
                // exception is only printed, so the user sees nothing.
                StringBuilder strb = (StringBuilder) rescode.getData();
                try {
                    JSONObject json = new JSONObject(strb.toString());
                    String result  = json.getString("Result");
                    String msgcode = json.getString("Msg");

                    if ("true".equals(result) || "1".equals(result)) {
                        requestModifyProfile();

                    } else {
                        // Only MSGCODE1 is mapped through CommonErrorCode; any other code shows
                        // the generic msgcode25 text.
                        if (msgcode.equals("MSGCODE1")) {
                            String errorMsg = CommonErrorCode.error(mContext, msgcode);

                            tvAboNoNotice.setText(errorMsg);
                            tvAboNoNotice.setVisibility(View.VISIBLE);

                        } else {
                            tvAboNoNotice.setVisibility(View.VISIBLE);
                            tvAboNoNotice.setText(jalveno.bodykey.R.string.error_code_msgcode25);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ClsMainUrl.JalveNo_ValidationADANo(mContext, mhandler, jobject);
    }

    /**
     * Builds the modify request with ModifyKind "ABO", the UID from preferences, the field text
     * and the phone number from the shared user info. The reply is handled on the UI thread
     * through the Handler.
     */
    private void requestModifyProfile() {
        CommonFc.loadingDialogOpen(mContext);
        ChallengeUserInfoVO userinfo = BodykeyChallengeApp.MainData.getUserInfo();
        JSONObject jobject = new JSONObject();
        String aboNO = etAboNo.getText().toString();
        String memberKey = etAboNoPwd.getText().toString();

        try {
            jobject.putOpt("ModifyKind", "ABO");
            jobject.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            jobject.putOpt("ABONo", aboNO);
            jobject.putOpt("TelHp",userinfo.getTelHp());

        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler mhandler = new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    ModifyProfileSuccess(responseCode);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };

        ClsMainUrl.ModifyProfile(mContext, mhandler, jobject);

    }

    /**
     * The reply must contain IsSuccess, Data and ErrorMsg, or getString throws and nothing
     * changes. For example, IsSuccess "1" stores the field text and finishes, while "false" shows
     * ErrorMsg in a popup.
     */
    private void ModifyProfileSuccess(InbodyResponseCode responseCode) {
        StringBuilder strb = (StringBuilder) responseCode.getData();
        try {
            JSONObject json = new JSONObject(strb.toString());
            String isSuccess  = json.getString("IsSuccess");
            json.getString("Data");
            String errorMsg   = json.getString("ErrorMsg");
            if ("true".equals(isSuccess) || "1".equals(isSuccess)) {
                // The local copy changes only after the server accepts the change, so a failure
                // leaves the old number in MainData.
                BodykeyChallengeApp.MainData.getUserInfo().setABONo(etAboNo.getText().toString());
                finish();
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextWatcher twCheck = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String no = etAboNo.getText().toString().trim();
            String pwd = etAboNoPwd.getText().toString().trim();

            if (!no.isEmpty() && !pwd.isEmpty()) {
                btnAboOk.setEnabled(true);
            } else {
                btnAboOk.setEnabled(true);
            }

            // Any edit hides both notices, so an error from an earlier attempt does not stay on
            // screen.
            tvAboNoNotice.setVisibility(View.GONE);
            tvAboNoPwdNotice.setVisibility(View.GONE);
        }
    };
}
