/*
 * Second tutorial screen, which holds two pages in one layout. The OPTION extra picks the page:
 * any non-null value opens page 2 (step 3's previous button sends one), and a missing extra opens
 * page 1. The background image follows the stored device type and the watch UI preference. Two
 * connect buttons open equipment setup screens flagged as coming from the tutorial. Previous and
 * skip move to steps 1 and 3, finish this screen and pass FROM on. Unlike step 1, this screen does
 * not override the system back key.
 */
package com.bravimex.accl.bodykey.ui.tutorial;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.inbodyband.settings.DeviceConnectActivity;
import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1Activity;
import com.bravimex.accl.bodykey2019.R;

public class TutorialStep2 extends BaseActivity {
    private String fromStr = "";
    private RelativeLayout layoutStep1, layoutStep2;
    private TextView tv_prev1, tv_next1, tv_prev2, tv_next2;
    private ImageView btn_back;
    private ImageView iv_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonFc.log(getClass());
        setContentView(R.layout.tutorial_step2);

        Intent in = getIntent();
        fromStr = in.getStringExtra("FROM");

        setTitle();

        layoutStep1 = (RelativeLayout)findViewById(R.id.layoutStep1);
        layoutStep2 = (RelativeLayout)findViewById(R.id.layoutStep2);

        btn_back = (ImageView)findViewById(R.id.btn_back);
        tv_prev1 = (TextView)findViewById(R.id.tv_prev1);
        tv_next1 = (TextView)findViewById(R.id.tv_next1);
        tv_prev2 = (TextView)findViewById(R.id.tv_prev2);
        tv_next2 = (TextView)findViewById(R.id.tv_next2);

        iv_background = (ImageView)findViewById(R.id.iv_background);

        // Underlines the previous and skip labels on both pages by wrapping the resource text in u
        // tags.
        tv_prev1.setText(Html.fromHtml("<u>" + getString(jalveno.base.R.string.common_previous) + "</u>"));
        tv_next1.setText(Html.fromHtml("<u>" + getString(jalveno.base.R.string.common_skip) + "</u>"));
        tv_prev2.setText(Html.fromHtml("<u>" + getString(jalveno.base.R.string.common_previous) + "</u>"));
        tv_next2.setText(Html.fromHtml("<u>" + getString(jalveno.base.R.string.common_skip) + "</u>"));

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The back button shows only when FROM is "SETTING", as in step 1.
        if(fromStr==null || fromStr.equals("") ||  !"SETTING".equals(fromStr)){
            btn_back.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        String option = intent.getStringExtra("OPTION");
        // Only the presence of OPTION is checked; its value is ignored.
        if(option != null)
            currentStep(2);
        else
            currentStep(1);

        String inType = NemoPreferManager.getInBodyType(getBaseContext());
        // An empty, null or band type gets the plain background.
        if("InBodyBand".equals(inType) || "".equals(inType) || inType == null ){
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_2);
        }

        // This check runs second, so the watch preference or watch type overrides the background
        // set above. A type matching neither check keeps the layout's own background.
        if (NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(inType)) {
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_2_watch);
        }

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }


    /**
     * This screen is not finished, so returning from setup lands back here. The same holds for
     * onClickConnect2.
     */
    public void onClickConnect(View v){
        Intent in = new Intent(TutorialStep2.this, SettingsEquipmentStep1Activity.class);
        in.putExtra("BFROMTUTORIAL", true);
        in.putExtra("add", false);
        in.putExtra("equip", 3);
        startActivity(in);
    }

    public void onClickConnect2(View v){
        Intent in = new Intent(TutorialStep2.this, DeviceConnectActivity.class);
        in.putExtra("BFROMTUTORIAL", true);
        in.putExtra("add", false);
        in.putExtra("equip", 6);
        startActivity(in);
    }

    public void onClickPrevious(View v){
        Intent in = new Intent(TutorialStep2.this, TutorialStep1.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
        finish();
    }

    public void onClickSkip(View v){
        Intent in = new Intent(TutorialStep2.this, TutorialStep3.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
        finish();
    }

    public void onClickGoStep1(View v){
        currentStep(1);
    }

    public void onClickGoStep2(View v){
         currentStep(2);
    }

    /**
     * Both pages are hidden first, so exactly one shows for 1 or 2. Any other value leaves both
     * hidden.
     */
    private void currentStep(int p_step){
        layoutStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.GONE);

        switch (p_step) {
            case 1:	layoutStep1.setVisibility(View.VISIBLE);	break;
            case 2:	layoutStep2.setVisibility(View.VISIBLE);	break;
        }
    }
}
