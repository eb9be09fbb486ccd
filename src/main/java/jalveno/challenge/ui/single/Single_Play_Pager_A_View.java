/*
 * Shows one day of a challenge for the user's team. A current-day Calendar is bounded by the
 * challenge's start and end days and by today, and the prev and next buttons move it one day at a
 * time. Each move, and the first setup in init, first refreshes the date labels and button states
 * in setMonthDayWeek, which also copies the day into Year, Month and Day. It then requests that
 * day's data, and the JSON reply fills the team totals and rebuilds the member list adapter. The
 * caller must assign data, and may set finishType, before the view is created, because
 * onCreateView reads both.
 */
package jalveno.challenge.ui.single;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.DateFomat;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 현황
 */
@SuppressLint("ValidFragment")
public class Single_Play_Pager_A_View extends BaseFragment {

    /**
     * Assigned by the caller. setMonthDayWeek uses it only to fetch the "today" label, so it must
     * be set before the view is created if the shown day can be today.
     */
    public BaseActivity mBaseActivity;
    private View view;

    private TextView txt_year, txt_date, txt_week, txt_day;
    private ImageView iv_complete, ivWinner;

    /**
     * Supplies the record, start and end dates, the challenge id and type, and the team creator
     * UID; it must be non-null before onCreateView.
     */
    public ChallengeInfoVO data;

    // 境目
    private Calendar calToday = Calendar.getInstance();
    /**
     * Start is later moved to 23:59:59 of the start day and end to midnight of the end day, while
     * today and the current day are moved to midnight. The before/after checks compare against
     * these times.
     */
    private Calendar calStart = Calendar.getInstance();
    private Calendar calEnd = Calendar.getInstance();
    private Calendar calCurrent = Calendar.getInstance();
    /**
     * Month is kept 1-based here and in setMonthDayWeek, unlike Calendar.MONTH. These three fields
     * feed the week lookup, the today check and the request date.
     */
    private int Year = calCurrent.get(Calendar.YEAR);
    private int Month = calCurrent.get(Calendar.MONTH) + 1;
    private int Day = calCurrent.get(Calendar.DAY_OF_MONTH);
    /**
     * 日期区间
     */
    private ImageButton btn_prev, btn_next;

    // 御队伍资料
    private ImageViewWithTarget imgTeamLogo;
    private TextView tvTeamName;
    private TextView tvTeamWeightLoss;
    private TextView tvTeamBodyFatLost;
    private TextView tvTeamCaloriesBurnt;
    private TextView tvTeamSteps;
    private LinearLayout layoutTeamInfo;
    private ListView listView;
    /**
     * 完成状态  0,1:胜利图标 2:失败图标 其他:不显示
     */
    public int finishType = -1;

    // 队伍
    private MyInfoAdapter mAdapter;

    /**
     * IsCityChallenge
     */
    private boolean mIsCityChallenge = false;

    /*
     * オブジェクト生成
     */
    public Single_Play_Pager_A_View() {
    }

