/*
 * Runs one Bluetooth measurement session through the inherited SDK_ methods. It connects, reacts
 * to each frame passed to Evt_SendFrame and sends the next command, so every device reply drives
 * the next request. Body-composition frames become a comma string and a parameter map that is
 * posted to the server, or kept offline when posting fails. Activity and sleep records are
 * gathered into objJsonArray and the Sleep string and uploaded after the summary frame; band
 * settings may then be pushed. The fields SendServer, acDataCount, objJsonArray, Sleep and the
 * static g_pd carry state between frames, and disconnection waits on SendServer. Results reach
 * subclasses through empty public hooks such as callChartData, callSleepData, callWalkUpdate and
 * callMessage, after sendMessage or sendMessageFromMain has set the retry flag and caller mode.
 */
package jalveno.assesment.exercise;

import jalveno.assesment.R;
import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.base.bluetooth.common.Common;
import jalveno.base.bluetooth.common.Commucation;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.database.OfflineInBodyDB;
import jalveno.base.database.OfflineSportsDB;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.OfflineInBodyVO;
import jalveno.base.interfaces.OfflineSportsVO;
import jalveno.base.network.AssessmentSaveAndUpdater;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineInBodyBeforeServer;
import jalveno.base.offline.OfflineInBodyUploader;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseBaseActivity extends CommBaseActivity{

	/**
	 * Shared progress dialog; each show replaces it, and being static it is the same object for
	 * every instance, so code dismisses the old one before assigning a new one.
	 */
	public static ProgressDialog g_pd;
	/**
	 * Rebuilt for each parsed body-composition frame with keys height, weight, pbf, smm, level and
	 * ETC (the whole comma string), then handed to api_SetJsonToManualInputH20.
	 */
	public static Map<String, Object> mapParams;
	/**
	 * Cue player; PlaySound replaces it, onPause stops it and onDestroy releases it. Several frame
	 * handlers skip work while it is playing.
	 */
	public MediaPlayer background;
	/**
	 * "InBody" preferences holding the last uploaded HT, WT, PBF, SMM and LEVEL values plus the
	 * NewEquip flag; the frame handler compares new results with them.
	 */
	public SharedPreferences pref;
	public SharedPreferences.Editor editor;
	/**
	 * Calendar from the previous sleep record, used to decide whether the next record reuses the
	 * previous date; set to year 2000 before a download so the first record is never joined.
	 */
	private Calendar PrevAwake;
	/**
	 * yyyyMMdd date string of the current sleep segment, reused when a following record starts
	 * less than an hour later.
	 */
	private String PrevSleep;
	/**
	 * Accumulated sleep text, emptied before the download starts and sent by sendSleepData when
	 * not empty after the activity upload.
	 */
	private String Sleep;
	private AlertDialog WaitInBodydialog;

	private Context mContext;

	/**
	 * When newInLab is set this is the device name given to SDK_SetDeviceName; the value
	 * "InBodyBand" also selects band-specific messages and commands.
	 */
	public static String SubName = "";
	/**
	 * Selects the band path: different cues, sleep download before activity records, the
	 * weight-entry dialog and the delayed disconnect that waits for uploads.
	 */
	public static boolean newInLab = false;

	public static String DEVICE_NAME = "";
	/**
	 * "SS" means the next acknowledgement frame must send the band setup command instead of
	 * starting a measurement; cleared on use, on disconnect and by both send methods.
	 */
	protected static String InBodyBandCommand = "";

	/**
	 * Runs every delayed task of this class; removeCallbacksAndMessages(null) cancels the
	 * keep-alive loop and the disconnect retry loop together.
	 */
	private final Handler handler        = new Handler();
	/**
	 * Number of activity frames received in the current download; the summary frame increments it
	 * before calling showDeviceData and then resets it.
	 */
	private int acDataCount		         = 0;
	JSONArray objJsonArray				   ;
	public final int REFRESH_CHART	= 99;

	public boolean isResponse = false;
	public boolean isStop	  = false;
	public boolean isScreen   = false;
	final String TAG ="BaseActivity";
	/**
	 * Default used when no stored height above 100 exists.
	 */
	double height     = 175;
	/**
	 * age and gender stay null until onCreate finds non-empty stored values; age is parsed with
	 * Double.parseDouble before each command that needs it.
	 */
	String age;
	String gender;

	/**
	 * Set from the acknowledgement frame; with newInLab and device "InBodyH20" a true value stops
	 * the measurement with a toast.
	 */
	private boolean isCharge       = false;
	/**
	 * Start time of the first activity record and the expected record count, both computed once
	 * per download for the progress percentage.
	 */
	private Calendar date          = null;
	private int account           = 0;

	/**
	 * "y" puts the session in connection-test mode: acknowledgements report success and disconnect
	 * instead of measuring.
	 */
	private String m_strRetry = "";
	/**
	 * True only after sendMessageFromMain; suppresses the pairing dialog, keeps handler tasks
	 * alive in onStop and reports through callAutoMessage.
	 */
	private boolean m_bFromMain = false;
	/**
	 * While true, the task scheduled by SendWaitInBody resends its command every second.
	 */
	private boolean isWaitInBody = false;
	private Runnable waitInBodyTask;
	public boolean m_bHomeSetup = false;
	/**
	 * Upload state read by BTDisConnect: 0 idle, 2 upload in progress, 1 success, -1 failure.
	 * Static, so shared by every instance.
	 */
	private static int SendServer = 0;

	/**
	 * Set to the current date at each activity frame, then overwritten by the summary frame's
	 * start date for the summary JSON record.
	 */
	int startYear          = 0;
	int startMonth         = 0;
	int startDay           = 0;
	int startHour          = 0;

	/**
	 * Band settings loaded from preferences after the summary frame and packed into the setup
	 * payload by SendSetupNCall.
	 */
	protected boolean m_bInBodyBandGoal = false;
	protected boolean m_bInBodyBandAlarm = false;
	protected boolean m_bInBodyBandWalk = false;
	protected int m_nInBodyBnadStartHour = 0;
	protected int m_nInBodyBnadStartMin = 0;
	protected int m_nInBodyBnadEndHour = 0;
	protected int m_nInBodyBnadEndMin = 0;
	protected int m_nInBodyBandGoal = 0;
	protected int m_nInBodyBandInterval = 0;
	protected int m_nInBodyBnadAlarmHour = 0;
	protected int m_nInBodyBnadAlarmMin = 0;

	/**
	 * Connecting with a pending "SS" command and newInLab shows the band pairing dialog before
	 * SDK_Connect; disconnecting goes straight to SDK_DisConnect.
	 */
	protected void ConnectDisconnect(boolean bConnect, String strDevice)
	{
		Log.i("InBodySDK", "ConnectDisconnect:"+ DEVICE_NAME + "," + SubName + "," +  newInLab + "," + m_strRetry + "," + bConnect);
		if(bConnect)
		{
			if("SS".equals(InBodyBandCommand))
			{
				if(newInLab)
					g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2InBodyBand));
				SetProgress(g_pd);
			}
			SDK_Connect();
		}
		else
		{
			SDK_DisConnect();
		}
	}

	public void SetRetry(String strRetry)
	{
		m_strRetry = strRetry;
	}

    /**
     * Calls from the main flow keep queued tasks alive so polling continues while stopped; every
     * stop also starts an OfflineInBodyUploader.
     */
    @Override
    protected void onStop() {
        super.onStop();
		if(!m_bFromMain)
        	handler.removeCallbacksAndMessages(null);
		OfflineInBodyUploader task = new OfflineInBodyUploader(ExerciseBaseActivity.this);
		task.start();
    }

	@Override
	protected void onPause() {
		super.onPause();
		if(background != null && background.isPlaying())
			background.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(background != null)
		{
			background.release();
			background = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cue player is created before super.onCreate, choosing the start sound by newInLab.
		mContext = ExerciseBaseActivity.this;
		if(newInLab)
			background = MediaPlayer.create(this, R.raw.start);
		else
			background = MediaPlayer.create(this, R.raw.last);
		pref = getSharedPreferences("InBody", Context.MODE_PRIVATE);
		editor = pref.edit();
		super.onCreate(savedInstanceState);
		// The stored height is used only when it parses above 100, e.g. "165" gives 165 while "90"
		// keeps 175; a stored value must be numeric for Double.valueOf.
		if(NemoPreferManager.getMyHeight(this)!=null && NemoPreferManager.getMyHeight(this)!=""&&!"".equals(NemoPreferManager.getMyHeight(this)) && Double.valueOf(NemoPreferManager.getMyHeight(getBaseContext()))>100)
			height = Double.valueOf(NemoPreferManager.getMyHeight(this));
		if(NemoPreferManager.getMyAge(this)!=null && NemoPreferManager.getMyAge(this)!=""&&!"".equals(NemoPreferManager.getMyAge(this)))
			age = NemoPreferManager.getMyAge(this);
		if(NemoPreferManager.getMyGender(this)!=null && NemoPreferManager.getMyGender(this)!=""&&!"".equals(NemoPreferManager.getMyGender(this)))
			gender = NemoPreferManager.getMyGender(this);
	}

	private void SendSetupNCall(byte cMainCmd, byte cSubCmd)
	{
		// Only the 'S','S' command carries a 13-byte payload; any other pair is sent with no data.
		if(cMainCmd == 'S' && cSubCmd == 'S')
		{
			byte[] aData = new byte[13];

			// Bytes 0-1 hold the goal big-endian, e.g. 10000 gives 39 and 16 (10000/256 and
			// 10000%256); a disabled goal sends two zeros.
			if(m_bInBodyBandGoal)
			{
				aData[0] = (byte)(m_nInBodyBandGoal/ 256);
				aData[1] = (byte)(m_nInBodyBandGoal%256);
			}
			else
			{
				aData[0] = 0;
				aData[1] = 0;
			}

			// Bytes 2-3 carry alarm hour and minute, zeros when the alarm is off.
			if(m_bInBodyBandAlarm)
			{
				aData[2] = (byte)m_nInBodyBnadAlarmHour;
				aData[3] = (byte)m_nInBodyBnadAlarmMin;
			}
			else
			{
				aData[2] = 0;
				aData[3] = 0;
			}

			// Bytes 4-8 carry walk start hour and minute, end hour and minute, and interval; all
			// zero when the walk setting is off.
			if(m_bInBodyBandWalk)
			{
				aData[4] = (byte)m_nInBodyBnadStartHour;
				aData[5] = (byte)m_nInBodyBnadStartMin;
				aData[6] = (byte)m_nInBodyBnadEndHour;
				aData[7] = (byte)m_nInBodyBnadEndMin;
				aData[8] = (byte)m_nInBodyBandInterval;
			}
			else
			{
				aData[4] = 0;
				aData[5] = 0;
				aData[6] = 0;
				aData[7] = 0;
				aData[8] = 0;
			}


			// Byte 9 is 0 only when the height unit is exactly "cm"; a null or other unit gives 1.
			if(NemoPreferManager.getUnitHeight(this)==null || !"cm".equals(NemoPreferManager.getUnitHeight(this)))
				aData[9] = 0x01;
			else
				aData[9] = 0x00;

			aData[10] = (byte)0xA5;

			String strParam = NemoPreferManager.getUseInBodyBandCall(this);
			// Byte 11 is built from notification flags: any non-empty value other than "false"
			// turns a feature on. Call alone gives 0x10, SMS adds 0x10, so both give 0x20.
			aData[11] = 0x00;
			if(strParam != null && !strParam.isEmpty() && !"false".equals(strParam))
				aData[11] = 0x02 * 0x08;

			strParam = NemoPreferManager.getUseInBodyBandSMS(this);
			if(strParam != null && !strParam.isEmpty() && !"false".equals(strParam))
				aData[11] += 0x10;

			// Byte 12 is 1 when the screen setting is on, else 0.
			strParam = NemoPreferManager.getUseInBodyBandScreen(this);
			if(strParam != null && !strParam.isEmpty() && !"false".equals(strParam))
				aData[12] = 0X01;
			else
				aData[12] = 0X00;

			SDK_fncSendCommand(cMainCmd, cSubCmd, aData);
		}
		else
			SDK_fncSendCommand(cMainCmd, cSubCmd, null);
	}

	public String getInBodyBandSettingValue()
	{
		// Joins five settings with ";" using defaults for empty preferences; with nothing stored
		// the result is "13:30;18:00;2;10000;07:00". The summary-frame handler splits it on ";"
		// and then on ":".
		String strWalkStartTime = NemoPreferManager.getInBodyBandWalkStartTime(this);
		if(strWalkStartTime == null || strWalkStartTime.isEmpty())
			strWalkStartTime = "13:30";

		String strWalkEndTime = NemoPreferManager.getInBodyBandWalkEndTime(this);
		if(strWalkEndTime == null || strWalkEndTime.isEmpty())
			strWalkEndTime = "18:00";

		String strWalkInterval = NemoPreferManager.getInBodyBandWalkInterval(this);
		if(strWalkInterval == null || strWalkInterval.isEmpty())
			strWalkInterval = "2";

		String strGoal = NemoPreferManager.getInBodyBandGoal(this);
		if(strGoal == null || strGoal.isEmpty())
			strGoal = "10000";

		String strAlarmTime = NemoPreferManager.getInBodyBandAlarmTime(this);
		if(strAlarmTime == null || strAlarmTime.isEmpty())
			strAlarmTime = "07:00";

		String strInfo = strWalkStartTime + ";"+ strWalkEndTime + ";" + strWalkInterval + ";"+
						 strGoal + ";"+ strAlarmTime;

		return strInfo;
	}

	public String getInBodyBandSettingUse()
	{
		// Returns "walk;goal;alarm", each "false" when unset; the summary-frame handler reads the
		// three parts in that order.
		String strUseWalkTime = NemoPreferManager.getUseInBodyBandWalk(this);
		if(strUseWalkTime == null || strUseWalkTime.isEmpty())
			strUseWalkTime = "false";

		String strUseGoal = NemoPreferManager.getUseInBodyBandGoal(this);
		if(strUseGoal == null || strUseGoal.isEmpty())
			strUseGoal = "false";

		String strUseAlarm = NemoPreferManager.getUseInBodyBandAlarm(this);
		if(strUseAlarm == null || strUseAlarm.isEmpty())
			strUseAlarm = "false";

		String strUseCall = NemoPreferManager.getUseInBodyBandCall(this);
		if(strUseCall != null && !strUseCall.isEmpty())
			strUseCall = "false";

		String strInfo = strUseWalkTime + ";"+ strUseGoal + ";" + strUseAlarm;

		return strInfo;
	}

	/**
	 * Send sleep data.
	 */
	@SuppressLint("HandlerLeak")
	private void sendSleepData()
	{
		// Marking the upload as in progress keeps BTDisConnect waiting until the reply arrives.
		SendServer = 2;

		JSONObject objInput = new JSONObject();
		try
		{
			objInput.putOpt("DATA", Sleep);
        }
		catch(JSONException e)
		{
            e.printStackTrace();
        }

		// The reply arrives on this handler: a parsed reply goes to sendSleepDataSuccess, an
		// unparsable one sets -1 without calling callSleepData, and a transport failure toasts and
		// calls callSleepData(false).
		InbodyMainUrl.SetSleepDataPost(mContext, new Handler()
		{
	        public void handleMessage(Message msg)
	        {
	        	InbodyResponseCode ctrl = (InbodyResponseCode)msg.obj;

	        	if(ctrl.isSuccess())
	        	{
	        		StringBuilder sbResponseMsg = (StringBuilder) ctrl.getData();
	        		OnScreenLog.log((Activity)mContext, "responese = " + sbResponseMsg.toString());
	        		try
					{
	        			JSONObject returnJson = new JSONObject(sbResponseMsg.toString());
	        			sendSleepDataSuccess(returnJson);
	    			}
	        		catch(JSONException e)
	        		{
	        			SendServer = -1;
	    				e.printStackTrace();
	    			}
	        	}
	        	else//實作網路異常處理
				{
	        		SendServer = -1;
	        		
	        		toastLong(R.string.common_network_wrong);
					callSleepData(false);
	        	}
	        }
	    }, objInput);
	}

	/**
	 * Send sleep data success.
	 *
	 * @param returnValue the return value
	 */
	private void sendSleepDataSuccess(JSONObject returnValue)
	{
		// Any parsed object counts as success here whatever it contains; success sets SendServer
		// to 1 so BTDisConnect can proceed to its final command.
		if (returnValue != null)
		{
			SendServer = 1;
			callSleepData(true);
		}
		else
		{
			SendServer = -1;
			toastLong(R.string.common_network_wrong);
			callSleepData(false);
		}
	}

	public void BTDisConnectFromMain()
	{
		// Disconnects immediately without waiting on SendServer.
		SDK_DisConnectDirect();
	}

	private void BTDisConnect()
	{
		// Only the band path waits for uploads; other devices disconnect at once.
		if(newInLab)
		{
			// While an upload is pending, every 500 ms this sends 0x41/0x57 and checks again, so
			// the loop ends only when SendServer changes or handler tasks are cleared.
			if(SendServer == 2)
			{
				Log.i("Create", "Wait Disconnect");
				handler.postDelayed(
					new Runnable()
					{
						public void run(){

							SDK_fncSendCommand((byte) 0x41, (byte) 0x57, null);
							BTDisConnect();
						}
					}, 500);
			}
			else if(SendServer == 1)
			{
				// After a successful upload one more command is sent and the disconnect follows
				// 800 ms later, giving the device time to take it.
				Log.i("Create", "ClearData");
				SDK_fncSendCommand((byte) 0x4D, (byte) 0x45, null);
				handler.postDelayed(
					new Runnable()
					{
						public void run(){
							BTDisConnectDealy();
						}
					}, 800);
			}
			else
			{
				// Failure (-1) or idle (0) disconnects without the extra command.
				BTDisConnectDealy();
			}
		}
		else
		{
			BTDisConnectDealy();
		}
	}

	private void BTDisConnectDealy()
	{
		// Clearing all handler tasks also ends the keep-alive and retry loops; SendServer returns
		// to 0 for the next session.
		handler.removeCallbacksAndMessages(null);
		SendServer = 0;
		updateSyncMsg("");
		ConnectDisconnect(false, "");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void PlaySound(final int nType)
	{
		// Type 0 plays the start cue and is ignored while anything is playing; type 1 plays the
		// finish cue and interrupts what is playing.
		if(nType==0)
		{
			if(background!=null&&background.isPlaying())
				return;
		}
		if(background!=null&&background.isPlaying())
			background.stop();
		// The old player is released before a new one is created for types 0 and 1; other types
		// restart the existing player.
		if(background!=null&&(nType==0||nType==1))
			background.release();
		if(newInLab)
		{
			if(nType==0)
				background = MediaPlayer.create(this, R.raw.start);
			else if(nType==1)
				background = MediaPlayer.create(this, R.raw.finish);
		}
		else
		{
			if(nType==0)
				background = MediaPlayer.create(this, R.raw.last);
			else if(nType==1)
				background = MediaPlayer.create(this, R.raw.done);
		}

		background.start();
	}

	/**
	 * Restyles the message view of an AlertDialog; callers show the dialog first so that view
	 * exists.
	 */
	public void SetAlert(AlertDialog alert)
	{
		((TextView)alert.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView)alert.findViewById(android.R.id.message)).setLineSpacing(4, 1.0f);
		((TextView)alert.findViewById(android.R.id.message)).setPadding(0, 30, 0, 0);
	}


	public void showDeviceData(final byte[] aData, final JSONArray Data)
	{
		// From the summary frame the count is at least 1, because it is incremented just before
		// this call.
		if(acDataCount>0)
		{
			// Marks an upload in progress so BTDisConnect waits for the server reply.
			SendServer = 2;

			try
			{
				// A permit-all thread policy lets the network request run whatever thread this is
				// on; a failure to set it is only logged.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			OnClickAddExeTask(Data);
		}
		else
		{
			// With no records the upload is skipped and only the chart state hook runs.
			callChartState();
		}
	}

	private void OnClickAddExeTask(final JSONArray Data)
	{
		// Posts the activity records; the reply handler below sets SendServer and either continues
		// with OnClickAddExeTaskSuccess or keeps the records offline.
		InbodyMainUrl.Act_SendRawData(mContext, new Handler()
		{
	        public void handleMessage(Message msg)
	        {
	        	InbodyResponseCode ctrl = (InbodyResponseCode)msg.obj;

	        	if(ctrl.isSuccess())
	        	{
	        		// SendServer becomes 1 before the body is parsed, so a parse failure still
	        		// lets the disconnect proceed.
	        		SendServer = 1;

	        		StringBuilder sbResponseMsg = (StringBuilder) ctrl.getData();
	        		OnScreenLog.log((Activity)mContext, "responese = " + sbResponseMsg.toString());
	        		try
					{
	        			JSONObject returnJson = new JSONObject(sbResponseMsg.toString());
	        			OnClickAddExeTaskSuccess(returnJson);
	    			}
	        		catch(JSONException e)
	        		{
	    				e.printStackTrace();
	    			}
	        	}
	        	else//實作網路異常處理
				{
	        		SendServer = -1;
	        		
	        		toastLong(R.string.common_network_wrong);

	        		// Failed records are stored in OfflineSportsDB under the current time in
	        		// milliseconds with the request URL; a null array stores nothing.
	        		if(Data != null)
					{
						String strUrl = InbodyMainUrl.Act_SendRawData();
						String created_at = "" + Calendar.getInstance().getTimeInMillis();
						OfflineSportsVO vo = new OfflineSportsVO(created_at, strUrl, Data.toString());
						OfflineSportsDB db = new OfflineSportsDB(mContext);
						db.addAnSportsDataByOffline(vo);
					}
	        	}
	        }
	    }, Data);
	}


	/**
	 * On click add exe task success.
	 *
	 * @param returnValue the return value
	 */
	private void OnClickAddExeTaskSuccess(JSONObject returnValue)
	{
		// The sleep upload starts whatever the activity result is; sendSleepData sets SendServer
		// back to 2, so the disconnect keeps waiting for that reply too.
		if (Sleep != null && !Sleep.isEmpty())
		{
			sendSleepData();
		}
		else
		{
			callSleepData(false);
		}

		try
		{
			// A Result of "1" marks the sleep graph and info for refresh and runs callChartData;
			// any other value toasts, and a missing key is caught and only logged.
			if("1".equals(returnValue.getString("Result").toString()))
			{
				// mark sleep graph and info content for update
				OfflineSleepPrefer.setSleepGraphContentUpdate_true(ExerciseBaseActivity.this);
				OfflineSleepPrefer.setSleepInfoContentUpdate_true(ExerciseBaseActivity.this);

				callChartData();
			}
			else
			{
				toastShort(R.string.inlabdatauploadfial);
			}
        }
		catch (Exception e)
		{
            e.printStackTrace();
        }
	}

	/**
	 * Same restyling as SetAlert for progress dialogs at 15sp; the dialog must already be shown.
	 */
	private void SetProgress(ProgressDialog pd)
	{
		((TextView)pd.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		((TextView)pd.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView)pd.findViewById(android.R.id.message)).setLineSpacing(4, 1.0f);
	}

	private void showCustomDialog(final String msg){

		// Dialogs must be built on the UI thread, so this posts there; the confirm button only
		// closes the dialog.
		runOnUiThread(new Runnable()
		{

			public void run() {
				showCustomDialogDealy(msg);
			}
		});
	}


	private void showCustomDialogDealy(String msg){

		AlertDialog alert = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		
		try
		{
			alert.show();
			SetAlert(alert);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void ShowInLabMsg(final String msg)
	{
		// Switches to the UI thread before replacing the shared progress dialog.
		runOnUiThread(new Runnable()
		{
			public void run() {
				ShowInLabMsgDelay(msg);
			}
		});
	}

	public void ShowInLabMsgDelay(String msg)
	{
		// Any previous progress dialog is dismissed first so only one stays on screen.
		if(g_pd != null)
			g_pd.dismiss();
		try
		{
			g_pd = ProgressDialog.show(this, "", msg);
			g_pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.inlab_connect));
			((ProgressBar)g_pd.findViewById(android.R.id.progress)).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink));
			SetProgress(g_pd);
			// The "Connected" preference is written only when the dialog was shown; an exception
			// skips it silently.
			NemoPreferManager.setInLabCompleteConnection(this, "Connected");
		}
		catch(Exception e)
		{
		}
	}

	public void ShowMsg(final String msg){
		runOnUiThread(new Runnable()
		{
			public void run() {
				ShowMsgDelay(msg);
			}
		});
	}

	public void ShowMsgDelay(String msg)
	{
		// A dialog that cannot be shown (BadTokenException) is only logged, leaving g_pd pointing
		// at the dismissed dialog.
		if(g_pd != null)
			g_pd.dismiss();
		try{
			g_pd = ProgressDialog.show(this, "", msg);
			SetProgress(g_pd);
		}
		catch(WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}


	}


	public void SendWaitInBody()
	{
		// Cancelling the previous task first keeps exactly one keep-alive loop queued, even when
		// this is called again while the loop is running.
		handler.removeCallbacks(waitInBodyTask);
		// Each run sends 0x41/0x57 and reschedules itself while isWaitInBody is true, giving one
		// command per second until the flag is cleared or the handler is cleared.
		waitInBodyTask = new Runnable()
			{
				public void run(){

					if(isWaitInBody)
					{
						SDK_fncSendCommand((byte) 0x41, (byte) 0x57, null);
						SendWaitInBody();
					}
				}
			};
		handler.postDelayed(waitInBodyTask, 1000);
	}

	public void ShowMsg(final boolean reTest)
	{
		// Waits 100 ms and then switches to the UI thread before building the dialog.
		handler.postDelayed(
			new Runnable(){

				public void run(){
					runOnUiThread(new Runnable() {

						public void run() {
							ShowMsgDelay(reTest);
						}
					});

				}

			}, 100);




	}

	public void ShowMsgDelay(final boolean reTest)
	{
		// Nothing is asked while a cue is still playing.
		if(background.isPlaying())
			return;
		if(newInLab)
		{
			// The keep-alive loop runs for as long as the weight dialog stays open; both buttons
			// clear the flag.
			isWaitInBody = true;
			SendWaitInBody();

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
			input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// At most five characters, e.g. "123.4".
			input.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(5)
			});
			// Trims input to one decimal place: typing "72.45" is replaced by "72.4". The
			// rewritten text has one decimal and is left alone on the next pass; text without a
			// point makes temp[1] throw, which is caught, so it stays unchanged.
			input.addTextChangedListener(new TextWatcher()
			{
				String beforeWeight="";
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
										   int count, int after)
				{
					beforeWeight = s.toString();
				}
				public void onTextChanged(CharSequence cs, int start, int before,
											int count) {

					String weightStr =  cs.toString();
					if(beforeWeight.equals(weightStr))
					{
						return;
					}
					String temp[];
					try {
						temp = weightStr.split("\\.");
						String integer = temp[0];
						String decimal = temp[1];
						if(1<decimal.length())
						{
							input.setText(integer+"."+decimal.charAt(0));
							input.setSelection(input.length());
						}
					} catch (Exception e) {
					}
				}
			});

			// The stored weight is in kg; an empty value becomes "0" and commas become points
			// before parsing.
			String myWeight = NemoPreferManager.getMyWeight(getBaseContext());
			if(myWeight==null||"".equals(myWeight))
				myWeight = "0";
			final String weightStr = myWeight.replaceAll(",", ".");
			double weight = 0;
			// value used when the field is left empty, in the unit shown in the hint
			final String defaultWeight;

			// In kg the stored value is the default; otherwise it is converted to lb and rounded
			// to one decimal, e.g. 154.32 becomes 1543.2, rounds to 1543 and ends as 154.3.
			if(NemoPreferManager.getUnitWeight(this)!=null&&"kg".equals(NemoPreferManager.getUnitWeight(this)))
			{
				weight = Double.parseDouble(weightStr);
				defaultWeight = weightStr;
				input.setHint(CommonFc.df.format(weight).replace(',', '.')+"kg("+getString(R.string.baseInputWeight)+")");
			}
			else
			{
				weight = Double.parseDouble(CommonFc.ConvertKgToLb(this, weightStr));
				weight = Math.round(weight*10)/10.0;
				defaultWeight = String.valueOf(weight);
				input.setHint(defaultWeight+"lb("+getString(R.string.baseInputWeight)+")");
			}

			input.setBackgroundColor(Color.WHITE);
			// The keyboard request is posted so it runs after the field is ready to receive it.
			input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v,boolean hasFocus) {
					input.post(new Runnable() {
						
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			});

			// Read once here and captured by the OK handler for the range check.
			final String unitWeightStr = NemoPreferManager.getUnitWeight(this);
			LinearLayout layout = new LinearLayout(this);

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(20, 0, 20, 0);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


			TextView tvWeight = new TextView(this);
			tvWeight.setText(R.string.homeWT);
			tvWeight.setTextColor(Color.WHITE);
			// Only the input field is placed in the layout.
			layout.addView(input);
			WaitInBodydialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.quesstart2InBodyBand)
			.setView(layout)
			.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Stops the keep-alive loop before disconnecting, so no further commands are
					// queued.
					isWaitInBody = false;
					dialog.dismiss();
					BTDisConnect();
				}
			})
			.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// An empty field uses the default shown in the hint; commas become points
					// before parsing.
					try
					{
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String weight = input.getText().toString();
					if(weight==null||"".equals(weight))
						weight = defaultWeight;
					else
						weight = weight.replaceAll(",", ".");

					double checkWeight = 0;
					try
					{
						// An unparsable entry leaves checkWeight at 0, which the checks below
						// reject.
						checkWeight = Double.parseDouble(weight);
						if(checkWeight<1)
						{
							showDialog(getString(R.string.join_alert_weight));
							return;
						}
                    }
					catch (Exception e)
					{
                    }
					// Entries below 1, a lone ".", or unparsable text show the weight alert; its
					// OK button calls ShowMsg(false), which reopens this dialog.
					if(weight!=null&&weight.length()==1)
					{
						if(".".equals(weight))
						{
							showDialog(getString(R.string.join_alert_weight));
							return;
						}
					}
					else if(weight!=null&&1<weight.length()&&checkWeight<1)
					{
						showDialog(getString(R.string.join_alert_weight));
						return;
					}

					// Ranges: 20 to 250 in kg, 44 to 551 otherwise; e.g. "15" kg or "600" lb is
					// rejected, "300" lb passes. A rejected entry leaves isWaitInBody true so
					// keep-alive continues until the dialog returns.
					if("kg".equals(unitWeightStr))
					{
						if(checkWeight<20||250<checkWeight)
						{
							showDialog(getString(R.string.join_alert_weight_correct));
							return;
						}
					}
					else
					{
						if(checkWeight<44||551<checkWeight)
						{
							showDialog(getString(R.string.join_alert_weight_correct));
							return;
						}
					}

					// The accepted weight is always saved in kg; lb entries are converted first.
					if(!weight.isEmpty())
					{
						if(NemoPreferManager.getUnitWeight(mContext)!=null&&NemoPreferManager.getUnitWeight(mContext).equals("kg"))
							NemoPreferManager.setMyWeight(mContext, weight);
						else
						{
							String convertWeight = CommonFc.ConvertLbToKg(mContext, weight);
							NemoPreferManager.setMyWeight(mContext, convertWeight);
						}
					}

					// Stops keep-alive, then sends the measurement command.
					isWaitInBody = false;
					showMsgSound(reTest);
				}
			})
			.create();

			try
			{
				WaitInBodydialog.show();
				SetAlert(WaitInBodydialog);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			// Devices outside the band path get a plain yes/no prompt without weight entry.
			AlertDialog alert = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(R.string.quesstart2)
					.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							BTDisConnect();
						}
					})
					.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							showMsgSound(reTest);
						}
					})
					.create();

			alert.show();
			SetAlert(alert);
		}
	}

	public void showDialog(String msg){
		// A null message shows nothing; otherwise OK reopens the measurement prompt through
		// ShowMsg(false).
		if(msg==null)
		{
		}
		else
		{
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(""+ msg);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					ShowMsg(false);
				}
			});
			alert.show();
			SetAlert(alert);
		}
	}
	
	public void showMsgSound(boolean reTest)
	{

		// "InBodyBand" sends 0x48/0x55 with the weight multiplied by 10 and truncated, e.g. 70.55
		// kg gives 705; other devices send 0x48/0x52 for a retest or 0x48/0x43, whose replies the
		// frame handler parses.
		if("InBodyBand".equals(SubName))
		{
			SDK_fncSendCommand((byte) 0x48, (byte) 0x55, Commucation.MakeHU(gender, height, (int)(Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext()))*10), (int)Double.parseDouble(age)));
		}
		else
		{
			if(reTest)
			{
				SDK_fncSendCommand((byte) 0x48, (byte) 0x52, Commucation.MakeHC(gender, height, (int)Double.parseDouble(age)));
			}
			else
			{
				SDK_fncSendCommand((byte) 0x48, (byte) 0x43, Commucation.MakeHC(gender, height, (int)Double.parseDouble(age)));
			}
		}

		// The start cue plays while the device measures.
		PlaySound(0);

		String testMsg = getString(R.string.testmsg);
		// inBodyType "InBodyBand" changes the text and adds a blinking pose image to the progress
		// dialog.
		String inBodyType = NemoPreferManager.getInBodyType(this);
		if(inBodyType != null && inBodyType.equals("InBodyBand"))
			testMsg = getString(R.string.inBodyInBodyBandTestMsg);

		g_pd = ProgressDialog.show(this, "", testMsg);

		if(inBodyType != null && inBodyType.equals("InBodyBand"))
		{
			g_pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.inbodyband_pose));
			((ProgressBar)g_pd.findViewById(android.R.id.progress)).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink));
		}

		SetProgress(g_pd);
	}

	public void api_SetJsonToManualInputH20(final Map<String, Object> params){
		// Disconnects first; on the band path this waits on SendServer before the link closes.
		BTDisConnect();

		//--- Progressbae 생성
		g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.send));
		SetProgress(g_pd);

		final JSONObject objInput = new JSONObject();
		try
		{
			// Datetimes is the current local time as yyyyMMddHHmmss; it also keys the offline
			// record if the upload fails.
			long now = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			String dat = sdf.format(cal.getTime());
			objInput.putOpt("InutHT",params.get("height"));
			objInput.putOpt("InutWT",params.get("weight"));
			objInput.putOpt("InutPBF",params.get("pbf"));
			objInput.putOpt("InutSMM",params.get("smm"));
			objInput.putOpt("InutLevel",params.get("level"));
			// Type is "Band" on the band path and "H20B" otherwise; Etc carries the full comma
			// string.
			if(newInLab)
				objInput.putOpt("Type", "Band");
			else
				objInput.putOpt("Type", "H20B");
			objInput.putOpt("Datetimes", dat);
			objInput.putOpt("Etc", params.get("ETC"));

		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		InbodyMainUrl.SetJsonToManualInputH20(mContext, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				InbodyResponseCode ctrl = (InbodyResponseCode)msg.obj;

				// A parsed reply, an unparsable one and a transport failure all reach the offline
				// fallback. A transport failure is also logged here.
				if(ctrl.isSuccess())
				{
					StringBuilder sbResponseMsg = (StringBuilder) ctrl.getData();

					OnScreenLog.log((Activity)mContext, "responese = " + sbResponseMsg.toString());
					try
					{
						JSONObject returnJson = new JSONObject(sbResponseMsg.toString());
						api_SetJsonToManualInputH20Success(returnJson, params, objInput);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						api_SetJsonToManualInputH20Success(null, params, objInput);
					}
				}
				else
				{
					OnScreenLog.log((Activity)mContext, "responese = " + ctrl.getErrorMsg());
					api_SetJsonToManualInputH20Success(null, params, objInput);
				}
			}
		}, objInput);
	}

	//RPC call back
	private void api_SetJsonToManualInputH20Success(JSONObject returnValue, Map<String, Object> params, JSONObject objInput)
	{
		// Closes the sending dialog and sorts the reply. Null or a Result other than "1" stores
		// the input offline; "1" marks the home dashboard and main data for refresh and saves the
		// five values for the duplicate check. A missing Result or Msg key goes to the catch
		// below.
		String strUrl = InbodyMainUrl.UrlSetJsonToManualInputH20();

		if(g_pd != null)
			g_pd.dismiss();

		if(returnValue != null)
		{
			String Msg="";
			try
			{
				// Msg is read before the Result check, so a reply without Msg lands in the catch
				// block even when Result is "1".
				String result = returnValue.get("Result").toString();
				Msg    = returnValue.get("Msg").toString();
				if(!"1".equals(result))
				{
					// Rejected input is kept twice: in OfflineInBodyBeforeServer and as a row in
					// OfflineInBodyDB with its Datetimes and URL; inbodyUpdate then gets the
					// server message.
					OfflineInBodyBeforeServer.setInBodyData(mContext,objInput);
					OfflineInBodyVO vo = new OfflineInBodyVO(objInput.getString("Datetimes"), strUrl, objInput.toString());
					OfflineInBodyDB db = new OfflineInBodyDB(mContext);
					db.addAnInBodyDataByOffline(vo);

					inbodyUpdate(Msg);

					return;
				}
				else
				{
					OfflineHomePrefer.setHomeDashboardUpdate_true(ExerciseBaseActivity.this);
					BodykeyChallengeApp.MainData.setNeedChange(true);
				}
				// The previous PBF is read before the new values are written, so the comparison
				// below uses the last uploaded value.
				String nowPBF = pref.getString("PBF", "");
				String saveNowPBF = "" + params.get("pbf").toString();
				editor.putString("HT", params.get("height").toString());
				editor.putString("WT", params.get("weight").toString());
				editor.putString("PBF", params.get("pbf").toString());
				editor.putString("SMM", params.get("smm").toString());
				editor.putString("LEVEL", params.get("level").toString());
				editor.commit();

				// When isPBFDifference reports a change, the updater runs and its handler shows a
				// dialog: arg1 1 for updated advice, 2 for a failed start, 3 for a server failure.
				// inbodyUpdate is not called on this branch.
				if(AssessmentSaveAndUpdater.isPBFDifference(mContext, saveNowPBF, nowPBF))
				{
					new AssessmentSaveAndUpdater(mContext, new Handler()
					{
						public void handleMessage(Message msg) {
							try{
							Log.d("save and updater", String.valueOf(msg.obj));
							if(msg.arg1 == 1){

								String msg_not_save = mContext.getString(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);

								AlertDialog alert = new AlertDialog.Builder(mContext).create();
								
								alert.setMessage(msg_not_save);
								alert.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.alert_confirm), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								alert.show();
								SetAlert(alert);
							}
							else if(msg.arg1 == 2){
								//assessment start fail.
								showCustomDialogDealy(mContext.getString(R.string.bodykey_sea_assessment_start_update_fail));
							}
							else if(msg.arg1 == 3){
								//server check fail.
								showCustomDialogDealy(mContext.getString(R.string.common_network_wrong));
							}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					, saveNowPBF, nowPBF);
				}
				else{
					// Unchanged PBF reports completion with an empty message.
					inbodyUpdate("");
				}
			}
			catch(JSONException e)
			{
				// A malformed reply is kept offline like a rejected one, but inbodyUpdate is not
				// called.
				OfflineInBodyBeforeServer.setInBodyData(mContext,objInput);
				try
				{
					OfflineInBodyVO vo = new OfflineInBodyVO(objInput.getString("Datetimes"), strUrl, objInput.toString());
					OfflineInBodyDB db = new OfflineInBodyDB(mContext);
					db.addAnInBodyDataByOffline(vo);
				}
				catch(JSONException e1)
				{
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		else
		{
			// No reply: kept offline, the subclass is told through inbodyUpdate(""), and the user
			// gets the failure toast.
			OfflineInBodyBeforeServer.setInBodyData(mContext,objInput);
			try
			{
				OfflineInBodyVO vo = new OfflineInBodyVO(objInput.getString("Datetimes"), strUrl, objInput.toString());
				OfflineInBodyDB db = new OfflineInBodyDB(mContext);
				db.addAnInBodyDataByOffline(vo);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			inbodyUpdate("");
			toastLong(""+ getString(R.string.inbodydatauploadfial));
		}
	}

	public void callChartData(){
		// Only sessions started by sendMessageFromMain forward this to callAutoMessage(true);
		// otherwise nothing happens.
		if(m_bFromMain)
			callAutoMessage(true);
	}

	/**
	 * Empty hooks a subclass can override: inbodyUpdate after an upload attempt, inbodyConnectFail
	 * on a failed connection outside retry mode.
	 */
	public void inbodyUpdate(String strMsg)
	{
	}
	public void inbodyConnectFail(){
	}
	public void clearAppCache(File f){
		// Null means the app cache directory; recursion deletes files and leaves the directories
		// in place.
		if(f==null){
			f = this.getCacheDir();
		}
		if(f==null){
			return;
		}
		File[] files = f.listFiles();
		for(File file:files){
			if(file.isDirectory()){
				clearAppCache(file);
			}else{
				file.delete();
			}
		}
	}

	public void finishApp(){
		// Clears the cache and then kills the process; killProcess ends it at once, so no later
		// lifecycle callbacks run.
		clearAppCache(null);
		Log.d(TAG, "Exit by killProcess");
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	public void toastLong(String str){
		toast(str, Toast.LENGTH_LONG);
	}
	public void toastLong(int intStr){
		toast(getText(intStr).toString(), Toast.LENGTH_LONG);
	}
	public void toastShort(String str){
		toast(str, Toast.LENGTH_SHORT);
	}
	public void toastShort(int intStr){
		toast(getText(intStr).toString(), Toast.LENGTH_SHORT);
	}
	/**
	 * Tries mContext, then the activity, then the application context, stopping at the first that
	 * works; ""+str turns null into "null".
	 */
	public void toast(String str, int length)
	{
		try{
			Toast.makeText(mContext, ""+str, length).show();
		}catch(Exception e){
			e.printStackTrace();
			try{
				Toast.makeText(this, ""+str, length).show();
			}catch(Exception e2){
				e2.printStackTrace();
				try{
					Toast.makeText(this.getApplicationContext(), ""+str, length).show();
				}catch(Exception e3){
					e3.printStackTrace();
				}
			}

		}
	}

	/**
	 * Empty hooks for subclasses: sleep upload result, result of a session started from main, and
	 * user-facing connection messages.
	 */
	public void callSleepData(boolean isSuccess)
	{

	}

	public void callAutoMessage(boolean isSuccess)
	{

	}

	public void callMessage(String strMsg)
	{

	}

	@Override
	public void Evt_SetLog(String strCMD, String strValue, int nErrFlag) {

		// Branches by nErrFlag: 101 and 102 report connection failure, 108 reports it only outside
		// retry mode, 110 closes the dialog and runs callChartData, 111 reports success in retry
		// mode.
		if(nErrFlag==101)
		{
			// A local copy of the static dialog, shadowing the field.
			ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
			if(g_pd != null)
				g_pd.dismiss();

			if("InBodyBand".equals(SubName))
				callMessage(getString(R.string.connect_fail2inbodyband));
			else
				callMessage(getString(R.string.connect_fail2));

		}
		else if(nErrFlag==102)
		{
			ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
			if(g_pd != null)
				g_pd.dismiss();

			if("InBodyBand".equals(SubName))
				callMessage(getString(R.string.connect_fail3inbodyband));
			else
				callMessage(getString(R.string.connect_fail3));

		}
		else if(nErrFlag==108 && !"y".equals(m_strRetry))
		{
			// Band devices get a message; other devices go through the inbodyConnectFail hook.
			if("InBodyBand".equals(SubName))
				callMessage(getString(R.string.connect_fail2inbodyband));
			else
				inbodyConnectFail();

		}
		else if(nErrFlag==110)
		{
			ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
			if(g_pd != null)
				g_pd.dismiss();
			
			callChartData();
		}
		else if(nErrFlag==111)
		{
			ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
			if(g_pd != null)
				g_pd.dismiss();

			// In retry mode 111 reports the band as connected; otherwise results go to the chart
			// hook.
			if("y".equals(m_strRetry))
			{
				ProgressDialog g_pd1 = ExerciseBaseActivity.g_pd;
				if(g_pd1 != null)
					g_pd1.dismiss();

				callMessage(getString(R.string.connectedInBodyBand));
			}
			else
			{
				callChartData();
			}
		}
		else if(nErrFlag==-1 && strCMD.equals("133") && strValue.equals("0") && !"y".equals(m_strRetry))
		{
			// Only a -1 flag with command "133" and value "0" outside retry mode shows this
			// dialog.
			ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
			if(g_pd != null)
				g_pd.dismiss();

			if("InBodyBand".equals(SubName))
				showCustomDialogDealy(getString(R.string.connect_fail2inbodyband_inbodytest));
			else
				showCustomDialogDealy(getString(R.string.connect_fail2));

		}
	}

	@Override
	public void Evt_SendFrame(byte[] aData, int nSize) {
		// The first frame after a disconnect request is dropped and the flag cleared, so a late
		// reply starts no new step.
		if(SDK_bDisconnect)
		{
			SDK_bDisconnect = false;
			return;
		}

		// Every frame puts its two command bytes at indexes 4 and 5, so anything shorter than 6
		// bytes is ignored.
		if(aData == null || aData.length < 6)
			return;

		if (aData[4] == 0x41 && aData[5] == 0x47)
		{
			//--- 재시도
			Log.d(TAG, "try again");
			// Resets the inherited waitCnt counter.
			waitCnt = 0;
		}
		else if (aData[4] == 0x41 && aData[5] == 0x4B)
		{
			//--- 연결만 되면 실행하는 로직
			if(SDK_bReceviedAK)
				return;
			// Only the first acknowledgement per connection is acted on; repeats return at the
			// check just above.
			SDK_bReceviedAK = true;

			SendServer = 0;
			// A pending setup request is served instead of a measurement: the flag is cleared, the
			// band path is forced and only the setup command is sent.
			if("SS".equals(InBodyBandCommand))
			{
				InBodyBandCommand = "";
				newInLab = true;
				SendSetupNCall((byte) 'S', (byte) 'S');
				return;
			}

			// Clears per-download state so progress and records start fresh.
			acDataCount         = 0;
			 objJsonArray		= null;
			 date                = null;
			 account             = 0;

			callChartState();

			String serialNumber = "";
			// Frames of 9 to 49 bytes carry a serial from byte 6 up to a 0x1B byte; the charge
			// flag comes from the third-last byte being 0.
			if(aData.length>8&&aData.length<50)
			{
				int i = 6;
				while(i < aData.length && aData[i]!=0x1B)
				{
					serialNumber += (char)aData[i];
					i++;
				}
				if(aData[aData.length-3]==0)
				{
					isCharge = true;
				}
				else
				{
					isCharge = false;
				}
			}
			else if(aData.length > 8 && aData[8]==0)
			{
				// Frames of 50 bytes or more read the charge flag from byte 8 and leave the serial
				// empty.
				isCharge = true;
			}
			else
			{
				isCharge = false;
			}

			// The serial is stored, then 0x41/0x49 is sent with profile data; the stored weight
			// must be numeric for Double.valueOf.
			DataCenter.getInstance().setSportsSN(serialNumber);
			//--- 측정 시작
			SDK_fncSendCommand((byte) 0x41, (byte) 0x49, Commucation.MakeAI(gender, height, Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())), (int)Double.parseDouble(age)));
		   
		}
		else if(aData[4] == 0x41 && aData[5] == 0x49)
		{
			// In retry mode the reply ends the connection test: disconnect, close the dialog and
			// report the band as connected.
			if("y".equals(m_strRetry))
			{
				SDK_DisConnect();

				ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
				if(g_pd != null)
					g_pd.dismiss();

				callMessage(getString(R.string.connectedInBodyBand));
			}
			else
			{
				// A charging InBodyH20 on the band path is not measured: toast, then disconnect.
				if(newInLab&& "InBodyH20".equals(DEVICE_NAME) && isCharge)
				{
					toastShort(R.string.baseChaingNoTest);
					BTDisConnect();
					return;
				}
				try{
					// Nothing happens while a cue is playing.
					if(!background.isPlaying()){
						if(g_pd != null)
							g_pd.dismiss();

						// InBodyH20 goes to the measurement prompt; other devices start a record
						// download.
						if("InBodyH20".equals(DEVICE_NAME))
						{
							ShowMsg(false);
						}
						else
						{
							ShowInLabMsg(CommonFc.replaceEquip(this, R.string.inlabdatareceive)+" 0"+getString(R.string.receiveprecess));
							Sleep = "";
                            // Year 2000 makes the gap to the first sleep record exceed an hour, so
                            // that record always starts a new date.
                            PrevAwake = Calendar.getInstance();
                            PrevAwake.set(Calendar.YEAR, 2000);

	                        // The band path asks for sleep records (0x41/0x53) first and switches
	                        // to activity records when they run out; other devices ask for
	                        // activity records (0x41/0x43) directly.
	                        if(newInLab)
								SDK_fncSendCommand((byte) 0x41, (byte) 0x53, null);
	                        else
								SDK_fncSendCommand((byte) 0x41, (byte) 0x43, null);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		else if(aData[4] == 0x48 && aData[5] == 0x41)
		{
			// Stops the cue, closes the dialog and disconnects.
			try
			{
				if(background.isPlaying())
				{
					background.stop();
				}
            }
			catch (Exception e)
			{
				e.printStackTrace();
            }
			if(g_pd != null)
				g_pd.dismiss();

			SDK_DisConnect();
		}
		else if(aData[4] == 0x48 && (aData[5] == 0x43 || aData[5] == 0x52))
		{
			// An 8-byte reply holds no measurement: the device is marked NewEquip, then retry mode
			// reports the connection and disconnects, and normal mode reopens the prompt.
			if(nSize==8)
			{
				if(!"Y".equals(pref.getString("NewEquip", "")))
				{
					editor.putString("NewEquip", "Y");
					editor.commit();
				}
				if("y".equals(m_strRetry))
				{
					SDK_DisConnect();
					ProgressDialog g_pd = ExerciseBaseActivity.g_pd;
					if(g_pd != null)
						g_pd.dismiss();

					callMessage(getString(R.string.connectedInBody));
				}
				else
				{
					try
					{
						if(!background.isPlaying())
						{
							if(g_pd != null)
								g_pd.dismiss();
							ShowMsg(false);
						}
                    }
					catch (Exception e)
					{
						e.printStackTrace();
                    }
				}
			}
			else
			{
				// Cancels the keep-alive loop and other queued tasks before parsing.
				handler.removeCallbacksAndMessages(null);
				try
				{
					StringTokenizer tk = null;
					double	weight	= 0;
					int	st		= 0;
					String result = "";
					// Band frames are little-endian 16-bit values divided by 10, e.g. bytes 0xBC,
					// 0x02 give 0x02BC = 700, so 70.0. The result holds stored height, stored
					// weight, measured weight, a scaled value, 0 and three more values.
					if(newInLab)
					{
						result  = height+",";

						String mWeight = ""+NemoPreferManager.getMyWeight(getBaseContext());

						result += mWeight+",";
						weight = (((aData[st+6]&0xff)| ((aData[st+7]<<8)&0xff00)|((0x00<<16)&0xff0000)|((0x00<<24)&0xff000000)))/10.0;
						result+=weight+",";
						// This field is multiplied by 0.5717 before the division by 10; the
						// shifted zero terms add nothing.
						result+=((((aData[st+8]&0xff)| ((aData[st+9]<<8)&0xff00)|((0x00<<16)&0xff0000)|((0x00<<24)&0xff000000)))*0.5717)/10.0+",";
						result+=0+",";
						result+=((((aData[st+10]&0xff)| ((aData[st+11]<<8)&0xff00)|((0x00<<16)&0xff0000)|((0x00<<24)&0xff000000)))/10.0)+",";
						result+=((((aData[st+12]&0xff)| ((aData[st+13]<<8)&0xff00)|((0x00<<16)&0xff0000)|((0x00<<24)&0xff000000)))/10.0)+",";
						result+=((((aData[st+14]&0xff)| ((aData[st+15]<<8)&0xff00)|((0x00<<16)&0xff0000)|((0x00<<24)&0xff000000)))/10.0);
						Log.i("DataReceive", result);

					}
					else
					{
						// Other devices send big-endian values: bytes 6-7 through 12-13 become
						// four values divided by 10, the second being the weight checked below.
						result  = (((((aData[st+6]<<8)&0xff00)|(aData[st+7]&0xff)))/10.0)+",";
						weight = ((((aData[st+8]<<8)&0xff00)|(aData[st+9]&0xff)))/10.0;
						result+=weight+",";
						result+=(((((aData[st+10]<<8)&0xff00)|(aData[st+11]&0xff)))/10.0)+",";
						result+=(((((aData[st+12]<<8)&0xff00)|(aData[st+13]&0xff)))/10.0)+",";

						// Rebuilds byte 14 as an unsigned number and forms byte14*10 + byte15,
						// e.g. 3 and 2 give 32.
						int tmpValue = ((aData[st+14]<<8)&0xff00);
						if(tmpValue > 0)
							tmpValue = tmpValue/256;
						tmpValue = tmpValue*10;

						int scmValue = (aData[st+15]&0xff);

						result+=(tmpValue+scmValue)+",";
						// 41 more big-endian pairs from byte 16: indexes 16-20 are divided by
						// 1000, index 3 by 100, the rest by 10.
						for(int i=0;i<41;i++)
						{
							int tmp = ((aData[st+16+i*2]<<8)&0xff00)|((aData[st+17+i*2]&0xff));
							if(i==16||i==17||i==18||i==19||i==20) 
							{
								result+=(tmp/1000.0)+",";
							}
							else if(i==3)
							{
								result+=(tmp/100.0)+",";
							}
							else if(i==24||i==25||i==26||i==27||i==35||i==36||i==37||i==38)
							{	
								result+=(tmp/10.0)+",";
							}
							else
							{
								result+=(tmp/10.0)+",";
							}
						}
						try
						{
							// Frames longer than 108 bytes append 9 characters from bytes 98-106
							// and mark the device NewEquip; shorter frames append "0".
							if(aData.length>108)
							{
								String strBandSerial = "";
								for(int i=0;i<9;i++)
								{
									strBandSerial+=(char)(aData[98+i]);
								}
								result += strBandSerial;
								if(!"Y".equals(pref.getString("NewEquip", "")))
								{
									editor.putString("NewEquip", "Y");
									editor.commit();
								}
							}
							else
							{
								result += "0";
							}
							Log.i("DataReceive", result);
                        }
						catch (Exception e)
						{
                        }
					}
					// Pauses 500 ms before the result is used.
					Thread.sleep(500);
					// A weight of 1 or less counts as no measurement.
					if(weight>1)
					{
						if(g_pd != null)
							g_pd.dismiss();
						// The first five tokens fill height, weight, pbf, smm and level in that
						// order; st is reused as the token index.
						tk = new StringTokenizer(result, ",");
						mapParams = new HashMap<String, Object>();
						while(tk.hasMoreTokens())
						{
							String token = tk.nextToken();
							switch (st) {
								case 0:
									mapParams.put("height", token);
									break;
								case 1:
									mapParams.put("weight", token);
									break;
								case 2:
									mapParams.put("pbf", 	token);
									break;
								case 3:
									mapParams.put("smm", 	token);
									break;
								case 4:
									mapParams.put("level", 	token);
									break;
							}
							st++;
						}
						mapParams.put("ETC", result);

						// A result equal on all five values to the last upload either asks for a
						// retest (NewEquip) or is uploaded anyway; a new result plays the finish
						// cue and uploads.
						if((""+mapParams.get("weight")).equals(pref.getString("WT", ""))&&(""+mapParams.get("height")).equals(pref.getString("HT", ""))&&(""+mapParams.get("pbf")).equals(pref.getString("PBF", ""))&&(""+mapParams.get("smm")).equals(pref.getString("SMM", ""))&&(""+mapParams.get("level")).equals(pref.getString("LEVEL", "")))
						{
							if("Y".equals(pref.getString("NewEquip", "")))
							{
								ShowMsg(true);
							}
							else
							{
								api_SetJsonToManualInputH20(mapParams);
							}
						}
						else
						{
							PlaySound(1);
							api_SetJsonToManualInputH20(mapParams);
						}
					}
					else
					{
						// Without a valid weight, NewEquip devices reopen the prompt and others
						// show the no-data dialog; any parsing exception, such as a short frame,
						// shows the no-data dialog too.
						if(g_pd != null)
							g_pd.dismiss();
						if("Y".equals(pref.getString("NewEquip", "")))
							ShowMsg(false);
						else
							showCustomDialog(getString(R.string.nodata));
					}

				} catch (Exception e) {
					e.printStackTrace();
					if(g_pd != null)
						g_pd.dismiss();
					showCustomDialog(getString(R.string.nodata));
				}
			}
		}
		else if(aData[4] == 0x41 && aData[5] == 0x43)
		{
			// Activity records need 27 bytes.
			if(aData.length < 27)
				return;
			Calendar c = Calendar.getInstance(); 
			// The year is stored minus 2000, matching the record format.
			startYear = c.get(Calendar.YEAR) - 2000;
			startMonth = c.get(Calendar.MONTH) + 1;
			startDay = c.get(Calendar.DAY_OF_MONTH);
			startHour = c.get(Calendar.HOUR_OF_DAY);
			// A zero year byte means the record has no time. The time is derived from the count in
			// bytes 25-26, going back 30*(count-1) minutes and rounding down to :00 or :30; e.g.
			// count 5 at 14:47 gives 12:47, stored as 12:30.
			if (aData[6] == 0x00)
			{
				c.add(Calendar.MINUTE, -1 * 30 * (((((aData[25]<<8)&0xff00)|(aData[26]&0xff))) - 1));
				aData[6] = (byte)(c.get(Calendar.YEAR) - 2000);
				aData[7] = (byte)(c.get(Calendar.MONTH) + 1);
				aData[8] = (byte)(c.get(Calendar.DAY_OF_MONTH));
				aData[9] = (byte)(c.get(Calendar.HOUR_OF_DAY));
				if (c.get(Calendar.MINUTE) < 30)
					aData[10] = 0;
				else
					aData[10] = 30;
			}

			int year = aData[6] + 2000;
			byte month = aData[7];
			byte day = aData[8];
			byte hour = aData[9];
			byte minute = aData[10];
			// The expected record count is fixed on the first record of a download: half-hours
			// since the record start (six hours gives 12), or bytes 25-26 on the band path.
			if(date == null || account == 0) {
				date = Calendar.getInstance();
				date.set(year, month - 1, day, hour, minute);
				account = (int) ((System.currentTimeMillis() - date.getTimeInMillis()) / 1000 / 60 / 30);
				if(newInLab)
					account = (0x00|((aData[25]<<8) & 0xFF00)|(aData[26] & 0xFF));
			}
			// Progress is clamped to 0-100; e.g. the 12th record of 48 gives 12/48 = 25%.
			int progress = (int) ((((double)(acDataCount + 1) / (double)account) * 100));
			if (progress < 0) progress = 0;
			else if(progress > 100) progress = 100;
			// The dialog is updated only when a positive count is known.
			if(account > 0 )
			{

				try
				{
					if(g_pd == null)
						g_pd = ProgressDialog.show(this, "", "");
					g_pd.setMessage(CommonFc.replaceEquip(this, R.string.inlabdatareceive)+" "+progress+getString(R.string.receiveprecess));
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}

			// Steps, kcal and distance are big-endian pairs from bytes 11-24; the minutes come
			// from single bytes 15 and 16.
			int walk_step       = (  (0x00|(( aData[11]<<8)&0xFF00)|(aData[12]&0xFF)) );
			int run_step        = (  (0x00|(( aData[13]<<8)&0xFF00)|(aData[14]&0xFF)) );
			byte walk_minute    = aData[15];
			byte run_minute     = aData[16];
			int walk_kcal       = (  (0x00|(( aData[17]<<8) & 0xFF00)|(aData[18]&0xFF)) );
			int run_kcal        = (  (0x00|(( aData[19]<<8) & 0xFF00)|(aData[20]&0xFF)) );
			int walk_distance   = (  (0x00|(( aData[21]<<8)&0xFF00)|(aData[22]&0xFF))  );
			int run_distance    = (  (0x00|(( aData[23]<<8) & 0xFF00)|(aData[24]&0xFF)) );

			JSONObject jobj = new JSONObject();
			try
			{
				jobj.put("Year", String.valueOf(year));
				jobj.put("Month", String.format("%02d", month));
				jobj.put("Day", String.format("%02d", day));
				jobj.put("Time", String.format("%02d", hour));
				jobj.put("Minute", String.format("%02d", minute));
				jobj.put("Walk", String.valueOf(walk_step));
				jobj.put("Run", String.valueOf(run_step));
				jobj.put("WalkTime", String.valueOf(walk_minute));
				jobj.put("RunTime", String.valueOf(run_minute));
				jobj.put("WalkKcal", String.valueOf(walk_kcal));
				jobj.put("RunKcal", String.valueOf(run_kcal));
				jobj.put("WalkDistance", String.valueOf(walk_distance));
				jobj.put("RunDistance", String.valueOf(run_distance));
			} catch(JSONException e) {
				e.printStackTrace();
			}

			// Records with an impossible date are dropped; only years after 2013 with at least one
			// step are kept.
			if(year < 2013 || month < 1 || month > 12 || day < 1 || day > 31) {
				jobj = null;
			}
			if(jobj != null) {
				if(year > 2013  && (walk_step + run_step > 0))
				{
					if (objJsonArray == null)
						objJsonArray = new JSONArray();
					objJsonArray.put(jobj);
				}
			}
			acDataCount++;
			// Each record asks for the next with the same command, so the loop goes on until the
			// device answers with a different frame such as the summary.
			SDK_fncSendCommand((byte) 0x41, (byte) 0x43, null);
		}
		else if(aData[4] == 0x41 && aData[5] == 0x45)
		{
			// Summary frames need 26 bytes; the start date comes from bytes 6-9.
			if(aData.length < 26)
				return;
			startYear = aData[6] + 2000;
			startMonth = (0x00|aData[7]);
			startDay = (0x00|aData[8]);
			startHour = (0x00 | aData[9]);
			updateSyncMsg("");

			// Daily totals are big-endian pairs from bytes 10-25.
			int total_walking_step = ((0x00|((aData[10]<<8)&0xFF00)|(aData[11] & 0xFF)));
			int total_running_step = ((0x00|((aData[12]<<8)&0xFF00)|(aData[13] & 0xFF)));
			int total_walking_min  = ((0x00|((aData[14]<<8)&0xFF00)|(aData[15] & 0xFF)));
			int total_running_min  = ((0x00|((aData[16]<<8)&0xFF00)|(aData[17] & 0xFF)));
			int total_walking_cal     = ((0x00|((aData[18]<<8)&0xFF00)|(aData[19] & 0xFF)));
			int total_running_cal     = ((0x00|((aData[20]<<8)&0xFF00)|(aData[21] & 0xFF)));
			int total_walking_distance = ((0x00|((aData[22]<<8)&0xFF00)|(aData[23] & 0xFF)));
			int total_running_distance = ((0x00|((aData[24]<<8)&0xFF00)|(aData[25] & 0xFF)));

			int total_step = total_walking_step + total_running_step;
			int total_cal  = total_walking_cal + total_running_cal;
			// Distance is divided by 1000, e.g. 3250 + 750 gives 4.0.
			double total_distance = (total_walking_distance + total_running_distance)/1000.0;
			int total_min = total_walking_min+total_running_min;
			// Minutes left in a 1440-minute day; e.g. 95 active minutes leave 1345.
			int total_min_res = 1440 - total_min;

			String stc = "";
			String sgs = "";

			// Times of 60 minutes or more read as hours and minutes, e.g. 135 gives 2 hours and 15
			// minutes.
			if (total_running_min < 60)
				sgs = total_running_min + getString(R.string.UnitMinute);
			else
			{
				int hh = total_running_min / 60;
				sgs = hh + getString(R.string.sports_hour) + " " + (total_running_min - (hh * 60)) + getString(R.string.UnitMinute);
			}

			if (total_walking_min < 60)
				stc = total_walking_min + getString(R.string.UnitMinute);
			else
			{
				int hh = total_walking_min / 60;
				stc = hh + getString(R.string.sports_hour) + " " + (total_walking_min - (hh * 60)) + getString(R.string.UnitMinute);
			}

			String sd = "";
			if (total_min_res < 60)
				sd = total_min_res + getString(R.string.UnitMinute);
			else
			{
				int hh = total_min_res / 60;
				sd = hh + getString(R.string.sports_hour) + " " + (total_min_res - (hh * 60)) + getString(R.string.UnitMinute);
			}

			String sat = "";
			if (total_min < 60)
				sat = total_min + getString(R.string.UnitMinute);
			else
			{
				int hh = total_min / 60;
				sat = hh + getString(R.string.sports_hour) + " " + (total_min - (hh * 60)) + getString(R.string.UnitMinute);
			}

			// The step goal defaults to 10000 when the preference is empty and must be a whole
			// number; e.g. 7500 steps of 10000 gives 75.0 percent.
			String goal_temp = NemoPreferManager.getMyWalk(getBaseContext()).toString();

			if(goal_temp.isEmpty())
				goal_temp = "10000";

			int goal = Integer.parseInt(goal_temp);
			double dpercent = Double.valueOf(total_step) / (Double.valueOf(goal));
			dpercent *= 100.0;

			DecimalFormat df = new DecimalFormat("#.#");

			Bundle b = new Bundle();

			b.putString("totalStep", String.valueOf(total_step));
			b.putString("totalKal", String.valueOf(total_cal));
			b.putString("totalKm", String.valueOf(df.format(total_distance).replace(',', '.')));
			b.putString("totalHour", sat);
			b.putString("totalUnHour", sd);
			b.putString("walkingHour", stc);
			b.putString("runHour", sgs);
			b.putString("slider", String.valueOf(dpercent));

			// The same totals plus end date and walk/run splits are joined with commas for
			// DataCenter and the walk update hook.
			String strInfo = String.valueOf(total_step)+","+String.valueOf(total_cal)+","+String.valueOf(df.format(total_distance).replace(',', '.'))+","+sat+","+sd+","+stc+","+sgs+","+String.valueOf(dpercent)+","+CommonFc.endDate()
					+","+String.valueOf(total_walking_step)+","+String.valueOf(total_running_step)+","+String.valueOf(total_walking_cal)+","+String.valueOf(total_running_cal)
					+","+df.format(total_walking_distance/1000.0).replace(',', '.')+","+df.format(total_running_distance/1000.0).replace(',', '.');

			b.putString("inlabData", strInfo);
			b.putString("target", String.valueOf(goal));

			DataCenter.getInstance().setMyInLabInfo(getBaseContext(), b);

			callWalkUpdate(b);

			JSONObject jobj = new JSONObject();
			try
			{
				jobj.put("Year", String.valueOf(startYear));
				jobj.put("Month", String.format("%02d", startMonth));
				jobj.put("Day", String.format("%02d", startDay));
				jobj.put("Time", String.format("%02d", startHour));
				// The summary record uses minute "-1" to set it apart from half-hour records.
				jobj.put("Minute", String.format("%02d", -1));
				jobj.put("Walk", String.valueOf(total_walking_step));
				jobj.put("Run", String.valueOf(total_running_step));
				jobj.put("WalkTime", String.valueOf(total_walking_min));
				jobj.put("RunTime", String.valueOf(total_running_min));
				jobj.put("WalkKcal", String.valueOf(total_walking_cal));
				jobj.put("RunKcal", String.valueOf(total_running_cal));
				jobj.put("WalkDistance", String.valueOf(total_walking_distance));
				jobj.put("RunDistance", String.valueOf(total_running_distance));
			} catch(JSONException e) {
				e.printStackTrace();
			}

			// The summary record is kept only for start years after 2013; unlike half-hour records
			// it needs no steps.
			if(startYear < 2013 || startMonth < 1 || startMonth > 12 || startDay < 1 || startDay > 31) {
				jobj = null;
			}
			if(jobj != null) {
				if(startYear > 2013)
				{
					if (objJsonArray == null)
						objJsonArray = new JSONArray();
					objJsonArray.put(jobj);
				}
			}
			// The count is bumped so showDeviceData uploads, then the array and count are cleared
			// for the next download.
			acDataCount++;
			showDeviceData(aData, objJsonArray);
			objJsonArray = null;
			acDataCount  = 0;

			Vibrator vibagent = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibagent.vibrate(100);

			// On the band path for InBodyBand or InLab3 the stored settings are parsed into fields
			// and pushed with the setup command, whose reply disconnects; other sessions
			// disconnect here.
			if(newInLab && (SubName.equals("InBodyBand") || SubName.equals("InLab3")))
			{
				String strUse = getInBodyBandSettingUse();
				String strValue = getInBodyBandSettingValue();

				// Positions follow the two setting getters: walk, goal and alarm flags, then
				// start, end, interval, goal and alarm; times must be "HH:MM".
				String aTmp[] = strUse.split(";");
				m_bInBodyBandWalk = "true".equals(aTmp[0]);
				m_bInBodyBandGoal = "true".equals(aTmp[1]);
				m_bInBodyBandAlarm = "true".equals(aTmp[2]);

				aTmp = strValue.split(";");
				String aParam[] = aTmp[0].split(":");
				m_nInBodyBnadStartHour = Integer.parseInt(aParam[0]);
				m_nInBodyBnadStartMin = Integer.parseInt(aParam[1]);

				aParam = aTmp[1].split(":");
				m_nInBodyBnadEndHour = Integer.parseInt(aParam[0]);
				m_nInBodyBnadEndMin = Integer.parseInt(aParam[1]);

				m_nInBodyBandInterval = Integer.parseInt(aTmp[2]);
				m_nInBodyBandGoal = Integer.parseInt(aTmp[3]);

				aParam = aTmp[4].split(":");
				m_nInBodyBnadAlarmHour = Integer.parseInt(aParam[0]);
				m_nInBodyBnadAlarmMin = Integer.parseInt(aParam[1]);

				SendSetupNCall((byte) 'S', (byte) 'S');
			}
			else
			{
				BTDisConnect();
			}
		}
		else if(aData[4] == 0x53 && aData[5] == 0x53)
		{
			// The setup reply (0x53, 0x53 are the bytes of 'S','S') ends the session through the
			// waiting disconnect.
			BTDisConnect();
		}
		else if(aData[4] == 0x41 && aData[5] == 0x53) {
			// An 8-byte reply means no more sleep records, so the download moves on to activity
			// records.
			if(aData.length==8)
			{
				SDK_fncSendCommand((byte) 0x41, (byte) 0x43, null);
				return;
			}
			if(aData.length < 16)
				return;
			int st = 6;
			// When byte 6 is above 99, 100 is taken off every byte from index 6, e.g. 103 becomes
			// 3.
			if((0x00|(aData[st] & 0xFF)) > 99)
			{
				for(int i = st;i < nSize && i < aData.length;i++)
				{
					aData[i] = (byte) ((0x00|(aData[i] & 0xFF)) - 100);
				}
			}
			// The record time comes from bytes 11-15: year minus 2000, month, day, hour and
			// minute.
			Calendar c = Calendar.getInstance();
			c.set(aData[11]+2000, aData[12] - 1, aData[13], aData[14], aData[15]);

			// Each record adds a ';'-separated piece. A record whose time falls 1 to 3599 seconds
			// after the previous one reuses the previous date string; otherwise its own yyyyMMdd
			// starts the piece and becomes PrevSleep.
			if(!"".equals(Sleep))
			{
				if(PrevAwake != null && ((c.getTimeInMillis() - PrevAwake.getTimeInMillis())/1000) < 3600 && ((c.getTimeInMillis() - PrevAwake.getTimeInMillis())/1000) > 0)
					Sleep =  String.format("%s;%s,%02d%02d", Sleep, PrevSleep, aData[14], aData[15]);
				else
				{
					Sleep = String.format("%s;%04d%02d%02d,%02d%02d", Sleep, (aData[11]+2000), aData[12], aData[13], aData[14], aData[15]);
					PrevSleep = String.format("%04d%02d%02d", (aData[11]+2000), aData[12], aData[13]);
				}
			}
			else
			{
				Sleep = String.format("%04d%02d%02d,%02d%02d", (aData[11]+2000), aData[12], aData[13], aData[14], aData[15]);
				PrevSleep = String.format("%04d%02d%02d", (aData[11]+2000), aData[12], aData[13]);
			}

			// Byte 6 counts 4-byte entries from byte 16, each appended as ",HHMM,HHMM" and stopped
			// early if the frame is shorter.
			for(int i = 0;i < aData[6] && 19+i*4 < aData.length;i++)
			{
				Sleep = String.format("%s,%02d%02d,%02d%02d", Sleep, aData[16+i*4], aData[17+i*4], aData[18+i*4], aData[19+i*4]);
			}
            c.set(Calendar.HOUR_OF_DAY, aData[7]);
            c.set(Calendar.MINUTE, aData[8]);
            // Compares the hour:minute pairs from bytes 7-8 and 14-15 packed as hour<<8|minute;
            // e.g. 06:30 (0x061E) below 07:00 (0x0700) shifts the bytes 7-8 time to the next day.
            int iSleepStart = aData[7] << 8 | aData[8];
            int iSleepEnd = aData[14] << 8 | aData[15];
            if(iSleepStart < iSleepEnd)
            {
                c.add(Calendar.HOUR_OF_DAY, 24);

                Log.i("SleepData", Sleep);
            }
            // This adjusted time is what the next record's gap is measured against.
            PrevAwake = c;
            Sleep = String.format("%s,%02d%02d", Sleep, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        	// Asks for the next sleep record; the loop ends with the 8-byte reply handled above.
        	SDK_fncSendCommand((byte) 0x41, (byte) 0x53, null);
		}
	}

	@Override
	public void Evt_Disconnected()
	{
		// A pending setup request does not survive a disconnect.
		InBodyBandCommand = "";
		if(g_pd != null)
			g_pd.dismiss();

		if(m_bFromMain)
			callAutoMessage(false);
		
		// In retry mode any disconnect event reports a connection failure.
		if("y".equals(m_strRetry))
		{
			if("InBodyBand".equals(SubName))
				callMessage(getString(R.string.connect_fail2inbodyband));
			else
				callMessage(getString(R.string.connect_fail2));
		}
		Log.i("InBodySDK", "DisConnected");
	}

	@Override
	public void Evt_Connected() 
	{
		Log.i("InBodySDK", "Connected");
	}

	/**
	 * Empty hooks for subclasses: result text, chart state before a download, the summary Bundle,
	 * sync text and tracking labels.
	 */
	public void callInBodyUpdate(String strResult)
	{
		
	}
	
	public void callChartState(){

	}

	public void callWalkUpdate(Bundle b)
	{
		
	}

	public void updateSyncMsg(String Msg){
	}
	public void sendActivityTrackEvent(String label){
	}

	public void sendMessageFromMain(final String adr, final String strRetry)
	{
		// Prepares a session started from the main flow: cache cleared, no pending setup, main
		// mode on, start cue reloaded on the band path.
		clearAppCache(null);

		InBodyBandCommand = "";
		m_bFromMain = true;
		m_strRetry = strRetry;

		if(newInLab)
		{
			if(background != null)
				background.release();
			background = MediaPlayer.create(this, R.raw.start);
		}

		sendMessageFunc(adr, strRetry);
	}

	public void sendMessageFunc(final String adr, final String strRetry)
	{
		Log.i("InBodySDK", "sendMessage:"+ DEVICE_NAME + "," + adr + "," + SubName + "," + newInLab + "," + strRetry);

		// An SMS setting of "true" enables every flag but the second, which follows the call
		// setting; otherwise only the second flag can be true.
		String strSendSMS = NemoPreferManager.getUseInBodyBandSMS(this);
		String strSendCall = NemoPreferManager.getUseInBodyBandCall(this);
		if(strSendSMS != null && !strSendSMS.isEmpty() && "true".equals(strSendSMS))
		{
			if(strSendCall != null && !strSendCall.isEmpty() && "true".equals(strSendCall))
				Common.SetPreferences(true, true, true, true, true, true, true, true, true, true, true, true, this);
			else
				Common.SetPreferences(true, false, true, true, true, true, true, true, true, true, true, true, this);
		}
		else
		{
			if(strSendCall != null && !strSendCall.isEmpty() && "true".equals(strSendCall))
				Common.SetPreferences(false, true, false, false, false, false, false, false, false, false, false, false, this);
			else
				Common.SetPreferences(false, false, false, false, false, false, false, false, false, false, false, false, this);
		}

		// The stored weight and age must be numeric here; the adr argument is only logged.
		SDK_SetVariable(height, Double.valueOf(NemoPreferManager.getMyWeight(getBaseContext())), (int) Double.parseDouble(age), gender, false);

		// Old devices connect by DEVICE_NAME, the band path by SubName.
		if(!newInLab)
			SDK_SetDeviceName(DEVICE_NAME);
		else
			SDK_SetDeviceName(SubName);
		// Only sessions not started from main show a pairing dialog, worded by retry mode and
		// device path.
		if(!m_bFromMain)
		{
			if("y".equals(strRetry))
			{
				if(!newInLab)
					g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg));
				else
					g_pd = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsgInBodyBand));
				SetProgress(g_pd);
			}
			else
			{
				if(!newInLab)
					g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2));
				else
					g_pd = ProgressDialog.show(this, "", CommonFc.replaceEquip(this, R.string.pairingmsg2InBodyBand));
				SetProgress(g_pd);
			}
		}
		SDK_Connect();
	}

	public void sendMessage(final String adr, final String strRetry)
	{
		// Same preparation as sendMessageFromMain but with main mode off, so dialogs appear and
		// onStop cancels queued tasks.
		clearAppCache(null);

		InBodyBandCommand = "";
		m_bFromMain = false;
		m_strRetry = strRetry;

		if(newInLab)
		{
			if(background != null)
				background.release();
			background = MediaPlayer.create(this, R.raw.start);
		}

		sendMessageFunc(adr, strRetry);
	}

}
