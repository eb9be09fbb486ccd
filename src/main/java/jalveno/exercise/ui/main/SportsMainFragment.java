/*
 * Shows one selected day's walking summary, the exercises logged for that day and a step chart
 * that can be switched to a week or month view. onCreateView reads the fragment arguments, binds
 * views in Initialize, then loads data through server requests: day sum, exercise list, goal
 * setting, chart data and login info. Every request raises the shared requestCount, and its
 * Handler lowers it, so the loading dialog closes only after the last reply arrives. Replies for
 * today are cached in OfflineSportsPrefer and read back when a request fails. Year/Month/Day and
 * calDay hold the selected day, while calWeek and calMonth hold the period the chart shows in week
 * or month mode.
 */
package jalveno.exercise.ui.main;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.exercise.ui.bmr.BMRActivity;
import jalveno.exercise.ui.graph.BaseButtonDate;
import jalveno.exercise.ui.graph.ClsDateGraph;
import jalveno.exercise.ui.offline.OfflineSportsPrefer;
import jalveno.exercise.ui.stepadd.SportsAddStep1Fragment;
import jalveno.exercise.ui.stepadd.SportsAddStep2Fragment;
import jalveno.exercise.ui.stepdetail.WalkDetailActivity;
import jalveno.exercise.ui.stepsmonth.StepsMonth;
import jalveno.exercise.ui.stepsweek.StepsWeek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the arrows, mode buttons, add, connect, detail and home views by
 * switching on the view id. Several paths cast getActivity() to SportsMainActivity, so the
 * fragment must be hosted by that activity.
 */
@SuppressLint("SimpleDateFormat")
public class SportsMainFragment extends Fragment implements OnClickListener {

    /**
     * Extra keys read in onActivityResult when another screen returns a new date; the same three
     * words are also used as extras when opening the week and month screens.
     */
    public static final String INTENT_PARAM_YEAR = "year";
    public static final String INTENT_PARAM_MONTH = "month";
    public static final String INTENT_PARAM_DAY = "day";
    /**
     * Key of the field in the login-info reply whose string value Gson turns into a ChallengeVO in
     * GetLoginInfoSuccess.
     */
    public static final String RESPONSE_JSON_RESULT_DATA = "Data";
    /**
     * Compared against the result code in onActivityResult and passed to the callChartData
     * overload from onCreateView.
     */
    private final int REQUEST_CODE = 15456;
    /**
     * Request code used when starting WalkDetailActivity for a result.
     */
    private final int REQUEST_CODE_DETAIL_WALK = 15457;
    /**
     * Values stored in nScreenState; they choose which calendar the arrows move and which report
     * endpoint callChartData calls.
     */
    private final int SCREEN_DAY = 100;
    private final int SCREEN_WEEK = 200;
    private final int SCREEN_MONTH = 300;
    private final int DYNAMIC_VIEW_LIN_ID = 0x00008000;
    private final int DYNAMIC_VIEW_TXT_ID1 = 0x00008001;
    private final int DYNAMIC_VIEW_TXT_ID2 = 0x00008002;
    private final int DYNAMIC_VIEW_TXT_ID3 = 0x00008003;

    /**
     * Filled from the default display in onCreateView; its pixel width becomes deviceWidth, the
     * width given to the step graph.
     */
    private DisplayMetrics displayMetrics;
    private LinearLayout ll_steps_day;

    private SeekBar seekBar_today_walking;
    private ProgressBar prgBar_today_walking;

    private Button btnSetDay;
    private Button btnSetWeek;
    private Button btnSetMonth;

    private ImageButton btn_next, btn_prev;
    private LinearLayout layer_blank;
    private TextView txt_year, txt_date, txt_week, txt_day, txt_totalkcal, txt_recomkcal, txt_basekcal, txt_targeting, txt_walking, txt_walkcal, txt_lastUpdateDay, txt_deviceSync,
            tv_training_cal, tv_training_goal;

    private LinearLayout ll_eztraining_group;

    private LinearLayout linLayWalkDetail;
    private LinearLayout linLayBMR;
    public Context mContext=null;
    public static Activity mActivity;
    private TextView tvTitle;
    private ScrollView scrollView;
    private ImageView btnConnectInLab;

    /**
     * Starts in day mode; the week and month buttons switch it, and every arrow branch and chart
     * request reads it.
     */
    private int nScreenState = SCREEN_DAY;
    private RelativeLayout lay_chart;
    private int webviewWidth = 350;
    private int webviewHeight = 192;

    /**
     * Sum of the truncated ExeKcal values of the listed exercises; setCallExeListToScreen resets
     * it before it rebuilds the list.
     */
    private int tempTotalKcal = 0;
    private LinearLayout lay_exclist;

    private Dialog mDialog;
    private LinearLayout delLayout;

    /**
     * Basal energy in whole kcal; it is first taken from the stored BMR preference and later
     * overwritten by the BMR field of each successful day-sum reply.
     */
    private int m_nBMR = 0;
    /**
     * calDay is the selected day; calWeek and calMonth anchor the shown week and month; calToday
     * is captured when the fragment is built, so "today" for the week and month clamping stays
     * fixed for the fragment's life.
     */
    private Calendar calDay = Calendar.getInstance();
    private Calendar calWeek = Calendar.getInstance();
    private Calendar calMonth = Calendar.getInstance();
    private Calendar calToday = Calendar.getInstance();
    /**
     * 1-based month, taken from the 0-based Calendar month; the three ints are reassigned whenever
     * calDay moves and are what requests, extras and labels use.
     */
    private int Year = calDay.get(Calendar.YEAR);
    private int Month = calDay.get(Calendar.MONTH) + 1;
    private int Day = calDay.get(Calendar.DAY_OF_MONTH);
    private int[] arrWeekDay;
    private String[] arrWeek;
    /**
     * Captured once at construction; clsDateGraphInit compares each cached chart item's Day
     * against nCalDay to mark the slots of other days.
     */
    private int nCalYear = calDay.get(Calendar.YEAR);
    private int nCalMonth = calDay.get(Calendar.MONTH) + 1;
    private int nCalDay = calDay.get(Calendar.DAY_OF_MONTH);
    private AlertDialog alertDialog;
    private String nowMonth = null;
    /**
     * Walking plus running kcal for the selected day; zeroed before each refresh and set from the
     * day-sum reply or from walkUpdate.
     */
    private int tempInbodyKcal = 0;
    /**
     * Kept equal to exercise kcal plus walking kcal plus BMR after each update; the shown total is
     * computed separately by calcTotalEnergyInView from the text views.
     */
    private int txtTotalKcal = 0;
    /**
     * Step goal from the "target" argument; it becomes the max of both progress bars, so it must
     * be read before Initialize runs.
     */
    private int nWalkGoal = 0;

    private BaseButtonDate baseButtonDate;

    /**
     * String values describing the day's walking, keyed by names such as totalStep and walkDis;
     * setInbodyInit refills it with zeros, and setReportDaySumToScreen and walkUpdate overwrite
     * it.
     */
    private Bundle b_inbody;

    /**
     * Created on the thread that builds the fragment, normally the UI thread, so the delayed click
     * in checkConnect runs there.
     */
    private final Handler handler = new Handler();
    private View view;
    /**
     * Date argument in yyyy.MM.dd form that Initialize parses into calDay; null or empty keeps the
     * current date.
     */
    private String today;
    private String newFlag;
    /**
     * Graph slots filled by clsDateGraphInit: step totals per item and a 0/1 mark per item, each
     * sized 49.
     */
    private int[] numerical;
    private int[] check;
    private int deviceWidth;
    /**
     * User id read once in onCreateView and sent with every request this fragment makes.
     */
    private String m_strUid = "";
    /**
     * Number of requests still waiting for a reply; shared by all request methods so the single
     * loading dialog closes only when it drops below 1.
     */
    private int requestCount = 0;
    /**
     * Taken from the arguments; both arrow handlers clear it together with newFlag when the day
     * changes.
     */
    private String returnSN;
    private String retunKcal;
    /**
     * Set when the FROM argument equals "ATTEND".
     */
    private boolean mFromAttend = false;
    private long finalBackTime;

    public SportsAddStep1Fragment sportsAddStep1Fragment;
    public SportsAddStep2Fragment sportsAddStep2Fragment;

    /**
     * Count of exercise rows added in the last list rebuild.
     */
    private int excCount = 0;

