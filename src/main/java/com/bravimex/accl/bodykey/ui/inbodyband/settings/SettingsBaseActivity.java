/*
 * Base class for the equipment-setup screens: it passes messages from callMessage on to a
 * registered step-1 screen, and it sets the shared header title and back button depending on which
 * subclass is running.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.R;
import jalveno.base.displaylog.OnScreenLog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingsBaseActivity extends BodykeyBaseActivity {
    /**
     * When set, every message that reaches callMessage is forwarded to it.
     */
    public SettingsEquipmentStep1Activity EquipStep1;



    @Override
    public void callMessage(String msg) {
        // A "return" message first calls SetRetry with an empty string, and is then forwarded like
        // any other message.
        if ("return".equals(msg)) {

            SetRetry("");
        }

        if (EquipStep1 != null) {
            EquipStep1.callMessage(msg);
        }
    }

    public void setTitle() {

        // The title is chosen from the runtime class name, so renaming a subclass changes which
        // branch applies.
        String className = this.getClass().getSimpleName();
        OnScreenLog.log(null, "" + className);

        TextView tvTitle = (TextView) findViewById(R.id.tv_common_ui_header_title);
        if ("MainDashActivity".equals(className)) {
            tvTitle.setText(R.string.bodykeychallengeapp_challenge_ui_maindash_title);
            // Only this case returns early, leaving the back button without a click handler; other
            // names keep the layout's title and get a back button that finishes the screen.
            return;
        } else if ("SettingsEquipmentStep1Activity".equals(className)) {
            tvTitle.setText(R.string.settingsEquipmentInBodyDialBlueTooth);
        } else if ("SettingsEquipmentStep1WeightActivity".equals(className)) {
            tvTitle.setText(R.string.settingsEquipmentInBodyDialBlueTooth);
        }
        ImageView ivTitleBack = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        ivTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void sendActivityTrackEvent(String title) {
        super.sendActivityTrackEvent(title);
    }
}
