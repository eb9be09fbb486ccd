/*
 * Collects a body weight during equipment setup, checks it against limits for the user's weight
 * unit, saves it in kilograms to preferences and returns it to the calling screen. onCreate reads
 * the "equip", "add" and "fromSetup" extras, sets the header title from the equipment code and
 * attaches a text watcher that trims input to one decimal digit. A click on the confirm button
 * runs setupWeight, which validates the value, converts pounds to kilograms before saving, hides
 * the keyboard and finishes with RESULT_OK and a "weight" extra.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class SettingsEquipmentStep1WeightActivity extends SettingsBaseActivity implements View.OnClickListener {
	private final int GET_WEIGHT = 1001;
	/**
	 * Equipment code from the "equip" extra (default 0); setScreen maps codes 0 to 5 to header
	 * titles.
	 */
	private int m_nEquip;
	private Button btnNextStep;
	/**
	 * When false, onBackPressed ignores the back key, so the screen can only be left through its
	 * buttons.
	 */
	private boolean m_bFromSetup = true;
	private boolean bIsAdd = false;
	private TextView tvSkip, tvTitle, tvMainMent;
	private Resources res;
	private EditText input;
	private ImageView imgEquip;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		AppTracking.track(mContext, "\u8bbe\u5907\u98753", "\u9875\u9762\u6d4f\u89c8", "\u8bbe\u7f6e",
				"\u8bbe\u7f6e\u4f53\u91cd");
		Intent intent = getIntent();
		m_nEquip = intent.getIntExtra("equip", 0);
		bIsAdd = intent.getBooleanExtra("add", false);
		m_bFromSetup = intent.getBooleanExtra("fromSetup", true);

		// The layout must be set before initialize and setWeight look up views, and initialize
		// must run before setScreen because setScreen writes to tvTitle.
		setContentView(R.layout.settings_equipment_step1_weight_activity);
		setTitle();
		initialize();
		setScreen();
		setWeight();

		// A failed tracking call is logged and ignored so the screen still opens.
		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	@Override
	public void onBackPressed() {
		if (m_bFromSetup) {
			super.onBackPressed();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initialize() {
		res = getResources();
		mActivity = SettingsEquipmentStep1WeightActivity.this;

		tvTitle = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
	}

	private void setScreen() {
		// Any other code leaves the header title as the layout defines it.
		switch (m_nEquip) {
			case 1:
				tvTitle.setText(getString(jalveno.base.R.string.settingsEquipmentInBodyDial));
				break;
			case 2:
				tvTitle.setText(getString(jalveno.base.R.string.settingsEquipmentInLab));
				break;
			case 0:
				tvTitle.setText(getString(jalveno.base.R.string.settingsEquipmentDevices));
				break;
			case 4:
				tvTitle.setText(getString(jalveno.base.R.string.settingsEquipmentInLab2));
				break;
			case 5:
				tvTitle.setText(getString(jalveno.base.R.string.settingsEquipmentInLab3));
				break;
			case 3:
				tvTitle.setText(getString(jalveno.base.R.string.settingsEquipmentInBodyBand));
				break;
			default:
				break;
		}
	}

	private void ShowMsgDialog(String msg) {
		CustomPopupDialog dlg = new CustomPopupDialog(this);
		dlg.setMessage(msg);
		dlg.show();
	}

	private void setWeight() {
		input = (EditText) findViewById(R.id.editWeight);
		// Numeric keypad with a decimal point; the length filter below caps input at five
		// characters, e.g. "123.4".
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(5);
		input.setFilters(filterArray);

		//키보드 값 변경 되었을 때
		input.addTextChangedListener(new TextWatcher() {
			// Text as it was before the edit, so onTextChanged can skip callbacks that leave the
			// content unchanged.
			String beforeWeight = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeWeight = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String weight = s.toString();
				if (beforeWeight.equals(weight)) return;

				try{
					// Input without a fractional part, such as "72" or "72.", makes index 1 out of
					// range; the empty catch lets that text stand.
					String integer = weight.split("\\.")[0];
					String fraction = weight.split("\\.")[1];

					// Keep only one digit after the decimal point
					if (1 < fraction.length()) {
						input.setText(integer+"."+fraction.charAt(0));
						input.setSelection(input.length());
					}
				}catch (Exception e){

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		clearAppCache(null);
		int id = v.getId();
		if (id == R.id.btnBackHome) {
			finish();
		} else if (id == jalveno.bodykey.R.id.btnOk) {//다음
			setupWeight();
		}
	}

	private void setupWeight(){
		String strWeight = input.getText().toString();

		if (strWeight != null) {
			// Commas become dots so "70,5" parses as 70.5.
			strWeight=strWeight.replaceAll(",",".");
		}
		double weight;

		try {
			// Empty or non-numeric text throws here and shows the same correction dialog as values
			// below 1.
			weight=Double.parseDouble(strWeight);

			if (weight < 1.0) {
				ShowMsgDialog(getString(jalveno.base.R.string.join_alert_weight_correct));
				return;
			}
		} catch (Exception e) {
			ShowMsgDialog(getString(jalveno.base.R.string.join_alert_weight_correct));
			return;
		}

		if (strWeight != null && strWeight.length() == 1) {
			if (strWeight.equals(".")) {
				ShowMsgDialog(getString(jalveno.base.R.string.join_alert_weight_correct));
				return;
			}
		} else if (strWeight != null && 1 < strWeight.length() && weight < 1.0) {
			ShowMsgDialog(getString(jalveno.base.R.string.join_alert_weight_correct));
			return;
		}

		int nAlertMax, nAlertMin;

		//체중 단위에 따라
		if ("kg".equals(NemoPreferManager.getUnitWeight(this))) {
			nAlertMin = 20;
			nAlertMax = 250;
			if (weight < nAlertMin || nAlertMax < weight) {
				ShowMsgDialog(getString(jalveno.base.R.string.join_alert_weight_correct));
				return;
			}
		} else {
			nAlertMin = 44;
			nAlertMax = 551;
			if (weight < nAlertMin || nAlertMax < weight) {
				ShowMsgDialog(getString(jalveno.base.R.string.join_alert_weight_correct));
				return;
			}
		}
		// 체중 저장
		if (!strWeight.isEmpty()) {
			// Preferences always hold kilograms; only the pound branch converts before saving.
			if(NemoPreferManager.getUnitWeight(mActivity) != null && NemoPreferManager.getUnitWeight(mActivity).equals("kg")) {
				NemoPreferManager.setMyWeight(mActivity, strWeight);//체중 정보는 kg 단위로 유지한다.
			} else{
				//lb -> kg 로 변환하여 체중 정보 유지
				String kgWeight = CommonFc.ConvertLbToKg(mActivity, strWeight);
				NemoPreferManager.setMyWeight(mActivity, kgWeight);
			}
		}
		// Hides the soft keyboard before the activity closes.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);

		Intent intent = new Intent();
		// The caller receives the text as typed, after the comma swap, in the user's unit rather
		// than the converted kilogram value.
		intent.putExtra("weight", strWeight);
		setResult(RESULT_OK, intent);

		finish();
	}
}
