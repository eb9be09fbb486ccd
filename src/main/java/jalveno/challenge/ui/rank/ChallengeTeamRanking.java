/*
 * Team ranking screen. It hosts a single ranking fragment in a NonScrollViewPager and configures
 * the fragment with this activity and the intent's challenge ID and type. Tab widgets from the
 * layout switch the pager and, on page selection, are restyled, tracked and reloaded. initialize
 * picks the header title and sends a page-view analytics event based on the challenge type and the
 * IS_CITY flag. onAttachFragment gives system-restored fragments the same fields that onCreate
 * sets.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonFc;
import jalveno.base.zhuge.AppTracking;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChallengeTeamRanking extends BaseActivity {
    private TextView titleTv;
    private ImageView back;
	private LinearLayout ll_tab_a, ll_tab_b;
	private TextView tv_tab_a, tv_tab_b;
	private ImageView iv_tab_line_a, iv_tab_line_b;
	private NonScrollViewPager viewPager;
	private PagerAdapter mAdapter;
	private BaseFragment[] mFragments;
	
	private ChallengeInfoVO data;
	/**
	 * Replaced in onCreate by the ChallengeType extra, so it becomes null when that extra is
	 * absent.
	 */
	private String mChallengeType = "";
	/**
	 * Set from the IS_CITY extra, which is false when absent. It selects the city or regular
	 * branch in initialize.
	 */
	private boolean mIsCityChallenge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.challenge_team_ranking);

		this.titleTv = (TextView)this.findViewById(R.id.tv_common_ui_header_title);
		this.back = (ImageView)this.findViewById(R.id.btn_common_ui_header_back);
		this.back.setOnClickListener((view -> {
			this.finish();
		}));
		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);
		
		// One entry only, and getCount follows the array length, so the pager holds exactly one
		// page.
		mFragments = new BaseFragment[1];
		mFragments[0] = new Team_Rank_Pager_A_View(0);
		
		((Team_Rank_Pager_A_View) mFragments[0]).mBaseActivity = this;

		this.mChallengeType = getIntent().getStringExtra("ChallengeType");
		this.mIsCityChallenge = getIntent().getBooleanExtra("IS_CITY", false);
		((Team_Rank_Pager_A_View) mFragments[0]).challengeId = getIntent().getStringExtra("ChallengeID");
		((Team_Rank_Pager_A_View) mFragments[0]).challengeType = this.mChallengeType;
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// Keeps up to one page on each side of the current page alive rather than destroying it
		// when off screen.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(mAdapter);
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

					// Tracking errors are logged and swallowed so tab styling and the reload below
					// still happen.
					try {
						sendActivityTrackEvent("Team_Rank_Pager_A_View");
					} catch(Exception ex) {
						Log.d("", "Exception");
					}
				}else{
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(Color.WHITE);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);

					try {
						sendActivityTrackEvent("Team_Rank_Pager_B_View");
					} catch(Exception ex) {
						Log.d("", "Exception");
					}
				}
				mFragments[position].reload();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(0, true);
			}
		});

		ll_tab_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(1, true);
			}
		});

		// Screen-level tracking uses this class's simple name, and any failure is only logged.
		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch(Exception ex) {
			Log.d("", "Exception");
		}
		// Runs last because it writes to titleTv, which is bound at the top of onCreate.
		this.initialize();
	}

	/**
	 * Chooses one of four title and event pairs per branch: BodyFatLost, WeightLoss and Steps each
	 * have their own, and any other type falls to the final else. For example, IS_CITY true with
	 * type Steps sets bodykey_challenge_27 and tracks the city steps event. The last argument is
	 * today's date formatted as yyyy-MM-dd. equals is called on mChallengeType, so the
	 * ChallengeType extra is expected to be non-null.
	 */
	private void initialize() {
		Calendar calendar = Calendar.getInstance();

		if(this.mIsCityChallenge) {
			if (this.mChallengeType.equals("BodyFatLost")) {
				this.titleTv.setText(R.string.challenge_ranking_1);
				AppTracking.track(this.mContext,
                        "体脂排名（城市）", "页面浏览", "城市挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			} else if (this.mChallengeType.equals("WeightLoss")) {
				this.titleTv.setText(R.string.bodykey_challenge_26);
				AppTracking.track(this.mContext, "减重排名（城市）",
                         "页面浏览","城市挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			} else if (this.mChallengeType.equals("Steps")) {
				this.titleTv.setText(R.string.bodykey_challenge_27);
				AppTracking.track(this.mContext, "步数排行（城市）",
                         "页面浏览","城市挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			} else {
				this.titleTv.setText(R.string.bodykey_challenge_12);
				AppTracking.track(this.mContext, "打卡排名（城市）",
                         "页面浏览","城市挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			}
		} else {
			// Same titles as the city branch, but the event names have no city suffix and the
			// category string differs.
			if (this.mChallengeType.equals("BodyFatLost")) {
				this.titleTv.setText(R.string.challenge_ranking_1);
				AppTracking.track(this.mContext,
                        "体脂排名", "页面浏览", "挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			} else if (this.mChallengeType.equals("WeightLoss")) {
				this.titleTv.setText(R.string.bodykey_challenge_26);
				AppTracking.track(this.mContext, "减重排名",
                         "页面浏览","挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			} else if (this.mChallengeType.equals("Steps")) {
				this.titleTv.setText(R.string.bodykey_challenge_27);
				AppTracking.track(this.mContext, "步数排行",
                         "页面浏览","挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			} else {
				this.titleTv.setText(R.string.bodykey_challenge_12);
				AppTracking.track(this.mContext, "打卡排名",
                         "页面浏览","挑战赛",
                        (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime()));
			}
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// A page restored with this screen gets the fields that onCreate gives the new one.
		if (fragment instanceof Team_Rank_Pager_A_View) {
			((Team_Rank_Pager_A_View) fragment).mBaseActivity = this;
			((Team_Rank_Pager_A_View) fragment).challengeId = getIntent().getStringExtra("ChallengeID");
			((Team_Rank_Pager_A_View) fragment).challengeType = getIntent().getStringExtra("ChallengeType");
		}
	}

	/**
	 * Unlike the adapter in ChallengeSingleRanking, there is no instantiateItem override. getItem
	 * returns the instance created in onCreate.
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
		public int getCount() {
			if (mFragments == null)
				return 0;
			return mFragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE means every page is recreated whenever notifyDataSetChanged
			// is called.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
