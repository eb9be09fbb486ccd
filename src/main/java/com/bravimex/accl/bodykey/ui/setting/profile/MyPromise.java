package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bravimex.accl.bodykey2019.R;

public class MyPromise extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_my_promise);
        setTitle();
        define();
        init();
    }

    private void define() {

    }

    private void init() {

    }


}
