/*
 * Collects a new password twice, checks it and hands it to a caller-supplied OnDialogResult.
 * onCreate wires the OK button, and each tap runs isValid, which hides both notice labels and then
 * shows warnings under the field or fields at fault. Only when the checks pass is finish called
 * with the new password's text, and then the dialog closes. A failed check leaves the dialog open
 * so the user can correct the input.
 */
package com.bravimex.accl.bodykey.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class PopupChangePasswordDialog extends Dialog {
    /**
     * Stays null unless setDialogResult was called, in which case a valid submission just closes
     * the dialog.
     */
    OnDialogResult mDialogResult;

    private Context mContext;

    private Button btnOk;
    private EditText etNewPassword, etConfirmPassword;

    private TextView tvNewPasswordNotice, tvRetypePasswordNotice;

    public interface OnDialogResult {
        void finish(String newPassword);
    }

    public PopupChangePasswordDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_change_password);

        btnOk = findViewById(jalveno.bodykey.R.id.btnOk);
        // The listener reads the EditText and notice fields assigned further down; that is fine
        // because no tap can arrive before onCreate returns.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    if (mDialogResult != null)
                        mDialogResult.finish(String.valueOf(etNewPassword.getText()));
                    dismiss();
                }
            }
        });

        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        tvNewPasswordNotice = findViewById(R.id.tvNewPasswordNotice);
        tvRetypePasswordNotice = findViewById(R.id.tvRetypePasswordNotice);
    }

    /**
     * The checks run in order: empty fields, then length, then equality. Each stage returns before
     * the next, so at most one message shows per field. For example, "abc" in both fields fails
     * the minimum on both and returns false before any match check. "abcdefg" against "abcdefh"
     * passes both lengths and shows only the not-match notice.
     */
    private boolean isValid() {
        tvNewPasswordNotice.setVisibility(View.INVISIBLE);
        // Notices from the previous attempt are hidden first, so only warnings from this run stay
        // visible.
        tvRetypePasswordNotice.setVisibility(View.INVISIBLE);

        // Trimming means input made only of spaces counts as empty, and surrounding spaces count
        // toward neither length nor equality.
        String newPassword = etNewPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();

        // When both fields are empty, both labels get the same new-password warning.
        if (newPassword.length() == 0 && confirmPassword.length() == 0) {
            tvNewPasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_new));
            tvNewPasswordNotice.setVisibility(View.VISIBLE);

            tvRetypePasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_new));
            tvRetypePasswordNotice.setVisibility(View.VISIBLE);

            return false;
        } else if (newPassword.length() > 0 && confirmPassword.length() == 0) {

            tvRetypePasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_retype));
            tvRetypePasswordNotice.setVisibility(View.VISIBLE);

            return false;
        } else if (newPassword.length() == 0 && confirmPassword.length() > 0) {
            tvNewPasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_new));
            tvNewPasswordNotice.setVisibility(View.VISIBLE);

            return false;
        }

        boolean isValid = true;
        // Length must be between 6 and 20 characters inclusive. Both fields are checked so that
        // each label can show its own error in one pass.
        if (newPassword.length() < 6) {
            isValid = false;
            tvNewPasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_min_text));
            tvNewPasswordNotice.setVisibility(View.VISIBLE);
        } else if (newPassword.length() > 20) {
            isValid = false;
            tvNewPasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_max_text));
            tvNewPasswordNotice.setVisibility(View.VISIBLE);
        }

        if (confirmPassword.length() < 6) {
            isValid = false;
            tvRetypePasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_min_text));
            tvRetypePasswordNotice.setVisibility(View.VISIBLE);
        } else if (confirmPassword.length() > 20) {
            isValid = false;
            tvRetypePasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_max_text));
            tvRetypePasswordNotice.setVisibility(View.VISIBLE);
        }

        // The equality check is skipped once a length rule has failed.
        if (!isValid) return isValid;

        if (!newPassword.equals(confirmPassword)) {
            isValid = false;

            tvRetypePasswordNotice.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_not_match));
            tvRetypePasswordNotice.setVisibility(View.VISIBLE);
        }

        return isValid;
    }

    /**
     * Passing null removes any earlier callback, unlike the click-listener setters on the sibling
     * dialogs.
     */
    public void setDialogResult(OnDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }
}
