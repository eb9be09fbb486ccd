/*
 * A fragment page that shows one challenge's team progress for a single day. onCreateView builds
 * the views, sets calendar c from the challenge's record date and refreshes the date labels. It
 * then calls init, which sets the result badge from finishType, locks navigation on the end date
 * when the join state is COMPLETE, shows data in the adapter and requests that day's info. The
 * prev and next buttons shift c by one day, refresh the labels and button states, and request
 * again. data, finishType and mBaseActivity are public fields read in onCreateView, so they need
 * to be set before the view is created.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Team_Play_Pager_A_View extends BaseFragment {

    /**
     * The challenge shown. Each successful daily request overwrites its team totals and member
     * list.
     */
    public ChallengeInfoVO data;

    private View _view;

    private ExpandableListView lvMember;
    private ChallengeTeamPlayingAdapter memberAdapter;
    private int mPosition = 0;
    /**
     * Holds the day being shown. Year, Month and Day start from today's date and are then
     * refreshed from c by setMonthDayWeek. Month is kept 1-based, while Calendar.MONTH is 0-based,
     * hence the +1.
     */
    private Calendar c = Calendar.getInstance();
    private int Year = c.get(Calendar.YEAR);
    private int Month = c.get(Calendar.MONTH) + 1;
    private int Day = c.get(Calendar.DAY_OF_MONTH);

    private TextView txt_year;
    private TextView txt_week;
    private TextView txt_date;
    private TextView txt_day;
    private ImageButton btn_prev;
    private ImageButton btn_next;
    private ImageButton btn_desc;
    private ImageView ivWinner;
    private ImageView iv_complete;

    //1 战胜 2战败 -1进行中
    public int finishType = -1;

    /**
     * List handed to the adapter. init refills it with data alone.
     */
    private ArrayList<ChallengeInfoVO> memberDataArray = new ArrayList<>();
    public BaseActivity mBaseActivity;

    public Team_Play_Pager_A_View() {
    }

    public Team_Play_Pager_A_View(int position) {
        this.mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_team_playing_pager_a, container, false);
        // Without data only the bare layout is returned: no views are bound and init never runs.
        if (data == null) {
            return _view;
        }

        ivWinner = (ImageView) _view.findViewById(R.id.ivWinner);
        iv_complete = (ImageView) _view.findViewById(R.id.iv_complete);
        txt_year = (TextView) _view.findViewById(R.id.txt_year);
        txt_week = (TextView) _view.findViewById(R.id.txt_week);
        txt_date = (TextView) _view.findViewById(R.id.txt_date);
        btn_prev = (ImageButton) _view.findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year borders, e.g. from the 1st back to the
                // last day of the previous month.
                c.add(Calendar.DATE, -1);
                setMonthDayWeek();
                requestGetChallengeDailyInfo();
            }
        });
        btn_next = (ImageButton) _view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.add(Calendar.DATE, 1);
                setMonthDayWeek();
                requestGetChallengeDailyInfo();
            }
        });
        txt_day = (TextView) _view.findViewById(R.id.txt_day);
        lvMember = (ExpandableListView) _view.findViewById(R.id.lvMember);
        memberAdapter = new ChallengeTeamPlayingAdapter(mBaseActivity, memberDataArray);
        lvMember.setAdapter(memberAdapter);

        // The record date is split on "-" into year, month and day. The month is reduced by 1
        // because Calendar months are 0-based.
        String[] record_date_split = data.getRecordDate().split("-");
        c.set(Util.strToInt(record_date_split[0]), Util.strToInt(record_date_split[1]) - 1, Util.strToInt(record_date_split[2]));
        // Must come before init, because init's request reads the Year, Month and Day this call
        // sets.
        setMonthDayWeek();
        init();
        return _view;
    }

    private void init() {
        // finishType 0 means finished, 1 a win and 2 a loss. Any other value, including the
        // default -1, hides the badge.
        if (finishType == 0) {//已结束
            ivWinner.setVisibility(View.VISIBLE);
            ivWinner.setImageResource(R.drawable.final_finished);
        } else if (finishType == 1) {//赢了
            ivWinner.setVisibility(View.VISIBLE);
            ivWinner.setImageResource(R.drawable.final_winner);
        } else if (finishType == 2) {//输了
            ivWinner.setVisibility(View.VISIBLE);
            ivWinner.setImageResource(R.drawable.final_lose);
        } else {//进行中
            ivWinner.setVisibility(View.GONE);
        }

        // A completed challenge disables and dims both buttons, overriding the states
        // setMonthDayWeek just set. When the end date has three parts, the page also jumps to that
        // date.
        if (data.getJoinState().equals("COMPLETE")) {
            btn_prev.setSelected(true);
            btn_prev.setClickable(false);
            btn_prev.setAlpha(.5f);

            btn_next.setSelected(true);
            btn_next.setClickable(false);
            btn_next.setAlpha(.5f);

            // If the end date is missing or malformed, the page stays on the record date.
            if (data.getEndDate() != null && data.getEndDate().split("-").length == 3) {
                c.set(Calendar.YEAR, Integer.parseInt(data.getEndDate().split("-")[0]));
                c.set(Calendar.MONTH, Integer.parseInt(data.getEndDate().split("-")[1]) - 1);
                c.set(Calendar.DATE, Integer.parseInt(data.getEndDate().split("-")[2]));
                String mFormatString = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US).format(c.getTime());

                Year = c.get(Calendar.YEAR);
                Month = c.get(Calendar.MONTH) + 1;
                Day = c.get(Calendar.DATE);

                txt_date.setText(mFormatString);
                // The weekday label comes from CommonFc.todayChk on the zero-padded day, mapped by
                // SetWeekLocal; "%02d" turns month 7 into "07".
                txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));

                txt_year.setText(String.format("%4d", Year));
                if (Util.getDayToday(Year, Month, Day)) {
                    txt_day.setVisibility(View.VISIBLE);
                    txt_day.setText("(" + mBaseActivity.getString(R.string.today) + ")");
                } else {
                    txt_day.setVisibility(View.GONE);
                }
            }
        }

        // Shows this challenge at once. The daily request later gives the adapter a new list built
        // from the updated data.
        memberDataArray.clear();
        memberDataArray.add(data);
        memberAdapter.notifyDataSetChanged();
        // Reads Year, Month and Day, so a completed challenge requests its end date.
        requestGetChallengeDailyInfo();
    }

    private void setMonthDayWeek() {
        String mFormatString = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US).format(c.getTime());

        // Refreshed from c so that the request and both button checks see the day on screen.
        Year = c.get(Calendar.YEAR);
        Month = c.get(Calendar.MONTH) + 1;
        Day = c.get(Calendar.DATE);

        txt_date.setText(mFormatString);
        txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));

        txt_year.setText(String.format("%4d", Year));
        if (Util.getDayToday(Year, Month, Day)) {
            txt_day.setVisibility(View.VISIBLE);
            txt_day.setText("(" + mBaseActivity.getString(R.string.today) + ")");
        } else {
            txt_day.setVisibility(View.GONE);
        }
        // Both button states are recomputed on every date change.
        nextButtonEnable();
        prevButtonEnable();
    }

    private void prevButtonEnable() {

        // The start date is parsed outside the try, so a malformed start date throws out of this
        // method.
        String chalStartDate = data.getStartDate();

        int y = Integer.parseInt(chalStartDate.split("-")[0]);
        int m = Integer.parseInt(chalStartDate.split("-")[1]);
        int d = Integer.parseInt(chalStartDate.split("-")[2]);

        try {
            // Only an exact match with the start day disables prev, which stops stepping back past
            // the start.
            if (Year == y && Month == m && Day == d) {
                btn_prev.setSelected(true);
                btn_prev.setClickable(false);
                btn_prev.setAlpha(.5f);
            } else {
                btn_prev.setSelected(false);
                btn_prev.setClickable(true);
                btn_prev.setAlpha(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void nextButtonEnable() {
        try {
            // Next is disabled only when diffOfDate between CommonFc.endDate() and the shown day
            // returns exactly 1; any other value leaves it enabled.
            if (CommonFc.diffOfDate(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day)) == 1) {
                btn_next.setSelected(true);
                btn_next.setClickable(false);
                btn_next.setAlpha(.5f);
            } else {
                btn_next.setSelected(false);
                btn_next.setClickable(true);
                btn_next.setAlpha(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to CommonFc with the activity as context.
     */
    private String SetWeekLocal(String fc_week) {
        return CommonFc.SetWeekLocal(mActivity, fc_week);
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeDailyInfo() {

        // The dialog opened here is closed first thing in the handler, on success and on failure
        // alike.
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject postDataParam = new JSONObject();

        try {
            // A failed putOpt is only printed, and the request is still sent with whatever was
            // set.
            postDataParam.putOpt("ChallengeID", data.getChallengeID());
            // Unlike the labels, this date is not zero-padded: month 7, day 5 gives a Date ending
            // in "-7-5".
            postDataParam.putOpt("Date", Year + "-" + Month+"-"+ Day);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Handler built with no arguments uses the calling thread's looper. The callers here run
        // on the UI thread, so handleMessage can touch views.
        ClsMainUrl.GetChallengeDailyInfo(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                InbodyResponseCode resCode = (InbodyResponseCode) msg.obj;
                // A transport failure shows only a generic network toast; the adapter keeps its
                // data.
                if (resCode.isSuccess()) {
                    GetChallengeDailyInfoSuccess(resCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, postDataParam);
    }

    /**
     * The body is JSON with text fields IsSuccess, Data (a ChallengeInfoVO as JSON) and ErrorMsg.
     * A missing field or parse error is caught and printed, leaving the adapter unchanged.
     */
    private void GetChallengeDailyInfoSuccess(InbodyResponseCode resCode) {
        StringBuilder recvData = (StringBuilder) resCode.getData();
        try {
            JSONObject result = new JSONObject(recvData.toString());
            String IsSuccess = result.getString("IsSuccess");
            String Data = result.getString("Data");
            String ErrorMsg = result.getString("ErrorMsg");
            // IsSuccess is compared as text, so only the exact string "true" counts as success.
            if ("true".equals(IsSuccess)) {
                Gson gson = new Gson();
                ChallengeInfoVO vo = gson.fromJson(Data, ChallengeInfoVO.class);

                ArrayList<ChallengeInfoVO> arrayList = new ArrayList<>();
                data.getChallengeID();
                // The fat-loss total is shown as "-" when the team's InBody count is "0", not when
                // the fat-loss value itself is zero. The calorie and step totals are dashed on
                // their own "0".
                if ("0".equals(vo.getTeamInBodyCount())) {
                    data.setTeamBodyFatLost("-");
                } else {
                    data.setTeamBodyFatLost(vo.getTeamBodyFatLost());
                }
                if ("0".equals(vo.getTeamCalorieBurnt())) {
                    data.setTeamCalorieBurnt("-");
                } else {
                    data.setTeamCalorieBurnt(vo.getTeamCalorieBurnt());
                }
                if ("0".equals(vo.getTeamSteps())) {
                    data.setTeamSteps("-");
                } else {
                    data.setTeamSteps(vo.getTeamSteps());
                }

                // The member list is replaced with that day's list.
                data.setMemberList(vo.getMemberList());

                arrayList.add(data);

                // The adapter gets a new one-element list holding the updated data, not
                // memberDataArray.
                memberAdapter.setData(arrayList);
                memberAdapter.notifyDataSetChanged();

            } else {
                // A server-reported failure shows an error popup with ErrorMsg.
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
    }
}
