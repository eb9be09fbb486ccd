/*
 * Builds a modal dialog over a half-dimmed screen, with an optional title row, a message, a
 * confirm button and an optional cancel button. The constructors and setPositiveButtonText only
 * store values, and onCreate reads them once when the dialog is first created, so later changes do
 * not reach a view that is already built. Both buttons close the dialog first and then call the
 * caller's listener, if there is one.
 */
package jalveno.base.dialog;

import jalveno.base.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertWithTitlePopup extends Dialog {

    private String mTitle;
    private String mMessage;

    /**
     * Only the last constructor can set this, and while it is false the cancel button is neither
     * made visible nor given a listener.
     */
    private boolean mUseCancel = false;

    private String mPositiveButtonText;
    private String mNegativeButtonText;

    private View.OnClickListener mClickListenerPositive;
    private View.OnClickListener mClickListenerNegative;

    private LinearLayout layoutTitle;
    private TextView tv_title, tv_message;
    private Button btn_confirm, btn_cancel;

    /**
     * This constructor sets no title, so the title row is hidden.
     */
    public AlertWithTitlePopup(Context context, String message, View.OnClickListener listener) {
        super(context, R.style.AppTheme_Dialog);
        this.mClickListenerPositive = listener;
        this.mMessage = message;
    }

    /**
     * No confirm text is passed here, so the confirm button keeps its layout label.
     */
    public AlertWithTitlePopup(Context context, View.OnClickListener listener, String title, String message) {
        super(context, R.style.AppTheme_Dialog);
        this.mClickListenerPositive = listener;
        this.mTitle = title;
        this.mMessage = message;
    }

    public AlertWithTitlePopup(Context context, View.OnClickListener listener, String title, String message, String confirmText) {
        super(context, R.style.AppTheme_Dialog);
        this.mClickListenerPositive = listener;
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveButtonText = confirmText;
    }

    /**
     * This takes effect only if called before onCreate runs, because the text is applied there.
     */
    public void setPositiveButtonText(String positiveButtonText) {
        this.mPositiveButtonText = positiveButtonText;
    }

    /**
     * This is the only constructor that supplies a cancel listener and label and can turn on the
     * cancel button.
     */
    public AlertWithTitlePopup(Context context, String title, String message, View.OnClickListener clickListenerPositive, View.OnClickListener clickListenerNegative, String positiveButtonText, String negativeButtonText, boolean pUseCancel) {
        super(context, R.style.AppTheme_Dialog);
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveButtonText = positiveButtonText;
        this.mNegativeButtonText = negativeButtonText;
        this.mClickListenerPositive = clickListenerPositive;
        this.mClickListenerNegative = clickListenerNegative;
        this.mUseCancel = pUseCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.popup_base_alert_with_title);

        layoutTitle = findViewById(R.id.layoutTitle);
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);

        // Null or empty labels leave each button with the text its layout gives it.
        if(mPositiveButtonText!=null && !mPositiveButtonText.isEmpty()) {
            btn_confirm.setText(mPositiveButtonText);
        }
        if(mNegativeButtonText!=null && !mNegativeButtonText.isEmpty()) {
            btn_cancel.setText(mNegativeButtonText);
        }

        // A null or empty title hides the whole title row instead of showing a blank label.
        if (mTitle!=null && !mTitle.isEmpty()) {
            tv_title.setText(mTitle);
        } else {
            layoutTitle.setVisibility(View.GONE);
        }
        tv_message.setText(mMessage);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the listener needs no
                // dismiss call of its own and the confirm button always closes the dialog, even
                // with a null listener.
                dismiss();
                if(mClickListenerPositive!=null) {
                    mClickListenerPositive.onClick(view);
                }
            }
        });
        // When mUseCancel is false, the cancel button keeps its layout visibility and gets no
        // handler, so any negative listener passed in is never called.
        if(mUseCancel) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mClickListenerNegative != null) {
                        mClickListenerNegative.onClick(view);
                    }
                }
            });
        }
    }
}
