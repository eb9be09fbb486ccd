/*
 * Shows the start screen of a one-to-one challenge from the ChallengeInfoVO passed in the "DATA"
 * extra. onCreate runs setTitle, then setLayout, which binds the header and builds a two-page
 * NonScrollViewPager whose pages get this activity and the data, then init, which fills the title
 * texts and the day graph and hides the graph and description button. Tapping a tab header
 * switches pages, and each page selection restyles the tabs, tracks the page and reloads it. Pages
 * restored by Android are collected in onAttachFragment during super.onCreate and reused, and a
 * RESULT_OK reply to ChallengeCreate's request code finishes this screen.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.graph.GraphDday;
import jalveno.challenge.ui.challenge_create.ChallengeCreate;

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

/**
 * 개인 도전자 시작 화면
 */
public class ChallengeOneToOneStart extends BaseActivity {
	private ImageButton btn_desc;
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private ImageView iv_banner;

	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ChallengeInfoVO data;

	private LinearLayout ll_tab_a;
	private LinearLayout ll_tab_b;
	private ImageView iv_tab_line_a;
	private ImageView iv_tab_line_b;
	private TextView tv_tab_a;
	private TextView tv_tab_b;
	private PagerAdapter mAdapter;
	private BaseFragment[] mFragments;
	/**
	 * Index 0 is the A page and index 1 the B page; a slot stays null unless onAttachFragment
	 * receives a restored page of that type.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	private NonScrollViewPager viewPager;
	LinearLayout li_title_parents;
	LinearLayout li_title_parents_inner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.challenge_one_to_one_start);

		// The data must be read before setLayout because the banner download there dereferences
		// it.
		data = (ChallengeInfoVO)getIntent().getSerializableExtra("DATA");

		setTitle();
		// setLayout must run before init, because init writes to the title views and the graph
		// that setLayout binds.
		setLayout();


		init();
		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("","Exception");
		}
	}

	private void setLayout() {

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

		ll_tab_a = (LinearLayout)findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView)findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView)findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout)findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView)findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView)findViewById(R.id.iv_tab_line_b);
		mFragments = new BaseFragment[2];
		// The assignments below run for restored and new pages alike, so a restored page also gets
		// this activity and the current data.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new OneToOne_Start_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new OneToOne_Start_Pager_B_View(1);
		((OneToOne_Start_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((OneToOne_Start_Pager_A_View)mFragments[0]).data = data;
		((OneToOne_Start_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((OneToOne_Start_Pager_B_View)mFragments[1]).data = data;
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager)findViewById(R.id.viewPager);
		// With two pages this keeps both alive off-screen, so switching tabs destroys neither and
		// reload() refreshes the selected one.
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
						sendActivityTrackEvent("OneToOne_Start_Pager_A_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				} else {
					tv_tab_a.setTextColor(0x66ffffff); tv_tab_b.setTextColor(0xffffffff);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try {
						sendActivityTrackEvent("OneToOne_Start_Pager_B_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				}
				// position is only 0 or 1 here because the adapter reports two pages.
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
				// Unlike the playing screen, tab clicks here only switch pages and leave the
				// keyboard as it is.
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

	private void init() {

		NemoPreferManager.getLanguage(mContext);

		// The title is left blank when it equals the default one-to-one title string resource;
		// otherwise the raw title is shown.
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title)) ? "" : data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		int start = Util.strToInt(data.getStartDuration());
		int end = Util.strToInt(data.getEndDuration());

		// Integer math gives end's share: start 3, end 7 gives 700/10 = 70; if either value is 0
		// or negative, the ratio is 100.
		int ratio = (start > 0 && end > 0) ? end * 100 / (start + end) : 100;

		// The graph label is the raw end-duration string, not the parsed int.
		graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), ratio);

		btn_desc = (ImageButton)findViewById(R.id.btn_desc);

		// The button is hidden whatever the data holds.
		btn_desc.setVisibility(View.GONE);


		btn_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		// The graph is filled above but always hidden at the end of init.
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
	}

	public void goMain() {
		// Closes this screen, returning to the activity below it in the back stack.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK from ChallengeCreate closes this screen as well.
		if(requestCode == ChallengeCreate.REQUEST_CODE) {
			if(resultCode == RESULT_OK){
				finish();
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof OneToOne_Start_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof OneToOne_Start_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in setLayout, so reload() acts on the same fragments
			// that the pager shows.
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
