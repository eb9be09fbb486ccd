/*
 * Shows a joined community challenge with a banner, a title and subtitle, a progress graph, and
 * below them a two-page pager that two tab buttons switch between. The ChallengeInfoVO from the
 * DATA extra is read once in onCreate. It is then handed to both pages and to the description
 * screen, and an OK description result replaces it. Pages the framework restores are caught in
 * onAttachFragment before onCreate builds the pager, so the adapter serves those instances instead
 * of new ones. Selecting a page recolours the tabs, logs tracking and reloads that page.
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

public class ChallengeCommunityPlaying extends BaseActivity {
	
	/**
	 * onActivityResult compares against this code to know the returned intent carries an updated
	 * challenge.
	 */
	private int REQUEST_CODE_DESC = 1050;
	
	private ImageButton btn_desc;
	
	private GraphDday graph_main_ui_maindash_adapter_dday;
	
	private LinearLayout ll_challenge_ui_title;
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
	 * Slot 0 receives a restored A page and slot 1 a restored B page; a null slot makes onCreate
	 * build a new page instead.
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
		setContentView(R.layout.challenge_community_playing);
		AppTracking.track(mActivity,"社群挑战我的资料","页面浏览","挑战赛","社群挑战赛");

		// The DATA extra must be present, because its title, durations and join state are
		// dereferenced below without null checks.
		data = (ChallengeInfoVO)getIntent().getSerializableExtra("DATA");

		setTitle();
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		Util.setDownloadImg2(mContext,data.getBannerImage(), iv_banner, R.drawable.test_layer);

		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		// The description button is hidden only when the title is exactly the empty string.
		if(data.getChallengeTitle().equals("")) {
			btn_desc.setVisibility(View.GONE);
		}
		LinearLayout li_info = (LinearLayout) findViewById(R.id.li_desc);
		li_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Copies the header's current title into data before launching, so the
					// description screen gets the title shown here; any failure is printed and the
					// tap does nothing.
					data.setNavigationTitle(((TextView)findViewById(R.id.tv_common_ui_header_title)).getText().toString());
					CommonFc.log("title: "+data.getNavigationTitle());
					Intent intent = new Intent();
					intent.putExtra("DATA", data);
					intent.setClass(mContext, ChallengeCommonDescription.class);
					startActivityForResult(intent, REQUEST_CODE_DESC);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
		LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
		li_title_parents.setVisibility(View.VISIBLE);
		li_title_parents_inner.setVisibility(View.VISIBLE);

		// tab Menu
		ll_tab_a= (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

		ll_tab_b= (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

		// viewPage
		this.mFragments = new BaseFragment[2];
		// Reusing a restored instance keeps a single fragment per page; the writes that follow
		// give reused and new pages alike this activity and the current data.
		this.mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Community_Play_Pager_A_View(0);
		this.mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Community_Play_Pager_B_View(1);

		((Community_Play_Pager_A_View) this.mFragments[0]).mBaseActivity = this;
		((Community_Play_Pager_A_View) this.mFragments[0]).data = data;
		((Community_Play_Pager_B_View) this.mFragments[1]).mBaseActivity = this;
		((Community_Play_Pager_B_View) this.mFragments[1]).data = data;

		this.mAdapter = new PagerAdapter(this.getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// With only two pages, a limit of 2 keeps both alive, so switching tabs never destroys the
		// other page.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(this.mAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Only 0 and 1 occur because the adapter reports two pages; the chosen tab gets
				// opaque white text (0xFFFFFFFF) and its underline, the other gets alpha 0x66
				// (about 40 percent) and no underline.
				if(position ==0){
					AppTracking.track(mActivity,"社群挑战我的资料","页面浏览","挑战赛","社群挑战赛");
					tv_tab_a.setTextColor(0xFFFFFFFF);
					tv_tab_b.setTextColor(0x66FFFFFF);

					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					try {
						sendActivityTrackEvent("Community_Play_Pager_A_View");
					} catch (Exception e){
						Log.d("", "Exception");
					}
				}else{
					AppTracking.track(mActivity,"社群挑战聊天","页面浏览","挑战赛","社群挑战赛");
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(0xFFFFFFFF);

					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try {
						sendActivityTrackEvent("Community_Play_Pager_B_View");
					} catch (Exception e){
						Log.d("", "Exception");
					}
				}
				// The reload runs on every selection, after styling and tracking, so the page
				// shown refreshes each time it is picked.
				BaseFragment fg = mFragments[position];
				fg.reload();
			}
		});
		
		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
				// Uses the tapped tab's window token, which dismisses any soft keyboard open in
				// this window.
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
		// Tapping the title area only dismisses the soft keyboard.
		ll_challenge_ui_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
			}
		});
		
		//-------------------
		// UI 설정
		//-------------------
		NemoPreferManager.getLanguage(mContext);
		
		// A title equal to the generic community title string is shown blank rather than repeated.
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title)) ? "" : data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());
			
		int sDuration = Util.strToInt(data.getStartDuration());
		int eDuration = Util.strToInt(data.getEndDuration());
		
		// START_TM selects the graph's three-argument form with the start second. Any other state
		// draws sDuration's share of the total: sDuration 3 and eDuration 7 give 3 / 10 * 100 =
		// 30, labelled "7". If both are 0, the float division gives NaN, which the int cast turns
		// into 0.
		if (data.getJoinState().equalsIgnoreCase("START_TM")) {
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		} else {
			graph_main_ui_maindash_adapter_dday.total = sDuration;
			graph_main_ui_maindash_adapter_dday.setData(String.valueOf(eDuration), (int)(((float)sDuration / (float)(sDuration + eDuration) * 100)));
		    graph_main_ui_maindash_adapter_dday.invalidate();
		}

		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e){
			Log.d("", "Exception");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_DESC) {
				this.data = (ChallengeInfoVO)data.getSerializableExtra("DATA");
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof Community_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof Community_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Returns the prebuilt instance instead of creating one, so the pager holds the same
			// fragments that onPageSelected reloads.
			return mFragments[position];
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes any notifyDataSetChanged treat every page as changed, so the
			// pager drops each page and asks getItem again.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {

			// Covers count requests made before onCreate fills mFragments; after that the count is
			// fixed at two.
			if (mFragments == null) {
				return 0;
			}
			return mFragments.length;
		}

	}

	/**
	 * Hides the soft keyboard for the window holding v; the flags value 0 adds no extra hide
	 * conditions.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( v.getWindowToken(), 0);
	}
	
}
