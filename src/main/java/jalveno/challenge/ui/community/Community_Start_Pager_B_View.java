/*
 * Shows a challenge's description page in a WebView, together with a like toggle whose selected
 * state and text come from data. onCreateView builds the description URL from the challenge ID and
 * the saved language, configures the WebView, and loads the page only when that URL was built. A
 * tap on tvLike sends the opposite of the current selection to SetChallengeLike. When the reply's
 * IsSuccess is "true", the view flips, shows the returned count, and data's like flag and count
 * are updated to match. Links tapped inside the page open in an external app, not in the WebView.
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
 * Pager page showing the challenge description and like toggle. data is set before onCreateView;
 * without it no page is loaded and the like state and count are not shown.
 */
@SuppressLint("ValidFragment")
public class Community_Start_Pager_B_View extends BaseFragment {
    public BaseActivity mBaseActivity;
    public ChallengeInfoVO data;

    private View _view;
    private TextView tvLike;
    private WebView webView;
    /**
     * Stays empty when data is null, and that keeps the WebView from loading anything.
     */
    private String mUrl = "";

    private int mPosition = 0;
    public Community_Start_Pager_B_View() {
        super();
    }

    /**
     * A page the system recreates goes through the no-arg constructor, so the position kept here
     * falls back to 0.
     */
    public Community_Start_Pager_B_View(int position) {
        super();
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

        tvLike = (TextView)_view.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLike(v);
            }
        });

        if(data != null){
            String language = NemoPreferManager.getLanguage(mBaseActivity);
            // The query is appended to the base from ServerAddress.of; for example challenge ID 12
            // with language "en" ends in ChallengeDescription?ChallengeID=12&lang=en.
            mUrl = ServerAddress.of("https://api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID="+data.getChallengeID()+"&lang="+language;
        }

        webView = (WebView)_view.findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //스크롤 바 스타일을 설정

        webView.getSettings().setJavaScriptEnabled(false);  //자바스크립트 사용여부를 설정 웹페이지가 정상 작동하도록 하려면 true로 설정
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);   //자바스크립트의 window.open을 허용함
        webView.getSettings().setAllowFileAccess(false);

        // html내용이 웹뷰안에서 맞게 확대, 축소 설정
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);
        // LOAD_NO_CACHE fetches the description from the network each time this view is built.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false); //확대 축소 못 하게
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(true);


        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation reported here is sent out as ACTION_VIEW; returning true stops
                // the WebView from loading it, and if no app can open the link the error is only
                // printed.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling a non-null handler stops pages with certificate errors from loading;
                // the super call covers only a null handler.
                if(handler != null){
                    handler.cancel();
                }else{
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        if(!"".equals(mUrl)) webView.loadUrl(mUrl);

        // Only "True" or "true" count as liked; any other value, including null or missing data,
        // leaves the toggle unselected.
        if(data != null && ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck()))) tvLike.setSelected(true);
        else tvLike.setSelected(false);

        // The count is shown as data returns it; with no data the text keeps its layout value.
        if(data != null) tvLike.setText(data.getLikeCount());

        return _view;
    }

    public void onClickLike(View v) {
        // The requested state is the negation of the view's selection; for example, a selected
        // (liked) view sends false to unlike.
        requestSetChallengeLike(!v.isSelected());
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean flag){
        // The dialog opens before the body is built and is closed in handleMessage on either
        // outcome.
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("ChallengeID", data.getChallengeID());
            requestData.putOpt("IsLikeCheck", flag);
        } catch (Exception e) {
            // A JSON error is only printed, and the request is still sent with whichever keys were
            // set.
            e.printStackTrace();
        }
        ClsMainUrl.SetChallengeLike(getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if(response.isSuccess()){
                    requestSetChallengeLikeSuccess(response);
                }else{
                    // On failure the toggle and data stay unchanged.
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, requestData);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode resp){
        StringBuilder data  = (StringBuilder) resp.getData();

        try {
            JSONObject json = new JSONObject(data.toString());

            // getString throws if IsSuccess, Data or ErrorMsg is missing, so such a reply lands in
            // the catch and changes nothing.
            String IsSuccess =  json.getString("IsSuccess");
            String d = json.getString("Data");
            String errMsg = json.getString("ErrorMsg");
            // The match is case-sensitive, but getString turns a JSON boolean true into "true", so
            // a string or a boolean both pass.
            boolean isOk = "true".equals(IsSuccess);
            if(isOk){
                // The view flips its own current selection instead of using the flag that was
                // sent, and Data becomes the shown like count.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(d);

                // This comparison ignores case: "True" or "true" becomes "False", and any other
                // value, including null, becomes "True".
                this.data.setIsLikeCheck(("True".equalsIgnoreCase(this.data.getIsLikeCheck())?"False":"True"));
                this.data.setLikeCount(d);

            }else{
                CommonErrorCode.errorPopup(mActivity, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides BaseFragment's reload with no action, so the page and like state stay as
     * onCreateView set them.
     */
    @Override
    public void reload() {

    }
}
