/*
 * Shows the stored start and current measurement values of a challenge, lets the user edit them,
 * and saves the edits. initialize uses the type extra only for tracking, reads the
 * ChallengeInfoDashboadVO extra, and picks the labels from the ranking type and unit. It then sets
 * a 5-character limit on both fields and requests the stored values, which fill mStartValue and
 * mCurrentValue. On save, validateCriteriaValue checks both inputs against a range chosen by
 * ranking type. requestSetCriteriaValue sends them only if that load succeeded and at least one
 * value differs from what was loaded.
 */
package jalveno.challenge.ui.challenge_edit_criteria_value;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoDashboadVO;
import jalveno.challenge.ui.challenge_create.ChallengeCreate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 챌린지 기준값 편집 액티비티
 */
public class ChallengeEditCriteriaValue extends BaseActivity {

	private TextView tv_common_ui_header_title;
    private TextView tvStartValue, tvCurrentValue;
	private EditText etStartValue ,etCurrentValue;

	private Button 			btnSaveCriteriaValue;		//저장
	private ChallengeInfoDashboadVO 	mChallengeData;		//선택한 챌린지 데이터
	/**
	 * Holds the CHALLENGE_TYPE extra; it is used only to choose the tracking event in initialize.
	 */
	private String 			mChallengeType;				//플레이 중인 챌린지

	/**
	 * Values as loaded from the server; null until requestGetCriteriaValue succeeds, and compared
	 * with the edits so unchanged saves are skipped.
	 */
	private String mStartValue;		///시작값
	private String mCurrentValue;	///현재 측정값

