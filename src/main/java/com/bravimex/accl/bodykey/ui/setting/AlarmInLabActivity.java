/*
 * Prompts about InLab with two options, connecting now (selected at start) or a reminder in 10
 * minutes, and acts on OK. The title and connect label depend on the stored InBody type: Band,
 * empty or null get the general texts, Watch gets the _w variants, and any other type keeps the
 * layout's texts. On OK, the 10-minute choice dismisses notification 8 and reschedules through
 * AlarmSetManager with the request code. Otherwise MainDashActivity starts in a cleared task with
 * the same code.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseSetTitle;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey2019.R;

public class AlarmInLabActivity extends Activity {

    TextView tvTitle;
    private TextView btnAfter10Min;
    private TextView btnConnectInLab;
    /**
     * -1 when the launching intent omits nRequestCode. It is forwarded unchanged to
     * AlarmSetManager or MainDashActivity.
     */
    private int m_nRequestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFc.SetResources(this);
        setContentView(R.layout.alarm_inlab_activity);

        BaseSetTitle.setTitle(this);

        m_nRequestCode = getIntent().getIntExtra("nRequestCode", -1);

        tvTitle = (TextView) findViewById(jalveno.assesment.R.id.tvTitle);
        btnAfter10Min = (TextView) findViewById(R.id.btnAfter10Min);
        btnConnectInLab = (TextView) findViewById(R.id.btnConnectInLab);
        btnConnectInLab.setSelected(true);

        String bodyType = NemoPreferManager.getInBodyType(getBaseContext());

        // Each equals call is made on a literal, so a null type reaches the last test without
        // throwing.
        if ("InBodyBand".equals(bodyType) || "".equals(bodyType) || bodyType == null) {
            tvTitle.setText(jalveno.base.R.string.alarmInLabForget);
            btnConnectInLab.setText(jalveno.base.R.string.alarmInLabConnectNow);
        }

        if ("InBodyWatch".equals(bodyType)) {
            tvTitle.setText(jalveno.base.R.string.alarmInLabForget_w);
            btnConnectInLab.setText(jalveno.base.R.string.alarmInLabConnectNow_w);
        }

    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == jalveno.bodykey.R.id.btnClose) {
            finish();
        } else if (id == R.id.btnAfter10Min) {
            selectBtn(v);
        } else if (id == R.id.btnConnectInLab) {
            selectBtn(v);
        } else if (id == jalveno.bodykey.R.id.btnOk) {
            // Anything other than the 10-minute choice falls through to connecting.
            if (btnAfter10Min.isSelected()) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(8);
                AlarmSetManager.SetTimer(this, m_nRequestCode, 10);
                finish();


            } else {
                Intent intent = new Intent(this, MainDashActivity.class);
                intent.putExtra("nRequestCode", m_nRequestCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        }
    }

    /**
     * Clears both options before marking the clicked one, so exactly one of the two stays
     * selected.
     */
    private void selectBtn(View view) {
        btnAfter10Min.setSelected(false);
        btnConnectInLab.setSelected(false);
        view.setSelected(true);
    }
}
