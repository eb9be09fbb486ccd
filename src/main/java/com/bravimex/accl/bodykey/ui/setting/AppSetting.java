/*
 * A settings screen for the food database country, the app language, the height, weight and energy
 * units and the BMI standard. When it opens, it fills the two spinners and the unit toggles from
 * local preferences, then asks the server for its copy of the settings to set the BMI toggle. The
 * toggle handlers only change fields. Save sends every choice to the server and writes them
 * locally through saveData, but only after the server reports success. A changed food country or
 * language ends with a popup that closes all of the task's activities, and a changed food country
 * also runs clearDB first.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Country;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.database.DBContactHelper;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.setting.customspinner.CustomSpinnerAdapter;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** APP 설정 */
public class AppSetting extends BaseActivity {
	
	/**
	 * Only clearDB uses these. It opens and closes them itself and leaves db null, so no
	 * connection is held between calls.
	 */
	protected DBContactHelper db;
	protected SQLiteDatabase dbc;


	private TextView tvHeightCm;
	private TextView tvHeightInch;
	private TextView tvWeightKg;
	private TextView tvWeightLb;
	private TextView tvCalorieKcal;
	private TextView tvCalorieKj;


	private TextView tvBmiWho;
	private TextView tvBmiAsian;

	/**
	 * These three are set from preferences in init and then by the toggle handlers. saveUnit
	 * stores them and requestSetAppSettings sends them upper-cased.
	 */
	private String strUnitHeight;
	private String strUnitWeight;
	private String strUnitEnergy;
	/**
	 * Holds "WHO" or "ASIAN" once a BMI toggle is applied. It stays null until the settings fetch
	 * succeeds or the user taps a BMI toggle.
	 */
	private String strBmi;
	/**
	 * The language code in effect when the screen opened. saveLanguage compares the spinner choice
	 * with it to detect a change.
	 */
	private String strLanguage = "";
	/**
	 * Holds codes in the same order as the language spinner entries, so a spinner position maps
	 * straight to a code.
	 */
	private String[] languageCodeArrays;
	
    /**
     * Set by saveFoodDB or saveLanguage when their value actually changed. saveData reads it to
     * decide whether to show the closing popup.
     */
    private boolean needIntro = false;
    
