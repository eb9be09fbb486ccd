/*
 * Builds a left-anchored slide-in menu dialog that shows the signed-in user's body and activity
 * summary and sends each tap to another screen. The constructor configures the window, then
 * define() looks up the views and registers click listeners, and then init() fills them from the
 * shared user info in BodykeyChallengeApp.MainData and the unit preferences; init() relies on
 * define() having assigned every field first. onClick() closes the dialog and then dispatches by
 * view id to one small launcher method per destination. The assessment entry can make a network
 * login call, and its Handler callback chooses the next screen from the returned State and
 * MasterCode.
 */
package com.bravimex.accl.bodykey.ui.mainmenu;

import jalveno.assesment.main.AssessmentMainActivity;
import jalveno.assesment.main.AssessmentMasterCodeActivity;
import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.history.History;
import jalveno.challenge.ui.rank.KeyLevelRanking;
import jalveno.challenge.ui.rank.MykeyListActivity;
import jalveno.exercise.ui.main.SportsMainActivity;
import jalveno.inbody.main.InBodyActivity;
import jalveno.inbody.main.result.InBodyTestLogActivity;
import jalveno.nutrition.main.FoodMainActivity;
import jalveno.report.main.ReportActivity;
import jalveno.sleep.main.SleepActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.cardiofit.CardioFitActivity;
import com.bravimex.accl.bodykey.ui.contents_center.ContentsCenter;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingMainActivity;
import com.bravimex.accl.bodykey.ui.easytraining.tutorial.EasyTutorialStepActivity;
import com.bravimex.accl.bodykey.ui.level.LevelGuide;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.notification.Notification;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey.ui.setting.profile.Profile;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is also the shared click listener for most of its views. mContext must be a
 * MainDashActivity for the challenges button to work, because onClickChallenges casts it to that
 * type.
 */
public class MainMenu extends Dialog implements android.view.View.OnClickListener {

    /**
     * Every screen launched from the menu is started through this context.
     */
    private Context mContext;

    private TextView tvName;
    private TextView tvPromise;
    private ChallengeUserInfoVO userInfo;

    private TextView tvWeight;
    private TextView tvMuscle;
    private TextView tvWeightPercent;
    private ProgressBar pgMykey;
    private TextView tvMyPin;
    private ImageView ivLevel;
    private TextView tvMyRank;
    private TextView tvMySteps, tvMyKcal, tvMySleep;
    private TextView tvWeightUnit, tvMuscleUnit, tvMyKcalUnit;

    private LinearLayout ll_main_ui_mainmenu_mykey;
    private LinearLayout ll_band_area;
    private LinearLayout ll_watch_area;
    private LinearLayout ll_ez;
    private LinearLayout ll_hr;
    private LinearLayout ll_stress;

    /**
     * These date fields are computed once, when the dialog object is created, and not when a tap
     * happens. Month adds 1 because Calendar.MONTH counts from 0, so March gives 2 + 1 = 3. The
     * fields feed the food screen's date string and the easy-training extras.
     */
    private Calendar c = Calendar.getInstance();
    private int Year = c.get(Calendar.YEAR);
    private int Month = c.get(Calendar.MONTH) + 1;
    private int Day = c.get(Calendar.DAY_OF_MONTH);

    private int nWalkGoal = 0;

    /**
     * Set in init() from the stored device type. It decides whether the band area or the watch
     * area is shown.
     */
    private String m_strInBodyType = "";

