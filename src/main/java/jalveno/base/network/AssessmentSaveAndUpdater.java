/*
 * Decides whether a new PBF reading differs from an earlier one by at least PBF_DIFF and, if it
 * does, posts a save-and-update request and reports the outcome to a Handler the caller supplies.
 * The three- and four-argument constructors parse the readings and may call reqSaveAndUpdate("1")
 * themselves, so creating the object can already start network work. The two-argument constructor
 * only stores state, and the caller then calls reqSaveAndUpdate. The caller's Handler gets arg1 =
 * 1 with a parsed JSONObject on success, or arg1 = 3 with a null obj when the request fails or the
 * body cannot be parsed.
 */
package jalveno.base.network;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentSaveAndUpdater {
	/**
	 * The threshold is inclusive: readings exactly 3.0 apart already trigger the request.
	 */
	private static final float PBF_DIFF = 3;
	private Context _context;
	private Handler _handler;
	private SharedPreferences _preferences;
	private SharedPreferences.Editor _editor;
	private float _nowPBF;
	/**
	 * Both earlier-reading fields hold -1 until a constructor parses a value into them.
	 */
	private float _beforePBFFromPrefer = -1;
	private float _beforePBFFromParam = -1;

	public float getNowPBF() {
		return _nowPBF;
	}
	public void setNowPBF(float _nowPBF) {
		this._nowPBF = _nowPBF;
	}
	public float getBeforePBFFromPrefer() {
		return _beforePBFFromPrefer;
	}
	public void setBeforePBFFromPrefer(float _beforePBF) {
		this._beforePBFFromPrefer = _beforePBF;
	}
	
	public float getBeforePBFFromParam() {
		return _beforePBFFromParam;
	}
	public void setBeforePBFFromParam(float _beforePBF) {
		this._beforePBFFromParam = _beforePBF;
	}
	private void init(Context context, Handler handler) {
		_context = context;
		_handler = handler;
		_preferences = context.getSharedPreferences("InBody", Context.MODE_PRIVATE);
		_editor = _preferences.edit();
	}
	
	
	public AssessmentSaveAndUpdater(Context context, Handler handler) {
		init(context, handler);
	}

	public AssessmentSaveAndUpdater(Context context, Handler handler, String now_pbf) {
		init(context, handler);
		try{
			setNowPBF( Float.parseFloat(now_pbf) );
		}catch(Exception e){
			e.printStackTrace();
			return;
		}


		try {
			// The stored "PBF" string defaults to empty, and parseFloat throws on it. So with
			// nothing stored, the constructor returns without sending anything.
			setBeforePBFFromPrefer( Float.parseFloat(_preferences.getString("PBF", "")) );
		}catch(Exception e){
			e.printStackTrace();
			return;
		}


		// For example, now 25.0 and stored 21.5 give 3.5, which is at least 3, so the request is
		// sent; a stored 23.0 gives 2.0 and nothing happens. Unlike the four-argument constructor,
		// this path does not check the LifeKey.
		if(PBF_DIFF <= getAbsPBFwithNowAndBefore(getNowPBF(), getBeforePBFFromPrefer())){
			reqSaveAndUpdate("1");
		}
	}

	public AssessmentSaveAndUpdater(Context context, Handler handler, String now_pbf, String pre_pbf) {
		init(context, handler);

		try{
			setNowPBF( Float.parseFloat(now_pbf) );
		}catch(Exception e){
			e.printStackTrace();
			return;
		}

		try{
			setBeforePBFFromParam( Float.parseFloat(pre_pbf) );
		}catch(Exception e){
			e.printStackTrace();
			return;
		}

		//이전 측정에 비해 3 이상 차이가 난다면
		if (isPBFDifference(context, now_pbf, pre_pbf)){
			// Sent only when isPBFDifference also finds a non-empty LifeKey. That method re-parses
			// the raw strings rather than reading the fields set above.
			reqSaveAndUpdate("1");
		}
	}
	
	/**
	 * 이전 측정에 비해 3 이상 차이가 나고 LifeKey가 있으면 true
	 * @param now_pbf
	 * @param pre_pbf
	 * @return
	 */
	public static boolean isPBFDifference(Context context, String now_pbf, String pre_pbf) {
		float now_pbf_float = 0;
		float pre_pbf_float = 0;
		try{
			now_pbf_float = Float.parseFloat(now_pbf);

			// An empty previous value leaves pre_pbf_float at 0, so any current reading of 3 or
			// more counts as a difference. A null pre_pbf throws inside the try, and the method
			// returns false.
			if(!pre_pbf.equals("")) {
				pre_pbf_float = Float.parseFloat(pre_pbf);
			}
		}catch(Exception e){
			e.printStackTrace();

			return false;
		}


		if (PBF_DIFF <= getAbsPBFwithNowAndBefore(now_pbf_float, pre_pbf_float)) {
			String lifeKey = BodykeySeaPreferManager.getLifeKey(context);
			if (lifeKey != null && !"".equals(lifeKey)) {
				return true;
			}
		}
		return false;
	}
	
	private static float getAbsPBFwithNowAndBefore(float nowPBF, float beforePBF){
		return Math.abs(nowPBF - beforePBF);
	}
	
	
	@SuppressLint("HandlerLeak")
	public void reqSaveAndUpdate(String option) {
		// The loading dialog opened here is closed at the very start of the response handler, on
		// success and on failure alike.
		CommonFc.loadingDialogOpen(_context);
		JSONObject jPostParams;
		String uid = NemoPreferManager.getMyUID(_context);
		String email = NemoPreferManager.getMyEmail(_context);
		jPostParams = new JSONObject();
		try {
			// putOpt skips a pair whose value is null, so a missing UID or email is left out of
			// the body instead of being sent as null.
			jPostParams.putOpt("uid", uid);
			jPostParams.putOpt("email", email);
			jPostParams.putOpt("option", option);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(getClass().getSimpleName(), "req save and update");
		// The anonymous Handler binds to the Looper of the calling thread, so this method must run
		// on a thread that has a Looper.
		InbodyMainUrl.JalveNo_SendAssessmentWithOption(_context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
				if( irc.isSuccess()) {
					StringBuilder baData = (StringBuilder) irc.getData();
					JSONObject res_Object = null;
					try {
						res_Object = new JSONObject(baData.toString());
						// When the body parses, the home dashboard update flag, the shared
						// main-data change flag and the confirm value are all set before the
						// caller is notified.
						OfflineHomePrefer.setHomeDashboardUpdate_true(_context);

						// Data 변경 true
						BodykeyChallengeApp.MainData.setNeedChange(true);

						BodykeySeaPreferManager.setSaveAndUpdateConfirm(_context, "1");   // Confirm값 "1"로 설정

						Message message = new Message();
						message.arg1 = 1;
						message.obj = res_Object;
						_handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						Message message = new Message();
						// A body that is not valid JSON is reported to the caller the same way as
						// a failed request.
						message.arg1 = 3;
						message.obj = null;
						_handler.sendMessage(message);
					}
				} else {
					//요청 실패
					Message message = new Message();
					message.arg1 = 3;
					message.obj = null;
					_handler.sendMessage(message);
				}
			}
		}, jPostParams);
	}
}
