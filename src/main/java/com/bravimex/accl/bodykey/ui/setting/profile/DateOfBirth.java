/*
 * Edits the birthday in the shared user info. init fills the field from
 * BodykeyChallengeApp.MainData. onClickSave sends the trimmed value through
 * Profile.requestModifyProfile with kind "BIRTHDAY" and key "BirthDay", and the Runnable passed to
 * it stores the value locally and closes the screen.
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

public class DateOfBirth extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_date_of_birth);
        // define must run before init because init writes into the field it looks up.
        setTitle();
        define();
        init();
    }

    private EditText etBirthDay;

    private void define() {
        etBirthDay = (EditText) findViewById(R.id.etBirthDay);
    }

    private void init() {
        etBirthDay.setText(BodykeyChallengeApp.MainData.getUserInfo().getBirthDay());
    }

    public void onClickSave(View view) {
        final String value = etBirthDay.getText().toString().trim();
        // A blank entry sends nothing and returns focus to the field.
        if (value.isEmpty()) {
            etBirthDay.requestFocus();
            return;
        }
        Profile.requestModifyProfile(this, "BIRTHDAY", "BirthDay", value, new Runnable() {
            @Override
            public void run() {
                // The Runnable stores the same trimmed value that was sent.
                BodykeyChallengeApp.MainData.getUserInfo().setBirthDay(value);
                finish();
            }
        });
    }
}
