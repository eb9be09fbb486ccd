/*
 * Lets the user edit a step goal and its on/off toggle, then sends the goal to the watch through
 * MsgSdk and the step value to the server before closing. On create, requestUserGoal fills the
 * step field from the server, while getGoal asks the watch for its stored goal and sets only the
 * toggle. Leaving runs in stages driven by onBackPressed and the flags isSetGoal and
 * isSynchronized. Each async reply sets its flag and re-enters onBackPressed, so the activity
 * closes only after the watch and server steps have both answered.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.entity.Goal;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.MsgSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Watch_GoalAlarm extends BaseActivity {

	private TextView					tv_common_ui_header_title	= null;
	private ImageView					btn_common_ui_header_back	= null;

	private Context						mContext					= null;

	private ImageView					btn_toggle_a				= null;

	private TextView					et_step						= null;

	private String						mWeightGoal					= "";
	/**
	 * Compared with the step text in onBackPressed, but it is not reassigned in this class, so
	 * that check passes for any non-empty step.
	 */
	private String						mStepGoal					= "";
	private String						mExeKcalGoal				= "";
	private String						mFoodKcalGoal				= "";
	private String						mEasyTrainingGoal			= "";

	/**
	 * Set once the server save in setGoalData has answered, success or failure, so that the next
	 * onBackPressed can close the screen.
	 */
	private boolean						isSynchronized				= false;

	/**
	 * Set once the watch has answered setGoal or building the goal threw; until then onBackPressed
	 * only sends the goal.
	 */
	private boolean						isSetGoal					= false;

	/**
	 * Maps the watch's stored duration onto the toggle, with 0 meaning off and anything else
	 * meaning on; the change is posted with runOnUiThread because views may only be changed on the
	 * UI thread.
	 */
	IRspListener mIRspListener = new IRspListener()
	{

		@Override
		public void onSuccess(Object data) {
			final Goal result = (Goal) data;
			CommonFc.log("Steps: "+result.getStep()+", Cal: "+result.getCalorie()+", Distance: "+result.getDistance()+", Duration: "+result.getDuration());
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String goalCalorie="";

					goalCalorie =result.getStep()+"";
					if(result.getDuration() == 0){
						btn_toggle_a.setSelected(false);
					}else{
						btn_toggle_a.setSelected(true);
					}
				}
			});
		}

		@Override
		public void onFailed(int error)
		{
			CommonFc.log("Failed "+error);
		}
	};

	/**
	 * Both outcomes mark the watch stage done and re-enter onBackPressed, so a watch error never
	 * keeps the user on this screen.
	 */
	IRspListener mIRspSetListener = new IRspListener()
	{

		@Override
		public void onSuccess(Object data) {
			CommonFc.log("Success ");
			isSetGoal = true;
			onBackPressed();
		}

		@Override
		public void onFailed(int error)
		{
			CommonFc.log("Failed "+error);

			isSetGoal = true;
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_watch_alarm_goal);

		mContext = Watch_GoalAlarm.this;

		btn_common_ui_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
		tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
		tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_goal_title));
		btn_common_ui_header_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				hideKeyboard(view);
				setGoal();
			}
		});

		et_step = (TextView) findViewById(R.id.et_step);
		btn_toggle_a = (ImageView) findViewById(R.id.btn_toggle_a);

		btn_toggle_a.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				btn_toggle_a.setSelected(!btn_toggle_a.isSelected());
			}
		});

		requestUserGoal();
		getGoal();
	}

	@Override
	public void onBackPressed() {

		// First stage: hand off to setGoal and return; mIRspSetListener calls back in here once
		// the watch replies.
		if (isSetGoal == false) {
			setGoal();
			return;
		}
		// send the step goal to the server once before leaving
		if (!et_step.getText().toString().equals(mStepGoal)
				&&
				isSynchronized == false) {
			setGoalData();
			return;
		}

		// Reached only when the watch stage is done and the server stage is either finished or not
		// needed.
		super.onBackPressed();
	}

	private void getGoal() {
		MsgSdk.getGoalWithCompletion(mIRspListener);
	}

	/**
	 * Builds a Goal from the step text and toggle. With the toggle on and "8000" typed, it gives
	 * step 8000, calorie 0, distance 0 and duration 1. With the toggle off, it gives step 0 and
	 * duration 0 whatever was typed.
	 */
	private void setGoal()
	{
		try
		{
			String Step = et_step.getText().toString().trim();
			if (Step.equals("")) {
				Step = "0";
			}

			if (!btn_toggle_a.isSelected()) {
				Step = "0";
			}
			Goal goal = new Goal();
			goal.setStep(Integer.parseInt(Step));
			goal.setCalorie(Integer.parseInt("0".toString()));
			goal.setDistance(Integer.parseInt("0".toString()));
			if (btn_toggle_a.isSelected()) {
				goal.setDuration(Integer.parseInt("1".toString()));
			} else {
				goal.setDuration(Integer.parseInt("0".toString()));
			}
			MsgSdk.setGoal(goal, mIRspSetListener);

		} catch(Exception e) {
			// A non-numeric step such as "8k" ends here. The flag is set so the next back press
			// moves on, but nothing re-enters onBackPressed, so the user must press back again.
			e.printStackTrace();
			isSetGoal = true;
		}

		return;
	}

	public void requestUserGoal() {

		CommonFc.loadingDialogOpen(this);

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.putOpt("uid", NemoPreferManager.getMyUID(getBaseContext()));
			jsonParams.putOpt("type","Act");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.Act_GetGoalNew(Watch_GoalAlarm.this,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();

				InbodyResponseCode response = (InbodyResponseCode) msg.obj;
				if (response.isSuccess()) {
					StringBuilder responseData = (StringBuilder) response.getData();
					OnScreenLog.log(Watch_GoalAlarm.this, "responese = " + responseData.toString());
					JSONObject jObj = null;

					try {
						jObj = new JSONObject(responseData.toString());
						getGoalSuccess(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A failed fetch closes the screen at once with a network error toast.
					finish();
					Log.d("json", String.valueOf(response.getErrorMsg()));
					Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		},jsonParams);
	}

	/**
	 * Only Result "1" copies Walk into the step field; any other result shows Msg as an alert. A
	 * missing key is caught, which leaves the field unchanged.
	 */
	private void getGoalSuccess(JSONObject obj) {
		if (obj != null) {

			try {

				String resultString;

				resultString = obj.getString("Result").toString();
				String msg = obj.get("Msg").toString();

				if (!"1".equals(resultString)) {
					CommonFc.noticeAlert(this, msg);
				} else {
					String Walk = obj.getString("Walk");
					et_step.setText(Walk);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}



	}

	/**
	 * Second stage of leaving: sends the step text as Walk and, whatever the reply, sets
	 * isSynchronized and re-enters onBackPressed.
	 */
	private void setGoalData() {
		// Posting to the main looper opens the dialog after the current call returns, not inline.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonFc.loadingDialogOpen(mContext);
			}
		}, 0);

		String Step = et_step.getText().toString().trim();
		if ("".equals(Step) || Step == null) {
			Step = "0";
		}

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.putOpt("UID", NemoPreferManager.getMyUID(mContext));
			jsonParams.putOpt("Walk", Step);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.SetGoalStep(mContext, new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) msg.obj;
				if(response.isSuccess()){
					StringBuilder responseData = (StringBuilder) response.getData();
					OnScreenLog.log(Watch_GoalAlarm.this, "goal responese = "+responseData.toString());
					JSONObject jObj;
					try {
						jObj = new JSONObject(responseData.toString());
						String resultCode = jObj.getString("Result").toString();
						String msg_s = jObj.get("Msg").toString();
						// On success, the trimmed step is also stored locally.
						if ("1".equals(resultCode)) {
							NemoPreferManager.setInBodyBandGoal(mContext, et_step.getText().toString().trim());
						}else{
							CommonFc.noticeAlert(mContext, msg_s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally {
						// Placed in finally so that an unparsable reply still lets the screen
						// close.
						isSynchronized = true;
						onBackPressed();
					}
				} else {
					Toast.makeText(mContext, jalveno.base.R.string.common_network_wrong, Toast.LENGTH_LONG).show();
					isSynchronized = true;
					onBackPressed();
				}
			}
		}, jsonParams);
	}

	// 화면 아무곳을 터치하면 키보드 숨겨짐
	public void hideKeyboard(View ve)
	{
		// Recurses depth-first so that every descendant gets the touch listener, not just direct
		// children.
		if (ve instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) ve).getChildCount(); i++)
			{
				View innerView = ((ViewGroup) ve).getChildAt(i);
				hideKeyboard(innerView);
			}
		}
		// Edit fields are skipped so that touching them still brings the keyboard up; any other
		// view hides it on touch.
		if (!(ve instanceof EditText))
		{
			ve.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					hideSoftKeyboard(view);
					// Returning false leaves the touch unconsumed, so the view's own handling
					// still runs.
					return false;
				}
			});
		}
	}

	// 키보드를 숨김
	public void hideSoftKeyboard(View view)
	{
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				// Before Honeycomb the touched view's token is used; later versions use the
				// focused view's token with HIDE_NOT_ALWAYS.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				else
				{
					if (getCurrentFocus() != null)
					{
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					view.clearFocus();
				}
				view.clearFocus();
			}
		}
	}
}
