package com.bravimex.accl.bodykey.ui.easytraining.tutorial;

import android.app.Activity;
import android.os.Bundle;

import com.bravimex.accl.bodykey2019.R;

/**
 * The easy training tutorial, shown until the user has gone through it once.
 */
public class EasyTutorialStepActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_easy_tutorial_step);
    }
}
