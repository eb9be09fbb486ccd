/*
 * Shows the home dashboard page: today's steps, food energy and sleep against their goals, the
 * body fat percentage on a three-band graph, and the quest list of the first challenge.
 * onCreateView binds the views in define and fills them from the shared user info in
 * BodykeyChallengeApp.MainData through setInit. It then calls requestGetLoginInfo, which fetches
 * fresh user info from the server, clamps height and weight, stores the result back into MainData
 * and calls setInit again. From onResume until onDestroy, a LocalEventBus receiver reruns that
 * fetch whenever a REFRESH_MAIN event arrives. Taps on the summary blocks open the InBody,
 * exercise, food and sleep screens.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.interfaces.ChallengeQuestListVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseSetTitle;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphMainDash;
import jalveno.challenge.ui.graph.GraphMainDashSmall;
import jalveno.exercise.ui.main.SportsMainActivity;
import jalveno.inbody.main.InBodyActivity;
import jalveno.nutrition.main.FoodMainActivity;
import jalveno.sleep.main.SleepActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import events.CommonEvent;
import events.LocalEventBus;
import events.LocalReceiver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/* 메인 1번 페이지 */
@SuppressLint("ValidFragment")
public class MainDashFragment extends Fragment {

    /**
     * Context used for dialogs, toasts and starting activities. It is null after the no-argument
     * constructor until onCreateView falls back to the host activity, and onClickKcal replaces it
     * with getContext().
     */
    private Context mContext;


    private ListView questListView;


    private View view;

    /**
     * Challenges handed in by the pager adapter. Only the entry at index 0 is read here, for its
     * quest list. The field stays null when the fragment is built through the no-argument
     * constructor.
     */
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;


    private GraphMainDash mGraphPulmuoneAddedSugarsDash;
    private TextView tvMyKcal, tvMySleepTimeH, tvMySleepH, tvMySleepTimeM, tvGoalSteps, tvGoalKcal, tvAdvice, tvMyKcalUnit;
    private GraphMainDashSmall graphSteps,graphKcal,graphSleep;
    private TextView tvMySteps;



    /**
     * Created in onCreateView, subscribed in onResume and unsubscribed in onDestroy, so
     * onCreateView must run before onResume uses it.
     */
    private UpdateEventReceiver mUpdateEventReceiver;

    /**
     * Used when the framework recreates the fragment. The context and challenge list then stay
     * null, and onCreateView falls back to the activity for the context only.
     */
    public MainDashFragment() {

    }

    public MainDashFragment(Context context, ArrayList<ChallengeChallengeInfoVO> myChallenge) {
        mContext = context;
        this.myChallenge = myChallenge;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        CommonFc.SetResources(getActivity());
        // Covers an instance built without a context, such as one made through the no-argument
        // constructor.
        if (mContext == null) {
            mContext = getActivity();
        }
        view = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_first, null);
        BaseSetTitle.inFragment(this);
        // define must run right after the inflate, because it looks up every view that setInit and
        // the click handlers use.
        define();

        ListView questList = (ListView) view
                .findViewById(R.id.lv_main_ui_maindash_adapter_quest_list);

        final MainDashQuestListAdapter questAdapter = new MainDashQuestListAdapter(mContext);
        questList.setAdapter(questAdapter);

