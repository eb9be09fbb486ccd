/*
 * Runs the first screen of setting up one piece of measuring equipment, chosen by the integer
 * extra "equip" (0 to 5). That code picks the title, text, image and button label in onCreate, and
 * it also picks the branches in onClick, callMessage and the skip handler. Tapping the next-step
 * button starts a pairing request through the inherited sendMessage or sendMessageForBand calls.
 * For most codes this follows a power-on prompt; for code 3 it follows a weight screen that must
 * return RESULT_OK. Progress comes back as text through callMessage: failure texts turn on a retry
 * button, and success texts write the device choice to NemoPreferManager. Success or skip ends in
 * a confirm dialog that finishes this screen and, when the "add" extra is true, opens
 * SettingsEquipmentStep2Activity; code 3 first posts the device serial number.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.R;
import jalveno.base.bluetooth.common.Common;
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
 * The next-step and back-home buttons are handled in the single onClick below, which dispatches on
 * the view id. The skip text gets its own listener in onCreate.
 */
public class SettingsEquipmentStep1Activity extends SettingsBaseActivity implements View.OnClickListener {
    /**
     * Keeps a reference to this activity so the anonymous dialog listeners can start the next
     * screen from it.
     */
    private Activity mActivity;

    /**
     * Request code for the weight screen started for code 3. onActivityResult matches it and then
     * continues with SetupBand.
     */
    private final int GET_WEIGHT = 1001;

    private Button btnNextStep;
    private ImageView imgEquip;
    private TextView tvMainMent;
    private TextView tvTitle;
    private TextView tvSkip;
    private Resources res;

    /**
     * Read from the "fromSetup" extra, defaulting to true. It decides whether back is allowed and
     * is passed on to SettingsEquipmentStep2Activity.
     */
    private boolean m_bFromSetup = true;
    /**
     * Read from the "BFROMTUTORIAL" extra. Only showDeviceSettingDone uses it, to open
     * TutorialStep3 after band setup.
     */
    private boolean bFromTutorial = false;

    /**
     * Read from the "add" extra. When true, a finished or skipped setup opens
     * SettingsEquipmentStep2Activity before this screen closes.
     */
    private boolean bIsAdd = false;
    /**
     * Equipment code from the "equip" extra. Every switch in this class branches on it, and codes
     * without a case fall through those switches without effect.
     */
    private int m_nEquip = 0;

    /**
     * Name passed to the SDK calls and the pairing request for code 3.
     */
    private String mDeviceName = "InBodyBand";

