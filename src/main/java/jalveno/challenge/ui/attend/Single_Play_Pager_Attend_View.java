/*
 * Shows one day's check-in status in a challenge: whether the day counts as attended, plus
 * breakfast, lunch, dinner, steps and training records, with arrows to move between days. The host
 * must set mChallengeInfo, mSelectedUID and mBaseActivity before the view is created. initLayout
 * binds widgets and listeners, then initialize fixes the date bounds and draws the header.
 * onResume and each arrow click fetch the shown day through requestGetAttendanceInfo_CN, and
 * setAttendance paints the result. Taps on a row open entry screens through local broadcasts, but
 * only for the signed-in user's own challenge while it is not complete.
 */
package jalveno.challenge.ui.attend;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.challenge_share.ChallengeShareActivity;
import jalveno.challenge.ui.rank.ChallengeTeamRanking;
import jalveno.base.network.ServerAddress;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 출석체크 View
 */
@SuppressLint("ValidFragment")
public class Single_Play_Pager_Attend_View extends BaseFragment {
    private View view;
    private ImageButton btn_prev, btn_next;
    private TextView txt_year, txt_week, txt_date, txt_day, tvAttendStatus, tvAttendHistory;
    public BaseActivity mBaseActivity;

    /**
     * Challenge whose dates, type, ID and team drive this page; initialize dereferences it, so it
     * must be assigned before onCreateView.
     */
    public ChallengeInfoVO mChallengeInfo;
    /**
     * UID whose records are fetched; the entry rows only react when it equals the signed-in user's
     * UID.
     */
    public String mSelectedUID = "";
    private LinearLayout layoutAttend, layoutBreakfast, layoutLunch, layoutDinner, layoutSteps, layoutEZTraining;
    private TextView tvAttendBreakfast, tvAttendLunch, tvAttendDinner, tvAttendSteps, tvAttendEZTraining;
    private TextView tvRecordBreakfast, tvRecordLunch, tvRecordDinner, tvRecordSteps, tvRecordEZTraining;
    private Button btnAttendRank;
    private LinearLayout layoutExercise;
    /**
     * Each bound is normalized in initialize so that before/after comparisons in setMonthDayWeek
     * work on whole days.
     */
    private Calendar calToday = Calendar.getInstance(); // 오늘 날짜
    private Calendar calStart = Calendar.getInstance(); // 시작 날짜
    private Calendar calEnd = Calendar.getInstance(); // 종료 날짜
    private Calendar calCurrent = Calendar.getInstance(); // 표시 중인 날짜

    /**
     * Snapshot of calCurrent's date parts, refreshed by setMonthDayWeek; Month is 1-based because
     * Calendar.MONTH counts from 0.
     */
    private int Year = calCurrent.get(Calendar.YEAR);
    private int Month = calCurrent.get(Calendar.MONTH) + 1;
    private int Day = calCurrent.get(Calendar.DATE);

