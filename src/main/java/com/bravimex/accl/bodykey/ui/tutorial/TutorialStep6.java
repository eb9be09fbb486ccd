/*
 * Final tutorial screen: a tap area opens the tutorial video in YoutubeWebActivity, and the start
 * button reports completion to the server before leaving the tutorial. A successful reply whose
 * body also says IsSuccess true stores the tutorial flag as "true". It then goes to Setting when
 * the "FROM" extra was "SETTING", and to MainDashActivity otherwise. A failed request shows a
 * toast and a refused one shows the server's error message; both leave the user on this screen.
 */
package com.bravimex.accl.bodykey.ui.tutorial;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey2019.R;

import org.json.JSONObject;

public class TutorialStep6 extends BaseActivity {

    private RelativeLayout layoutStep1;
    private View clickArea;
    private String fromStr = "";

    /**
     * 페이지 시작
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonFc.log(this.getClass());

        setContentView(R.layout.tutorial_step6);

        fromStr = getIntent().getStringExtra("FROM");
        setTitle();

        setLayout();

        currentStep(1);

        try {

            String screenName = this.getClass().getSimpleName();
            sendActivityTrackEvent(screenName.trim());

        } catch ( Exception e ) {
            Log.d("", "Exception");
        }

    }

    // =========================================================================
    // Layout
    // =========================================================================

    private void setLayout() {
        layoutStep1 = (RelativeLayout) findViewById(R.id.layoutStep1);

        clickArea = findViewById(R.id.clickArea);

        // The URL comes from app-wide user info; if reading it throws, the trace is printed and no
        // video screen opens.
        clickArea.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View view) {

                // 튜토리얼 동영상 화면으로 이동
                try {

                    Intent intent = new Intent(TutorialStep6.this, YoutubeWebActivity.class);
                    intent.putExtra("url", BodykeyChallengeApp.MainData.getUserInfo().getTutorialURL());
                    startActivity(intent);

                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            }

        });
    }

    // =========================================================================
    // Buttons Click
    // =========================================================================

    /** 이전버튼 클릭 */
    public void onClickPrevious(View v) {
        finish();
    }

    /** 완료버튼 클릭 */
    public void onClickFinish(View v) {
        // currentStep only handles step 1, so step 2 just hides layoutStep1 and shows nothing in
        // its place.
        currentStep(2);
    }

    /** 시작버튼 클릭 */
    public void onClickStart(View v) {

        // 서버 호출 (튜토리얼 완료)
        requestCompleteTutorial();

    }

    // =========================================================================
    // etc
    // =========================================================================

    private void currentStep(int step) {
        // Hidden first, so any step other than 1 leaves the panel hidden.
        layoutStep1.setVisibility(View.GONE);

        switch (step) {
            case 1:
                layoutStep1.setVisibility(View.VISIBLE);
                break;

        }

    }

    @SuppressLint("HandlerLeak")
    private void requestCompleteTutorial() {


        // Closed again at the top of the reply handler, before the result is checked, so it closes
        // on both success and failure.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject reqJson = new JSONObject();
        try {
            // putOpt skips a null UID, so the request then goes out without it.
            reqJson.putOpt("UID", NemoPreferManager.getMyUID(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.CompleteTutorial(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                // The handler expects msg.obj to be an InbodyResponseCode; isSuccess decides
                // between parsing the body and the network-error toast.
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    CompleteTutorialSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, reqJson);

    }

    private void CompleteTutorialSuccess(InbodyResponseCode response) {

        // The response data is taken to be a StringBuilder holding the JSON text of the reply.
        StringBuilder dataStr = (StringBuilder)response.getData();

        try {

            JSONObject contextJson = new JSONObject(dataStr.toString());

            String resultStr = contextJson.getString("IsSuccess");
            // The Data value is discarded, but getString still throws when the key is missing.
            // That case, like a missing IsSuccess or ErrorMsg, ends in the catch with no
            // navigation and no message.
            contextJson.getString("Data");
            String errorMsg = contextJson.getString("ErrorMsg");

            // getString coerces values to text, so both a JSON boolean true and the string "true"
            // pass.
            if("true".equals(resultStr)){
                goMainDash();
            }else {
                CommonFc.CancelProgress();
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goMainDash() {

        // Stored before navigating, so the flag stays set even if starting the next screen throws.
        NemoPreferManager.setTutorial(mContext, "true");

        if ("SETTING".equals(fromStr)) {

            try {

                Intent intent = new Intent(this, Setting.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is
                // brought forward and the activities above it are closed; finish() also closes
                // this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            } catch ( Exception e ) {
                e.printStackTrace();
            }

        } else {

            try {

                Intent intent = new Intent(this, MainDashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            } catch ( Exception e ) {
                e.printStackTrace();
            }

        }

    }

}
