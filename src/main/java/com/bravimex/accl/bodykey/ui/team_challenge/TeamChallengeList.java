/*
 * Lists team challenges page by page and sends a tapped entry to the screen that matches its join
 * and progress state. onResume resets paging and loads page 1, and scrolling to the last fully
 * visible row loads the next page; mIsNext and mIsLoading gate those requests so only one list
 * request runs at a time and none follows the final page. Each network call answers through a
 * Handler whose message carries an InbodyResponseCode wrapping a JSON envelope of IsSuccess, Data
 * and ErrorMsg. A tap closes the list with RESULT_OK, opens TeamChallenge, or fetches challenge
 * info whose JoinState picks the next activity, and a RESULT_OK from team start refreshes the
 * shared challenge state and fetches challenge info once more.
 */
package com.bravimex.accl.bodykey.ui.team_challenge;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;
import jalveno.challenge.ui.team.ChallengeTeamDescription;
import jalveno.challenge.ui.team.ChallengeTeamStart;
import jalveno.challenge.ui.team.ChallengeTeamStartCreateName;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * mContext and mActivity are not declared here but inherited from BaseActivity, and are used for
 * dialogs, toasts and launching activities.
 */
public class TeamChallengeList extends BaseActivity {

    /**
     * 适配器组件
     */
    private TeamChallengeListAdapter mAdapter;

    /**
     * 内容列表
     */
    private ArrayList<TeamChallengeListVO> mListTeamChallenge;

    /**
     * 分页码
     */
    private int mPage = 1;

    /**
     * 是否有下一页
     */
    private boolean mIsNext = true;

    /**
     * 是否正在请求列表
     */
    private boolean mIsLoading = false;

    /**
     * 列表
     */
    private RecyclerView recyclerView;

    /**
     * 显示
     */
    private TextView tvNoData;

    /**
     * 布局管理器
     */
    private RecyclerView.LayoutManager layoutManager;

