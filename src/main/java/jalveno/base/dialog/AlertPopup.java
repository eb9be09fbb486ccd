/*
 * Shows a modal message with one button over a dimmed screen. A constructor stores the message and
 * an optional click listener, and onCreate inflates the layout and wires the button once when the
 * dialog is first built. Without a listener the button just closes the dialog.
 */
package jalveno.base.dialog;

import jalveno.base.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlertPopup extends Dialog {

    private String mTitle;
    private String mMessage;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private View.OnClickListener mClickListenerPositive;
    private View.OnClickListener mClickListenerNegative;
    private TextView tv_message;
    private Button btn_ok;

    public AlertPopup(Context context, String message, View.OnClickListener listener) {
        super(context, R.style.AppTheme_Dialog);
        this.mClickListenerPositive = listener;
        this.mMessage = message;
    }

    public AlertPopup(Context context, String title, String message, View.OnClickListener clickListenerPositive, View.OnClickListener clickListenerNegative, String positiveButtonText, String negativeButtonText) {
        super(context, R.style.AppTheme_Dialog);
        this.mTitle = title;
        this.mMessage = message;
        this.mClickListenerPositive = clickListenerPositive;
        this.mClickListenerNegative = clickListenerNegative;
        this.mPositiveButtonText = positiveButtonText;
        this.mNegativeButtonText = negativeButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // FLAG_DIM_BEHIND is what makes dimAmount take effect, here darkening the content behind
        // the dialog by half.
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        // Attributes are set before the content view, so the dim applies to this dialog's window
        // from the start.
        setContentView(R.layout.popup_base_alert);

        tv_message = findViewById(R.id.tv_message);
        btn_ok = findViewById(R.id.btn_ok);
        // Only the message text is placed; the button keeps its layout label.
        tv_message.setText(mMessage);

        if (mClickListenerPositive == null){
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            // A supplied listener replaces the dismiss behaviour entirely, so it has to close the
            // dialog itself or the popup stays on screen.
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setOnClickListener(mClickListenerPositive);
        }
    }
}
