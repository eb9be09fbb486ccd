/*
 * Shows one team challenge on two pager tabs, using the ChallengeInfoVO passed in the starting
 * intent under "DATA" and switching between team and city wording, flags and tracking labels by
 * its challenge type. onCreate builds views, then two fragments and the pager, then swaps in any
 * fragments restored by the FragmentManager, in that order, because each step reads fields the one
 * before sets. Page 0 is either a member list or an invitation page, chosen by trainer flag and
 * challenge state; page 1 is an info page with a join button. The invitation page and the info
 * page drive each other through listeners that reach across mFragments.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphDday;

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

public class ChallengeTeamStart extends BaseActivity {

	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ImageView iv_banner;
	private ImageButton btn_desc;

	private TextView tv_tab_a;
	private ImageView iv_tab_line_a;
	private LinearLayout ll_tab_a;
	private TextView tv_tab_b;
	private ImageView iv_tab_line_b;
	private LinearLayout ll_tab_b;

	private PagerAdapter mAdapter;
	private BaseFragment[] mFragments;
	private NonScrollViewPager viewPager;

	public final static int REQUEST_CODE = 1231;

	private ChallengeInfoVO teamInfoData;
	
	/**
	 * Set once in onCreate from the challenge type; it picks the city trainer flag, city challenge
	 * state, header title and tracking labels throughout.
	 */
	private boolean mIsCityChallenge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.challenge_team_start);
				
		// The starting intent must carry a ChallengeInfoVO under "DATA"; every later step reads
		// teamInfoData.
		teamInfoData = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		mIsCityChallenge = "CITY".equals(teamInfoData.getChallengeType());
		// setLayout must run before init, since init writes into the title views that setLayout
		// looks up.
		setTitle();
		setLayout();
		init();
		// Runs after init so mFragments already holds fresh fragments to match restored ones
		// against.
		takeRestoredFragments();

		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}

		// City challenges also replace the shared header title with the challenge title.
		if(mIsCityChallenge){
			TextView title = (TextView) findViewById(R.id.tv_common_ui_header_title);
			title.setText(teamInfoData.getChallengeTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setLayout() {
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		btn_desc.setVisibility(View.GONE);
		// The banner shows R.drawable.test_layer until the downloaded banner image replaces it.
		Util.setDownloadImg2(mContext, teamInfoData.getBannerImage(), iv_banner, R.drawable.test_layer);

	}

	private void init() {
		tv_main_ui_challengeinfo_title.setText(teamInfoData.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(teamInfoData.getChallengeSubtitle());

		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

		String trainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
		if(mIsCityChallenge){
			trainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
		}
		ChallengeStateVO challenge = BodykeyChallengeApp.MainData.getChallengeState();
		String teamState = challenge.getTeamChallengeState();
		if(mIsCityChallenge){
			teamState = challenge.getCityChallengeState();
		}
		
		mFragments = new BaseFragment[2];
		
		// Trainers (flag "1") and users whose state is "JOIN" get the member list on page 0; all
		// others get the invitation page. The null check only covers the trainer flag.
		if ((trainer != null && trainer.equals("1")) || teamState.equals("JOIN")) {
			mFragments[0] = new Team_Start_Pager_A_View(0);
			((Team_Start_Pager_A_View)mFragments[0]).mBaseActivity = this;
			((Team_Start_Pager_A_View)mFragments[0]).teamInfoData = teamInfoData;
		
			if(mIsCityChallenge){
				AppTracking.track(mContext, "队员列表(城市)", "页面浏览", "城市挑战赛", "队员列表(城市)");
			}
			else {
				AppTracking.track(mContext, "队员列表", "页面浏览", "挑战赛组队", "队员列表");
			}
		} else {
			mFragments[0] = new Team_Start_Pager_C_View(0);
			((Team_Start_Pager_C_View)mFragments[0]).mBaseActivity = this;
			((Team_Start_Pager_C_View)mFragments[0]).data = teamInfoData;
			((Team_Start_Pager_C_View)mFragments[0]).mJoinListener = new Team_Start_Pager_C_View.JoinListener() {

				// Accepting on the invitation page enables the info page's join button and slides
				// to page 1.
				@Override
				public void onClickJoin() {
					((Team_Start_Pager_B_View) mFragments[1]).btnJoin.setEnabled(true);
					viewPager.setCurrentItem(1, true);
				}

				// Rejecting leaves the info page's join button disabled.
				@Override
				public void onClickReject() {
					((Team_Start_Pager_B_View) mFragments[1]).btnJoin.setEnabled(false);
				}

				// After a join error the join button is disabled again and the pager returns to
				// page 0.
				@Override
				public void onClickJoinError() {
					((Team_Start_Pager_B_View) mFragments[1]).btnJoin.setEnabled(false);
					viewPager.setCurrentItem(0, true);
				}
			};
		}

		mFragments[1] = new Team_Start_Pager_B_View(1);
		((Team_Start_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((Team_Start_Pager_B_View)mFragments[1]).teamInfoData = teamInfoData;
		((Team_Start_Pager_B_View)mFragments[1]).mJoinListener = new Team_Start_Pager_B_View.JoinListener() {

			// The info page's join button hands the accept step back to page 0 by casting it to
			// the invitation view; any exception is printed and dropped.
			@Override
			public void onClickJoin() {
				try {
					((Team_Start_Pager_C_View)mFragments[0]).acceptInvitation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// With two pages and a limit of 2, both fragments stay created, so the listeners can reach
		// the other page's button without it being rebuilt.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				if (page == 0) {
					// The selected tab gets opaque white text and a visible underline; the other
					// gets white with alpha 0x66, about 40%, and a hidden underline.
					tv_tab_a.setTextColor(0xFFFFFFFF);
					tv_tab_b.setTextColor(0x66FFFFFF);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					
					String trainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
					if(mIsCityChallenge){
						trainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
					}
					ChallengeStateVO challenge = BodykeyChallengeApp.MainData.getChallengeState();
					if(mIsCityChallenge){
						AppTracking.track(mContext, "队员列表(城市)", "页面浏览", "城市挑战赛", "队员列表(城市)");
					}
					else {
						AppTracking.track(mContext, "队员列表", "页面浏览", "挑战赛组队", "队员列表");
					}
				} else {
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(0xFFFFFFFF);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					if(mIsCityChallenge){
						AppTracking.track(mContext, "城市挑战赛信息", "页面浏览", "城市挑战赛", "城市挑战赛信息");
					}
					else {
						AppTracking.track(mContext, "挑战赛信息", "页面浏览", "挑战赛组队", "挑战赛信息");
					}
				}
				// Each time a page is selected its fragment reloads, so switching tabs always
				// refreshes the shown data.
				mFragments[page].reload();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		// Tab taps only move the pager; colours, tracking and reload all follow from
		// onPageSelected.
		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	/**
	 * A fragment restored from saved state replaces the new one of its class and gets its fields
	 * here, before its view is built, so the pager and mFragments hold the same objects.
	 */
	private void takeRestoredFragments() {
		for (Fragment item : getSupportFragmentManager().getFragments()) {
			for (int i = 0; i < mFragments.length; i++) {
				BaseFragment fresh = mFragments[i];
				// Matching is by exact class, so a restored member list never takes the place of a
				// fresh invitation page, or the reverse.
				if (item.getClass() != fresh.getClass()) continue;
				if (item instanceof Team_Start_Pager_A_View) {
					((Team_Start_Pager_A_View) item).mBaseActivity = this;
					((Team_Start_Pager_A_View) item).teamInfoData = teamInfoData;
				} else if (item instanceof Team_Start_Pager_C_View) {
					((Team_Start_Pager_C_View) item).mBaseActivity = this;
					((Team_Start_Pager_C_View) item).data = teamInfoData;
					((Team_Start_Pager_C_View) item).mJoinListener = ((Team_Start_Pager_C_View) fresh).mJoinListener;
				} else if (item instanceof Team_Start_Pager_B_View) {
					((Team_Start_Pager_B_View) item).mBaseActivity = this;
					((Team_Start_Pager_B_View) item).teamInfoData = teamInfoData;
					((Team_Start_Pager_B_View) item).mJoinListener = ((Team_Start_Pager_B_View) fresh).mJoinListener;
				}
				// The listeners built in init look up mFragments at call time, so putting the
				// restored instance here makes them act on the fragment the pager actually shows.
				mFragments[i] = (BaseFragment) item;
			}
		}
	}

	/**
	 * Pages come straight from mFragments; this adapter creates no fragments of its own.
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
			// Reports 0 pages while mFragments is still null.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-request every page on each data change
			// instead of keeping existing ones.
			return POSITION_NONE;
		}
	}

}
