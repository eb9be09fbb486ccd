/*
 * Runs the first step of adding one piece of equipment, chosen by the integer "equip" extra (codes
 * 0 to 5). onCreate fills the title, message, button and image for that code and may show a
 * notice. A click on the next button then starts pairing in one of three ways: through sendMessage
 * or sendMessageForBand, through the ClsInBodyDial activity, or through the weight screen followed
 * by SetupBand. Outcomes come back as text through callMessage or as activity results in
 * onActivityResult. callMessage matches that text against string resources to pick a retry state
 * or to save the equipment choice in preferences. Skip and success paths end in a confirmation
 * dialog that may open the step-2 screen or the tutorial before this screen finishes.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.R;
import jalveno.base.bluetooth.common.Common;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.flag.APP;
import jalveno.base.flag.Flag;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-screen state lives in fields that onCreate sets once: the equip code, the intent flags and
 * the views. Click handlers, callMessage and onActivityResult all read them, so none of these may
 * run before onCreate has finished.
 */
public class SettingsEquipmentStep1DialActivity extends SettingsBaseActivity implements View.OnClickListener {
    final int RESULT_CODE_BLUETOOTH_PAIRING_FAIL_NOT_FOUND = 0;                            //연결 할 수 있는 기기가 없음
    final int RESULT_CODE_BLUETOOTH_PAIRING_FAIL_MANY_DEVICES = 1;                            //연결 할 수 있는 기기가 너무 많음
    final int RESULT_CODE_BLUETOOTH_PAIRING_SUCCESS = 2;                            //기기연결 성공
    final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_RETURN_RESULT = 3;
    final int RESULT_CODE_BLUETOOTH_CONNECT_FAIL = 4;
    final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST = 5;
    final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_TEST_TIME_DELAY = 6;                            //시간 지남으로 취소됨
    final int RESULT_CODE_BLUETOOTH_CONNECT_SUCCESS_CANCEL_BY_CHARGING = 7;
    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them, so
     * REQUEST_ENABLE_BT (10), REQUEST_CONNECT_DEVICE (5) and GET_WEIGHT (1001) must stay distinct
     * from one another.
     */
    private final int REQUEST_ENABLE_BT = 10;
    final int REQUEST_CONNECT_DEVICE = 5;
    private final int GET_WEIGHT = 1001;
    private TextView tvTitle, tvMainMent;
    private Button btnNextStep;
    private ImageView imgEquip;
    private TextView tvSkip;
    private Resources res;
    private Activity mActivity;
    /**
     * Settings object taken from InterfaceSettings.getInstance in onCreate. settingInbodyDial
     * writes the pairing flags into it.
     */
    protected InterfaceSettings m_settings;
    /**
     * Defaults to true. When the caller passes false, onBackPressed ignores the back key. The
     * value is also forwarded as "fromSetup" to every step-2 screen this activity opens.
     */
    private boolean m_bFromSetup = true;
    /**
     * Read in showDeviceSettingDone only, where true opens tutorial step 3 after the code-3
     * completion dialog.
     */
    private boolean bFromTutorial = false;
    /**
     * When true, the confirmation dialogs (skip, lab success, code-3 completion) open
     * SettingsEquipmentStep2Activity before this screen finishes. When false they only finish.
     */
    private boolean bIsAdd = false;
    /**
     * Equip code that selects the branch in each switch of this class. Codes 0 to 5 have layouts;
     * any other value gets default texts and does nothing on click.
     */
    private int m_nEquip = 0;
    /**
     * Copied into DEVICE_NAME by both branches of SetupBand. Nothing in this class reassigns it,
     * so it keeps its initial value.
     */
    private String mDeviceName = "InBodyBand";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        // The enter animation here pairs with the exit animation that finish() applies, so every
        // way in and out of this screen animates consistently.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        Intent intent = getIntent();

        // A missing extra yields 0. A caller that omits "equip" therefore gets the code-0 title,
        // pairing path and callMessage handling throughout.
        m_nEquip = intent.getIntExtra("equip", 0);
        CommonFc.log("device name code: " + m_nEquip);

