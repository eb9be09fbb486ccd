/*
 * Stand-in for the Baidu push SDK, which can't be had here. Starting it binds this device to the
 * push service: it hands the app's PushMessageReceiver (registered in the manifest) a bind result
 * with a user id and a channel id made from the API key and the device, as a broadcast to the app's
 * own package. Messages arrive only as broadcasts sent to that receiver (PushMessageReceiver.ACTION_MESSAGE).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + "/" + apiKey + "/" + device;
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        bind.putExtra(PushMessageReceiver.EXTRA_METHOD, "bind");
        bind.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        bind.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, UUID.nameUUIDFromBytes(("user/" + seed).getBytes(StandardCharsets.UTF_8)).toString());
        bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, UUID.nameUUIDFromBytes(("channel/" + seed).getBytes(StandardCharsets.UTF_8)).toString());
        bind.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(bind);
    }
}
