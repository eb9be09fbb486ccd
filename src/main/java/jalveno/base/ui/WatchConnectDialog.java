/*
 * Builds its content in code when created: a vertical, centred layout holding the platform's
 * default progress spinner above the message given to the constructor. The dialog is not
 * cancelable, so the back key does not close it; whoever shows it must dismiss it.
 */
package jalveno.base.ui;

import jalveno.base.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Shown while the app connects to the band: a spinner and the message, not cancelable. */
public class WatchConnectDialog extends Dialog {
    /**
     * Fixed at construction; no setter exists.
     */
    private final String mMessage;

    public WatchConnectDialog(Context context, String message) {
        super(context, R.style.AppTheme_Dialog);
        mMessage = message;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(getContext()));
        TextView tv = new TextView(getContext());
        tv.setText(mMessage);
        layout.addView(tv);
        setContentView(layout);
    }
}