        // Factory 를 통한 setting 객체 불러오기
        m_settings = InterfaceSettings.getInstance(this);

        // Only codes 3 and 0 register a device name with SDK_SetDeviceName and call
        // SDK_unpairDevice on the device Common.GetDevice returns for that name. For codes 1, 2, 4
        // and 5 both steps are skipped.
        switch (m_nEquip) {
            case 3:
                SDK_SetDeviceName("InBodyBand");
                SDK_unpairDevice(Common.GetDevice("InBodyBand"));
                break;
            case 0:
                SDK_SetDeviceName("InBodyH20");
                SDK_unpairDevice(Common.GetDevice("InBodyH20"));
                break;
        }
        bIsAdd = intent.getBooleanExtra("add", false);
        // false일 경우 back 버튼을 클릭해도 이전 activity로 돌아가지 않음
        m_bFromSetup = intent.getBooleanExtra("fromSetup", true);

        // 튜토리얼을 통해 들어온 페이지인지를 구함.
        bFromTutorial = intent.getBooleanExtra("BFROMTUTORIAL", false);

        // setContentView must come before any findViewById below. res and mActivity are also set
        // here, before any listener or callback that uses them can run.
        setContentView(com.bravimex.accl.bodykey2019.R.layout.settings_equipment_step1_activity);
        setTitle();

        res = getResources();
        mActivity = this;

        tvTitle = (TextView) findViewById(jalveno.assesment.R.id.tvTitle);
        // tvTitle is assigned twice in a row. The second lookup is the one kept, so all later
        // setText calls go to the common header title view.
        tvTitle = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tvMainMent = (TextView) findViewById(jalveno.bodykey.R.id.tvMainMent);
        btnNextStep = (Button)findViewById(com.bravimex.accl.bodykey2019.R.id.btnNextStep);

