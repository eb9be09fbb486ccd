/*
 * Runs one connect, measure and return session with a Bluetooth LE scale through a bound service,
 * and hands the parsed readings back to the caller through setResult. onCreate reads the caller's
 * extras, binds ClsBLEServiceInBodyH and registers UARTStatusChangeReceiver. Once the service
 * connects, sendMessage either asks for Bluetooth to be switched on or starts GetInBodyData or
 * GetInLabData, which dial the saved address. GATT broadcasts then drive the session: connect
 * saves the address, service discovery enables notifications and starts the checkComm poll, and
 * each data chunk goes to ReadInBodyData, which reassembles packets in mReceiveBuffer and acts on
 * bytes 4 and 5 of each. Every timer is posted on the single field handler, so each
 * handler.removeCallbacksAndMessages(null) cancels all of them together: the 25 s connect timeout,
 * the 1 s poll and the 200 s test timeout.
 */
package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

import jalveno.base.R;
import jalveno.base.bluetoothdial.basebluetooth.ClsBLEServiceInBodyH;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;

/**
 * The caller starts this activity with extras and gets back one RESULT_CODE_* value, plus
 * mResultIntent carrying resultMsg and, after a measurement, the readings. Most work runs on the
 * main thread, so each Thread.sleep in this class holds up the UI.
 */
public class ClsInBodyDialH extends Activity {
    private final String			TAG = "ClsInBodyBand";
    /**
     * mHandler switches on these what values. Its first device-name branch handles MESSAGE_READ,
     * MESSAGE_DEVICE_NAME and MESSAGE_TOAST, and its second handles only the last two.
     */
    private final int 				MESSAGE_STATE_CHANGE = 1;
    private final int 				MESSAGE_READ = 2;
    private final int 				MESSAGE_WRITE = 3;
    private final int 				MESSAGE_DEVICE_NAME = 4;
    private final int 				MESSAGE_TOAST = 5;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; BluetoothSetup
     * uses REQUEST_ENABLE_BT for the system enable-Bluetooth screen.
     */
    private final int 				REQUEST_CONNECT_DEVICE = 1;
    private final int 				REQUEST_ENABLE_BT = 2;

    /**
     * Request codes whose results onActivityResult passes to resBLEOn_forSaveProduct_InBodyBand
     * and resConnectINBODYBAND_forParingINBODYBAND; reqBLEOn accepts either one as its code.
     */
    private final int				REQUEST_ENABLE_BT_FOR_PAIRING_INBODYBAND = 10000;
    private final int				REQUEST_CONNECT_INBODYBAND_FOR_PARING_INBODYBAND = 10001;

    private final int				REFRESH_CHART = 99;
    /**
     * Values of mState, set by the receiver's GATT connected and disconnected branches.
     */
    private final int 				UART_PROFILE_CONNECTED = 20;                //COnnected to GATT server
    private final int 				UART_PROFILE_DISCONNECTED = 21;			    // Disconnected to GATT server
    /**
     * mForPairing holds the "IsPairMode" extra; when it equals this value, failures end the
     * activity with pairing result codes instead of showing a dialog.
     */
    private final String			CONNECT_FOR_PAIRING = "y";

    /**
     * Capacity of mReceiveBuffer. ReadInBodyData drops any chunk larger than this, and empties the
     * buffer when a chunk would not fit after the bytes already stored.
     */
    private final int				BLUETOOTH_BYTE_SIZE = 2048;

    /**
     * Result codes handed to setResult; every path that ends the session picks one, and
     * ShowAlertWithFinishBluetooth also puts the shown message into resultMsg.
     */
    private final int				RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND 						= 0;
    private final int				RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES 					= 1;
    private final int				RESULT_CODE_BLUETOOTH_PAIRING_SUCCESS 								= 2;
    private final int				RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT 				= 3;
    private final int				RESULT_CODE_BLUETOOTH_CONNECT_FAIL 									= 4;
    private final int				RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST 					= 5;
    private final int				RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY 		= 6;
    private final int				RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_BY_CHARGING 			= 7;

    /**
     * All delayed work in the class is posted here, so clearing it in StopService,
     * ConnectDisconnect, BluetoothStopDelay or on GATT connect also drops pending polls and
     * timeouts.
     */
    private final Handler 			handler = new Handler();

    /**
     * Bytes 0 to mOffset-1 hold received data not yet consumed as packets; ReadInBodyData and Trim
     * shift consumed bytes out and zero the rest.
     */
    private byte []					mReceiveBuffer = new byte[BLUETOOTH_BYTE_SIZE];
    private int						mOffset = 0;
    /**
     * Reset to 0 on each received chunk and in onStop; mHandler's toast branches compare it with 2
     * and 12.
     */
    private int						mTryCount = 0;

    /**
     * Set by inBluetoothReset and cleared after one result packet or when GetInLabData finds no
     * saved address; while set, an empty result leads to the start prompt rather than the no-data
     * dialog.
     */
    private boolean 				mIsPairmode 	= false;
    private String 					mDeviceName 	= "";
    /**
     * Comes from the "newInLab" extra and gates most sends, connects and stops; only WaitSendNew
     * writes to the device without checking it.
     */
    private boolean 				mIsNewInLab 	= false;
    private String 					mSubName 		= "";
    JSONArray 						mJsonArray;
    /**
     * Wake-up time of the last sleep record; ReadFrameWithASCommand uses it to decide whether the
     * next record joins the same group.
     */
    private Calendar 				mPrevAwake;

    protected ClsBLEServiceInBodyH 	mService = null;
    private BluetoothDevice 		mDevice = null;
    private BluetoothAdapter 		mBluetoothAdapter;
    private ProgressDialog 			mProgressDialog = null;

    /**
     * Defaults for when the caller supplies nothing; onCreate also replaces a missing height, and
     * sends height, gender and age to the device through mControlFrame.
     */
    private double 					mHeight = 175;
    private String 					mAge;
    private String 					mGender;
    private double					mWeight = 65;
    /**
     * Counts one-second checkComm ticks; the branches there stop at more than 4, 15 or 70 ticks,
     * depending on the state.
     */
    private long 					mWaitCnt = 0;

    private int 					mFileLoopIdx = 0;
    private int 					mFileLoop = 0;
    private int 					mFileSize = 0;
    /**
     * While true, onStop leaves the receiver, the progress dialog and the handler timers alone so
     * checkComm can keep counting.
     */
    private boolean 				mIsUpgrade = false;
    private String 					mPrevSleep;

    /**
     * Rebuilt from the comma-separated result frame by PutDataIntoHashMap; its values are copied
     * into mResultIntent as strings.
     */
    private Map<String, Object> 	mMapParams;
    /**
     * Readings of the previous session from the extras; a new result equal to all five is treated
     * as a repeat and the user is offered a retest.
     */
    private String 					mPrevWeight;
    private String 					mPrevHeight;
    private String 					mPrevPBF;
    private String 					mPrevSMM;
    private String 					mPrevLevel;
    private String 					mSleep;
    private int						mBattary = 0;

    /**
     * One Intent reused for every setResult call, so extras set earlier in the session stay on it.
     */
    private Intent 					mResultIntent;
    private MediaPlayer 			mBackground;
    private Context 				mContext;
    private Activity 				mActivity;
    private String 					mVer = "";
    protected String 				mInBodyBandCommand = "";
    private String 					mForPairing = "";
    private int 					mState = UART_PROFILE_DISCONNECTED;

    private ClsTempToast			tmpToast;

    /**
     * Keeps the SendWaitInBody loop going; onStop clears it and dismisses its dialog.
     */
    private boolean 				mIsWaitInBody = false;

    private boolean					mIsCharge = false;

    private AlertDialog				mWaitInBodydialog;
    private AlertDialog				mAlertDialog;

    /**
     * False from the start of a connect attempt until ReadInBodyData extracts a packet. The
     * disconnect handler and CheckProgressDialog read it to decide whether the link ever produced
     * data.
     */
    private boolean					mIsBLEReceived = true;
    /**
     * Set when the service cannot connect or lacks UART. While true, ReadInBodyData stops at the
     * first packet whose bytes 4 and 5 are the UE pair; BluetoothStop and service discovery clear
     * it.
     */
    private boolean					mIsBLEReceivedAK = false;
    /**
     * Disconnects counted while no packet had arrived; reset at each connect attempt, and a
     * disconnect shows the not-found dialog only when it is above zero.
     */
    private int						mBLEConnectCnt = 0;

    /**
     * Builds the outgoing frames and parses result frames; the byte layouts live in
     * ClsControlFrame.
     */
    private ClsControlFrame 		mControlFrame = new ClsControlFrame();
    /**
     * Keeps showCantFindInbodyBandDialog from stacking a second copy; cleared when its retry
     * button is pressed.
     */
    private boolean 				isShowing = false;
    /**
     * Counts retries in ReConnect, which gives up at 5; GATT connect and StopService reset it.
     */
    private int 					m_nReconnectCount = 0;

    private ClsCommonMethod 		mCommonMethod;
    private ClsTempDialog tmpDialog = new ClsTempDialog();

    private boolean 				mIsMale = true;

    /**
     * Last frame built for the device. checkComm resends it and inspects its length and bytes 4
     * and 5, and the result handler reads bytes 8 and 9, so it must be at least 10 bytes when
     * those paths run.
     */
    private byte[] 					mLastBuf;

    private boolean 				mUseGuestMode = false;

    /**
     * Shared settings object; each field assigned here is also saved with putStringItem or
     * putBooleanItem under its key, so later sessions see the value.
     */
    InterfaceSettings m_settings;

