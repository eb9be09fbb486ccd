/*
 * Shows a web page, whose URL comes from the launching intent, in a WebView with JavaScript
 * enabled. A loading dialog opens before the load starts and closes 300 ms after the page reports
 * it has finished. onCreate builds the views first, then starts the load, then sends page-view
 * tracking events. Tracking is sent for the team challenge and for the city challenge, but only
 * for those whose state is "IN". Each event is labelled with the week extra from the intent.
 */
package com.bravimex.accl.bodykey.ui.food_tip;

import jalveno.base.common.CommonFc;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class FoodTip extends BaseActivity{
    public static final String FOOD_TIP_URL = "FOOD_TIP_URL";
    public static final String FOOD_TIP_WEEK = "FOOD_TIP_WEEK";
    /**
     * Assigned in initLayout and read in initialize, so initLayout has to run before initialize.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_tip);
        // Order matters: initialize calls loadUrl on webView, which is only set inside initLayout.
        initLayout();
        initialize();

        // Page-view tracking for the challenges currently in progress
        try{
        // If MainData or its challenge state is null, the NullPointerException is caught below and
        // only printed, so a tracking failure never stops the page from showing.
        String teamChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getTeamChallengeState();
        String cityChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getCityChallengeState();
        // The team and city checks are independent, so both events are sent when both states are
        // "IN", and neither is sent when both are null.
        if(teamChallengeState != null && teamChallengeState.equals("IN")){
                AppTracking.track(mContext, "打卡推荐", "页面浏览", "挑战赛", getIntent().getStringExtra(FOOD_TIP_WEEK));
        }
            if( cityChallengeState  != null && cityChallengeState.equals("IN") ){
                AppTracking.track(mContext, "打卡推荐 (城市)", "页面浏览", "挑战赛", getIntent().getStringExtra(FOOD_TIP_WEEK));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void initialize () {
        CommonFc.loadingDialogOpen(mContext);
        String url = getIntent().getStringExtra(FOOD_TIP_URL);
        webView.loadUrl(url);
    }

    private void initLayout() {
        TextView tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(jalveno.base.R.string.attend_history_6);

        findViewById(jalveno.base.R.id.btn_common_ui_header_back).setOnClickListener(view -> finish());

        webView = (WebView) findViewById(jalveno.assesment.R.id.webView);
        WebSettings webViewSetting = webView.getSettings();
        webViewSetting.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The close is posted with a 300 ms delay rather than run directly, so the dialog
                // stays up briefly after the page reports it has finished.
                new Handler().postDelayed(() -> CommonFc.loadingDialogClose(), 300);
            }
        });
    }
}
