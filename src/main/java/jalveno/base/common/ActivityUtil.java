/*
 * Bundles helpers that a screen needs around one Activity: cached screen size, hiding the soft
 * keyboard, logging tagged with a class name, toasts, an email check, a progress dialog and a
 * one-button alert. The constructor captures the Activity, the input-method service, a layout
 * inflater and the compiled email pattern before any helper is used. The toast and dialog
 * overloads turn resource ids, objects and char sequences into a String and pass it to one worker
 * method for each feature.
 */
package jalveno.base.common;

import jalveno.base.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityUtil {
    protected Activity _activity;
    private Pattern _emailPattern;
    private Matcher _emailMatcher;
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Static, so one value is shared by every ActivityUtil instance; each constructor overwrites
     * it, and all instances then log under the simple class name of whichever one was constructed
     * last.
     */
    private static String _className;
    protected LayoutInflater _inflater;
    protected InputMethodManager _imm;

    /**
     * -1 means the value has not been read yet. The getters cache the first positive reading for
     * the object's life, so a later change in display size is not seen. A zero reading is not
     * cached and is queried again on the next call.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    protected int getScreenWidth() {
        if (screenWidth > 0) {
            return screenWidth;
        }
        DisplayMetrics dm = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        return screenWidth;
    }

    protected int getScreenHeight() {
        if (screenHeight > 0) {
            return screenHeight;
        }

        DisplayMetrics dm = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        return screenHeight;
    }

    public ActivityUtil(Activity activity) {
        _activity = activity;
        _className = getClass().getSimpleName();
        _imm = (InputMethodManager) _activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        _inflater = LayoutInflater.from(_activity);

        // Compiled once here, so isEmail only has to build a matcher on each call.
        _emailPattern = Pattern.compile(EMAIL_PATTERN);
    }

    public void hideKeyboard() {
        // Fetched again in case the constructor got null from getSystemService.
        if (_imm == null) {
            _imm = (InputMethodManager) _activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        }
        View v = _activity.getCurrentFocus();
        // When nothing has focus, a new View is created so that there is still an object to ask
        // for a window token.
        if(v == null) {
            v = new View(_activity);
        }
        _imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @SuppressWarnings("unused")
    public void logD(final String msg) {
        try {
            Log.d(_className, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void logI(final String msg) {
        try {
            Log.i(_className, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void logV(final String msg) {
        try {
            Log.v(_className, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void logW(final String msg) {
        try {
            Log.w(_className, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The Object overloads call toString() inside the try, so a null argument raises a
     * NullPointerException that is caught and printed instead of logged.
     */
    @SuppressWarnings("unused")
    public void logD(final Object obj) {
        try {
            Log.d(_className, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void logI(final Object obj) {
        try {
            Log.i(_className, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void logV(final Object obj) {
        try {
            Log.v(_className, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void logW(final Object obj) {
        try {
            Log.w(_className, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void progressStart() {
        CommonFc.loadingDialogOpen(_activity);
    }

    public void progressStop() {
        CommonFc.loadingDialogClose();
    }

    
    /**
     * toString() runs before the try block in toast, so a null argument here throws to the caller.
     */
    public void toastLong(final Object str) {
        toastLong(str.toString());
    }

    
    public void toastLong(final String str) {
	toast(str, Toast.LENGTH_LONG);
    }

    
    public void toastLong(final int res) {
        toast(_activity.getText(res).toString(), Toast.LENGTH_LONG);
    }

    
    public void toastShort(final Object str) {
        toast(str.toString());
    }

    
    public void toastShort(final String str) {
        toast(str, Toast.LENGTH_SHORT);
    }

    
    public void toastShort(final int res) {
        toast(_activity.getText(res).toString(), Toast.LENGTH_SHORT);
    }

    public void toast(final int res) {
        toast(_activity.getText(res).toString());
    }
    
    public void toast(final Object str) {
        toast(str.toString());
    }

    public void toast(final String str) {
        toast(str, Toast.LENGTH_SHORT);
    }

    
    /**
     * Every other toast overload ends here. "" + str turns a null string into the text "null". The
     * same call is tried twice with the Activity and then once with the application context, and a
     * third failure is only printed.
     */
    public void toast(final String str, final int duration) {
        try {
            Toast.makeText(_activity, "" + str, duration).show();
        } catch (Exception ie) {
            ie.printStackTrace();
            try {
                Toast.makeText(_activity, "" + str, duration).show();
            } catch (Exception ie2) {
                ie2.printStackTrace();
                try {
                    Toast.makeText(_activity.getApplicationContext(), "" + str, duration).show();
                } catch (Exception ie3) {
                    ie3.printStackTrace();
                }
            }
        }
    }

    public String getString(final int resid) {
        return _activity.getString(resid);
    }

    public boolean isEmail(final String email) {
        _emailMatcher = _emailPattern.matcher(email);
        return _emailMatcher.matches();
    }

    

    public void showPositiveDialog(final int msgId) {
        showPositiveDialog(_activity.getString(msgId));
    }
    
    
    public void showPositiveDialog(final CharSequence msg) {
        showPositiveDialog("" + msg);
    }
    

    
    /**
     * Uses the alert_confirm string as the button label when none is given. A String argument
     * binds to this overload rather than to the CharSequence one.
     */
    public void showPositiveDialog(final String msg) {
        showPositiveDialog(msg, getString(R.string.alert_confirm));
    }

    
    public void showPositiveDialog(final CharSequence msg, final String text_positive) {
        showPositiveDialog("" + msg, text_positive);
    }
    

    
    /**
     * The dialog is not cancelable, so back presses and outside taps do not close it; only the
     * button does, by cancelling it. Builder.show() both creates and shows the dialog, and the
     * result is then passed to CommonFc.SetAlert.
     */
    public void showPositiveDialog(final String msg, final String text_positive) {
    	AlertDialog alertDialog = new AlertDialog.Builder(_activity)
    	.setCancelable(false)
        .setMessage(msg)
        .setPositiveButton(text_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    	dialog.cancel();
                    }
                }).show();
        alertDialog.show();
        CommonFc.SetAlert(alertDialog);
    }

    
}
