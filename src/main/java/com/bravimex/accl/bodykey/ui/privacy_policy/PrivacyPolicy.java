/*
 * Shows either the user policy or the privacy service page in a WebView, chosen by the
 * INTENT_KEY_IS_USER_POLICY extra, with a matching header title. Pages can call back through a
 * JavaScript object named InBody, and a GoPrivacy message opens another instance of this screen on
 * the privacy page. The system back key is ignored, leaving the header back button as the way out.
 */
package com.bravimex.accl.bodykey.ui.privacy_policy;

import jalveno.base.network.ServerAddress;
import jalveno.base.common.CommonFc;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PrivacyPolicy extends BaseActivity {
    public static final String INTENT_KEY_IS_USER_POLICY = "INTENT_KEY_IS_USER_POLICY";

    WebView webView;
    /**
     * Only the exact string true selects the user policy; any other value, or a missing extra,
     * selects the privacy service page.
     */
    String m_strIsUserPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_policy);
        initLayout();
        initialize();
    }
    /**
     * Depends on initLayout having set webView and m_strIsUserPolicy, hence the call order in
     * onCreate.
     */
    private void initialize() {
        if ("true".equals(m_strIsUserPolicy)) {
            webView.loadUrl(ServerAddress.of("https://policy-host.example") + "/html/App_Cn/user_policy.html");

        } else {
            webView.loadUrl(ServerAddress.of("https://policy-host.example") + "/html/app_cn/privacy_service.html");

        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initLayout() {
        m_strIsUserPolicy = getIntent().getStringExtra(INTENT_KEY_IS_USER_POLICY);
        TextView tvTitle = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        if ("true".equals(m_strIsUserPolicy)) {
            tvTitle.setText(jalveno.base.R.string.privacy_policy_3);

        } else {
            tvTitle.setText(jalveno.base.R.string.bodykeychallengeapp_main_ui_privacypolicy_title);
        }

        findViewById(jalveno.base.R.id.btn_common_ui_header_back).setOnClickListener(v -> {
            finish();
        });

        webView = (WebView) findViewById(jalveno.assesment.R.id.webView);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidBridge(), "InBody");
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Closes the shared loading dialog 300 ms after each page finishes loading.
                new Handler().postDelayed(() -> CommonFc.loadingDialogClose(), 300);

            }
        });
    }

    private class AndroidBridge {

        /**
         * Called from page JavaScript on the WebView's bridge thread. The argument is matched by
         * substring, so any text containing GoPrivacy triggers it.
         */
        @JavascriptInterface
        public void callAndroid(final String arg) {
            if (arg.contains("GoPrivacy")) {
                goPrivacyPolicy();
            }
        }
    }
    private void goPrivacyPolicy() {
        AppTracking.engage(mActivity, "隐私政策链接", "点击事件", "登录注册", "点击",
                "隐私政策链接", "政策提示 (更新)");
        Intent intent = new Intent(mContext, PrivacyPolicy.class);
        intent.putExtra(INTENT_KEY_IS_USER_POLICY, "false");
        mContext.startActivity(intent);
    }
    /**
     * Left empty so the system back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }
}
