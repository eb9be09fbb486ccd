/*
 * Shows a food-alarm setup prompt whose buttons reach onClick. btnClose just closes, and
 * btnDontUse stores SET as the food record count in NemoPreferManager before closing. The
 * overridden finish applies the closing animation on these exits.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseSetTitle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bravimex.accl.bodykey2019.R;

public class AlarmFoodSetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.food_set_alarm_activity);

        BaseSetTitle.setTitle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the custom closing animation replaces the default one.
        overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == jalveno.bodykey.R.id.btnClose) {
            finish();
        } else if (id == R.id.btnGoSetAlarm) {

        } else if (id == R.id.btnDontUse) {
            NemoPreferManager.setFoodRecordCount(this, "SET");
            finish();
        }
    }
}
