/*
 * Shows a challenge's description page in a WebView with a like toggle beneath it. When data is
 * set before onCreateView, the page URL is built from the challenge ID and the saved language and
 * then loaded. Link taps leave the WebView for an external ACTION_VIEW activity. A like tap sends
 * the opposite of the current selected state to the server. Only a successful reply flips the
 * toggle, shows the server's count and copies both into data.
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
public class GroupToGroup_Start_Create_Member_Pager_B_View extends BaseFragment {

    private View _view;
    public BaseActivity mBaseActivity;
    /**
     * Must be assigned before onCreateView; when it is null no page loads and the like view keeps
     * its layout defaults.
     */
    public ChallengeInfoVO data;

    private WebView webView;
    /**
     * Left empty when data is null, which is how the load step knows there is nothing to show.
     */
    private String mUrl = "";
    private TextView tvLike;
    private int mPosition = 0;

    public GroupToGroup_Start_Create_Member_Pager_B_View() {
    }

    @SuppressLint("ValidFragment")
    public GroupToGroup_Start_Create_Member_Pager_B_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_group_to_group_start_create_member_pager_b, container, false);



                    tvLike = (TextView) _view.findViewById(R.id.tvLike);
                    tvLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickLike(v);
                        }
                    });

                    if (data != null) {
                        String language = NemoPreferManager.getLanguage(mBaseActivity);
                        // Base address plus the description path, e.g. ChallengeID 7 with language
                        // "en" ends in ChallengeDescription?ChallengeID=7&lang=en.
                        mUrl = ServerAddress.of("https://api.challenge.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID()
                                + "&lang=" + language;
                    }

                    webView = (WebView) _view.findViewById(R.id.webView);

                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setAllowFileAccess(false);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setUseWideViewPort(false);
                    webView.getSettings().setSupportMultipleWindows(true);
                    // Each load goes to the network instead of the HTTP cache, so the description
                    // is fetched fresh.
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
                            // Every link the page tries to follow is sent to an outside app; if no
                            // app handles it, the exception is printed and the tap does nothing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Returning true stops the WebView from navigating itself, so it stays
                            // on the description page.
                            return true;
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // Any SSL error cancels the load, so the page stays blank instead of
                            // showing content from that connection.
                            if (handler != null) {
                                handler.cancel();
                            } else {
                                super.onReceivedSslError(view, handler, error);
                            }
                        }
                    });


                    if (!"".equals(mUrl)) {
                        webView.loadUrl(mUrl);
                    }

                    if (data != null) {
                    // Only "True" or "true" marks the view as liked; a value such as "TRUE" shows
                    // as not liked here.
                    if ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
                        tvLike.setSelected(true);
                    } else {
                        tvLike.setSelected(false);
                    }
                    tvLike.setText(data.getLikeCount());
                    }


        return _view;
    }


    public void onClickLike(View v) {
        // Sends the opposite of the current selected state; the view itself only changes once the
        // server confirms.
        requestSetChallengeLike(!v.isSelected());
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean isLikeCheck) {

        // The loading dialog is closed by the Handler on each reply, whether it succeeds or fails.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("UID", NemoPreferManager.getMyUID(mActivity));
            // If data is null, the exception thrown here is caught and printed, and the request
            // goes out with only UID.
            jsonParams.putOpt("ChallengeID", data.getChallengeID());
            jsonParams.putOpt("IsLikeCheck", isLikeCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler resultHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                CommonFc.loadingDialogClose();

                InbodyResponseCode mReturn = (InbodyResponseCode) msg.obj;

                if(mReturn.isSuccess()) {
                    requestSetChallengeLikeSuccess(mReturn);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        };

        ClsMainUrl.SetChallengeLike(getContext(), resultHandler, jsonParams);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode mReturn) {

        StringBuilder sb = (StringBuilder) mReturn.getData();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(sb.toString());
            String IsSuccess, Data, ErrorMsg;
            IsSuccess = jsonObject.getString("IsSuccess");
            Data = jsonObject.getString("Data");
            ErrorMsg = jsonObject.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {

                // Flips rather than sets the state, e.g. not selected, tap sends true, success
                // makes it selected and shows the server's count such as "12".
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(Data);

                // "True" in either case flips to "False". Any other stored value becomes "True".
                data.setIsLikeCheck("True".equalsIgnoreCase(data.getIsLikeCheck())? "False":"True");
                // The server's count is kept in data too, so a rebuilt view shows the same figure.
                data.setLikeCount(Data);
            } else {
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    @Override
    public void reload() {

    }
}
