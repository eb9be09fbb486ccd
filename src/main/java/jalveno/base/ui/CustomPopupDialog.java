/*
 * Builds a one-button alert from values that the setters only store. onCreate reads mTitle,
 * mMessage and mButtonText once, when the dialog is first created, so setters called after that
 * have no visible effect. The confirm button either passes the click to mClickListener, which must
 * then dismiss the popup itself, or dismisses the popup on its own.
 */
package jalveno.base.ui;

import jalveno.base.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * One-button popup with an optional title and a message. The button closes the popup unless a
 * click listener is set, which then does the closing.
 */
public class CustomPopupDialog extends Dialog {
    /**
     * Empty by default, which hides the whole title row in onCreate; null is treated the same way.
     */
    private String mTitle = "";
    private String mMessage = "";
    /**
     * When empty or null, the confirm button keeps the text from the layout.
     */
    private String mButtonText = "";
    private View.OnClickListener mClickListener;

    public CustomPopupDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setButtonText(String text) {
        mButtonText = text;
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims whatever lies behind the popup to half strength.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.popup_base_alert_with_title);

        TextView tvTitle = findViewById(R.id.tv_title);
        if (mTitle != null && !mTitle.isEmpty()) tvTitle.setText(mTitle);
        else findViewById(R.id.layoutTitle).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_message)).setText(mMessage);
        // The shared layout has a cancel button, but this popup has only one button, so it is
        // hidden.
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button confirm = findViewById(R.id.btn_confirm);
        if (mButtonText != null && !mButtonText.isEmpty()) confirm.setText(mButtonText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener takes over the click completely, including closing the popup.
                if (mClickListener != null) mClickListener.onClick(v);
                else dismiss();
            }
        });
    }
}
