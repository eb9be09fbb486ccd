/*
 * Each time it receives a broadcast, logs the intent's action and then re-runs the three
 * AlarmSetManager checks in a fixed order: food, InLab, then InLab remind.
 */
package com.bravimex.accl.bodykey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("test", "RebootReceiver");


        Log.d("test", intent.getAction().toString());

        AlarmSetManager.checkFoodAlarmFromSettings(context);

    	AlarmSetManager.checkInLabAlarmFromSettings(context);

    	AlarmSetManager.checkInLabRemindAlarmFromSettings(context);


    }
}
