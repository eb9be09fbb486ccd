/*
 * Shows the error text stored through NemoPreferManager in a single TextView.
 */
package com.bravimex.accl.bodykey.ui;

import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class ErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		String err = NemoPreferManager.getError(ErrorActivity.this);
		TextView tvError = (TextView)findViewById(R.id.tvError);
		tvError.setText(err);
		// Clears the stored error once it is on screen, so a later open of this screen does not
		// show the same text again.
		NemoPreferManager.setError(ErrorActivity.this, "");

	}
}
