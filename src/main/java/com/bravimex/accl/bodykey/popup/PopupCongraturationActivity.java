/*
 * Shows a title-less activity with a fixed congratulation message, closed by its OK handler with a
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

public class PopupCongraturationActivity extends BaseActivity {

    private TextView tvSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFc.SetResources(this);
        setContentView(R.layout.popup_congraturation_activity);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        // The resource is read here with no format arguments, unlike in the dialog versions.
        tvSub.setText(getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_congraturation_sub));
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding the transition right after finish replaces the default closing animation.
        overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
    }

    /**
     * It takes a single View parameter, the signature used by layout onClick handlers.
     */
    public void onClickOk(View view) {
        finish();
    }
}
