/*
 * First tutorial screen, with a single page. It reads the FROM extra and passes it on to every
 * later step it opens. The on-screen back button and the system back key both work only when FROM
 * is "SETTING", so on other entries the user can only move forward. Next opens step 2 and finishes
 * this screen. Skip opens step 3 and leaves this screen in the stack.
 */
package com.bravimex.accl.bodykey.ui.tutorial;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.accl.bodykey2019.R;

public class TutorialStep1 extends BaseActivity {
    private String fromStr = "";
    private RelativeLayout layoutStep1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_step1);
        setTitle();

        Intent in = getIntent();
        fromStr = in.getStringExtra("FROM");

        layoutStep1    = (RelativeLayout)findViewById(R.id.layoutStep1);

        ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The button shows only for FROM equal to "SETTING"; a null, empty or other value hides
        // it.
        if(fromStr==null || fromStr.equals("") ||  !"SETTING".equals(fromStr)){
            btn_back.setVisibility(View.GONE);
        }

        currentStep(1);
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }

    }
    @Override
    public void onBackPressed() {
        // Any other FROM value swallows the back press, so this screen cannot be left that way.
        if("SETTING".equals(fromStr))
            super.onBackPressed();
    }


    public void onClickGoStep1(View v){
        currentStep(1);
    }

    /**
     * Hides the page and then shows the one asked for. Only 1 exists here, so any other value
     * leaves it hidden.
     */
    private void currentStep(int p_step){
        layoutStep1   .setVisibility(View.GONE);

        switch (p_step) {
            case 1:
                layoutStep1   .setVisibility(View.VISIBLE);	break;
        }
    }

    /**
     * This does not call finish, so going back from step 3 returns here.
     */
    public void onClickSkip(View v){
        Intent in = new Intent(TutorialStep1.this, TutorialStep3.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
    }

    public void onClickNextStep(View v){
        Intent in = new Intent(TutorialStep1.this, TutorialStep2.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
        finish();
    }
}
