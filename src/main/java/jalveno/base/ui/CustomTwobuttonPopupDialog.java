/*
 * Holds the message in mMessage until onCreate inflates the layout and writes it into tvMessage.
 * After that, setMessage writes to the view directly. The cancel button only dismisses the popup.
 * The OK button dismisses it and then calls the public listener field with 0.
 */
package jalveno.base.ui;

import jalveno.base.R;
import jalveno.base.listener.SelectListItemListener;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A confirmation popup: a message with a cancel and an OK button. OK closes the popup and reports
 * position 0 through mSelectListItemListener; cancel only closes it. The message may be set before
 * or after show().
 */
public class CustomTwobuttonPopupDialog extends Dialog {
    /**
     * Public, so callers assign it directly; when it is null, OK just closes the popup.
     */
    public SelectListItemListener mSelectListItemListener;
    private String mMessage = "";
    private TextView tvMessage;

    public CustomTwobuttonPopupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the platform needs window features set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_custom_twobutton);
        tvMessage = (TextView) findViewById(R.id.tv_popup_twobutton_message);
        tvMessage.setText(mMessage);
        ((Button) findViewById(R.id.btn_popup_twobutton_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((Button) findViewById(R.id.btn_popup_twobutton_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and reports afterwards, so the listener runs while the popup is
                // already closing.
                dismiss();
                if (mSelectListItemListener != null) {
                    mSelectListItemListener.onSelectItem(0);
                }
            }
        });
    }

    public void setMessage(String message) {
        mMessage = message;
        // tvMessage stays null until onCreate, so before that only mMessage keeps the text, and
        // onCreate writes it later.
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }
}
