/*
 * Fourth tutorial screen, set up the same way as step 3: underlined previous and skip labels, a
 * back button shown only for FROM "SETTING", and a background chosen by device type with the watch
 * override applied last. The goal button opens Goal flagged as coming from the tutorial and keeps
 * this screen open, so returning lands here. Previous goes to step 3 and skip goes to
 * TutorialStep5. Both finish this screen and pass FROM on.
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

import com.bravimex.accl.bodykey.ui.setting.Goal;
import com.bravimex.accl.bodykey2019.R;

public class TutorialStep4 extends BaseActivity {
    private String fromStr = "";
    private TextView tv_prev1, tv_next1;
    private ImageView btn_back;
    private ImageView iv_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonFc.log(getClass());
        setContentView(R.layout.tutorial_step4);

        Intent in = getIntent();
        fromStr = in.getStringExtra("FROM");

        setTitle();
        setLayout();

        tv_prev1 = (TextView)findViewById(R.id.tv_prev1);
        tv_next1 = (TextView)findViewById(R.id.tv_next1);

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

        iv_background = (ImageView)findViewById(R.id.iv_background);

        // An empty, null or band type gets the plain background. The watch check below runs
        // afterward and overrides it.
        String inType = NemoPreferManager.getInBodyType(getBaseContext());
        if("InBodyBand".equals(inType) || "".equals(inType) || inType == null ){
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_5);
        }

        if (NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(inType)) {
            iv_background.setBackgroundResource(jalveno.base.R.drawable.bg_tutorial_5_watch);
        }

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    public void onClickGoal(View v){

        // The extra is boolean true, unlike the string FROM used between tutorial steps. There is
        // no finish, so this screen stays beneath Goal.
        Intent in = new Intent(TutorialStep4.this, Goal.class);
        in.putExtra("FROMTUTORIAL", true);
        startActivity(in);

    }

    public void onClickPrevious(View v){
        // No OPTION extra is sent because step 3 has only one page.
        Intent in = new Intent(TutorialStep4.this, TutorialStep3.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
        finish();
    }

    public void onClickSkip(View v){
        Intent in = new Intent(TutorialStep4.this, TutorialStep5.class);
        in.putExtra("FROM", fromStr);
        startActivity(in);
        finish();
    }

    private void setLayout(){

    }


}
