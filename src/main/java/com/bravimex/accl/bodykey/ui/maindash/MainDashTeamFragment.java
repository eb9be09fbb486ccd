/*
 * Shows one team challenge as a dashboard card: a header, a team graph and up to four member
 * figures, switchable between a body-fat view and a steps view. Data arrives only through
 * requestGetChallengeDashboard, whose handler parses the JSON reply into ChallengeData and calls
 * setData(). setData() fills the header and re-renders the selected tab through setTab. setTab
 * computes each member's achievement rate and feeds the graph, then calls setMemeber, which reads
 * the realTotalBodyfatValue that setTab has just summed, so the two must run in that order. Taps
 * on the rank icon or graph fetch full challenge info and open the complete or playing screen by
 * join state; the rank badge opens the ranking screen for the selected tab.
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
import jalveno.challenge.base.activity.BaseSetTitle;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoDashboadVO;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphMainDashSingleTeam;
import jalveno.challenge.ui.graph.GraphPerson;
import jalveno.challenge.ui.rank.ChallengeTeamRanking;
import jalveno.challenge.ui.team.ChallengeTeamComplete;
import jalveno.challenge.ui.team.ChallengeTeamPlaying;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ValidFragment is suppressed because state comes through the argument constructor; only the
 * position is also kept in the arguments Bundle, for a fragment that the system re-creates. The
 * fragment shows one team challenge on the main dashboard, with body-fat and steps tabs.
 */
@SuppressLint("ValidFragment")
public class MainDashTeamFragment extends Fragment implements View.OnClickListener {

    /**
     * Context used for resources, image loads, dialogs and activity starts; set by the argument
     * constructor or, when null, taken from the host activity in onCreateView.
     */
    private Context mContext;

    private ImageView iv_complete;
    private ImageView ivRank;
    private TextView title;
    private TextView tvDday;
    private GraphMainDashSingleTeam graph;
    private TextView tvBodyFat;
    private TextView tvSteps;
    private LinearLayout llMyRank;
    private TextView tvMyRank;
    private TextView tvTotalRank;
    /**
     * Kept from onCreateView so setMemeber can inflate member rows later, outside that call.
     */
    private LayoutInflater mInflater;
    private LinearLayout llMemberLayout;
    private ImageViewWithTarget ivSymbol;
    private TextView tvTeamName;
    /**
     * Index into myChallenge; it is also stored in the arguments under POSITION so a re-created
     * fragment can restore it.
     */
    private int position = 0;

    /**
     * Challenge list the fragment was built with; here it is only read to check that the entry at
     * position is non-null before showing '-' for a START_TM join state.
     */
    private ArrayList<ChallengeChallengeInfoVO> myChallenge;
    private LinearLayout[] tmpDataGraph = null;
    private int[] tmpDataIndex;

    /**
     * Sum of only the negative body-fat-lost values across all members. setTab rebuilds it on the
     * body-fat tab and setMemeber reads it as the divisor for each member's share; it stays 0
     * until body-fat data has been processed.
     */
    float realTotalBodyfatValue = 0;

    private Dialog progressDialog;
    /**
     * Each Target added in setMemeber removes itself from here in its loaded or failed callback,
     * so entries live only while a load is pending.
     */
    private final ArrayList<Target> mProfileTargets = new ArrayList<>();

    /**
     * A fragment built with this constructor takes mContext from the activity, and myChallenge
     * from the app's challenge list with the position kept in its arguments, in onCreateView.
     */
    public MainDashTeamFragment() {
    }

    /**
     * Stores the context, list and position directly and also records the position in the
     * arguments Bundle; setData(myChallenge) then sizes the per-challenge arrays to the list, so
     * the list must be non-null here.
     */
    public MainDashTeamFragment(Context context, ArrayList<ChallengeChallengeInfoVO> myChallenge, int pos) {
        mContext = context;
        this.myChallenge = myChallenge;
        position = pos;
        Bundle args = new Bundle();
        args.putInt("POSITION", pos);
        setArguments(args);

        setData(this.myChallenge);
    }

