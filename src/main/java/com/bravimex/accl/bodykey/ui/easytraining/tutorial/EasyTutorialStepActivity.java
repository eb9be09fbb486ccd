package com.bravimex.accl.bodykey.ui.easytraining.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;

/**
 * The easy training tutorial, shown until the user has gone through it once: its pages one
 * after the other. After the last one the tutorial counts as seen ("Y") and the dashboard goes
 * on to easy training (DataShareUtils.COMMON_GO_TO_EASY_PAGE).
 */
public class EasyTutorialStepActivity extends Activity {
    private static final int[] PAGES = {R.string.easy_tutorial_step1, R.string.easy_tutorial_step2, R.string.easy_tutorial_step3};
    private int page;
    private TextView text;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_easy_tutorial_step);
        text = (TextView) findViewById(R.id.tv_easy_tutorial_text);
        next = (Button) findViewById(R.id.btn_easy_tutorial_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page < PAGES.length - 1) {
                    page++;
                    show();
                } else {
                    NemoPreferManager.setEasyTutorial(EasyTutorialStepActivity.this, "Y");
                    DataShareUtils.COMMON_GO_TO_EASY_PAGE = true;
                    finish();
                }
            }
        });
        show();
    }

    private void show() {
        text.setText(PAGES[page]);
        next.setText(page < PAGES.length - 1 ? R.string.easy_tutorial_next : R.string.easy_tutorial_start);
    }
}
