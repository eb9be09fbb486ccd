package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialogs of the dial screens. It keeps the last progress and alert dialog it was handed, so
 * that a new dialog closes the one before it.
 */
public class ClsTempDialog {
    private ProgressDialog mProgress;
    private AlertDialog mAlert;

    public void SetProgress(ProgressDialog progress) {
        if (mProgress != null && mProgress != progress && mProgress.isShowing())
            mProgress.dismiss();
        mProgress = progress;
    }

    public void SetAlert(AlertDialog alert) {
        if (mAlert != null && mAlert != alert && mAlert.isShowing())
            mAlert.dismiss();
        mAlert = alert;
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
    }

    /** A question with two buttons: the first listener for the first text, the second for the second. */
    public AlertDialog makeDialog(Context context, int message, int firstText, int secondText,
                                  DialogInterface.OnClickListener first, DialogInterface.OnClickListener second) {
        dismissProgress();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(firstText, first)
                .setPositiveButton(secondText, second)
                .create();
        SetAlert(dialog);
        dialog.show();
        return dialog;
    }

    public AlertDialog makeDialogWithOneButton(Context context, String message, int buttonText,
                                               DialogInterface.OnClickListener listener) {
        dismissProgress();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .create();
        SetAlert(dialog);
        dialog.show();
        return dialog;
    }
}
