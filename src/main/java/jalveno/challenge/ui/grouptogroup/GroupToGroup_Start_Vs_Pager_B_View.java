/*
 * Shows a challenge's description page in a WebView and a like toggle for the same challenge, both
 * driven by the public data field, which must be set before onCreateView runs. onCreateView builds
 * the description URL from the challenge ID and the saved language, configures and loads the
 * WebView, and paints the like state from data. A tap on the like label sends the opposite of its
 * current selection to the server through ClsMainUrl.SetChallengeLike. The reply arrives on a
 * Handler, and only a reply whose IsSuccess is "true" flips the label, shows the returned count
 * and writes both back into data.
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
public class GroupToGroup_Start_Vs_Pager_B_View extends BaseFragment {
    /**
     * Used here only to read the language preference for the description URL, so it must be set
     * along with data before the view is created.
     */
    public BaseActivity mBaseActivity;
    /**
     * Challenge shown by this page; when null, no URL is built, nothing is loaded and the like
     * label keeps its layout defaults.
     */
    public ChallengeInfoVO data;
    private String mUrl = "";
    private WebView webView;
    private int mPosition = 0;
    private View _view;


    private TextView tvLike;
    public GroupToGroup_Start_Vs_Pager_B_View(){}
    public GroupToGroup_Start_Vs_Pager_B_View(int pos) {
        mPosition = pos;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_group_to_group_start_vs_pager_b, container, false);

        tvLike = (TextView) _view.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLike(view);
            }
        });

        // Without data, mUrl stays empty, and the check before loadUrl relies on that to skip
        // loading.
        if(data != null) {
            String lang = NemoPreferManager.getLanguage(mBaseActivity);
            mUrl = ServerAddress.of("https://challenge-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + lang;
        }
        webView = (WebView) _view.findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(false); //false
        webView.getSettings().setUseWideViewPort(false); //false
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
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // open the link in an external browser
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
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
            // Both "True" and "true" count as liked; any other value, including null, leaves the
            // label unselected.
            if("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
                tvLike.setSelected(true);
            } else {
                tvLike.setSelected(false);
            }

            tvLike.setText(data.getLikeCount());
            }

        return _view;
    }

    /**
     * The requested value is the inverse of the label's selection; the label itself does not
     * change until the server confirms.
     */
    public void onClickLike(View view) {
        requestSetChallengeLike(!view.isSelected());
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean isLike) {
        // The loading dialog opened here is closed first thing in the Handler, on success and
        // failure alike.
        CommonFc.loadingDialogOpen(mActivity);
        // This local JSON object shadows the field of the same name, so the challenge ID has to be
        // read through this.data.
        JSONObject data = new JSONObject();
        try {
            data.putOpt("UID", NemoPreferManager.getMyUID(mActivity));
            data.putOpt("ChallengeID", this.data.getChallengeID());
            data.putOpt("IsLikeCheck", isLike);
        }catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.SetChallengeLike(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // A failed request shows the generic network error toast and leaves the like state
                // as it was.
                if (response.isSuccess()) {
                    requestSetChallengeLikeSuccess(response);
                }else{
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, data);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode response) {
        StringBuilder buffer = (StringBuilder) response.getData();

        try {
            JSONObject jsonObject = new JSONObject(buffer.toString());

            final String is_success = jsonObject.getString("IsSuccess");
            // Data carries the new like count as text and again shadows the field, so the VO is
            // reached through this.data.
            final String data = jsonObject.getString("Data");
            final String error_msg = jsonObject.getString("ErrorMsg");
            if(is_success.equals("true")) {
                // The selection is flipped rather than set to the requested value; the request was
                // built as the inverse of this same selection.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(data);
                // The stored flag follows the new state of the view.
                this.data.setIsLikeCheck(tvLike.isSelected() ? "True" : "False");
                // Storing the count and the "True"/"False" flag in the VO lets onCreateView paint
                // the confirmed state again if the view is rebuilt from the same data.
                this.data.setLikeCount(data);
            }else{
                // Any IsSuccess other than the exact string "true" shows the server's ErrorMsg; a
                // missing key or malformed body falls into the catch and changes nothing on
                // screen.
                CommonErrorCode.errorPopup(mActivity, error_msg);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload(){}
}
