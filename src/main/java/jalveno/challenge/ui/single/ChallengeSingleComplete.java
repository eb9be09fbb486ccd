/*
 * Shows a finished single challenge: a header with title, banner and a day graph, over a two-tab
 * pager whose pages are a result page (Single_Play_Pager_A_View) and a second page
 * (Single_Play_Pager_C_View). The ChallengeInfoVO comes from the "DATA" extra and is set on both
 * pages; WinResult decides the result page's finishType. Pages that Android restores are captured
 * in onAttachFragment during super.onCreate and reused instead of new ones. Results come back
 * through onActivityResult: the description screen returns updated data, and image pick, crop and
 * 0xface results are passed to the second page.
 */
package jalveno.challenge.ui.single;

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
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;

public class ChallengeSingleComplete extends BaseActivity
{
	private LinearLayout ll_tab_a;
	private TextView tv_tab_a;
	private ImageView iv_tab_line_a;

	private LinearLayout ll_tab_b;
	private TextView tv_tab_b;
	private ImageView iv_tab_line_b;

	private BaseFragment[] mFragments;
	/**
	 * Filled by onAttachFragment only while the activity is being restored: index 0 gets the
	 * result page and index 1 the second page.
	 */
	private BaseFragment[] mRestoredFragments = new BaseFragment[2];
	private NonScrollViewPager viewPager;

	private ChallengeInfoVO data;

	private TextView tv_main_ui_challengeinfo_subtitle;
	private TextView tv_main_ui_challengeinfo_title;

	private GraphDday graph_main_ui_maindash_adapter_dday;

	private ImageView iv_banner;
	private ImageButton btn_desc;

	/**
	 * Request code for the description screen; a RESULT_OK reply with it replaces data.
	 */
	private int REQUEST_CODE_DESC = 1050;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CommonFc.log(this.getClass());
		// Read before super.onCreate, where the pages restored with this screen attach
		// (onAttachFragment) and the photo page at once fetches with it.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_single_playing);

