/*
 * Shows the devices registered in preferences (an InBody band or watch, a dial over Bluetooth and
 * an InLab entry), their connection state, two on/off toggles, and dialogs that delete each
 * registration. onCreate loads the stored preference strings and binds every view in initialize.
 * Each onResume calls setScreen, which re-reads those strings, redraws the rows and leaves for
 * SettingsEquipmentMainActivity when neither the Bluetooth nor the InLab value is set. Each delete
 * dialog clears the matching stored values, then either calls setScreen or redraws the dial row
 * itself. The fromSetup flag decides whether Back works and is passed on to every screen started
 * from here.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseSetTitle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.newland.Sdk;

public class SettingsEquipmentStep2Activity extends Activity implements View.OnClickListener {

	LinearLayout layoutInBodyBand, layoutInBodyDialBluetooth;
	RelativeLayout layoutInLab;
	/**
	 * Detail panel for the band row, opened and closed together with tvDelete and ivArrow in
	 * onClick.
	 */
	LinearLayout lldetail;
	TextView tvDelete;
	Activity mActivity;
	private ImageView ivArrow;
	private TextView tvSerial;
	private TextView tvConnect;
	private TextView tv_bandType;
	private TextView tv_description_1;
	private TextView tv_description_2;

	private ImageView iv_device;
	private TextView tv_desc;

	private LinearLayout ll_band_setting_area;
	private ImageView ivArrowDial;
	private TextView tvExplain;
	private TextView tvDeleteDial;

	/**
	 * Shared settings object whose public fields are read directly and saved through putStringItem
	 * and putBooleanItem; setScreen uses its UseInBodyBlue field, not the preference string, to
	 * decide the dial row's state.
	 */
	protected InterfaceSettings m_settings;

	/**
	 * Preference strings cached by getPrefreData and refreshed on every setScreen;
	 * m_strUseInBodyBand is the exception, read only once in initialize.
	 */
	private String
			m_strUseInBodyBlue = "",
			m_strUseInLab = "",
			m_strUseInBodyBand = "",
			m_strInBodyType = "",
			m_strInLabType = "";

	private boolean
			m_bFromSetup = true;  //설정에서 접속 partner에서 최초 설정에서 접근하였는지 구분.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		overridePendingTransition(jalveno.base.R.anim.start_enter, jalveno.base.R.anim.start_exit);
		setContentView(R.layout.settings_equipment_step2_activity);
		BaseSetTitle.setTitle(this);

		m_settings = InterfaceSettings.getInstance(this);

		// A missing extra counts as true, so Back works unless the caller passes false.
		m_bFromSetup = getIntent().getBooleanExtra("fromSetup", true);

		// Prefs must be loaded before initialize, because initialize and the later setScreen
		// branch on these cached strings.
		getPrefreData();
		initialize();

		AppTracking.track(this, "设备页4", "页面浏览", "设置",NemoPreferManager.getWatchserial(getBaseContext()));
	}

	@Override
	public void onBackPressed() {
		// When this screen was not opened with fromSetup true, Back is swallowed, so the user can
		// leave only through the flows this screen starts.
		if (m_bFromSetup == false){
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// setScreen runs on every resume, so returning from the dial pairing screen or changing
		// preferences elsewhere redraws the rows from fresh values.
		setScreen();

		super.onResume();
	}

	private void initialize() {
		mActivity = this;

		// Writes the resolved flag back into the intent, so a missing extra becomes an explicit
		// true for any later read of this intent.
		getIntent().putExtra("fromSetup", m_bFromSetup);

		// InBody Dial Blue tooth
		layoutInBodyDialBluetooth = (LinearLayout) findViewById(R.id.layoutInBodyDialBluetooth);
		if ("dial".equals("dial")) {
			layoutInBodyDialBluetooth.setVisibility(View.VISIBLE);
		}
		layoutInBodyDialBluetooth.setOnLongClickListener(onLongClick);
		layoutInLab = (RelativeLayout) findViewById(R.id.layoutInLab);
		layoutInLab.setOnLongClickListener(onLongClick);

		layoutInBodyBand = (LinearLayout) findViewById(R.id.layoutInBodyBand);

		m_strUseInBodyBand = NemoPreferManager.getUseInBodyBand(this);

		ivArrow = (ImageView) findViewById(jalveno.bodykey.R.id.ivArrow);
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		lldetail = (LinearLayout) findViewById(R.id.lldetail);
		tvSerial = (TextView) findViewById(R.id.txtSerial);
		tvSerial.setText(DataCenter.getInstance().getSportsSN());
		tvConnect = (TextView) findViewById(R.id.txtConnect);
		tv_bandType = (TextView) findViewById(R.id.tv_bandType);
		tv_description_1 = (TextView) findViewById(R.id.tv_description_1);
		tv_description_2 = (TextView) findViewById(R.id.tv_description_2);

		iv_device = (ImageView) findViewById(R.id.iv_device);
		tv_desc = (TextView) findViewById(R.id.tv_desc);

		ll_band_setting_area = (LinearLayout) findViewById(R.id.ll_band_setting_area);

		tvExplain = (TextView) findViewById(R.id.tvExplain);
		ivArrowDial = (ImageView) findViewById(R.id.ivArrowDial);
		tvDeleteDial = (TextView) findViewById(R.id.tvDeleteDial);

        m_strInBodyType = NemoPreferManager.getInBodyType(getBaseContext());
        // Band text and artwork are the default: type "InBodyBand", an empty type and null all
        // take this branch. The "InBodyWatch" check below then overrides the same views.
        if ("InBodyBand".equals(m_strInBodyType) || "".equals(m_strInBodyType) || m_strInBodyType == null) {
            tv_bandType.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbodyband);
            tv_description_1.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbodyband_sub2);
            tv_description_2.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbody_band_serial);

			iv_device.setImageResource(jalveno.bodykey.R.drawable.icon_device_01);

			tv_desc.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_header_text);

			ll_band_setting_area.setVisibility(View.VISIBLE);
        }
		if ("InBodyWatch".equals(m_strInBodyType)) {
			tv_bandType.setText(jalveno.bodykey.R.string.inbody_Watch);
			tv_description_1.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbodyband_sub2_w);
			tv_description_2.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbody_band_serial_w);

			iv_device.setImageResource(R.drawable.img_icon_watch);

			tv_desc.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_header_text_w);

			// The band-only settings area is hidden for the watch. setScreen repeats this on each
			// resume.
			ll_band_setting_area.setVisibility(View.GONE);
		}


		initUseSimpleScreenBtn();
		initAutoConnect();
	}
	private String strUseSimple = "";
	private boolean bUseSimpleScreen = false;
	private ImageView btnUseSimpleScreen;
	private ImageView btnUseAutoConnect;

	private void initUseSimpleScreenBtn(){
		// Any stored value other than null, empty or "false" turns the toggle on. For example,
		// "true" or "Y" both select it.
		strUseSimple = NemoPreferManager.getUseInBodyBandScreen(this);
		if (strUseSimple==null ||
				strUseSimple.isEmpty() ||
				strUseSimple.equals("false")){
			bUseSimpleScreen = false;
		}else{
			bUseSimpleScreen = true;
		}

		btnUseSimpleScreen = (ImageView)findViewById(R.id.btnUseSimpleScreen);
		btnUseSimpleScreen.setSelected(bUseSimpleScreen);
	}

	public void onClickSimpleScreen(View view) {
		// The button's selected state is the source of truth. It is flipped first, then copied to
		// the field and stored as "true" or "false", which initUseSimpleScreenBtn reads back as on
		// or off.
		btnUseSimpleScreen.setSelected(!btnUseSimpleScreen.isSelected());
		bUseSimpleScreen = btnUseSimpleScreen.isSelected();
		NemoPreferManager.setUseInBodyBandScreen(this, String.valueOf(bUseSimpleScreen));
	}

	private String strUseAuto = "";
	private boolean bUseAutoConnect = false;
	// Auto connect is on unless explicitly stored as something other than "true"
	private void initAutoConnect(){
		// For example, null, "" and "true" all give on, while "false" gives off.
		strUseAuto = NemoPreferManager.getAutoInLab(this);
		if (strUseAuto!=null &&
				!strUseAuto.isEmpty() &&
				!strUseAuto.equals("true")){
			bUseAutoConnect = false;
		}else{
			bUseAutoConnect = true;
		}

		btnUseAutoConnect = (ImageView)findViewById(R.id.btnUseAutoConnect);
		btnUseAutoConnect.setSelected(bUseAutoConnect);
	}

	public void onClickAutoConnect(View view) {
		// Same flip-then-store pattern as onClickSimpleScreen. The stored "true" or "false" is
		// read back by initAutoConnect.
		btnUseAutoConnect.setSelected(!btnUseAutoConnect.isSelected());
		bUseAutoConnect = btnUseAutoConnect.isSelected();
		NemoPreferManager.setAutoInLab(this, String.valueOf(bUseAutoConnect));
	}

	private void getPrefreData(){
		m_strUseInBodyBlue = NemoPreferManager.getUseInBodyBlue(this);
		m_strUseInLab = NemoPreferManager.getUseInLab(this);
		m_strInBodyType = NemoPreferManager.getInBodyType(this);
		m_strInLabType = NemoPreferManager.getInLabType(this);
	}

	private void setScreen() {
		// Re-reading the prefs first lets a delete dialog call setScreen right after clearing
		// values and see the cleared state.
		getPrefreData();

		// For the watch, the band row is always shown as connected, with the serial taken from the
		// watch preference instead of the serial set in initialize.
		if ("InBodyWatch".equals(m_strInBodyType)){
			tv_bandType.setText(jalveno.bodykey.R.string.inbody_Watch);
			tv_description_1.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbodyband_sub2_w);
			tv_description_2.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_main_inbody_band_serial_w);

			iv_device.setImageResource(R.drawable.img_icon_watch);

			layoutInLab.setVisibility(View.GONE);
			layoutInBodyBand.setVisibility(View.VISIBLE);
			tvConnect.setTextColor(Color.parseColor("#8DC63F"));
			tvConnect.setText(getString(jalveno.base.R.string.title_connected_to));

			tv_desc.setText(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_devices_header_text_w);
			tvSerial.setText(NemoPreferManager.getWatchserial(getBaseContext()));

			ll_band_setting_area.setVisibility(View.GONE);
		}else{
			tvConnect.setTextColor(Color.parseColor("#727272"));

		// With no Bluetooth and no InLab registration there is nothing to list, so the screen
		// closes and reopens the main device screen. SINGLE_TOP reuses an instance already at the
		// top of the stack, and fromSetup is passed on.
		if (m_strUseInBodyBlue.isEmpty() &&
				m_strUseInLab.isEmpty()) {
			finish();

			Intent intent = new Intent(this, SettingsEquipmentMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("fromSetup", m_bFromSetup);
			startActivity(intent);
		} else if (!m_strUseInLab.isEmpty() &&
				m_strInBodyType.equals("InBodyBand")) {
			layoutInLab.setVisibility(View.GONE);

			if (m_strUseInBodyBand.equals(("false")) == false) {
				layoutInBodyBand.setVisibility(View.VISIBLE);
				tvConnect.setTextColor(Color.parseColor("#8DC63F"));
				tvConnect.setText(getString(jalveno.base.R.string.title_connected_to));
			}
		} else {
			layoutInBodyBand.setVisibility(View.GONE);

			if (!m_strUseInBodyBlue.isEmpty()) {
				layoutInBodyDialBluetooth.setVisibility(View.VISIBLE);
			}

			if (m_strUseInLab.isEmpty()) {
				layoutInLab.setVisibility(View.GONE);
			} else {
				layoutInLab.setVisibility(View.VISIBLE);
				if (m_strInLabType.equals("InLab") ||
						m_strInLabType.equals("InLab2")||
						m_strInLabType.equals("InLab3")) {

				}
			}
		}

			// A freshly registered value "New" is replaced by "Y" after the first display. Both
			// are changed only when both are "New" and the type is "InBodyBand"; otherwise only
			// one is changed, with Bluetooth checked first. After the redirect above, both strings
			// are empty, so nothing changes.
			if (m_strUseInBodyBlue.equals("New") &&
					m_strUseInLab.equals("New") &&
					m_strInBodyType.equals("InBodyBand")) {
				NemoPreferManager.setUseInBodyBlue(this, "Y");
				NemoPreferManager.setUseInLab(this, "Y");
			} else if (m_strUseInBodyBlue.equals("New")) {
				NemoPreferManager.setUseInBodyBlue(this, "Y");
			} else if (m_strUseInLab.equals("New")) {
				NemoPreferManager.setUseInLab(this, "Y");
			}
		}

		// The dial row's state comes from the shared settings field, so it is updated even when
		// setScreen took the watch branch.
		if (m_settings.UseInBodyBlue != null && !m_settings.UseInBodyBlue.isEmpty()) {
			tvExplain.setTextColor(Color.parseColor("#8DC63F"));
			tvExplain.setText(getString(jalveno.base.R.string.title_connected_to));

			ivArrowDial.setVisibility(View.GONE);
			tvDeleteDial.setVisibility(View.VISIBLE);
		} else {
			tvExplain.setTextColor(Color.parseColor("#727272"));
			tvExplain.setText(getString(jalveno.base.R.string.bodykey_china_additional_2));

			ivArrowDial.setVisibility(View.VISIBLE);
			tvDeleteDial.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// Every finish, including the one in setScreen, plays the closing animation.
		super.finish();
		overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		int id = v.getId();
		// tvDelete being visible marks the row as expanded, so each click switches between the
		// collapsed and expanded layouts.
		if (id == R.id.layoutInBodyBand) {
			if (tvDelete.isShown()) {
				tvDelete.setVisibility(View.GONE);
				ivArrow.setVisibility(View.VISIBLE);
				lldetail.setVisibility(View.GONE);
			} else {
				tvDelete.setVisibility(View.VISIBLE);
				ivArrow.setVisibility(View.GONE);
				lldetail.setVisibility(View.VISIBLE);
			}

		} else if (id == R.id.btnNextStep) {

		} else if (id == R.id.layoutInBodyDialBluetooth) {
			// 已经连接上则不应该继续操作了
			if (m_settings.UseInBodyBlue != null && !m_settings.UseInBodyBlue.isEmpty()) return;

			// The dial pairing screen is opened with add=false and equip=0 and keeps the same
			// fromSetup flag. Any exception from starting it is only printed.
			try {
				Intent intent = new Intent(this, SettingsEquipmentStep1DialActivity.class);
				intent.putExtra("add", false);
				intent.putExtra("equip", 0);
				intent.putExtra("fromSetup", m_bFromSetup);
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onClickInBodyBandDel(View v) {
		// The device name goes into the #EQUIP# placeholder of the shared confirmation text,
		// replaced by the watch name when the type is "InBodyWatch".
		String strEquip = mActivity.getString(jalveno.base.R.string.settingsEquipmentInBodyBand);

		if ("InBodyWatch".equals(m_strInBodyType)){
			strEquip = getString(jalveno.bodykey.R.string.inbody_Watch);
		}
			final AlertDialog alert = new AlertDialog.Builder(mActivity)
					.setCancelable(false)
					.setMessage(mActivity.getString(jalveno.base.R.string.settingsEquipmentDeleteSetup).replace("#EQUIP#", strEquip))
					.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							// Deleting a watch unpairs it through the SDK, clears its stored
							// serial, firmware, type, Bluetooth and InLab values, and turns auto
							// connect off. It also resets each band2 calibration field both in
							// memory and in storage.
							if ("InBodyWatch".equals(m_strInBodyType)){
								Sdk.removeWatch();
								NemoPreferManager.setAutoInLab(getBaseContext(), "false");
								NemoPreferManager.setWatchserial(getBaseContext(), "");
								NemoPreferManager.setWatchFirmwareVersion(getBaseContext(), "");
								NemoPreferManager.setInBodyType(getBaseContext(),"");
								NemoPreferManager.setUseInBodyBlue(mActivity, "");
								NemoPreferManager.setUseInLab(mActivity, "");

								// inbody band2
								m_settings.InBodyBAND2CalibrationPopup = false;
								m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_POPUP", m_settings.InBodyBAND2CalibrationPopup);
								m_settings.InBodyBAND2CalibrationIsAgree = false;
								m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_IS_AGREE", m_settings.InBodyBAND2CalibrationIsAgree);
								m_settings.InBodyBAND2ExpertDatetimes = "";
								m_settings.putStringItem("INBODYBAND2_EXPERT_DATETIMES", m_settings.InBodyBAND2ExpertDatetimes);
								m_settings.InBodyBAND2ExpertWeight = "";
								m_settings.putStringItem("INBODYBAND2_EXPERT_WEIGHT", m_settings.InBodyBAND2ExpertWeight);
								m_settings.InBodyBAND2ExpertPBF = "";
								m_settings.putStringItem("INBODYBAND2_EXPERT_PBF", m_settings.InBodyBAND2ExpertPBF);
								// InBodyBand2 확인팝업 유/무 저장.
								m_settings.InBodyBAND2CalibrationIsNowAgree = false;
								m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_IS_NOW_AGREE", m_settings.InBodyBAND2CalibrationIsNowAgree);
							}else {
								// Deleting a band clears its registration values and help-popup
								// flags, then lets AlarmSetManager check the InLab alarm against
								// the new settings.
								NemoPreferManager.setUseInBodyBlue(mActivity, "");
								NemoPreferManager.setUseInLab(mActivity, "");
								NemoPreferManager.setInBodyType(mActivity, "");
								NemoPreferManager.setBLE(mActivity, "");

								NemoPreferManager.setInBodyBandHelpPopupInSettingsEquipment(mActivity, "");
								NemoPreferManager.setInBodyBandHelpPopupInInBody(mActivity, "");

								AlarmSetManager.checkInLabAlarmFromSettings(mActivity);
							}

							// Once the cleared Bluetooth and InLab values read back empty,
							// setScreen closes this screen and opens the main device screen, as
							// traced in its first non-watch branch.
							setScreen();
						}
					})
					.create();
			alert.show();
			CommonFc.SetAlert(alert);
	}

	/**
	 * The dialog text always uses "InBodyDial" as the device name.
	 */
	public void onClickInBodyDialDel(View v) {
		String strEquip = "InBodyDial";

		final AlertDialog alert = new AlertDialog.Builder(mActivity)
				.setCancelable(false)
				.setMessage(mActivity.getString(jalveno.base.R.string.settingsEquipmentDeleteSetup).replace("#EQUIP#", strEquip))
				.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						// Clearing the in-memory field as well as storage keeps a later setScreen
						// in step, because setScreen reads m_settings.UseInBodyBlue for the dial
						// row.
						m_settings.UseInBodyBlue = "";
						m_settings.putStringItem("USE_INBODY_BLUE", m_settings.UseInBodyBlue);
						m_settings.InBodyType = "";
						m_settings.putStringItem("INBODY_TYPE", m_settings.InBodyType);
						m_settings.IsPairingComplete = "";
						m_settings.putStringItem("IS_PAIRING_COMPLITE", m_settings.IsPairingComplete);

						// The dial row is redrawn here without calling setScreen, matching
						// setScreen's not-connected branch, so the screen stays open.
						tvExplain.setTextColor(Color.parseColor("#727272"));
						tvExplain.setText(getString(jalveno.base.R.string.bodykey_china_additional_2));

						ivArrowDial.setVisibility(View.VISIBLE);
						tvDeleteDial.setVisibility(View.GONE);
					}
				})
				.create();
		alert.show();
		CommonFc.SetAlert(alert);
	}

	/**
	 * Shared by the dial and InLab rows. It maps the pressed row to a device name, and on
	 * confirmation clears only that row's stored values before redrawing through setScreen.
	 */
	View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			String strEquip = "";

			int id = v.getId();
			if (id == R.id.layoutInBodyDialBluetooth) {
				strEquip = mActivity.getString(jalveno.base.R.string.settingsEquipmentInBodyDialBlueTooth);
			} else if (id == R.id.layoutInLab) {
				strEquip = mActivity.getString(jalveno.base.R.string.settingsEquipmentInLab);
			} else if (id == R.id.layoutInBodyBand) {
				strEquip = mActivity.getString(jalveno.base.R.string.settingsEquipmentInBodyBand);
			}

			final AlertDialog alert = new AlertDialog.Builder(mActivity)
					.setCancelable(false)
					.setMessage(mActivity.getString(jalveno.base.R.string.settingsEquipmentDeleteSetup).replace("#EQUIP#", strEquip))
					.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							// The id is read again from the captured view when Yes is pressed, so
							// the branch matches the row that was long-pressed.
							int id = v.getId();
							if (id == R.id.layoutInBodyDialBluetooth) {
								NemoPreferManager.setUseInBodyBlue(mActivity, "");
							} else if (id == R.id.layoutInLab) {
								NemoPreferManager.setUseInLab(mActivity, "");
								NemoPreferManager.setInLabType(mActivity, "");
							} else if (id == R.id.layoutInBodyBand) {
								// The band branch clears the same values as the non-watch path of
								// onClickInBodyBandDel, but without the alarm check.
								NemoPreferManager.setUseInBodyBlue(mActivity, "");
								NemoPreferManager.setUseInLab(mActivity, "");
								NemoPreferManager.setInBodyType(mActivity, "");
								NemoPreferManager.setBLE(mActivity, "");

								NemoPreferManager.setInBodyBandHelpPopupInSettingsEquipment(mActivity, "");
								NemoPreferManager.setInBodyBandHelpPopupInInBody(mActivity, "");
							}

							setScreen();
						}
					})
					.create();
			alert.show();
			CommonFc.SetAlert(alert);
			// Returning true consumes the long press, so no ordinary click is delivered after it.
			return true;
		}
	};

}