    @SuppressLint("ValidFragment")
    public Single_Play_Pager_A_View(int PagePosition) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.challenge_single_playing_pager_a, container, false);
        // define must run before init, because init and the setMonthDayWeek call inside it write
        // to the views that define looks up.
        define();
        init();

        // This is set after init, so it only affects the tracking calls made later from the
        // buttons and reload.
        mIsCityChallenge = "CITY".equals(data.getChallengeType());
        return view;
    }

    /*
     * 定義
     */
    private void define() {

        // 御队伍资料
        tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
        tvTeamWeightLoss = (TextView) view.findViewById(R.id.tvTeamWeightLoss);
        tvTeamBodyFatLost = (TextView) view.findViewById(R.id.tvTeamBodyFatLost);
        tvTeamCaloriesBurnt = (TextView) view.findViewById(R.id.tvTeamCaloriesBurnt);
        tvTeamSteps = (TextView) view.findViewById(R.id.tvTeamSteps);
        layoutTeamInfo = (LinearLayout) view.findViewById(R.id.layoutTeamInfo);
        layoutTeamInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the team summary shows or hides the member list. listView is looked up
                // below, which works because the listener only runs after define has finished.
                if (listView.getVisibility() == View.VISIBLE) {

                    listView.setVisibility(View.GONE);
                } else {

                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);

        /**
         * 年
         */
        txt_year = (TextView) view.findViewById(R.id.txt_year);
        /**
         * 周
         */
        txt_week = (TextView) view.findViewById(R.id.txt_week);
        /**
         * 月・日
         */
        txt_date = (TextView) view.findViewById(R.id.txt_date);

        /* 「prev」Button */
        btn_prev = (ImageButton) view.findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View Prev) {
                // The day moves first, so the tracked date, the labels and the request all use the
                // new day.
                calCurrent.add(Calendar.DATE, -1);

                //AppTracking Starts.
                String autoEvent = "挑战赛";
                if (mIsCityChallenge) {
                    autoEvent = "城市挑战赛";
                    AppTracking.track(mActivity, "我的信息（城市）", "页面浏览", autoEvent, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                } else {
                    AppTracking.track(mActivity, "我的信息", "页面浏览", autoEvent, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                }
                //AppTracking Ends.
                setMonthDayWeek();
                // Runs after setMonthDayWeek because the request reads Year, Month and Day, which
                // that method refreshes.
                requestGetChallengeDailyInfo();
            }
        });

        /* 「next」Button */
        btn_next = (ImageButton) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View Next) {
                calCurrent.add(Calendar.DATE, 1);

                //AppTracking Starts.
                String autoEvent = "挑战赛";
                if (mIsCityChallenge) {
                    autoEvent = "城市挑战赛";
                    AppTracking.track(mActivity, "我的信息（城市）", "页面浏览", autoEvent, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                } else {
                    AppTracking.track(mActivity, "我的信息", "页面浏览", autoEvent, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                }
                //AppTracking Ends.
                setMonthDayWeek();
                // Same order as prev: labels and fields first, then the fetch for the new day.
                requestGetChallengeDailyInfo();
            }
        });

        /**
         * "今日" 表示 Layout
         */
        txt_day = (TextView) view.findViewById(R.id.txt_day);
        ivWinner = (ImageView) view.findViewById(R.id.ivWinner);

        /**
         * 完成バッジ
         */
        iv_complete = (ImageView) view.findViewById(R.id.iv_complete);

        imgTeamLogo = (ImageViewWithTarget) view.findViewById(R.id.imgTeamLogo);
        imgTeamLogo.setTarget(new CommonImageTarget(mActivity, imgTeamLogo));
    }

    @Override
    public void reload() {
        // Only sends the page-view event for the day shown; nothing is fetched again. Before
        // onCreateView sets mIsCityChallenge, the non-city event is the one sent.
        String autoEvent = "挑战赛";
        if (mIsCityChallenge) {
            autoEvent = "城市挑战赛";
            AppTracking.track(mActivity, "我的信息（城市）", "页面浏览", autoEvent, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
        } else {
            AppTracking.track(mActivity, "我的信息", "页面浏览", autoEvent, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
        }
    }

    /*
     * 使い初期値
     */
    @SuppressLint("SimpleDateFormat")
    public void init() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String[] strA = data.getRecordDate().split("-");

        /**
         * 今日（タイムのゼロ）
         */
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);

        try {
            // Calendar months are zero-based, hence the minus one. If the record date has fewer
            // than three hyphen parts, the array access throws and the catch swallows it, so
            // calCurrent keeps the moment the fragment was created, hours included.
            calCurrent.set(Util.strToInt(strA[0]), Util.strToInt(strA[1]) - 1, Util.strToInt(strA[2]));
            calCurrent.set(Calendar.HOUR_OF_DAY, 0);
            calCurrent.set(Calendar.MINUTE, 0);
            calCurrent.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 開始日（23:59:59）
         */
        Date dStart;
        try {
            dStart = dateFormat.parse(data.getStartDate());
            calStart.setTime(dStart);
            // With the start set to the end of its day, the start day's midnight is not after it.
            // Prev therefore stays disabled while the start day is shown and turns on from the
            // following day.
            calStart.set(Calendar.HOUR_OF_DAY, 23);
            calStart.set(Calendar.MINUTE, 59);
            calStart.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /**
         * 最終日（タイムのゼロ）
         */
        Date dEnd;
        try {
            dEnd = dateFormat.parse(data.getEndDate());
            calEnd.setTime(dEnd);
            calEnd.set(Calendar.HOUR_OF_DAY, 0);
            calEnd.set(Calendar.MINUTE, 0);
            calEnd.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A record date later than the end day is pulled back to the end day, so the page never
        // opens past the challenge.
        if (calEnd.before(calCurrent)) {
            calCurrent.setTime(calEnd.getTime());
        }
        setMonthDayWeek();
        if (finishType == 0) {

            ivWinner.setVisibility(View.VISIBLE);
            ivWinner.setImageResource(R.drawable.final_winner);
        } else if (finishType == 1) {
            ivWinner.setVisibility(View.VISIBLE);
            ivWinner.setImageResource(R.drawable.final_winner);
        } else if (finishType == 2) {

            ivWinner.setVisibility(View.VISIBLE);
            ivWinner.setImageResource(R.drawable.final_lose);
        } else {
            ivWinner.setVisibility(View.GONE);
        }


        // The fetch runs last, after setMonthDayWeek has set Year, Month and Day for the chosen
        // day.
        requestGetChallengeDailyInfo();
    }


    /**
     * 設定日・曜日 View
     */
    private void setMonthDayWeek() {

        /**
         * 「月・日」データ
         */
        SimpleDateFormat dataFormat = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US);
        // The label pattern comes from DateFomat for the activity and is always formatted with
        // Locale.US.
        String MonthDay = dataFormat.format(calCurrent.getTime());

        Year = calCurrent.get(Calendar.YEAR);
        Month = calCurrent.get(Calendar.MONTH);
        Month += 1;
        Day = calCurrent.get(Calendar.DAY_OF_MONTH);

        txt_date.setText(MonthDay);
        // The week lookup gets the day zero-padded as four, two and two digits.
        // CommonFc.SetWeekLocal then turns the result into the localized label.
        txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));
        txt_year.setText(String.format("%4d", Year));

        // 「오늘」 Text
        if (Util.getDayToday(Year, Month, Day)) {
            txt_day.setVisibility(View.VISIBLE);
            txt_day.setText("(" + mBaseActivity.getString(R.string.today) + ")");
        } else {
            txt_day.setVisibility(View.GONE);
        }

        // 「前へ」 Button　活性／非活性
        if (calStart.before(calCurrent)) {
            btn_prev.setEnabled(true);
        } else {
            btn_prev.setEnabled(false);
        }

        // 「次へ」 Button 活性／非活性
        if (calToday.after(calCurrent) && calEnd.after(calCurrent)) {
            // Next needs the shown day to be before both today and the end day, so the user cannot
            // page into the future or past the challenge.
            btn_next.setEnabled(true);
        } else {
            btn_next.setEnabled(false);
        }
    }

    private String SetWeekLocal(String week) {

        return CommonFc.SetWeekLocal(mActivity, week);
    }

    /**
     * WS <br/>
     * <b>GetChallengeDailyInfo</b>
     */
    @SuppressLint("HandlerLeak")
    private void requestGetChallengeDailyInfo() {
        // The reply handler closes this dialog first, whatever the outcome.
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.putOpt("ChallengeID", data.getChallengeID());
            // The date is sent as year, month and day joined by hyphens with no zero padding,
            // taken from the fields that setMonthDayWeek last wrote.
            jsonInput.putOpt("Date", Year + "-" + Month + "-" + Day);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the calling thread's looper, which here is the UI
        // thread. handleMessage therefore runs there and may update views.
        ClsMainUrl.GetChallengeDailyInfo(getContext(), new Handler() {

            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();
                InbodyResponseCode obj = (InbodyResponseCode) msg.obj;

                // A failed transport result only shows the network toast; the figures on screen
                // stay as they were.
                if (obj.isSuccess()) {
                    GetChallengeDailyInfoSuccess(obj);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonInput);
    }

    /**
     * WS 成功時<br />
     * <b>GetChallengeDailyInfo</b>
     *
     * @param obj WS応答
     */
    private void GetChallengeDailyInfoSuccess(InbodyResponseCode obj) {
        // The raw reply body arrives as a StringBuilder in the response data.
        StringBuilder sb = (StringBuilder) obj.getData();

        try {
            JSONObject jsonRoot = new JSONObject(sb.toString());
            // getString throws if any of these three keys is missing. The outer catch swallows
            // that, and the screen stays unchanged.
            String IsSuccess = jsonRoot.getString("IsSuccess");
            // Data is read as text and parsed by Gson into ChallengeInfoVO below.
            String Data = jsonRoot.getString("Data");
            String ErrorMsg = jsonRoot.getString("ErrorMsg");

            CommonFc.log("----->" + sb.toString());

            // IsSuccess is compared as text, so a JSON boolean true also matches through
            // getString. Any other value shows ErrorMsg in a popup.
            if ("true".equals(IsSuccess)) {

                /**
                 * マイ情報　Output
                 */
                ChallengeInfoVO vo = new Gson().fromJson(Data, ChallengeInfoVO.class);
                // An empty member list leaves memberVO null, and the team info is still
                // refreshed.
                ChallengeInfoMemberVO memberVO = vo.getMemberList().isEmpty() ? null : vo.getMemberList().get(0);

                setTeamInfo(vo);
            } else {
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTeamInfo(ChallengeInfoVO vo) {
        tvTeamName.setText(vo.getTeamName());

        try {
            // The placeholder is set before the download starts and is also passed as the
            // download's fallback.
            imgTeamLogo.setImageResource(R.drawable.icon_doctor_p);
            Util.setDownloadImgWithTarget(mActivity, vo.getTeamSymbol(), imgTeamLogo.getTarget(), R.drawable.icon_doctor_p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or "0" team weight loss, and likewise body-fat loss below, shows as "-"; any
        // other text is shown as it is.
        if (vo.getTeamWeightLoss() == null || vo.getTeamWeightLoss().equals("0")) {

            tvTeamWeightLoss.setText("-");
        } else {

            tvTeamWeightLoss.setText(vo.getTeamWeightLoss());
        }

        if (vo.getTeamBodyFatLost() == null || vo.getTeamBodyFatLost().equals("0")) {

            tvTeamBodyFatLost.setText("-");
        } else {

            tvTeamBodyFatLost.setText(vo.getTeamBodyFatLost());
        }

        // Calories and steps are shown without the "-" substitution.
        tvTeamCaloriesBurnt.setText(vo.getTeamCalorieBurnt());
        tvTeamSteps.setText(vo.getTeamSteps());

        // A new adapter is built for each reply. Its owner icon marks members whose UID equals the
        // team creator taken from the fragment's own data, not from the reply.
        mAdapter = new MyInfoAdapter(getContext(), vo.getMemberList(), data.getTeamCreator());
        listView.setAdapter(mAdapter);
    }
}
