/*
 * Asks for consent to the privacy policy, showing an intro page in a WebView with agree, disagree
 * and policy buttons. Agreeing stores two consent flags through NemoPreferManager and returns
 * RESULT_OK to the caller; disagreeing closes the task's activities. Links in the page and the
 * policy button open PrivacyPolicy through goPrivacyPolicy. The header back button is hidden and
 * the system back key is ignored, so the user has to choose.
 */
package com.bravimex.accl.bodykey.ui.privacy_policy;

import jalveno.base.network.ServerAddress;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PrivacyPolicyAgree extends BaseActivity {
    /**
     * Request code for callers that start this screen for a result; agreement is reported as
     * RESULT_OK.
     */
    public static final int REQUEST_CODE = 3433;
    private Button btnPrivacyPolicy;
    private Button btnDisagree;
    private Button btnAgree;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_policy_agree);
        AppTracking.track(mContext, "政策提示 (更新)", "页面浏览", "登录注册", "政策提示 (更新)");
        initLayout();
        initialize();
    }


    private void initialize() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initLayout() {
        //setTitle
        TextView tvTitle = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
            tvTitle.setText(jalveno.base.R.string.bodykeychallengeapp_main_ui_privacypolicy_title);


            //btn_common_ui_header_back
        findViewById(jalveno.base.R.id.btn_common_ui_header_back).setOnClickListener(v -> {
            finish();
        });
        // Hidden right after its listener is set, so the header back button cannot be used to
        // leave the screen.
        findViewById(jalveno.base.R.id.btn_common_ui_header_back).setVisibility(View.GONE);


        btnPrivacyPolicy = (Button)findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(v -> {
            goPrivacyPolicy(true);
        });

        btnDisagree = (Button)findViewById(R.id.btnDisagree);
        btnDisagree.setOnClickListener(v -> {
            AppTracking.engage(mActivity, "拒绝隐私策略", "点击事件", "登录注册", "点击",
                    "拒绝", "拒绝隐私策略");
            // Ends this activity and the ones below it with the same affinity, so declining leaves
            // the app's task.
            finishAffinity();
        });

        btnAgree = (Button)findViewById(R.id.btnAgree);
        btnAgree.setOnClickListener(v -> {
            AppTracking.engage(mActivity, "同意隐私策略", "点击事件", "登录注册", "点击",
                    "同意", "同意隐私策略");
            // Both the agreed flag and the send flag are stored before the result is returned.
            NemoPreferManager.setAgreePrivacyPolicy(mContext, true);
            NemoPreferManager.setSendAgreePrivacyPolicy(mContext, true);

            setResult(RESULT_OK);
            finish();
        });

        webView = (WebView) findViewById(jalveno.assesment.R.id.webView);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidBridge(), "InBody");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                new Handler().postDelayed(CommonFc::loadingDialogClose, 300);

            }
        });
        // onPageFinished closes this dialog 300 ms after the page loads. The load itself is posted
        // to the WebView's message queue.
        CommonFc.loadingDialogOpen(mContext);
        webView.post(() -> webView.loadUrl(ServerAddress.of("https://policy-host.example") + "/Html/App_Cn/privacy_service_intro.html"));
    }

    private class AndroidBridge {

        @JavascriptInterface
        public void callAndroid(final String arg) {
            // GoPrivacy is tested first, so text that contains both markers opens the privacy
            // policy.
            if (arg.contains("GoPrivacy")) {
                goPrivacyPolicy(true);
            }
            else if(arg.contains("GoUserPolicy")){
                goPrivacyPolicy(false);

            }

        }
    }
    // true opens the privacy policy, false the user policy
    private void goPrivacyPolicy(boolean prv) {
        AppTracking.engage(mActivity, "隐私政策链接", "点击事件", "登录注册", "点击",
                "隐私政策链接", "政策提示 (更新)");

        Intent intent = new Intent(mContext, PrivacyPolicy.class);
        // Brings an existing PrivacyPolicy in the task to the front instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The extra is the opposite of prv because PrivacyPolicy reads true as the user policy.
        if(prv)
        {
            intent.putExtra(PrivacyPolicy.INTENT_KEY_IS_USER_POLICY, "false");

        }else
        {
            intent.putExtra(PrivacyPolicy.INTENT_KEY_IS_USER_POLICY, "true");

        }
        mContext.startActivity(intent);
    }
    /**
     * Left empty so the system back key cannot dismiss the consent screen.
     */
    @Override
    public void onBackPressed() {
    }
}
