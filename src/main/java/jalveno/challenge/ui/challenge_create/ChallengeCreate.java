/*
 * Lets the user pick a challenge period from eight day buttons and a ranking criterion from three
 * buttons. For a one-to-one challenge it then sends a create request; for other types it passes
 * the picks on to the group naming screen. The current choice lives only in each TextView's
 * selected flag. getPeriod and getCriteriaType read it back by index into CHALLENGE_DAYS and
 * CHALLENGE_CRITERIA, so the view arrays and constant arrays must stay in matching order.
 * RESULT_OK is handed back to the caller when the one-to-one create succeeds or when the group
 * screen returns OK.
 */
package jalveno.challenge.ui.challenge_create;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartCreateName;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStartCreate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 챌린지 생성 액티비티
 */
public class ChallengeCreate extends BaseActivity {
	/**
	 * Intent extra key; callers put one of the CHALLENGE_TYPE_* values under it, and initialize
	 * reads it into mChallengeType.
	 */
	final static public String CHALLENGE_TYPE = "CHALLENGE_TYPE";		//챌린지 티입
	final static public String CHALLENGE_TYPE_COMMUNITY = "COMMUNITY";	//커뮤니티 챌린지
	final static public String CHALLENGE_TYPE_GROUP = "GROUP";			//그룹
	final static public String CHALLENGE_TYPE_ONE_TO_ONE = "ONE";		//일대일 챌린지
	final static public String CHALLENGE_INFO = "CHALLENGE_INFO";		//챌린지 인포vo
	final static public String UNIT_PERCENT = "PERCENT";				//단위 퍼센트
	final static public String UNIT_KG = "KG";							//단위 킬로그램

	public ChallengeInfoVO mChallengeInfo;								//챌린지 정보

	final static public String CHALLENGE_DATA_DAYS = "CHALLENGE_DATA_DAYS";							//기간
	final static public String CHALLENGE_DATA_CRITERIA = "CHALLENGE_DATA_CRITERIA"; 				//측정 기준

	final static public String CRITERIA_PBF = "BF_LOSS";				//체지방
	final static public String CRITERIA_WEIGHT = "WT_LOSS";				//체중
	final static public String CRITERIA_STEP = "STEP";					//걸음수
	final static public String CRITERIA_MUSCLE = "MS_GAIN";				//골격근

	/**
	 * Period choices in days, where index i labels tvArrDays[i] and is what getPeriod returns when
	 * that view is selected; the loop in initializeLayout indexes this by tvArrDays.length, so it
	 * needs at least eight entries.
	 */
	private final int[] CHALLENGE_DAYS = {7, 14, 21, 28, 35, 42, 49, 56};
	/**
	 * Index i matches tvArrCriteria[i], so tvCriteria1 selected yields STEP and tvCriteria3 yields
	 * BF_LOSS; CRITERIA_MUSCLE is not offered on this screen.
	 */
	private final String[] CHALLENGE_CRITERIA = { CRITERIA_STEP, CRITERIA_WEIGHT, CRITERIA_PBF};	//측정 기준(Step, weight, pbf)

	private TextView tvDays1, tvDays2, tvDays3, tvDays4, tvDays5, tvDays6, tvDays7, tvDays8;
	private TextView tvCriteria1, tvCriteria2, tvCriteria3;
	private TextView tv_common_ui_header_title;
	private TextView[] tvArrDays;
	private TextView[] tvArrCriteria;
	private Button btnNext;

	public static final int REQUEST_CODE = 4891;		//엑티비티 호출 상황코드

