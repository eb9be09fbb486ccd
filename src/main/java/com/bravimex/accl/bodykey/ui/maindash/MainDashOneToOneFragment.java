/*
 * Shows one one-to-one challenge on the main dashboard and lets the user open its detail, ranking
 * and criteria-edit screens. onCreateView inflates the layout and setLayout binds the views and
 * click listeners; requestGetChallengeDashboard must run after that, because its handler parses
 * the reply into ChallengeData and calls setData, which writes into those views. ChallengeData is
 * the state shared by setData, the rank click and the edit button, and it stays null until the
 * first successful dashboard reply. A profile tap instead fetches full challenge info and opens
 * the playing or complete screen depending on its join state.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseSetTitle;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoDashboadVO;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.challenge_edit_criteria_value.ChallengeEditCriteriaValue;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneComplete;
import jalveno.challenge.ui.onetoone.ChallengeOneToOnePlaying;
import jalveno.challenge.ui.rank.Rank;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fragment is built through a constructor that takes arguments. When the platform recreates
 * it, it uses the empty constructor, so mContext is taken from the activity in onCreateView and
 * the list and position keep their defaults.
 */
@SuppressLint("ValidFragment")
public class MainDashOneToOneFragment extends Fragment implements View.OnClickListener {

    private int position = 0;
    /**
     * Context used for resources, dialogs, toasts and starting activities; every method below
     * reads it, so it must be non-null before setLayout runs.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;

    public MainDashOneToOneFragment() {
    }

    public MainDashOneToOneFragment(Context context, ArrayList<ChallengeChallengeInfoVO> challenge, int position) {
        mContext = context;
        myChallenge = challenge;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonFc.log(this.getClass());
        if (mContext == null) {
            mContext = getActivity();
        }
        // Inflated with a null parent, so the root view's layout parameters from the XML are not
        // applied until a container adds it.
        View view = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_one_to_one, null);
        mInflater = inflater;
        BaseSetTitle.inFragment(this);
        setLayout(view);
        return view;
    }

    private ImageView ivRank;
    private TextView title;
    private TextView tvDday;
    private ImageViewWithTarget ivProfile;
    private TextView tvNickName;
    private TextView tvSteps;
    private ImageViewWithTarget ivProfile2;
    private TextView tvNickName2;
    private TextView tvSteps2;
    private ProgressBar progressBarCriteriaValue;
    private TextView tvGoing;
    private TextView tvCompleted;
    private ImageView iv_complete;
    private Button btnEditCriteriaValue;
    /**
     * Binds every view field that setData later writes to, so it must run before any dashboard
     * reply arrives. The rank icon, title and profile row all route to this fragment's onClick;
     * the edit button has its own listener.
     */
    private void setLayout(View view) {
        ivRank = (ImageView) view.findViewById(R.id.iv_main_ui_maindash_adapter_rank);
        ivRank.setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.tv_main_ui_maindash_adapter_title);
        title.setOnClickListener(this);

        tvDday = (TextView) view.findViewById(R.id.tv_main_ui_maindash_adapter_dday);

        ivProfile = (ImageViewWithTarget) view.findViewById(R.id.ivProfile);
        // Each profile image gets a CommonImageTarget; setData later passes ivProfile.getTarget()
        // to Util.setDownloadImgWithTarget so the downloaded picture lands in this view.
        ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
        tvNickName = (TextView) view.findViewById(jalveno.bodykey.R.id.tvNickName);
        tvSteps = (TextView) view.findViewById(jalveno.bodykey.R.id.tvSteps);
        ivProfile2 = (ImageViewWithTarget) view.findViewById(jalveno.bodykey.R.id.ivProfile2);
        ivProfile2.setTarget(new CommonImageTarget(mContext, ivProfile2));
        tvNickName2 = (TextView) view.findViewById(jalveno.bodykey.R.id.tvNickName2);
        tvSteps2 = (TextView) view.findViewById(R.id.tvSteps2);

        progressBarCriteriaValue = (ProgressBar) view.findViewById(R.id.progressBarCriteriaValue);
        tvGoing = (TextView) view.findViewById(R.id.tvGoing);
        tvCompleted = (TextView) view.findViewById(R.id.tvCompleted);

