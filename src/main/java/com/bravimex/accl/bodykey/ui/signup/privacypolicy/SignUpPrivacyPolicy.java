/*
 * Shows the sign-up privacy policy screen: onCreate logs the class, inflates the layout, wires the
 * shared header so back closes the screen and the title is set, fills the body by parsing an HTML
 * string resource, and then sends a page-view tracking event.
 */
package com.bravimex.accl.bodykey.ui.signup.privacypolicy;

import jalveno.base.common.CommonFc;
import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SignUpPrivacyPolicy extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);


		setContentView(R.layout.layout_bodykeychallengeapp_main_ui_signup_privacypolicy);

		// define must run after setContentView, because each findViewById call in it looks up a
		// view in that layout.
		define();

		//Aptrack事件统计
		try {
			// A tracking failure is caught and only logged, so the screen still opens.
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		}catch (Exception e) {
			Log.d("","Exception");
		}
	}

	private void define()
	{
		ImageView btn_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
		btn_header_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title)).setText(jalveno.base.R.string.bodykeychallengeapp_main_ui_privacypolicy_title);

		TextView tvPrivacyPolicy = (TextView) findViewById(R.id.tv_main_ui_main_signup_privacypolicy);
		// Html.fromHtml turns the markup in the string resource into styled text, so tags show as
		// formatting and not as raw text.
		tvPrivacyPolicy.setText(Html.fromHtml(getResources().getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_privacypolicy_text)));
	}
}
