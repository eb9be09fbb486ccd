/*
 * Drives the watch firmware update screen. On creation it sends the stored firmware version to the
 * server, shows the latest version returned and either downloads that firmware file to external
 * storage or, when no download link comes back, derives the file name from the shown version. The
 * update button proceeds only once that file exists, then runs a chain of Bluetooth steps: enable
 * the adapter, check for a paired watch, connect, and check charging or battery before passing the
 * file bytes to the SDK's over-the-air upgrade. SDK callbacks drive this chain asynchronously and
 * post UI changes to the main thread. Boolean fields shared by button handlers and callbacks
 * decide whether a disconnect is expected or raises an error popup.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.R;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.FileDownloader;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity;
import com.jalvero.blesdk.interfaces.IOTAUpgradeListener;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.CallbackBluetoothStatus;
import com.jalvero.blesdk.newland.Sdk;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own download callback, so afterFinishFileDownload is called when the FileDownloader
 * started in downloadFirmwareFile finishes.
 */
public class WatchUpdateActivity extends BaseActivity implements  FileDownloader.DownCallback {
    private TextView tv_common_ui_header_title;
    private ImageView btn_common_ui_header_back;


    private Button btn_cancel,btn_update;
    private ProgressBar progressBar;
    private JSONObject mDicUserInfo;
    /**
     * Set true by the cancel button, back press and upgrade success so the disconnect that follows
     * shows no error popup; nothing here sets it back to false, so once set it stays set for the
     * life of the screen.
     */
    private Boolean mBIsDisconnectOrder = false;
    /**
     * Set when the battery query fails or reports too low a level, and when the upgrade fails; it
     * silences the popup for the next BLUETOOTH_DISCONNECTED event, which then clears it.
     */
    private Boolean mBIsDisconnectOrderBatteryLow = false;
    /**
     * True from the moment the SDK accepts the firmware bytes until success, failure or cancel;
     * while true the update button does nothing and a back press stops the transfer.
     */
    private Boolean mBIsUpdateProceeding = false;
    /**
     * Raised by getUserWatchFirmwareVersion when no version is stored; on connection it makes the
     * upgrade start without any battery or charging check, and is cleared there.
     */
    private Boolean mBIsNoFirmwareVersion = false;
    /**
     * Latest version from the server, compared with mCurrentVersion to decide whether the update
     * button is enabled.
     */
    private String mLastVersion = "";
    private String mCurrentVersion = "";

    private LinearLayout ll_progress;

    private ImageView iv_watch;
    private TextView tv_percentage;
    private TextView tv_currentVersion;
    private TextView tv_lastVersion;
    private final int REQUEST_ENABLE_BT = 1010;
    /**
     * Name of the firmware file inside the InBodyWATCH_Firmware folder on external storage, set by
     * downloadFirmwareFile; while null or empty the update button ignores clicks.
     */
    private String mStrSaveFileName;
    /**
     * Asset copied out by copyDfuFile; its name equals the one downloadFirmwareFile derives for
     * version 02.03.47, which is how the copied file is found later.
     */
    private static final String DFU_FILE_NAME = "InBodyWATCH_Firmware_02_03_47.dat";

