/*
 * Activity screen where the user views and saves daily goals: walk steps, exercise and food
 * energy, an easy-training value and a weekly weight-change target. On creation it requests the
 * goals from the server in getGoal and fills the fields in getGoalSuccess. It also builds the
 * weight-target spinner, whose selection drives calcGoal to recompute the exercise and food fields
 * from the stored BMR. Saving stores the walk goal locally and posts all goals in
 * reqInbodyBandGoal. On success it updates DataCenter and preferences, syncs a paired watch for
 * the InBodyWatch model, and either finishes or first asks the server to update the plan when the
 * weight target changed and a life key exists. Energy fields carry a kcal or kJ suffix that is
 * stripped again before values are sent or stored.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CalCalculator;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.setting.customspinner.CustomSpinnerAdapter;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep6;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;
import com.jalvero.blesdk.newland.Sdk;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mContext used for network calls, toasts and dialogs is inherited from BaseActivity, and both
 * showPositiveDialog variants override its versions.
 */
public class Goal extends BaseActivity {

	Activity mActivity;

	final float WALK_FORMAL_VALUE = 1.344f;

	EditText etWalkGoal;
	EditText etExeGoal;
	EditText etFoodGoal;
	EditText et_easy_training;
	ImageButton btnMinusWalk;

	/**
	 * Filled once in define. The BMR stays a string and is parsed when needed by getBMR, so an
	 * unparsable value counts as 0 there.
	 */
	String m_strUID = "";
	String m_strUserBMR = "";
	String m_strUserWeight = "";
	
	private LinearLayout ll_easy;

	int m_nExeTotal = 0;

	private JSONObject mDicUserInfo;
	
