/*
 * Third tutorial screen, with one page. Its back button follows the same FROM == "SETTING" rule as
 * the earlier steps. The background comes from the stored device type, and the watch preference or
 * watch type overrides it. Previous reopens step 2 on its second page, skip opens step 4, and both
 * finish this screen and pass FROM on.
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
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class TutorialStep3 extends BaseActivity {
    private String fromStr = "";
    private TextView tv_prev1, tv_next1;
    private ImageView btn_back;
    private ImageView iv_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonFc.log(getClass());
        setContentView(R.layout.tutorial_step3);

        Intent in = getIntent();
        fromStr = in.getStringExtra("FROM");

        setTitle();

        tv_prev1 = (TextView)findViewById(R.id.tv_prev1);
        tv_next1 = (TextView)findViewById(R.id.tv_next1);

        iv_background = (ImageView)findViewById(R.id.iv_background);

        tv_prev1.setText(Html.fromHtml("<u>" + getString(jalveno.base.R.string.common_previous) + "</u>"));
        tv_next1.setText(Html.fromHtml("<u>" + getString(jalveno.base.R.string.common_skip) + "</u>"));

        btn_back = (ImageView)findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(fromStr==null || fromStr.equals("") ||  !"SETTING".equals(fromStr)){
            btn_back.setVisibility(View.GONE);
        }


        // Order matters: the watch check below runs second, so it wins when both checks match.
        String inType = NemoPreferManager.getInBodyType(getBaseContext());
        if("InBodyBand".equals(inType) || "".equals(inType) || inType == null ){

            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_4);
        }

        if (NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(inType)) {
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_4_watch);
        }

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }


    public void onClickGoal(View v){
    }



    /**
     * The OPTION extra makes step 2 open on its second page, the one just before this screen,
     * instead of its first.
     */
    public void onClickPrevious(View v){
        Intent in = new Intent(TutorialStep3.this, TutorialStep2.class);
        in.putExtra("FROM", fromStr);
        in.putExtra("OPTION", "2");
        startActivity(in);
        finish();
    }

    /**
     * Moves forward to step 4, keeping FROM so the back button rule still applies there.
     */
    public void onClickSkip(View v){
        Intent in = new Intent(TutorialStep3.this, TutorialStep4.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
        finish();
    }



}
