/*
 * Two-tab ranking screen. It builds one fragment per tab, gives them this activity and, for the
 * first tab, the challenge ID and type from the intent, then hosts them in a NonScrollViewPager
 * through a state pager adapter. Tapping a tab moves the pager. Selecting a page recolours the
 * tabs and reloads that page's fragment. onAttachFragment repeats the field setup for fragments
 * the system recreates, and the adapter keeps mFragments pointing at the instances actually shown.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonFc;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChallengeSingleRanking extends BaseActivity {

	private LinearLayout ll_tab_a, ll_tab_b;
	private TextView tv_tab_a, tv_tab_b;
	private ImageView iv_tab_line_a, iv_tab_line_b;
	private NonScrollViewPager viewPager;
	private PagerAdapter mAdapter;
	/**
	 * Index equals pager position: 0 is the A page and 1 is the B page. The adapter overwrites
	 * entries with the instances it attaches.
	 */
	private BaseFragment[] mFragments;

	private ChallengeInfoVO data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.challenge_single_ranking);

		setTitle();

		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

		// Each fragment is constructed with its own pager position as the argument.
		mFragments = new BaseFragment[2];
		mFragments[0] = new Singel_Rank_Pager_A_View(0);
		mFragments[1] = new Singel_Rank_Pager_B_View(1);

		((Singel_Rank_Pager_A_View) mFragments[0]).mBaseActivity = this;
		((Singel_Rank_Pager_B_View) mFragments[1]).mBaseActivity = this;


		// Only the A page receives the challenge ID and type. The local copy of the type is used
		// just to pick the header title.
		String mChallengeType = "";
		((Singel_Rank_Pager_A_View) mFragments[0]).challengeId = getIntent().getStringExtra("ChallengeID");
		((Singel_Rank_Pager_A_View) mFragments[0]).challengeType = getIntent().getStringExtra("ChallengeType");
		mChallengeType = getIntent().getStringExtra("ChallengeType");

		TextView titleTv = (TextView)findViewById(R.id.tv_common_ui_header_title);
		// Calling equals on the literal handles a missing extra: a null type falls to the else
		// branch and gets challenge_ranking_2.
		if("BodyFatLost".equals(mChallengeType)){
			titleTv.setText(R.string.challenge_ranking_1);
		} else {
			titleTv.setText(R.string.challenge_ranking_2);
		}

		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(mAdapter);
		// Only onPageSelected does work. The scroll callbacks are left empty.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Selected tab is white, the other one semi-transparent white
				if(position == 0){
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(0x66FFFFFF);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
				}else{
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(Color.WHITE);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
				}
				// position is 0 or 1 here, matching mFragments, so the newly selected page
				// refreshes its data every time it is selected.
				mFragments[position].reload();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tab clicks drive the pager with animation, which in turn triggers onPageSelected
				// for styling and reload.
				viewPager.setCurrentItem(0, true);
			}
		});

		ll_tab_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(1, true);
			}
		});
	}

	/**
	 * Also runs for fragments restored by the FragmentManager after the activity is recreated.
	 * Those are new instances that onCreate never set up, so the same fields are assigned here.
	 * The B page only gets the activity reference.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof Singel_Rank_Pager_A_View) {
			((Singel_Rank_Pager_A_View) fragment).mBaseActivity = this;
			((Singel_Rank_Pager_A_View) fragment).challengeId = getIntent().getStringExtra("ChallengeID");
			((Singel_Rank_Pager_A_View) fragment).challengeType = getIntent().getStringExtra("ChallengeType");
		} else if (fragment instanceof Singel_Rank_Pager_B_View) {
			((Singel_Rank_Pager_B_View) fragment).mBaseActivity = this;
		}
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may hand back a fragment restored from saved state instead of calling getItem.
			// Storing it keeps mFragments[position] equal to the fragment on screen, so reload
			// reaches the visible page.
			Object item = super.instantiateItem(container, position);
			mFragments[position] = (BaseFragment) item;
			return item;
		}

		@Override
		public int getCount() {
			// Guards the case where the adapter is asked for its count before mFragments has been
			// created.
			if (mFragments == null)
				return 0;
			return mFragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so all pages are destroyed and instantiated again.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
