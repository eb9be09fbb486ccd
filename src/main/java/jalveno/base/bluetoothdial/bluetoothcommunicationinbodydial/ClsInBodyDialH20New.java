/*
 * Runs one Bluetooth LE session with a measuring device from inside an Activity and hands the
 * measured values back to the caller through setResult. Startup goes from onCreate to
 * service_init, which binds ClsBLEService. onServiceConnected then calls sendMessage, which picks
 * GetInBodyData or GetInLabData by the DeviceName extra and connects to the stored address.
 * Connection events arrive as local broadcasts in UARTStatusChangeReceiver. Incoming bytes collect
 * in mReceiveBuffer, where ReadInBodyData and Trim align them and cut them into frames; the two
 * command bytes of each frame choose the reaction. checkComm and the shared handler drive timed
 * resends and timeouts, so clearing that handler cancels every queued step, and most failures end
 * in ShowAlertWithFinishBluetooth, which sets a result code before the activity closes.
 */
package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

import jalveno.base.R;
import jalveno.base.bluetoothdial.basebluetooth.ClsBLEService;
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
 * All session state lives in the instance fields below, and the callbacks read and change them
 * directly, so the order in which methods run matters more than their arguments.
 */
public class ClsInBodyDialH20New extends Activity {
    private final String TAG = "ClsInBodyBand";
    /**
     * These are the msg.what values that mHandler switches on.
     */
    private final int MESSAGE_STATE_CHANGE = 1;
    private final int MESSAGE_READ = 2;
    private final int MESSAGE_WRITE = 3;
    private final int MESSAGE_DEVICE_NAME = 4;
    private final int MESSAGE_TOAST = 5;
    /**
     * These are request codes for startActivityForResult, matched in onActivityResult; in this
     * class only REQUEST_ENABLE_BT is actually started.
     */
    private final int REQUEST_CONNECT_DEVICE = 1;
    private final int REQUEST_ENABLE_BT = 2;
    private final int REQUEST_ENABLE_BT_FOR_PAIRING_INBODYBAND = 10000;
    private final int REQUEST_CONNECT_INBODYBAND_FOR_PARING_INBODYBAND = 10001;
    private final int REFRESH_CHART = 99;
    /**
     * These are the two values mState takes; they are set by the connected and disconnected
     * broadcasts.
     */
    private final int UART_PROFILE_CONNECTED = 20;
    private final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * When mForPairing equals this value the session runs in pairing mode; any other value,
     * including null, means a normal measurement.
     */
    private final String CONNECT_FOR_PAIRING = "y";
    /**
     * This is the capacity of mReceiveBuffer; ReadInBodyData empties the buffer instead of writing
     * past this size.
     */
    private final int BLUETOOTH_BYTE_SIZE = 2048;
    /**
     * These result codes go to setResult so the caller can tell outcomes apart; only code 3
     * carries measured values in mResultIntent.
     */
    private final int RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND = 0;
    private final int RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES = 1;
    private final int RESULT_CODE_BLUETOOTH_PAIRING_SUCCESS = 2;
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT = 3;
    private final int RESULT_CODE_BLUETOOTH_CONNECT_FAIL = 4;
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST = 5;
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY = 6;
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_BY_CHARGING = 7;
    private Context mContext;
    private Activity mActivity;
    private Calendar mPrevAwake;
    private String mPrevWeight;
    private String mPrevHeight;
    private String mPrevPBF;
    private String mPrevSMM;
    private String mPrevLevel;
    private String mPrevSleep;
    private final Handler handler = new Handler();
    private MediaPlayer mBackground;
    /**
     * Only the first mOffset bytes hold pending data; the shifts in Trim and ReadInBodyData fill
     * the rest with zeros.
     */
    private byte[] mReceiveBuffer = new byte[BLUETOOTH_BYTE_SIZE];
    /**
     * This is the number of pending bytes at the front of mReceiveBuffer, kept between 0 and
     * BLUETOOTH_BYTE_SIZE.
     */
    private int mOffset = 0;
    private int mTryCount = 0;
    private boolean mIsPairmode = false;
    private String mDeviceName = "";
    private boolean mIsNewInLab = false;
    private String mSubName = "";
    private BluetoothAdapter mBluetoothAdapter;
    protected ClsBLEService mService = null;
    private BluetoothDevice mDevice = null;
    private ProgressDialog mProgressDialog = null;
    private double mHeight = 175;
    private double mWeight = 65;
    private String mAge;
    private String mGender;
    /**
     * checkComm adds one to this counter per one-second tick and uses it to decide when to resend
     * and when to time out.
     */
    private long mWaitCnt = 0;
    private int mFileLoopIdx = 0;
    private int mFileLoop = 0;
    private int mFileSize = 0;
    private boolean mIsUpgrade = false;
    /**
     * This holds the last frame built for sending; checkComm resends it, and ReadInBodyData reads
     * its bytes 8 and 9 to choose playEndSound.
     */
    private byte[] mLastBuf;
    private int mBattary;
    private String mSleep;
    private String mVer = "";
    private String mForPairing = "";
    protected String mInBodyBandCommand = "";
    /**
     * This is set on the main thread by the GATT connected and disconnected broadcasts.
     */
    private int mState = UART_PROFILE_DISCONNECTED;
    private boolean mIsWaitInBody = false;
    private boolean mIsCharge = false;
    /**
     * Connection attempts set this to false and each complete frame sets it to true; a disconnect
     * that arrives while it is false counts as a failed attempt.
     */
    private boolean mIsBLEReceived = true;
    /**
     * This is set when a connection attempt fails, cleared when services are discovered, and it
     * makes ReadInBodyData stop at a frame whose command bytes are 'U','E'.
     */
    private boolean mIsBLEReceivedAK = false;
    /**
     * This counts disconnects that happened before any frame arrived; above zero it turns a later
     * disconnect into a user-visible failure.
     */
    private int mBLEConnectCnt = 0;
    private ClsControlFrame mControlFrame = new ClsControlFrame();
    private boolean isShowing = false;
    /**
     * This counts delayed reconnects issued by ReConnect; at 5 ReConnect gives up. A GATT
     * connected broadcast and StopService reset it.
     */
    private int m_nReconnectCount = 0;
    private ClsTempDialog tmpDialog = new ClsTempDialog();
    private boolean mIsMale = true;
    JSONArray mJsonArray;
    private Map<String, Object> mMapParams;
    private Intent mResultIntent;
    InterfaceSettings m_settings;
    private AlertDialog mAlertDialog, mWaitInBodydialog;
    private ClsCommonMethod mCommonMethod;
    private ClsTempToast tmpToast;
    /**
     * This is true while the system enable-Bluetooth screen is in front, so onStop keeps the
     * receivers registered.
     */
    private boolean m_bIsBluetoothEnableView = false;
    /**
     * Only the first qualifying failure in an activity instance starts an address scan; later
     * failures reconnect directly.
     */
    private boolean m_bIsFirstError = true;
    private boolean mUseGuestMode = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 21 and above the status bar is drawn opaque black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        mContext = this;
        mActivity = this;

        this.m_settings = InterfaceSettings.getInstance(this.mContext);
        this.m_bIsFirstError = true;
        mResultIntent = new Intent();
        mCommonMethod = new ClsCommonMethod(mActivity, mContext);
        tmpToast = new ClsTempToast(this);
        
       // The session is set up entirely from intent extras; pairing mode, device routing and the
       // user profile all come from here.
       Intent intent = getIntent();
       mDeviceName = intent.getStringExtra("DeviceName");
       mForPairing = intent.getStringExtra("IsPairMode");
       mSubName = intent.getStringExtra("SubName");

       mIsNewInLab = intent.getBooleanExtra("newInLab", false);
       // A missing Height extra yields the -1 default, and any negative height is replaced by 175.
       this.mHeight = intent.getDoubleExtra("Height", -1);
       this.mAge = intent.getStringExtra("Age");
       this.mGender = intent.getStringExtra("Gender");

       if (this.mHeight < 0) {
           this.mHeight = 175;
       }

       // An empty or absent gender or age falls back to "M" and "30" so the frames built later
       // always have values.
       if (this.mGender == null || this.mGender.equals("")) {
           this.mGender = "M";
       }

       if (this.mAge == null || this.mAge.equals("")) {
           this.mAge = "30";
       }

       mPrevWeight = intent.getStringExtra("PrevWeight");
       mPrevHeight = intent.getStringExtra("PrevHeight");
       mPrevPBF = intent.getStringExtra("PrevPBF");
       mPrevSMM = intent.getStringExtra("PrevSMM");
       mPrevLevel = intent.getStringExtra("PrevLevel");

       // The prompt sound is prepared only in this mode; sendMessage creates it later if it is
       // still null.
       if(mIsNewInLab) {
           mBackground = MediaPlayer.create(this, R.raw.start);
       }
       // Writing "N" first makes service_init take the branch that binds the service instead of
       // only registering the receiver.
       this.m_settings.BluetoothService = "N";
       this.m_settings.putStringItem("BLUE_TOOTH_SERVICE", this.m_settings.BluetoothService);
       mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

       super.onCreate(savedInstanceState);

       // Binding is asynchronous; the session really begins in onServiceConnected.
       service_init();

       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending wait dialog is closed and its flag cleared so nothing keeps polling for it
        // after the activity leaves the screen.
        if (mIsWaitInBody) {
            mIsWaitInBody = false;
            if (mWaitInBodydialog != null) {
                mWaitInBodydialog.dismiss();
            }
        }
        