    public static final int REQUEST_CODE = 1221;
    /**
     * Set only by a RESULT_OK from ChallengeTeamStart; goChallengeTeamStart closes this list
     * when it is true.
     */
    private boolean mIsTeamIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_challenge_list);
        AppTracking.track(mContext, "挑战赛清单", "页面浏览", "挑战赛组队", "挑战赛清单");
        initLayout();
        // initLayout must run before init, because init attaches the adapter to the recyclerView
        // that initLayout looks up.
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume restarts at page 1, so returning from a child screen shows
        // current states instead of appending to the old list; if a list request is still in
        // flight, the reset happens but the new request is skipped by the mIsLoading check.
        initChallengeList();
    }

    private void initChallengeList() {
        //列表相关
        mPage = 1;
        mIsNext = true;
        // The adapter receives this new list only through updateData in bindTeamChallengeListData,
        // after the response arrives.
        mListTeamChallenge = new ArrayList<>();
        requestGetTeamChallengeList();
    }


    @SuppressLint("HandlerLeak")
    private void requestGetTeamChallengeList() {

        //判断是否有下一页
        if (!mIsNext || mIsLoading)
            return;
        // Set before the call and cleared in the handler; with mIsNext it stops repeated scroll
        // events from sending duplicate or past-the-end page requests.
        mIsLoading = true;

        CommonFc.loadingDialogOpen(mContext);

        ClsMainUrl.getTeamChallengeList(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();
                // Both are reset before parsing, so a malformed response or an error popup still
                // leaves later page requests possible.
                mIsLoading = false;

                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {//网络正常
                    requestSuccess(mData);
                } else {//网络异常
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode mData) {
                // Data must be a StringBuilder holding the raw JSON body; a missing IsSuccess,
                // Data or ErrorMsg key makes getString throw, which lands in the catch and only
                // prints the trace.
                StringBuilder builder = (StringBuilder) mData.getData();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(builder.toString());

                    String isSuccess = jsonObject.getString("IsSuccess");

                    String data = jsonObject.getString("Data");

                    String ErrorMsg = jsonObject.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {

                        // Gson reads the Data JSON array into a list of TeamChallengeListVO
                        // through the TypeToken, because a plain class literal cannot carry the
                        // generic element type.
                        ArrayList<TeamChallengeListVO> mListData = new Gson().fromJson(data, new TypeToken<ArrayList<TeamChallengeListVO>>() {
                        }.getType());

                        if (null != mListData && mListData.size() > 0) {

                            for (int i = 0; i < mListData.size(); i++) {
                                mListTeamChallenge.add(mListData.get(i));
                                // The loop overwrites mIsNext for each item, so the last item of
                                // the page decides whether another page is requested; a null or
                                // empty page leaves mIsNext as it was.
                                mIsNext = mListData.get(i).IsNext;
                            }
                        }

                        bindTeamChallengeListData();

                        if (mIsNext) {
                            // Example: page 1 ends with IsNext true, so mPage becomes 2 and the
                            // next bottom-of-list scroll sends "2"; had it ended false, mPage
                            // stays 1 and every later request returns early until onResume resets
                            // paging.
                            mPage++;
                        }

                    } else {
                        // The server's NoData marker is swapped for the localized message before
                        // the popup shows it.
                        if ("NoData".equals(ErrorMsg))
                            ErrorMsg = getString(R.string.error_code_nodata);

                        CommonErrorCode.errorPopup(mContext, ErrorMsg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, String.valueOf(mPage));
    }


    /**
     * 初始化视图
     */
    private void initLayout() {
        ImageView btnBack = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        TextView title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        title.setText(jalveno.base.R.string.team_challenge_2);
        btnBack.setOnClickListener(v -> finish());

        //初始化列表
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast needs the layout manager set below to remain a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // The last completely visible row equal to the final adapter index means the
                // bottom is reached; with an empty adapter both sides are -1, so a scroll callback
                // then also asks for a page.
                if (lastVisibleItem == recyclerView.getAdapter().getItemCount() - 1) {
                    requestGetTeamChallengeList();
                }
            }
        });

        //创建并设置布局管理器
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        tvNoData = (TextView) this.findViewById(R.id.tvNoData);
    }

    private void init() {

        //列表相关
        mListTeamChallenge = new ArrayList<>();

        //设置Adapter
        mAdapter = new TeamChallengeListAdapter(mContext, mListTeamChallenge);

        mAdapter.setOnItemClickListener(new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {

                if (null == mListTeamChallenge || mListTeamChallenge.size() == 0)
                    return;

                // Joined entries: PROGRESS closes the list, OFF opens TeamChallenge, any other
                // state fetches challenge info; entries not joined fetch info unless OFF, in which
                // case the tap does nothing.
                if (mListTeamChallenge.get(position).IsJoin) {

                    if (mListTeamChallenge.get(position).State.equals("PROGRESS")) {

                        //跳转至队伍详情
                        //结束挑战赛页面
                        setResult(Activity.RESULT_OK);
                        // Only RESULT_OK goes back to the caller; no intent data is attached.
                        finish();

                    } else {

                        if (mListTeamChallenge.get(position).State.equals("OFF")) {

                            goTeamChallenge(mListTeamChallenge.get(position).ChallengeID, mListTeamChallenge.get(position).ChallengeTitle);

                        } else {

                            requestGetChallengeInfo(mListTeamChallenge.get(position).ChallengeID);
                        }
                    }
                } else {
                    if (!mListTeamChallenge.get(position).State.equals("OFF")) {
                        requestGetChallengeInfo(mListTeamChallenge.get(position).ChallengeID);
                    }
                }
            }

            @Override
            public void onSelectItem(String pSubIndex) {
            }
        });
        // Adapter and listener are ready before setAdapter, so the scroll listener's getAdapter
        // call has an adapter to count.
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * 跳转至TeamChallenge详情
     */
    private void goTeamChallenge(String ChallengeID, String ChallengeTitle) {
        AppTracking.track(mContext, "挑战赛历史记录", "页面浏览", "挑战赛组队", ChallengeTitle);
        Intent mIntent = new Intent(mContext, TeamChallenge.class);
        // If a TeamChallenge instance already sits in the task, REORDER_TO_FRONT brings it forward
        // instead of creating a new one, so its onCreate does not run again for this CHALLENGE_ID.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.putExtra("CHALLENGE_ID", ChallengeID);
        mContext.startActivity(mIntent);
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(String ChallengeID) {

        this.loadingDialogOpen();

        // putOpt leaves out a key whose value is null, so a null ChallengeID is simply missing
        // from the request body.
        JSONObject mJson = new JSONObject();
        try{
            mJson.putOpt("ChallengeType", "TEAM");
            mJson.putOpt("ChallengeID", ChallengeID);
        }catch (Exception e){
            e.printStackTrace();
        }
        ClsMainUrl.GetChallengeInfo(mContext, new Handler(){

            @Override
            public void handleMessage(Message msg) {

                loadingDialogClose();

                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {//网络正常
                    requestSuccess(mData);
                } else {//网络异常
                    // Unlike the list request, this shows the response's own error message instead
                    // of the generic network text.
                    Toast.makeText(mContext, mData.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode mData) {
                StringBuilder builder = (StringBuilder) mData.getData();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(builder.toString());

                    String isSuccess = jsonObject.getString("IsSuccess");

                    String data = jsonObject.getString("Data");

                    String ErrorMsg = jsonObject.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {

                        ChallengeInfoVO mInfo = new Gson().fromJson(data, ChallengeInfoVO.class);

                        // One intent carrying the info as DATA is reused for whichever screen
                        // JoinState selects.
                        Intent mIntent = new Intent();
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mIntent.putExtra("DATA", mInfo);

                        // START, START_TM and COMPLETE all open the playing screen; any other
                        // value, including a null JoinState since each equals call is made on the
                        // literal, opens the team description.
                        if ("JOIN".equals(mInfo.getJoinState())) {
                            goJoin("TEAM", mIntent);
                        } else if ("TEAM_IN".equals(mInfo.getJoinState())) {
                            mIntent.setClass(mContext, ChallengeTeamStart.class);
                            // Started without a result, so this route never reaches
                            // onActivityResult.
                            mContext.startActivity(mIntent);
                        } else if ("START".equals(mInfo.getJoinState())) {
                            mIntent.setClass(mContext, ChallengeStarChallengePlaying.class);
                            mContext.startActivity(mIntent);
                        } else if ("START_TM".equals(mInfo.getJoinState())) {
                            mIntent.setClass(mContext, ChallengeStarChallengePlaying.class);
                            mContext.startActivity(mIntent);
                        } else if ("COMPLETE".equals(mInfo.getJoinState())) {
                            mIntent.setClass(mContext, ChallengeStarChallengePlaying.class);
                            mContext.startActivity(mIntent);
                        } else {
                            mIntent.setClass(mContext, ChallengeTeamDescription.class);
                            mContext.startActivity(mIntent);
                        }

                    } else {
                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mJson);
    }

    private void goJoin(String Type, Intent mIntent) {

        String IsTrainer = "";
        try {
            // If reading the trainer flag throws, IsTrainer stays empty, so the user takes the
            // non-trainer branch.
            IsTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-trainers open ChallengeTeamStart for a result, and trainers go to team-name
        // creation with no result. Types other than TEAM do nothing.
        if ("TEAM".equals(Type) && !IsTrainer.equals("1")) {
            mIntent.setClass(mContext, ChallengeTeamStart.class);
            // Among the JoinState routes this is the only launch that asks for a result, which is
            // what lets onActivityResult react to joining.
            mActivity.startActivityForResult(mIntent, ChallengeTeamStart.REQUEST_CODE);
        } else if ("TEAM".equals(Type)) {
            mIntent.setClass(mContext, ChallengeTeamStartCreateName.class);
            // A plain start, so no result comes back to this list from team-name creation.
            startActivity(mIntent);
        }
    }

    private void goChallengeTeamStart(ChallengeInfoVO mData) {
        Intent mIntent = new Intent(mContext, ChallengeTeamStart.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.putExtra("DATA", mData);
        // startActivityForResult returns at once, so the mIsTeamIn check below reads the flag left
        // by an earlier team-start result, not by this launch.
        mActivity.startActivityForResult(mIntent, ChallengeTeamStart.REQUEST_CODE);

        // Closes this list only after a ChallengeTeamStart result has set mIsTeamIn.
        if (mIsTeamIn)
            finish();
    }

    private void goChallengeTeamDescription(ChallengeInfoVO mData) {
        Intent mIntent = new Intent(mContext, ChallengeTeamDescription.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.putExtra("DATA", mData);
        // A RESULT_OK from it closes this list in onActivityResult.
        mActivity.startActivityForResult(mIntent, ChallengeTeamDescription.REQUEST_CODE);
    }

    /**
     * 绑定数据
     */
    private void bindTeamChallengeListData() {

        // Example: a first page with no items leaves the list empty, so tvNoData shows and the
        // list is hidden.
        if (mListTeamChallenge.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        mAdapter.updateData(mListTeamChallenge);
        // notifyDataSetChanged redraws every row, so the whole accumulated list is rebound after
        // each page.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, the description closes the list, while team start marks the user as in a
        // team and refreshes the challenge state.
        if (requestCode == ChallengeTeamDescription.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == ChallengeTeamStart.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            // This flag is what goChallengeTeamStart later checks to close the list.
            mIsTeamIn = true;

            // Refreshing the state also chains into a new challenge-info fetch, which routes by
            // the returned JoinState.
            requestGetAllChallengeState();
        }
    }

    @SuppressLint("HandlerLeak")
    public void requestGetAllChallengeState() {

        CommonFc.loadingDialogOpen(mContext);

        JSONObject mJson = new JSONObject();
        try{
            mJson.putOpt("UID", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        ClsMainUrl.GetAllChallengeState(mContext, new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // The dialog closes before parsing, so it is gone even when parsing fails.
                CommonFc.loadingDialogClose();

                InbodyResponseCode mData = (InbodyResponseCode) msg.obj;
                if (mData.isSuccess()) {//网络正常
                    requestGetAllChallengeStateSuccess(mData);
                } else {//网络异常
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestGetAllChallengeStateSuccess(InbodyResponseCode mData) {
                StringBuilder builder = (StringBuilder) mData.getData();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(builder.toString());

                    String isSuccess = jsonObject.getString("IsSuccess");

                    String data = jsonObject.getString("Data");

                    String ErrorMsg = jsonObject.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {

                        ChallengeStateVO mState = new Gson().fromJson(data, ChallengeStateVO.class);

                        // Stored in the shared BodykeyChallengeApp.MainData, so other screens
                        // reading it see the refreshed state.
                        BodykeyChallengeApp.MainData.setChallengeState(mState);

                        // The follow-up info request is sent with an empty ChallengeID, and its
                        // response is routed by JoinState like a tap.
                        requestGetChallengeInfo("");

                    } else {

                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mJson);
    }
}
