/*
 * Runs a Classic Bluetooth session with a measuring device and returns the parsed reading, or a
 * failure code, to the calling activity. onCreate reads the launch extras and calls sendMessage.
 * sendMessage may remove existing bonds and then, 3 seconds later, calls GetInBodyData. That
 * method starts ClsNonBLEService, connects a matching bonded device, or opens ClsNonBLEDeviceList.
 * The service reports through mHandler, which sends the init frame once connected and passes
 * incoming bytes to ReadInBodyData. ReadInBodyData collects bytes in mReceiveBuffer/mOffset, lets
 * Trim align them to an STX, and acts on each complete frame. The timers posted on handler are all
 * cancelled together by BluetoothStopDealy.
 */
package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

import jalveno.base.R;
import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEDeviceList;
import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEService;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The activity is single-shot: each outcome puts a code and usually a "resultMsg" extra in
 * resultintent through setResult, then finishes, either at once or when the user confirms a
 * dialog.
 */
public class ClsInBodyDial extends Activity {

    private final String TAG = "ClsInBodyDial";
    private Intent resultintent;
    private Context mContext;
    private Activity mActivity;
    /**
     * handleMessage compares msg.what against these five values, so they must equal the codes that
     * ClsNonBLEService posts to mHandler.
     */
    private final int MESSAGE_STATE_CHANGE = 1;
    private final int MESSAGE_READ = 2;
    private final int MESSAGE_WRITE = 3;
    private final int MESSAGE_DEVICE_NAME = 4;
    private final int MESSAGE_TOAST = 5;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the same two
     * values.
     */
    private final int REQUEST_CONNECT_DEVICE = 1;
    private final int REQUEST_ENABLE_BT = 2;

    /**
     * Compared with the "IsPairMode" extra and the isPairmode parameters; only the exact lowercase
     * string selects pairing behaviour.
     */
    private final String CONNECT_FOR_PAIRING = "y";

    // 페어링 실패
    private final int RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND = 0; // 페어링 실패(InBody기기를 찾지 못함)
    /**
     * Codes 0 to 6 go straight to setResult. Note that 0 has the same value as
     * Activity.RESULT_CANCELED and 1 the same as RESULT_FIRST_USER, which the refused-Bluetooth
     * path also returns.
     */
    private final int RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES = 1; // 페어링 실패(이미 1개 이상 연결 되어 있음)
    private final int RESULT_CODE_BLUETOOTH_PAIRING_SUCCESS = 2; // 페어링 성공
    // 측정관련 결과
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT = 3; // 연결성공 및 측정값 전달
    // 커넥션 실패
    private final int RESULT_CODE_BLUETOOTH_CONNECT_FAIL = 4; // 연결실패
    // 측정 취소
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST = 5; // 측정 중단(유저가 취소한 것)
    private final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY = 6; // 측정 중단(시간 초과)

    /**
     * Filled by PutDataIntoHashMap from a result frame and null before that. The five Prev strings
     * come from launch extras; a new reading that matches all five is treated as a repeat of the
     * last one.
     */
    private Map<String, Object> mMapParams;
    // 측정 간 비교
    private String mPrevWeight, mPrevHeight, mPrevPBF, mPrevSMM, mPrevLevel;
    /**
     * Defaulted in onCreate to "M" and "30" when missing or empty; both are written into the init
     * and wait frames.
     */
    private String mGender, mAge;

    private ClsCommonMethod mCommonMethod;
    private MediaPlayer mBackground;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Cancelled and cleared before each data request and in BluetoothStopDealy.
     */
    private ConnThread mConnectThread;
    /**
     * Holds every delayed task: the 3 s start delay, the 7 s connect check and the 40 s and 200 s
     * timeouts. BluetoothStopDealy and the full-result branch clear them all at once with
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();
    /**
     * Bytes from index 0 up to mOffset are valid received data, and the shifting loops keep every
     * byte past mOffset at zero.
     */
    private byte[] mReceiveBuffer = new byte[2048];
    private int mOffset = 0;
    /**
     * Counts consecutive connect failures reported by toast and resets to 0 on any received data.
     * Example: one failure gives 1 and a second gives 2, so the next GetInBodyData(true, ...)
     * shows the already-connected dialog; a third failure gives 3, which wraps to 0.
     */
    private int mTryCount = 0;
    /**
     * ConnThread.run acts only while this is true and clears it before connecting.
     */
    private boolean mIsResponse = false;
    /**
     * Set when the device list returns a device or the user chooses to pair another one; cleared
     * after an HC/HR frame. It changes which no-data and error dialogs appear.
     */
    private boolean mIsPairmode = false; // 페어링여부
    private String mDeviceName = "";
    /**
     * The last frame written. The result branch reads its bytes 8 and 9 to choose the
     * "playEndSound" extra.
     */
    private byte[] mLastBuf;
    private ClsNonBLEService mBlueService = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Used only when the "Height" extra is missing or negative; sent to the device in the wait
     * frame and returned in guest mode.
     */
    private double mHeight = 175;
    private String mForPairing = "";

    private DialogInterface.OnClickListener mPositive;
    private DialogInterface.OnClickListener mNegative;

    /**
     * Cleared when a connection attempt starts and set by any complete frame; the 7-second check
     * in CheckProgressDialog fails the session only while it is still false.
     */
    private boolean mIsBLEReceived = true;
    /**
     * An EU frame stops the session only while this is true; BluetoothStopDealy resets it to
     * false.
     */
    private boolean mIsBLEReceivedAK = false;
    private ClsControlFrame mControlFrame = new ClsControlFrame();
    private ClsTempDialog tmpDialog = new ClsTempDialog();
    private ClsTempToast tmpToast;
    // Preference
    InterfaceSettings m_settings;

