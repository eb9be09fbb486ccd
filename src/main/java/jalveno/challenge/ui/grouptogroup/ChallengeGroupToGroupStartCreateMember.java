/*
 * Shows a challenge's banner, title and subtitle above a two-page pager of group-to-group member
 * pages, switched by two tab headers. onCreate reads the ChallengeInfoVO from the intent extra
 * "DATA" and fills the header. It then builds both page fragments, reusing any that
 * onAttachFragment captured during state restore, and gives each the activity and the data. Tab
 * clicks move the NonScrollViewPager, whose page-change listener restyles the tabs and calls
 * reload on the newly selected fragment. PagerAdapter serves the fragments straight from
 * mFragments, so the array must exist before the adapter is set.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.graph.GraphDday;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChallengeGroupToGroupStartCreateMember extends BaseActivity {
    private ImageView iv_banner;
    private GraphDday graph_main_ui_maindash_adapter_dday;
    private TextView tv_main_ui_challengeinfo_title;
    private TextView tv_main_ui_challengeinfo_subtitle;

    private LinearLayout ll_tab_a;
    private TextView tv_tab_a;
    private ImageView iv_tab_line_a;

    private LinearLayout ll_tab_b;
    private TextView tv_tab_b;
    private ImageView iv_tab_line_b;

    private BaseFragment[] mFragments;
    /**
     * Filled by onAttachFragment while super.onCreate restores saved fragments: index 0 holds the
     * A page and index 1 the B page. Either slot stays null on a fresh start.
     */
    private BaseFragment[] mRestoredFragments = new BaseFragment[2];
    private NonScrollViewPager viewPager;
    private PagerAdapter mAdapter;

    /**
     * Read from the intent in onCreate and shared by reference with both page fragments.
     */
    private ChallengeInfoVO data;

    public SelectListItemListener mSelectListItemListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_group_to_group_start_create_member);

        // Must be read before the header and fragment setup below, which all use data.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
        LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
        li_title_parents.setVisibility(View.VISIBLE);
        li_title_parents_inner.setVisibility(View.VISIBLE);

        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);

        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
        graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

        iv_banner = (ImageView) findViewById(R.id.iv_banner);

        Util.setDownloadImg2(mContext, data.getBannerImage(),iv_banner, R.drawable.test_layer);

        NemoPreferManager.getLanguage(mContext);

        String titleStr = "";

        // When the challenge title equals the group-to-group title string resource, the title view
        // gets titleStr instead of the challenge's own title. The subtitle is set from the data in
        // both cases.
        if(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title))) {
            tv_main_ui_challengeinfo_title.setText(titleStr);
        } else {
            tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        }
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
        tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
        iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

        ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
        tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
        iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

        // Each slot takes the fragment reattached during restore if there is one, otherwise a new
        // page built with its index. Either way the activity and data fields are set on both
        // pages, so restored pages also get the current values.
        mFragments = new BaseFragment[2];
        mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new GroupToGroup_Start_Create_Member_Pager_A_View(0);
        mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new GroupToGroup_Start_Create_Member_Pager_B_View(1);

        ((GroupToGroup_Start_Create_Member_Pager_A_View) mFragments[0]).mBaseActivity = this;
        ((GroupToGroup_Start_Create_Member_Pager_A_View) mFragments[0]).data = data;
        ((GroupToGroup_Start_Create_Member_Pager_B_View) mFragments[1]).mBaseActivity = this;
        ((GroupToGroup_Start_Create_Member_Pager_B_View) mFragments[1]).data = data;

        // getItem hands back these prebuilt fragments rather than creating new ones.
        mAdapter = new PagerAdapter(getSupportFragmentManager());

        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
        // With only two pages, a limit of 2 keeps both fragments attached whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets white text and a visible underline. The other tab gets
                // 0x66FFFFFF, which is white at alpha 0x66 (about 40%), and an INVISIBLE underline
                // that still keeps its space. Any position other than 0 is styled as tab B.
                if (position == 0) {
                    tv_tab_a.setTextColor(Color.WHITE);
                    tv_tab_b.setTextColor(0x66FFFFFF);

                    iv_tab_line_a.setVisibility(View.VISIBLE);
                    iv_tab_line_b.setVisibility(View.INVISIBLE);
                } else {
                    tv_tab_a.setTextColor(0x66FFFFFF);
                    tv_tab_b.setTextColor(Color.WHITE);

                    iv_tab_line_a.setVisibility(View.INVISIBLE);
                    iv_tab_line_b.setVisibility(View.VISIBLE);
                }

                // Runs on every page change, so a page is reloaded each time it becomes the
                // current one.
                mFragments[position].reload();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ll_tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smooth scroll; the listener above then updates the tab styling. Tapping the tab
                // already shown does not fire onPageSelected, so no reload happens.
                viewPager.setCurrentItem(0, true);
            }
        });

        ll_tab_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });

        setTitle();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof GroupToGroup_Start_Create_Member_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof GroupToGroup_Start_Create_Member_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    /**
     * Adapter over mFragments, the fixed two-element array built in onCreate.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged treat all pages as changed, so the
            // pager removes and re-adds them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            // Returns 0 until onCreate builds the array; after that it returns 2.
            if (mFragments == null) {
                return 0;
            }

            return mFragments.length;
        }
    }
}
