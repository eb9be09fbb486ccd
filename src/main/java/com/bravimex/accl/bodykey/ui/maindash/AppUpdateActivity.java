/*
 * Runs a startup version check before the main dashboard opens. onCreate applies stored
 * preferences and calls checkNetwork. For connection codes 0 to 2, checkNetwork asks the server
 * for version data; for code 3, it offers a retry dialog that checks again after one second. The
 * reply passes through checkVersionSuccess, which stores the version values and the market URL,
 * and then into compareVersion, which either opens MainDashActivity or shows an update dialog.
 * Failures end in quitApp, which shows a toast and finishes after two seconds, while declining the
 * retry kills the whole process.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.DelayHandler;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateActivity extends Activity{

	public Context mContext = null;
	private String lastVersion = null;
	private String marketUrl = null;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update_activity);
		mContext = this;
		AppTracking.track(mContext, "APP版本更新", "页面浏览", "设置", "手表更新版本");
		
		// Sets the push state to "true" only when the stored value is empty, leaving any saved
		// choice alone.
		if("".equals(NemoPreferManager.getPushState(this)))
		{
			NemoPreferManager.setPushState(this, "true");
		}
		String lang = NemoPreferManager.getMyAppLanguage(this);
		 
		// A stored language of "US" switches this activity's resources to the US English locale
		// before checkNetwork builds any dialog text.
		if(lang != null && lang.equals("US")) {
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			conf.locale = Locale.US;
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
		checkNetwork();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		overridePendingTransition(0,0);
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private void checkNetwork()
	{
		// Codes 0, 1 and 2 all go straight to the version check, and 3 shows the retry dialog. Any
		// other value does nothing, leaving the screen waiting.
		switch(DataCenter.getNetworkConnectInfo(getApplicationContext()))
		{
		case 0:
			checkVersion();
			break;
		case 1:
			checkVersion();
			break;
		case 2:
			checkVersion();
			break;
		case 3:
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(jalveno.bodykey.R.string.app_name));
			alertDialog.setMessage(getString(jalveno.base.R.string.alert_internet_retry));
			
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_no), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishApp();
				}
				
			});

			// Yes dismisses the dialog and schedules a fresh checkNetwork, so a connection that is
			// still failing brings the same dialog back after each retry.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_yes), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					retryConnection();
				}
				
			});
			alertDialog.show();
			CommonFc.SetAlert(alertDialog);
			break;	
		}
	}
	
	protected void retryConnection() {
		// 네트워크 연결
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkNetwork();
			}
		}, 1000);
	}
	
	@SuppressLint("HandlerLeak")
	private void checkVersion()
	{
		JSONObject param = new JSONObject();
		try {
			param.putOpt("os_type", "Android");
			param.putOpt("uid", NemoPreferManager.getMyUID(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The reply arrives on this Handler. msg.obj must be an InbodyResponseCode whose data is a
		// StringBuilder holding the JSON text, and a failed response ends in quitApp.
		InbodyMainUrl.Act_AppCheckWithDBInBody(AppUpdateActivity.this, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode responseinfo = ((InbodyResponseCode) msg.obj);
				
				if(responseinfo.isSuccess())
				{
					StringBuilder buf = (StringBuilder) responseinfo.getData();
					try {
						JSONObject json = new JSONObject(buf.toString());
						checkVersionSuccess(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					quitApp();
				}
			}
		}, param);
	}
	private void checkVersionSuccess(JSONObject json)
	{
		if(json != null)
		{
			try {
				// All five keys are read before anything is stored, so a reply missing any of them
				// stores nothing and goes to quitApp through the JSONException.
				lastVersion = json.getString("LastVer");
				marketUrl = json.getString("Url");
				String exeString= json.getString("Exe_Ver");
				String foodString= json.getString("Food_Ver");
				boolean isForceUpdate = json.getBoolean("IsForceUpdate");
				NemoPreferManager.setFoodServerDbVersion(mContext, foodString);
				NemoPreferManager.setExeServerDbVersion(mContext, exeString);
				DataCenter.getInstance().setLastVersion(lastVersion);
				DataCenter.getInstance().setMarketURL(marketUrl);
				compareVersion(lastVersion, isForceUpdate);
			} catch (JSONException e) {
				quitApp();
				e.printStackTrace();
			}
		}
		else
		{
			quitApp();
		}
	}
	
	protected void compareVersion(String serverVersion, boolean bforce) {
		PackageManager pm = getPackageManager();
		String clientVersion = "0";
		int newer = 0;
		try {
			// If the package lookup fails, clientVersion stays "0".
			clientVersion = pm.getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Versions compare number by number, so "1.10" is newer than "1.9". An unparsable
			// server version leaves 0, so no prompt is shown and the dashboard opens.
			String[] s = serverVersion.split("\\."), c = clientVersion.split("\\.");
			// Example: server "2.1.0" against client "2.0.9" gives 0 at the first part and 1 at
			// the second, where the loop stops. "2.1" against "2.1.0" pads the missing part with 0
			// and stays at 0, which counts as not newer.
			for (int i = 0; newer == 0 && i < Math.max(s.length, c.length); i++) {
				newer = Integer.compare(i < s.length ? Integer.parseInt(s[i].trim()) : 0, i < c.length ? Integer.parseInt(c[i].trim()) : 0);
			}
		} catch (Exception e) {
			newer = 0;
			e.printStackTrace();
		}
		
		// Only a strictly newer server version prompts; equal versions or a newer client go
		// straight to the dashboard.
		if (newer > 0) {
			// A forced update offers no way past the dialog: its single button finishes this
			// activity without opening the dashboard.
			if(bforce)
			{
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getString(jalveno.base.R.string.alert_newversion_retry));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(jalveno.base.R.string.alert_newversion_update), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
				CommonFc.SetAlert(alertDialog);
			}
			else
			{
				String last_update = NemoPreferManager.getUpdateDisplay(getApplicationContext());
				Calendar c = Calendar.getInstance();
				// Builds a day key by joining the year, the zero-based month and the day of month
				// without separators. The optional prompt appears at most once per such key.
				String today = ""+ c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
				if(last_update.equals(today))
				{
					Intent i = new Intent(AppUpdateActivity.this, MainDashActivity.class);
					i.putExtra("isTempPWD", getIntent().getStringExtra("isTempPWD"));
					startActivity(i);
					finish();
					return;
				}
				// The day is recorded before the dialog shows, so whichever button is pressed, a
				// second launch with the same key skips the prompt.
				NemoPreferManager.setUpdateDisplay(getApplicationContext(), today);
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getString(jalveno.base.R.string.alert_newversion_retry));
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(jalveno.base.R.string.alert_next_time), new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(AppUpdateActivity.this, MainDashActivity.class);
						startActivity(i);
						finish();
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(jalveno.base.R.string.alert_newversion_update), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
				CommonFc.SetAlert(alertDialog);
			}
		} else {
			Intent i = new Intent(AppUpdateActivity.this, MainDashActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	private void quitApp()
	{
		Toast.makeText(mContext, getString(jalveno.base.R.string.alert_connect_fail), Toast.LENGTH_LONG).show();
		DelayHandler.handler.postDelayed(new Runnable()
		{
			@Override 
			public void run() 
			{
				finish();
			}
		}, 2000);
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
		  
	/**
	 * Left empty so the back key cannot close this screen; the user leaves only through a dialog
	 * button or the automatic navigation.
	 */
	@Override
	public void onBackPressed() {
	}
		  
	/**
	 * Deletes every file under the given directory, defaulting to the app cache directory when the
	 * argument is null. It recurses into subdirectories but leaves the directories themselves in
	 * place.
	 */
	public void clearAppCache(File rootDir) {
		if (rootDir == null) rootDir = getCacheDir();
		if (rootDir == null) return;
		for (File file : rootDir.listFiles()) {
			if (file.isDirectory()) {
				clearAppCache(file);
			} else {
				file.delete();
			}
		}
	}
	private void finishApp()
	{
		// Sends the task to the background and clears the cache first, since nothing runs after
		// killProcess on the app's own process.
		moveTaskToBack(true);
		clearAppCache(null);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
