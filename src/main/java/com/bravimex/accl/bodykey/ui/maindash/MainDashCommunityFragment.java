/*
 * Shows one community challenge as a dashboard card: the team name and symbol, the date range, a
 * row for each other member with an ordinal rank and steps, and the current user's place on a seek
 * bar. requestGetChallengeDashboard fetches the dashboard JSON, parses it into the shared
 * ChallengeData field, logs a tracking event and calls setData, which fills the views bound by
 * setLayout during onCreateView. Tapping llme or llarea calls requestGetChallengeInfo, which
 * fetches challenge details and opens the playing screen or the complete screen depending on the
 * join state. The edit button sends whatever ChallengeData holds when it is tapped.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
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
import jalveno.challenge.ui.community.ChallengeCommunityComplete;
import jalveno.challenge.ui.community.ChallengeCommunityPlaying;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The system recreates fragments through the no-argument constructor; the lint check is
 * suppressed so the argument-taking constructor compiles.
 */
@SuppressLint("ValidFragment")
public class MainDashCommunityFragment extends Fragment implements View.OnClickListener {

    private int position=0;
    private Context mContext;
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;
    private ImageView ivRank;
    private TextView title, tvDday;
    private SeekBar sbMe;
    private ProgressBar pbMe;
    private LinearLayout llme, llarea;

    private LayoutInflater mInflater;
    /**
     * Dashboard data replaced on each successful dashboard response and null before the first one;
     * setData and the edit button both read it.
     */
    private ChallengeInfoDashboadVO ChallengeData;

    private TextView tvRanking;
    private ImageViewWithTarget ivProfile;
    private TextView tvNickName;
    private TextView tvSteps;

    private ImageView iv_complete;
    private ImageViewWithTarget ivSymbol;

    private Button btnEditCriteriaValue;
    int pbPosition=0;
    private LinearLayout llMember;

    /**
     * Created by loadingDialogOpen and dismissed by loadingDialogClose, so a close only works
     * after an open has assigned it.
     */
    private Dialog progressDialog;
    /**
     * With this constructor mContext and myChallenge stay null, so onCreateView has to take the
     * context from the host activity.
     */
    public MainDashCommunityFragment(){
    }

