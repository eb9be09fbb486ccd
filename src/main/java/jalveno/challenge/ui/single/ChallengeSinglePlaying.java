/*
 * Shows a challenge the user has joined, passed under "DATA": banner, title, subtitle, a D-day
 * graph and two tabbed pages in a NonScrollViewPager. Both pages get this activity and the same
 * ChallengeInfoVO object. Selecting a tab recolors the tab headers, sends a tracking event and
 * calls reload on that page. Pages the system restores attach during super.onCreate and are
 * collected by onAttachFragment, so onCreate reuses them instead of building new ones. The
 * description row opens ChallengeCommonDescription for a result, and an OK result replaces this
 * activity's data.
 */
package jalveno.challenge.ui.single;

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

import android.content.Context;
import android.content.Intent;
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

/**
 *챌린지 상세내용
 * */
public class ChallengeSinglePlaying extends BaseActivity {
    private TextView tv_main_ui_challengeinfo_title;
    private TextView tv_main_ui_challengeinfo_subtitle;
    private ImageView iv_banner;
    private ImageButton btn_desc;

    private GraphDday graph_main_ui_maindash_adapter_dday;

    private LinearLayout ll_tab_a;
    private TextView tv_tab_a;
    private ImageView iv_tab_line_a;

    private LinearLayout ll_tab_b;
    private TextView tv_tab_b;
    private ImageView iv_tab_line_b;

    private NonScrollViewPager viewPager;
    private PagerAdapter mAdapter;

    private ChallengeInfoVO data;

    private BaseFragment[] mFragments;
    /**
     * Filled by onAttachFragment during super.onCreate; slot 0 holds the A page and slot 1 the B
     * page.
     */
    private BaseFragment[] mRestoredFragments = new BaseFragment[2];

    /**
     * Identifies the description screen's reply in onActivityResult.
     */
    private int REQUEST_CODE_DESC = 1050; //요청 번호

    private LinearLayout ll_challenge_ui_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_single_playing);

        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        setTitle();


        tv_main_ui_challengeinfo_title = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_subtitle);

        //-- GraphDday --//
        graph_main_ui_maindash_adapter_dday = (GraphDday)findViewById(R.id.graph_main_ui_maindash_adapter_dday);


        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);

        // The description button is hidden only when the title is an empty string.
        if (data.getChallengeTitle().equals("")) {
            btn_desc.setVisibility(View.GONE);
        }

        LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);
        li_desc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    TextView title = (TextView) findViewById(R.id.tv_common_ui_header_title);
                    // The header's current title is copied into the challenge so the description
                    // screen can show it.
                    data.setNavigationTitle(title.getText().toString());

                    CommonFc.log("title: " + data.getNavigationTitle());

                    Intent i = new Intent();
                    i.putExtra("DATA", data);
                    i.setClass(mContext, ChallengeCommonDescription.class);
                    startActivityForResult(i, REQUEST_CODE_DESC);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_tab_a = (LinearLayout)findViewById(R.id.ll_tab_a);
        tv_tab_a = (TextView)findViewById(R.id.tv_tab_a);
        iv_tab_line_a = (ImageView)findViewById(R.id.iv_tab_line_a);

        ll_tab_b = (LinearLayout)findViewById(R.id.ll_tab_b);
        tv_tab_b = (TextView)findViewById(R.id.tv_tab_b);
        iv_tab_line_b = (ImageView)findViewById(R.id.iv_tab_line_b);


        mFragments = new BaseFragment[2];
        // Restored pages are reused so the pager doesn't end up with duplicate instances;
        // otherwise new pages are built with index 0 and 1.
        mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Single_Play_Pager_A_View(0);
        mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Single_Play_Pager_B_View(1);

        ((Single_Play_Pager_A_View)mFragments[0]).mBaseActivity = this;
        ((Single_Play_Pager_A_View)mFragments[0]).data = data;

        ((Single_Play_Pager_B_View)mFragments[1]).mBaseActivity = this;
        ((Single_Play_Pager_B_View)mFragments[1]).data = data;

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager = (NonScrollViewPager)findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive when the other tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            };

            @Override
            public void onPageSelected(int pos) {
                // The selected tab gets solid white text and its underline; the other gets dimmed,
                // partly transparent white text and a hidden underline.
                if (pos == 0) {
                    tv_tab_a.setTextColor(0xFFFFFFFF);
                    tv_tab_b.setTextColor(0x66FFFFFF);
                    iv_tab_line_a.setVisibility(View.VISIBLE);
                    iv_tab_line_b.setVisibility(View.INVISIBLE);
                    try {
                        sendActivityTrackEvent("Single_Play_Pager_A_View");
                    } catch (Exception e){
                        Log.d("" , "Exception");
                    }
                } else {
                    tv_tab_a.setTextColor(0x66FFFFFF);
                    tv_tab_b.setTextColor(0xFFFFFFFF);
                    iv_tab_line_a.setVisibility(View.INVISIBLE);
                    iv_tab_line_b.setVisibility(View.VISIBLE);
                    try {
                        sendActivityTrackEvent("Single_Play_Pager_B_View");
                    } catch (Exception e){
                        Log.d("" , "Exception");
                    }
                }

                // The page is reloaded on every tab change, not only the first time it is shown.
                mFragments[pos].reload();
            }
        });

        ll_tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs switch pages only through these clicks, with the switch animated.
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

        String locale = NemoPreferManager.getLanguage(mContext);

        tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        int startDuration = Util.strToInt(data.getStartDuration());
        int endDuration = Util.strToInt(data.getEndDuration());

        // The graph shows a time-based display from StartSecond when JoinState is "START_TM" (any
        // case) or the start duration is negative.
        if("START_TM".equalsIgnoreCase(data.getJoinState())) {
            graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
        } else if(startDuration < 0){
            graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
        } else {
            int total = startDuration + endDuration;
            graph_main_ui_maindash_adapter_dday.total = startDuration;
            // With start 3 and end 7 the graph gets end "7" and (3 / 10) * 100 = 30. When both
            // durations are 0 the float division gives NaN, which the int cast turns into 0.
            graph_main_ui_maindash_adapter_dday.setData(String.valueOf(endDuration), (int)(((float)startDuration/(float)total)*100f));
            graph_main_ui_maindash_adapter_dday.invalidate();
        }

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e){
            Log.d("" , "Exception");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the description request replaces the activity's challenge; the
        // pages keep the object they were given in onCreate.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DESC) {
                this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs inside super.onCreate for restored pages, before onCreate builds mFragments.
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof Single_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof Single_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instances prepared in onCreate rather than building new ones.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            // Reports 0 pages while mFragments has not been built yet.
            if(mFragments == null)
                return 0;
            else
                return mFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified.
            return POSITION_NONE;
        }
    }

    private String SetWeekLocal(String text) {
        // Hands the text and this screen's context to CommonFc.SetWeekLocal.
        return CommonFc.SetWeekLocal(mContext, text);
    }

    private void hideKeyboard(View v){
        // Hides the keyboard for the window that holds the tapped view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