    /**
     * Reads the extras, prepares the SDK device name, fills the layout for the chosen code and may
     * show a first-time notice. The steps run in this order so the views exist before they are
     * filled and the fields are set before any click can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        Intent intent = this.getIntent();
        // A missing extra gives 0, so the screen then behaves as code 0, with the "InBodyH20" name
        // and its texts.
        m_nEquip = intent.getIntExtra("equip", 0);
        CommonFc.log("device name code: " + m_nEquip);
        // Only codes 3 and 0 call the SDK here. Each registers its device name and then calls the
        // unpair routine on the device looked up for that same name. The other codes make no SDK
        // call in onCreate.
        if (m_nEquip == 3) {
            SDK_SetDeviceName(mDeviceName);
            SDK_unpairDevice(Common.GetDevice(mDeviceName));
        } else if (m_nEquip == 0) {
            SDK_SetDeviceName("InBodyH20");
            SDK_unpairDevice(Common.GetDevice("InBodyH20"));
        }
        bIsAdd = intent.getBooleanExtra("add", false);
        m_bFromSetup = intent.getBooleanExtra("fromSetup", true);
        bFromTutorial = intent.getBooleanExtra("BFROMTUTORIAL", false);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(com.bravimex.accl.bodykey2019.R.layout.settings_equipment_step1_activity);

        setTitle();

        res = getResources();
        mActivity = this;

        tvTitle = (TextView) findViewById(jalveno.assesment.R.id.tvTitle);
        // The second lookup overwrites the first, so the common header title view is the one the
        // switch below writes to.
        tvTitle = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tvMainMent = (TextView) findViewById(jalveno.bodykey.R.id.tvMainMent);
        btnNextStep = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btnNextStep);
        imgEquip = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.imgEquip);
        tvSkip = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvSkip);

        // The skip link stores the device choice without pairing and confirms it in a dialog (see
        // setSkipSettingEquip).
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSkipSettingEquip();
            }
        });

        // Each code sets its own texts and image. Code 1 gets a different button label and hides
        // the skip link. Codes 2, 4 and 5 share the InLab main text and differ only in title and
        // image. Any other code keeps the layout defaults.
        switch (m_nEquip) {
            case 0:
                tvTitle.setText(getString(R.string.settingsEquipmentInBodyDialBlueTooth));
                tvMainMent.setText(getString(R.string.settingsEquipmentMentInBodyDialBlueTooth));
                btnNextStep.setText(getString(R.string.settingsEquipmentSetup));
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
        // The notice depends on the stored type and two extras. For example, a stored type of
        // "InBodyBand" with InLabSettingFirst true takes the first branch and shows the
        // NotYetInBody text. An empty stored type with only InLabSettingFirst true reaches the
        // third branch and shows NotYetInLab.
        String strInBodyType = NemoPreferManager.getInBodyType(this);
        if (!strInBodyType.isEmpty() && (intent.getBooleanExtra("InBodySettingFirst", false) || intent.getBooleanExtra("InLabSettingFirst", false))) {

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.settingsEquipmentNotYetInBody));
            // The listener is empty. Tapping confirm only triggers the dialog's standard
            // dismissal, and the screen stays open.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog.show();
            CommonFc.SetAlert(dialog);
        } else if (intent.getBooleanExtra("InBodySettingFirst", false)) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.settingsEquipmentNotYetInBody));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog.show();
            CommonFc.SetAlert(dialog);
        } else if (intent.getBooleanExtra("InLabSettingFirst", false)) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.settingsEquipmentNotYetInLab));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog.show();
            CommonFc.SetAlert(dialog);
        }

        // Any exception from the tracking call is caught and logged, so tracking cannot stop the
        // screen from opening.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    /**
     * Back only closes the screen when it was opened with fromSetup true. Otherwise the press is
     * consumed and nothing happens, so the screen can then be left only through its own buttons
     * and dialogs.
     */
    @Override
    public void onBackPressed() {
        if (m_bFromSetup) {
            super.onBackPressed();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Marks the selected equipment as set up without pairing.
     */
    private void setSkipSettingEquip() {
        // The stored values match what the success branches of callMessage write for the same
        // code. Afterwards a confirm dialog closes the screen the same way a successful pairing
        // does.
        String message = "";
        // Code 1 has no case, so its message would stay empty, but onCreate hides the skip link
        // for that code.
        switch (m_nEquip) {
            case 0:
                NemoPreferManager.setUseInBodyBlue(this, "New");
                message = getString(R.string.settingsEquipmentSkipInBody);
                tvMainMent.setText(getString(jalveno.challenge.R.string.connectedInBody));
                break;
            case 2:
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInLabType(this, "InLab");
                message = getString(R.string.settingsEquipmentSkipInLab);
                tvMainMent.setText(getString(R.string.connectedInLab));
                break;
            // Band setup marks both flags as "New", sets the InBody type to "InBodyBand" and
            // clears the InLab type, the same as the band success branch in callMessage. The step
            // goal is not set on this path.
            case 3:
                NemoPreferManager.setUseInBodyBlue(this, "New");
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInBodyType(this, "InBodyBand");
                NemoPreferManager.setInLabType(this, "");
                message = getString(R.string.settingsEquipmentSkipInBodyBand);
                tvMainMent.setText(getString(R.string.connectedInBodyBand));
                break;
            case 4:
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInLabType(this, "InLab2");
                message = getString(R.string.settingsEquipmentSkipInLab);
                tvMainMent.setText(getString(R.string.connectedInLab));
                break;
            case 5:
                NemoPreferManager.setUseInLab(this, "New");
                NemoPreferManager.setInLabType(this, "InLab3");
                message = getString(R.string.settingsEquipmentSkipInLab);
                tvMainMent.setText(getString(R.string.connectedInLab));
                break;
        }
        // Retry state is cleared before the dialog, just as every success branch in callMessage
        // does.
        SetRetry("");
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continues to step 2 only in the add flow. The flag to clear the top of the stack
                // is added to that intent.
                if (bIsAdd) {
                    Intent intent = new Intent(
                            mActivity,
                            SettingsEquipmentStep2Activity.class);
                    intent.putExtra("fromSetup", m_bFromSetup);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                }
                // The screen closes whichever way the add flag is set.
                finish();
            }
        });
        dialog.show();
        CommonFc.SetAlert(dialog);
    }

    /**
     * Plays the end animations for every way this screen closes, including the dialog and result
     * paths.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Handles status text for the running pairing. The text is matched against localized string
     * resources, so a branch is taken only when the message equals that resource in the current
     * locale. For every code, a match on a failure text colours the text and shows a retry button,
     * and a match on a success text writes preferences and leads to the confirm flow.
     */
    @Override
    public void callMessage(String message) {
        // The special message "return" closes the screen before any text is shown. The
        // constant-first comparison also accepts a null message.
        if ("return".equals(message)) {
            finish();
            return;
        }

        // The text is shown before matching, so messages that match nothing are still displayed.
        tvMainMent.setText(message);
        switch (m_nEquip) {
            case 0:
                // For code 0, message.equals is called on the message itself, so this branch needs
                // a non-null message.
                if (message.equals(getString(jalveno.challenge.R.string.connect_fail2))) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    // Red is set first and then replaced by the point colour when the app flag is
                    // BODYKEY_SEA.
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    // Changing the label to retry means the next onClick no longer matches the
                    // Setup label. That click takes the direct branch and skips the power-on
                    // prompt.
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (message.equals(getString(jalveno.challenge.R.string.connect_fail3))) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (message.equals(getString(jalveno.challenge.R.string.connectedInBody))) {
                    // The preference is written before the dialog appears, so the choice is kept
                    // even if the screen is closed without confirming.
                    NemoPreferManager.setUseInBodyBlue(this, "New");
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(getString(jalveno.challenge.R.string.connectedInBody));
                    SetRetry("");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (bIsAdd) {
                                        Intent intent = new Intent(
                                                mActivity,
                                                SettingsEquipmentStep2Activity.class);
                                        intent.putExtra("fromSetup", m_bFromSetup);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(intent);
                                    }
                                    finish();
                                }
                            });

                    dialog.show();
                    CommonFc.SetAlert(dialog);
                }
                break;
            case 2:
                // From code 2 on, the resource text is the receiver of equals, so a message that
                // matches nothing simply falls through.
                if (getString(jalveno.bodykey.R.string.connect_fail2inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (getString(jalveno.bodykey.R.string.connect_fail3inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (getString(R.string.connectedInLab).equals(message)) {
                    NemoPreferManager.setUseInLab(this, "New");
                    // Code 2 stores the InLab type "InLab". Codes 4 and 5 store "InLab2" and
                    // "InLab3" in their own branches.
                    NemoPreferManager.setInLabType(this, "InLab");
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(getString(R.string.connectedInLab));
                    SetRetry("");
                    dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (bIsAdd) {
                                        Intent intent = new Intent(
                                                mActivity,
                                                SettingsEquipmentStep2Activity.class);
                                        intent.putExtra("fromSetup",
                                                m_bFromSetup);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(intent);
                                    }
                                    finish();
                                }
                            });
                    dialog.show();

                    CommonFc.SetAlert(dialog);
                } else if (getString(jalveno.assesment.R.string.connect_failinlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            case 3:
                // Band failures cover the two connect texts and the pairing_fail text further
                // down. All of them colour the text and offer retry.
                if (getString(jalveno.challenge.R.string.connect_fail2inbodyband).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (getString(jalveno.challenge.R.string.connect_fail3inbodyband).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (getString(R.string.connectedInBodyBand).equals(message)) {
                    // After band success the type and flag preferences are written first, then the
                    // step goal as the comment says, and then the serial number is posted. The
                    // confirm dialog appears only from the post's callback.
                    NemoPreferManager.setInBodyType(this, "InBodyBand");
                    NemoPreferManager.setInLabType(this, "");
                    NemoPreferManager.setUseInBodyBlue(this, "New");
                    NemoPreferManager.setUseInLab(this, "New");
                    // InBodyBand 연동 후 10000 Goal 처리.
                    NemoPreferManager.setUseInBodyBandGoal(this, "true");
                    NemoPreferManager.setInBodyBandGoal(this, "10000");
                    SetRetry("");
                    sendDeviceSN();
                } else if (getString(R.string.pairing_fail).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else {
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            case 4:
                if (getString(jalveno.bodykey.R.string.connect_fail2inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                    // For codes 4 and 5 the first connect failure also shows a separate notice
                    // alert in addition to the retry button.
                    CommonFc.noticeAlert(this, getString(R.string.connect_fail2inlabAlert));
                } else if (getString(jalveno.bodykey.R.string.connect_fail3inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (getString(R.string.connectedInLab).equals(message)) {
                    NemoPreferManager.setUseInLab(this, "New");
                    NemoPreferManager.setInLabType(this, "InLab2");
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(getString(R.string.connectedInLab));
                    SetRetry("");
                    dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (bIsAdd) {
                                        Intent intent = new Intent(
                                                mActivity,
                                                SettingsEquipmentStep2Activity.class);
                                        intent.putExtra(
                                                "fromSetup",
                                                m_bFromSetup);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(intent);
                                    }
                                    finish();
                                }
                            });
                    // If showing the dialog throws, the catch does the same navigation the confirm
                    // button would, then closes the screen and returns.
                    try {
                        dialog.show();
                        CommonFc.SetAlert(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bIsAdd) {
                            Intent intent = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                            intent.putExtra("fromSetup", m_bFromSetup);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(intent);
                        }
                        if (dialog != null)
                            dialog.dismiss();
                        finish();
                        return;
                    }
                } else if (getString(jalveno.assesment.R.string.connect_failinlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
            case 5:
                if (getString(jalveno.bodykey.R.string.connect_fail2inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                    CommonFc.noticeAlert(this, getString(R.string.connect_fail2inlabAlert));
                } else if (getString(jalveno.bodykey.R.string.connect_fail3inlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                } else if (getString(R.string.connectedInLab).equals(message)) {
                    NemoPreferManager.setUseInLab(this, "New");
                    NemoPreferManager.setInLabType(this, "InLab3");
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(getString(R.string.connectedInLab));
                    SetRetry("");
                    dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (bIsAdd) {
                                        Intent intent = new Intent(
                                                mActivity,
                                                SettingsEquipmentStep2Activity.class);
                                        intent.putExtra(
                                                "fromSetup",
                                                m_bFromSetup);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mActivity.startActivity(intent);
                                    }
                                    finish();
                                }
                            });

                    try {
                        dialog.show();
                        CommonFc.SetAlert(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (bIsAdd) {
                            Intent intent = new Intent(mActivity, SettingsEquipmentStep2Activity.class);
                            intent.putExtra("fromSetup", m_bFromSetup);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(intent);
                        }
                        if (dialog != null)
                            dialog.dismiss();
                        finish();
                        return;
                    }
                } else if (getString(jalveno.assesment.R.string.connect_failinlab).equals(message)) {
                    tvMainMent.setTextColor(res.getColor(R.color.inbody_red));
                    if (Flag.APP_2 == APP.BODYKEY_SEA) {
                        tvMainMent.setTextColor(res.getColor(R.color.bodykey_text_point));
                    }
                    btnNextStep.setVisibility(Button.VISIBLE);
                    btnNextStep.setText(getString(jalveno.bodykey.R.string.retry));
                }
                break;
        }
    }

    /**
     * Continues band setup after the weight screen returns RESULT_OK. It hides the button, shows
     * the pairing text in black and starts the request for mDeviceName.
     */
    private void SetupBand() {
        CommonFc.log("==================================================");
        CommonFc.log("setup band");
        CommonFc.log("==================================================");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The InLab type is cleared before pairing begins, whichever branch follows.
        NemoPreferManager.setInLabType(mActivity, "");
        // The branch depends on the current button label. The Setup label takes the sendMessage
        // route with newInLab true and SubName "InBandBand"'s value "InBodyBand". Any other label,
        // such as Connect or retry, uses sendMessageForBand.
        if (btnNextStep.getText().toString().equals(getString(R.string.settingsEquipmentSetup))) {
            btnNextStep.setVisibility(View.INVISIBLE);
            tvMainMent.setText(getString(R.string.pairingmsgMainMentInBodyBand));
            tvMainMent.setTextColor(res.getColor(R.color.black));
            DEVICE_NAME = mDeviceName;
            newInLab = true;
            // SubName is written through the BodykeyBaseActivity class name, so it is a static
            // field shared across activities.
            BodykeyBaseActivity.SubName = "InBodyBand";
            sendMessage(DEVICE_NAME, "y");
        } else {
            btnNextStep.setVisibility(View.INVISIBLE);
            tvMainMent.setText(getString(R.string.pairingmsgMainMentInBodyBand));
            tvMainMent.setTextColor(res.getColor(R.color.black));
            DEVICE_NAME = mDeviceName;
            sendMessageForBand(DEVICE_NAME, "y");
        }

    }

    /**
     * Mensaje
     */
    private void ShowMsgDialog(String msg) {
        // Simple notice whose confirm button only dismisses it through the dialog's default
        // behaviour.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
        CommonFc.SetAlert(dialog);
    }

    /**
     * Handles the back-home and next-step buttons. For next-step, the equipment code and the
     * current button label decide whether a power-on prompt appears first, whether a weight screen
     * opens, or whether pairing starts at once.
     */
    @Override
    public void onClick(View v) {
        // The app cache is cleared on every click, before the view id is checked.
        clearAppCache(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Intent intent;
        int viewId = v.getId();
        // Back-home only closes the screen, so no preferences are written.
        if (viewId == com.bravimex.accl.bodykey2019.R.id.btnBackHome) {
            finish();
        } else if (viewId == com.bravimex.accl.bodykey2019.R.id.btnNextStep) {
            // Code 1 has no case here, so next-step does nothing for that code.
            switch (m_nEquip) {
                case 0:
                    // While the button still shows the Setup label (the first attempt), a
                    // non-cancelable power-on prompt comes first. Once callMessage has changed the
                    // label to retry, the else branch pairs at once.
                    if (btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))) {
                        AlertDialog dialog = builder
                                .setCancelable(false)
                                .setMessage(R.string.poweronInBody)
                                .setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                btnNextStep
                                                        .setVisibility(View.INVISIBLE);
                                                tvMainMent
                                                        .setText(getString(R.string.pairingmsgMainMent));
                                                tvMainMent
                                                        .setTextColor(res
                                                                .getColor(R.color.black));
                                                // The inherited DEVICE_NAME, newInLab and SubName
                                                // are set before the request, so a leftover SubName
                                                // from an earlier band or InLab setup is cleared.
                                                DEVICE_NAME = "InBodyH20";
                                                newInLab = false;
                                                SubName = "";
                                                sendMessage("InBodyH20", "y");
                                            }
                                        }).create();
                        dialog.show();
                        SetAlert(dialog);
                    } else {
                        // Retry path. It sets the same inherited state as the prompt path, so both
                        // start the same request.
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsgMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InBodyH20";
                        newInLab = false;
                        SubName = "";
                        sendMessage("InBodyH20", "y");
                    }
                    break;
                // Code 2 uses the InLab power-on text and the "InLabActive" name with newInLab
                // false and an empty SubName.
                case 2:
                    if (btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))) {
                        AlertDialog dialog = builder
                                .setCancelable(false)
                                .setMessage(R.string.poweroninlab)
                                .setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                btnNextStep
                                                        .setVisibility(View.INVISIBLE);
                                                tvMainMent
                                                        .setText(getString(R.string.pairingmsginlabMainMent));
                                                tvMainMent
                                                        .setTextColor(res
                                                                .getColor(R.color.black));
                                                DEVICE_NAME = "InLabActive";
                                                newInLab = false;
                                                SubName = "";
                                                sendMessage("InLabActive", "y");
                                            }
                                        }).create();
                        dialog.show();
                        SetAlert(dialog);
                    } else {
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InLabActive";
                        newInLab = false;
                        SubName = "";
                        sendMessage("InLabActive", "y");
                    }
                    break;
                case 3:
                    // Ask for the weight first; pairing continues in onActivityResult
                    intent = new Intent(SettingsEquipmentStep1Activity.this, SettingsEquipmentStep1WeightActivity.class);
                    intent.putExtra("equip", 3);
                    startActivityForResult(intent, GET_WEIGHT);
                    break;

                // Code 4 uses the same device name as code 2 but sets newInLab true and SubName
                // "InLab2". Code 5 below uses "InLab3".
                case 4:
                    if (btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))) {
                        AlertDialog dialog = builder
                                .setCancelable(false)
                                .setMessage(R.string.poweroninlab)
                                .setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                btnNextStep.setVisibility(View.INVISIBLE);
                                                tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                                                tvMainMent.setTextColor(res
                                                        .getColor(R.color.black));
                                                DEVICE_NAME = "InLabActive";
                                                newInLab = true;

                                                BodykeyBaseActivity.SubName = "InLab2";
                                                sendMessage("InLabActive", "y");
                                            }
                                        }).create();
                        dialog.show();
                        SetAlert(dialog);
                    } else {
                        // This retry branch sets only DEVICE_NAME. newInLab and SubName keep the
                        // values left by the earlier prompt path, or by any other screen that
                        // changed the static SubName.
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InLabActive";
                        sendMessage("InLabActive", "y");
                    }
                    break;
                case 5:
                    if (btnNextStep.getText().equals(getString(R.string.settingsEquipmentSetup))) {
                        AlertDialog dialog = builder
                                .setCancelable(false)
                                .setMessage(R.string.poweroninlab)
                                .setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                btnNextStep.setVisibility(View.INVISIBLE);
                                                tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                                                tvMainMent.setTextColor(res
                                                        .getColor(R.color.black));
                                                DEVICE_NAME = "InLabActive";
                                                newInLab = true;

                                                BodykeyBaseActivity.SubName = "InLab3";
                                                sendMessage("InLabActive", "y");
                                            }
                                        }).create();
                        dialog.show();
                        SetAlert(dialog);
                    } else {
                        btnNextStep.setVisibility(View.INVISIBLE);
                        tvMainMent.setText(getString(R.string.pairingmsginlabMainMent));
                        tvMainMent.setTextColor(res.getColor(R.color.black));
                        DEVICE_NAME = "InLabActive";
                        sendMessage("InLabActive", "y");
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonFc.log("request code: " + requestCode);
        CommonFc.log("result code: " + resultCode);
        // Any other result, such as leaving the weight screen with back, leaves this screen as it
        // was, and the user can tap next-step again.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case GET_WEIGHT:
                SetupBand();
                break;

            default:
                break;
        }
    }

    /**
     * Posts the user id and the band serial number read from DataCenter. Either server outcome
     * then leads to the band confirm dialog.
     */
    private void sendDeviceSN() {

        JSONObject data = new JSONObject();
        try {
            data.putOpt("UID", NemoPreferManager.getMyUID(getBaseContext()));
            String tmpSn = DataCenter.getInstance().getSportsSN();
            // A null or empty serial number is replaced with the text "Empty Serial", so the SN
            // field is always present.
            if (tmpSn == null || tmpSn.isEmpty()) {
                tmpSn = "Empty Serial";
            }
            data.putOpt("SN", tmpSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The handler runs on the main looper, so the callback can build and show the dialog
        // directly.
        InbodyMainUrl.SetDeviceSNPost(mContext, new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode rc = (InbodyResponseCode) msg.obj;

                String errMessage = rc.getErrorMsg();
                if (rc.isSuccess()) {
                    // On success the response data is cast to a StringBuilder and logged.
                    StringBuilder response = (StringBuilder) rc.getData();
                    CommonFc.log("SetDeviceSNPost : responese = " + response.toString());
                    showDeviceSettingDone();
                } else {
                    CommonFc.log("SetDeviceSNPost: " + errMessage);
                    // A failed post is only logged. The setup still completes, because the
                    // preferences were written before the post.
                    showDeviceSettingDone();
                }
            }
        }, data);
    }

    /**
     * Shows the band success message and decides where to go on confirm. If both the add and
     * tutorial flags are true, SettingsEquipmentStep2Activity and then TutorialStep3 are started
     * in that order before this screen closes.
     */
    private void showDeviceSettingDone() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                this).create();

        alertDialog.setMessage(getString(R.string.connectedInBodyBand));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent;
                        if (bIsAdd) {
                            // The InLab type is cleared again just before going to step 2.
                            NemoPreferManager.setInLabType(mActivity, "");
                            intent = new Intent(
                                    mActivity,
                                    SettingsEquipmentStep2Activity.class);
                            intent.putExtra("fromSetup",
                                    m_bFromSetup);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(intent);
                        }
                        if (bFromTutorial) {
                            intent = new Intent(mActivity, TutorialStep3.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActivity.startActivity(intent);
                        }
                        // The dialog is dismissed explicitly before finish so it does not stay
                        // attached to the closing activity.
                        alertDialog.dismiss();
                        finish();
                    }
                });
        // If showing the dialog throws, the catch runs the add-flow navigation and closes the
        // screen. The tutorial intent is not started on this path.
        try {
            alertDialog.show();
            CommonFc.SetAlert(alertDialog);
        } catch (Exception e) {
            e.printStackTrace();
            if (bIsAdd) {
                NemoPreferManager.setInLabType(mActivity, "");
                Intent intent = new Intent(
                        mActivity,
                        SettingsEquipmentStep2Activity.class);
                intent.putExtra("fromSetup",
                        m_bFromSetup);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
            }

            if (alertDialog != null)
                alertDialog.dismiss();
            finish();
        }
    }
}
