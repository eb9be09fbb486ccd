/*
 * Shows a title-less level-up activity whose subtitle is an HTML-formatted resource string, closed
 * by its OK handler with a custom exit animation.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PopupLevelUpActivity extends BaseActivity {

    private TextView tvSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFc.SetResources(this);
        setContentView(R.layout.popup_level_up_activity);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        // Html.fromHtml turns markup in the resource into styled text before it is displayed.
        tvSub.setText(Html.fromHtml(getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_level_up_sub)));
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding the transition right after finish replaces the default closing animation for
        // this activity.
        overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
    }

    /**
     * It takes a single View parameter, the signature used by layout onClick handlers.
     */
    public void onClickOk(View view) {
        finish();
    }
}
