/*
 * Edits the email in the shared user info. The field is prefilled from
 * BodykeyChallengeApp.MainData. The trimmed, non-empty value goes to Profile.requestModifyProfile
 * with kind "EMAIL" and key "Email", and the Runnable passed to it updates MainData and finishes.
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

public class Email extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_email);
        setTitle();
        // define must come before init, which fills the field define looks up.
        define();
        init();
    }

    private EditText etEmail;

    private void define() {
        etEmail = (EditText) findViewById(R.id.etEmail);
    }

    private void init() {
        etEmail.setText(BodykeyChallengeApp.MainData.getUserInfo().getEmail());
    }

    public void onClickSave(View view) {
        final String value = etEmail.getText().toString().trim();
        // An input of only spaces counts as empty, so no request is made.
        if (value.isEmpty()) {
            etEmail.requestFocus();
            return;
        }
        Profile.requestModifyProfile(this, "EMAIL", "Email", value, new Runnable() {
            @Override
            public void run() {
                // Writes the trimmed value that was sent, not the raw field text.
                BodykeyChallengeApp.MainData.getUserInfo().setEmail(value);
                finish();
            }
        });
    }
}
