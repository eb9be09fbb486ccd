/*
 * Shows a challenge's description page in a WebView next to a like button for that challenge. The
 * host must set the public data and mBaseActivity fields before the view is created, because
 * onCreateView builds the description URL from them and seeds the button's selected state and
 * count from data. A tap on the button sends the opposite of its current selected state to the
 * server. On a successful reply the button is flipped, and the new like flag and count are written
 * back into data so the two stay in step.
 */
package jalveno.challenge.ui.grouptogroup;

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

@SuppressLint("ValidFragment")
public class GroupToGroup_Start_Team_Pager_B_View extends BaseFragment {

    private String mUrl = "";
    private View _view;
    public ChallengeInfoVO data;
    public BaseActivity mBaseActivity;
    private TextView tvLike;
    private int mPosition = 0;
    private WebView webView;

    public GroupToGroup_Start_Team_Pager_B_View() {}


    /**
     * When Android recreates the fragment it uses the empty constructor, so mPosition falls back
     * to 0; the lint check for non-default constructors is suppressed on the class for this
     * reason.
     */
    public GroupToGroup_Start_Team_Pager_B_View(int position) {
        mPosition = position;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.challenge_group_to_group_start_team_pager_b, container, false);

        this.tvLike = (TextView) _view.findViewById(R.id.tvLike);
        this.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLike(v);
            }
        });
        // If data is null, mUrl stays empty, so the check further down skips loading the page and
        // the like button keeps its layout defaults.
        if(data != null) {
            String lang = NemoPreferManager.getLanguage(mBaseActivity);
            mUrl = ServerAddress.of("https://appapi.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + lang;
        }



        webView = (WebView) _view.findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setJavaScriptEnabled(false); // 자바스크립트를 사용하지 않는다.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);//파일 액세스를 허용하지 않는다.
        webView.getSettings().setLoadWithOverviewMode(false);//페이지를 overview 모드로 로드하지 않는다.
        webView.getSettings().setUseWideViewPort(false);//wide viewport를 사용하지 않는다.
        webView.getSettings().setSupportMultipleWindows(true);//새창 띄우기를 허용한다.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//웹뷰 캐시사용 유무를 설정한다. 캐시사용하지 않음으로 설정
        webView.getSettings().setDomStorageEnabled(true);//로컬 스토리지를 사용할 수 있도록 설정한다.(로컬스토리지 사용으로 설정)
        webView.getSettings().setSupportZoom(false); // disable zoom in web page.
        webView.getSettings().setBlockNetworkImage(false); // true = hide all images
        webView.getSettings().setLoadsImagesAutomatically(true); // true = load all images
        webView.getSettings().setAllowContentAccess(true);//웹뷰에서 컨텐트 프로바이더 접근을 허용한다.
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 링크는 외부 브라우저로 연다.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from following the link itself. If no app can
                // handle the intent, the exception is only logged and the tap does nothing.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 인증서가 유효하지 않으면 페이지 로딩을 취소한다.
                if(handler!=null){
                    // Cancelling the handler aborts the load, so a page with a certificate error
                    // is never shown.
                    handler.cancel();
                }else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        if(!"".equals(mUrl)) {
            this.webView.loadUrl(mUrl);
        }
        if(data != null) {
            // Only the exact strings "True" and "true" count as liked. Any other value, including
            // null, leaves the button unselected.
            if("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
                tvLike.setSelected(true);
            }else {
                tvLike.setSelected(false);
            }
            tvLike.setText(data.getLikeCount());
        }

        return _view;
    }

    @Override
    public void reload() {

    }


    public void onClickLike(View view) {
        // The request asks for the inverse of what is shown now. For example, a selected button
        // sends like=false, which means unlike.
        requestSetChallengeLike(!view.isSelected());
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean like) {
        // The loading dialog is closed in the handler on both success and failure, so it never
        // stays open after a reply arrives.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject oj = new JSONObject();
        try {
            // Any failure while building the body is only logged, and the request is still sent
            // with whatever fields were set.
            oj.putOpt("ChallengeID", data.getChallengeID());
            oj.putOpt("IsLikeCheck", like);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.SetChallengeLike(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode rc = (InbodyResponseCode) msg.obj;
                // This checks only that the network call succeeded. Whether the server accepted
                // the like is read from the body in requestSetChallengeLikeSuccess.
                if (rc.isSuccess()) {
                    requestSetChallengeLikeSuccess(rc);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, oj);
    }


    private void requestSetChallengeLikeSuccess(InbodyResponseCode rc) {
        // The body is expected to be JSON with the keys IsSuccess, Data and ErrorMsg. getString
        // throws if any of them is missing, and the catch below then leaves the button and data
        // unchanged.
        StringBuilder sb = (StringBuilder) rc.getData();
        try {
            JSONObject ob = new JSONObject(sb.toString());
            String  IsSuccess = ob.getString("IsSuccess");
            String  sData = ob.getString("Data");
            String  ErrorMsg = ob.getString("ErrorMsg");

            // The comparison is case-sensitive against lowercase "true". Any other value shows
            // ErrorMsg in a popup.
            if ("true".equals(IsSuccess)) {
                // The shown state is toggled rather than set to the requested value. This assumes
                // no other tap changed it while the request was pending.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(sData);
                // The stored flag uses the same "True"/"true" rule as onCreateView and is always
                // written back as "True" or "False". Data carries the new like count as a string.
                data.setIsLikeCheck(("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) ? "False" : "True");
                data.setLikeCount(sData);
            } else {
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
