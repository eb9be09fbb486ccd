package com.calretix.anp;

import jalveno.base.bluetooth.CommBaseActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.jalvero.blesdk.core.connect.BleLink;

/**
 * Passes a phone event from ServiceReceiverCall to the band at ADDRESS: TYPE "SC" an incoming
 * call (the band rings), "SX" the end of that call, "SM" a text message. Each is one band command
 * of the same two letters, sent over a short connection. isWaitSX is set from an SC until its SX.
 */
public class CallCatcherService extends Service {
    private static final String TAG = "CallCatcherService";
    private static final String CHANNEL = "band_alerts";

    public static volatile boolean isWaitSX = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Band", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle("Band").build());
        }
        final String type = intent == null ? null : intent.getStringExtra("TYPE");
        String address = intent == null ? null : intent.getStringExtra("ADDRESS");
        if (type == null || type.length() != 2 || address == null || address.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if ("SC".equals(type)) {
            isWaitSX = true;
        } else if ("SX".equals(type)) {
            isWaitSX = false;
        }
        final BleLink link = CommBaseActivity.getLink(this);
        link.connect(address, new BleLink.Listener() {
            @Override
            public void onConnected() {
                link.write(CommBaseActivity.makeFrame((byte) type.charAt(0), (byte) type.charAt(1), null));
                link.disconnect();
                stopSelf(startId);
            }

            @Override
            public void onConnectFailed() {
                Log.w(TAG, "band not reached for " + type);
                stopSelf(startId);
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onReceived(byte[] data) {
            }
        });
        return START_NOT_STICKY;
    }
}