		setTitle();


		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);

		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

		btn_desc = (ImageButton) findViewById(R.id.btn_desc);

		if(data.getChallengeTitle().equals("")) btn_desc.setVisibility(View.GONE);

		LinearLayout li_desc = (LinearLayout)findViewById(R.id.li_desc);
		li_desc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					// Copies the header's current text into data so the description screen can
					// show the same title.
					data.setNavigationTitle(((TextView)findViewById(R.id.tv_common_ui_header_title)).getText().toString());
					CommonFc.log("title: " + data.getNavigationTitle());
					Intent intent = new Intent();
					intent.putExtra("DATA", data);
					intent.setClass(mContext, ChallengeCommonDescription.class);
					ChallengeSingleComplete.this.startActivityForResult(intent, REQUEST_CODE_DESC);
				}
				catch(Exception e)
				{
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
		// A restored page is reused if one exists, so the pager does not end up with a second copy
		// of the same page.
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Single_Play_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Single_Play_Pager_C_View();


		((Single_Play_Pager_A_View) mFragments[0]).mBaseActivity = ChallengeSingleComplete.this;
		((Single_Play_Pager_A_View) mFragments[0]).data = data;
		((Single_Play_Pager_C_View)mFragments[1]).mBaseActivity = ChallengeSingleComplete.this;
		((Single_Play_Pager_C_View)mFragments[1]).mChallengeInfo = data;


		// The match is case-insensitive and checked in order: "Win" gives 1, "Finished" or "Lost"
		// gives 2, and anything else gives -1; a value holding both "win" and "fin" gives 1
		// because "win" is tested first.
		if(data.getWinResult().toLowerCase().contains("win"))
		{
			((Single_Play_Pager_A_View)mFragments[0]).finishType = 1;
		}
		else if(data.getWinResult().toLowerCase().contains("fin"))
		{
			((Single_Play_Pager_A_View)mFragments[0]).finishType = 2;
		}
		else if(data.getWinResult().toLowerCase().contains("los"))
		{
			((Single_Play_Pager_A_View)mFragments[0]).finishType = 2;
		}
		else
		{
			((Single_Play_Pager_A_View)mFragments[0]).finishType = -1;
		}




		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// With only two pages, a limit of 2 keeps both pages alive while the user switches tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The selected tab gets white text and a visible underline; the other gets
				// 0x66FFFFFF, which is white at alpha 0x66 (about 40%).
				if(position == 0)
				{
					tv_tab_a.setTextColor(Color.WHITE);
					tv_tab_b.setTextColor(0x66FFFFFF);
					iv_tab_line_a.setVisibility(View.VISIBLE);
					iv_tab_line_b.setVisibility(View.INVISIBLE);
				}
				else
				{
					tv_tab_a.setTextColor(0x66FFFFFF);
					tv_tab_b.setTextColor(Color.WHITE);
					iv_tab_line_a.setVisibility(View.INVISIBLE);
					iv_tab_line_b.setVisibility(View.VISIBLE);
				}

				// Refreshes the page that has just been selected.
				mFragments[position].reload();

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
		});

		ll_tab_a.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				viewPager.setCurrentItem(0, true);
			}
		});

		ll_tab_b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				viewPager.setCurrentItem(1, true);
			}
		});

		// Page changes are made by the two tab click handlers through setCurrentItem.
		viewPager.setPagingDisabled();

		NemoPreferManager.getLanguage(mContext);

		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		// A negative start value draws the "TM" form of the graph; otherwise the progress
		// percentage is start / (end + start) * 100.
		int startdate = Util.strToInt(data.getStartDuration());
		int enddate = Util.strToInt(data.getEndDuration());
		if (startdate < 0)
		{
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		}
		else
		{
			graph_main_ui_maindash_adapter_dday.kbn = "SINGLE";
			graph_main_ui_maindash_adapter_dday.total = enddate + startdate;
			// For example, start 3 and end 7 give total 10 and 30 percent; if both are 0, the
			// float 0/0 is NaN, and casting NaN to int gives 0.
			graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(),(int)( ((float)startdate / (float)(enddate + startdate)) * 100 ) );
			graph_main_ui_maindash_adapter_dday.invalidate();
		}

	}

	/**
	 * Runs for each attached page, including pages Android re-creates during super.onCreate; this
	 * is how restored pages reach mRestoredFragments.
	 */
	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		if (fragment instanceof Single_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof Single_Play_Pager_C_View)
		{
			mRestoredFragments[1] = (BaseFragment) fragment;
			((Single_Play_Pager_C_View) fragment).mChallengeInfo = data;
		}
	}

	/**
	 * getItem returns the prebuilt pages from mFragments, so page order follows that array.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter
	{
		public PagerAdapter(FragmentManager fm)
		{
			super(fm);

		}

		@Override
		public Fragment getItem(int position)
		{

			return mFragments[position];
		}

		@Override
		public int getCount()
		{
			// Returns 0 until onCreate has built the page array.
			if (mFragments == null)
				return 0;
			return mFragments.length;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as removed whenever
			// notifyDataSetChanged runs, so pages are taken from getItem again.
			return POSITION_NONE;
		}
	}

	private PagerAdapter mAdapter;



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK )
		{
			if(requestCode == REQUEST_CODE_DESC)
			{
				// The Intent parameter hides the field, so this.data is needed to replace the
				// challenge info.
				this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
			}

		}

		// Image chooser and crop results from the cropper library go only to the second page, and
		// only when they return RESULT_OK.
		if (resultCode == RESULT_OK
				&& (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE
				|| requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE))
		{
			if (mFragments[1] != null)
			{
				mFragments[1].onActivityResult(requestCode, resultCode, data);
			}
		}
		// Forwarded to the second page for any result code, unlike the image pick and crop
		// results, which need RESULT_OK.
		if (requestCode == 0xface)
		{
			mFragments[1].onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Passes this activity's context to CommonFc.SetWeekLocal and returns its result.
	 */
	private String SetWeekLocal(String week) { return CommonFc.SetWeekLocal(mContext, week);}


}