    /**
     * Reads the arguments before Initialize because Initialize needs today and nWalkGoal, and
     * checkConnect runs after it because it clicks the button bound there. getArguments() must be
     * non-null, since every read is made on it directly.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        // Screen metrics are read first so deviceWidth is ready before any chart is drawn.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        deviceWidth = displayMetrics.widthPixels;

        mContext = getActivity();
        // The UID comes from the app-wide challenge data; every later request reuses this copy.
        m_strUid = BodykeyChallengeApp.MainData.getUserInfo().getUID();
        view = inflater.inflate(R.layout.sports_main_fragment, container, false);
        TextView headerTitleTV = (TextView) view.findViewById(R.id.tv_common_ui_header_title);

        headerTitleTV.setText(R.string.steps_title);
        // The header back button stores the selected date in DataCenter before asking the host to
        // go home, so the next screen can read the same date.
        view.findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCenter.getInstance().setmYear(Year);
                DataCenter.getInstance().setmMonth(Month);
                DataCenter.getInstance().setmDay(Day);

                ((SportsMainActivity) getActivity()).goHome();
            }
        });

        today = getArguments().getString("today");
        newFlag = getArguments().getString("newFlag");
        returnSN = getArguments().getString("returnSN");
        retunKcal = getArguments().getString("retunKcal");
        nWalkGoal = getArguments().getInt("target");

        // Only the exact string "ATTEND" sets mFromAttend; a missing argument leaves it false.
        String from = getArguments().getString("FROM");
        if (from != null && from.equals("ATTEND")) {
            mFromAttend = true;
        }

        Initialize();
        // With the ConnectInLab argument set, the connect button is clicked automatically after a
        // short delay.
        if(getArguments().getBoolean("ConnectInLab")) {
            checkConnect();
        }
        // Puts zero defaults in b_inbody so the walk detail tap has a bundle even before any reply
        // arrives.
        setInbodyInit();
        // When the shared SPORTS_MAIN flag is false, no chart is requested here; onResume then
        // restarts the host activity instead.
        if(DataShareUtils.SPORTS_MAIN) {
            callChartData(REQUEST_CODE);
        }
        return view;
    }

    /**
     * Posts a click on btnConnectInLab 500 ms later, so the same onClick path as a real tap runs
     * connectInLab. Initialize must have bound the button first.
     */
    public void checkConnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnConnectInLab.performClick();
            }
        }, 500);
    }


    /**
     * Binds every view, sets the device-specific layout, parses the starting date, fills the
     * target and BMR labels and wires the listeners. The progress bars get nWalkGoal as their max,
     * so a goal of 0 gives bars with max 0.
     */
    private void Initialize() {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        layer_blank = (LinearLayout) view.findViewById(R.id.layer_blank);
        txt_lastUpdateDay = (TextView) view.findViewById(R.id.txt_lastUpdateDay);
        lay_chart = (RelativeLayout) view.findViewById(R.id.lay_chart);

        linLayWalkDetail = (LinearLayout) view.findViewById(R.id.linLayWalkDetail);
        linLayWalkDetail.setOnClickListener(this);
        linLayBMR = (LinearLayout) view.findViewById(R.id.linLayBMR);


        txt_year = (TextView) view.findViewById(R.id.txt_year);
        txt_date = (TextView) view.findViewById(R.id.txt_date);
        txt_week = (TextView) view.findViewById(R.id.txt_week);
        txt_day = (TextView) view.findViewById(R.id.txt_day);
        txt_totalkcal = (TextView) view.findViewById(R.id.txt_totalkcal);

        btn_next = (ImageButton) view.findViewById(R.id.btn_next);
        btn_prev = (ImageButton) view.findViewById(R.id.btn_prev);

        btnSetDay = (Button) view.findViewById(R.id.btnSetDay);
        btnSetWeek = (Button) view.findViewById(R.id.btnSetWeek);
        btnSetMonth = (Button) view.findViewById(R.id.btnSetMonth);

        btnConnectInLab = (ImageView) view.findViewById(R.id.btnConnectInLab);
        btnConnectInLab.setOnClickListener(this);

        lay_exclist = (LinearLayout) view.findViewById(R.id.lay_exclist);

        txt_recomkcal = (TextView) view.findViewById(R.id.txt_recomkcal);
        txt_basekcal = (TextView) view.findViewById(R.id.txt_basekcal);

        txt_targeting = (TextView) view.findViewById(R.id.txt_targeting);

        txt_walking = (TextView) view.findViewById(R.id.txt_walking);
        txt_walkcal = (TextView) view.findViewById(R.id.txt_walkcal);

        seekBar_today_walking = (SeekBar) view.findViewById(R.id.seekBar_today_walking);
        // The seek bar is only a display; disabling it keeps the user from dragging the thumb.
        seekBar_today_walking.setEnabled(false);

        prgBar_today_walking = (ProgressBar) view.findViewById(R.id.prgBar_today_walking);
        seekBar_today_walking.setMax(nWalkGoal);
        prgBar_today_walking.setMax(nWalkGoal);

        txt_deviceSync = (TextView) view.findViewById(R.id.txt_deviceSync);

        tv_training_goal = (TextView) view.findViewById(R.id.tv_training_goal);
        tv_training_cal = (TextView) view.findViewById(R.id.tv_training_cal);
        ll_eztraining_group = (LinearLayout) view.findViewById(R.id.ll_eztraining_group);

        String linInBodyType = "";
        linInBodyType = NemoPreferManager.getInBodyType(getContext());
        // A band type, an empty type or no stored type hides the training group and shows the band
        // add image.
        if("InBodyBand".equals(linInBodyType)||"".equals(linInBodyType)||linInBodyType==null) {
            ll_eztraining_group.setVisibility(View.GONE);
            btnConnectInLab.setImageResource(R.drawable.btn_add_quick_band);
        }
        // This check runs after the band check, so the watch UI preference or a watch type wins
        // and shows the training group again with the watch image.
        if (NemoPreferManager.getUseInBodyWatchUI(mContext) || "InBodyWatch".equals(linInBodyType)) {
            ll_eztraining_group.setVisibility(View.VISIBLE);
            btnConnectInLab.setImageResource(R.drawable.btn_add_quick_watch);
        }
        // Tapping the training group sets both DataShareUtils page flags and then triggers back
        // navigation on the host activity.
        ll_eztraining_group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataShareUtils.COMMON_GO_TO_EASY_PAGE = true;
                DataShareUtils.COMMON_GO_TO_STEP_PAGE = true;
                getActivity().onBackPressed();
            }
        });

        //날짜 UI 표시
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // A parse failure is logged and calDay keeps the time it had at construction.
        if (today != null && !today.isEmpty()) {
            try {
                Date date = sdf.parse(today);
                calDay.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The ints are re-read from calDay after parsing, so the fields and the calendar agree
        // before the labels are drawn.
        Year = calDay.get(Calendar.YEAR);
        Month = calDay.get(Calendar.MONTH) + 1;
        Day = calDay.get(Calendar.DAY_OF_MONTH);

        setDateWithFormat(Year, Month, Day);
        // The date is formatted as yyyy-MM-dd with zero-padded month and day (month 3 and day 7
        // become 03 and 07) and compared against CommonFc.endDate() by todayChk before the weekday
        // text is chosen.
        txt_week.setText(" " + SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));

        //목표 설정
        if (DataCenter.getInstance().getExekcal() != null) {
            String bmr = NemoPreferManager.getMyBMR(mContext);
            final String smet = NemoPreferManager.getExeGoal(mContext);
            CommonFc.log("bmr: " + bmr);
            CommonFc.log("activity: " + smet);
            try {
                txt_recomkcal.setText(getString(R.string.sports_main_target_step) + " " + CommonFc.dfd.format(Double.valueOf(smet)) + getString(R.string.settingsUnitKcal));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            txt_recomkcal.setText(getString(R.string.sports_main_target_step) + " --" + getString(R.string.settingsUnitKcal));

        }
        // Each energy label is set in kcal first and only then passed to UnitEnergy.convertEnergy.
        UnitEnergy.convertEnergy(getActivity(), txt_recomkcal);
        //기초대사량
        if (null != NemoPreferManager.getMyBMR(getActivity()) && !NemoPreferManager.getMyBMR(getActivity()).isEmpty()) {
            m_nBMR = Double.valueOf(NemoPreferManager.getMyBMR(getActivity())).intValue();
            txt_basekcal.setText(CommonFc.dfd.format(Double.valueOf(NemoPreferManager.getMyBMR(getActivity()) )) +  getString(R.string.settingsUnitKcal));
        }
        UnitEnergy.convertEnergy(getActivity(), txt_basekcal);
        view.findViewById(R.id.btnBackHome).setOnClickListener(this);
        view.findViewById(R.id.linLayBMR).setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        view.findViewById(R.id.btnReport).setOnClickListener(this);
        view.findViewById(R.id.btn_exercise).setOnClickListener(this);

        btnSetWeek.setOnClickListener(this);
        btnSetMonth.setOnClickListener(this);

        // Day mode is the starting state, so only the day button is marked selected.
        btnSetDay.setSelected(true);
        btnSetWeek.setSelected(false);
        btnSetMonth.setSelected(false);

        baseButtonDate = (BaseButtonDate) view.findViewById(R.id.baseButtonDate);

        // The centre date button opens the week steps screen with the selected date and the
        // current last-update text as extras.
        baseButtonDate.SetOnClickBBDBtnCenter(new BaseButtonDate.OnClickBBDBtnCenter() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), StepsWeek.class);
                i.putExtra("year", Year);
                i.putExtra("month", Month);
                i.putExtra("day", Day);
                i.putExtra("txt_lastUpdateDay", txt_lastUpdateDay.getText().toString());

                mContext.startActivity(i);
            }
        });

        // The right date button opens the month steps screen with the same four extras.
        baseButtonDate.SetOnClickBBDBtnRight(new BaseButtonDate.OnClickBBDBtnRight() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), StepsMonth.class);
                i.putExtra("year", Year);
                i.putExtra("month", Month);
                i.putExtra("day", Day);
                i.putExtra("txt_lastUpdateDay", txt_lastUpdateDay.getText().toString());
                mContext.startActivity(i);

            }
        });

        baseButtonDate.text_left.setText(getString(R.string.exerciseDay));
        baseButtonDate.text_center.setText(getString(R.string.exerciseWeek));
        baseButtonDate.text_right.setText(getString(R.string.exerciseMonth));


    }

    /**
     * Replaces b_inbody with a fresh bundle of zero values, with the minute unit appended to the
     * time fields. callReportDaySum calls it first, so a failed fetch leaves zeros rather than the
     * previous day's numbers.
     */
    private void setInbodyInit() {
        b_inbody = new Bundle();
        b_inbody.putString("totalStep", "0");        //전체걸음수
        b_inbody.putString("totalKal","0");          //전체소모칼로리
        b_inbody.putString("totalKm", "0.0");            //전체거리
        b_inbody.putString("totalHour", "0"+getString(R.string.UnitMinute)); //전체시간
        b_inbody.putString("totalUnHour", "");

        b_inbody.putString("walkingHour", "0"+getString(R.string.UnitMinute));  //걷기 시간
        b_inbody.putString("runHour",  "0" + getString(R.string.UnitMinute));        //뛰기 시간

        b_inbody.putString("slider", "0");

        b_inbody.putString("walk", "0");        // 걸은걸음
        b_inbody.putString("run", "0");        // 뛴걸음
        b_inbody.putString("walkCal", "0");        //걸은 소모칼로리
        b_inbody.putString("runCal", "0");         //뛴 소모칼로리
        b_inbody.putString("walkDis", "0.0");        //걸은 거리
        b_inbody.putString("runDis", "0.0");        //뛴 거리
    }

    /**
     * When SPORTS_MAIN is true, the day sum, exercise list and goal are refreshed on every resume.
     * Otherwise the host activity is restarted from "Home", this activity is finished and the flag
     * is set to true, so the relaunched screen loads data normally.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        // Resets the date selector to its day state on every resume.
        baseButtonDate.setBtnSatate("day");
        if(DataShareUtils.SPORTS_MAIN){
            setInitInLabWalking();
            callmySetting();
        }
        // CommonFc.SetResources is called with the activity on every resume, whichever branch
        // runs.
        CommonFc.SetResources(getActivity());
        if(!DataShareUtils.SPORTS_MAIN) {
            try {
                Intent i = new Intent(mContext, SportsMainActivity.class);
                i.putExtra("StartFrom", "Home");
                mContext.startActivity(i);
                getActivity().finish();
                DataShareUtils.SPORTS_MAIN = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches REQUEST_CODE against the result code, not the request code. It takes the returned
     * year, month and day, moves calDay, redraws the date labels and refetches the summary, list
     * and chart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case REQUEST_CODE:
                Year = data.getIntExtra(INTENT_PARAM_YEAR, 2014);
                Month = data.getIntExtra(INTENT_PARAM_MONTH, 1);
                Day = data.getIntExtra(INTENT_PARAM_DAY, 1);

                // calDay needs a 0-based month, so one is subtracted from the 1-based Month.
                calDay.set(Year, Month - 1, Day);
                setDateWithFormat(Year, Month, Day);
                txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));

                setInitInLabWalking();
                callChartData(REQUEST_CODE);
                break;
        }
    }

    /**
     * Builds a yyyyMMdd string from the three ints, parses it and re-formats it with the app
     * language's locale and the exercise date pattern from DateFomat. If parsing fails, getDate
     * keeps calDay's time. The year and weekday labels are set from the ints directly.
     */
    private void setDateWithFormat(int year, int month, int day) {
        nowMonth = String.format("%04d%02d%02d", year, month, day);
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
        Date getDate = calDay.getTime();

        try {
            getDate = myFormatter.parse(nowMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String lang = NemoPreferManager.getLanguage(mContext);
        Locale locale = new Locale(lang);
        SimpleDateFormat displayFormatter = new SimpleDateFormat(DateFomat.getExerciseMainDateFormat(mContext), locale);
        nowMonth = displayFormatter.format(getDate);

        txt_date.setText(nowMonth);
        txt_year.setText(String.format("%04d", year));
        txt_day.setVisibility(View.VISIBLE);
        txt_day.setText(Util.getDayofWeek(mContext, year, month, day));


        // The page-view event carries a different label when the team challenge state is "IN" than
        // at other times, plus the date as year-month-day without padding.
        String teamChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getTeamChallengeState();
        if(teamChallengeState != null && teamChallengeState.equals("IN")) {
            // 在挑战赛
            AppTracking.track(mActivity,"步行","页面浏览","挑战赛",year+"-"+month+"-"+day);
        }else{
            // 平时
            AppTracking.track(mActivity,"步行","页面浏览","平时",year+"-"+month+"-"+day);
        }
    }

    /**
     * Resets tempInbodyKcal, then starts the day-sum and exercise-list requests. Their replies can
     * arrive in either order, and each one ends by recomputing the total from the views.
     */
    private void setInitInLabWalking() {
        tempInbodyKcal = 0;
        callReportDaySum();

        callExcList();
    }

    /**
     * Sets both bars to max nWalkGoal and the progress bar to nWalk. The seek bar never shows less
     * than goal/9, with integer division: goal 9000 gives 1000, so 500 steps place the thumb at
     * 1000 while the progress bar shows 500. A goal below 9 gives 0. The goal icon is used when
     * progress reaches max, so a goal of 0 always shows it.
     */
    private void SetProgressBarWalk(int nWalk) {
        //progressbar 설정

        int nMaxProg = (nWalkGoal) / 9; // 최대값 나누기 9

        prgBar_today_walking.setMax(nWalkGoal);
        prgBar_today_walking.setProgress(nWalk);
        prgBar_today_walking.setSecondaryProgress(nWalk);

        seekBar_today_walking.setMax(nWalkGoal);
        if (nWalk > nMaxProg) {
            seekBar_today_walking.setProgress(nWalk);
        } else {
            seekBar_today_walking.setProgress(nMaxProg);
        }

        if (seekBar_today_walking.getMax() <= seekBar_today_walking.getProgress()) {
            seekBar_today_walking.setThumb(this.mContext.getResources().getDrawable(R.drawable.icon_main_exercise_goal_normal));
        } else {
            seekBar_today_walking.setThumb(this.mContext.getResources().getDrawable(R.drawable.icon_main_exercise_normal));
        }
    }

    /**
     * Passes the text from todayChk to CommonFc.SetWeekLocal with this fragment's context.
     */
    private String SetWeekLocal(String date) {
        return CommonFc.SetWeekLocal(mContext, date);
    }

    @SuppressLint({"NewApi", "ResourceType"})
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            // Day mode turns both arrows off until the chart reply comes back;
            // setChartDataToScreen or setChartDataFail turns them on again, so repeated taps
            // cannot stack requests.
            case R.id.btn_prev:
            case R.id.btn_next:
                try {
                    if (v.getId() == R.id.btn_next) {
                        if (nScreenState == SCREEN_DAY) {
                            btn_prev.setClickable(false);
                            btn_next.setClickable(false);
                            btn_prev.setAlpha(1.0F);
                            btn_next.setAlpha(1.0F);
                            // Calendar.add rolls over month and year, so the last day of a month
                            // moves to the 1st of the next month.
                            calDay.add(Calendar.DAY_OF_MONTH, 1);

                            Year = calDay.get(Calendar.YEAR);
                            Month = calDay.get(Calendar.MONTH) + 1;
                            Day = calDay.get(Calendar.DAY_OF_MONTH);

                            // The serial and flag passed in the arguments belong to the starting
                            // day, so they are cleared once the user leaves it.
                            returnSN = "";
                            newFlag = "";

                            setDateWithFormat(Year, Month, Day);
                            txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));

                            setInitInLabWalking();
                            // The day-sum and list requests start before the chart request; all
                            // three share requestCount.
                            callChartData();
                        }
                        else if (nScreenState == SCREEN_WEEK) { calWeek.add(Calendar.DAY_OF_MONTH, 8 - calWeek.get(Calendar.DAY_OF_WEEK)); callChartData(); }
                        else { calMonth.add(Calendar.DAY_OF_MONTH, calMonth.getActualMaximum(Calendar.DAY_OF_MONTH) - calMonth.get(Calendar.DAY_OF_MONTH) + 1); callChartData(); }
                    } else {
                        if (nScreenState == SCREEN_DAY) {
                            btn_prev.setClickable(false);
                            btn_next.setClickable(false);
                            btn_prev.setAlpha(1.0F);
                            btn_next.setAlpha(1.0F);
                            // Going back a day shows the same refresh as forward, then todayChk
                            // runs at once so the next arrow is usable again.
                            calDay.add(Calendar.DAY_OF_MONTH, -1);

                            Year = calDay.get(Calendar.YEAR);
                            Month = calDay.get(Calendar.MONTH) + 1;
                            Day = calDay.get(Calendar.DAY_OF_MONTH);

                            returnSN = "";
                            newFlag = "";

                            setDateWithFormat(Year, Month, Day);
                            txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));

                            setInitInLabWalking();

                            todayChk();
                        }
                        else if (nScreenState == SCREEN_WEEK) calWeek.add(Calendar.DAY_OF_MONTH, (calWeek.get(Calendar.DAY_OF_WEEK)) * -1);
                        else calMonth.add(Calendar.DAY_OF_MONTH, (calMonth.get(Calendar.DAY_OF_MONTH)) * -1);
                        // Runs for the back arrow in every mode, including day mode, after the
                        // calendar moved.
                        callChartData();
                    }
                    // Any arrow move marks the home dashboard as needing an update and sets the
                    // app-wide change flag.
                    OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
                    BodykeyChallengeApp.MainData.setNeedChange(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnReport:
                break;

            // Opens the add-exercise flow for the selected date. Month and day are passed
            // zero-padded, and the day-sum cache is marked stale first so the next visit refetches
            // it. The fragment is added over main_fragment on the back stack and kept in a public
            // field.
            case R.id.btn_exercise: //걸음등록버튼
                BodykeyChallengeApp.MainData.setNeedChange(true);


                OfflineSportsPrefer.setCallReportDaySumContentUpdate_true(getActivity());

                Bundle arguments = new Bundle();
                arguments.putString("Year", String.valueOf(Year));
                arguments.putString("Month", String.format("%02d", Month));
                arguments.putString("Day", String.format("%02d", Day));
                Fragment sportsStep1Fragment = new SportsAddStep1Fragment();
                sportsStep1Fragment.setArguments(arguments);
                sportsAddStep1Fragment = (SportsAddStep1Fragment) sportsStep1Fragment;
                getFragmentManager().beginTransaction()
                        .setBreadCrumbTitle(2)
                        .add(R.id.main_fragment, sportsStep1Fragment).addToBackStack(null).commit();
                break;

            // Switching to week copies the selected day into calWeek and scrolls to the top;
            // callChartData then clamps calWeek to a week end or to today.
            case R.id.btnSetWeek: //주간버튼

                if (nScreenState == SCREEN_WEEK) return;
                nScreenState = SCREEN_WEEK;
                scrollView.setScrollY(0);

                calWeek.setTime(calDay.getTime());
                callChartData();
                break;

            case R.id.btnSetMonth: //월 버튼

                if (nScreenState == SCREEN_MONTH) return;

                // Month mode starts from the selected day when coming from day mode, otherwise
                // from the week being shown.
                if (nScreenState == SCREEN_DAY) calMonth.setTime(calDay.getTime());
                else calMonth.setTime(calWeek.getTime());

                nScreenState = SCREEN_MONTH;
                scrollView.setScrollY(0);

                callChartData();
                break;

            case R.id.btnConnectInLab: //기기 연결
                BodykeyChallengeApp.MainData.setNeedChange(true);
                connectInLab();
                break;

            // Opens the walk detail screen for the selected date with int extras named Year, Month
            // and Day, whose capitalisation differs from the INTENT_PARAM keys.
            case R.id.linLayWalkDetail:
                    if (b_inbody == null){
                        CommonFc.noticeAlert(getActivity(), getString(R.string.sports_no_walk));
                    } else {
                        Intent intentWalkDetail = new Intent(getActivity(), WalkDetailActivity.class);
                        intentWalkDetail.putExtra("Year", Year);
                        intentWalkDetail.putExtra("Month", Month);
                        intentWalkDetail.putExtra("Day", Day);
                        startActivityForResult(intentWalkDetail, REQUEST_CODE_DETAIL_WALK);
                    }
                break;

            case R.id.linLayBMR:  //기초대사량
                Intent intentBMR = new Intent(getActivity(), BMRActivity.class);
                startActivity(intentBMR);
                break;

            // Stores the selected date in DataCenter, then asks the host activity to go home.
            case R.id.btnBackHome:
                DataCenter.getInstance().setmYear(Year);
                DataCenter.getInstance().setmMonth(Month);
                DataCenter.getInstance().setmDay(Day);

                ((SportsMainActivity) getActivity()).goHome();
                break;

            default:
                break;
        }
    }


    /**
     * Does nothing unless CommonFc.isSettingDevice reports a configured device. Otherwise it marks
     * the dashboard and chart caches stale and connects, showing a power-on prompt first for a
     * lab-type device.
     */
    private void connectInLab() {
        if (!CommonFc.isSettingDevice(mContext)) return;
        OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
        BodykeyChallengeApp.MainData.setNeedChange(true);
        OfflineSportsPrefer.setChartDataContentUpdate_true(getActivity());

        OfflineSportsPrefer.setChartDataContentUpdate_true(getActivity());

        // A missing, empty or unreadable stored count counts as "0".
        String inlabCount = "";
        try {
            inlabCount = NemoPreferManager.getInLabConnectCount(getActivity().getBaseContext());
            if (null == inlabCount || inlabCount.isEmpty()) inlabCount = "0";
        } catch (Exception e) {
            inlabCount = "0";
        }
        int inlabCountTemp = Integer.parseInt(inlabCount);

        String inlabtype = "";
        try {inlabtype = NemoPreferManager.getInLabType(getActivity().getBaseContext());}
        catch (Exception e) {e.printStackTrace();}

        // For a lab-type device, the prompt appears while fewer than three prompts were shown. The
        // count is stored after each one, so counts 0, 1 and 2 prompt and the fourth attempt
        // connects directly.
        if (inlabCountTemp < 3 && "InLab".equals(inlabtype)) {

            AlertDialog alertDialog_inlabUpdateChk = new AlertDialog.Builder(getActivity()).create();
            alertDialog_inlabUpdateChk.setMessage(CommonFc.replaceEquip(mContext, R.string.poweroninlabConnect));

            // The connection starts only when the user confirms the dialog.
            alertDialog_inlabUpdateChk.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((SportsMainActivity) getActivity()).ConnectInLab();
                }
            });
            alertDialog_inlabUpdateChk.show();
            CommonFc.SetAlert(alertDialog_inlabUpdateChk);
            inlabCountTemp++;
            inlabCount = String.valueOf(inlabCountTemp);
            NemoPreferManager.setInLabConnectCount(getActivity(), inlabCount);
        } else {
            CommonFc.log("-----> 밴드연결");
            SportsMainActivity sportsMainActivity = ((SportsMainActivity) getActivity());
            if (sportsMainActivity != null)
                sportsMainActivity.ConnectInLab();
        }
    }

    /**
     * Sets only the three ints; calDay, the labels and the data stay unchanged, and the next arrow
     * tap recomputes the ints from calDay.
     */
    public void setDate(int y, int m, int d) {
        Year = y;
        Month = m;
        Day = d;
    }

    // 일별 요약
    private void callReportDaySum() {
        setInbodyInit();
        final String year = String.valueOf(Year);
        final String month = String.format("%02d", Month);
        final String day = String.format("%02d", Day);
        final String selected = year + month + day;
        final String today = Util.getTodayYYYY() + Util.getTodayMM() + Util.getTodayDD();

        final JSONObject content = OfflineSportsPrefer.getCallReportDaySumContentByJSONObject(mContext);

        CommonFc.loadingDialogOpen(getActivity());

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("uid", m_strUid);
            obj.putOpt("year", year);
            obj.putOpt("month", month);
            obj.putOpt("day", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The counter is raised before the request is sent, so a fast reply cannot drop it below
        // the count of other waiting requests.
        requestCount++;
        InbodyMainUrl.Act_GetReportDaySum(mContext, new Handler() {
            public void handleMessage(Message msg) {
                requestCount--;
                // The dialog closes only when this was the last waiting reply; the reset to 0
                // keeps the counter from going negative.
                if (requestCount < 1) {
                    CommonFc.loadingDialogClose();//다이얼로그 닫기
                    requestCount = 0;
                }

                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {
                    StringBuilder response = (StringBuilder) mData.getData();
                    OnScreenLog.log((Activity) mContext, "sum responese = "+response.toString());
                    JSONObject dayItem;
                    try {
                        // A reply body that is not a JSON object is logged and nothing on screen
                        // changes.
                        dayItem = new JSONObject(response.toString());
                        callReportDaySumSuccess(dayItem, selected, today);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callReportDaySumFail();
                }
            }
        }, obj);
    }

    /**
     * Shows the reply. It is cached and the stale flag cleared only when the selected day is
     * today, so the offline copy always holds today's data.
     */
    private void callReportDaySumSuccess(JSONObject dayItem, String selected, String today) {
        if (null != dayItem) {
            setReportDaySumToScreen(dayItem);

            if (selected.equals(today)) {
                OfflineSportsPrefer.setCallReportDaySumContent(mContext, dayItem.toString());
                OfflineSportsPrefer.setCallReportDaySumContentUpdate_false(mContext);
            }
        } else callReportDaySumFail();
    }

    /**
     * The fallback is the day sum last cached for a date that was today then, used only when
     * today is selected. A missing or unparsable cache is caught and the screen keeps its values.
     */
    private void callReportDaySumFail() {
        Toast.makeText(mContext, R.string.common_network_wrong, Toast.LENGTH_LONG).show();
        String selected = String.valueOf(Year) + String.format("%02d", Month) + String.format("%02d", Day);
        // The toast is shown before this check, so other days get the message but no fallback
        // data.
        if (!selected.equals(Util.getTodayYYYY() + Util.getTodayMM() + Util.getTodayDD())) return;

        try {
            JSONObject backup = new JSONObject(OfflineSportsPrefer.getCallReportDaySumContent(getActivity()));
            setReportDaySumToScreen(backup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 일일 요약리포트
    private void setReportDaySumToScreen(JSONObject dayItem) {

        if (null == getActivity()) return;

        try {
            final String result = dayItem.get("Result").toString();
            final String msg = dayItem.get("Msg").toString();

            if (null == result) {
                CommonFc.noticeAlert(getActivity(), getString(R.string.sports_walk_call_fail));
                return;
            }

            if ("1".equals(result)) {
                // Walk and run values come as numeric strings and are summed per kind: kcal,
                // steps, metres and minutes.
                tempInbodyKcal = Integer.valueOf(dayItem.getString("WalkKcal")) + Integer.valueOf(dayItem.getString("RunKcal"));
                int walkRunStep = Integer.valueOf(dayItem.getString("Walk")) + Integer.valueOf(dayItem.getString("Run"));
                // Distances arrive in metres and are divided by 1000.0, so WalkDistance 1500 and
                // RunDistance 500 give 2.0 km in total.
                double walkRunKm = (Integer.valueOf(dayItem.getString("WalkDistance")) + Integer.valueOf(dayItem.getString("RunDistance"))) / 1000.0;
                double walkKm = Integer.valueOf(dayItem.getString("WalkDistance")) / 1000.0;
                double runKm = Integer.valueOf(dayItem.getString("RunDistance")) / 1000.0;
                int totalHour = Integer.valueOf(dayItem.getString("WalkTime")) + Integer.valueOf(dayItem.getString("RunTime"));
                int walkHour = Integer.valueOf(dayItem.getString("WalkTime"));
                String walkingHour = "";
                String runHour = "";
                String totalHour_XY = "";
                try {
                    // BMR is formatted with dfd and parsed as an int; if that text is not a plain
                    // integer, m_nBMR keeps its previous value.
                    double dTemp = dayItem.getDouble("BMR");
                    m_nBMR = Integer.parseInt(CommonFc.dfd.format(dTemp));
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // The label is rebuilt from m_nBMR in kcal, then converted.
                txt_basekcal.setText(m_nBMR + getString(R.string.settingsUnitKcal));
                UnitEnergy.convertEnergy(getActivity(), txt_basekcal);

                // 걷기 시간 (시 / 분)
                if (walkHour < 60) walkingHour = walkHour + getString(R.string.UnitMinute);
                else walkingHour = walkHour / 60 + getString(R.string.sports_hour) + " " + (walkHour - (walkHour / 60 * 60)) + getString(R.string.UnitMinute);

                int runMinute = Integer.valueOf(dayItem.getString("RunTime"));

                // 뛰기 시간 (시 / 분)
                if (runMinute < 60) runHour = runMinute + getString(R.string.UnitMinute);
                else runHour = runMinute / 60 + getString(R.string.sports_hour) + " " + (runMinute - (runMinute / 60 * 60)) + getString(R.string.UnitMinute);

                // 전체 시간 (시 / 분)
                if (totalHour < 60) totalHour_XY = totalHour + getString(R.string.UnitMinute);
                else totalHour_XY = totalHour / 60 + getString(R.string.sports_hour) + " " + (totalHour - (totalHour / 60 * 60)) + getString(R.string.UnitMinute);

                b_inbody.putString("totalStep", String.valueOf(walkRunStep));
                b_inbody.putString("totalKal",  String.valueOf(tempInbodyKcal));
                // Commas become dots so the bundle holds a dot decimal whatever decimal separator
                // the locale gives df.
                b_inbody.putString("totalKm", CommonFc.df.format(walkRunKm).replace(',', '.'));
                b_inbody.putString("totalHour", totalHour_XY);
                b_inbody.putString("totalUnHour", "" + "0");

                b_inbody.putString("walkingHour", walkingHour);
                b_inbody.putString("runHour", runHour);

                b_inbody.putString("slider", "" + "0");

                b_inbody.putString("walk", dayItem.getString("Walk"));
                b_inbody.putString("run", dayItem.getString("Run"));
                b_inbody.putString("walkCal", dayItem.getString("WalkKcal"));
                b_inbody.putString("runCal", dayItem.getString("RunKcal"));
                b_inbody.putString("walkDis", CommonFc.df.format(walkKm).replace(',', '.'));
                b_inbody.putString("runDis", CommonFc.df.format(runKm).replace(',', '.'));

                txt_walking.setText(String.valueOf(walkRunStep) + " " + getString(R.string.steps_unit));
                txt_walkcal.setText(tempInbodyKcal + getString(R.string.settingsUnitKcal));
                // Exercise kcal from the last list plus the walking kcal just read plus BMR.
                txtTotalKcal = tempTotalKcal + tempInbodyKcal + m_nBMR;

                // Training goal and kcal fall back to "0" when the reply lacks them, and replace
                // the #MIN and #DATA# tokens in the string resources.
                final String trainningGoalMin = CommonFc.getJsonValue(dayItem, "EasyTrainingGoal", "0");
                final String trainningKcal = CommonFc.getJsonValue(dayItem, "EasyTrainingKcal", "0");
                tv_training_goal.setText(getString(R.string.exercise_main_ez_sub).replace("#MIN", trainningGoalMin));
                tv_training_cal.setText(getString(R.string.detailWalkKcal).replace("#DATA#", trainningKcal));

                SetProgressBarWalk(walkRunStep);
            } else {
                tempInbodyKcal = 0;
                txt_walking.setText("0 " + getString(R.string.steps_unit));
                txt_walkcal.setText("0kcal");
                tv_training_goal.setText(getString(R.string.exercise_main_ez_sub).replace("#MIN", "0"));
                tv_training_cal.setText(getString(R.string.detailWalkKcal).replace("#DATA#", "0"));
                SetProgressBarWalk(0);
            }
            UnitEnergy.convertEnergy(getActivity(), txt_walkcal);
            // The total is rebuilt from the views after every day-sum update.
            calcTotalEnergyInView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry that pops the fragment back stack through goHome.
     */
    public void goMain() {
        goHome();
    }

    // 선택한 날짜의 운동 리스트를 받아옴
    private void callExcList() {
        CommonFc.log("==================================================");
        CommonFc.log("call exec list");
        CommonFc.log("==================================================");
        CommonFc.loadingDialogOpen(getActivity());

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("uid", m_strUid);
            obj.putOpt("year", String.valueOf(Year));
            obj.putOpt("month", String.format("%02d", Month));
            obj.putOpt("day", String.format("%02d", Day));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestCount++;
        InbodyMainUrl.Exe_GetJsonInputExeData(mContext, new Handler() {
            public void handleMessage(Message msg) {
                requestCount--;
                if (requestCount < 1) {
                    CommonFc.loadingDialogClose();//다이얼로그 닫기
                    requestCount = 0;
                }
                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {
                    StringBuilder response = (StringBuilder) mData.getData();
                    OnScreenLog.log((Activity) mContext, "input responese = "+response.toString());
                    JSONArray dayItem;
                    try {
                        CommonFc.log(response.toString());
                        dayItem = new JSONArray(response.toString());
                        callExcListSuccess(dayItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callExeListFail();
                }
            }
        }, obj);
    }

    /**
     * Unlike the day sum, the list is cached whatever day is selected, so the fallback shows the
     * last list fetched for any day.
     */
    private void callExcListSuccess(JSONArray dayItem) {
        if (null != dayItem) {
            setCallExeListToScreen(dayItem);
            OfflineSportsPrefer.setCallExeListContent(mContext, dayItem.toString());
        } else callExeListFail();
    }

    /**
     * A missing or unparsable cache throws inside the try, which is caught, and the rows stay as
     * they were.
     */
    private void callExeListFail() {
        Toast.makeText(mContext, R.string.common_network_wrong, Toast.LENGTH_LONG).show();

        try {
            JSONArray backup = new JSONArray(OfflineSportsPrefer.getCallExeListContent(getActivity()));
            setCallExeListToScreen(backup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the exercise rows from the array, adds up their kcal and recomputes the total. Rows
     * and counters are cleared first, so refetching the same day does not duplicate rows.
     */
    private void setCallExeListToScreen(JSONArray dayItem) {

        if (null == getActivity()) return;

        try {
            int itemcount = dayItem.length();
            lay_exclist.removeAllViews();
            excCount = 0;
            tempTotalKcal = 0;
            try {
                Integer.parseInt(getArguments().getString("savedSportsCount"));
            } catch (Exception exception) {
            }


            for (int i = 0; i < itemcount; i++) {

                // 첫 항목의 Result 가 "0" 이면 기록 없음
                if ("0".equals(dayItem.getJSONObject(0).getString("Result"))) continue;

                final String sn = dayItem.getJSONObject(i).getString("SN").toString();
                final String exe = dayItem.getJSONObject(i).getString("Execode").toString();
                final String name = dayItem.getJSONObject(i).getString("ExeName").toString();
                final String intensity = dayItem.getJSONObject(i).getString("ExeIntensity").toString();
                final String intensity_fator = dayItem.getJSONObject(i).getString("ExeIntensityFactor").toString();
                final String time = dayItem.getJSONObject(i).getString("ExeTime").toString();
                final String distance = dayItem.getJSONObject(i).getString("ExeDistance").toString();
                final String weight = dayItem.getJSONObject(i).getString("ExeWeight").toString();
                final String count = dayItem.getJSONObject(i).getString("ExeCount").toString();
                final String set = dayItem.getJSONObject(i).getString("ExeSet").toString();
                final String kcal = dayItem.getJSONObject(i).getString("ExeKcal").toString();

                String strDetail = "";

                // 운동 코드의 첫번째 자리로 표시 내용 결정
                if (!"".equals(dayItem.getJSONObject(i).getString("Execode"))) {
                    if ("1".equals(dayItem.getJSONObject(i).getString("Execode").toString().substring(0, 1)))
                        strDetail = intensity + " " + getString(R.string.sports_intensity) + " " + time + getString(R.string.UnitMinute);

                    else if ("2".equals(dayItem.getJSONObject(i).getString("Execode").toString().substring(0, 1)))
                        strDetail = intensity + " " + getString(R.string.sports_intensity) + " " + time + getString(R.string.UnitMinute);

                    else if ("3".equals(dayItem.getJSONObject(i).getString("Execode").toString().substring(0, 1)))
                        strDetail = set + getString(R.string.sports_set);

                    else if ("4".equals(dayItem.getJSONObject(i).getString("Execode").toString().substring(0, 1)))
                        strDetail = set + getString(R.string.sports_set);

                    else if ("5".equals(dayItem.getJSONObject(i).getString("Execode").toString().substring(0, 1)))
                        strDetail = set + getString(R.string.sports_set);

                    else if ("5".equals(dayItem.getJSONObject(i).getString("Execode").toString().substring(0, 1)))
                        strDetail = set + getString(R.string.sports_set);

                    else
                        strDetail = "";
                }

                // ExeKcal is parsed as a float and truncated, so "123.9" adds 123.
                tempTotalKcal += (int) Float.parseFloat(dayItem.getJSONObject(i).getString("ExeKcal").toString());

                excCount++;

                final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each row is inflated with no parent and added to lay_exclist after its listeners
                // are set.
                final LinearLayout toplin = (LinearLayout) inflater.inflate(R.layout.sports_main_fragment_row, null);

                ImageView btnDel = (ImageView) toplin.findViewById(R.id.ivDelBtn);
                // Deleting asks for confirmation; the row is remembered in delLayout and removed
                // from the screen only after the server confirms in delExeSuccess.
                btnDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog alert = new AlertDialog
                                .Builder(SportsMainFragment.this.getActivity())
                                .setCancelable(false)
                                .setMessage(getString(R.string.common_alert_delete))
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
                                        BodykeyChallengeApp.MainData.setNeedChange(true);
                                        SportsMainFragment.this.delLayout = toplin;
                                        delExe(exe, sn);
                                    }
                                })
                                .create();
                        alert.show();
                        CommonFc.SetAlert(alert);
                    }
                });

                TextView txtExcTitle = (TextView) toplin.findViewById(R.id.txtexcTitle);
                TextView txtExcContext = (TextView) toplin.findViewById(R.id.txtexcContext);
                txtExcTitle.setText(name);
                txtExcContext.setText(strDetail);

                TextView txtExcTitle2 = (TextView) toplin.findViewById(R.id.txtexcTitle2);

                // In kJ mode the kcal value is converted by calcKcalToKjSimple; otherwise the
                // truncated kcal is shown.
                if (UnitEnergy.isKj(getActivity())) txtExcTitle2.setText(UnitEnergy.calcKcalToKjSimple(Float.parseFloat(kcal)) + getString(R.string.settingsUnitKj));
                else txtExcTitle2.setText((int) Float.parseFloat(kcal) + getString(R.string.settingsUnitKcal));

                // 항목을 누르면 운동 수정 화면으로 이동
                toplin.setOnClickListener(new OnClickListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onClick(View v) {
                        // The row's own fields are captured as finals, so each row opens the edit
                        // fragment with its own SN, code and values as strings.
                        Bundle arguments = new Bundle();
                        arguments.putString("Year", String.valueOf(Year));
                        arguments.putString("Month", String.format("%02d", Month));
                        arguments.putString("Day", String.format("%02d", Day));

                        arguments.putString("SN", sn);
                        arguments.putString("ExeCode", exe);
                        arguments.putString("ExeName", name);
                        arguments.putString("ExeIntensity", intensity);
                        arguments.putString("ExeIntensityFactor", intensity_fator);
                        arguments.putString("ExeTime", time);
                        arguments.putString("ExeDistance", distance);
                        arguments.putString("ExeWeight", weight);
                        arguments.putString("ExeCount", count);
                        arguments.putString("ExeSet", set);
                        arguments.putString("ExeKcal", kcal);

                        Fragment sportsStep2Fragment = new SportsAddStep2Fragment();
                        sportsStep2Fragment.setArguments(arguments);
                        sportsAddStep2Fragment = (SportsAddStep2Fragment) sportsStep2Fragment;
                        getFragmentManager().beginTransaction()
                                .setBreadCrumbTitle(3)
                                .add(R.id.main_fragment, sportsStep2Fragment)
                                .addToBackStack(null).commit();
                    }
                });
                lay_exclist.addView(toplin);
            }

            // Recomputed only on the success path; a JSON error skips it but still reaches
            // calcTotalEnergyInView below.
            txtTotalKcal = tempTotalKcal + tempInbodyKcal + m_nBMR;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        calcTotalEnergyInView();
    }

    /**
     * Removes the child that is the same object as delLayout, the row chosen in the delete dialog.
     */
    private void removeAExeRowInView() {
        if (null != lay_exclist) {
            for (int i = 0; i < lay_exclist.getChildCount(); i++) {
                if (lay_exclist.getChildAt(i) == delLayout) {
                    lay_exclist.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Sends the delete for one exercise by Execode and SN. The keys here are capitalised, and Year
     * goes as an int while month and day are zero-padded strings.
     */
    private void delExe(final String exe, final String sn) {
        CommonFc.loadingDialogOpen(getActivity());

        JSONObject obj = new JSONObject();
        try {
            obj.put("UID", m_strUid);
            obj.put("Year", Year);
            obj.put("Month", String.format("%02d", Month));
            obj.put("Day", String.format("%02d", Day));
            obj.put("Execode", exe);
            obj.put("SN", sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestCount++;
        InbodyMainUrl.Exe_SetJsonDelExe(mContext, new Handler() {
            public void handleMessage(Message msg) {
                requestCount--;
                if (requestCount < 1) {
                    CommonFc.loadingDialogClose();//다이얼로그 닫기
                    requestCount = 0;
                }
                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {
                    StringBuilder response = (StringBuilder) mData.getData();
                    OnScreenLog.log((Activity) mContext, "del responese = "+response.toString());
                    JSONObject dayItem;
                    try {
                        dayItem = new JSONObject(response.toString());
                        delExeSuccess(dayItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A network failure shows the delete alert and leaves the row in place.
                    CommonFc.noticeAlert(getActivity(), getString(R.string.sports_alert_delete));
                }
            }
        }, obj);
    }

    /**
     * On Result "1" the row is removed and tempTotalKcal is set to the ExeKcal the reply carries,
     * not recomputed from the remaining rows. The shown total is then rebuilt from the remaining
     * rows' labels.
     */
    private void delExeSuccess(JSONObject dayItem) {
        try {
            if ("1".equals(dayItem.getString("Result").toString())) {
                removeAExeRowInView();
                tempTotalKcal = (int) Float.parseFloat(dayItem.getString("ExeKcal").toString());
                txtTotalKcal = tempTotalKcal + tempInbodyKcal + m_nBMR;
                calcTotalEnergyInView();
            } else {
                CommonFc.noticeAlert(getActivity(),getString(R.string.sports_alert_delete));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the back stack count once, then pops each entry by id, inclusive, starting from the
     * bottom entry.
     */
    private void goHome() {
        int count = getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            int backStackId = getFragmentManager().getBackStackEntryAt(i).getId();
            getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * When CommonFc.diffOfDate returns 1 for endDate and the selected date, the next arrow is
     * disabled and dimmed to 0.5. Any other result enables it. Week and month mode check the shown
     * period's calendar instead, which callChartData sets to today for the current period.
     */
    private void todayChk() {
        try {
            String today = CommonFc.endDate();
            String nDate = String.format("%4d-%02d-%02d", Year, Month, Day);
            // %tF formats a Calendar as yyyy-MM-dd, the same shape as the day-mode string.
            if (nScreenState != SCREEN_DAY) nDate = String.format("%tF", nScreenState == SCREEN_WEEK ? calWeek : calMonth);
            if (1 == CommonFc.diffOfDate(today, nDate)) {
                btn_next.setSelected(true);
                btn_next.setClickable(false);
                btn_next.setAlpha(0.5F);
            } else {
                btn_next.setSelected(false);
                btn_next.setClickable(true);
                btn_next.setAlpha(1.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies live walking data only when the selected day equals CommonFc.endDate(); for any
     * other day the host is asked to show today through goMain with the dotted end date. The
     * stored info is a comma-separated record with the date at index 8 and at least 15 fields.
     */
    public void walkUpdate(Bundle inbody) {
        String today = CommonFc.endDate();
        String nDate = String.format("%4d-%02d-%02d", Year, Month, Day);

        if (today.equals(nDate)) {
            ChallengeUserInfoVO vo = BodykeyChallengeApp.MainData.getUserInfo();

            txt_walkcal.setText(String.valueOf(inbody.getString("totalKal")) + getString(R.string.settingsUnitKcal));
            // totalKal must be an integer string; it becomes the walking kcal used in the total.
            tempInbodyKcal = Integer.valueOf((inbody.getString("totalKal")));
            txtTotalKcal = tempTotalKcal + tempInbodyKcal + m_nBMR;

            String walkdata = "";
            try {
                walkdata = NemoPreferManager.getMyInLabInfo(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A record is used only when its date field matches the selected day, so a record from
            // an earlier day is ignored.
            if (walkdata.length() > 1) {
                String[] data = NemoPreferManager.getMyInLabInfo(getActivity()).toString().split(",");

                if (data[8].equals(String.format("%4d-%02d-%02d", Year, Month, Day))) {
                    b_inbody.putString("totalStep", data[0]);
                    b_inbody.putString("totalKal", data[1]);
                    b_inbody.putString("totalKm", data[2]);
                    b_inbody.putString("totalHour", data[3]);
                    b_inbody.putString("totalUnHour", data[4]);

                    b_inbody.putString("walkingHour", data[5]);
                    b_inbody.putString("runHour", data[6]);

                    b_inbody.putString("slider", data[7]);

                    b_inbody.putString("walk", data[9]);        // 걸은걸음
                    b_inbody.putString("run", data[10]);        // 뛴걸음
                    b_inbody.putString("walkCal", data[11]);        // 걸은거 소모 칼로리
                    b_inbody.putString("runCal", data[12]);         // 뛴거 소모 칼로리
                    b_inbody.putString("walkDis", data[13]);        // 걸은 거리
                    b_inbody.putString("runDis", data[14]);        // 뛴 거리
                    // The step text comes from the app-wide user info, while the progress bar uses
                    // field 0 of the record, truncated from a float.
                    txt_walking.setText(vo.getSteps() + " " + getString(R.string.steps_unit));
                    if(UnitEnergy.isKj(getActivity())) {
                        txt_walkcal.setText(UnitEnergy.convertOnlyValueSimple(getActivity(), tempInbodyKcal) + getString(R.string.settingsUnitKj));
                    } else {
                        txt_walkcal.setText(tempInbodyKcal + getString(R.string.settingsUnitKcal));
                    }

                    double slider = Double.parseDouble(data[7]);
                    // The step count is also saved for the home screen.
                    OfflineHomePrefer.setHomeWalkCount(getActivity(), data[0]);
                    SetProgressBarWalk((int) Float.parseFloat(data[0]));
                }
            }
            calcTotalEnergyInView();
        } else {
            ((SportsMainActivity) getActivity()).goMain("", "", "", CommonFc.endDateDot(), "");
        }

    }

    // 목표 설정값을 가져옴
    private void callmySetting() {
        CommonFc.loadingDialogOpen(getActivity());

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("uid", m_strUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestCount++;
        InbodyMainUrl.Act_GetGoal(mContext, new Handler() {
            public void handleMessage(Message msg) {
                requestCount--;
                if (requestCount < 1) {
                    CommonFc.loadingDialogClose();//다이얼로그 닫기
                    requestCount = 0;
                }
                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {
                    StringBuilder response = (StringBuilder) mData.getData();
                    OnScreenLog.log((Activity) mContext, "goal responese = "+response.toString());
                    JSONObject dayItem;
                    try {
                        dayItem = new JSONObject(response.toString());
                        callmySettingSuccess(dayItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callMySettingFail();
                }
            }
        }, obj);
    }

    /**
     * The goal reply is cached on every success, whatever day is selected.
     */
    private void callmySettingSuccess(JSONObject dayItem) {
        if (null != dayItem) {
            setCallMySettingToScreen(dayItem);
            OfflineSportsPrefer.setCallMySettingContent(mContext, dayItem.toString());
        } else callMySettingFail();
    }

    private void callMySettingFail() {
        Toast.makeText(mContext, R.string.common_network_wrong, Toast.LENGTH_LONG).show();

        try {
            JSONObject backup = new JSONObject(OfflineSportsPrefer.getCallMySettingContent(getActivity()));
            setCallMySettingToScreen(backup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a target of 0 first, then replaces it with the Walk goal when Result is "1", so a
     * failed or empty reply leaves 0 rather than the old goal.
     */
    private void setCallMySettingToScreen(JSONObject dayItem) {

        if (null == getActivity()) return;

        try {
            final String result = dayItem.get("Result").toString();
            final String msg = dayItem.get("Msg").toString();

            txt_targeting.setText(getString(R.string.sports_main_target_step) + " 0 " + getString(R.string.exerciseGoalUnit));

            if (null == result) return;

            if ("1".equals(result)) txt_targeting.setText(getString(R.string.sports_main_target_step) + " " + dayItem.getString("Walk") + " " + getString(R.string.exerciseGoalUnit));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the chart fetch, then requests login info with the phone number without dashes and the
     * raw timezone offset in whole hours; the reply updates the step text and bars.
     */
    public void callChartData(int code) {
        callChartData();

        JSONObject obj = new JSONObject();

        TimeZone timezone = (new GregorianCalendar()).getTimeZone();

        //offset 단위는 밀리 세컨드 입니다.
        int timezoneGapMilSecond = timezone.getRawOffset();

        //GMT와의 시간 차이를 시간(hour) 단위로 환산합니다.
        long timezoneGapHour = TimeUnit.HOURS.convert(timezoneGapMilSecond, TimeUnit.MILLISECONDS);

        try {
            // 휴대폰 번호의 '-' 제거
            obj.putOpt("TelHp", BodykeyChallengeApp.MainData.getUserInfo().getTelHp().replace("-", ""));
            obj.putOpt("TimeZone", String.valueOf(timezoneGapHour));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestCount++;
        InbodyMainUrl.GetLoginInfo(mContext, new Handler() {
            public void handleMessage(Message msg) {
                requestCount--;
                if (requestCount < 1) {
                    CommonFc.loadingDialogClose();//다이얼로그 닫기
                    requestCount = 0;
                }
                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {
                    GetLoginInfoSuccess(mData);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, obj);
    }

    /**
     * Fetches the step chart for the current mode. Day mode with today selected can use the cached
     * chart instead. Before that, if a completed-connection marker is stored, the connection
     * bookkeeping is updated once and the marker cleared.
     */
    public void callChartData() {
        String lastConnectTime = NemoPreferManager.getInLabCompleteConnection(mContext);
        if (null != lastConnectTime && !lastConnectTime.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Date date = calendar.getTime();
            String sToDate = CommonFc.ConvertStringFromDateTime(date);
            NemoPreferManager.setInLabLastConnectionDateTime(mContext, sToDate);
            // The reminder time is set three days after the current time.
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            Date remindDate = calendar.getTime();
            String sRemindDate = CommonFc.ConvertStringFromDateTime(remindDate);
            NemoPreferManager.setInLabRemindDateTime(mContext, sRemindDate);
            String connCount = NemoPreferManager.getInLabCompleteConnectionCount(mContext);
            if (null != connCount && !connCount.isEmpty()) {
                try {
                    // A count of "SET" is left unchanged; a numeric count is increased by one, and
                    // an empty count starts at 1.
                    if (!"SET".equals(connCount)) {
                        int counter = Integer.parseInt(connCount) + 1;
                        String sCounter = String.valueOf(counter);
                        NemoPreferManager.setInLabCompleteConnectionCount(mContext, sCounter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String sCounter = String.valueOf(1);
                NemoPreferManager.setInLabCompleteConnectionCount(mContext, sCounter);
            }

            NemoPreferManager.setInLabCompleteConnection(mContext, "");
        }

        // The request date is taken here, before the week and month clamping below, so a request
        // sends the date as it was and the clamped calendar only affects later arrow moves and
        // todayChk.
        int y = Year, m = Month, d = Day;
        Calendar calendar;
        switch (nScreenState) {
            case SCREEN_DAY:
                break;
            case SCREEN_WEEK:
                y = calWeek.get(Calendar.YEAR);
                m = calWeek.get(Calendar.MONTH) + 1;
                d = calWeek.get(Calendar.DAY_OF_MONTH);
                break;
            case SCREEN_MONTH:
                y = calMonth.get(Calendar.YEAR);
                m = calMonth.get(Calendar.MONTH) + 1;
                d = calMonth.get(Calendar.DAY_OF_MONTH);
                break;
        }

        final String year = String.valueOf(y);
        final String month = String.format("%02d", m);
        final String day = String.format("%02d", d);
        final String selected = year + month + day;
        final String today = Util.getTodayYYYY() + Util.getTodayMM() + Util.getTodayDD();

        // 주간: 이번 주 이전이면 해당 주의 마지막 날로 이동
        if (nScreenState == SCREEN_WEEK) {
            calendar = Calendar.getInstance();
            calendar.setTime(calToday.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, (calToday.get(Calendar.DAY_OF_WEEK) - 1) * -1);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            if (calWeek.before(calendar)) {
                calWeek.add(Calendar.DAY_OF_MONTH, 7 - calWeek.get(Calendar.DAY_OF_WEEK));
            } else {
                calWeek.setTime(calToday.getTime());
            }
        }

        // 월간: 이번 달 이전이면 해당 달의 마지막 날로 이동
        else if (nScreenState == SCREEN_MONTH) {
            // Finds midnight of the 1st of the current month. An earlier month has calMonth set to
            // its last day; the current month sets calMonth to calToday.
            calendar = Calendar.getInstance();
            calendar.setTime(calToday.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, (calToday.get(Calendar.DAY_OF_MONTH) - 1) * -1);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
            if (calMonth.before(calendar)) {
                calMonth.set(calMonth.get(Calendar.YEAR), calMonth.get(Calendar.MONTH), calMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                calMonth.setTime(calToday.getTime());
            }
        }

        final String contents = OfflineSportsPrefer.getChartDataContent(mContext);
        // The cache is used only in day mode, with today selected, the stale flag clear and more
        // than 10 characters cached; any other case asks the server.
        if (SCREEN_DAY != nScreenState || !selected.equals(today) || OfflineSportsPrefer.isChartDataContentUpdate(getActivity()) || null == contents || "".equals(contents) || 10 >= contents.length() ) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("uid", m_strUid);
                obj.putOpt("year", year);
                obj.putOpt("month", month);
                obj.putOpt("day", day);
                obj.putOpt("SN", DataCenter.getInstance().getSportsSN());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Week and month replies come from their own report endpoints; the default branch
            // fetches the day report. All three share requestCount with the other requests.
            switch (nScreenState) {
                case SCREEN_WEEK:
                    requestCount++;
                    InbodyMainUrl.Act_GetReportWeek(mContext, new Handler() {
                        public void handleMessage(Message msg) {
                            requestCount--;
                            if (requestCount < 1) {
                                CommonFc.loadingDialogClose();//다이얼로그 닫기
                                requestCount = 0;
                            }

                            InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                            if (mData.isSuccess()) {
                                StringBuilder weekStr = (StringBuilder) mData.getData();
                                OnScreenLog.log((Activity) mContext, "week = "+weekStr.toString());
                                JSONArray weekItem;
                                try {
                                    weekItem = new JSONArray(weekStr.toString());
                                    callChartDataSuccess(weekItem, selected, today);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                setChartDataFail();
                            }
                        }
                    }, obj);
                    break;
                case SCREEN_MONTH:
                    requestCount++;
                    InbodyMainUrl.Act_GetReportMonth(mContext, new Handler() {
                        public void handleMessage(Message msg) {
                            requestCount--;
                            if (requestCount < 1) {
                                CommonFc.loadingDialogClose();//다이얼로그 닫기
                                requestCount = 0;
                            }

                            InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                            if (mData.isSuccess()) {
                                StringBuilder monthStr = (StringBuilder) mData.getData();
                                OnScreenLog.log((Activity) mContext, "month = "+monthStr.toString());
                                JSONArray monthItem;
                                try {
                                    monthItem = new JSONArray(monthStr.toString());
                                    callChartDataSuccess(monthItem, selected, today);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                setChartDataFail();
                            }
                        }
                    }, obj);
                    break;
                default:
                    requestCount++;
                    InbodyMainUrl.Act_GetReportDay(mContext, new Handler() {
                        public void handleMessage(Message msg) {

                            requestCount--;
                            if (requestCount < 1) {
                                CommonFc.loadingDialogClose();//다이얼로그 닫기
                                requestCount = 0;
                            }

                            InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                            if (mData.isSuccess()) {
                                StringBuilder dayStr = (StringBuilder) mData.getData();
                                JSONArray dayItem;
                                try {
                                    dayItem = new JSONArray(dayStr.toString());
                                    OnScreenLog.log((Activity) mContext, "day = "+dayItem.toString());
                                    callChartDataSuccess(dayItem, selected, today);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                setChartDataFail();
                            }

                        }
                    }, obj);
                    break;
            }
        } else {
            // Cached chart data is drawn with isDayItem true, so slots whose Day differs from
            // nCalDay get marked.
            JSONArray dayItem;
            try {
                dayItem = new JSONArray(contents);
                setChartDataToScreen(dayItem, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws server data with isDayItem false, so no slots are marked. Only a day-mode reply for
     * today is cached; that also flags the home dashboard and clears the chart stale flag.
     */
    public void callChartDataSuccess(JSONArray dayItem, String selected, String today) {
        if (null != dayItem) {
            setChartDataToScreen(dayItem, false);
            if (SCREEN_DAY == nScreenState && selected.equals(today)) {
                //로우 데이터를 저장
                OfflineSportsPrefer.setChartDataContent(mContext, dayItem.toString());

                OfflineHomePrefer.setHomeDashboardUpdate_true(mContext);
                BodykeyChallengeApp.MainData.setNeedChange(true);


                OfflineSportsPrefer.setChartDataContentUpdate_false(mContext);
            }
        } else setChartDataFail();
    }

    /**
     * Falls back to the cached day chart, which is today's, only in day mode with today selected.
     * Otherwise, or if there is no cache, the JSONException is caught and the screen keeps its old
     * chart.
     */
    private void setChartDataFail() {
        Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        JSONArray backup;
        try {
            boolean today = SCREEN_DAY == nScreenState && String.format("%4d-%02d-%02d", Year, Month, Day).equals(CommonFc.endDate());
            // Outside today's day view the empty string makes JSONArray throw, which lands in the
            // catch that turns the arrows back on.
            backup = new JSONArray(today ? OfflineSportsPrefer.getChartDataContent(getActivity()) : "");
            setChartDataToScreen(backup, true);
        } catch (JSONException e) {
            e.printStackTrace();
            btn_prev.setClickable(true);
            btn_next.setClickable(true);
            todayChk();
        }
    }

    /**
     * Builds a ClsDateGraph from the array and replaces the previous graph in the given container.
     * The width is used as pixels though it is stored in a dp-named variable, and the height is
     * 247 dp turned into pixels. Each slot holds Walk plus Run; a field that throws leaves that
     * slot with what was read before the error.
     */
    public void clsDateGraphInit(Context context, int view_width, int resid, JSONArray dayItem, boolean isDayItem) {
        float view_width_dp = view_width;
        float view_height = Util.getPixelFromDp(mContext, 247);

        numerical = new int[49];
        check = new int[49];

        for (int i = 0; i < dayItem.length(); i++) {
            int walk = 0;
            int run = 0;
            try {
                walk = Util.strToInt(dayItem.getJSONObject(i).getString("Walk"));
                run = Util.strToInt(dayItem.getJSONObject(i).getString("Run"));
                int day = Util.strToInt(dayItem.getJSONObject(i).getString("Day"));
                if (isDayItem && nCalDay != day) check[i] = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            numerical[i] = walk + run;
        }

        ll_steps_day = (LinearLayout) view.findViewById(resid);
        ll_steps_day.removeAllViews();
        ClsDateGraph dateGraph = new ClsDateGraph(context, view_width_dp, view_height, numerical, check);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)view_width_dp, (int)view_height);
        ll_steps_day.addView(dateGraph, params);
    }

    /**
     * Adds all slots, starting from step[0], so the array needs at least one element.
     */
    private int getStepsSUM(int[] step){
        int result = step[0];
        for(int i = 1 ; i<step.length; i++)
            result = result + step[i];
        return result;
    }

    /**
     * Draws the graph first, then derives the last-sync label from the first item's ModifyDate,
     * which is in minutes. An empty array makes getJSONObject(0) throw. The exception is caught,
     * and the arrows are already re-enabled before that point.
     */
    private void setChartDataToScreen(JSONArray dayItem, boolean isDayItem) {

        // The graph is drawn before anything else, so a later JSON error still leaves it on
        // screen.
        clsDateGraphInit(mContext, deviceWidth, R.id.ll_ExerciseDayGraph, dayItem, isDayItem);

        // Arrows are turned back on here after a chart reply; todayChk then disables next again
        // when the shown date or period is the current one.
        btn_prev.setClickable(true);
        btn_next.setClickable(true);
        btn_prev.setAlpha(1.0F);
        btn_next.setAlpha(1.0F);

        todayChk();

        try {
            String lastSyncMin = "";

            // 마지막 동기화
            dayItem.length();

            if (dayItem.getJSONObject(0).getString("Time") != "null" && dayItem.getJSONObject(0).getString("Minute") != "null") {
                if (dayItem.getJSONObject(0).getString("ModifyDate") != null && !"-1".equals(dayItem.getJSONObject(0).getString("ModifyDate"))) {
                    lastSyncMin = dayItem.getJSONObject(0).getString("ModifyDate");
                }
            } else {
                lastSyncMin = "-1";
            }

            // ModifyDate counts minutes since the last sync. Values above 1440 show days, with
            // integer division before the floor, so 3000 shows 2 days. Values from 60 through 1440
            // show hours, so 1440 shows 24 hours and 90 shows 1 hour. Values below 60 show
            // minutes, and negative values show the no-update text.
            if (!"".equals(lastSyncMin)) {
                try {
                    if (Integer.valueOf(lastSyncMin) < 0) txt_lastUpdateDay.setText(getString(R.string.sports_lastupdate_none));
                    else if (Integer.valueOf(lastSyncMin) > (60 * 24)) txt_lastUpdateDay.setText(getString(R.string.sports_lastupdate) + " " + CommonFc.dfd.format(Math.floor(Integer.valueOf(lastSyncMin) / (60 * 24))) + getString(R.string.sports_lastupdate_beforeday));
                    else if (Integer.valueOf(lastSyncMin) >= 60) txt_lastUpdateDay.setText(getString(R.string.sports_lastupdate) + " " + CommonFc.dfd.format(Math.floor(Integer.valueOf(lastSyncMin) / 60)) + getString(R.string.sports_lastupdate_beforehour));
                    else txt_lastUpdateDay.setText(getString(R.string.sports_lastupdate) + " " + lastSyncMin + getString(R.string.sports_lastupdate_beforemin));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else txt_lastUpdateDay.setText(getString(R.string.sports_lastupdate_none));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty message hides the sync line; any other message makes it visible and shows the text.
     */
    public void updateSyncMsg(String msg) {
        if ("".equals(msg)) {
            txt_deviceSync.setVisibility(View.GONE);
        } else {
            if (txt_deviceSync.getVisibility() != View.VISIBLE) {
                txt_deviceSync.setVisibility(View.VISIBLE);
            }
            txt_deviceSync.setText(msg);

        }
    }

    /**
     * Counts failed connections in a stored string. On the first failure, or an empty store, 1 is
     * written and a simple notice shown. A stored "1" becomes 2 with a notice, and a stored "2"
     * becomes 3, which resets the store to "0" and opens the two-step dialog. An unparsable store
     * keeps count at 1.
     */
    public void inbodyConnectFail() {
        String failCount = NemoPreferManager.getInLabConnectFailedCount(this.mContext);
        int count = 1;

        if (null != failCount && !failCount.isEmpty()) {
            try {
                count = Integer.parseInt(failCount);
                count++;
                failCount = String.valueOf(count);
                NemoPreferManager.setInLabConnectFailedCount(this.mContext, failCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            failCount = String.valueOf(1);
            NemoPreferManager.setInLabConnectFailedCount(this.mContext, failCount);
        }

        if (count > 2) {
            NemoPreferManager.setInLabConnectFailedCount(this.mContext, "0");
            alertConnectFailStep1();
        } else {
            CommonFc.noticeAlert(mContext, mContext.getString(R.string.connect_failinlab));
        }
    }

    /**
     * Yes leads to the settings prompt in alertConnectFailStep2_1, no leads to the retry prompt in
     * alertConnectFailStep2_2; the dialog cannot be cancelled by tapping outside.
     */
    private void alertConnectFailStep1() {
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(getString(R.string.inLabConnectFailedAlertTitle))
                .setMessage(getString(R.string.inLabConnectFailedAlertMessage))
                .setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertConnectFailStep2_1();
                    }
                })
                .setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertConnectFailStep2_2();
                    }
                })
                .create();
        alert.show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Confirm sends the user to the equipment settings through the host activity; cancel shows a
     * notice.
     */
    protected void alertConnectFailStep2_1() {
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(getString(R.string.inLabConnectFailedAlert2_1))
                .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SportsMainActivity) getActivity()).goSettingsEquip();
                    }
                })
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonFc.noticeAlert(mContext, mContext.getString(R.string.inLabConnectFailedAlertCancel));
                    }
                })
                .show();
        CommonFc.SetAlert(alert);
    }

    /**
     * Confirm runs connectInLab again, repeating the device check and the lab prompt count; cancel
     * shows a notice.
     */
    protected void alertConnectFailStep2_2() {
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(getString(R.string.inLabConnectFailedAlert2_2))
                .setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectInLab();
                    }
                })
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonFc.noticeAlert(mContext, mContext.getString(R.string.inLabConnectFailedAlertCancel));
                    }
                })
                .show();
        CommonFc.SetAlert(alert);
    }

    /**
     * 화면에 표시되고 있는 모든 운동 정보(리스트)의 칼로리 소모량 총합을 알아냄.
     * @return 리스트에서의 운동 소모 칼로리 총합
     */
    private int getSumOfExesEnergy() {
        int sum = 0;
        if (lay_exclist == null)
            return sum;
        // Reads the numeric part of each row's view tagged "energy" and truncates it, so the sum
        // is in whatever unit the rows show; rows without that tag add nothing.
        final int N = lay_exclist.getChildCount();
        for (int i = 0; i < N; i++) {
            View eachExeInfoView = lay_exclist.getChildAt(i);
            TextView txtKcal = (TextView) eachExeInfoView.findViewWithTag("energy");
            if (txtKcal != null) {
                sum += (int) Float.parseFloat(UnitEnergy.getNumber(txtKcal));
            }
        }
        return sum;
    }

    /**
     * 운동 목록의 소모 에너지, 화면에 표시된 기초대사량과 걸음 에너지를 더해
     * 전체 활동 에너지 값을 갱신한다.
     */
    private void calcTotalEnergyInView() {

        // Each part is parsed from its own label in its own try, so a label that fails to parse
        // counts as 0 without blocking the others.
        int sumOfExesEnergy = 0;
        try {
            sumOfExesEnergy = getSumOfExesEnergy();
        } catch(Exception e) {e.printStackTrace();}

        int basekcal = 0;
        try {basekcal = (int)Float.parseFloat(UnitEnergy.getNumber(txt_basekcal));
        } catch(Exception e) {e.printStackTrace();}

        int walkCal = 0;
        try{walkCal = (int)Float.parseFloat(UnitEnergy.getNumber(txt_walkcal));
        } catch(Exception e) {e.printStackTrace();}

        int eztrainningCal =0;
        try {
            eztrainningCal = (int)Float.parseFloat(UnitEnergy.getNumber(tv_training_cal));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int total;
        // Only the watch type adds the training energy, so for other types a value shown in the
        // hidden training group does not count.
        if("InBodyWatch".equals(NemoPreferManager.getInBodyType(getContext())))
            total = sumOfExesEnergy + basekcal + walkCal+eztrainningCal;  //워치인 경우 이지트레이닝 에너지 포함
        else
            total = sumOfExesEnergy + basekcal + walkCal;

        // The unit suffix comes from UnitEnergy.getUnit, to match the units the labels were
        // converted to.
        txt_totalkcal.setText(total + UnitEnergy.getUnit(getActivity()));
    }

    /**
     * Reads the Data field of the login reply as a JSON string and maps it to ChallengeVO with
     * Gson. The step text is set from the user info, and the bars move only when the steps parse
     * as an int. Any failure is caught and logged.
     */
    private void GetLoginInfoSuccess(InbodyResponseCode mData){
        StringBuilder loginStr = (StringBuilder) mData.getData();
        JSONObject json = null;
        String result = "";
        try {
            json = new JSONObject(loginStr.toString());
            result = json.getString(RESPONSE_JSON_RESULT_DATA);
            Gson gson = new Gson();
            ChallengeVO vo = gson.fromJson(result, ChallengeVO.class);
            txt_walking.setText(vo.getUserInfo().getSteps() + " " + getString(R.string.steps_unit));
            try {
                int mnStep = Integer.parseInt(vo.getUserInfo().getSteps());
                SetProgressBarWalk(mnStep);
            } catch(Exception e) { e.printStackTrace(); }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
