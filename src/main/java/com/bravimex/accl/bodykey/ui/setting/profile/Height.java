/*
 * Edits the height. The field is prefilled from the shared user info and saved through
 * Profile.requestModifyProfile with kind "HEIGHT" and key "Height". The Runnable passed to it
 * writes the value both to BodykeyChallengeApp.MainData and to preferences through
 * NemoPreferManager, then finishes.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;

public class Height extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_height);
        setTitle();
        define();
        // init depends on the field define looks up.
        init();
    }

    private EditText etHeight;

    private void define() {
        etHeight = (EditText) findViewById(R.id.etHeight);
    }

    private void init() {
        etHeight.setText(BodykeyChallengeApp.MainData.getUserInfo().getHeight());
    }

    public void onClickSave(View view) {
        final String value = etHeight.getText().toString().trim();
        // A blank entry keeps the screen open with focus on the field.
        if (value.isEmpty()) {
            etHeight.requestFocus();
            return;
        }
        Profile.requestModifyProfile(this, "HEIGHT", "Height", value, new Runnable() {
            @Override
            public void run() {
                BodykeyChallengeApp.MainData.getUserInfo().setHeight(value);
                // The height is also kept in preferences, so both copies hold the same trimmed
                // string.
                NemoPreferManager.setMyHeight(Height.this, value);
                finish();
            }
        });
    }
}
