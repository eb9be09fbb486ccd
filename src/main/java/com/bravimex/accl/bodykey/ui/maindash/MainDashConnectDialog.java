/*
 * A full-screen, translucent dialog with no title bar that only shows the connect layout once it
 * is created.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bravimex.accl.bodykey2019.R;

public class MainDashConnectDialog extends Dialog {
	public MainDashConnectDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_connect_dialog);
	}
}
