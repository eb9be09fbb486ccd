/*
 * Reminds the user how many days passed between the last InLab connection and the reminder time.
 * Both values are read as strings from NemoPreferManager and converted by CommonFc. Every shown
 * text passes through CommonFc.replaceEquip, and the title also gets #DAY# replaced with the day
 * count. Connect now starts MainDashActivity in a cleared task with the request code, and the
 * other buttons close the screen, btnRemindTomorrow after calling resetAlarm with 1.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseSetTitle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey2019.R;

import java.util.Calendar;

public class AlarmInLabRemindActivity extends Activity {

    TextView tvTitle;
    private TextView tvMessage;
    private Button btnConnectInLab;
    /**
     * -1 when the launching intent omits nRequestCode. It is only forwarded to MainDashActivity.
     */
    private int m_nRequestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFc.SetResources(this);
        setContentView(R.layout.alarm_inlab_remind_activity);
        BaseSetTitle.setTitle(this);
        m_nRequestCode = getIntent().getIntExtra("nRequestCode", -1);
        // initialize must run before tvTitle is used below.
        initialize();
        String lastFullDT = NemoPreferManager.getInLabLastConnectionDateTime(this);
        String alarmDT = NemoPreferManager.getInLabRemindDateTime(this);
        // The count is whatever CommonFc.HowDaysDifferent returns for the two parsed dates. For
        // example, if it returns 5, the title shows 5 in place of #DAY#.
        int days = CommonFc.HowDaysDifferent(CommonFc.ConvertDateFromString(lastFullDT),
                CommonFc.ConvertDateFromString(alarmDT));
        String strTitle = CommonFc.replaceEquip(this, jalveno.base.R.string.alarmInLabRemindAgoDays).replace("#DAY#", String.valueOf(days));
        tvTitle.setText(strTitle);

        resetAlarm(3);
    }

    @Override
    protected void onResume() {
        // These labels are set in onResume rather than onCreate, so replaceEquip rebuilds them
        // each time the screen returns to the front.
        tvMessage.setText(CommonFc.replaceEquip(this, jalveno.base.R.string.alarmInLabUpdateWalk));


        btnConnectInLab.setText(CommonFc.replaceEquip(this, jalveno.base.R.string.alarmInLabConnectNow));

        super.onResume();
    }

    private void resetAlarm(int days) {
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeInMillis(System.currentTimeMillis());
        calCurrent.add(Calendar.DAY_OF_MONTH, days);
    }

    private void initialize() {
        tvTitle = (TextView) findViewById(jalveno.assesment.R.id.tvTitle);
        tvMessage = (TextView) findViewById(jalveno.bodykey.R.id.tvMessage);
        btnConnectInLab = (Button) findViewById(R.id.btnConnectInLab);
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
        } else if (id == R.id.btnConnectInLab) {

            Intent intent = new Intent(this, MainDashActivity.class);
            intent.putExtra("nRequestCode", m_nRequestCode);
            // NEW_TASK with CLEAR_TASK leaves MainDashActivity as the only activity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else if (id == R.id.btnAfter10Min) {
            // Closes without scheduling anything.
            finish();
        } else if (id == R.id.btnRemindTomorrow) {
            resetAlarm(1);
            finish();
        }
    }
}
