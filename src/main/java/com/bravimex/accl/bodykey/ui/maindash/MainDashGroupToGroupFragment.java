/*
 * Shows one team-versus-team challenge card. onCreateView inflates the layout and setLayout binds
 * the views and click handlers, but nothing is filled in until requestGetChallengeDashboard,
 * called from outside, gets a response. GetChallengeDashboardSuccess then parses that response
 * into ChallengeData and calls setData. setData draws both teams' scores and a progress bar whose
 * share for the first team comes from both teams' values. Tapping the symbol area requests the
 * challenge info and opens the result screen or the in-progress screen by join state. The views
 * must be bound before the dashboard response arrives.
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
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.TeamInfoVO;
import jalveno.challenge.ui.challenge_edit_criteria_value.ChallengeEditCriteriaValue;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupComplete;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupPlaying;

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
import android.view.View.OnClickListener;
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
 * The lint check is silenced because of the three-argument constructor. When Android recreates the
 * fragment it uses the no-argument one, so mContext, myChallenge and position keep their defaults
 * and onCreateView falls back to getActivity() for the context.
 */
@SuppressLint("ValidFragment")
public class MainDashGroupToGroupFragment extends Fragment implements OnClickListener {
    private TextView title; // 타이틀
    private TextView tvDday; // 디데이
    /**
     * Symbol of the first team in the group list; setLayout gives it an image target that setData
     * later hands to the download.
     */
    private ImageViewWithTarget ivSymbolMe;
    /**
     * Symbol of the second team in the group list, set up the same way as ivSymbolMe.
     */
    private ImageViewWithTarget ivSymbolYou;
    private TextView tvTeamNameMe;
    private TextView tvTeamNameYou;
    /**
     * Score text for the first team: weight loss in kg, body-fat loss in %, or steps, chosen by
     * the ranking type.
     */
    private TextView tvStepMe;
    private TextView tvStepYou;
    /**
     * Share of the bar given to the first team, from 0 to 100, where 50 means even; setData
     * computes it from both teams' values.
     */
    private ProgressBar pbMe;
    private TextView tv_ongoing;
    private TextView tv_complete;
    /**
     * Shown only for WT_LOSS and BF_LOSS rankings, and hidden again once the join state is
     * START_TM or COMPLETE.
     */
    private Button btnEditCriteriaValue;
    private ImageView iv_complete;

    private int position = 0;
    private Context mContext;
    /**
     * Set by loadingDialogOpen and dismissed by loadingDialogClose; in this class only the
     * challenge info request uses it, while the dashboard request uses CommonFc's dialog.
     */
    private Dialog progressDialog;
    private ImageView ivRank;
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;
    private LayoutInflater mInflater;
    /**
     * Latest dashboard response, set in GetChallengeDashboardSuccess. It is null before that, so
     * the edit button passes null if tapped earlier.
     */
    private ChallengeInfoDashboadVO ChallengeData;

    /**
     * Keeps the context, the caller's challenge list and the index as given.
     */
    public MainDashGroupToGroupFragment(Context context, ArrayList<ChallengeChallengeInfoVO> myChallenge, int index) {
        this.mContext = context;
        this.myChallenge = myChallenge;
        this.position = index;
    }

