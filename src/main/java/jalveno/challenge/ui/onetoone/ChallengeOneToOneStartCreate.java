/*
 * Shows the one-to-one challenge matching screen. The header holds a banner, title and subtitle
 * and, for a TEAM_IN join state, the challenge length and ranking criterion; below it sits a
 * two-tab pager holding OneToOne_Start_Create_Pager_A_View and OneToOne_Start_Create_Pager_B_View.
 * onCreate reads the ChallengeInfoVO passed as the DATA extra, fills the header, and gives the
 * same object and this activity to both pages. Each onResume requests fresh one-to-one challenge
 * info and, on success, hands the parsed object to both pages and forces the pager to rebuild
 * them. Tab taps and page changes keep the tab highlight in sync and send a screen-tracking event.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.graph.GraphDday;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ChallengeOneToOneStartCreate extends BaseActivity {

	// LAYOUT
	private PagerAdapter	mAdapter;
	private NonScrollViewPager viewPager;
	private LinearLayout ll_tab_a;
	private LinearLayout ll_tab_b;
	/**
	 * The two pages by index, built in init and returned unchanged by PagerAdapter.getItem.
	 */
	private BaseFragment[] mFragments;
	/**
	 * Filled by onAttachFragment when pages are restored, so init reuses those instances instead
	 * of creating second copies.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	private TextView tv_tab_a;
	private TextView tv_tab_b;
	private ImageView iv_tab_line_a;
	private ImageView iv_tab_line_b;
	/**
	 * Challenge info from the launching intent, used for the header and the pages' first data;
	 * later server refreshes are given only to the pages.
	 */
	private ChallengeInfoVO data;
	
	private ImageButton btn_desc;

	//1:1 종료 후 메인화면
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ImageView iv_banner;

	private RelativeLayout layoutCriteriaInfo;
	private TextView tvChallengeDays;
	private TextView	tvChallengeCriteria;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		AppTracking.track(mActivity, "个人挑战匹配页面", "页面浏览", "挑战赛", "个人挑战赛");
		setContentView(R.layout.challenge_one_to_one_start_create);
		// Read before setLayout and init, which both dereference it.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		setTitle();
		setLayout();
		init();

		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setLayout() {
		LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
		LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);
		li_title_parents.setVisibility(View.VISIBLE);
		li_title_parents_inner.setVisibility(View.VISIBLE);
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);

		layoutCriteriaInfo = (RelativeLayout) findViewById(R.id.layoutCriteriaInfo);
		tvChallengeDays = (TextView) findViewById(R.id.tvChallengeDays);
		tvChallengeCriteria = (TextView) findViewById(R.id.tvChallengeCriteria);

		// The criteria block is visible only for TEAM_IN. WT_LOSS and BF_LOSS each pick their own
		// criterion text, and any other ranking type gets the default. An exception, such as a
		// null ranking type, is logged and leaves the views as set up to that point.
		try {
			if ("TEAM_IN".equals(data.getJoinState())) {
				layoutCriteriaInfo.setVisibility(View.VISIBLE);
				tvChallengeDays.setText(data.getPeriod() + " " + mContext.getString(R.string.sports_day));
				if(data.getRankingType().equals("WT_LOSS")){
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_5);
				}else if(data.getRankingType().equals("BF_LOSS")){
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_6);
				}else{
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_4);
				}
			} else {
				layoutCriteriaInfo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);
		NemoPreferManager.getLanguage(mContext);

		// The title is blanked when it equals the generic one-to-one title string, so only a
		// custom title is shown.
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title)) ? "" : data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		// Share of the challenge still ahead, as an integer percent: with start duration 30 and
		// end duration 10 it is 100*10/40 = 25. It stays 100 unless both values parse to more than
		// zero, which also keeps the divisor positive.
		int internalProgress = 100;
		if(Util.strToInt(data.getStartDuration()) > 0 && Util.strToInt(data.getEndDuration()) > 0)
			internalProgress = (100 * Util.strToInt(data.getEndDuration())/(Util.strToInt(data.getStartDuration()) + Util.strToInt(data.getEndDuration())));

		graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), internalProgress);
		// The graph receives its data but is kept hidden on this screen.
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);
		mFragments = new BaseFragment[2];
		// Restored pages take precedence, so the pager and the fragment manager share one instance
		// per slot.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new OneToOne_Start_Create_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new OneToOne_Start_Create_Pager_B_View(1);

		((OneToOne_Start_Create_Pager_A_View) mFragments[0]).mBaseActivity = ChallengeOneToOneStartCreate.this;
		((OneToOne_Start_Create_Pager_A_View) mFragments[0]).data = data;
		((OneToOne_Start_Create_Pager_B_View) mFragments[1]).mBaseActivity = ChallengeOneToOneStartCreate.this;
		((OneToOne_Start_Create_Pager_B_View) mFragments[1]).data = data;

		// Both pages already hold this activity and the challenge data before the adapter is
		// attached, so those fields are set before the pager first asks for the pages.
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// A limit of 2 keeps the other page alive beside the current one, so switching tabs does
		// not destroy it.
		viewPager.setOffscreenPageLimit(2);

		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Page 0 highlights tab A and page 1 highlights tab B. The selected label turns
				// white and the other turns white at 0x66 alpha, and only the selected underline
				// is visible.
				if (position == 0) {
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(0x66ffffff);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					// 추적 스크린 보낸다.
					try {
						sendActivityTrackEvent("OneToOne_Start_Create_Pager_A_View");
					}catch (Exception ex) {
						Log.d("", "Exception");
					}

				} else {
					tv_tab_a.setTextColor(0x66ffffff);
					tv_tab_b.setTextColor(Color.WHITE);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					// 추적 스크린 보낸다.
					try {
						sendActivityTrackEvent("OneToOne_Start_Create_Pager_B_View");
					}catch (Exception ex) {
						Log.d("", "Exception");
					}
				}

				// FragmentStatePagerAdapter로 인하여 현재 보여지는 뷰만 리프레쉬
				mFragments[position].reload();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Tab taps only move the pager; the highlight and tracking happen in onPageSelected.
		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
			}
		});

		ll_tab_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
			}
		});

		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		btn_desc.setVisibility(View.GONE);

		btn_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs on every return to the screen, not only the first start.
		requestGetChallengeInfo();
	}

	@SuppressLint("HandlerLeak")
	private void requestGetChallengeInfo() {

		loadingDialogOpen();

		JSONObject object = new JSONObject();
		try {
			// Asks for the one-to-one challenge. The Handler below runs on this thread, closes the
			// loading dialog, and on transport failure shows the server's error message.
			object.putOpt("ChallengeType", "ONE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				if (result.isSuccess()) {
					requestGetChallengeInfoSuccess(result);
				} else {
					Toast.makeText(mContext, result.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}, object);

	}
	
	private void requestGetChallengeInfoSuccess(InbodyResponseCode result) {
		
		StringBuilder resultData = (StringBuilder) result.getData();
		try {
			
			// The reply must contain IsSuccess, Data and ErrorMsg; Data holds the challenge as a
			// JSON string that Gson maps to ChallengeInfoVO.
			JSONObject c = new JSONObject(resultData.toString());
			
			String IsSuccess = c.getString("IsSuccess");
			String Data = c.getString("Data");
			String ErrorMsg = c.getString("ErrorMsg");
			
			if ("true".equals(IsSuccess)) {
				
				Gson gson = new Gson();
				ChallengeInfoVO challengeVO = gson.fromJson(Data, ChallengeInfoVO.class);
				CommonFc.log(Data);
				
				Intent intent = new Intent();
				intent.putExtra("DATA", challengeVO);
				CommonFc.log("join state: " + challengeVO.getJoinState());
				
				((OneToOne_Start_Create_Pager_A_View) mFragments[0]).data = challengeVO;
				((OneToOne_Start_Create_Pager_B_View) mFragments[1]).data = challengeVO;
				// Replaces the data on both pages; with POSITION_NONE this call makes the pager
				// remove and re-add them, so they redraw from the new object.
				mAdapter.notifyDataSetChanged();
				
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Super runs first; then pages are recorded by type and any other fragment is ignored.
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof OneToOne_Start_Create_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof OneToOne_Start_Create_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the shared instances rather than new ones, so data assigned through
			// mFragments reaches the pages on screen.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Reports no pages until init has built mFragments.
			if (mFragments == null)
				return 0;

			return mFragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed, so each notifyDataSetChanged removes and re-adds both
			// pages.
			return POSITION_NONE;
		}
	}
}