    private ImageViewWithTarget ivProfile;
    /**
     * Maps a user level to its badge drawable by index level - 1. init() clamps the index to
     * 0..29, so lookups select only among the first thirty entries.
     */
    private int[] levelArray = new int[] {
            R.drawable.icon_level_1, R.drawable.icon_level_2, R.drawable.icon_level_3	// 1,2,3
            , R.drawable.icon_level_4, R.drawable.icon_level_5, R.drawable.icon_level_6	// 4,5,6
            , R.drawable.icon_level_7, R.drawable.icon_level_8, R.drawable.icon_level_9	// 7,8,9
            , R.drawable.icon_level_10, R.drawable.icon_level_11, R.drawable.icon_level_12// 10,11~12
            , R.drawable.icon_level_13, R.drawable.icon_level_14, R.drawable.icon_level_15// 13,14~15
            , R.drawable.icon_level_16, R.drawable.icon_level_17, R.drawable.icon_level_18// 16,17~18
            , R.drawable.icon_level_19, R.drawable.icon_level_20, R.drawable.icon_level_21// 19,20~21
            , R.drawable.icon_level_22, R.drawable.icon_level_23, R.drawable.icon_level_24// 22,23~24
            , R.drawable.icon_level_25, R.drawable.icon_level_26, R.drawable.icon_level_27// 25,26~27
            , R.drawable.icon_level_28, R.drawable.icon_level_29, R.drawable.icon_level_30// 28,29~30
            , R.drawable.icon_level_21, R.drawable.icon_level_22, R.drawable.icon_level_23// 21~23
            , R.drawable.icon_level_24, R.drawable.icon_level_25, R.drawable.icon_level_26// 24~26
            , R.drawable.icon_level_27, R.drawable.icon_level_28, R.drawable.icon_level_29// 27~29
            , R.drawable.icon_level_30};
    ;

