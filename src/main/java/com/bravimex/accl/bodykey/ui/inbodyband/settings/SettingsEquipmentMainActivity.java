/*
 * Lets the user pick which measuring device to pair, then sends them to the matching setup step,
 * or straight to the second step if a device is already stored. onCreate may first clear leftover
 * stored values, then binds the rows and registers a local broadcast receiver that closes this
 * screen when a later step succeeds. onResume calls setScreen on every return, which rereads
 * stored preferences and shared settings to decide which rows stay visible. Rows that need runtime
 * permissions check them first; onRequestPermissionsResult finishes the navigation once the
 * request codes match. Flags from the launching intent travel on to each step.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.R;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.PermissionUtil;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseSetTitle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsEquipmentMainActivity extends Activity {


    /**
     * Holds this activity so the anonymous listeners and permission callbacks can pass it to
     * PermissionUtil, ActivityCompat and dialog builders.
     */
    public	Activity mActivity;

    private RelativeLayout layoutNothing;
    private LinearLayout layoutInBodyWatch;
    private LinearLayout layoutInBodyBand;
    private LinearLayout layoutInBodyDialBluetooth;
    private RelativeLayout layoutInBodyDial;
    private RelativeLayout layoutInLab;
    private RelativeLayout layoutInLab2;
    private RelativeLayout layoutInLab3;
    private TextView tvExplain;
    private TextView tvDeleteDial;
    private ImageView ivArrowDial;


    /**
     * The three request codes are distinct so that onRequestPermissionsResult can tell which row
     * asked and resume the right navigation.
     */
    private final static int PERMISSION_REQUEST_CODE_DIAL = 17;

    private final static int PERMISSION_REQUEST_CODE_BAND = 18;

    private final static int PERMISSION_REQUEST_CODE_WATCH = 19;

    /**
     * True when the screen was opened to add a device; it adds FLAG_ACTIVITY_CLEAR_TOP to outgoing
     * intents and keeps setScreen from redirecting to step two.
     */
    public boolean bIsAdd = false;

    /**
     * Defaults to true and stays true unless the launching intent carries "add". When false, the
     * back button is ignored and the empty-choice row stays visible.
     */
    private boolean m_bFromSetup = true;

    private Context mContext;

    /**
     * These four snapshots are refilled from stored preferences by getPreferData at the start of
     * each setScreen, so they are only current after onResume.
     */
    private String m_strUseInBodyBlue = "";

    private String m_strUseInLab = "";

    private String m_strUseInBodyBand = "";

    private String m_strInBodyType = "";

    /**
     * Shared settings object; setScreen reads its UseInBodyBlue field for the status label, and
     * the delete dialog clears it.
     */
    protected InterfaceSettings m_settings;

    /**
     * A later setup step can broadcast "mBroadcastSettingSuccessed" through LocalBroadcastManager
     * to close this screen once pairing is done.
     */
    private final BroadcastReceiver mBroadcastSettingSuccessed = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SettingsEquipmentMainActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonFc.log(getClass());

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(com.bravimex.accl.bodykey2019.R.layout.settings_equipment_main_activity);

        NemoPreferManager.getUseInBodyBlue(this);
        String lab = NemoPreferManager.getUseInLab(this);
        String type = NemoPreferManager.getInBodyType(this);
        // A stored lab value with any type other than "InBodyWatch" clears the lab, Bluetooth and
        // type preferences together. For example, lab "A" with type "" clears all three, while lab
        // "A" with type "InBodyWatch" keeps them.
        if(!lab.isEmpty() && !"InBodyWatch".equals(type))
        {
            NemoPreferManager.setUseInBodyBlue(this,"");
            NemoPreferManager.setUseInLab(this,"");
            NemoPreferManager.setInBodyType(this,"");
        }
        // Both extras are read only when "add" is present, so an intent carrying just "fromSetup"
        // leaves the defaults (false, true) unchanged.
        if(getIntent().hasExtra("add"))
        {
            bIsAdd = getIntent().getBooleanExtra("add", false);
            m_bFromSetup = getIntent().getBooleanExtra("fromSetup", true);
        }


        // Must be set before any listener runs, because the dial listener and the delete dialog
        // both dereference m_settings.
        m_settings = InterfaceSettings.getInstance(this);

        mContext = this;

        mActivity = this;

        BaseSetTitle.setTitle(this);

        layoutInBodyDialBluetooth = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInBodyDialBluetooth);
        if("dial".equals("dial"))
        {
            layoutInBodyDialBluetooth.setVisibility(View.VISIBLE);
        }
        layoutInBodyDial = (RelativeLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInBodyDial);
        layoutInLab = (RelativeLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInLab);
        layoutInBodyBand = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInBodyBand);
        layoutInLab2 = (RelativeLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInLab2);
        layoutInLab3 = (RelativeLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInLab3);
        layoutNothing = (RelativeLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutNothing);
        layoutInBodyWatch = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.layoutInBodyWatch);
        tvExplain = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvExplain);
        tvDeleteDial = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvDeleteDial);
        ivArrowDial = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.ivArrowDial);

        layoutInBodyBand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // All five permissions must already be granted to go straight on. Otherwise all
                // five are requested together under the band code, and a later grant is finished
                // in onRequestPermissionsResult.
                if (PermissionUtil.checkPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.CALL_PHONE) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.RECEIVE_SMS) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_CONTACTS) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE))
                {
                    goSettingsEquipmentStep1Activity();
                }
                else {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE_BAND);
                }
            }
        });

        layoutInBodyWatch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Uses the same five-permission check as the band row, but under the watch request
                // code, and it leads to DeviceConnectActivity instead of step one.
                if (PermissionUtil.checkPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.CALL_PHONE) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.RECEIVE_SMS) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_CONTACTS) &&
                        PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE))
                {
                    goDeviceConnectActivity();
                }
                else {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE_WATCH);
                }
            }
        });
        layoutInBodyDialBluetooth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Once a dial address is stored in the shared settings, tapping this row does
                // nothing; the user must first remove it with the delete link.
                if(m_settings.UseInBodyBlue != null && !m_settings.UseInBodyBlue.isEmpty())
                    return;
                // The dial flow only needs fine location, unlike the band and watch rows.
                if (!PermissionUtil.checkPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    PermissionUtil.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_DIAL);
                }
                else
                {
                    goSettingsEquipmentStep1DialActivity();
                }
            }
        });

        // The empty-choice row is hidden whenever the screen came from setup or add mode. Opened
        // with "fromSetup" false and no "add", it stays visible.
        if(m_bFromSetup || bIsAdd)
        {
            layoutNothing.setVisibility(View.GONE);
        }

        // Asks for confirmation before forgetting the paired dial. Cancel does nothing, and any
        // exception while building the dialog is only printed, so no dialog appears.
        tvDeleteDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog alert = new AlertDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage(mActivity.getString(R.string.settingsEquipmentDeleteSetup).replace("#EQUIP#", "InBodyDial"))
                            .setNegativeButton(com.bravimex.accl.bodykey2019.R.string.alert_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(com.bravimex.accl.bodykey2019.R.string.alert_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Each cleared field is written to memory and persisted under
                                    // its key. Clearing UseInBodyBlue also makes setScreen show
                                    // the unpaired label on the next resume.
                                    m_settings.UseInBodyBlue = "";
                                    m_settings.putStringItem("USE_INBODY_BLUE", m_settings.UseInBodyBlue);

                                    m_settings.InBodyType = "";
                                    m_settings.putStringItem("INBODY_TYPE", m_settings.InBodyType);

                                    m_settings.IsPairingComplete = "";
                                    m_settings.putStringItem("IS_PAIRING_COMPLITE", m_settings.IsPairingComplete);

                                    // Puts the row back into the same unpaired state that
                                    // setScreen draws, so the screen is right without waiting for
                                    // onResume.
                                    tvExplain.setTextColor(Color.parseColor("#727272"));
                                    tvExplain.setText(getString(R.string.bodykey_china_additional_2));
                                    ivArrowDial.setVisibility(View.VISIBLE);
                                    tvDeleteDial.setVisibility(View.GONE);
                                }
                            })
                            .create();
                    alert.show();
                    CommonFc.SetAlert(alert);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Registered with the same context that onDestroy uses to unregister, so the receiver
        // lives exactly as long as the activity.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastSettingSuccessed, new IntentFilter("mBroadcastSettingSuccessed"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastSettingSuccessed);
    }

    /**
     * Passes no extras to the watch connect screen, only CLEAR_TOP in add mode; any failure to
     * start it is printed and the user stays here.
     */
    private void goDeviceConnectActivity()
    {
        try {
            Intent intent = new Intent(this, DeviceConnectActivity.class);
            if(bIsAdd)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "equip" value tells step one which row was chosen. Across this class it is 0 for the
     * dial Bluetooth row, 1 for the dial row, 2, 4 and 5 for the three lab rows, and 3 for the
     * band row.
     */
    private void goSettingsEquipmentStep1Activity() {
        try {
            Intent intent = new Intent(this, SettingsEquipmentStep1Activity.class);
            intent.putExtra("add", bIsAdd);
            intent.putExtra("equip", 3);
            intent.putExtra("fromSetup", m_bFromSetup);
            if(bIsAdd)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goSettingsEquipmentStep1DialActivity() {
        try {
            Intent intent = new Intent(this, SettingsEquipmentStep1DialActivity.class);
            intent.putExtra("add", bIsAdd);
            intent.putExtra("equip", 0);
            intent.putExtra("fromSetup", m_bFromSetup);
            if(bIsAdd)
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so returning from a step, or from the delete dialog's effects,
        // redraws the rows from fresh stored data.
        setScreen();
    }

    @Override
    public void onBackPressed() {
        // Outside the setup flow the back button is swallowed, so the user must leave by choosing
        // a row or the empty-choice row.
        if(!m_bFromSetup)
        {
            return;
        }
        super.onBackPressed();
    }

    private void getPreferData()
    {
        // NemoPreferManager is read here, while the status label in setScreen reads m_settings, so
        // the two can disagree if only one side is updated.
        m_strUseInBodyBlue = NemoPreferManager.getUseInBodyBlue(this);

        m_strUseInLab = NemoPreferManager.getUseInLab(this);

        m_strUseInBodyBand = NemoPreferManager.getUseInBodyBand(this);

        m_strInBodyType = NemoPreferManager.getInBodyType(this);
    }

    private void setScreen()
    {
        getPreferData();

        // Play(Dial) 숨기기
        layoutInBodyDial.setVisibility(View.GONE);
        // The band row is hidden on each resume, whatever is stored.
        layoutInBodyBand.setVisibility(View.GONE);

        // The status label, arrow and delete link depend only on the shared settings field: null
        // or empty shows the choose prompt and arrow, anything else shows the connected text and
        // delete link.
        if(m_settings.UseInBodyBlue == null || m_settings.UseInBodyBlue.isEmpty())
        {
            tvExplain.setTextColor(Color.parseColor("#727272"));
            tvExplain.setText(getString(R.string.bodykey_china_additional_2));
            ivArrowDial.setVisibility(View.VISIBLE);
            tvDeleteDial.setVisibility(View.GONE);
        }
        else
        {
            tvExplain.setTextColor(Color.parseColor("#8DC63F"));
            tvExplain.setText(getString(R.string.title_connected_to));
            ivArrowDial.setVisibility(View.GONE);
            tvDeleteDial.setVisibility(View.VISIBLE);
        }

        // The rest runs only when at least one of the Bluetooth, lab or type preferences is
        // non-empty. With all three empty, rows keep their layout state and nothing is tracked.
        if (!m_strUseInBodyBlue.isEmpty() || !m_strUseInLab.isEmpty() || !m_strInBodyType.isEmpty()) {
            boolean bIsTracking = false;
            // Outside add mode, a stored Bluetooth or lab value skips this screen and opens step
            // two with SINGLE_TOP. For example, Bluetooth "X", lab "" and bIsAdd false redirects,
            // while the same data with bIsAdd true only hides the empty-choice row.
            if(!bIsAdd && (!m_strUseInBodyBlue.isEmpty() || !m_strUseInLab.isEmpty()))
            {
                bIsTracking = true;
                try {
                    Intent intent = new Intent(this, SettingsEquipmentStep2Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("fromSetup", m_bFromSetup);
                    startActivity(intent);
                    // finish does not return from setScreen, so the visibility updates below still
                    // run on the closing activity; bIsTracking keeps the page-view event from
                    // firing for it.
                    finish();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(bIsAdd && (!m_strUseInBodyBlue.isEmpty() || !m_strUseInLab.isEmpty()))
            {
                layoutNothing.setVisibility(View.GONE);
            }

            // When both Bluetooth and lab are stored but the type is empty, only the dial
            // Bluetooth and first lab rows are hidden, leaving the other two lab rows as they
            // were.
            if (!m_strUseInBodyBlue.isEmpty() && !m_strUseInLab.isEmpty() && m_strInBodyType.isEmpty())
            {
                layoutInBodyDialBluetooth.setVisibility(View.GONE);
                layoutInLab.setVisibility(View.GONE);
            }
            else
            {
                if("dial".equals("dial"))
                {
                    if (!m_strUseInBodyBlue.isEmpty())
                    {
                        layoutInBodyDialBluetooth.setVisibility(View.GONE);
                    }
                    else
                    {
                        layoutInBodyDialBluetooth.setVisibility(View.VISIBLE);
                    }
                }
                // Any stored lab value hides all three lab rows, so only one lab device can be set
                // up from here.
                if (!m_strUseInLab.isEmpty())
                {
                    layoutInLab.setVisibility(View.GONE);
                    layoutInLab2.setVisibility(View.GONE);
                    layoutInLab3.setVisibility(View.GONE);
                }
            }

            // The page-view event is sent only when the screen stays open, which means add mode or
            // only a type is stored.
            if (!bIsTracking)
            {
                AppTracking.track(mContext, "设备页1", "页面浏览", "设置", "初始");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Routes taps by view id. Branches for rows that got listeners in onCreate are empty here, and
     * the other rows start step one with their own "equip" code and the same add and setup extras.
     */
    public void onClick(View view) {

        int iID = view.getId();

        if (iID == com.bravimex.accl.bodykey2019.R.id.layoutInBodyDialBluetooth) {
            // Handled by the click listener set in onCreate
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.layoutInBodyDial) {
            Intent intent = new Intent(this, SettingsEquipmentStep1Activity.class);
            intent.putExtra("add", bIsAdd);
            intent.putExtra("equip", 1);
            intent.putExtra("fromSetup", m_bFromSetup);
            if (bIsAdd) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.layoutInLab) {
            Intent intent = new Intent(this, SettingsEquipmentStep1Activity.class);
            intent.putExtra("add", bIsAdd);
            intent.putExtra("equip", 2);
            intent.putExtra("fromSetup", m_bFromSetup);
            if (bIsAdd) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.layoutInBodyBand) {
            // Handled by the click listener set in onCreate
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.layoutInLab2) {
            Intent intent = new Intent(this, SettingsEquipmentStep1Activity.class);
            intent.putExtra("add", bIsAdd);
            intent.putExtra("equip", 4);
            intent.putExtra("fromSetup", m_bFromSetup);
            if (bIsAdd) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.layoutInLab3) {
            Intent intent = new Intent(this, SettingsEquipmentStep1Activity.class);
            intent.putExtra("add", bIsAdd);
            intent.putExtra("equip", 5);
            intent.putExtra("fromSetup", m_bFromSetup);
            if (bIsAdd) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.layoutNothing) {
            // Choosing no device asks for confirmation, stores "Y" as the first-counsel flag and
            // closes the screen. The dialog has only a confirm button.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage(getString(R.string.settingsEquipmentComplete));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(com.bravimex.accl.bodykey2019.R.string.alert_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    NemoPreferManager.setFirstCounsel(mActivity,"Y");
                    SettingsEquipmentMainActivity.this.finish();
                }
            });
            dialog.show();
            CommonFc.SetAlert(dialog);
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.btnPurchasingInfo1) {
            // Each purchase button opens a fixed web address with ACTION_VIEW, so the system
            // browser or another matching app handles it; nothing is started when no app can take
            // the intent.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.ebay.com/itm/New-INBODY-DIAL-Personal-Body-Composition-Analyzer-Weight-Scale-Free-Express-/121481135632")));
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.btnPurchasingInfo2) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://store.vendor.example/buynow/139")));
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.btnPurchasingInfo3) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://store.vendor.example/buynow/132")));
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.btnPurchasingInfo4) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://store.vendor.example/buynow/379")));
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.btnPurchasingInfo5) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://store.vendor.example/buynow/381")));
        } else if (iID == com.bravimex.accl.bodykey2019.R.id.btnPurchasingInfo6) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://store.vendor.example/buynow/383")));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each code resumes the same navigation its row would have started if the permissions had
        // already been granted. A denial does nothing, so the user stays here and must tap again.
        if(requestCode == PERMISSION_REQUEST_CODE_DIAL)
        {
            PermissionUtil.checkPermissionResult(mActivity, permissions, grantResults, new PermissionUtil.OnPermissionListener() {
                @Override
                public void permissionGranted() {
                    goSettingsEquipmentStep1DialActivity();
                }

                @Override
                public void permissionDenied() {

                }
            });
        }
        else if(requestCode == PERMISSION_REQUEST_CODE_BAND)
        {
            // Matches the five-permission request made by the band row, and on grant opens step
            // one with equip code 3.
            PermissionUtil.checkPermissionResult(mActivity, permissions, grantResults, new PermissionUtil.OnPermissionListener() {
                @Override
                public void permissionGranted() {
                    goSettingsEquipmentStep1Activity();
                }

                @Override
                public void permissionDenied() {
                }
            });
        }
        else if(requestCode == PERMISSION_REQUEST_CODE_WATCH)
        {
            // Matches the watch row's request, and on grant opens the device connect screen with
            // CLEAR_TOP only in add mode.
            PermissionUtil.checkPermissionResult(mActivity, permissions, grantResults, new PermissionUtil.OnPermissionListener() {
                @Override
                public void permissionGranted() {
                    goDeviceConnectActivity();
                }

                @Override
                public void permissionDenied() {
                }
            });
        }
    }
}
