/*
 * Shows a challenge's description page in a WebView, with a like button whose initial state comes
 * from the supplied challenge. The host sets data and mBaseActivity before the view is created.
 * onCreateView builds the description URL from the challenge ID and the saved language, loads it
 * and marks the button. A tap asks the server for the opposite of the button's state. Only a
 * successful reply toggles the button and copies the new state and count into data.
 */
package jalveno.challenge.ui.onetoone;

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
public class OneToOne_Start_Pager_B_View extends BaseFragment {
    private TextView tvLike;
    private WebView webView;
    private View _view;
    private String mUrl = "";

    private int mPosition = 0;
    /**
     * Used only to read the saved language for the URL.
     */
    public BaseActivity mBaseActivity;
    /**
     * Without a challenge nothing is loaded, and the button stays unselected and keeps its layout
     * text.
     */
    public ChallengeInfoVO data;


    public OneToOne_Start_Pager_B_View() {
    }

    public OneToOne_Start_Pager_B_View(int position) {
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
        _view = inflater.inflate(R.layout.challenge_one_to_one_start_pager_b, container, false);

        tvLike = _view.findViewById(R.id.tvLike);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLike(v);
            }
        });

        // mUrl stays empty unless a challenge exists, and an empty URL skips loading, so the
        // WebView stays blank.
        if (data != null) {
            String lang = NemoPreferManager.getLanguage(mBaseActivity);
            mUrl = ServerAddress.of("https://challenge-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + lang;
        }

        webView = _view.findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The description renders without JavaScript, and LOAD_NO_CACHE below makes every load go
        // to the network.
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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links leave the WebView: each one goes to whichever app handles ACTION_VIEW,
                // returning true stops in-place navigation, and a URL that no app accepts is only
                // logged.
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
                // Any certificate error cancels the load instead of proceeding.
                if (handler != null)
                    handler.cancel();
                else
                    super.onReceivedSslError(view, handler, error);
            }
        });

        if (!"".equals(mUrl)) {
            webView.loadUrl(mUrl);
        }

        // Only exactly "True" or "true" selects the button; for example, "TRUE" or null does not.
        if (data != null && ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck()))) {
            tvLike.setSelected(true);
        } else {
            tvLike.setSelected(false);
        }
        if (data != null) tvLike.setText(data.getLikeCount());
        return _view;
    }

    public void onClickLike(View v) {
        // The requested state is the inverse of the one shown; the view is toggled only after a
        // confirmed reply, not here.
        boolean IsLikeCheck = !v.isSelected();
        requestSetChallengeLike(IsLikeCheck);
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(final boolean IsLikeCheck) {
        // Opened before the request and closed in the handler on both outcomes.
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("ChallengeID", data.getChallengeID());
            jsonObject.putOpt("IsLikeCheck", Boolean.valueOf(IsLikeCheck));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.SetChallengeLike(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // Only a transport success is parsed; otherwise a network toast appears and
                // nothing changes.
                if (responseCode.isSuccess()) {
                    requestSetChallengeLikeSuccess(responseCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    private void requestSetChallengeLikeSuccess(final InbodyResponseCode responseCode) {
        StringBuilder data = (StringBuilder) responseCode.getData();
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            // Success needs IsSuccess to read as "true". Because ErrorMsg is read with getString,
            // a reply without it throws, is caught below, and leaves the button as it was.
            boolean isSuccess = "true".equals(jsonObject.getString("IsSuccess"));
            String dataStr = jsonObject.getString("Data");
            String errorMsg = jsonObject.getString("ErrorMsg");
            if (isSuccess) {
                // 成功
                tvLike.setSelected(!tvLike.isSelected());
                // Example: a selected button showing "5" with reply Data "4" becomes unselected
                // and shows "4", and data gets the flag "False" and the count "4".
                tvLike.setText(dataStr);
                // The stored flag follows the new view state, written as "True" or "False".
                this.data.setIsLikeCheck(tvLike.isSelected() ? "True" : "False");
                this.data.setLikeCount(dataStr);
            } else {
                // 失败吧
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }
        } catch (Exception e) {
            // Parse errors are only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Nothing to refresh between view creations.
     */
    @Override
    public void reload() {
    }
}
