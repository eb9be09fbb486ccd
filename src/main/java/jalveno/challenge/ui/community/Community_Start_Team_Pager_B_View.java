/*
 * Shows the challenge description page in a WebView together with a like toggle and count. The
 * page URL is built from the server base address, the challenge ID and the saved language only
 * when data is present, and the WebView hands every link the page follows to an outside app and
 * cancels loads with SSL errors. Tapping like sends the opposite of the current selection; only
 * after the server confirms are the view and data flipped and the server's count stored in both.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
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
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Description tab: shows the challenge description page and a like toggle. data should be set before
 * onCreateView; without it no page is loaded and the like state is not shown.
 */
@SuppressLint("ValidFragment")
public class Community_Start_Team_Pager_B_View extends BaseFragment {

    private View _view;

    public ChallengeInfoVO data; // 챌린지 정보
    /**
     * Read only for the saved language; the like request uses mActivity.
     */
    public BaseActivity mBaseActivity; // 부모 액티비티

    private WebView webView;

    private TextView tvLike;

    /**
     * An empty value means no page is loaded; onCreateView sets it only when data exists.
     */
    private String mUrl = "";
    private int mPosition = 0;

    public Community_Start_Team_Pager_B_View() {
    }

    public Community_Start_Team_Pager_B_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.challenge_community_start_pager_b, container, false);

        tvLike = _view.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLike(v);
            }
        });

        if (data != null) {
            // The challenge ID and language become query parameters, e.g. ChallengeID 12 and
            // language "en" end the URL with "ChallengeDescription?ChallengeID=12&lang=en".
            String lang = NemoPreferManager.getLanguage(mBaseActivity);
            mUrl = ServerAddress.of("https://app-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + lang;
        }

        webView = (WebView) _view.findViewById(R.id.webView);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setJavaScriptEnabled(false);//JavaScript 사용여부
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // window.open() 허용
        webView.getSettings().setAllowFileAccess(false); // Assets 사용하는경우 사용

        webView.getSettings().setLoadWithOverviewMode(false);//화면에 딱 맞게 사이즈 조절
        webView.getSettings().setUseWideViewPort(false); // 웹페이지의 뷰포트 태그에 따라 너비를 조절한다
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true); // 로컬 스토리지 (localStorage) 사용여부
        webView.getSettings().setSupportZoom(false); // 화면 줌 사용여부
        webView.getSettings().setBlockNetworkImage(false); // 네트워크에서 이미지 다운로드 활성화
        webView.getSettings().setLoadsImagesAutomatically(true); // 웹뷰가 앱에 등록된 이미지 리소스를 자동으로 로드하도록 설정

        webView.getSettings().setAllowContentAccess(true); // 웹뷰 내에서 컨텐츠 접근을 허용할지를 설정
        webView.getSettings().setAppCacheEnabled(true); // 웹뷰 내에서 application cache 기능 활성화
        // Every navigation the page starts, such as a tapped link, is sent to an outside app with
        // ACTION_VIEW and returning true keeps the WebView on its page; if no app can open it, the
        // error is only printed.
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
                if (handler != null)
                    handler.cancel();
                else
                    super.onReceivedSslError(view, handler, error);
            }
        });

        // With no data the WebView stays blank.
        if (!"".equals(mUrl)) {
            webView.loadUrl(mUrl);
        }

        if (data != null) {
            // Accepts "True" or "true"; any other value, null included, leaves the like
            // unselected.
            if ("True".equals(data.getIsLikeCheck())||"true".equals(data.getIsLikeCheck())) {
                tvLike.setSelected(true);
            } else {
                tvLike.setSelected(false);
            }

            tvLike.setText(data.getLikeCount());
        }

        return _view;
    }

    // 좋아요 클릭시
    public void onClickLike(View v) {
        // The requested state is the opposite of the current selection; the view itself changes
        // only after the server confirms.
        requestSetChallengeLike(!v.isSelected());
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean b) {
        // The handler closes this loading dialog on both outcomes.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject innerObj = new JSONObject();
        try {
            innerObj.putOpt("ChallengeID", data.getChallengeID());
            innerObj.putOpt("IsLikeCheck", b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.SetChallengeLike(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                if (code.isSuccess()) {
                    requestSetChallengeLikeSuccess(code);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, innerObj);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode code) {
        StringBuilder sb = (StringBuilder) code.getData();
        try {
            JSONObject obj = new JSONObject(sb.toString());
            String isSuccess = obj.getString("IsSuccess");
            String Data = obj.getString("Data");
            String errorMessage = obj.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Data holds the new like count, e.g. "8", shown in tvLike and saved into data.
                // The flag comparison ignores case, so both "true" and "True" become "False".
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(Data);
                data.setIsLikeCheck("True".equalsIgnoreCase(data.getIsLikeCheck()) ? "False" : "True");
                data.setLikeCount(Data);
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so a reload request leaves the page and like state unchanged.
     */
    @Override
    public void reload() {

    }


}
