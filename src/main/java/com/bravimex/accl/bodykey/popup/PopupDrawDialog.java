/*
 * Shows a translucent draw-result popup with a fixed subtitle. Tapping the subtitle opens the
 * challenge result's link URL in a viewer app. Tapping OK dismisses the dialog and then forwards
 * the click to the listener set through setClickListener, if any.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.interfaces.ChallengeResultVO;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PopupDrawDialog extends Dialog {
    View.OnClickListener mListener;

    private Context mContext;

    private Button btnOk;
    private TextView tvSub;

    private ChallengeResultVO mChallengeResultVO;

    public PopupDrawDialog(Context context, ChallengeResultVO resultVO) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mChallengeResultVO = resultVO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_draw);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        // No format arguments are passed here, so the result object is used only for its link URL.
        tvSub.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_draw_sub));

        // LinkMovementMethod makes embedded links tappable, alongside the whole-text click
        // listener below.
        tvSub.setMovementMethod(LinkMovementMethod.getInstance());
        tvSub.setLinksClickable(true);
        tvSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = mChallengeResultVO.getLinkURL();
                    // Links without a scheme are opened as http
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // Any failure is only printed and the dialog stays open. This includes a null
                    // URL, which throws at startsWith, and the case where no app can handle the
                    // intent.
                    e.printStackTrace();
                }
            }
        });

        btnOk = findViewById(jalveno.bodykey.R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified this names the dialog from inside the anonymous listener. The
                // dialog is dismissed before the listener is called.
                PopupDrawDialog.this.dismiss();
                if (mListener != null) mListener.onClick(view);
            }
        });
    }

    /**
     * A null argument is ignored, so an earlier listener cannot be cleared.
     */
    public void setClickListener(View.OnClickListener listener) {
        if (listener != null) mListener = listener;
    }
}
