/*
 * Shows a team's running group-to-group challenge screen, with a header and two pages in a
 * `NonScrollViewPager` switched by two tab layouts. `onCreate` reads a `ChallengeInfoVO` from the
 * intent's "DATA" extra, fills the header, and hands that same object to both page fragments.
 * Every `onResume` asks the server for the GROUP challenge info of the stored UID. On success the
 * result replaces `teamInfoData` in the activity and both fragments, then either reopens
 * `ChallengeGroupToGroupStart` when the team creator is blank or rebuilds the pager. Fragments
 * that the system restores are captured by `onAttachFragment` during `super.onCreate`, so
 * `onCreate` can reuse them instead of creating duplicates.
 */
package jalveno.challenge.ui.grouptogroup;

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

public class ChallengeGroupToGroupStartTeam extends BaseActivity {

	/**
	 * Challenge info shared with both pages; it is replaced after each successful refresh and by a
	 * description-screen result.
	 */
	private ChallengeInfoVO teamInfoData;
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	private ImageView iv_banner;
	private ImageButton btn_desc;
	/**
	 * Matched in `onActivityResult`, where the returned "DATA" extra replaces `teamInfoData`.
	 */
	private int REQUEST_CODE_DESC = 1050;


	private LinearLayout ll_tab_a;
	private TextView tv_tab_a;
	private ImageView iv_tab_line_a;
	private LinearLayout ll_tab_b;
	private TextView tv_tab_b;
	private ImageView iv_tab_line_b;

	private NonScrollViewPager viewPager;

	/**
	 * Pages indexed by tab position: 0 is the A page and 1 is the B page. `PagerAdapter` returns
	 * these exact instances.
	 */
	public BaseFragment[] mFragments;
	/**
	 * Filled by `onAttachFragment` while `super.onCreate` re-attaches saved pages; a null slot
	 * means `onCreate` builds a fresh page.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];

	private PagerAdapter mAdapter;

	private RelativeLayout layoutCriteriaInfo;
	private TextView tvChallengeDays;
	private TextView tvChallengeCriteria;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		AppTracking.track(mActivity, "队伍挑战队伍页面", "页面浏览", "挑战赛", "队伍挑战赛");
		setContentView(R.layout.challenge_group_to_group_start_team);

		// Precondition: the launching intent carries a `ChallengeInfoVO` under "DATA"; the header
		// code below reads it directly.
		teamInfoData = ((ChallengeInfoVO)getIntent().getSerializableExtra("DATA"));

		//타이틀바. 뒤로가기 + 타이틀
		LinearLayout li_title_parents = (LinearLayout)findViewById(R.id.li_title_parents);
		LinearLayout li_title_parents_inner = (LinearLayout)findViewById(R.id.li_title_parents_inner);

		li_title_parents.setVisibility(View.VISIBLE);
		li_title_parents_inner.setVisibility(View.VISIBLE);

		tv_main_ui_challengeinfo_title = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_subtitle);

		graph_main_ui_maindash_adapter_dday = (GraphDday)findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

		iv_banner = (ImageView)findViewById(R.id.iv_banner);

		Util.setDownloadImg2(mContext, teamInfoData.getBannerImage(), iv_banner, R.drawable.test_layer);

		NemoPreferManager.getLanguage(mContext);
		// A title equal to the localized generic group-to-group title leaves the title view blank;
		// any other title is shown as given.
		if (teamInfoData.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title))) {
			tv_main_ui_challengeinfo_title.setText("");
		} else {
			tv_main_ui_challengeinfo_title.setText(teamInfoData.getChallengeTitle());
		}

		tv_main_ui_challengeinfo_subtitle.setText(teamInfoData.getChallengeSubtitle());

		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		btn_desc.setVisibility(View.GONE);

		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView)findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView)findViewById(R.id.iv_tab_line_a);

		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView)findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView)findViewById(R.id.iv_tab_line_b);


		layoutCriteriaInfo = (RelativeLayout) findViewById(R.id.layoutCriteriaInfo);
		tvChallengeDays = (TextView) findViewById(R.id.tvChallengeDays);
		tvChallengeCriteria = (TextView) findViewById(R.id.tvChallengeCriteria);
		// The criteria block appears only when the join state is TEAM_IN. For example, a period of
		// 30 shows "30 " followed by the `sports_day` string. Any exception in this block is only
		// printed.
		try {

			if("TEAM_IN".equals(teamInfoData.getJoinState())) {
				layoutCriteriaInfo.setVisibility(View.VISIBLE);

				tvChallengeDays.setText(teamInfoData.getPeriod() + " " + mContext.getString(R.string.sports_day));

				// WT_LOSS selects `history_5`, BF_LOSS selects `history_6`, and every other
				// ranking type falls back to `history_4`.
				if(teamInfoData.getRankingType().equals("WT_LOSS")) {
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_5);
				} else if (teamInfoData.getRankingType().equals("BF_LOSS")) {
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_6);
				} else {
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_4);
				}

			} else {
				layoutCriteriaInfo.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		// Reusing restored instances keeps this array and the fragment manager pointing at the
		// same objects. A new page receives its position through its constructor.
		mFragments = new BaseFragment[2];
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new GroupToGroup_Start_Team_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new GroupToGroup_Start_Team_Pager_B_View(1);

		((GroupToGroup_Start_Team_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((GroupToGroup_Start_Team_Pager_A_View) mFragments[0]).teamInfoData = teamInfoData;
		((GroupToGroup_Start_Team_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((GroupToGroup_Start_Team_Pager_B_View)mFragments[1]).data = teamInfoData;

		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) this.findViewById(R.id.viewPager);
		// With only two pages, a limit of 2 keeps both alive when off screen, so switching tabs
		// does not recreate them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The selected tab gets opaque white text and a visible underline. The other tab
				// gets white text at 0x66 alpha (102/255, about 40%) and a hidden underline.
				if (position==0) {
					tv_tab_a.setTextColor(0xFFFFFFFF);
					tv_tab_b.setTextColor(0x66FFFFFF);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					try {
						sendActivityTrackEvent("GroupToGroup_Start_Team_Pager_A_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				}else{
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(0xFFFFFFFF);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try {
						sendActivityTrackEvent("GroupToGroup_Start_Team_Pager_B_View");
					} catch (Exception e) {
						Log.d("", "Exception");
					}
				}

				// Reloads the page just selected so it reflects the current `teamInfoData`.
				mFragments[position].reload();

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The two tab layouts act as the pager's only navigation controls, and they animate to
		// their page.
		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				viewPager.setCurrentItem(0, true);
			}
		});

		ll_tab_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				viewPager.setCurrentItem(1, true);
			}
		});

		setTitle();
		try {
			// Sends a tracking event for this screen using its simple class name; a failure is
			// only logged.
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including right after `onCreate`, so the data is refreshed each
		// time the screen returns.
		requestGetChallengeInfo();
	}

	/**
	 * Opens the loading dialog, then sends a JSON body with the preference-stored UID and
	 * ChallengeType GROUP. If building the body fails, the error is printed and the request is
	 * still sent. The handler closes the dialog and then branches on the transport result.
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetChallengeInfo(){
		/**넘겨야할 값 UID, ChallengeType*/
		loadingDialogOpen();