    public MainDashGroupToGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        // After recreation through the no-argument constructor mContext is null, so the hosting
        // activity is used.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container; the returned view is attached by the fragment machinery.
        View viewLayout = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_group_to_group, null);
        mInflater = inflater;
        BaseSetTitle.inFragment(this);
        // The views are bound here but left empty; setData fills them only after a dashboard
        // response.
        setLayout(viewLayout);
        return viewLayout;
    }

    /**
     * 화면 설정
     * @param v view
     */
    private void setLayout(View v) {

        ivRank = (ImageView) v.findViewById(R.id.iv_main_ui_maindash_adapter_rank);
        ivRank.setOnClickListener(new OnClickListener() { // 랭킹 버튼
            @Override
            public void onClick(View v) {

            }
        });
        title = (TextView) v.findViewById(R.id.tv_main_ui_maindash_adapter_title);
        tvDday = (TextView) v.findViewById(R.id.tv_main_ui_maindash_adapter_dday);
        ivSymbolMe = (ImageViewWithTarget) v.findViewById(R.id.ivSymbolMe);
        // Each symbol view gets its own image target so that setData can pass getTarget() to the
        // image download.
        ivSymbolMe.setTarget(new CommonImageTarget(mContext, ivSymbolMe));
        ivSymbolYou = (ImageViewWithTarget) v.findViewById(R.id.ivSymbolYou);
        ivSymbolYou.setTarget(new CommonImageTarget(mContext, ivSymbolYou));
        tvTeamNameMe = (TextView) v.findViewById(R.id.tvTeamNameMe);
        tvStepMe = (TextView) v.findViewById(R.id.tvStepMe);
        tvStepYou = (TextView) v.findViewById(R.id.tvStepYou);
        tvTeamNameYou = (TextView) v.findViewById(R.id.tvTeamNameYou);
        pbMe = (ProgressBar) v.findViewById(R.id.pbMe);
        tv_ongoing = (TextView) v.findViewById(R.id.tv_ongoing);
        tv_complete = (TextView) v.findViewById(R.id.tv_complete);
        LinearLayout btnLayout = (LinearLayout) v.findViewById(R.id.ivSymbolLayout);
        // The symbol area sends its clicks to this fragment's onClick, which requests the
        // challenge info.
        btnLayout.setOnClickListener(this);
        iv_complete = (ImageView) v.findViewById(jalveno.bodykey.R.id.iv_complete);
        btnEditCriteriaValue = (Button) v.findViewById(R.id.btnEditCriteriaValue);
        btnEditCriteriaValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 기준 값 수정
                Intent i = new Intent(mContext, ChallengeEditCriteriaValue.class);
                // The type extra is always GROUP here. The data extra is whatever ChallengeData
                // holds when the button is tapped.
                i.putExtra("CHALLENGE_TYPE", "GROUP");
                i.putExtra("CHALLENGE_DATA", ChallengeData);
                mContext.startActivity(i);
            }
        });

    }

    /**
     * 화면 데이터 설정
     */
    private void setData() {
        // A COMPLETE join state shows the finished badge; any other state hides it.
        if(ChallengeData.getJoinState().equals("COMPLETE")) {
            iv_complete.setVisibility(View.VISIBLE);
        } else {
            iv_complete.setVisibility(View.GONE);
        }
        title.setText(ChallengeData.getChallengeTitle());
        String str = mContext.getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_dday);
        String StartDuration = ChallengeData.getStartDuration();
        String EndDuration = ChallengeData.getEndDuration();
        // The dday format string receives the start and end durations as its two arguments, in
        // that order.
        String dDay = String.format(str, StartDuration, EndDuration);
        tvDday.setText(dDay);

        // ME 정보 가져오기
        if (ChallengeData.getGroupList().size() > 0) {
            TeamInfoVO meData = ChallengeData.getGroupList().get(0);
            // The placeholder is set before the download starts, and the same drawable is passed
            // as the fallback to the target-based download.
            ivSymbolMe.setImageResource(jalveno.bodykey.R.drawable.image_t_logo_image);
            Util.setDownloadImgWithTarget(mContext, meData.getTeamSymbol(), ivSymbolMe.getTarget(), jalveno.bodykey.R.drawable.image_t_logo_image);
            tvTeamNameMe.setText(meData.getTeamName());
            try {
                // The ranking type picks the score: WT_LOSS shows weight loss with kg, BF_LOSS
                // shows body-fat loss with %, and anything else, including null, shows steps. A
                // missing or empty value is shown as a dash.
                if ("WT_LOSS".equals(ChallengeData.getRankingType())) {
                    btnEditCriteriaValue.setVisibility(View.VISIBLE);
                    if (meData.getTeamWeightLoss() == null || meData.getTeamWeightLoss().isEmpty()) {
                        tvStepMe.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight)
                                + "-"
                                + " "
                                + "kg");
                    } else {
                        tvStepMe.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight) + " "
                                + meData.getTeamWeightLoss()
                                + " "
                                + "kg");
                    }

                } else if ("BF_LOSS".equals(ChallengeData.getRankingType())) {
                    btnEditCriteriaValue.setVisibility(View.VISIBLE);
                    if (meData.getTeamBodyFatLost() == null || meData.getTeamBodyFatLost().isEmpty()) {
                        tvStepMe.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf)
                                + "-"
                                + " "
                                + "%");
                    } else {
                        tvStepMe.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf) + " "
                                + meData.getTeamBodyFatLost()
                                + " "
                                + "%");
                    }
                } else {
                    // Step rankings hide the edit button.
                    btnEditCriteriaValue.setVisibility(View.GONE);
                    if (meData.getTeamSteps() == null || meData.getTeamSteps().isEmpty()) {
                        tvStepMe.setText("-"
                                + " "
                                + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                    } else {
                        tvStepMe.setText(meData.getTeamSteps()
                                + " "
                                + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                    }

                }
                // Once the join state is START_TM or COMPLETE, the button is hidden whatever the
                // ranking type chose above.
                if(ChallengeData.getJoinState().equals("START_TM") || ChallengeData.getJoinState().equals("COMPLETE")) {
                    btnEditCriteriaValue.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Default even split; the bar stays at 50 when there are fewer than two teams.
        pbMe.setProgress(50);
        // YOU 정보 가져오기
        if (ChallengeData.getGroupList().size() > 1) {
            TeamInfoVO youData = ChallengeData.getGroupList().get(1);
            ivSymbolYou.setImageResource(jalveno.bodykey.R.drawable.image_t_logo_image);
            Util.setDownloadImgWithTarget(mContext, youData.getTeamSymbol(), ivSymbolYou.getTarget(), jalveno.bodykey.R.drawable.image_t_logo_image);
            tvTeamNameYou.setText(youData.getTeamName());

            try {
                // Same formatting as for the first team, but the edit button is not touched here.
                if ("WT_LOSS".equals(ChallengeData.getRankingType())) {

                    if (youData.getTeamWeightLoss() == null || youData.getTeamWeightLoss().isEmpty()) {
                        tvStepYou.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight)
                                + "-"
                                + " "
                                + "kg");
                    } else {
                        tvStepYou.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight) + " "
                                + youData.getTeamWeightLoss()
                                + " "
                                + "kg");
                    }
                } else if ("BF_LOSS".equals(ChallengeData.getRankingType())) {

                    if (youData.getTeamBodyFatLost() == null || youData.getTeamBodyFatLost().isEmpty()) {
                        tvStepYou.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf)
                                + "-"
                                + " "
                                + "%");
                    } else {
                        tvStepYou.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf) + " "
                                + youData.getTeamBodyFatLost()
                                + " "
                                + "%");
                    }
                } else {

                    if (youData.getTeamSteps() == null || youData.getTeamSteps().isEmpty()) {
                        tvStepYou.setText("-"
                                + " "
                                + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                    } else {
                        tvStepYou.setText(youData.getTeamSteps()
                                + " "
                                + getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_one_to_one_step));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }






            // Index 0 exists because the list has more than one entry. The raw step strings are
            // the default bar inputs and are replaced below for loss rankings.
            TeamInfoVO meData = ChallengeData.getGroupList().get(0);
            String strSub1 = meData.getTeamSteps();
            String strSub2 = youData.getTeamSteps();
            // 人体成分 체중 감량 비율 계산
            if ("WT_LOSS".equals(ChallengeData.getRankingType()) || "BF_LOSS".equals(ChallengeData.getRankingType())) {

                // "WT_LOSS"이거나 "BF_LOSS"일 때 진행률을 계산하기 위해 체중, 체지방 감소값을 가져옵니다.
                double mySubWt = 0; // 체중 감소값
                double youSubWt = 0; // 상대 체중 감소값
                // If a parse fails, the values parsed before it are kept and the rest stay 0. For
                // example, a bad opponent value compares the user's loss against 0.
                try {
                    if ("WT_LOSS".equals(ChallengeData.getRankingType())) { // WT_LOSS 체중감량
                        // ME / Range(체중 감소값)
                        if (meData.getTeamWeightLoss() == null || meData.getTeamWeightLoss().isEmpty()) {
                            mySubWt = 0;
                        } else {
                            mySubWt = Double.parseDouble(meData.getTeamWeightLoss());
                        }
                        // YOU / Range(상대 체중 감소값)
                        if (youData.getTeamWeightLoss() == null || youData.getTeamWeightLoss().isEmpty()) {
                            youSubWt = 0;
                        } else {
                            youSubWt = Double.parseDouble(youData.getTeamWeightLoss());
                        }
                    } else { // BF_LOSS 체지방 감량
                        // ME / Range(체지방 감소값)
                        if (meData.getTeamBodyFatLost() == null || meData.getTeamBodyFatLost().isEmpty()) {
                            mySubWt = 0;
                        } else {
                            mySubWt = Double.parseDouble(meData.getTeamBodyFatLost());
                        }
                        // YOU / Range(상대 체지방 감소값)
                        if (youData.getTeamBodyFatLost() == null || youData.getTeamBodyFatLost().isEmpty()) {
                            youSubWt = 0;
                        } else {
                            youSubWt = Double.parseDouble(youData.getTeamBodyFatLost());
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Both negative: each team's own magnitude is scaled by 10, truncated and kept on
                // its own side. For example, -2.5 and -1.2 give "25" and "12", and the bar becomes
                // 2500/37 = 67.
                if (mySubWt < 0 && youSubWt < 0) {
                    // mySubWt: 감소값
                    strSub1 = String.valueOf((int)Math.abs(mySubWt * 10));
                    strSub2 = String.valueOf((int)Math.abs(youSubWt * 10));
                } else if (mySubWt > 0 && youSubWt > 0) {
                    strSub1 = String.valueOf((int)Math.abs(youSubWt * 10));
                    strSub2 = String.valueOf((int)Math.abs(mySubWt * 10));
                } else {
                    // 내 체중이 감소하지 않은경우 상대팀이 순위를 1위 한다.
                    double me = 1;
                    double you = 1;
                    // 내 체중이 음수일때
                    if (mySubWt < 0) {
                        me = 99;
                    }
                    // 상대팀 체중이 음수일때
                    if (youSubWt < 0) {
                        you = 99;
                    }
                    strSub1 = String.valueOf((int)me);
                    strSub2 = String.valueOf((int)you);
                }

            }
            // 50:50 체중 감량그래프  보여질수 있도록 처리
            if (strSub1 == null || strSub2 == null || strSub1.equals(strSub2)) {
                pbMe.setProgress(50);
            }
            // 내 체중이 0인경우
            else if ("0".equals(strSub1)) {
                // A "0" on the user's side sets the bar to 1, and a "0" on the opponent's side
                // (below) sets it to 99, instead of the 0 or 100 the ratio would give.
                pbMe.setProgress(1);
            }
            // 상대팀 체중이 0이니경우
            else if ("0".equals(strSub2)) {
                pbMe.setProgress(99);
            } else {
                int calculationRange1 = Util.strToInt(strSub1);
                int calculationRange2 = Util.strToInt(strSub2);
                // Otherwise the user's share uses integer division. For example, steps "3000" and
                // "1000" give 300000/4000 = 75. calculationRange1 * 100 has to fit in an int.
                int resultProgress = (calculationRange1 * 100) / Math.abs(calculationRange1 + calculationRange2);
                pbMe.setProgress(resultProgress);
            }
        }
        // The challenge counts are written whatever the number of teams.
        tv_ongoing.setText(String.valueOf(ChallengeData.getOngoingChallengeCount()));
        tv_complete.setText(String.valueOf(ChallengeData.getCompleteChallengeCount()));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the symbol area is registered with this listener, and its click requests the GROUP
        // challenge info.
        if (i == R.id.ivSymbolLayout) {
            String challengeType = "GROUP";
            requestGetChallengeInfo(challengeType);
        }
    }
    /**
     * Main Dashbaord 조회<br/>
     * */
    @SuppressLint("HandlerLeak")
    public void requestGetChallengeDashboard(final String viewType) {
        // CommonFc's shared loading dialog is closed first thing in the handler, whatever the
        // result.
        CommonFc.loadingDialogOpen(mContext);
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // with a looper, normally the main thread, because handleMessage touches views.
        ClsMainUrl.GetChallengeDashboard(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                // msg.obj is cast to InbodyResponseCode. A transport failure shows the generic
                // network message and leaves the card unchanged.
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    GetChallengeDashboardSuccess(responseCode, viewType);
                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, "GROUP", "");
    }


    private void GetChallengeDashboardSuccess(InbodyResponseCode responseCode, String viewType) {
        // The body arrives as a StringBuilder holding a JSON envelope. Data is read as text and
        // handed to Gson.
        StringBuilder result = (StringBuilder) responseCode.getData();
        try {
            JSONObject object = new JSONObject(result.toString());
            String isSuccess = object.getString("IsSuccess");
            String errorMsg = object.getString("ErrorMsg");
            String data = object.getString("Data");
            OnScreenLog.log(null, "mChllengeInfo = " + data);

            // IsSuccess is compared as the text "true". If IsSuccess, ErrorMsg or Data is missing,
            // getString throws and the catch below shows the network message.
            if (String.valueOf(true).equals(isSuccess)) {
                Gson gson = new Gson();
                // ChallengeData is replaced before setData runs, so setData and the edit button
                // both see the new response.
                ChallengeData = gson.fromJson(data, ChallengeInfoDashboadVO.class);
                setData();
                // A completed challenge logs a different page-view event from an ongoing one.
                if(ChallengeData.getJoinState().equals("COMPLETE")) {
                    AppTracking.track(mContext, "队伍挑战结束", "页面浏览", "挑战赛", "队伍挑战赛");
                } else {
                    AppTracking.track(mContext, "队伍挑战主页面", "页面浏览", "挑战赛", "队伍挑战赛");
                }
                String ChallengeType = "GROUP";
                ChallengeType.equals(viewType);

            } else {
                // On a server-side failure ErrorMsg goes to the common error popup, and the views
                // keep their previous content.
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Challenge Info 조회<br/>
     * */
    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(final String challengeType) {
        CommonFc.log(challengeType,challengeType);
        // This opens the fragment's own dialog; the handler's loadingDialogClose dismisses the
        // same instance, so the two calls stay paired.
        loadingDialogOpen();

        // The request body holds the stored UID and the challenge type. A putOpt failure is only
        // logged, and the request is still sent.
        JSONObject container = new JSONObject();
        try {
            container.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            container.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    requestGetChallengeInfoSuccess(responseCode, challengeType);
                } else {
                    // Unlike the dashboard request, a transport failure here shows the error
                    // message carried by the response itself.
                    Toast.makeText(mContext, responseCode.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, container);
    }
    /**
     * Uses the same IsSuccess, Data and ErrorMsg envelope as the dashboard response. On success it
     * opens the complete screen for a COMPLETE join state and the playing screen for any other
     * state, passing the parsed info as the DATA extra.
     */
    private void requestGetChallengeInfoSuccess(InbodyResponseCode responseCode, String challengeType) {
        CommonFc.log("challengeType: " + challengeType);

        StringBuilder result = (StringBuilder) responseCode.getData();
        try {
            JSONObject object = new JSONObject(result.toString());
            String isSuccess = object.getString("IsSuccess");
            String data = object.getString("Data");
            String errorMsg = object.getString("ErrorMsg");

            if (String.valueOf(true).equals(isSuccess)) {
                Gson gson = new Gson();
                ChallengeInfoVO ChllengeInfo = gson.fromJson(data, ChallengeInfoVO.class);
                OnScreenLog.log(getActivity(), "mChllengeInfo = " + data);
                CommonFc.log(data);
                String COMPLETE = "COMPLETE";

                // The constant is on the left, so a null join state goes to the playing screen
                // instead of throwing.
                if (COMPLETE.equals(ChllengeInfo.getJoinState())) {
                    // 팀대 팀 Challenge 결과 화면으로 이동
                    Intent intent = new Intent(mContext, ChallengeGroupToGroupComplete.class);
                    // Putting ChallengeInfoVO into the intent requires it to be Serializable or
                    // Parcelable.
                    intent.putExtra("DATA", ChllengeInfo);
                    // Started through the fragment, which must still be attached when the response
                    // arrives.
                    startActivity(intent);
                } else {
                    // 팀대 팀 Challenge 진행현황 화면으로 이동
                    Intent intent = new Intent(mContext, ChallengeGroupToGroupPlaying.class);
                    intent.putExtra("DATA", ChllengeInfo);
                    startActivity(intent);
                }

            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 프로그레스바 오픈
     * */
    protected void loadingDialogOpen() {
        // Builds a new dialog on each call, with an indeterminate ProgressBar as its only content.
        progressDialog = new Dialog(mContext, jalveno.base.R.style.NewDialog);
        ProgressBar pbar = new ProgressBar(mContext);
        pbar.setIndeterminateDrawable(getResources().getDrawable(jalveno.base.R.drawable.progress_loading));
        progressDialog.addContentView(pbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.show();
    }

    /**
     * 프로그레스바 닫기
     * */
    protected void loadingDialogClose() {
        // Must follow loadingDialogOpen, because progressDialog is null before the first open.
        progressDialog.dismiss();
    }
}
