/*
 * Shows a finished group-versus-group challenge and lets the user restart it. onCreate reads the
 * challenge from the launching intent, fills the header, banner and D-day graph, and builds two
 * pager pages that share this activity and that challenge object. The pager's listener keeps the
 * tab highlight in step with the selected page. The description row opens a detail screen whose
 * returned challenge replaces the field. When the graph shows a completed or zero-length period,
 * touching it sends a restart request, and a successful reply sets the app-wide restart flags and
 * closes the screen.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.ChallengeCommonDescription;
import jalveno.challenge.ui.graph.GraphDday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ChallengeGroupToGroupComplete extends BaseActivity {

		private PagerAdapter mAdapter;
		private NonScrollViewPager viewPager;
		
		private BaseFragment[] mFragments;
		/**
		 * Filled by onAttachFragment during a state restore: index 0 holds page A and index 1
		 * holds page B.
		 */
		private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	private ImageView iv_banner;
	private ImageButton btn_desc;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	
	// 챌린지 데이터
	private ChallengeInfoVO data;
	
	/**
	 * Matched in onActivityResult to pick up the challenge returned by the description screen.
	 */
	private int REQUEST_CODE_DESC = 1050;

	private TextView tv_tab_a, tv_tab_b;
	private LinearLayout ll_tab_a, ll_tab_b;
	private ImageView iv_tab_line_a, iv_tab_line_b;
	
	
	/**
	 * The intent must carry a ChallengeInfoVO under "DATA", because almost every later step
	 * dereferences it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_group_to_group_playing);
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		setTitle();		
		
		// 챌린지 정보 바인딩
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView)findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday)findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		
		iv_banner = (ImageView)findViewById(R.id.iv_banner);
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);
		btn_desc = (ImageButton)findViewById(R.id.btn_desc);
		if (data.getChallengeTitle().equals(""))
			btn_desc.setVisibility(View.GONE);
		
		
		LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);
		li_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the header's current text into the challenge so the description screen
				// receives it; any failure here is only printed.
				try {
					TextView tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
					data.setNavigationTitle(tv_common_ui_header_title.getText().toString());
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

		// 탭바
		LinearLayout li_title_parents = (LinearLayout)findViewById(R.id.li_title_parents);
		LinearLayout li_title_parents_inner = (LinearLayout)findViewById(R.id.li_title_parents_inner);
		li_title_parents.setVisibility(View.VISIBLE);
		li_title_parents_inner.setVisibility(View.VISIBLE);
		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);
		mFragments = new BaseFragment[2];
		// Reuses pages restored inside super.onCreate and creates new ones only when none came
		// back. The fields below are assigned either way, so restored and new pages both point at
		// this activity and the current challenge.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new GroupToGroup_Play_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new GroupToGroup_Play_Pager_B_View(1);
		((GroupToGroup_Play_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((GroupToGroup_Play_Pager_A_View)mFragments[0]).data = data;
		((GroupToGroup_Play_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((GroupToGroup_Play_Pager_B_View)mFragments[1]).data = data;
		
		// A case-insensitive substring match, checked in this order: "Winner" gives 1, "FINISH" or
		// "Lost" gives 2, and anything else, including an empty string, gives -1.
		if(data.getWinResult().toLowerCase().contains("win"))
			((GroupToGroup_Play_Pager_A_View)mFragments[0]).finishType = 1;
		else if(data.getWinResult().toLowerCase().contains("fin"))
			((GroupToGroup_Play_Pager_A_View)mFragments[0]).finishType = 2;
		else if(data.getWinResult().toLowerCase().contains("los"))
			((GroupToGroup_Play_Pager_A_View)mFragments[0]).finishType = 2;
		else
			((GroupToGroup_Play_Pager_A_View)mFragments[0]).finishType = -1;

		// 탭 화면 스크롤 바인딩
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The selected tab gets opaque white text while the other gets white at alpha
				// 0x66, about 40 percent; only the selected tab's underline stays visible.
				if(position == 0)
				{
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(0x66ffffff);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
				}
				else
				{
					tv_tab_a.setTextColor(0x66ffffff);
					tv_tab_b.setTextColor(Color.WHITE);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
				}
				mFragments[position].reload();
			}
		});
		viewPager.setPagingDisabled();
		
		
		NemoPreferManager.getLanguage(mContext);
		// 챌린지 정보 표시
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());
		
		// 그래프 값 표시
		int startDuration = Util.strToInt(data.getStartDuration());
		// A negative start duration takes the first branch, which passes no percentage and sets no
		// restart listener.
		int endDuration = Util.strToInt(data.getEndDuration());
		
		if (startDuration < 0){
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		} else {
			int total = (startDuration + endDuration);
			// The elapsed share of the whole period, truncated: start 20 and end 10 give a total
			// of 30 and a value of 66. Start 0 and end 0 give 0/0, which is NaN, and the int cast
			// turns that into 0.
			int per = (int)((float)(startDuration)/(float)total*100);

			String state = data.getJoinState();
			// A completed challenge reports a total of 0 to the graph, whatever the durations are.
			graph_main_ui_maindash_adapter_dday.total = ("COMPLETE".equals(state))?0:total;
			graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), per);
			graph_main_ui_maindash_adapter_dday.kbn = "GROUP";
			// Flags the graph as the leader's when the signed-in user created the team.
			if(BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(data.getTeamCreator())){
				graph_main_ui_maindash_adapter_dday.bLeader = true;
			} else {
				graph_main_ui_maindash_adapter_dday.bLeader = false;
			}
			if(total == 0 || "COMPLETE".equals(state))			// 재시작 이벤트 세팅
			{
				graph_main_ui_maindash_adapter_dday.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Every press sends a new request, and returning true consumes all touch
						// events on the graph.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							requestRestartChallenge();
						}
						return true;
					}
				});
			}
			graph_main_ui_maindash_adapter_dday.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_DESC) {
				this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void requestRestartChallenge() {
		CommonFc.loadingDialogOpen(ChallengeGroupToGroupComplete.this);
		
		JSONObject jo = new JSONObject();
		
		// A failure while building the body is only printed, and the request is still sent with
		// whatever keys were set.
		try {
			jo.putOpt("UID",					NemoPreferManager.getMyUID(this));
			jo.putOpt("ChallengeID", 		data.getChallengeID());
			jo.putOpt("ChallengeType",		"GROUP");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Handler() binds to the calling thread's looper. This runs from the touch callback on the
		// main thread, so the reply is handled there, and it holds a reference to this activity
		// until the reply arrives.
		ClsMainUrl.RestartChallenge(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode resData = (InbodyResponseCode) msg.obj;
				
				if (resData.isSuccess()) {
					RestartChallengeSuccess(resData);
				} else {
					Toast.makeText(ChallengeGroupToGroupComplete.this, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jo);
	}

	private void RestartChallengeSuccess(InbodyResponseCode resData) {
		StringBuilder sb = (StringBuilder) resData.getData();
		try {
			// getString throws when a key is absent, so a reply missing IsSuccess, Data or
			// ErrorMsg ends in the catch and the user is shown nothing.
			JSONObject jo = new JSONObject(sb.toString());
			String IsSuccess = jo.getString("IsSuccess");
			jo.getString("Data");
			String ErrorMsg = jo.getString("ErrorMsg");

			// On success, the shared challenge state is marked as a pending group restart before
			// finish closes the screen. Otherwise the server's ErrorMsg is shown.
			if ("true".equals(IsSuccess)) {
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				BodykeyChallengeApp.MainData.getChallengeState().setRestart(true);
				BodykeyChallengeApp.MainData.getChallengeState().setRestartState("GROUP");
				finish();
			} else {
				CommonErrorCode.errorPopup(this, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof GroupToGroup_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof GroupToGroup_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	/**
	 * Fragment pager 연결
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the pages built in onCreate instead of creating new ones.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Reports zero pages until onCreate has built the array.
			if (mFragments == null)
				return 0;
			else
				return mFragments.length;
		}
	
		/**
		 * POSITION_NONE tells the pager that every page has changed, so calling
		 * notifyDataSetChanged removes and re-adds all of them.
		 */
		@Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
	}
	
}
