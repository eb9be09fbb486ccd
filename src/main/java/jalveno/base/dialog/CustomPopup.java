/*
 * Shows a modal dialog over a half-dimmed screen with a message and cancel and confirm buttons.
 * The constructors store the message, the listeners and optional button names, and onCreate
 * applies them once when the dialog is built. This code attaches no dismiss to either button, so
 * each click goes only to the listener supplied for it.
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

public class CustomPopup extends Dialog {

    /**
     * Empty-string defaults mean the layout's own text is kept, because onCreate overwrites only
     * labels that differ from "".
     */
    private String mMessage = "";

    private String mCancelButtonName = "";
    private String mConfirmButtonName = "";

    private View.OnClickListener mCancelClickListener;
    private View.OnClickListener mConfirmClickListener;

    private TextView tv_message;
    private Button btn_cancel;
    private Button btn_confirm;


    public CustomPopup(Context context, String message, View.OnClickListener confirmClickListener) {
        super(context, R.style.AppTheme_Dialog);
        this.mMessage = message;
        this.mConfirmClickListener = confirmClickListener;
    }

    /**
     * With this constructor the message stays empty and the cancel button gets no listener.
     */
    public CustomPopup(Context context, View.OnClickListener confirmClickListener) {
        super(context, R.style.AppTheme_Dialog);
        this.mConfirmClickListener = confirmClickListener;
    }

    public CustomPopup(Context context, String message, View.OnClickListener cancelClickListener, View.OnClickListener confirmClickListener) {
        super(context, R.style.AppTheme_Dialog);
        this.mMessage = message;
        this.mCancelClickListener = cancelClickListener;
        this.mConfirmClickListener = confirmClickListener;
    }

    public CustomPopup(Context context, String message, View.OnClickListener cancelClickListener, View.OnClickListener confirmClickListener, String cancelButtonName, String confirmButtonName) {
        super(context, R.style.AppTheme_Dialog);
        this.mMessage = message;
        this.mCancelClickListener = cancelClickListener;
        this.mConfirmClickListener = confirmClickListener;
        this.mCancelButtonName = cancelButtonName;
        this.mConfirmButtonName = confirmButtonName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.popup_base_custom);

        tv_message = findViewById(R.id.tv_message);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);

        tv_message.setText(mMessage);
        // A null listener leaves that button with no handler set here, so tapping it does nothing
        // in this class.
        if (mCancelClickListener != null) {
            btn_cancel.setOnClickListener(mCancelClickListener);
        }
        // A null name from the last constructor also passes this check and is handed to setText.
        if (!"".equals(mCancelButtonName)) {
            btn_cancel.setText(mCancelButtonName);
        }
        if (mConfirmClickListener != null) {
            btn_confirm.setOnClickListener(mConfirmClickListener);
        }
        if (!"".equals(mConfirmButtonName)) {
            btn_confirm.setText(mConfirmButtonName);
        }
    }
}
