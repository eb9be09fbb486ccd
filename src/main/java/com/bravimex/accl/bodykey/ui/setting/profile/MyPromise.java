/*
 * Edits the user's promise text: the field is prefilled from the shared user info, and saving
 * sends the trimmed text through Profile.requestModifyProfile with kind PROMISE and key Promise.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;

public class MyPromise extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_my_promise);
        setTitle();
        // define must run before init, because init writes into etPromise.
        define();
        init();
    }

    private EditText etPromise;

    private void define() {
        etPromise = (EditText) findViewById(R.id.etPromise);
    }

    private void init() {
        etPromise.setText(BodykeyChallengeApp.MainData.getUserInfo().getPromise());
    }

    public void onClickSave(View view) {
        final String value = etPromise.getText().toString().trim();
        // Blank or all-space input is not sent; focus returns to the field instead.
        if (value.isEmpty()) {
            etPromise.requestFocus();
            return;
        }
        // The Runnable handed to the request copies the saved value into user info and closes the
        // screen.
        Profile.requestModifyProfile(this, "PROMISE", "Promise", value, new Runnable() {
            @Override
            public void run() {
                BodykeyChallengeApp.MainData.getUserInfo().setPromise(value);
                finish();
            }
        });
    }


}