    private Spinner spFood;
    private Spinner spLanguage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_app_setting);

		setTitle();


		tvHeightCm = (TextView) findViewById(R.id.tvHeightCm);
		tvHeightInch = (TextView) findViewById(R.id.tvHeightInch);
		tvWeightKg = (TextView) findViewById(R.id.tvWeightKg);
		tvWeightLb = (TextView) findViewById(R.id.tvWeightLb);
		tvCalorieKcal = (TextView) findViewById(R.id.tvCalorieKcal);
		tvCalorieKj = (TextView) findViewById(R.id.tvCalorieKj);


		tvBmiWho = (TextView) findViewById(R.id.tvBmiWho);
		tvBmiAsian = (TextView) findViewById(R.id.tvBmiAsian);


		spFood = (Spinner) findViewById(R.id.spFood);
		spLanguage = (Spinner) findViewById(R.id.spLanguage);

		init();

		// The reply only drives the BMI toggle. Units, language and food country all come from the
		// local preferences read in init.
		requestGetAppSettings();
		
		// Tracking is wrapped so that a failure there cannot abort onCreate.
		try {
			this.sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
		Log.d("", "Exception");
		}
	}

	/**
	 * Fills the food and language spinners and selects their stored values. It then applies the
	 * stored units by calling the click handlers, which both highlight a toggle and set its field.
	 */
	private void init() {
		

		String countryCode = BodykeySeaPreferManager.getFoodDBCountryCode(this);
		String country = Country.getName(this, countryCode);		
		String[] locationArray = getResources().getStringArray(jalveno.base.R.array.food_array);

		CommonFc.log( "country code: " + countryCode );
		CommonFc.log( "country name: " + country );

		List<String> data = new ArrayList<String>();
		for(int i=0;i<locationArray.length; i++){
			OnScreenLog.log( (Activity) mContext,"con = "+locationArray[i]+"  / "+country);

			data.add( i, locationArray[i] );
		}

		CustomSpinnerAdapter adapter = new CustomSpinnerAdapter( this, data );		
		spFood.setAdapter(adapter);

		// Selects the entry whose name equals the stored country, and the last match wins. For the
		// Malaysia name the position follows the language instead: "ms" gives 0, "cn" gives 2 and
		// anything else gives 1. So food_array must hold the Malaysian variants at those three
		// positions.
		for(int i=0;i<locationArray.length; i++){

			if( country.equals( locationArray[i] ) || country.equals( getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_food_countryMalaysia) )){

				// 马来西亚改成在分国家呈现
				if( country.equals( getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_food_countryMalaysia) )){

					String language = NemoPreferManager.getLanguage(AppSetting.this);
					
					if ("ms".equals( language )) {					
						spFood.setSelection( 0 );
					}else if ("cn".equals( language )) {
						spFood.setSelection( 2 );
					}
					else{
						spFood.setSelection( 1 );
					}
				}else{

					spFood.setSelection( i );
				}
			}
		}	

		languageCodeArrays = getResources().getStringArray(jalveno.base.R.array.language_code_array);

		strLanguage = NemoPreferManager.getLanguage(this);
		String[] languageCodes = getResources().getStringArray(jalveno.base.R.array.language_code_array);
		List<String> spList = new ArrayList<String>();

		// Builds display names in the order of the code array. Every code must be one of the seven
		// handled, because add(i, ...) needs the list to already hold i entries; one unknown code
		// leaves the list short and a later add throws IndexOutOfBoundsException.
		for(int i=0;i<languageCodes.length; i++){
			
			if( languageCodeArrays[i].equals("kr")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_korean));
			}			
			
			if( languageCodeArrays[i].equals("en")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_english));
			}
			
			if( languageCodeArrays[i].equals("cn")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_chinese));
			}
			
			if( languageCodeArrays[i].equals("vi")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_vietnam));
			}
			
			if( languageCodeArrays[i].equals("in")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_indonesia));
			}
			
			if( languageCodeArrays[i].equals("th")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_thailand));
			}
			
			if( languageCodeArrays[i].equals("ms")){
				spList.add( i, getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_language_malaysia));
			}
		}
		
		
		CustomSpinnerAdapter adapter2 = new CustomSpinnerAdapter(this, spList);
		spLanguage.setAdapter(adapter2);	
		
		// Leaves the spinner at its default position when the stored language matches no code.
		for(int i=0;i<languageCodes.length; i++){
			if( strLanguage.equals(languageCodes[i])){
				spLanguage.setSelection( i );
			}
		}


		// A stored "inch" selects inches. Null or any other value falls back to cm, and weight and
		// energy follow the same pattern below.
		strUnitHeight = NemoPreferManager.getUnitHeight(this);
		if( strUnitHeight != null && "inch".equals(strUnitHeight)){
			onClickHeight(tvHeightInch);
		}
		else{
			onClickHeight(tvHeightCm);
		}	


		strUnitWeight = NemoPreferManager.getUnitWeight(this);
		if( strUnitWeight != null && "lb".equals(strUnitWeight)){
			onClickWeight(tvWeightLb);
		}
		else{
			onClickWeight(tvWeightKg);
		}
		
		// Energy is compared against the localized kJ resource string, not a fixed code, so the
		// stored value must match that resource text.
		strUnitEnergy = NemoPreferManager.getUnitEnergy(this);
		if( strUnitEnergy != null && getString(jalveno.assesment.R.string.settingsUnitKj).equals(strUnitEnergy)){
			onClickCalorie(tvCalorieKj);
		}
		else{
			onClickCalorie(tvCalorieKcal);
		}
	}
	
	/**
	 * Any view other than the cm label selects inch. The weight, energy and BMI handlers below use
	 * the same two-way rule.
	 */
	public void onClickHeight(View v){		
		
		if( v.getId() == R.id.tvHeightCm){
			tvHeightCm.setSelected(true);
			tvHeightInch.setSelected(false);
			strUnitHeight = "cm";
		}else{
			tvHeightCm.setSelected(false);
			tvHeightInch.setSelected(true);
			strUnitHeight = "inch";
		}
	}

	public void onClickWeight(View v){
			
		if( v.getId() == R.id.tvWeightKg){
			tvWeightKg.setSelected(true);
			tvWeightLb.setSelected(false);
			strUnitWeight = "kg";
		}else{
			tvWeightKg.setSelected(false);
			tvWeightLb.setSelected(true);
			strUnitWeight = "lb";
		}
	}
	
	public void onClickCalorie(View v){
			
		if( v.getId() == R.id.tvCalorieKcal){
			tvCalorieKcal.setSelected(true);
			tvCalorieKj.setSelected(false);
			strUnitEnergy = getString(jalveno.assesment.R.string.settingsUnitKcal);
		}else{
			tvCalorieKcal.setSelected(false);
			tvCalorieKj.setSelected(true);
			strUnitEnergy = getString(jalveno.assesment.R.string.settingsUnitKj);
		}
	}

	/**
	 * Also normalizes strBmi. For example, an empty value from the server passes through here and
	 * becomes "WHO".
	 */
	public void onClickBmi(View v){
		
		if( v.getId() == R.id.tvBmiWho){
			tvBmiWho.setSelected(true);
			tvBmiAsian.setSelected(false);
			strBmi = "WHO";
		}else{
			tvBmiWho.setSelected(false);
			tvBmiAsian.setSelected(true);
			strBmi = "ASIAN";
		}
	}

	// Save 버튼 클릭
	public void onClickSave(View v) {
		// The change flag is set before the request, so it stays set even if the server call
		// fails.
		BodykeyChallengeApp.MainData.setNeedChange(true);
		// Inbody에 새로 날려주기
		requestSetAppSettings();
	}
	
	/**
	 * Writes food country, language and units in that order. Only the first two can set needIntro.
	 */
	public void saveData(){
		saveFoodDB();
		saveLanguage();
		saveUnit();
		if( needIntro == true ){

			CustomPopupDialog dialog = new CustomPopupDialog(this);
			dialog.setMessage(getString(jalveno.base.R.string.langsetting_savedone));
			dialog.setClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Closes every activity in this task, so the app must be restarted to pick up
					// the new language or food data.
					finishAffinity();
				}
			} );
			dialog.show();
		}
	}
	
	private void saveFoodDB(){
		
		String country = spFood.getSelectedItem().toString();
		
		Log.d("saveFoodDB", "foodDB country  : "+country);
		
		String countryCode = Country.getCode(this, country);
		
		OnScreenLog.log( (Activity) mContext,"coun"+country+"    /coud= "+countryCode);
		
		
		Log.d("saveFoodDB", "foodDBCountry code : "+ countryCode +", name:"+ Country.getName(this, countryCode));
		// An unmapped name or an unchanged country returns early, leaving needIntro and the
		// databases untouched.
		if( countryCode == null || "".equals(countryCode) ) return;
		
		
		if( countryCode.equals( BodykeySeaPreferManager.getFoodDBCountryCode(this) ) ) return;
		
		needIntro = true;		
		BodykeySeaPreferManager.setFoodDBCountryCode(this, countryCode);
		
		
		
		clearDB();
		
	}
	
	private void saveLanguage(){
		
		int selectedPosition = spLanguage.getSelectedItemPosition();
		// The position indexes languageCodeArrays directly, which relies on the spinner list being
		// built in the same order.
		String language = languageCodeArrays[selectedPosition];
		if( strLanguage.equals(language) ) return;
		
		NemoPreferManager.setLanguage(this, language);
		CommonFc.SetResources(this);

		needIntro = true;
	}
	
	private void saveUnit(){
		
		NemoPreferManager.setUnitHeight(this, strUnitHeight);
		NemoPreferManager.setUnitWeight(this, strUnitWeight);
		NemoPreferManager.setUnitEnergy(this, strUnitEnergy);

		ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
		// Float.parseFloat throws on a null or non-numeric value. The catch in
		// SetAppSettingsSuccess, which called saveData, absorbs that.
		float curHeight = Float.parseFloat( userInfo.getHeight() );
		float curWeight = Float.parseFloat( userInfo.getWeight() );
		

		// Clamps height to 90–200 and weight to 20–250. For example, "85" becomes "90.0" and
		// "260.5" becomes "250.0"; String.valueOf also writes "170" back as "170.0".
		if( curHeight < 90.0 ){
			curHeight = 90.0f;
		}
		if( curHeight > 200.0 ){
			curHeight = 200.0f;
		}
		userInfo.setHeight( String.valueOf(curHeight) );
		
		if( curWeight < 20.0 ){
			curWeight = 20.0f;
		}
		if( curWeight > 250.0 ){
			curWeight = 250.0f;
		}
		userInfo.setWeight( String.valueOf(curWeight) );
		
		
		BodykeyChallengeApp.MainData.setUserInfo(userInfo);

		
	}
	
	/**
	 * 설정 정보 모두 가져오기
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetAppSettings() {
		// The loading dialog is closed in the handler whatever the outcome.
		CommonFc.loadingDialogOpen(mContext);

		JSONObject jo = new JSONObject();
		try {
			jo.putOpt("UID", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The Handler is created on the UI thread in onCreate, so the reply and the toggle change
		// run on that thread.
		ClsMainUrl.GetAppSetting(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();

				InbodyResponseCode response = (InbodyResponseCode) msg.obj;
				if (response.isSuccess()) {
					GetAppSettingsSuccess(response);
				} else {
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jo);
	}

	private void GetAppSettingsSuccess(InbodyResponseCode response) {
		// The body is a JSON envelope with IsSuccess, ErrorMsg and a Data field that is itself a
		// JSON string, so it is parsed a second time below.
		StringBuilder sb = (StringBuilder) response.getData();
		try {
			JSONObject jo = new JSONObject(sb.toString());
			String IsSuccess = jo.getString("IsSuccess");
			String Data = jo.getString("Data");
			String ErrorMsg = jo.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				JSONObject joData = new JSONObject(Data);
				strBmi = joData.getString("BMI_ST");
				// An empty value or "WHO" selects WHO; any other value selects the Asian standard.
				if( "".equals(strBmi) || "WHO".equals(strBmi)) {
					onClickBmi(tvBmiWho);
				}else{
					onClickBmi(tvBmiAsian);
				}
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 설정 정보 모두 저장하기
	 */
	private void requestSetAppSettings() {
		CommonFc.loadingDialogOpen(mContext);

		JSONObject jo = new JSONObject();
		try {
			// putOpt skips a null value, so BMI_ST is left out while strBmi is still null.
			jo.putOpt("BMI_ST", strBmi);

			spFood.getSelectedItem().toString();
			int selectedPosition = spLanguage.getSelectedItemPosition();
			jo.putOpt("Language", languageCodeArrays[selectedPosition] );
			// Units are sent upper-cased, for example "cm" as "CM" and "lb" as "LB". init always
			// sets these fields before Save can run.
			jo.putOpt("HeightUnit", strUnitHeight.toUpperCase());
			jo.putOpt("WeightUnit", strUnitWeight.toUpperCase());
			jo.putOpt("CalorieUnit", strUnitEnergy.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.SetAppSetting(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();

				InbodyResponseCode response = (InbodyResponseCode) msg.obj;
				if (response.isSuccess()) {
					SetAppSettingsSuccess(response);
				} else {
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jo);
	}

	private void SetAppSettingsSuccess(InbodyResponseCode response) {
		StringBuilder sb = (StringBuilder) response.getData();
		try {
			JSONObject jo = new JSONObject(sb.toString());
			String IsSuccess = jo.getString("IsSuccess");
			jo.getString("Data");
			String ErrorMsg = jo.getString("ErrorMsg");

			// Local preferences change only after the server confirms, so a rejected save leaves
			// the device settings as they were.
			if ("true".equals(IsSuccess)) {

				saveData();
				
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the stored exercise and food preference strings, then clears the database tables.
	 */
	private void clearDB(){
		
		// Exe DB 정보 삭제
		NemoPreferManager.setExeDb(this, "");
		// Food DB 정보 삭제
		NemoPreferManager.setFoodDb(this, "");

		// Each clear uses its own helper and connection, which are closed right after.
		db = new DBContactHelper(AppSetting.this);
		dbc = db.getWritableDatabase();
		db.clearDatabase(dbc);
		dbc.close();
		db.close();
		
		db = new DBContactHelper(AppSetting.this);
		dbc = db.getWritableDatabase();
		db.clearDatabaseExe(dbc);
		dbc.close();
		db.close();	
		db = null;
	}
}