    //BLE 서비스 연결
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Binding completes asynchronously, so mService stays null until this runs; only then does
        // sendMessage start the session, because the connect calls need the service.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((ClsBLEServiceInBodyH.LocalBinder) rawBinder).getService();
            WriteLogForDebug(TAG, "onServiceConnected mService= " + mService);
            // A service that fails to initialize ends the activity before any connect is
            // attempted.
            if (!mService.initialize()) {
                WriteLogForError(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            else{
                sendMessage(mDeviceName, mForPairing);
            }
        }

        // Nulls the reference so the many mService != null checks skip writes and disconnects
        // afterwards.
        public void onServiceDisconnected(ComponentName classname) {
            WriteLogForDebug(TAG, "onServiceDisconnected mService= " + mService);
            mService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paints the status bar black on API 21 and later, the level where setStatusBarColor
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        mContext = this;
        mActivity = this;

        // 설정값
        m_settings = InterfaceSettings.getInstance(mContext);

        mResultIntent = new Intent();

        mCommonMethod = new ClsCommonMethod(mActivity,mContext);

        tmpToast = new ClsTempToast(this);

        // Missing numeric and text extras get defaults below: an absent "Height" reads as -1 and
        // becomes 175, and a null or empty gender or age becomes "M" or "30".
        Intent i = getIntent();
        mDeviceName = i.getStringExtra("DeviceName");
        mForPairing = i.getStringExtra("IsPairMode");
        mSubName = i.getStringExtra("SubName");
        mIsNewInLab = i.getBooleanExtra("newInLab", false);
        mHeight = i.getDoubleExtra("Height", -1);
        mAge = i.getStringExtra("Age");
        mGender = i.getStringExtra("Gender");

        if(mHeight < 0){
            mHeight = 175;
        }
        if(mGender == null || mGender.equals("")){
            mGender = "M";
        }
        if(mAge == null || mAge.equals("")){
            mAge = "30";
        }
        mPrevWeight = i.getStringExtra("PrevWeight");
        mPrevHeight = i.getStringExtra("PrevHeight");
        mPrevPBF = i.getStringExtra("PrevPBF");
        mPrevSMM = i.getStringExtra("PrevSMM");
        mPrevLevel = i.getStringExtra("PrevLevel");

        // The start sound is loaded only for the newInLab flow; sendMessage and connectInBodyBand
        // create it later if it is still null.
        if(mIsNewInLab){
            mBackground = MediaPlayer.create(this, R.raw.start);
        }
        // Writing "N" here makes service_init take its bind branch on this start, so the service
        // is bound again rather than assumed.
        m_settings.BluetoothService = "N";
        m_settings.putStringItem("BLUE_TOOTH_SERVICE", m_settings.BluetoothService);

        //블루투스 서비스를 시작하기 위해 필요한 객체인 mBluetoothAdapter(블루투스 어댑터)를 가져오는 부분
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        super.onCreate(savedInstanceState);

        // Binds the service and registers the receiver; both are skipped when the device lacks
        // Bluetooth LE.
        service_init();     //서비스 리시버 등록

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while CreateListener is "N", which UnregisterAllReceiver
        // sets in onStop. Together with service_init setting "Y", this keeps the receiver from
        // being registered twice.
        if (isSupportBLE() && "N".equals(m_settings.CreateListener)) {
            LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
            m_settings.CreateListener = "Y";
            m_settings.putStringItem("CREATE_LISTENER", m_settings.CreateListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();        //main thread

        // Ends the SendWaitInBody loop and closes its dialog when the activity leaves the screen.
        if (mIsWaitInBody) {
            mIsWaitInBody = false;
            if(mWaitInBodydialog != null) {
                mWaitInBodydialog.dismiss();
            }
        }
        if (!mIsUpgrade) {
            UnregisterAllReceiver();
        }
        if (!CONNECT_FOR_PAIRING.equals(mForPairing)) {
            try {
                if (!mIsUpgrade) {
                    UnregisterAllReceiver();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        mTryCount = 0;

        // For the newInLab flow, once the service is no longer connected, the link is stopped and
        // any pending JSON data is logged and dropped.
        if (mIsNewInLab && !mIsUpgrade) {
            if(mService != null && mService.mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                BluetoothStop();

                if(mJsonArray != null){
                    showDeviceData(mJsonArray);
                    mJsonArray = null;
                }
            }
        }

        if(mBackground != null && mBackground.isPlaying()) {
            mBackground.stop();
        }

        // During an upgrade the progress dialog and timers are kept, so checkComm's upgrade branch
        // keeps running while the activity is stopped.
        if(!mIsUpgrade) {
            if(mProgressDialog != null) {
                try{
                    mProgressDialog.dismiss();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        if(!mIsUpgrade) {
            handler.removeCallbacksAndMessages(null);
        }

        WriteLogForDebug(TAG, "stop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ClsinbodyBand Inbody Unbind");
        // Disconnects, closes and stops the service, then drops the reference so later code skips
        // it.
        if(mService != null) {
            mService.disconnect();
            mService.close();
            mService.stopSelf();    //BLE 서비스 Destroy
            mService = null;
        }

        // Unbinds under the same BLE check that service_init used before binding.
        if (isSupportBLE()) {
            unbindService(mServiceConnection);    //BLE 서비스 Unbind
        }
        if (mBackground != null) {
            mBackground.release();
            mBackground = null;
        }
    }

    /**
     * Cancels every pending timer first. When connecting, an empty address falls back to mDevice.
     * An address that getRemoteDevice rejects clears the saved address and ends the call. The
     * connection is attempted only while the service is in STATE_DISCONNECTED, with the 25 s
     * timeout armed first.
     */
    protected void ConnectDisconnect(boolean connect, String address) {
        handler.removeCallbacksAndMessages(null);
        if (connect) {
            if (mDevice != null) {
                // An empty or null address reuses the previously chosen device's address; with no
                // earlier device the address passes through unchanged.
                if(address == null || "".equals(address)){
                    address = mDevice.getAddress();
                }
            }
            try{
                mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            }catch(Exception e){
                e.printStackTrace();
                // Clearing the saved address makes the next GetInBodyData or GetInLabData call
                // skip connecting until a new address is stored.
                m_settings.InBodyDialBluetoothAddress = "";
                m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", m_settings.InBodyDialBluetoothAddress);
                return;
            }
            WriteLogForDebug(TAG, "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + mService);

            if(mService == null) {
                return;
            }

            if(mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED){
                CheckConnect();
                mService.connect(address);                      //address 는 RemoteDevice 의 MAC 주소
            }
        }
        else{
            if(mDevice != null) {
                if(mService != null){
                    mService.disconnect();
                }
            }
        }
    }

    /**
     * Walks every running service the system reports and returns true on the first exact
     * class-name match, or false when none match.
     */
    public boolean isServiceRunningCheck(){
        boolean bServiceRunning=false;
        ActivityManager manager = (ActivityManager)this.getSystemService(Activity.ACTIVITY_SERVICE);
        //현재 작동 중인 모든 서비스 리스트를 가져온다.
        for(ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)){
            Log.d(TAG, "Service name : "+info.service.getClassName());
            if("inbodyapp.inbody.equip.basebluetooth.ClsBLEServiceInBodyH".equals(info.service.getClassName())){
                bServiceRunning=true;
                break;
            }
        }
        return bServiceRunning;
    }

    /**
     * The name parameter is not read; mDeviceName decides the path instead. The call clears the
     * app cache, resets the command string and stores paring as the current pairing flag before
     * choosing between enabling Bluetooth and connecting.
     */
    public void sendMessage(String name, String paring) {
        mCommonMethod.clearAppCache(null);
        //resetByte
        mInBodyBandCommand = "";
        mForPairing = paring;
        if (mIsNewInLab) {
            Boolean isBluetoothOK = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if(!isBluetoothOK) {
                // callMessage("return") clears mForPairing, so any later check treats the session
                // as non-pairing.
                callMessage("return");
                tmpToast.toastShort(R.string.alert_bluetooth_noble);
                return;
            }
            if(mBackground == null){
                mBackground = MediaPlayer.create(this, R.raw.start);
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // With Bluetooth off, BluetoothSetup opens the system prompt and onActivityResult resumes
        // the flow under REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            BluetoothSetup(); 		//사용자에게 블루투스 활성을 요청
        } else {
            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                if (mIsNewInLab) {
                    // In pairing mode the saved address is erased first, so the Get*Data call
                    // below finds no address and starts no connection.
                    m_settings.InBodyDialBluetoothAddress = "";
                    m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", m_settings.InBodyDialBluetoothAddress);
                    // When no bonded device carries mSubName, the device is null, and
                    // unpairDevice's reflective call then throws inside its try and is only
                    // logged.
                    unpairDevice(GetPairedBLEDevice(mSubName));
                }
            }
            // One device name reads through GetInBodyData and later ReadInBodyData; every other
            // name goes through GetInLabData.
            if("InBodyH20".equals(mDeviceName)){
                GetInBodyData(true, mForPairing);
            } else{
                GetInLabData(true, mForPairing);
            }
        }
    }

    /**
     * Arms a 25 s timeout that ends in StopService. The GATT connected broadcast clears the
     * handler and so cancels it, as does any other handler clear before it fires.
     */
    private void CheckConnect() {
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.e(TAG, "Callback TIMEOUT");
                StopService();
            }
        }, 25000);
    }

    /**
     * Cancels all timers and the reconnect count, then disconnects. The failure alert and result
     * code are shown only when a progress dialog exists, that is, when an attempt was started with
     * UI.
     */
    private void StopService() {
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "StopService");

        m_nReconnectCount=0;
        if (mService != null) {
            mService.disconnect();
        }

        mInBodyBandCommand = "";

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mInBodyBandCommand = "";
            if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
            } else {
                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);

            }
        }
    }

    /**
     * Schedules one reconnect 100 ms later, only for the listed status values and only when the
     * new state is STATE_DISCONNECTED. At most 5 retries are made, and the count resets on GATT
     * connect and in StopService. Returns false when the caller should stop instead.
     */
    private boolean ReConnect(int _status, int _newState)
    {
        Log.d(TAG, "ReConnect_" + " status:" + _status + " newState:" + _newState + " m_nReconnectCount :" + m_nReconnectCount);

        // mDevice is dereferenced when no address is saved, so an earlier connect attempt must
        // have set it.
        String deviceAddress = m_settings.InBodyDialBluetoothAddress;
        if ("".equals(deviceAddress)) {
            deviceAddress = mDevice.getAddress();
        }

        Log.d(TAG, "deviceAddress " + deviceAddress);

        if ("".equals(deviceAddress) || m_nReconnectCount >= 5) {
            return false;
        }

        // status and newState come from the broadcast extras and read as 0 when absent, which is
        // not in this list. Example: status 0x85 with newState STATE_DISCONNECTED schedules a
        // retry and returns true, while status 0 returns false and the receiver calls StopService.
        if (_status == 0x16 || _status == 0x08 || _status == 0x22 || _status == 0x3E ||
            _status == 0x85 || _status == 0x81) {
            if (_newState == BluetoothProfile.STATE_DISCONNECTED) {
                final String targetAddress = deviceAddress;
                // This uses a fresh Handler, so clearing the field handler does not cancel the
                // pending retry. Inside, the field handler is cleared first so the old 25 s
                // timeout cannot fire beside the new one that CheckConnect arms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Log.d(TAG, "ReConnect");

                        handler.removeCallbacksAndMessages(null);
                        if (mService != null) {
                            CheckConnect();
                            mService.connect(targetAddress);
                        }
                        // The count rises even when mService is null and nothing was sent, so such
                        // attempts still count toward the limit of 5.
                        m_nReconnectCount++;
                    }
                }, 100);

                return true;
            }
        }

