/*
 * Translates message codes into localized text from string resources and shows that text in a
 * popup. error does the lookup by exact string comparison and returns an empty string when no
 * branch matches. errorPopup calls error and, when the text is empty, shows the code itself.
 */
package jalveno.base.common;

import jalveno.base.R;
import jalveno.base.ui.CustomPopupDialog;

import android.content.Context;

public class CommonErrorCode {



    /**
     * Each branch calls equals on the literal, so a null msgcode matches nothing and yields ""
     * rather than throwing. The first matching branch wins. Matching is case-sensitive and covers
     * the whole string, so "msgcode1" or "MSGCODE1 " returns "".
     */
    public static String error(Context context, String msgcode) {
        String result = "";
        // Example: "MSGCODE3" fails the first two comparisons and returns the error_code_msgcode3
        // string.
        if ("MSGCODE1".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode1);
        } else if ("MSGCODE2".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode2);
        } else if ("MSGCODE3".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode3);
        } else if ("MSGCODE4".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode4);
        } else if ("MSGCODE5".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode5);
        } else if ("MSGCODE6".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode6);
        } else if ("MSGCODE7".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode7);
        } else if ("MSGCODE8".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode8);
        } else if ("MSGCODE9".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode9);
        } else if("MSGCODE10".equals(msgcode)){
            result = context.getString(R.string.error_code_msgcode10);
        } else if("MSGCODE11".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode11);
        } else if("MSGCODE12".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode12);
        } else if("MSGCODE13".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode13);
        } else if("MSGCODE14".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode14);
        } else if("MSGCODE15".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode15);
        } else if("MSGCODE16".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode16);
        } else if("MSGCODE17".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode17);
        } else if("MSGCODE18".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode18);
        } else if("MSGCODE19".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode19);
        } else if("MSGCODE20".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode20);
        } else if("MSGCODE21".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode21);
        } else if("MSGCODE22".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode22);
        } else if("MSGCODE23".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode23);
        }  else if("MSGCODE24".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode24);
        } else if("MSGCODE25".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode25);
        } else if("MSGCODE26".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode26);
        } else if("MSGCODE27".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode27);
        } else if("MSGCODE29".equals(msgcode)) {
          result = context.getString(R.string.error_code_msgcode29);
        } else if("MSGCODE30".equals(msgcode)) {
          result = context.getString(R.string.error_code_msgcode30);
        } else if("MSGCODE32".equals(msgcode)) {
          result = context.getString(R.string.error_code_msgcode32);
        } else if ("NoDataF".equals(msgcode)) {
            result = context.getString(R.string.noHistoryOfAdviceMeal);
        } else if ("NoDataS".equals(msgcode)) {
            result = context.getString(R.string.noHistoryOfAdviceSports);
        } else if ("NoDataFR".equals(msgcode)) {
            result = context.getString(R.string.noHistoryOfMeal);
        } else if ("NoDataSR".equals(msgcode)) {
            result = context.getString(R.string.noHistoryOfSports);
        } else if("NoDataSR".equals(msgcode)) {
            result = context.getString(R.string.noHistoryOfSports);
        } else if("MSGCODE39".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode39);
        } else if("MSGCODE40".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode40);
        }  else if("MSGCODE41".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode41);
        } else if("MSGCODE42".equals(msgcode)) {
            result = context.getString(R.string.error_code_msgcode42);
        }else if ("NoData".equals(msgcode)) {
            result = context.getString(R.string.error_code_nodata);
        }
        return result;
    }

    /**
     * The empty-string check is how an unknown code is detected: for "MSGCODE99", error returns ""
     * and the popup shows "MSGCODE99" itself.
     */
    public static void errorPopup(Context context, String msgcode) {
        String msg = error(context, msgcode);
        if ("".equals(msg)) {
            msg = msgcode;
        }
        // A new CustomPopupDialog is created on the caller's context for each call and shown at
        // once; nothing here keeps a reference to it.
        CustomPopupDialog difaDialog = new CustomPopupDialog(context);
        difaDialog.setMessage(msg);
        difaDialog.show();
    }
}