        imgEquip = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.imgEquip);

        tvSkip = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvSkip);
        // The skip link bypasses pairing entirely and records the equipment as chosen through
        // setSkipSettingEquip.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSkipSettingEquip();
            }
        });

        // The button label chosen here is compared again later. onClick and SetupBand branch on
        // whether it equals settingsEquipmentSetup. Codes 2, 4 and 5 start with that label; codes
        // 0 and 3 get the connect label. Code 1 hides the skip link, which is why
        // setSkipSettingEquip has no code-1 branch.
        switch (m_nEquip) {
            case 0:
                tvTitle.setText(getString(R.string.settingsEquipmentDevices));
                tvMainMent.setText(getString(R.string.settingsEquipmentDescInBodyDial));
                btnNextStep.setText(getString(R.string.settingsEquipmentConnect));
                imgEquip.setImageResource(R.drawable.setting_img_big_inbodydial_bluetooth);
                break;
            case 1:
                tvTitle.setText(getString(R.string.settingsEquipmentInBodyDial));
                tvMainMent.setText(getString(R.string.settingsEquipmentMentInBodyDial));
                btnNextStep.setText(getString(R.string.intro_dbupdate_end));
                imgEquip.setImageResource(R.drawable.setting_img_big_inbodydial);
                tvSkip.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvTitle.setText(getString(R.string.settingsEquipmentInLab));
                tvMainMent.setText(getString(R.string.settingsEquipmentMentInLab));
                btnNextStep.setText(getString(R.string.settingsEquipmentSetup));
                imgEquip.setImageResource(R.drawable.setting_img_inlab_bluetooth);
                break;
            case 3:
                tvTitle.setText(getString(R.string.settingsEquipmentDevices));
                tvMainMent.setText(getString(R.string.settingsEquipmentMentInBodyBand));
                btnNextStep.setText(getString(R.string.settingsEquipmentConnect));
                imgEquip.setImageResource(jalveno.bodykey.R.drawable.image_band);
                break;
            case 4:
                tvTitle.setText(getString(R.string.settingsEquipmentInLab2));
                tvMainMent.setText(getString(R.string.settingsEquipmentMentInLab));
                btnNextStep.setText(getString(R.string.settingsEquipmentSetup));
                imgEquip.setImageResource(R.drawable.setting_img_big_inlab3);
                break;
            case 5:
                tvTitle.setText(getString(R.string.settingsEquipmentInLab3));
                tvMainMent.setText(getString(R.string.settingsEquipmentMentInLab));
                btnNextStep.setText(getString(R.string.settingsEquipmentSetup));
                imgEquip.setImageResource(R.drawable.setting_img_big_inlab4);
                break;
        }

        // isEmpty is called on the stored type, so getInBodyType must return a non-null string.
        // This branch is tested first. If a type is already stored and only "InLabSettingFirst" is
        // set, the user still sees the settingsEquipmentNotYetInBody text, not the lab one.
        String inBodyType = NemoPreferManager.getInBodyType(this);
        if(!inBodyType.isEmpty() && (intent.getBooleanExtra("InBodySettingFirst", false) || intent.getBooleanExtra("InLabSettingFirst", false))){
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.settingsEquipmentNotYetInBody));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                    new DialogInterface.OnClickListener() {
                        // The empty listener leaves closing to the dialog's own positive-button
                        // behaviour. The notice carries no follow-up action.
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            alert.show();
            CommonFc.SetAlert(alert);

        }
        else if(intent.getBooleanExtra("InBodySettingFirst", false)){
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.settingsEquipmentNotYetInBody));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            alert.show();
            CommonFc.SetAlert(alert);
        }
        else if(intent.getBooleanExtra("InLabSettingFirst", false)){
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.settingsEquipmentNotYetInLab));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            alert.show();
            CommonFc.SetAlert(alert);
        }

        // Any exception from the tracking call is logged and swallowed, so the screen finishes
        // setting up even if tracking fails.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    public void onBackPressed() {
        // Blocks the back key when the caller passed fromSetup=false. The Bluetooth-refused branch
        // of onActivityResult also routes through here, so it leaves the screen only when
        // fromSetup is true.
        if (!m_bFromSetup) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the equipment as in use without pairing. It writes the preference values for the
     * current code, shows the matching connected text, calls SetRetry(""), then shows a dialog
     * whose confirm button may open step 2 before finishing. Codes 2, 4 and 5 differ only in the
     * lab type string. Code 3 also sets the stored type and clears the lab type, so a later
     * onCreate sees a non-empty type.
     */
    private void setSkipSettingEquip() {
        String message = "";
        // Code 1 and unknown codes match no case. For them the preferences are untouched and the
        // dialog is shown with an empty message.
        switch (m_nEquip) {
            case 0:
                NemoPreferManager.setUseInBodyBlue(this, "New");
                message = (getString(R.string.settingsEquipmentSkipInBody));
                tvMainMent.setText(getString(jalveno.challenge.R.string.connectedInBody));
                break;
            case 2:
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInLabType(this, "InLab");
                message = (getString(R.string.settingsEquipmentSkipInLab));
                tvMainMent.setText(getString(R.string.connectedInLab));
                break;
            case 4:
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInLabType(this, "InLab2");
                message = (getString(R.string.settingsEquipmentSkipInLab));
                tvMainMent.setText(getString(R.string.connectedInLab));
                break;
            case 3:
                NemoPreferManager.setUseInBodyBlue(this, "New");
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInBodyType(this, "InBodyBand");
                NemoPreferManager.setInLabType(this, "");
                message = (getString(R.string.settingsEquipmentSkipInBodyBand));
                tvMainMent.setText(getString(R.string.connectedInBodyBand));
                break;
            case 5:
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInLabType(this, "InLab3");
                message = (getString(R.string.settingsEquipmentSkipInLab));
                tvMainMent.setText(getString(R.string.connectedInLab));
                break;

        }
        // Runs for every code before the dialog, matching the order used on the success paths in
        // callMessage.
        SetRetry("");

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (bIsAdd) {
                    Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                    i.putExtra("fromSetup", m_bFromSetup);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a step-2 instance already in the task and
                    // removes the screens above it, instead of stacking a second copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(i);
                }

                finish();
            }
        });
        alert.show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Every exit path in this class ends here, so the closing animation always plays.
     * overridePendingTransition has to come right after super.finish() to affect this transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Receives status text from the pairing code and uses it both as display text and as a
     * command. Matching is by equality with getString results, so the sender must pass exactly the
     * same localized resource string. For codes 0, 2, 4 and 5, unmatched text is only displayed.
     * For code 3, the final else turns any unmatched text into a retry state.
     */
    @Override
    public void callMessage(String message){

        // The literal "return" is a control word, not display text. It closes the screen before
        // tvMainMent is touched, for every equip code.
        if ("return".equals(message)) {
            finish();
            return;
        }

        // The text is shown before dispatch, so even messages that no branch recognises reach the
        // user.
        tvMainMent.setText(message);
        switch(m_nEquip){
            case 3:
                // Each code-3 failure text paints the message in inbody_red. When APP.BODYKEY_SEA
                // equals Flag.APP_2, a second setTextColor overrides that with the point colour.
                // The hidden button then reappears labelled retry, and the next tap goes back
                // through onClick to the weight screen.
                if(getString(jalveno.challenge.R.string.connect_fail2inbodyband).equals(message)){
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if(APP.BODYKEY_SEA == Flag.APP_2){
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else if(getString(jalveno.challenge.R.string.connect_fail3inbodyband).equals(message)){
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if(APP.BODYKEY_SEA == Flag.APP_2){
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else if (getString(R.string.connectedInBodyBand).equals(message)) {
                    NemoPreferManager.setInBodyType(this, "InBodyBand");
                    NemoPreferManager.setInLabType(this, "");
                    NemoPreferManager.setUseInBodyBlue(this, "New");
                    NemoPreferManager.setUseInLab(this, "New");

                    //이 때 디폴트 목표값 인바디 밴드에 채션 권장 10,000 으로 저장함. ==> 사용여부 값도 true 로 저장함.
                    NemoPreferManager.setUseInBodyBandGoal(this,"true");
                    NemoPreferManager.setInBodyBandGoal(this,"10000");

                    SetRetry("");
                    sendDeviceSN();

                }
                else if (getString(R.string.pairing_fail).equals(message)) {//페어링 혹은 BLE 를 사용하는 InBody기기 전용의 재시도버튼을 넣어주자.
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if(APP.BODYKEY_SEA == Flag.APP_2){
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else{
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            // Dial failures only relabel the button to retry_dial and keep the text colour.
            // Because that label is not the setup label, the next tap goes straight to
            // pairingWithInBodyDial.
            case 0:
                if(getString(jalveno.challenge.R.string.connect_fail2).equals(message)){
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(R.string.retry_dial));
                }
                else if(getString(jalveno.challenge.R.string.connect_fail3).equals(message)){
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(R.string.retry_dial));
                }
                else if (getString(jalveno.challenge.R.string.connectedInBody).equals(message)) {
                    settingInbodyDial();
                }
                else if (getString(R.string.pairing_fail).equals(message)) {//페어링 혹은 BLE 를 사용하는 InBody기기 전용의 재시도버튼을 넣어주자.
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(R.string.retry_dial));
                }
                else if (getString(jalveno.bodykey.R.string.need_bp).equals(message)) {
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(R.string.retry_dial));
                }
                break;
            case 2:
                if (getString(jalveno.bodykey.R.string.connect_fail2inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (APP.BODYKEY_SEA == Flag.APP_2) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else if (getString(jalveno.bodykey.R.string.connect_fail3inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (APP.BODYKEY_SEA == Flag.APP_2) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else if (getString(R.string.connectedInLab).equals(message)) {
                    NemoPreferManager.setUseInLab(this, "New");
                    NemoPreferManager.setInLabType(this, "InLab");

                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(getString(R.string.connectedInLab));

                    SetRetry("");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (bIsAdd) {
                                        Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                                        i.putExtra("fromSetup", m_bFromSetup);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(i);
                                    }
                                    finish();
                                }
                            });
                    alert.show();
                    CommonFc.SetAlert(alert);

                }
                else if(getString(jalveno.assesment.R.string.connect_failinlab).equals(message)){
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if(APP.BODYKEY_SEA == Flag.APP_2){
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            // Same flow as code 2, with two differences: the fail2 text also raises a notice alert
            // through CommonFc.noticeAlert, and the success dialog is shown inside a try.
            case 4:
                if (getString(jalveno.bodykey.R.string.connect_fail2inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (APP.BODYKEY_SEA == Flag.APP_2) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                    CommonFc.noticeAlert(this, getString(R.string.connect_fail2inlabAlert));
                }
                else if (getString(jalveno.bodykey.R.string.connect_fail3inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (APP.BODYKEY_SEA == Flag.APP_2) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else if (getString(R.string.connectedInLab).equals(message)) {
                    NemoPreferManager.setUseInLab(this, "New");
                    NemoPreferManager.setInLabType(this, "InLab2");

                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(getString(R.string.connectedInLab));

                    SetRetry("");

                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (bIsAdd) {
                                        Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                                        i.putExtra("fromSetup", m_bFromSetup);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(i);
                                    }
                                    finish();
                                }
                            });
                    try {
                        alert.show();
                        CommonFc.SetAlert(alert);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bIsAdd) {
                            Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                            i.putExtra("fromSetup", m_bFromSetup);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(i);
                        }
                        if (alert != null) {
                            alert.dismiss();
                        }
                        finish();
                    }

                }
                else if(getString(jalveno.assesment.R.string.connect_failinlab).equals(message)){
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if(APP.BODYKEY_SEA == Flag.APP_2){
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            // Mirrors code 4 in every branch. The only difference is the lab type stored on
            // success, "InLab3".
            case 5:
                if (getString(jalveno.bodykey.R.string.connect_fail2inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (APP.BODYKEY_SEA == Flag.APP_2) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                    CommonFc.noticeAlert(this, getString(R.string.connect_fail2inlabAlert));
                }
                else if (getString(jalveno.bodykey.R.string.connect_fail3inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (APP.BODYKEY_SEA == Flag.APP_2) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                else if (getString(R.string.connectedInLab).equals(message)) {
                    NemoPreferManager.setUseInLab(this, "New");
                    NemoPreferManager.setInLabType(this, "InLab3");

                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setMessage(getString(R.string.connectedInLab));

                    SetRetry("");

                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (bIsAdd) {
                                        Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                                        i.putExtra("fromSetup", m_bFromSetup);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(i);
                                    }
                                    finish();
                                }
                            });
                    try {
                        alert.show();
                        CommonFc.SetAlert(alert);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bIsAdd) {
                            Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                            i.putExtra("fromSetup", m_bFromSetup);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(i);
                        }
                        if (alert != null) {
                            alert.dismiss();
                        }
                        finish();
                    }

                }
                else if(getString(jalveno.assesment.R.string.connect_failinlab).equals(message)){
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if(APP.BODYKEY_SEA == Flag.APP_2){
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(View.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Called only when the weight screen returns RESULT_OK. It clears the lab type, hides the
     * button, shows the pairing text in black and copies mDeviceName into DEVICE_NAME. It then
     * branches on the current button label. Code 3 starts with the connect label and failures
     * relabel it retry, so the sendMessageForBand branch runs unless one of those strings has the
     * same text as settingsEquipmentSetup.
     */
    private void SetupBand() {

        CommonFc.log("==================================================");
        CommonFc.log("setup band");
        CommonFc.log("==================================================");

        final AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        NemoPreferManager.setInLabType(mActivity, "");
        if (btnNextStep.getText().toString().equals(getString(R.string.settingsEquipmentSetup))) {
            btnNextStep.setVisibility(View.INVISIBLE);
            tvMainMent.setText(getString(R.string.pairingmsgMainMentInBodyBand));
            tvMainMent.setTextColor(res.getColor(R.color.black));
            // DEVICE_NAME, newInLab and SubName are assigned before the send call, so that call
            // runs with this device's values.
            DEVICE_NAME = mDeviceName;
            newInLab = true;
            SubName = "InBodyBand";
            sendMessage(DEVICE_NAME, "y");
        }
        else {//connect
            btnNextStep.setVisibility(View.INVISIBLE);
            tvMainMent.setText(getString(R.string.pairingmsgMainMentInBodyBand));
            tvMainMent.setTextColor(res.getColor(R.color.black));
            DEVICE_NAME = mDeviceName;
            sendMessageForBand(DEVICE_NAME, "y");
        }

    }

    /**
     * Plain one-button message dialog, registered through CommonFc.SetAlert like the other dialogs
     * in this class.
     */
    private void ShowMsgDialog(String strMsg) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(strMsg);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.show();
        CommonFc.SetAlert(alert);
    }


    /**
     * clearAppCache(null) runs first on every click. btnBackHome just finishes. For the next
     * button, codes 0, 2, 4 and 5 check the button label. The setup label first shows a
     * non-cancelable power-on dialog and pairing starts only from its confirm button. Any other
     * label, such as connect or retry, starts pairing immediately. Code 3 opens the weight screen
     * instead, and code 1 has no case, so its button does nothing here.
     */
    @Override
    public void onClick(View view) {
        clearAppCache(null);

        final AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        AlertDialog a_msgdialog = null;

        int id = view.getId();
        if (id == com.bravimex.accl.bodykey2019.R.id.btnBackHome) {
            finish();
        } else if (id == com.bravimex.accl.bodykey2019.R.id.btnNextStep) {
            switch (m_nEquip) {
                case 2:
                    // Trace for code 2: the first tap sees the setup label from onCreate, so the
                    // power-on dialog appears. After a failure callMessage relabels the button
                    // retry, and later taps skip the dialog and call sendMessage directly.
                    if(btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))){
                        a_msgdialog = a_builder.setCancelable(false).setMessage(R.string.poweroninlab).setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        btnNextStep.setVisibility(View.INVISIBLE);
                                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                                        tvMainMent.setTextColor(res.getColor(R.color.black));
                                        DEVICE_NAME = "InLabActive";
                                        newInLab = false;
                                        SubName = "";
                                        sendMessage(DEVICE_NAME, "y");	//페어링 모드로 시작
                                    }
                                }).create();
                        a_msgdialog.show();
                        SetAlert(a_msgdialog);
                    }
                    else{
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InLabActive";
                        newInLab = false;
                        SubName = "";
                        sendMessage(DEVICE_NAME, "y");
                    }
                    break;
                case 4:
                    if(btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))){
                        a_msgdialog = a_builder.setCancelable(false).setMessage(R.string.poweroninlab).setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        btnNextStep.setVisibility(View.INVISIBLE);
                                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                                        tvMainMent.setTextColor(res.getColor(R.color.black));
                                        DEVICE_NAME = "InLabActive";
                                        newInLab = true;
                                        SubName = "InLab2";
                                        sendMessage(DEVICE_NAME, "y");	//페어링 모드로 시작
                                    }
                                }).create();
                        a_msgdialog.show();
                        SetAlert(a_msgdialog);
                    }
                    else{
                        // This retry path for code 4 sets only DEVICE_NAME. newInLab and SubName
                        // keep whatever values they already hold, normally those set by the dialog
                        // path on the first attempt. Code 5 below behaves the same.
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InLabActive";
                        sendMessage(DEVICE_NAME, "y");
                    }
                    break;
                case 5:
                    if(btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))){
                        a_msgdialog = a_builder.setCancelable(false).setMessage(R.string.poweroninlab).setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        btnNextStep.setVisibility(View.INVISIBLE);
                                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                                        tvMainMent.setTextColor(res.getColor(R.color.black));
                                        DEVICE_NAME = "InLabActive";
                                        newInLab = true;
                                        SubName = "InLab3";
                                        sendMessage(DEVICE_NAME, "y");	//페어링 모드로 시작
                                    }
                                }).create();
                        a_msgdialog.show();
                        SetAlert(a_msgdialog);
                    }
                    else{
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InLabActive";
                        sendMessage(DEVICE_NAME, "y");
                    }
                    break;
                // Code 0 starts with the connect label, so its first tap takes the else branch.
                // That branch launches the dial pairing activity rather than calling sendMessage.
                case 0:
                    if(btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))){
                        a_msgdialog = a_builder.setCancelable(false).setMessage(R.string.poweronInBody).setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        btnNextStep.setVisibility(View.INVISIBLE);
                                        tvMainMent.setText(getString(R.string.pairingmsgMainMent));
                                        tvMainMent.setTextColor(res.getColor(R.color.black));
                                        DEVICE_NAME = "InBodyH20";
                                        newInLab = false;
                                        SubName = "";
                                        sendMessage(DEVICE_NAME, "y");	//페어링 모드로 시작
                                    }
                                }).create();
                        a_msgdialog.show();
                        SetAlert(a_msgdialog);
                    }
                    else{
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsgMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InBodyH20";
                        newInLab = false;
                        SubName = "";
                        pairingWithInBodyDial();
                    }
                    break;
                case 3:
                        // For code 3 the weight is collected first. Pairing continues in
                        // onActivityResult only if GET_WEIGHT comes back with RESULT_OK.
                        Intent i = new Intent(this, SettingsEquipmentStep1WeightActivity.class);
                        i.putExtra("equip", 3);
                        startActivityForResult(i, GET_WEIGHT);
                    break;
            }
        }
    }


    /**
     * Routes results from the three request codes. A GET_WEIGHT result other than RESULT_OK ends
     * the attempt silently, and the button stays hidden only if SetupBand had already run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonFc.log("request code: " + requestCode);
        CommonFc.log("result code: " + resultCode);

        switch ( requestCode ) {
            case REQUEST_CONNECT_DEVICE:
                // A null data intent from the dial activity counts as success and goes through
                // settingInbodyDial.
                if(data == null){
                    settingInbodyDial();
                }
                else{
                    String msg = data.getStringExtra("resultMsg");
                    // An empty or missing resultMsg ends this screen with RESULT_OK for its
                    // caller. The literal "resultMsg" counts as success. Any other text goes to
                    // callMessage as a status string; for example, a pairing_fail text under code
                    // 0 shows the retry_dial button.
                    if(msg == null || msg.equals("")){
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                    else if(msg.equals("resultMsg")){
                        settingInbodyDial();
                    }
                    else{
                        callMessage(msg);
                    }
                }
                break;

            case GET_WEIGHT:
                // Back from the band weight screen with a weight: start band pairing.
                if (resultCode == Activity.RESULT_OK)
                    SetupBand();
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    // Then pairing with InBody Dial
                    pairingWithInBodyDial();

                } else {
                    // A refused Bluetooth request goes through onBackPressed, so it closes the
                    // screen only when fromSetup was true.
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Builds a request holding the stored UID and the sports serial from the DataCenter singleton;
     * a null or empty serial is sent as "Empty Serial". putOpt skips a null value, so a null UID
     * leaves the key out. A JSONException is printed, and the post still goes out with the keys
     * added so far.
     */
    private void sendDeviceSN() {
        JSONObject reqObj = new JSONObject();
        try {
            String uid = NemoPreferManager.getMyUID(getBaseContext());
            reqObj.putOpt("UID",uid);
            String sn = DataCenter.getInstance().getSportsSN();
            reqObj.putOpt("SN", (sn == null || sn.isEmpty()? "Empty Serial" : sn));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The handler is bound to the main looper, so the completion dialog it opens is created on
        // the UI thread. msg.obj must be an InbodyResponseCode, and on success its data a
        // StringBuilder, or the casts throw.
        InbodyMainUrl.SetDeviceSNPost(mContext,new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                String errorMsg = responseCode.getErrorMsg();
                if (responseCode.isSuccess()) {
                    StringBuilder r = (StringBuilder) responseCode.getData();
                    CommonFc.log("SetDeviceSNPost : responese = " + r.toString());
                    showDeviceSettingDone();
                } else {
                    CommonFc.log("SetDeviceSNPost: " + errorMsg);
                    // 에러 상황이더라도 완료 popup 처리함.
                    showDeviceSettingDone();
                }
            }
        }, reqObj);
    }

    /**
     * Final dialog for code 3. The confirm button may open step 2 (clearing the lab type again)
     * and, independently, tutorial step 3, so when both flags are true both screens are started.
     * It then dismisses and finishes.
     */
    private void showDeviceSettingDone() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(R.string.connectedInBodyBand));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (bIsAdd) {
                            NemoPreferManager.setInLabType(mActivity, "");
                            Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                            i.putExtra("fromSetup", m_bFromSetup);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(i);
                        }
                        if (bFromTutorial) {
                            Intent i = new Intent(mActivity, TutorialStep3.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(i);
                        }

                        alert.dismiss();
                        finish();
                    }
                });
        // If show throws, the catch repeats the step-2 hand-off and finishes, so the flow still
        // ends. The tutorial screen is not opened on this path.
        try {
            alert.show();
            CommonFc.SetAlert(alert);
        } catch (Exception e) {
            e.printStackTrace();
            if (bIsAdd) {
                NemoPreferManager.setInLabType(mActivity, "");
                Intent i = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                i.putExtra("fromSetup", m_bFromSetup);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
            }
            if (alert != null) {
                alert.dismiss();
            }
            finish();
        }
    }

    /**
     * Replaces every occurrence of two fixed spellings of the device name, one in Korean and one
     * in Latin letters, with replaceStr. String.replace is literal and case-sensitive, and a null
     * beforeStr throws.
     */
    private String replaceDeviceName(String beforeStr, String replaceStr){
        return beforeStr.replace("인바디밴드", replaceStr).replace("InBodyBAND", replaceStr);
    }

    /**
     * Launches ClsInBodyDial in pair mode with the user's age and empty request and connection
     * types. Its result returns under REQUEST_CONNECT_DEVICE. It is called from the code-0 click
     * path and after Bluetooth is enabled.
     */
    public void pairingWithInBodyDial(){

        Intent clsIntent = new Intent(this, ClsInBodyDial.class);

        clsIntent.putExtra("DeviceName", "InBodyH20");
        clsIntent.putExtra("IsPairMode", "y");
        clsIntent.putExtra("Age", NemoPreferManager.getMyAge(this));
        clsIntent.putExtra("RequestClass", "");
        clsIntent.putExtra("ConnectionType", "");

        startActivityForResult(clsIntent, REQUEST_CONNECT_DEVICE);

    }

    /**
     * Sets each m_settings field and then persists it under its key with putStringItem, in that
     * order. It then calls SetRetry("") and finishes with RESULT_OK. The AlertDialog built here is
     * not shown, so the caller learns of success only from the result code.
     */
    private void settingInbodyDial(){

        m_settings.UseInBodyBlue = "New";
        m_settings.putStringItem("USE_INBODY_BLUE", m_settings.UseInBodyBlue);

        m_settings.IsPairingComplete = "Y";		// 이 시점에서 Pairing Complete 값 셋팅
        m_settings.putStringItem("IS_PAIRING_COMPLITE", m_settings.IsPairingComplete);

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(jalveno.challenge.R.string.connectedInBody));

        SetRetry("");
        setResult(Activity.RESULT_OK, new Intent());
        finish();

    }

}
