/*
 * Shows the start screen of a group-versus-group challenge, built from the ChallengeInfoVO passed
 * in the intent extra "DATA". It fills a header with the banner, title, subtitle and, for the
 * TEAM_READY join state, a period and ranking-criteria block. Below the header, two tab rows
 * switch a NonScrollViewPager between a page A fragment and a page B fragment. onAttachFragment
 * records pages the framework restores during super.onCreate, so setLayout can reuse them instead
 * of building new ones, and both pages are handed this activity and the challenge data. Every
 * onResume requests GROUP challenge info from the server, and a successful reply replaces page A's
 * data and reloads that page.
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

public class ChallengeGroupToGroupStartVs extends BaseActivity{

	/**
	 * Sizes both fragment arrays and the pager's offscreen limit.
	 */
	private static final int PAGER_COUNT = 2;

	/**
	 * Index 0 must hold a GroupToGroup_Start_Vs_Pager_A_View and index 1 a
	 * GroupToGroup_Start_Vs_Pager_B_View, because setLayout and requestGetChallengeInfoSuccess
	 * cast the slots by those positions and the adapter serves them by position.
	 */
	public BaseFragment[] mFragments;
	/**
	 * Filled only by onAttachFragment while super.onCreate restores saved state. A slot left null
	 * means setLayout builds a new page for that position.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[PAGER_COUNT];
	private NonScrollViewPager viewPager;
    private PagerAdapter mAdapter; // 최대 2개
	
	private LinearLayout ll_tab_a, ll_tab_b;
	private TextView tv_tab_a, tv_tab_b;
	private ImageView iv_tab_line_a, iv_tab_line_b;
	
	private ImageButton btn_desc;

	private ImageView iv_banner;
	private TextView tv_main_ui_challengeinfo_title;
	private TextView tv_main_ui_challengeinfo_subtitle;
    private GraphDday graph_main_ui_maindash_adapter_dday;

	private RelativeLayout layoutCriteriaInfo;
	private TextView tvChallengeDays;
	private TextView tvChallengeCriteria;

	/**
	 * Must be non-null: setLayout dereferences it for the banner and title outside any try block.
	 */
	private ChallengeInfoVO teamInfoData;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.challenge_group_to_group_start_vs);

		// Read before setLayout, which uses it right away for the header and hands it to both
		// pages.
		teamInfoData = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

		setTitle();
		setLayout();

		// A failure in the tracking call is only logged, so the screen still finishes creating.
		try
		{
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e){
			Log.d("","Exception");
		}

    }

	private void setLayout(){
	    
	    LinearLayout li_title_parents = (LinearLayout)findViewById(R.id.li_title_parents);
	    LinearLayout li_title_parents_inner = (LinearLayout)findViewById(R.id.li_title_parents_inner);
	    li_title_parents.setVisibility(View.VISIBLE);
	    li_title_parents_inner.setVisibility(View.VISIBLE);
	    
		btn_desc = (ImageButton)findViewById(R.id.btn_desc);
		btn_desc.setVisibility(View.GONE);

        //타이틀
        tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
        //서브타이틀
        tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
        //디데이
        graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
        graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);

		layoutCriteriaInfo = (RelativeLayout) findViewById(R.id.layoutCriteriaInfo);
		tvChallengeDays = (TextView) findViewById(R.id.tvChallengeDays);
		tvChallengeCriteria = (TextView) findViewById(R.id.tvChallengeCriteria);

		// An exception here, such as a null ranking type, is printed and skips the rest of the
		// block. The criteria views then keep whatever state they already have.
		try{
			if ("TEAM_READY".equals(teamInfoData.getJoinState()))
			{
				layoutCriteriaInfo.setVisibility(View.VISIBLE);
				tvChallengeDays.setText(teamInfoData.getPeriod()+" "+mContext.getString(R.string.sports_day));
				// Ranking type WT_LOSS selects history_5, BF_LOSS selects history_6, and any other
				// value selects history_4.
				if(teamInfoData.getRankingType().equals("WT_LOSS")){
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_5);
				}else if(teamInfoData.getRankingType().equals("BF_LOSS")){
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_6);
				}else {
					tvChallengeCriteria.setText(R.string.bodykey_challenge_history_4);
				}
			}
			else
			{
				layoutCriteriaInfo.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        // Passes R.drawable.test_layer as the default image argument to the download helper.
        Util.setDownloadImg2(mContext, teamInfoData.getBannerImage(), iv_banner, R.drawable.test_layer);

		NemoPreferManager.getLanguage(mContext);

		// The title shows blank when it equals the localized generic group-to-group title string,
		// so that generic text never appears in the header.
		tv_main_ui_challengeinfo_title.setText(teamInfoData.getChallengeTitle().equals(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title))?"":teamInfoData.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(teamInfoData.getChallengeSubtitle());


		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

		mFragments = new BaseFragment[PAGER_COUNT];
		// Reuses a page restored by the framework when there is one. Otherwise it constructs a new
		// page with its position index.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new GroupToGroup_Start_Vs_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new GroupToGroup_Start_Vs_Pager_B_View(1);
		((GroupToGroup_Start_Vs_Pager_A_View)mFragments[0]).mBaseActivity = this;
		((GroupToGroup_Start_Vs_Pager_A_View)mFragments[0]).teamInfoData = teamInfoData;

		((GroupToGroup_Start_Vs_Pager_B_View)mFragments[1]).mBaseActivity = this;
		((GroupToGroup_Start_Vs_Pager_B_View)mFragments[1]).data = teamInfoData;

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        
        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);

        // A limit of 2 keeps both pages alive off screen, so the instances in mFragments stay the
        // ones the pager shows.
        viewPager.setOffscreenPageLimit(PAGER_COUNT);
        
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
		        // The selected tab gets white text and a visible underline. The other tab gets
		        // #66ffffff, which is white at 0x66/0xFF, about 40% opacity, and an INVISIBLE
		        // underline that keeps its space.
		        if(position == 0)
		        {
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(Color.parseColor("#66ffffff"));

					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);

					try
					{
						sendActivityTrackEvent("GroupToGroup_Start_Vs_Pager_A_View");
					} catch (Exception e){
						Log.d("","Exception");
					}
		        }
		        else
		        {

					tv_tab_a.setTextColor(Color.parseColor("#66ffffff"));
					tv_tab_b.setTextColor(Color.WHITE);

					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);

					try
					{
						sendActivityTrackEvent("GroupToGroup_Start_Vs_Pager_B_View");
					} catch (Exception e){
						Log.d("","Exception");
					}
				}
		        
		        // Reloads the page that just became current, so its content is refreshed on every
		        // switch.
		        mFragments[position].reload();				
			}			
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}			
			@Override public void onPageScrollStateChanged(int state) {}
		});
        
		// Tab clicks change only the pager position. The resulting onPageSelected call then
		// restyles the tabs and reloads the page.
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

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Pages restored with this screen attach inside super.onCreate; onCreate then sets them up.
        if (fragment instanceof GroupToGroup_Start_Vs_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
        else if (fragment instanceof GroupToGroup_Start_Vs_Pager_B_View) mRestoredFragments[1] = (BaseFragment) fragment;
    }

    /**
     * Serves the pages straight from mFragments. getCount returns 0 while that array is null,
     * before setLayout runs.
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

            if(mFragments == null) return 0;

            return mFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change, so it asks getItem for each one again.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onResume() {
    	
    	super.onResume();

        // Runs on every resume, including the first one after onCreate. Page A therefore always
        // receives a server refresh once the screen appears.
        requestGetChallengeInfo();

    }

    @SuppressLint("HandlerLeak")
	private void requestGetChallengeInfo()
	{
		// The dialog opened here is closed first thing in the handler, whether the request
		// succeeded or failed.
		loadingDialogOpen();

		JSONObject jsonResultInfo = new JSONObject();
		try
		{
			// The request body is {"ChallengeType":"GROUP"}. A failure to build it is only
			// printed, and the request is still sent.
			jsonResultInfo.putOpt("ChallengeType", "GROUP");

		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// The Handler is built in onResume on the main thread, so handleMessage runs there and may
		// touch views. It expects msg.obj to be an InbodyResponseCode.
		ClsMainUrl.GetChallengeInfo(mContext,new Handler(){
			@Override
			public void handleMessage(Message msg) {

				loadingDialogClose();

				InbodyResponseCode res = (InbodyResponseCode) msg.obj;

				if(res.isSuccess())
				{
					requestGetChallengeInfoSuccess(res);
				}
				else
				{
					// A transport-level failure shows the error message as a long toast. The
					// HTTP-level success path can still fail in the JSON envelope below.
					Toast.makeText(mContext, res.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
			}}, jsonResultInfo);
	}
    
    private void requestGetChallengeInfoSuccess(InbodyResponseCode res) 
    {
    	
        // The reply is a JSON envelope with IsSuccess, Data and ErrorMsg keys. getString throws if
        // any key is missing, and the catch below then only prints the error.
        StringBuilder resMsg = (StringBuilder) res.getData();  
        
        try 
        {
			JSONObject jObject = new JSONObject(resMsg.toString());
			
			String isSuccess = jObject.getString("IsSuccess");
			String data = jObject.getString("Data");
			String errorMsg = jObject.getString("ErrorMsg");
			
			// IsSuccess is compared as the string "true", so any other value, including a
			// different case, goes to the error popup.
			if("true".equals(isSuccess))
	        {
				Gson gson = new Gson();			
				// Data is itself a JSON string that Gson maps onto a fresh ChallengeInfoVO.
				ChallengeInfoVO challengeInfoVO = gson.fromJson( data, ChallengeInfoVO.class);

                CommonFc.log(data);

                CommonFc.log("join state: " + challengeInfoVO.getJoinState());

                ((GroupToGroup_Start_Vs_Pager_A_View)mFragments[0]).teamInfoData = challengeInfoVO;
                ((GroupToGroup_Start_Vs_Pager_A_View)mFragments[0]).reload();
			}
			else
			{
				// A server-reported failure is shown as a popup with the envelope's ErrorMsg.
				CommonErrorCode.errorPopup(mContext, errorMsg);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
