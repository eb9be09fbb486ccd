/*
 * Fragment page that shows a challenge's description in a WebView, with a like toggle and like
 * count. data must be set before the view is created; without it no page is loaded and the like
 * text keeps its layout default. A tap sends the opposite of the toggle's current selected state
 * to the server. Only after the server confirms are the toggle, the shown count and data's
 * IsLikeCheck and LikeCount updated.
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
public class GroupToGroup_Start_Pager_B_View extends BaseFragment {
    public BaseActivity mBaseActivity;
    /**
     * Supplies ChallengeID for the URL and the like request, and holds IsLikeCheck as a string:
     * "True" or "true" count as liked, and anything else counts as not liked.
     */
    public ChallengeInfoVO data;
    private View _view;
    private int mPosition = 0;
    private TextView tvLike;
    /**
     * An empty string means no page is loaded, which is the case when data is null.
     */
    private String mUrl = "";
    private WebView webView;

    public GroupToGroup_Start_Pager_B_View() {
    }

    public GroupToGroup_Start_Pager_B_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_group_to_group_start_pager_b, container, false);

        tvLike = _view.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLike(view);
            }
        });

        if(data != null){
            String Language = NemoPreferManager.getLanguage(mBaseActivity);
            // The query carries the challenge's ID and the language saved in preferences.
            mUrl = ServerAddress.of("https://challenge-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID="+data.getChallengeID()+"&lang="+Language;
        }

        webView = (WebView)_view.findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportMultipleWindows(true);
        // LOAD_NO_CACHE makes every load fetch the description from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Every navigation the page starts is handed to an external ACTION_VIEW intent. Returning
        // true keeps the WebView on the description; if no app can handle the link, the exception
        // is printed and nothing opens.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                try {
                    startActivity(intent);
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
        if(!"".equals(mUrl)){
            webView.loadUrl(mUrl);
        }

        // Null data or any value other than the two accepted spellings shows the toggle as not
        // liked.
        if (data != null && ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck()))) {
            // true
            tvLike.setSelected(true);
        } else {
            // false
            tvLike.setSelected(false);
        }
        if (data != null) {
            tvLike.setText(data.getLikeCount());
        }

        return _view;
    }

    @Override
    public void reload() {
    }

    /**
     * The selected state is not changed here; it flips only when the server confirms. A selected
     * toggle sends false, and an unselected one sends true.
     */
    public void onClickLike(View view) {

        boolean bLike = false;
        if (view.isSelected()) {
            // true
            bLike = false;
        } else {
            // false
            bLike = true;
        }

        requestSetChallengeLike(bLike);

    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(boolean bLike) {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("UID", NemoPreferManager.getMyUID(mActivity));
            jsonObj.putOpt("ChallengeID", data.getChallengeID());
            // The like flag is sent as a JSON boolean, although the VO stores it as a string.
            jsonObj.putOpt("IsLikeCheck", bLike);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on the UI thread's looper. Any transport failure shows the generic network message
        // and leaves the toggle unchanged.
        ClsMainUrl.SetChallengeLike(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
                if (inbodyResponseCode.isSuccess()) {
                    requestSetChallengeLikeSuccess(inbodyResponseCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, jsonObj);

    }

    /**
     * On success Data is the new like count: it is shown on the toggle and stored in data. The
     * toggle flips from its own view state, while data's flag flips from its stored string and is
     * written back as capitalised "True" or "False". A missing key makes getString throw, so
     * nothing changes.
     */
    private void requestSetChallengeLikeSuccess(InbodyResponseCode inbodyResponseCode) {
        StringBuilder sb = (StringBuilder) inbodyResponseCode.getData();
        try {
            JSONObject jsonObj = new JSONObject(sb.toString());
            String IsSuccess = jsonObj.getString("IsSuccess");
            String Data = jsonObj.getString("Data");
            String ErrorMsg = jsonObj.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(Data);

                if ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
                    data.setIsLikeCheck("False");
                } else {
                    data.setIsLikeCheck("True");
                }
                data.setLikeCount(Data);
            } else {
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
