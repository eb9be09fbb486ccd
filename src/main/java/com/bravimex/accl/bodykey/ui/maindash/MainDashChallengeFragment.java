/*
 * Shows a dashboard with one icon and state label for each challenge kind (single, team, city,
 * community, one-to-one, group-to-group), and sends each tap to the matching challenge screen. The
 * labels are built from the shared challenge state in BodykeyChallengeApp.MainData, which
 * setStateText normalizes and translates. A tap calls requestGetChallengeInfo. That method either
 * handles the state locally (list screens, switching the main tab) or asks the server for
 * challenge info and dispatches on its join state through the go* methods. An OK result from the
 * team start screen sets goTeamPerformClick and refreshes every state from the server. Once the
 * labels are redrawn, the team tap is repeated one time.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.R;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseSetTitle;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.challenge_history.ChallengeHistory;
import jalveno.challenge.ui.city_challenge.CityChallengeList;
import jalveno.challenge.ui.community.ChallengeCommunityComplete;
import jalveno.challenge.ui.community.ChallengeCommunityDescription;
import jalveno.challenge.ui.community.ChallengeCommunityPlaying;
import jalveno.challenge.ui.community.ChallengeCommunityStart;
import jalveno.challenge.ui.community.ChallengeCommunityStartTeam;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupComplete;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupDescription;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupPlaying;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStart;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartTeam;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartVs;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneComplete;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneDescription;
import jalveno.challenge.ui.onetoone.ChallengeOneToOnePlaying;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStart;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStartCreate;
import jalveno.challenge.ui.single.ChallengeSingleComplete;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengeDescription;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;
import jalveno.challenge.ui.team.ChallengeTeamDescription;
import jalveno.challenge.ui.team.ChallengeTeamStart;
import jalveno.challenge.ui.team.ChallengeTeamStartCreateName;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.team_challenge.TeamChallengeList;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The views are looked up once in setLayout. Every click handler and network callback reads
 * mContext, so it must be set before any of them run.
 */
public class MainDashChallengeFragment extends Fragment {

    /**
     * Used for intents, dialogs and toasts. It is either passed to the two-argument constructor or
     * set to the host activity in onCreateView while still null.
     */
    private Context mContext;

    private ImageView ivSingle;
    private TextView tvSingle;
    private ImageView ivTeam;
    private TextView tvTeam;
    private ImageView ivCity;
    private TextView tvCity;
    private ImageView ivCommunity;
    private TextView tvCommunity;

    private ImageView ivOneToOne;
    private TextView tvOneToOne;
    private ImageView ivGroupToGroup;
    private TextView tvGroupToGroup;
    private TextView tvHistory;
    /**
     * Created anew by each loadingDialogOpen and dismissed by loadingDialogClose, only around the
     * GetChallengeInfo request. The full state refresh uses CommonFc's own loading dialog instead.
     */
    private Dialog progressDialog;
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;


    public MainDashChallengeFragment() {
    }

    /**
     * Sets mContext and myChallenge. A fragment built with the empty constructor takes mContext
     * from the activity in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public MainDashChallengeFragment(Context context,
                                     ArrayList<ChallengeChallengeInfoVO> myChallenge) {
        this.mContext = context;
        this.myChallenge = myChallenge;
    }

    /**
     * Builds a dialog in the NewDialog style that holds only an indeterminate progress bar with
     * the loading drawable. Any exception while building or showing it is printed and swallowed,
     * so the caller still goes on to send its request.
     */
    protected void loadingDialogOpen() {
        try {
            progressDialog = new Dialog(mContext, R.style.NewDialog);
            ProgressBar bar = new ProgressBar(mContext);
            bar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading));
            progressDialog.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses whichever dialog the latest loadingDialogOpen stored; the GetChallengeInfo handler
     * calls this before it reads the response.
     */
    protected void loadingDialogClose() {
        progressDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        if (mContext == null) {
            mContext = getActivity();
        }
        View view = inflater.inflate(com.bravimex.accl.bodykey2019.R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_last, null);

        BaseSetTitle.inFragment(this);
        setLayout(view);

        return view;
    }

