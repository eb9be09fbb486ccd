/*
 * Turns alarm broadcasts into a full-screen activity plus a status-bar notification. onReceive
 * reads the nRequestCode extra and routes 0 to the InLab remind handler, 11 to 16 to the food
 * handler and 17 to the InLab handler. Any other code, including the -1 default for a missing
 * extra, does nothing. Each handler starts its activity in a fresh task, then posts a notification
 * whose tap opens SignIn with the same request code. The static popupSetAlarm is separate: it
 * counts its calls in preferences and opens AlarmFoodSetActivity on certain counts.
 */
package com.bravimex.accl.bodykey.alarm;

import jalveno.base.R;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravimex.accl.bodykey.ui.setting.AlarmFoodActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmFoodSetActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmInLabActivity;
import com.bravimex.accl.bodykey.ui.setting.AlarmInLabRemindActivity;
import com.bravimex.accl.bodykey.ui.signin.SignIn;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		CommonFc.SetResources(context);

		// -1 is the fallback when the extra is absent, and it lands in the default branch.
		int nRequestCode = intent.getIntExtra("nRequestCode", -1);

		CommonFc.log("AlarmReceiver nRequestCode : "+nRequestCode);


		switch(nRequestCode)
		{
			case 0: // 인랩 리마인드
				popupAlarmInLabRemind(context, intent, nRequestCode);
				break;
			case 11: // food alarms
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				popupAlarmFood(context, intent, nRequestCode);
				break;
			case 17: // 인랩
				popupAlarmInLab(context, intent, nRequestCode);
				break;
			default:
				break;
		}

	}

	private void popupAlarmFood(final Context context, Intent intent, int nRequestCode)
	{
		CommonFc.log("AlarmReceiver popupAlarmFood : "+nRequestCode);
		// Open Dialog
		Intent alrmintent = new Intent(context, AlarmFoodActivity.class);
		alrmintent.putExtra("nRequestCode", nRequestCode);
		// NEW_TASK lets a receiver context start an activity; with CLEAR_TASK, any existing task
		// for that activity is cleared before it starts.
		alrmintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


		context.startActivity(alrmintent);

		//  Push Set
		String foodText = context.getString(R.string.foodNotificationDontForget);
		// Codes 11, 12 and 13 each get their own meal label in #MEAL_TIME#. Codes 14, 15 and 16
		// all fall to the default branch and share the settingsAlarmS label.
		switch (nRequestCode)
		{
			case 11:
				foodText = foodText.replace("#MEAL_TIME#",context.getString(R.string.settingsAlarmB));
				break;
			case 12:
				foodText = foodText.replace("#MEAL_TIME#",context.getString(R.string.settingsAlarmL));
				break;
			case 13:
				foodText = foodText.replace("#MEAL_TIME#",context.getString(R.string.settingsAlarmD));
				break;
			default:
				foodText = foodText.replace("#MEAL_TIME#",context.getString(R.string.settingsAlarmS));
				break;
		}


		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent nintent = new Intent(context, SignIn.class);
		nintent.putExtra("nRequestCode", nRequestCode);
		nintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = null;
		// The request code is also the PendingIntent request code, so each alarm type gets its own
		// PendingIntent and SignIn receives the matching nRequestCode.
		contentIntent = PendingIntent.getActivity(context, nRequestCode, nintent, 0);

		// All six food codes share ID 101, so a later food alarm replaces an earlier one that is
		// still showing.
		int _notiID        = 101;

		Notification.Builder nBuilder = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(jalveno.bodykey.R.drawable.ic_launcher)
				.setContentTitle(foodText)
				.setContentText(context.getString(R.string.foodNotificationQuickRecord))
				.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
				.setTicker(foodText);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) nBuilder.setChannelId("10000000000");

		nm.notify(_notiID, nBuilder.build());
	}


	private void popupAlarmInLab(final Context context, Intent intent, int nRequestCode)
	{
		CommonFc.log("AlarmReceiver popupAlarmInLab : "+nRequestCode);
		

		// Open Dialog
		Intent alrmintent = new Intent(context, AlarmInLabActivity.class);
		alrmintent.putExtra("nRequestCode", nRequestCode);
		alrmintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		
		context.startActivity(alrmintent);
		
		
		//  Push Set
		String title = "";
		String subTitle = "";

		String inType = NemoPreferManager.getInBodyType(context);

		// A band, empty or null type gets the band text and "InBodyWatch" gets the _w text. Any
		// other value leaves the title empty, and the same rule sets subTitle below.
		if("InBodyBand".equals(inType) || "".equals(inType) || inType == null) {
			title = context.getString(R.string.alarmInLabConnect);
		}

		if("InBodyWatch".equals(inType)) {
			title = context.getString(R.string.alarmInLabConnect_w);
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent nintent = new Intent(context, SignIn.class);
		nintent.putExtra("nRequestCode", nRequestCode);
		nintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = null;
		contentIntent = PendingIntent.getActivity(context, nRequestCode, nintent, 0);

		// The InLab and InLab remind handlers both post with ID 102, so each replaces the other's
		// notification.
		int _notiID        = 102;

		String inType1 = NemoPreferManager.getInBodyType(context);

		if("InBodyBand".equals(inType1) || "".equals(inType1) || inType1 == null) {
			subTitle = context.getString(R.string.alarmInLabDoNotForget);
		}

		if("InBodyWatch".equals(inType1)) {
			subTitle = context.getString(R.string.alarmInLabDoNotForget_w);
		}

		Notification.Builder nBuilder = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(jalveno.bodykey.R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(subTitle)
				.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
				.setTicker(title);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) nBuilder.setChannelId("10000000000");

		nm.notify(_notiID, nBuilder.build());
	}


	private void popupAlarmInLabRemind(final Context context, Intent intent, int nRequestCode)
	{
		CommonFc.log("AlarmReceiver popupAlarmInLabRemind : "+nRequestCode);
		

		// Open Dialog
		Intent alrmintent = new Intent(context, AlarmInLabRemindActivity.class);
		alrmintent.putExtra("nRequestCode", nRequestCode);
		alrmintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		
		context.startActivity(alrmintent);

		// 마지막 인랩 정보 일자..
		String lastConnDT = NemoPreferManager.getInLabLastConnectionDateTime(context);
		String settingRemindDT = NemoPreferManager.getInLabRemindDateTime(context);

		
		// The day gap between the stored last-connection date and the remind date, as
		// CommonFc.HowDaysDifferent computes it, is put into #DAY# below.
		int nDiff = CommonFc.HowDaysDifferent(CommonFc.ConvertDateFromString(lastConnDT), CommonFc.ConvertDateFromString(settingRemindDT));

		
		
		String subTitle = CommonFc.replaceEquip(context,R.string.alarmInLabRemindAgoDays);
		subTitle = subTitle.replace("#DAY#", String.valueOf(nDiff));
		
		// Push Set
		String title = "";

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent nintent = new Intent(context, SignIn.class);
		nintent.putExtra("nRequestCode", nRequestCode);
		nintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = null;
		contentIntent = PendingIntent.getActivity(context, nRequestCode, nintent, 0);

		int _notiID        = 102;

		String inType = NemoPreferManager.getInBodyType(context);

		// Same type rule as popupAlarmInLab. Here the text becomes the notification body, and the
		// days-ago text is the title.
		if("InBodyBand".equals(inType) || "".equals(inType) || inType == null) {
			title = context.getString(R.string.alarmInLabConnect);
		}

		if("InBodyWatch".equals(inType)) {
			title = context.getString(R.string.alarmInLabConnect_w);
		}


		// The days-ago text is shown as the title, the connect hint as the body
		Notification.Builder nBuilder = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(jalveno.bodykey.R.drawable.ic_launcher)
				.setContentTitle(subTitle)
				.setContentText(title)
				.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
				.setTicker(subTitle);

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) nBuilder.setChannelId("10000000000");

		nm.notify(_notiID, nBuilder.build());
	}


	/**
	 * Counts calls in the food record preference and opens the setup dialog on some counts.
	 * Traces: an empty or null count saves 1 and opens it; "9" saves 10 and opens it; "20" saves
	 * 21 without it; "SET" gives 0 and saves nothing; a non-numeric value throws in parseInt and
	 * leaves 0.
	 */
	public static void popupSetAlarm(Context context)
	{
		
		CommonFc.log("AlarmReceiver popupSetAlarm ------");
	
		// Write Count
		int fCountInt = 0;
		String fCount = NemoPreferManager.getFoodRecordCount(context);
		
		if(fCount != null && !fCount.isEmpty())
		{
			try {
				// "SET" is never incremented or overwritten here, so once stored it keeps the
				// dialog from opening again.
				if("SET".equals(fCount))
				{
					fCountInt = 0;
				}
				else
				{
					fCountInt = Integer.parseInt(fCount);
					fCountInt++;
					
					NemoPreferManager.setFoodRecordCount(context, String.valueOf(fCountInt));
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			fCountInt = 1;
			NemoPreferManager.setFoodRecordCount(context, String.valueOf(fCountInt));
		}
		
		// The dialog opens only on the 1st, 10th and 20th counted call. Past 20 the count keeps
		// rising with no further dialog.
		if(fCountInt == 1 || fCountInt == 10 || fCountInt == 20)
		{
			// open dialog 
			Intent intent = new Intent(context, AlarmFoodSetActivity.class);
			context.startActivity(intent);

			
		}	
		

		
	}	

}
