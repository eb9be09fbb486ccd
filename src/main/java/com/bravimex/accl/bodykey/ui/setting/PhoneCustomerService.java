/*
 * A support screen with three buttons that each offer a phone call. A click records the button's
 * id, then either asks for CALL_PHONE with request code 17 or goes straight to callCS. callCS uses
 * the recorded id to pick a title and number and opens a confirmation popup; its confirm button
 * starts the call. When permission is granted later, onRequestPermissionsResult runs callCS again
 * with the same recorded id.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.PermissionUtil;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PhoneCustomerService extends BaseActivity {

	private ImageView btn_common_ui_header_back;
	
	private Button btnCallAppProblems;
	private Button btnCallInBodyWATCHProblems;
	private Button btnCallLusineProblems;
	
	/**
	 * Holds -1 until a button is clicked. It is kept so that callCS can still tell which button
	 * was pressed after the permission dialog returns.
	 */
	private int mClickID = -1;
	/**
	 * Read when the confirm button is tapped, so the call uses the number chosen by the latest
	 * callCS.
	 */
	private String mTelHP = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.layout_bodykeychallengeapp_challenge_ui_setting_phone_customer_service);
		AppTracking.track(mContext,"客服热线","页面浏览","设置","客服热线");
		define();

	}
	
	private void define() {
		
		TextView tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
		tv_common_ui_header_title.setText(jalveno.base.R.string.bodykey_settings_1);
		
		btn_common_ui_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
		btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnCallAppProblems = (Button) findViewById(R.id.btnCallAppProblems);
		btnCallInBodyWATCHProblems = (Button) findViewById(R.id.btnCallInBodyWATCHProblems);
		btnCallLusineProblems = (Button) findViewById(R.id.btnCallLusineProblems);
		
		View.OnClickListener onCS = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickID = v.getId();
				if (!PermissionUtil.checkPermission(mContext, Manifest.permission.CALL_PHONE)) {
					// Code 17 must match the case in onRequestPermissionsResult, which resumes the
					// call.
					ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.CALL_PHONE }, 17);
				}
				else {
					callCS();
				}
			}
		};
		
		btnCallAppProblems.setOnClickListener(onCS);
		btnCallInBodyWATCHProblems.setOnClickListener(onCS);
		btnCallLusineProblems.setOnClickListener(onCS);
	}
	
	private void callCS() {
		
		// If mClickID matches no button, the title stays empty and mTelHP keeps its previous
		// value.
		String title = "";
		if (mClickID == R.id.btnCallAppProblems) {
			title = getString(jalveno.base.R.string.bodykey_settings_2);
			mTelHP = "555-0100";
		}
		else if (mClickID == R.id.btnCallInBodyWATCHProblems) {
			title = getString(jalveno.base.R.string.bodykey_settings_3);
			mTelHP = "555-0101";
		}
		else if (mClickID == R.id.btnCallLusineProblems) {
			title = getString(jalveno.base.R.string.bodykey_settings_4);
			mTelHP = "";
		}
		
		openAlertPopup(title
				, mTelHP
				, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials without a further prompt, which is why the CALL_PHONE
					// permission is checked before this popup is shown.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTelHP)));
				}
			}
				, null
				, getString(jalveno.base.R.string.bodykey_settings_5)
				, getString(jalveno.base.R.string.common_cancel)
				, true);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case 17: {
				PermissionUtil.checkPermissionResult(mActivity, permissions, grantResults, new PermissionUtil.OnPermissionListener() {
					@Override
					public void permissionGranted()
					{
						callCS();
					}

					@Override
					public void permissionDenied() {

					}
				});
			}
			break;
		}
	}
	
}