        // The receiver is registered only in onCreate and never again on resume, so it stays
        // registered during an upgrade or while the enable-Bluetooth screen covers the activity;
        // otherwise broadcasts after returning would be lost.
        if(!mIsUpgrade && !m_bIsBluetoothEnableView) {
        	UnregisterAllReceiver();
        }

        if (!CONNECT_FOR_PAIRING.equals(mForPairing)) {
            try {
                if(!mIsUpgrade && !m_bIsBluetoothEnableView) {
                    UnregisterAllReceiver();
                }
            } catch (Exception e) {
            	WriteLogForError(TAG , e.toString());
            }
        }

        mTryCount = 0;

        // In this mode, if the link is not connected, teardown finishes here and any collected
        // device data is logged and dropped.
        if(mIsNewInLab && !mIsUpgrade) {
            if ((null != mService) && (mService.mConnectionState != BluetoothProfile.STATE_CONNECTED)) {
                BluetoothStop();
                if (null != mJsonArray) {
                    showDeviceData(mJsonArray);
                    mJsonArray = null;
                }
            }
        }

        if(mBackground != null && mBackground.isPlaying()) {
		    mBackground.stop();
        }
		
        
        // During an upgrade the progress dialog and the handler's queued tasks are left running so
        // the upgrade polling in checkComm can go on.
        if(!mIsUpgrade && mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if(!mIsUpgrade) handler.removeCallbacksAndMessages(null);

        WriteLogForDebug(TAG, "stop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ClsinbodyBand Inbody Unbind");

        // The service is disconnected, closed and stopped, and the reference is nulled so late
        // callbacks see no service.
        if(mService != null) {
            mService.disconnect();
            mService.close();
            mService.stopSelf();
            mService= null;
        }

        if (mBackground != null) {
            mBackground.release();
            mBackground = null;
        }

        // Unbinding pairs with the bindService call in service_init.
        unbindService(mServiceConnection);
    }

   /**
    * Connects to the given address, or to the last device when the address is null or empty, or
    * disconnects when isConnect is false.
    */
   protected void ConnectDisconnect(boolean isConnect, String deviceAddress)
   {
       // Queued resends, timeouts and retries are dropped first so none of them can act on the
       // connection being changed here.
       handler.removeCallbacksAndMessages(null);

       if (isConnect) {
           if (mDevice != null) {
               if ((deviceAddress == null) || (deviceAddress == "")){
                   deviceAddress = mDevice.getAddress();
               }
           }

           // getRemoteDevice throws on a malformed address; the stored address is then cleared so
           // the next session does not try it again.
           try {
               mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
           }
           catch(Exception e) {
               e.printStackTrace();
               this.m_settings.InBodyDialBluetoothAddress = "";
               this.m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", this.m_settings.InBodyDialBluetoothAddress);
               return;
           }

           WriteLogForDebug(TAG, "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + mService);
           // Without a bound service nothing happens here; onServiceConnected starts the flow once
           // binding completes.
           if (mService == null) {
               return;
           }
           
           // A connect is issued only from the disconnected state, so an attempt already in
           // progress is not restarted.
           if (mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                mService.connect(deviceAddress);
           }
       } else {
            if (mDevice != null && mService != null) {
              mService.disconnect();
            }
       }
   }
   
   /**
    * Walks the running-service list and returns true on the first entry whose class name equals
    * the fixed string, false if none matches.
    */
   public boolean isServiceRunningCheck() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			Log.d(TAG, "Service name : "+service.service.getClassName());
			if ("inbodyapp.inbody.equip.basebluetooth.ClsBLEService".equals(service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

   /**
    * This is the entry point of each attempt, called after binding, after a retry and after
    * Bluetooth is enabled; it checks LE support and the adapter, then routes by device name.
    */
   public void sendMessage(String deviceName, String forPairing) {
        mCommonMethod.clearAppCache(null);
        mInBodyBandCommand = "";
        mForPairing = forPairing;
        if(mIsNewInLab) {
        	// callMessage("return") clears mForPairing before showing its toast.
        	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        		callMessage("return");
                tmpToast.toastShort(R.string.alert_bluetooth_noble);
        		return;
        	}

            if (mBackground == null) {
                mBackground = MediaPlayer.create(this, R.raw.start);
            }
        }

        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With the adapter off, BluetoothSetup asks the user to enable it, and the flow resumes in
        // onActivityResult under REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            BluetoothSetup();
        } else {
        	
			// Pairing in this mode forgets the stored address and removes the bond of the bonded
			// device named mSubName, so the next connection starts from scratch.
			if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
				if(mIsNewInLab) {
                    this.m_settings.InBodyDialBluetoothAddress = "";
                    this.m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS", this.m_settings.InBodyDialBluetoothAddress);
                    unpairDevice(GetPairedBLEDevice(mSubName));
				}
			}
			
			// Devices with this name go through GetInBodyData; every other name goes through
			// GetInLabData.
			if("InBodyH20".equals(mDeviceName)) {
				GetInBodyData(true , forPairing);
			}
			else {
				GetInLabData(true, forPairing);
			}
        }
    }

    /**
     * Gives up on the connection: it cancels queued work, resets the retry count, disconnects and
     * reports failure.
     */
    private void StopService(){
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "StopService");

        m_nReconnectCount = 0;

        if (mService != null) {
          mService.disconnect();
        }