    /**
     * Set by showMsgSound; once it is true, AI and short HC/HR frames no longer open the start
     * prompt.
     */
    private Boolean isPlayingSound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar black on API 21 and later; older versions keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        mContext = this;
        mActivity = this;

        //Preference
        m_settings = InterfaceSettings.getInstance(mContext);
        resultintent = new Intent();
        mCommonMethod = new ClsCommonMethod(mActivity, mContext);
        tmpToast = new ClsTempToast(this);
        // Name을 구분하여 실행
        Intent intent = getIntent();

        // The device name decides the whole flow: mHandler handles messages only for one literal
        // name, and bonded devices are matched against it.
        mDeviceName = intent.getStringExtra("DeviceName");
        mForPairing = intent.getStringExtra("IsPairMode");
        // -1 marks a missing extra, so the check below replaces it with 175.
        mHeight = intent.getDoubleExtra("Height", -1);
        mAge = intent.getStringExtra("Age");
        mGender = intent.getStringExtra("Gender");
        if (mHeight < 0)
            mHeight = 175;

        if (mGender == null || mGender.equals(""))
            mGender = "M";
        if (mAge == null || mAge.equals(""))
            mAge = "30";
        // Compare result
        mPrevWeight = intent.getStringExtra("PrevWeight");
        mPrevHeight = intent.getStringExtra("PrevHeight");
        mPrevPBF = intent.getStringExtra("PrevPBF");
        mPrevSMM = intent.getStringExtra("PrevSMM");
        mPrevLevel = intent.getStringExtra("PrevLevel");

        // Sound
        mBackground = MediaPlayer.create(this, R.raw.last);

        // Bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // mHandler is a field initialiser, so it already exists when passed here; the service
        // reports state, reads and toasts back through it.
        if (mBlueService == null)
            mBlueService = new ClsNonBLEService(this, mHandler, mDeviceName);

        //Check Bluetooth
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            BluetoothSetup();

