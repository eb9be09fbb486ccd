/*
 * Shows a community challenge's description screen from the ChallengeInfoVO passed in the intent
 * extra "DATA": banner, title, subtitle, like state and count, plus a WebView that loads the
 * server's description page for that challenge. onCreate reads the VO first, then setLayout binds
 * the views and init fills them and starts the page load. Joining goes from onClickStart through a
 * confirmation popup to requestJoinChallenge; on server success it opens ChallengeCommunityStart
 * with the returned VO and closes this screen. Liking sends the opposite of the current selected
 * state, and the heart only flips once the server confirms.
 */
package jalveno.challenge.ui.community;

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
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ChallengeCommunityDescription extends BaseActivity {

	private ImageView iv_banner;
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ImageButton btn_desc;
	private TextView tvLike;

	private WebView webView;
	private ChallengeInfoVO data;
	private String mUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		AppTracking.track(mActivity, "社群挑战说明页面", "页面浏览", "挑战赛", "社群挑战赛");
		// Read before setLayout and init because both dereference data at once; without the extra,
		// getSerializableExtra gives null and the banner call would throw.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		setContentView(R.layout.challenge_team_description);
		setTitle();
		setLayout();
		init();

		try {

			// Tracking failures are swallowed so they cannot abort onCreate after the layout is
			// already built.
			sendActivityTrackEvent(getClass().getSimpleName().trim());

		} catch (Exception e) {
			Log.d("", "Exception");
		}

	}

	private void setLayout()
	{
		LinearLayout lilayout = (LinearLayout) findViewById(R.id.li_title_parents);
		LinearLayout lilayoutInner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
		lilayout.setVisibility(View.VISIBLE);
		lilayoutInner.setVisibility(View.VISIBLE);

		tv_main_ui_challengeinfo_title =  (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle =  (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday =  (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		tvLike = (TextView) findViewById(R.id.tvLike);

		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

		btn_desc =  (ImageButton) findViewById(R.id.btn_desc);
		// The description button and the d-day graph are both hidden here; init still feeds the
		// graph its data.
		btn_desc.setVisibility(View.GONE);
		btn_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
	}

	private void init()
	{
		NemoPreferManager.getLanguage(mContext);

		// title, subtitle
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		// progress
		int startDuration = Util.strToInt(data.getStartDuration());
		int endDuration = Util.strToInt(data.getEndDuration());

		int progress;
		if (startDuration >0 && endDuration>0)
		{
			int totalDuration = startDuration + endDuration;
			progress = (100 * endDuration) / totalDuration;
		} else {
			progress = 100;
		}

		graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), progress);

		// Only the exact strings "True" or "true" mark the challenge as liked; null or any other
		// text leaves it unselected.
		if (("True".equals(data.getIsLikeCheck())) || ("true".equals(data.getIsLikeCheck()))) {
			tvLike.setSelected(true);
		} else {
			tvLike.setSelected(false);
		}
		tvLike.setText(data.getLikeCount());

		if (data != null) {

			String language = NemoPreferManager.getLanguage(mContext);
			// The page is chosen by challenge ID and the stored app language. mUrl stays empty
			// only when data is null, and the guard below then skips loading.
			mUrl = ServerAddress.of("https://app-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + language;
		}

		webView = (WebView) findViewById(R.id.webView);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript and file access are off. LOAD_NO_CACHE makes each visit fetch the description
		// fresh from the server.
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
		// Returning true stops every link from loading inside the WebView. Each link is handed to
		// an ACTION_VIEW intent instead (for example a tel: link goes to the dialer). If no app
		// can take it, the exception is printed and the tap does nothing.
		webView.setWebViewClient(new WebViewClient() { // goto phone or browser
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			// When a handler is present, any SSL error cancels the load rather than proceeding.
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (handler != null)
					handler.cancel();
				else
					super.onReceivedSslError(view, handler, error);
			}
		});
		if (!"".equals(mUrl)) {
			webView.loadUrl(mUrl);
		}

	}	
	
	/**
	 * The Yes button runs the join request. No has a null listener, so it only dismisses the
	 * popup.
	 */
	public void onClickStart(View view) {
		openAlertPopup("", mContext.getString(R.string.challenge_join_1), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestJoinChallenge();
			}
		}, null, mContext.getString(R.string.alert_yes), mContext.getString(R.string.alert_no), true);
	}


	@SuppressLint("HandlerLeak")
	private void requestBravimexLogin()
	{
		JSONObject params = new JSONObject();
		try {
			NemoPreferManager.getMyEmail(mContext);
			NemoPreferManager.getMyPass(mContext);
			NemoPreferManager.getLanguage(mContext);
			params.putOpt("UID", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The loading dialog opens before the request, and the handler closes it first on both
		// success and failure.
		loadingDialogOpen();
		ClsMainUrl.bravimexLogin(mContext, new Handler() {

			@Override
			public void handleMessage(Message message) {
				loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) message.obj;

				if (response.isSuccess()) {

					StringBuilder data = (StringBuilder) response.getData();
					CommonFc.log(data.toString());
					try {
						JSONObject json = new JSONObject(data.toString());
						new ChallengeInfoVO();
						String AdaNo = CommonFc.getJsonValue(json, "AdaNo", "");
						String MasterCode = CommonFc.getJsonValue(json, "MasterCode", "");
						String State = CommonFc.getJsonValue(json, "State", "");
						String Motivation = CommonFc.getJsonValue(json, "Motivation", "");

						CommonFc.log("AdaNo:" + AdaNo);
						CommonFc.log("MasterCode:" + MasterCode);
						CommonFc.log("State:" + State);
						CommonFc.log("Motivation:" + Motivation);

						if (!Motivation.equals(""))
						{
							BodykeySeaPreferManager.setAssessmentMotivation(mContext, Motivation);
						}

						// A missing MasterCode, or any State other than exactly "Active" (for
						// example "Pending"), shows the master-code popup instead of joining.
						if ((MasterCode.equals("") || !State.equals("Active"))) {

							CustomPopupDialog joinPopupDialog = new CustomPopupDialog(ChallengeCommunityDescription.this);
							joinPopupDialog.setMessage(getString(R.string.challenge_popup_mastercode));
							joinPopupDialog.show();

						}
						else {
							requestJoinChallenge();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					OnScreenLog.log((Activity) mContext, response.getErrorMsg());
				}

			}
		}, params);
	}

	@SuppressLint("HandlerLeak")
	private void requestJoinChallenge()
	{
		JSONObject params = new JSONObject();
		try {
			// If ChallengeID cannot be set, the exception is only printed and the request is still
			// sent.
			params.putOpt("ChallengeID", data.getChallengeID());
			params.putOpt("ChallengeType", "COMMUNITY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingDialogOpen();
		ClsMainUrl.JoinChallenge(mContext, new Handler() {

			@Override
			public void handleMessage(Message message) {
				loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) message.obj;

				if (response.isSuccess()) {
					requestJoinChallengeSuccess(response);
				} else {
					OnScreenLog.log((Activity) mContext, response.getErrorMsg());
				}

			}
		}, params);
	}

	/**
	 * The body must hold the keys IsSuccess, Data and ErrorMsg. If any is absent, getString
	 * throws, the catch only prints it, and the user sees nothing.
	 */
	private void requestJoinChallengeSuccess(InbodyResponseCode response)
	{
		StringBuilder data = (StringBuilder) response.getData();
		try {
			JSONObject json = new JSONObject(data.toString());

			String IsSuccess = json.getString("IsSuccess");
			String returnData = json.getString("Data");
			String error = json.getString("ErrorMsg");

			// IsSuccess is compared as the lowercase string "true" only.
			if ("true".equals(IsSuccess)) {
				Gson gson = new Gson();
				ChallengeInfoVO challengeInfo = gson.fromJson(returnData, ChallengeInfoVO.class);
				Intent chllengeIntent = new Intent(mContext, ChallengeCommunityStart.class);
				chllengeIntent.putExtra("DATA", challengeInfo);
				mContext.startActivity(chllengeIntent);

				// The app-wide MainData challenge state is flagged before this screen finishes, so
				// it records that the user's challenge changed.
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				finish();
			} else {
				CommonErrorCode.errorPopup(mContext, error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request asks for the inverse of the tapped view's selected state. For example, a
	 * selected heart sends IsLikeCheck false.
	 */
	public void onClickLike(View view) {
		requestSetChallengeLike(!view.isSelected());
	}

	@SuppressLint("HandlerLeak")
	private void requestSetChallengeLike(boolean isLike)
	{
		loadingDialogOpen();
		JSONObject params = new JSONObject();
		try {
			params.putOpt("ChallengeID", data.getChallengeID());
			params.putOpt("IsLikeCheck", isLike);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.SetChallengeLike(mContext, new Handler() {

			@Override
			public void handleMessage(Message message) {
				loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) message.obj;
				if (response.isSuccess()) {
					requestSetChallengeLikeSuccess(response);
				} else {
					// A network failure shows a generic toast, not the server's message, and
					// leaves the heart unchanged.
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, params);

	}

	private void requestSetChallengeLikeSuccess(InbodyResponseCode response)
	{
		StringBuilder data = (StringBuilder) response.getData();
		try {
			JSONObject json = new JSONObject(data.toString());

			String IsSuccess = json.getString("IsSuccess");
			String returnData = json.getString("Data");
			String error = json.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				// The heart is toggled rather than set from isLike, and Data carries the new like
				// count shown beside it.
				tvLike.setSelected(!tvLike.isSelected());
				tvLike.setText(returnData);
			} else {
				CommonErrorCode.errorPopup(mContext, error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only delegates to the base class; this screen handles no results itself.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