	//일정 유효수치제한
	private final int WEIGHT_MIN = 20;			//체중 최소
	/**
	 * Bounds are inclusive: validation rejects only values below MIN or above MAX, so 20 and 250
	 * both pass for weight.
	 */
	private final int WEIGHT_MAX = 250;			//체중 측정 최대
	private final int SMM_MIN = 1;				//골격근
	private final int SMM_MAX = 99;
	private final int BFM_MIN = 1;				//체지방 최소
	private final int BFM_MAX = 199;			//체지방 최대
	private final int PBF_MIN = 1;				//표준 채지방 최소
	/**
	 * The PBF range is the fallback for every ranking type not matched earlier, including BF_LOSS
	 * in a non-KG unit and any other type such as STEP.
	 */
	private final int PBF_MAX = 70;				//표준 체지방 최대

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_challenge_edit_criteria_value);
		initializeLayout();														// 제어, 컨트롤 등록
		initialize();
	}

	private void initialize() {
		mChallengeType = getIntent().getStringExtra(ChallengeCreate.CHALLENGE_TYPE);			//챌린지 타입
		// The CHALLENGE_TYPE extra must be present; calling equals on a null value here would
		// throw before the screen is set up.
		if (mChallengeType.equals(ChallengeCreate.CHALLENGE_TYPE_ONE_TO_ONE)) {
			AppTracking.track(mActivity,"个人挑战编辑","页面浏览","挑战赛" , "个人挑战赛");
		}else if(mChallengeType.equals(ChallengeCreate.CHALLENGE_TYPE_GROUP)){
			AppTracking.track(mActivity,"队伍挑战编辑","页面浏览","挑战赛" , "队伍挑战赛");
		}else{
			AppTracking.track(mActivity,"社群挑战编辑","页面浏览","挑战赛" , "社群挑战赛");
		}
		mChallengeData = (ChallengeInfoDashboadVO)getIntent().getSerializableExtra("CHALLENGE_DATA");
		// Without challenge data (the page's data had not arrived) there is nothing to edit.
		if( mChallengeData == null ) {
			finish();
			return;
		}
		InputFilter[] filters;
		// Labels depend on the criterion, but every branch sets the same 5-character limit, so
		// "123.4" fits while "1234.5" cannot be typed.
		if(ChallengeCreate.CRITERIA_WEIGHT.equals(mChallengeData.getRankingType())){
			tvStartValue.setText(R.string.bodykey_challenge_play_3);
			tvCurrentValue.setText(R.string.bodykey_challenge_play_4);
			filters = new InputFilter[] { new InputFilter.LengthFilter(5)};
		}else if(ChallengeCreate.CRITERIA_MUSCLE.equals(mChallengeData.getRankingType())){
			tvStartValue.setText(R.string.bodykey_challenge_play_10);
			tvCurrentValue.setText(R.string.bodykey_challenge_play_11);
			filters = new InputFilter[] { new InputFilter.LengthFilter(5)};
		}else if(ChallengeCreate.CRITERIA_PBF.equals(mChallengeData.getRankingType())) {
			// BF_LOSS measured in KG gets fat-mass labels and any other unit gets percent labels;
			// validateCriteriaValue uses the same split to pick its range.
			if (mChallengeData.getUnit().equals(ChallengeCreate.UNIT_KG)) {
				tvStartValue.setText(R.string.bodykey_challenge_play_8);
				tvCurrentValue.setText(R.string.bodykey_challenge_play_9);
				filters = new InputFilter[]{new InputFilter.LengthFilter(5)};
			} else {
				tvStartValue.setText(R.string.bodykey_challenge_play_5);
				tvCurrentValue.setText(R.string.bodykey_challenge_play_6);
				filters = new InputFilter[]{new InputFilter.LengthFilter(5)};
			}
		}else{
			tvStartValue.setText(R.string.bodykey_challenge_play_5);
			tvCurrentValue.setText(R.string.bodykey_challenge_play_6);
			filters = new InputFilter[] { new InputFilter.LengthFilter(5)};
		}
		etStartValue.setFilters(filters);
		etCurrentValue.setFilters(filters);
		// Runs last and reads the team and challenge ids from mChallengeData, which the early
		// return above guarantees is set.
		requestGetCriteriaValue();
	}

	/**
	 * 기준값 정보 요청
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetCriteriaValue(){
		CommonFc.loadingDialogOpen(mContext);
		ClsMainUrl.getCriteriaValue(mContext, new Handler(){
			public void handleMessage(Message msg){
				CommonFc.loadingDialogClose();
				InbodyResponseCode _returnVO = (InbodyResponseCode) msg.obj;
				if (_returnVO.isSuccess()) {
					requestSuccess(_returnVO);
				}else{
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

			private void requestSuccess(InbodyResponseCode _returnVO){
				StringBuilder data = (StringBuilder)_returnVO.getData();
				JSONObject json;
				String isSuccess = "";
				String errorMsg = "";
				String strData = "";

				try {
					json = new JSONObject(data.toString());
					isSuccess = json.getString("IsSuccess");
					strData = json.getString("Data");
					// ErrorMsg is read with getString, so a body without it ends in the catch
					// below, which only logs and shows the user nothing.
					errorMsg = json.getString("ErrorMsg");
					if("true".equals(isSuccess)){
						JSONObject dataObject = new JSONObject(strData);

						mStartValue = dataObject.getString("StartValue");
						mCurrentValue = dataObject.getString("CurrentValue");

						etStartValue.setText(mStartValue);
						// Moves the cursor to the end of the loaded value so typing continues
						// after it.
						etStartValue.setSelection(etStartValue.length());

						etCurrentValue.setText(mCurrentValue);
						etCurrentValue.setSelection(etCurrentValue.length());
					}else{
						CommonErrorCode.errorPopup(mContext,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, mChallengeData.getTeamID(), mChallengeData.getChallengeID());
	}

	/**
	 * 화면 컨트롤 설정 및 이벤트 리스너
	 */
	private void initializeLayout() {
		ImageView btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
		btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
		tv_common_ui_header_title.setText(R.string.bodykey_challenge_play_1);

        tvStartValue = (TextView) findViewById(R.id.tvStartValue);
        tvCurrentValue = (TextView) findViewById(R.id.tvCurrentValue);

		etStartValue = (EditText) findViewById(R.id.etStartValue);
		etCurrentValue = (EditText) findViewById(R.id.etCurrentValue);

		btnSaveCriteriaValue = (Button) findViewById(R.id.btnSaveCriteriaValue);
		btnSaveCriteriaValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateCriteriaValue()) {
					requestSetCriteriaValue();
				}
			}
		});
	}

	/**
	 * 타입에 따라 유효성체크
	 */
	private boolean validateCriteriaValue(){
		String etStartValueText = etStartValue.getText().toString();
		String etCurrentValueText = etCurrentValue.getText().toString();

		// Text that will not parse leaves the value at 0, and a start value that fails also skips
		// parsing the current one; 0 is below every MIN, so an empty or invalid field always fails
		// validation.
		double dStartValue = 0;
		double dCurrentValue = 0;
		try {
			dStartValue = Double.parseDouble(etStartValueText);
			dCurrentValue = Double.parseDouble(etCurrentValueText);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if(ChallengeCreate.CRITERIA_WEIGHT.equals(mChallengeData.getRankingType())){
			if(WEIGHT_MIN > dStartValue || dStartValue > WEIGHT_MAX ){//20~250
				openAlertPopup("",mContext.getString(R.string.bodykey_challenge_play_12),null,null,mContext.getString(R.string.bodykey_challenge_play_16),"",false);
				etStartValue.requestFocus();
				return false;
			}else if(WEIGHT_MIN > dCurrentValue || dCurrentValue > WEIGHT_MAX ){//20~250
				openAlertPopup(mContext.getString(R.string.bodykey_challenge_play_12));
				etCurrentValue.requestFocus();
				return false;
			}
		} else if(ChallengeCreate.CRITERIA_MUSCLE.equals(mChallengeData.getRankingType())){
			if(SMM_MIN > dStartValue || dStartValue > SMM_MAX ){//1~99kg
				openAlertPopup(mContext.getString(R.string.bodykey_challenge_play_14));
				etStartValue.requestFocus();
				return false;
			}else if(SMM_MIN > dCurrentValue || dCurrentValue > SMM_MAX ){//1~99kg
				openAlertPopup(mContext.getString(R.string.bodykey_challenge_play_14));
				etCurrentValue.requestFocus();
				return false;
			}
		}else if(ChallengeCreate.CRITERIA_PBF.equals(mChallengeData.getRankingType()) && mChallengeData.getUnit().equals(ChallengeCreate.UNIT_KG)){
			if(BFM_MIN > dStartValue || dStartValue > BFM_MAX ){//1~199kg
				openAlertPopup( mContext.getString(R.string.bodykey_challenge_play_15));
				etStartValue.requestFocus();
				return false;
			}else if(BFM_MIN > dCurrentValue || dCurrentValue > BFM_MAX ) {//1~199kg
				openAlertPopup(mContext.getString(R.string.bodykey_challenge_play_15));
				etCurrentValue.requestFocus();
				return false;
			}
		}else{
			// For example 70 is accepted and 70.5 is rejected, and in each branch the start value
			// is checked before the current value.
			if(PBF_MIN > dStartValue || dStartValue > PBF_MAX) {//1~70
				openAlertPopup(mContext.getString(R.string.bodykey_challenge_play_13));
				etStartValue.requestFocus();
				return false;
			}else if(PBF_MIN > dCurrentValue || dCurrentValue > PBF_MAX){//1~70
				openAlertPopup(mContext.getString(R.string.bodykey_challenge_play_13));
				etCurrentValue.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * 기준값 변경
	 */
	@SuppressLint("HandlerLeak")
	private void requestSetCriteriaValue() {

		// If the load never filled the stored values, saving just closes the screen without a
		// request.
		if(mStartValue == null || mCurrentValue == null){
			finish();
			return;
		}

		final String etStartValueText = etStartValue.getText().toString();
		final String etCurrentValueText = etCurrentValue.getText().toString();

		// The comparison is on the exact text, so "70" against a stored "70.0" counts as a change
		// and is sent.
		if(etStartValueText.equals(mStartValue) && etCurrentValueText.equals(mCurrentValue)){
			finish();
			return;
		}

		CommonFc.loadingDialogOpen(mContext);
		ClsMainUrl.setCriteriaValue(mContext, new Handler() {
			public void handleMessage(android.os.Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode _returnVO = (InbodyResponseCode) msg.obj;
				if (_returnVO.isSuccess()) {
					requestSuccess(_returnVO);
				}else{
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

			private void requestSuccess(InbodyResponseCode _returnVO){
				StringBuilder data = (StringBuilder)_returnVO.getData();
				JSONObject json;
				String isSuccess = "";
				String errorMsg = "";
				String strData = "";

				try {
					json = new JSONObject(data.toString());
					isSuccess = json.getString("IsSuccess");
					strData = json.getString("Data");
					errorMsg = json.getString("ErrorMsg");
					if("true".equals(isSuccess)){
						Gson gson = new Gson();
						// On success only a saved message is shown; the screen stays open.
						openAlertPopup(mContext.getString(R.string.settingsSaveMent));
					}else{
						CommonErrorCode.errorPopup(mContext,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},mChallengeData.getTeamID(),mChallengeData.getChallengeID(),etStartValueText,etCurrentValueText);
	}


}
