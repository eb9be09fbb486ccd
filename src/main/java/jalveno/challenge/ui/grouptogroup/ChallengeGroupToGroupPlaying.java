/*
 * Shows a team-against-team challenge screen. onCreate reads the ChallengeInfoVO passed under the
 * "DATA" extra, fills the header texts, the banner and the GraphDday countdown, and builds two
 * pages shown in a NonScrollViewPager through the inner PagerAdapter. Both pages get this activity
 * and the same ChallengeInfoVO before the adapter is attached. Pages that the fragment manager
 * restores are caught by onAttachFragment during super.onCreate and reused instead of creating new
 * ones. Tab clicks and page selection keep the tab colours and underlines in step, send tracking
 * events and reload the chosen page, while tapping the description area opens
 * ChallengeCommonDescription, whose OK result replaces the held data.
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
import jalveno.challenge.ui.ChallengeCommonDescription;
import jalveno.challenge.ui.graph.GraphDday;

import android.app.Activity;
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

public class ChallengeGroupToGroupPlaying extends BaseActivity {

    /**
     * Challenge read from the "DATA" intent extra; onCreate dereferences it with no null check, so
     * the extra must be present. onActivityResult replaces it when the description screen returns
     * OK.
     */
    private ChallengeInfoVO data;

    private GraphDday graph_main_ui_maindash_adapter_dday;
    private ImageView iv_banner;
    private ImageButton btn_desc;

    private LinearLayout ll_tab_a, ll_tab_b;
    private ImageView iv_tab_line_a, iv_tab_line_b;
    private TextView tv_tab_a, tv_tab_b;
    private PagerAdapter mAdapter;
    private BaseFragment[] mFragments;
    /**
     * Filled by onAttachFragment, which runs inside super.onCreate when pages are restored, so the
     * array has to exist from field initialisation, before onCreate reads it.
     */
    private BaseFragment[] mRestoredFragments = new BaseFragment[2];
    private NonScrollViewPager viewPager;

    private TextView tv_main_ui_challengeinfo_title, tv_main_ui_challengeinfo_subtitle;
    /**
     * Links the description screen launched from li_desc to its result in onActivityResult.
     */
    private int REQUEST_CODE_DESC = 1050;
    private LinearLayout ll_challenge_ui_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_group_to_group_playing);
        AppTracking.track(mActivity, "队伍挑战我的资料", "页面浏览", "挑战赛", "队伍挑战赛");

        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        setTitle();

        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);

        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

        btn_desc = (ImageButton) findViewById(R.id.btn_desc);
        // An empty challenge title only hides the description button; li_desc below still gets its
        // click listener and can open the description screen.
        if(data.getChallengeTitle().equals("")) {
            btn_desc.setVisibility(View.GONE);
        }

        LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);
        li_desc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Copies the current header text into data so the description screen can show
                    // it. Any exception here is printed and the description screen is not opened.
                    data.setNavigationTitle(((TextView) findViewById(R.id.tv_common_ui_header_title)).getText().toString());
                    CommonFc.log("title: " + data.getNavigationTitle());

                    Intent intent = new Intent();
                    intent.putExtra("DATA", data);
                    intent.setClass(mContext, ChallengeCommonDescription.class);
                    startActivityForResult(intent, REQUEST_CODE_DESC);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
        final LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
        li_title_parents.setVisibility(View.VISIBLE);
        li_title_parents_inner.setVisibility(View.VISIBLE);

        ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
        tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
        iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

        ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
        tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
        iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

        // Slot 0 holds the A page and slot 1 the B page. Each slot reuses the restored fragment
        // when there is one, otherwise it creates a new page with its index.
        mFragments = new BaseFragment[2];
        mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new GroupToGroup_Play_Pager_A_View(0);
        mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new GroupToGroup_Play_Pager_B_View(1);

        // Hands the activity and the shared challenge to each page through fields rather than
        // fragment arguments, and restored pages get them here just as new ones do.
        for(BaseFragment row : mFragments) {
            if(row instanceof GroupToGroup_Play_Pager_A_View) {
                GroupToGroup_Play_Pager_A_View temp = (GroupToGroup_Play_Pager_A_View)row;
                temp.mBaseActivity = this;
                temp.data = data;
            } else if(row instanceof GroupToGroup_Play_Pager_B_View) {
                GroupToGroup_Play_Pager_B_View temp = (GroupToGroup_Play_Pager_B_View)row;
                temp.mBaseActivity = this;
                temp.data = data;
            }
        }

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive, so switching tabs does not tear down the other
        // page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Index 0 gives tab A opaque white text and a visible underline, and dims tab B to
            // 0x66 alpha. Any other index does the reverse. Each selection ends by reloading that
            // page, so every tab change refreshes its content.
            public void onPageSelected(int index) {

                if (index == 0) {
                    AppTracking.track(mActivity, "队伍挑战我的资料", "页面浏览", "挑战赛", "队伍挑战赛");

                    tv_tab_a.setTextColor(0xFFFFFFFF);
                    tv_tab_b.setTextColor(0x66FFFFFF);
                    iv_tab_line_a.setVisibility(View.VISIBLE);
                    iv_tab_line_b.setVisibility(View.INVISIBLE);

                    try {
                        sendActivityTrackEvent("GroupToGroup_Play_Pager_A_View");
                    } catch (Exception e) {
                        Log.d("", "Exception");
                    }

                } else {
                    AppTracking.track(mActivity, "队伍挑战聊天", "页面浏览", "挑战赛", "队伍挑战赛");

                    tv_tab_a.setTextColor(0x66FFFFFF);
                    tv_tab_b.setTextColor(0xFFFFFFFF);
                    iv_tab_line_a.setVisibility(View.INVISIBLE);
                    iv_tab_line_b.setVisibility(View.VISIBLE);

                    try {
                        sendActivityTrackEvent("GroupToGroup_Play_Pager_B_View");
                    } catch (Exception e) {
                        Log.d("", "Exception");
                    }
                }

                mFragments[index].reload();
            }
        });

        ll_tab_a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The animated switch fires onPageSelected when the page actually changes, and
                // that listener does the tab styling and the reload, so the click handler does not
                // repeat them.
                viewPager.setCurrentItem(0, true);
                hideKeyboard(v);
            }
        });

        ll_tab_b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
                hideKeyboard(v);
            }
        });

        ll_challenge_ui_title = (LinearLayout) findViewById(R.id.common_layout_bodykeychallengeapp_challenge_ui_title);
        ll_challenge_ui_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });

        NemoPreferManager.getLanguage(mContext);
        // When the challenge title equals the stock team-to-team title string, the header title is
        // left empty and only the subtitle is shown.
        if(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title))) {
            tv_main_ui_challengeinfo_title.setText("");
        } else {
            tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
        }
        tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

        // The durations arrive as strings and become ints through Util.strToInt before they feed
        // the graph.
        int startduration = Util.strToInt(data.getStartDuration());
        int endduration = Util.strToInt(data.getEndDuration());

        // A join state of START_TM, in any case, shows the "TM" form with the start seconds.
        // Otherwise the graph gets the end duration as text and the elapsed share as a percent.
        // For example, start 3 and end 7 gives 3/10*100 = 30. If both are 0 the float division
        // gives NaN, which casts to 0.
        if (data.getJoinState().equalsIgnoreCase("START_TM")) {
            graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
        } else {
            graph_main_ui_maindash_adapter_dday.total = startduration;
            graph_main_ui_maindash_adapter_dday.setData(String.valueOf(endduration), (int) (((float) startduration / (float) (startduration + endduration)) * 100));
            graph_main_ui_maindash_adapter_dday.invalidate();
        }

        try {
            // Reports this screen under its simple class name; a failure is only logged.
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for REQUEST_CODE_DESC replaces the field with the returned copy. The
        // intent parameter shadows the field, hence this.data.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DESC) {
            this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
        }
    }

    private void hideKeyboard(View rootView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so any view attached to this window works as the
        // argument.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof GroupToGroup_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof GroupToGroup_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    //---------------------------FragmentStatePagerAdapter 설정----------------------------------------
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page instead of creating one, so the adapter and the activity
            // share the same fragment objects.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            // Guards calls that arrive before onCreate has filled mFragments.
            if(mFragments == null) {
                return 0;
            }

            return mFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are removed and added again rather than kept.
            return POSITION_NONE;
        }
    }
}
