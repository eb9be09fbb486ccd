/*
 * Shows one challenge's description page in a WebView, together with a like toggle and a join
 * button. The host must set teamInfoData and mBaseActivity before the view is created, and it may
 * set mJoinListener to receive join taps. Building the view reads the global challenge state and
 * user info to decide whether joining is offered, then builds the description URL and loads it. A
 * like tap posts the opposite of the current state to the server, and only the server's reply
 * updates the toggle, the count and the stored teamInfoData.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.base.network.ServerAddress;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Team_Start_Pager_B_View extends BaseFragment {

    private View _view;
    private String mUrl = "";
    private WebView webView;
    private TextView tvLike;
    public Button btnJoin;
    public BaseActivity mBaseActivity;
    /**
     * Must be set before onCreateView, which reads it directly. It supplies the challenge ID,
     * type, like flag and like count, and it is updated in place after the server confirms a like
     * change.
     */
    public ChallengeInfoVO teamInfoData;
    private int mPosition = 0;
    private boolean mIsCityChallenge = false; // 是否是城市争霸赛

    //构造函数
    public Team_Start_Pager_B_View() {}

    public Team_Start_Pager_B_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    /**
     * 显示UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_team_start_pager_b, container, false);

        //点赞
        tvLike = _view.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(v -> onClickLike(v));

        //加入组队
        btnJoin = _view.findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(v -> {
            if(mJoinListener != null) {
                mJoinListener.onClickJoin();
            }
        });

        //Challenge State
        ChallengeStateVO challengeState = BodykeyChallengeApp.MainData.getChallengeState();
        String challengeStateName = challengeState.getTeamChallengeState();
        // City challenges take both the state name and the trainer flag from their city
        // counterparts. Any other challenge type uses the team ones.
        mIsCityChallenge = "CITY".equals(teamInfoData.getChallengeType());
        if(mIsCityChallenge) {
            challengeStateName = challengeState.getCityChallengeState();
        }

        //Join Button set to visible
        String isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
        if(mIsCityChallenge) {
            isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
        }

        // The join button is shown only when the trainer flag is a non-null empty string and the
        // state is exactly "OPEN". Otherwise it keeps the visibility set in the layout, so a
        // non-empty flag never shows it.
        if(isTrainer != null && isTrainer.isEmpty() && challengeStateName.equals("OPEN")) {
            btnJoin.setVisibility(View.VISIBLE);
        }

        if (teamInfoData != null) {
            String lang = NemoPreferManager.getLanguage(mBaseActivity);
            // Example: ChallengeID 42 with language "en" gives the base address followed by
            // /Challenge/WebView/ChallengeDescription?ChallengeID=42&lang=en.
            mUrl = ServerAddress.of("https://api.challenge.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + teamInfoData.getChallengeID() + "&lang=" + lang;
        }

        webView = (WebView) _view.findViewById(R.id.webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);

        // LOAD_NO_CACHE sends every load to the network, so the description always comes from the
        // server.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //开启DOM Storage
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);

        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link the page tries to follow is handed to an outside app through
                // ACTION_VIEW. Returning true stops the WebView from navigating itself, so only
                // the URL given to loadUrl is ever shown here. If no app can handle the link, the
                // exception is printed and the tap does nothing.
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
                // A certificate error cancels the load, so the page stays blank instead of showing
                // the content.
                if (handler != null)
                    handler.cancel();
                else
                    super.onReceivedSslError(view, handler, error);
            }
        });

        // mUrl stays empty when teamInfoData was null at that point, and then no page is
        // requested.
        if (!"".equals(mUrl)) {
            webView.loadUrl(mUrl); //setting the url of website in your app
        }

        // Only the exact strings "True" and "true" mark the like as already given. Any other
        // value, null included, shows the toggle unselected.
        if("True".equals(teamInfoData.getIsLikeCheck()) || "true".equals(teamInfoData.getIsLikeCheck())) {
            tvLike.setSelected(true);
        } else {
            tvLike.setSelected(false);
        }
        tvLike.setText(teamInfoData.getLikeCount());

        return _view;
    }

    /**
     * 点赞按钮
     * @param view
     */
    public void onClickLike(View view) {
        // Asks for the opposite of what the view shows. The view itself does not change until the
        // server confirms.
        boolean isSelect = !view.isSelected();
        requestSetChallengeLike(isSelect);
    }


    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean isSelect) {
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject postData = new JSONObject();
        try {
            // putOpt leaves out a key whose value is null, so a null challenge ID sends a body
            // without ChallengeID.
            postData.putOpt("ChallengeID", teamInfoData.getChallengeID());
            postData.putOpt("IsLikeCheck", isSelect);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Handler built without a Looper binds to the current thread's looper. When this runs on
        // the UI thread, the reply is handled there and can touch views.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog is closed before the result is checked, so it also goes away
                // on failure.
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;

                if (result.isSuccess()) {
                    requestSetChallengeLikeSuccess(result);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };

        ClsMainUrl.SetChallengeLike(getContext(), handler, postData);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode result) {
        // The reply body arrives as a StringBuilder holding JSON with IsSuccess, Data and
        // ErrorMsg. getString throws if any of these is missing, and the catch below then leaves
        // the toggle and count unchanged.
        StringBuilder str = (StringBuilder) result.getData();
        try {
            JSONObject json = new JSONObject(str.toString());
            // 如果成功 IsSuccess 值为 true
            String isSuccess = json.getString("IsSuccess");
            String data = json.getString("Data");
            String errorMsg = json.getString("ErrorMsg");

            // IsSuccess must be the lowercase string "true". Anything else shows ErrorMsg in an
            // error popup.
            if ("true".equals(isSuccess)) {
                String isSelect = teamInfoData.getIsLikeCheck();

                // The toggle flips from its current state rather than applying the requested one,
                // and Data becomes the count shown.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(data);

                //暂存是否点赞 true/false, 转换
                isSelect = "True".equalsIgnoreCase(isSelect) ? "False" : "True";

                // The line above flips the stored flag: "True" or "true" becomes "False", and
                // anything else, null included, becomes "True". The flag and the Data count are
                // written back so that a rebuilt view shows the confirmed state.
                teamInfoData.setIsLikeCheck(isSelect);
                teamInfoData.setLikeCount(data);
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加入组队接口
    public interface JoinListener {
        void onClickJoin();
    }

    /**
     * Set by the host. Join taps are ignored while it is null.
     */
    public JoinListener mJoinListener;
}
