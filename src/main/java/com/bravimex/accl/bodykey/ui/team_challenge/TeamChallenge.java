/*
 * Hosts one team challenge's detail: onCreate inflates the layout, sets the header title and back
 * button, then places a MainDashChallengeCNFragment built from the CHALLENGE_ID intent extra into
 * the layoutFragment container.
 */
package com.bravimex.accl.bodykey.ui.team_challenge;

import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.maindash.MainDashChallengeCNFragment;

public class TeamChallenge extends BaseActivity {

    MainDashChallengeCNFragment fragmentTeamChallenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_team);

        initLayout();

        // initialize must follow setContentView, since the replace transaction needs the
        // layoutFragment container from the inflated layout; an absent CHALLENGE_ID extra reaches
        // the fragment as null.
        initialize();
    }

    /**
     * 初始化化变量和控件
     */
    private void initialize() {
        // 创建Fragment
        fragmentTeamChallenge = MainDashChallengeCNFragment.newInstance(getIntent().getStringExtra("CHALLENGE_ID"));

        //将Fragment添加到Activity
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutFragment, fragmentTeamChallenge)
                .commit();
    }

    private void initLayout() {
        ((TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title)).setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge);
        ImageView btn_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        // Back only closes this activity and returns to whichever screen started it, such as the
        // team challenge list.
        btn_header_back.setOnClickListener(v->{
            finish();
        });
    }

}
