/*
 * Activity that shows expert-device calibration data (measurement time, weight and body-fat
 * percent) received through Intent extras and records the user's yes or no answer in the
 * InterfaceSettings store. onCreate must run its steps in order: read the extras, set mContext,
 * bind the views and choose the layout, then copy the extras into the working fields and display
 * them. Either answer writes the same three measurement values and the popup flag to settings
 * before the activity finishes. Only a yes answer also sets the two agreement flags to true.
 */
package jalveno.inbody.main;

import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.bodykey.R;
import jalveno.challenge.base.common.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class CalibrationInBodyBAND2 extends Activity
{
	public static final int REQUEST_CODE_INBODY_BAND2_CALIBRATION = 3442;

	private Context mContext;
	private InterfaceSettings m_settings;

	Button btnCalibrationYes;
	Button btnCalibrationNo;

	TextView tvCalibrationQuestion1;
	TextView tvCalibrationQuestion2;
	TextView tvCalibrationDatetime;
	TextView tvCalibrationWeight;
	TextView tvCalibrationPBF;

	TextView tvCalibrationDescription2;
	TextView tvCalibrationDescription3;

	private boolean m_bIsShowCalibrationPopup;
	private boolean m_bIsShowCalibrationText;

	private String m_strExpertDeviceWeight;
	private String m_strExpertDevicePBF;
	private String m_strExpertDeviceDatetime;

	private String m_strDatetimes = "";
	private String m_strWeight = "";
	private String m_strPBF = "";
	private String m_strHT = "";

	LinearLayout layoutCalibrationData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.layout_inbodyapp_inbody_ui_calibration_inbody_band2);

		m_settings = InterfaceSettings.getInstance(CalibrationInBodyBAND2.this);
		// The weight unit is read from preferences and written back through putStringItem, so the
		// settings field and its stored "UNIT_WEIGHT" entry agree before setExpertDataOnControl
		// compares the unit against "kg".
		m_settings.UnitWeight = NemoPreferManager.getUnitWeight(CalibrationInBodyBAND2.this);
		m_settings.putStringItem("UNIT_WEIGHT", m_settings.UnitWeight);

		getIntentData();
		// Must run before getExportData, because the kg-to-lb conversion in setExpertDataOnControl
		// takes mContext.
		initialize();
		initializeControls();

		getExportData();
	}

	private void getIntentData()
	{
		Intent intent = getIntent();
		// Defaults apply when an extra is absent: the popup flag becomes true and the text flag
		// false, and the three string extras stay null.
		m_bIsShowCalibrationPopup = intent.getBooleanExtra("IsShowCalibrationPopup", true);
		m_bIsShowCalibrationText = intent.getBooleanExtra("IsShowCalibrationText", false);
		m_strExpertDeviceWeight = intent.getStringExtra("ExpertDeviceWeight");
		m_strExpertDevicePBF = intent.getStringExtra("ExpertDevicePBF");
		m_strExpertDeviceDatetime = intent.getStringExtra("ExpertDeviceDatetime");
	}

	private void initializeControls()
	{
		tvCalibrationDatetime = (TextView)findViewById(R.id.tvCalibrationDatetime);
		tvCalibrationWeight = (TextView)findViewById(R.id.tvCalibrationWeight);
		tvCalibrationPBF = (TextView)findViewById(R.id.tvCalibrationPBF);

		tvCalibrationDescription2 = (TextView)findViewById(R.id.tvCalibrationDescription2);
		tvCalibrationDescription3 = (TextView)findViewById(R.id.tvCalibrationDescription3);

		tvCalibrationQuestion1= (TextView)findViewById(R.id.tvCalibrationQuestion1);
		tvCalibrationQuestion2= (TextView)findViewById(R.id.tvCalibrationQuestion2);
		layoutCalibrationData = (LinearLayout)findViewById(R.id.layoutCalibrationData);

		btnCalibrationYes = (Button)findViewById(R.id.btnCalibrationYes);
		btnCalibrationNo = (Button)findViewById(R.id.btnCalibrationNo);

		setLayout(m_bIsShowCalibrationText);
	}

	private void setLayout(boolean bIsShowCalibrationText)
	{
		// True gives the full-height layout with the descriptions, the first question and the data
		// block. False collapses it to wrap-content with only the second question showing.
		if(bIsShowCalibrationText)
		{
			LinearLayout layoutCalibrationInBodyBand2 = (LinearLayout)findViewById(R.id.layoutCalibrationInBodyBand2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutCalibrationInBodyBand2.setLayoutParams(layoutParams);

			tvCalibrationDescription2.setVisibility(View.VISIBLE);
			tvCalibrationDescription3.setVisibility(View.VISIBLE);
			tvCalibrationQuestion1.setVisibility(View.VISIBLE);
			tvCalibrationQuestion2.setVisibility(View.GONE);
			layoutCalibrationData.setVisibility(View.VISIBLE);

		}
		else
		{
			LinearLayout layoutCalibrationInBodyBand2 = (LinearLayout)findViewById(R.id.layoutCalibrationInBodyBand2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutCalibrationInBodyBand2.setLayoutParams(layoutParams);

			tvCalibrationDescription2.setVisibility(View.GONE);
			tvCalibrationDescription3.setVisibility(View.GONE);
			tvCalibrationQuestion1.setVisibility(View.GONE);
			tvCalibrationQuestion2.setVisibility(View.VISIBLE);
			layoutCalibrationData.setVisibility(View.GONE);
		}
	}

	private void initialize()
	{
		mContext = this;
	}

	public void onClickCalibrationAgree(View view)
	{
		// Each settings field is assigned first and then persisted under its key, so the in-memory
		// singleton and storage hold the same value.
		if(view.getId() == R.id.btnCalibrationYes)
		{
			// InBodyBAND2 측정값 갱신
			m_settings.InBodyBAND2ExpertDatetimes = m_strDatetimes;
			m_settings.putStringItem("INBODYBAND2_EXPERT_DATETIMES", m_settings.InBodyBAND2ExpertDatetimes);
			m_settings.InBodyBAND2ExpertWeight = m_strWeight;
			m_settings.putStringItem("INBODYBAND2_EXPERT_WEIGHT", m_settings.InBodyBAND2ExpertWeight);
			m_settings.InBodyBAND2ExpertPBF = m_strPBF;
			m_settings.putStringItem("INBODYBAND2_EXPERT_PBF", m_settings.InBodyBAND2ExpertPBF);

			// InBodyBAND2 캘리브레이션 동의여부 설정
			m_settings.InBodyBAND2CalibrationIsAgree = true;
			m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_IS_AGREE", m_settings.InBodyBAND2CalibrationIsAgree);

			// The "now agree" flag is written only on yes; the no branch leaves any earlier stored
			// value as it was.
			m_settings.InBodyBAND2CalibrationIsNowAgree = true;
			m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_IS_NOW_AGREE", m_settings.InBodyBAND2CalibrationIsNowAgree);

			// InBodyBAND2 캘리브레이션 팝업 여부 설정
			m_settings.InBodyBAND2CalibrationPopup = true;
			m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_POPUP", m_settings.InBodyBAND2CalibrationPopup);

			finish();
		}
		else if(view.getId() == R.id.btnCalibrationNo)
		{
			// InBodyBAND2 측정값 갱신
			m_settings.InBodyBAND2ExpertDatetimes = m_strDatetimes;
			m_settings.putStringItem("INBODYBAND2_EXPERT_DATETIMES", m_settings.InBodyBAND2ExpertDatetimes);
			m_settings.InBodyBAND2ExpertWeight = m_strWeight;
			m_settings.putStringItem("INBODYBAND2_EXPERT_WEIGHT", m_settings.InBodyBAND2ExpertWeight);
			m_settings.InBodyBAND2ExpertPBF = m_strPBF;
			m_settings.putStringItem("INBODYBAND2_EXPERT_PBF", m_settings.InBodyBAND2ExpertPBF);

			// InBodyBAND2 캘리브레이션 동의여부 설정
			m_settings.InBodyBAND2CalibrationIsAgree = false;
			m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_IS_AGREE", m_settings.InBodyBAND2CalibrationIsAgree);

			// InBodyBAND2 캘리브레이션 팝업 여부 설정
			m_settings.InBodyBAND2CalibrationPopup = true;
			m_settings.putBooleanItem("INBODYBAND2_CALIBRATION_POPUP", m_settings.InBodyBAND2CalibrationPopup);

			finish();
		}
	}

	/**
	 * 전문가용 데이터로 컨트롤을 갱신한다.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setExpertDataOnControl()
	{
		// The source text must be fourteen digits in the pattern year, month, day, hour, minute
		// and second. Null text or a ParseException leaves the date view blank rather than
		// stopping the screen.
		SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat targetFormat = new SimpleDateFormat(getString(R.string.inbodyapp_inbody_ui_inbodymainmain_band2calibration_dateFormat), Locale.US);

		String strDatetime = "";
		try
		{
			if(m_strDatetimes != null)
				strDatetime = targetFormat.format(originalFormat.parse(m_strDatetimes));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		tvCalibrationDatetime.setText(strDatetime);

		// Weight is stored in kg. Any unit other than exactly "kg" sends the raw string through
		// ConvertKgToLb, and the converted figure is shown with the unit name appended, for
		// example "kg" with "70" shows "70.0kg".
		double dbWeight = Common.MathValue.convertDouble(m_strWeight);
		// Stored weight is in kg. Any unit other than "kg" is converted.
		if(!m_settings.UnitWeight.equals("kg"))
			dbWeight = Common.MathValue.convertDouble(CommonFc.ConvertKgToLb(mContext, m_strWeight));
		tvCalibrationWeight.setText(String.format("%.1f", dbWeight) + m_settings.UnitWeight);

		double dbPBF = Common.MathValue.convertDouble(m_strPBF);
		// String.format uses the default locale, so the decimal separator can differ by device;
		// "22" displays as "22.0%".
		tvCalibrationPBF.setText(String.format("%.1f", dbPBF) + "%");
	}

	private void getExportData()
	{
		// Copies the Intent extras into the fields that both the display and the yes/no handler
		// read, so the values shown are the values that get saved.
		m_strDatetimes = m_strExpertDeviceDatetime;
		m_strWeight = m_strExpertDeviceWeight;
		m_strPBF = m_strExpertDevicePBF;
		setExpertDataOnControl();
	}

}
