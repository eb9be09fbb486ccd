/*
 * Shows a community challenge before it starts, with a banner, a title and subtitle, and a
 * two-page pager switched by two tab buttons; the progress graph and description button stay
 * hidden. onCreate reads the ChallengeInfoVO DATA extra, setLayout binds the header views, and
 * init fills them and builds the pager, so init must run after setLayout. Pages the framework
 * restores arrive through onAttachFragment before init reuses them. goMain and an OK result from
 * the create screen both close this screen.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphDday;

import android.content.Intent;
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

public class ChallengeCommunityStart extends BaseActivity {

	/**
	 * Lets onActivityResult tell a description result apart from a create result.
	 */
	private int REQUEST_CODE_DESC = 1050;

	private ImageButton btn_desc;

	private GraphDday graph_main_ui_maindash_adapter_dday;

	private LinearLayout ll_tab_a;
	private LinearLayout ll_tab_b;

	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;

	private TextView tv_tab_a;
	private TextView tv_tab_b;

	private ImageView iv_tab_line_a;
	private ImageView iv_tab_line_b;

	private BaseFragment[] mFragments;
	/**
	 * Slot 0 receives a restored A page and slot 1 a restored B page; init uses a non-null slot
	 * instead of building a new fragment.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];

	private PagerAdapter mAdapter;

	private NonScrollViewPager viewPager;

	private ChallengeInfoVO data;
	private ImageView iv_banner;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		AppTracking.track(mActivity,"社群挑战准备开始页面","页面浏览","挑战赛","社群挑战赛");
		setContentView(R.layout.challenge_community_start);

		data = (ChallengeInfoVO)getIntent().getSerializableExtra("DATA");
		setTitle();

		setLayout();

		init();

		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	private void setLayout() {
		LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
		LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
		li_title_parents.setVisibility(View.VISIBLE);
		li_title_parents_inner.setVisibility(View.VISIBLE);
		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		// The graph starts hidden here, and init hides it again after giving it data.
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
	}

	private void init() {

		// Reads the data set in onCreate, so the DATA extra must be present before init runs.
		Util.setDownloadImg2(mContext,data.getBannerImage(), iv_banner, R.drawable.test_layer);

		NemoPreferManager.getLanguage(mContext);
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title)) ? "" : data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		int sDuration = Util.strToInt(data.getStartDuration());
		int eDuration = Util.strToInt(data.getEndDuration());

		// Stays 100 unless both durations are positive. For example, sDuration 3 and eDuration 7
		// give 7 * 100 / 10 = 70 by integer division, while a zero or negative value on either
		// side keeps 100.
		int calc = 100;
		if(sDuration>0 && eDuration >0){
			calc = eDuration  * 100 / (sDuration + eDuration);
		}
		// The label passed is the raw end-duration string, not the parsed int.
		graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(),calc);
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
		btn_desc.setVisibility(View.GONE);
		if(data.getChallengeTitle().equals("")) {
			btn_desc.setVisibility(View.GONE);
		}
		LinearLayout li_info = (LinearLayout) findViewById(R.id.li_desc);

		// tab Menu
		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

		// viewPage
		this.mFragments = new BaseFragment[2];
		// Reusing a restored instance keeps one fragment per page; both pages then get this
		// activity and the current data through direct field writes.
		this.mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Community_Start_Pager_A_View(0);
		this.mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Community_Start_Pager_B_View(1);

		((Community_Start_Pager_A_View) this.mFragments[0]).mBaseActivity = this;
		((Community_Start_Pager_A_View) this.mFragments[0]).data = data;
		((Community_Start_Pager_B_View) this.mFragments[1]).mBaseActivity = this;
		((Community_Start_Pager_B_View) this.mFragments[1]).data = data;

		this.mAdapter = new PagerAdapter(this.getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// With only two pages, this limit keeps both alive, so a tab switch never destroys the
		// other page.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(this.mAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only 0 and 1 occur; the chosen tab gets opaque white text and its underline, the
				// other gets alpha 0x66 text and a hidden underline.
				if (position == 0) {
					tv_tab_a.setTextColor(0xFFFFFFFF);
					tv_tab_b.setTextColor(0x66FFFFFF);

					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					try {
						sendActivityTrackEvent("Community_Start_Pager_A_View");
					} catch (Exception e){
						Log.d("", "Exception");
					}
				} else {
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(0xFFFFFFFF);

					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try {
						sendActivityTrackEvent("Community_Start_Pager_B_View");
					} catch (Exception e){
						Log.d("", "Exception");
					}
				}
				// The selected page reloads after styling and tracking, on every selection,
				// including a return to a page already visited.
				BaseFragment fg = mFragments[position];
				fg.reload();
			}
		});

		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animated switch fires onPageSelected, and with it the reload, only when the
				// page actually changes.
				viewPager.setCurrentItem(0, true);
			}
		});

		ll_tab_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
			}
		});

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof Community_Start_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof Community_Start_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Hands out the prebuilt fragment, so the pager shows the same instances init
			// configured.
			return mFragments[position];
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE tells the pager, on any notifyDataSetChanged, that every page changed,
			// so each one is dropped and fetched again from getItem.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {

			// Covers a count request made before init has built the array.
			if (mFragments == null) {
				return 0;
			}
			return mFragments.length;
		}

	}

	/**
	 * Flags the shared challenge state for a change and a COMMUNITY restart, then closes this
	 * screen. The flags live on the static MainData holder, so they outlive this activity.
	 */
	public void goMain() {
		BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
		BodykeyChallengeApp.MainData.getChallengeState().setRestart(true);
		BodykeyChallengeApp.MainData.getChallengeState().setRestartState("COMMUNITY");
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful result from ChallengeCommunityStartCreate closes this screen. A description
		// result only swaps data; the fragments keep their original reference.
		if (requestCode == ChallengeCommunityStartCreate.REQUEST_CODE && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_CODE_DESC && resultCode == RESULT_OK) {
			// The parameter data shadows the field, so this.data is needed to replace the stored
			// challenge.
			this.data = (ChallengeInfoVO)data.getSerializableExtra("DATA");
		}
	}

}
