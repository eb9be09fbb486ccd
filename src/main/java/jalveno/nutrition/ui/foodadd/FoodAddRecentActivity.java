/*
 * Shows the user's recent meals fetched from the server for today's date and the meal slot passed
 * in, and copies a chosen one onto the target date given in the intent. onCreate builds the list,
 * reads the target date and slot, then showHistory posts the list request, whose reply
 * mHistoryHandler parses into foodArray and gives to the adapter. onClickSave sends the chosen
 * entry through requestFood_SetPrevNextMeal, and on a Result of "1" the screen closes and
 * announces completion with the local broadcast "mBroadcastAddRecentComplete". foodArray is shared
 * by the reply parser and onClickSave and is replaced on every successful load.
 */
package jalveno.nutrition.ui.foodadd;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodAddRecentActivity extends Activity {
	
	private Context mContext;
	
	public static final int REQUEST_CODE = 3421;
	private ListView lvFoodHistory;
	
	private TextView tvNodata;
	/**
	 * Read once at construction; Month adds 1 because Calendar.MONTH starts at 0, so the list
	 * request is always for the current date.
	 */
	private Calendar c = Calendar.getInstance();
	private int Year = c.get(Calendar.YEAR);
	private int Month = c.get(Calendar.MONTH) + 1;
	private int Day = c.get(Calendar.DAY_OF_MONTH);
	
	private ArrayList<FoodHistoryVO> foodArray = new ArrayList<FoodHistoryVO>();
	
	private FoodAddRecentAdapter mFoodAddRecentAdapter;
	/**
	 * Replaced in onCreate by the "mealtime" extra, which is null if absent.
	 */
	private String m_strMealTime = "B";
	
	/**
	 * Target date from the intent, sent as setyear/setmonth/setday in the save request.
	 */
	private String setYear;
	private String setMonth;
	private String setDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		CommonFc.SetResources(this);
		mContext = this;
		
		setContentView(R.layout.food_add_recent_activity);
		((TextView)findViewById(R.id.tv_common_ui_header_title)).setText(R.string.bodykeychallengeapp_challenge_ui_add_recent_title);
		((ImageView)findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoodAddRecentActivity.this.finish();
			}
		});
		
		// Runs before showHistory so the adapter exists when the reply calls setData.
		setLayout();
		
		setYear = getIntent().getStringExtra("year");
		setMonth = getIntent().getStringExtra("month");
		setDay = getIntent().getStringExtra("day");
		
		m_strMealTime = getIntent().getStringExtra("mealtime");
		
		OnScreenLog.log(null, "year = "+setYear+" / "+setMonth+" / "+setDay+" / "+m_strMealTime);
		
		// Month and day are zero-padded to two digits, e.g. 9 becomes "09"; prevNext stays empty.
		showHistory(""+Year, String.format("%02d", Month), String.format("%02d", Day), "");
	}

	private void setLayout() {
		lvFoodHistory = (ListView) findViewById(R.id.lvFoodHistory);
		tvNodata = (TextView) findViewById(R.id.tvNodata);

		mFoodAddRecentAdapter = new FoodAddRecentAdapter(mContext, foodArray);
		lvFoodHistory.setAdapter(mFoodAddRecentAdapter);
		// tvNodata is shown whenever the adapter is empty.
		lvFoodHistory.setEmptyView(tvNodata);
	}
	

	/**
	 * Slot "L" is sent as "N"; a null slot is dropped from the request because putOpt ignores null
	 * values. The loading dialog opened here is closed first thing in mHistoryHandler.
	 */
	@SuppressLint("HandlerLeak")
	private void showHistory(String _year, String _month, String _day, String _prevNext){
		String mealTime = m_strMealTime;
		if("L".equals(mealTime)) mealTime="N";
		CommonFc.loadingDialogOpen(mContext);
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.putOpt("uid", NemoPreferManager.getMyUID(mContext));
			jsonParam.putOpt("year", _year);
			jsonParam.putOpt("month", _month);
			jsonParam.putOpt("day", _day);
			jsonParam.putOpt("mealTime", mealTime);
			jsonParam.putOpt("prevNext", _prevNext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		InbodyMainUrl.Food_GetPrevNextMealList(mContext, mHistoryHandler, jsonParam);
	}

    ////////////////////////////////////////////////////////
   /////////////////////  리스너  ////////////////////////////
  ////////////////////////////////////////////////////////
	@SuppressLint("HandlerLeak")
	private  Handler mHistoryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			CommonFc.loadingDialogClose();
			
			InbodyResponseCode response = (InbodyResponseCode)msg.obj;
			// A parse failure shows a toast; a failed request only writes its error to the
			// on-screen log.
			if(response.isSuccess()) {
				StringBuilder responseBody = (StringBuilder)response.getData();
				OnScreenLog.log((Activity)mContext, "responese = "+responseBody.toString());
				JSONObject jsonResponse = null;
				try {
					jsonResponse =  new JSONObject(responseBody.toString());
					showHistorySuccess(jsonResponse);
					Log.d("CKCK", "response_------>>>>>"+response.getErrorMsg());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}else {
				OnScreenLog.log((Activity)mContext, "responese = "+response.getErrorMsg());
			}
		}
	};
	
	/**************************************************
	 * 웹 요청에 대한 (recent list) 성공응답 처리함수
	 **************************************************/
	private void showHistorySuccess(JSONObject jsonResponse) {
		// Reads IsSuccess, ErrorMsg and Data; a missing key throws and falls into the
		// network-error toast.
		if(jsonResponse!=null){
			try {
				// 성공시
				String IsSuccess = jsonResponse.getString("IsSuccess").toString(); // true/false
				String ErrorMsg = jsonResponse.get("ErrorMsg").toString(); // string
				String Data = jsonResponse.get("Data").toString(); // 객체
				
				Log.d("CKCK", "errorMsg =>>"+ErrorMsg);
				if("true".equals(IsSuccess)) {
					// 최근식사 히스토리가 있는경우
					foodArray = new Gson()
					.fromJson(Data, new TypeToken<ArrayList<FoodHistoryVO>>() {}.getType());  
					// foodArray is a new list now, so the adapter is handed it explicitly;
					// onClickSave indexes this same list.
					mFoodAddRecentAdapter.setData(foodArray);
					
				}else{
					// "FR" is appended to the server's message to mark which screen raised the
					// popup.
					CommonErrorCode.errorPopup(mContext, ErrorMsg+"FR");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * position must index foodArray as last loaded.
	 */
	public void onClickSave(int position) {
		FoodHistoryVO data = foodArray.get(position);
		requestFood_SetPrevNextMeal(data);
	}
	 
	@SuppressLint("HandlerLeak")
	private void requestFood_SetPrevNextMeal(FoodHistoryVO data){
		CommonFc.loadingDialogOpen(mContext);
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.putOpt("uid", NemoPreferManager.getMyUID(mContext));
			jsonParam.putOpt("year", data.getYear());
			jsonParam.putOpt("month", String.format("%02d", Util.strToInt(data.getMonth())));
			jsonParam.putOpt("day", String.format("%02d", Util.strToInt(data.getDay())));
			jsonParam.putOpt("setyear", setYear);
			jsonParam.putOpt("setmonth", setMonth);
			jsonParam.putOpt("setday", setDay);
			
			// Same "L" to "N" mapping as in showHistory, done inline here.
			if("L".equals(m_strMealTime)) jsonParam.putOpt("mealTime", "N");
			else jsonParam.putOpt("mealTime", m_strMealTime);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		InbodyMainUrl.Food_SetPrevNextMeal(mContext, mSaveHandler, jsonParam);
	}
	
	@SuppressLint("HandlerLeak")
	private  Handler mSaveHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			CommonFc.loadingDialogClose();
			
			// The dialog is closed before branching, so it goes away on both paths; a failed
			// request shows only a generic toast.
			InbodyResponseCode response = (InbodyResponseCode)msg.obj;
			if(response.isSuccess()) {
				
				Food_SetPrevNextMealSuccess(response);
				
			} else{
				Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**************************************************
	 * 웹 요청에 대한 (저장) 성공응답 처리함수
	 **************************************************/
	private void Food_SetPrevNextMealSuccess(InbodyResponseCode response) {
		StringBuilder responseBody = (StringBuilder)response.getData();
		
		try {
			JSONObject jsonResponse =  new JSONObject(responseBody.toString());
			String Result = jsonResponse.get("Result").toString();
			String Msg = jsonResponse.get("Msg").toString();
			
			// "1" means the meal was saved; any other value shows the server's Msg.
			if("1".equals(Result)){
				goFoodList();
			}else{
				Toast.makeText(mContext, Msg, Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The screen finishes first, then the broadcast is sent; only receivers registered with
	 * LocalBroadcastManager for this action string get it.
	 */
	private void goFoodList() {
		finish();
		Intent intent = new Intent("mBroadcastAddRecentComplete");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
