/*
 * Plays the tutorial video by loading the "url" extra in a JavaScript-enabled WebView, which keeps
 * followed links inside itself. When the page asks for full screen, the chrome client swaps the
 * whole activity content for a black container holding the video view, and later swaps the saved
 * layout back. A non-null mCustomView marks that full-screen state. The back key steps back
 * through page history before it closes the screen.
 */
package com.bravimex.accl.bodykey.ui.tutorial;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravimex.accl.bodykey2019.R;

public class YoutubeWebActivity extends BaseActivity {

	private WebView webView;

    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private RelativeLayout mContentView;

    private String mUrl = "";
    private MyWebChromeClient mWebChromeClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonFc.log(this.getClass());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_youtube_web);
        // The inflated layout's root is saved now because onShowCustomView replaces the content
        // view, and onHideCustomView needs this reference to put it back.
        mContentView = (RelativeLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        if (getIntent().hasExtra("url")) {
        	mUrl = getIntent().getStringExtra("url");
        }

        webView = (WebView) findViewById(jalveno.assesment.R.id.webView);

        mWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        webView.setWebViewClient(new WebViewClient() {

        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Returning false lets the WebView load every link itself rather than handing it
        		// to another app.
        		return false;
        	}

		});

        webView.getSettings().setJavaScriptEnabled(true);

		// Without a "url" extra mUrl stays empty and nothing is loaded.
		if (!"".equals(mUrl)) {
			webView.loadUrl(mUrl);
		}

        try {

            String screenName = this.getClass().getSimpleName();
            sendActivityTrackEvent(screenName.trim());

        } catch ( Exception e ) {
            Log.d("", "Exception");
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // When the history is empty, the default handling closes the activity.
            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Shared by the container and the video view so both fill the screen.
         */
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Only one full-screen view is allowed at a time; a second request is declined at once
            // by reporting it hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // A new container is built on each entry to full screen.
            mCustomViewContainer = new FrameLayout(YoutubeWebActivity.this);
            mCustomViewContainer.setLayoutParams(LayoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(LayoutParameters);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            setContentView(mCustomViewContainer);
        }

        @Override
        public void onHideCustomView() {

            if (mCustomView == null) {
                return;
            } else {

                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                // Clearing mCustomView before notifying the callback lets the next
                // onShowCustomView be accepted, and setting mContentView again returns to the
                // normal page.
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                mCustomViewCallback.onCustomViewHidden();
                mContentView.setVisibility(View.VISIBLE);
                setContentView(mContentView);
            }
        }

    }

}