    /**
     * Fills in whatever the no-argument path left empty: the context from the activity, and the
     * list plus POSITION (0 when there are no arguments). Views are then wired in setLayout, which
     * starts on the body-fat tab with no data yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        if (mContext == null) {
            mContext = getActivity();
        }
        if (myChallenge == null) {
            // List and position are restored only when myChallenge is missing, so a fragment from
            // the argument constructor keeps the values passed to it.
            setData(BodykeyChallengeApp.MainData.getChallengeInfo());
            position = getArguments() == null ? 0 : getArguments().getInt("POSITION");
        }
        // Inflating with a null parent means no container supplies layout params for the root
        // view.
        View v = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_team, null);
        mInflater = inflater;
        BaseSetTitle.inFragment(this);
        setLayout(v);

        return v;
    }

    /**
     * Looks up every view, registers this fragment as click listener for the graph, both tabs and
     * the rank badge, and gives the symbol view its image target for later downloads.
     */
    private void setLayout(View v) {
        ivRank = (ImageView) v.findViewById(R.id.iv_main_ui_maindash_adapter_rank);
        title = (TextView) v.findViewById(R.id.tv_main_ui_maindash_adapter_title);
        tvDday = (TextView) v.findViewById(R.id.tv_main_ui_maindash_adapter_dday);
        graph = (GraphMainDashSingleTeam) v.findViewById(R.id.graph_main_ui_maindash_adapter_GraphMainDash);
        graph.setOnClickListener(this);
        ivSymbol = (ImageViewWithTarget) v.findViewById(jalveno.bodykey.R.id.ivSymbol);
        ivSymbol.setTarget(new CommonImageTarget(mContext, ivSymbol));
        tvTeamName = (TextView) v.findViewById(jalveno.bodykey.R.id.tvTeamName);
        llMemberLayout = (LinearLayout) v.findViewById(R.id.ll_main_ui_maindash_adapter_team_member);
        tvBodyFat = (TextView) v.findViewById(jalveno.bodykey.R.id.tvBodyFat);
        tvBodyFat.setOnClickListener(this);
        tvSteps = (TextView) v.findViewById(jalveno.bodykey.R.id.tvSteps);
        tvSteps.setOnClickListener(this);
        llMyRank = (LinearLayout) v.findViewById(R.id.llMyRank);
        llMyRank.setOnClickListener(this);
        tvMyRank = (TextView) v.findViewById(jalveno.bodykey.R.id.tvMyRank);
        tvTotalRank = (TextView) v.findViewById(R.id.tvTotalRank);
        iv_complete = (ImageView) v.findViewById(jalveno.bodykey.R.id.iv_complete);

        // Runs before any data exists, so ChallengeData is null here: only the tab selection,
        // subtitle and badge change, and setMemeber returns at once.
        setTab(true);
    }

    /**
     * Dashboard reply for this team; null until GetChallengeDashboadSuccess parses one, which is
     * why setMemeber, setTab and the rank-badge click check it for null.
     */
    private ChallengeInfoDashboadVO ChallengeData;

    /**
     * Fills the header from ChallengeData, which must already be set. The completed badge shows
     * only for join state COMPLETE, the D-day line formats start and end durations into a string
     * resource, and the total-rank label becomes '/' plus the joined team count, e.g. '/12'.
     */
    private void setData() {
        CommonFc.log("==================================================");
        CommonFc.log("-----> setData");
        CommonFc.log("==================================================");

        if (ChallengeData.getJoinState().equals("COMPLETE")) {
            iv_complete.setVisibility(View.VISIBLE);
        } else {
            iv_complete.setVisibility(View.GONE);
        }

        // The rank icon becomes clickable only here, so taps on it before the first dashboard
        // reply do nothing.
        ivRank.setOnClickListener(this);
        title.setText(ChallengeData.getChallengeTitle());

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        String dday = String.format(mContext.getResources().getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_dday), ChallengeData.getStartDuration(), ChallengeData.getEndDuration());
        tvDday.setText(dday);
        // The placeholder logo is set first so the view has an image while the team symbol
        // downloads into the target set up in setLayout, with the same logo as fallback.
        ivSymbol.setImageResource(jalveno.bodykey.R.drawable.image_t_logo_image);
        Util.setDownloadImgWithTarget(mContext, ChallengeData.getTeamSymbol(), ivSymbol.getTarget(), jalveno.bodykey.R.drawable.image_t_logo_image);
        tvTeamName.setText(ChallengeData.getTeamName());
        tvTotalRank.setText("/" + ChallengeData.getTeamJoinedCount());

