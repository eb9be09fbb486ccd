/*
 * Shows the last part of a tutorial as three panels in one screen, only one visible at a time,
 * with links back to TutorialStep4 and forward to TutorialStep6. It opens on the middle panel,
 * which moves itself on to the third panel after three seconds unless the user picks another panel
 * first. The "FROM" extra received on start is passed to whichever tutorial screen comes next.
 * Only the value "SETTING" keeps the back button, and the background images follow the stored
 * InBody device type.
 */
package com.bravimex.accl.bodykey.ui.tutorial;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class TutorialStep5 extends BaseActivity {

    private ImageView btn_back, iv_background, iv_background2, iv_background3;
    private RelativeLayout layoutStep1, layoutStep2, layoutStep3;
    private TextView tv_prev1, tv_next1,tv_prev2,tv_next2,tv_prev3, tv_finish3;
    private String fromStr = "";
    /**
     * Kept so currentStep can cancel a pending timed move from panel 2 to panel 3 before showing
     * another panel.
     */
    private Handler stepHandler;

    /**
     * 페이지 시작
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonFc.log(this.getClass());

        setContentView(R.layout.tutorial_step5);
        setTitle();

        // Must run before currentStep, which reads the three panel fields and would throw on null
        // otherwise.
        setLayout();

        fromStr = getIntent().getStringExtra("FROM");

        currentStep(2);

        tv_prev1 = (TextView) findViewById(R.id.tv_prev1);
        tv_next1 = (TextView) findViewById(R.id.tv_next1);
        tv_prev2 = (TextView) findViewById(R.id.tv_prev2);
        tv_next2 = (TextView) findViewById(R.id.tv_next2);
        tv_prev3 = (TextView) findViewById(R.id.tv_prev3);
        tv_finish3 = (TextView) findViewById(R.id.tv_finish3);

        tv_prev1.setText(Html.fromHtml( "<u>" + getString(jalveno.base.R.string.common_previous) + "</u>" ));
        tv_next1.setText(Html.fromHtml( "<u>" + getString(jalveno.base.R.string.common_skip) + "</u>" ));
        tv_prev2.setText(Html.fromHtml( "<u>" + getString(jalveno.base.R.string.common_previous) + "</u>" ));
        tv_next2.setText(Html.fromHtml( "<u>" + getString(jalveno.base.R.string.common_finish) + "</u>" ));
        tv_prev3.setText(Html.fromHtml( "<u>" + getString(jalveno.base.R.string.common_previous) + "</u>" ));
        tv_finish3.setText(Html.fromHtml( "<u>" + getString(jalveno.base.R.string.common_finish) + "</u>" ));

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Taken together this hides the back button for every value except exactly "SETTING",
        // including a missing extra.
        if (fromStr == null || fromStr.equals("") || !"SETTING".equals(fromStr)) {
            btn_back.setVisibility(View.GONE);
        }

        iv_background = (ImageView) findViewById(R.id.iv_background);
        iv_background2 = (ImageView) findViewById(R.id.iv_background2);
        iv_background3 = (ImageView) findViewById(R.id.iv_background3);

        // inbody type에 따라 이미지 설정
        String mActType = NemoPreferManager.getInBodyType(getBaseContext());
        // Band, empty or missing types get the band images; putting "".equals before the null test
        // still works because equals on a literal accepts null.
        if("InBodyBand".equals(mActType) || "".equals(mActType) || mActType == null) {
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_6);
            iv_background2.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_7);
            iv_background3.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_8);
        }
        // This is not an else, and it runs after the band block, so the watch images replace the
        // band ones whenever the watch UI flag is set. For example, type "InBodyBand" with the
        // flag on ends with the watch images. A type matching neither test with the flag off gets
        // no background from here.
        if(NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(mActType)) {
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_6_watch);
            iv_background2.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_7_w);
            iv_background3.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_8_w);
        }

        try {

            // The screen name is the class simple name, here "TutorialStep5"; a failure is only
            // logged, so the screen still opens.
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
        layoutStep2 = (RelativeLayout) findViewById(R.id.layoutStep2);
        layoutStep3 = (RelativeLayout) findViewById(R.id.layoutStep3);
    }


    // =========================================================================
    // Buttons Click
    // =========================================================================

    /** 이전버튼 클릭 */
    public void onClickPrevious(View v) {

        // FROM is forwarded so the previous step sees the same entry path, and finish() closes
        // this screen instead of leaving it under the new one.
        Intent intent = new Intent(this, TutorialStep4.class);
        intent.putExtra("FROM", fromStr);
        startActivity(intent);
        finish();

    }

    /** 다음버튼 클릭 */
    public void onClickGoStep1(View v) {
        currentStep(1);
    }

    /** 다음버튼 클릭 */
    public void onClickGoStep2(View v) {
        currentStep(2);
    }

    /** 다음버튼 클릭 */
    public void onClickGoStep3(View v) {
        currentStep(3);
    }

    /** 완료버튼 클릭 */
    public void onClickFinish(View v) {
        // Same forwarding and closing as onClickPrevious, but toward TutorialStep6.
        Intent intent = new Intent(this, TutorialStep6.class);
        intent.putExtra("FROM", fromStr);
        startActivity(intent);
        finish();
    }

    // =========================================================================
    // etc
    // =========================================================================

    private void currentStep(int step) {
        // Every call hides all three panels first, so afterwards exactly one is visible for steps
        // 1 to 3 and none for any other value.
        layoutStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.GONE);
        // Cancels a queued timed move. For example, tapping to panel 1 one second after opening
        // removes the message, so the screen does not jump to panel 3 two seconds later.
        if (stepHandler != null) {
            stepHandler.removeCallbacksAndMessages(null);
        }

        switch (step) {
            case 1:
                layoutStep1.setVisibility(View.VISIBLE);
                break;
            case 2:
                layoutStep2.setVisibility(View.VISIBLE);
                // 3초 후 다음 단계로 자동 이동
                stepHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        currentStep(3);
                    }
                };
                stepHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case 3:
                layoutStep3.setVisibility(View.VISIBLE);
                break;
            default:

                break;

        }

    }

}