	private String mChallengeType;						//챌린지 종류

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_challenge_create);
		// initializeLayout must run first because initialize writes to tv_common_ui_header_title
		// and btnNext, which are only looked up there.
		initializeLayout();														// 제어, 컨트롤 등록
		initialize();
	}

	private void initialize() {
		mChallengeType = getIntent().getStringExtra(CHALLENGE_TYPE);			//챌린지 타입
		mChallengeInfo = (ChallengeInfoVO)getIntent().getSerializableExtra(CHALLENGE_INFO);

		// Any type other than one-to-one, including a missing extra, takes the group branch for
		// title, button text and tracking.
		if(CHALLENGE_TYPE_ONE_TO_ONE.equals(mChallengeType)){
			tv_common_ui_header_title.setText(R.string.bodykey_challenge_create_4);
			btnNext.setText(R.string.common_create);
			AppTracking.track(mActivity,"个人挑战创建","页面浏览","挑战赛" , "个人挑战赛");
		}else{
			tv_common_ui_header_title.setText(R.string.bodykey_sea_create_group);
			btnNext.setText(R.string.common_next);
			AppTracking.track(mActivity,"队伍挑战创建 1","页面浏览","挑战赛" , "队伍挑战赛");
		}

	}

	/**
	 * 컨트롤 생성 및 이벤트 리스너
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

		// The first period and first criterion start selected, so without any taps getPeriod
		// returns "7" and getCriteriaType returns STEP.
		tvDays1 = (TextView)findViewById(R.id.tvDays1);		tvDays1.setSelected(true);					tvDays1.setTypeface(null, Typeface.BOLD);
		tvDays2 = (TextView)findViewById(R.id.tvDays2);
		tvDays3 = (TextView)findViewById(R.id.tvDays3);
		tvDays4 = (TextView)findViewById(R.id.tvDays4);
		tvDays5 = (TextView)findViewById(R.id.tvDays5);
		tvDays6 = (TextView)findViewById(R.id.tvDays6);
		tvDays7 = (TextView)findViewById(R.id.tvDays7);
		tvDays8 = (TextView)findViewById(R.id.tvDays8);

		tvArrDays = new TextView[]{
				tvDays1, tvDays2, tvDays3, tvDays4, tvDays5, tvDays6, tvDays7, tvDays8
		};

		for(int i=0; i<tvArrDays.length; i++){
			// Label is the day count, a space and the localized day word, e.g. 14 followed by that
			// string.
			tvArrDays[i].setText((CHALLENGE_DAYS[i])+" "+mContext.getString(R.string.sports_day));

			tvArrDays[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every day view, then marks the tapped one, so exactly one period
					// stays selected at a time.
					TextView tv = (TextView) findViewById(v.getId());
					for(int i=0; i<tvArrDays.length; i++){
						tvArrDays[i].setSelected(false);
						tvArrDays[i].setTypeface(null, Typeface.NORMAL);
					}
					tv.setSelected(true);
					tv.setTypeface(null, Typeface.BOLD);
				}
			});
		}

		tvCriteria1 = (TextView)findViewById(R.id.tvCriteria1); tvCriteria1.setSelected(true);	tvCriteria1.setTypeface(null, Typeface.BOLD);
		tvCriteria2 = (TextView)findViewById(R.id.tvCriteria2);
		tvCriteria3 = (TextView)findViewById(R.id.tvCriteria3);

		tvArrCriteria = new TextView[]{
				tvCriteria1, tvCriteria2, tvCriteria3
		};

		for(int i=0; i<tvArrCriteria.length; i++){
			tvArrCriteria[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) findViewById(v.getId());
					for(int i=0; i<tvArrCriteria.length; i++){
						tvArrCriteria[i].setSelected(false);
						tvArrCriteria[i].setTypeface(null, Typeface.NORMAL);
					}
					tv.setSelected(true);
					tv.setTypeface(null, Typeface.BOLD);
				}
			});
		}
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same type test as initialize decides the path: one-to-one creates
				// immediately, every other type collects a name on the next screen first.
				if(CHALLENGE_TYPE_ONE_TO_ONE.equals(mChallengeType)){
					requestCreateTeam();
				}else{
					Intent intent = new Intent(mActivity, ChallengeGroupToGroupStartCreateName.class);
					intent.putExtra("DATA",mChallengeInfo);
					intent.putExtra("Period",getPeriod());
					intent.putExtra("RankingType",getCriteriaType());
					// The result comes back to this activity's onActivityResult under
					// ChallengeGroupToGroupStartCreateName.REQUEST_CODE.
					mActivity.startActivityForResult(intent,ChallengeGroupToGroupStartCreateName.REQUEST_CODE);
				}
			}
		});


	}

	/**
	 * 챌린지 생성 요청
	 */
	@SuppressLint("HandlerLeak")
	private void requestCreateTeam(){
		// The loading dialog opened here is closed at the start of handleMessage, on both the
		// success and the error path.
		CommonFc.loadingDialogOpen(mContext);
		// 파라메터 생성
		JSONObject jsonObjRequest = new JSONObject();
		try {
			String mUID = NemoPreferManager.getMyUID(mContext);									//사용자 아이디
			jsonObjRequest.putOpt("UID", mUID);													//사용자 아이디
			// Needs the CHALLENGE_INFO extra; mChallengeInfo is dereferenced here to read the
			// challenge id.
			jsonObjRequest.putOpt("ChallengeId", mChallengeInfo.getChallengeID());				//챌린지아이디
			jsonObjRequest.putOpt("Period", getPeriod());										//기간
			jsonObjRequest.putOpt("RankingType", getCriteriaType());							//타입 종류
			// requestCreateTeam is reached only from the one-to-one branch of btnNext, so in this
			// flow ChallengeType is always added.
			if(CHALLENGE_TYPE_ONE_TO_ONE.equals(mChallengeType)){								//1대1 챌린지 여부
				jsonObjRequest.putOpt("ChallengeType", CHALLENGE_TYPE_ONE_TO_ONE);				//타입 설정
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ClsMainUrl.CreateTeam(mContext, new Handler() {
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode _returnVO = (InbodyResponseCode) msg.obj;
				// Two levels of success are checked: this flag on the response object, and then
				// the IsSuccess field inside the JSON body.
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
				String challengeInfoJson ="";
				try {
					json = new JSONObject(data.toString());

					// getString throws if IsSuccess or Data is missing, and that ends in the catch
					// below, which shows the network error message.
					isSuccess = json.getString("IsSuccess");
					challengeInfoJson = json.getString("Data");
					errorMsg = json.optString("ErrorMsg");
					if("true".equals(isSuccess)){
						Gson gson = new Gson();
						// The challenge returned in Data replaces mChallengeInfo and is handed to
						// the one-to-one start screen.
						mChallengeInfo  = gson.fromJson(challengeInfoJson, ChallengeInfoVO.class);

						Intent intent = new Intent(mContext, ChallengeOneToOneStartCreate.class);
						intent.putExtra("DATA",mChallengeInfo);
						// setResult comes before finish so the activity that opened this screen
						// receives RESULT_OK.
						setResult(Activity.RESULT_OK);
						startActivity(intent);
						finish();
					}else{
						CommonErrorCode.errorPopup(mContext,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		},jsonObjRequest);
	}

	/**
	 * 선택된 측정 기준 반환
	 */
	private String getCriteriaType(){
		// Starts from the first criterion and keeps the last selected index found; with one
		// selected view that is simply its criterion.
		String CriteriaType = CHALLENGE_CRITERIA[0];
		for(int i=0; i<tvArrCriteria.length; i++){
			if(tvArrCriteria[i].isSelected()){
				CriteriaType = CHALLENGE_CRITERIA[i];
			}
		}
		return CriteriaType;

	}

	/**
	 * 선택된 기간 반환
	 */
	private String getPeriod(){
		// "0" would come back only if no day view were selected, which does not happen once
		// tvDays1 is preselected and every click reselects one.
		String period = "0";
		for(int i=0; i<tvArrDays.length; i++){
			if(tvArrDays[i].isSelected()){
				period = String.valueOf(CHALLENGE_DAYS[i]);
			}
		}
		return period;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode ) {
			// Passes OK up to the caller and closes; any other result leaves this screen open so
			// the user can choose again.
			case ChallengeGroupToGroupStartCreateName.REQUEST_CODE:
				if( resultCode == Activity.RESULT_OK ) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
		}
	}
}
