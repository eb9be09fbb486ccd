/*
 * Shows toasts on the context given at construction: a short one from a string resource id or from
 * text, and a long one from text, each shown as soon as it is made.
 */
package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

import android.content.Context;
import android.widget.Toast;

/** Short and long toasts for the dial screens. */
public class ClsTempToast {
    private final Context mContext;

    public ClsTempToast(Context context) {
        mContext = context;
    }

    public void toastShort(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void toastShort(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void toastLong(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
