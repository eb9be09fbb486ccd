package jalveno.inbody.dialog;

import android.app.Dialog;
import android.content.Context;

/** The InBody dialogs: a plain dialog that can be closed by touching outside it. */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }
}
