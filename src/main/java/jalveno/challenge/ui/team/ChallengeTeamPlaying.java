/*
 * Shows a team challenge in progress. It reads a ChallengeInfoVO from the "DATA" extra, fills the
 * banner, title, subtitle and a D-day graph, and hosts two page fragments in a NonScrollViewPager
 * that is switched by two tab headers. onAttachFragment records pages restored during
 * super.onCreate, so onCreate reuses them instead of creating new ones, and then gives each page
 * this activity and the data. Selecting a page restyles the tabs, sends a tracking event and calls
 * reload on that page. The description row opens ChallengeCommonDescription for a result, and a
 * RESULT_OK reply replaces data.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.ChallengeCommonDescription;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChallengeTeamPlaying extends BaseActivity {

    private TextView tv_tab_a;
    private TextView tv_tab_b;
    private LinearLayout ll_tab_a;
    private LinearLayout ll_tab_b;
    private ImageView iv_tab_line_a;
    private ImageView iv_tab_line_b;
    private NonScrollViewPager viewPager;
    private PagerAdapter mAdapter;
    private BaseFragment[] mFragments;
    /**
     * Filled by onAttachFragment, which can run inside super.onCreate; the field initializer
     * guarantees the array exists by then.
     */
    private BaseFragment[] mRestoredFragments = new BaseFragment[2];
    private LinearLayout ll_challenge_ui_title;

    //strings
    private TextView tv_main_ui_challengeinfo_title;
    private TextView tv_main_ui_challengeinfo_subtitle;

    private ImageButton btn_desc;

    private ChallengeInfoVO data;

    /**
     * Matched in onActivityResult to recognise the reply from the description screen.
     */
    private int REQUEST_CODE_DESC = 1050;

    private ImageView iv_banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        // Must run before the fragment setup below, because restored pages are attached and
        // recorded during this call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_team_playing);

        // The launching intent must carry a ChallengeInfoVO under "DATA"; nearly every later step
        // dereferences it.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        //title setting
        setTitle();

        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);

        this.graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);

        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        // Only the button is hidden for an empty title; the li_desc row below keeps its click
        // listener.
        if (data.getChallengeTitle().equals("")) {
            btn_desc.setVisibility(View.GONE);
        }
        LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);
        li_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The current header text is copied into data before data is sent to the
                    // description screen.
                    TextView tv = (TextView) findViewById(R.id.tv_common_ui_header_title);
                    data.setNavigationTitle(tv.getText().toString());

                    CommonFc.log("title: " + data.getNavigationTitle());

                    Intent i = new Intent();
                    i.putExtra("DATA", data);
                    i.setClass(mContext, ChallengeCommonDescription.class);
                    startActivityForResult(i, REQUEST_CODE_DESC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
        tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
        iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

        ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
        tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
        iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

        mFragments = new BaseFragment[2];

        // A restored page is reused, otherwise a new one is built with its index; in both cases
        // the page then gets this activity and data assigned directly.
        mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Team_Play_Pager_A_View(0);
        mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Team_Play_Pager_B_View(1);

        ((Team_Play_Pager_A_View)mFragments[0]).mBaseActivity = this;
        ((Team_Play_Pager_A_View)mFragments[0]).data = data;

        ((Team_Play_Pager_B_View)mFragments[1]).mBaseActivity = this;
        ((Team_Play_Pager_B_View)mFragments[1]).data = data;

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
        // A limit of 2 covers both pages, so neither page is destroyed when the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets full white text and its underline; the other tab gets
                // 0x66ffffff, which is white at alpha 0x66, about 40 percent opacity.
                if (position == 0) {
                    tv_tab_a.setTextColor(Color.WHITE);
                    tv_tab_b.setTextColor(0x66ffffff);
                    iv_tab_line_a.setVisibility(View.VISIBLE);
                    iv_tab_line_b.setVisibility(View.INVISIBLE);

                    try {
                        // Tracking failures are only logged, so a page switch still completes.
                        sendActivityTrackEvent("Team_Play_Pager_A_View");
                    } catch (Exception e) {
                        Log.d("", "Exception");
                    }

                } else {
                    tv_tab_a.setTextColor(0x66ffffff);
                    tv_tab_b.setTextColor(Color.WHITE);
                    iv_tab_line_a.setVisibility(View.INVISIBLE);
                    iv_tab_line_b.setVisibility(View.VISIBLE);
                    try {
                        sendActivityTrackEvent("Team_Play_Pager_B_View");
                    } catch (Exception e) {
                        Log.d("", "Exception");
                    }
                }
                // Page indexes are only 0 or 1 because getCount returns the two-element array
                // length.
                mFragments[position].reload();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        ll_tab_a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tab tap moves the pager with animation; the page-change listener above then
                // restyles the tabs and reloads the page.
                viewPager.setCurrentItem(0, true);

                hideKeyboard(v);
            }
        });

        ll_tab_b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);

                hideKeyboard(v);
            }
        });

        ll_challenge_ui_title = (LinearLayout) findViewById(R.id.common_layout_bodykeychallengeapp_challenge_ui_title);
        ll_challenge_ui_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });

        //언어설정
        NemoPreferManager.getLanguage(mContext);
        //strings
        tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());


        int startDuration = Util.strToInt(data.getStartDuration());
        int endDuration = Util.strToInt(data.getEndDuration());

        // The comparison ignores case, so "start_tm" also selects the time form, which gets "TM",
        // 0 and the start second. Any other state gets a percentage built from the two durations.
        if (data.getJoinState().equalsIgnoreCase("START_TM")) {
            graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
        } else {
            graph_main_ui_maindash_adapter_dday.total = startDuration;
            // Percent is startDuration / (startDuration + endDuration) * 100. For example, start 3
            // and end 7 give 30. If both are 0 the float is NaN and the int cast yields 0.
            graph_main_ui_maindash_adapter_dday.setData(String.valueOf(endDuration), (int) (((float) startDuration / (startDuration + endDuration)) * 100f));
            graph_main_ui_maindash_adapter_dday.invalidate();
        }

        /**
         * Analytics
         */
        try {
            // The event name is this class's simple name, "ChallengeTeamPlaying"; failures are
            // only logged so the screen still opens.
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof Team_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof Team_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    /**
     * getItem hands out the prebuilt pages from mFragments rather than creating fragments, so
     * every page the pager shows is one that onCreate already set up.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so the pages are re-added.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Returns 0 while mFragments is still null, before onCreate has built the pages.
            if (mFragments == null)
                return 0;
            return mFragments.length;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Only a RESULT_OK reply to the description request replaces data. The pages keep the
        // object assigned to them in onCreate.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DESC) {
                data = (ChallengeInfoVO) i.getSerializableExtra("DATA");
            }
        }

    }

    /**
     * Uses the tapped view's window token, so any view in this window can close the soft keyboard.
     */
    private void hideKeyboard(View v) {
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Start D-day
     */
    private GraphDday graph_main_ui_maindash_adapter_dday;

}
