/*
 * Shows a privacy-policy consent dialog whose text is a web page loaded in a WebView, with a
 * progress bar shown while it loads. Agreeing stores two consent flags, dismisses the dialog and
 * calls the OnDialogResult callback. Disagreeing finishes the activity and those below it in its
 * task affinity. Script on the page can call a bridge to open the PrivacyPolicy activity.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.network.ServerAddress;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.zhuge.AppTracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicy;
import com.bravimex.accl.bodykey2019.R;

public class PopupPrivacyPolicyDialog extends Dialog {
	private WebView webView;
	private ProgressBar progressBar;
	private Button btnDisagree;
	private Button btnAgree;
	private OnDialogResult mDialogResultAgree;
	private Activity mActivity;

	public PopupPrivacyPolicyDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		mActivity = activity;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_privacy_policy);
		AppTracking.track(mActivity,"政策提示 (更新)", "页面浏览", "登录注册", "政策提示 (更新)");
		btnDisagree = findViewById(R.id.btnDisagree);
		btnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppTracking.engage(mActivity,"拒绝隐私策略", "点击事件", "登录注册", "点击", "拒绝", "拒绝隐私策略");
				// finishAffinity closes this activity and every activity below it in the task that
				// shares its affinity.
				mActivity.finishAffinity();
			}
		});
		btnAgree = findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppTracking.engage(mActivity,"同意隐私策略", "点击事件", "登录注册", "点击", "同意", "同意隐私策略");
				// Both flags are stored before dismissing, so the callback already sees consent
				// recorded.
				NemoPreferManager.setAgreePrivacyPolicy(mActivity, true);
				NemoPreferManager.setSendAgreePrivacyPolicy(mActivity, true);
				dismiss();
				if(mDialogResultAgree != null)
					mDialogResultAgree.finish();
			}
		});

		webView = findViewById(jalveno.assesment.R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches AndroidBridge.callAndroid through the global name InBody.
		webView.addJavascriptInterface(new AndroidBridge(), "InBody");

		webView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is visible for any progress below 100 and gone at 100.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		// Posting defers the load until after onCreate returns, so progressBar is assigned before
		// progress callbacks can reach it.
		webView.post(() -> webView.loadUrl(ServerAddress.of("https://policy-api.example") + "/Html/App_Cn/privacy_service_intro.html"));
		progressBar = findViewById(jalveno.bodykey.R.id.progressBar);

	}

	/**
	 * Pass null to clear the callback; the agree handler then only dismisses.
	 */
	public void setDialogResult(OnDialogResult result) {
		mDialogResultAgree = result;
	}

	public interface OnDialogResult {
		void finish();
	}

	private class AndroidBridge {
		/**
		 * JavaScript interface methods run on a WebView background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void callAndroid(final String arg) {
			// "GoPrivacy" is tested first, so an argument containing both markers opens the
			// privacy policy; any other argument does nothing.
			if(arg.contains("GoPrivacy")) {
				goPrivacyPolicy(true);
			} else if(arg.contains("GoUserPolicy")) {
				goPrivacyPolicy(false);
			}
		}
	}

	private void goPrivacyPolicy(boolean isPrivacyPolicy) {
		AppTracking.engage(mActivity,"隐私政策链接", "点击事件", "登录注册", "点击", "隐私政策链接", "政策提示 (更新)");
		Intent i = new Intent(mActivity, PrivacyPolicy.class);
		// REORDER_TO_FRONT brings an existing PrivacyPolicy instance forward instead of stacking a
		// new one.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The extra is a String, and the privacy-policy case stores "false".
		if(isPrivacyPolicy)
			i.putExtra("INTENT_KEY_IS_USER_POLICY", "false");
		else
			i.putExtra("INTENT_KEY_IS_USER_POLICY", "true"); // USERPOLICY
		mActivity.startActivity(i);
	}
}