        mInBodyBandCommand = "";
        // The failure alert appears only if a progress dialog was open, that is, while a visible
        // connection attempt was running.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mInBodyBandCommand = "";
            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
            	ShowAlertWithFinishBluetooth(getString(R.string.connect_fail), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
            } else {
                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
            }
        }
    }

    /**
     * Decides whether a failed connection is retried, and returns false when the caller should
     * give up. For example, with status 133, a disconnected new state, a count below 5 and a
     * stored address, the first call schedules a scan and returns true. Later calls schedule a
     * direct connect and raise the count, until the count reaches 5.
     */
    private boolean ReConnect(int status, int newState) {
        Log.d(TAG, "ReConnect_ status:" + status + " newState:" + newState + " m_nReconnectCount :" + m_nReconnectCount);
        // The stored address is preferred; mDevice supplies the address when the stored one is
        // empty.
        String deviceAddress = this.m_settings.InBodyDialBluetoothAddress;
        if ("".equals(deviceAddress)) {
            deviceAddress = mDevice.getAddress();
        }

        Log.d(TAG, "deviceAddress " + deviceAddress);
        // A retry needs a known address, fewer than 5 retries, one of the listed status codes, and
        // a new state of disconnected.
        if("".equals(deviceAddress) || m_nReconnectCount >= 5 || (status != 22 && status != 8 && status != 62 && status != 133 && status != 129) || newState != BluetoothProfile.STATE_DISCONNECTED) {
            return false;
        }

        if(m_bIsFirstError) {
            m_bIsFirstError = false;
            final String strdeviceAddress = deviceAddress;
            // This task is posted on a fresh Handler rather than the shared one, so
            // handler.removeCallbacksAndMessages does not cancel it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d(TAG, "ReConnect ScanDevice status : "+status);

                    // Once the delay has passed, tasks queued on the shared handler are cleared
                    // before the scan begins.
                    handler.removeCallbacksAndMessages(null);
                    if (mService == null) {
                        ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband_inbodytest), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                        return;
                    }
                    if (mService != null) {
                        mService.scanDeviceWithAddress(strdeviceAddress);
                    }
                }
            }, 1000);
        }
        else {
            final String strdeviceAddress = deviceAddress;
            // This is the same one-second delayed task as the scan branch, but it connects
            // directly.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.d(TAG, "ReConnect");

                    handler.removeCallbacksAndMessages(null);
                    if (mService == null) {
                        ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband_inbodytest), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                        return;
                    }

                    if (mService != null) {
                        mService.connect(strdeviceAddress);
                    }

                    // The count rises only when the task runs, so a cancelled or lost task does
                    // not use up a retry.
                    ++m_nReconnectCount;
                }
            }, 1000);
        }

        return true;
    }

    /**
     * Binds ClsBLEService and registers the broadcast receiver, recording both in settings; when
     * the settings flag is already "Y" it only registers the receiver.
     */
    private void service_init() {
        // Without LE support nothing is bound or registered; UnregisterAllReceiver checks the same
        // feature so the two stay paired.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return;

        if("Y".equals(this.m_settings.BluetoothService)) {
            LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
            WriteLogForInfo("ClsInBodyBand", "createListener2");
            this.m_settings.CreateListener = "Y";
            this.m_settings.putStringItem("CREATE_LISTENER", this.m_settings.CreateListener);
            return;
        }

        // The flag is saved before binding, and BIND_AUTO_CREATE creates the service if it is not
        // yet running.
        this.m_settings.BluetoothService = "Y";
        this.m_settings.putStringItem("BLUE_TOOTH_SERVICE", this.m_settings.BluetoothService);

        Intent bindIntent = new Intent(this, ClsBLEService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
        WriteLogForInfo("ClsInBodyBand", "createListener1");

        this.m_settings.CreateListener = "Y";
        this.m_settings.putStringItem("CREATE_LISTENER", this.m_settings.CreateListener);
    }
    
    /**
     * This connection object is passed to bindService and unbindService, and its callback starts
     * the session.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((ClsBLEService.LocalBinder) rawBinder).getService();
            WriteLogForDebug(TAG, "onServiceConnected mService= " + mService);

            // If the service cannot initialize Bluetooth, the activity closes without setting a
            // result.
            if (!mService.initialize()) {
                WriteLogForError(TAG, "Unable to initialize Bluetooth");
                finish();
            } else {
                // A successful bind is what triggers the first connection attempt.
                sendMessage(mDeviceName, mForPairing);
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            WriteLogForDebug(TAG, "onServiceDisconnected mService= " + mService);
            mService = null;
        }
    };
    
    /**
     * These action strings must match the ones tested in UARTStatusChangeReceiver; an action left
     * out here is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SCAN_FIND_DEVICE");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SCAN_FIND_DEVICE_FAIL");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECT_ERROR");
        return intentFilter;
    }
    
    /**
     * Unregisters the receiver and sets CreateListener to "N"; it is guarded by the same LE check
     * as service_init.
     */
    private void UnregisterAllReceiver() {
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        WriteLogForInfo("ClsInBodyBand", "destoryListener");

        this.m_settings.CreateListener = "N";
        this.m_settings.putStringItem("CREATE_LISTENER", this.m_settings.CreateListener);
    }
    
    /**
     * This only stores the mode; the next sendMessage or failure handler acts on it.
     */
    public void SetRetry(String isPairMode) {
		mForPairing = isPairMode;
    }

    /**
     * Each action is handled by its own if block, so the order of the blocks does not matter. The
     * work on connection state is moved to the UI thread.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @SuppressLint("DefaultLocale")
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both values default to 0 when the extra is missing, and only ReConnect uses them.
            final int status = intent.getIntExtra("com.nordicsemi.nrfUART.STATUS", 0);
            final int newState = intent.getIntExtra("com.nordicsemi.nrfUART.NEWSTATE", 0);
                
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
            	// A successful connection cancels queued retries and resets the retry count.
            	handler.removeCallbacksAndMessages(null);
            	m_nReconnectCount = 0;
                
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The init frame is only stored here, not sent; checkComm resends mLastBuf
                        // on its second tick.
                        mLastBuf = mControlFrame.makeInitFrame(mGender, mAge);
                        mState = UART_PROFILE_CONNECTED;
                        String deviceAddress = "";
                        if (mDevice != null) {
                            deviceAddress = mDevice.getAddress();
                        }

                        WriteLogForDebug(TAG, "UART_CONNECT_MSG[UART_PROFILE_CONNECTED==" + mState + ", DeviceAddress:" + deviceAddress + "]");
                        // The connected address is saved in settings so that GetInBodyData,
                        // GetInLabData and ReConnect can find it later.
                        m_settings.InBodyDialBluetoothAddress = deviceAddress;
                        m_settings.putStringItem("INBODY_DIAL_BLUETOOTH_ADDRESS",
                                m_settings.InBodyDialBluetoothAddress);


                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // mFileLoopIdx is reset on disconnect; BluetoothStopDelay resets it too.
                        mFileLoopIdx = 0;
                        WriteLogForDebug(TAG, "UART_DISCONNECT_MSG");
                        mState = UART_PROFILE_DISCONNECTED;

                        if (mService != null) {
                            mService.disconnect();
                        }

                        // A disconnect before any frame arrived counts as a failed attempt, and
                        // queued polling is cancelled.
                        if(!mIsBLEReceived) {
                        	mBLEConnectCnt++;
                        	mIsBLEReceived = true;
                            WriteLogForInfo("ReTryConnect", "Start");
                        	handler.removeCallbacksAndMessages(null);
                        }
                        
                        // Failure feedback appears only while a progress dialog is open; it is
                        // then cleared so the same disconnect is not reported twice.
                        if(mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mInBodyBandCommand = "";
                            if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            	// When mSubName equals the literal tested here, pairing failure
                            	// closes the activity with a not-found result; other sub-names
                            	// only get a toast.
                            	if("InBodyBand".equals(mSubName)) {
                            		ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                            	} else {
                                    callMessage(getString(R.string.connect_failinlab));
                            	}
                            } else if(mBLEConnectCnt > 0){
                            	if("InBodyBand".equals(mSubName)) {
                            		showCantFindInbodyBandDialog();
                            	} else {
                                    mCommonMethod.showCustomDialog(getString(R.string.connect_failinlab));
                                }
                            }
                        }
                    }
                });
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
            	// Service discovery completes the link: notifications are enabled, then checkComm
            	// starts polling once per second.
            	mIsBLEReceivedAK = false;

                if (mService != null) {
                    mService.enableTXNotification();
                    checkComm();
                }
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {

                final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // In pairing mode on API 21 and below, received data triggers bonding with the
                // stored address; the models listed below from the manufacturer checked here are
                // left unbonded.
                if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
                    String BOARD =Build.BOARD;
                    String BRAND =Build.BRAND;
                    String DEVICE =Build.DEVICE;
                    String MANUFACTURER = Build.MANUFACTURER;
                    String MODEL =Build.MODEL;
                    String PRODUCT =Build.PRODUCT;
                    String TYPE =Build.TYPE;

                    int SDK_INT =Build.VERSION.SDK_INT;

                    WriteLogForError(TAG , "board:" + BOARD
                            + ", manufacturer:" + MANUFACTURER
                            + ", model:" + MODEL
                            + ", product:" + PRODUCT
                            + ", device:" + DEVICE
                            + ", brand:" + BRAND
                            + ", type:" + TYPE
                            + ", sdk:" + SDK_INT);

                    if(SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        if("samsung".equals(MANUFACTURER.toLowerCase())) {
                            // these Samsung models are not bonded here
                            if(!((MODEL != null && (MODEL.contains("SM-G920") || MODEL.contains("SM-G925"))) ||
                               (MODEL != null && (MODEL.contains("SM-N910") || MODEL.contains("SM-N916"))) ||
                                MODEL != null && MODEL.contains("SM-N920"))){

                                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                                BluetoothDevice btDevice = btAdapter.getRemoteDevice(m_settings.InBodyDialBluetoothAddress);
                                pairDevice(btDevice);
                            }
                        } else {

                            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                            BluetoothDevice btDevice = btAdapter.getRemoteDevice(m_settings.InBodyDialBluetoothAddress);
                            pairDevice(btDevice);
                        }
                    }
                }

                // Only devices on the GetInBodyData route have their data parsed; data from other
                // devices is received but ignored.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if("InBodyH20".equals(mDeviceName)){
                        	ReadInBodyData(txValue , txValue.length);
                        }
                    }
                });
            }

            // Both failure actions mark the attempt as failed and either retry or stop through
            // StopService.
            if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")){
                mIsBLEReceivedAK = true;

                if(!ReConnect(status, newState)) {
                    StopService();
                }
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECTED")){
            	mIsBLEReceivedAK = true;

                if(!ReConnect(status, newState)) {
                    StopService();
                }
            }

            // A found device is connected after one second to the address in
            // m_settings.BluetoothAddress, or to mDevice's address when that setting is empty.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SCAN_FIND_DEVICE")) {

                String deviceAddress = m_settings.BluetoothAddress;
                if("".equals(deviceAddress)) {
                    deviceAddress = mDevice.getAddress();
                }

                Log.d(TAG, "deviceAddress " + deviceAddress);
                final String strdeviceAddress = deviceAddress;
                // The connect runs on a fresh Handler, so clearing the shared handler does not
                // cancel it.
                Handler connect_handler = new Handler();
                connect_handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d(TAG, "ReConnect status : " + status);
                    	handler.removeCallbacksAndMessages(null);
                        if(mService == null) {
                            ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband_inbodytest), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                            return;
                        }

                        if (mService != null) {
                            mService.connect(strdeviceAddress);
                        }
                    }
                }, 1000);
            }

            // A failed scan always closes the activity with RESULT_CODE_BLUETOOTH_CONNECT_FAIL,
            // with a different message for each device route.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SCAN_FIND_DEVICE_FAIL")) {
                if("InBodyH20".equals(mDeviceName)) {
                    ShowAlertWithFinishBluetooth(getString(R.string.connect_fail_inbodydial_classic_not_exist_bluetooth_list), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                } else {
                    ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband_cannot_find_device_around), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                }
            }

            if(action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECT_ERROR")) {
                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband_inbodytest), RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
            }
        }
    };
    
	/**
	 * mHandler is created with the thread that constructs the activity, and it handles
	 * connection-state messages with separate behaviour for each device route.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if("InBodyH20".equals(mDeviceName)) {
	            switch (msg.what) {
	                case MESSAGE_STATE_CHANGE:
	                    break;
	
	                case MESSAGE_DEVICE_NAME:{
	                	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                    
	                    // The sleep blocks this handler's thread for 300 ms before the init frame
	                    // is built.
	                    try {
							Thread.sleep(300);
		                } catch (InterruptedException e) {
		                	e.printStackTrace();
		                }
	                    
	                    byte[] tmp = mControlFrame.makeInitFrame(mGender, mAge);

	                    // The receive buffer is emptied so the device's reply is parsed from a
	                    // clean start.
	                    for (int i = 0; i < mReceiveBuffer.length; i++) {
	                    	mReceiveBuffer[i] = 0;
	                    }
	                    mOffset = 0;
	                    WriteLogForInfoWithBuf("DataSend", tmp);
	                    mLastBuf = tmp;
	                    Log.e(TAG , "1");
	                    if(mIsNewInLab)
	                    	SendData(mLastBuf);
	                    
	                    break;
	                }

	                case MESSAGE_WRITE:
	                    break;
	
	                case MESSAGE_READ:{
	                    byte[] readBuf = (byte[]) msg.obj;
	                    
	            		ReadInBodyData(readBuf , msg.arg1);
	                    break;
	                }
	
	                case MESSAGE_TOAST:
	                	// When the bundle string matches this text, the progress dialog closes and
	                	// mTryCount restarts after more than 2 tries.
	                	if("Unable to connect device".equals(msg.getData().getString("tosat"))){
		                    if(mProgressDialog != null)
		                    	mProgressDialog.dismiss();
		                    
		                    if(mTryCount > 2) {
		                    	mTryCount = 0;
		                    }
	                	}
	                    break;
	            }
        	} else {
	            switch (msg.what) {
                
                	case MESSAGE_STATE_CHANGE:{
		                break;
                	}
		
	                case MESSAGE_DEVICE_NAME:{
	                	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                	
	                    // This route waits 500 ms and resets the checkComm tick counter instead of
	                    // sending a frame.
	                    try {
							Thread.sleep(500);
		                } catch (InterruptedException e) {
		                	e.printStackTrace();
		                }
	                    
	                    mWaitCnt = 0;
	                    
	                    break;
	                }
		            case MESSAGE_WRITE:
		                break;
		
	                case MESSAGE_TOAST:
	                	if("Unable to connect device".equals(msg.getData().getString("toast"))){
		                    if(mProgressDialog != null)
		                    	mProgressDialog.dismiss();
		                    
		                    // Here the counter limit is 12, and in pairing mode the failure is
		                    // also shown as a toast.
		                    if(mTryCount > 12) {
		                    	mTryCount = 0;
		                    } else if(CONNECT_FOR_PAIRING.equals(mForPairing)) {
		                    	callMessage(getString(R.string.connect_failinlab));
		                    }
	                	}
	                    break;
	            }
        	}
        }
    };


	/**
	 * Disconnects only in the new mode, and only when the service is missing or not already
	 * disconnected. For example, a null service with mIsNewInLab true still goes on to
	 * BluetoothStopDelay.
	 */
	private void BluetoothStop() {
		mIsBLEReceivedAK = false;

        if(!(mIsNewInLab && (mService != null) && (mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED))) {
			if(mIsNewInLab) {
				BluetoothStopDelay();
			}
		}
	}
	
	/**
	 * Cancels queued work, disconnects in the new mode and lets the screen turn off again.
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
	 * Aligns mReceiveBuffer so a frame start byte (value 2) sits at index 0. It drops start
	 * markers that belong to known short echoes, to a repeated header, or to an invalid command
	 * byte. Setting index 0 to zero and calling Trim again makes the next pass shift to the
	 * following start byte.
	 */
	private void Trim(){
    	// Exactly 15 pending bytes matching this pattern cause the first start marker to be
    	// dropped, so alignment moves to the later header.
    	if(mOffset == 15 && mReceiveBuffer[0] == 2 && mReceiveBuffer[1] == 'C' && mReceiveBuffer[2] == 0x1A && mReceiveBuffer[3] == 0x0A && 
    			mReceiveBuffer[4] == 'A' && mReceiveBuffer[5] == '0' && mReceiveBuffer[6] == 2 && mReceiveBuffer[7] == 'C') {
    		mReceiveBuffer[0] = 0;
    		Trim();
    	}
    	
        // A header followed at index 4 by a second start byte and the same command byte is dropped
        // in favour of the second one.
        if(mReceiveBuffer[0] == 2 && mReceiveBuffer[1] == 'W' && mReceiveBuffer[2] == 0x0C && mReceiveBuffer[3] == 0x0A && 
            mReceiveBuffer[4] == 2 && mReceiveBuffer[5] == 'W') {
            mReceiveBuffer[0] = 0;
            Trim();
        }
		
	    // If the four header bytes appear again further on, the first frame is treated as cut off
	    // and alignment moves to the repeat.
	    if(mOffset > 7 && mReceiveBuffer[0] == 2) {
	    	for(int i = 4;i < (mOffset - 1) && (i + 3) < mReceiveBuffer.length;i++){
	    		if(mReceiveBuffer[i] == 2 && mReceiveBuffer[i + 1] == mReceiveBuffer[1] && mReceiveBuffer[i + 2] == mReceiveBuffer[2] && mReceiveBuffer[i + 3] == mReceiveBuffer[3]){
	    			mReceiveBuffer[0] = 0;
	    			Trim();
	    			break;
	    		}	    		
	    	}
	    }
	    
	    // A command byte below 65, the character 'A', does not begin a valid frame, so its start
	    // marker is dropped.
	    if(mOffset > 2 && mReceiveBuffer[0] == 2 && mReceiveBuffer[1] < 65){
			mReceiveBuffer[0] = 0;
			Trim();
	    }
    	
	    // The buffer is already aligned, so no shift is needed.
	    if(mReceiveBuffer[0] == 2) return;
	    
		int i;
		
		for( i = 0 ; i < mOffset ; i ++ ){
			if (mReceiveBuffer[i] == 2)
				break;
		}

		// no start byte found: keep the buffer in place
		if (i >= mOffset)
			i = 0;
		
		// The buffer shifts left by i and the tail is filled with zeros. For example, with mOffset
		// 10 and the first start byte at index 3, bytes 3 to 9 move to 0 to 6 and mOffset becomes
		// 7.
		for( int j = 0 ; j < mReceiveBuffer.length ; j ++ ){
			if( j < mOffset && (j + i) < mReceiveBuffer.length )
				mReceiveBuffer[j] = mReceiveBuffer[j + i]; 
			else
				mReceiveBuffer[j] = 0;
		}
		
		mOffset = mOffset - i;
		
	}
    
    /**
     * Returns the last bonded device whose name equals deviceName, or null when none does;
     * deviceName is dereferenced for every named bonded device, so it must not be null.
     */
    private BluetoothDevice GetPairedBLEDevice(String deviceName) {
    	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
    	BluetoothDevice device = null;
        
        if(pairedDevices.size() != 0) {
        	for (BluetoothDevice _device : pairedDevices) {
        		if(_device.getName() != null && deviceName.equals(_device.getName())) {
        			device = _device;              			
        		}
            }
        }
        
        return device;
    }
       

    
    /**
     * Builds a frame from a category, a command and optional data, waits 5 ms, stores it in
     * mLastBuf and sends it only in the new mode.
     */
    public void sendCommand(byte category, byte command, byte[] data) {
    	
    	byte[] bReq = null;
    	bReq = mControlFrame.makeSendFrame(category, command, data);
    	try {
			Thread.sleep(5);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
		mLastBuf = bReq;
		Log.e(TAG , "3");
		if(mIsNewInLab)
			SendData(bReq);

	}
    

    /**
     * Schedules one check a second later, and each check reschedules itself while its condition
     * holds. When no branch matches, for example after a disconnect, polling stops until the next
     * services-discovered broadcast.
     */
    public void checkComm(){

		handler.postDelayed(new Runnable() {
	    	public void run() {
	    		
	    		// During an upgrade, polling gives up after 16 ticks by closing the dialog,
	    		// disconnecting and clearing the upgrade flag.
	    		if(mIsUpgrade) {
	    			if(mWaitCnt > 15) {
	    				if(mProgressDialog != null)
	    					mProgressDialog.dismiss();
	    				BluetoothStop();
	    				mIsUpgrade = false;
	    			} else {
	    				mWaitCnt++;
	    				checkComm();
	    			}
	    		} else if(mIsNewInLab && mLastBuf != null && mLastBuf.length == 14 && mService != null && mService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
					mWaitCnt++;
					if(mWaitCnt > 70){
						BluetoothStop();
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
	                        ShowAlertWithFinishBluetooth(getString(R.string.baseTestTimeOut), RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY);
	                    }
					} else
						checkComm();				
				} else if(mIsNewInLab && mService != null && mService.mConnectionState == BluetoothProfile.STATE_CONNECTED && mWaitCnt > 1) {
	    			// On tick 2 the last frame is resent once, unless its command bytes are
	    			// 'A','S'.
	    			if(mWaitCnt == 2 && mLastBuf != null) {
	    				if(mLastBuf[4] != 'A' || mLastBuf[5] != 'S') {
	    					mWaitCnt++;
	    					Log.e(TAG , "2");

		                    if(mIsNewInLab)
		                    	SendData(mLastBuf);
	    				}
	    				
	    				checkComm();
	                
					} else if(mWaitCnt > 4) {
						BluetoothStop();
						if (mJsonArray != null) {
			                showDeviceData(mJsonArray);
			                mJsonArray = null;
			            }
					} else
						checkComm();
				} else if(mIsNewInLab && mService != null && mService.mConnectionState == BluetoothProfile.STATE_CONNECTED){
					mWaitCnt ++ ;
					checkComm();
				}
    		}
	    			
		}, 1000);
    }
    
    /**
     * Shows the system enable-Bluetooth request; the answer arrives in onActivityResult under
     * REQUEST_ENABLE_BT.
     */
    public void BluetoothSetup() {
        if (mBluetoothAdapter == null) {
            finish();
        }
        if (!mBluetoothAdapter.isEnabled()) {

            // The flag keeps onStop from unregistering the receiver while the system screen covers
            // this activity.
            m_bIsBluetoothEnableView = true;
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

	/**
	 * Starts a connection for the GetInBodyData route: it clears the receive state, shows a
	 * progress dialog and connects to the stored address. Without a stored address nothing further
	 * happens.
	 */
	private void GetInBodyData(boolean isStart, String isPairMode) {
        
        // These reset the failure bookkeeping, so a disconnect before the first frame counts as a
        // failed attempt.
        mBLEConnectCnt = 0;
        mIsBLEReceived = false;
        if(mIsNewInLab) {
			mOffset = 0;
			
			for (int i = 0; i < mReceiveBuffer.length; i++) {
				mReceiveBuffer[i] = 0;
			}

			if (mBluetoothAdapter == null)
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (!mBluetoothAdapter.isEnabled()) {
                tmpToast.toastShort(R.string.need_bp);
				BluetoothSetup();
			} else {
	    		String address = m_settings.InBodyDialBluetoothAddress;
				if (address != null && !"".equals(address)) {
					mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					// Any earlier progress dialog is closed first so only one is shown and
					// tracked.
					mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg2));
					tmpDialog.SetProgress(mProgressDialog);

					if (mService == null) {
                        return;
                    }
					// A connect is issued only when the link is down, so an attempt in progress is
					// not disturbed.
					if (mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        mService.connect(address);
					}
				}
			}
		}
    }



	/**
	 * Calls createBond by reflection; any exception, including a null device, is caught and
	 * printed.
	 */
	private void pairDevice(BluetoothDevice device) {
        Method m;
        try {
            m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Calls removeBond by reflection; GetPairedBLEDevice may return null, and the resulting
	 * exception is caught here.
	 */
	private void unpairDevice(BluetoothDevice device) {
        Log.i("Create", "UnPairDevice");
        Method m;
        try {
            m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a connection for the GetInLabData route. Pairing mode does nothing here, and without
     * a stored address only mIsPairmode is cleared.
     */
    private void GetInLabData(boolean isStart, String isPairMode) {
        mBLEConnectCnt = 0;
        mIsBLEReceived = false;
        if(mIsNewInLab && !CONNECT_FOR_PAIRING.equals(isPairMode)) {
			mOffset = 0;
			
			for (int i = 0; i < mReceiveBuffer.length; i++) {
				mReceiveBuffer[i] = 0;
			}

			if (mBluetoothAdapter == null)
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (!mBluetoothAdapter.isEnabled()) {
                tmpToast.toastShort(R.string.need_bp);
				BluetoothSetup();
			} else {
	    		String address = m_settings.InBodyDialBluetoothAddress;
                if (address != null && !"".equals(address)) {
                    mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

                    try {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.m_settings.UseInBodyBand.isEmpty();
                    // The progress text depends on whether mSubName equals the literal tested
                    // here.
                    mProgressDialog = ProgressDialog.show(this, "", getString("InBodyBand".equals(mSubName) ? R.string.pairingmsgInBodyBand : R.string.pairingmsginlabMainMentMessage));

                    tmpDialog.SetProgress(mProgressDialog);

                    // This call sits inside a try block, so an exception during connect is printed
                    // instead of escaping.
                    try {
                        if (mService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                            mService.connect(address);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mIsPairmode) {
                        mIsPairmode = false;
                    }
                }
            }
		}
    }

    /**
     * Appends nlength bytes to mReceiveBuffer, realigns it with Trim, then removes one complete
     * frame per pass and reacts to its two command bytes at indexes 4 and 5. A partial frame stays
     * buffered until the next chunk arrives.
     */
    private void ReadInBodyData(byte[] readBuf, int nlength){
        // Any received data counts as progress, so the retry counter restarts.
        mTryCount = 0;

        if (readBuf == null) {
            return;
        }

        // The length is clamped to the array, and a negative length is ignored.
        if (nlength > readBuf.length) {
            nlength = readBuf.length;
        }

        if (nlength < 0) {
            return;
        }

        // For example, with 2000 bytes pending and a 100-byte chunk, the 2000 bytes are dropped
        // and the chunk starts a fresh buffer; a chunk larger than the whole buffer is dropped as
        // well.
        if (mOffset + nlength > mReceiveBuffer.length) {
            // pending bytes cannot hold this chunk: start over with an empty buffer
            for (int k = 0; k < mReceiveBuffer.length; k++) {
                mReceiveBuffer[k] = 0;
            }
            mOffset = 0;

            if (nlength > mReceiveBuffer.length) {
                return;
            }
        }

        for (int j = 0; j < nlength; j++) {
			mReceiveBuffer[mOffset + j] = readBuf[j];
		}
	
		mOffset += nlength;
		
		Trim();
        
        WriteLogForInfoWithResultString("DataReceiveIB");
        
		int pos = 0;
		boolean isFound = false;
		byte[] buffer;
		int nPacketSize = 0;

        // Each pass takes one complete frame off the front of mReceiveBuffer. The loop returns as
        // soon as no end byte is found, leaving a partial frame buffered for the next chunk.
        do{
			pos = 0;
			isFound = false;
			nPacketSize = 0;
            // A fresh copy is taken on each pass, so the frame handled below does not change when
            // the buffer is shifted.
            buffer = new byte[mOffset];

			for( int i = 0 ; i < mOffset; i ++ ){
	        	buffer[i] = mReceiveBuffer[i];
	        	
	        	// The size is computed once, when the scan reaches index 3. For example, bytes 2
	        	// and 3 of 0x1A and 0x0A give 16 + 0 + 4 = 20.
	        	if(buffer[0] == 2 && i > 2) {
	        		// packet length is encoded in bytes 2 and 3 as two 6-bit values offset by 10
        			if(nPacketSize == 0) nPacketSize  = ((buffer[2] - 10) & 63) + ((buffer[3] - 10) & 63 ) * 64 + 4;
	        		
	        		// The end byte (value 3) is accepted only past the declared size. With size
	        		// 20, the first 3 at index 21 or later ends the frame, and pos becomes its
	        		// length.
	        		if(i > nPacketSize && mReceiveBuffer[i] == 3) {
	        			isFound = true;
	        			pos = i + 1;
	        			break;
	        		}
	        	}
			}

            if (isFound == false) {
                return;
            }

			// The completed frame is removed from the front, and the remaining mOffset - pos bytes
			// move to index 0.
			for( int i = 0 ; i < mReceiveBuffer.length ; i ++ ){
				if (i < (mOffset - pos) && (i + pos) < mReceiveBuffer.length)
					mReceiveBuffer[i] = mReceiveBuffer[i + pos];
				else
					mReceiveBuffer[i] = 0;
			}

			mOffset = mOffset - pos;

        	mIsBLEReceived = true;

        	// Frames with command bytes 'A','G' are consumed without any reaction.
        	if(buffer[4] == 'A' && buffer[5] == 'G') {
        		// no action for this frame
        	}
			
        	else if(buffer[4] == 'U' && buffer[5] == 'E') {
        		// After a failed connection attempt, a 'U','E' frame ends the whole parse, and any
        		// later frames stay buffered.
        		if(mIsBLEReceivedAK) {
        			return;
        		}
	
        	}else if(buffer[4] == 'A' && buffer[5] == 'I') {
        		try {
                	Thread.sleep(500);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                	Log.e("Exception", e.toString());
                }
                
                try {
                	if(!mBackground.isPlaying()) {
	    				if(mProgressDialog != null) mProgressDialog.dismiss();                	
	                	ShowMsg(false);
	                }
                } catch (Exception e) {
                	e.printStackTrace();
                	Log.e("Exception", e.toString());
                }

                nPacketSize = 0;
        	}else if(buffer[4] == 'H' && buffer[5] == 'A') {
        		try {
					if(mBackground.isPlaying()){
						mBackground.stop();
					}
                } catch (Exception e) {
                	e.printStackTrace();
                	Log.e("Exception", e.toString());
                }

                // The activity closes only if a progress dialog was open.
                if(mProgressDialog != null) {
					mProgressDialog.dismiss();
                	setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST);
					finish();                	                	
				}

        	}else if(buffer[4] == 'H' && (buffer[5] == 'C' || buffer[5] == 'R')) {
                // A declared size of 6 marks the device as new equipment and prompts for a test
                // instead of parsing a result.
                if(nPacketSize == 6) {
                	if(!"Y".equals(this.m_settings.NewEquip)) {
						this.m_settings.NewEquip = "Y";
						this.m_settings.putStringItem("NEW_EQUIP", this.m_settings.NewEquip);
					}
                	
                	try {
                		Thread.sleep(500);
                	} catch (InterruptedException e) {
                		e.printStackTrace();
                		Log.e("Exception", e.toString());
                	}
            
	                try {
	                	if(!mBackground.isPlaying()) {
		    				if(mProgressDialog != null) mProgressDialog.dismiss();                	
		                	ShowMsg(false);
		                }
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	Log.e("Exception", e.toString());
	                }
                } else {
                    // Clearing the handler also cancels the 200-second timeout set by WaitSendNew
                    // and the checkComm polling.
                    handler.removeCallbacksAndMessages(null);

					try {
						ClsCommonObject tmpObj = new ClsCommonObject(); 
						
						tmpObj = mControlFrame.receivedFrameParsingFromInBodyDial(buffer);

						String tmpResult = tmpObj.getData();

						double pbf = tmpObj.getPbf();
						
						try {
							// Frames longer than 108 bytes add the 9 characters at offsets 98 to
							// 106 to the result string, and they also set NewEquip; shorter frames
							// add "0".
							if(buffer.length > (20 + 76 + 12)) {
								for(int i = 0 ; i < 9 ; i ++) tmpResult += (char)buffer[20 + 76 + 2 + i];
								
                                if(!"Y".equals(this.m_settings.NewEquip)) {
					                this.m_settings.NewEquip = "Y";
									this.m_settings.putStringItem("NEW_EQUIP", this.m_settings.NewEquip);
								}
							} else {
								tmpResult += "0";
							}
				
				            WriteLogForInfo("DataReceive", tmpResult);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("Exception", e.toString());
						}
			
						Thread.sleep(500);

						// A pbf of 1 or less is treated as no result.
						if (pbf > 1) {
							if(mProgressDialog != null) mProgressDialog.dismiss();

							PutDataIntoHashMap(tmpResult);

	                        // A result equal to the previous one in all five fields is not
	                        // returned; instead the sound stops and the user is asked to test
	                        // again.
	                        if((""+mMapParams.get("weight")).equals(mPrevWeight) &&
	                           (""+mMapParams.get("height")).equals(mPrevHeight) &&
	                           (""+mMapParams.get("pbf")).equals(mPrevPBF) &&
	                           (""+mMapParams.get("smm")).equals(mPrevSMM) &&
	                           (""+mMapParams.get("level")).equals(mPrevLevel)) {
	                            mBackground.stop();
	                            
	                            ShowMsg(true);
	                        } else {

                                // The end sound is requested only when bytes 8 and 9 of the last
                                // sent frame are both nonzero.
                                if(null != mLastBuf) {
									if (mLastBuf[8] != 0 && mLastBuf[9] != 0) {
										mResultIntent.putExtra("playEndSound", "y");
									} else {
										mResultIntent.putExtra("playEndSound", "n");
									}
                                } else {
                                	mResultIntent.putExtra("playEndSound", "n");
                                }

	                            // Keys missing from mMapParams turn into the text "null", because
	                            // the map value is concatenated with an empty string.
	                            mResultIntent.putExtra("weight", "" + mMapParams.get("weight"));
								mResultIntent.putExtra("height", "" + mMapParams.get("height"));
								mResultIntent.putExtra("pbf", "" + mMapParams.get("pbf"));
								mResultIntent.putExtra("smm", "" + mMapParams.get("smm"));
								mResultIntent.putExtra("level", "" + mMapParams.get("level"));
	                            mResultIntent.putExtra("equip", "H20B");
	                            mResultIntent.putExtra("resultMsg", "resultMsg");
								mResultIntent.putExtra("IRA20", "" + mMapParams.get("IRA20"));
								mResultIntent.putExtra("ILA20", "" + mMapParams.get("ILA20"));
								mResultIntent.putExtra("IT20", "" + mMapParams.get("IT20"));
								mResultIntent.putExtra("IRL20", "" + mMapParams.get("IRL20"));
								mResultIntent.putExtra("ILL20", "" + mMapParams.get("ILL20"));
								mResultIntent.putExtra("IRA100", "" + mMapParams.get("IRA100"));
								mResultIntent.putExtra("ILA100", "" + mMapParams.get("ILA100"));
								mResultIntent.putExtra("IT100", "" + mMapParams.get("IT100"));
								mResultIntent.putExtra("IRL100", "" + mMapParams.get("IRL100"));
								mResultIntent.putExtra("ILL100", "" + mMapParams.get("ILL100"));
								mResultIntent.putExtra("Etc", "" + mMapParams.get("ETC"));

								// In guest mode the profile used for the test is returned with the
								// result, and guest mode is switched off so it applies only once.
								if(m_settings.GuestModeEnable) {
									mResultIntent.putExtra("UseGuestMode", m_settings.GuestModeEnable);
                                    mResultIntent.putExtra("HT", String.valueOf(mHeight));
                                    mResultIntent.putExtra("AGE", mAge);
                                    mResultIntent.putExtra("SEX", mGender);

                                    m_settings.GuestModeEnable = false;
                                    m_settings.putBooleanItem("GUEST_MODE_ENABLE", m_settings.GuestModeEnable);
								}

                                // This is the only path that returns measured values; the activity
                                // closes right after.
                                setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT, mResultIntent);
								finish();
	                        }

						} else {
							  if(mProgressDialog != null) mProgressDialog.dismiss();
							  // Without a result, outside pair mode or on non-new equipment, a
							  // no-data dialog is shown; otherwise the test prompt is offered
							  // again.
							  if(!mIsPairmode) {
                                  mCommonMethod.showCustomDialog(getString(R.string.nodata));
							  } else {
								  if("Y".equals(this.m_settings.NewEquip)) {
	    		        				ShowMsg(false);
	    		        			} else {
										mCommonMethod.showCustomDialog(getString(R.string.nodata));
								    }
							  }
						}
					} catch (Exception e) {
						// A parse failure shows a communication error, except in pair mode, where
						// it is only printed.
						if (!mIsPairmode) {
							mCommonMethod.showCustomDialog(getString(R.string.comm_err));
						}

						e.printStackTrace();
						Log.e("Exception", e.toString());
	            	}
                }

		        if (mIsPairmode == true) {
					mIsPairmode = false;
            	}

		        nPacketSize = 0;
            } else if(buffer[4] == 'A' && buffer[5] == '1') {
            	sendCommand((byte) 'A', (byte) '2', ("" + Character.toString('\u001b')).getBytes());
            }
        } while(isFound);
    }

    /**
     * Handles the Bluetooth-enable answer and device-picker results; the picker result codes 1, 2
     * and 3 mean different kinds of failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REFRESH_CHART) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // In the new mode a picked address starts a connection. Codes 0, 1 and 2 report
                // that no device was found, and code 3 reports several devices; pairing mode
                // closes or toasts, while normal mode shows a dialog.
                if (mIsNewInLab) {
                    if (resultCode == Activity.RESULT_OK) {
                        String deviceAddress = data.getExtras().getString(BluetoothDevice.EXTRA_DEVICE);
                        if ("InBodyBand".equals(mSubName)) {
                            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.pairingmsgInBodyBand));
                        } else {
                            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.pairingmsginlabMainMentMessage));
                        }
                        tmpDialog.SetProgress(mProgressDialog);
                        ConnectDisconnect(true, deviceAddress);
                    } else if (resultCode == Activity.RESULT_CANCELED || resultCode == 1 || resultCode == 2) {
                        if ("InBodyBand".equals(mSubName)) {
                            if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inbodyband));
                            }
                        } else {
                            if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail2inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                            }
                        }
                    } else if (resultCode == 3) {
                        if ("InBodyBand".equals(mSubName)) {
                            if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                ShowAlertWithFinishBluetooth(getString(R.string.connect_fail3inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES);
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail3inbodyband));
                            }
                        } else {
                            if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                                callMessage(getString(R.string.connect_fail3inlab));
                            } else {
                                mCommonMethod.showCustomDialog(getString(R.string.connect_fail3inlab));
                            }
                        }
                    }
                    break;
                }

                // Outside the new mode, the messages depend on the device name rather than the
                // sub-name.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if ("InBodyH20".equals(mDeviceName)) {
                        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2inbodyband), RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                        } else {
                            mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inbodyband));
                        }
                    } else {
                        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            callMessage(getString(R.string.connect_fail2inlab));
                        } else {
                            mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                        }
                    }
                } else if (resultCode == 1 || resultCode == 2) {
                    if ("InBodyH20".equals(mDeviceName)) {
                        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            callMessage(getString(R.string.connect_fail2));
                        } else {
                            mCommonMethod.showCustomDialog(getString(R.string.connect_fail2));
                        }
                    } else {
                        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            callMessage(getString(R.string.connect_fail2inlab));
                        } else {
                            mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inlab));
                        }
                    }
                } else if (resultCode == 3) {
                    if ("InBodyH20".equals(mDeviceName)) {
                        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            callMessage(getString(R.string.connect_fail3));
                        } else {
                            mCommonMethod.showCustomDialog(getString(R.string.connect_fail3));
                        }
                    } else {
                        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                            callMessage(getString(R.string.connect_fail3inlab));
                        } else {
                            mCommonMethod.showCustomDialog(getString(R.string.connect_fail3inlab));
                        }
                    }
                }
                break;

            case REQUEST_ENABLE_BT:
                // The enable screen has closed, so onStop may unregister receivers again.
                m_bIsBluetoothEnableView = false;
                if (resultCode == Activity.RESULT_OK) {
                    tmpToast.toastShort(R.string.enable_bp);
                    String address = m_settings.InBodyDialBluetoothAddress;
                    // In the new mode outside pairing, a stored address reconnects after one
                    // second so the adapter can finish turning on; without one, the full
                    // sendMessage flow runs again.
                    if (mIsNewInLab && !CONNECT_FOR_PAIRING.equals(mForPairing)) {
                        mInBodyBandCommand = "";
                        if (address != null && !"".equals(address)) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if ("InBodyH20".equals(mDeviceName)) {
                                        GetInBodyData(false, "");
                                    } else {
                                        GetInLabData(false, "");
                                    }
                                }
                            }, 1000);
                        } else {
                            sendMessage(mDeviceName, mForPairing);
                        }
                        return;
                    }

                    // Other modes reconnect at once, or restart the pairing flow.
                    if (!CONNECT_FOR_PAIRING.equals(mForPairing)) {
                        if ("InBodyH20".equals(mDeviceName)) {
                            GetInBodyData(false, "");
                        } else {
                            GetInLabData(false, "");
                        }
                    } else {
                        sendMessage(mDeviceName, mForPairing);
                    }
                    break;
                }

                // On refusal, pair mode returns RESULT_FIRST_USER with the message and other modes
                // show a toast. Both close the activity.
                if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
                    callMessage(getString(R.string.need_bp));
                    mResultIntent.putExtra("resultMsg", getString(R.string.need_bp));
                    setResult(Activity.RESULT_FIRST_USER, mResultIntent);
                } else {
                    tmpToast.toastShort(R.string.need_bp);
                }
                finish();
                break;

            default:
                break;
        }
    }

	/**
	 * Shows a single non-cancelable retry dialog; isShowing blocks a second one until retry is
	 * pressed, and retry calls sendMessage again.
	 */
	private void showCantFindInbodyBandDialog() {
       if(isShowing)
           return;

       AlertDialog dialog = new AlertDialog.Builder(this)
           .setCancelable(false)
           .setMessage(R.string.connect_fail2inbodyband_inbodytest)
           .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                 isShowing = false;
                   try {
                	   sendMessage(mDeviceName, mForPairing);
                   } catch(Exception e) {
                	   e.printStackTrace();
                   }
               }
           })
           .create();

       try {
           isShowing = true;
           dialog.show();
           tmpDialog.SetAlert(dialog);
       }
       catch(Exception e) {
           e.printStackTrace();
       }
   }
	
    /**
     * Moves the message to the UI thread, because callers may run elsewhere.
     */
    public void ShowInLabMsg(final String srt) {
    	runOnUiThread(new Runnable() {
	        public void run() {
	        	ShowInLabMsgDelay(srt);
	        }
	    });
    }
	
    /**
     * Replaces the progress dialog with one whose progress bar blinks; failures while showing it
     * are only printed.
     */
    public void ShowInLabMsgDelay(String str) {
    	if(mProgressDialog != null)
    		mProgressDialog.dismiss();
		
		try {
    		mProgressDialog = ProgressDialog.show(this, "", str);
			ProgressBar bar = (ProgressBar)mProgressDialog.findViewById(android.R.id.progress);					
			
			Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink);
			bar.startAnimation(anim);
			
			tmpDialog.SetProgress(mProgressDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}        
    }
    
    /**
     * Moves the plain progress message to the UI thread.
     */
    public void ShowMsg(final String srt) {
    	runOnUiThread(new Runnable() {
	        public void run() {
	        	ShowMsgDelay(srt);
	        }
	    });
    }
	
    public void ShowMsgDelay(String str) {
    	if(mProgressDialog != null)
    		mProgressDialog.dismiss();
		
		try {
    		mProgressDialog = ProgressDialog.show( this, "", str);
			tmpDialog.SetProgress(mProgressDialog);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}        
    }
    
    /**
     * Sends 'A','W' once a second for as long as mIsWaitInBody stays true; clearing the flag or
     * the handler ends the loop.
     */
    public void SendWaitInBody() {
		handler.postDelayed(new Runnable() {
	    	public void run() {
	    		if(mIsWaitInBody) {
					sendCommand((byte) 'A', (byte) 'W', null);
		    		SendWaitInBody();
		    	}
	    	}
		}, 1000);
    }
    
    /**
     * Waits 100 ms on the shared handler before showing the prompt, so clearing the handler in
     * that window cancels it.
     */
    public void ShowMsg(final boolean reTest) {
    	
    	handler.postDelayed(new Runnable() {
	        public void run() {
	        	runOnUiThread(new Runnable() {
	    	        public void run() {
	    	        	ShowMsgDelay(reTest);
	    	        }
				});
	        }
	    }, 100);
    }

	/**
	 * Skips the prompt while the sound plays; the two listeners decide between starting a test and
	 * cancelling.
	 */
	public void ShowMsgDelay(final boolean reTest) {    	
        if(mBackground.isPlaying()) return;
        
        DialogInterface.OnClickListener positive = makeListener(reTest, false);
        DialogInterface.OnClickListener negative = makeListener(reTest, true);
        tmpDialog.makeDialog( mContext, R.string.quesstart2,
        		R.string.alert_no, R.string.alert_yes, positive, negative);
	}

    /**
     * topOrBottom true gives a listener that starts the test. False gives one that disconnects,
     * returns RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST and closes.
     */
    public DialogInterface.OnClickListener makeListener(final boolean retest, boolean topOrBottom) {
		if(topOrBottom == true) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showMsgSound(retest);
				}
			};
			
		}else {

			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	
					dialog.dismiss();
					
					if(mService != null) {
	        			mService.disconnect();
					}
					
					setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST);
					finish();
				}
			};
		}
	}

    /**
     * A null message shows nothing; confirming the dialog leads on to the start-test prompt.
     */
    public void showDialog(String msg) {
		if (msg == null) return;

        AlertDialog alertDialog = new AlertDialog.Builder(this ).create();
        alertDialog.setMessage("" + msg);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE , getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				ShowMsg(false);
			}
		});
		alertDialog.show();
		tmpDialog.SetAlert(alertDialog);
    }    

    /**
     * Starts the test by sending the wait frame, except for the sub-name tested here. It plays the
     * prompt sound when the language is not "ja" and the setting is "true", and shows a progress
     * message while the device measures.
     */
    public void showMsgSound(boolean reTest) {
    	
    	if (!"InBodyBand".equals(mSubName)) {
			WaitSendNew(reTest);
		}

		String lang = this.m_settings.Language;
		String inBodyTestMentStatus = this.m_settings.UseInBodyTestMent;

		boolean isInBodyTestMent;
		if ("true".equals(inBodyTestMentStatus)) {
			isInBodyTestMent = true;
		} else {
			isInBodyTestMent = false;
		}
		
        if (!"ja".equals(lang) && isInBodyTestMent) {
			mBackground = mCommonMethod.PlaySound(0, mBackground);
        }
		
		String message;
		// An empty UseInBodyBand setting selects the plain test message.
		if(this.m_settings.UseInBodyBand.isEmpty()) {
			message = getString(R.string.testmsg);
		} else {
			message = getString(R.string.inBodyInBodyBandTestMsg);
		}
		
		mProgressDialog = ProgressDialog.show(this, "", message);
		tmpDialog.SetProgress(mProgressDialog);
    }
    
    /**
     * Sends the measurement request built from height, gender and age, after emptying the receive
     * buffer so the result is parsed from a clean start.
     */
    public void WaitSendNew(boolean reTest) {    	
    	byte[] bSend = null;
        
        bSend = mControlFrame.makeWaitSendFrame(reTest, mHeight, mGender, mAge);
		
		for (int i = 0; i < mReceiveBuffer.length; i++) {
			mReceiveBuffer[i] = 0;
		}
		
		mOffset = 0;
		WriteLogForInfoWithBuf("DataSend", bSend);
		
		mLastBuf = bSend;
		
		SendData(mLastBuf);
        
        // Arms a 200-second timeout; a result frame clears the handler and with it this timeout.
        handler.postDelayed(new Runnable() {
            public void run() {
                TimeOut();
            }
        }, 200000);
    }
    
    /**
     * The timeout alert appears only if a progress dialog is still open; when a result has already
     * closed it, only the sound is stopped.
     */
    private void TimeOut() {
    	if(mProgressDialog != null) {
	    	mProgressDialog.dismiss();
        	ShowAlertWithFinishBluetooth(mContext.getString(R.string.baseTestTimeOut), RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY);
    	} 
    	
    	if(mBackground.isPlaying()) {
    		mBackground.stop();
    	}
    }
    
    /**
     * Sets pair mode and, for each bonded device matching deviceName, or containing "+SR" for the
     * special name tested below, shows a dialog that removes the bond when confirmed. Several
     * matches open several dialogs, and mAlertDialog keeps only the last one.
     */
    public void inBluetoothReset(String message, final String deviceName) {

		if (mBluetoothAdapter == null)
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (!mBluetoothAdapter.isEnabled()) {
        	BluetoothSetup();
        } else {
        	      	
        	mIsPairmode = true;
        	
        	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        	
        	if(pairedDevices.size() != 0) {
                for (final BluetoothDevice device : pairedDevices) {
                    if(device.getName() != null && (deviceName.equals(device.getName()) || ("InLabActive".equals(deviceName) && (device.getName().indexOf("+SR") >= 0)))) {
                        mAlertDialog = new AlertDialog.Builder(this).create();
                        
                        if("InLabActive".equals(deviceName) || ("InLabActive".equals(deviceName) && (device.getName().indexOf("+SR") >= 0)))
                        	mAlertDialog.setMessage(getString(R.string.setting_inlab_retry));
                        else
                        	mAlertDialog.setMessage(getString(R.string.setting_inbody_retry));
                	
                    	mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
                				
                			}
                		});  
                    	
                    	mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
                				unpairDevice(device);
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
     * Shows the reboot message after 10 ms, then reconnects after mDelayTime milliseconds; both
     * run on the shared handler, so clearing it cancels them.
     */
    private void updateConnect(int mDelayTime) {
    	
		handler.postDelayed(new Runnable() {
	    	public void run() {
	    		ShowMsg(getString(R.string.inlabreboot));
	    	}
		}, 10);
		
		handler.postDelayed(new Runnable() {
	    	public void run() {
				GetInLabData(false, "");
	    	}
		}, mDelayTime);
		
    }
    
    /**
     * The text "return" also ends pair mode, then the text is shown as a long toast.
     */
    public void callMessage(String message) {
        if("return".equals(message)) {
        	mForPairing = "";        	
        }
        
        tmpToast.toastLong(message);        
    }
    
    /**
     * Unregisters the receiver outside pairing and kills the whole process, not just this
     * activity.
     */
    public void finishApp() {
		if (!CONNECT_FOR_PAIRING.equals(mForPairing)) {
            try {
                if(!mIsUpgrade) {
                    UnregisterAllReceiver();
                }
            } catch (Exception e) {
            	WriteLogForError(TAG , e.toString());
            }
        }
        mCommonMethod.clearAppCache(null);

        WriteLogForDebug(TAG, "Exit by killProcess");
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Splits frames longer than 20 bytes into writes of at most 20 bytes each. For example, 45
     * bytes give (45 + 19) / 20 = 3 writes of 20, 20 and 5 bytes; a frame of exactly 20 bytes is
     * written once.
     */
    private void SendData(byte[] bSend){
    	Log.e(TAG, "SendData : " + bSend);
    	if(bSend.length > 20) {
    		byte[] bSendData = new byte[20];

    		int i = 0,j = 0 ;
    		for( i = 0 ; i < (bSend.length + 19) / 20; i ++ ){
    			for( j = 0 ; j < 20 ; j ++ ){
    				if(bSend.length > (i * 20) + j)
    					bSendData[j] = bSend[(i * 20) + j];
    				else break;
    			}

    			// last chunk is shorter than 20 bytes
    			if(j != 20) {
    				bSendData = new byte[j];

    				for( j = 0 ; j < bSendData.length ; j ++ ) {
						bSendData[j] = bSend[(i * 20) + j];
    				}
    			}


    			if(mService != null) {
                    mService.writeRXCharacteristic(bSendData);
                }
    		}
    	} else {
            if(mService != null) {
                mService.writeRXCharacteristic(bSend);
            }
    	}
    }
    
    /**
     * Appends to mSleep the sleep record in an AS frame: the start, taken from bytes 11 to 15 as
     * yyyyMMdd,HHmm; pairs of times from byte 16 on; and the wake time from bytes 7 and 8.
     */
    public void ReadFrameWithASCommand(byte[] mLastFrame) {
    	Calendar curAwake = Calendar.getInstance();
    	curAwake.set(2000 + mLastFrame[11], mLastFrame[12], mLastFrame[13], mLastFrame[14], mLastFrame[15]);		
    	
		if(!"".equals(mSleep)) {
			// A start less than an hour after the previous wake is joined to the previous day
			// entry as ,HHmm; otherwise a new yyyyMMdd,HHmm entry is begun.
			if(mPrevAwake != null && (((curAwake.getTimeInMillis() - mPrevAwake.getTimeInMillis()) / 1000L) < 3600) && (((curAwake.getTimeInMillis() - mPrevAwake.getTimeInMillis()) / 1000L) > 0)) {
				mSleep = String.format("%s;%s,%02d%02d", mSleep, mPrevSleep, mLastFrame[14], mLastFrame[15]);
			} else {
				mSleep = String.format("%s;%04d%02d%02d,%02d%02d", mSleep, 2000 + mLastFrame[11], mLastFrame[12], mLastFrame[13], mLastFrame[14], mLastFrame[15]);
				mPrevSleep = String.format("%04d%02d%02d", 2000 + mLastFrame[11], mLastFrame[12], mLastFrame[13]);
			}
		} else {
			mSleep = String.format("%04d%02d%02d,%02d%02d", 2000 + mLastFrame[11], mLastFrame[12], mLastFrame[13], mLastFrame[14], mLastFrame[15]);
			mPrevSleep = String.format("%04d%02d%02d", 2000 + mLastFrame[11], mLastFrame[12], mLastFrame[13]);
		}
		
		// Byte 6 gives the number of 4-byte time pairs that follow from byte 16.
		for(int i = 0 ; i < mLastFrame[6] ; i ++) {
    		mSleep = String.format("%s,%02d%02d,%02d%02d",  
    				mSleep, mLastFrame[16 + (i * 4)], mLastFrame[17 + (i * 4)], mLastFrame[18 + (i * 4)], mLastFrame[19 + (i * 4)]);    		
    	}
		
		curAwake.set(Calendar.HOUR_OF_DAY, mLastFrame[7]);
		curAwake.set(Calendar.MINUTE, mLastFrame[8]);
		
		// A wake time earlier than the start time means the next day. For example, 7:30 gives
		// 0x071E, which is below 23:00 at 0x1700, so 24 hours are added.
		if(((mLastFrame[7] << 8) | mLastFrame[8]) < ((mLastFrame[14] << 8) | mLastFrame[15])) {
			curAwake.add(Calendar.HOUR_OF_DAY, 24);
	    	
	    	WriteLogForInfo("SleepData", mSleep);
		}
    	
		mPrevAwake = curAwake;
		
		mSleep = String.format("%s,%02d%02d", mSleep, curAwake.get(Calendar.HOUR_OF_DAY), curAwake.get(Calendar.MINUTE));
    }
    
    /**
     * Reads the battery level and charging flag: in frames of 9 to 49 bytes from the fourth- and
     * third-to-last bytes, otherwise from bytes 7 and 8. A flag of 0 means charging.
     */
    public void CheckBatterySN(byte[] mLastFrame) {
    	String tmp = "";
    	
    	if(mLastFrame.length > 8 && mLastFrame.length < 50) {
    		int i = 6;
    		// Bytes from index 6 up to the first byte valued 27 are collected as text.
    		while(mLastFrame[i] != 27) {
    			tmp += (char)mLastFrame[i];
    			i++;
    		}
    		
    		mBattary = mLastFrame[mLastFrame.length - 4];
    		if(mLastFrame[mLastFrame.length - 3] == 0) {
    			mIsCharge = true;
    		} else {
    			mIsCharge = false;
    		}
    	} else {
    		mBattary = mLastFrame[7];
    		if(mLastFrame[8] == 0) {
    			mIsCharge = true;
    		} else {
    			mIsCharge = false;
    		}
    	}    	
    }
    
    /**
     * Splits the result string at commas. Tokens 0 to 4 and 36 to 45 are stored under named keys,
     * tokens 5 to 35 are skipped, and the full string is kept under ETC. StringTokenizer skips
     * empty fields, so an empty field moves every later index down by one.
     */
    public void PutDataIntoHashMap(String strData) {
    	StringTokenizer st = new StringTokenizer(strData, ",");

    	mMapParams = new HashMap<String, Object>();

        int i = 0;
		String token;

        while(st.hasMoreTokens()) {
			token = st.nextToken();

            switch(i){
            case 0:
            	mMapParams.put("height", token);
            	break;
            case 1:
            	mMapParams.put("weight", token);
            	break;
            case 2:
            	mMapParams.put("pbf", token);
            	break;
            case 3:
            	mMapParams.put("smm", token);
            	break;
            case 4:
            	mMapParams.put("level", token);
            	break;
            case 36:
            	mMapParams.put("IRA20", token);
            	break;
            case 37:
            	mMapParams.put("ILA20", token);
            	break;
            case 38:
            	mMapParams.put("IT20", token);
            	break;
            case 39:
            	mMapParams.put("IRL20", token);
            	break;
            case 40:
            	mMapParams.put("ILL20", token);
            	break;
            case 41:
            	mMapParams.put("IRA100", token);
            	break;
            case 42:
            	mMapParams.put("ILA100", token);
            	break;
            case 43:
            	mMapParams.put("IT100", token);
            	break;
            case 44:
            	mMapParams.put("IRL100", token);
            	break;
            case 45:
            	mMapParams.put("ILL100", token);
            	break;
            }
            i++;

        }

        mMapParams.put("ETC", strData);
	}

	public void WriteLogForDebug(String tag, String msg) {
		Log.d(tag, msg);
    }

    public void WriteLogForInfo(String tag, String msg) {
    	Log.i(tag, msg);
    }
    
    /**
     * Logs each byte as two hex digits followed by a space; negative bytes print unsigned, so -1
     * shows as "FF".
     */
    public void WriteLogForInfoWithBuf(String tag, byte[] readBuf) {
    	String log = "";
    	
    	for(int i = 0 ; i < readBuf.length ; i ++) {
    		log += String.format("%02X ", readBuf[i]);
    	}
    	
		Log.i(tag, log);
    }
    
    /**
     * Logs only the first mOffset pending bytes of mReceiveBuffer, in the same hex format.
     */
    public void WriteLogForInfoWithResultString(String tag) {
    	String log = "";
    	
    	for(int i = 0 ; i < mOffset ; i ++) {
    		log += String.format("%02X ", mReceiveBuffer[i]);
    	}
    	
    	Log.i(tag, log);
    }
    
    public void WriteLogForError(String tag, String msg) {
    	Log.e(tag, msg);
    }

    public void callInBodyUpdate(String deviceName) {
    }

    public void showDeviceData(JSONArray array) {
    	Log.d("ProductResult", array.toString());
    }

    /**
     * Saves the serial number to settings, with null stored as an empty string.
     */
    public void saveDeviceSN(String serialNumber) {
        if(serialNumber == null) serialNumber = "";

        this.m_settings.InBodyBANDSerial = serialNumber;
        this.m_settings.putStringItem("INBODY_BAND_SERIAL", this.m_settings.InBodyBANDSerial);
    }

    /**
     * Saves mVer as the firmware version, with null stored as an empty string.
     */
    public void saveDeviceFirmware() {
        Log.d("Test", "InBody saveDeviceFirmware");

        String firmVersion = mVer;
        if(firmVersion == null) firmVersion = "";

        this.m_settings.InBodyBANDFirmware = firmVersion;
        this.m_settings.putStringItem("INBODY_BAND_FIRMWARE", this.m_settings.InBodyBANDFirmware);
    }

    public void callWalkUpdate(Bundle bundle){
    }

    /**
     * Disconnects, sets the result code and message at once, then shows a one-button dialog whose
     * button closes the activity, so the result is set before the user answers.
     */
    public void ShowAlertWithFinishBluetooth(final String strMessage, final int nResultCode)
    {
        if(null != mService) mService.disconnect();

        Log.d(TAG, "ShowAlertWithFinishBluetooth : " + mService);

        mResultIntent.putExtra("resultMsg", strMessage);
        setResult(nResultCode, mResultIntent);

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                tmpDialog.makeDialogWithOneButton( mContext, strMessage, R.string.alert_confirm, positive);
            }
        });
    }
}
