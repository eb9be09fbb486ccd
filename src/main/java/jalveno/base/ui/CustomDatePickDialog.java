/*
 * A DialogFragment that builds the platform date dialog at the given date and passes the chosen
 * day, or a cancel, to the hosting activity. When the activity does not implement the nested
 * interface, both are dropped.
 */
package jalveno.base.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker opened at the given date. The chosen date goes to the hosting activity, which
 * implements OnDateSetListener.
 */
public class CustomDatePickDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDialogPositiveClick(DialogFragment dialog, Date selectedDateTime);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private Date mDate = new Date();

    public CustomDatePickDialog() {
    }

    public CustomDatePickDialog(Date date) {
        if (date != null) mDate = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        // Calendar.MONTH and the dialog's month both count from zero, so the value passes through
        // unchanged; March is 2.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof OnDateSetListener) {
            ((OnDateSetListener) getActivity()).onDialogNegativeClick(this);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the Date is local midnight of the chosen day rather
        // than that day at the current time.
        c.clear();
        c.set(year, month, dayOfMonth);
        if (getActivity() instanceof OnDateSetListener) {
            ((OnDateSetListener) getActivity()).onDialogPositiveClick(this, c.getTime());
        }
    }
}
