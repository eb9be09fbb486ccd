/*
 * Shows three content lists as pages of a pager, one ContentsCenterList fragment per content type,
 * with three tab labels above it. onCreate sends the screen-view event, then initializeLayout
 * wires the header, tabs and pager and creates the adapter, and only then does initialize build
 * the fragments and attach the adapter; reversing the two would hit a null viewPager. Tab taps
 * only move the pager, and the page-change listener updates tab selection, underline visibility
 * and the per-tab tracking event. The adapter reads the activity's mFragments array, so it reports
 * zero pages until initialize fills it.
 */
package com.bravimex.accl.bodykey.ui.contents_center;

import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class ContentsCenter extends BaseActivity {

    /**
     * Type codes handed to each fragment; ContentsCenterList and ContentsCenterView compare
     * against the same literal strings, so a change here alone breaks their matching.
     */
    private final String CONTENTS_TYPE_USEFUL_INFO = "INFO";
    private final String CONTENTS_TYPE_BEST_PRACTICE = "PRACTICE";
    private final String CONTENTS_TYPE_EVENT = "EVENT";

    private NonScrollViewPager viewPager;

    private TextView tv_tab_a;
    private TextView tv_tab_b;
    private TextView tv_tab_c;

    private ImageView iv_tab_line_a;
    private ImageView iv_tab_line_b;
    private ImageView iv_tab_line_c;

    private BaseFragment[] mFragments;
    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_contents_center);

        try {
            // A tracking failure is only logged, so the layout setup below still runs.
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }

        initializeLayout();
        initialize();
    }

    private void initialize() {

        // Index order matches the tabs (0 for tab a, 1 for b, 2 for c), which the tab click
        // handlers and onPageSelected both assume.
        mFragments = new BaseFragment[3];
        mFragments[0] = new ContentsCenterList(CONTENTS_TYPE_USEFUL_INFO);
        mFragments[1] = new ContentsCenterList(CONTENTS_TYPE_BEST_PRACTICE);
        mFragments[2] = new ContentsCenterList(CONTENTS_TYPE_EVENT);

        // The adapter is attached only now, so its first getCount sees three pages rather than the
        // zero it returns while mFragments is null.
        viewPager.setAdapter(mAdapter);
    }

    private void initializeLayout() {

        TextView tv_common_ui_header_title = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(jalveno.base.R.string.bodykey_mainmenu_6);

        ImageView btn_common_ui_header_back = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // onPageSelected does not fire for the initial page, so the first tab's view is tracked
        // here, and tv_tab_a is marked selected by hand below for the same reason.
        AppTracking.track(mContext, "内容中心", "页面浏览", "内容", "塑形干货");

        tv_tab_a = findViewById(jalveno.bodykey.R.id.tv_tab_a);
        tv_tab_a.setSelected(true);
        tv_tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(0);
            }
        });

        tv_tab_b = findViewById(jalveno.bodykey.R.id.tv_tab_b);
        tv_tab_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(1);
            }
        });

        tv_tab_c = findViewById(R.id.tv_tab_c);
        tv_tab_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(2);
            }
        });

        iv_tab_line_a = findViewById(jalveno.bodykey.R.id.iv_tab_line_a);
        iv_tab_line_b = findViewById(jalveno.bodykey.R.id.iv_tab_line_b);
        iv_tab_line_c = findViewById(R.id.iv_tab_line_c);

        mAdapter = new PagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(jalveno.bodykey.R.id.viewPager);
        // A limit of 3 exceeds the number of pages on either side of any page (at most 2), so all
        // three fragments stay alive and keep their loaded lists when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every tab is cleared first so that exactly one is selected after the switch; a
                // position outside 0 to 2 leaves none selected.
                tv_tab_a.setSelected(false);
                tv_tab_b.setSelected(false);
                tv_tab_c.setSelected(false);

                iv_tab_line_a.setVisibility(View.INVISIBLE);
                iv_tab_line_b.setVisibility(View.INVISIBLE);
                iv_tab_line_c.setVisibility(View.INVISIBLE);

                switch (position) {
                    case 0:
                        tv_tab_a.setSelected(true);
                        iv_tab_line_a.setVisibility(View.VISIBLE);
                        AppTracking.track(mContext, "内容中心", "页面浏览", "内容", "塑形干货");
                        break;
                    case 1:
                        tv_tab_b.setSelected(true);
                        iv_tab_line_b.setVisibility(View.VISIBLE);
                        AppTracking.track(mContext, "内容中心", "页面浏览", "内容", "榜样故事");
                        break;
                    case 2:
                        tv_tab_c.setSelected(true);
                        iv_tab_line_c.setVisibility(View.VISIBLE);
                        AppTracking.track(mContext, "内容中心", "页面浏览", "内容", "活动资讯");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * FragmentStatePagerAdapter asks getItem for a fragment whenever it needs one; here getItem
     * hands back the instances built in initialize, so the same fragment objects, with their type
     * argument, back each page.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            return mFragments[position];
        }

        @Override
        public int getCount() {

            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called on this adapter, so it rebuilds them through getItem.
            return POSITION_NONE;
        }
    }
}
