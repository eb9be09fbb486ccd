/*
 * Runs one easy-training session on a connected watch, with two progress pages held in a pager.
 * The pages call back into the activity, and the activity sends the watch commands through Sdk.
 * Each onResume registers three Sdk callbacks and, after a short delay, either starts a connection
 * or requests a sync. Bluetooth, count and function-status events then update popups and page A.
 * Training IDs become codes 3001 to 3012, and each command carries a status: 4001 ready, 4002
 * start, 4004 pause, 4005 restart or 4006 finish. The back button, the confirmed header back,
 * onPause and disconnectBluetoothAction each send finish, then stop the check and close the
 * activity 500 ms later.
 */
package com.bravimex.accl.bodykey.ui.easytraining;

import jalveno.base.R;
import jalveno.base.common.CommonFc;
import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import jalveno.challenge.ui.basedialog.LoadingDialog;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.CallbackBluetoothStatus;
import com.jalvero.blesdk.newland.CallbackUpdateTrainingCount;
import com.jalvero.blesdk.newland.CallbackWatchStartCheckFunctionStatus;
import com.jalvero.blesdk.newland.Sdk;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyTrainingProgressActivity extends BaseActivity {

    private RelativeLayout noticeGroup, settingGroup;

    private LoadingDialog loading_dialog;

    private ImageButton btn_header_back, btn_header_menu, btn_header_rank, btn_header_info, btn_header_setting, btn_header_notification;

    private ArrayList<EasyTrainingVO> mData;
    /**
     * Assigned in onCreate; nextView moves it to a page with animation.
     */
    public NonScrollViewPager viewPager;
    private PagerAdapter mAdapter;
    private TextView tv_header_title,tv_header_notification;

    /**
     * Index 0 is always page A and index 1 page B. Every cast in this class depends on that order,
     * and the adapter hands out these same instances.
     */
    private BaseFragment[] mFragments;
    private final int REQUEST_ENABLE_BT = 1010;

    /**
     * Last status sent to the watch. Sending finish (4006) stores 0 instead, so 0 means no command
     * is active. The disconnect callback reads it to decide whether to press page A's play button,
     * and the 6008 status callback reads it to check for 4001.
     */
    public int m_nNowEasyTrainingActionCode = 0;
    /**
     * Keeps the last mapped training code. An ID that matches none of the twelve, such as the ""
     * that finish calls pass, leaves it unchanged, so finish goes out with the previous training's
     * code, or 0 if none was ever mapped.
     */
    private int m_nNowEasyTrainingCode;
    /**
     * Set before a deliberate exit. A disconnect that arrives while it is true only finishes the
     * activity and shows no failure popup.
     */
    private Boolean bIsDisconnectWatchOrder = false;
    /**
     * Most recent popup built by CheckBuletoothPopup; each call replaces it.
     */
    private AlertWithTitlePopup popup;
    /**
     * Becomes true on start (4002) and false on finish (4006). Ready, pause and restart leave it
     * as it is.
     */
    public Boolean bIsStartTraining=false;
    /**
     * Set true on every disconnect event; nothing in this class sets it back to false.
     */
    public Boolean bIsDisconnected=false;

    private int nTotalCount = 0; //이지트레이닝 총 횟수 확인을 위한 콜백 값 받는 변수

    private String mPairedInfo = "";
    /**
     * Created while the activity is constructed on the main thread, so its posted runnables run on
     * the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(com.bravimex.accl.bodykey2019.R.layout.act_youngbodykey_easytraining_progress);
        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btn_header_back = (ImageButton) findViewById(R.id.btn_header_back);

        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText(getString(R.string.text_youngbodykey_easy_training_title));

        btn_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page A the back button pauses training and asks for confirmation. On any
                // other page it closes at once and sends no command.
                if (viewPager.getCurrentItem() == 0) {

                    ((ProgressFragment_Page_A_View) mFragments[0]).pauseTraining();
                    openPopup(
                            getString(R.string.text_youngbodykey_easy_training_20),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 아니오일 경우
                                    mCustomPopup.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Set before the finish command so that the disconnect which
                                    // can follow is read as ordered, not as a failure.
                                    bIsDisconnectWatchOrder=true;
                                    ((ProgressFragment_Page_A_View) mFragments[0]).stopTraining();
                                    sendEasyTrainingFinish("");
                                    // stopCheck and finish run 500 ms after the finish command is
                                    // sent.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Sdk.stopCheck();
                                            EasyTrainingProgressActivity.this.finish();
                                        }
                                    }, 500);
                                }
                            }, getString(jalveno.assesment.R.string.alert_cancel), getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm));
                } else {
                    // No finish command or stopCheck on this path.
                    finish();
                }
            }
        });

        viewPager = (NonScrollViewPager) findViewById(jalveno.bodykey.R.id.viewPager);
        loading_dialog = (LoadingDialog) findViewById(com.bravimex.accl.bodykey2019.R.id.loading_dialog);

        viewPager = (NonScrollViewPager) findViewById(jalveno.bodykey.R.id.viewPager);

        // Both fragments are built on every onCreate and get a reference to this activity, which
        // they use to call the send methods.
        mFragments = new BaseFragment[2];
        mFragments[0] = ProgressFragment_Page_A_View.newInstance(0);
        mFragments[1] = ProgressFragment_Page_B_View.newInstance(1);

        //Activity 연결
        ((ProgressFragment_Page_A_View) mFragments[0]).activity = this;
        ((ProgressFragment_Page_B_View) mFragments[1]).activity = this;

        mAdapter = new PagerAdapter(getSupportFragmentManager());

        // A limit of 1 with two pages keeps both fragments alive at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The selected fragment reloads each time its page is shown.
                mFragments[position].reload();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // Failures of the tracking call are logged and ignored.
        try {
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        ((ProgressFragment_Page_A_View) mFragments[0]).stopTraining();
        sendEasyTrainingFinish("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sdk.stopCheck();
                EasyTrainingProgressActivity.this.finish();
            }
        }, 500);
        // Set right after posting, so it is already true when the runnable runs 500 ms later.
        bIsDisconnectWatchOrder=true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registered on each resume so the events reach this instance.
        Sdk.setCallbackBluetoothState(mCallbackBluetoothStatus);
        Sdk.setCallbackUpdateTrainingCount(mCallbackUpdateEZTrainingCount);
        Sdk.setCallbackWatchStartCheckFunctionStatus(mCallbackWatchStartCheckFunctionStatus);
        // The check runs 200 ms after the callbacks above are registered. When not connected, the
        // outcome of sendWatchConnect arrives through mCallbackBluetoothStatus (connected, connect
        // failed, no response and so on).
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!Sdk.isConnected()){
                    openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_58));
                    Sdk.sendWatchConnect();
                }else{

                    // Already connected: requests a sync. A failure arrives in
                    // mIRspListener.onFailed.
                    MsgSdk.setSync(mIRspListener);
                    // The handler already runs on the main thread, so this runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_connected), false);
                        }
                    });
                }
            }
        },200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ProgressFragment_Page_A_View) mFragments[0]).pauseTraining();
        sendEasyTrainingFinish("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sdk.stopCheck();
                EasyTrainingProgressActivity.this.finish();
            }
        }, 500);
    }

    public void nextView(int nIndex) {
        // nIndex must be 0 or 1. onPageSelected then reloads the fragment on that page.
        viewPager.setCurrentItem(nIndex, true);
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pageIndex) {
            return mFragments[pageIndex];
        }

        @Override
        public int getCount() {
            // Two while mFragments is set.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // it rebuilds them from getItem.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Shown after a connect failure or an unordered disconnect. The first listener closes the
     * popup and the activity. The second retries: it reconnects when not connected, or shows the
     * connected popup otherwise.
     */
    private void showInBodyWATCHFailPopup(String errorMessage) {
        openPopup(
                errorMessage,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 아니오일 경우
                        mCustomPopup.dismiss();
                        EasyTrainingProgressActivity.this.finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mCustomPopup.dismiss();
                        if(!Sdk.isConnected()){
                            openConnectPopup(getString(R.string.text_youngbodykey_inbody_band_58));
                            Sdk.sendWatchConnect();
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckBuletoothPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_connected), false);
                                }
                            });
                        }
                    }
                }, getString(R.string.text_youngbodykey_inbody_band_47), getString(R.string.text_youngbodykey_inbody_band_11));
    }

    // 블루투스 상태 Callback
    protected CallbackBluetoothStatus mCallbackBluetoothStatus = new CallbackBluetoothStatus() {

        @Override
        public void callbackBluetoothStatus(int nCallbackType) {
            // Each UI step goes through runOnUiThread, which runs at once on the main thread and
            // posts the work otherwise.
            switch (nCallbackType) {
                case DeviceMgr.BLUETOOTH_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An ordered exit just finishes; any other disconnect offers a
                            // reconnect.
                            if(!bIsDisconnectWatchOrder) {
                                closeConnectPopup();
                                showInBodyWATCHFailPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_disconnected));
                            }
                            else
                                finish();
                        }
                    });
                    // Outside the UI runnable. If the last command was anything other than none,
                    // pause or finish, for example 4002 after a start, a tap on page A's play
                    // button is simulated.
                    if (m_nNowEasyTrainingActionCode != 0 && m_nNowEasyTrainingActionCode != 4004 && m_nNowEasyTrainingActionCode != 4006) {
                        ((ProgressFragment_Page_A_View) mFragments[0]).btn_play.performClick();
                    }
                    bIsDisconnected=true;
                    CommonFc.log("BLUETOOTH_DISCONNECTED: ");
                    break;
                case DeviceMgr.BLUETOOTH_CONNECTED:
                    // Waits 500 ms, then replaces the connecting popup with the connected popup
                    // and its start button label.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("Connected");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeConnectPopup();
                                    CheckBuletoothPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_connected), false, getString(R.string.common_start));
                                }
                            });
                        }
                    }, 500);

                    break;
                case DeviceMgr.BLUETOOTH_CONNECT_FAIL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            showInBodyWATCHFailPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_connect_fail));
                        }
                    });
                    CommonFc.log("BLUETOOTH_CONNECT_FAIL: ");
                    break;
                case DeviceMgr.BLUETOOTH_NO_RESPONSE:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            showInBodyWATCHFailPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_connect_fail));
                        }
                    });
                    CommonFc.log("BLUETOOTH_NO_RESPONSE");
                    break;
                // Same failure popup as a connect failure, but it is shown before the connecting
                // popup is closed.
                case DeviceMgr.BLUETOOTH_NO_DEVICE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInBodyWATCHFailPopup(getString(R.string.text_youngbodykey_easy_training_progress_main_connect_fail));
                            closeConnectPopup();
                            CommonFc.log("BLUETOOTH_NO_DEVICE");
                        }
                    });
                    break;
                // Reconnect failure only logs; BLUETOOTH_DISCONNECTED handles the disconnect itself.
                case DeviceMgr.BLUETOOTH_RECONNECT_FAIL_DISCONNECTED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFc.log("BLUETOOTH_RECONNECT_FAIL_DISCONNECTED");
                        }
                    });
                    break;
                // Only closes the connecting popup; training state is left as it is.
                case DeviceMgr.BLUETOOTH_RECONNECT_SUCCESS:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeConnectPopup();
                            CommonFc.log("BLUETOOTH_RECONNECT_SUCCESS");
                        }
                    });

                    break;
                // Both multiple-device cases close the connecting popup and show their own message
                // with no finish.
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
                default:
                    break;
            }
        }
    };

    private CallbackUpdateTrainingCount mCallbackUpdateEZTrainingCount = new CallbackUpdateTrainingCount() {
        @Override
        public void callbackUpdateTrainingCount(JSONObject object) {

            //전체 이지트레이닝 토탈카운트 받아오는 콜백값 저장
            try {
                // If "Count" is missing or not an int, the exception is printed and nTotalCount
                // keeps its previous value. That old value is still pushed to page A below.
                nTotalCount = object.getInt("Count");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ProgressFragment_Page_A_View) mFragments[0]).updateEasyTrainingCount(nTotalCount);
                }
            });
        }
    };

    /**
     * Shared by setSync and setEZTrainingRemainTime. A failure from either shows the same popup,
     * and a success is only logged.
     */
    IRspListener mIRspListener = new IRspListener() {
        @Override
        public void onSuccess(Object result) {
            CommonFc.log("Success " + result.toString());
        }

        @Override
        public void onFailed(int errorCode) {
            CommonFc.log("Failed " + errorCode);
            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_50), false);

        }
    };

    private CallbackWatchStartCheckFunctionStatus mCallbackWatchStartCheckFunctionStatus = new CallbackWatchStartCheckFunctionStatus() {
        @Override
        public void callbackWatchStartCheckFunctionStatus(int nStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only 6001, 6003 and 6008 are handled; any other status is ignored.
                    switch (nStatus) {


                        case 6001: // function response error
                            CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_ERROR");

                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_49), false);

                            break;
                        case 6003: // function response timeout
                            CommonFc.log("BLUETOOTH_FUNCTION_RESPONSE_TIMEOUT");

                            CheckBuletoothPopup(getString(R.string.text_youngbodykey_inbody_band_56), false);

                            break;
                        case 6008: // easy training command sent
                            CommonFc.log("BLUETOOTH_FUNCTION_EZTRAING_SEND_SUCCESS");
                            // Confirms a ready (4001) command only. If page A's m_bIsErrorReady
                            // flag is set, the flag is cleared once instead of calling
                            // trainingReady.
                            if (m_nNowEasyTrainingActionCode == 4001) {
                                if(!((ProgressFragment_Page_A_View) mFragments[0]).m_bIsErrorReady){
                                    ((ProgressFragment_Page_A_View) mFragments[0]).trainingReady();
                                } else{
                                    ((ProgressFragment_Page_A_View) mFragments[0]).m_bIsErrorReady=false;
                                }
                            }
                            break;
                    }
                }
            });
        }
    };

    /**
     * The listener dismisses the popup it belongs to. isFinish also closes the activity.
     */
    private void CheckBuletoothPopup(String message, final boolean isFinish) {

        // The one-slot array lets the listener reach the popup built after the listener itself.
        // Reading the popup field would dismiss whatever popup was built last.
        final AlertWithTitlePopup[] shown = new AlertWithTitlePopup[1];
        popup = new AlertWithTitlePopup(this, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the shared loading dialog before an optional finish and the dismiss.
                CommonFc.loadingDialogClose();
                if (isFinish) {
                    finish();
                }
                shown[0].dismiss();
            }
        }, getString(R.string.text_youngbodykey_easy_training_title), message);
        shown[0] = popup;
        popup.show();
    }

    /**
     * Same as the two-argument form, except the button label is passed to the constructor and also
     * set with setPositiveButtonText.
     */
    private void CheckBuletoothPopup(String message, final boolean isFinish, String strButton) {

        final AlertWithTitlePopup[] shown = new AlertWithTitlePopup[1];
        popup = new AlertWithTitlePopup(this, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonFc.loadingDialogClose();
                if (isFinish) {
                    finish();
                }
                shown[0].dismiss();
            }
        }, getString(R.string.text_youngbodykey_easy_training_title), message, strButton);
        shown[0] = popup;

        popup.setPositiveButtonText(strButton);
        popup.show();
    }

    // 트레이닝 ID를 워치 명령 코드로 바꿔 동작 명령을 전송
    public void sendEasyTrainingAction(String sId, int easyTrainingStatus, int trainingTime, int trainingPwr) {

        // Fixed mapping from "easy0001" to "easy0012" onto 3001 to 3012; for example "easy0007"
        // gives 3007.
        if ("easy0001".equals(sId)) {
            m_nNowEasyTrainingCode = 3001;
        } else if ("easy0002".equals(sId)) {
            m_nNowEasyTrainingCode = 3002;
        } else if ("easy0003".equals(sId)) {
            m_nNowEasyTrainingCode = 3003;
        } else if ("easy0004".equals(sId)) {
            m_nNowEasyTrainingCode = 3004;
        } else if ("easy0005".equals(sId)) {
            m_nNowEasyTrainingCode = 3005;
        } else if ("easy0006".equals(sId)) {
            m_nNowEasyTrainingCode = 3006;
        } else if ("easy0007".equals(sId)) {
            m_nNowEasyTrainingCode = 3007;
        } else if ("easy0008".equals(sId)) {
            m_nNowEasyTrainingCode = 3008;
        } else if ("easy0009".equals(sId)) {
            m_nNowEasyTrainingCode = 3009;
        } else if ("easy0010".equals(sId)) {
            m_nNowEasyTrainingCode = 3010;
        } else if ("easy0011".equals(sId)) {
            m_nNowEasyTrainingCode = 3011;
        } else if ("easy0012".equals(sId)) {
            m_nNowEasyTrainingCode = 3012;
        }

        // Example: sendEasyTrainingFinish("") after "easy0007" stores action code 0, clears
        // bIsStartTraining and sends (3007, 4006, 0, 0). With code 0 the disconnect callback does
        // not press play.
        if (easyTrainingStatus == 4006) {
            m_nNowEasyTrainingActionCode = 0;
            bIsStartTraining = false;
        } else {
            m_nNowEasyTrainingActionCode = easyTrainingStatus;
        }

        if(easyTrainingStatus == 4002){
            bIsStartTraining=true;
        }

        // Sent on every call, whether or not the ID matched.
        Sdk.sendEZTrainingCommand(m_nNowEasyTrainingCode, easyTrainingStatus, trainingTime, trainingPwr);
    }
    /**
     * Stops the Sdk check without sending any training command.
     */
    public void StopCheck(){
        Sdk.stopCheck();
    }
    public void sendEasyTrainingReady(String sId, int trainingTime, int trainingPwr) {
        // Ready is the only status that sends a time and power; the other wrappers pass 0 for
        // both.
        sendEasyTrainingAction(sId, 4001, trainingTime, trainingPwr);
    }

    public void sendEasyTrainingStart(String sId) {
        sendEasyTrainingAction(sId, 4002, 0x00, 0x00);
    }

    public void sendEasyTrainingPause(String sId) {
        sendEasyTrainingAction(sId, 4004, 0x00, 0x00);
    }

    public void sendEasyTrainingRestart(String sId) {
        sendEasyTrainingAction(sId, 4005, 0x00, 0x00);
    }

    public void sendEasyTrainingFinish(String sId) {
        // Every exit path passes "" here, so the last mapped training code is reused.
        sendEasyTrainingAction(sId, 4006, 0x00, 0x00);
    }

    public void disconnectBluetoothAction() {
        // Same exit as onBackPressed, but it neither stops page A's training nor sets
        // bIsDisconnectWatchOrder.
        sendEasyTrainingFinish("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sdk.stopCheck();
                EasyTrainingProgressActivity.this.finish();
            }
        }, 500);
    }

    // 앱의 남은 시간을 워치로 전송
    public void sendAppTimeToWatch(int nRemainTime) {
          // Goes through MsgSdk rather than Sdk. The result is reported to mIRspListener, so a
          // failure opens the same popup as a failed sync.
          MsgSdk.setEZTrainingRemainTime(nRemainTime, mIRspListener);
    }
}
