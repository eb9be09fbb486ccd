/*
 * An activity showing one community challenge team: a header with title, subtitle, banner and
 * ranking criteria, and a two-tab pager below it. onCreate reads a ChallengeInfoVO from the "DATA"
 * intent extra. It then runs setLayout and init in that order, and both read that object. Every
 * onResume fetches fresh challenge info from the server; a successful reply replaces `data` and is
 * handed to both page fragments before the adapter is told to rebuild its pages. onAttachFragment
 * collects pages restored during super.onCreate so init can reuse them instead of creating second
 * copies.
 */
package jalveno.challenge.ui.community;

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

public class ChallengeCommunityStartTeam extends BaseActivity {
	
	/**
	 * onActivityResult only takes the returned "DATA" extra when the request code equals this
	 * value and the result is RESULT_OK.
	 */
	private int REQUEST_CODE_DESC = 1050;

	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;

	private GraphDday graph_main_ui_maindash_adapter_dday;
	
	private ImageView iv_banner;

	private LinearLayout ll_tab_a;
	private TextView tv_tab_a;
	private ImageView iv_tab_line_a;
	private LinearLayout ll_tab_b;
	private TextView tv_tab_b;
	private ImageView iv_tab_line_b;
	private NonScrollViewPager viewPager;

	/**
	 * Shared challenge state: set from the intent, replaced by an activity result or a server
	 * reply, and copied into both page fragments.
	 */
	private ChallengeInfoVO data;

	/**
	 * Pages at positions 0 (A view) and 1 (B view); the pager adapter serves these exact
	 * instances.
	 */
	private BaseFragment[] mFragments;
	/**
	 * Filled by onAttachFragment when the system re-creates pages with this activity; init prefers
	 * these over new instances.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	private PagerAdapter mAdapter;

	private ImageButton btn_desc;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		AppTracking.track(mActivity,"社群挑战团队页面", "页面浏览", "挑战赛", "社群挑战赛");

		setContentView(R.layout.challenge_community_start_team);
		// Must be read before setLayout and init, since both dereference it straight away
		// (setLayout starts with getBannerImage).
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

		// 타이틀바 만들기
		setTitle();
		
		// setLayout runs first because init calls setData on the d-day graph view that setLayout
		// looks up.
		this.setLayout();

		this.init();

		// Tracking failures are logged and swallowed so they cannot stop the screen from opening.
		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		}catch (Exception e){
			Log.d("","Exception");
		}
	}




	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first resume too, so the intent data is soon followed by a server refresh.
		this.requestGetChallengeInfo();
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent's "DATA" extra replaces the whole info object, but only for the
		// description request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_DESC) {
				this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
			}
		}
	}

	private RelativeLayout layoutCriteriaInfo;
	private TextView tvChallengeDays;
	private TextView tvChallengeUnit;
	private TextView tvChallengeCriteria;

	/**
	 * Looks up the header views, loads the banner and fills the criteria block (days, unit,
	 * ranking rule), but only when the user's join state is "TEAM_IN"; otherwise that block is
	 * hidden.
	 */
	private void setLayout() {
		LinearLayout li_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
		LinearLayout li_title_parents_inner = (LinearLayout) findViewById(R.id.li_title_parents_inner);

		li_title_parents.setVisibility(View.VISIBLE);
		li_title_parents_inner.setVisibility(View.VISIBLE);
		
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		// Downloads the banner image, with R.drawable.test_layer as its default.
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		btn_desc.setVisibility(View.GONE);
		LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);

		layoutCriteriaInfo = (RelativeLayout) findViewById(R.id.layoutCriteriaInfo);

		LinearLayout layoutUnit = (LinearLayout) findViewById(R.id.layoutUnit);
		layoutUnit.setVisibility(View.VISIBLE);

		tvChallengeDays = (TextView) findViewById(R.id.tvChallengeDays);
		tvChallengeUnit = (TextView) findViewById(R.id.tvChallengeUnit);
		tvChallengeCriteria = (TextView) findViewById(R.id.tvChallengeCriteria);

		// An exception here, for example a null ranking type, is printed and leaves the criteria
		// block visible with only the days and unit filled in.
		try {
			if("TEAM_IN".equals(data.getJoinState())) {
				layoutCriteriaInfo.setVisibility(View.VISIBLE);

				tvChallengeDays.setText(data.getPeriod() + " " + mContext.getString(R.string.sports_day));
				// "PERCENT" shows "%"; any other unit, null included, shows "kg".
				if("PERCENT".equals(data.getUnit())) {
					tvChallengeUnit.setText("%");
				}
				else {
					tvChallengeUnit.setText("kg");
				}
				// Weight loss, body fat loss and muscle gain each get their own label; any other
				// ranking type falls back to the generic history string.
				if(data.getRankingType().equals("WT_LOSS")){
					tvChallengeCriteria.setText(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_create_weight_loss);
				} else if(data.getRankingType().equals("BF_LOSS")){
					tvChallengeCriteria.setText(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_create_body_fat_loss);
				} else if(data.getRankingType().equals("MS_GAIN")){
					tvChallengeCriteria.setText(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_create_muscle_gain);
				} else {
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_4);
				}


			} else {
				layoutCriteriaInfo.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

  /**
   * Fills the title and d-day graph, builds the two pages from restored or new fragments, wires
   * them to this activity and its data, and links the tab headers to the pager in both directions.
   */
  private void init() {
		NemoPreferManager.getLanguage(mContext);
		
		// The title is left blank when it equals the app's generic community title string.
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title))?"":data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		int elapsedDays = Util.strToInt(data.getStartDuration());
		int remainDays = Util.strToInt(data.getEndDuration());
		// Share of the challenge still remaining, as a percentage; it stays 100 unless both day
		// counts are positive.
		int dDays = 100;
		