    /**
     * Binds the views, then in order resets the version and progress views, starts the server
     * version request and disables cancel, which is enabled again only when an upgrade starts.
     * Exceptions from the tracking call are logged and ignored so they cannot end onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(com.bravimex.accl.bodykey2019.R.layout.act_setting_watch_update);
        //track手表更新页面浏览
        AppTracking.track(mContext,"手表更新","页面浏览","设置","手表更新");
        btn_common_ui_header_back = findViewById(R.id.btn_common_ui_header_back);

        tv_common_ui_header_title = findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(R.string.bodykey_setting_watch_update_title));

        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchUpdateActivity.this.onBackPressed();
            }
        });

        tv_currentVersion = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_currentVersion);
        tv_lastVersion = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_lastVersion);
        btn_update = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_update);
        ll_progress = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_progress);
        tv_percentage = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_percentage);
        progressBar = (ProgressBar) findViewById(com.bravimex.accl.bodykey2019.R.id.progress);
        iv_watch = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.iv_watch);

        btn_cancel = (Button) findViewById(jalveno.bodykey.R.id.btn_cancel);
        // The update begins only when no upgrade is running, a file name has been derived and that
        // file is on disk; otherwise the click is silently ignored, for example before the server
        // response has set mStrSaveFileName.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBIsUpdateProceeding) { // 현재 DFU가 진행 중인 경우, 아무것도 하지 않는다..
                    return;
                }

                if(mStrSaveFileName == null || mStrSaveFileName.isEmpty()) {
                    return;
                }

                // Same path expression as in downloadFirmwareFile, afterFinishFileDownload and
                // startFirmwareUpdate; all must agree or the file saved by one will not be found
                // by the others.
                String strFwPath = Environment.getExternalStorageDirectory().getPath() + "/inbody/" + File.separator +"InBodyWATCH_Firmware" + File.separator + mStrSaveFileName;
                File file = new File(strFwPath);
                if(file.exists()) { // 저장된 펌웨어 파일이 확인 되면, 진행한다.
                    Log.d(this.getClass().toString(), "Exist Save Firmware");
                    checkBluetoothEnable();
                } else { // 저장된 펌웨어 파일이 없는 경우
                    Log.d(this.getClass().toString(), "NotExist Save Firmware");
                    return;
                }
            }
        });
        // Cancel shows a notice, restores the watch image and empty progress, and sets
        // mBIsDisconnectOrder before stopping the transfer so the disconnect it causes is treated
        // as expected rather than reported.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckBuletoothPopup(getString(R.string.bodykey_setting_watch_update_9), false);
                    }
                });
                iv_watch.setVisibility(View.VISIBLE);
                initProgressViews();
                mBIsDisconnectOrder = true;
                cancelFirmwareUpdate();
            }
        });

        initViews();
        serverVersionCheck();
        btn_cancel.setEnabled(false);
        try {
            this.sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        }catch (Exception e){
            Log.d("", "Exception");
        }

    }

    /**
     * The status callback is registered here and removed in onPause, so connection events are
     * handled only while the screen is in the foreground; the keep-screen-on flag holds until
     * onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
        keepScreenOn(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.removeCallbackBluetoothState();
    }

    /**
     * Leaving the screen marks any coming disconnect as expected and stops a running transfer
     * through the SDK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBIsDisconnectOrder = true;

        if(mBIsUpdateProceeding) {
            cancelFirmwareUpdate();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        keepScreenOn(false);
    }

    private void keepScreenOn(Boolean value) {
        if(value){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Result of the enable request from BluetoothSetup: on success the paired-device check runs
     * 1000 ms later through a handler on this thread; a refusal leaves the screen through
     * onBackPressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==REQUEST_ENABLE_BT){
            if(resultCode==RESULT_OK){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        CheckInBodyWatch();
                    }
                }, 1000);

            }else{
                onBackPressed();
            }
        }
    }

    /**
     * Shows the stored version, placeholder dashes for the latest one until the server answers,
     * and 0% progress.
     */
    private void initViews() {
        mCurrentVersion = getUserWatchFirmwareVersion();
        tv_currentVersion.setText(mCurrentVersion);
        tv_lastVersion.setText("--.--.--");
        tv_percentage.setText("0%");
        progressBar.setProgress(0);
    }

    /**
     * Hides the progress area and disables cancel, returning the screen to idle after a cancel,
     * unexpected disconnect or file error.
     */
    private void initProgressViews() {
        ll_progress.setVisibility(View.GONE);
        btn_cancel.setEnabled(false);
        tv_percentage.setText("0%");
        progressBar.setProgress(0);
    }

    private String getUserWatchFirmwareVersion() {
        String strVersion = NemoPreferManager.getWatchFirmwareVersion(mContext);

        if(strVersion == null || strVersion.isEmpty()) {
            strVersion = "00.00.00";
            mBIsNoFirmwareVersion = true;
        } else {
            if(strVersion.equals("11.00.01.03.18")) {
                strVersion = "00.00.01";
            } else if(strVersion.length() > 9) {
                strVersion = "00.00.01";
            }
        }

        return strVersion;
    }