    /**
     * Finds the six icon and label pairs plus the history label. The text views must be assigned
     * before the last step, setStateText, writes into them.
     */
    private void setLayout(View view) {
        ivTeam = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.ivTeam);
        ivCity = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.ivCity);
        ivCommunity = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.ivCommunity);
        ivOneToOne = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.ivOneToOne);
        ivGroupToGroup = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.ivGroupToGroup);
        ivSingle = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.ivSingle);
        tvSingle = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvSingle);
        tvTeam = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvTeam);
        tvCity = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvCity);
        tvCommunity = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvCommunity);
        tvOneToOne = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvOneToOne);
        tvGroupToGroup = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvGroupToGroup);
        tvHistory = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvHistory);

        tvHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChallengeHistory.class);
                mContext.startActivity(intent);
            }
        });

        // Each icon passes a fixed code that requestGetChallengeInfo, the go* methods and
        // restartChallengeState compare against, and that is also sent to the server as
        // ChallengeType. A new challenge kind needs a matching branch in each of these.
        ivSingle.setOnClickListener(v -> requestGetChallengeInfo("SINGLE"));
        ivTeam.setOnClickListener(v -> requestGetChallengeInfo("TEAM"));
        ivCity.setOnClickListener(v -> requestGetChallengeInfo("CITY"));
        ivCommunity.setOnClickListener(v -> requestGetChallengeInfo("COMMUNITY"));
        ivOneToOne.setOnClickListener(v -> requestGetChallengeInfo("ONE"));
        ivGroupToGroup.setOnClickListener(v -> requestGetChallengeInfo("GROUP"));

        setStateText();
    }

    private void goTeamChallengeList() {

        // REORDER_TO_FRONT brings an existing list screen forward instead of stacking a second
        // copy.
        Intent intent = new Intent(getActivity(), TeamChallengeList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Started through the host activity, so the result goes to the activity, not to
        // this fragment's onActivityResult.
        getActivity().startActivityForResult(intent, TeamChallengeList.REQUEST_CODE);

    }


    private void goCityChallengeList() {

        Intent intent = new Intent(getActivity(), CityChallengeList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // As with the team list, the result is delivered to the host activity.
        getActivity().startActivityForResult(intent, CityChallengeList.REQUEST_CODE);
    }


    @SuppressLint("HandlerLeak")
    public void requestGetChallengeInfo(String challengeType) {
        // Starts empty, so a type code matching no branch skips every shortcut below and goes to
        // the server.
        String state = "";
        ChallengeStateVO state_vo = BodykeyChallengeApp.MainData.getChallengeState();
        if ("SINGLE".equals(challengeType)) {
            state = state_vo.getSingleChallengeState();
        } else if ("TEAM".equals(challengeType)) {
            state = state_vo.getTeamChallengeState();
        } else if ("CITY".equals(challengeType)) {
            state = state_vo.getCityChallengeState();
        } else if ("COMMUNITY".equals(challengeType)) {
            state = state_vo.getCommunityState();
        } else if ("ONE".equals(challengeType)) {
            state = state_vo.getOnetoOneState();
        } else if ("GROUP".equals(challengeType)) {
            state = state_vo.getGrouptoGroupState();
        }
        // a city challenge that is not running yet opens the city list
        if ("OFF".equals(state) || "OPEN".equals(state)) {
            if ("CITY".equals(challengeType)) {
                goCityChallengeList();
                return;
            }
        }
        if ("TEAM".equals(challengeType)) {
            goTeamChallengeList();
            return;
        }
        // This comes after the TEAM check, so for TEAM the list opens even when its state is OFF.
        if ("OFF".equals(state)) {
            return;
        }
        // "In Challenge" is the display form that setStateText produces, and it is accepted here
        // next to the raw IN. The cast requires the host activity to be a MainDashActivity.
        if ("COMPLETE".equals(state) || "In Challenge".equals(state) || "IN".equals(state)) {
            ((MainDashActivity) getActivity()).setCurrentItem(challengeType); // 메인탭을 선택하도록
            return;
        }

        // The dialog opens before the asynchronous request, and the handler closes it on every
        // response, successful or not.
        loadingDialogOpen();
        JSONObject challenge_data = new JSONObject();
        try {
            // If building the body fails, the error is printed and the request is still sent,
            // possibly without ChallengeType.
            challenge_data.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Handler is created on the calling UI thread, so handleMessage runs there and can
        // safely touch the dialog and toasts. msg.obj is cast to InbodyResponseCode.
        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode inbody = (InbodyResponseCode) msg.obj;
                // isSuccess reports the transport result. The body's own IsSuccess field is
                // checked separately in requestGetChallengeInfoSuccess.
                if (inbody.isSuccess()) {
                    requestGetChallengeInfoSuccess(inbody, challengeType);
                } else {
                    Toast.makeText(mContext, inbody.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, challenge_data);
    }


    /**
     * The response body arrives as a StringBuilder holding JSON with IsSuccess, Data and ErrorMsg.
     * getString throws if any of them is missing, and the catch below only prints the error, so
     * nothing is shown to the user in that case.
     */
    private void requestGetChallengeInfoSuccess(InbodyResponseCode responseCode, String challengeType) {

        CommonFc.log("requestGetChallengeInfoSuccess: " + challengeType);

        StringBuilder data_sb = (StringBuilder) responseCode.getData();

        try {
            JSONObject root = new JSONObject(data_sb.toString());
            String IsSuccess = root.getString("IsSuccess");
            String Data = root.getString("Data");
            String ErrorMsg = root.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {
                // Data is itself a JSON string, which Gson turns into the ChallengeInfoVO that
                // every target screen receives as the "DATA" extra.
                ChallengeInfoVO mChllengeInfo = new Gson().fromJson(Data, ChallengeInfoVO.class);

                OnScreenLog.log(getActivity(), "mChllengeInfo = " + Data);

                CommonFc.log(Data.toString());

                // The intent has no target yet; each go* method sets the class for the challenge
                // type before starting it.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DATA", mChllengeInfo);

                CommonFc.log("join state: " + mChllengeInfo.getJoinState());
                // Join states map as follows: JOIN to goJoin, TEAM_IN to goTeamIn, TEAM_READY to
                // goTeamRead, START and START_TM both to goPlaying, and COMPLETE to goComplete.
                // Any other value, including null, falls to goDescription.
                if ("JOIN".equals(mChllengeInfo.getJoinState())) {
                    goJoin(challengeType, intent);
                } else if ("TEAM_IN".equals(mChllengeInfo.getJoinState())) {
                    goTeamIn(challengeType, intent);
                } else if ("TEAM_READY".equals(mChllengeInfo.getJoinState())) {
                    goTeamRead(challengeType, intent);
                } else if ("START".equals(mChllengeInfo.getJoinState())) {
                    goPlaying(challengeType, intent);
                } else if ("START_TM".equals(mChllengeInfo.getJoinState())) {
                    goPlaying(challengeType, intent);
                } else if ("COMPLETE".equals(mChllengeInfo.getJoinState())) {
                    goComplete(challengeType, intent);
                } else {
                    goDescription(challengeType, intent);
                }

            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SINGLE is started for a result, through this fragment with STARCHALLENGEJOIN, so that
     * result comes back to this fragment's onActivityResult.
     */
    private void goDescription(String challengeType, Intent intent) {
        CommonFc.log("goDescription: " + challengeType);
        // This default target is kept for CITY and for any type that matches no branch below.
        intent.setClass(mContext, ChallengeStarChallengeDescription.class);
        if ("SINGLE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeStarChallengeDescription.class);
            startActivityForResult(intent, STARCHALLENGEJOIN);
        } else if ("TEAM".equals(challengeType)) {
            intent.setClass(mContext, ChallengeTeamDescription.class);
            startActivity(intent);
        } else if ("COMMUNITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeCommunityDescription.class);
            startActivity(intent);
        } else if ("ONE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeOneToOneDescription.class);
            startActivity(intent);
        } else if ("GROUP".equals(challengeType)) {
            intent.setClass(mContext, ChallengeGroupToGroupDescription.class);
            startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Set by an OK result from ChallengeTeamStart and consumed once after the next full state refresh.
     */
    private boolean goTeamPerformClick = false;
    /**
     * Request code passed by goDescription when it opens the single star challenge description.
     */
    private final int STARCHALLENGEJOIN = 10003;

    private void goJoin(String challengeType, Intent intent) {
        CommonFc.log("goJoin: " + challengeType);
        // Default target, which stays in place only for a type matching no branch. For such a type
        // nothing is started at all.
        intent.setClass(mContext, ChallengeStarChallengeDescription.class);
        if ("SINGLE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeStarChallengePlaying.class);
            startActivity(intent);
        } else if ("TEAM".equals(challengeType)) {
            String isTrainer = "";
            try {
                // If the user info lookup throws, isTrainer stays "" and the code takes the
                // non-trainer path below.
                isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A flag of exactly "1" opens team name creation. Anything else, for example "0" or
            // "", opens the team start screen for a result.
            if (!isTrainer.equals("1")) {
                intent.setClass(mContext, ChallengeTeamStart.class);
                // Started through the host activity, so the result reaches the
                // activity's onActivityResult first.
                getActivity().startActivityForResult(intent, ChallengeTeamStart.REQUEST_CODE);
            } else {
                intent.setClass(mContext, ChallengeTeamStartCreateName.class);
                startActivity(intent);
            }
        } else if ("CITY".equals(challengeType)) {
            String isCityTrainer = "";
            try {
                isCityTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isCityTrainer.equals("1")) {
                intent.setClass(mContext, ChallengeTeamStart.class);
                // Uses the same ChallengeTeamStart.REQUEST_CODE as the TEAM branch, so
                // onActivityResult treats an OK result from a city start exactly like a team
                // start.
                getActivity().startActivityForResult(intent, ChallengeTeamStart.REQUEST_CODE);
            } else {
                intent.setClass(mContext, ChallengeTeamStartCreateName.class);
                startActivity(intent);
            }
        } else if ("COMMUNITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeCommunityStart.class);
            startActivity(intent);
        } else if ("ONE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeOneToOneStart.class);
            startActivity(intent);
        } else if ("GROUP".equals(challengeType)) {
            intent.setClass(mContext, ChallengeGroupToGroupStart.class);
            startActivity(intent);
        }
    }

    /**
     * Picks the team-forming screen for each type, with the star challenge description as the
     * default for an unmatched type. It starts the screen through mContext instead of the
     * fragment.
     */
    private void goTeamIn(String challengeType, Intent intent) {

        CommonFc.log("goTeamIn: " + challengeType);
        intent.setClass(mContext, ChallengeStarChallengeDescription.class);
        if ("SINGLE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeStarChallengePlaying.class);
        } else if ("TEAM".equals(challengeType) || "CITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeTeamStart.class);
        } else if ("COMMUNITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeCommunityStartTeam.class);
        } else if ("ONE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeOneToOneStartCreate.class);
        } else if ("GROUP".equals(challengeType)) {
            intent.setClass(mContext, ChallengeGroupToGroupStartTeam.class);
        }

        mContext.startActivity(intent);
    }

    /**
     * Only GROUP has a ready-versus screen. For any other type an error popup is shown and no
     * screen starts.
     */
    private void goTeamRead(String challengeType, Intent intent) {
        CommonFc.log("goTeamRead: " + challengeType);
        if ("GROUP".equals(challengeType)) {
            intent.setClass(mContext, ChallengeGroupToGroupStartVs.class);
            startActivity(intent);
        } else {
            CommonErrorCode.errorPopup(mContext, "mChllengeInfo error");
        }
    }

    private void goPlaying(String challengeType, Intent intent) {
        CommonFc.log("goPlaying: " + challengeType);
        // SINGLE, TEAM and CITY all resolve to this same playing screen. It is also the target for
        // an unmatched type.
        intent.setClass(mContext, ChallengeStarChallengePlaying.class);
        if ("SINGLE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeStarChallengePlaying.class);
        } else if ("TEAM".equals(challengeType) || "CITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeStarChallengePlaying.class);
        } else if ("COMMUNITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeCommunityPlaying.class);
        } else if ("ONE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeOneToOnePlaying.class);
        } else if ("GROUP".equals(challengeType)) {
            intent.setClass(mContext, ChallengeGroupToGroupPlaying.class);
        }
        startActivity(intent);
    }

    /**
     * No default target is set here, unlike the other go* methods. TEAM and CITY completions open
     * the star challenge playing screen rather than a separate complete screen.
     */
    private void goComplete(String challengeType, Intent intent) {
        CommonFc.log("goComplete: " + challengeType);
        if ("SINGLE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeSingleComplete.class);
        } else if ("TEAM".equals(challengeType) || "CITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeStarChallengePlaying.class);
        } else if ("COMMUNITY".equals(challengeType)) {
            intent.setClass(mContext, ChallengeCommunityComplete.class);
        } else if ("ONE".equals(challengeType)) {
            intent.setClass(mContext, ChallengeOneToOneComplete.class);
        } else if ("GROUP".equals(challengeType)) {
            intent.setClass(mContext, ChallengeGroupToGroupComplete.class);
        }
        startActivity(intent);
    }

    private void setStateText() {
        // Each raw state is first normalized: IN becomes "In Challenge" and JOIN becomes OPEN.
        // getTranslationedState then maps the result to text. For example, a team state of JOIN
        // shows the "open" string, while TEAM_IN matches nothing and leaves the label blank.
        // equals is called directly on each getter's result, so those results must not be null.
        ChallengeStateVO challenge_state = BodykeyChallengeApp.MainData.getChallengeState();

        // single
        String single_state = challenge_state.getSingleChallengeState();
        if (single_state.equals("IN")) {
            single_state = "In Challenge";
        }
        if (single_state.equals("JOIN")) {
            single_state = "OPEN";
        }
        tvSingle.setText(getTranslationedState(single_state));

        // team
        String team_state = challenge_state.getTeamChallengeState();
        if (team_state.equals("IN")) {
            team_state = "In Challenge";
        }
        if (team_state.equals("JOIN")) {
            team_state = "OPEN";
        }
        tvTeam.setText(getTranslationedState(team_state));

        // city
        String city_state = challenge_state.getCityChallengeState();
        // A city challenge that is OFF or OPEN shows no text, only the go-city drawable at the end
        // side. Every other state clears that drawable, so it does not linger after a refresh
        // changes the state.
        if (city_state.equals("OFF") || city_state.equals("OPEN")) {
            tvCity.setText("");
            tvCity.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    com.bravimex.accl.bodykey2019.R.drawable.go_city_challenge, 0);
        } else {
            if (city_state.equals("IN")) {
                city_state = "In Challenge";
            }
            if (city_state.equals("JOIN")) {
                city_state = "OPEN";
            }
            city_state = getTranslationedState(city_state);
            tvCity.setText(city_state);
            tvCity.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // community
        String community_state = challenge_state.getCommunityState();
        if (community_state.equals("IN")) {
            community_state = "In Challenge";
        }
        if (community_state.equals("JOIN")) {
            community_state = "OPEN";
        }
        tvCommunity.setText(getTranslationedState(community_state));

        // 1+1
        String one_to_one_state = challenge_state.getOnetoOneState();
        if (one_to_one_state.equals("IN")) {
            one_to_one_state = "In Challenge";
        }
        if (one_to_one_state.equals("JOIN")) {
            one_to_one_state = "OPEN";
        }
        tvOneToOne.setText(getTranslationedState(one_to_one_state));

        // groupToGroup
        String group_to_group_state = challenge_state.getGrouptoGroupState();
        if (group_to_group_state.equals("IN")) {
            group_to_group_state = "In Challenge";
        }
        if (group_to_group_state.equals("JOIN")) {
            group_to_group_state = "OPEN";
        }
        tvGroupToGroup.setText(getTranslationedState(group_to_group_state));

    }

    // for refresh after start challenge
    @SuppressLint("HandlerLeak")
    public void requestGetAllChallengeState() {
        CommonFc.loadingDialogOpen(mContext);
        JSONObject item = new JSONObject();
        try {
            item.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.GetAllChallengeState(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The callback closes the shared dialog before reading the result, just as the
                // GetChallengeInfo handler does with progressDialog.
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbody = (InbodyResponseCode) msg.obj;
                if (inbody.isSuccess()) {
                    requestGetAllChallengeStateSuccess(inbody);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, item);
    }

    /**
     * Parses the same IsSuccess, Data and ErrorMsg envelope as requestGetChallengeInfoSuccess. On
     * success it replaces the shared state in MainData, so later taps and label redraws use the
     * fresh values.
     */
    private void requestGetAllChallengeStateSuccess(InbodyResponseCode responseCode) {

        StringBuilder data_sb = (StringBuilder) responseCode.getData();

        try {
            JSONObject root = new JSONObject(data_sb.toString());
            String IsSuccess = root.getString("IsSuccess");
            String Data = root.getString("Data");
            String ErrorMsg = root.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {

                ChallengeStateVO all_challenge_state = new Gson().fromJson(Data, ChallengeStateVO.class);
                BodykeyChallengeApp.MainData.setChallengeState(all_challenge_state);
                setStateText();
                // The flag is cleared before the repeated tap, so each OK result from the team
                // start screen leads to at most one extra team request. Per
                // requestGetChallengeInfo, that request opens the team list.
                if (goTeamPerformClick) {
                    goTeamPerformClick = false;
                    requestGetChallengeInfo("TEAM");
                }
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the restart flag on the shared state first, then fires the icon's click listener, so
     * the same flow runs as for a user tap. TEAM and CITY have no branch here, so for them only
     * the flag is cleared. The icons must already be set by setLayout.
     */
    public void restartChallengeState(String challengeType) {
        BodykeyChallengeApp.MainData.getChallengeState().setRestart(false);

        if ("COMMUNITY".equals(challengeType)) {
            ivCommunity.callOnClick();
        } else if ("ONE".equals(challengeType)) {
            ivOneToOne.callOnClick();
        } else if ("GROUP".equals(challengeType)) {
            ivGroupToGroup.callOnClick();
        } else if ("SINGLE".equals(challengeType)) {
            ivSingle.callOnClick();
        }
    }

    /**
     * The comparisons are exact and case-sensitive, and any other value, null included, yields an
     * empty string. getString needs the fragment to be attached to its activity.
     */
    public String getTranslationedState(String state) {

        String result = "";
        if ("OFF".equals(state)) {
            result = getString(R.string.bodykeychallengeapp_challenge_ui_challenge_state_off);
        } else if ("OPEN".equals(state)) {
            result = getString(R.string.bodykeychallengeapp_challenge_ui_challenge_state_open);
        } else if ("In Challenge".equals(state)) {
            result = getString(R.string.bodykeychallengeapp_challenge_ui_challenge_state_in_challenge);
        } else if ("COMPLETE".equals(state)) {
            result = getString(R.string.bodykeychallengeapp_challenge_ui_challenge_state_complete);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is a static constant read through the instance. Only ChallengeTeamStart.REQUEST_CODE, the
        // team start screen opened in goJoin, triggers a refresh here.
        if (requestCode == ChallengeTeamStart.REQUEST_CODE && resultCode == getActivity().RESULT_OK) {
            // The flag is set before the refresh starts, because it is read in
            // requestGetAllChallengeStateSuccess once the new state has arrived.
            goTeamPerformClick = true;
            requestGetAllChallengeState();
        }
    }

}
