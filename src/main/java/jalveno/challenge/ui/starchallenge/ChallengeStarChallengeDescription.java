/*
 * Shows one challenge's details from the ChallengeInfoVO passed as the DATA extra, and lets the
 * user like it or join it. init builds a description URL from the challenge ID and app language
 * and loads it in a WebView that hands link taps to outside apps. Joining is a chain: a confirm
 * dialog, then a login call whose MasterCode and State decide whether to go on, then the join
 * request. The join's confirmation popup returns RESULT_OK to the caller. Liking sends the
 * opposite of the current state and flips the view only after the server agrees.
 */
package jalveno.challenge.ui.starchallenge;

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

public class ChallengeStarChallengeDescription extends BaseActivity{
    private TextView tv_main_ui_challengeinfo_title; // 1 타이틀
    private TextView tv_main_ui_challengeinfo_subtitle; // 2 슬로건
    private GraphDday graph_main_ui_maindash_adapter_dday; // 3 디데이
    private Button btn_main_ui_challengeinfo_join; // 5 참여하기 버튼

    private ChallengeInfoVO data;
    private WebView webView;
    private String mUrl = "";
    private ImageView iv_banner;

    private ImageButton btn_desc;
    private TextView tvLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_star_challenge_description);

        // Both setLayout and init read this object, so the DATA extra has to be present before
        // they run.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        setTitle();
        // setLayout must run before init, which writes into the views that setLayout looks up.
        setLayout();
        init();

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    private void setLayout() {
        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
        btn_main_ui_challengeinfo_join = (Button) findViewById(R.id.btn_main_ui_challengeinfo_join);

        btn_main_ui_challengeinfo_join.setText(getString(R.string.common_challenge_join));

        tvLike = (TextView)findViewById(R.id.tvLike);

        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        btn_desc.setVisibility(View.GONE);
        btn_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The D-day graph is hidden here, yet init still feeds it data.
        graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
    }

    private void init() {
        NemoPreferManager.getLanguage(mContext);

        tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        // doneRate is endDay's share of iDday + endDay in whole percent, with integer division.
        // For a start duration of 30 and an end duration of 10, that is 10 * 100 / 40 = 25. If
        // either value is 0 or less, the graph gets 100.
        int iDday = Util.strToInt(data.getStartDuration());
        int endDay = Util.strToInt(data.getEndDuration());
        int doneRate = 100;
        if(iDday>0 && endDay > 0) {
            doneRate = endDay * 100 / (iDday+endDay);
        }

        graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), doneRate);

        // Both "True" and "true" mark the challenge as liked; null or any other text leaves it
        // unliked.
        if("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())){
            tvLike.setSelected(true);
        }else{
            tvLike.setSelected(false);
        }
        tvLike.setText(data.getLikeCount());
        if(data != null) {
            String language = NemoPreferManager.getLanguage(mContext);
            // The query string carries the challenge ID and the stored language code for the page
            // to render.
            mUrl = ServerAddress.of("https://challenge-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID()
                    + "&lang=" + language;
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Scripts and file access are off, and LOAD_NO_CACHE makes each open fetch the page again.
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
        // Every link the page tries to follow is handed to an ACTION_VIEW intent, and true is
        // returned, so the WebView stays on the description. If no app can open the URL, the tap
        // only logs the exception.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {   // 인증서 오류 시 로딩 중단
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });

        // mUrl stays empty only when data is null, and then nothing is loaded.
        if(!"".equals(mUrl)) {
            webView.loadUrl(mUrl);
        }
    }


    /** 참여 클릭 */
    public void onClickStart(View v) {
        final CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(this);
        // Only the integer callback acts, and it starts the login check whatever index it
        // receives; the string callback does nothing.
        dialog.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String selectedTxt) {

            }

            @Override
            public void onSelectItem(int selectedIndex) {
                requestBravimexLogin();
            }
        };
        dialog.show();
        dialog.setMessage(getString(R.string.challenge_join_1));
    }

    /** 로그인. 마스터코드 체크 */
    @SuppressLint("HandlerLeak")
    private void requestBravimexLogin() {
        JSONObject jo = new JSONObject();

        try {
            NemoPreferManager.getMyEmail(mContext);
            NemoPreferManager.getMyPass(mContext);
            "cn".equals(NemoPreferManager.getLanguage(mContext));
            // The login request body carries only an empty UID.
            jo.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialogOpen();

        ClsMainUrl.bravimexLogin(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    StringBuilder response = (StringBuilder) result.getData();
                    CommonFc.log(response.toString());
                    try {
                        JSONObject jsonResult = new JSONObject(response.toString());
                        new ChallengeInfoVO();
                        final String strAdaNo = CommonFc.getJsonValue(jsonResult, "AdaNo", "");
                        final String strMasterCode = CommonFc.getJsonValue(jsonResult, "MasterCode", "");
                        final String strState = CommonFc.getJsonValue(jsonResult, "State", "");
                        final String strMotivation = CommonFc.getJsonValue(jsonResult, "Motivation", "");
                        CommonFc.log("AdaNo:"+strAdaNo);
                        CommonFc.log("MasterCode:"+strMasterCode);
                        CommonFc.log("State:"+strState);
                        CommonFc.log("Motivation:"+strMotivation);

                        // Motivation is stored only when non-empty, so an empty reply keeps the
                        // previously saved value.
                        if(!strMotivation.equals("")) {
                            BodykeySeaPreferManager.setAssessmentMotivation(mContext, strMotivation);
                        }

                        // Joining needs a non-empty MasterCode and a State of exactly "Active".
                        // Any other combination, including a missing key read as the default empty
                        // string, ends in the master-code popup.
                        if(!strMasterCode.equals("") && strState.equals("Active")) {
                            requestJoinChallenge();
                        } else {
                            final CustomPopupDialog dialog = new CustomPopupDialog(ChallengeStarChallengeDescription.this);
                            dialog.setMessage(getString(R.string.challenge_popup_mastercode));
                            dialog.show();
                        }

                    } catch (Exception e) {
                        // A body that is not valid JSON is only logged, and the user sees no
                        // dialog.
                        e.printStackTrace();
                    }
                } else {
                    // A failed login call shows the same master-code popup as an inactive or
                    // missing code.
                    OnScreenLog.log((Activity) mContext, result.getErrorMsg());

                    final CustomPopupDialog dialog = new CustomPopupDialog(ChallengeStarChallengeDescription.this);
                    dialog.setMessage(getString(R.string.challenge_popup_mastercode));
                    dialog.show();
                }


            }

        }, jo);
    }

    /** 챌린지 참여하기 */
    @SuppressLint("HandlerLeak")
    private void requestJoinChallenge() {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("ChallengeID", data.getChallengeID());
            // The join body names this challenge and the fixed type "SINGLE".
            jo.putOpt("ChallengeType", "SINGLE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialogOpen();
        ClsMainUrl.JoinChallenge(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    requestJoinChallengeSuccess(result);
                } else {
                    // A failed join call is reported only through OnScreenLog; no popup is shown.
                    OnScreenLog.log((Activity) mContext, result.getErrorMsg());
                }
            }

        }, jo);
    }

    /** 챌린지 참여하기 후처리 */
    private void requestJoinChallengeSuccess(InbodyResponseCode data) {
        StringBuilder response = (StringBuilder) data.getData();
        try {
            JSONObject jo = new JSONObject(response.toString());
            String isSuccess = jo.getString("IsSuccess");
            // getString throws when a key is missing, so IsSuccess, Data and ErrorMsg must all be
            // present. Otherwise the catch below logs the error and nothing is shown.
            jo.getString("Data");
            String errorMsg = jo.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                new Gson();

                final CustomPopupDialog dialog = new CustomPopupDialog(mContext);
                // The result is set only when the user clicks the confirmation popup. The shared
                // challenge state is marked as needing a change, and the caller gets RESULT_OK
                // with MODE set to STARCHALLENGEJOIN.
                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                        Intent intent = new Intent();
                        intent.putExtra("MODE", "STARCHALLENGEJOIN");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                dialog.setMessage(mContext.getString(R.string.challenge_popup_checkinbody));
                dialog.show();

            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 좋아요 클릭 */
    public void onClickLike(View v) {
        // The view is not toggled here. The request asks for the opposite of its current
        // selection, and the change appears only after the server confirms.
        boolean isLike = !v.isSelected();
        requestSetChallengeLike(isLike);
    }

    /** 좋아요 요청 */
    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(final boolean isLike) {
        loadingDialogOpen();
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("ChallengeID", data.getChallengeID());
            // IsLikeCheck is sent as a JSON boolean, while the challenge data delivers it as text.
            jo.putOpt("IsLikeCheck", isLike);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.SetChallengeLike(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                loadingDialogClose();

                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    requestSetChallengeLikeSuccess(result);
                } else {
                    // A transport failure leaves the like state and count unchanged.
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

        }, jo);
    }

    /** 좋아요 요청 후처리 */
    private void requestSetChallengeLikeSuccess(InbodyResponseCode data) {
        StringBuilder response = (StringBuilder) data.getData();
        try {
            JSONObject jo = new JSONObject(response.toString());
            String isSuccess = jo.getString("IsSuccess");
            // Data holds the updated like count, which replaces the shown count on success.
            String result = jo.getString("Data");
            String errorMsg = jo.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Flips the current selection rather than applying isLike, so success turns liked
                // into unliked and unliked into liked.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(result);
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
