/*
 * Shows a running one-to-one challenge built from the ChallengeInfoVO passed in the "DATA" extra:
 * onCreate fills the header, banner and day graph, then builds a two-page NonScrollViewPager whose
 * pages both get this activity and that same data object. Tapping a tab header switches pages, and
 * each page selection restyles the tabs, sends a tracking event and reloads the chosen page.
 * Tapping the description area opens ChallengeCommonDescription for a result, and a RESULT_OK
 * reply replaces the activity's data. Page fragments that Android restores are caught in
 * onAttachFragment during super.onCreate, so onCreate reuses them instead of creating second
 * copies.
 */
package jalveno.challenge.ui.onetoone;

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
 * 개인 도전 진행 화면
 */
public class ChallengeOneToOnePlaying extends BaseActivity {
	private ImageButton btn_desc;
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private ImageView iv_banner;

	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ChallengeInfoVO data;

	/**
	 * onActivityResult matches this code to recognise the reply from the description screen.
	 */
	private int REQUEST_CODE_DESC = 1050;

	private LinearLayout ll_tab_a;
	private LinearLayout ll_tab_b;
	private ImageView iv_tab_line_a;
	private ImageView iv_tab_line_b;
	private TextView tv_tab_a;
	private TextView tv_tab_b;
	private PagerAdapter mAdapter;
	private BaseFragment[] mFragments;
	/**
	 * Slot 0 holds the A page and slot 1 the B page; a slot is filled only when a page is
	 * restored, otherwise it stays null and onCreate creates a new page.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	private NonScrollViewPager viewPager;
	LinearLayout li_title_parents;
	LinearLayout li_title_parents_inner;
	private LinearLayout ll_challenge_ui_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.challenge_one_to_one_playing);

		// The data is read before any view setup because the banner, title and graph calls below
		// all dereference it.
		data = (ChallengeInfoVO)getIntent().getSerializableExtra("DATA");

		setTitle();

		LinearLayout titleParents = (LinearLayout)findViewById(R.id.li_title_parents);
		LinearLayout titleParentsInner = (LinearLayout)findViewById(R.id.li_title_parents_inner);
		titleParents.setVisibility(View.VISIBLE);
		titleParentsInner.setVisibility(View.VISIBLE);

		this.tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		this.tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		this.graph_main_ui_maindash_adapter_dday = (GraphDday)findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		iv_banner = (ImageView)findViewById(R.id.iv_banner);
		// 다운로드형 이미지
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

		this.btn_desc = (ImageButton)findViewById(R.id.btn_desc);

		// The button is hidden only when the challenge title is exactly the empty string.
		if(data.getChallengeTitle().equals("")) btn_desc.setVisibility(View.GONE);

		LinearLayout li_desc = (LinearLayout)findViewById(R.id.li_desc);
		li_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Copies the visible header title into data so the description screen gets it
					// with the rest of the object; any exception is printed and the screen is not
					// opened.
					data.setNavigationTitle(((TextView)findViewById(R.id.tv_common_ui_header_title)).getText().toString());
					CommonFc.log("title: " + data.getNavigationTitle());
					Intent intent = new Intent();
					intent.putExtra("DATA", data);
					intent.setClass(mContext, ChallengeCommonDescription.class);
					startActivityForResult(intent, REQUEST_CODE_DESC);
				} catch (Exception e) {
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
		// The assignments below run for restored and new pages alike, so a restored page also gets
		// the current activity and data.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new OneToOne_Play_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new OneToOne_Play_Pager_B_View(1);
		((OneToOne_Play_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((OneToOne_Play_Pager_A_View)mFragments[0]).data = data;
		((OneToOne_Play_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((OneToOne_Play_Pager_B_View)mFragments[1]).data = data;
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager)findViewById(R.id.viewPager);
		// With only two pages, this keeps both alive off-screen, so switching tabs does not
		// destroy either one; reload() on selection refreshes the page instead.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position == 0) {
					// The selected tab's text is opaque white and the other tab's is white at
					// alpha 0x66 (about 40%); only the selected tab shows its underline.
					tv_tab_a.setTextColor(0xffffffff); tv_tab_b.setTextColor(0x66ffffff);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					try {
						sendActivityTrackEvent("OneToOne_Play_Pager_A_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				} else {
					//zhuge
					AppTracking.track(mActivity,"个人挑战聊天","页面浏览","挑战赛","个人挑战赛");
					tv_tab_a.setTextColor(0x66ffffff); tv_tab_b.setTextColor(0xffffffff);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try {
						sendActivityTrackEvent("OneToOne_Play_Pager_B_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				}
				// This runs after the styling for either position, and position is only 0 or 1
				// because the adapter has two pages.
				mFragments[position].reload();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tab switch dismisses the soft keyboard, and so does a tap on the title
				// area further down.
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

		ll_challenge_ui_title = (LinearLayout)findViewById(R.id.common_layout_bodykeychallengeapp_challenge_ui_title);

		ll_challenge_ui_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
			}
		});

		NemoPreferManager.getLanguage(mContext);
		// The title is left blank when it equals the default one-to-one title string resource;
		// otherwise the raw title is shown.
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title)) ? "" : data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		int start = Util.strToInt(data.getStartDuration());
		int end = Util.strToInt(data.getEndDuration());
		int total = start + end;
		// For example, start 3 and end 7 give 3/10*100 = 30; if both are 0, 0f/0f is NaN and the
		// int cast gives 0.
		int ratio = (int)(((float)start / (float)total) * 100);

		// The join state is compared case-insensitively; the other branch sets the graph total to
		// start, labels it with end, and calls invalidate so it redraws.
		if(data.getJoinState().equalsIgnoreCase("START_TM")){
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		}else {
			graph_main_ui_maindash_adapter_dday.total = start;
			graph_main_ui_maindash_adapter_dday.setData(String.valueOf(end), ratio);
			graph_main_ui_maindash_adapter_dday.invalidate();
		}
		try {
			// A tracking failure is only logged, so onCreate still finishes.
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("","Exception");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_DESC) {
			if(resultCode == RESULT_OK) {
				// this.data is the field and data is the reply Intent; the pages keep the object
				// they were given in onCreate.
				this.data = (ChallengeInfoVO)data.getSerializableExtra("DATA");
			}
		}
	}


	//키보드 숨기기
	private void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the window token of the tapped view; flags 0 means no special hide conditions.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof OneToOne_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof OneToOne_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in onCreate rather than new ones, so reload() acts on
			// the same fragments that the pager shows.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Returns 0 while mFragments has not been built yet.
			if(mFragments == null) return 0;
			else return mFragments.length;
		}
		@Override
		public int getItemPosition(Object object) {
			// On any data-set change notification, every page counts as changed, so the pager
			// drops it and asks getItem again.
			return POSITION_NONE;
		}
	}
}
