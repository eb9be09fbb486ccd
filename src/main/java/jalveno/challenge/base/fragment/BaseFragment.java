/*
 * Base support fragment that tracks its host activity and context and offers helpers to hide the
 * keyboard and show three kinds of popups. The host is cast to BaseActivity in onAttach,
 * onCreateView and onActivityCreated, and the popup helpers hand that stored reference to each
 * dialog. Each popup kind keeps one instance in its own field, and opening a new one dismisses the
 * previous one of that kind first. One ConnectionDetector is shared by every instance through a
 * static field and is built when the first instance is created.
 */
package jalveno.challenge.base.fragment;

import jalveno.base.common.CommonFc;
import jalveno.base.dialog.AlertPopup;
import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.base.dialog.CustomPopup;
import jalveno.base.listener.SelectFragmentListener;
import jalveno.base.utils.ConnectionDetector;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.utils.UIUpdater;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BaseFragment extends Fragment {


    /**
     * Set from getActivity() with a cast, so the host must be a BaseActivity or the cast throws
     * ClassCastException.
     */
    public BaseActivity mActivity = null;
    protected Context mContext;
    /**
     * Static, so every fragment of this class and its subclasses shares one detector.
     */
    protected static ConnectionDetector mConnection;

    public AlertPopup mAlertPopup = null;


    public AlertWithTitlePopup mBaseAlert = null;
    public SelectFragmentListener mSelectFragmentListener = null;

    protected Boolean mClickable = true;
    /**
     * Touch gate: whatever runs the task given to UIUpdater turns mClickable back to true.
     */
    protected UIUpdater mDisableTouch = new UIUpdater(new Runnable() {
        @Override
        public void run() {
            mClickable = true;
        }
    }, 100);

    public CustomPopup mCustomPopup = null;



    public static BaseFragment newInstance(String param1, String param2) {
        BaseFragment fragment = new BaseFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and resources are refreshed here and again in onResume; mActivity was already
        // set in onAttach, which runs before onCreate.
        mContext = getContext();
        CommonFc.SetResources(mActivity);

        getArguments();

        // Only the first creation builds the detector; a failure is printed and leaves it null, so
        // the next onCreate tries again.
        if (mConnection == null) {
            try {
                mConnection = new ConnectionDetector(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = getContext();
        CommonFc.SetResources(mActivity);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (BaseActivity)getActivity();

        mContext = getContext();

        ViewGroup rootView = null;

        // Returns null, so this fragment shows no view of its own unless the method is overridden.
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (BaseActivity)getActivity();
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    /**
     * A null field does nothing; any exception, such as a null activity after the fragment is
     * detached, is printed and swallowed.
     */
    public void hideSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built even when mActivity is null but shown only when it is set; it is not
     * cancelable, so the back key does not close it.
     */
    public void openAlertPopup(String msg, View.OnClickListener onClickListener) {
        try {
            if (mAlertPopup != null)
                mAlertPopup.dismiss();
            mAlertPopup = new AlertPopup(mActivity, msg, onClickListener);
            mAlertPopup.setCancelable(false);
            if (mActivity != null)
                mAlertPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the alerts, this shows without checking mActivity; any failure in building or showing
     * is printed and swallowed.
     */
    public void openPopup(String msg, View.OnClickListener onPositiveButtonClickListener, View.OnClickListener onNegativeButtonClickListener,String positiveBtnText,String negativeBtnText){
        try{
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            mCustomPopup = new CustomPopup(mActivity, msg, onPositiveButtonClickListener, onNegativeButtonClickListener, positiveBtnText, negativeBtnText);
            mCustomPopup.show();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Delegates with empty button texts and the close control visible.
     */
    public void openAlertPopup(String title, String rightMsg, View.OnClickListener onConfirmClickListener, View.OnClickListener onCancelClickListener) {
        openAlertPopup(title, rightMsg, onConfirmClickListener ,onCancelClickListener, "", "", true);
    }

    public void openAlertPopup(String title, String rightMsg, View.OnClickListener onConfirmClickListener, View.OnClickListener onCancelClickListener, String confirmMsg, String cancelMsg, boolean visibleClose) {
        try {
            if (mBaseAlert != null) {
                mBaseAlert.dismiss();
            }

            mBaseAlert = new AlertWithTitlePopup(mActivity, title, rightMsg, onConfirmClickListener, onCancelClickListener, confirmMsg, cancelMsg, visibleClose);
            if (mActivity != null) {
                mBaseAlert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing here; a call has effect only when a subclass overrides it.
     */
    public void reload(){
    }

}
