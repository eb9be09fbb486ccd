/*
 * Runs the home dashboard: a swipeable pager that holds a main page and one page per challenge,
 * plus the connect, notification and menu entry points around it. onResume drives two loads.
 * CallDashBoardData reads goals from the server or from a same-day cache into preferences.
 * requestGetLoginInfo replaces the shared BodykeyChallengeApp.MainData, rebuilds the page list and
 * calls init() to recreate the adapter and restore the page that onPause stored in mType. Flags
 * set by onActivityResult and onResume (mIsRestart, mNoti, mStarChallengeJoin) wait until page 1
 * is selected, where onPageSelected uses them. checkDB runs 500 ms after onCreate and leads to a
 * DB download, the tutorial, a watch firmware check or an automatic device connect.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.R;
import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.interfaces.ChallengeResultVO;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.rank.MykeyListActivity;
import jalveno.challenge.ui.team.ChallengeTeamStart;
import jalveno.exercise.ui.main.SportsMainActivity;
import jalveno.exercise.ui.offline.OfflineSportsPrefer;
import jalveno.nutrition.main.FoodMainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.popup.PopupAutoKeyDialog;
import com.bravimex.accl.bodykey.popup.PopupCheerUpDialog;
import com.bravimex.accl.bodykey.popup.PopupCongratulationDialog;
import com.bravimex.accl.bodykey.popup.PopupDrawDialog;
import com.bravimex.accl.bodykey.popup.PopupLevelUpDialog;
import com.bravimex.accl.bodykey.ui.easytraining.EasyTrainingMainActivity;
import com.bravimex.accl.bodykey.ui.easytraining.tutorial.EasyTutorialStepActivity;
import com.bravimex.accl.bodykey.ui.food_tip.FoodTip;
import com.bravimex.accl.bodykey.ui.mainmenu.MainMenu;
import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberList;
import com.bravimex.accl.bodykey.ui.notification.Notification;
import com.bravimex.accl.bodykey.ui.setting.WatchUpdateActivity;
import com.bravimex.accl.bodykey.ui.team_challenge.TeamChallengeList;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep1;
import com.jalvero.blesdk.newland.Sdk;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDashActivity extends BodykeyBaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. DBDOWN is used for the DB download screen and NOTI
     * for the notification list, and onActivityResult branches on them.
     */
    private final int DBDOWN = 10001;
    private final int NOTI = 10002;
    private ViewPager mPager;
    private MainDashFragmentAdapter mFragmentAdapter;
    private TextView tvNotice;
    private RelativeLayout rlNotice;
    private ArrayList<ChallengeChallengeInfoVO> myChallengeInfo;
    /**
     * Index of the page the pager shows. onPageSelected updates it, and onPause,
     * setCurrentIndicator and onActivityResult read it to find the fragment on screen.
     */
    private int mCurrentPage = 0;
    private LinearLayout ll_main_ui_maindash_indicator;
    private RelativeLayout rl_quick_button;

    /**
     * Listener for the token-expired popup's button; a click restarts the whole app through
     * CommonFc.
     */
    class RestartAppClickListener implements View.OnClickListener {
        RestartAppClickListener() {}

        public void onClick(View v) {
            CommonFc.forceRestartApp(MainDashActivity.this.mContext);
        }
    }

    /**
     * Key of the page to reopen. onPause derives it from the fragment type on screen, and init()
     * turns it back into a page index. "main" and "team" are fixed to pages 0 and 1, and the other
     * keys go through the adapter's getPosition.
     */
    private String mType = "main";
    /**
     * Challenge mode waiting to be handed to a page. It is filled from server restart state, from
     * the notification result "MODE" extra or with "SINGLE", and the pages that use it reset it to
     * "".
     */
    private String mChallengeState = "";
    /**
     * One-shot flags that onPageSelected checks only for page 1, in the order restart, then
     * notification, then star-challenge join. Each is cleared once it has been used.
     */
    private boolean mIsRestart = false;
    private boolean mNoti = false;
    private boolean mStarChallengeJoin = false;
    private boolean mBand = false;
    /**
     * Set when a notification asked for the "SINGLE" mode. The next selection of a star-challenge
     * page consumes it to make that page go to its photo step.
     */
    private boolean m_bIsFromNotice = false;
    private CustomPopupDialog m_customPopup;
    /**
     * Guards the watch connect button for 2 seconds, so a second tap inside that window returns at
     * once.
     */
    private boolean m_bIsClickConnect = false;
    private ImageView IvMainConnect;
    private ImageView[] ivIndicator;
    /**
     * Each of the two network loads owns one flag, and the shared loading dialog closes only when
     * both flags are false. If only login info is still loading when the dashboard answer arrives,
     * the dialog stays open until the login-info handler clears its flag.
     */
    private boolean mbIsLoadingGetHomeData = false;
    private boolean mbIsLoadingGetLoginInfo = false;
    private boolean mSelectedTeamChallenge = false;
    private final BroadcastReceiver mBroadcastAttend = new AttendReceiver();
    private final BroadcastReceiver mBroadcastTokenExpired = new TokenExpiredReceiver();

    /**
     * Turns local "attend" broadcasts into screen starts. Each action opens the food, food tip,
     * steps or easy-training screen and copies across the extras that screen reads. Actions not
     * listed here are ignored, although the filter in registerAttendBroadcast limits what arrives.
     */
    class AttendReceiver extends BroadcastReceiver {
        AttendReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mBroadcastAttendFood".equals(intent.getAction())) {
                Intent foodIntent = new Intent(MainDashActivity.this.mContext, FoodMainActivity.class);
                foodIntent.putExtra("today", intent.getStringExtra("ATTEND_DATE"));
                foodIntent.putExtra("FOOD_TIME", intent.getStringExtra("FOOD_TIME"));
                foodIntent.putExtra("FROM", "ATTEND");
                MainDashActivity.this.mContext.startActivity(foodIntent);
            } else if ("mBroadcastRecommendedFood".equals(intent.getAction())) {
                Intent foodIntent = new Intent(MainDashActivity.this.mContext, FoodMainActivity.class);
                foodIntent.putExtra("today", intent.getStringExtra("ATTEND_DATE"));
                foodIntent.putExtra("EXIST_FOOD", intent.getBooleanExtra("EXIST_FOOD", false));
                foodIntent.putExtra("FOOD_TIME", intent.getStringExtra("FOOD_TIME"));
                foodIntent.putExtra("FROM", "RECOMMENDED_FOOD");
                MainDashActivity.this.mContext.startActivity(foodIntent);
            } else if ("mBroadcastFoodTip".equals(intent.getAction())) {
                Intent foodTipIntent = new Intent(MainDashActivity.this.mContext, FoodTip.class);
                foodTipIntent.putExtra("FOOD_TIP_URL", intent.getStringExtra("FOOD_TIP_URL"));
                foodTipIntent.putExtra("FOOD_TIP_WEEK", intent.getStringExtra("FOOD_TIP_WEEK"));
                MainDashActivity.this.mContext.startActivity(foodTipIntent);
            } else if ("mBroadcastAttendStep".equals(intent.getAction())) {
                Intent stepIntent = new Intent(MainDashActivity.this.mContext, SportsMainActivity.class);
                stepIntent.putExtra("StartFrom", "Home");
                stepIntent.putExtra("FROM", "ATTEND");
                MainDashActivity.this.mContext.startActivity(stepIntent);
            } else if ("mBroadcastAttendEZTraining".equals(intent.getAction())) {
                Calendar calendar = Calendar.getInstance();
                Intent eztIntent = new Intent(MainDashActivity.this.mContext, EasyTrainingMainActivity.class);
                // Each date part defaults to today when it is missing. The month is 0-based, so
                // March arrives as 2 and is passed on as 3.
                eztIntent.putExtra("year", intent.getIntExtra("ATTEND_YEAR", calendar.get(Calendar.YEAR)));
                // Only the fallback is shifted: Calendar.MONTH is 0-based, so a default built in
                // March gives 2 + 1 = 3. A supplied ATTEND_MONTH value is passed on unchanged.
                eztIntent.putExtra("month", intent.getIntExtra("ATTEND_MONTH", calendar.get(Calendar.MONTH) + 1));
                eztIntent.putExtra("day", intent.getIntExtra("ATTEND_DAY", calendar.get(Calendar.DAY_OF_MONTH)));
                MainDashActivity.this.mContext.startActivity(eztIntent);
            }
        }
    }

    /**
     * Shows the token-expired message with a single button that restarts the app. Nothing else
     * happens on this action.
     */
    class TokenExpiredReceiver extends BroadcastReceiver {
        TokenExpiredReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mBroadcastTokenExpired".equals(intent.getAction())) {
                MainDashActivity.this.openAlertPopup(MainDashActivity.this.mContext.getString(R.string.bodykey_token_expired), new RestartAppClickListener());
            }
        }
    }

    class MenuClickListener implements View.OnClickListener {
        MenuClickListener() {
        }

        public void onClick(View v) {
            MainDashActivity.this.onClickMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bravimex.accl.bodykey2019.R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash);
        AppTracking.track(this.mContext, "个人主页", "页面浏览", "个人主页", "个人主页");
        // Restores the shared challenge data that onSaveInstanceState stored. Many methods here
        // dereference MainData, so this keeps a recreated activity from starting with it empty.
        if (savedInstanceState != null && savedInstanceState.getSerializable("SAVEINFO") != null) {
            BodykeyChallengeApp.MainData = (ChallengeVO) savedInstanceState.getSerializable("SAVEINFO");
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Each sign-in opens the dashboard anew: its first load asks the server, so that the goals
        // kept at sign-in are not overwritten from an answer cached before.
        OfflineHomePrefer.setHomeDashboardUpdate_true(this);
        initLayout();
        // The DB check runs 500 ms after layout setup rather than inline, so any download,
        // tutorial or connect screen it starts comes after the dashboard has been created.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainDashActivity.this.checkDB();
            }
        }, 500);
        Sdkinit();
        // Both local receivers are registered here and unregistered in onDestroy, so broadcasts
        // reach this screen for its whole lifetime, including while it is paused.
        registerTokenExpiredBroadcast();
        registerAttendBroadcast();
        // Identifies the user to the analytics SDK by stored phone number, with the ABO number as
        // an extra property. If building the extras throws, the exception is printed and identify
        // still runs with whatever was added.
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("用户类型", "ABO");
            extraData.put("ABO ID", BodykeyChallengeApp.MainData.getUserInfo().getABONo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZhugeSDK.getInstance().identify(this.mContext, NemoPreferManager.getMyTelhp(this.mContext), extraData);
        checkSendAgreePrivacyPolicy();
    }

    /**
     * Sends a pending privacy-policy consent to the server. The pending flag is cleared only when
     * the reply's IsSuccess is "true", so a failed or rejected send leaves it set and the next
     * onCreate sends it again.
     */
    @SuppressLint({"HandlerLeak"})
    private void checkSendAgreePrivacyPolicy() {
        if (NemoPreferManager.getSendAgreePrivacyPolicy(this.mContext)) {
            ClsMainUrl.setUserAgree(this.mContext, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                        if (response.isSuccess()) {
                            responseSuccess(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void responseSuccess(InbodyResponseCode response) {
                    StringBuilder strResponse = (StringBuilder) response.getData();
                    try {
                        if ("true".equals(new JSONObject(strResponse.toString()).getString("IsSuccess"))) {
                            NemoPreferManager.setSendAgreePrivacyPolicy(MainDashActivity.this.mContext, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Binds the header, notice badge, connect icon, quick buttons and pager. It also installs the
     * page listener that consumes the one-shot challenge flags. It does not set an adapter; init()
     * does that once login info has arrived.
     */
    private void initLayout() {
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.bodykeychallengeapp_challenge_ui_maindash_title);
        ImageView btnMenu = (ImageView) findViewById(R.id.btn_common_ui_header_menu);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new MenuClickListener());
        ((ImageView) findViewById(R.id.btn_common_ui_header_back)).setVisibility(View.GONE);
        this.rlNotice = (RelativeLayout) findViewById(R.id.rlNotice);
        this.rlNotice.setVisibility(View.VISIBLE);
        this.rlNotice.setOnClickListener(this);
        this.tvNotice = (TextView) findViewById(R.id.tvNotice);
        this.ll_main_ui_maindash_indicator = (LinearLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.ll_main_ui_maindash_indicator);
        this.IvMainConnect = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.IvMainConnect);
        this.rl_quick_button = (RelativeLayout) findViewById(com.bravimex.accl.bodykey2019.R.id.rl_quick_button);
        this.mPager = (ViewPager) findViewById(com.bravimex.accl.bodykey2019.R.id.vpager_main_ui_maindash);
        // Pages within seven positions of the current one stay created instead of being destroyed.
        // This lets getRegisteredFragment look up neighbouring challenge pages by index.
        this.mPager.setOffscreenPageLimit(7);
        this.mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The quick buttons appear only on page 0. The indicator dots are redrawn for
                // every selection, before any early return below.
                mCurrentPage = position;
                setCurrentIndicator();
                if (position == 0) {
                    rl_quick_button.setVisibility(View.VISIBLE);
                } else {
                    rl_quick_button.setVisibility(View.GONE);
                }
                // Page 0 and the page whose index equals the size of the challenge info list
                // trigger no challenge refresh from this listener.
                if (position == 0 || position == myChallengeInfo.size()) {
                    return;
                }
                // These branches cast page 1 to MainDashChallengeFragment, so they depend on that
                // fragment sitting at index 1. The notification branch keeps mChallengeState,
                // while the restart branch resets it to "".
                if (mIsRestart && position == 1) {
                    ((MainDashChallengeFragment) mFragmentAdapter.getRegisteredFragment(mCurrentPage)).restartChallengeState(mChallengeState);
                    mIsRestart = false;
                    mChallengeState = "";
                } else if (mNoti && position == 1) {
                    if ("SINGLE".equals(mChallengeState)) {
                        m_bIsFromNotice = true;
                    }
                    ((MainDashChallengeFragment) mFragmentAdapter.getRegisteredFragment(mCurrentPage)).restartChallengeState(mChallengeState);
                    mNoti = false;
                } else if (mStarChallengeJoin && position == 1) {
                    ((MainDashChallengeFragment) mFragmentAdapter.getRegisteredFragment(mCurrentPage)).restartChallengeState("SINGLE");
                    mStarChallengeJoin = false;
                } else {
                    // Ordinary selection: the fragment on the page refreshes its own dashboard.
                    // The one-to-one, group and community pages receive any pending
                    // mChallengeState and then reset it. The CN page always gets "".
                    Fragment f = mFragmentAdapter.getRegisteredFragment(mCurrentPage);
                    if (f != null) {
                        if (f instanceof MainDashChallengeFragment) {
                            AppTracking.track(mContext,"挑战赛列表", "页面浏览", "挑战赛组队", "挑战赛列表");
                        }
                        if (f instanceof MainDashStarChallengeFragment) {
                            if (m_bIsFromNotice) {
                                m_bIsFromNotice = false;
                                ((MainDashStarChallengeFragment) f).setGotoPhoto(true);
                            }
                            ((MainDashStarChallengeFragment) f).requestGetChallengeDashboard();
                        }
                        if (f instanceof MainDashChallengeCNFragment) {
                            ((MainDashChallengeCNFragment) f).requestGetChallengeDashboard("");
                        }
                        if (f instanceof MainDashOneToOneFragment) {
                            ((MainDashOneToOneFragment) f).requestGetChallengeDashboard(mChallengeState);
                            mChallengeState = "";
                        }
                        if (f instanceof MainDashGroupToGroupFragment) {
                            ((MainDashGroupToGroupFragment) f).requestGetChallengeDashboard(mChallengeState);
                            mChallengeState = "";
                        }
                        if (f instanceof MainDashCommunityFragment) {
                            ((MainDashCommunityFragment) f).requestGetChallengeDashboard(mChallengeState);
                            mChallengeState = "";
                        }
                    }
                }
            }
        });
        ImageView imgMyMember = (ImageView) findViewById(R.id.imgMyMember);
        imgMyMember.setVisibility(View.VISIBLE);
        imgMyMember.setOnClickListener(v -> goMyMember());
    }

    /**
     * REORDER_TO_FRONT brings an existing member-list screen forward instead of stacking a second
     * copy.
     */
    private void goMyMember() {
        Intent intent = new Intent(this.mContext, MyMemberList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.mContext.startActivity(intent);
    }

    /**
     * Saves the shared challenge data into the bundle only when it exists; onCreate reads it back
     * under the key "SAVEINFO".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (BodykeyChallengeApp.MainData != null) {
            outState.putSerializable("SAVEINFO", BodykeyChallengeApp.MainData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chooses the connect icon. A band type, an empty type or a null type shows the band
        // image. A watch type or the watch-UI preference then overrides it with the watch image,
        // so the watch image wins when both checks match.
        String inBodyType = NemoPreferManager.getInBodyType(getBaseContext());
        if ("InBodyBand".equals(inBodyType) || "".equals(inBodyType) || (inBodyType == null)) {
            this.IvMainConnect.setImageResource(R.drawable.btn_add_quick_band);
        }
        if (NemoPreferManager.getUseInBodyWatchUI(this.mContext) || "InBodyWatch".equals(inBodyType)) {
            this.IvMainConnect.setImageResource(R.drawable.btn_add_quick_watch);
        }
        ShortcutBadger.removeCount(this.mContext);
        // The dashboard is refreshed only once login info holds a "userId" key. inbodySetting puts
        // that key in the bundle it passes to setLoginInfo.
        if (DataCenter.getInstance().getLoginInfo().containsKey("userId")) {
            CallDashBoardData(true);
        }
        // A challenge-state change flagged elsewhere, for example by onClickMainConnect, is turned
        // into the restart flags that onPageSelected consumes. It also asks the fragment at index
        // equal to the list size to reload all states. The flag is then cleared, so this runs once
        // per change.
        if (BodykeyChallengeApp.MainData != null) {
            if (BodykeyChallengeApp.MainData.getChallengeState().isNeedChange()) {
                this.mIsRestart = BodykeyChallengeApp.MainData.getChallengeState().isRestart();
                this.mChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getRestartState();
                if (this.mFragmentAdapter != null && this.myChallengeInfo != null) {
                    Fragment fragment = this.mFragmentAdapter.getRegisteredFragment(this.myChallengeInfo.size());
                    if (fragment instanceof MainDashChallengeFragment) {
                        ((MainDashChallengeFragment) fragment).requestGetAllChallengeState();
                    }
                }
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(false);
            }
            // Skipped right after the team-challenge page was picked from TeamChallengeList. Otherwise
            // the refresh would reach init(), which moves the pager back to the page stored in
            // mType and undoes that selection.
            if (!this.mSelectedTeamChallenge) {
                requestGetLoginInfo();
            }
        }
        if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
            SetRegisterWatch();
        }
        // Flags set elsewhere ask the dashboard to open the step or easy-training screen on
        // return. Each flag is reset in its finally block, so a failed start does not repeat it.
        if (DataShareUtils.COMMON_GO_TO_EASY_PAGE || DataShareUtils.COMMON_GO_TO_STEP_PAGE) {
            Intent intent;
            // The step page opens only when the easy flag is off. If both flags are set, this
            // resume opens only easy training, and the step flag stays true until the next resume.
            if (!DataShareUtils.COMMON_GO_TO_EASY_PAGE && DataShareUtils.COMMON_GO_TO_STEP_PAGE) {
                try {
                    intent = new Intent();
                    intent.setClass(this.mContext, SportsMainActivity.class);
                    intent.putExtra("StartFrom", "Home");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DataShareUtils.COMMON_GO_TO_STEP_PAGE = false;
                }
            }
            if (DataShareUtils.COMMON_GO_TO_EASY_PAGE) {
                try {
                    // Users who have not finished the easy-training tutorial are sent to it
                    // instead. The main screen opens on today for the signed-in member.
                    if ("Y".equals(NemoPreferManager.getEasyTutorial(getBaseContext()))) {
                        Calendar today = Calendar.getInstance();
                        intent = new Intent();
                        intent.setClass(getBaseContext(), EasyTrainingMainActivity.class);
                        intent.putExtra("uid", NemoPreferManager.getMyUID(getBaseContext()));
                        intent.putExtra("year", today.get(Calendar.YEAR));
                        intent.putExtra("month", today.get(Calendar.MONTH) + 1);
                        intent.putExtra("day", today.get(Calendar.DAY_OF_MONTH));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        this.mContext.startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(this.mContext, EasyTutorialStepActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        this.mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DataShareUtils.COMMON_GO_TO_EASY_PAGE = false;
                }
            }
        }
        // Cleared only at the end of onResume, so a true value set by onActivityResult (request
        // TeamChallengeList.REQUEST_CODE) suppresses exactly one login-info refresh and no more.
        this.mSelectedTeamChallenge = false;
    }

    /**
     * Unregisters both local receivers registered in onCreate. Without this, their inner classes
     * would keep this activity reachable after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(this.mBroadcastTokenExpired);
        LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(this.mBroadcastAttend);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mFragmentAdapter == null) {
            return;
        }
        // Stores the type of the fragment on screen in mType, which init() uses to reopen the same
        // page after a reload. For example, a city-mode CN page stores "CITY", and any other CN
        // page stores "TEAM". Reading the city field is guarded, so a failure there leaves "TEAM".
        if (this.mFragmentAdapter.getCount() > 0) {
            Fragment f = this.mFragmentAdapter.getRegisteredFragment(this.mCurrentPage);
            if (f instanceof MainDashChallengeFragment) {
                this.mType = "team";
            } else if (f instanceof MainDashStarChallengeFragment) {
                this.mType = "SINGLE";
            } else if (f instanceof MainDashOneToOneFragment) {
                this.mType = "ONE";
            } else if (f instanceof MainDashCommunityFragment) {
                this.mType = "COMMUNITY";
            } else if (f instanceof MainDashGroupToGroupFragment) {
                this.mType = "GROUP";
            } else if (f instanceof MainDashChallengeCNFragment) {
                this.mType = "TEAM";
                try {
                    if (((MainDashChallengeCNFragment) f).mIsCityChallenge) {
                        this.mType = "CITY";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (f instanceof MainDashFragment) {
                this.mType = "main";
            }
        }
    }

    /**
     * Rebuilds the pager from MainData each time login info arrives. It resets the food input
     * count, shows the notice count badge only when it is above 0, replaces the adapter and
     * recreates one indicator dot per page. Setting a new adapter drops the old page fragments.
     */
    private void init() {
        NemoPreferManager.setFoodInputCount(this, "0");
        this.mFragmentAdapter = new MainDashFragmentAdapter(getSupportFragmentManager(), this.mContext);
        this.myChallengeInfo = BodykeyChallengeApp.MainData.getChallengeInfo();
        int noticeCount = Util.strToInt(BodykeyChallengeApp.MainData.getUserInfo().getNoticeCount());
        if (noticeCount > 0) {
            this.rlNotice.setVisibility(View.VISIBLE);
            this.tvNotice.setVisibility(View.VISIBLE);
            this.tvNotice.setText(noticeCount + "");
        } else {
            this.tvNotice.setVisibility(View.GONE);
        }
        this.mFragmentAdapter.setData(this.myChallengeInfo);
        this.mPager.setAdapter(this.mFragmentAdapter);
        this.ll_main_ui_maindash_indicator.removeAllViews();
        int N = this.mFragmentAdapter.getCount();
        this.ivIndicator = new ImageView[N];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each dot gets 8 px on the left and right regardless of
        // screen density.
        lp.setMargins(8, 0, 8, 0);
        for (int i = 0; i < N; i++) {
            this.ivIndicator[i] = new ImageView(this);
            this.ivIndicator[i].setImageResource(com.bravimex.accl.bodykey2019.R.drawable.maindash_flip_off);
            this.ivIndicator[i].setLayoutParams(lp);
            this.ll_main_ui_maindash_indicator.addView(this.ivIndicator[i]);
        }
        // Dot 0 is lit no matter which page is restored. GetLoginInfoSuccess calls
        // setCurrentIndicator after init() to mark the real page, and a page change does the same
        // through onPageSelected.
        this.ivIndicator[0].setImageResource(com.bravimex.accl.bodykey2019.R.drawable.maindash_flip_on);
        // mType "main" always maps to page 0 and "team" to page 1. Other keys use the adapter's
        // lookup, so "ONE" goes wherever the one-to-one page was placed in this list.
        int current = this.mFragmentAdapter.getPosition(this.mType);
        if (this.mType.equals("main")) {
            current = 0;
        } else if (this.mType.equals("team")) {
            current = 1;
        }
        if (current == 0) {
            this.rl_quick_button.setVisibility(View.VISIBLE);
        } else {
            this.rl_quick_button.setVisibility(View.GONE);
        }
        // When a notification result is pending, the page is left alone because goChallenge moves
        // to page 1 after its 1.5 s delay.
        if (!this.mNoti) {
            this.mPager.setCurrentItem(current);
        }
    }

    /**
     * Uses the server when the update flag is set or the cached answer was fetched on an earlier
     * day (today's yyyyMMdd differs from the stored date). Otherwise it re-applies the cached
     * JSON. For example, a second resume on the same day with the flag cleared reads only the
     * cache.
     */
    public void CallDashBoardData(boolean showDialog) {
        boolean isDashboardUpdate = OfflineHomePrefer.isHomeDashboardUpdate(this);
        String sLastDate = OfflineHomePrefer.getHomeDashboardLastDate(this);
        String nDate = Util.getTodayYYYYMMDD();
        CommonFc.log("CallDashBoardData : " + isDashboardUpdate + " " + nDate);
        if (isDashboardUpdate || !nDate.equals(sLastDate)) {
            CallDashBoardDataFromServer(showDialog);
        } else {
            CallDashBoardDataFromPrefer();
        }
    }

    /**
     * Fetches the home data. The dialog opens only when showDialog is true, but it is closed
     * through setloadingDialogClose either way.
     */
    @SuppressLint({"HandlerLeak"})
    private void CallDashBoardDataFromServer(boolean showDialog) {
        CommonFc.log("getDashboard from Server");
        this.mbIsLoadingGetHomeData = true;
        if (showDialog) {
            CommonFc.loadingDialogOpen(this.mContext);
        }
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.putOpt("uid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        InbodyMainUrl.JalveNo_GetHomeData(this.mContext, new Handler() {
            public void handleMessage(Message msg) {
                // The flag is cleared before the close check, so the dialog closes here unless
                // login info is still loading.
                MainDashActivity.this.mbIsLoadingGetHomeData = false;
                MainDashActivity.this.setloadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder strResponse = (StringBuilder) response.getData();
                    CommonFc.log("responese = " + strResponse.toString());
                    // The answer is applied first, and only then cached with today's date and the
                    // update flag cleared. If applying it throws a JSONException, nothing is
                    // cached and the flag stays set, so the next call asks the server again.
                    try {
                        JSONObject jsonObj = new JSONObject(strResponse.toString());
                        MainDashActivity.this.resDashboardSuccess(jsonObj);
                        OfflineHomePrefer.setHomeDashboardContent(MainDashActivity.this.mContext, jsonObj.toString());
                        OfflineHomePrefer.setHomeDashboardUpdate_false(MainDashActivity.this.mContext);
                        OfflineHomePrefer.setHomeDashboardLastDate(MainDashActivity.this.mContext, Util.getTodayYYYYMMDD());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On network failure the cached JSON is applied instead, and the error toast
                    // is shown in every case. If no valid cache exists, the parse error is caught
                    // and only the toast remains.
                    try {
                        MainDashActivity.this.resDashboardFail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(MainDashActivity.this.mContext, MainDashActivity.this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, reqJson);
    }

    /**
     * Closes the shared loading dialog only after both the home-data and the login-info requests
     * have finished.
     */
    private void setloadingDialogClose() {
        if (!this.mbIsLoadingGetHomeData && !this.mbIsLoadingGetLoginInfo) {
            CommonFc.loadingDialogClose();
        }
    }

    private void resDashboardSuccess(JSONObject jsonObj) throws NumberFormatException, JSONException {
        setDashboard(jsonObj);
    }

    /**
     * Fallback used by the server path. It throws when the cached content is not valid JSON, and
     * its caller catches that.
     */
    private void resDashboardFail() throws JSONException {
        CommonFc.log("getDashboard from Prefer because Network Fail");
        JSONObject jsonObj = new JSONObject(OfflineHomePrefer.getHomeDashboardContent(this));
        setDashboard(jsonObj);
    }

    /**
     * Cached path: a missing or malformed cache is caught and printed, and no preference is
     * changed.
     */
    private void CallDashBoardDataFromPrefer() {
        CommonFc.log("HomeActivity", "getDashboard from Prefer");
        String strResponse = OfflineHomePrefer.getHomeDashboardContent(this);
        try {
            setDashboard(new JSONObject(strResponse));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the day's targets into preferences and DataCenter. "Walk" and "WalkGoal" are read
     * before any write, so a missing key aborts with nothing stored. A missing "ExeGoalKcal" or
     * "FoodKcalGoal" throws after BMR has already been written.
     */
    private void setDashboard(JSONObject jsonObj) throws NumberFormatException, JSONException {
        // The value is discarded; the call only makes a missing or non-integer "Walk" throw before
        // anything is written.
        jsonObj.getInt("Walk");
        int walkGoal = jsonObj.getInt("WalkGoal");
        float bmr = 0.0f;
        // A missing or non-numeric BMR leaves 0. The value is truncated, not rounded, so "1523.7"
        // is stored as "1523".
        try {
            bmr = Float.parseFloat(jsonObj.getString("BMR"));
        } catch (Exception e) {
        }
        int intBmr = (int) bmr;
        DataCenter.getInstance().setUserBMR(String.valueOf(intBmr));
        NemoPreferManager.setMyBMR(this.mContext, String.valueOf(intBmr));
        NemoPreferManager.setExeGoal(this.mContext, jsonObj.getString("ExeGoalKcal"));
        NemoPreferManager.setFoodGoal(this.mContext, jsonObj.getString("FoodKcalGoal"));
        NemoPreferManager.setWalkGoal(this.mContext, String.valueOf(walkGoal));
        // The band goal follows the walk goal only when a device is set up, that is, when the
        // use-in-lab preference is not empty.
        if (!NemoPreferManager.getUseInLab(this.mContext).isEmpty()) {
            NemoPreferManager.setInBodyBandGoal(this, walkGoal + "");
        }
        setDashboardBodykey(jsonObj);
    }

    /**
     * Every key is read before the first write, so a missing key throws and none of the challenge
     * preferences change. "BodyFatLost" is read only for that check.
     */
    private void setDashboardBodykey(JSONObject jsonObj) throws JSONException {
        String ChallengeID = jsonObj.getString("ChallengeID");
        String LeaderEmail = jsonObj.getString("LeaderEmail");
        String TotalMember = jsonObj.getString("TotalMember");
        String MiniumABO = jsonObj.getString("MiniumABO");
        String LifeKey = jsonObj.getString("LifeKey");
        String GroupID = jsonObj.getString("GroupID");
        String AssessmentDate = jsonObj.getString("AssessmentDate");
        String DDay = jsonObj.getString("DDay");
        jsonObj.getString("BodyFatLost");
        String ADANO = jsonObj.getString("ADANO");
        String Country = jsonObj.getString("Country");
        BodykeySeaPreferManager.setChallengeID(this, ChallengeID);
        BodykeySeaPreferManager.setLeaderEmail(this, LeaderEmail);
        BodykeySeaPreferManager.setTotalMember(this, TotalMember);
        BodykeySeaPreferManager.setMiniumABO(this, MiniumABO);
        BodykeySeaPreferManager.setLifeKey(this, LifeKey);
        BodykeySeaPreferManager.setGroupID(this, GroupID);
        BodykeySeaPreferManager.setAssessmentDate(this, AssessmentDate);
        BodykeySeaPreferManager.setDDay(this, DDay);
        BodykeySeaPreferManager.setADANo(this, ADANO);
        BodykeySeaPreferManager.setCountry(this, Country);
    }

    /**
     * Decides what follows the dashboard start: the DB download, then device steps if the tutorial
     * is done, or the tutorial otherwise. For a watch user, pairing leads to the firmware check;
     * every other case goes to autoConnect.
     */
    private void checkDB() {
        Intent intent;
        String FoodDBTime = NemoPreferManager.getFoodDb(this.mContext);
        String ExeDBTime = NemoPreferManager.getExeDb(this.mContext);
        String serverFoodDBTime = NemoPreferManager.getFoodServerDbVersion(this.mContext);
        String serverExeDBTime = NemoPreferManager.getExeServerDbVersion(this.mContext);
        // A DB needs an update when its local version is empty or compares earlier than the server
        // version. For example, a local food version that is empty gives true without any
        // comparison.
        Boolean FoodIsUpdate = (FoodDBTime == null || FoodDBTime.isEmpty()) ? Boolean.valueOf(true) : CommonFc.dateCompare(FoodDBTime, serverFoodDBTime) < 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
        Boolean ExeIsUpdate = (ExeDBTime == null || ExeDBTime.isEmpty()) ? Boolean.valueOf(true) : CommonFc.dateCompare(ExeDBTime, serverExeDBTime) < 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
        String sLastDate = NemoPreferManager.getAppLaunchLastDate(this.mContext);
        String nDate = Util.getTodayYYYYMMDD();
        // Download is only offered on the first launch of the day, or when no food DB exists yet
        Boolean IsAppaLaunchUpdate = (sLastDate == null || sLastDate.isEmpty() || !sLastDate.equals(nDate)) ? Boolean.valueOf(true) : (FoodDBTime == null || FoodDBTime.isEmpty()) ? Boolean.valueOf(true) : Boolean.valueOf(false);
        // Today's date is stored right after the test, so a second check on the same day, with a
        // food DB present, offers no download.
        NemoPreferManager.setAppLaunchLastDate(this.mContext, nDate);
        // After the download activity returns (request DBDOWN), onActivityResult runs the same
        // tutorial/watch/auto-connect branch as the else-branches here.
        if ((ExeIsUpdate.booleanValue() || FoodIsUpdate.booleanValue()) && IsAppaLaunchUpdate.booleanValue()) {
            startActivityForResult(new Intent(this, DBdownloadActivity.class), DBDOWN);
        } else if ("true".equals(NemoPreferManager.getTutorial(this.mContext))) {
            if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
                if (CheckInBodyWatchPairing()) {
                    serverWATCHVersionCheck();
                } else {
                    autoConnect();
                }
            } else {
                autoConnect();
            }
        } else {
            intent = new Intent(this, TutorialStep1.class);
            intent.putExtra("FROM", "MAIN");
            startActivity(intent);
        }
    }

    /**
     * Turns every dot off and then lights the one at mCurrentPage. The dot array comes from
     * init(), so this relies on init() having run for the current adapter.
     */
    private void setCurrentIndicator() {
        for (int i = 0; i < this.mFragmentAdapter.getCount(); i++) {
            this.ivIndicator[i].setImageResource(com.bravimex.accl.bodykey2019.R.drawable.maindash_flip_off);
        }
        this.ivIndicator[this.mCurrentPage].setImageResource(com.bravimex.accl.bodykey2019.R.drawable.maindash_flip_on);
    }

    private void onClickMenu() {
        new MainMenu(this).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlNotice) {
            onClickNotification();
        }
    }

    /**
     * Starts a data sync with the configured device, and returns at once when no device is set. It
     * is also called with a null view from autoConnect; the view is not used.
     */
    public void onClickMainConnect(View v) {
        if (!CommonFc.isSettingDevice(this.mContext)) {
            return;
        }
        DEVICE_NAME = "InBodyBand";
        // Marks the dashboard, challenge state, step chart and sleep caches as stale, so the next
        // loads after this sync come from the server instead of the same-day cache.
        OfflineHomePrefer.setHomeDashboardUpdate_true(this);
        BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
        OfflineSportsPrefer.setChartDataContentUpdate_true(this);
        OfflineSportsPrefer.setChartDataContentUpdate_true(this);
        OfflineSleepPrefer.setSleepInfoContentUpdate_true(this);
        OfflineSleepPrefer.setSleepGraphContentUpdate_true(this);
        if ("InBodyWatch".equals(NemoPreferManager.getInBodyType(this.mContext))) {
            // Ignores repeated watch taps for 2 seconds: the first tap sets the guard and a
            // delayed task clears it.
            if (this.m_bIsClickConnect) {
                return;
            }
            this.m_bIsClickConnect = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MainDashActivity.this.m_bIsClickConnect = false;
                }
            }, 2000);
            newInLab = true;
            SubName = "InBodyWatch";
            CheckInBodyWatch();
        } else {
            newInLab = true;
            SubName = "InBodyBand";
            setAppDebugLog("Band Data Sync", "Click Data Sync ON Main Dash");
            sendMessage("Step", "");
        }
        // Tells the next successful login-info load to return the pager to page 0.
        this.mBand = true;
    }

    /**
     * Refreshes both the dashboard and the login info. The dialog closes only after both finish,
     * through the two loading flags.
     */
    @Override
    public void callChartData() {
        CommonFc.log("callChartData");
        CallDashBoardData(true);
        requestGetLoginInfo();
    }

    @Override
    public void callAutoMessage(boolean isSuccess) {
        CommonFc.log("callAutoMessage" + isSuccess);
    }

    private long finalBackTime;

    /**
     * Exits only on a second press within 2000 ms. For example, presses at 10,000 ms and 11,500 ms
     * differ by 1500, which exits, while a second press at 12,500 ms only re-arms the timer and
     * shows the toast again. The first press always waits, because finalBackTime starts at 0.
     */
    @Override
    public void onBackPressed() {
        long currentBackTime = System.currentTimeMillis();
        if (currentBackTime - this.finalBackTime < 2000) {
            finishApp();
            return;
        }
        this.finalBackTime = currentBackTime;
        toastShort(R.string.common_back_appclose);
    }

    /**
     * Empties the cache directory and then kills the process instead of finishing the activity
     * stack.
     */
    @Override
    public void finishApp() {
        clearAppCache(null);
        Log.d("BaseActivity", "Exit by killProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Walks the directory tree from the cache dir when given null. Files are deleted and
     * subdirectories are emptied by recursion, but the directories themselves are kept.
     */
    @Override
    public void clearAppCache(File kySelDir) {
        if (kySelDir == null) {
            kySelDir = getCacheDir();
        }
        if (kySelDir != null) {
            for (File item : kySelDir.listFiles()) {
                if (item.isDirectory()) {
                    clearAppCache(item);
                } else {
                    item.delete();
                }
            }
        }
    }

    @Override
    public void toastShort(int message) {
        toast(getText(message).toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Tries the stored context, then the activity, then the application context, and stops at the
     * first one that shows the toast. The "" prefix turns a null message into the text "null"
     * instead of failing.
     */
    @Override
    public void toast(String message, int duration) {
        try {
            Toast.makeText(this.mContext, "" + message, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast.makeText(this, "" + message, duration).show();
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    Toast.makeText(getApplicationContext(), "" + message, duration).show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for ChallengeTeamStart is forwarded, and only to
        // the fragment on the current page.
        if (requestCode == ChallengeTeamStart.REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // Forwarded only when the current page has a registered fragment; a missing
                // fragment throws, which is caught and printed.
                this.mFragmentAdapter.getRegisteredFragment(this.mCurrentPage).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent;
        // Same branch as the end of checkDB, run once the download screen returns, whatever its
        // result code.
        if (requestCode == DBDOWN) {
            if ("true".equals(NemoPreferManager.getTutorial(this.mContext))) {
                if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
                    if (CheckInBodyWatchPairing()) {
                        serverWATCHVersionCheck();
                    } else {
                        autoConnect();
                    }
                } else {
                    autoConnect();
                }
            } else {
                intent = new Intent(this, TutorialStep1.class);
                intent.putExtra("FROM", "MAIN");
                startActivity(intent);
            }
        } else if (requestCode == NOTI && data != null) {
            if (resultCode == RESULT_OK) {
                this.mNoti = true;
                this.mChallengeState = data.getStringExtra("MODE");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MainDashActivity.this.goChallenge();
                    }
                }, 1500);
            }
        } else if (data == null || !"STARCHALLENGEJOIN".equals(data.getStringExtra("MODE"))) {
            if (requestCode == REQUEST_ENABLE_BT) {
                if (resultCode == RESULT_OK) {
                    // After Bluetooth is enabled, the SDK is checked 500 ms later. If it is
                    // connected, the watch start is sent; otherwise the connect popup opens and
                    // the SDK is asked to connect.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (Sdk.isConnected()) {
                                MainDashActivity.this.setSendWatchStart();
                            } else {
                                MainDashActivity.this.openConnectPopup(MainDashActivity.this.getString(R.string.text_youngbodykey_inbody_band_58));
                                CommonFc.log("SendWacthConnect");
                                Sdk.sendWatchConnect();
                            }
                        }
                    }, 500);
                }
            } else if (requestCode == TeamChallengeList.REQUEST_CODE && resultCode == RESULT_OK) {
                // Selecting a team challenge from the list jumps to the CN page and blocks the
                // next onResume login refresh, which would otherwise move the pager back.
                this.mSelectedTeamChallenge = true;
                setCurrentItem("TEAM");
            }
        } else if (resultCode == RESULT_OK) {
            // A result whose "MODE" is "STARCHALLENGEJOIN" opens page 1 in "SINGLE" mode 1.5 s
            // later. onPageSelected then consumes mStarChallengeJoin.
            this.mStarChallengeJoin = true;
            this.mChallengeState = "SINGLE";
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MainDashActivity.this.goChallenge();
                }
            }, 1500);
        }
    }

    /**
     * Connects on its own only when a device is set up, auto-connect is "true" and a weight is
     * stored. A watch goes through the watch check, and other devices reuse onClickMainConnect.
     */
    private void autoConnect() {
        String Auto = NemoPreferManager.getAutoInLab(this);
        CommonFc.log("==================================================");
        CommonFc.log("auto connect > " + Auto);
        CommonFc.log("==================================================");
        // An empty setting is stored as "true", but the local Auto value stays empty, so this call
        // does not connect. The next call sees "true".
        if (Auto.isEmpty()) {
            NemoPreferManager.setAutoInLab(this, "true");
        }
        if (!NemoPreferManager.getUseInLab(this).isEmpty() && "true".equals(Auto)) {
            if ("InBodyBand".equals(NemoPreferManager.getInBodyType(this))) {
                newInLab = true;
                SubName = "InBodyBand";
            }
            if (Util.isNotNull(NemoPreferManager.getMyWeight(this.mContext))) {
                if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) {
                    CheckInBodyWatch();
                } else {
                    onClickMainConnect(null);
                }
            }
        }
    }

    /**
     * Switches to page 1. For "TEAM" or "CITY" it also asks that page, when it is a
     * MainDashChallengeFragment, to load that mode. Other modes only switch the page.
     */
    public void goChallenge() {
        try {
            this.mPager.setCurrentItem(1);
            if (this.mChallengeState.equals("TEAM")) {
                Fragment teamChallenge = this.mFragmentAdapter.getRegisteredFragment(1);
                if (teamChallenge instanceof MainDashChallengeFragment) {
                    ((MainDashChallengeFragment) teamChallenge).requestGetChallengeInfo("TEAM");
                }
            }
            if (this.mChallengeState.equals("CITY")) {
                Fragment cityChallenge = this.mFragmentAdapter.getRegisteredFragment(1);
                if (cityChallenge instanceof MainDashChallengeFragment) {
                    ((MainDashChallengeFragment) cityChallenge).requestGetChallengeInfo("CITY");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickNotification() {
        startActivityForResult(new Intent(this, Notification.class), NOTI);
    }

    /**
     * Reloads the user's challenge data. The loading dialog always opens here, even when the
     * dashboard request chose not to show it.
     */
    @SuppressLint({"HandlerLeak"})
    private void requestGetLoginInfo() {
        CommonFc.loadingDialogOpen(this.mContext);
        this.mbIsLoadingGetLoginInfo = true;
        JSONObject reqJson = new JSONObject();
        // The raw offset excludes daylight saving time and is truncated to whole hours. For
        // example, 32,400,000 ms gives "9", and a +5:30 zone (19,800,000 ms) gives "5".
        int offset = new GregorianCalendar().getTimeZone().getRawOffset();
        try {
            reqJson.putOpt("TelHp", BodykeyChallengeApp.MainData.getUserInfo().getTelHp().replace("-", ""));
            reqJson.putOpt("TimeZone", String.valueOf(TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The finally block clears the flag and tries to close the dialog on success, on failure
        // and when the success handler throws.
        ClsMainUrl.GetLoginInfo(this.mContext, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                    if (response.isSuccess()) {
                        MainDashActivity.this.GetLoginInfoSuccess(response);
                    } else {
                        Toast.makeText(MainDashActivity.this.mContext, MainDashActivity.this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    MainDashActivity.this.mbIsLoadingGetLoginInfo = false;
                    MainDashActivity.this.setloadingDialogClose();
                }
            }
        }, reqJson);
    }

    /**
     * On IsSuccess "true", it replaces MainData with the parsed data, normalizes height and
     * weight, adds pages to the challenge list, refreshes login info, rebuilds the pager and shows
     * unread result popups. Any other reply opens the error popup with ErrorMsg.
     */
    private void GetLoginInfoSuccess(InbodyResponseCode response) {
        StringBuilder strResponse = (StringBuilder) response.getData();
        try {
            JSONObject jsonObj = new JSONObject(strResponse.toString());
            String isSuccess = jsonObj.getString("IsSuccess");
            String data = jsonObj.getString("Data");
            String errorMsg = jsonObj.getString("ErrorMsg");
            if ("true".equals(isSuccess)) {
                ChallengeVO vo = new Gson().fromJson(data, ChallengeVO.class);
                BodykeyChallengeApp.MainData = vo;
                ChallengeUserInfoVO info = BodykeyChallengeApp.MainData.getUserInfo();
                // Height is clamped to 90–200 and a non-zero weight to 20–250 before being written back as
                // float strings. For example, 85 becomes "90.0" and 260 becomes "250.0". A
                // non-numeric value throws and the whole update is dropped by the outer catch.
                float height = Float.parseFloat(info.getHeight());
                float weight = Float.parseFloat(info.getWeight());
                if (height < 90.0f) {
                    height = 90.0f;
                }
                if (height > 200.0f) {
                    height = 200.0f;
                }
                info.setHeight(String.valueOf(height));
                // A weight of exactly 0 is kept as 0.0, and inbodySetting then estimates a weight
                // from the height instead.
                if (weight < 20.0f && weight != 0.0f) {
                    weight = 20.0f;
                }
                if (weight > 250.0f) {
                    weight = 250.0f;
                }
                info.setWeight(String.valueOf(weight));
                BodykeyChallengeApp.MainData.setUserInfo(info);
                // Two fixed entries are added first, one carrying the quest list and one empty,
                // then one typed entry for each challenge whose state is "IN" or "COMPLETE". For
                // example, single "IN" and team "COMPLETE" with the others inactive add four
                // entries: quest, empty, SINGLE, TEAM.
                ArrayList<ChallengeChallengeInfoVO> challengeInfo = BodykeyChallengeApp.MainData.getChallengeInfo();
                if (challengeInfo == null) {
                    challengeInfo = new ArrayList<>();
                    BodykeyChallengeApp.MainData.setChallengeInfo(challengeInfo);
                }
                ChallengeChallengeInfoVO temp = new ChallengeChallengeInfoVO();
                temp.setQuestList(vo.getQuestList());
                challengeInfo.add(temp);
                challengeInfo.add(new ChallengeChallengeInfoVO());
                ChallengeStateVO challengeState = vo.getChallengeState();
                if (challengeState.getSingleChallengeState().equals("IN") || challengeState.getSingleChallengeState().equals("COMPLETE")) {
                    temp = new ChallengeChallengeInfoVO();
                    temp.setChallengeType("SINGLE");
                    challengeInfo.add(temp);
                }
                if (challengeState.getTeamChallengeState().equals("IN") || challengeState.getTeamChallengeState().equals("COMPLETE")) {
                    temp = new ChallengeChallengeInfoVO();
                    temp.setChallengeType("TEAM");
                    challengeInfo.add(temp);
                }
                if (challengeState.getCityChallengeState().equals("IN") || challengeState.getCityChallengeState().equals("COMPLETE")) {
                    temp = new ChallengeChallengeInfoVO();
                    temp.setChallengeType("CITY");
                    challengeInfo.add(temp);
                }
                if (challengeState.getOnetoOneState().equals("IN") || challengeState.getOnetoOneState().equals("COMPLETE")) {
                    temp = new ChallengeChallengeInfoVO();
                    temp.setChallengeType("ONE");
                    challengeInfo.add(temp);
                }
                if (challengeState.getGrouptoGroupState().equals("IN") || challengeState.getGrouptoGroupState().equals("COMPLETE")) {
                    temp = new ChallengeChallengeInfoVO();
                    temp.setChallengeType("GROUP");
                    challengeInfo.add(temp);
                }
                if (challengeState.getCommunityState().equals("IN") || challengeState.getCommunityState().equals("COMPLETE")) {
                    temp = new ChallengeChallengeInfoVO();
                    temp.setChallengeType("COMMUNITY");
                    challengeInfo.add(temp);
                }
                // inbodySetting runs before init() so that the login info and stored goals match
                // the new MainData before the pages are rebuilt.
                inbodySetting();
                init();
                ArrayList<ChallengeResultVO> resultList = vo.getChallengeResult();
                if (!resultList.isEmpty()) {
                    // Results are shown from last to first, so the popup for the first result is
                    // shown last.
                    for (int i = resultList.size() - 1; i >= 0; i--) {
                        final ChallengeResultVO resultVO = resultList.get(i);
                        // An empty link URL is replaced with a fixed default before the result is
                        // handed to its popup.
                        if (TextUtils.isEmpty(resultVO.getLinkURL())) {
                            resultVO.setLinkURL("www.wellness-portal.example");
                        }
                        showResultPopup(resultVO);
                    }
                }
                // After a manual sync, the pager returns to page 0 and the indicator and restart
                // handling below are skipped.
                if (this.mBand) {
                    this.mPager.setCurrentItem(0);
                    this.mBand = false;
                    return;
                }
                setCurrentIndicator();
                // On a restart, the pager goes to page 1 and TEAM or CITY info is requested, both
                // within goChallenge.
                if (this.mIsRestart) {
                    goChallenge();
                    return;
                }
                return;
            }
            CommonErrorCode.errorPopup(this.mContext, errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored ID, password and server profile into the DataCenter login bundle and into
     * preferences. It also fills a missing weight and exercise kcal.
     */
    private void inbodySetting() {
        ChallengeUserInfoVO info = BodykeyChallengeApp.MainData.getUserInfo();
        Bundle mBundle = new Bundle();
        String email = NemoPreferManager.getMyId(getBaseContext());
        String pass = NemoPreferManager.getMyPass(getBaseContext());
        mBundle.putString("userId", email);
        mBundle.putString("userPwd", pass);
        mBundle.putString("userNickName", info.getNickName());
        mBundle.putString("userHeight", info.getHeight());
        mBundle.putString("userUID", info.getUID());
        mBundle.putString("userTelhp", info.getTelHp());
        String weight = info.getWeight();
        if (Float.parseFloat(weight) == 0.0f) {
            // Estimate the weight from the height when none is stored
            double h = Double.parseDouble(info.getHeight());
            // For example, a height of 170 gives 170 × 170 × 0.0022 = 63.58 for "M" and 60.69
            // otherwise. The formatted text then has any comma turned into a point, so it parses
            // again in locales that use a decimal comma.
            double estimated = "M".equals(info.getGender()) ? h * h * 0.0022 : h * h * 0.0021;
            weight = CommonFc.df.format(estimated).replace(',', '.');
        }
        mBundle.putString("userWeight", weight);
        mBundle.putString("userBMR", info.getBMR());
        mBundle.putString("userKcal", info.getExeKcal());
        mBundle.putString("userAge", info.getAge());
        mBundle.putString("userGender", info.getGender());
        mBundle.putString("userEmail", info.getEmail());
        mBundle.putString("ExeGoalKcal", info.getExeKcalGoal());
        mBundle.putString("FoodKcalGoal", info.getFoodKcalGoal());
        mBundle.putString("StepsGoal", info.getStepsGoal());
        DataCenter.getInstance().setLoginInfo(this.mContext, mBundle);
        // A null or empty exercise kcal is stored as "0".
        if (info.getExeKcal() == null || info.getExeKcal() == "" || info.getExeKcal().equals("")) {
            DataCenter.getInstance().setExekcal("0");
        } else {
            DataCenter.getInstance().setExekcal(info.getExeKcal());
        }
        NemoPreferManager.setMasterCode(this.mContext, info.getMasterCode());
        NemoPreferManager.setMyAge(this.mContext, info.getAge());
        NemoPreferManager.setProfileImage(this.mContext, info.getProfileImage());
        NemoPreferManager.setMyEmail(this.mContext, info.getEmail());
        // The server country is used only while no food DB country code is stored, so a code
        // already set is kept.
        if ("".equals(BodykeySeaPreferManager.getFoodDBCountryCode(this.mContext))) {
            BodykeySeaPreferManager.setFoodDBCountryCode(this.mContext, info.getCountry());
        }
    }

    /**
     * Selects the first page whose fragment class has the matching simple name. "TEAM" and "CITY"
     * both map to the CN fragment, and a type with no matching page leaves the pager unchanged.
     * Renaming a fragment class stops it from matching here.
     */
    public void setCurrentItem(String ChallengeType) {
        for (int i = 0; i < this.mFragmentAdapter.getCount(); i++) {
            Fragment fragment = this.mFragmentAdapter.getItem(i);
            CommonFc.log("[" + i + "]" + fragment.getClass().getSimpleName());
            if ("SINGLE".equals(ChallengeType) && "MainDashStarChallengeFragment".equals(fragment.getClass().getSimpleName())) {
                this.mPager.setCurrentItem(i);
                return;
            } else if ("TEAM".equals(ChallengeType) && "MainDashChallengeCNFragment".equals(fragment.getClass().getSimpleName())) {
                this.mPager.setCurrentItem(i);
                return;
            } else if ("CITY".equals(ChallengeType) && "MainDashChallengeCNFragment".equals(fragment.getClass().getSimpleName())) {
                this.mPager.setCurrentItem(i);
                return;
            } else if ("COMMUNITY".equals(ChallengeType) && "MainDashCommunityFragment".equals(fragment.getClass().getSimpleName())) {
                this.mPager.setCurrentItem(i);
                return;
            } else if ("ONE".equals(ChallengeType) && "MainDashOneToOneFragment".equals(fragment.getClass().getSimpleName())) {
                this.mPager.setCurrentItem(i);
                return;
            } else if ("GROUP".equals(ChallengeType) && "MainDashGroupToGroupFragment".equals(fragment.getClass().getSimpleName())) {
                this.mPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * Chooses the popup by result type. For "LOSTKEY" and "GAINKEY" only the OK button marks the
     * result read, and the share button does nothing here. For the other three types any click
     * marks it read. Unknown types show no popup.
     */
    private void showResultPopup(final ChallengeResultVO challengeResultVO) {
        CommonFc.log("resultType[" + challengeResultVO.getResultType() + "]");
        if ("LOSTKEY".equals(challengeResultVO.getResultType())) {
            PopupCheerUpDialog popup = new PopupCheerUpDialog(this, challengeResultVO);
            popup.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = v.getId();
                    if (i == jalveno.bodykey.R.id.btnShare) {
                        return;
                    }
                    if (i == jalveno.bodykey.R.id.btnOk) {
                        MainDashActivity.this.requestSetChallengeResult_Read(challengeResultVO);
                    }
                }
            });
            popup.show();
        } else if ("GAINKEY".equals(challengeResultVO.getResultType())) {
            PopupCongratulationDialog popup = new PopupCongratulationDialog(this, challengeResultVO);
            popup.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = v.getId();
                    if (i == jalveno.bodykey.R.id.btnShare) {
                        return;
                    }
                    if (i == jalveno.bodykey.R.id.btnOk) {
                        MainDashActivity.this.requestSetChallengeResult_Read(challengeResultVO);
                    }
                }
            });
            popup.show();
        } else if ("LEVELUP".equals(challengeResultVO.getResultType())) {
            PopupLevelUpDialog popup = new PopupLevelUpDialog(this, challengeResultVO);
            popup.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainDashActivity.this.requestSetChallengeResult_Read(challengeResultVO);
                }
            });
            popup.show();
        } else if ("DRAW".equals(challengeResultVO.getResultType())) {
            PopupDrawDialog popup = new PopupDrawDialog(this, challengeResultVO);
            popup.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainDashActivity.this.requestSetChallengeResult_Read(challengeResultVO);
                }
            });
            popup.show();
        } else if ("AUTOKEY".equals(challengeResultVO.getResultType())) {
            PopupAutoKeyDialog popup = new PopupAutoKeyDialog(this, challengeResultVO);
            popup.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainDashActivity.this.requestSetChallengeResult_Read(challengeResultVO);
                }
            });
            popup.show();
        }
    }

    /**
     * Marks one result read on the server. The loading dialog is closed directly here rather than
     * through the two loading flags.
     */
    @SuppressLint({"HandlerLeak"})
    private void requestSetChallengeResult_Read(final ChallengeResultVO challengeResultVO) {
        CommonFc.loadingDialogOpen(this.mContext);
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.putOpt("ResultID", challengeResultVO.getResultID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        InbodyMainUrl.SetChallengeResult_Read(this.mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder strResponse = (StringBuilder) response.getData();
                    OnScreenLog.log(null, "responese = " + strResponse.toString());
                    try {
                        MainDashActivity.this.requestSetChallengeResult_ReadSuccess(new JSONObject(strResponse.toString()), challengeResultVO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MainDashActivity.this.mContext, MainDashActivity.this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, reqJson);
    }

    /**
     * Only an "AUTOKEY" result opens the key list after a successful read mark; other types stop
     * there.
     */
    private void requestSetChallengeResult_ReadSuccess(JSONObject jsonObj, ChallengeResultVO challengeResultVO) {
        try {
            String isSuccess = jsonObj.getString("IsSuccess");
            String errorMsg = jsonObj.getString("ErrorMsg");
            if ("true".equals(isSuccess)) {
                if ("AUTOKEY".equals(challengeResultVO.getResultType())) {
                    this.mContext.startActivity(new Intent(this.mContext, MykeyListActivity.class));
                }
            } else {
                CommonErrorCode.errorPopup(this.mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a device and app description with the action name to the server. The reply is only
     * logged.
     */
    @SuppressLint({"HandlerLeak"})
    private void setAppDebugLog(String actionname, String note) {
        String AppVersionCode = getAppVersionName(this);
        String DeviceName = getDeviceName();
        String DeviceModel = Build.MODEL;
        String DeviceVersion = Build.VERSION.RELEASE;
        JSONObject reqJson = new JSONObject();
        try {
            String os = "DeviceName : " + DeviceName + ", DeviceModel : " + DeviceModel + ", DeviceVersion : " + DeviceVersion;
            reqJson.putOpt("OS", os);
            reqJson.putOpt("AppVersion", AppVersionCode);
            reqJson.putOpt("ActionName", actionname);
            reqJson.putOpt("Note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonFc.log("setAppDebugLog : REQ_MSG = " + reqJson.toString());
        InbodyMainUrl.SetAppDebugLog(this.mContext, new Handler() {
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder strResponse = (StringBuilder) response.getData();
                    CommonFc.log("SetSleepDataPost : responese = " + strResponse.toString());
                    return;
                }
                CommonFc.log("SetSleepDataPost : responese = " + response.getErrorMsg());
            }
        }, reqJson);
    }

    /**
     * Returns "" when the package lookup fails.
     */
    private String getAppVersionName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            return pm.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Avoids repeating the maker's name. Model "ABC 10" from maker "ABC" stays "ABC 10", while
     * model "X1" becomes "ABC X1". The prefix check is case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Sends the normalized firmware version and offers an upgrade only when the server marks the
     * update essential and its version is higher. Every other outcome, including errors, goes on
     * to autoConnect. Choosing the upgrade opens the update screen without connecting.
     */
    @SuppressLint({"HandlerLeak"})
    private void serverWATCHVersionCheck() {
        JSONObject reqJson = new JSONObject();
        String mAppFirmwareVersion = getUserWatchFirmwareVersion();
        try {
            reqJson.putOpt("FirmwareVersion", mAppFirmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InbodyMainUrl.CheckUpdateInBodyWatch(this.mContext, new Handler() {
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder strResponse = (StringBuilder) response.getData();
                    CommonFc.log("responese = " + strResponse.toString());
                    try {
                        WatchUpdateActivity.InBodyWATCHFirmwareModel mInBodyWATCHFirmwareModel = new Gson().fromJson(strResponse.toString(), WatchUpdateActivity.InBodyWATCHFirmwareModel.class);
                        if (mInBodyWATCHFirmwareModel.IsSuccess) {
                            String IsEssentialUpdate = mInBodyWATCHFirmwareModel.Data.IsEssentialUpdate;
                            String LatestVersion = mInBodyWATCHFirmwareModel.Data.LastestVersion;
                            if ("true".equals(IsEssentialUpdate)) {
                                // The server version has its dots removed and is parsed, so
                                // "01.02.03" gives 10203. A stored "1.2.3" pads to "010203", which
                                // is also 10203, so it is not older.
                                int newFirmwareVersion = Integer.parseInt(LatestVersion.replace(".", ""));
                                int oldFirmwareVersion = MainDashActivity.this.getIntUserWatchFirmwareVersion();
                                if (oldFirmwareVersion < newFirmwareVersion) {
                                    MainDashActivity.this.showCustomDialogPopup(MainDashActivity.this.mContext.getString(R.string.bodykey_main_dashboard_text_new_watch_firmware_version), MainDashActivity.this.mContext.getString(R.string.bodykey_main_dashboard_text_new_watch_firmware_version_upgrade_now), new View.OnClickListener() {
                                        public void onClick(View v) {
                                            MainDashActivity.this.m_customPopup.dismiss();
                                            MainDashActivity.this.goFirmwareUpdate();
                                        }
                                    });
                                } else {
                                    MainDashActivity.this.autoConnect();
                                }
                            } else {
                                MainDashActivity.this.autoConnect();
                            }
                        } else {
                            MainDashActivity.this.autoConnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainDashActivity.this.autoConnect();
                    }
                } else {
                    MainDashActivity.this.autoConnect();
                }
            }
        }, reqJson);
    }

    /**
     * An empty value, one specific stored value and anything longer than 9 characters are all sent
     * as "00.00.01". A value such as "01.02.03" (8 characters) passes through.
     */
    private String getUserWatchFirmwareVersion() {
        String mFirmwareVersion = NemoPreferManager.getWatchFirmwareVersion(this.mContext);
        if (mFirmwareVersion == null || mFirmwareVersion.isEmpty()) {
            return "00.00.01";
        }
        if (mFirmwareVersion.equals("11.00.01.03.18")) {
            return "00.00.01";
        }
        if (mFirmwareVersion.length() > 9) {
            return "00.00.01";
        }
        return mFirmwareVersion;
    }

    // Turns a "x.y.z" firmware version into a number with two digits per part
    private int getIntUserWatchFirmwareVersion() {
        String mFirmwareVersion = NemoPreferManager.getWatchFirmwareVersion(this.mContext);
        String FirmwareVersion;
        // A missing version, or one that does not split into exactly three parts, counts as 0,
        // which is lower than any real version and so always triggers an offered upgrade. Parts
        // are padded to two digits: "2.10.5" gives "021005", which is 21005.
        if (mFirmwareVersion == null || mFirmwareVersion.isEmpty()) {
            FirmwareVersion = "000000";
        } else {
            String[] FirmwareVersions = mFirmwareVersion.split("\\.");
            if (FirmwareVersions.length == 3) {
                String tempFirmwareVersion = "";
                for (int i = 0; i < FirmwareVersions.length; i++) {
                    if (FirmwareVersions[i] == null || FirmwareVersions[i].isEmpty()) {
                        tempFirmwareVersion = tempFirmwareVersion + "00";
                    } else {
                        int intFirmwareVersion = Integer.parseInt(FirmwareVersions[i]);
                        tempFirmwareVersion = tempFirmwareVersion + (intFirmwareVersion < 10 ? "0" + intFirmwareVersion : intFirmwareVersion + "");
                    }
                }
                FirmwareVersion = tempFirmwareVersion;
            } else {
                FirmwareVersion = "000000";
            }
        }
        return Integer.parseInt(FirmwareVersion);
    }

    /**
     * SINGLE_TOP reuses the update screen if it is already on top. A failed start is only printed.
     */
    private void goFirmwareUpdate() {
        try {
            Intent i = new Intent(this, WatchUpdateActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is kept in m_customPopup so that its button listener can dismiss it. Each call
     * replaces that reference.
     */
    private void showCustomDialogPopup(String message, String buttonName, View.OnClickListener onClickListener) {
        this.m_customPopup = new CustomPopupDialog(this.mContext);
        this.m_customPopup.setClickListener(onClickListener);
        this.m_customPopup.setMessage(message);
        this.m_customPopup.setButtonText(buttonName);
        this.m_customPopup.show();
    }

    /**
     * Local broadcasts only, matching the actions AttendReceiver handles.
     */
    private void registerAttendBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mBroadcastAttendFood");
        filter.addAction("mBroadcastRecommendedFood");
        filter.addAction("mBroadcastFoodTip");
        filter.addAction("mBroadcastAttendEZTraining");
        filter.addAction("mBroadcastAttendStep");
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.mBroadcastAttend, filter);
    }

    /**
     * Registered with the activity as the context, while onDestroy unregisters through mContext;
     * LocalBroadcastManager uses one shared instance per application, so both calls reach the same
     * manager.
     */
    private void registerTokenExpiredBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mBroadcastTokenExpired");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mBroadcastTokenExpired, filter);
    }
}