            return;

        }

        //페어링을 위한 Device 검색
        sendMessage(mDeviceName, mForPairing);

        //측정 중 Screen lock
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the session: pending timeouts are dropped, the service stops and
        // the screen may sleep again.
        BluetoothStopDealy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishing with no adapter calls no setResult, so the caller receives
     * Activity.RESULT_CANCELED, the default result.
     */
    public void BluetoothSetup() {
        if (mBluetoothAdapter == null) {
            finish();
            return;
        }
        //Check Bluetooth
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * The unpair step checks the mForPairing field, while the delayed GetInBodyData call receives
     * the isPairmode parameter; onCreate and the Bluetooth-enabled path pass the same value for
     * both.
     */
    public void sendMessage(String strDevName, String isPairmode) {
        mCommonMethod.clearAppCache(null);
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            BluetoothSetup();
            return;
        }

        // In pairing mode every bonded device matching the target is unbonded first, so the later
        // search finds no bond and opens the device list to pair again.
        if (CONNECT_FOR_PAIRING.equals(mForPairing)) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() != 0) {
                Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice pairedDevice = iterator.next();
                    if (pairedDevice.getName() == null)
                        continue;
                    // Three rules select a device to unbond: the exact requested name for one
                    // specific name, two fixed names always, any device whose name equals
                    // strDevName, and, for one other name, any device with "+SR" in its name.
                    if (("InBodyH20".equals(strDevName) && strDevName.equals(pairedDevice.getName()))
                            || "InBodyH20New".equals(pairedDevice.getName())
                            || "InBodyH".equals(pairedDevice.getName())) {

                        unpairDevice(pairedDevice);

                    } else if (strDevName.equals(pairedDevice.getName())) {
                        unpairDevice(pairedDevice);
                    } else if ("InLabActive".equals(strDevName) && pairedDevice.getName().indexOf("+SR") >= 0) {
                        unpairDevice(pairedDevice);
                    }
                }
            }
        }

        // A connection already in progress is not restarted; the user gets a wait toast instead.
        if (mBlueService.mState == ClsNonBLEService.STATE_CONNECTING) {
            tmpToast.toastShort(R.string.pairingmsgwait);
            return;
        }
        //페어링을 위한 Device 검색
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetInBodyData(true, isPairmode);
            }
        }, 3000);
    }


    /**
     * getData true allows the retry dialog to appear once mTryCount exceeds 1. The dialog's
     * buttons call back with false, so the dialog cannot reopen itself from those calls.
     */
    private void GetInBodyData(boolean getData, String isPairmode) {
        // Arms the failure check in CheckProgressDialog; any complete frame later sets this back
        // to true.
        mIsBLEReceived = false;
        if ( mConnectThread != null ) {mConnectThread.cancel(); mConnectThread = null;}

        // With two or more failed connects, the user chooses between retrying and unpairing (see
        // MakeDialogWithGetInBodyData) instead of trying again at once.
        if (getData && mTryCount > 1) {
            MakeDialogWithGetInBodyData(isPairmode);
        } else {
            // Old bytes are cleared so a partial frame from a previous attempt cannot join the new
            // reply.
            mOffset = 0;
            for (int i = 0; i < mReceiveBuffer.length; i++)
                mReceiveBuffer[i] = 0;
            // Bluetooth
            if (mBluetoothAdapter == null)
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                tmpToast.toastShort(R.string.need_bp);
                BluetoothSetup();
                return;
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // STATE_NONE starts the service. STATE_CONNECTED skips the bonded-device search and
            // sends the init frame directly.
            if (mBlueService.mState == ClsNonBLEService.STATE_NONE) {
                // Starting an idle service does not return; the code goes on to look for a bonded
                // device to connect.
                mBlueService.start();
            } else if (mBlueService.mState == ClsNonBLEService.STATE_CONNECTED) {
                // already connected: send the init frame directly
                byte[] bufInit = mControlFrame.makeInitFrame(mGender, mAge);

                for (int i = 0; i < mReceiveBuffer.length; i++)
                    mReceiveBuffer[i] = 0;
                mOffset = 0;
                WriteLogForInfoWithBuf("DataSend", bufInit);
                mLastBuf = bufInit;
                this.mBlueService.write(bufInit);

                // A 40-second timeout follows the init frame; TimeOut shows its alert only if a
                // progress dialog exists.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TimeOut();
                    }
                }, 40000); //40 seconds

                return;
            }

            if (pairedDevices.size() != 0) {
                Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                // misCount counts visited devices that have no name or do not match. A match
                // breaks out before incrementing, so misCount equals the set size only when
                // nothing matched. Example: 3 bonded, none matching, gives 3 == 3.
                int misCount = 0;
                boolean isMisMatch = true;

                while (iterator.hasNext()) {
                    BluetoothDevice pairedDevice = iterator.next();

                    if (pairedDevice.getName() == null) {
                        misCount++;
                        continue;
                    }

                    // The first match opens a progress dialog, starts the 7-second connect check
                    // and connects; break keeps at most one connect call.
                    if (mDeviceName.equals(pairedDevice.getName()) || "InBodyH".equals(pairedDevice.getName())) {
                        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg2));
                        tmpDialog.SetProgress(mProgressDialog);
                        CheckProgressDialog();

                        mBlueService.connect(pairedDevice);
                        isMisMatch = false;
                        break;
                    }else if ("InLabActive".equals(mDeviceName) && pairedDevice.getName().indexOf("+SR") >= 0 ) {
                        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.pairingmsg2));
                        tmpDialog.SetProgress(mProgressDialog);
                        CheckProgressDialog();

                        mBlueService.connect(pairedDevice);
                        isMisMatch = false;
                        break;
                    } else {
                        misCount++;
                    }
                }
                // Outside pairing mode, a missing device clears the stored device type and pairing
                // flag in settings, stops the session and ends with the connect-fail code after
                // the user confirms.
                if (isMisMatch) {
                    if (!"y".equals(isPairmode)) {
                        m_settings.InBodyType = "";
                        m_settings.putStringItem("INBODY_TYPE",m_settings.InBodyType);
                        m_settings.IsPairingComplete = "";
                        m_settings.putStringItem("IS_PAIRING_COMPLITE",m_settings.IsPairingComplete);
                        BluetoothStopDealy();
                        mIsBLEReceived = true;
                        ShowAlertWithFinishBluetooth(getString(R.string.connect_fail_inbodydial_classic_not_exist_bluetooth_list),
                                RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                    }
                }
                // In pairing mode with no matching bond, the user picks a device from
                // ClsNonBLEDeviceList; its reply arrives as REQUEST_CONNECT_DEVICE.
                if (pairedDevices.size() == misCount) {
                    if (CONNECT_FOR_PAIRING.equals(isPairmode)) {
                        deviceConnectRun();
                    }
                }
            } else {
                // show dialog
                if (mIsPairmode) {
                    deviceConnectRun();
                    mIsPairmode = false;
                } else if (isPairmode.equals(CONNECT_FOR_PAIRING)) {
                    deviceConnectRun();
                }

                // Outside pairing mode an empty bond list fails the same way as a missing match
                // above.
                if(!"y".equals(isPairmode)) {
                    m_settings.InBodyType = "";
                    m_settings.putStringItem("INBODY_TYPE",m_settings.InBodyType);
                    m_settings.IsPairingComplete = "";
                    m_settings.putStringItem("IS_PAIRING_COMPLITE",m_settings.IsPairingComplete);
                    BluetoothStopDealy();
                    mIsBLEReceived = true;
                    ShowAlertWithFinishBluetooth(getString(R.string.connect_fail_inbodydial_classic_not_exist_bluetooth_list),
                            RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                }
            }
        }
    }

    /**
     * The device name is passed to the list activity as "deviceName".
     */
    private void deviceConnectRun(){
        Intent serverIntent = new Intent(this, ClsNonBLEDeviceList.class);
        serverIntent.putExtra("deviceName", mDeviceName);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * Called from many exits, it removes every pending handler task (timeouts, connect check,
     * delayed search), stops the service and lets the screen sleep; the null checks let it run
     * again after an earlier call.
     */
    private void BluetoothStopDealy() {

        mIsBLEReceivedAK = false;
        handler.removeCallbacksAndMessages(null);
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mBlueService != null)
            mBlueService.stop();

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Seven seconds after a connect call, if no complete frame has arrived and a progress dialog
     * exists, the session stops and ends with the connect-fail code.
     */
    public void CheckProgressDialog() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsBLEReceived) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        BluetoothStopDealy();
                        mIsBLEReceived = true;
                        ShowAlertWithFinishBluetooth(getString(R.string.connect_fail),
                                RESULT_CODE_BLUETOOTH_CONNECT_FAIL);
                    }


                }

            }
        }, 7000);
    }

    /**
     * Without a progress dialog, TimeOut only stops the session and the sound, with no alert and
     * no result set.
     */
    private void TimeOut() {
        BluetoothStopDealy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            ShowAlertWithFinishBluetooth(mContext.getString(R.string.baseTestTimeOut),
                    RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY);
        }
        if (mBackground.isPlaying()) {
            mBackground.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQUEST_CONNECT_DEVICE, result codes 1, 2 and 3 come from the list activity,
        // alongside the standard OK and CANCELED.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:

                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {

                    // The list returns a MAC address, which the adapter turns into a device
                    // object.
                    String address = data.getExtras().getString(ClsNonBLEDeviceList.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mIsPairmode = true;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // In pairing mode a chosen device is not connected here: the activity reports
                    // pairing success and finishes once the user confirms. Otherwise the service
                    // connects and mHandler takes over.
                    if (CONNECT_FOR_PAIRING.equals(mForPairing)) {  //pairing
                        ShowAlertWithFinishBluetooth(getString(R.string.connectedInBody),
                                RESULT_CODE_BLUETOOTH_PAIRING_SUCCESS);
                        callMessage(getString(R.string.connectedInBody));
                    } else {
                        mBlueService.connect(device);
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (CONNECT_FOR_PAIRING.equals(mForPairing))  //pairing
                        callMessage(getString(R.string.connect_fail2inbodyband));
                    else
                        mCommonMethod.showCustomDialog(getString(R.string.connect_fail2inbodyband));
                } else if (resultCode == 1) {
                    if (CONNECT_FOR_PAIRING.equals(mForPairing))//pairing
                        callMessage(getString(R.string.connect_fail2));
                    else
                        mCommonMethod.showCustomDialog(getString(R.string.connect_fail2));
                } else if (resultCode == 2) {
                    if (CONNECT_FOR_PAIRING.equals(mForPairing)) {  //pairing
                        ShowAlertWithFinishBluetooth(getString(R.string.connect_fail2),
                                RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND);
                    } else {
                        mCommonMethod.showCustomDialog(getString(R.string.connect_fail2));
                    }
                } else if (resultCode == 3) {
                    if (CONNECT_FOR_PAIRING.equals(mForPairing))  //pairing
                        ShowAlertWithFinishBluetooth(getString(R.string.connect_fail3),
                                RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES);
                    else
                        mCommonMethod.showCustomDialog(getString(R.string.connect_fail3));
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a bluetooth session
                    tmpToast.toastShort(R.string.enable_bp);
                    // When Bluetooth has just been enabled outside pairing mode, only the one
                    // literal device name continues, with getData false and an empty pair mode.
                    if (!CONNECT_FOR_PAIRING.equals(mForPairing)) {
                        if ("InBodyH20".equals(mDeviceName))
                            GetInBodyData(false, "");
                    } else { // If result request pairing
                        // Pairing mode restarts from sendMessage so the unbond step runs again.
                        sendMessage(mDeviceName, mForPairing);
                    }
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if (CONNECT_FOR_PAIRING.equals(mForPairing))  //pairing
                    {
                        callMessage(getString(R.string.need_bp));
                        resultintent.putExtra("resultMsg", getString(R.string.need_bp));
                        // RESULT_FIRST_USER has the value 1, the same as
                        // RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES.
                        setResult(Activity.RESULT_FIRST_USER, resultintent);
                    } else {
                        tmpToast.toastShort(R.string.need_bp);
                    }

                    finish();
                }
                break;
        }
    }

    /**
     * Messages from the service land here on the main thread. Every message is ignored unless
     * mDeviceName is the one literal name below.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ("InBodyH20".equals(mDeviceName)) {
                switch (msg.what) {
                    case MESSAGE_STATE_CHANGE:
                        switch (msg.arg1) {
                            default:
                                break;
                        }
                        break;
                    case MESSAGE_READ:
                        // arg1 carries the number of valid bytes in msg.obj; ReadInBodyData clamps
                        // it to the array sizes.
                        ReadInBodyData((byte[]) msg.obj, msg.arg1);
                        break;
                    case MESSAGE_DEVICE_NAME:
                        // MESSAGE_DEVICE_NAME means the link is up: after a 300 ms pause the
                        // buffer is cleared and the init frame with gender and age is written.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 측정 중 스크린 OFF 불가

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.e("InterruptedException", e.toString());
                        }

                        byte[] bufInit = mControlFrame.makeInitFrame(mGender, mAge);
                        for (int i = 0; i < mReceiveBuffer.length; i++)
                            mReceiveBuffer[i] = 0;
                        mOffset = 0;
                        WriteLogForInfoWithBuf("DataSend", bufInit);
                        mLastBuf = bufInit;

                        mBlueService.write(bufInit);
                        break;
                    case MESSAGE_WRITE:
                        break;
                    case MESSAGE_TOAST:
                        // Only this exact toast text counts as a connect failure. It stops the
                        // service, dismisses the progress dialog and advances mTryCount, which
                        // wraps to 0 after 2.
                        if ("Unable to connect device".equals(msg.getData().getString("toast"))) {
                            if (mBlueService != null) {
                                mBlueService.stop();
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            mTryCount++;
                            if (mTryCount > 2) {
                                mTryCount = 0;
                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * Appends the new bytes, aligns the buffer with Trim, then takes complete frames from the
     * front one by one. Each frame is handled on its command bytes 4 and 5, and the method returns
     * when no complete frame is left.
     */
    private void ReadInBodyData(byte[] buf, int inputOffset) {
        int i, j;
        // Any received data clears the failure count, so the retry dialog needs consecutive
        // failures.
        mTryCount = 0;
        byte[] data;

        // inputOffset is clamped to 0 through min(buf.length, 2048) so the copy below stays inside
        // both arrays.
        if (inputOffset > buf.length)
            inputOffset = buf.length;
        if (inputOffset > mReceiveBuffer.length)
            inputOffset = mReceiveBuffer.length;
        if (inputOffset < 0)
            inputOffset = 0;
        // An arrival that would overflow drops everything collected so far. Example: mOffset 2000
        // plus 100 new bytes clears the buffer and stores the 100 bytes at index 0.
        if (mOffset + inputOffset > mReceiveBuffer.length) {
            for (j = 0; j < mReceiveBuffer.length; j++)
                mReceiveBuffer[j] = 0;
            mOffset = 0;
        }

        for (j = 0; j < inputOffset; j++) {
            mReceiveBuffer[mOffset + j] = buf[j];
        }
        mOffset += inputOffset;

        //Delete non-standard data buffer
        Trim();

        WriteLogForInfoWithResultString("DataReceiveIB");

        int intLen = 0;
        // Each pass removes at most one frame; a partial frame returns and waits for more bytes.
        while (true) {
            intLen = 0;
            data = new byte[mOffset];

            // look for the ETX closing the frame that starts with STX
            for (i = 0; i < mOffset; i++) {
                data[i] = mReceiveBuffer[i];

                // A frame must start with STX (2), and its length is read only once i > 2 so that
                // bytes 2 and 3 exist.
                if (data[0] == 2 && i > 2) { //STX
                    // intLen is computed once per frame and reset at the start of each loop pass.
                    if ((intLen == 0)) {
                        // Each length byte is offset by 10 and masked to 6 bits; byte 3 is the
                        // high digit in base 64, and 4 is added. Example: bytes 16 and 10 give 6 +
                        // 0 * 64 + 4 = 10, so the frame ends at the first 3 found after index 10.
                        intLen = ((data[2] - 10) & 0x3F) + (((data[3] - 10)) & 0x3F) * 64 + 4;
                    }

                    // The ETX must lie past index intLen, so a 3 inside the payload does not end
                    // the frame early. If byte 0 is not STX, the loop runs to mOffset and nothing
                    // is taken.
                    if ((i > intLen) && (mReceiveBuffer[i] == 3)) {
                        break;
                    }
                }
            }

            // no complete frame in the buffer
            if (mOffset == i)
                return;

            // This drops the consumed frame, i+1 bytes including the ETX. The valid bytes after it
            // move to the front, and the rest of the 2048-byte buffer is zeroed.
            for (j = 0; j < mReceiveBuffer.length; j++) {
                if (j + i + 1 < mOffset && j + i + 1 < mReceiveBuffer.length)
                    mReceiveBuffer[j] = mReceiveBuffer[j + i + 1];
                else
                    mReceiveBuffer[j] = 0;
            }

            // Because intLen is at least 4 and the break needs i > intLen, a taken frame has at
            // least 6 bytes, so data[4] and data[5] always exist.
            mOffset -= (i + 1);
            mIsBLEReceived = true;

            // Dispatch on the two command letters. AG only logs; EU may stop the session and
            // returns; AI opens the start prompt; HA cancels; HC/HR carries results or a short
            // notice; A1 is answered with command A2 carrying the single byte 27.
            if (data[4] == 0x41 && data[5] == 0x47) {  //AG
                WriteLogForDebug("try again");
            } else if (data[4] == 0x55 && data[5] == 0x45) {  //EU
                if (mIsBLEReceivedAK)
                    BluetoothStopDealy();
                return;
            } else if (data[4] == 0x41 && data[5] == 0x49) {	//AI
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }

                try {
                    if (!mBackground.isPlaying() && !isPlayingSound) {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        ShowMsg(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }
                intLen = 0;
            } else if (data[4] == 0x48 && data[5] == 0x41) {	//HA
                try {

                    if (mBackground.isPlaying()) {
                        mBackground.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", e.toString());
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST);
                    finish();
                }
            } else if (data[4] == 0x48 && (data[5] == 0x43 || data[5] == 0x52)) {	//HC or HR
                // A 6-byte HC/HR frame carries no reading: it marks the device as new equipment in
                // settings and opens the start prompt, like AI.
                if (intLen == 6) // frame length is 6 byte
                {
                    if (!"Y".equals(m_settings.NewEquip)) {
                        m_settings.NewEquip = "Y";
                        m_settings.putStringItem("NEW_EQUIP",m_settings.NewEquip);
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                    }

                    try {
                        if (!mBackground.isPlaying() && !isPlayingSound) {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            ShowMsg(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                    }
                } else {
                    // A full result cancels the 200-second timeout and every other pending handler
                    // task before parsing.
                    handler.removeCallbacksAndMessages(null);

                    try {
                        ClsCommonObject co = new ClsCommonObject();

                        co = mControlFrame.receivedFrameParsingFromInBodyDial(data);
                        String bufS = co.getData(); // result string

                        double pbf = co.getPbf();

                        try {
                            // Frames longer than 108 bytes add the 9 characters at bytes 98 to 106
                            // directly to the end of the result string; shorter frames add "0".
                            // Both also go into the "Etc" extra.
                            if (data.length > 108) {
                                for (int k = 0; k < 9; k++)
                                    bufS += (char) data[k + 98];

                                if (!"Y".equals(m_settings.NewEquip))
                                {
                                    m_settings.NewEquip = "Y";
                                    m_settings.putStringItem("NEW_EQUIP",m_settings.NewEquip);
                                }
                            } else
                                bufS += "0";

                            WriteLogForInfo("DataReceive", bufS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception", e.toString());
                        }

                        Thread.sleep(500);

                        // A body-fat value of 1 or less counts as no measurement and goes to the
                        // no-data dialogs.
                        if (pbf > 1) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            PutDataIntoHashMap(bufS);

                            // The map values are joined with "", so a missing key becomes "null".
                            // A repeat is found only when all five values equal the Prev extras; a
                            // null Prev extra never matches.
                            if ((mMapParams.get("weight") + "").equals(mPrevWeight) &&
                                    (mMapParams.get("height") + "").equals(mPrevHeight) &&
                                    (mMapParams.get("pbf") + "").equals(mPrevPBF) &&
                                    (mMapParams.get("smm") + "").equals(mPrevSMM) &&
                                    (mMapParams.get("level") + "").equals(mPrevLevel)) {
                                mBackground.stop();
                                // A repeat reading stops the sound and offers the measurement
                                // again with ShowMsg(true) instead of returning a result.
                                ShowMsg(true);

                            } else {
                                // The end-sound flag is "y" only when bytes 8 and 9 of the last
                                // sent frame are both non-zero.
                                if (mLastBuf != null && mLastBuf[8] != 0 && mLastBuf[9] != 0) {
                                    resultintent.putExtra("playEndSound", "y");
                                } else {
                                    resultintent.putExtra("playEndSound", "n");
                                }

                                resultintent.putExtra("weight", mMapParams.get("weight") + "");
                                resultintent.putExtra("height", mMapParams.get("height") + "");
                                resultintent.putExtra("pbf", mMapParams.get("pbf") + "");
                                resultintent.putExtra("smm", mMapParams.get("smm") + "");
                                resultintent.putExtra("level", mMapParams.get("level") + "");
                                resultintent.putExtra("equip", "H20B");
                                resultintent.putExtra("resultMsg", "resultMsg");
                                resultintent.putExtra("IRA20", mMapParams.get("IRA20") + "");
                                resultintent.putExtra("ILA20", mMapParams.get("ILA20") + "");
                                resultintent.putExtra("IT20", mMapParams.get("IT20") + "");
                                resultintent.putExtra("IRL20", mMapParams.get("IRL20") + "");
                                resultintent.putExtra("ILL20", mMapParams.get("ILL20") + "");

                                resultintent.putExtra("IRA100", mMapParams.get("IRA100") + "");
                                resultintent.putExtra("ILA100", mMapParams.get("ILA100") + "");
                                resultintent.putExtra("IT100", mMapParams.get("IT100") + "");
                                resultintent.putExtra("IRL100", mMapParams.get("IRL100") + "");
                                resultintent.putExtra("ILL100", mMapParams.get("ILL100") + "");
                                resultintent.putExtra("Etc", mMapParams.get("ETC") + "");

                                // Guest mode adds the local height, age and sex to the result,
                                // then turns itself off in settings so it applies to one result
                                // only.
                                if (m_settings.GuestModeEnable) {
                                    resultintent.putExtra("UseGuestMode", m_settings.GuestModeEnable);
                                    resultintent.putExtra("HT", String.valueOf(mHeight));
                                    resultintent.putExtra("AGE", mAge);
                                    resultintent.putExtra("SEX", mGender);
                                    m_settings.GuestModeEnable = false;
                                    m_settings.putBooleanItem("GUEST_MODE_ENABLE",m_settings.GuestModeEnable);

                                }

                                setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT, resultintent);
                                finish();
                            }

                        }else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // No data outside pair mode only shows a dialog. In pair mode,
                            // equipment marked new gets the start prompt again.
                            if (!mIsPairmode) {
                                mCommonMethod.showCustomDialog(getString(R.string.nodata));
                            } else {
                                // the connection is in a test, but there are no data.
                                if ("Y".equals(m_settings.NewEquip)) {

                                    ShowMsg(false);

                                } else
                                    mCommonMethod.showCustomDialog(getString(R.string.nodata));
                            }
                        }

                    } catch (Exception e) {
                        // Parse errors are reported only outside pair mode; in pair mode they are
                        // only logged.
                        if (!mIsPairmode) {
                            mCommonMethod.showCustomDialog(getString(R.string.comm_err));
                        }
                        e.printStackTrace();
                        Log.e("Exception", e.toString());
                    }
                }

                if (mIsPairmode) {
                    mIsPairmode = false;
                }
                intLen = 0;
            } else if (data[4] == 0x41 && data[5] == 0x31)	//A1
                sendCommand((byte) 0x41, (byte) 0x32, Character.toString((char) 27).getBytes());
        }
    }

    /**
     * Stopping the sound here covers every path that calls finish, including dialog buttons and
     * results.
     */
    @Override
    public void finish() {
        if (mBackground != null) {
            mBackground.stop();
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The player is released only here; finish only stops it.
        if (mBackground != null) {
            mBackground.release();
            mBackground = null;
        }
        super.onDestroy();
    }

    /**
     * Trim leaves mReceiveBuffer starting at an STX (0x02) when one exists, and drops known junk
     * before it. Zeroing byte 0 makes it no longer an STX, so the recursive call shifts to the
     * next STX. The outer call then re-checks the shifted buffer.
     */
    private void Trim() {
        int i;

        // A fixed 15-byte pattern that repeats a header is dropped by clearing its first STX, so
        // the recursive call shifts to the next one.
        if (mOffset == 15) {
            if (mReceiveBuffer[0] == 0x02 && mReceiveBuffer[1] == 0x43 && mReceiveBuffer[2] == 0x1A && mReceiveBuffer[3] == 0x0A && mReceiveBuffer[4] == 0x41 &&
                    mReceiveBuffer[5] == 0x30 && mReceiveBuffer[6] == 0x02 && mReceiveBuffer[7] == 0x43) {
                mReceiveBuffer[0] = 0;
                Trim();
            }
        }

        // A second fixed pattern with two STX-led headers is handled the same way, whatever
        // mOffset is.
        if (mReceiveBuffer[0] == 0x02 && mReceiveBuffer[1] == 0x57 && mReceiveBuffer[2] == 0x0C && mReceiveBuffer[3] == 0x0A && mReceiveBuffer[4] == 0x02 &&
                mReceiveBuffer[5] == 0x57) {
            mReceiveBuffer[0] = 0;
            Trim();
        }

        //if overlaped 'STX'

        if (mOffset > 7 && mReceiveBuffer[0] == 0x02) {
            for (i = 4; i < mOffset - 1 && i + 3 < mReceiveBuffer.length; i++) {
                if (mReceiveBuffer[i] == 0x02 && mReceiveBuffer[i + 1] == mReceiveBuffer[1] && mReceiveBuffer[i + 2] == mReceiveBuffer[2] && mReceiveBuffer[i + 3] == mReceiveBuffer[3]) {
                    mReceiveBuffer[0] = 0;
                    Trim();

                    break;
                }
            }
        }

        if (mOffset > 2) {
            // A command byte below 65, the ASCII 'A', cannot start a valid frame, so that STX is
            // dropped.
            if (mReceiveBuffer[0] == 0x02 && mReceiveBuffer[1] < 65) {
                mReceiveBuffer[0] = 0;
                Trim();
            }
        }

        if (mReceiveBuffer[0] == 0x02) {
            return;
        } else {
            // Finds the first STX. Example: mOffset 10 with STX at index 3 moves bytes 3 to 9 to 0
            // to 6, zeroes the rest and sets mOffset to 7.
            for (i = 0; i < mOffset; i++) {
                if (mReceiveBuffer[i] == 0x02) {
                    break;
                }
            }
            // no STX in the buffer: leave it unshifted
            if (i >= mOffset) {
                i = 0;
            }
        }

        for (int j = 0; j < mReceiveBuffer.length; j++) {
            if (j < mOffset && j + i < mReceiveBuffer.length)
                mReceiveBuffer[j] = mReceiveBuffer[j + i];
            else
                mReceiveBuffer[j] = 0;
        }
        mOffset = mOffset - i;
    }

    /**
     * With mIsResponse true, run starts an idle service and connects the first bonded device
     * matching mDeviceName, or any "+SR" device for one literal name. pairedDevices must be set
     * before start.
     */
    public class ConnThread extends Thread {

        Set<BluetoothDevice> pairedDevices;

        @Override
        public void run() {
            if (mIsResponse) {
                mIsResponse = false;
                //handshake
                if (mBlueService.mState == ClsNonBLEService.STATE_NONE)
                    mBlueService.start();

                if (pairedDevices.size() != 0) {
                    Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                    while (iterator.hasNext()) {
                        BluetoothDevice pairedDevice = iterator.next();
                        if (pairedDevice.getName() == null)
                            continue;

                        if (mDeviceName.equals(pairedDevice.getName())) {
                            mBlueService.connect(pairedDevice);

                            return;

                        } else if ("InLabActive".equals(mDeviceName)) {
                            if(pairedDevice.getName().indexOf("+SR") >= 0 ){
                                mBlueService.connect(pairedDevice);

                                return;
                            }

                        }
                    }

                }

            }
        }

        public void cancel() {
        }

    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is called by reflection; any failure is
     * only logged and the device stays bonded.
     */
    private void unpairDevice(BluetoothDevice device) {
        WriteLogForInfo("Create", "UnPairDevice");
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }
    }

    /**
     * 인바디 기기에 제어값 전송 함수
     */
    public void sendCommand(byte category, byte command, byte[] data) {
        byte[] buf = mControlFrame.makeSendFrame(category, command, data);

        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
        }

        WriteLogForInfoWithBuf("Snd : ", buf);

        mLastBuf = buf;
        this.mBlueService.write(buf);
    }



    /**
     * The positive button of the start prompt. It sends the wait frame, plays the prompt sound
     * unless the language is "ja" or the sound setting is not "true", and shows the progress
     * dialog that results and timeouts dismiss.
     */
    public void showMsgSound(boolean getParsing) {
        WaitSendNew(getParsing); // 버퍼 지우고 다시 보냄.

        String language = m_settings.Language;
        String sound = m_settings.UseInBodyTestMent;

        boolean soundEnable = "true".equals(sound) ? true : false;
        if (!"ja".equals(language) && soundEnable == true)
            mBackground = mCommonMethod.PlaySound(0, mBackground);

        isPlayingSound = true;
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.testmsg));
        tmpDialog.SetProgress(mProgressDialog);
    }


    /**
     * Clears the receive buffer before writing so stale bytes cannot join the reply, and arms a
     * 200-second timeout that a full result cancels.
     */
    public void WaitSendNew(boolean getParsing) {

        byte[] bufInit = mControlFrame.makeWaitSendFrame(getParsing, mHeight, mGender, mAge);

        for (int i = 0; i < mReceiveBuffer.length; i++)
            mReceiveBuffer[i] = 0;
        mOffset = 0;
        WriteLogForInfoWithBuf("DataSend", bufInit);
        mLastBuf = bufInit;

        this.mBlueService.write(bufInit);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TimeOut();
            }

        }, 200000); //200 seconds
    }


    /**
     * Show Result Message
     */

    public void ShowMsg(boolean isSuccess) {
        mNegative = makeListener(isSuccess, false);
        mPositive = makeListener(isSuccess, true);

        mCommonMethod.ShowMsg(handler, mBackground, mNegative, mPositive);
    }

    /**
     * isSuccess goes through showMsgSound into the wait frame. The negative listener stops the
     * session and returns the user-cancel code.
     */
    public DialogInterface.OnClickListener makeListener(final boolean isSuccess, boolean isPositive) {
        if (isPositive) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showMsgSound(isSuccess);

                }
            };
        } else {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BluetoothStopDealy();
                    setResult(RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST);
                    finish();
                }
            };
        }
    }

    /**
     * Both buttons reset mTryCount and retry with getData false, so the dialog cannot reopen at
     * once. OK first unbonds matching devices and sets mIsPairmode.
     */
    public void MakeDialogWithGetInBodyData(final String isPairmode) {
        DialogInterface.OnClickListener Cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mTryCount = 0;
                GetInBodyData(false, isPairmode);
            }
        };

        DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //pair another one
                mIsPairmode = true;

                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() != 0) {
                    Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                    while (iterator.hasNext()) {
                        BluetoothDevice pairedDevice = iterator.next();
                        if (pairedDevice.getName() == null)
                            continue;

                        if (mDeviceName.equals(pairedDevice.getName()) || "InBodyH".equals(pairedDevice.getName())) {
                            unpairDevice(pairedDevice);
                        } else if ( "InLabActive".equals(mDeviceName) && pairedDevice.getName().indexOf("+SR") >= 0 ) {
                            unpairDevice(pairedDevice);
                        }
                    }
                }
                mTryCount = 0;
                dialog.dismiss();
                GetInBodyData(false, isPairmode);
            }
        };

        tmpDialog.makeDialog(this, R.string.alreadyconnect, R.string.alert_cancel,
                R.string.alert_confirm, Cancel, OK);
    }

    public void WriteLogForDebug(String strLog) {
        Log.d(TAG, strLog);
    }

    public void WriteLogForInfo(String strLabel, String strLog) {
        Log.i(strLabel, strLog);
    }

    /**
     * Each byte becomes two hex digits and a space; Formatter adds 256 to a negative Byte, so -1
     * is logged as "FF".
     */
    public void WriteLogForInfoWithBuf(String strLabel, byte[] buf) {
        String sLog = "";
        for (int i = 0; i < buf.length; i++)
            sLog += String.format("%02X ", buf[i]);
        Log.i(strLabel, sLog);
    }

    /**
     * Logs only the valid bytes, indices 0 to mOffset - 1.
     */
    public void WriteLogForInfoWithResultString(String strLabel) {
        String sLog = "";
        for (int i = 0; i < mOffset; i++)
            sLog += String.format("%02X ", mReceiveBuffer[i]);
        Log.i(strLabel, sLog);
    }

    /**
     * Comma-separated fields go into the map by position: 0 to 4 are the headline values and 36 to
     * 45 are the impedance values; the others are skipped. StringTokenizer skips empty fields, so
     * ",," shifts every later index down. Keys for missing fields stay absent.
     */
    public void PutDataIntoHashMap(String strData) {
        StringTokenizer st = new StringTokenizer(strData, ",");
        int iIndex = 0;
        String strParams = "";
        mMapParams = new HashMap<String, Object>();

        while (st.hasMoreTokens()) {
            strParams = st.nextToken();
            switch (iIndex) {
                case 0:
                    mMapParams.put("height", strParams);
                    break;
                case 1:
                    mMapParams.put("weight", strParams);
                    break;
                case 2:
                    mMapParams.put("pbf", strParams);
                    break;
                case 3:
                    mMapParams.put("smm", strParams);
                    break;
                case 4:
                    mMapParams.put("level", strParams);
                    break;
                case 36:
                    mMapParams.put("IRA20", strParams);
                    break;
                case 37:
                    mMapParams.put("ILA20", strParams);
                    break;
                case 38:
                    mMapParams.put("IT20", strParams);
                    break;
                case 39:
                    mMapParams.put("IRL20", strParams);
                    break;
                case 40:
                    mMapParams.put("ILL20", strParams);
                    break;
                case 41:
                    mMapParams.put("IRA100", strParams);
                    break;
                case 42:
                    mMapParams.put("ILA100", strParams);
                    break;
                case 43:
                    mMapParams.put("IT100", strParams);
                    break;
                case 44:
                    mMapParams.put("IRL100", strParams);
                    break;
                case 45:
                    mMapParams.put("ILL100", strParams);
                    break;
            }
            iIndex++;
        }
        // The whole string is kept so that every field reaches the caller in the "Etc" extra.
        mMapParams.put("ETC", strData);
    }


    /**
     * The result is set before the dialog, so it stands even if the activity ends another way. The
     * dialog is built on the UI thread because the callers run on different threads, and finish
     * waits for the confirm button.
     */
    public void ShowAlertWithFinishBluetooth(String str, int resultCode) {
        resultintent.putExtra("resultMsg", str);
        setResult(resultCode, resultintent);
        mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
				tmpDialog.makeDialogWithOneButton(mContext, str, R.string.alert_confirm, o);
			}
		});
    }

    public void callMessage(String message) {
        // The exact text "return" also clears pairing mode for the rest of the activity.
        if ("return".equals(message)) {
            mForPairing = "";
        }
        tmpToast.toastLong(message);
    }
}