	boolean bChangedData = false;
	private boolean bFromTutorial = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		CommonFc.log(getClass());
		
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_goal);
		AppTracking.track(mContext, "目标","页面浏览", "设置","目标");
		setTitle();


		// define must run before getGoal and initTargetWeight, because both use the views and the
		// UID it fills in.
		define();

		bFromTutorial = getIntent().getBooleanExtra("FROMTUTORIAL", false);

		init();
		getGoal();
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( etExeGoal.getWindowToken(), 0 );
		etExeGoal.clearFocus();

		NemoPreferManager.getLanguage(this);
		// Runs before the server reply arrives, so the energy fields first show calculated values;
		// getGoalSuccess calls initTargetWeight again once the reply is read.
		initTargetWeight();

		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception ex) {
			Log.d("", "Exception");
		}

	}

	private void define() {

		mActivity = Goal.this;
		m_strUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();
		m_strUserBMR = NemoPreferManager.getMyBMR(getBaseContext());
		m_strUserWeight = NemoPreferManager.getMyWeight(getBaseContext());

		etWalkGoal = findViewById(R.id.etWalkGoal);
		etExeGoal = findViewById(R.id.etExeGoal);
		etFoodGoal = findViewById(R.id.etFoodGoal);
		et_easy_training = findViewById(R.id.et_easy_training);
		ll_easy = findViewById(R.id.ll_easy);
		String inBodyType = NemoPreferManager.getInBodyType(getBaseContext());
		// The easy-training row stays visible only for device types other than band, watch, empty
		// or null.
		if("InBodyBand".equals(inBodyType) || "".equals(inBodyType) || inBodyType == null ){
			ll_easy.setVisibility(View.GONE);
		}
		if("InBodyWatch".equals(inBodyType) ){
			ll_easy.setVisibility(View.GONE);
		}
		// With no key listener these two fields cannot be typed into, so they change only through
		// calcGoal or the loaded reply.
		etExeGoal.setKeyListener(null);
		etFoodGoal.setKeyListener(null);

	}

	public void getGoal(){

		CommonFc.loadingDialogOpen(Goal.this);

		JSONObject params = new JSONObject();

		try {
			params.putOpt("uid", m_strUID); // uid
			params.putOpt("type", "Act");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The reply is delivered to this Handler on the thread that created it, which lets the
		// callback update views directly. The loading dialog is closed first for both success and
		// failure.
		InbodyMainUrl.Act_GetGoalNew(mContext, new Handler(){
					@Override
					public void handleMessage(Message msg) {

						CommonFc.loadingDialogClose();

						InbodyResponseCode responseCode = (InbodyResponseCode)msg.obj;

						if(responseCode.isSuccess()){

							StringBuilder build = (StringBuilder) responseCode.getData();
							String responese = build.toString();
							OnScreenLog.log(((Activity) mContext), "responese = " + responese);

							JSONObject json;
							try {
								json = new JSONObject(responese);
								getGoalSuccess(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}else{

							// A failed load closes the screen instead of leaving it with unfilled
							// goals.
							finish();

							Log.d("json", responseCode.getErrorMsg() +"");
							Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();

						}
					}
				}, params);

	}

	/**
	 * Expects Result "1". Any other value shows the server Msg and leaves the fields as they are.
	 * On success it reads the Walk, WalkKcal, ExeKcal, Kcal, FoodKcal, Total and EasyTrainingGoal
	 * keys; a missing key makes getString throw and lands in the catch below.
	 */
	private void getGoalSuccess(JSONObject joResponse){
		CommonFc.log("@@ json \n:" + joResponse.toString());

		try{

			if (joResponse != null) {
				String Result = joResponse.getString("Result").toString();
				String Msg = joResponse.get("Msg").toString();

				if ("1".equals(Result) != true) {
					CommonFc.noticeAlert(mActivity, Msg);
				}else{

					initWalkCount(joResponse.getString("Walk"));

					float nMinKcal = Float.parseFloat(joResponse.getString("WalkKcal"));

					String msg = getString(jalveno.base.R.string.settingsWeekStandard) + " " + (int)nMinKcal + getString(jalveno.base.R.string.settingsWeekStandardUnit);

					String strExeKcal = joResponse.getString("ExeKcal");
					// When the saved energy unit equals the kcal label, the server number is shown
					// with a kcal suffix. Otherwise it is converted to kJ and shown with a kJ
					// suffix.
					if(NemoPreferManager.getUnitEnergy(this) != null && BodykeyChallengeApp.context.getResources().getString(jalveno.assesment.R.string.settingsUnitKcal).equals(NemoPreferManager.getUnitEnergy(this))) {
						etExeGoal.setText(strExeKcal + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal));
					}else {
						// "###.#" keeps at most one decimal and drops a zero fraction, so 418.4
						// prints as "418.4" and 2092.0 prints as "2092".
						DecimalFormat stronepointcalformat = new DecimalFormat("###.#");
						double douexekj = UnitEnergy.calcKcalToKjSimple(Float.parseFloat(strExeKcal));
						etExeGoal.setText(stronepointcalformat.format(douexekj) + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj));
					}

					UnitEnergy.convertEnergy(mActivity, etExeGoal);

					// 식사 목표.
					float fKcal = Float.parseFloat(joResponse.getString("Kcal"));

					int nBmr;
					// An empty BMR string is taken as 0 instead of letting parseFloat throw.
					if(m_strUserBMR.length() == 0){
						nBmr = 0;
					}else{
						nBmr = (int) Float.parseFloat(m_strUserBMR);
					}

					msg = getString(jalveno.base.R.string.settingsBMR);
					msg = msg.replace("#BMR#", "" + nBmr); // ex) msg = BMR +
															// nBmr

					DecimalFormat nonpointcalformat = new DecimalFormat("0");
					msg = getString(jalveno.base.R.string.settingsWeekStandard) + " " + nonpointcalformat.format(UnitEnergy.convertOnlyValueSimple(mContext, (fKcal + nBmr))) + UnitEnergy.convertOnlyUnit(mContext, getString(jalveno.base.R.string.settingsKcalUnit));

					String strFoodKcal = joResponse.getString("FoodKcal");
					if(NemoPreferManager.getUnitEnergy(this) != null && BodykeyChallengeApp.context.getResources().getString(jalveno.assesment.R.string.settingsUnitKcal).equals(NemoPreferManager.getUnitEnergy(this))) {
						etFoodGoal.setText(strFoodKcal + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal));
					}else {
						DecimalFormat strfoodonepointcalformat = new DecimalFormat("###.#");
						double dfoodkj = UnitEnergy.calcKcalToKjSimple(Float.parseFloat(strFoodKcal));
						etFoodGoal.setText(strfoodonepointcalformat.format(dfoodkj) + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj));
					}
					UnitEnergy.convertEnergy(mActivity, etFoodGoal);


					// 일일 목표.(운동+식사)
					float totalfoodkcal = 0;
					// Total falls back to 0 when it is empty or not a number; the inner catch
					// keeps that from aborting the rest of the fill.
					if(joResponse.getString("Total") != null) {
						if(!(joResponse.getString("Total")).isEmpty()) {
							try {
								totalfoodkcal = Float.parseFloat(joResponse.getString("Total"));
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					}

					msg = getString(jalveno.base.R.string.settingsWeekStandard) + " " + UnitEnergy.convertOnlyValueSimple(mContext, (int) totalfoodkcal) + UnitEnergy.convertOnlyUnit(mContext, getString(jalveno.base.R.string.settingsKcalUnit));


					// This ends in calcGoal with the stored weight target, which rewrites both
					// energy fields. The ExeKcal and FoodKcal values set above are therefore
					// replaced by calculated ones.
					initTargetWeight();
					bChangedData = false;

					String easyTraining = joResponse.getString("EasyTrainingGoal");
					// org.json returns the text "null" for a JSON null, so that case also falls
					// back to the default of 30.
					if(easyTraining ==null  || "".equals(easyTraining) || "null".equals(easyTraining)){
						easyTraining = "30";
					}
					et_easy_training.setText(easyTraining);

				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// A reply that can't be read is handled like a failed load, so nothing half-filled is saved.
			finish();
			Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}

	}

	  /**
	   * The server value wins, then the locally stored band goal, then 10000. For example, empty
	   * Walk with a stored "8000" shows 8000, and both empty shows 10000.
	   */
	  private void initWalkCount(String walk) {

			String strWalkValue = NemoPreferManager.getInBodyBandGoal(this);
			if(walk == null)walk = "";
			if(strWalkValue == null)strWalkValue = "";
			if(walk.equals("") && strWalkValue.equals("")) {
				walk = "10000";
			} else {
				if(strWalkValue.equals("")) {
					strWalkValue = "10000";
				}
				if("".equals(walk)) {
					walk = strWalkValue;
				}
			}
			etWalkGoal.setText(walk);
		}

	/**
	 * The dashboard and data-change flags are raised before the request, so they stay set even if
	 * the save fails.
	 */
	public void onClickSave(View view) {

		OfflineHomePrefer.setHomeDashboardUpdate_true(this);
		BodykeyChallengeApp.MainData.setNeedChange(true);

		saveGoalData();

	}

	private void saveGoalData(){
		// The walk goal is written locally before the server answers, so it is kept even when the
		// request fails.
		NemoPreferManager.setInBodyBandGoal(mContext, "" + etWalkGoal.getText().toString());
		reqInbodyBandGoal();
	}

	private void reqInbodyBandGoal(){
		CommonFc.loadingDialogOpen(Goal.this);

		JSONObject params = new JSONObject();

		try {
			// replaceAll treats the unit labels as regular expressions. A literal "kcal" is also
			// removed before parsing in the lines below.
			String strExGoal = etExeGoal.getText().toString()
					.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal), "")
					.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj),"");
			String strFoodGoal = etFoodGoal.getText().toString()
					.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal), "")
					.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj),"");

			String strEasyTraining =et_easy_training.getText().toString().trim();

			// The save request uses the key "UID", while the load request uses "uid".
			params.putOpt("UID", m_strUID); // uid
			params.putOpt("EasyTrainingGoal", strEasyTraining); // 简单训练
			params.putOpt("Walk", "" + etWalkGoal.getText().toString());
			params.putOpt("ExeKcal", "" + UnitEnergy.revertOnlyValueSimple(this, Double.parseDouble(strExGoal.replace("kcal",""))));
			params.putOpt("FoodKcal", "" + UnitEnergy.revertOnlyValueSimple(this, Double.parseDouble(strFoodGoal.replace("kcal",""))));
			// m_nExeTotal is only written here. It is computed after every param is put, so an
			// exception from Integer.valueOf, for example on a BMR of "1523.7", leaves the request
			// contents already filled.
			m_nExeTotal = Integer.valueOf(m_strUserBMR) + Integer.valueOf(strExGoal);
		} catch (Exception e) {
			e.printStackTrace();
		}

		InbodyMainUrl.Act_SetGoalSec(mContext,new Handler() {

					@Override
					public void handleMessage(Message msg) {
						CommonFc.loadingDialogClose();

						InbodyResponseCode rc = (InbodyResponseCode)msg.obj;
						// On failure only a toast is shown and the screen stays open, so the user
						// can press save again.
						if (rc.isSuccess()) {
							JSONObject json;
							try {

								StringBuilder build = (StringBuilder) rc.getData();
								String responese = build.toString();

								json = new JSONObject(responese);
								reqInbodyBandGoalSuccess(json);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							Log.d("json", rc.getErrorMsg() +"");
							Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();

						}
					}
				}, params);

	}

	/**
	 * Runs only after the server accepted the goals. The order matters: watch sync, DataCenter,
	 * target-weight change check, preferences, then either finishing or the plan update.
	 */
	public void reqInbodyBandGoalSuccess(JSONObject joResponse) {

		try{

			if(joResponse!=null)
			{
				String strVal = joResponse.getString("Result").toString();
				String strMsg = joResponse.get("Msg").toString();

				if("1".equals(strVal)==false){
					CommonFc.noticeAlert(mContext, strMsg);
				}else
				{	

					String strModel = NemoPreferManager.getInBodyType(this.getBaseContext());
					if("InBodyWatch".equals(strModel) ){
						CheckInBodyWatch();
					}

					String strExGoal = etExeGoal.getText().toString()
							.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal), "")
							.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj), "");
					String strFoodGoal = etFoodGoal.getText().toString()
							.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal), "")
							.replaceAll(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj), "");
					// DataCenter receives the food goal converted back through UnitEnergy. The
					// exercise entry is BMR plus exercise, so a BMR of 1500 with 400 exercise
					// gives 1900.
					DataCenter.getInstance().setUserKcal(mContext, "" + (UnitEnergy.revertOnlyValueSimple(mContext, Double.parseDouble(strFoodGoal.replace("kcal","")))));
					DataCenter.getInstance().setExekcal("" + (getBMR() + UnitEnergy.revertOnlyValueSimple(mContext, Double.parseDouble(strExGoal.replace("kcal","")))));

					// The change check must read the stored target before saveTargetWeightToPrefer
					// overwrites it; in the reverse order it would always report no change.
					setChangedTargetWeight(weightSelected != getTargetWeightFromPrefer());
					saveTargetWeightToPrefer();

					String lifeKey =  BodykeySeaPreferManager.getLifeKey(mContext);

					// These are the stripped display strings, so in kJ mode the stored numbers are
					// kJ values.
					NemoPreferManager.setExeGoal(mContext, strExGoal);
					NemoPreferManager.setFoodGoal(mContext, strFoodGoal);

					// The plan update is requested only when a life key exists and the weight
					// target differs from the stored one; every other case finishes straight away.
					if(lifeKey != null && !"".equals(lifeKey)){
						// life 키가 있으면 감량목표체중 changed 에 따른 서버 plan 업데이트를 할지 결정
						if(isChangedTargetWeight()) {
							reqSendAssessmentWithOption("1");
						} else {
							resInbodyBandGoal();
						}

					}else{
						resInbodyBandGoal();
					}

				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void resInbodyBandGoal(){
		finish();
	}

	@SuppressLint("HandlerLeak")
	private void reqSendAssessmentWithOption(String option) {
		CommonFc.loadingDialogOpen(Goal.this);
		String myemail =  NemoPreferManager.getMyEmail(this);
		JSONObject params = new JSONObject();
		try {
			params.putOpt("email", myemail);
			params.putOpt("option", option);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.JalveNo_SendAssessmentWithOption(mContext, new Handler(){
			@Override
			public void handleMessage(Message msg) {

				CommonFc.loadingDialogClose();

				InbodyResponseCode responseCode = (InbodyResponseCode)msg.obj;

				if(responseCode.isSuccess()){

					StringBuilder build = (StringBuilder) responseCode.getData();
					String responese = build.toString();
					OnScreenLog.log(((Activity) mContext), "responese = " + responese);

					JSONObject json;
					try {
						json = new JSONObject(responese);
						reqSendAssessmentWithOptionSuccess(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else{

					// The new target has already been saved to preferences at this point, and the
					// dismiss-only dialog leaves the user on this screen.
					showPositiveDialog(getString(jalveno.base.R.string.bodykey_sea_assessment_start_update_fail));

				}
			}
		}, params);
	}

	/**
	 * The dialog cannot be cancelled, so finishing happens only through its button.
	 */
	private void reqSendAssessmentWithOptionSuccess(JSONObject json) {
		AlertDialog alert = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setMessage(getString(jalveno.base.R.string.bodykey_sea_target_weight_changed))
				.setPositiveButton(mContext.getString(R.string.alert_confirm) , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When opened from the tutorial, confirming moves on to TutorialStep6
						// before this screen closes.
						if(bFromTutorial){
							Intent intent = new Intent(mContext, TutorialStep6.class);
							startActivity(intent);
						}
						finish();
					}
				}).show();
		CommonFc.SetAlert(alert);
	}

	private Spinner _etTargetWeight;
	/**
	 * Weekly weight-change choices, indexed by the spinner position; index 2, "+0.0", is the
	 * default used when nothing valid is stored.
	 */
	private String[] _targetWeight = {"-1.0","-0.5","+0.0","+0.5"};
	/**
	 * Spinner labels kept parallel to _targetWeight; initTargetWeight rebuilds them with the
	 * localized week word.
	 */
	private String[] _strWeight = {"-1.0/week","-0.5/week","+0.0/week","+0.5/week"};
	/**
	 * Marker values returned by getTargetWeight(int) for positions outside _targetWeight.
	 */
	private final String TARGET_WEIGHT_DOWN_NULL = "targetWeightDownNull";
	private final String TARGET_WEIGHT_UP_NULL = "targetWeightUpNull";
	/**
	 * Set only after a successful save, by comparing the spinner choice with the stored target.
	 */
	private boolean _changedTargetWeight = false;

	/**
	 * Builds the spinner from the current target list, picks the stored choice and recalculates
	 * the energy fields. It is called from onCreate and again from getGoalSuccess.
	 */
	private void initTargetWeight() {

//		-1.0	-0.5	+0.0 	+0.5
//		-1로 줄이기	   -0.5로 줄이기	    유지  	       +0.5로 늘리기

		_etTargetWeight = (Spinner)findViewById(R.id._etTargetWeight);
		String language = NemoPreferManager.getLanguage(this);
		// For "cn" only three targets exist, so only the first three labels are shown.
		if(language.equals("cn")){
			_targetWeight = new String[]{"-1.0","-0.5","+0.0"};
			_strWeight = new String[]{"-1.0/week","-0.5/week","+0.0/week","+0.5/week"};
		}
		// Runs for every language and replaces whatever labels were set above.
		_strWeight = new String[] {"-1.0/"+getString(jalveno.base.R.string.settings_goal_week),
				"-0.5/"+getString(jalveno.base.R.string.settings_goal_week),
				"+0.0/"+getString(jalveno.base.R.string.settings_goal_week),
				"+0.5/"+getString(jalveno.base.R.string.settings_goal_week) };

		List<String> list = new ArrayList<>();
		// The loop is bounded by _targetWeight, so the "cn" list of three values yields three
		// labels even though _strWeight holds four.
		for(int i=0;i<_targetWeight.length;i++){
			list.add(i, _strWeight[i]);
		}
		CustomSpinnerAdapter weightAdapter = new CustomSpinnerAdapter(this, list);

		_etTargetWeight.setAdapter(weightAdapter);

		_etTargetWeight.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each spinner change updates weightSelected and recalculates both energy fields.
				weightSelected = position;
				calcGoal(getTargetWeight(weightSelected));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A stored value absent from the current list resets the choice to index 2.
		weightSelected = getTargetWeightFromPrefer();
		_etTargetWeight.setSelection(weightSelected);

		calcGoal(_targetWeight[weightSelected]);
	}

	/**
	 * Returns the first index whose value equals the selected one. The entries are distinct, so
	 * this equals weightSelected.
	 */
	private int getTargetWeight() {
		String value = _targetWeight[weightSelected];
		for(int i=0; i<_targetWeight.length; i++) {
			if(value.equals(_targetWeight[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An out-of-range index is caught and mapped to a marker: -1 gives the down marker, and 3 with
	 * the three-entry "cn" list gives the up marker.
	 */
	private String getTargetWeight(int position) {
		try {
			return _targetWeight[position];
		}catch (Exception e) {
			if(position < 0) {
				return TARGET_WEIGHT_DOWN_NULL;
			}else {
				return TARGET_WEIGHT_UP_NULL;
			}
		}
	}

	/**
	 * Linear search for the stored string. For example, a stored "+0.5" under "cn", where only
	 * three values exist, writes "+0.0" back and returns 2.
	 */
	private int getTargetWeightFromPrefer() {
		String weight = BodykeySeaPreferManager.getTargetWeight(this);
		for(int i=0; i<_targetWeight.length; i++) {
			if(_targetWeight[i].equals(weight)) {
				return i;
			}
		}
		// 저장된 값이 없으므로 기본값을 즉시 저장함.
		BodykeySeaPreferManager.setTargetWeight(this, getTargetWeight(2));
		return 2; // 기본값 +0.0
	}

	/**
	 * True only for the first or last real entry. Out-of-range positions, which yield the markers,
	 * count as not at an edge.
	 */
	private boolean isEdgeTargetWeight(int position) {
		String weight = getTargetWeight(position);
		if(TARGET_WEIGHT_DOWN_NULL.equals(weight)) {
			return false;
		}
		if(TARGET_WEIGHT_UP_NULL.equals(weight)) {
			return false;
		}
		if(getTargetWeight(position).equals(_targetWeight[0])) {
			return true;
		}
		if(getTargetWeight(position).equals(_targetWeight[_targetWeight.length-1])) {
			return true;
		}
		return false;
	}

	private boolean isChangedTargetWeight() {
		return _changedTargetWeight;
	}

	private void setChangedTargetWeight(boolean value) {
		_changedTargetWeight = value;
	}

	/**
	 * Stores the string value, not the index, so a list of a different length still matches by
	 * value.
	 */
	private void saveTargetWeightToPrefer() {
		BodykeySeaPreferManager.setTargetWeight(this, "" + _targetWeight[weightSelected]);
	}

	// 자동 칼로리 계산.
	private int getBMR() {
		int ret = 0;
		try {
			ret = (int)Float.parseFloat(m_strUserBMR);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 1.2 times BMR: a BMR of 1500 gives 1800, and a BMR of 0 gives 0.
	 */
	private int getSuggestedFoodPerDay() {
		int ret = -1;
		try {
			ret = (int)(1.2*getBMR());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Converts a weekly change into a daily figure of 1000 times the negated change: "-0.5" gives
	 * 500, "+0.5" gives -500 and unparsable text gives -1.
	 */
	private int getSpendCalPerDay(String stWeightGap) { //stWeightGap : 0.5,0.0,-0.5,-1.0
		int ret = -1;
		float fWeightGap = 0.0f;
		try {
			fWeightGap = Float.parseFloat(stWeightGap);
		}catch(Exception e) {
			return -1;
		}
		ret = (int)(1000*-1*fWeightGap);
		return ret;
	}

	// 감량목표에 따른 칼로리 계산.
	// ------- 식사
	private int calcFoodGoal(String stTargetWeight) {
		int nRet = -1;
		int nDayFood = getSuggestedFoodPerDay();
		int nChalorie = getSpendCalPerDay(stTargetWeight); // stTargetWeight : 0.5,0.0,-0.5,-1.0

		int nDayBMR = getBMR();

		if(Float.parseFloat(stTargetWeight) < 0.0f) { // minus
			nRet = (int)(nDayFood-nChalorie*0.4);
		}else {
			nRet = nDayFood-nChalorie;
		}

		return nRet;
	}

	// ------- 운동
	private int calcExeGoal(String stTargetWeight) {
		int nRet = -1;
		int nDayFood = getSuggestedFoodPerDay();
		int nChalorie = getSpendCalPerDay(stTargetWeight); // stTargetWeight : 0.5,0.0,-0.5,-1.0
		int nDayBMR = getBMR();

		if("-".equals(stTargetWeight.substring(0,1))) { // minus
			int nfoodgoal = calcFoodGoal(stTargetWeight);
			nRet = (int)(nfoodgoal-nDayBMR+(0.6*nChalorie));
		}else {
			nRet = nDayFood-nDayBMR;
		}

		return nRet;
	}

	private void calcGoal(String stTargetWeight) {

		float fWeightGap = 0.0f;
		try {
			// A marker string does not parse, so the method returns here and both fields keep
			// their previous text.
			fWeightGap = Float.parseFloat(stTargetWeight); }
		catch(Exception e){
			e.printStackTrace();
			return;
			}

		int nDayBMR = getBMR();
		double dWeightGap = fWeightGap;
		if(dWeightGap == 0.5) {
			int nTargetCal = (int)(nDayBMR*1.2+500.0);
		}else if(fWeightGap == 0.0f) {
			getSuggestedFoodPerDay();
		}else if(dWeightGap == -1.0) {
			int nTargetCal = (int)(nDayBMR*1.2-700.0);
		}

		// The values written to the fields come from CalCalculator with the weight change and BMR.
		// They are shown with the same kcal or kJ formatting as the loaded reply.
		int nExeCal = CalCalculator.getActivityCal(fWeightGap, nDayBMR);
		int nFoodCal = CalCalculator.getFoodCal(fWeightGap, nDayBMR);

		if(NemoPreferManager.getUnitEnergy(this) != null && BodykeyChallengeApp.context.getResources().getString(jalveno.assesment.R.string.settingsUnitKcal).equals(NemoPreferManager.getUnitEnergy(this))) {
			etExeGoal.setText(nExeCal + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal));
		}else {
			DecimalFormat stronepointcalformat = new DecimalFormat("###.#");
			double douexekj = UnitEnergy.calcKcalToKjSimple(Float.parseFloat(""+nExeCal));
			etExeGoal.setText(stronepointcalformat.format(douexekj) + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj));
		}
		if(NemoPreferManager.getUnitEnergy(this) != null && BodykeyChallengeApp.context.getResources().getString(jalveno.assesment.R.string.settingsUnitKcal).equals(NemoPreferManager.getUnitEnergy(this))) {
			etFoodGoal.setText(nFoodCal + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal));
		}else {
			DecimalFormat stronepointcalformat = new DecimalFormat("###.#");
			double dfoodkj = UnitEnergy.calcKcalToKjSimple(Float.parseFloat(""+nFoodCal));
			etFoodGoal.setText(stronepointcalformat.format(dfoodkj) + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj));
		}
		UnitEnergy.convertEnergy(this, etExeGoal);
		UnitEnergy.convertEnergy(this, etFoodGoal);

	}

	@Override
	public void showPositiveDialog(String message){
		showPositiveDialog(message, getString(R.string.alert_confirm));
	}

	@Override
	public void showPositiveDialog(String message, String ok){
		// The dialog cannot be cancelled by back or an outside touch. Its button only dismisses
		// it, and the dialog is registered with CommonFc.SetAlert.
		AlertDialog alert = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(ok , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
		alert.show();
		CommonFc.SetAlert(alert);
	}


	/**
	 * Collects paired devices that have both a name and an address into mPairedInfo. It reads the
	 * watch goal only when at least one exists and the SDK reports a connection. An entry that
	 * throws JSONException is skipped.
	 */
	private void CheckInBodyWatch() {
		JSONArray list = Sdk.checkPairedDevice();

		mPairedInfo = "";
		for (int i = 0; i < list.length(); i++) {
			try {
				JSONObject obj = list.getJSONObject(i);
				if (!TextUtils.isEmpty(obj.get("DeviceName").toString())
						&& !TextUtils.isEmpty(obj.get("DeviceAddress")
						.toString())) {
					mPairedInfo += "name: " + obj.get("DeviceName");
					mPairedInfo += ", address: " + obj.get("DeviceAddress")
							+ "\n";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(mPairedInfo)){

			CommonFc.log("워치 제품설정이 안되어 있음");

		}else {

			if(Sdk.isConnected()){
				getGoalWatch();
			}

		}
	}

	/**
	 * Index into _targetWeight for the current spinner choice. It is set from preferences in
	 * initTargetWeight and by the spinner listener afterwards.
	 */
	private int weightSelected;

	/**
	 * Rebuilt from scratch on every CheckInBodyWatch call. Its emptiness decides whether the watch
	 * is contacted.
	 */
	private String mPairedInfo = "";

	private final int REQUEST_ENABLE_BT = 1010;

	/**
	 * Returns quietly when the device has no Bluetooth adapter. Otherwise, when Bluetooth is off,
	 * it asks the system to enable it with request code REQUEST_ENABLE_BT.
	 */
	public void BluetoothSetup() {

		if(BluetoothAdapter.getDefaultAdapter() == null){
			return;
		}

		if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

		}
	}

	private void getGoalWatch() {

		// The watch answers asynchronously through mIRspListener, which then writes the goal back
		// with setGoal.
		MsgSdk.getGoalWithCompletion(mIRspListener);

	}

	IRspListener mIRspListener = new IRspListener() {
		@Override
		public void onSuccess(Object o) {

			// Only the duration of the watch's current goal is kept; the other values come from
			// this screen.
			com.jalvero.blesdk.entity.Goal rspData = (com.jalvero.blesdk.entity.Goal)o;

			setGoal(rspData.getDuration());
		}

		@Override
		public void onFailed(int i) {

			CommonFc.log("Failed " + i);

		}
	};

	/**
	 * Sends the walk field as the step goal, keeps the given duration and sends zero calorie and
	 * distance goals. Empty walk text becomes 0.
	 */
	private void setGoal(int nDuration) {

		try {

			String steps = etWalkGoal.getText().toString().trim();
			String calories = "0";
			String distance =  "0";

			if (steps.equals("")) {
				steps = "0";
			}

			// 시간 목표가 없으면 걸음 목표도 0으로 보냄
			if (nDuration == 0) {
				steps = "0";
			}

			com.jalvero.blesdk.entity.Goal goal = new com.jalvero.blesdk.entity.Goal();

			// Non-numeric step text makes parseInt throw; the catch below then skips sending
			// anything to the watch.
			goal.setStep(Integer.parseInt(steps));
			goal.setCalorie(Integer.parseInt(calories));
			goal.setDistance(Integer.parseInt(distance));
			goal.setDuration(nDuration);

			MsgSdk.setGoal(goal, mIRspSetListener);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The result of writing the goal to the watch is only logged, so a failure there does not stop
	 * the screen from closing.
	 */
	IRspListener mIRspSetListener = new IRspListener() {
		@Override
		public void onSuccess(Object o) {

			CommonFc.log("Success ");

		}

		@Override
		public void onFailed(int i) {

			CommonFc.log("Failed " + i);

		}
	};

	private void init() {
	}

}