    private boolean mIsCityChallenge = false;
    private static final String FOOD_TIP_URL = "FOOD_TIP_URL";
    private static final String FOOD_TIP_WEEK = "FOOD_TIP_WEEK";
    /**
     * Number of meals recorded at the previous load; checkFoodTip compares against it to spot the
     * step from two meals to three.
     */
    private int mFoodInputCount = 0;
    /**
     * Filled by the editable check's response; an empty value means no food tip is sent.
     */
    private String mFoodTipUrl;
    private String mWeek;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.challenge_single_playing_pager_attend, container, false);
        // initLayout must run first, because initialize calls setMonthDayWeek and hides
        // layoutExercise, both of which need the bound widgets.
        initLayout();
        initialize();
        return view;
    }

    /**
     * 객체 초기화
     */
    private void initialize() {
        // Challenge start and end dates arrive as dashed year-month-day strings; a parse failure
        // leaves that bound at the current time.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Today's midnight; setMonthDayWeek enables the next arrow only while the shown day is
        // before this value.
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);

        try {
            calCurrent.set(Calendar.HOUR_OF_DAY, 0);
            calCurrent.set(Calendar.MINUTE, 0);
            calCurrent.set(Calendar.SECOND, 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // The start bound is set to the last second of the start day. At midnight of the start
            // day calStart is still after calCurrent, so the previous arrow is disabled; one day
            // later midnight is past calStart and it is enabled.
            calStart.setTime(dateFormat.parse(mChallengeInfo.getStartDate()));
            calStart.set(Calendar.HOUR_OF_DAY, 23);
            calStart.set(Calendar.MINUTE, 59);
            calStart.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The end bound is midnight of the end day, so stepping forward stops once calCurrent
            // reaches the end date.
            calEnd.setTime(dateFormat.parse(mChallengeInfo.getEndDate()));
            calEnd.set(Calendar.HOUR_OF_DAY, 0);
            calEnd.set(Calendar.MINUTE, 0);
            calEnd.set(Calendar.SECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // After the challenge has ended the page opens on its end date instead of today.
        if (calEnd.before(calCurrent)){
            calCurrent.setTime(calEnd.getTime());
        }

        setMonthDayWeek();

        // City challenges hide the exercise section and use their own tracking labels throughout.
        mIsCityChallenge = "CITY".equals(mChallengeInfo.getChallengeType());
        if (mIsCityChallenge){
            layoutExercise.setVisibility(View.GONE);
        }
    }

    /**
     * 위젯 초기화 및 이벤트 설정
     */
    private void initLayout() {
        // 왼쪽 화살표 클릭시
        btn_prev = view.findViewById(R.id.btn_prev);
        // Each arrow moves one day, logs a page view for the new date, redraws the header and
        // button states, then fetches that day's records.
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                // 날짜 설정
                calCurrent.add(Calendar.DATE, -1);
                if (mIsCityChallenge) {
                    AppTracking.track(mActivity, "打卡（城市）", "页面浏览", "城市挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                } else {
                    AppTracking.track(mActivity, "打卡", "页面浏览", "挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                }
                setMonthDayWeek();
                requestGetAttendanceInfo_CN();
            }
        });

        // 오른쪽 화살표 클릭시
        btn_next = view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                // 날짜 설정
                calCurrent.add(Calendar.DATE, 1);
                if (mIsCityChallenge) {
                    AppTracking.track(mActivity, "打卡（城市）", "页面浏览", "城市挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                } else {
                    AppTracking.track(mActivity, "打卡", "页面浏览", "挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
                }
                setMonthDayWeek();
                requestGetAttendanceInfo_CN();
            }
        });

        txt_year = view.findViewById(R.id.txt_year);
        txt_week = view.findViewById(R.id.txt_week);
        txt_date = view.findViewById(R.id.txt_date);
        txt_day = view.findViewById(R.id.txt_day);

        tvAttendStatus = view.findViewById(R.id.tvAttendStatus);
        tvAttendHistory = view.findViewById(R.id.tvAttendHistory);
        // Opens the full history for the same challenge and member shown here.
        tvAttendHistory.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, AttendHistory.class);
            intent.putExtra("CHALLENGE_ID", mChallengeInfo.getChallengeID());
            intent.putExtra("CHALLENGE_TYPE", mChallengeInfo.getChallengeType());
            intent.putExtra("SELECTED_UID", mSelectedUID);
            mActivity.startActivity(intent);
        });

        layoutAttend = view.findViewById(R.id.layoutAttend);

        layoutBreakfast = view.findViewById(R.id.layoutBreakfast);
        // Meal rows pass a one-letter code for the meal; goAttendFood checks with the server
        // before any entry screen opens.
        layoutBreakfast.setOnClickListener(view -> goAttendFood("B"));
        layoutLunch = view.findViewById(R.id.layoutLunch);
        layoutLunch.setOnClickListener(view -> goAttendFood("L"));
        layoutDinner = view.findViewById(R.id.layoutDinner);
        layoutDinner.setOnClickListener(view -> goAttendFood("D"));

        layoutSteps = view.findViewById(R.id.layoutSteps);
        layoutSteps.setOnClickListener(view -> getAttendSteps());
        layoutEZTraining = view.findViewById(R.id.layoutEZTraining);
        layoutEZTraining.setOnClickListener(view -> getEZTraining());

        tvAttendBreakfast = view.findViewById(R.id.tvAttendBreakfast);
        tvAttendLunch = view.findViewById(R.id.tvAttendLunch);
        tvAttendDinner = view.findViewById(R.id.tvAttendDinner);
        tvAttendSteps = view.findViewById(R.id.tvAttendSteps);
        tvAttendEZTraining = view.findViewById(R.id.tvAttendEZTraining);

        tvRecordBreakfast = view.findViewById(R.id.tvRecordBreakfast);
        tvRecordLunch = view.findViewById(R.id.tvRecordLunch);
        tvRecordDinner = view.findViewById(R.id.tvRecordDinner);
        tvRecordSteps = view.findViewById(R.id.tvRecordSteps);
        tvRecordEZTraining = view.findViewById(R.id.tvRecordEZTraining);

        btnAttendRank = view.findViewById(R.id.btnAttendRank);
        // The ranking screen is opened in attendance mode; it does nothing while no challenge is
        // set.
        btnAttendRank.setOnClickListener(view -> {
            if (mChallengeInfo == null){
                return;
            }

            Intent intent = new Intent(mActivity, ChallengeTeamRanking.class);
            intent.putExtra("ChallengeID", mChallengeInfo.getChallengeID());
            intent.putExtra("ChallengeType", "Attendance");
            intent.putExtra("IS_CITY", mIsCityChallenge);
            mActivity.startActivity(intent);
        });

        layoutExercise = view.findViewById(R.id.layoutExercise);

        ImageView imgChallengeShare = view.findViewById(R.id.imgChallengeShare);
        imgChallengeShare.setOnClickListener(view -> goChallengeShare());
    }

    /**
     * 分享页面
     */
    private void goChallengeShare() {
        if (mIsCityChallenge) {
            AppTracking.engage(mContext, "城市挑战赛分享打卡页面", "点击事件", "", "点击",
                    "城市挑战赛分享", "打卡（城市）");
        } else {
            AppTracking.engage(mContext, "挑战赛分享打卡页面", "点击事件", "", "点击", "挑战赛分享",
                    "打卡");
        }
        Intent mIntent = new Intent(mContext, ChallengeShareActivity.class);
        // REORDER_TO_FRONT brings an existing share screen forward rather than stacking a new
        // copy.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.putExtra("TEAM_ID", mChallengeInfo.getTeamID());
        mContext.startActivity(mIntent);
    }


    /**
     * 运动页面
     */
    @SuppressLint("SimpleDateFormat")
    private void getEZTraining() {
        // Entry is allowed only for the signed-in user's own page and only while the join state is
        // not COMPLETE; otherwise the tap is ignored.
        if (!BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mSelectedUID)
                || mChallengeInfo.getJoinState().equals("COMPLETE")){
            return;
        }

        // Sends the shown date as separate parts; the month gets +1 because Calendar.MONTH is
        // 0-based.
        Intent intent = new Intent("mBroadcastAttendEZTraining");
        intent.putExtra("ATTEND_YEAR", calCurrent.get(Calendar.YEAR));
        intent.putExtra("ATTEND_MONTH", calCurrent.get(Calendar.MONTH) + 1);
        intent.putExtra("ATTEND_DAY", calCurrent.get(Calendar.DATE));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * 运动页面
     */
    private void getAttendSteps(){
        if (!BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mSelectedUID)
                || mChallengeInfo.getJoinState().equals("COMPLETE")){
            return;
        }

        // Same owner and state guard as the other rows, but this broadcast carries no date.
        Intent intent = new Intent("mBroadcastAttendStep");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * 打卡页面
     */
    @SuppressLint("SimpleDateFormat")
    private void goAttendFood(String time){
        if (!BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mSelectedUID)
                || mChallengeInfo.getJoinState().equals("COMPLETE")){
            return;
        }

        requestCheckAttendanceEditable(time);
    }

    /**
     * 打卡页面 编辑按钮
     */
    @SuppressLint("HandlerLeak")
    public void requestCheckAttendanceEditable(final String time){
        // The loading dialog opened here is closed on a failed response, or in the finally block
        // once a successful response is parsed.
        CommonFc.loadingDialogOpen(mActivity);//Loading Dialog Open

        ClsMainUrl.checkAttendanceEditable(getContext(), new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                InbodyResponseCode mInbodyResponseCode = (InbodyResponseCode) msg.obj;
                if (mInbodyResponseCode.isSuccess()) {
                    // Success
                    requestSuccess(mInbodyResponseCode);
                    return;
                }
                else {
                    // Fail
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    CommonFc.loadingDialogClose();
                }
            }

            // 요청 성공 처리
            private void requestSuccess(InbodyResponseCode p_mResInfo){
                // 식사입력 가능 여부 체크
                StringBuilder JsonData = (StringBuilder) p_mResInfo.getData(); // JSON string

                try {
                    // Init Object
                    JSONObject json = new JSONObject(JsonData.toString());

                    // The outer envelope carries a success flag, a nested JSON string in Data and
                    // an error message; only the exact string "true" counts as success.
                    String strIsSuccess = json.getString("IsSuccess");
                    String strData = json.getString("Data");
                    String strError = json.getString("ErrorMsg");
                    if("true".equals(strIsSuccess)) {
                        // If Data cannot be parsed, IsEditable keeps its default of true and the
                        // entry screen still opens.
                        boolean IsEditable = true;
                        JSONObject jsonData = null;
                        try {
                            jsonData = new JSONObject(strData);
                            IsEditable = jsonData.getBoolean("IsEditable");
                            // The week value is kept for the food tip broadcast sent later by
                            // goFoodTip.
                            mWeek = jsonData.getString("Week");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (IsEditable) {
                            Intent intent = new Intent("mBroadcastAttendFood");
                            intent.putExtra("FOOD_TIME", time);
                            // The entry screen receives the date with dots as separators, unlike
                            // the dashed format sent in this request.
                            intent.putExtra("ATTEND_DATE", new SimpleDateFormat("yyyy.MM.dd").format(calCurrent.getTime()));
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        } else {
                            openAlertPopup(getString(R.string.bodykey_challenge_61)
                                    , getString(R.string.bodykey_challenge_62)
                                    , null, null, "", "", false);
                        }

                        try {
                            // Stores or clears the tip path on each check, so the tip shown later
                            // follows the most recent editable response.
                            boolean showFoodTip = jsonData.getBoolean("ShowFoodTip");
                            if (showFoodTip){
                                mFoodTipUrl = jsonData.getString("WebViewURL");
                            } else {
                                mFoodTipUrl = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonErrorCode.errorPopup(mActivity, strError);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    CommonFc.loadingDialogClose();
                }
            }
        }, new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches on every resume so that records entered on other screens appear when the user
        // returns.
        requestGetAttendanceInfo_CN();
    }

    @SuppressLint("HandlerLeak")
    public void requestGetAttendanceInfo_CN()
    {
        CommonFc.loadingDialogOpen(mActivity);//Loading Dialog Open

        ClsMainUrl.getAttendanceInfo_CN(getContext(), new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The dialog is closed before the result is inspected, so it goes away on both
                // success and failure.
                CommonFc.loadingDialogClose();
                InbodyResponseCode mInbodyResponseCode = (InbodyResponseCode) msg.obj;
                if( mInbodyResponseCode.isSuccess() ) {
                    // Success
                    requestSuccess(mInbodyResponseCode);
                    return;
                }
                else {
                    // Fail
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode p_mResInfo){
                //데이터 변환 처리
                StringBuilder JsonData = (StringBuilder) p_mResInfo.getData(); // JSON string

                try {
                    // Init Object
                    JSONObject json = new JSONObject(JsonData.toString());

                    String strIsSuccess = json.getString("IsSuccess");
                    String strData = json.getString("Data");
                    String strError = json.getString("ErrorMsg");
                    if("true".equals(strIsSuccess)) {
                        // Data is a JSON string mapped straight onto AttendanceInfoVO by Gson; any
                        // parse error is only logged and leaves the screen unchanged.
                        AttendanceInfoVO vo = new Gson().fromJson(strData, AttendanceInfoVO.class);
                        setAttendance(vo);
                    } else {
                        CommonErrorCode.errorPopup(mActivity, strError);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, mChallengeInfo.getChallengeID()
          ,new SimpleDateFormat("yyyyMMdd").format(calCurrent.getTime())
          ,mSelectedUID);
    }

    /**
     * Every row follows one pattern: a selected state from its flag, a check drawable at the end
     * side when set, and a record text or a placeholder string when the value is null or empty.
     */
    private void setAttendance(AttendanceInfoVO vo){
        layoutAttend.setSelected(vo.Attendance);
        if (vo.Attendance) {
            tvAttendStatus.setText(R.string.bodykey_challenge_15);
        } else {
            tvAttendStatus.setText(R.string.bodykey_challenge_14);
        }

        layoutBreakfast.setSelected(vo.Food_B);
        if (vo.Food_B){
            tvAttendBreakfast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.attend_food_check,0);
        } else {
            tvAttendBreakfast.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        if (vo.Food_B_Kcal != null && !vo.Food_B_Kcal.isEmpty()) {
            // A calorie value such as 350 is shown as "350 kcal".
            tvRecordBreakfast.setText(vo.Food_B_Kcal + " kcal");
        } else {
            tvRecordBreakfast.setText(getString(R.string.bodykey_challenge_13));
        }

        // Food_N drives the lunch row.
        layoutLunch.setSelected(vo.Food_N);
        if (vo.Food_N){
            tvAttendLunch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.attend_food_check,0);
        } else {
            tvAttendLunch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        if (vo.Food_N_Kcal != null && !vo.Food_N_Kcal.isEmpty()) {
            tvRecordLunch.setText(vo.Food_N_Kcal + " kcal");
        } else {
            tvRecordLunch.setText(getString(R.string.bodykey_challenge_13));
        }

        layoutDinner.setSelected(vo.Food_D);
        if (vo.Food_D) {
            tvAttendDinner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.attend_food_check,0);
        } else {
            tvAttendDinner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        if (vo.Food_D_Kcal != null && !vo.Food_D_Kcal.isEmpty()) {
            tvRecordDinner.setText(vo.Food_D_Kcal + " kcal");
        } else {
            tvRecordDinner.setText(getString(R.string.bodykey_challenge_13));
        }

        layoutSteps.setSelected(vo.Step);
        if (vo.Step) {
            tvAttendSteps.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.attend_food_check,0);
        } else {
            tvAttendSteps.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        if (vo.StepCount != null && !vo.StepCount.isEmpty()){
            // A step count such as 8000 is shown as the number, a space and the localized steps
            // unit.
            tvRecordSteps.setText(vo.StepCount + " " + getString(R.string.steps_unit));
        } else {
            tvRecordSteps.setText(getString(R.string.bodykey_challenge_13));
        }

        layoutEZTraining.setSelected(vo.EzTraining);
        if (vo.EzTraining) {
            tvAttendEZTraining.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.attend_food_check,0);
        } else {
            tvAttendEZTraining.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        if (vo.EzTrainingCount != null && !vo.EzTrainingCount.isEmpty()) {
            tvRecordEZTraining.setText(vo.EzTrainingCount + " " + getString(R.string.text_youngbodykey_easy_training_6));
        } else {
            tvRecordEZTraining.setText(getString(R.string.bodykey_challenge_13));
        }

        // Runs after the rows are painted, so the food tip logic sees the same data the user sees.
        checkFoodTip(vo);
    }

    private void checkFoodTip(AttendanceInfoVO vo) {
        // Counts the recorded meals among breakfast, lunch and dinner, from 0 to 3.
        int foodInputCount = 0;
        if (vo.Food_B) {
            foodInputCount++;
        }
        if (vo.Food_D) {
            foodInputCount++;
        }
        if (vo.Food_N) {
            foodInputCount++;
        }

        // The tip fires only on a move from two meals to three: with breakfast and lunch stored as
        // 2 and then all three recorded, 3 follows 2 and goFoodTip runs. Because the count starts
        // at 0, a first load that already has all three does not fire.
        if (mFoodInputCount == 2 && foodInputCount == 3){
            goFoodTip();
        }
        mFoodInputCount = foodInputCount;
    }

    private void goFoodTip() {
        // 跳转到食物小贴士页面。
        if (!TextUtils.isEmpty(mFoodTipUrl)) {
            Intent intent = new Intent("mBroadcastFoodTip");
            // The stored path is relative and is prefixed with the server base address from
            // ServerAddress.of.
            intent.putExtra(FOOD_TIP_URL, ServerAddress.of("https://appapi.example") + mFoodTipUrl);
            intent.putExtra(FOOD_TIP_WEEK, mWeek);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * 날짜 세팅
     */
    @SuppressLint("SetTextI18n")
    private void setMonthDayWeek()
    {
        // The pattern comes from DateFomat for the current activity and is formatted with
        // Locale.US.
        String sDate = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US).format(calCurrent.getTime());
        Year = calCurrent.get(Calendar.YEAR);
        Month = calCurrent.get(Calendar.MONTH) + 1;
        Day = calCurrent.get(Calendar.DATE);

        txt_date.setText(sDate);
        // The shown day is zero-padded before it is passed on, so month 3 and day 5 become 03 and
        // 05.
        txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(),
                String.format("%4d-%02d-%02d", Year, Month, Day))));

        txt_year.setText(String.format("%4d", Year));
        // The today label is shown only when Util.getDayToday reports true for the shown date, and
        // it reads its text through mBaseActivity.
        if(Util.getDayToday(Year,Month,Day)){
            txt_day.setVisibility(View.VISIBLE);
            txt_day.setText("(" + mBaseActivity.getString(R.string.today) + ")");
        }else{
            txt_day.setVisibility(View.GONE);
        }

        // Earlier days are allowed while the shown day is after the start bound.
        if(calStart.before(calCurrent)){
            btn_prev.setEnabled(true);
        }else{
            btn_prev.setEnabled(false);
        }
        // Later days are allowed only while the shown day is before both today's midnight and the
        // end bound.
        if(calToday.after(calCurrent) && calEnd.after(calCurrent)){
            btn_next.setEnabled(true);
        }else{
            btn_next.setEnabled(false);
        }

    }

    private String SetWeekLocal(String getTodayChk) {
        return CommonFc.SetWeekLocal(mActivity, getTodayChk);
    }

    @Override
    public void reload() {
        if (mIsCityChallenge) {
            AppTracking.track(mActivity, "打卡（城市）", "页面浏览", "城市挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
        } else {
            AppTracking.track(mActivity, "打卡", "页面浏览", "挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(calCurrent.getTime()));
        }
    }
}