        // Re-renders whichever tab is currently selected, now with data, which also rebuilds the
        // member row.
        setTab(tvBodyFat.isSelected());
    }

    /**
     * Rebuilds the member row for the chosen tab. Each member view gets a ratio for its person
     * graph, a color by index, a name and a value text.
     */
    private void setMemeber(final boolean isBodyFat) {
        if (ChallengeData == null) {
            return;
        }

        llMemberLayout.removeAllViews();

        // Zero width with weight 1 makes every member slot the same width.
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llparams.weight = 1;

        if (ChallengeData.getMemberList() != null) {
            int cnt = ChallengeData.getMemberList().size();

            // At most four members are drawn; any further list entries are not shown in this row.
            if (cnt > 4) {
                cnt = 4;
            }

            // Team step total used as the divisor on the steps tab; an empty value is read as '0'.
            String totalCount = ChallengeData.getTeamSteps().equals("") ? "0" : ChallengeData.getTeamSteps();
            CommonFc.log("-----> member size: " + cnt);

            // Counts the slots still free out of four, for the blank filler added after the loop.
            int restCnt = 4;

            for (int i = 0; i < cnt; i++) {
                final LinearLayout llMember = (LinearLayout) mInflater.inflate(jalveno.bodykey.R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_adapter_member, null);
                llMember.setLayoutParams(llparams);
                final GraphPerson graphPerson = (GraphPerson) llMember.findViewById(jalveno.bodykey.R.id.graph_main_ui_maindash_adapter_member_person);
                final TextView tvName = (TextView) llMember.findViewById(jalveno.bodykey.R.id.tv_main_ui_maindash_adapter_member_name);
                final TextView tvData = (TextView) llMember.findViewById(jalveno.bodykey.R.id.tv_main_ui_maindash_adapter_member_data);
                final ChallengeInfoMemberVO vo = ChallengeData.getMemberList().get(i);

                float ratio = 0;
                if (isBodyFat) {
                    String memberBodyFat = vo.getBodyFatLost().equals("") ? "0" : vo.getBodyFatLost();
                    // A member with no loss (zero or positive value) gets ratio 1.
                    if(Float.parseFloat(memberBodyFat)>=0){
                        ratio = Float.parseFloat("1");
                    }else {
                        // Both the member value and realTotalBodyfatValue are negative, so the
                        // share is positive. Example: a member at -2 with losses totalling -5
                        // gives 40; a single losing member gives exactly 100, which is lowered to
                        // 99.9.
                        ratio = ((Float.parseFloat(memberBodyFat) * 100) / realTotalBodyfatValue);
                        if(ratio>=100){
                            ratio = Float.parseFloat("99.9");
                        }
                    }

                    CommonFc.log("Member[" + i + "] fatLost [" + memberBodyFat + "] percent [" + ratio + "] realTotalBodyfatValue [" + realTotalBodyfatValue + "]");
                } else {
                    String memberGoal = vo.getStepsGoal().equals("") ? "0" : vo.getStepsGoal();
                    String memberSteps = vo.getSteps().equals("") ? "0" : vo.getSteps();
                    // Zero steps short-circuits to 0 without dividing.
                    if (memberSteps.equals("0")) {
                        ratio = 0;
                    } else {
                        // Example: 3000 of a 12000 team total gives 25. With a team total of '0',
                        // float division by zero yields Infinity for positive steps, which the cap
                        // turns into 100.
                        ratio = ((Float.parseFloat(memberSteps) * 100) / Float.parseFloat(totalCount));

                        if (ratio > 100) {
                            ratio = 100;
                        }
                    }
                }

                // Color by slot index, reused for the person graph and the value text.
                final int color = getColor(i);

                if (!"".equals(vo.getProfileImage())) {
                    // The copy is needed because the anonymous Target can capture only an
                    // effectively final local. Picasso holds a Target only weakly, so the list
                    // keeps it until the load ends.
                    final float finalRatio = ratio;
                    Target profileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Removing itself first drops the strong reference, then the person
                            // graph is drawn with the loaded bitmap; on failure it is drawn with
                            // no bitmap.
                            mProfileTargets.remove(this);
                            graphPerson.setData(false, finalRatio, color, bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mProfileTargets.remove(this);
                            graphPerson.setData(false, finalRatio, color, null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    mProfileTargets.add(profileTarget);
                    Picasso.with(mContext).load(vo.getProfileImage()).into(profileTarget);
                } else {
                    // With no profile URL, the bundled default image goes through the same Target
                    // path, so in both branches the person graph is drawn from a callback with the
                    // same ratio and color.
                    final float finalRatio = ratio;
                    Target profileTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mProfileTargets.remove(this);
                            graphPerson.setData(false, finalRatio, color, bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mProfileTargets.remove(this);
                            graphPerson.setData(false, finalRatio, color, null);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    mProfileTargets.add(profileTarget);
                    Picasso.with(mContext).load(jalveno.base.R.drawable.image_default_no_image).into(profileTarget);
                }

                tvName.setText(vo.getNickName());
                tvData.setTextColor(color);

                // The value text follows the tab selection, which setTab set just before calling
                // here, so it agrees with isBodyFat.
                if (tvBodyFat.isSelected()) {
                    // '-' is shown while the join state is START_TM, and otherwise when the member
                    // has no InBody count; other body-fat values are shown as the raw string.
                    if (myChallenge.get(position) != null && "START_TM".equals(ChallengeData.getJoinState())) {
                        tvData.setText("-");
                    } else {
                        if ("0".equals(vo.getInBodyCount())) {
                            tvData.setText("-");
                        } else {
                            tvData.setText(vo.getBodyFatLost());
                        }
                    }
                } else {
                    // On the steps tab a step count of '0' is shown as '-'.
                    if ("0".equals(vo.getSteps())) {
                        tvData.setText("-");
                    } else {
                        tvData.setText(vo.getSteps());
                    }
                }
                llMemberLayout.addView(llMember);
                restCnt--;
            }

            // Fill the unused member slots with an empty weighted view
            if (restCnt > 0) {
                // Example: two members leave restCnt at 2, so the filler takes weight 2 and each
                // member still occupies a quarter of the row.
                LinearLayout.LayoutParams blankParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                blankParams.weight = restCnt;
                LinearLayout llblank = new LinearLayout(mContext);
                llblank.setLayoutParams(blankParams);
                llMemberLayout.addView(llblank);
            }
        }
    }

    /**
     * Switches the tab visuals. When data exists, it stores an achievement rate on each member for
     * the graph and sets the graph's list and label. It then rebuilds the member row and redraws
     * the graph. The rank text views are selected only on the steps tab, so their selected state
     * differs by tab.
     */
    private void setTab(boolean isBodyFat) {
        if (isBodyFat) {
            tvBodyFat.setSelected(true);
            tvSteps.setSelected(false);
            graph.setStrSub(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_team_body_fat_sub));
            llMyRank.setBackgroundResource(jalveno.bodykey.R.drawable.badge_ranking_bodyfat);
            tvMyRank.setSelected(false);
            tvTotalRank.setSelected(false);

            if (ChallengeData != null) {
                ChallengeInfoMemberVO myData = ChallengeData.getMemberList().get(0);
                tvMyRank.setText(ChallengeData.getTeamBodyFatLostRanking());

                // The team goal must be a parseable number; its sign, together with the team
                // total, chooses which rate formula applies below.
                float bodyfatGoal = Float.parseFloat(ChallengeData.getTeamBodyFatLostGoal());
                float bodyfatValue = 0;
                float realTotalBodyfat = 0;
                int minIdx = -1;
                // Starts at 1000 so the first member below that becomes the minimum. The strict
                // comparison keeps the earliest index on ties, so minIdx marks the member with the
                // most negative value.
                float minFatLost = 1000;
                realTotalBodyfatValue = 0;

                int index_b = 0;
                for (ChallengeInfoMemberVO v : ChallengeData.getMemberList()) {
                    bodyfatValue = v.getBodyFatLost().equals("") ? 0 : Float.parseFloat(v.getBodyFatLost());
                    // realTotalBodyfat sums all values, gains included, while
                    // realTotalBodyfatValue keeps only losses.
                    realTotalBodyfat += bodyfatValue;

                    if(bodyfatValue<0){
                        realTotalBodyfatValue += bodyfatValue; //playing일때 사용할 토탈 바디파이값
                    }

                    if (minFatLost > bodyfatValue) {
                        minFatLost = bodyfatValue;
                        minIdx = index_b;
                    }
                    index_b++;
                }

                int memberCnt = ChallengeData.getMemberList().size();

                for (int i = 0; i < memberCnt; i++) {
                    float fat = 0;
                    float percent = 0;

                    if (ChallengeData.getMemberList().get(i).getBodyFatLost().equals("")) {
                        fat = Float.parseFloat("0");
                    } else {
                        fat = Float.parseFloat(ChallengeData.getMemberList().get(i).getBodyFatLost());
                    }

                    // When the goal or the team total is not negative, only the member at minIdx
                    // gets 1 and all others get 0.
                    if (bodyfatGoal >= 0 || realTotalBodyfat >= 0) {
                        if (i == minIdx) {
                            percent = 1;
                        } else {
                            percent = 0;
                        }
                    } else {
                        if(fat>=0){
                            percent = 0;
                        }else {
                            // Each loser's share of all losses, times the team's progress toward
                            // the goal. Example: members -2, -3 and +1 with goal -10 give a total
                            // of -4 and losses of -5. Then -2 gets 40 times 40 over 100 = 16 and
                            // -3 gets 24, so the rates add up to the team's 40 percent.
                            percent = ((fat * 100) / (realTotalBodyfatValue)) * ((realTotalBodyfat * 100) / bodyfatGoal) / 100;
                        }
                    }

                    // The rate is written into the member objects of ChallengeData, which is the
                    // same list the graph receives.
                    ChallengeData.getMemberList().get(i).setAchievementRate(percent);

                    CommonFc.log("Team[" + i + "] fatLost [" + fat + "] percent [" + percent + "]");
                }
                // The graph shows '-' and no member data while the join state is START_TM, or when
                // the team has no InBody measurements.
                if (myChallenge.get(position) != null && "START_TM".equals(ChallengeData.getJoinState())) {
                    graph.setData(null, "-", "", "", null, Color.WHITE);
                } else {
                    if ("0".equals(ChallengeData.getTeamInBodyCount())) {
                        graph.setData(null, "-", "", "", null, Color.WHITE);
                    } else {
                        graph.setData(ChallengeData.getMemberList(), ChallengeData.getTeamBodyFatLost(), "", "", null, Color.WHITE);
                    }
                }
            }
        } else {
            tvBodyFat.setSelected(false);
            tvSteps.setSelected(true);
            graph.setStrSub(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_maindash_adapter_team_steps));
            llMyRank.setBackgroundResource(jalveno.bodykey.R.drawable.badge_ranking_steps);
            tvMyRank.setSelected(true);
            tvTotalRank.setSelected(true);

            if (ChallengeData != null) {
                ChallengeInfoMemberVO myData = ChallengeData.getMemberList().get(0);
                tvMyRank.setText(ChallengeData.getTeamStepsRanking());
                float rate = 0;

                int memberCnt = ChallengeData.getMemberList().size();
                ArrayList<ChallengeInfoMemberVO> mList = ChallengeData.getMemberList();

                for (int i = 0; i < memberCnt; i++) {
                    ChallengeInfoMemberVO v = mList.get(i);

                    // The rate is member steps over the team goal, capped at 100.
                    // Example: 2500 of 10000 gives 25.
                    String teamStepsGoal = ChallengeData.getTeamStepsGoal().equals("") ? "0" : ChallengeData.getTeamStepsGoal();
                    String memberSteps = v.getSteps().equals("") ? "0" : v.getSteps();

                    // Zero steps gives 0 without division. An empty team goal becomes '0', so a
                    // member with positive steps then divides by zero, giving Infinity, which the
                    // cap makes 100.
                    if (memberSteps.equals("0")) {
                        rate = 0;
                    } else {
                        rate = (Float.parseFloat(memberSteps) / Float.parseFloat(teamStepsGoal)) * 100;

                        if (rate > 100) {
                            rate = 100;
                        }
                    }
                    CommonFc.log("----------> step rate: " + rate + "%");
                    mList.get(i).setAchievementRate(rate);
                }
                // With a team step total of '0', the graph still gets the member list but labels
                // it '-'.
                if ("0".equals(ChallengeData.getTeamSteps())) {
                    graph.setData(mList, "-", "", "", null, Color.WHITE);
                } else {
                    graph.setData(ChallengeData.getMemberList(), ChallengeData.getTeamSteps(), "", "", null, Color.WHITE);
                }
            }
        }
        // Runs after the rates and realTotalBodyfatValue are updated, since setMemeber divides by
        // that sum on the body-fat tab.
        setMemeber(isBodyFat);

        graph.invalidate();
    }

    /**
     * Replaces the challenge list and resizes the two per-challenge arrays to its length; the list
     * must be non-null, since its size is read.
     */
    public void setData(ArrayList<ChallengeChallengeInfoVO> myChallenge) {
        this.myChallenge = myChallenge;

        tmpDataGraph = new LinearLayout[myChallenge.size()];
        tmpDataIndex = new int[myChallenge.size()];

        for (LinearLayout l : tmpDataGraph) {
        }
        for (int l : tmpDataIndex) {
        }
    }

    /**
     * Slot colors: indexes 1, 2 and 3 each get their own RGB value, and index 0 or any other index
     * falls back to the first one.
     */
    private int getColor(int pos) {
        int color = Color.rgb(141, 198, 63);

        if (pos == 1) {
            color = Color.rgb(248, 177, 71);
        } else if (pos == 2) {
            color = Color.rgb(37, 197, 193);
        } else if (pos == 3) {
            color = Color.rgb(206, 62, 206);
        }

        return color;
    }

    /**
     * The rank icon and the graph both fetch full team challenge info, and the tab labels switch
     * the view. The rank badge opens the ranking screen with the challenge ID and a type of
     * BodyFatLost or Steps, matching the selected tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_main_ui_maindash_adapter_rank:
            case R.id.graph_main_ui_maindash_adapter_GraphMainDash:
                requestGetChallengeInfo("TEAM");
                break;
            case jalveno.bodykey.R.id.tvBodyFat:
                setTab(true);
                break;
            case jalveno.bodykey.R.id.tvSteps:
                setTab(false);
                break;
            case R.id.llMyRank:
                // Ignored until dashboard data has arrived, since the intent needs the challenge
                // ID.
                if (ChallengeData == null) {
                    return;
                }
                Intent intent = new Intent(mContext, ChallengeTeamRanking.class);
                intent.putExtra("ChallengeID", ChallengeData.getChallengeID());

                if (tvBodyFat.isSelected()) {
                    intent.putExtra("ChallengeType", "BodyFatLost");
                } else {
                    intent.putExtra("ChallengeType", "Steps");
                }

                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Loads this team's dashboard, the only source of ChallengeData here, with the shared loading
     * dialog shown during the call. The Handler is bound to the calling thread's Looper, so
     * handleMessage runs on that thread; calling from the main thread lets the reply update views.
     */
    @SuppressLint("HandlerLeak")
    public void requestGetChallengeDashboard() {
        CommonFc.loadingDialogOpen(mContext);

        ClsMainUrl.GetChallengeDashboard(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closes the dialog first so it goes away on both success and failure.
                CommonFc.loadingDialogClose();

                InbodyResponseCode resData = (InbodyResponseCode) msg.obj;
                if (resData.isSuccess()) {
                    GetChallengeDashboadSuccess(resData);
                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, "TEAM", "");
    }

    /**
     * The reply body is a StringBuilder holding JSON with IsSuccess, Data and ErrorMsg. A missing
     * key or bad JSON throws into the catch, which only prints the stack trace and leaves the view
     * unchanged.
     */
    private void GetChallengeDashboadSuccess(InbodyResponseCode resData) {
        StringBuilder sbData = (StringBuilder) resData.getData();
        try {
            CommonFc.log("-----> " + sbData.toString());
            JSONObject jsonObject = new JSONObject(sbData.toString());
            String success = jsonObject.getString("IsSuccess");
            String data = jsonObject.getString("Data");
            String errorMsg = jsonObject.getString("ErrorMsg");
            OnScreenLog.log(null, data);

            // IsSuccess is compared as the string 'true'; Data is then mapped by Gson onto the
            // dashboard object and rendered through setData().
            if ("true".equals(success)) {
                ChallengeData = new Gson().fromJson(data, ChallengeInfoDashboadVO.class);
                setData();

            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests full challenge info for the UID stored in preferences and the given challenge type,
     * with this fragment's own dialog shown until the reply. A failure while building the
     * parameters is only printed, so the request is still sent with whatever was set.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(final String challengeType) {
        CommonFc.log(challengeType, challengeType);
        loadingDialogOpen();

        JSONObject param = new JSONObject();
        try {
            param.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            param.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode resData = (InbodyResponseCode) msg.obj;
                if (resData.isSuccess()) {
                    requestGetChallengeInfoSuccess(resData, challengeType);
                } else {
                    Toast.makeText(mContext, resData.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, param);
    }

    /**
     * Opens ChallengeTeamComplete when the join state is COMPLETE and ChallengeTeamPlaying for any
     * other state, passing the parsed info under DATA. A server-reported failure shows the error
     * popup, and parse errors are only printed.
     */
    private void requestGetChallengeInfoSuccess(InbodyResponseCode resData, String challengeType) {
        CommonFc.log("challengeType: " + challengeType);
        StringBuilder sbData = (StringBuilder) resData.getData();
        try {
            CommonFc.log("team member -----> " + sbData.toString());
            JSONObject jsonObject = new JSONObject(sbData.toString());
            String success = jsonObject.getString("IsSuccess");
            String data = jsonObject.getString("Data");
            String errorMsg = jsonObject.getString("ErrorMsg");

            if ("true".equals(success)) {
                ChallengeInfoVO mChllengeInfo = new Gson().fromJson(data, ChallengeInfoVO.class);
                OnScreenLog.log(getActivity(), "mChllengeInfo = " + data);
                CommonFc.log(data);
                if ("COMPLETE".equals(mChllengeInfo.getJoinState())) {
                    Intent intent = new Intent(mContext, ChallengeTeamComplete.class);
                    intent.putExtra("DATA", mChllengeInfo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ChallengeTeamPlaying.class);
                    intent.putExtra("DATA", mChllengeInfo);
                    startActivity(intent);
                }
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh dialog on each call and keeps it in progressDialog, with an indeterminate
     * progress bar as its only content.
     */
    protected void loadingDialogOpen() {
        progressDialog = new Dialog(mContext, jalveno.base.R.style.NewDialog);

        ProgressBar bar = new ProgressBar(mContext);
        bar.setIndeterminateDrawable(getResources().getDrawable(jalveno.base.R.drawable.progress_loading));
        progressDialog.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.show();
    }

    /**
     * Dismisses the dialog from the most recent loadingDialogOpen; it must follow an open, since
     * progressDialog is null before the first one.
     */
    protected void loadingDialogClose() {
        progressDialog.dismiss();
    }

}