		JSONObject parmas = new JSONObject();
		try {
			parmas.putOpt("UID", NemoPreferManager.getMyUID(mContext));
			parmas.putOpt("ChallengeType", "GROUP");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.GetChallengeInfo(mContext, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode vo = (InbodyResponseCode) msg.obj;

				// `isSuccess` covers only the transport layer; the response body carries its own
				// IsSuccess flag, which is checked in `requestGetChallengeInfoSuccess`.
				if (vo.isSuccess()) {
					requestGetChallengeInfoSuccess(vo);
				} else {
					Toast.makeText(mContext, vo.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}, parmas);
	}

	/**
	 * Expects the payload to be a `StringBuilder` holding JSON with IsSuccess, Data and ErrorMsg.
	 * If any of these keys is missing, `getString` throws, the exception is printed, and nothing
	 * is updated. Only the exact string "true" counts as success.
	 */
	private void requestGetChallengeInfoSuccess(InbodyResponseCode obj){
		StringBuilder strJSON = (StringBuilder)obj.getData();

		try {
			JSONObject jo = new JSONObject(strJSON.toString());

			String IsSuccess = jo.getString("IsSuccess");
			String Data = jo.getString("Data");
			String ErrorMsg = jo.getString("ErrorMsg");

			if("true".equals(IsSuccess)) {
				Gson gson = new Gson();
				ChallengeInfoVO item = gson.fromJson(Data, ChallengeInfoVO.class);
				Intent resultIntent = new Intent();
				CommonFc.log(Data);
				resultIntent.putExtra("DATA", item);

				// The activity and both fragments are updated before branching, so pages rebuilt
				// by `notifyDataSetChanged` read the new data.
				teamInfoData = item;
				((GroupToGroup_Start_Team_Pager_A_View)mFragments[0]).teamInfoData = item;
				((GroupToGroup_Start_Team_Pager_B_View)mFragments[1]).data = item;

				// No team creator yet: go back to the start screen to create a team
				if ("".equals(item.getTeamCreator())) {
					try {
						Intent intent = new Intent(this, ChallengeGroupToGroupStart.class);
						// `SINGLE_TOP` reuses the start screen if it is already on top. `finish`
						// then removes this screen so Back does not return to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("DATA", item);
						startActivity(intent);
						ChallengeGroupToGroupStartTeam.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Because `getItemPosition` returns `POSITION_NONE`, this removes and re-adds
					// every page.
					mAdapter.notifyDataSetChanged();
				}

			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for `REQUEST_CODE_DESC` are handled, and they require a non-null intent
		// carrying "DATA".
		if(resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_DESC) {
				teamInfoData = ((ChallengeInfoVO) data.getSerializableExtra("DATA"));
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// The A page type is checked first; anything else that attaches is ignored.
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof GroupToGroup_Start_Team_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof GroupToGroup_Start_Team_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	/**
	 * Serves the fixed `mFragments` array rather than creating pages, so `getItem` never builds
	 * new fragments.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter{
		
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {			
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Returns 0 until `onCreate` creates the array, so the pager shows nothing before
			// then.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as changed makes `notifyDataSetChanged` rebuild all pages,
			// which is how refreshed data reaches them.
			return POSITION_NONE;
		}
	}
}