        // Only the first challenge's quests are listed. A null or empty list, or a null first
        // entry or quest list, leaves the adapter empty.
        if (myChallenge != null && myChallenge.size() > 0) {
            ChallengeChallengeInfoVO challengeChallengeInfoVO = myChallenge.get(0);
            if (challengeChallengeInfoVO != null && challengeChallengeInfoVO.getQuestList() != null) {
                for (ChallengeQuestListVO questListVO : challengeChallengeInfoVO.getQuestList()) {
                    questAdapter.addItem(questListVO);
                }
            }
        }
        questList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row index to the adapter's changeState. Rows are in the order
                // the quests were added above.
                questAdapter.changeState(position);
            }
        });

        ((LinearLayout) view.findViewById(R.id.layoutAdvice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        mUpdateEventReceiver = new UpdateEventReceiver();

        // Draws the screen at once from the cached user info. requestGetLoginInfo then refreshes
        // that data from the server and redraws through setInit.
        setInit();

        requestGetLoginInfo();

        return view;
    }

    /**
     * Looks up the dashboard views into fields and wires the body fat graph and the steps, food
     * and sleep blocks to the handlers that open their screens.
     */
    private void define() {
        tvMySteps = (TextView) view.findViewById(R.id.tvMySteps);
        tvMyKcal = (TextView) view.findViewById(R.id.tvMyKcal);
        tvMySleepTimeH = (TextView) view.findViewById(R.id.tvMySleepTimeH);
        tvMySleepH = (TextView)view.findViewById(R.id.tvMySleepH);
        tvMySleepTimeM  = (TextView) view.findViewById(R.id.tvMySleepTimeM);
        tvGoalSteps = (TextView) view.findViewById(R.id.tvGoalSteps);
        tvGoalKcal = (TextView) view.findViewById(R.id.tvGoalKcal);
        mGraphPulmuoneAddedSugarsDash= (GraphMainDash)view.findViewById(R.id.graph_main_ui_maindash_adapter_GraphMainDash);
        graphSteps = (GraphMainDashSmall) view.findViewById(R.id.graphSteps);
        graphKcal= (GraphMainDashSmall) view.findViewById(R.id.graphKcal);
        graphSleep= (GraphMainDashSmall) view.findViewById(R.id.graphSleep);
        tvAdvice= (TextView)view.findViewById(R.id.tv_advice);
        tvMyKcalUnit = (TextView) view.findViewById(R.id.tv_bodykeychallengeapp_challenge_maindash_kcal);

        view.findViewById(R.id.graph_main_ui_maindash_adapter_GraphMainDash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //인바디데이터창
                onClickInboy();
            }
        });
        view.findViewById(R.id.ly_main_ui_steps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //만보기
               onClickSteps();
            }
        });

        view.findViewById(R.id.ly_main_ui_kcal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //음식
                onClickKcal();
            }
        });

        view.findViewById(R.id.ly_main_ui_hour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //수면
                onClickHour();
            }
        });

    }



    /**
     * Fills every dashboard widget from MainData's user info. It runs once from onCreateView and
     * again after each successful server refresh, so each call overwrites all shown values.
     */
    private void setInit() {
        ChallengeUserInfoVO mMemberInfoVO = BodykeyChallengeApp.MainData.getUserInfo();
        tvMySteps.setText(mMemberInfoVO.getSteps());
        tvGoalSteps.setText(mMemberInfoVO.getStepsGoal());
        tvMyKcal.setText(mMemberInfoVO.getFoodKcal());
        tvGoalKcal.setText(mMemberInfoVO.getFoodKcalGoal());
        //권장 섭취 저장.
        NemoPreferManager.setMyKcal(getActivity(), mMemberInfoVO.getFoodKcalGoal());
        // Only an exact match between the stored energy unit and the kcal setting string shows
        // kcal. A null or any other stored value converts both numbers to kilojoules with
        // UnitEnergy.calcKcalToKjSimple and formats them with CommonFc.df.
        if (NemoPreferManager.getUnitEnergy(getContext()) != null &&
                BodykeyChallengeApp.context.getResources().getString(R.string.settingsUnitKcal).
                        equals(NemoPreferManager.getUnitEnergy(getContext()))) {

            tvMyKcalUnit.setText(getContext().getString(R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal));
            tvMyKcal.setText(mMemberInfoVO.getFoodKcal());
            tvGoalKcal.setText(mMemberInfoVO.getFoodKcalGoal());

        } else {
            tvMyKcalUnit.setText(getContext().getString(R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj));
            // Empty or non-numeric kcal text counts as 0 kJ, as the graph below treats it.
            double mKj = UnitEnergy.calcKcalToKjSimple(Util.strToFloat(mMemberInfoVO.getFoodKcal()));
            tvMyKcal.setText(CommonFc.df.format(mKj));
            double mKjGoal = UnitEnergy.calcKcalToKjSimple(Util.strToFloat(mMemberInfoVO.getFoodKcalGoal()));
            tvGoalKcal.setText(CommonFc.df.format(mKjGoal));


        }

        //수면 시간 (분)
        if (Util.strToInt(mMemberInfoVO.getSleepTime()) == 0) {
            // A sleep time that Util.strToInt reads as 0 shows 0 and 00 and leaves tvMySleepH with
            // the visibility set in the layout.
            tvMySleepTimeH.setText("0");
            tvMySleepTimeM.setText("00");
        } else {
            // Splits total minutes into hours and a remainder, e.g. 455 minutes gives 7 and 35.
            int hours = Util.strToInt(mMemberInfoVO.getSleepTime()) / 60; //since both are ints, you get an int
            int minutes = Util.strToInt(mMemberInfoVO.getSleepTime()) % 60;
            tvMySleepH.setVisibility(View.VISIBLE);
            tvMySleepTimeH.setText(hours + "");
            tvMySleepTimeM.setText(minutes + "");
        }


        //체지방률 그래프
        ArrayList<ChallengeUserInfoVO> userInfo = new ArrayList<>();
        // The range bounds go through Util.strToInt, but the value goes through Float.parseFloat,
        // which throws NumberFormatException out of setInit on an empty or non-numeric PBF.
        int pbfMin = Util.strToInt(mMemberInfoVO.getPBF_MIN());
        int pbfMax = Util.strToInt(mMemberInfoVO.getPBF_MAX());
        float pbfValue = Float.parseFloat(mMemberInfoVO.getPBF());
        //그래프 전체 범위는 최대값 + 30 (최대 100)
        int pbfTotal = pbfMax + 30;
        CommonFc.log(pbfMin);
        CommonFc.log(pbfMax);
        CommonFc.log(pbfValue);
        CommonFc.log("total: " + pbfTotal);

        Bitmap mBitmap = null;
        String statusMessage = "";
        int mApplyColor = 0;

        // A PBF of exactly 0 counts as no measurement: no image, an empty status message and
        // colour index 0. Otherwise the value falls into under (below min, colour 0), normal (from
        // min up to but not including max, colour 1) or over (max and above, colour 2).
        if (pbfValue != 0) {
            if (pbfValue < pbfMin) {
                // Decode failures are only printed. mBitmap stays null, while the status text and
                // colour are still set.
                try {
                    mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_under);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                statusMessage = getString(R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_first_unber);
                mApplyColor = 0;
            } else if (pbfValue < pbfMax) {
                try {
                    mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_normal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                statusMessage = getString(R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_first_normal);
                mApplyColor = 1;
            } else {
                try {
                    mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_over);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                statusMessage = getString(R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_first_over);
                mApplyColor = 2;
            }
        }
        if (pbfTotal > 100) {
            pbfTotal = 100;
        }
        // Band widths are shares of the graph range. With min 10 and max 20, pbfTotal is 50, under
        // is makePercent(10, 50) = 20, normal is makePercent(20, 50) - 20 = 20, and over is 100 -
        // 20 - 20 = 60.
        int underPercent = makePercent(pbfMin, pbfTotal);
        int normalPercent = makePercent(pbfMax, pbfTotal) - underPercent;
        int overPercent = 100 - normalPercent - underPercent;
        // Over reaches 100 only when the other two bands are 0, e.g. min and max both 0 with a
        // total of 30. It is then set to 0, so an empty range draws no bands.
        if (overPercent == 100) {
            overPercent = 0;
        }
        // The label and the marker use only the whole-number part, e.g. 25.7 becomes 25.
        int pbfPercent = (int) pbfValue;
        ArrayList<Integer> readNumList = new ArrayList<>();
        readNumList.add(underPercent);
        readNumList.add(normalPercent);
        readNumList.add(overPercent);
        mGraphPulmuoneAddedSugarsDash.setGraphList(readNumList);
        // Marker position as a percentage of the graph range, e.g. 25 with pbfTotal 50 gives 50.
        // It reaches the graph as the user info's achievement rate inside the list passed to
        // setData.
        int nGraphTotal = (int) (pbfPercent * 100.0f / pbfTotal);
        CommonFc.log(nGraphTotal);
        mMemberInfoVO.setAchievementRate("" + nGraphTotal);
        userInfo.add(mMemberInfoVO);
        // An integer part of 0, which also covers values from 0.1 to 0.9, shows a dash instead of
        // a percentage.
        if (pbfPercent == 0) {
            mGraphPulmuoneAddedSugarsDash.setData(userInfo, "-", "", statusMessage, mBitmap);
        } else {
            mGraphPulmuoneAddedSugarsDash.setData(userInfo, pbfPercent + "%", "", statusMessage, mBitmap);

        }

        // The colour index chosen above colours both the status name and the graph.
        mGraphPulmuoneAddedSugarsDash.setStrNameColor(mApplyColor);
        mGraphPulmuoneAddedSugarsDash.setOneColor(mApplyColor);
        mGraphPulmuoneAddedSugarsDash.setStrSub(this.getString(R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_first_body_fat_sub));


        // Each small graph uses the dark green only when its percentage is exactly 100 after
        // capping, and the lighter green otherwise.
        int  stepDarkGreen=Color.parseColor("#4F880D");
        int stepGreen=Color.parseColor("#8DC63F");

        int steps = 0;
        // The string checks skip the division when either the count or the goal is empty or "0".
        // For example, 6500 steps against 10000 gives 65, and anything past the goal is capped at
        // 100.
        if(!mMemberInfoVO.getSteps().equals("") && !mMemberInfoVO.getSteps().equals("0") && !mMemberInfoVO.getStepsGoal().equals("") && !mMemberInfoVO.getStepsGoal().equals("0") )
        {
            steps = (Util.strToInt(mMemberInfoVO.getSteps()) * 100 )/ (Util.strToInt(mMemberInfoVO.getStepsGoal()));
            if( steps > 100 ) steps = 100;
        }
        if(steps==100){
            graphSteps.setData(steps,stepDarkGreen);

        }else{
            graphSteps.setData(steps,stepGreen);

        }
        int foodPercent = 0;
        if(!mMemberInfoVO.getFoodKcal().equals("") && !mMemberInfoVO.getFoodKcal().equals("0") && !mMemberInfoVO.getFoodKcalGoal().equals("") && !mMemberInfoVO.getFoodKcalGoal().equals("0"))
        {
            // Food uses the raw kcal values even when kJ is shown, so the ratio is the same in
            // both units. The intake is scaled by 100 and truncated before the integer division,
            // e.g. 1234.5 kcal against a goal of 2000 gives 123450 / 2000 = 61.
            foodPercent = ((int)(Util.strToDouble(mMemberInfoVO.getFoodKcal()) *100) ) / (Util.strToInt(mMemberInfoVO.getFoodKcalGoal()));
            if( foodPercent > 100 ) foodPercent = 100;
        }

        if(foodPercent==100){
            graphKcal.setData(foodPercent,stepDarkGreen);

        }else{
            graphKcal.setData(foodPercent,stepGreen);

        }

        //수면 목표 420분 (7시간)
        int sleepPercent = 0;
        if(!mMemberInfoVO.getSleepTime().equals("") && !mMemberInfoVO.getSleepTime().equals("0"))
        {
            // For example, 455 minutes gives 45500 / 420 = 108, which is capped to 100 and drawn
            // in dark green.
            sleepPercent = (Util.strToInt(mMemberInfoVO.getSleepTime())  * 100 )/ 420;
            if( sleepPercent > 100 ) sleepPercent = 100;
        }
        if(sleepPercent==100){
            graphSleep.setData(sleepPercent,stepDarkGreen);

        }else{
            graphSleep.setData(sleepPercent,stepGreen);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing in onResume but unsubscribing only in onDestroy keeps the receiver active
        // while the fragment is paused or stopped.
        LocalEventBus.getInstance(getContext()).subscribe(CommonEvent.class, mUpdateEventReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalEventBus.getInstance(getContext()).unsubscribe(mUpdateEventReceiver);
    }

    /**
     * Bus listener that reloads the user info when an event carries the data string REFRESH_MAIN.
     * Every other event is only logged.
     */
    public class UpdateEventReceiver extends LocalReceiver {

        @Override
        public void onEvent(CommonEvent commonEvent) {
            String  classType = commonEvent.getClassType().toString();
            CommonFc.log("==================================================");
            CommonFc.log("MainDashFragment" + " : " + classType + ": "+commonEvent.getData());
            CommonFc.log("==================================================");

            // Putting the literal first makes null event data a non-match rather than a
            // NullPointerException.
            if( "REFRESH_MAIN".equals(commonEvent.getData())){
                requestGetLoginInfo();
            }
        }
    }

//----------------------  click
    private void onClickSteps() {
        // Opens the exercise screen with the StartFrom extra set to Home.
        Intent mIntent = new Intent(mContext, SportsMainActivity.class);
        mIntent.putExtra("StartFrom", "Home");

        mContext.startActivity(mIntent);
    }
    private void onClickKcal() {
        // Today's date comes from the device calendar. Calendar.MONTH is zero-based, hence the +
        // 1.
        Calendar mCal = Calendar.getInstance();
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH) + 1;
        int day = mCal.get(Calendar.DATE);

        String sFoodDb = "";
        // Replaces the field with the current host context, which is null if the fragment is
        // detached.
        mContext = getContext();
        // If reading the food database preference throws, the stack trace is saved through
        // NemoPreferManager.setError and sFoodDb stays empty. The no-meal-data alert is then shown
        // instead of the food screen.
        try {
            sFoodDb = NemoPreferManager.getFoodDb(mContext);
        } catch (Exception e) {
            try {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                String sError = errors.toString();
                NemoPreferManager.setError(BodykeyChallengeApp.context, "ContextError" + sError);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        if (sFoodDb == null || sFoodDb.isEmpty()) {
            CommonFc.noticeAlert(mContext, mContext.getString(R.string.homeMsgNoMealData));
        } else {
            Intent intent = new Intent(mContext, FoodMainActivity.class);
            // The date is sent as year.month.day with month and day padded to two digits, e.g.
            // month 3 and day 7 become 03 and 07.
            String stringDate = String.format("%4d.%02d.%02d", year, month, day);
            intent.putExtra("today", stringDate);
            mContext.startActivity(intent);
        }
    }
    private void onClickHour() {
        Intent mIntent = new Intent(mContext, SleepActivity.class);
        mContext.startActivity(mIntent);
    }
    private void onClickInboy() {
        Intent mIntent = new Intent(mContext, InBodyActivity.class);
        mIntent.putExtra("StartFrom", "Home");
        mContext.startActivity(mIntent);
    }
//----------------------  click ---------------------//
//------------------------------------------------------------------------
    //유저정보 조회
    @SuppressLint("HandlerLeak")
    private void requestGetLoginInfo() {
        // The loading dialog is closed first thing in handleMessage, before the result is checked.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject json = new JSONObject();

        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timezone = calendar.getTimeZone();

        // getRawOffset excludes daylight saving, and the hour conversion truncates toward zero, so
        // a zone at +5:30 sends 5 and one at -3:30 sends -3.
        int offsetTime = timezone.getRawOffset();
        long offsetHour = TimeUnit.HOURS.convert(offsetTime, TimeUnit.MILLISECONDS);
        try {
            // The phone number goes out with its dashes stripped. Any exception here, such as a
            // null phone number, is only printed, and the request is still sent with whatever
            // fields were added.
            json.putOpt("TelHp", BodykeyChallengeApp.MainData.getUserInfo().getTelHp().replace("-", ""));
            json.putOpt("TimeZone",  String.valueOf(offsetHour));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // new Handler() binds to the calling thread's Looper, so the reply message from
        // ClsMainUrl.GetLoginInfo is handled on that thread.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;

                // A failed reply shows a network error toast. Exceptions from the success path are
                // printed and otherwise dropped.
                try {

                    if (inbodyResponseCode.isSuccess()) {
                        GetLoginInfoSuccess(inbodyResponseCode);
                    } else {
                        Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ClsMainUrl.GetLoginInfo(mContext, mHandler, json);
    }
    /**
     * Reads the reply body, which getData returns as a StringBuilder, as JSON with IsSuccess, Data
     * and ErrorMsg. getString throws on a missing key; the catch below handles it and the screen
     * stays unchanged.
     */
    private void GetLoginInfoSuccess(InbodyResponseCode inbodyResponseCode) {
        StringBuilder msgSb = (StringBuilder) inbodyResponseCode.getData();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(msgSb.toString());
            String IsSuccess = jsonObj.getString("IsSuccess");
            String Data = jsonObj.getString("Data");
            String ErrorMsg = jsonObj.getString("ErrorMsg");
            // Only the exact string "true" counts as success. Any other value shows ErrorMsg
            // through CommonErrorCode.errorPopup.
            if (IsSuccess.equals("true")) {
                Gson gson = new Gson();
                ChallengeVO challengeVO = gson.fromJson(Data, ChallengeVO.class);
                ChallengeUserInfoVO myUserInfo = challengeVO.getUserInfo();
                // Height is clamped to 90–200 and weight to 20–250 before storing, e.g. a height
                // of 85 is saved as "90.0". parseFloat throws on a non-numeric value, which skips
                // the whole update.
                float height = Float.parseFloat(myUserInfo.getHeight());
                float weight = Float.parseFloat(myUserInfo.getWeight());
                if (height < 90.0) height = 90.0f;
                if (height > 200.0) height = 200.0f;
                myUserInfo.setHeight(String.valueOf(height));

                if (weight < 20.0) weight = 20.0f;
                if (weight > 250.0) weight = 250.0f;
                myUserInfo.setWeight(String.valueOf(weight));

                // Stored in the shared MainData before setInit, because setInit reads the user
                // info from there rather than from this local.
                BodykeyChallengeApp.MainData.setUserInfo(myUserInfo);
                setInit();
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns value as a whole percentage of total, truncated and capped at 100, e.g. 35 of 50
     * gives 70 and 60 of 50 gives 100.
     */
    private int makePercent(int value, int total) {
        float percent = 100, ratio;
        ratio = (float) value / (float) total;
        percent = ratio* 100;
        if (percent > 100) {
            return 100;
        } else {
            return (int) percent;
        }
    }

}
