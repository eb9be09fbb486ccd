/*
 * Forwards phone events to a background service as short command codes. When Common.USE_CALL is
 * set, each onReceive builds a call-state listener and registers it in place of the one registered
 * before. That listener sends "SC" when a call starts ringing, and "SX" when a ringing call is
 * answered or ends while CallCatcherService.isWaitSX is set. When Common.USE_SMS is set and no
 * incoming call is in progress, an SMS_RECEIVED broadcast triggers "SM". Every command goes
 * through SendCommand on one shared static intent and carries the device address from
 * Common.CheckState. An empty address suppresses SC and SM.
 */
package com.calretix.anp;

import jalveno.base.bluetooth.common.Common;
import jalveno.base.displaylog.OnScreenLog;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ServiceReceiverCall extends BroadcastReceiver
{
	/**
	 * One intent object serves every receiver instance and every command, so TYPE and ADDRESS are
	 * overwritten on each send.
	 */
	private static Intent callActivityIntent = new Intent("com.calretix.anp.CallCatcherService");
	/**
	 * Static so it survives between receiver instances. It lets a repeated callback with the same
	 * state be ignored, and lets IDLE and OFFHOOK tell whether they came right after RINGING.
	 */
	private static int lastState;
	/**
	 * True from RINGING until IDLE or OFFHOOK, and while true SMS broadcasts are not forwarded.
	 */
	private static boolean isIncoming;
	private PhoneStateListener phoneListener = null;
	private TelephonyManager telephonyManager = null;
	/**
	 * Static so the next onReceive can stop the previous listener before starting its own.
	 */
	private static PhoneStateListener registeredListener = null;

	/**
	 * Puts the command code and device address on the given intent, then starts the service in
	 * this app.
	 */
	private void SendCommand(Intent intent, Context context, String Type, String deviceAddress){
		intent.putExtra("TYPE", Type);
		intent.putExtra("ADDRESS", deviceAddress);
		// A service intent must name its package (Android 5 and later).
		intent.setPackage(context.getPackageName());

		// 26버전이상부터는 foregroundservice로 띄워줘야 한다.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(intent);
		} else {
            context.startService(intent);
		}
	}

	/**
	 * Returns the first matching display name, or null when the query yields no cursor or no row.
	 */
	private String getContactName(Context context, String phoneNumber){
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactName;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String DEVICE_NAME = Common.GetDeviceName();
        // Runs before Common.USE_CALL and Common.USE_SMS are read below.
        Common.GetPreferences(context);
        if(callActivityIntent == null){
            callActivityIntent = new Intent("com.calretix.anp.CallCatcherService");
        }
		OnScreenLog.log(null, "use call = " + Common.USE_CALL);
		if(Common.USE_CALL) {
			phoneListener = new PhoneStateListener(){
				@Override
				public void onCallStateChanged(int state,String incomingNumber){
					// For example, a second RINGING callback after a first RINGING stops here.
					if(lastState == state){
						return;
					}
					Log.i("InBodySDK", "State : " + state);

					String deviceAddress = Common.CheckState(context, DEVICE_NAME);
					OnScreenLog.log(null, "deviceAddress = " + deviceAddress);

					switch (state) {
						case TelephonyManager.CALL_STATE_IDLE :
							// RINGING then IDLE is a call that rang and ended without being
							// answered.
							if((lastState == TelephonyManager.CALL_STATE_RINGING) && CallCatcherService.isWaitSX){
								SendCommand(callActivityIntent, context, "SX",deviceAddress);
							}
							isIncoming = false;
							lastState = state;
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK:
							if((lastState == TelephonyManager.CALL_STATE_RINGING) && CallCatcherService.isWaitSX){
								SendCommand(callActivityIntent, context, "SX",deviceAddress);
							}

							isIncoming = false;
							lastState = state;
							break;
						case TelephonyManager.CALL_STATE_RINGING:
							isIncoming = true;
							// Returning here leaves lastState unchanged, so a later RINGING
							// callback is handled again.
							if("".equals(deviceAddress)){
								return;
							}
							Log.i("InBodySDK", "IncomingCall : " + incomingNumber + "," + getContactName(context, incomingNumber));

							SendCommand(callActivityIntent, context, "SC", deviceAddress);
							lastState = state;
							break;
						default:
							lastState = state;
							break;
					}
				}
			};
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (registeredListener != null) {
				// LISTEN_NONE stops the earlier listener, so a single listener gets call states.
				telephonyManager.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
			}
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			registeredListener = phoneListener;
		}
		if (!isIncoming) {
			if(Common.USE_SMS) {
				if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// A long SMS arrives as several parts, and their bodies are joined in
						// order. The sender comes from the first part.
						Object[] pdus = (Object[])bundle.get("pdus");
						SmsMessage[] messages = new SmsMessage[pdus.length];
						StringBuilder bodyText = new StringBuilder();
						for (int i = 0; i < pdus.length; i++) {
							messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
							bodyText.append(messages[i].getMessageBody());
						}

						if (messages.length > -1) {
							String deviceAddress = Common.CheckState(context, DEVICE_NAME);
							// With no device address, nothing is sent.
							if("".equals(deviceAddress)){
								return;
							}
							String number = messages[0].getOriginatingAddress();
							String contents = bodyText.toString();
							Log.i("InBodySDK", "State : SM");
							Log.i("InBodySDK", "IncomingSMS : " + number + "," + contents + "," + getContactName(context, number));

							SendCommand(callActivityIntent, context, "SM", deviceAddress);
						}
					}
				}
			}
		}
	}
}
