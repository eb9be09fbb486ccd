/*
 * Same flow as the access-code dialog, but for a city access code. Submit logs a tracking event
 * and rejects a blank trimmed code with an alert built from the city-challenge strings. Otherwise
 * it passes the code to the OnDialogResult listener, when one is set, and then closes. Cancel
 * closes without a callback, so the listener never hears of it.
 */
package jalveno.challenge.ui.team;

import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PopupEnterCityAccessCodeDialog extends Dialog {

    private Context mContext;

    OnDialogResult mDialogResult;

    /**
     * Must be set before the user taps submit. Setting it any time before that works, since the
     * click handler reads the field at click time.
     */
    public void setDialogResult(OnDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    private Button btnCancel, btnSummit;
    private EditText etCityAccessCode;

    public PopupEnterCityAccessCodeDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_enter_city_access_code);

        initLayout();

        AppTracking.track(mContext, "输入城市参赛验证码（页面）", "页面浏览", "城市挑战赛",
                "输入城市参赛验证码");
    }

    private void initLayout() {
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> {
            dismiss();
        });

        btnSummit = (Button) findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking call runs on every submit tap, including taps that then fail
                // validation.
                AppTracking.engage(mContext, "输入城市参赛验证码（点击）", "点击事件", "城市挑战赛", "点击", "提交",
                        "输入城市参赛验证码");
                if (isValid()) {
                    if (mDialogResult != null) {
                        // The text is read again here rather than reused from isValid. It gives
                        // the same trimmed value, since nothing runs in between.
                        mDialogResult.finish(etCityAccessCode.getText().toString().trim());
                    }
                    dismiss();
                }
            }
        });

        etCityAccessCode = (EditText) findViewById(R.id.etCityAccessCode);
    }


    private boolean isValid() {
        String code = etCityAccessCode.getText().toString().trim();

        // A code of spaces alone counts as empty after trim, so the alert shows and the dialog
        // stays open.
        if (code == null || code.isEmpty()) {
            openAlertPopup(mContext.getString(R.string.bodykey_city_challenge_11),
                    mContext.getString(R.string.bodykey_city_challenge_10), null, null, "", "",
                    false);
            return false;
        }
        return true;
    }

    public AlertWithTitlePopup mBaseAlert = null;

    public void openAlertPopup(final String title, final String msg,
                               final View.OnClickListener btnPositiveClickListener,
                               final View.OnClickListener btnNegativeClickListener, final String btnNegative,
                               final String btnPositive, final boolean showDialogCallback) {
        try {
            // Keeps at most one alert on screen by dismissing the previous one first; any
            // exception is printed and dropped.
            if (mBaseAlert != null) {
                mBaseAlert.dismiss();
            }

            mBaseAlert = new AlertWithTitlePopup(mContext, title, msg, btnPositiveClickListener,
                    btnNegativeClickListener, btnNegative, btnPositive, showDialogCallback);

            mBaseAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDialogResult {
        void finish(String code);
    }
}