        LinearLayout ivProfileLayout = (LinearLayout) view.findViewById(R.id.ivProfileLayout);
        ivProfileLayout.setOnClickListener(this);
        iv_complete = (ImageView) view.findViewById(jalveno.bodykey.R.id.iv_complete);
        btnEditCriteriaValue = (Button) view.findViewById(R.id.btnEditCriteriaValue);
        // The listener reads ChallengeData when the click happens, not when it is attached, so the
        // edit screen receives the most recently loaded dashboard data, or null if none has loaded
        // yet.
        btnEditCriteriaValue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(mContext, ChallengeEditCriteriaValue.class);
                intent.putExtra("CHALLENGE_TYPE", "ONE");
                intent.putExtra("CHALLENGE_DATA", ChallengeData);
                mContext.startActivity(intent);
            }
        });
    }
    /**
     * Last dashboard object parsed from the server; replaced on each successful reply in
     * GetChallengeDashboardSuccess and read by setData, the rank click and the edit button.
     */
    private ChallengeInfoDashboadVO ChallengeData;
    /**
     * Copies ChallengeData into the views. Requires ChallengeData to be set, its join state to be
     * non-null and its member list to hold at least one member; these reads happen before the try
     * block, so a failure there is not caught here. It is only called from
     * GetChallengeDashboardSuccess, whose catch then shows the network toast.
     */
    public void setData() {

        if (ChallengeData.getJoinState().equals("COMPLETE")){
            iv_complete.setVisibility(View.VISIBLE);
        } else {
            iv_complete.setVisibility(View.GONE);
        }

        ivRank.setOnClickListener(this);

        title.setText(ChallengeData.getChallengeTitle());
        title.setOnClickListener(this);

        // The localized pattern receives two arguments, the start duration and then the end
        // duration, in that order.
        String dday = String.format(mContext.getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_dday), ChallengeData.getStartDuration(), ChallengeData.getEndDuration());
        tvDday.setText(dday);

        ChallengeInfoMemberVO Member1 = ChallengeData.getMemberList().get(0);
        // With a single member, the second column is filled from a freshly constructed
        // ChallengeInfoMemberVO rather than from the list.
        ChallengeInfoMemberVO Member2 = new ChallengeInfoMemberVO();
        if (ChallengeData.getMemberList().size() > 1)
            Member2 = ChallengeData.getMemberList().get(1);

        ivProfile.setImageResource(jalveno.bodykey.R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, Member1.getProfileImage(), ivProfile.getTarget(), jalveno.bodykey.R.drawable.image_t_default_no_image);

        // value1 and value2 are strings that only drive the split of the progress bar; the texts
        // shown under each profile are set separately below. For step rankings they stay the raw
        // step strings.
        String value1 = Member1.getSteps();
        String value2 = Member2.getSteps();
        if ("WT_LOSS".equals(ChallengeData.getRankingType()) || "BF_LOSS".equals(ChallengeData.getRankingType())){
            double _value1 = 0;
            double _value2 = 0;
            // If parsing throws NumberFormatException, any value not yet parsed stays 0, which
            // then falls into the mixed case below.
            try {
                if ("WT_LOSS".equals(ChallengeData.getRankingType())){
                    _value1 = Double.parseDouble(Member1.getWeightLoss());
                    _value2 = Double.parseDouble(Member2.getWeightLoss());
                } else {
                    _value1 = Double.parseDouble(Member1.getBodyFatLost());
                    _value2 = Double.parseDouble(Member2.getBodyFatLost());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Both negative: each becomes its absolute value times ten, truncated. For example,
            // -2.35 and -1.2 give "23" and "12".
            if (_value1 < 0 && _value2 < 0){
                value1 = String.valueOf((int) Math.abs(_value1 * 10));
                value2 = String.valueOf((int) Math.abs(_value2 * 10));
            } else if (_value1 > 0 && _value2 > 0){
                value1 = String.valueOf((int) Math.abs(_value2 * 10));
                value2 = String.valueOf((int) Math.abs(_value1 * 10));
            } else {
                double share1 = 1;
                if (_value1 < 0) share1 = 99;
                double share2 = 1;
                if (_value2 < 0) share2 = 99;
                value1 = String.valueOf((int) share1);
                value2 = String.valueOf((int) share2);
            }
        }
        // Equal strings split the bar evenly. A "0" on one side pins the bar at 1 or 99 rather
        // than 0 or 100, so both ends stay visible.
        if (value1.equals(value2)) {
            progressBarCriteriaValue.setProgress(50);
        } else {
            if ("0".equals(value1)) {
                progressBarCriteriaValue.setProgress(1);
            } else if ("0".equals(value2)) {
                progressBarCriteriaValue.setProgress(99);
            } else {
                int intValue = Util.strToInt(value1);
                // Integer division gives member one's percentage. For example, 23 and 12 give 2300
                // / 35 = 65, and steps of 3000 and 1000 give 300000 / 4000 = 75.
                int progress = (intValue * 100) / Math.abs((intValue + Util.strToInt(value2)));
                progressBarCriteriaValue.setProgress(progress);
            }
        }
        ivProfile2.setImageResource(jalveno.bodykey.R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, Member2.getProfileImage(), ivProfile2.getTarget(), jalveno.bodykey.R.drawable.image_t_default_no_image);

        tvNickName.setText(Member1.getNickName());
        tvNickName2.setText(Member2.getNickName());

        tvGoing.setText(ChallengeData.getOngoingChallengeCount());
        tvCompleted.setText(ChallengeData.getCompleteChallengeCount());

        // Any exception in this block is printed and swallowed, leaving the remaining labels and
        // button state as they were. That includes the step branch's Fragment.getString, which
        // needs the fragment attached.
        try {
            if ("WT_LOSS".equals(ChallengeData.getRankingType())){
                // Weight ranking shows the edit button and labels each side with its weight loss
                // in kg. An empty or null value shows the label followed by "- kg", with no space
                // before the dash.
                btnEditCriteriaValue.setVisibility(View.VISIBLE);
                if (Member1.getWeightLoss() != null && !Member1.getWeightLoss().isEmpty()) {
                    tvSteps.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight) + " " + Member1.getWeightLoss() + " kg");
                } else {
                    tvSteps.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight) + "- kg");
                }
                if (Member2.getWeightLoss() != null && !Member2.getWeightLoss().isEmpty()) {
                    tvSteps2.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight) + " " + Member2.getWeightLoss() + " kg");
                } else {
                    tvSteps2.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight) + "- kg");
                }
            } else if ("BF_LOSS".equals(ChallengeData.getRankingType())){
                // Body-fat ranking follows the same pattern, using the percent-body-fat label and
                // a "%" unit.
                btnEditCriteriaValue.setVisibility(View.VISIBLE);
                if (Member1.getBodyFatLost() != null && !Member1.getBodyFatLost().isEmpty()) {
                    tvSteps.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf) + " " + Member1.getBodyFatLost() + " %");
                } else {
                    tvSteps.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf) + "- %");
                }
                if (Member2.getBodyFatLost() != null && !Member2.getBodyFatLost().isEmpty()) {
                    tvSteps2.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf) + " " + Member2.getBodyFatLost() + " %");
                } else {
                    tvSteps2.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf) + "- %");
                }
            } else {
                // Any other ranking type is treated as steps: the edit button is hidden and each
                // side shows its step count, or "-", followed by the step word.
                btnEditCriteriaValue.setVisibility(View.GONE);
                if (Member1.getSteps() != null && !Member1.getSteps().isEmpty())
                    tvSteps.setText(Member1.getSteps() + " " + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                else
                    tvSteps.setText("- " + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                if (Member2.getSteps() != null && !Member2.getSteps().isEmpty())
                    tvSteps2.setText(Member2.getSteps() + " " + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                else
                    tvSteps2.setText("- " + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));

            }
            // This check runs after the type branches, so START_TM and COMPLETE hide the edit
            // button even for weight and body-fat rankings.
            if (ChallengeData.getJoinState().equals("START_TM") || ChallengeData.getJoinState().equals("COMPLETE")) {
                btnEditCriteriaValue.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the title reach this listener but fall through without action.
        switch (v.getId()) {
            // Tapping the profile row always asks for full challenge info of type "ONE", even
            // before the dashboard has loaded.
            case R.id.ivProfileLayout:
                requestGetChallengeInfo("ONE");
                break;
            case R.id.iv_main_ui_maindash_adapter_rank:
                // The rank screen needs a challenge ID, so the tap is ignored until a dashboard
                // reply has set ChallengeData.
                if (ChallengeData == null) break;
                Intent intent = new Intent(mContext, Rank.class);
                intent.putExtra("ChallengeID", ChallengeData.getChallengeID());
                intent.putExtra("ChallengeType", "ONE");
                mContext.startActivity(intent);
                break;
        }

    }

    /**
     * Public entry point that loads or reloads the card. The anonymous Handler binds to the
     * calling thread's Looper, so this must be called from a thread that has one, normally the
     * main thread. The shared CommonFc loading dialog is closed when the reply arrives, whether it
     * succeeds or fails.
     */
    @SuppressLint("HandlerLeak")
    public void requestGetChallengeDashboard(final String strNotification) {
        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.GetChallengeDashboard(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                // The reply object arrives in msg.obj. A transport failure shows only the generic
                // network message, not the server's own text.
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;
                if (code.isSuccess()) {
                    GetChallengeDashboardSuccess(code, strNotification);
                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, "ONE", "");
    }

    /**
     * The response must be a JSON object with IsSuccess, Data and ErrorMsg. If any key is missing,
     * getString throws, the exception is caught, and the network message is shown. IsSuccess is
     * compared as the string "true".
     */
    private void GetChallengeDashboardSuccess(final InbodyResponseCode code, final String strNotification) {

        // The raw response body arrives as a StringBuilder inside the response code object.
        StringBuilder sbData = (StringBuilder) code.getData();

        try {
            JSONObject dataObject = new JSONObject(sbData.toString());
            String IsSuccess = dataObject.getString("IsSuccess");
            String Data = dataObject.getString("Data");
            String ErrorMsg = dataObject.getString("ErrorMsg");
            OnScreenLog.log(null, "mChllengeInfo = " + Data);
            if ("true".equals(IsSuccess)) {
                // Gson maps the Data string onto the dashboard object. The tracking event depends
                // on whether the challenge is COMPLETE, and setData then redraws the card with the
                // new object.
                ChallengeData = new Gson().fromJson(Data, ChallengeInfoDashboadVO.class);
                if (ChallengeData.getJoinState().equals("COMPLETE")){
                    AppTracking.track(mContext,"个人挑战结束","页面浏览","挑战赛","个人挑战赛");
                }else {
                    AppTracking.track(mContext,"个人挑战主页面","页面浏览","挑战赛","个人挑战赛");
                }

                setData();
                if ("ONE".equals(strNotification)) {
                }

            } else {
                // The server answered, but with IsSuccess other than "true"; its ErrorMsg is
                // passed to the shared error popup.
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses this fragment's own progressDialog rather than the CommonFc loading dialog. The request
     * body holds the user's UID and the challenge type; putOpt leaves out a key whose value is
     * null.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(final String challengeType) {
        CommonFc.log(challengeType, challengeType);

        loadingDialogOpen();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            jsonObject.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;
                if (code.isSuccess()) {
                    requestGetChallengeInfoSuccess(code, challengeType);
                } else {
                    // Unlike the dashboard request, a failure here shows the error message carried
                    // in the response code.
                    Toast.makeText(mContext, code.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    /**
     * Expects the same IsSuccess, Data and ErrorMsg envelope as the dashboard reply, with Data
     * parsed as a ChallengeInfoVO. A COMPLETE join state opens the completion screen; any other
     * state, including null, opens the in-progress screen. Both screens receive the parsed object
     * under "DATA".
     */
    private void requestGetChallengeInfoSuccess(final InbodyResponseCode code, final String challengeType) {
        CommonFc.log("challengeType: " + challengeType);

        StringBuilder sbData = (StringBuilder) code.getData();

        try {
            JSONObject dataObject = new JSONObject(sbData.toString());
            String IsSuccess = dataObject.getString("IsSuccess");
            String Data = dataObject.getString("Data");
            String ErrorMsg = dataObject.getString("ErrorMsg");
            if ("true".equals(IsSuccess)) {
                ChallengeInfoVO mChllengeInfo = new Gson().fromJson(Data, ChallengeInfoVO.class);

                OnScreenLog.log(getActivity(), "mChllengeInfo = " + Data);
                CommonFc.log(Data);
                if ("COMPLETE".equals(mChllengeInfo.getJoinState())) {
                    Intent intent = new Intent(mContext, ChallengeOneToOneComplete.class);
                    intent.putExtra("DATA", mChllengeInfo);
                    // Starts the activity through the fragment rather than through mContext, so
                    // the fragment must still be attached when the reply arrives.
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ChallengeOneToOnePlaying.class);
                    intent.putExtra("DATA", mChllengeInfo);
                    startActivity(intent);
                }
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new dialog with the NewDialog style and an indeterminate progress bar sized to wrap
     * its content. Each call replaces progressDialog, so if two opens happen before a close, only
     * the newer dialog is dismissed.
     */
    protected void loadingDialogOpen() {
        progressDialog = new Dialog(mContext, jalveno.base.R.style.NewDialog);
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(jalveno.base.R.drawable.progress_loading));
        progressDialog.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.show();
    }
    /**
     * Null until loadingDialogOpen first runs; loadingDialogClose depends on that order.
     */
    private Dialog progressDialog;

    protected void loadingDialogClose() {
        progressDialog.dismiss();
    }

}
