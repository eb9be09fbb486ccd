/*
 * Shows a team challenge dashboard for either a city or a regular team challenge: a team header
 * and graph, a rank line, and up to several member slots, each with a person graph, stats and
 * attendance. onCreateView inflates the layout, wires the views in setLayout, and draws an empty
 * body-fat tab. It then asks the server for the dashboard. The reply fills mChallengeData, which
 * every drawing method reads, and the current tab is redrawn. Tapping a tab, a member slot, the
 * rank line, the advice row or the share icon redraws the view or opens another activity, with
 * data taken from mChallengeData.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseSetTitle;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoDashboadVO;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.challenge_share.ChallengeShareActivity;
import jalveno.challenge.ui.graph.GraphMainDashTeam;
import jalveno.challenge.ui.graph.GraphPerson;
import jalveno.challenge.ui.rank.ChallengeTeamRanking;
import jalveno.challenge.ui.rank.StarChallengeAdviceView;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because of the three-argument constructor. The system
 * recreates fragments through the no-argument constructor, so the context, list and city flag set
 * only there are not restored after recreation.
 */
@SuppressLint("ValidFragment")
public class MainDashChallengeCNFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the view id of the selected tab (tvBodyFat, tvWeight or tvSteps). It starts at -1 and
     * is set to the body-fat id in onCreateView before any data arrives.
     */
    private int mSelectedTab = -1;
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;

    /**
     * Chooses between the two challenge kinds everywhere: the request type ("CITY" or "TEAM"),
     * which trainer flag is checked, the tracking labels, whether the advice row shows, and the
     * IS_CITY extras.
     */
    public boolean mIsCityChallenge = false;
    /**
     * Filled from the CHALLENGE_ID argument in onCreate. It stays empty when the fragment has no
     * arguments, and the dashboard request then sends an empty id.
     */
    private String mChallengeID = "";
    /**
     * The last dashboard parsed from the server. It is null until the first successful reply, and
     * every draw and click method checks for null first, so early taps do nothing or draw "-".
     */
    private ChallengeInfoDashboadVO mChallengeData;
    private Dialog progressDialog;
    /**
     * Picasso keeps only a weak reference to a Target, so each profile target stays in this list
     * until its load succeeds or fails. Otherwise it could be collected before the bitmap reaches
     * the person graph.
     */
    private final ArrayList<Target> mProfileTargets = new ArrayList<>();
    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    public static final String CHALLENGE_ID = "CHALLENGE_ID";
    public MainDashChallengeCNFragment() {
    }
    /**
     * Takes the city flag from the challenge type at position, where "CITY" means a city challenge
     * and any other value, or null, means a team challenge. This constructor does not set
     * mChallengeID, so the request it leads to sends an empty id.
     */
    public MainDashChallengeCNFragment(Context mContext, ArrayList<ChallengeChallengeInfoVO> myChallenge, int position) {
        this.mContext = mContext;
        this.myChallenge = myChallenge;
        String challengeType = myChallenge.get(position).getChallengeType();
        mIsCityChallenge = "CITY".equals(challengeType);
    }

    /**
     * Builds the fragment through the no-argument constructor and passes the id in the arguments
     * Bundle, which survives recreation. mIsCityChallenge is left false on this path, so such a
     * fragment always requests a "TEAM" dashboard unless the public field is set afterwards.
     */
    public static MainDashChallengeCNFragment newInstance(String challengeId) {
        Bundle args = new Bundle();
        MainDashChallengeCNFragment fragment = new MainDashChallengeCNFragment();
        args.putString(CHALLENGE_ID, challengeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the challenge id here so it is ready before onCreateView sends the request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChallengeID = getArguments().getString(CHALLENGE_ID);
        }
    }

    /**
     * The order matters: the views must be bound before selectTab touches them, and selectTab
     * draws placeholders before the request, because mChallengeData is still null. The reply later
     * calls selectTab again with the same tab.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CommonFc.log(getClass());
        view = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_challenge_cn, null);

        // Replaces any context from the constructor with the host's context, which every later
        // inflation, resource lookup and startActivity uses.
        mContext = getContext();
        mInflater = inflater;
        BaseSetTitle.inFragment(MainDashChallengeCNFragment.this);
        setLayout();
        selectTab(jalveno.bodykey.R.id.tvBodyFat);
        requestGetChallengeDashboard(mChallengeID);
        return view;
    }

    private TextView tvChallengeTitle;
    private ImageView iv_complete;
    private TextView tv_main_ui_maindash_adapter_dday;
    private GraphMainDashTeam mGraphMainDashTeam;
    private ImageViewWithTarget ivProfile;
    private TextView tvNickName;
    private TextView tvBodyFat;
    private TextView tvWeight;
    private TextView tvSteps;
    private LinearLayout llMyRank;
    private TextView tvMyRank;
    private TextView tvTotalRank;
    private LinearLayout layoutAdvice;
    private ImageView imgGoDetail2, imgGoDetail3, imgGoDetail4;



    /**
     * Binds the fixed header and tab views. The member slots are not bound here. They are looked
     * up by name each time they are drawn, using suffixes 1, 2, 3 and so on.
     */
    private void setLayout() {
        tvChallengeTitle = view.findViewById(jalveno.bodykey.R.id.tvChallengeTitle);
        iv_complete = view.findViewById(jalveno.bodykey.R.id.iv_complete);
        tv_main_ui_maindash_adapter_dday = view.findViewById(R.id.tv_main_ui_maindash_adapter_dday);
        mGraphMainDashTeam = view.findViewById(R.id.graph_main_ui_maindash_adapter_GraphMainDash);
        ivProfile = view.findViewById(R.id.ivProfile);
        // The target is kept on the view so setTeamDefaultData can later download the team symbol
        // into it through ivProfile.getTarget().
        ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
        tvNickName = view.findViewById(jalveno.bodykey.R.id.tvNickName);
        tvBodyFat = view.findViewById(jalveno.bodykey.R.id.tvBodyFat);
        // All three tab listeners pass their own view id, which selectTab compares against the tab
        // ids to choose what to draw.
        tvBodyFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });
        tvWeight = view.findViewById(R.id.tvWeight);
        tvWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });
        tvSteps = view.findViewById(jalveno.bodykey.R.id.tvSteps);
        tvSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });
        llMyRank = view.findViewById(R.id.llMyRank);
        llMyRank.setOnClickListener(this);
        tvMyRank = view.findViewById(jalveno.bodykey.R.id.tvMyRank);
        tvTotalRank = view.findViewById(R.id.tvTotalRank);
        layoutAdvice = view.findViewById(R.id.layoutAdvice);
        layoutAdvice.setOnClickListener(this);
        // City challenges hide the advice row, so the layoutAdvice branch in onClick can only fire
        // for team challenges.
        if (mIsCityChallenge) {
            layoutAdvice.setVisibility(View.GONE);
        }
        imgGoDetail2 = view.findViewById(R.id.imgGoDetail2);
        imgGoDetail3 = view.findViewById(R.id.imgGoDetail3);
        imgGoDetail4 = view.findViewById(R.id.imgGoDetail4);
        ImageView imgShare = view.findViewById(jalveno.bodykey.R.id.imgChallengeShare);
        imgShare.setOnClickListener(v -> {
            goChallengeShare();
        });
    }

    /**
     * Sends a click tracking event with city or team labels on every tap. The share screen opens
     * only once dashboard data has arrived, because it needs the team id.
     */
    private void goChallengeShare() {
        if (mIsCityChallenge) {
            AppTracking.engage(mContext, "\u57ce\u5e02\u6311\u6218\u8d5b\u5206\u4eab\u4e3b\u9875\u9762", "\u70b9\u51fb\u4e8b\u4ef6", "", "\u70b9\u51fb", "\u57ce\u5e02\u6311\u6218\u8d5b\u5206\u4eab", "\u57ce\u5e02\u6311\u6218\u8d5b\u4e3b\u9875");
        } else {
            AppTracking.engage(mContext, "\u6311\u6218\u8d5b\u5206\u4eab\u4e3b\u9875\u9762", "\u70b9\u51fb\u4e8b\u4ef6", "", "\u70b9\u51fb", "\u6311\u6218\u8d5b\u5206\u4eab", "\u6311\u6218\u8d5b\u4e3b\u9875");
        }
        if (mChallengeData != null) {
            Intent intent = new Intent(mContext, ChallengeShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("IS_CITY", mIsCityChallenge);
            intent.putExtra("TEAM_ID", mChallengeData.getTeamID());
            mContext.startActivity(intent);
        }
    }

    /**
     * Clears all three tab states, then selects one and redraws both the team graph and every
     * member slot for that metric. A redraw of the same tab, as from the dashboard reply, repeats
     * the same steps.
     */
    private void selectTab(int id) {
        mSelectedTab = id;
        tvBodyFat.setSelected(false);
        tvWeight.setSelected(false);
        tvSteps.setSelected(false);
        // Users whose matching trainer flag is empty lose the detail arrows on the three member
        // slots. Nothing in this class makes them visible again.
        if (mIsCityChallenge) {
            if (BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer().isEmpty()) {
                imgGoDetail2.setVisibility(View.INVISIBLE);
                imgGoDetail3.setVisibility(View.INVISIBLE);
                imgGoDetail4.setVisibility(View.INVISIBLE);
            }
        } else {
            if (BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer().isEmpty()) {
                imgGoDetail2.setVisibility(View.INVISIBLE);
                imgGoDetail3.setVisibility(View.INVISIBLE);
                imgGoDetail4.setVisibility(View.INVISIBLE);
            }
        }
        // An id that matches no tab, such as the initial -1, selects nothing and draws nothing
        // after the arrows are handled.
        if (mSelectedTab == jalveno.bodykey.R.id.tvBodyFat) {
            tvBodyFat.setSelected(true);
            setTeamBodyFatData();
            setMemberBodyFatData();
        } else if (mSelectedTab == R.id.tvWeight) {
            tvWeight.setSelected(true);
            setTeamWeight();
            setMemberWeightData();
        } else if (mSelectedTab == jalveno.bodykey.R.id.tvSteps) {
            tvSteps.setSelected(true);
            setTeamSteps();
            setMemberStepsData();
        }
    }

    /**
     * Fills each member slot with the body-fat title, value and goal, and updates the slot's
     * person graph. Any exception, such as a slot missing from the layout, is caught once and ends
     * the loop for the remaining members.
     */
    private void setMemberBodyFatData() {
        if (mChallengeData == null) {
            return;
        }
        try {
            String packageName = mContext.getPackageName();
            // Slot names start at 1, so list item 0 fills tvItemTitle1, tvItemValue1 and the rest.
            int memberIndex = 0;
            for (int i = 0; i < mChallengeData.getMemberList().size(); i++) {
                memberIndex++;
                ChallengeInfoMemberVO memberData = mChallengeData.getMemberList().get(i);
                // Ids are looked up by their resource name at run time, so renaming a slot view in
                // the layout breaks this without a compile error.
                int resId = getResources().getIdentifier("tvItemTitle" + memberIndex, "id", packageName);
                TextView tvItemTitle = view.findViewById(resId);
                tvItemTitle.setText(getString(jalveno.base.R.string.bodykey_challenge_30));
                setMemberImage(memberData, memberIndex, memberData.getBodyFatLost(), memberData.getBodyFatLostGoal());
                resId = getResources().getIdentifier("tvItemValue" + memberIndex, "id", packageName);
                TextView tvItemValue = view.findViewById(resId);
                // A numeric value is rewritten through double, so "-1.50" shows as "-1.5" and "2"
                // as "2.0". A value that does not parse is shown as received, and null or empty
                // shows "-".
                if (memberData.getBodyFatLost() != null && !memberData.getBodyFatLost().isEmpty()) {
                    String bodyFatLost = memberData.getBodyFatLost();
                    try {
                        double d = Double.parseDouble(bodyFatLost);
                        bodyFatLost = String.valueOf(d);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tvItemValue.setText(bodyFatLost);
                } else {
                    tvItemValue.setText("-");
                }
                resId = getResources().getIdentifier("tvItemGoal" + memberIndex, "id", packageName);
                TextView tvItemGoal = view.findViewById(resId);
                if (memberData.getBodyFatLostGoal() != null && !memberData.getBodyFatLostGoal().isEmpty()) {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_goal) + " " + memberData.getBodyFatLostGoal());
                } else {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_goal) + " -");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same slot walk as the body-fat tab, but for weight loss against each member's own weight
     * goal.
     */
    private void setMemberWeightData() {
        if (mChallengeData == null) {
            return;
        }
        try {
            String packageName = mContext.getPackageName();
            int memberIndex = 0;
            for (int i = 0; i < mChallengeData.getMemberList().size(); i++) {
                memberIndex++;
                ChallengeInfoMemberVO memberData = mChallengeData.getMemberList().get(i);
                int resId = getResources().getIdentifier("tvItemTitle" + memberIndex, "id", packageName);
                TextView tvItemTitle = view.findViewById(resId);
                // The weight title has a #WT# placeholder, which is filled with the fixed unit
                // "(kg)".
                tvItemTitle.setText(getString(jalveno.base.R.string.settingsWeight).replace("#WT#", "(kg)"));
                setMemberImage(memberData, memberIndex, memberData.getWeightLoss(), memberData.getWeightGoal());
                resId = getResources().getIdentifier("tvItemValue" + memberIndex, "id", packageName);
                TextView tvItemValue = view.findViewById(resId);
                if (memberData.getWeightLoss() != null && !memberData.getWeightLoss().isEmpty()) {
                    String weightLoss = memberData.getWeightLoss();
                    try {
                        double d = Double.parseDouble(weightLoss);
                        weightLoss = String.valueOf(d);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tvItemValue.setText(weightLoss);
                } else {
                    tvItemValue.setText("-");
                }
                resId = getResources().getIdentifier("tvItemGoal" + memberIndex, "id", packageName);
                TextView tvItemGoal = view.findViewById(resId);
                if (memberData.getWeightGoal() != null && !memberData.getWeightGoal().isEmpty()) {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_goal) + " " + memberData.getWeightGoal());
                } else {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_setting_goal) + " -");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps tab differs from the other two: every member's graph is measured against the team
     * steps goal, the value is shown unformatted with "0" when empty, and the goal line shows
     * today's steps instead of a goal.
     */
    private void setMemberStepsData() {
        if (mChallengeData == null) {
            return;
        }
        try {
            String packageName = mContext.getPackageName();
            int memberIndex = 0;
            for (int i = 0; i < mChallengeData.getMemberList().size(); i++) {
                memberIndex++;
                ChallengeInfoMemberVO memberData = mChallengeData.getMemberList().get(i);
                int resId = getResources().getIdentifier("tvItemTitle" + memberIndex, "id", packageName);
                TextView tvItemTitle = view.findViewById(resId);
                tvItemTitle.setText(getString(jalveno.base.R.string.steps));
                // setTeamSteps runs just before this and turns a missing team goal into "0". Here
                // the goal is therefore never null after a loaded reply.
                setMemberImage(memberData, memberIndex, memberData.getSteps(), mChallengeData.getTeamStepsGoal());
                resId = getResources().getIdentifier("tvItemValue" + memberIndex, "id", packageName);
                TextView tvItemValue = view.findViewById(resId);
                if (memberData.getSteps() != null && !memberData.getSteps().isEmpty()) {
                    tvItemValue.setText(memberData.getSteps());
                } else {
                    tvItemValue.setText("0");
                }
                resId = getResources().getIdentifier("tvItemGoal" + memberIndex, "id", packageName);
                TextView tvItemGoal = view.findViewById(resId);
                // A completed challenge shows "-" for today's steps whatever the server sent.
                if ("COMPLETE".equals(mChallengeData.getJoinState())) {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.rankingListToday) + " -");
                } else if (memberData.getTodayStep() != null && !memberData.getTodayStep().isEmpty()) {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.rankingListToday) + " " + memberData.getTodayStep());
                } else {
                    tvItemGoal.setText(mContext.getString(jalveno.base.R.string.rankingListToday) + " 0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a value and goal into a percentage for the person graph in the slot with the same
     * number. The graph is drawn at once when there is no profile image, or after Picasso delivers
     * or fails to deliver the image.
     */
    private void setMemberImage(final ChallengeInfoMemberVO memberData, int memberIndex, String value, String goal) {
        String packageName = mContext.getPackageName();
        int graphResId = getResources().getIdentifier("graphPerson" + memberIndex, "id", packageName);
        memberData.getUID();
        float achievementRate = 0;
        // With a missing value or goal the rate stays 0 and is not clamped. With both present it
        // is forced into 1..100.
        if (value != null && !value.isEmpty() && goal != null && !goal.isEmpty()) {
            try {
                // Truncating example: a value of "2.5" against a goal of "5" gives 250 / 5 = 50.
                // If the goal parses to 0, a positive value divides to infinity, the int cast
                // yields Integer.MAX_VALUE, and the rate is clamped to 100.
                int percent = (int) ((Util.strToDouble(value) * 100) / Util.strToDouble(goal));
                achievementRate = percent;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (achievementRate < 1) achievementRate = 1;
            if (achievementRate > 100) achievementRate = 100;
        }
        final GraphPerson graphPerson = view.findViewById(graphResId);
        // Colors are indexed from 0 while slots are numbered from 1, so slot 1 gets color 0.
        final int memberColor = getMemberColor(memberIndex - 1);
        final float achievementRateData = achievementRate;
        // The same rate and color are captured as finals so either Picasso callback draws what
        // this call computed, even if the tab changes before the image loads.
        if (memberData.getProfileImage().isEmpty()) {
            graphPerson.setData(false, achievementRateData, memberColor, null);
        } else {
            // Both callbacks remove the target first so the list only holds loads still in flight.
            // A failed load still draws the graph, just without the picture.
            Target profileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mProfileTargets.remove(this);
                    graphPerson.setData(false, achievementRateData, memberColor, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mProfileTargets.remove(this);
                    graphPerson.setData(false, achievementRateData, memberColor, null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            mProfileTargets.add(profileTarget);
            Picasso.with(mContext)
                    .load(memberData.getProfileImage())
                    .into(profileTarget);
        }
    }

    /**
     * Positions 1, 2 and 3 get their own colors. Position 0 and any other number fall back to the
     * first, green color, so a fifth member's slot would match the first.
     */
    private int getMemberColor(int position) {
        int color = Color.rgb(141, 198, 63);
        if (position == 1) {
            color = Color.rgb(248, 177, 71);
        } else if (position == 2) {
            color = Color.rgb(37, 197, 193);
        } else if (position == 3) {
            color = Color.rgb(206, 62, 206);
        }
        return color;
    }

    /**
     * Sends one dashboard request for the current challenge type and id, and handles the reply on
     * the thread that created the Handler. Here that is the main thread, since the call comes from
     * onCreateView.
     */
    @SuppressLint("HandlerLeak")
    public void requestGetChallengeDashboard(String challengeId) {
        // The server is always sent a string: null becomes "", and an empty id stays "".
        if (TextUtils.isEmpty(challengeId)) {
            challengeId = "";
        }
        String challengeType;
        if (mIsCityChallenge) {
            challengeType = "CITY";
        } else {
            challengeType = "TEAM";
        }
        // The loading dialog opened here is closed first thing in handleMessage, so both success
        // and failure replies dismiss it.
        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.GetChallengeDashboard(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                // A transport failure shows the generic network message. The try is there because
                // getContext() and getString need the fragment to be attached, and the reply can
                // arrive after it is detached.
                InbodyResponseCode networkFuncData = (InbodyResponseCode) msg.obj;
                if (networkFuncData.isSuccess()) {
                    responseSuccess(networkFuncData);
                } else {
                    try {
                        Toast.makeText(getContext(), getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void responseSuccess(InbodyResponseCode networkFuncData) {
                // The body must be JSON with IsSuccess, Data and ErrorMsg. getString throws if any
                // of the three is missing, and the catch below then shows the network message
                // instead of drawing. getString turns a boolean true into "true", so the string
                // comparison also matches a JSON boolean.
                StringBuilder obj = (StringBuilder) networkFuncData.getData();
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    String isSuccess = jsonObject.getString("IsSuccess");
                    String data = jsonObject.getString("Data");
                    String errorMsg = jsonObject.getString("ErrorMsg");
                    if ("true".equals(isSuccess)) {
                        CommonFc.log(obj.toString());
                        Gson gson = new Gson();
                        // The parsed data replaces the previous dashboard before any drawing, so
                        // the header, members and selected tab below all read the same reply.
                        mChallengeData = gson.fromJson(data, ChallengeInfoDashboadVO.class);
                        setTeamDefaultData();
                        // Tracking is wrapped separately so that a null join state or a tracking
                        // error is only logged and does not stop the member slots and tab from
                        // being drawn.
                        try {
                            if (mIsCityChallenge) {
                                if (mChallengeData.getJoinState().equals("COMPLETE")) {
                                    AppTracking.track(mContext, "\u57ce\u5e02\u6311\u6218\u8d5b\u4e3b\u9875", "\u9875\u9762\u6d4f\u89c8", "\u57ce\u5e02\u6311\u6218\u8d5b", "\u7ed3\u675f");
                                } else {
                                    AppTracking.track(mContext, "\u57ce\u5e02\u6311\u6218\u8d5b\u4e3b\u9875", "\u9875\u9762\u6d4f\u89c8", "\u57ce\u5e02\u6311\u6218\u8d5b", "\u8fdb\u884c\u4e2d");
                                }
                            } else {
                                if (mChallengeData.getJoinState().equals("COMPLETE")) {
                                    AppTracking.track(mContext, "\u6311\u6218\u8d5b\u4e3b\u9875", "\u9875\u9762\u6d4f\u89c8", "\u6311\u6218\u8d5b", "\u7ed3\u675f");
                                } else {
                                    AppTracking.track(mContext, "\u6311\u6218\u8d5b\u4e3b\u9875", "\u9875\u9762\u6d4f\u89c8", "\u6311\u6218\u8d5b", "\u8fdb\u884c\u4e2d");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Member rows must be filled and made visible before selectTab writes the
                        // per-metric values into the same numbered slots.
                        setMemberDefaultData();
                        selectTab(mSelectedTab);
                    } else {
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            // Draws the header: team symbol, team name, challenge title, the formatted start and
            // end durations, and the completed badge.
            private void setTeamDefaultData() {
                if (mChallengeData == null) {
                    return;
                }
                // The doctor icon is set first so it shows while the team symbol downloads, and
                // the same icon is passed as the fallback.
                ivProfile.setImageResource(jalveno.bodykey.R.drawable.icon_doctor_p);
                Util.setDownloadImgWithTarget(mContext, mChallengeData.getTeamSymbol(), ivProfile.getTarget(), jalveno.bodykey.R.drawable.icon_doctor_p);
                tvNickName.setText(mChallengeData.getTeamName());
                tvChallengeTitle.setText(mChallengeData.getChallengeTitle());
                // The format string from resources takes the start and end durations, in that
                // order, as its two arguments.
                String dDayStr = String.format(mContext.getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_dday), mChallengeData.getStartDuration(), mChallengeData.getEndDuration());
                tv_main_ui_maindash_adapter_dday.setText(dDayStr);
                // A "COMPLETE" join state shows the badge, and any other state hides it. A null
                // state throws here, and the catch in responseSuccess reports it as a network
                // error.
                if (mChallengeData.getJoinState().equals("COMPLETE")) {
                    iv_complete.setVisibility(View.VISIBLE);
                } else {
                    iv_complete.setVisibility(View.GONE);
                }
            }

            // Makes one slot visible per member and fills its name, attendance, attendance count
            // and before and after photo counts. Slots beyond the member count keep the visibility
            // the layout gives them.
            private void setMemberDefaultData() {
                if (mChallengeData == null) {
                    return;
                }
                try {
                    String packageName = mContext.getPackageName();
                    // Member slots in the layout are numbered from 1
                    int memberIndex = 0;
                    for (int i = 0; i < mChallengeData.getMemberList().size(); i++) {
                        memberIndex++;
                        final ChallengeInfoMemberVO memberData = mChallengeData.getMemberList().get(i);
                        // The list index is copied into a final local so each slot's click
                        // listener remembers its own position.
                        int memberPosition = i;
                        int layoutId = getResources().getIdentifier("layoutMember" + memberIndex, "id", packageName);
                        LinearLayout layoutMember = view.findViewById(layoutId);
                        layoutMember.setVisibility(View.VISIBLE);
                        layoutMember.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first member's slot can always be opened. Other slots open
                                // only when the user's trainer flag for this challenge kind is
                                // non-empty. For example, in a team challenge a non-trainer
                                // tapping slot 2 gets no response.
                                if (memberPosition == 0 || (!mIsCityChallenge && !BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer().isEmpty()) || (mIsCityChallenge && !BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer().isEmpty())) {
                                    requestGetChallengeInfo(memberData.getUID());
                                }
                            }

                            @SuppressLint("HandlerLeak")
                            private void requestGetChallengeInfo(final String uid) {
                                CommonFc.loadingDialogOpen(mContext);
                                // Request body: the tapped member's UID, the challenge type, and
                                // ChallengeID only when one was passed in. An empty id is left out
                                // rather than sent as "".
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.putOpt("UID", uid);
                                    if (mIsCityChallenge) {
                                        jsonObject.putOpt("ChallengeType", "CITY");
                                    } else {
                                        jsonObject.putOpt("ChallengeType", "TEAM");
                                    }
                                    if (!TextUtils.isEmpty(mChallengeID)) {
                                        jsonObject.putOpt("ChallengeID", mChallengeID);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The loading dialog is closed before the reply is inspected, and
                                // a transport failure shows the error message from the response
                                // object.
                                ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        CommonFc.loadingDialogClose();
                                        InbodyResponseCode networkFuncData = (InbodyResponseCode) msg.obj;
                                        if (networkFuncData.isSuccess()) {
                                            requestGetChallengeInfoSuccess(networkFuncData, uid);
                                        } else {
                                            Toast.makeText(mContext, networkFuncData.getErrorMsg(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    // A missing IsSuccess, Data or ErrorMsg key throws. When
                                    // IsSuccess is not "true", ErrorMsg is shown and nothing opens.
                                    private void requestGetChallengeInfoSuccess(InbodyResponseCode networkFuncData, String uid) {
                                        StringBuilder obj = (StringBuilder) networkFuncData.getData();
                                        try {
                                            JSONObject jsonObject = new JSONObject(obj.toString());
                                            String isSuccess = jsonObject.getString("IsSuccess");
                                            String data = jsonObject.getString("Data");
                                            String errorMsg = jsonObject.getString("ErrorMsg");
                                            if (!"true".equals(isSuccess)) {
                                                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // The parsed challenge info and the tapped UID are
                                            // passed to the playing screen under the DATA and
                                            // SELECTED_UID keys, which that activity reads.
                                            Gson gson = new Gson();
                                            ChallengeInfoVO challengeInfo = gson.fromJson(data, ChallengeInfoVO.class);
                                            Intent intent = new Intent();
                                            intent.putExtra("DATA", challengeInfo);
                                            intent.putExtra("SELECTED_UID", uid);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            intent.setClass(mContext, ChallengeStarChallengePlaying.class);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, jsonObject);
                            }
                        });
                        int tvUserNameResId = getResources().getIdentifier("tvUserName" + memberIndex, "id", packageName);
                        TextView tvUserName = view.findViewById(tvUserNameResId);
                        tvUserName.setText(memberData.getNickName());
                        int tvAttendValueResId = getResources().getIdentifier("tvAttendValue" + memberIndex, "id", packageName);
                        TextView tvAttendValue = view.findViewById(tvAttendValueResId);
                        // Attendance picks one of two fixed strings, while the days and photo
                        // counts fill placeholders in a template and use "0" when the server sends
                        // nothing.
                        if (memberData.isAttendance()) {
                            tvAttendValue.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_15));
                        } else {
                            tvAttendValue.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_14));
                        }
                        int tvAttendDaysResId = getResources().getIdentifier("tvAttendDays" + memberIndex, "id", packageName);
                        TextView tvAttendDays = view.findViewById(tvAttendDaysResId);
                        // Example: an attendance count of "12" replaces #ATTEND_DAYS# with 12, and
                        // a null or empty count puts 0 there.
                        if (memberData.getAttendanceCount() != null && !memberData.getAttendanceCount().isEmpty()) {
                            tvAttendDays.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_33).replace("#ATTEND_DAYS#", memberData.getAttendanceCount()));
                        } else {
                            tvAttendDays.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_33).replace("#ATTEND_DAYS#", "0"));
                        }
                        int tvBeforePhotosValueResId = getResources().getIdentifier("tvBeforePhotosValue" + memberIndex, "id", packageName);
                        TextView tvBeforePhotosValue = view.findViewById(tvBeforePhotosValueResId);
                        // The before and after photo counts share one template and differ only in
                        // the count placed in #PHOTOS_COUNT#.
                        if (memberData.getBeforeImageCount() != null && !memberData.getBeforeImageCount().isEmpty()) {
                            tvBeforePhotosValue.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_34).replace("#PHOTOS_COUNT#", memberData.getBeforeImageCount()));
                        } else {
                            tvBeforePhotosValue.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_34).replace("#PHOTOS_COUNT#", "0"));
                        }
                        int tvAfterPhotosValueResId = getResources().getIdentifier("tvAfterPhotosValue" + memberIndex, "id", packageName);
                        TextView tvAfterPhotosValue = view.findViewById(tvAfterPhotosValueResId);
                        if (memberData.getAfterImageCount() != null && !memberData.getAfterImageCount().isEmpty()) {
                            tvAfterPhotosValue.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_34).replace("#PHOTOS_COUNT#", memberData.getAfterImageCount()));
                        } else {
                            tvAfterPhotosValue.setText(mContext.getString(jalveno.base.R.string.bodykey_challenge_34).replace("#PHOTOS_COUNT#", "0"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, challengeType, challengeId);
    }

    /**
     * Draws the team header row for body fat: rank, joined-team count and a single-bar graph.
     * Without data all three show "-".
     */
    private void setTeamBodyFatData() {
        mGraphMainDashTeam.setStrSub(getString(jalveno.base.R.string.bodykey_challenge_9));
        if (mChallengeData != null) {
            // The rank and the total are separate views, so "3" and "/12" read together as 3 out
            // of 12 teams.
            if (mChallengeData.getTeamBodyFatLostRanking() != null && !mChallengeData.getTeamBodyFatLostRanking().isEmpty()) {
                tvMyRank.setText(mChallengeData.getTeamBodyFatLostRanking());
            } else {
                tvMyRank.setText("-");
            }
            if (mChallengeData.getTeamJoinedCount() != null && !mChallengeData.getTeamJoinedCount().isEmpty()) {
                tvTotalRank.setText("/" + mChallengeData.getTeamJoinedCount());
            } else {
                tvTotalRank.setText("/-");
            }
            // A graph bar is drawn only when both the team loss and the goal are present.
            // Otherwise the graph gets a null list and "-".
            if (mChallengeData.getTeamBodyFatLost() != null && !mChallengeData.getTeamBodyFatLost().isEmpty() && mChallengeData.getTeamBodyFatLostGoal() != null && !mChallengeData.getTeamBodyFatLostGoal().isEmpty()) {
                int achievementRate = 0;
                try {
                    // Only a negative loss counts toward the rate, compared by absolute values.
                    // For example, "-2" against a goal of "-4" gives 50, while a positive "1"
                    // leaves 0, which the clamp below raises to 1.
                    if (Util.strToDouble(mChallengeData.getTeamBodyFatLost()) < 0) {
                        achievementRate = (int) ((Math.abs(Util.strToDouble(mChallengeData.getTeamBodyFatLost())) * 100) / Math.abs(Util.strToDouble(mChallengeData.getTeamBodyFatLostGoal())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (achievementRate < 1) achievementRate = 1;
                if (achievementRate > 100) achievementRate = 100;
                // The graph takes a list of member objects, so one new object carries only the
                // team rate, and the graph draws a single entry.
                ArrayList<ChallengeInfoMemberVO> arrUsers = new ArrayList<>();
                ChallengeInfoMemberVO mfake = new ChallengeInfoMemberVO();
                mfake.setAchievementRate(achievementRate);
                arrUsers.add(mfake);

                // The value goes through double twice and then through the shared CommonFc.df
                // format. A value that fails to parse is shown as received.
                String val = mChallengeData.getTeamBodyFatLost();
                try {
                    double d = Double.parseDouble(val);
                    val = String.valueOf(d);
                    d = Double.valueOf(val);
                    val = CommonFc.df.format(d);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mGraphMainDashTeam.setData(arrUsers, val, "", "", null);
            } else {
                mGraphMainDashTeam.setData(null, "-", "", "", null);
            }
        } else {
            tvMyRank.setText("-");
            tvTotalRank.setText("/-");
            mGraphMainDashTeam.setData(null, "-", "", "", null);
        }
    }

    /**
     * Same steps as setTeamBodyFatData, but using the weight-loss rank, loss and goal, and the
     * weight subtitle.
     */
    private void setTeamWeight() {
        mGraphMainDashTeam.setStrSub(getString(jalveno.base.R.string.bodykey_challenge_10));
        if (mChallengeData != null) {
            if (mChallengeData.getTeamWeightLossRanking() != null && !mChallengeData.getTeamWeightLossRanking().isEmpty()) {
                tvMyRank.setText(mChallengeData.getTeamWeightLossRanking());
            } else {
                tvMyRank.setText("-");
            }
            if (mChallengeData.getTeamJoinedCount() != null && !mChallengeData.getTeamJoinedCount().isEmpty()) {
                tvTotalRank.setText("/" + mChallengeData.getTeamJoinedCount());
            } else {
                tvTotalRank.setText("/-");
            }
            if (mChallengeData.getTeamWeightLoss() != null && !mChallengeData.getTeamWeightLoss().isEmpty() && mChallengeData.getTeamWeightLossGoal() != null && !mChallengeData.getTeamWeightLossGoal().isEmpty()) {
                int achievementRate = 0;
                try {
                    // As with body fat, only a negative weight change earns a rate. For example,
                    // "-3" against "-6" gives 50.
                    if (Util.strToDouble(mChallengeData.getTeamWeightLoss()) < 0) {
                        achievementRate = (int) ((Math.abs(Util.strToDouble(mChallengeData.getTeamWeightLoss())) * 100) / Math.abs(Util.strToDouble(mChallengeData.getTeamWeightLossGoal())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (achievementRate < 1) achievementRate = 1;
                if (achievementRate > 100) achievementRate = 100;
                ArrayList<ChallengeInfoMemberVO> arrUsers = new ArrayList<>();
                ChallengeInfoMemberVO mfake = new ChallengeInfoMemberVO();
                mfake.setAchievementRate(achievementRate);
                arrUsers.add(mfake);
                String val = mChallengeData.getTeamWeightLoss();
                try {
                    double d = Double.parseDouble(val);
                    val = String.valueOf(d);
                    d = Double.valueOf(val);
                    val = CommonFc.df.format(d);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mGraphMainDashTeam.setData(arrUsers, val, "", "", null);
            } else {
                mGraphMainDashTeam.setData(null, "-", "", "", null);
            }
        } else {
            tvMyRank.setText("-");
            tvTotalRank.setText("/-");
            mGraphMainDashTeam.setData(null, "-", "", "", null);
        }
    }

    /**
     * Steps use a plain ratio with no sign check, and the value is shown as received, without
     * formatting.
     */
    private void setTeamSteps() {
        mGraphMainDashTeam.setStrSub(getString(jalveno.base.R.string.bodykey_challenge_11));
        if (mChallengeData != null) {
            if (mChallengeData.getTeamStepsRanking() != null && !mChallengeData.getTeamStepsRanking().isEmpty()) {
                tvMyRank.setText(mChallengeData.getTeamStepsRanking());
            } else {
                tvMyRank.setText("-");
            }
            if (mChallengeData.getTeamJoinedCount() != null && !mChallengeData.getTeamJoinedCount().isEmpty()) {
                tvTotalRank.setText("/" + mChallengeData.getTeamJoinedCount());
            } else {
                tvTotalRank.setText("/-");
            }
            // A missing team goal is written back into mChallengeData as "0". This changes the
            // shared data that setMemberStepsData then reads as its goal.
            if (mChallengeData.getTeamStepsGoal() == null || mChallengeData.getTeamStepsGoal().isEmpty()) {
                mChallengeData.setTeamStepsGoal("0");
            }
            if (mChallengeData.getTeamSteps() != null && !mChallengeData.getTeamSteps().isEmpty()) {
                int achievementRate = 0;
                try {
                    // Example: 6000 steps against a 10000 goal gives 60. With a goal that parses
                    // to 0 the quotient is infinite or NaN, and the clamps turn it into 100 or 1.
                    achievementRate = (int) ((Util.strToDouble(mChallengeData.getTeamSteps()) * 100) / Util.strToDouble(mChallengeData.getTeamStepsGoal()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (achievementRate < 1) achievementRate = 1;
                if (achievementRate > 100) achievementRate = 100;
                ArrayList<ChallengeInfoMemberVO> arrUsers = new ArrayList<>();
                ChallengeInfoMemberVO mfake = new ChallengeInfoMemberVO();
                mfake.setAchievementRate(achievementRate);
                arrUsers.add(mfake);
                mGraphMainDashTeam.setData(arrUsers, mChallengeData.getTeamSteps(), "", "", null);
            } else {
                mGraphMainDashTeam.setData(null, "-", "", "", null);
            }
        } else {
            tvMyRank.setText("-");
            tvTotalRank.setText("/-");
            mGraphMainDashTeam.setData(null, "-", "", "", null);
        }
    }

    /**
     * Handles only the rank row and the advice row. The tabs, member slots and share icon have
     * their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the advice screen with the challenge id and start date from the loaded
            // dashboard. Taps before data arrives are ignored.
            case R.id.layoutAdvice:
                if (mChallengeData != null) {
                    Intent adviceIntent = new Intent(mContext, StarChallengeAdviceView.class);
                    adviceIntent.putExtra("ChallengeID", mChallengeData.getChallengeID());
                    adviceIntent.putExtra("StartDate", mChallengeData.getStartDate());
                    mContext.startActivity(adviceIntent);
                }
                break;
            case R.id.llMyRank:
                if (mChallengeData != null) {
                    Intent intent = new Intent(mContext, ChallengeTeamRanking.class);
                    intent.putExtra("ChallengeID", mChallengeData.getChallengeID());
                    intent.putExtra("IS_CITY", mIsCityChallenge);
                    // The ranking type follows the selected tab. When neither body fat nor weight
                    // is selected, it falls back to "Steps".
                    if (tvBodyFat.isSelected()) {
                        intent.putExtra("ChallengeType", "BodyFatLost");
                    } else if (tvWeight.isSelected()) {
                        intent.putExtra("ChallengeType", "WeightLoss");
                    } else {
                        intent.putExtra("ChallengeType", "Steps");
                    }
                    mContext.startActivity(intent);
                }
                break;
        }
    }

}
