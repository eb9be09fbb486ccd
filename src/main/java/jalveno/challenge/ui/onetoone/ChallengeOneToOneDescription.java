/*
 * Shows the description screen for the one-to-one challenge passed in under the "DATA" intent
 * extra. It fills the title, subtitle, banner and like state from that object and loads a
 * server-hosted description page into a WebView. A start click asks for confirmation, then posts a
 * join request. When the server reports success, the returned challenge object is handed to
 * ChallengeOneToOneStart and this screen closes. A like click sends the toggled state, and once
 * the server confirms, the like view flips and shows the count the server returned.
 */
package jalveno.challenge.ui.onetoone;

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

public class ChallengeOneToOneDescription extends BaseActivity {
    private TextView tv_main_ui_challengeinfo_title;
    private TextView tv_main_ui_challengeinfo_subtitle;
    private TextView tvLike;
    private ImageButton btn_desc;
    private GraphDday graph_main_ui_maindash_adapter_dday;
    private WebView webView;
    private String mUrl = "";
    private ChallengeInfoVO data;
    private ImageView iv_banner;
    LinearLayout li_title_parents;
    LinearLayout li_title_parents_inner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        // setLayout and init read this object without a null check, so callers must supply it
        // under the "DATA" key.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        setContentView(R.layout.challenge_one_to_one_description);


        AppTracking.track(mContext, "个人挑战赛说明页面", "页面浏览", "挑战赛", "个人挑战赛");



        // Order matters: setLayout binds the views that init writes into, so swapping the two
        // would leave init working on unbound fields.
        setTitle();
        setLayout();
        init();


