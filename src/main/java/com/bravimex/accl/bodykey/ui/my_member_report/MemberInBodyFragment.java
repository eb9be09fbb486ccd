/*
 * Shows a member's list of body composition measurements, lets the user open or delete one, and
 * starts a new test on a paired device. The host sets the member with setMemberData and the
 * launching activity with setParentContext, and pushes rows through updateInBodyData, which may
 * run before or after the view exists. Row taps and delete taps come back from
 * MemberInBodyListAdapter as positions into the shared mListInBodyData. A confirmed delete goes to
 * the server, and only on success is the row removed locally and the days since the newest test
 * sent back to MemberReportActivity.
 */
package com.bravimex.accl.bodykey.ui.my_member_report;

import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.inbody.main.InBodyActivity;
import jalveno.inbody.main.InBodyDialMeGuestActivity;
import jalveno.inbody.main.InBodyMeGuestActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey2019.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInBodyFragment extends BaseFragment {
    /**
     * Request code for both test launches; they are started from the report activity, so that
     * activity receives the result with this code.
     */
    public static final int REQUEST_CODE_INBODYTEST = 3000;
    /**
     * Member whose data is shown; it must be set before a row is opened or a test starts, since
     * those read Name, UID, Height, Age and Gender from it.
     */
    private MyMemberVO mMemberData;
    /**
     * Context used to start the test screens; it is cast to Activity, so it must be one.
     */
    private Context mReportActivityContext;

    private TextView tvNodata;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Button btnStartInBodyTest;
    /**
     * Rows shown by the adapter; the same list object is handed to the adapter, so removing an
     * item here also removes it from the adapter's rows.
     */
    private ArrayList<InBodyDataVO> mListInBodyData;
    private MemberInBodyListAdapter mAdapter;

    /**
     * Extra keys shared by both test launches; only the watch launch adds the weight key.
     */
    private final String KEY_MEMBER_UID = "MEMBER_UID";
    private final String KEY_MEMBER_HEIGHT = "MEMBER_HEIGHT";
    private final String KEY_MEMBER_WEIGHT = "MEMBER_WEIGHT";
    private final String KEY_MEMBER_AGE = "MEMBER_AGE";
    private final String KEY_MEMBER_GENDER = "MEMBER_GENDER";

    public static MemberInBodyFragment newInstance() {
        MemberInBodyFragment mFragment = new MemberInBodyFragment();
        Bundle args = new Bundle();
        mFragment.setArguments(args);

        return mFragment;
    }

    public void setMemberData(MyMemberVO data) {
        this.mMemberData = data;
    }

    public void setParentContext(Context context) {
        this.mReportActivityContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_report_inbody, container, false);
        initLayout(view);
        initialize();

        return view;
    }

    private void initialize() {
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Data may have arrived through updateInBodyData before the view existed, so the
        // list-or-empty visibility is applied here; a null list becomes an empty one and keeps
        // whatever visibility the layout sets.
        if(mListInBodyData == null)
            mListInBodyData = new ArrayList<>();
        else {
            if(mListInBodyData.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                tvNodata.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tvNodata.setVisibility(View.GONE);
            }
        }

        mAdapter = new MemberInBodyListAdapter(mContext, mListInBodyData);
        // Delete taps ask for confirmation in a dialog that cannot be cancelled by tapping outside
        // it; only Yes sends the delete request for that position.
        mAdapter.setOnDeleteInBodyListener(new SelectListItemListener() {
            @Override
            public void onSelectItem(String result) { }

            @Override
            public void onSelectItem(int position) {
                AlertDialog dialog;
                dialog = new AlertDialog.Builder(mContext).setCancelable(false)
                        .setMessage(mContext.getString(jalveno.base.R.string.settingsDeleteInBody))
                        .setNegativeButton(R.string.alert_no, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        })
                        .setPositiveButton(R.string.alert_yes, (dialogInterface, i) -> {
                            requestDeleteInBodyData(position);
                        }).create();
                dialog.show();
                CommonFc.SetAlert(dialog);
            }
        });
        mAdapter.setOnItemClickListener(new SelectListItemListener() {
            @Override
            public void onSelectItem(String result) { }

            @Override
            public void onSelectItem(int position) {
                // getAdapterPosition gives NO_POSITION for a row whose layout is pending or
                // removed, and that value cannot index the list.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Opens the detail screen for the tapped measurement, identified by its Datetime
                // string.
                Intent intent = new Intent(mContext, InBodyActivity.class);
                intent.putExtra("Datetimes", mListInBodyData.get(position).Datetime);
                intent.putExtra("MemberName", mMemberData.Name);
                intent.putExtra("From", "MemberInBodyFragment");
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Sends the selected uid from preferences and the row's Datetime to the delete endpoint,
     * keeping a loading dialog open until the reply arrives. The Handler is created on the calling
     * thread, so the reply touches the list and views on that same thread.
     */
    @SuppressLint("HandlerLeak")
    final void requestDeleteInBodyData(int position) {
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("uid", NemoPreferManager.getSelectedUID(mContext));
            jsonObject.putOpt("datetimes", mListInBodyData.get(position).Datetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.GetJsonToInBodyDataManageDelete(mContext, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // On success the payload is a StringBuilder holding the JSON body; any other
                // outcome shows a network error toast.
                if (responseCode.isSuccess()) {
                    StringBuilder builder = (StringBuilder) responseCode.getData();
                    try {
                        deleteInBodyDataSuccess(new JSONObject(builder.toString()), position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    responseCode.getErrorMsg();
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void deleteInBodyDataSuccess(JSONObject response, int position) {
                if (response != null) {
                    try {
                        String Result = response.getString("Result").toString();
                        String Msg = response.get("Msg").toString();
                        // Result "1" means the server deleted the row: drop it, rebind the list
                        // and send the new gap to the activity. Any other Result shows the
                        // server's Msg. Parsing errors are swallowed, which leaves the list
                        // unchanged.
                        if (Result.equals("1")) {
                            mListInBodyData.remove(position);
                            updateInBodyData(mListInBodyData);
                            refreshInBodyTestDays();
                        } else {
                            CommonFc.noticeAlert(mContext, Msg);
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    /**
     * Initialize Layout
     * @param view
     */
    private void initLayout(View view) {
        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        recyclerView = (RecyclerView) view.findViewById(jalveno.bodykey.R.id.recyclerView);
        btnStartInBodyTest = (Button) view.findViewById(R.id.btnStartInBodyTest);
        btnStartInBodyTest.setOnClickListener((v) -> onClickStartInBodyTest());
    }

    /**
     * Stores the new list and, once the adapter and views exist, hands it to the adapter and
     * switches between the list and the no-data text; before onCreateView only the list is stored,
     * and initialize applies it later.
     */
    public void updateInBodyData(ArrayList<InBodyDataVO> inBodyData) {
        this.mListInBodyData = inBodyData;
        if(this.mAdapter != null) {
            this.mAdapter.updateData(mListInBodyData);
            this.mAdapter.notifyDataSetChanged();
        }

        if(recyclerView != null && tvNodata != null) {
            if (mListInBodyData.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                tvNodata.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tvNodata.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the days since the first row's test to MemberReportActivity as text, or an empty
     * string when there are no rows; the host activity must be a MemberReportActivity.
     */
    private void refreshInBodyTestDays() {
        String days = "";
        if(mListInBodyData != null && mListInBodyData.size() != 0)
            days = days + getGapDaysfromToday(mListInBodyData.get(0).Datetime);

        MemberReportActivity activity = (MemberReportActivity) getActivity();
        activity.updateInBodyTestDay(days);
    }

    /**
     * 현재날짜와 측정날짜의 차이 날자 구하는 함수
     *
     * @param oldDate 측정(검사)날짜
     * @return : 차이가 나는일을
     */
    private int getGapDaysfromToday(String oldDate) {
        // The stored time and the current time are both moved to 23:59:59 of their calendar day
        // before subtracting, so the result counts calendar days, not 24-hour spans: tests early
        // or late yesterday both give 1, and a test earlier today gives 0.
        int result = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format_day = new SimpleDateFormat("yyyyMMdd");

        Date date = null;

        try {
            date = format.parse(oldDate);
            date = format.parse(format_day.format(date) + "235959");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cToDay = Calendar.getInstance();
        Date dToDay = null;

        try {
            dToDay = cToDay.getTime();
            dToDay = format.parse(format_day.format(dToDay) + "235959");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        long gap = dToDay.getTime() - date.getTime();
        // Milliseconds are turned into days by truncating division.
        long dayGap = (gap / 1000) / 60 / 60 / 24;

        result = (int) dayGap;

        return result;
    }

    /**
     * With no device paired this opens equipment settings, with both paired it asks which to use,
     * and otherwise it starts the single paired kind directly.
     */
    private void onClickStartInBodyTest() {
        if(!checkPairedDeviceDial() && !checkPairedDeviceWatch()) {
            goDeviceSetting();
        } else if(checkPairedDeviceWatch()&&checkPairedDeviceDial()) {
            showPopupSelectDevice();
        } else if(checkPairedDeviceDial()) {
            startInBodyTestWithDial();
        } else if(checkPairedDeviceWatch()) {
            startInBodyTestWithWatch();
        }
    }

    /**
     * A dial counts as paired when the UseInBodyBlue setting is a non-empty string.
     */
    private boolean checkPairedDeviceDial() {
        return !InterfaceSettings.getInstance(mContext).UseInBodyBlue.isEmpty();
    }

    /**
     * A watch counts as paired when the stored InBody type is non-empty.
     */
    private boolean checkPairedDeviceWatch() {
        return !NemoPreferManager.getInBodyType(mContext).isEmpty();
    }

    private void goDeviceSetting() {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start even when mContext is not an Activity; the
        // target is named by a class string, so renaming that class breaks this launch without a
        // compile error.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(mContext.getPackageName(), "com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity"));
        mContext.startActivity(intent);
    }

    /**
     * Alert Popup
     */
    private void showPopupSelectDevice() {
        // The first action starts the watch test and the second the dial test; which button each
        // one is bound to is decided by openAlertPopup.
        openAlertPopup(
                "",
                mContext.getString(jalveno.base.R.string.my_member_report_2),
                (View v) -> startInBodyTestWithWatch(),
                (View v) -> startInBodyTestWithDial(),
                mContext.getString(jalveno.base.R.string.my_member_report_4),
                mContext.getString(jalveno.base.R.string.my_member_report_3),
                true);
    }

    private void startInBodyTestWithDial() {
        Intent intent = new Intent(mReportActivityContext, InBodyDialMeGuestActivity.class);
        // The dial test gets fixed zero previous values rather than the member's last measurement.
        intent.putExtra("prevHT", "0.0");
        intent.putExtra("prevWT", "0.0");
        intent.putExtra("prevPBF", "0.0");
        intent.putExtra("prevSMM", "0.0");
        intent.putExtra("prevVFALevel", "0");

        intent.putExtra(KEY_MEMBER_UID, mMemberData.UID);
        intent.putExtra(KEY_MEMBER_HEIGHT, mMemberData.Height);
        intent.putExtra(KEY_MEMBER_AGE, mMemberData.Age);
        intent.putExtra(KEY_MEMBER_GENDER, mMemberData.Gender);

        ((Activity) mReportActivityContext).startActivityForResult(intent, REQUEST_CODE_INBODYTEST);
    }

    private void startInBodyTestWithWatch() {
        Intent intent = new Intent(mReportActivityContext, InBodyMeGuestActivity.class);

        String weight = "";
        // Weight comes from the first row with one decimal, so "72.46" becomes "72.5"; with no
        // rows an empty string is sent, and a WT that is not a number throws NumberFormatException
        // here.
        if(mListInBodyData != null && mListInBodyData.size() > 0)
        {
            InBodyDataVO data = mListInBodyData.get(0);

            DecimalFormat df = new DecimalFormat("#.0");
            weight = df.format(Double.parseDouble(data.WT));
        }

        intent.putExtra(KEY_MEMBER_UID, mMemberData.UID);
        intent.putExtra(KEY_MEMBER_HEIGHT, mMemberData.Height);
        intent.putExtra(KEY_MEMBER_WEIGHT, weight);
        intent.putExtra(KEY_MEMBER_AGE, mMemberData.Age);
        intent.putExtra(KEY_MEMBER_GENDER, mMemberData.Gender);

        ((Activity) mReportActivityContext).startActivityForResult(intent, REQUEST_CODE_INBODYTEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the superclass; test results go to the report activity that started the
        // tests.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
