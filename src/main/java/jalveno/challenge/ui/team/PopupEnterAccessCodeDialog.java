/*
 * Full-screen translucent dialog that asks for an access code and hands the trimmed text to an
 * optional OnDialogResult listener. Submit logs a tracking event, then runs isValid. An empty code
 * shows an alert and leaves the dialog open; otherwise the listener, if set, gets the code and the
 * dialog closes. Cancel only closes it, without calling the listener.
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

public class PopupEnterAccessCodeDialog extends Dialog {

    private Context mContext;

    /**
     * Optional receiver of the submitted code; when it is null, a valid submit still closes the
     * dialog.
     */
    OnDialogResult mDialogResult;

    public void setDialogResult(OnDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    private Button btnCancel, btnSummit;
    private EditText etCityAccessCode;

    public PopupEnterAccessCodeDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_enter_access_code);

        initLayout();

        AppTracking.track(mContext, "输入参赛验证码（页面）", "页面浏览", "挑战赛组队", "输入参赛验证码");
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
                AppTracking.engage(mContext, "输入参赛验证码（点击）", "点击事件", "创建团队", "点击", "提交", "输入参赛验证码");
                if (isValid()){
                    if(mDialogResult != null){
                        mDialogResult.finish(etCityAccessCode.getText().toString().trim());
                    }
                    dismiss();
                }
            }
        });

        // Looked up after the submit listener is attached. This works because the listener reads
        // this field only when clicked, after onCreate has finished.
        etCityAccessCode = (EditText) findViewById(R.id.etCityAccessCode);
    }


    private boolean isValid() {
        String code = etCityAccessCode.getText().toString().trim();

        // The text is trimmed first, so whitespace alone counts as empty: "  " fails, and " 12 "
        // passes as "12".
        if(code == null || code.isEmpty()){
            openAlertPopup(mContext.getString(R.string.team_challenge_7),
                    mContext.getString(R.string.team_challenge_8), null, null, "", "", false);
            return false;
        }
        return true;
    }

    public AlertWithTitlePopup mBaseAlert = null;

    public void openAlertPopup(final String title, final String msg, final View.OnClickListener btnPositiveClickListener,
                               final View.OnClickListener btnNegativeClickListener, final String btnNegative, final String btnPositive,
                               final boolean showDialogCallback) {
        try {
            // Dismisses any alert still showing so repeated failed submits never stack alerts.
            // Errors while building or showing the alert are printed and swallowed.
            if (mBaseAlert != null) {
                mBaseAlert.dismiss();
            }

            mBaseAlert = new AlertWithTitlePopup(mContext, title, msg, btnPositiveClickListener, btnNegativeClickListener, btnNegative, btnPositive,
                    showDialogCallback);

            mBaseAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDialogResult{
        void finish(String code);
    }
}