        // Any failure while sending the tracking event is caught and logged, so it cannot stop the
        // screen from opening.
        try {
            String activity_name = getClass().getSimpleName().trim();
            sendActivityTrackEvent(activity_name);
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    /**
     * 버튼 및 레이아웃 설정
     */
    private void setLayout() {
        li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
        li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
        li_title_parents.setVisibility(View.VISIBLE);
        li_title_parents_inner.setVisibility(View.VISIBLE);

        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        tvLike = (TextView) findViewById(R.id.tvLike);
        // Downloads the banner named by the challenge object into iv_banner, passing test_layer as
        // the drawable resource argument.
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner,R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        // The description button is hidden and given an empty listener. The d-day graph is hidden
        // as well, although init still feeds it data.
        btn_desc.setVisibility(View.GONE);
        btn_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
    }

    /**
     * 데이터 초기화
     */
    private void init() {
        String mLanguage = NemoPreferManager.getLanguage(mContext);

        // When the title equals the app's generic one-to-one title string, the title view is left
        // blank rather than repeating that text.
        if (data.getChallengeTitle()
                .equals(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title))) {
            tv_main_ui_challengeinfo_title.setText("");
        } else {
            tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        }
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());
        int startDays = Util.strToInt(data.getStartDuration());
        int endDays = Util.strToInt(data.getEndDuration());
        // Share of the whole span still remaining, with integer division. For example, startDays
        // 30 and endDays 10 gives 10*100/40 = 25. If either count is zero or negative, the graph
        // gets 100.
        int restDayPercent = startDays > 0 && endDays > 0 ? endDays * 100 / (startDays + endDays) : 100;
        graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), restDayPercent);

        // The like flag arrives as a string. Only "True" or "true" selects the like view; any
        // other value, including null, clears it.
        if ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
            tvLike.setSelected(true);
        } else {
            tvLike.setSelected(false);
        }
        tvLike.setText(data.getLikeCount());

        if (data != null) {
            String language = NemoPreferManager.getLanguage(mContext);
            // Builds the description URL from the challenge ID and the stored language, for
            // example ChallengeID=12&lang=cn. If mUrl stays empty, the load at the end of init is
            // skipped.
            mUrl = ServerAddress.of("https://app-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + language;
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);

        // 캐시를 모두 없앰
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Local Storage 허용
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page tries to open is sent out as an ACTION_VIEW intent instead
                // of loading here. Returning true keeps the WebView on its current page. If no app
                // can handle the link, only a stack trace is printed.
                Intent intentTest = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    ChallengeOneToOneDescription.this.startActivity(intentTest);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

        });

        if (!"".equals(mUrl)) {
            webView.loadUrl(mUrl);
        }

    }

    /**
     * 챌린지 참가 버튼 클릭 액션
     */
    public void onClickStart(View view) {
        // Public with a View parameter so the layout can bind it as a click handler. Only the Yes
        // button gets a listener that starts the join; No is given null.
        String bravimexNoticeDesc = mContext.getString(R.string.challenge_join_1);
        openAlertPopup("", bravimexNoticeDesc,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //챌린지 참가 API 호출
                        requestJoinChallenge();
                    }
                }, null, mContext.getString(R.string.alert_yes), mContext.getString(R.string.alert_no),
                true);
    }

    /**
     * Posts a login request whose only parameter is an empty UID. On a transport-level success, it
     * reads AdaNo, MasterCode, State and Motivation from the reply and stores a non-empty
     * Motivation as the assessment motivation. It then either shows the master-code popup or goes
     * on to requestJoinChallenge. A failed request logs the error on screen and shows the same
     * popup.
     */
    @SuppressLint("HandlerLeak")
    private void requestBravimexLogin() {
        JSONObject iParams = new JSONObject();
        try {
            String mEmail = NemoPreferManager.getMyEmail(mContext);
            String mPass = NemoPreferManager.getMyPass(mContext);
            boolean isLookupEnabled = "cn".equals(NemoPreferManager.getLanguage(mContext));
            iParams.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();

        ClsMainUrl.bravimexLogin(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    StringBuilder data = (StringBuilder) irc.getData();
                    CommonFc.log(data.toString());
                    try {
                        JSONObject jsonData = new JSONObject(data.toString());
                        ChallengeInfoVO mChllengeInfo = new ChallengeInfoVO();
                        String AdaNo = CommonFc.getJsonValue(jsonData, "AdaNo", "");
                        String MasterCode = CommonFc.getJsonValue(jsonData, "MasterCode", "");
                        String State = CommonFc.getJsonValue(jsonData, "State", "");
                        String LifeStyle = CommonFc.getJsonValue(jsonData, "Motivation", "");
                        CommonFc.log("AdaNo:" + AdaNo);
                        CommonFc.log("MasterCode:" + MasterCode);
                        CommonFc.log("State:" + State);
                        CommonFc.log("Motivation:" + LifeStyle);
                        //Find out "Motivation" and save preference
                        if (!LifeStyle.equals("")) {
                            BodykeySeaPreferManager.setAssessmentMotivation(mContext, LifeStyle);
                        }
                        // For example, MasterCode "X" with State "Pending" still shows the popup.
                        // Only a non-empty code together with State exactly "Active" continues to
                        // the join.
                        if (MasterCode.equals("") || !State.equals("Active")) {
                            CustomPopupDialog customPopupDialog = new CustomPopupDialog(ChallengeOneToOneDescription.this);
                            customPopupDialog.setMessage(ChallengeOneToOneDescription.this.getString(R.string.challenge_popup_mastercode));
                            customPopupDialog.show();
                        } else {
                            requestJoinChallenge();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, irc.getErrorMsg());

                    CustomPopupDialog customPopupDialog = new CustomPopupDialog(ChallengeOneToOneDescription.this);
                    customPopupDialog.setMessage(ChallengeOneToOneDescription.this.getString(R.string.challenge_popup_mastercode));
                    customPopupDialog.show();
                }
            }
        }, iParams);
    }

    /**
     * Sends ChallengeID with ChallengeType "ONE". The loading dialog opened before the call is
     * closed first in the handler, whatever the outcome. Transport failures go only to the
     * on-screen log; the server's own success flag is checked in requestJoinChallengeSuccess.
     */
    @SuppressLint("HandlerLeak")
    private void requestJoinChallenge() {
        JSONObject iParams = new JSONObject();
        try {
            iParams.putOpt("ChallengeID", data.getChallengeID());
            iParams.putOpt("ChallengeType", "ONE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();
        ClsMainUrl.JoinChallenge(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    requestJoinChallengeSuccess(irc);

                } else {
                    OnScreenLog.log((Activity) mContext, irc.getErrorMsg());
                }
            }
        }, iParams);
    }


    /**
     * The reply is an envelope with IsSuccess, Data and ErrorMsg. getString throws if any key is
     * absent, which ends in the catch and leaves the screen unchanged. IsSuccess must be the
     * lowercase string "true" for Data to be parsed by Gson into a ChallengeInfoVO.
     */
    private void requestJoinChallengeSuccess(InbodyResponseCode irc) {
        StringBuilder data = (StringBuilder) irc.getData();

        try {
            JSONObject mainObject = new JSONObject(data.toString());
            String joinIsSuccess = mainObject.getString("IsSuccess");
            String joinData = mainObject.getString("Data");
            String joinErrorMsg = mainObject.getString("ErrorMsg");

            if ("true".equals(joinIsSuccess)) {
                ChallengeInfoVO mChllengeInfo = new Gson().fromJson(joinData, ChallengeInfoVO.class);
                OnScreenLog.log(null, "mChllengeInfo = " + joinData);

                Intent intent = new Intent(mContext, ChallengeOneToOneStart.class);
                intent.putExtra("DATA", mChllengeInfo);
                startActivity(intent);
                // Marks the shared challenge state in BodykeyChallengeApp.MainData as changed.
                // This screen then finishes, leaving ChallengeOneToOneStart on top.
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                this.finish();
            } else {
                CommonErrorCode.errorPopup(mContext, joinErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickLike(View v) {
        // The requested state is the opposite of the clicked view's current selection. The view
        // itself changes only after the server confirms.
        boolean isLike = !v.isSelected();
        requestSetChallengeLike(isLike);
    }

    /**
     * Sends ChallengeID and the desired IsLikeCheck boolean. On a transport failure, a long toast
     * is shown and the like view is left as it was.
     */
    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(final boolean isLike) {
        loadingDialogOpen();
        JSONObject iParams = new JSONObject();
        try {
            iParams.putOpt("ChallengeID", data.getChallengeID());
            iParams.putOpt("IsLikeCheck", isLike);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.SetChallengeLike(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    requestSetChallengeLikeSuccess(irc);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, iParams);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode irc) {
        StringBuilder data = (StringBuilder) irc.getData();
        try {
            JSONObject mainObject = new JSONObject(data.toString());
            String isSuccess = mainObject.getString("IsSuccess");
            String addData = mainObject.getString("Data");
            String errorMsg = mainObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Toggles the current selection instead of applying the requested value, then
                // shows the server's Data string as the new like count.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(addData);
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
