/*
 * Shows a translucent cheer-up popup whose subtitle includes the gain key from the given challenge
 * result. Tapping the subtitle opens the result's link URL in a viewer app. Tapping OK dismisses
 * the dialog and then forwards the click to the listener set through setClickListener, if any.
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

public class PopupCheerUpDialog extends Dialog {
    View.OnClickListener mListener;

    private Context mContext;

    private Button btnOk;
    private TextView tvSub;

    private ChallengeResultVO mChallengeResultVO;

    public PopupCheerUpDialog(Context context, ChallengeResultVO resultVO) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mChallengeResultVO = resultVO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_cheer_up_activity);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        // The gain key is passed as a format argument to the string resource.
        tvSub.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_cheer_up_sub, mChallengeResultVO.getGainKey()));

        // LinkMovementMethod makes links inside the text tappable. The click listener below also
        // opens the result's URL when the text is tapped as a whole.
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
                    // Any failure is only printed, and the dialog stays open. This includes a null
                    // URL, which throws at startsWith, and the case where no app can handle the
                    // view intent.
                    e.printStackTrace();
                }
            }
        });

        btnOk = findViewById(jalveno.bodykey.R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();
                if (mListener != null)
                    mListener.onClick(view);
            }
        });
    }

    public void setClickListener(View.OnClickListener listener) {
        if (listener != null) mListener = listener;
    }
}
