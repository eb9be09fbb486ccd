/*
 * Shows a challenge passed in the launching intent under "DATA" before the user joins it: title,
 * subtitle, banner, like state and count, and a server description page in a WebView. Joining is a
 * chain: onClickStart asks for confirmation, requestBravimexLogin checks the account reply, and
 * only a non-empty MasterCode with State "Active" and a non-empty AdaNo leads on to
 * requestJoinChallenge. A successful join opens ChallengeSinglePlaying with the returned challenge
 * and finishes this screen. Liking is a separate request whose success flips the like view's
 * selection. Each request opens the loading dialog before calling ClsMainUrl, and its Handler
 * closes the dialog first.
 */
package jalveno.challenge.ui.single;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ChallengeSingleDescription extends BaseActivity {
    private TextView tv_main_ui_challengeinfo_title;
    private TextView tv_main_ui_challengeinfo_subtitle;
    private ImageView iv_banner;
    private ImageButton btn_desc;

    private GraphDday graph_main_ui_maindash_adapter_dday;

    private Button btn_main_ui_challengeinfo_join;

    /**
     * Challenge read from the intent in onCreate; setLayout, init and every request builder read
     * it, so it must be set before any of them run.
     */
    private ChallengeInfoVO data;

    private TextView tvLike;

    private WebView webView;
    /**
     * Stays empty unless init builds the description address; init loads the WebView only when it
     * is non-empty.
     */
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_single_description);

        // Read before setLayout and init because both dereference it straight away.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        setTitle();

        setLayout();

        init();

        // A tracking failure is only logged, so it cannot stop the screen from being created.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e){
            Log.d("" , "Exception");
        }


    }

    private void setLayout(){
        tv_main_ui_challengeinfo_title = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_subtitle);

        //-- GraphDday --//
        graph_main_ui_maindash_adapter_dday = (GraphDday)findViewById(R.id.graph_main_ui_maindash_adapter_dday);

        //-- join button --//
        btn_main_ui_challengeinfo_join = (Button)findViewById(R.id.btn_main_ui_challengeinfo_join);
        btn_main_ui_challengeinfo_join.setText(getString(R.string.common_challenge_join));

        tvLike = (TextView) findViewById(R.id.tvLike);

        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        // The banner address comes from the challenge; R.drawable.test_layer is passed together
        // with it to the download helper.
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        // The description button is hidden here, and its click listener below does nothing.
        btn_desc.setVisibility(View.GONE);

        btn_desc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The D-day graph is hidden, although init still gives it data.
        graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

    }

    private void init(){
        String locale = NemoPreferManager.getLanguage(mContext);

        tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        // Both durations are parsed from strings; with start 3 and end 7, total is 10 and gDday
        // becomes 7 * 100 / 10 = 70.
        int startDuration = Util.strToInt(data.getStartDuration());
        int endDuration = Util.strToInt(data.getEndDuration());
        int total = startDuration + endDuration;
        int gDday = 100;
        // If either duration is zero or negative, gDday keeps 100, which also avoids dividing by a
        // total of zero.
        if(startDuration > 0 && endDuration > 0){
            gDday = (endDuration * 100 / total);
        }

        graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), gDday);

        // Only "True" or "true" count as liked; any other value, null included, leaves the like
        // view unselected.
        boolean isLike = "True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck()) ? true : false;
        if (isLike) {
            tvLike.setSelected(true);
        } else {
            tvLike.setSelected(false);
        }
        tvLike.setText(data.getLikeCount());

        // Web View 초기화
        if(data != null) {
            String lang = NemoPreferManager.getLanguage(mContext);

            // The page address joins the server base, the ChallengeID and the language stored in
            // preferences.
            mUrl = ServerAddress.of("https://app-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID="
                    + data.getChallengeID() + "&lang=" + lang;
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);
        // LOAD_NO_CACHE makes the WebView fetch the description from the network each time it
        // loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        // webview 새 창 화면 처리
        webView.setWebViewClient(new WebViewClient() {

            // Every link the page tries to open goes to an ACTION_VIEW intent instead; returning
            // true keeps the WebView on the current page, and if no app can handle the link the
            // exception is only printed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // take care of external links
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslResult,
                                           SslError error) {
                // Any SSL error cancels the load; the default handling runs only when no handler
                // is given.
                if (sslResult != null) {
                    sslResult.cancel();
                } else {
                    super.onReceivedSslError(view, sslResult, error);
                }
            }
        });
        // 페이지 로딩하기
        if(!"".equals(mUrl)) {
            // Skipped when mUrl stayed empty, which leaves the WebView blank.
            webView.loadUrl(mUrl);
        }
    }

    /** 참여하시겠습니까? */
    public void onClickStart(View v){

        // Confirmation dialog: whatever position the dialog reports, the position is ignored and
        // the account check starts.
        CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(ChallengeSingleDescription.this);
        dialog.mSelectListItemListener = new SelectListItemListener() {

            @Override
            public void onSelectItem(int position) {
                requestBravimexLogin();
            }

            @Override
            public void onSelectItem(String value) { }
        };
        dialog.show();
        // The message is set after show.
        dialog.setMessage(getString(R.string.challenge_popup_checkinbody));
    }

    @SuppressLint("HandlerLeak")
    private void requestBravimexLogin(){
        JSONObject jsonParam = new JSONObject();
        try {
            NemoPreferManager.getMyEmail(mContext);
            NemoPreferManager.getMyPass(mContext);
            NemoPreferManager.getLanguage(mContext);

            // The request body carries only a UID, set to an empty string.
            jsonParam.putOpt("UID", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loading dialog stays open until the Handler below receives the reply.
        loadingDialogOpen();

        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if(response.isSuccess()){
                    StringBuilder data = (StringBuilder) response.getData();
                    CommonFc.log(data.toString());
                    try {
                        JSONObject mData = new JSONObject(data.toString());

                        ChallengeInfoVO vo = new ChallengeInfoVO();
                        // The local names don't match the keys: likeCount holds MasterCode,
                        // isLikeCheck holds State and creator holds Motivation, each defaulting to
                        // "".
                        String adaNo = CommonFc.getJsonValue(mData, "AdaNo", "");
                        String likeCount = CommonFc.getJsonValue(mData, "MasterCode", "");
                        String isLikeCheck = CommonFc.getJsonValue(mData, "State", "");
                        String creator = CommonFc.getJsonValue(mData, "Motivation", "");

                        CommonFc.log("AdaNo:" + adaNo);
                        CommonFc.log("MasterCode:" + likeCount);
                        CommonFc.log("State:" + isLikeCheck);
                        CommonFc.log("Motivation:" + creator);

                        // 이유 이름 저장
                        if(!creator.equals("")) {
                            BodykeySeaPreferManager.setAssessmentMotivation(mContext, creator);
                        }

                        // MasterCode "" or a State such as "Pending" shows the master-code popup.
                        // The next branch is reached only with a non-empty MasterCode and State
                        // "Active", and then an empty AdaNo shows the other popup. Only when all
                        // three are present does the join request go out.
                        if(likeCount.equals("") || !isLikeCheck.equals("Active")){
                            CustomPopupDialog dialog = new CustomPopupDialog(ChallengeSingleDescription.this);
                            dialog.setMessage(getString(R.string.challenge_popup_mastercode));
                            dialog.show();
                        } else if(!isLikeCheck.equals("Active") || adaNo.equals("")) {
                            CustomPopupDialog dialog = new CustomPopupDialog(ChallengeSingleDescription.this);
                            dialog.setMessage(getString(R.string.challenge_popup_abo_single));
                            dialog.show();
                        } else { // 로그인 성공
                            requestJoinChallenge();
                        }

                    } catch (Exception e) {
                        // A reply that isn't valid JSON is only printed; no popup appears, and the
                        // loading dialog is already closed.
                        e.printStackTrace();
                    }
                } else{
                    // A failed reply is shown in the on-screen log and gets the same popup as a
                    // missing MasterCode.
                    OnScreenLog.log((Activity)mContext, response.getErrorMsg());

                    CustomPopupDialog dialog = new CustomPopupDialog(ChallengeSingleDescription.this);
                    dialog.setMessage(getString(R.string.challenge_popup_mastercode));
                    dialog.show();
                }
            }
        };
        ClsMainUrl.bravimexLogin(mContext, mHandler, jsonParam);
    }

    @SuppressLint("HandlerLeak")
    private void requestJoinChallenge(){
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.putOpt("UID", "");
            // The join names this challenge and fixes the type to "SINGLE".
            jsonParam.putOpt("ChallengeID", data.getChallengeID());
            jsonParam.putOpt("ChallengeType", "SINGLE");

        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();

        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if(response.isSuccess()){
                    requestJoinChallengeSuccess(response);
                } else{
                    // On a failed join the user sees only the on-screen log entry.
                    OnScreenLog.log((Activity)mContext, response.getErrorMsg());
                }
            }
        };
        ClsMainUrl.JoinChallenge(mContext, mHandler, jsonParam);
    }

    private void requestJoinChallengeSuccess(InbodyResponseCode response){
        // The body must be JSON with IsSuccess, Data and ErrorMsg; getString throws when a key is
        // missing, and the catch below then leaves the screen unchanged.
        StringBuilder result = (StringBuilder) response.getData();
        try {
            JSONObject resultObj = new JSONObject(result.toString());
            String isSuccess = resultObj.getString("IsSuccess");
            String data = resultObj.getString("Data");
            String errorMessage = resultObj.getString("ErrorMsg");

            // Compared as the exact string "true"; any other value goes to the error popup with
            // ErrorMsg.
            if("true".equals(isSuccess)) {
                Gson gson = new Gson();

                // Data is parsed by Gson into a new ChallengeInfoVO and handed to the playing
                // screen under the same "DATA" key it reads.
                ChallengeInfoVO mChllengeInfo = gson.fromJson(data, ChallengeInfoVO.class);
                OnScreenLog.log(null, "mChllengeInfo = " + data);

                Intent i = new Intent(ChallengeSingleDescription.this, ChallengeSinglePlaying.class);
                i.putExtra("DATA", mChllengeInfo);
                startActivity(i);

                // Marks the shared challenge state as changed before this screen finishes.
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

                finish();

            } else {
                CommonErrorCode.errorPopup(mContext, errorMessage);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickLike(View v) {
        // Asks for the opposite of the view's current selection; the view itself changes only
        // after the server confirms.
        final boolean isLikeCheck = !v.isSelected();
        requestSetChallengeLike(isLikeCheck);
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(final boolean isLikeCheck) {

        loadingDialogOpen();

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.putOpt("UID", "");
            jsonParam.putOpt("ChallengeID", data.getChallengeID());
            // IsLikeCheck is sent as a boolean.
            jsonParam.putOpt("IsLikeCheck", isLikeCheck);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if(response.isSuccess()){
                    requestSetChallengeLikeSuccess(response);
                } else{
                    // A failed like request shows a network toast and leaves the like view as it
                    // was.
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };
        ClsMainUrl.SetChallengeLike(mContext, mHandler, jsonParam);

    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode response){
        StringBuilder result = (StringBuilder) response.getData();

        try {
            JSONObject resultObj = new JSONObject(result.toString());
            String isSuccess = resultObj.getString("IsSuccess");
            String data = resultObj.getString("Data");
            String errorMessage = resultObj.getString("ErrorMsg");

            if("true".equals(isSuccess)) {

                // Flipping the selection gives the value onClickLike requested from the same
                // starting state; Data becomes the like text.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(data);

            } else {
                CommonErrorCode.errorPopup(mContext, errorMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
