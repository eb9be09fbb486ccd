/*
 * Shows the start screen of a team challenge from a ChallengeInfoVO passed in the intent extra
 * "DATA". It fills a header (banner, title, subtitle, d-day graph) and hosts two fragment pages in
 * a pager, switched by two tab layouts. The page-change listener restyles the tabs, sends a
 * tracking event and calls reload on the selected page. onAttachFragment runs first during a
 * restore and records reattached pages, so that onCreate reuses them rather than building new
 * ones. onActivityResult closes the screen after a successful challenge creation, or takes an
 * updated info object from the description screen.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.challenge_create.ChallengeCreate;
import jalveno.challenge.ui.graph.GraphDday;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Team Challenge Start Page
 * 팀 챌린지 시작 화면
 */
public class ChallengeGroupToGroupStart extends BaseActivity {
    /**
     * Request code matched in onActivityResult for the description screen's result.
     */
    private int REQUEST_CODE_DESC = 1050;
    private ImageView iv_banner;
    private TextView tv_main_ui_challengeinfo_title;
    private TextView tv_main_ui_challengeinfo_subtitle;
    private GraphDday graph_main_ui_maindash_adapter_dday;

    private LinearLayout ll_tab_a;
    private LinearLayout ll_tab_b;
    private TextView tv_tab_a;
    private TextView tv_tab_b;
    private ImageView iv_tab_line_a;
    private ImageView iv_tab_line_b;

    private NonScrollViewPager viewPager;
    private BaseFragment[] mFragments = null;
    /**
     * Filled by onAttachFragment while super.onCreate restores state; both slots stay null on a
     * fresh start.
     */
    private BaseFragment[] mRestoredFragments = new BaseFragment[2];
    private PagerAdapter mAdapter;

    private ImageButton btn_desc;
    private ChallengeInfoVO data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_group_to_group_start);
        AppTracking.track(mActivity, "队伍挑战准备开始页面", "页面浏览", "挑战赛", "队伍挑战赛");
        // Every later header and page step reads this object, so the launching intent must carry
        // it under "DATA" or onCreate fails at the banner download.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        setTitle();
        LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
        LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
        li_title_parents.setVisibility(View.VISIBLE);
        li_title_parents_inner.setVisibility(View.VISIBLE);
        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        btn_desc.setVisibility(View.GONE);
        if (data.getChallengeTitle().equals("")) {
            btn_desc.setVisibility(View.GONE);
        }
        LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);

        ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
        tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
        iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
        ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
        tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
        iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

        //ViewPager
        mFragments = new BaseFragment[2];
        // A page the system already reattached is reused; otherwise a fresh one is made with its
        // index. Either way, both pages then get this activity and the current data before the
        // adapter is attached.
        mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new GroupToGroup_Start_Pager_A_View(0);
        mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new GroupToGroup_Start_Pager_B_View(1);

        ((GroupToGroup_Start_Pager_A_View) mFragments[0]).mBaseActivity = this;
        ((GroupToGroup_Start_Pager_A_View) mFragments[0]).mChallengeInfoVO = data;

        ((GroupToGroup_Start_Pager_B_View) mFragments[1]).mBaseActivity = this;
        ((GroupToGroup_Start_Pager_B_View) mFragments[1]).data = data;

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
        // A limit of 2 covers both pages, so neither is destroyed and rebuilt when the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tv_tab_a.setTextColor(Color.WHITE);
                    // Color.WHITE is 0xFFFFFFFF, so the mask gives 0x66FFFFFF: white at alpha
                    // 0x66, which dims the unselected tab label.
                    tv_tab_b.setTextColor(Color.WHITE & 0x66FFFFFF);

                    iv_tab_line_a.setVisibility(View.VISIBLE);
                    iv_tab_line_b.setVisibility(View.INVISIBLE);
                    try {
                        sendActivityTrackEvent("GroupToGroup_Start_Pager_A_View");
                    } catch (Exception e) {
                        Log.d("", "Exception");
                    }
                } else {
                    tv_tab_a.setTextColor(Color.WHITE & 0x66FFFFFF);
                    tv_tab_b.setTextColor(Color.WHITE);

                    iv_tab_line_a.setVisibility(View.INVISIBLE);
                    iv_tab_line_b.setVisibility(View.VISIBLE);
                    try {
                        sendActivityTrackEvent("GroupToGroup_Start_Pager_B_View");
                    } catch (Exception e) {
                        Log.d("", "Exception");
                    }
                }
                // Position 0 or 1 indexes the same array the adapter serves, so the visible page
                // instance is the one reloaded.
                mFragments[position].reload();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ll_tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });

        ll_tab_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });


        NemoPreferManager.getLanguage(mContext);
        // When the challenge title equals the generic group-to-group title string, the title view
        // is left empty instead.
        tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title)) ? "" : data.getChallengeTitle());
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        int startc = Util.strToInt(data.getStartDuration());
        int endc = Util.strToInt(data.getEndDuration());
        int per = 100;
        if (startc > 0 && endc > 0) {
            // Share of days left in the whole span, rounded down by integer division: start 3 and
            // end 7 give 700 / 10 = 70. If either count is 0 or less, per stays 100.
            per = (endc * 100) / (startc + endc);
        }
        graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), per);
        graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

        try {
            // Tracks the screen itself under its simple class name; page-level events follow only
            // when a page is selected.
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from ChallengeCreate closes this screen.
        if (requestCode == ChallengeCreate.REQUEST_CODE && resultCode == RESULT_OK) {
            // The created challenge replaces this start screen, so it is closed rather than shown
            // again.
            finish();
        } else if (requestCode == REQUEST_CODE_DESC && resultCode == RESULT_OK) {
            // The parameter named data is the result Intent, so the field has to be reached
            // through this.
            this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof GroupToGroup_Start_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof GroupToGroup_Start_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    /**
     * Pages come from the fixed mFragments array rather than being built on demand.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance, so the adapter never creates a page itself.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            // Covers calls made before onCreate has built the array.
            if (mFragments == null) {
                return 0;
            } else {
                return mFragments.length;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so a data-set change makes the pager drop and re-add
            // its pages.
            return POSITION_NONE;
        }
    }
}
