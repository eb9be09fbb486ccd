/*
 * Shows the finished state of a team challenge. onCreate reads a ChallengeInfoVO from the
 * launching intent's "DATA" extra and fills the header: banner, title, subtitle and D-day graph.
 * It also hosts two pages in a pager that the tab strip switches between. Both page fragments are
 * built in onCreate, reusing any instances the fragment manager reattached during super.onCreate,
 * and each gets this activity and the same data object. Page A also receives a finishType derived
 * from the win result. Tapping the description row opens ChallengeCommonDescription for a result,
 * and a returned "DATA" replaces the data field.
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
 * 1. 팀챌린지 종료 화면
 * */
public class ChallengeTeamComplete extends BaseActivity {
	/**
	 * Challenge record from the intent; onCreate hands the same object to both pages, and
	 * onActivityResult may replace it.
	 */
	private ChallengeInfoVO data;

	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ImageView iv_banner;
	private ImageButton btn_desc;
	
	private LinearLayout	ll_tab_a, ll_tab_b;
	private TextView		tv_tab_a, tv_tab_b;
	private ImageView		iv_tab_line_a, iv_tab_line_b;
	
	private NonScrollViewPager	viewPager;
	/**
	 * Request code that ties the description screen's result back to onActivityResult.
	 */
	private int		REQUEST_CODE_DESC = 1050;
	
	private BaseFragment[] mFragments;
	/**
	 * onAttachFragment fills this before onCreate's own code runs, so a recreated activity reuses
	 * restored pages instead of building new ones; slot 0 holds page A and slot 1 page B.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	private PagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_team_playing);

		// Every later step dereferences data, so the launching intent must carry a "DATA" extra.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

		setTitle();

		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);

		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner,
                R.drawable.test_layer);

		/*리스너 정의*/
		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		// An empty title hides only the description button; the surrounding li_desc row below
		// still opens the description screen.
		if(data.getChallengeTitle().equals("")){
			btn_desc.setVisibility(View.GONE);
		}

		((LinearLayout) findViewById(R.id.li_desc)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The current header text is copied into the record just before it is sent, so
					// the description screen receives that title.
					data.setNavigationTitle(((TextView) findViewById(R.id.tv_common_ui_header_title)).getText().toString());
					CommonFc.log("title: " + data.getNavigationTitle());
					Intent i = new Intent();
					i.putExtra("DATA", data);
					i.setClass(mContext, ChallengeCommonDescription.class);
					startActivityForResult(i,REQUEST_CODE_DESC);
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
		
		// Index and class must match, because the casts below assume slot 0 is
		// Team_Play_Pager_A_View and slot 1 is Team_Play_Pager_B_View.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Team_Play_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Team_Play_Pager_B_View(1);

		((Team_Play_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((Team_Play_Pager_A_View)mFragments[0]).data = data;

		((Team_Play_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((Team_Play_Pager_B_View)mFragments[1]).data = data;

		// The checks run in order on the lowercased result. For example, "Winner" gives 1,
		// "Finished" or "Lose" give 2, and anything else, including an empty string, gives -1. A
		// value containing both "win" and "los" takes 1.
		if(data.getWinResult().toLowerCase().contains("win")){
			((Team_Play_Pager_A_View)mFragments[0]).finishType = 1;
		}else if(data.getWinResult().toLowerCase().contains("fin")){
			((Team_Play_Pager_A_View)mFragments[0]).finishType = 2;
		}else if(data.getWinResult().toLowerCase().contains("los")){
			((Team_Play_Pager_A_View)mFragments[0]).finishType = 2;
		}else{
			((Team_Play_Pager_A_View)mFragments[0]).finishType = -1;
		}
		
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// A limit of 2 covers both pages, so neither page is torn down while the other is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// The selected tab's text is opaque white and the other tab's is white at 0x66
				// alpha; only the selected tab's underline is visible.
				if(position == 0){
					tv_tab_a.setTextColor(0xffffffff);
					tv_tab_b.setTextColor(0x66ffffff);
					
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					
					try {
						sendActivityTrackEvent("Team_Play_Pager_A_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				} else {
					tv_tab_a.setTextColor(0x66ffffff);
					tv_tab_b.setTextColor(0xffffffff);
					
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					
					try {
						sendActivityTrackEvent("Team_Play_Pager_B_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				}
				// Asks the newly selected page to refresh each time it becomes current.
				mFragments[position].reload();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
		});
		viewPager.setPagingDisabled();

		NemoPreferManager.getLanguage(mContext);
		
		// 제목
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());

		// 부제목
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());
		
		int startDuration = Util.strToInt(data.getStartDuration());
		int endDuration = Util.strToInt(data.getEndDuration());
		// A negative start duration draws the graph in "TM" mode using the start seconds;
		// otherwise the bar shows the start share of the total.
		if(startDuration<0){
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		} else {
			graph_main_ui_maindash_adapter_dday.kbn= "TEAM";
			graph_main_ui_maindash_adapter_dday.total = startDuration+endDuration;
			// D-day
			graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), (int)((((float)startDuration)/(startDuration+endDuration)) *100 ));
			graph_main_ui_maindash_adapter_dday.invalidate();
		}

		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// Only an OK result for the description request replaces data; a cancelled result leaves
		// it untouched.
		if(resultCode == RESULT_OK){
			if(REQUEST_CODE_DESC==requestCode){
				data = (ChallengeInfoVO) i.getSerializableExtra("DATA");
			}
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof Team_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof Team_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {
		
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns the pre-built instances rather than creating new ones, so the fields set in
			// onCreate stay on the fragments the pager shows.
			return mFragments[position];			
		}
		
		@Override
		public int getCount() {
			if(mFragments == null)
				return 0;
			return mFragments.length;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged treat all pages as changed and
			// rebuild them.
			return POSITION_NONE;
		}
	}
}