    /**
     * Shows the server's latest version and enables the update button only when it differs from
     * the stored one; it compares mLastVersion, so the caller must set that field first. Current
     * 00.00.00 against latest 02.03.47 enables the button; equal strings leave it as it was.
     */
    private void setLatestFirmwareVersion(String strVersion) {
        try {
            tv_lastVersion.setText(strVersion);

            if(!mCurrentVersion.equals(mLastVersion)) {
                btn_update.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the loading dialog, which the inbodyResponse handler closes when the answer arrives;
     * with no context it returns before anything is requested.
     */
    public void serverVersionCheck() {
        if (mContext == null)
            return;

        CommonFc.loadingDialogOpen(this);

        JSONObject param = new JSONObject();
        String strCurrentVersion = getUserWatchFirmwareVersion();
        try {
            param.putOpt("FirmwareVersion", strCurrentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InbodyMainUrl.CheckUpdateInBodyWatch(mContext, inbodyResponse, param);
    }

    /**
     * Created with the no-argument constructor, so it runs on the thread that built the activity.
     * It parses the reply with Gson into InBodyWATCHFirmwareModel; success shows the latest
     * version and starts the file step, a server-side failure shows the server's message, and any
     * exception is only printed.
     */
    Handler inbodyResponse = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CommonFc.loadingDialogClose();
            InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
            if (inbodyResponseCode.isSuccess()) {
                StringBuilder stringBuilder = (StringBuilder) inbodyResponseCode.getData();
                CommonFc.log("responese = " + stringBuilder.toString());

                try {
                    Gson gson = new Gson();
                    InBodyWATCHFirmwareModel obj = gson.fromJson(stringBuilder.toString(), InBodyWATCHFirmwareModel.class);
                    if(obj.IsSuccess) {
                        String strfwUrl = obj.Data.DownloadUrl;
                        String strIsEssentialUpdate = obj.Data.IsEssentialUpdate;
                        mLastVersion = obj.Data.LastestVersion;
                        setLatestFirmwareVersion(mLastVersion);
                        downloadFirmwareFile(strfwUrl);
                    } else {
                        CommonErrorCode.errorPopup(mContext, obj.ErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext,getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Decides the local firmware file name. Without a URL the name comes from the displayed latest
     * version, and for 02.03.47 the bundled asset is copied first; with a URL the last path
     * segment is used and the file is downloaded. Either way the result lands in mStrSaveFileName,
     * which every later step reads.
     */
    private void downloadFirmwareFile(String strUrl) {
        if(strUrl == null || strUrl.isEmpty()) {
            mStrSaveFileName = tv_lastVersion.getText().toString();

            if("02.03.47".equals(mStrSaveFileName)) {
                copyDfuFile();
            }

            // Example: shown version 02.03.47 becomes 02_03_47, then
            // InBodyWATCH_Firmware_02_03_47.dat, matching DFU_FILE_NAME. If the version still
            // shows the dashes placeholder, the name becomes InBodyWATCH_Firmware_--_--_--.dat, a
            // file copyDfuFile never writes, so the update button finds nothing.
            mStrSaveFileName = mStrSaveFileName.replace(".", "_");
            mStrSaveFileName = "InBodyWATCH_Firmware_" + mStrSaveFileName + ".dat";

            return;
        }

        String[] strPaths = strUrl.split("/");

        // Dots become underscores but the extension is kept: a last segment FW_02.04.10.dat
        // becomes FW_02.04.10, then FW_02_04_10, then FW_02_04_10.dat.
        mStrSaveFileName = strPaths[strPaths.length - 1].replace(".dat", "");
        mStrSaveFileName = mStrSaveFileName.replace(".", "_");
        mStrSaveFileName = mStrSaveFileName + ".dat";

        String strFileStoragePath = Environment.getExternalStorageDirectory().getPath() + "/inbody/" + File.separator +"InBodyWATCH_Firmware" + File.separator + mStrSaveFileName;

        // The download runs asynchronously to the same path the update button checks; the second
        // execute argument is this class's simple name.
        FileDownloader downloader = new FileDownloader(this,strFileStoragePath,this);
        downloader.execute(strUrl, this.getClass().getSimpleName());
    }

    /**
     * Only logs whether the downloaded file exists and changes no state, so the update button
     * learns of the file solely by checking the disk when clicked.
     */
    @Override
    public void afterFinishFileDownload(boolean isSuccess,File file) {
        String strFwPath = Environment.getExternalStorageDirectory().getPath() + "/inbody/" + File.separator +"InBodyWATCH_Firmware" + File.separator + mStrSaveFileName;
        File fwFile = new File(strFwPath);

        if(file.exists()) {
            Log.d("===============파일 확인2", "파일 있음");
        } else {
            Log.d("===============파일 확인2", "파일 없음");
        }
    }

    // 펌웨어를 외부로 부터 받을 수 없는 경우 예외처리를 위한 펌웨어 복사
    private void copyDfuFile() { // Asset 폴더에 있는 DFU 펌웨어 파일을 외부 저장소에 복사해 놓는다.
        // Fallback used only when the server gives no download URL and the shown version is
        // 02.03.47: copies the asset into the firmware folder, creating that folder if needed. An
        // existing copy is left as is, and any failure is logged and swallowed, after which the
        // update button finds no file and does nothing.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String strStoragePath = Environment.getExternalStorageDirectory().getPath() + "/inbody/" + File.separator +"InBodyWATCH_Firmware";
            File watchDir = new File(strStoragePath);
            if (!watchDir.exists()) { // 펌웨어 폴더가 없으면 생성함
                boolean bIsCreateDir = watchDir.mkdir();
                Log.i(this.getClass().toString(), "dir create: " + bIsCreateDir);
            }

            File file = new File(strStoragePath + File.separator + DFU_FILE_NAME);
            if (file.exists()) {
                Log.i(this.getClass().toString(), "dfu file already exists.");
                return;
            }

            is = getAssets().open(DFU_FILE_NAME);
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1, writing only the count read each
            // time so the last partial chunk is not padded.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            is.close();
            fos.close();
        }catch (Exception e) {
            Log.e(this.getClass().toString(), "copyDfuFile 복사 실패 ");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 펌웨어 업데이트 성공시 서버에 디바이스 정보 업데이트
    private void sendDeviceInfo(){
        // Runs after a successful upgrade: sets two usage preferences to Y, then posts the user
        // id, watch serial and shown latest version to the server. An empty serial is sent as a
        // fixed placeholder text; the reply is only logged and does not affect the screen.
        NemoPreferManager.setUseInBodyBlue(this, "Y");
        NemoPreferManager.setUseInLab(this, "Y");

        JSONObject jsonParam = new JSONObject();
        try {
            String strWatchSerial = "";
            String strDeviceVersion = "";

            jsonParam.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));

            strWatchSerial = NemoPreferManager.getWatchserial(getBaseContext());
            if(strWatchSerial == null || strWatchSerial.isEmpty()){
                strWatchSerial = "WATCH Empty Serial";
            }
            jsonParam.putOpt("SN", strWatchSerial);
            strDeviceVersion = tv_lastVersion.getText().toString();
            if( strDeviceVersion == null || strDeviceVersion.isEmpty()){
                strDeviceVersion = "";
            }
            jsonParam.putOpt("FirmwareVersion", strDeviceVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Bound to the main looper, so the reply is handled on the UI thread whichever thread
        // called this method.
        InbodyMainUrl.SetDeviceSNPost(mContext, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
                String strMessage = inbodyResponseCode.getErrorMsg();

                if (inbodyResponseCode.isSuccess()) {
                    StringBuilder stringBuilder = (StringBuilder) inbodyResponseCode.getData();
                    CommonFc.log("SetDeviceSNPost : responese = " + stringBuilder.toString());
                } else {
                    CommonFc.log("SetDeviceSNPost: " + strMessage);
                }
            }
        }, jsonParam);
    }

    /**
     * Entry point once a valid file is found: with no adapter nothing happens; an enabled adapter
     * goes straight to the paired-device check, otherwise the user is asked to enable it and
     * onActivityResult resumes the chain.
     */
    public void checkBluetoothEnable() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }
        if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
            CheckInBodyWatch();
        }else{
            BluetoothSetup();
        }
    }


    /**
     * Launches the system enable prompt with REQUEST_ENABLE_BT, the code onActivityResult matches;
     * does nothing when the adapter is absent or already on.
     */
    public void BluetoothSetup() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        } else {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT); // 블루투스 아답터가 활성화 상태로 바뀌면 onActivityResult 호출됨.
            }
        }
    }

    /**
     * Collects paired devices that have both a non-empty name and address, skipping entries whose
     * JSON access fails. With none, the equipment settings screen opens; otherwise the connect
     * popup shows only when not yet connected, a watch connect is sent either way, and its outcome
     * arrives through mCallbackBluetoothStatus.
     */
    private void CheckInBodyWatch(){
        JSONArray jsonArray = Sdk.checkPairedDevice();
        String strPaired = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if(!TextUtils.isEmpty(jsonObject.get("DeviceName").toString()) && !TextUtils.isEmpty(jsonObject.get("DeviceAddress").toString())){
                    strPaired += "name: " + jsonObject.get("DeviceName");
                    strPaired += ", address: " + jsonObject.get("DeviceAddress") + "\n";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(strPaired)){
            try {
                Intent intent = new Intent(WatchUpdateActivity.this, SettingsEquipmentMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                WatchUpdateActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if(!Sdk.isConnected()){
                openConnectPopup();
            }
            Sdk.sendWatchConnect();
        }
    }

    private CustomPopupDialog popup;

    /**
     * Shows a one-button message; when command is true the confirm button also finishes the
     * activity, as used after upgrade success and after an unexpected upgrade failure. The popup
     * field holds only the latest dialog, which its click listener dismisses.
     */
    private void CheckBuletoothPopup(String message, final boolean command) {
        popup = new CustomPopupDialog(mContext);
        popup.setMessage(message);
        popup.setButtonText(getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm));
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (command) {
                    finish();
                }
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Gson target for the update-check reply; field names must match the JSON keys exactly,
     * including the spelling LastestVersion, or Gson leaves them null.
     */
    public class InBodyWATCHFirmwareModel {
        public boolean IsSuccess;
        public String ErrorMsg;
        public Data Data;

        public class Data {
            public String LastestVersion;
            public String DownloadUrl;
            public String IsEssentialUpdate;
        }
    }

    /**
     * Main-looper handler used to delay the post-connect steps by 500 ms and to post file-error UI
     * from any thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 蓝牙连接设备状态
     */
    protected CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {
        // Reacts to SDK connection states. Error states close the connect popup and show a
        // matching message on the UI thread. On connection, after 500 ms, a watch with no stored
        // version starts the upgrade at once; versions 00.00.00 and 00.00.01 get a battery-level
        // check only, and others a charging-status check first. Unlisted states are ignored.
        @Override
        public void callbackBluetoothStatus(int i) {
            switch (i) {
                case DeviceMgr.BLUETOOTH_NO_RESPONSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_NO_RESPONSE");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECT_FAIL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);
                        }
                    });
                    CommonFc.log("BLUETOOTH_CONNECT_FAIL: ");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECTED:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();

                            String strCurrentVersion = getUserWatchFirmwareVersion();

                            if(mBIsNoFirmwareVersion) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startFirmwareUpdate();
                                        ll_progress.setVisibility(View.VISIBLE);
                                        iv_watch.setVisibility(View.GONE);
                                        btn_cancel.setEnabled(true);
                                    }
                                });

