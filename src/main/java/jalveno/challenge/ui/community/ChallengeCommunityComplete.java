/*
 * Shows a finished community challenge: a header, a banner, a title, a D-day graph and two tab
 * pages in a ViewPager, all fed from the ChallengeInfoVO passed in the DATA extra. onCreate builds
 * both pages, hands each one the activity and the same data object, and tells the first page how
 * the challenge ended from the win result text. The description row opens
 * ChallengeCommonDescription, and onActivityResult takes the returned data back. When the
 * challenge is complete or has no total duration, touching the graph sends a restart request. Its
 * reply sets app-wide restart flags and closes the screen, and isLoading stops a second request
 * while one is pending.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.ChallengeCommonDescription;
import jalveno.challenge.ui.graph.GraphDday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ChallengeCommunityComplete extends BaseActivity
{
    private ChallengeInfoVO data;
    /**
     * Request code for the description screen, which onActivityResult checks before taking back
     * the returned data.
     */
    private int REQUEST_CODE_DESC = 1050;

    private GraphDday graph_main_ui_maindash_adapter_dday;
    private ImageView iv_banner;
    private ImageButton btn_desc;
    private TextView tv_main_ui_challengeinfo_subtitle;
    private TextView tv_main_ui_challengeinfo_title;
    /**
     * Set when a restart request starts, and cleared on a failed reply or after the reply is
     * parsed. While it is set, touches on the graph are consumed without sending another request.
     */
    private boolean isLoading = false;

    private LinearLayout ll_tab_a;
    private LinearLayout ll_tab_b;
    private ImageView iv_tab_line_a;
    private ImageView iv_tab_line_b;
    private TextView tv_tab_a;
    private TextView tv_tab_b;
    private NonScrollViewPager viewPager;

    private BaseFragment[] mFragments;
    /**
     * Created in its initializer because onAttachFragment can fill it during super.onCreate,
     * before the rest of onCreate runs.
     */
    private BaseFragment[] mRestoredFragments = new BaseFragment[2];
    private PagerAdapter mAdapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_community_playing);

        // Every later step dereferences data, so this screen needs a ChallengeInfoVO under the
        // DATA extra.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        setTitle();

        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        // The button is hidden only when the title is exactly the empty string, and the row click
        // handler below stays active either way.
        if(data.getChallengeTitle().equals("")) btn_desc.setVisibility(View.GONE);
        LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);

        li_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TextView tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
                    // Copies the header text into the data before sending it, so the description
                    // screen gets the title currently shown.
                    data.setNavigationTitle(tv_common_ui_header_title.getText().toString());
                    CommonFc.log("title: " + data.getNavigationTitle());
                    Intent intent = new Intent();
                    intent.putExtra("DATA", data);
                    intent.setClass(mContext, ChallengeCommonDescription.class);
                    startActivityForResult(intent, REQUEST_CODE_DESC);
                }catch (Exception e) {e.printStackTrace();}
            }
        });

        LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
        LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);

        li_title_parents.setVisibility(View.VISIBLE);
        li_title_parents_inner.setVisibility(View.VISIBLE);

        ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
        tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
        iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

        ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
        tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
        iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

        mFragments = new BaseFragment[2];
        // Pages restored by the fragment manager are reused instead of new ones, so the restored
        // instances are the ones wired to this activity and data below.
        mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Community_Play_Pager_A_View(0);
        mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Community_Play_Pager_B_View(1);

        ((Community_Play_Pager_A_View) (mFragments[0])).mBaseActivity = this;
        ((Community_Play_Pager_A_View)(mFragments[0])).data = data;

        ((Community_Play_Pager_B_View) (mFragments[1])).mBaseActivity = this;
        ((Community_Play_Pager_B_View)(mFragments[1])).data = data;


        // Matches lowercase substrings in this order. A result such as WIN or winner gives 1, one
        // containing fin or los gives 2, and anything else gives -1. A text containing both win
        // and fin gets 1 because win is checked first.
        if(data.getWinResult().toLowerCase().contains("win")) {
            ((Community_Play_Pager_A_View) (mFragments[0])).finishType = 1;
        }else if(data.getWinResult().toLowerCase().contains("fin")) {
            ((Community_Play_Pager_A_View) (mFragments[0])).finishType = 2;
        }else if(data.getWinResult().toLowerCase().contains("los")) {
            ((Community_Play_Pager_A_View) (mFragments[0])).finishType = 2;
        }else {
            ((Community_Play_Pager_A_View) (mFragments[0])).finishType = -1;
        }

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
        //Adapter에 pager
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);

        //페이지가 변경되면 탭의 글자색과 밑줄을 갱신한다
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Position 0 highlights tab A and any other position highlights tab B, by the
                // alpha of the text colour and by which underline is visible.
                if(position == 0)
                {
                    tv_tab_a.setTextColor(Color.parseColor("#ffffffff"));
                    tv_tab_b.setTextColor(Color.parseColor("#66ffffff"));
                    iv_tab_line_a.setVisibility(View.VISIBLE);
                    iv_tab_line_b.setVisibility(View.INVISIBLE);

                    try
                    {
                        sendActivityTrackEvent("Community_Play_Pager_A_View");
                    }
                    catch(Exception e)
                    {
                        Log.d("","Exception");
                    }
                }
                else
                {
                    tv_tab_a.setTextColor(Color.parseColor("#66ffffff"));
                    tv_tab_b.setTextColor(Color.parseColor("#ffffffff"));
                    iv_tab_line_a.setVisibility(View.INVISIBLE);
                    iv_tab_line_b.setVisibility(View.VISIBLE);

                    try
                    {
                        sendActivityTrackEvent("Community_Play_Pager_B_View");
                    }
                    catch(Exception e)
                    {
                        Log.d("","Exception");
                    }
                }

                // Each selection asks the newly shown page to reload its content.
                mFragments[position].reload();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setPagingDisabled();

        tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        int startDur = Util.strToInt(data.getStartDuration());
        int endDur =  Util.strToInt(data.getEndDuration());

        // A negative start duration draws the graph in its TM mode from the start second instead
        // of from a percentage.
        if(startDur < 0)
        {
            graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
        }
        else
        {
            int totDur =  startDur + endDur;
            // startDur as a whole percentage of startDur + endDur, truncated. For example,
            // startDur 3 and endDur 7 give totDur 10 and per 30. When both are 0, the float
            // division gives NaN and the int cast turns it into 0.
            int per = (int) (((float) startDur / (float) totDur) * (float) 100);
            String joinState = data.getJoinState();

            // A completed challenge is drawn with a total of 0; otherwise the total is the sum of
            // both durations.
            graph_main_ui_maindash_adapter_dday.total = ("COMPLETE".equals(joinState)) ? 0 : totDur;
            graph_main_ui_maindash_adapter_dday.kbn = "COMMUNITY";

            // Restart is offered only here, when the durations add up to 0 or the join state is
            // COMPLETE.
            if(totDur == 0 || "COMPLETE".equals(joinState))
            {
                graph_main_ui_maindash_adapter_dday.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_MASK drops the pointer index bits so that only the first
                        // touch-down starts a request. Returning true for every event makes the
                        // graph consume all touches.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                if(isLoading) return true;
                                requestRestartChallenge();
                                break;
                        }

                        return true;
                    }
                });
            }

            graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), per);
            graph_main_ui_maindash_adapter_dday.invalidate();
        }

        try
        {
            // The tracking event is named after this class's simple name.
            String logFlag = this.getClass().getSimpleName().trim();
            sendActivityTrackEvent(logFlag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == REQUEST_CODE_DESC)
            {
                // The returned object replaces this.data, and requestRestartChallenge reads the
                // challenge ID from it. The pages keep the object they were given in onCreate.
                this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
            }
        }
    }

    /**
     * 챌린지 다시 하기
     */
    @SuppressLint("HandlerLeak")
    private void requestRestartChallenge()
    {
        isLoading = true;

        // The reply handler closes this dialog first, before it checks for success or failure.
        CommonFc.loadingDialogOpen(this);

        JSONObject jsonParams = new JSONObject();

        try
        {
            jsonParams.putOpt("ChallengeID", this.data.getChallengeID()); // 챌린지 ID
            // The type is fixed to COMMUNITY. A failure while building the JSON is only logged,
            // and the request is still sent with whatever fields were put.
            jsonParams.putOpt("ChallengeType", "COMMUNITY"); // 챌린지 Type
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 챌린지 다시 하기
        ClsMainUrl.RestartChallenge(mContext, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                CommonFc.loadingDialogClose(); // 인디케이터 종료

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if (response.isSuccess())
                {
                    // 성공
                    RestartChallengeSuccess(response);
                }
                else
                {
                    // 네트워크 오류 시 오류 표시 Toast를 표출한다.
                    isLoading = false;
                    Toast.makeText(ChallengeCommunityComplete.this, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonParams);
    }

    /**
     * 챌린지 다시 하기 성공
     *
     * @param response InbodyResponseCode
     */
    private void RestartChallengeSuccess(InbodyResponseCode response)
    {
        // Expects the body of a successful response to be a StringBuilder.
        StringBuilder data = (StringBuilder) response.getData();

        try
        {
            // 서버에서 응답한 JSON 결과
            JSONObject jsonRes = new JSONObject(data.toString());

            String isSuccess = jsonRes.getString("IsSuccess");
            // The value is discarded, but getString throws when the Data key is missing. That
            // sends the reply to the catch block, so the screen neither finishes nor shows a
            // popup.
            jsonRes.getString("Data");
            String errorMsg = jsonRes.getString("ErrorMsg");

            // IsSuccess is compared as text, so only the exact string true counts as success.
            if("true".equals(isSuccess))
            {
                // 챌린지 다시 하기 성공
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                // These flags on the app-wide MainData challenge state record a community restart,
                // and then this screen closes.
                BodykeyChallengeApp.MainData.getChallengeState().setRestart(true);
                BodykeyChallengeApp.MainData.getChallengeState().setRestartState("COMMUNITY");
                finish();
            }
            else
            {
                // 서버에서 요청 실패 시 반환할 ErrorCode
                CommonErrorCode.errorPopup(ChallengeCommunityComplete.this, errorMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cleared in finally so that after a parse error or a server-side failure the graph
            // can start a new request.
            isLoading = false;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof Community_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof Community_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    private class PagerAdapter extends FragmentStatePagerAdapter
    {
        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the prebuilt pages instead of creating new ones, so the pager shows the
            // instances set up in onCreate.
            return mFragments[position];
        }

        @Override
        public int getCount()
        {
            // Returns 0 while mFragments is not built yet.
            return (mFragments == null) ? 0 : mFragments.length;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it.
            return POSITION_NONE;
        }
    }
}
