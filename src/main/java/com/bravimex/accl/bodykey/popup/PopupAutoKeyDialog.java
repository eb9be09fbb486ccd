/*
 * Shows a full-screen translucent popup whose subtitle reports the gain key taken from the
 * challenge result passed to the constructor. The view is built in onCreate, and tapping OK first
 * dismisses the dialog and then forwards the same click to the listener set through
 * setClickListener, if there is one.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.interfaces.ChallengeResultVO;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PopupAutoKeyDialog extends Dialog {
    View.OnClickListener mListener;

    private Context mContext;

    private Button btnOk;
    private TextView tvSub;

    private ChallengeResultVO mChallengeResultVO;

    public PopupAutoKeyDialog(Context context, ChallengeResultVO resultVO) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mChallengeResultVO = resultVO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_auto_key);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        // The format string is filled with getGainKey and then rendered by Html.fromHtml, so
        // markup in the resource shows as styled text. The result object is read here, so a null
        // one throws when the dialog is first shown.
        tvSub.setText(Html.fromHtml(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_auto_key_sub, mChallengeResultVO.getGainKey())));

        btnOk = findViewById(jalveno.bodykey.R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mListener != null)
                    mListener.onClick(view);
            }
        });
    }

    public void setClickListener(View.OnClickListener listener) {
        // A null argument is ignored, so this call can replace a listener but never clear one.
        if (listener != null) mListener = listener;
    }
}