                                mBIsNoFirmwareVersion = false;
                                return;
                            }

                            if("00.00.01".equals(strCurrentVersion) || "00.00.00".equals(strCurrentVersion)) { // 펌웨어 버전이 낮은 경우는 충전 상태 확인 없이 배터리 잔량만 확인한다.
                                MsgSdk.getBatteryWithCompletion(mIRspListener);
                            } else {
                                MsgSdk.getBatteryWithChargingStatus(mIRspListenerCharging);
                            }
                        }
                    }, 500);
                    break;
                case DeviceMgr.BLUETOOTH_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();

                            // A disconnect counts as expected when cancel, back, success or a
                            // battery or upgrade failure set a flag; only an unexpected one shows
                            // the lost-connection popup and resets the progress views. The
                            // battery-low flag is one-shot and cleared here; mBIsDisconnectOrder
                            // is not.
                            if(mBIsDisconnectOrder == true || mBIsDisconnectOrderBatteryLow == true) { // 버튼 클릭에 의한 연결해지는 예외처리한다.
                            } else {
                                CheckBuletoothPopup(getString(R.string.bodykey_setting_watch_update_13), false);
                                initProgressViews();
                                iv_watch.setVisibility(View.VISIBLE);
                            }

                            if(mBIsDisconnectOrderBatteryLow == true) { // 이 경우는 베터리 부족에서 호출된 경우임.
                                mBIsDisconnectOrderBatteryLow = false;
                            }
                        }
                    });
                    CommonFc.log("BLUETOOTH_DISCONNECTED: ");
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_52), false);
                        }
                    });
                    break;
                case DeviceMgr.BLUETOOTH_MULTIPLE_BOUND_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_MULTIPLE_BOUND_DEVICE");
                            closeConnectPopup();
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_51), false);
                        }
                    });

                    break;
                case DeviceMgr.BLUETOOTH_NO_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_53), false);
                            closeConnectPopup();
                            CommonFc.log("BLUETOOTH_NO_DEVICE");
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Battery-level reply: a value below 60 blocks the upgrade with a message, 60 or more starts
     * it and switches to the progress view; for example 59 shows the message and 60 starts. A low
     * value or a failed query sets mBIsDisconnectOrderBatteryLow so the next disconnect is not
     * reported as an error.
     */
    protected IRspListener mIRspListener = new IRspListener(){
        @Override
        public void onSuccess(Object obj) {
            if(Integer.parseInt(obj.toString()) < 60){
                mBIsDisconnectOrderBatteryLow = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CheckBuletoothPopup(getString(R.string.bodykey_setting_watch_update_10), false);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startFirmwareUpdate();
                        ll_progress.setVisibility(View.VISIBLE);
                        iv_watch.setVisibility(View.GONE);
                        btn_cancel.setEnabled(true);
                    }
                });
            }

        }

        @Override
        public void onFailed(int i) {
            mBIsDisconnectOrderBatteryLow = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CheckBuletoothPopup(getString(R.string.bodykey_setting_watch_update_11), false);
                }
            });
        }
    };

    //蓝牙连接上之后 获取蓝牙充电状态
    protected IRspListener mIRspListenerCharging = new IRspListener(){
        // Charging-status reply: -1 and 0 fall back to the battery-level check, 1 starts the
        // upgrade without checking the level, and any other value leaves the flow stopped. A
        // failed query also falls back to the battery check.
        @Override
        public void onSuccess(Object obj) {
            switch ((Integer) obj) {
                case -1://返回充电状态-1 ：调用失败 继续用手表获取电量
                    MsgSdk.getBatteryWithCompletion(mIRspListener);
                    break;
                case 0:// （返回充电状态 0:不充电） 检查用户手表电量           开始用手表获取电量
                    MsgSdk.getBatteryWithCompletion(mIRspListener);
                    break;
                case 1:// （返回充电状态 1:正在充电） 无需检查电量  直接开始更新固件
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            startFirmwareUpdate();
                            ll_progress.setVisibility(View.VISIBLE);
                            iv_watch.setVisibility(View.GONE);
                            btn_cancel.setEnabled(true);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onFailed(int i) {
            MsgSdk.getBatteryWithCompletion(mIRspListener);
        }
    };


    /**
     * Upgrade outcome from the SDK. Success clears the running flag, stores the shown latest
     * version as the watch's version, reports the device to the server, marks the coming
     * disconnect as expected and shows a message whose confirm closes the screen.
     */
    protected IOTAUpgradeListener mIOTAUpgradeListener = new IOTAUpgradeListener(){
        @Override
        public void onSuccess(Object msg) {
            mBIsUpdateProceeding = false;
            saveLastFirmwareVersion();
            sendDeviceInfo(); // 펌웨어 업데이트에 성공하면.. 서버에 디바이스 정보를 서버에 업데이트 한다.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBIsDisconnectOrder = true;
                    CheckBuletoothPopup(getString(R.string.bodykey_setting_watch_update_12), true);
                }
            });
        }

        // Failure also sets the battery-low flag so the following disconnect stays silent; the
        // popup with the SDK error code, which closes the screen on confirm, is skipped when
        // cancel or back caused the stop.
        @Override
        public void onFailed(final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBIsUpdateProceeding = false;
                    mBIsDisconnectOrderBatteryLow = true;
                    if(!mBIsDisconnectOrder) {
                        String strFailMsg = getString(R.string.bodykey_setting_watch_update_14) + "\nErrorCode : " + code;
                        CheckBuletoothPopup(strFailMsg, true);
                    }
                    Log.d(this.getClass().toString(), "워치 펌웨어 업데이트 실패");
                }
            });
        }

        // Progress values go straight to the label and bar on the UI thread; the bar's range is
        // whatever the layout defines.
        @Override
        public void onUpgradeProgress(final int progress) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tv_percentage.setText(progress + "%");
                    progressBar.setProgress(progress);
                }
            });
        }
    };

    /**
     * Reads the firmware file into a buffer sized by available() and hands the bytes to the SDK,
     * which checks them before the upgrade starts with mIOTAUpgradeListener. A rejected file or
     * any exception, such as the file being absent from disk, restores the idle views and shows
     * the file error.
     */
    protected void startFirmwareUpdate() {
        FileInputStream fis = null;

        try {
            String strFwPath = Environment.getExternalStorageDirectory().getPath() + "/inbody/" + File.separator +"InBodyWATCH_Firmware" + File.separator + mStrSaveFileName;
            File file = new File(strFwPath);
            fis = new FileInputStream(file);
            byte[] strm = new byte[fis.available()];
            fis.read(strm);

            boolean bIsDfuValid = MsgSdk.setOTAFileBytes(strm); // 펌웨어 파일이 맞는지 일차적으로 체크한다.
            if(bIsDfuValid == false) { // 파일이 유효하지 않은 경우, 로그를 남기고 오류를 표시한다.
                Log.d(this.getClass().toString(), "펌웨어 업데이트 진행불가, 펌웨어 파일 오류");
                showFirmwareFileError();
            } else { // 펌웨어 파일이 유요한 경우, 업데이트 진행을 한다.
                Log.d(this.getClass().toString(), "펌웨어 업데이트 진행가능");
                mBIsUpdateProceeding = true;
                MsgSdk.startOTAUpgrade(mIOTAUpgradeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFirmwareFileError();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posted through mHandler so it can be called from SDK or background threads; it returns the
     * screen to idle and shows the failure message without closing the screen.
     */
    private void showFirmwareFileError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initProgressViews();
                iv_watch.setVisibility(View.VISIBLE);
                CheckBuletoothPopup(getString(R.string.bodykey_setting_watch_update_14), false);
            }
        });
    }

    /**
     * Clears the running flag before the stop request, so the update button works again even if
     * the SDK reports that stopping failed; either outcome is only logged.
     */
    protected void cancelFirmwareUpdate() {
        mBIsUpdateProceeding = false;
        MsgSdk.stopOTATransfer(new IRspListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d(this.getClass().toString(), "펌웨어 업데이트 취소 성공");
            }

            @Override
            public void onFailed(int i) {
                Log.d(this.getClass().toString(), "펌웨어 업데이트 취소 실패");
            }
        });
    }

    /**
     * Persists the displayed latest version, so the next visit shows it as current and sends it in
     * the version check.
     */
    private void saveLastFirmwareVersion() {
        NemoPreferManager.setWatchFirmwareVersion(mContext, tv_lastVersion.getText().toString());
    }

    private boolean checkDeviceforUpdate() {
        boolean bIsSuccess = false;

        return bIsSuccess;
    }

}
