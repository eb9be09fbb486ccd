/*
 * Shows a web page in a full-screen WebView, taking its address from the "url" extra of the
 * launching intent. onCreate turns on JavaScript and DOM storage and turns caching off. It sends
 * every link the page follows out to other apps through ACTION_VIEW, and it exposes an object
 * named "InBody" whose callAndroid method lets page script close the screen. onKeyDown lets the
 * hardware back key step back through the WebView history before the activity handles the key.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import jalveno.base.common.CommonFc;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravimex.accl.bodykey2019.R;

public class SettingsFaqActivity extends BaseActivity {
	private String mUrl = "";
	private WebView webView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_faq);
		//intent 받기
		Intent mintent	= getIntent();

		//webView 정의
		if(mintent.hasExtra("url")) {
			mUrl = mintent.getStringExtra("url");
		}
		webView = (WebView)findViewById(jalveno.assesment.R.id.webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);
		
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		
		
		webView.getSettings().setSupportMultipleWindows(false);
		
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.getSettings().setSupportZoom(false);
		
		
		
		
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		
		// Returning true keeps the WebView from loading the link itself. The URL goes to whichever
		// app handles ACTION_VIEW, and when no app does, only a warning is logged and the page
		// stays where it was.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(getClass().getSimpleName(), "No activity for " + url);
				}
				return true;
 			}
		});
 		// Page script reaches this object as InBody.callAndroid(...), and the @JavascriptInterface
 		// annotation is what makes the method callable from JavaScript. Only the exact string
 		// "Back" finishes the activity; any other value is just logged.
 		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface public void callAndroid(String str) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
				Log.i(getClass().getSimpleName(), "callAndroid "+str);
				if("Back".equals(str)) {
					SettingsFaqActivity.this.finish();
				}
			}
		}, "InBody");
 		webView.loadUrl(mUrl);
		try {
			// Tracking failures are caught and logged so they cannot abort onCreate after the page
			// has started loading.
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}
	 /**
     * 상단 백버튼시에  
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key while the WebView has history to return to; with no history, the
		// key falls through to the superclass handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	private class InBody { 
		private SettingsFaqActivity activity;
		public InBody(SettingsFaqActivity activity) {
			this.activity = activity;
		}
		public void callAndroid(String str) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
			Log.i(getClass().getSimpleName(), "callAndroid "+str);
			if("Back".equals(str)) {
				activity.finish();
			}
		}
	}
}
