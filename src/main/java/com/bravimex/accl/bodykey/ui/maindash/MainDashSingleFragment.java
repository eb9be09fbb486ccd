/*
 * Shows the dashboard of one single challenge: a body-fat or steps tab, a graph, the user's rank
 * badge against the total member count, a profile image and nickname, and a completion mark.
 * requestGetChallengeDashboard fetches the dashboard, parses Data into ChallengeData and calls
 * setData, which fills the header and re-renders the selected tab through setTab. Tab taps only
 * re-render from ChallengeData, a graph tap fetches challenge info and opens the complete or
 * playing screen, and a rank badge tap opens the ranking screen for the selected tab. setLayout
 * renders the body-fat tab before any data exists, so setTab skips all data views while
 * ChallengeData is null.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseSetTitle;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoDashboadVO;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphMainDashSingleTeam;
import jalveno.challenge.ui.rank.ChallengeSingleRanking;
import jalveno.challenge.ui.single.ChallengeSingleComplete;
import jalveno.challenge.ui.single.ChallengeSinglePlaying;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MainDashSingleFragment extends Fragment implements View.OnClickListener {
	/** 이미지뷰: 순위 */
	private ImageView ivRank;
	/** 텍스트뷰: 제목 */
	private TextView title;
	/** 텍스트뷰: 디데이 */
	private TextView tvDday;
	/** 그래프 */
	private GraphMainDashSingleTeam graph;
	/** 텍스트뷰: 체지방 */
	private TextView tvBodyFat;
	/** 텍스트뷰: 걸음수 */
	private TextView tvSteps;
	
	/** 레이아웃: 순위 */
	private LinearLayout llMyRank;
	
	/** 텍스트뷰: 순위 */
	private TextView tvMyRank;
	/** 텍스트뷰: 전체 순위*/
	private TextView tvTotalRank;
	/** 텍스트뷰: 닉네임 */
	private TextView tvNickName;
	/** 이미지뷰: 프로필 */
	private ImageViewWithTarget ivProfile;

	/**
	 * Set by the argument constructor, or taken from the host activity in onCreateView when the
	 * fragment was built without it.
	 */
	private Context mContext;

	/** 챌린지 데이터 */
	private ChallengeInfoDashboadVO ChallengeData;
	/** progress dialog*/
	private Dialog progressDialog;

	/**
	 * Index into myChallenge for this fragment's challenge; restored from the POSITION argument
	 * when myChallenge has to be reloaded.
	 */
	private int position=0;
	private ArrayList<ChallengeChallengeInfoVO> myChallenge;

	// 완료된 챌린지
	private ImageView iv_complete;

	/**
	 * A fragment built with this constructor takes mContext from the activity, and myChallenge
	 * from the app's challenge list with the position kept in its arguments, in onCreateView.
	 */
	public MainDashSingleFragment() {
	}

	/**
	 * The fields are passed through the constructor, which is why ValidFragment is suppressed; the
	 * position is also kept in the arguments for a fragment that the system re-creates.
	 */
	public MainDashSingleFragment(Context context, ArrayList<ChallengeChallengeInfoVO> myChlallenge, int 	pos) {
		this.mContext = context;
		this.myChallenge = myChlallenge;
		this.position=pos;
		Bundle args = new Bundle();
		args.putInt("POSITION", pos);
		setArguments(args);
	}

	private LayoutInflater mInflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		CommonFc.log(getClass());
		if (mContext == null) {
			mContext = getActivity();
		}
		if (myChallenge == null) {
			myChallenge = BodykeyChallengeApp.MainData.getChallengeInfo();
			// Without arguments the first challenge, index 0, is used.
			position = getArguments() == null ? 0 : getArguments().getInt("POSITION");
		}
		
		// Inflated with a null root, so the view comes back unattached and the fragment manager
		// adds it to the container.
		View view = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_single, null);
		
		mInflater = inflater;
		BaseSetTitle.inFragment(this);
		setLayout(view);
		return view;
	}

	/**
	 * 레이아웃 설정
	 * @param v
	 */
	private void setLayout(View v) {
		ivRank = (ImageView) v.findViewById(R.id.iv_main_ui_maindash_adapter_rank);
		title = (TextView) v.findViewById(R.id.tv_main_ui_maindash_adapter_title);
		tvDday = (TextView) v.findViewById(R.id.tv_main_ui_maindash_adapter_dday);
		graph = (GraphMainDashSingleTeam) v.findViewById(R.id.graph_main_ui_maindash_adapter_GraphMainDash);
		graph.setOnClickListener(this);
		
		ivProfile = (ImageViewWithTarget) v.findViewById(R.id.ivProfile);
		// Gives the profile view a download target so setTab can load the profile image into it
		// with a default placeholder.
		ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
		tvNickName = (TextView) v.findViewById(jalveno.bodykey.R.id.tvNickName);

		tvBodyFat = (TextView) v.findViewById(jalveno.bodykey.R.id.tvBodyFat);
		tvBodyFat.setOnClickListener(this);
		tvSteps = (TextView) v.findViewById(jalveno.bodykey.R.id.tvSteps);
		tvSteps.setOnClickListener(this);
		
		tvMyRank = (TextView) v.findViewById(jalveno.bodykey.R.id.tvMyRank);
		tvTotalRank = (TextView) v.findViewById(R.id.tvTotalRank);
		llMyRank = (LinearLayout) v.findViewById(R.id.llMyRank);
		llMyRank.setOnClickListener(this);
		
		iv_complete = (ImageView) v.findViewById(jalveno.bodykey.R.id.iv_complete);


		// First render with the body-fat tab selected; ChallengeData is still null here, so only
		// the tab states, graph subtitle and badge background are set.
		setTab(true);
	}

	
	/**
	 * 데이터를 받아와서 화면에 적용
	 */
	private void setData() {
		// 완료된 챌린지
		if (ChallengeData.getJoinState().equals("COMPLETE")) {
			// A COMPLETE join state shows the completion mark; any other state hides it again,
			// which matters when the dashboard is refreshed.
			iv_complete.setVisibility(View.VISIBLE);
		}else {
			iv_complete.setVisibility(View.GONE);
		}

		ivRank.setOnClickListener(this);
		title.setText(ChallengeData.getChallengeTitle());
		title.setOnClickListener(this);
		// The d-day string resource takes two format arguments, the start and end durations, in
		// that order.
		String strDday = String.format(mContext.getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_dday), ChallengeData.getStartDuration(), ChallengeData.getEndDuration());
		tvDday.setText(strDday);
		// Total member count shown after a slash, next to the user's rank that setTab fills in.
		tvTotalRank.setText("/" + ChallengeData.getMemberJoinedCount());
		// Re-renders whichever tab is selected, so a refresh keeps the user's tab instead of
		// jumping back to body fat.
		setTab(tvBodyFat.isSelected());
	}
	
	/**
	 * 탭 설정
	 * @param bodyfat true 체지방 챌린지, false 걸음수 챌린지
	 */
	private void setTab(boolean bodyfat){
		if(bodyfat){
			tvBodyFat.setSelected(true);
			tvSteps.setSelected(false);
			graph.setStrSub(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_single_body_fat_sub));
			llMyRank.setBackgroundResource(jalveno.bodykey.R.drawable.badge_ranking_bodyfat);
			tvMyRank.setSelected(false);
			tvTotalRank.setSelected(false);
			int achievement = 1;

			if(ChallengeData != null){
				//순위,체지방, 그래프, 닉네임
				ChallengeInfoMemberVO myRank = ChallengeData.getMemberList().get(0);
				// The first member entry is treated as the user's own: it supplies the rank,
				// achievement, graph value, profile image and nickname shown here.
				tvMyRank.setText(myRank.getBodyFatLostRanking());

				// A negative BodyFatLost means fat was lost, and achievement is the percentage of
				// the goal, e.g. -1.5 lost against a -3.0 goal gives 1.5*100/3.0 = 50; zero or a
				// gain gives 1.
				if(Util.strToDouble(myRank.getBodyFatLost()) < 0){
					achievement = (int) ((Math.abs(Util.strToDouble(myRank.getBodyFatLost()))*100) / Math.abs(Util.strToDouble(myRank.getBodyFatLostGoal())));
				}else if(Util.strToDouble(myRank.getBodyFatLost()) >= 0){
					achievement = 1;
				}else {
					achievement = 0;
				}

				// Capped at 100 before being stored on the user's member entry, so 4.5 lost
				// against a 3.0 goal (150) is stored as 100.
				if(achievement > 100){
					myRank.setAchievementRate(100);
				}else {
					myRank.setAchievementRate(achievement);
				}

				ChallengeChallengeInfoVO data = myChallenge.get(position);
				// While the join state is START_TM, or when the user has no InBody measurements
				// (count "0"), the graph gets no members and "-" as its value.
				if(data != null && "START_TM".equals(ChallengeData.getJoinState())){
					graph.setData(null, "-", "", "", null);
				}else{
					if("0".equals(myRank.getInBodyCount())) {
						graph.setData(null, "-", "", "", null);
					}else {
						graph.setData(ChallengeData.getMemberList(), myRank.getBodyFatLost(), "","", null);
					}
				}
				// The placeholder is set first so the view does not keep a previous image while
				// the download runs.
				ivProfile.setImageResource(jalveno.bodykey.R.drawable.image_t_default_no_image);
				Util.setDownloadImgWithTarget(mContext, myRank.getProfileImage(), ivProfile.getTarget(), jalveno.bodykey.R.drawable.image_t_default_no_image);
				tvNickName.setText(myRank.getNickName());
			}
		}else {
			tvBodyFat.setSelected(false);
			tvSteps.setSelected(true);
			graph.setStrSub(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_single_step));
			llMyRank.setBackgroundResource(jalveno.bodykey.R.drawable.badge_ranking_steps);
			tvMyRank.setSelected(true);
			tvTotalRank.setSelected(true);
			int achievement = 1;

			if(ChallengeData != null){
				//순위, 걸음수, 그래프, 닉네임
				ChallengeInfoMemberVO myRank = ChallengeData.getMemberList().get(0);
				tvMyRank.setText(myRank.getStepsRanking());

				// Steps achievement is steps*100/goal truncated to int, e.g. 4500 of 10000 gives
				// 45; unlike body fat there is no sign check.
				achievement = (int) ((Util.strToDouble(myRank.getSteps())*100) / (Util.strToDouble(myRank.getStepsGoal())));

				if(achievement > 100){
					myRank.setAchievementRate(100);
				}else {
					myRank.setAchievementRate(achievement);
				}

				// With zero steps the member list is still drawn but the value reads "-", unlike
				// the body-fat branch, which drops the members.
				if("0".equals(myRank.getSteps())) {
					graph.setData(ChallengeData.getMemberList(), "-", "","", null);
				}else {
					graph.setData(ChallengeData.getMemberList(), myRank.getSteps(), "","", null);
				}
				ivProfile.setImageResource(jalveno.bodykey.R.drawable.image_t_default_no_image);
				Util.setDownloadImgWithTarget(mContext, myRank.getProfileImage(), ivProfile.getTarget(), jalveno.bodykey.R.drawable.image_t_default_no_image);
				tvNickName.setText(myRank.getNickName());
			}
		}
		// Forces the graph to redraw with the data and subtitle set above.
		graph.invalidate();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab taps re-render from the already loaded ChallengeData without a server call.
		if (id == jalveno.bodykey.R.id.tvBodyFat) {
			setTab(true);
		} else if (id == jalveno.bodykey.R.id.tvSteps) {
			setTab(false);
		} else if (id == R.id.graph_main_ui_maindash_adapter_GraphMainDash) {
			// A graph tap fetches the full challenge info for the SINGLE type; the reply decides
			// which screen opens.
			requestGetChallengeInfo("SINGLE");
		} else if (id == R.id.llMyRank) {
			// The badge does nothing until a dashboard reply has filled ChallengeData.
			if (ChallengeData == null) {
				return;
			}
			ChallengeChallengeInfoVO item = myChallenge.get(position);
			CommonFc.log("==================================================");
			CommonFc.log("challenge id: " + ChallengeData.getChallengeID() );
			CommonFc.log("==================================================");
			Intent intent = new Intent(mContext, ChallengeSingleRanking.class);
			intent.putExtra("ChallengeID", ChallengeData.getChallengeID());
			// The ranking screen's type follows the selected tab: BodyFatLost for body fat, Steps
			// otherwise.
			if(tvBodyFat.isSelected()){
				intent.putExtra("ChallengeType", "BodyFatLost");
			}else {
				intent.putExtra("ChallengeType", "Steps");
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * 메인 대시보드 서버 통신
	 */
	@SuppressLint("HandlerLeak")
	public void requestGetChallengeDashboard() {
		// Uses the shared CommonFc loading dialog; the handler closes it before looking at the
		// result and shows a network-error toast when the call fails.
		CommonFc.loadingDialogOpen(mContext);
		
		ClsMainUrl.GetChallengeDashboard(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode code = (InbodyResponseCode) msg.obj;
				if ( code.isSuccess() ) {
					GetChallengeDashboadSuccess(code);
				}else{
					Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
				
			}
		}, "SINGLE", "");
	}

	/**
	 * 메인 대시보드 서버 통신 성공
	 * @param code 서버 데이터
	 */
	private void GetChallengeDashboadSuccess(InbodyResponseCode code) {
		// Same reply shape as the other calls: string fields IsSuccess, Data and ErrorMsg, where
		// Data holds the dashboard JSON.
		StringBuilder jsonString = (StringBuilder) code.getData();
		
		try {
			JSONObject jsonResponse = new JSONObject(jsonString.toString());
			String isSuccess = jsonResponse.getString("IsSuccess");
			String data = jsonResponse.getString("Data");
			String errorMsg = jsonResponse.getString("ErrorMsg");

			if("true".equals(isSuccess)){		// 통신 성공
				CommonFc.log(jsonString.toString());
				Gson gson = new Gson();
				// Gson maps Data onto ChallengeData and setData draws it; a parse error or an
				// exception thrown while filling the views lands in the catch and shows the
				// network-error toast.
				ChallengeData = gson.fromJson(data, ChallengeInfoDashboadVO.class);
				setData();
			}else{								// 통신 실패
				CommonErrorCode.errorPopup(mContext, errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 서버 통신
	 * @param challengeType 챌린지 종류
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetChallengeInfo(final String challengeType){
		CommonFc.log(challengeType, challengeType);
		// Uses this fragment's own dialog rather than the CommonFc one; loadingDialogClose in the
		// handler dismisses it.
		loadingDialogOpen();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("ChallengeType", challengeType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.GetChallengeInfo(mContext, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode code = (InbodyResponseCode) msg.obj;

				if(code.isSuccess()){
					requestGetChallengeInfoSuccess(code, challengeType);
				}else {
					// On a failed call the toast shows the error message carried by the response
					// code.
					Toast.makeText(mContext, code.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}, jsonObject);
	}

	/**
	 * 서버 통신 성공
	 * @param code 서버 데이터
	 * @param challengeType 챌린지 종류
	 */
	private void requestGetChallengeInfoSuccess(InbodyResponseCode code, String challengeType) {
		CommonFc.log("challengeType: " + challengeType);
		StringBuilder jsonString = (StringBuilder) code.getData();

		try {
			JSONObject jsonResponse = new JSONObject(jsonString.toString());
			String isSuccess = jsonResponse.getString("IsSuccess");
			String data = jsonResponse.getString("Data");
			String errorMsg = jsonResponse.getString("ErrorMsg");

			if("true".equals(isSuccess)){	// 통신 성공

				Gson gson = new Gson();
				// Parsed into ChallengeInfoVO, a different type from the dashboard object, and
				// handed whole to the next screen as the DATA extra.
				ChallengeInfoVO mChllengeInfo = gson.fromJson(data, ChallengeInfoVO.class);

				OnScreenLog.log(getActivity(), "mChllengeInfo = " + data);

				CommonFc.log(data);

				// Only a COMPLETE join state opens the completion screen; every other state,
				// including an unknown one, opens the playing screen.
				if ("COMPLETE".equals(mChllengeInfo.getJoinState())) {// 해당 챌린지가 완료 상태일 경우, 종료페이지 보여줘야함.
					Intent intent = new Intent(mContext, ChallengeSingleComplete.class);
					intent.putExtra("DATA",mChllengeInfo);
					startActivity(intent);
				}else {
					Intent intent = new Intent(mContext, ChallengeSinglePlaying.class);
					intent.putExtra("DATA",mChllengeInfo);
					startActivity(intent);
				}

			}else{							// 통신 실패
				CommonErrorCode.errorPopup(mContext, errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Progress Dialog띄우고 로딩창 출력 ( 통신 중 )
	 */
	protected void loadingDialogOpen() {

		// Each call creates a new dialog and overwrites progressDialog, so each open has to be
		// closed before the next open, or the earlier dialog can no longer be dismissed.
		progressDialog = new Dialog(mContext, jalveno.base.R.style.NewDialog);

		ProgressBar progress = new ProgressBar(mContext);

		// The spinner animation uses the progress_loading drawable instead of the platform
		// default.
		progress.setIndeterminateDrawable(getResources().getDrawable(jalveno.base.R.drawable.progress_loading) );

		progressDialog.addContentView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressDialog.show();

	}

	/*
	 * 통신 완료후 로딩창 닫기
	 */
	protected void loadingDialogClose() {

		// Dismisses the dialog from the latest loadingDialogOpen, which must have run first
		// because progressDialog starts out null.
		progressDialog.dismiss();

	}
	
}