        return false;
    }

    /**
     * Without Bluetooth LE neither the service nor the receiver is set up, and mService stays null
     * for the whole session.
     */
    private void service_init() {
        Boolean isBluetoothOK = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if(!isBluetoothOK) {
            return;
        }

        // The "Y" branch only registers the receiver and relies on a service that is already
        // bound; onCreate writes "N" just before, so this start takes the else branch.
        if ("Y".equals(m_settings.BluetoothService)) {
            LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());     //데이터 정상 수신 여부 받고 처리하는 리시버
            WriteLogForInfo(TAG, "createListener2");
            m_settings.CreateListener = "Y";
            m_settings.putStringItem("CREATE_LISTENER", m_settings.CreateListener);
        } else {
            //블루투스 BLE 서비스 연결
            m_settings.BluetoothService = "Y";
            m_settings.putStringItem("BLUE_TOOTH_SERVICE", m_settings.BluetoothService);
            Intent bindIntent = new Intent(this, ClsBLEServiceInBodyH.class);     //BLE 서비스 Bind
            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later,
            // which is where the session continues.
            bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            //전달받은 인텐트 오브젝트를 처리할 리시버를 등록하는 부분
            LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());     //데이터 정상 수신 여부 받고 처리하는 리시버
            WriteLogForInfo(TAG, "createListener1");
            m_settings.CreateListener = "Y";
            m_settings.putStringItem("CREATE_LISTENER", m_settings.CreateListener);
        }
    }

    /**
     * The action strings must match what the service broadcasts exactly, because onReceive
     * compares them with equals.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        return intentFilter;
    }

    @SuppressLint("DefaultLocale")
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {     //리시버 실행으로 Gatt Server와 교신하는 메소드 수행
            String action = intent.getAction();
            final int status = intent.getIntExtra("com.nordicsemi.nrfUART.STATUS", 0);
            final int newState = intent.getIntExtra("com.nordicsemi.nrfUART.NEWSTATE", 0);

            // Clearing the handler cancels the 25 s connect timeout along with any other pending
            // timer, and resetting the count gives the next drop five fresh retries.
            if(action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {         //연결
                handler.removeCallbacksAndMessages(null);
                m_nReconnectCount=0;
                runOnUiThread(new Runnable() {
                    public void run() {

                        // The init frame is only stored here; checkComm resends mLastBuf on its
                        // third tick, and that resend is what delivers it.
                        mLastBuf = mControlFrame.makeInitFrame(mGender, mAge);      //기체의 개인정보를 셋팅하기 위한 유저 정보 세팅
                        mState = UART_PROFILE_CONNECTED;

                        String addr = "";

                        if(mDevice != null) {
                            addr = mDevice.getAddress();
                        }

                        WriteLogForDebug(TAG, "UART_CONNECT_MSG" + "[UART_PROFILE_CONNECTED==" + mState + ", " + "DeviceAddress:" + addr + "]");

                        // 주소를 저장
                        m_settings.InBodyDialBluetoothAddress = addr;
                        m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", m_settings.InBodyDialBluetoothAddress);

                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
            else if(action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {     //연결 해제
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A disconnect counts toward the not-found dialog only when no packet has
                        // arrived since the attempt began. mIsBLEReceived is set back to true so
                        // one attempt counts once. Example: a drop before any data takes
                        // mBLEConnectCnt from 0 to 1 and shows the dialog; a drop after data
                        // leaves it at 0 and shows nothing.
                        mFileLoopIdx = 0;
                        WriteLogForDebug(TAG, "UART_DISCONNECT_MSG");
                        mState = UART_PROFILE_DISCONNECTED;
						if(mService != null) {
							mService.disconnect();
						}

						if(!mIsBLEReceived) {
							mBLEConnectCnt++;
							mIsBLEReceived = true;
							WriteLogForInfo("ReTryConnect", "Start");
							handler.removeCallbacksAndMessages(null);
						}

                        // Messages appear only when a progress dialog is up. Pairing mode reports
                        // failure, for the band sub-name by ending the activity, while other modes
                        // show the not-found dialog only after a counted drop.
                        if(mProgressDialog!=null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mInBodyBandCommand = "";
                            if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                if("InBodyBand".equals(mSubName)){
                                    ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                                } else{
                                    callMessage(getString(R.string.connect_failinlab));
                                }
                            } else {
								if(mBLEConnectCnt > 0) {
									if("InBodyBand".equals(mSubName)){
										showCantFindInbodyBandDialog();
									} else{
										mCommonMethod.showCustomDialog(getString(R.string.connect_failinlab));
									}
								}
                            }
                        }
                    }
                });
            }
            else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {  	// UART서비스가 발견되었다면
                //연결되고 데이터를 보내기 위한 UART 서비스가 확보된 경우 그 신호가 여기서 들어온다. 정상 수신
                mIsBLEReceivedAK = false;
                if (mService != null) {
                    mService.enableTXNotification();
                    checkComm();
                }
            }
            else if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {

                // The chunk is forwarded below as it arrived; packet boundaries are found later in
                // ReadInBodyData.
                final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // In pairing mode each data chunk logs build details and, on SDK levels up to
                // LOLLIPOP, requests a bond with the saved address, except on the manufacturer and
                // model prefixes listed.
                if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                    // 페어링 후 연결 될 때를 위해 삽입
                    String BOARD = Build.BOARD;
                    String MANUFACTURER = Build.MANUFACTURER;
                    String MODEL = Build.MODEL;
                    String PRODUCT = Build.PRODUCT;
                    String DEVICE = Build.DEVICE;
                    String BRAND = Build.BRAND;
                    String TYPE = Build.TYPE;
                    int DEVICE_INITIAL_SDK_INT = Build.VERSION.SDK_INT;

                    String str = "board:" + BOARD + ", manufacturer:" + MANUFACTURER + ", model:" + MODEL + ", product:" + PRODUCT + ", device:" + DEVICE + ", brand:" + BRAND + ", type:" + TYPE + ", sdk:" + DEVICE_INITIAL_SDK_INT;
                    WriteLogForError(TAG, str);
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        if ("samsung".equals(MANUFACTURER.toLowerCase())) {
                            if (MODEL != null && (MODEL.contains("SM-G920") || MODEL.contains("SM-G925"))
                                    || ((MODEL != null && MODEL.contains("SM-N910")) || MODEL != null && MODEL.contains("SM-N916")
                                            || ((MODEL != null && MODEL.contains("SM-N920")))
                                    )
                            ) {
                                // 페어링하지 않음.
                            } else {
                                pairDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(m_settings.InBodyDialBluetoothAddress));
                            }
                        } else {
                            pairDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(m_settings.InBodyDialBluetoothAddress));
                        }
                    }
                }

                // Parsing runs on the UI thread and only for the device name served by
                // GetInBodyData; chunks for other names are not parsed here.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if("InBodyH20".equals(mDeviceName)){
                            ReadInBodyData(txValue, txValue.length);
                        }
                    }
                });
            }
            else if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART") ||
                    action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECTED")) {
                mIsBLEReceivedAK = true;
				if (!ReConnect(status, newState)) {
					StopService();
				}
            }
        }
    };

    /**
     * Handles messages by what value; the two device-name branches differ in sleep length and in
     * the mTryCount limit.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if("InBodyH20".equals(mDeviceName)){
                switch (msg.what) {
                    case MESSAGE_READ:
                        byte[] readBuf_H20 = (byte[]) msg.obj;
                        ReadInBodyData(readBuf_H20, msg.arg1);
                        break;

                    // Sleeps 300 ms on the main thread and empties the receive buffer so the reply
                    // to the init frame is parsed from offset 0, then sends that frame in the
                    // newInLab flow.
                    case MESSAGE_DEVICE_NAME:
                {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    byte [] byteinit = mControlFrame.makeInitFrame(mGender, mAge);
                    for (int k =0; k < mReceiveBuffer.length; k++){
                        mReceiveBuffer[k] = 0;
                    }
                    mOffset = 0;

                    WriteLogForInfoWithBuf("DataSend", byteinit);

                    mLastBuf = byteinit;
                    Log.e(TAG, "1");
                    if(mIsNewInLab) {
                        SendData(mLastBuf);
                    }
                }
                break;

                // The text is read under the key "tosat"; the other branch reads "toast". Only the
                // exact text compared below dismisses the progress dialog.
                case MESSAGE_TOAST:
                    String tosat = msg.getData().getString("tosat");

                    if(("Unable to connect device").equals(tosat)){
                        if(mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        if(mTryCount > 2){
                            mTryCount = 0;
                        }
                    }
                    break;
                }
            }else{
                switch (msg.what) {
                    // After a 500 ms sleep the tick counter restarts, so checkComm's thresholds
                    // count from this point.
                    case MESSAGE_DEVICE_NAME:
                    {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mWaitCnt = 0;
                    }
                    break;

                    case MESSAGE_TOAST:
                        String toast = msg.getData().getString("toast");

                        if(("Unable to connect device").equals(toast)){
                            if(mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            // Above 12 tries the counter resets silently; otherwise pairing mode
                            // shows the connect-failure toast.
                            if(mTryCount > 12){
                                mTryCount = 0;
                            }else{
                                if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                    callMessage(getString(R.string.connect_failinlab));
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Appends one received chunk to mReceiveBuffer, then handles every complete packet now in the
     * buffer. bufson is the number of valid bytes in bufRes. This runs on the main thread, through
     * runOnUiThread or mHandler, so each Thread.sleep below blocks the UI for that long.
     */
    private void ReadInBodyData(byte[] bufRes, int bufson) {
        // Any received chunk, complete or not, resets the try counter.
        mTryCount = 0;

        // Rejects chunks that could not be copied. Example: bufson 2049 is larger than the
        // 2048-byte buffer and the chunk is ignored.
        if (bufRes == null || bufson < 0 || bufson > bufRes.length || bufson > mReceiveBuffer.length) {
            return;
        }

        // 버퍼에 들어갈 공간이 없으면 이전 데이터를 비움
        if (mOffset < 0 || mOffset + bufson > mReceiveBuffer.length) {
            for (int i = 0; i < mReceiveBuffer.length; i++) {
                mReceiveBuffer[i] = 0;
            }
            mOffset = 0;
        }

        for (int i = 0; i < bufson; i++) {
            mReceiveBuffer[mOffset + i] = bufRes[i];
        }

        mOffset += bufson;

        // Trim moves the buffer start to a 0x02 byte, which the scan below needs before it can
        // measure a packet.
        Trim();

        WriteLogForInfoWithResultString("DataReceiveIB");

        // This value is set back to 0 before each packet in the buffer is measured.
        int nBufferTotalLength = 0;

        // Each pass takes out one complete packet from the front; the loop ends when the buffer
        // holds no complete packet.
        while (true) {
            nBufferTotalLength = 0;
            // 패킷을 temp 버퍼에 복사
            byte[] temp = new byte[mOffset];
            int idx = 0;

            for (; idx < mOffset; ++idx) {
                temp[idx] = mReceiveBuffer[idx];
                // 서브타입을 가져올수 있다면, 패킷의 길이를 계산
                if (temp[0] == 0x02 && idx > 2) {
                    if (nBufferTotalLength == 0) {
                        nBufferTotalLength = ((temp[2] - 0x0a) & 0x3f) + (((temp[3] - 0x0a) & 0x3f) << 6) + 4;
                    }

                    // 패킷의 끝 위치
                    if (idx > nBufferTotalLength && mReceiveBuffer[idx] == 0x03) {
                        break;
                    }
                }
            }

            // 패킷의 끝을 찾을수 없다면 종료
            if (mOffset == idx) {
                break;
            }

            // 패킷 뒤에 남아있는 데이터를 버퍼의 앞에 설정
            for (int i = 0; i < mReceiveBuffer.length; i++) {
                if (i + idx + 1 < mOffset && i + idx + 1 < mReceiveBuffer.length) {
                    mReceiveBuffer[i] = mReceiveBuffer[i + idx + 1];
                } else {
                    mReceiveBuffer[i] = 0;
                }
            }
            mOffset -= idx + 1;
            // A packet arrived, so later disconnects and the CheckProgressDialog watchdog treat
            // this attempt as having produced data.
            mIsBLEReceived = true;

            // The length is at least 4 and the end byte must lie past it, so idx is at least 5 and
            // bytes 4 and 5 of temp always exist here.
            if (temp[4] == 0x41 && temp[5] == 0x47) {        // AG: 별도 처리 없음
            } else if (temp[4] == 0x55 && temp[5] == 0x45) {    // UE
                if (mIsBLEReceivedAK) {
                    // Returning here leaves any later packets in mReceiveBuffer unhandled until the
                    // next chunk arrives.
                    return;
                }
            } else if (temp[4] == 0x41 && temp[5] == 0x49) {    // AI
                // Waits 500 ms on the UI thread, then, once the start sound has finished, closes
                // the progress dialog and asks the start question. A null player throws inside the
                // try and is only logged.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }
                try{
                    if (!mBackground.isPlaying()) {
                        if(mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        ShowMsg(false);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }
                nBufferTotalLength = 0;
            } else if (temp[4] == 0x48 && temp[5] == 0x41) {    // HA
                // Stops the sound; when a measurement was in progress, the activity ends with the
                // cancel-test result.
                try{
                    if (mBackground.isPlaying()) {
                        mBackground.stop();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST);
                    finish();
                }
            } else if (temp[4] == 0x48 && (temp[5] == 0x43 || temp[5] == 0x52)) {    // HC, HR 측정 결과 수신
                // A length of 6 marks the short form. Example: bytes 2 and 3 equal to 0x0c and
                // 0x0a give 2 + 0 + 4 = 6. That form marks the scale as a new model and prompts
                // for a test, as the AI branch does.
                if(nBufferTotalLength == 6){
                	if(!"Y".equals(m_settings.NewEquip)){
                	    m_settings.NewEquip = "Y";
                        m_settings.putStringItem("NEW_EQUIP", m_settings.NewEquip);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                    }
                    try{
                            if (!mBackground.isPlaying()) {
                                if(mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                ShowMsg(false);
                            }
                    } catch(Exception e){
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                    }
                } else {
                    // 대기 중인 타임아웃 제거
                    handler.removeCallbacksAndMessages(null);

                    try {

                        ClsCommonObject ci = new ClsCommonObject();
                        ci = mControlFrame.receivedFrameParsingFromInBodyDial(temp);
                        String frame = ci.getData();
                        double pbf = ci.getPbf();

                        try {
                            // Packets longer than 108 bytes add nine characters from bytes 98 to
                            // 106 to the frame and mark the scale as a new model; shorter ones add
                            // "0".
                            if (temp.length > 108) {
                                for (int ilndex = 0; ilndex < 9; ilndex++) {
                                    frame += (char) temp[ilndex + 98];
                                }
                                if (!"Y".equals(m_settings.NewEquip)) {
                                    m_settings.NewEquip = "Y";
                                    m_settings.putStringItem("NEW_EQUIP", m_settings.NewEquip);
                                }
                            } else{
                                frame += "0";
                            }
                            WriteLogForInfo("DataReceive", frame);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception", e.toString());
                        }

                        // An interrupted sleep here jumps to the outer catch, which shows the
                        // communication-error dialog.
                        Thread.sleep(500);

                        // A body-fat value of 1 or less is treated as no measurement.
                        if (pbf > 1) {
                            if(mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            PutDataIntoHashMap(frame);

//							만약 동일한 결과 반복시 재검사 메시지 출력
                            boolean isSame = ("" + mMapParams.get("weight")).equals(mPrevWeight) &&
                                    ("" + mMapParams.get("height")).equals(mPrevHeight) &&
                                    ("" + mMapParams.get("pbf")).equals(mPrevPBF) &&
                                    ("" + mMapParams.get("smm")).equals(mPrevSMM) &&
                                    ("" + mMapParams.get("level")).equals(mPrevLevel);

                            // A result equal in all five fields to the previous one is not
                            // returned; the sound stops and the prompt is shown with retest true.
                            if(isSame) {
                                mBackground.stop();
                                ShowMsg(true);
                            } else {
                                // The end-sound flag is "y" only when bytes 8 and 9 of the last
                                // frame sent are both non-zero.
                                if(mLastBuf != null && mLastBuf[8] != 0 && mLastBuf[9] != 0) {
                                    mResultIntent.putExtra("playEndSound", "y");
                                } else {
                                    mResultIntent.putExtra("playEndSound", "n");
                                }

                                // Values pass through "" + ..., so a key PutDataIntoHashMap never
                                // set arrives as the text "null". Example: a frame with fewer than
                                // 37 tokens sends "null" for IRA20 and every later impedance key.
                                mResultIntent.putExtra("weight", "" + mMapParams.get("weight"));
                                mResultIntent.putExtra("height", "" + mMapParams.get("height"));
                                mResultIntent.putExtra("pbf", "" + mMapParams.get("pbf"));
                                mResultIntent.putExtra("smm", "" + mMapParams.get("smm"));
                                mResultIntent.putExtra("level", "" + mMapParams.get("level"));
                                mResultIntent.putExtra("equip", "H20B");
                                mResultIntent.putExtra("resultMsg", "resultMsg");

                                mResultIntent.putExtra("IRA20",  "" + mMapParams.get("IRA20"));
                                mResultIntent.putExtra("ILA20",  "" + mMapParams.get("ILA20"));
                                mResultIntent.putExtra("IT20",   "" + mMapParams.get("IT20"));
                                mResultIntent.putExtra("IRL20",  "" + mMapParams.get("IRL20"));
                                mResultIntent.putExtra("ILL20",  "" + mMapParams.get("ILL20"));

                                mResultIntent.putExtra("IRA100", "" + mMapParams.get("IRA100"));
                                mResultIntent.putExtra("ILA100", "" + mMapParams.get("ILA100"));
                                mResultIntent.putExtra("IT100",  "" + mMapParams.get("IT100"));
                                mResultIntent.putExtra("IRL100", "" + mMapParams.get("IRL100"));
                                mResultIntent.putExtra("ILL100", "" + mMapParams.get("ILL100"));

                                mResultIntent.putExtra("Etc",    "" + mMapParams.get("ETC"));

                                // Guest mode applies to one result: the entered height, age and
                                // gender go out with it and the flag is switched off and saved.
                                if (m_settings.GuestModeEnable == true) {
                                    mResultIntent.putExtra("UseGuestMode", m_settings.GuestModeEnable);
                                    mResultIntent.putExtra("HT", String.valueOf(mHeight));
                                    mResultIntent.putExtra("AGE", mAge);
                                    mResultIntent.putExtra("SEX", mGender);

                                    m_settings.GuestModeEnable = false;
                                    m_settings.putBooleanItem("GUEST_MODE_ENABLE", m_settings.GuestModeEnable);
                                }

                                setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT, mResultIntent);
                                finish();
                            }
                        } else {
                            if(mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // Outside pair mode, no data always gives the no-data dialog; in pair
                            // mode a new-model scale gets the start prompt instead.
                            if (mIsPairmode == false) {
                                mCommonMethod.showCustomDialog(getString(R.string.nodata));
                            } else if ("Y".equals(m_settings.NewEquip)) {
                                ShowMsg(false);
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.nodata));
                            }
                        }

                    } catch (Exception e) {
                        // Parsing errors show a dialog only outside pair mode; in pair mode they
                        // are only logged.
                        if(mIsPairmode == false){
                            mCommonMethod.showCustomDialog(getString(R.string.comm_err));
                        }
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                    }
                }

                // A single HC or HR packet ends pair mode, whatever its outcome.
                if (mIsPairmode) {
                    mIsPairmode = false;
                }
                nBufferTotalLength = 0;
            } else if (temp[4] == 0x41 && temp[5] == 0x31) {    // A1 을 받으면 A2 로 응답
                String str_ASCII = (char)0x1b+"";
                sendCommand((byte)0x41, (byte)0x32, str_ASCII.getBytes());
            }
        }
    }

    /**
     * Acts only when mIsNewInLab is set, and does nothing while the service is in
     * STATE_DISCONNECTED.
     */
    private void BluetoothStop() {
        // Clearing the flag lets UE packets be handled normally on the next connection.
        mIsBLEReceivedAK = false;
        if(mIsNewInLab) {
            if(mService != null && mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED){
                return;
            }
        }

        if(mIsNewInLab) {
            BluetoothStopDelay();
        }
    }

    /**
     * Cancels all timers, disconnects in the newInLab flow and lets the screen turn off again.
     */
    private void BluetoothStopDelay() {
        handler.removeCallbacksAndMessages(null);
        mFileLoopIdx = 0;
        if(mIsNewInLab) {
            ConnectDisconnect(false, "");
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Drops bytes in front of the first complete header. Each rule that matches clears byte 0 and
     * recurses; the nested call, finding no 0x02 at index 0, moves the buffer start to the next
     * 0x02 and lowers mOffset.
     */
    private void Trim()
    {
        // 버퍼 앞쪽의 불완전한 패킷 제거
        if ((mOffset == 15)) {

            if (mReceiveBuffer[0] == 0x02 && mReceiveBuffer[1] == 0x43 && mReceiveBuffer[2] == 0x1a && mReceiveBuffer[3] == 0x0a &&
                    mReceiveBuffer[4] == 0x41 && mReceiveBuffer[5] == 0x30 && mReceiveBuffer[6] == 0x02 && mReceiveBuffer[7] == 0x43) {

                mReceiveBuffer[0] = 0x00;
                Trim();
            }
        }

        if (mReceiveBuffer[0] == 0x02 && mReceiveBuffer[1] == 0x57 && mReceiveBuffer[2] == 0x0c && mReceiveBuffer[3] == 0x0a &&
                mReceiveBuffer[4] == 0x02 && mReceiveBuffer[5] == 0x57) {
            mReceiveBuffer[0] = 0x00;
            Trim();
        }

        // A later 0x02 followed by the same three bytes as the first header means a second header
        // began before the first packet finished, so the first one is dropped.
        if ((mOffset > 7) && (mReceiveBuffer[0] == 0x02)) {
            for (int ia = 4; ia < (mOffset - 1) && ia + 3 < mReceiveBuffer.length; ++ia) {
                if ((mReceiveBuffer[ia] == 0x02) && (mReceiveBuffer[ia + 1] == mReceiveBuffer[1]) && (mReceiveBuffer[ia + 2] == mReceiveBuffer[2]) && (mReceiveBuffer[ia + 3] == mReceiveBuffer[3])) {
                    mReceiveBuffer[0] = 0x00;
                    Trim();
                    break;
                }
            }
        }

        // A second byte below 0x41 is not accepted after 0x02, so that start byte is dropped.
        if (mOffset > 2 && mReceiveBuffer[0] == 0x02 && mReceiveBuffer[1] < 0x41) {
            mReceiveBuffer[0] = 0x00;
            Trim();
        }

        if (mReceiveBuffer[0] == 0x02) {
            return;
        }

        // Example: buffer 00 00 02 ... with mOffset 10 gives nStartIndex 2; bytes move down by two
        // and mOffset becomes 8.
        int nStartIndex = 0;
        for (; nStartIndex < mOffset; ++nStartIndex) {
            if (mReceiveBuffer[nStartIndex] == 0x02) {
                break;
            }
        }
        // 시작 바이트가 없으면 이동하지 않음
        if (nStartIndex >= mOffset) {
            nStartIndex = 0;
        }

        for (int i = 0; i < mReceiveBuffer.length; i++) {
            if (i < mOffset && i + nStartIndex < mReceiveBuffer.length) {
                mReceiveBuffer[i] = mReceiveBuffer[i + nStartIndex];
            } else {
                mReceiveBuffer[i] = 0;
            }
        }
        mOffset -= nStartIndex;
    }

    /**
     * Returns the bonded device whose name equals mSubName2 exactly. If several match, the last
     * one in iteration order is kept; with none, or with an empty bonded set when Bluetooth is
     * off, it returns null.
     */
    private BluetoothDevice GetPairedBLEDevice(String mSubName2) {

        BluetoothDevice t_Device = null;

        Set<BluetoothDevice> setPairedDevices = mBluetoothAdapter.getBondedDevices();

        int size = setPairedDevices.size();

        if (size != 0) {
            // ----------------------- 페어링 된 블루투스 중 이름이 같은 기기를 찾음
            for (BluetoothDevice blueDevcie : setPairedDevices) {
                if (blueDevcie.getName() == null) {
                    continue;
                }

                if (mSubName2.equals(blueDevcie.getName())) {
                    t_Device = blueDevcie;
                }
            }
        }

        return t_Device;
    }

    /**
     * Builds a frame, pauses 5 ms and keeps it in mLastBuf so checkComm can resend it; it is
     * written only in the newInLab flow.
     */
    public void sendCommand(byte category, byte command, byte[] data) {
        byte [] byteinit = mControlFrame.makeSendFrame(category, command, data);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mLastBuf = byteinit;
        Log.e(TAG, "3");
        if(mIsNewInLab) {
            SendData(mLastBuf);
        }
    }

    /**
     * Reschedules itself every second while a branch calls it again; a state matching no branch
     * ends the poll. Example with a connected link and an mLastBuf that is not 14 bytes: ticks
     * take mWaitCnt from 0 to 1 to 2, and the next tick resends mLastBuf and sets 3.
     */
    public void checkComm() {
        handler.postDelayed(new Runnable() {
            public void run() {
                // During an upgrade the poll ends after 16 ticks from 0, about 16 s, by closing
                // the dialog and stopping the link.
                if(mIsUpgrade) {
                    if(mWaitCnt > 15) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        BluetoothStop();
                        mIsUpgrade = false;
                        return;
                    }
                    mWaitCnt ++;
                    checkComm();
                } else {
                    // A 14-byte last frame is treated as a running test; after 71 ticks, about 71
                    // s, the link stops and, if a dialog is up, the activity ends with the
                    // time-delay code.
                    if(mIsNewInLab && mLastBuf != null && mLastBuf.length == 14 && mService != null && mService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        mWaitCnt ++;
                        if(mWaitCnt > 70) {
                            BluetoothStop();
                            if(mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                ShowAlertWithFinishBluetooth(getString(R.string.baseTestTimeOut), RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY);
                            }
                        } else {
                            checkComm();
                        }
                    } else if(mIsNewInLab && mService != null && mService.mConnectionState == BluetoothProfile.STATE_CONNECTED && mWaitCnt > 1) {
                        if(mWaitCnt == 2 && mLastBuf != null) {
                            // AS 가 아니면 재전송
                            if(!(mLastBuf[4] == 0x41 && mLastBuf[5] == 0x53)) {
                                mWaitCnt ++;
                                Log.e(TAG, "2");
                                if(mIsNewInLab) {
                                    SendData(mLastBuf);
                                }
                            }
                            checkComm();
                        } else if(mWaitCnt > 4) {
                            BluetoothStop();

                            if(mJsonArray != null){
                                showDeviceData(mJsonArray);
                                mJsonArray = null;
                            }
                        } else {
                            checkComm();
                        }
                    } else if(mIsNewInLab && mService != null && mService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                        mWaitCnt ++;
                        checkComm();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Without an adapter the activity simply finishes. Otherwise the system enable screen opens,
     * and its answer returns through onActivityResult with REQUEST_ENABLE_BT.
     */
    public void BluetoothSetup() {
        if (mBluetoothAdapter == null) {
            finish();
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            //블루투스 활성 화면
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * A 7 s watchdog that needs both no packet yet and an open progress dialog before it stops the
     * link; a handler clear before then cancels it.
     */
    public void CheckProgressDialog(){
        handler.postDelayed(new Runnable() {
            public void run() {
//				mIsBLEReceived false 일때 프로그레스바를 진행 중인지 체크 프로그레스바 진행 중이면 연결이 끊겨 있는 것으로 판단해야 하므로 정지
                if(!mIsBLEReceived) {
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                        BluetoothStop();
                        mIsBLEReceived = true;
                        mCommonMethod.showCustomDialog(getString(R.string.connect_fail2));
                    }
                }
            }
        }, 7000);
    }

    /**
     * Starts one attempt; mIsBLEReceived stays false until a packet is parsed. It needs a saved
     * address, and without one nothing is shown or connected. The connection is attempted only
     * while the service is in STATE_DISCONNECTED.
     */
    private void GetInBodyData(boolean isReTry, String subName){

        mBLEConnectCnt = 0;
        mIsBLEReceived = false;		//mIsBLEReceived = false 로 지정 후 BLE가 정상적으로 수신되었을 때 true 로 지정하도록 합니다.

        // The receive buffer is emptied so nothing from a previous attempt is parsed as part of
        // this one.
        if(mIsNewInLab) {	//측정기일 경우
            mOffset = 0;
            for(int i = 0; i < mReceiveBuffer.length; i++) {
                mReceiveBuffer[i] = 0;
            }

            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            // With Bluetooth off, a toast appears and the enable screen opens; the connect resumes
            // from onActivityResult.
            if (!mBluetoothAdapter.isEnabled()) {
                tmpToast.toastShort(R.string.need_bp);
                BluetoothSetup();
            } else {
                String addr = m_settings.InBodyDialBluetoothAddress;
                if (addr != null && !"".equals(addr)) {
                    mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // The progress dialog goes up before connecting; StopService, the disconnect
                    // handler and TimeOut show their alerts only while it exists.
                    mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg2));
                    tmpDialog.SetProgress(mProgressDialog);

                    if (mService != null && mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        CheckConnect();
                        mService.connect(addr);
                    }
                }
            }
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection; any failure, a null device included, is
     * only logged.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the non-public removeBond method through reflection; any failure, a null device
     * included, is only printed.
     */
    private void unpairDevice(BluetoothDevice device) {
        Log.i("Create","UnPairDevice");
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like GetInBodyData, but is skipped when subName is "y". A null mService throws inside
     * the try and is only logged. Without a saved address, pair mode is cleared.
     */
    private void GetInLabData(boolean isReTry, String subName){
        mBLEConnectCnt = 0;
        mIsBLEReceived = false;		//mIsBLEReceived = false 로 지정 후 BLE가 정상적으로 수신되었을 때 true 로 지정하도록 합니다.

        if(mIsNewInLab && !"y".equals(subName)) {	//측정기일 경우
            mOffset = 0;
            for(int i = 0; i < mReceiveBuffer.length; i++) {
                mReceiveBuffer[i] = 0;
            }

            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (!mBluetoothAdapter.isEnabled()) {
                tmpToast.toastShort(R.string.need_bp);
                BluetoothSetup();
            }
            else {
                String addr = m_settings.InBodyDialBluetoothAddress;
                if(addr != null && !"".equals(addr)){
                    mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
                    try{
                        if(mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    m_settings.UseInBodyBand.isEmpty();
                    // The progress text depends on whether mSubName is the band sub-name.
                    mProgressDialog = ProgressDialog.show(this, "", getString("InBodyBand".equals(mSubName) ? R.string.pairingmsgInBodyBand : R.string.pairingmsginlabMainMentMessage));
                    tmpDialog.SetProgress(mProgressDialog);

                    try {
                        if(mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED){
                            CheckConnect();
                            mService.connect(addr);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if (mIsPairmode) {
                        mIsPairmode = false;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result codes 1, 2 and 3 come from the device-picker activity beside the standard OK and
        // CANCELED. Each case reports the failure by ending the activity in pairing mode and by
        // showing a dialog or toast otherwise.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mIsNewInLab == true) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The picker returns the chosen address as a String under EXTRA_DEVICE;
                        // the dialog goes up before ConnectDisconnect so a later failure can
                        // report through it.
                        String address = data.getExtras().getString(BluetoothDevice.EXTRA_DEVICE);
                        if("InBodyBand".equals(mSubName)){
                            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.pairingmsgInBodyBand));
                        } else{
                            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.pairingmsginlabMainMentMessage));
                        }
                        tmpDialog.SetProgress(mProgressDialog);
                        ConnectDisconnect(true, address);
                    }
                    else if(resultCode == Activity.RESULT_CANCELED || resultCode == 1 || resultCode == 2){
                        if("InBodyBand".equals(mSubName)){
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inbodyband));
                            }
                        } else{
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                            }
                        }
                    }
                    else if(resultCode == 3){
                        if("InBodyBand".equals(mSubName)){
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail3inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES);
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail3inbodyband));
                            }
                        } else{
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail3inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail3inlab));
                            }
                        }
                    }
                } else {

                    // Outside the newInLab flow the messages are the same, but they are chosen by
                    // the device name rather than the sub-name.
                    if (resultCode == Activity.RESULT_CANCELED) {

                        if("InBodyH20".equals(mDeviceName)){
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inbodyband));
                            }
                        } else{
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                            }
                        }
                    }
                    else if(resultCode == 1){
                        if("InBodyH20".equals(mDeviceName)){
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2));
                            }
                        } else{
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                            }
                        }
                    }
                    else if(resultCode == 2){
                        if("InBodyH20".equals(mDeviceName)){
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2));
                            }
                        } else{
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                            }
                        }
                    }
                    else if(resultCode == 3){
                        if("InBodyH20".equals(mDeviceName)){
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail3));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail3));
                            }
                        } else{
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail3inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail3inlab));
                            }
                        }
                    }
                }
                break;
            // Enabled in the newInLab non-pairing flow with a saved address: the connect runs 1 s
            // later. Without an address, sendMessage starts over.
            case REQUEST_ENABLE_BT:					//블루투스 사용 활성
                if (resultCode == Activity.RESULT_OK) {
                    tmpToast.toastShort(R.string.enable_bp);

                    String addr = m_settings.InBodyDialBluetoothAddress;		//저장된 주소값

                    if (mIsNewInLab && !CONNECT_FOR_PAIRING.equals(mForPairing)) {
                        mInBodyBandCommand = "";
                        if(addr != null && !"".equals(addr)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if("InBodyH20".equals(mDeviceName)){
                                        GetInBodyData(false, "");
                                    }else{
                                        GetInLabData(false, "");
                                    }
                                }
                            }, 1000);
                        } else {
                            sendMessage(mDeviceName, mForPairing);
                        }
						break;
                    } else if(!CONNECT_FOR_PAIRING.equals(mForPairing)){
                        if("InBodyH20".equals(mDeviceName)){
                            GetInBodyData(false, "");
                        }else{
                            GetInLabData(false, "");
                        }
                        break;
                    }else if(CONNECT_FOR_PAIRING.equals(mForPairing)){		//페어링일경우
                        sendMessage(mDeviceName, mForPairing);
                        break;
                    }
                } else {
                    // If Bluetooth was refused, the activity ends in every case; pairing mode also
                    // returns the need-Bluetooth message with the many-devices result code.
                    if(CONNECT_FOR_PAIRING.equals(mForPairing)){ 		//페어링일경우
                        callMessage(getString(R.string.need_bp));
                        mResultIntent.putExtra("resultMsg", getString(R.string.need_bp));
                        setResult(RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES, mResultIntent);
                    } else {
                        tmpToast.toastShort(R.string.need_bp);
                    }
                    finish();
                }
                break;
            case REQUEST_ENABLE_BT_FOR_PAIRING_INBODYBAND:
                resBLEOn_forSaveProduct_InBodyBand(resultCode);
                break;
            case REQUEST_CONNECT_INBODYBAND_FOR_PARING_INBODYBAND:
                resConnectINBODYBAND_forParingINBODYBAND(resultCode, data);
                break;

            default:
                break;
        }
    }

    /**
     * A non-cancelable dialog whose only button retries the whole sendMessage flow; isShowing
     * blocks a second copy until that button is pressed.
     */
    private void showCantFindInbodyBandDialog(){
        if(isShowing){
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.connect_fail2inbodyband_inbodytest)
                .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isShowing = false;
                        try {
                            sendMessage(mDeviceName, mForPairing);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        try {
            isShowing = true;
            dialog.show();
            tmpDialog.SetAlert(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message from any thread by posting ShowInLabMsgDelay to the UI thread.
     */
    public void ShowInLabMsg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowInLabMsgDelay(msg);
            }
        });
    }

    /**
     * Replaces the current progress dialog with one whose spinner blinks; any failure, such as a
     * closed window, is only printed.
     */
    public void ShowInLabMsgDelay(String msg) {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        try{
            mProgressDialog = ProgressDialog.show(this, "", msg);
            ProgressBar progressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
            Animation alphaAni = AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink);
            progressBar.startAnimation(alphaAni);
            tmpDialog.SetProgress(mProgressDialog);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the message from any thread by posting ShowMsgDelay to the UI thread.
     */
    public void ShowMsg(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowMsgDelay(msg);
            }
        });
    }

    /**
     * Replaces the progress dialog; BadTokenException, thrown when the activity's window is gone,
     * is caught so a late call does not crash.
     */
    public void ShowMsgDelay(String msg) {			//프로그레스바를 적용시켜주는 부분
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        try {
            mProgressDialog = ProgressDialog.show(this, "", msg);
            tmpDialog.SetProgress(mProgressDialog);
        } catch(WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the wait command once a second for as long as mIsWaitInBody stays true; a handler
     * clear stops the loop.
     */
    public void SendWaitInBody() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if(mIsWaitInBody) {
                    sendCommand((byte)0x41, (byte)0x57, null);
                    SendWaitInBody();
                }
            }
        }, 1000);
    }

    /**
     * Runs after 100 ms on the field handler, so a handler clear within that time drops the
     * prompt.
     */
    public void ShowMsg(final boolean retest) {
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowMsgDelay(retest);
                    }
                });
            }
        }, 100);
    }

    /**
     * No prompt appears while the start sound plays. Yes starts the measurement with the retest
     * flag; No disconnects and ends with the cancel-test result.
     */
    public void ShowMsgDelay(boolean retest) {
        if(mBackground.isPlaying()){
            return;
        }
        DialogInterface.OnClickListener no = makeListener(retest, false);
        DialogInterface.OnClickListener yes = makeListener(retest, true);
        tmpDialog.makeDialog(mContext, R.string.quesstart2
                , R.string.alert_no, R.string.alert_yes
                , no, yes);
    }

    public DialogInterface.OnClickListener makeListener(final boolean retest, boolean isConfirm) {
        return isConfirm ?
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showMsgSound(retest);
                    }
                }
                :
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if(mService != null){
                            mService.disconnect();
                        }
                        setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST);
                        finish();
                    }
                };
    }

    /**
     * A null message shows nothing; confirming opens the start prompt with retest false.
     */
    public void showDialog(String msg) {
        if (msg == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage("" + msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                ShowMsg(false);
            }
        });
        alertDialog.show();
        tmpDialog.SetAlert(alertDialog);
    }

    /**
     * The wait frame is sent unless mSubName is the band sub-name. The sound plays only when the
     * language is not "ja" and the setting is "true", and the progress text depends on
     * UseInBodyBand being non-empty.
     */
    public void showMsgSound(boolean retest) {

        if (!"InBodyBand".equals(mSubName)){
            WaitSendNew(retest);
        }

        String lng = m_settings.Language;
        boolean isUseInBodyTestMent = ("true").equals(m_settings.UseInBodyTestMent);
        if(!"ja".equals(lng) && isUseInBodyTestMent) {
            mBackground = mCommonMethod.PlaySound(0,mBackground);
        }

        boolean isUseInBodyBand = !m_settings.UseInBodyBand.isEmpty();
        String message = getString(R.string.testmsg);
        if(isUseInBodyBand){
            message = getString(R.string.inBodyInBodyBandTestMsg);
        }

        mProgressDialog = ProgressDialog.show(this, "", message);

        if(isUseInBodyBand) {
            ProgressBar progressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
        }
        tmpDialog.SetProgress(mProgressDialog);
    }

    /**
     * Height, gender and age go into the frame, and the receive buffer is emptied so the reply is
     * read from offset 0. Unlike sendCommand this writes without checking mIsNewInLab; it also
     * arms the 200 s TimeOut that a result packet cancels.
     */
    public void WaitSendNew(boolean retest) {
        byte[] temp = mControlFrame.makeWaitSendFrame(retest, mHeight, mGender, mAge);

        for (int i = 0; i < mReceiveBuffer.length; i++){
            mReceiveBuffer[i] = 0;
        }
        mOffset = 0;

        WriteLogForInfoWithBuf("DataSend", temp);

        mLastBuf = temp;
        SendData(mLastBuf);

        handler.postDelayed(new Runnable() {
            public void run() {
                TimeOut();
            }
        }, 200000);							//타임아웃 설정에 의해 프로그레스바 정지하는 부분
    }

    /**
     * The timeout alert and result appear only if the measurement's progress dialog is still up;
     * the sound is stopped in any case.
     */
    private void TimeOut() {					//타임아웃 설정에 의해 프로그레스바 정지하는 부분
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            ShowAlertWithFinishBluetooth(mContext.getString(R.string.baseTestTimeOut), RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY);
        }

        if(mBackground.isPlaying()){
            mBackground.stop();
        }
    }

    /**
     * Sets pair mode, then for each bonded device whose name matches, or that contains "+SR" when
     * subName2 is the special sub-name, shows a dialog offering to remove the bond. Several
     * matches open several dialogs, and mAlertDialog keeps only the last.
     */
    public void inBluetoothReset(String name, String subName2) {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (!mBluetoothAdapter.isEnabled()) {
            BluetoothSetup();
        }
        else {
            mIsPairmode = true;

            // ----------------------- 페어링 된 블루투스가 있는지 검색
            Set<BluetoothDevice> setPairedDevices = mBluetoothAdapter.getBondedDevices();
            int size = setPairedDevices.size();
            if (size != 0) {
                for (final BluetoothDevice blueDevcie : setPairedDevices) {

                    if(blueDevcie.getName() == null){
                        continue;
                    }

                    if (subName2.equals(blueDevcie.getName()) || ("InLabActive".equals(subName2) && blueDevcie.getName().indexOf("+SR") >= 0)) {
                        mAlertDialog =  new AlertDialog.Builder(this).create();
                        // The condition reduces to subName2 not being the special sub-name; in
                        // that case the first message is chosen.
                        if(!("InLabActive".equals(subName2) || ("InLabActive".equals(subName2) && blueDevcie.getName().indexOf("+SR") >= 0))) {
                            mAlertDialog.setMessage(getString(R.string.setting_inbody_retry));

                        } else {
                            mAlertDialog.setMessage(getString(R.string.setting_inlab_retry));
                        }

                        mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.alert_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        return;
                                    }
                                });

                        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.alert_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        unpairDevice(blueDevcie);
                                    }
                                });
                        mAlertDialog.show();

                        tmpDialog.SetAlert(mAlertDialog);
                    }
                }
            }
        }
    }

    /**
     * Shows the reboot message after 10 ms, then retries GetInLabData after wait ms; both go on
     * the field handler, so a handler clear cancels them.
     */
    private void updateConnect(final int wait) {
        handler.postDelayed(new Runnable() {
            public void run() {
                ShowMsg(getString(R.string.inlabreboot));
            }
        }, 10);

        handler.postDelayed(new Runnable() {
            public void run() {
                GetInLabData(false, "");
            }
        }, wait);
    }

    /**
     * The text "return" is a signal that clears the pairing flag; the toast still shows it.
     */
    public void callMessage(String msg) {
        if(("return").equals(msg)) {
            mForPairing = "";
        }
        tmpToast.toastLong(msg);
    }

    /**
     * Ends the whole process right after the cleanup here, so onStop and onDestroy do not run and
     * the service is not unbound by them.
     */
    public void finishApp() {
        if (!CONNECT_FOR_PAIRING.equals(mForPairing)) {
            try {
                if(!mIsUpgrade) {
                    UnregisterAllReceiver();
                }
            } catch (Exception e) {
                WriteLogForError(TAG, e.toString());
            }
        }
        mCommonMethod.clearAppCache(null);
        WriteLogForDebug(TAG, "Exit by killProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sets CreateListener to "N" so the next onResume registers the receiver again.
     */
    private void UnregisterAllReceiver() {
        Boolean isBluetoothOK = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if(!isBluetoothOK) {
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        WriteLogForInfo(TAG, "destoryListener");
        m_settings.CreateListener = "N";
        m_settings.putStringItem("CREATE_LISTENER", m_settings.CreateListener);
    }

    private boolean isSupportBLE(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private boolean isEnable_InBodyBand() {
        if(!isSupportBLE()) {
            tmpToast.toastShort(R.string.alert_bluetooth_noble);
            callMessage("return");
            return false;
        }
        return true;
    }

    private boolean isEnabled_BLE() {
        boolean isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if(!isEnabled) {
            return false;
        }
        return true;
    }

    /**
     * Opens the enable screen under the given request code; onActivityResult handles
     * REQUEST_ENABLE_BT_FOR_PAIRING_INBODYBAND.
     */
    private void reqBLEOn(int code) {
        if(isSupportBLE()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, code);
        } else {
            tmpToast.toastShort(R.string.alert_bluetooth_noble);
        }
    }

    /**
     * When Bluetooth comes on, the saved address is used to connect; a refusal only shows the
     * need-Bluetooth toast.
     */
    private void resBLEOn_forSaveProduct_InBodyBand(int code) {
        if(code == Activity.RESULT_OK) {
            tmpToast.toastShort(R.string.enable_bp);
            String addr = m_settings.InBodyDialBluetoothAddress;
            saveProduct_InBodyBand(addr);
        } else {
            callMessage(getString(R.string.need_bp));
        }
    }

    /**
     * After the mDevice fallback, addr must be a valid address, since getRemoteDevice throws
     * IllegalArgumentException otherwise and nothing here catches it. The connect is skipped while
     * mService is null.
     */
    private void saveProduct_InBodyBand(String addr) {
        if (mDevice != null) {
            if(addr == null || "".equals(addr)){
                addr = mDevice.getAddress();
            }
        }

        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        WriteLogForDebug(TAG, "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + mService);

        if(mService == null) {
            return;
        }

        if(mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED){
            CheckConnect();
            mService.connect(addr);                      //address 는 RemoteDevice 의 MAC 주소
        }
    }

    /**
     * On OK an empty address does nothing; the picker's failure codes end the activity with the
     * matching pairing result.
     */
    private void resConnectINBODYBAND_forParingINBODYBAND(int code, Intent data) {
        if(code == Activity.RESULT_OK) {
            String address = data.getExtras().getString(BluetoothDevice.EXTRA_DEVICE);
            if(address == null || "".equals(address)) {
                return;
            }

            foundInBodyBand(address);
        } else if(code == Activity.RESULT_CANCELED || code == 1 || code == 2) {
            ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
        } else if(code == 3) {
            ShowAlertWithFinishBluetooth(getString(R.string.connect_fail3inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES);
        }
    }

    /**
     * An existing mDevice is kept even when addr differs. mService must be bound here, because its
     * state is read without a null check.
     */
    private void foundInBodyBand(String addr) {
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.pairingmsgInBodyBand));
        tmpDialog.SetProgress(mProgressDialog);
        if(mDevice == null) {
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        }
        if(mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED){
            CheckConnect();
            mService.connect(addr);                      //address 는 RemoteDevice 의 MAC 주소
        }
    }

    /**
     * Clears pairing mode and connects through GetInLabData; when Bluetooth is off it returns
     * without asking to enable it.
     */
    protected void connectInBodyBand() {
        mForPairing = "";
        Boolean isBluetoothOK = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if(!isBluetoothOK) {
            callMessage("return");
            tmpToast.toastShort(R.string.alert_bluetooth_noble);
            return;
        }
        if(mBackground == null){
            mBackground = MediaPlayer.create(this, R.raw.start);
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }

        GetInLabData(true, "");
    }

    /**
     * Writes in pieces of at most 20 bytes, the default BLE attribute payload, and skips every
     * write while mService is null. Example: 45 bytes go out as 20, 20 and 5, and 40 as 20 and 20.
     */
    private void SendData(byte [] byteinit){
        Log.e(TAG, "SendData : " + byteinit);
        if(byteinit.length > 20){
            // 20 바이트 단위로 나누어 전송
            byte[] chunked = new byte[20];
            // Piece count rounds up, and the inner loop leaves icntTemp equal to the bytes copied.
            // Each piece is rebuilt at exactly that length, so a short last piece carries no bytes
            // left over from the previous one.
            for(int icnt = 0; icnt < (byteinit.length + 19) / 20; icnt++){
                int icntTemp;
                for(icntTemp = 0; icntTemp < 20; icntTemp++){
                    if(byteinit.length <= (icnt * 20) + icntTemp){
                        break;
                    }
                    chunked[icntTemp] = byteinit[(icnt * 20) + icntTemp];
                }
                if(icntTemp != 19){
                    chunked = new byte[icntTemp];
                    for(int icnt3 = 0; icnt3 < icntTemp; icnt3++){
                        chunked[icnt3] = byteinit[(icnt * 20) + icnt3];
                    }
                }
                if(mService != null) {
                    mService.writeRXCharacteristic(chunked);
                }
            }
        } else{
            if(mService != null) {
                mService.writeRXCharacteristic(byteinit);
            }
        }
    }

    /**
     * Builds the mSleep text from the record's start time in bytes 11 to 15, with byte 11 offset
     * by 2000. A start 1 to 3599 s after the previous wake-up joins the previous group; any other
     * start opens a new group.
     */
    public void ReadFrameWithASCommand(byte [] frame){
        Calendar mycal = Calendar.getInstance();
        mycal.set(frame[11] + 2000, frame[12], frame[13], frame[14], frame[15]);

        if(mSleep != null && !"".equals(mSleep)){
            if((mPrevAwake != null) && (mycal.getTimeInMillis() - mPrevAwake.getTimeInMillis()) / 1000 < 3600 && (((mycal.getTimeInMillis() - mPrevAwake.getTimeInMillis()) / 1000) > 0)){
                mSleep = String.format("%s;%s,%02d%02d", mSleep, mPrevSleep, frame[14], frame[15]);
            } else{
                mSleep = String.format("%s;%04d%02d%02d,%02d%02d", mSleep, frame[11] + 2000, frame[12], frame[13], frame[14], frame[15]);
                mPrevSleep = String.format("%04d%02d%02d", frame[11] + 2000, frame[12], frame[13]);
            }
        } else{
            mSleep = String.format("%04d%02d%02d,%02d%02d", frame[11] + 2000, frame[12], frame[13], frame[14], frame[15]);
            mPrevSleep = String.format("%04d%02d%02d", frame[11] + 2000, frame[12], frame[13]);
        }

        // Appends frame[6] entries of four bytes each, read from index 16; the frame must be at
        // least 16 + 4 * frame[6] bytes long.
        for(int ixx = 0; ixx < frame[6]; ixx++){
            mSleep = String.format("%s,%02d%02d,%02d%02d", mSleep, frame[(ixx * 4) + 16], frame[(ixx * 4) + 17], frame[(ixx * 4) + 18], frame[(ixx * 4) + 19]);
        }

        mycal.set(Calendar.HOUR_OF_DAY, frame[7]);
        mycal.set(Calendar.MINUTE, frame[8]);
        // Hour and minute are packed as hour << 8 | minute for comparison. Example: start 23:30
        // gives 5918 and wake 06:15 gives 1551; because 1551 < 5918 the wake time moves 24 h
        // forward, to the next day.
        int awakeHourMin = (frame[7] << 8) | frame[8];
        int startHourMin = (frame[14] << 8) | frame[15];
        if(awakeHourMin < startHourMin){
            mycal.add(Calendar.HOUR_OF_DAY, 24);
            WriteLogForInfo("SleepData", mSleep);
        }
        mPrevAwake = mycal;
        mSleep = String.format("%s,%02d%02d", mSleep, mycal.get(Calendar.HOUR_OF_DAY), mycal.get(Calendar.MINUTE));
    }

    /**
     * Frames of 9 to 49 bytes read characters from index 6 up to the 0x1b byte, take the battery
     * level from length-4, and treat a zero at length-3 as charging. Other lengths use bytes 7 and
     * 8.
     */
    public void CheckBatterySN(byte [] mybyte) {
        String str = "";

        // 배터리,시리얼 체크
        if(mybyte.length > 8 && mybyte.length < 50){
            for (int i = 6; mybyte[i] != 0x1b;i++) {
                str += (char)mybyte[i];
            }

            mBattary = mybyte[mybyte.length - 4];

            if(mybyte[mybyte.length - 3] == 0){
                mIsCharge = true;
            } else{
                mIsCharge = false;
            }
        } else{

            mBattary = mybyte[7];

            if(mybyte[8] == 0){
                mIsCharge = true;
            } else{
                mIsCharge = false;
            }
        }
    }

    /**
     * Tokens 0 to 4 and 36 to 45 are stored under names, and all others are skipped; ETC keeps the
     * whole string. StringTokenizer merges adjacent commas, so "170,65,,20" stores 20 as pbf.
     */
    public void PutDataIntoHashMap(String os) {
        StringTokenizer st = new StringTokenizer(os,",");
        mMapParams = new HashMap<String, Object>();

        int index =0;

        while(st.hasMoreTokens()){
            String value = st.nextToken();
            switch(index) {
                case 0: mMapParams.put("height", value); break;
                case 1: mMapParams.put("weight", value); break;
                case 2: mMapParams.put("pbf", value); break;
                case 3: mMapParams.put("smm", value); break;
                case 4: mMapParams.put("level", value); break;
            }
            if(index >= 36){
                switch(index) {
                    case 36: mMapParams.put("IRA20", value); break;
                    case 37: mMapParams.put("ILA20", value); break;
                    case 38: mMapParams.put("IT20", value); break;
                    case 39: mMapParams.put("IRL20", value); break;
                    case 40: mMapParams.put("ILL20", value); break;
                    case 41: mMapParams.put("IRA100", value); break;
                    case 42: mMapParams.put("ILA100", value); break;
                    case 43: mMapParams.put("IT100", value); break;
                    case 44: mMapParams.put("IRL100", value); break;
                    case 45: mMapParams.put("ILL100", value); break;
                }
            }

            index ++;
        }

        mMapParams.put("ETC", os);
    }

    public void WriteLogForDebug(String strTag, String message) {
        Log.d(strTag, message);
    }

    public void WriteLogForInfo(String strTag, String message) {
        Log.i(strTag, message);
    }

    /**
     * Prints each byte as two hex digits; %02X formats a negative byte as unsigned, so -1 prints
     * as "FF ".
     */
    public void WriteLogForInfoWithBuf(String strTag, byte [] message) {
        String msg = "";
        for(int i = 0; i < message.length; i++){
            msg += String.format("%02X ", message[i]);
        }
        Log.i(strTag, msg);
    }

    /**
     * Dumps only the valid part of the receive buffer, bytes 0 to mOffset-1.
     */
    public void WriteLogForInfoWithResultString(String strTag) {
        String msg = "";
        for(int i = 0; i < mOffset; i++){
            msg += String.format("%02X ", mReceiveBuffer[i]);
        }
        Log.i(strTag, msg);
    }

    public void WriteLogForError(String strTag, String message) {
        Log.e(strTag, message);
    }

    // InBody Band
    public void showDeviceData(JSONArray arrJSONObjects) {
        Log.d("ProductResult", arrJSONObjects.toString());
    }

    /**
     * Disconnects and sets the result before the dialog appears, so the code and message stand
     * even if the user leaves without tapping; confirming finishes the activity. The dialog is
     * built on the UI thread, so timer callbacks can call this.
     */
    public void ShowAlertWithFinishBluetooth(final String message, final int resultCode) {
        if(mService != null) {
            mService.disconnect();
        }

        Log.d(TAG, "ShowAlertWithFinishBluetooth : " + mService);

        mResultIntent.putExtra("resultMsg", message);
        setResult(resultCode, mResultIntent);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    tmpDialog.makeDialogWithOneButton(mContext, message
                            , R.string.alert_confirm, listener);
                }
            }
        });
    }

    /**
     * A null serial is saved as an empty string.
     */
    public void saveDeviceSN(String result) {

        if(result == null){
            result = "";
        }

        m_settings.InBodyBANDSerial = result;
        m_settings.putStringItem("INBODY_BAND_SERIAL", m_settings.InBodyBANDSerial);
    }

    /**
     * Saves mVer as the firmware version, with null saved as an empty string.
     */
    public void saveDeviceFirmware() {
        Log.d("Test", "InBody saveDeviceFirmware");
        String result = mVer;

        if(result == null){
            result = "";
        }

        m_settings.InBodyBANDFirmware = result;
        m_settings.putStringItem("INBODY_BAND_FIRMWARE", m_settings.InBodyBANDFirmware);
    }

    public void callInBodyUpdate(final String result) {
    }

    public void callWalkUpdate(final Bundle result) {
    }
}