    /**
     * The constructor calls requestWindowFeature before setContentView because Android rejects
     * feature requests once content has been added.
     */
    public MainMenu(Context context) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);																// 제목을 제거
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));										// 배경을 투명으로
        setContentView(com.bravimex.accl.bodykey2019.R.layout.layout_bodykeychallengeapp_challenge_ui_mainmenu_mainmenu);	// xml window적용

        // The layout parameters are read after the content is set and written back as a whole.
        // They give a slide animation, a fixed width of 300dp, full height and start gravity, so
        // the menu appears as a side panel.
        WindowManager.LayoutParams WMLP = getWindow().getAttributes();
        WMLP.windowAnimations = R.style.MenuAnimation;
        // The width is converted from dp so the panel has the same physical size on every density.
        // For example, a density factor of 3.0 turns 300dp into 900px.
        WMLP.width = getPixelFromDp(300);																				// 화면 넓이
        WMLP.height = ViewGroup.LayoutParams.MATCH_PARENT;																// 화면 높이
        WMLP.gravity = Gravity.START;																					// 왼쪽 정렬
        getWindow().setAttributes(WMLP);													// 파라미터 적용

        // define() must run before init(), because init() dereferences the view fields that
        // define() assigns.
        define();
        init();
    }

    /**
     * define() looks up each view and registers this dialog as the click listener, so that onClick
     * can tell the views apart by id.
     */
    private void define() {
        // 아이템 정의
        ivProfile = (ImageViewWithTarget) findViewById(com.bravimex.accl.bodykey2019.R.id.ivProfile);
        // The image target is attached here so that init() can hand ivProfile.getTarget() to the
        // downloader.
        ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
        tvName = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_name);
        tvPromise = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_promise);
        // This id comes from jalveno.base.R, unlike most ids in the file. onClick compares against
        // the same jalveno.base id, so the two must stay in step.
        ImageView btn_common_ui_mainmenu_notification = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_mainmenu_notification);
        btn_common_ui_mainmenu_notification.setOnClickListener(this);
        tvWeight = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_weight_data);
        tvMuscle = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_muscle_data);
        tvWeightPercent = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_weight_percent_data);
        pgMykey = (ProgressBar) findViewById(com.bravimex.accl.bodykey2019.R.id.pg_main_ui_mainmenu_mykey);
        ll_main_ui_mainmenu_mykey = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_main_ui_mainmenu_mykey);
        tvMyPin = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_my_pin_data);
        ivLevel = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.ivLevel);
        ivLevel.setOnClickListener(this);
        tvMyRank = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_my_rank_data);
        // The steps label is resolved through jalveno.bodykey.R, not the bodykey2019 R used for
        // its neighbours.
        tvMySteps = (TextView) findViewById(R.id.tvMySteps);
        tvMyKcal = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvMyKcal);
        tvMySleep = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvMySleep);
        tvWeightUnit = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_weight);
        tvMuscleUnit = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_muscle);
        tvMyKcalUnit = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tv_main_ui_mainmenu_kcal);

        // These two containers are toggled against each other in init() by device type. ll_ez,
        // ll_hr and ll_stress are tap targets handled in onClick.
        ll_band_area = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_band_area);
        ll_watch_area = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_watch_area);
        ll_ez = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_ez);
        ll_hr = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_hr);
        ll_stress = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_stress);
        ll_ez.setOnClickListener(this);
        ll_hr.setOnClickListener(this);
        ll_stress.setOnClickListener(this);

        // 버튼 정의
        Button btn_main_ui_mainmenu_challenges = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_challenges);
        btn_main_ui_mainmenu_challenges.setOnClickListener(this);
        Button btn_main_ui_mainmenu_history = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_history);
        btn_main_ui_mainmenu_history.setOnClickListener(this);
        Button btn_main_ui_mainmenu_contents_center = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_contents_center);
        btn_main_ui_mainmenu_contents_center.setOnClickListener(this);
        Button btn_main_ui_mainmenu_setting = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_setting);
        btn_main_ui_mainmenu_setting.setOnClickListener(this);
        Button btn_main_ui_mainmenu_bodykeyapp = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_bodykeyapp);
        btn_main_ui_mainmenu_bodykeyapp.setOnClickListener(this);
        Button btn_main_ui_mainmenu_progress_report = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_progress_report);
        btn_main_ui_mainmenu_progress_report.setOnClickListener(this);
        Button btn_main_ui_mainmenu_bodykey_assessment = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_bodykey_assessment);
        btn_main_ui_mainmenu_bodykey_assessment.setOnClickListener(this);
        Button btn_main_ui_mainmenu_inbody_test_log = (Button) findViewById(com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_inbody_test_log);
        btn_main_ui_mainmenu_inbody_test_log.setOnClickListener(this);

        // The summary rows for rank, steps, kcal, sleep hours and InBody are tappable as whole
        // rows. Each one routes through onClick by id.
        LinearLayout ly_main_ui_mainmenu_rank = (LinearLayout)findViewById(com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_rank);
        ly_main_ui_mainmenu_rank.setOnClickListener(this);
        LinearLayout ly_main_ui_mainmenu_steps = (LinearLayout)findViewById(com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_steps);
        ly_main_ui_mainmenu_steps.setOnClickListener(this);
        LinearLayout ly_main_ui_mainmenu_kcal = (LinearLayout)findViewById(com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_kcal);
        ly_main_ui_mainmenu_kcal.setOnClickListener(this);
        LinearLayout ly_main_ui_mainmenu_hour = (LinearLayout)findViewById(com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_hour);
        ly_main_ui_mainmenu_hour.setOnClickListener(this);
        LinearLayout ly_main_ui_mainmenu_inbody = (LinearLayout)findViewById(com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_inbody);
        ly_main_ui_mainmenu_inbody.setOnClickListener(this);
        // The key area uses its own listener instead of the shared onClick. It closes the menu and
        // then opens the key list.
        ll_main_ui_mainmenu_mykey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Intent next = new Intent(mContext, MykeyListActivity.class);
                mContext.startActivity(next);
            }
        });
    }

    // 아이템에 데이터 넣어줌.
    private void init() {
        // The user info comes from static shared data and must be non-null, because nearly every
        // line below dereferences it.
        userInfo = BodykeyChallengeApp.MainData.getUserInfo();

        // A placeholder image is shown straight away. The download then replaces it through the
        // target, and the same drawable is passed as the fallback.
        ivProfile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, userInfo.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);
        ivProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent profile = new Intent();
                    profile.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    profile.setClass(mContext, Profile.class);
                    mContext.startActivity(profile);
                    // Here dismiss() runs after startActivity. If starting the profile throws, the
                    // exception is printed and the menu stays open.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        tvName.setText(userInfo.getNickName());
        // An empty promise is shown as "-" so the label never appears blank.
        tvPromise.setText(userInfo.getPromise().equals("") ? "-" : userInfo.getPromise());

        // "###.#" prints at most one decimal and drops trailing zeros: 70.0 becomes "70" and 70.25
        // becomes "70.2". The replace(',', '.') calls below force a dot in locales whose decimal
        // separator is a comma.
        final DecimalFormat form = new DecimalFormat("###.#");

        // The weight is first set as kg, and both branches below then overwrite it.
        tvWeight.setText(form.format(Float.parseFloat(userInfo.getWeight())).replace(',', '.'));

        // Kilograms are used only when the stored unit equals the kg string resource. A null
        // preference or any other value falls through to pounds.
        if (NemoPreferManager.getUnitWeight(getContext()) != null
                && (BodykeyChallengeApp.context.getResources().getString(jalveno.base.R.string.settingsUnitKg)).equals(NemoPreferManager.getUnitWeight(getContext())))
        {
            tvWeightUnit.setText(getContext().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_weight));

            tvWeight.setText(form.format(Float.parseFloat(userInfo.getWeight())).replace(',', '.'));
        } else
        {
            tvWeightUnit.setText(getContext().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_weight_lb));
            // The converted pound value is rounded to one decimal before formatting. For example,
            // 154.3236 becomes 1543.236 after multiplying by 10, rounds to 1543, and divides back
            // to 154.3.
            String strConverted = CommonFc.ConvertKgToLb(getContext(), userInfo.getWeight());
            double lbTimesTen = Double.parseDouble(strConverted) * 10f;
            long roundedLbTimesTen = Math.round(lbTimesTen);
            String ConvertedLBWeight = String.valueOf(roundedLbTimesTen / 10.0);
            tvWeight.setText(form.format(Float.parseFloat(ConvertedLBWeight)).replace(',', '.'));
        }

        if (NemoPreferManager.getUnitWeight(getContext()) != null
                && (BodykeyChallengeApp.context.getResources().getString(jalveno.base.R.string.settingsUnitKg)).equals(NemoPreferManager.getUnitWeight(getContext())))
        {
            tvMuscleUnit.setText(getContext().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_muscle));

            tvMuscle.setText(form.format(Float.parseFloat(userInfo.getSMM())).replace(',', '.'));
        } else
        {
            tvMuscleUnit.setText(getContext().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_muscle_lb));
            // The muscle mass takes the same pound conversion and rounding as the weight above.
            String strConverted = CommonFc.ConvertKgToLb(getContext(), userInfo.getSMM());
            double lbTimesTen = Double.parseDouble(strConverted) * 10f;
            long roundedLbTimesTen = Math.round(lbTimesTen);
            String ConvertedLBWeight = String.valueOf(roundedLbTimesTen / 10.0);
            tvMuscle.setText(form.format(Float.parseFloat(ConvertedLBWeight)).replace(',', '.'));
        }

        // This check runs after the unit branches, so a zero muscle mass replaces either formatted
        // number with "-".
        if (Util.strToDouble(userInfo.getSMM()) == 0)
            tvMuscle.setText(getIsZero(userInfo.getSMM()));
        // The body-fat value is shown as stored, or as "-" when it parses to zero.
        tvWeightPercent.setText(getIsZero(userInfo.getPBF()));

        // The experience value defaults to 0 when it is null or empty. Integer.parseInt throws on
        // any non-numeric text.
        int numberOfProgress = 0;
        String strExp = userInfo.getEXP();

        if (strExp != null && !strExp.isEmpty()) {
            numberOfProgress = Integer.parseInt(strExp);
        }

        // ProgressBar clamps the value into its own range, so an out-of-range experience value
        // only pins the bar to one end.
        pgMykey.setProgress(numberOfProgress);

        tvMyPin.setText(userInfo.getKey()); // mypin

        // The level defaults to 1 and is turned into a zero-based index, then clamped. Level 0 or
        // a negative level maps to index 0, and level 35 gives 34, which is capped at 29.
        int nLevelIndex = 1;
        String strLevel = userInfo.getLevel();
        if (strLevel != null && !strLevel.isEmpty()) {
            nLevelIndex = Integer.parseInt(strLevel);
        }
        nLevelIndex -= 1;

        if (nLevelIndex < 0 ) {
            nLevelIndex = 0;
        } else if (nLevelIndex > 29) {
            nLevelIndex = 29;
        }

        ivLevel.setImageResource(levelArray[nLevelIndex]);

        tvMyRank.setText(userInfo.getRanking()); // 마이랭크
        tvMySteps.setText(userInfo.getSteps());
        tvMyKcal.setText(userInfo.getFoodKcal());

        // Food energy is shown as stored only when the preference equals the kcal string.
        // Otherwise it is converted to kJ and formatted with at most one decimal.
        if (NemoPreferManager.getUnitEnergy(getContext()) != null
                && (BodykeyChallengeApp.context.getResources().getString(jalveno.assesment.R.string.settingsUnitKcal)).equals(NemoPreferManager.getUnitEnergy(getContext())))
        {
            tvMyKcalUnit.setText(getContext().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kcal));
            tvMyKcal.setText(userInfo.getFoodKcal());
        } else
        {
            tvMyKcalUnit.setText(getContext().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_mainmenu_kj));
            double kj = UnitEnergy.calcKcalToKjSimple(Util.strToFloat(userInfo.getFoodKcal()));
            tvMyKcal.setText(form.format(kj));
        }


        // The sleep ratio is capped at 100 for display, so 120 shows as "100%". Values below 100
        // pass through unchanged.
        int iSleepRatio = Util.strToInt(userInfo.getSleepRatio());
        int realRatio = iSleepRatio;
        if(iSleepRatio > 100) {
            realRatio = 100;
        }
        tvMySleep.setText(realRatio + "%");

        // 기기 종류에 따라 밴드/워치 영역 표시
        m_strInBodyType = NemoPreferManager.getInBodyType( getContext() );

        // The band area is the default: it is shown for the band type, for an empty string, or for
        // null. A null value reaches the last test safely, because "…".equals(null) returns false.
        if ( "InBodyBand".equals( m_strInBodyType ) || "".equals( m_strInBodyType ) || m_strInBodyType == null )
        {
            ll_band_area.setVisibility(View.VISIBLE);
            ll_watch_area.setVisibility(View.GONE);
        }
        // This is a separate if, not an else. A type that matches neither branch leaves both areas
        // as the layout defines them.
        if ( "InBodyWatch".equals( m_strInBodyType ) )
        {
            ll_band_area.setVisibility(View.GONE);
            ll_watch_area.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a key count string to a stepped percentage. Null, "" and "0" give 0, 1–3 give 10, 4–6
     * give 20, 7–9 give 30, 10–12 give 40, 13–25 give 50 and 26 or more give 100. For example,
     * "14" gives 50.
     */
    private int progressWithKey(String str) {
        if (str == null) {
            return 0;
        }

        int numberOfProgress;

        if (str.equals("") || str.equals("0")) {
            numberOfProgress = 0;
        } else {
            int nKey = Integer.parseInt(str);
            if (nKey <= 3) {
                numberOfProgress = 10;
            } else if (nKey >= 4 && nKey <= 6) {
                numberOfProgress = 20;
            } else if (nKey >= 7 && nKey <= 9) {
                numberOfProgress = 30;
            } else if (nKey >= 10 && nKey <= 12) {
                numberOfProgress = 40;
            } else if (nKey >= 13 && nKey <= 25) {
                numberOfProgress = 50;
            } else if (nKey >= 26) {
                numberOfProgress = 100;
            } else {
                numberOfProgress = 0;
            }
        }

        return numberOfProgress;
    }

    /**
     * Converts dp to pixels with the display metrics. The cast truncates the result rather than
     * rounding it.
     */
    private int getPixelFromDp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    // 여기는 click이벤트 관련 함수 모음
    private void onClickNotification() {
        Intent notification = new Intent(mContext, Notification.class);
        mContext.startActivity(notification);
    }

    /**
     * The challenges screen is reached through a method on the hosting activity, not by an Intent.
     */
    private void onClickChallenges() {
        ((MainDashActivity) mContext).goChallenge();
    }

    private void onClickHistory() {
        Intent history = new Intent(mContext, History.class);
        mContext.startActivity(history);


    }

    private void onClickSetting() {
         Intent setting = new Intent(mContext, Setting.class);
        mContext.startActivity(setting);
    }

    /**
     * The menu is dismissed before any dispatch, so every tap closes it even when the target then
     * stops early, as onClickKcal does. An id that matches no branch only closes the menu.
     */
    @Override
    public void onClick(View v) {
        dismiss();

        if (v.getId() == jalveno.base.R.id.btn_common_ui_mainmenu_notification) {
            onClickNotification();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_challenges) {
            onClickChallenges();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_history) {
            onClickHistory();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_setting) {
            onClickSetting();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_contents_center) {
            onClickContentsCenter();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_bodykeyapp) {

        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_progress_report) {
            onClickProgressReport();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_bodykey_assessment) {
            onClickBodykeyAssessment();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_inbody_test_log) {
            onClickInbodyTestLog();
        } else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_steps) {
            onclickSteps();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_kcal) {
            onClickKcal();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_hour) {
            onClickHour();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_inbody) {
            onClickInboy();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ivLevel) {
            onClickLevel();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ly_main_ui_mainmenu_rank) {
            onClickRank();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ll_ez) {
            onClickEZ();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ll_hr) {
            onClickHR();
        }
        else if (v.getId() == com.bravimex.accl.bodykey2019.R.id.ll_stress) {
            onClickStress();
        }
    }

    private void onClickContentsCenter() {
        Intent contents_center = new Intent(mContext, ContentsCenter.class);
        mContext.startActivity(contents_center);
    }

    /**
     * The "StartFrom" extra tells the sports screen it was opened from Home. onClickInboy passes
     * the same value to the InBody screen.
     */
    private void onclickSteps(){
        Intent sport = new Intent(mContext, SportsMainActivity.class);
        sport.putExtra("StartFrom","Home");
        mContext.startActivity(sport);
    }

    /**
     * The food screen opens only if a food database string has been stored. Otherwise an alert is
     * shown, and the menu has already closed.
     */
    private void onClickKcal(){
        String strFoodDb = NemoPreferManager.getFoodDb(mContext);
        if (strFoodDb == null || strFoodDb.isEmpty())
        {
            CommonFc.noticeAlert(mContext, mContext.getString(jalveno.base.R.string.homeMsgNoMealData));
            return;
        }

        Intent next = new Intent(mContext, FoodMainActivity.class);
        // The date is sent as year.month.day with the month and day zero-padded, so month 3 and
        // day 5 become "03" and "05". It uses the date captured when the dialog was built.
        next.putExtra("today", String.format("%4d.%02d.%02d", Year, Month, Day));
        mContext.startActivity(next);
    }

    private void onClickHour(){
        Intent hour = new Intent(mContext, SleepActivity.class);
        mContext.startActivity(hour);
    }

    private void onClickInboy(){
        Intent inbody = new Intent(mContext, InBodyActivity.class);
        inbody.putExtra("StartFrom","Home");
        mContext.startActivity(inbody);
    }

    private void onClickProgressReport() {
        Intent report = new Intent(mContext, ReportActivity.class);
        mContext.startActivity(report);
    }

    /**
     * With a stored email, the assessment state is checked online first. Without one, the master
     * code screen opens directly.
     */
    private void onClickBodykeyAssessment() {


        if(Util.isNotNull(NemoPreferManager.getMyEmail(mContext)))
        {
            requestJalveNo_GetJsonToLogin(); // 진단이 만료됐으면 만료처리페이지로
        } else {
            Intent bodykey = new Intent(mContext, AssessmentMasterCodeActivity.class);
            mContext.startActivity(bodykey);
        }
    }

    /**
     * The lint warning is suppressed for the anonymous Handler. Its no-argument constructor binds
     * it to the calling thread's looper, which here is the UI thread that delivered the click.
     */
    @SuppressLint("HandlerLeak")
    private void requestJalveNo_GetJsonToLogin() {
        // The loading dialog opens before the request and is closed first thing in the callback,
        // whether the call succeeded or not.
        CommonFc.loadingDialogOpen(mContext);

        String strEmail = NemoPreferManager.getMyEmail(mContext);
        String strLanguage = NemoPreferManager.getLanguage(mContext);

        // The stored language "cn" is sent as "zh". Every other language code is passed through
        // unchanged.
        if("cn".equals(strLanguage)) {
            strLanguage = "zh";
        }

        // putOpt leaves out keys whose value is null, so a missing email, password or language is
        // simply absent from the request body.
        JSONObject jobObject = new JSONObject();
        try {
            jobObject.putOpt("Email", strEmail);
            jobObject.putOpt("Pwd", NemoPreferManager.getMyPass(mContext));
            jobObject.putOpt("Country", strLanguage);

        } catch (Exception e) {
            e.printStackTrace();
        }



        InbodyMainUrl.JalveNo_GetJsonToLogin(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode res = (InbodyResponseCode) msg.obj;
                // A failed response only closes the loading dialog, and no screen is opened.
                if (res.isSuccess()) {
                    StringBuilder out = (StringBuilder) res.getData();

                    OnScreenLog.log(null, "responese = " + out.toString());

                    JSONObject jObject;
                    try {
                        // A body that does not parse as JSON is printed and dropped, so no
                        // navigation happens.
                        jObject = new JSONObject(out.toString());
                        requestJalveNo_GetJsonToLoginSuccess(jObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }, jobObject);
    }

    /**
     * The defaults apply when a field is missing. getString throws on the first absent key, and
     * the fields are read in order, so a missing "State" leaves "Expired" and a missing
     * "MasterCode" leaves "".
     */
    private void requestJalveNo_GetJsonToLoginSuccess(JSONObject obj) {

        String strState = "Expired";
        String strMotivation = "";
        String strMasterCode = "";
        try {
            strState = obj.getString("State");
            strMotivation = obj.getString("Motivation");
            strMasterCode = obj.getString("MasterCode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // e.Get Life-Style Motivation ;AssessmentMotivation
        BodykeySeaPreferManager.setAssessmentMotivation(mContext, strMotivation);

        // Only an "Active" state together with a non-empty master code opens the assessment. An
        // active state without a code, or any other state, opens the master code screen.
        if("Active".equals(strState)) {
            if(!"".equals(strMasterCode)) {
                // 진단페이지로
                Intent assessActive = new Intent(mContext, AssessmentMainActivity.class);
                mContext.startActivity(assessActive);
            } else {
                Intent mastercode = new Intent(mContext, AssessmentMasterCodeActivity.class);
                mContext.startActivity(mastercode);
            }
        } else {
            // 만료처리페이지로
            Intent mastercode = new Intent(mContext, AssessmentMasterCodeActivity.class);
            mContext.startActivity(mastercode);
        }
    }

    /**
     * The shared data is flagged as needing a change before the test log opens.
     */
    private void onClickInbodyTestLog() {
        BodykeyChallengeApp.MainData.setNeedChange(true);
        Intent inbodyTestLog = new Intent(mContext, InBodyTestLogActivity.class);
        mContext.startActivity(inbodyTestLog);
    }

    private void onClickLevel() {
        Intent next = new Intent(mContext, LevelGuide.class);
        mContext.startActivity(next);
    }

    private void onClickRank() {
        Intent ranking = new Intent(mContext, KeyLevelRanking.class);
        mContext.startActivity(ranking);
    }

    /**
     * The tutorial is shown until the stored flag is exactly "Y". A null or missing flag counts as
     * not seen.
     */
    private void onClickEZ() {
        String firstchk = NemoPreferManager.getEasyTutorial(getContext());

        if (!"Y".equals(firstchk)) {
            try {
                Intent intent = new Intent();
                intent.setClass(mContext, EasyTutorialStepActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 이 intent가 들어오면 Top에 새로운 activity를 두지않고 Top에 있는 activity를 내보냄
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), EasyTrainingMainActivity.class);
                // The training screen receives the user id and the date captured when the dialog
                // was built, with the month already 1-based.
                intent.putExtra("uid", NemoPreferManager.getMyUID(mContext));
                intent.putExtra("year", Year);
                intent.putExtra("month", Month);
                intent.putExtra("day", Day);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 이 intent가 들어오면 Top에 새로운 activity를 두지않고 Top에 있는 activity를 내보냄
                mContext.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The heart-rate and stress entries open the same CardioFitActivity. Only the "target" extra,
     * "hr" or "stress", tells them apart.
     */
    private void onClickHR() {
        try {
            Intent intent = new Intent(mContext, CardioFitActivity.class);
            intent.putExtra("target", "hr");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClickStress() {
        try {
            Intent intent = new Intent(mContext, CardioFitActivity.class);
            intent.putExtra("target", "stress");

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "-" when the value parses to zero and returns the input unchanged otherwise. For
     * example, "0.0" gives "-" and "18.5" gives "18.5".
     */
    private String getIsZero(String strValue)
    {
        String strReturnValue = strValue;
        if (Util.strToDouble(strReturnValue) == 0)
            strReturnValue = "-";

        return strReturnValue;
    }
}
