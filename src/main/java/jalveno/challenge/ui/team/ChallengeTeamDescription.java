/*
 * Shows a team or city challenge's description and lets the user join it or like it. onCreate
 * reads a ChallengeInfoVO from the "DATA" extra and sets mIsCityChallenge from its type. setLayout
 * then hides header widgets and loads the banner, and init fills values, builds the description
 * page address and loads it into a WebView. The start button lets a trainer confirm joining, which
 * posts a join request. On success the screen opens ChallengeTeamStartCreateName with the returned
 * challenge, flags the shared challenge state, reports RESULT_OK and closes. The like button sends
 * the toggled state and, once the server confirms, flips and relabels tvLike.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphDday;
import jalveno.base.network.ServerAddress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 팀챌린지 설명 및 참여 화면
 * */
public class ChallengeTeamDescription extends BaseActivity {

	private ChallengeInfoVO data;

	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ImageView iv_banner;
	private TextView tvLike;
	private ImageButton btn_desc;

	private WebView webView;
	private String mUrl = "";

	public static final int REQUEST_CODE = 942;
	
	//是否城市挑战赛
    private boolean mIsCityChallenge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_team_description);

		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		
		// The constant-first equals tolerates a null type, which counts as a team challenge.
		mIsCityChallenge = "CITY".equals(data.getChallengeType());

		setTitle();

		// setLayout must run before init, because init writes into the views that setLayout looks
		// up.
		setLayout();
		
		init();

		//AppTracking
        if (mIsCityChallenge) {
            AppTracking.track(mContext, "参加城市挑战赛","页面浏览", "城市挑战赛", "参加城市挑战赛");
        } else {
            AppTracking.track(mContext, "参加挑战赛","页面浏览", "挑战赛组队", "参加挑战赛");
        }
        
	}

	private void setLayout() {
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_title.setVisibility(View.GONE);
		
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		tv_main_ui_challengeinfo_subtitle.setVisibility(View.GONE);
		
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		tvLike = (TextView) findViewById(R.id.tvLike);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		
		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		btn_desc.setVisibility(View.GONE);
		btn_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// The graph is hidden here, yet init still feeds it data.
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner,
				R.drawable.test_layer);
	}

	private void init() {
		NemoPreferManager.getLanguage(mContext);

		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		int startDuration = Util.strToInt(data.getStartDuration());
		int endDuration = Util.strToInt(data.getEndDuration());
		int totalDuration = 0;
		// The total counts only when both durations are positive; otherwise progress stays at 100.
		// For example, start 3 and end 7 give a total of 10 and progress 7 * 100 / 10 = 70, using
		// integer division.
		if(startDuration>0 && endDuration>0){
			totalDuration = startDuration+endDuration;
		}
		int progress = 100;
		if(totalDuration>0){
			progress = endDuration * 100 / totalDuration;
		}

		graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), progress);

		// Only the exact strings "True" and "true" mark the like as set; any other value, null
		// included, clears it.
		if ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
			tvLike.setSelected(true);
		}
		else
			tvLike.setSelected(false);

		tvLike.setText(data.getLikeCount());

		if (data != null) {
			String lang = NemoPreferManager.getLanguage(mContext);
			// The page address is the server base plus the challenge ID and the stored language
			// code as query parameters.
			String urlPrefix = ServerAddress.of("https://appapi.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=";
			mUrl = urlPrefix + data.getChallengeID() + "&lang=" + lang;
		}

		// webview
		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// A certificate error cancels the load instead of proceeding.
				if (handler != null) {
					handler.cancel();
				} else {
					super.onReceivedSslError(view, handler, error);
				}
			}
		});
		if (!"".equals(mUrl))
			webView.loadUrl(mUrl);

		TextView desc = (TextView) findViewById(R.id.tv_common_ui_header_title);
		desc.setText(data.getChallengeTitle());
	}

	public void onClickStart(View v) {

		// Trainer status is the string "1". City challenges read the city-trainer flag instead of
		// the general one, and a null flag counts as not a trainer.
		String isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
		if(mIsCityChallenge){
			isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
		}
		if(isTrainer != null && isTrainer.equals("1")) { //教练
			String joinMsg = getString(R.string.bodykey_challenge_41);
			if (mIsCityChallenge){
				joinMsg = getString(R.string.bodykey_city_challenge_23);
			}
			// Choosing yes calls requestJoinChallenge; choosing no does nothing.
			openAlertPopup(getString(R.string.bodykey_challenge_40), joinMsg, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestJoinChallenge();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			},  getString(R.string.common_yes),getString(R.string.common_no),true);
		} else {
			// Non-trainers only get an informational popup, and no request is sent.
			openAlertPopup(mContext.getString(R.string.bodykey_challenge_28), mContext.getString(R.string.bodykey_challenge_29));
		}
	}

	// 로그인 결과를 확인한 뒤 챌린지 참여
	@SuppressLint("HandlerLeak") private void requestBravimexLogin() {
		// Joining follows only when the reply carries a non-empty MasterCode and a State of
		// exactly "Active". A failed request, a missing code or any other state ends in a popup,
		// while an unparsable reply only prints a stack trace.
		JSONObject jso = new JSONObject();
		try {
			NemoPreferManager.getMyEmail(mContext);
			NemoPreferManager.getMyPass(mContext);
			NemoPreferManager.getLanguage(mContext);
			jso.putOpt("UID", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingDialogOpen();
		ClsMainUrl.bravimexLogin(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode res = (InbodyResponseCode) msg.obj;
				if (res.isSuccess()) {
					StringBuilder sb = (StringBuilder) res.getData();
					CommonFc.log(sb.toString());
					try {
						JSONObject jsonObject = new JSONObject(sb.toString());
						new ChallengeInfoVO();
						String AdaNo = CommonFc.getJsonValue(jsonObject, "AdaNo", "");
						String MasterCode = CommonFc.getJsonValue(jsonObject, "MasterCode", "");
						String State = CommonFc.getJsonValue(jsonObject, "State", "");
						// A non-empty Motivation is saved to preferences before the membership
						// checks, so it is stored even when joining is refused.
						String assessmentMotivation = CommonFc.getJsonValue(jsonObject, "Motivation", "");
						CommonFc.log("AdaNo:" + AdaNo);
						CommonFc.log("MasterCode:" + MasterCode);
						CommonFc.log("State:" + State);
						CommonFc.log("Motivation:" + assessmentMotivation);
						if(!assessmentMotivation.equals("")){
							BodykeySeaPreferManager.setAssessmentMotivation(mContext, assessmentMotivation);
						}
						if(MasterCode.equals("") || !State.equals("Active")){
							CustomPopupDialog customPopup = new CustomPopupDialog(ChallengeTeamDescription.this);
							customPopup.setMessage(getString(R.string.challenge_popup_mastercode));
							customPopup.show();
							return;
						}
						if(!State.equals("Active")){
							CustomPopupDialog customPopup = new CustomPopupDialog(ChallengeTeamDescription.this);
							customPopup.setMessage(getString(R.string.challenge_popup_abo_single));
							customPopup.show();
							return;
						}
						requestJoinChallenge();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					OnScreenLog.log((Activity)mContext, res.getErrorMsg()); // 화면에 표시하기 위한 테스트 함수호출
					CustomPopupDialog customPopup = new CustomPopupDialog(ChallengeTeamDescription.this);
					customPopup.setMessage(getString(R.string.challenge_popup_mastercode));
					customPopup.show();
				}
			}
		}, jso);
	}

	// 챌린지 참여
	@SuppressLint("HandlerLeak") private void requestJoinChallenge() {
		// The request body holds the challenge ID plus "CITY" or "TEAM", chosen from
		// mIsCityChallenge.
		JSONObject josn = new JSONObject();

		try {
			josn.putOpt("ChallengeID", data.getChallengeID());
            josn.putOpt("ChallengeType", mIsCityChallenge ? "CITY" : "TEAM");
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingDialogOpen();
		ClsMainUrl.JoinChallenge(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog closes before the result is examined, so it also closes on
				// failure, where the error is only logged on screen.
				loadingDialogClose();
				InbodyResponseCode res = (InbodyResponseCode) msg.obj;
				if (res.isSuccess()) {
					requestJoinChallengeSuccess(res);
				} else {
					OnScreenLog.log((Activity)mContext, res.getErrorMsg()); // 화면에 표시하기 위한 테스트 함수호출
				}
			}
		}, josn);
	}

	private void requestJoinChallengeSuccess(InbodyResponseCode res) {
		StringBuilder sb = (StringBuilder) res.getData();
		try {
			// {
			// 	"IsSuccess": true,
			// 	"Data": "string",
			// 	"ErrorMsg": null
			// }
			JSONObject jsonObject = new JSONObject(sb.toString());
			// getString turns the JSON boolean true into the text "true" that is compared below.
			String IsSuccess = jsonObject.getString("IsSuccess");
			String Data = jsonObject.getString("Data");
			String ErrorMsg = jsonObject.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				// Data is itself a JSON string, which Gson maps into a new ChallengeInfoVO for the
				// next screen.
				ChallengeInfoVO mChallengeInfo = new Gson().fromJson(Data, ChallengeInfoVO.class);
				OnScreenLog.log(null, "mChallengeInfo = " + Data);

				Intent it = new Intent(this, ChallengeTeamStartCreateName.class);
				it.putExtra("DATA", mChallengeInfo);
				startActivity(it);

				// The app-wide challenge state flag is set before the result is reported.
				// setResult and finish then end this screen behind the newly started one.
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

				setResult(RESULT_OK);
				finish();
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickLike(View v) {
		// Sends the opposite of the tapped view's current selection, so an unselected view
		// requests true. The visible state changes only after the server confirms.
		requestSetChallengeLike(!v.isSelected());
	}

	@SuppressLint("HandlerLeak") private void requestSetChallengeLike(boolean isLiked) {
		loadingDialogOpen();
		JSONObject josn = new JSONObject();

		try {
			josn.putOpt("ChallengeID", data.getChallengeID());
			josn.putOpt("IsLikeCheck", isLiked);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClsMainUrl.SetChallengeLike(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode res = (InbodyResponseCode) msg.obj;
				if (res.isSuccess()) {
					requestSetChallengeLikeSuccess(res);
				} else {
					// A network failure leaves the like state unchanged and shows a toast.
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, josn);
	}

	private void requestSetChallengeLikeSuccess(InbodyResponseCode res) {
		StringBuilder sb = (StringBuilder) res.getData();
		try {
			// {
			// "IsSuccess": true,
			// "Data": "string",
			// "ErrorMsg": null
			// }
			JSONObject jsonObject = new JSONObject(sb.toString());
			String IsSuccess = jsonObject.getString("IsSuccess");
			String Data = jsonObject.getString("Data");
			String ErrorMsg = jsonObject.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				// Flips tvLike rather than setting it to the requested value, and shows the
				// server's Data as the new count text.
				tvLike.setSelected(!tvLike.isSelected());
				tvLike.setText(Data);
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
