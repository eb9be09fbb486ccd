/*
 * Receives callbacks from the Baidu push service. A successful bind stores the returned user and
 * channel IDs as the device ID and token, then asks GCMInit to register them with the app server.
 * A pass-through message is parsed as JSON into a launcher badge and a system notification. The
 * tag, unbind and notification-tap callbacks only log their arguments. GCMInit reads the device ID
 * and token back from preferences and sends them only when both are non-empty, so the values
 * written in onBind feed that check.
 */
package com.bravimex.accl.bodykey;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.bodykey.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bravimex.accl.bodykey.GCM.GCMInit;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
	
	/** TAG to Log */
	public static final String TAG = "BaiduPushMessageReceiver";
	public static final int NOTIFICATION_ID = 53489;
	
	private GCMIntentService gcmReceiver = new GCMIntentService();
	
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// Only a zero error code stores the IDs; on any other code nothing is saved or sent.
		if(errorCode == 0) {
			NemoPreferManager.setDeviceID(context, userId);
			NemoPreferManager.setDeviceToken(context, channelId);
			// The ID and token are saved first because setPushOnOff reads them back from
			// preferences; the empty string becomes the Uid sent to the server.
			new GCMInit().setPushOnOff(true, context, "");
		}
	}
	
	@Override
	public void onMessage(Context context, String message, String customContent) {
		
		try {
			// The payload must be a JSON object with title, msg, ticker and badge keys. getString
			// throws when any key is missing, and the catch below then drops the whole message
			// without a notification.
			JSONObject _json = new JSONObject(message);
			String title = _json.getString("title");
			String msg = _json.getString("msg");
			// The ticker value is discarded; reading it only makes a missing ticker key abort the
			// message like the other keys do.
			_json.getString("ticker");
			String badge = _json.getString("badge");
	
			// A JSON null comes back from getString as the text "null", which is skipped here. A
			// non-numeric badge throws NumberFormatException before the notification is built, so
			// nothing is shown.
			if(badge != null && !badge.isEmpty() && !badge.equals("null")) {
				ShortcutBadger.applyCount(context, Integer.parseInt(badge));
			}
	
			// Tapping the notification opens the sign-in screen in a new task.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SignIn.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
	
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			// With a fixed ID of 0, each new message replaces the one already shown instead of
			// stacking.
			int _notiID = 0;
			OfflineHomePrefer.setHomeDashboardUpdate_true(context);
	
			// DEFAULT_SOUND and DEFAULT_VIBRATE in setDefaults make the system use its default
			// sound and vibration in place of the explicit values set just before.
			Notification.Builder nBuilder = new Notification.Builder(context).setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(msg).setVibrate(new long[]{500, 100, 500, 100}).setSound(Uri.parse("/system/media/audio/notifications/20_Cloud.ogg")).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE).setTicker(title);
	
			// From Android 8.0 on (above API 25), a notification is posted to a named channel.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) nBuilder.setChannelId("10000000002");
	
			nm.notify(_notiID, nBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContent) {
		Log.d(TAG, "onNotificationArrived");
	}
	
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContent) {
		Log.d(TAG, "onNotificationClicked");
	}
	
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " successTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}
	
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " successTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}
	
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
	}
	
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);
		if (errorCode == 0) {
			Log.d(TAG, "Success");
		}
	}
}