    /**
     * Keeps the caller's context, challenge list and index for use once the view exists.
     */
    @SuppressLint("ValidFragment")
    public MainDashCommunityFragment(Context context, ArrayList<ChallengeChallengeInfoVO> challenge, int position){
        mContext = context;
        myChallenge = challenge;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        // Covers instances built through the no-argument constructor.
        if (mContext == null) mContext = getActivity();
        // Inflated with no parent, so the root's layout parameters are not resolved against
        // container.
        View convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_community, null);
        mInflater =inflater;
        BaseSetTitle.inFragment(MainDashCommunityFragment.this);
        setLayout(convertView);
        return convertView;
    }

    /**
     * Binds the card views and registers this fragment as the click listener for the rank icon,
     * title, llme and llarea. Each profile-style image view gets a CommonImageTarget so that later
     * downloads can load into it.
     */
    private void setLayout(View convertView){
        ivRank = (ImageView)convertView.findViewById(R.id.iv_main_ui_maindash_adapter_rank);
        ivRank.setOnClickListener(this);

        title = (TextView)convertView.findViewById(R.id.tv_main_ui_maindash_adapter_title);
        title.setOnClickListener(this);
        tvDday = (TextView)convertView.findViewById(R.id.tv_main_ui_maindash_adapter_dday);
        llme = (LinearLayout)convertView.findViewById(R.id.llme);
        llme.setOnClickListener(this);
        llarea = (LinearLayout)convertView.findViewById(R.id.llarea);
        llarea.setOnClickListener(this);

        tvRanking = (TextView)convertView.findViewById(R.id.tvRanking);
        ivProfile = (ImageViewWithTarget)convertView.findViewById(R.id.ivProfile);
        ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
        tvNickName = (TextView)convertView.findViewById(R.id.tvNickName);
        tvSteps = (TextView)convertView.findViewById(R.id.tvSteps);

        sbMe = (SeekBar)convertView.findViewById(R.id.sbMe);
        // The seek bar is display-only; swallow touches so the user cannot drag it.
        sbMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
        pbMe = (ProgressBar)convertView.findViewById(R.id.pbMe);
        llMember = (LinearLayout)convertView.findViewById(R.id.llMember);

        iv_complete = (ImageView)convertView.findViewById(R.id.iv_complete);
        ivSymbol = (ImageViewWithTarget)convertView.findViewById(R.id.iv_main_ui_maindash_adapter_symbol);
        ivSymbol.setTarget(new CommonImageTarget(mContext, ivSymbol));

        btnEditCriteriaValue = (Button)convertView.findViewById(R.id.btnEditCriteriaValue);
        // ChallengeData is read when the button is tapped, not when the listener is set, so the
        // intent carries the latest dashboard data.
        btnEditCriteriaValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChallengeEditCriteriaValue.class);
                intent.putExtra("CHALLENGE_TYPE", "COMMUNITY");
                intent.putExtra("CHALLENGE_DATA", ChallengeData);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Needs ChallengeData and a member list with at least one entry. Entry 0 is the current user,
     * shown in the top area, and the other entries become rows in llMember.
     */
    private void setData(){
        if(ChallengeData.getJoinState().equals("COMPLETE")){
            iv_complete.setVisibility(View.VISIBLE);
        }else {
            iv_complete.setVisibility(View.GONE);
        }
            title.setText(ChallengeData.getTeamName());
            // The placeholder is set first so the view shows it while the download runs; the same
            // drawable is also passed as the fallback.
            ivSymbol.setImageResource(R.drawable.image_community_default_no_image);
            Util.setDownloadImgWithTarget(mContext, ChallengeData.getTeamSymbol(), ivSymbol.getTarget(), R.drawable.image_community_default_no_image);
        String strDday=String.format(mContext.getResources().getString(R.string.bodykeychallengeapp_challenge_ui_maindash_dday),ChallengeData.getStartDuration(),ChallengeData.getEndDuration());
        tvDday.setText(strDday);
        // Rows are cleared so that calling this again after a new dashboard response does not add
        // duplicate rows.
        llMember.removeAllViews();

        ArrayList<ChallengeInfoMemberVO> list = ChallengeData.getMemberList();
        try {
            // The edit button stays visible unless the join state is START_TM or COMPLETE.
            if(ChallengeData!=null){
                btnEditCriteriaValue.setVisibility(View.VISIBLE);
                if(ChallengeData.getJoinState().equals("START_TM") ||ChallengeData.getJoinState().equals("COMPLETE") ){
                    btnEditCriteriaValue.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts at 1 because entry 0 is the current user, who is shown separately below.
        for(int i=1;i<list.size();i++){
            ChallengeInfoMemberVO vo = list.get(i);
            View v = mInflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_community_member,null);
            ImageViewWithTarget ivProfile = (ImageViewWithTarget)v.findViewById(R.id.ivProfile);
            ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
            ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);

            TextView tvNickName = (TextView)v.findViewById(R.id.tvNickName);
            tvNickName.setText(vo.getNickName());
            // A step count of "0" is shown as "-".
            if("0".equals(vo.getSteps())){
                ((TextView)v.findViewById(R.id.tvSteps)).setText("-");
            }else{
                ((TextView)v.findViewById(R.id.tvSteps)).setText(vo.getSteps());
            }
            String rank = vo.getRanking();
            // Adds an English ordinal suffix by checking the last digits: "1"→"1st", "21"→"21st",
            // "11"→"11th", "112"→"112th", "3"→"3rd", "4"→"4th".
            if(rank.endsWith("1")&&!rank.endsWith("11")){rank = rank+"st";
            }else if(rank.endsWith("2")&&!rank.endsWith("12")){rank = rank+"nd";
            }else if(rank.endsWith("3")&&!rank.endsWith("13")){ rank = rank+"rd";
            }else{ rank = rank+"th"; }
            ((TextView)v.findViewById(R.id.tv_rank)).setText(rank);
            llMember.addView(v);
        }

        // The current user's row is always entry 0 of the member list.
        ChallengeInfoMemberVO vo = ChallengeData.getMemberList().get(0);
        String rank = vo.getRanking();
        if(rank.endsWith("1")&&!rank.endsWith("11")){rank = rank+"st";
        }else if(rank.endsWith("2")&&!rank.endsWith("12")){rank = rank+"nd";
        }else if(rank.endsWith("3")&&!rank.endsWith("13")){  rank = rank+"rd";
        }else{ rank = rank+"th"; }

        ivProfile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);
        // The label is the resource string followed by the user's ordinal rank, for example "…
        // 3rd".
        tvNickName.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_me)+" "+rank);

        int tempProgress;
        // Maps rank onto 0–100: rank 1 gives 0, and a rank whose string equals the member count
        // gives 100. Any other rank uses integer math, (rank-1)*100/(count-1): rank 3 of 5 gives
        // 2*100/4 = 50, and rank 2 of 4 gives 100/3 = 33.
        if("1".equals(vo.getRanking())){
            tempProgress=0;
        }else if(vo.getRanking().equals(ChallengeData.getMemberCount())){
            tempProgress=100;
        }else{
            tempProgress = (Util.strToInt(vo.getRanking())-1)*100/(Util.strToInt(ChallengeData.getMemberCount())-1);
        }
        sbMe.setProgress(tempProgress);
        pbMe.setProgress(tempProgress);

        // Center the "me" marker horizontally over the seek bar's current position.
        int allItemPadding = sbMe.getPaddingLeft()+sbMe.getPaddingRight();
        int start =sbMe.getLeft()+sbMe.getPaddingLeft();
        float progress = (sbMe.getWidth() - allItemPadding) * sbMe.getProgress() / sbMe.getMax();
        float nextX = start + progress - (llme.getWidth() / 2);
        llme.setX(nextX);
    }

    @Override
    public void onClick(View v) {
        // The rank icon and llMyRank cases do nothing; llme and llarea both load the community
        // challenge info.
        switch (v.getId()){
            case R.id.iv_main_ui_maindash_adapter_rank:
            case R.id.llMyRank:
                break;
            case R.id.llme:
                requestGetChallengeInfo("COMMUNITY");
                break;
            case R.id.llarea:
                 requestGetChallengeInfo("COMMUNITY");
                break;
        }
    }//end onClick()

    @SuppressLint("HandlerLeak")
    public void requestGetChallengeDashboard(final String strNotification) {
        CommonFc.loadingDialogOpen(mContext);//로딩바 오픈.
        ClsMainUrl.GetChallengeDashboard(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();//로딩바 닫기.
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    GetChallengeDashboardSuccess(result, strNotification);
                } else {//request fail
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void GetChallengeDashboardSuccess(InbodyResponseCode result, String strNotification) {
                // The body must be JSON with IsSuccess, Data and ErrorMsg keys. A missing key or a
                // parse failure throws, and the catch shows the generic network-error toast.
                StringBuilder response = (StringBuilder) result.getData();
                try {
                    OnScreenLog.log(null, "resoponse = " + response);
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String isSuccess = jsonObj.getString("IsSuccess");
                    String data = jsonObj.getString("Data");
                    String errorMsg = jsonObj.getString("ErrorMsg");
                    if ("true".equals(isSuccess)) {
                        Gson gson = new Gson();
                        // Replaces the shared dashboard data before setData runs, so the tracking
                        // choice and the views both use the new response.
                        ChallengeData = gson.fromJson(data, ChallengeInfoDashboadVO.class);

                        if(ChallengeData.getJoinState().equals("COMPLETE")){//已参赛结束
                            AppTracking.track(mContext,"社群挑战结束","页面浏览","挑战赛","社群挑战赛");
                        }else{//未参赛或参赛未结束
                            AppTracking.track(mContext,"社群挑战主页面","页面浏览","挑战赛","社群挑战赛");
                        }

                        setData();
                        if ("COMMUNITY".equals(strNotification)) {

                        }
                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, "COMMUNITY", "");
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(final String challengeType) {
        CommonFc.log(challengeType, challengeType);
        loadingDialogOpen();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closed before the result is checked so the dialog is dismissed on both the
                // success path and the failure path.
                loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    requestGetChallengeInfoSuccess(result, challengeType);
                } else {
                    Toast.makeText(mContext, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }

            private void requestGetChallengeInfoSuccess(InbodyResponseCode result, String challengeType) {
                CommonFc.log("challengeType: " + challengeType);
                StringBuilder response = (StringBuilder) result.getData();
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String isSuccess = jsonObj.getString("IsSuccess");
                    String data = jsonObj.getString("Data");
                    String errorMsg = jsonObj.getString("ErrorMsg");
                    if ("true".equals(isSuccess)) {
                        Gson gson = new Gson();
                        ChallengeInfoVO mChllengeInfo = gson.fromJson(data, ChallengeInfoVO.class);
                        OnScreenLog.log(getActivity(), "mChllengeInfo = " + data);
                        CommonFc.log(data);
                        // Any join state other than "COMPLETE", including null, opens the playing
                        // screen; the parsed info is passed under the key "DATA".
                        if (!"COMPLETE".equals(mChllengeInfo.getJoinState())) {
                            Intent intent = new Intent(mContext, ChallengeCommunityPlaying.class);
                            intent.putExtra("DATA", mChllengeInfo);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, ChallengeCommunityComplete.class);
                            intent.putExtra("DATA", mChllengeInfo);
                            startActivity(intent);
                        }
                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObj);
    }

    /**
     * Each call builds a new dialog with an indeterminate spinner and overwrites the field, so a
     * later close dismisses only the newest one.
     */
    protected void loadingDialogOpen() {

        progressDialog = new Dialog(mContext, R.style.NewDialog);
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading));
        progressDialog.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.show();
    }

    /**
     * Dismisses the dialog from the most recent loadingDialogOpen call.
     */
    protected void loadingDialogClose() {
        progressDialog.dismiss();
    }
}