		if(elapsedDays > 0 && remainDays > 0 ) {
			// Integer math truncates: 30 elapsed and 10 remaining give 10*100/40 = 25; 23 elapsed
			// and 7 remaining give 700/30 = 23.
			dDays = remainDays * 100 / (elapsedDays + remainDays);
		}
		
  		graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), dDays);
  		// The graph still gets its data but is hidden right away.
  		graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);
		
		
		// 배너내의 탭 초기화
		mFragments = new BaseFragment[2];
		// Reusing a restored page keeps the fragment manager from holding two copies of it. The
		// casts below hold because onAttachFragment only stores each class in its own slot.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Community_Start_Team_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Community_Start_Team_Pager_B_View(1);
		
		((Community_Start_Team_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((Community_Start_Team_Pager_A_View)mFragments[0]).data = data;
		
		((Community_Start_Team_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((Community_Start_Team_Pager_B_View)mFragments[1]).data = data;
		
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// With only two pages, a limit of 2 keeps both alive, so switching tabs never destroys a
		// page.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The selected tab is drawn in solid white with its underline shown; the other tab
				// uses semi-transparent white and hides its underline.
				if(position ==0){
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(0x66ffffff);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					try {
						sendActivityTrackEvent("Community_Start_Team_Pager_A_View");
					}catch (Exception e){
						Log.d("","Exception");
					}
				}
				else{
					tv_tab_a.setTextColor(0x66ffffff);
					tv_tab_b.setTextColor(Color.WHITE);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try {
						sendActivityTrackEvent("Community_Start_Team_Pager_B_View");
					}catch (Exception e){
						Log.d("","Exception");
					}
				}
				
				// Each selection makes the chosen page reload, using whatever `data` it holds at
				// that moment.
				mFragments[position].reload();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		ll_tab_a.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tab taps move the pager with animation, which fires onPageSelected and so
				// restyles the tabs.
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
	 * Opens the loading dialog and asks the server for COMMUNITY challenge info; the handler
	 * closes the dialog on every reply, then either parses the data or toasts the error message.
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetChallengeInfo() {
		 loadingDialogOpen();
		 JSONObject ObjJson_ToServer = new JSONObject();
		 try {
			 ObjJson_ToServer.putOpt("ChallengeType", "COMMUNITY");
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				 loadingDialogClose();
				 // The network layer is expected to deliver an InbodyResponseCode in msg.obj.
				 InbodyResponseCode res = (InbodyResponseCode) msg.obj;
				 // 성공 했을시에
				 if (res.isSuccess()) {
					 requestGetChallengeInfoSuccess(res);
				 } else {
					 Toast.makeText(mContext, res.getErrorMsg(), Toast.LENGTH_LONG).show();
				 }
			 }
		 }, ObjJson_ToServer);

	}

	@SuppressWarnings("deprecation")
	private void requestGetChallengeInfoSuccess(InbodyResponseCode res) {
		StringBuilder result = (StringBuilder) res.getData();
		try {
			JSONObject json = new JSONObject(result.toString());
			String isSuccess = json.getString("IsSuccess");
			String returnJson = json.getString("Data");
			String errorMsg = json.getString("ErrorMsg");
			if ("true".equals(isSuccess)) {
				ChallengeInfoVO info = new Gson().fromJson(returnJson, ChallengeInfoVO.class);
				CommonFc.log(returnJson);
				Intent intent = new Intent();
				intent.putExtra("DATA", info);
				CommonFc.log("join state: " + info.getJoinState());
				// The activity and both pages switch to the new object.
				this.data = info;
				((Community_Start_Team_Pager_A_View)mFragments[0]).data = info;
				((Community_Start_Team_Pager_B_View)mFragments[1]).data = info;
				// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
				// re-add both pages through getItem.
				mAdapter.notifyDataSetChanged();
			} else {
				// 에러 팝업
				CommonErrorCode.errorPopup(mContext, errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onAttachFragment(Fragment fragment) {
		// Slot indexes match the page positions in mFragments.
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof Community_Start_Team_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof Community_Start_Team_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

  /**
   * Serves the fixed mFragments array instead of creating fragments in getItem.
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
    // Reports zero pages if asked before init has built the array.
    if (mFragments == null)
     return 0;
    else
     return mFragments.length;
   }
   
   @Override
   public int getItemPosition(Object object)
   {
       // Every page counts as changed on notifyDataSetChanged, so refreshed data always rebuilds
       // both pages.
       return POSITION_NONE;
   }
  }

}
