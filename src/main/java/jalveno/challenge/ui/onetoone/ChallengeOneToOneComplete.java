/*
 * Shows a finished one-to-one challenge. It reads a ChallengeInfoVO from the launching intent's
 * "DATA" extra, fills in the title, banner and D-day graph, and hosts two pages in a
 * NonScrollViewPager whose tab styling follows the selected page. Both pages get this activity and
 * the same data object, and the first page also gets a finishType taken from the win result text.
 * Pages restored by the system are caught in onAttachFragment during super.onCreate and reused.
 * When the graph takes touches, it posts a restart request, and if the server reports success the
 * activity flags shared app state and finishes.
 */
package jalveno.challenge.ui.onetoone;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ChallengeOneToOneComplete extends BaseActivity{
	
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
	
	private ImageView iv_banner;
	
	private ImageButton btn_desc;
	
	private LinearLayout ll_tab_a;
	private TextView tv_tab_a;
	private ImageView iv_tab_line_a;
	private LinearLayout ll_tab_b;
	private TextView tv_tab_b;
	private ImageView iv_tab_line_b;
	
	private NonScrollViewPager viewPager;
	private GraphDday graph_main_ui_maindash_adapter_dday;
	
	private BaseFragment mFragments[];
	/**
	 * Filled by onAttachFragment, with slot 0 for the A page and slot 1 for the B page; a slot
	 * stays null when nothing was restored.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	
	private PagerAdapter mAdapter;
	
	private ChallengeInfoVO data;
	
	/**
	 * Matched in onActivityResult to tell the description screen's result apart from any other.
	 */
	private int REQUEST_CODE_DESC = 1050;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_one_to_one_complete);
		
		// Everything below dereferences data, so the screen cannot start without this extra.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		setTitle();
		
		LinearLayout ll_title_parents = (LinearLayout) findViewById(R.id.li_title_parents);
		LinearLayout ll_parent = (LinearLayout) findViewById(R.id.li_title_parents_inner);
		ll_title_parents.setVisibility(View.VISIBLE);
		ll_parent.setVisibility(View.VISIBLE);
		
		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
		
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		Util.setDownloadImg2(mContext, data.getBannerImage() ,iv_banner , R.drawable.test_layer);
		
		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		// Only the button is hidden for an empty title; li_desc below still opens the description.
		if(data.getChallengeTitle().equals("")){
			btn_desc.setVisibility(View.GONE);
		}
		LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);
		li_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TextView tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
					// The header's current text is copied into data before it is sent, so the
					// description screen receives the same navigation title.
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
		
		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);
		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);
		
		
		mFragments = new BaseFragment[2];
		// Reusing a restored page keeps the FragmentManager and the adapter on the same instance;
		// otherwise a new page is built with its index.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new OneToOne_Play_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new OneToOne_Play_Pager_B_View(1);
		
		((OneToOne_Play_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((OneToOne_Play_Pager_A_View)mFragments[0]).data = data;
		
		((OneToOne_Play_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((OneToOne_Play_Pager_B_View)mFragments[1]).data = data;
		
		// Checked in order on the lower-cased text: "win" gives 1, "fin" or "los" gives 2, and
		// anything else gives -1. For example "Lose" becomes "lose", matches "los" and gives 2,
		// while text containing both "win" and "los" gives 1 because "win" is tested first.
		if(data.getWinResult().toLowerCase().contains("win")){
			((OneToOne_Play_Pager_A_View)mFragments[0]).finishType = 1;
		} 
		else if(data.getWinResult().toLowerCase().contains("fin")){
			((OneToOne_Play_Pager_A_View)mFragments[0]).finishType = 2;
		}else if(data.getWinResult().toLowerCase().contains("los")){
			((OneToOne_Play_Pager_A_View)mFragments[0]).finishType = 2;
		}else{
			((OneToOne_Play_Pager_A_View)mFragments[0]).finishType = -1;
		}
		
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager)findViewById(R.id.viewPager);
		// A limit of 2 covers both pages, so neither page is torn down while the other is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				if(position==0){
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(0x66FFFFFF);
					
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
					try{			
						sendActivityTrackEvent("OneToOne_Play_Pager_A_View");
					}catch (Exception e){
						Log.d("", "Exception");
					}
				}else{
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(Color.WHITE);
					
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
					try{			
						sendActivityTrackEvent("OneToOne_Play_Pager_B_View");
					}catch (Exception e){
						Log.d("", "Exception");
					}
				}
				// Runs on every selection, so a page refreshes each time it becomes current, not
				// just when it is first created.
				mFragments[position].reload();
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
		viewPager.setPagingDisabled();
		
		NemoPreferManager.getLanguage(mContext);
		
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());
		
		int startDuration = Util.strToInt(data.getStartDuration());
		int endDuration = Util.strToInt(data.getEndDuration());
		int ddays = 0;
		
		// A negative start duration switches the graph to "TM" mode, driven by the start seconds,
		// with ddays left at 0.
		if(startDuration<0){
			graph_main_ui_maindash_adapter_dday.setData("TM", ddays ,data.getStartSecond());
		}else{
			int totalDuration = startDuration + endDuration;
			// ddays is the share of the whole span given by start as a percentage. For start 3 and
			// end 7, total is 10 and ddays is (int)(100*0.3)=30. When both are 0, the float
			// division gives NaN, which casts to 0.
			ddays = (int) (100 * ((float) startDuration / totalDuration));
			String joinState=data.getJoinState();
			if("COMPLETE".equals(joinState)){
				// Zeroed only after ddays is computed, so a COMPLETE challenge keeps its
				// percentage but passes total 0 to the graph.
				totalDuration=0;
			}
			graph_main_ui_maindash_adapter_dday.total=totalDuration;
			graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), ddays);
			graph_main_ui_maindash_adapter_dday.kbn="ONE";
			
			// A finished challenge can be restarted by touching the graph
			if(totalDuration==0||"COMPLETE".equals(joinState)){
				graph_main_ui_maindash_adapter_dday.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_DOWN sends a request, and returning true consumes every
						// event, so each new press posts another restart.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							requestRestartChallenge();
							break;
						}
						return true;
					}
				});
			}
			graph_main_ui_maindash_adapter_dday.invalidate();
		}
		
		
		try{			
			// Reports this screen by its simple class name; any failure is logged and does not
			// stop the screen opening.
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		}catch (Exception e){
			Log.d("", "Exception");
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Nothing changes unless the result is RESULT_OK and the request is the description
		// request. The field is written through this because the parameter of the same name
		// shadows it.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_DESC){
				this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
			}
		}
	}


	/**
	 * Matches by type, so attach order does not matter, and fragments of any other type are
	 * ignored.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
		if (fragment instanceof OneToOne_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof OneToOne_Play_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
	}

	/**
	 * Serves the fixed mFragments array by index. Returning POSITION_NONE makes each
	 * notifyDataSetChanged treat every page as removed and fetch it again.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter{
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int index) {
			return mFragments[index];
		}


		public int getCount() {
			// Guards calls made before onCreate has built the array.
			return mFragments == null ? 0 : mFragments.length;
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};
	
	/**
	 * The Handler is created on the thread that handles the touch, which is the UI thread, so
	 * handleMessage can close the dialog and show a Toast.
	 */
	@SuppressLint("HandlerLeak")
	private void requestRestartChallenge(){
		CommonFc.loadingDialogOpen(ChallengeOneToOneComplete.this);
		
		JSONObject json = new JSONObject();
		try {
			// putOpt skips a null ID instead of throwing. ChallengeType "ONE" matches the kbn set
			// on the graph.
			json.putOpt("ChallengeID" , data.getChallengeID() );
			json.putOpt("ChallengeType" , "ONE" );

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ClsMainUrl.RestartChallenge( mContext ,
				new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is closed first, so it is dismissed whether or not the request
				// succeeded.
				CommonFc.loadingDialogClose();
				
				InbodyResponseCode responseCode = (InbodyResponseCode)msg.obj;
				if(responseCode.isSuccess()){
					RestartChallengeSuccess(responseCode);
				}else{
					Toast.makeText(ChallengeOneToOneComplete.this, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		},json);
	}
	
	private void RestartChallengeSuccess(InbodyResponseCode responseCode) {
		StringBuilder result = (StringBuilder) responseCode.getData();
		try {
			// A missing IsSuccess, Data or ErrorMsg key, or a body that is not valid JSON, throws
			// JSONException. It is caught below, which prints the stack trace and leaves the
			// screen open without a popup.
			JSONObject json = new JSONObject(result.toString());
			String IsSuccess = json.getString("IsSuccess");
			json.getString("Data");
			String ErrorMsg = json.getString("ErrorMsg");
			// IsSuccess is compared as text, so only the exact string "true" counts as success.
			if ("true".equals(IsSuccess)) {
				
				// The three flags are written to app-wide MainData before finish, so they are set
				// by the time this screen closes.
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				BodykeyChallengeApp.MainData.getChallengeState().setRestart(true);
				BodykeyChallengeApp.MainData.getChallengeState().setRestartState("ONE");
				
				finish();
			} else {
				// The server's ErrorMsg text is passed straight to the popup.
				CommonErrorCode.errorPopup(this, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
