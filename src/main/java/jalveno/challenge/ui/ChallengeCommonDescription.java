/*
 * Activity that shows one challenge's description. It reads a ChallengeInfoVO from the "DATA"
 * extra, fills the header title, challenge title and like view, and loads a server web page for
 * that challenge ID and the current language into a WebView that hands every link off to another
 * app. Tapping like sends the opposite of the current state through ClsMainUrl.SetChallengeLike.
 * Only after the server reports success does it flip the like view and update the flag and count
 * in data. Back always returns data as the "DATA" result with RESULT_OK, so the caller receives
 * any like change.
 */
package jalveno.challenge.ui;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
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
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ChallengeCommonDescription extends BaseActivity {

    private ImageView btn_common_ui_header_back;
    private TextView tv_common_ui_header_title;
    private TextView tv_main_ui_challengeinfo_title, tv_main_ui_challengeinfo_subtitle;
    private WebView webView;
    /**
     * Stays "" unless the DATA extra is present; the load further down runs only when this is
     * non-empty.
     */
    private String mUrl = "";
    /**
     * Mutated on a successful like and sent back to the caller in onBackPressed.
     */
    private ChallengeInfoVO data;
    private TextView tvLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_common_description);

        // All view binding and loading happens inside this check; without the extra the layout is
        // shown but nothing is bound or loaded.
        if (getIntent().hasExtra("DATA")) {
            CommonFc.log("-----> mChllengeInfo");
            data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
            String lang = NemoPreferManager.getLanguage(this);
            // Query values are concatenated without URL encoding; for example ID 123 and language
            // "en" end in "?ChallengeID=123&lang=en".
            mUrl = ServerAddress.of("https://api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + lang;

            /* 헤더 */
            btn_common_ui_header_back = findViewById(R.id.btn_common_ui_header_back);
            tv_common_ui_header_title = findViewById(R.id.tv_common_ui_header_title);
            tv_common_ui_header_title.setText(data.getNavigationTitle());

            tv_main_ui_challengeinfo_title = findViewById(R.id.tv_main_ui_challengeinfo_title);
            tv_main_ui_challengeinfo_subtitle = findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
            tvLike = findViewById(R.id.tvLike);

            btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            if (data != null) {
                String language = NemoPreferManager.getLanguage(mContext);
                mUrl = ServerAddress.of("https://api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + language;
            }

            webView = findViewById(R.id.webView);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);                                    // 스크롤바가 컨텐츠 위에 오버레이 되도록
            // JavaScript stays off, so the description page must render without scripts.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setSupportMultipleWindows(true);
            // LOAD_NO_CACHE fetches the page from the network every time, so it does not load
            // offline.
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

            tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
            // The flag is a string; only "True" or "true" counts as liked, and any other value,
            // including null, counts as not liked.
            if ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
                tvLike.setSelected(true);
            } else {
                tvLike.setSelected(false);
            }
            tvLike.setText(data.getLikeCount());

            try {
                // The event name is the simple class name; a tracking failure is logged and
                // ignored so the screen still opens.
                sendActivityTrackEvent(this.getClass().getSimpleName().trim());
            } catch (Exception e) {
                Log.d("", "Exception");
            }
        }


    }

    public void onClickLike(View view) {
        // Asks for the opposite of the current state without changing the view yet; for example, a
        // selected (liked) view sends IsLikeCheck false.
        boolean isSelected = !view.isSelected();

        requestSetChallengeLike(isSelected);
    }

    @SuppressLint("HandlerLeak")
    private void requestSetChallengeLike(final boolean isLike) {

        // Each response path closes this dialog first, whether the request succeeded or failed.
        loadingDialogOpen();

        JSONObject params = new JSONObject();
        try {
            // putOpt skips a null value, so a missing challenge ID leaves the key out instead of
            // failing; any exception here is printed and the request still goes out.
            params.putOpt("ChallengeID", data.getChallengeID());
            params.putOpt("IsLikeCheck", isLike);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created on the main thread, so handleMessage runs there and can update views directly.
        ClsMainUrl.SetChallengeLike(mContext, new Handler() {
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode resDto = (InbodyResponseCode) msg.obj;
                // isSuccess only covers the response as a whole; the server's own IsSuccess flag
                // in the body is checked in requestSetChallengeLikeSuccess.
                if (resDto.isSuccess()) {
                    requestSetChallengeLikeSuccess(resDto);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }

    private void requestSetChallengeLikeSuccess(InbodyResponseCode resDto) {
        // The body must be JSON with IsSuccess, Data and ErrorMsg; if any key is missing getString
        // throws, the exception is printed and the UI stays unchanged.
        StringBuilder sb = (StringBuilder) resDto.getData();
        try {
            JSONObject obj = new JSONObject(sb.toString());
            String success = obj.getString("IsSuccess");
            String dataString = obj.getString("Data");
            String errorMsg = obj.getString("ErrorMsg");

            if ("true".equals(success)) {
                // Flipping the current selection works because the request was built from its
                // opposite; Data holds the new like count from the server.
                tvLike.setSelected(!tvLike.isSelected());
                tvLike.setText(dataString);
                // Flips the string flag, "True" or "true" to "False" and anything else to "True",
                // so data matches tvLike when it is returned on back.
                data.setIsLikeCheck("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck()) ? "False" : "True");
                data.setLikeCount(dataString);
            } else {
                // Server-side failure: the popup shows the server's ErrorMsg and the like view
                // stays as it was.
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // Returned even if nothing changed, and null when the activity opened without the extra.
        intent.putExtra("DATA", data);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

}
