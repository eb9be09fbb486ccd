/*
 * Shows a title-less activity with a fixed cheer-up message, closed by its OK handler with a
 * custom exit animation.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PopupCheerUpActivity extends BaseActivity {
    private TextView tvSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFc.SetResources(this);
        setContentView(R.layout.popup_cheer_up_activity);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        tvSub.setText(getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_cheer_up_sub));
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden right after finish so that the closing activity uses these
        // animations instead of the default ones.
        overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
    }

    /**
     * It takes a single View parameter, the signature the framework requires for a handler named
     * in a layout onClick attribute.
     */
    public void onClickOk(View view) {
        finish();
    }
}
