package jalveno.base.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification channels that the app's notifications are posted to (Android 8 and later): the
 * reminders of AlarmReceiver and the pushed messages of BaiduPushMessageReceiver.
 */
public class ClsNotificationChannel {
    public static final String CHANNEL_ALARM = "10000000000";
    public static final String CHANNEL_PUSH = "10000000002";

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ALARM,
                context.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_alarm), NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_PUSH,
                context.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
