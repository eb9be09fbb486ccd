/*
 * Shows one challenge: a banner, title and subtitle, a day-count graph, and four pages in a pager
 * that the tab row switches. The challenge object and the selected member's UID come from the
 * launching intent. onAttachFragment collects page instances the system restores, and onCreate
 * reuses them or builds new ones, then hands each the activity and the challenge data. Selecting a
 * page restyles the tabs and calls reload on it. onActivityResult replaces the challenge data
 * after the description screen, or passes picker, crop and weight results on to page 2.
 */
package jalveno.challenge.ui.starchallenge;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.ChallengeCommonDescription;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.attend.Single_Play_Pager_Attend_View;
import jalveno.challenge.ui.graph.GraphDday;
import jalveno.challenge.ui.single.Single_Play_Pager_A_View;
import jalveno.challenge.ui.single.Single_Play_Pager_C_View;
import jalveno.challenge.ui.single.WeightControl;
import jalveno.challenge.ui.team.Team_Play_Pager_B_View;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;

public class ChallengeStarChallengePlaying extends BaseActivity {

	private LinearLayout ll_tab_a, ll_tab_attend, ll_tab_b, ll_tab_chat, ll_challenge_ui_title;
	private TextView tv_tab_a, tv_tab_attend, tv_tab_b, tv_tab_chat;
	private ImageView iv_tab_line_a, iv_tab_line_attend, iv_tab_line_b, iv_tab_line_chat;

	private NonScrollViewPager viewPager;
	private PagerAdapter mAdapter;
	private BaseFragment mFragments[];
	/**
	 * One slot per page type, filled by onAttachFragment while super.onCreate restores saved
	 * pages; a null slot makes onCreate create a fresh page for that index.
	 */
	private BaseFragment mRestoredFragments[] = new BaseFragment[4];

	private ChallengeInfoVO data;
	private String mSelectedUID = "";

	private ImageView iv_banner;
	private ImageButton btn_desc;
	private TextView tv_main_ui_challengeinfo_title, tv_main_ui_challengeinfo_subtitle;
	private GraphDday graph_main_ui_maindash_adapter_dday;

	/**
	 * Request code for the description screen; onActivityResult matches it to replace the
	 * challenge data.
	 */
	private int REQUEST_CODE_DESC = 1050;

	/**
	 * Set when the GOTOPHOTO extra is "1"; onCreate uses it once to open page 2 and then clears
	 * it.
	 */
	private boolean m_bGotoPhoto = false;

	private boolean mIsCityChallenge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		// Read before super.onCreate, where the pages restored with this screen attach
		// (onAttachFragment) and the photo page at once fetches with them.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
		mSelectedUID = getIntent().getStringExtra("SELECTED_UID");
		// Opened from the challenge tiles (no member picked), the page is the member's own.
		if (mSelectedUID == null) mSelectedUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_single_playing);

		if ("CITY".equals(data.getChallengeType())) {
			mIsCityChallenge = true;
		} else {
			mIsCityChallenge = false;
		}

		if ("1".equals(getIntent().getStringExtra("GOTOPHOTO"))) {
			m_bGotoPhoto = true;
		}
		setTitle();

		// Runs after setTitle(), so for CITY challenges the header ends up showing the challenge
		// title.
		if (mIsCityChallenge) {
			((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(data.getChallengeTitle());
		}

		tv_main_ui_challengeinfo_title = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
		tv_main_ui_challengeinfo_subtitle = (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
		graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);

		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);

		btn_desc = (ImageButton) findViewById(R.id.btn_desc);
		if (data.getChallengeTitle().equals("")) {
			btn_desc.setVisibility(View.GONE);
		}

		final LinearLayout li_desc = (LinearLayout) findViewById(R.id.li_desc);
		li_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 챌린지 정보 화면이동

				try {
					// Copies the header text into the data so the description screen gets the same
					// title; its answer comes back under REQUEST_CODE_DESC, and any exception here
					// is only printed.
					data.setNavigationTitle(((TextView) findViewById(R.id.tv_common_ui_header_title)).getText().toString());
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

		// === 탭 start
		ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
		tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
		iv_tab_line_a = (ImageView) findViewById(R.id.iv_tab_line_a);

		ll_tab_attend = (LinearLayout) findViewById(R.id.ll_tab_attend);
		tv_tab_attend = (TextView) findViewById(R.id.tv_tab_attend);
		iv_tab_line_attend = (ImageView) findViewById(R.id.iv_tab_line_attend);

		ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
		tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);
		iv_tab_line_b = (ImageView) findViewById(R.id.iv_tab_line_b);

		ll_tab_chat = (LinearLayout) findViewById(R.id.ll_tab_chat);
		tv_tab_chat = (TextView) findViewById(R.id.tv_tab_chat);
		iv_tab_line_chat = (ImageView) findViewById(R.id.iv_tab_line_chat);

		// Fixed page order: 0 A view, 1 attendance, 2 C view, 3 team B view. Reusing the restored
		// instances keeps the pager and the FragmentManager on the same objects. The casts below
		// hold because onAttachFragment files each fragment into its slot by instanceof.
		mFragments = new BaseFragment[4];
		mFragments[0] = mRestoredFragments[0] != null ? mRestoredFragments[0] : new Single_Play_Pager_A_View(0);
		mFragments[1] = mRestoredFragments[1] != null ? mRestoredFragments[1] : new Single_Play_Pager_Attend_View(); // 출석
		mFragments[2] = mRestoredFragments[2] != null ? mRestoredFragments[2] : new Single_Play_Pager_C_View();
		mFragments[3] = mRestoredFragments[3] != null ? mRestoredFragments[3] : new Team_Play_Pager_B_View();
		((Single_Play_Pager_A_View) mFragments[0]).mBaseActivity = this;
		((Single_Play_Pager_A_View) mFragments[0]).data = data;
		((Single_Play_Pager_Attend_View) mFragments[1]).mBaseActivity = this;
		((Single_Play_Pager_Attend_View) mFragments[1]).mChallengeInfo = data;
		((Single_Play_Pager_Attend_View) mFragments[1]).mSelectedUID = mSelectedUID;
		((Single_Play_Pager_C_View) mFragments[2]).mBaseActivity = this;
		((Single_Play_Pager_C_View) mFragments[2]).mChallengeInfo = data;
		((Single_Play_Pager_C_View) mFragments[2]).mSelectedUID = mSelectedUID;
		((Team_Play_Pager_B_View) mFragments[3]).mBaseActivity = this;
		((Team_Play_Pager_B_View) mFragments[3]).data = data;

		mAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
		// A limit of 3 with four pages keeps every page alive from any position, so switching tabs
		// does not tear pages down.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every tab is first dimmed to alpha 102 of 255 (40% white) and its underline
				// hidden; the switch then sets only the selected tab back to full opacity with its
				// underline shown.
				tv_tab_a.setTextColor(Color.argb(102, 255, 255, 255));
				tv_tab_attend.setTextColor(Color.argb(102, 255, 255, 255));
				tv_tab_b.setTextColor(Color.argb(102, 255, 255, 255));
				tv_tab_chat.setTextColor(Color.argb(102, 255, 255, 255));
				iv_tab_line_a.setVisibility(View.INVISIBLE);
				iv_tab_line_attend.setVisibility(View.INVISIBLE);
				iv_tab_line_b.setVisibility(View.INVISIBLE);
				iv_tab_line_chat.setVisibility(View.INVISIBLE);
				switch (position) {
				case 0:
					tv_tab_a.setTextColor(Color.argb(255, 255, 255, 255));
					iv_tab_line_a.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_tab_attend.setTextColor(Color.argb(255, 255, 255, 255));
					iv_tab_line_attend.setVisibility(View.VISIBLE);
					// The attendance list is requested again each time its tab is selected, on top
					// of the reload below.
					if (mFragments[1] != null) {
						((Single_Play_Pager_Attend_View) mFragments[1]).requestGetAttendanceInfo_CN(); // 출석 리스트를 새로고침한다.
					}
					break;
				case 2:
					tv_tab_b.setTextColor(Color.argb(255, 255, 255, 255));
					iv_tab_line_b.setVisibility(View.VISIBLE);
					break;
				case 3:
					tv_tab_chat.setTextColor(Color.argb(255, 255, 255, 255));
					iv_tab_line_chat.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				// Runs for every selection; position stays within 0 to 3 because the adapter
				// reports four pages.
				mFragments[position].reload();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Each tab scrolls the pager smoothly to its index and hides the soft keyboard using the
		// tapped view's window token.
		ll_tab_a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
				hideKeyboard(v);
			}
		});
		ll_tab_attend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
				hideKeyboard(v);
			}
		});
		ll_tab_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2, true);
				hideKeyboard(v);
			}
		});
		ll_tab_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3, true);
				hideKeyboard(v);
			}
		});

		ll_challenge_ui_title = (LinearLayout) findViewById(R.id.common_layout_bodykeychallengeapp_challenge_ui_title);
		ll_challenge_ui_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v); // 레이아웃 클릭시 키보드 숨김
			}
		});

		NemoPreferManager.getLanguage(mContext);
		tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
		tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());

		/* 챌린지 time 관련 변수 */
		int diffTotal = Util.strToInt(data.getStartDuration());
		int dday = Util.strToInt(data.getEndDuration());
		// A START_TM join state (any case) or a negative diffTotal puts the graph in "TM" mode
		// with the start seconds, and no percentage is computed.
		if ("START_TM".equalsIgnoreCase(data.getJoinState()))
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		else if (diffTotal < 0) {
			graph_main_ui_maindash_adapter_dday.setData("TM", 0, data.getStartSecond());
		} else {
			// Elapsed share of the whole span, truncated: diffTotal 3 and dday 7 give 3/10 = 0.3,
			// so 30. If both are 0, the float division gives NaN, and the int cast turns that into
			// 0.
			int ddPercent = (int) ((diffTotal / (float) (diffTotal + dday)) * 100);

			// 종료된 챌린지에 대한 진행률 설정
			if ("COMPLETE".equals(data.getJoinState())) {
				graph_main_ui_maindash_adapter_dday.total = 0;
			} else {
				graph_main_ui_maindash_adapter_dday.total = diffTotal;

			}

			graph_main_ui_maindash_adapter_dday.setData(String.valueOf(dday), ddPercent);
			graph_main_ui_maindash_adapter_dday.invalidate();
		}

		// When opened for page 2 the pager jumps there; otherwise a tracking event names the first
		// page, and a failure to send it is only logged.
		if (m_bGotoPhoto) {
			m_bGotoPhoto = false;
			viewPager.setCurrentItem(2, true);
		} else {
			try {
				sendActivityTrackEvent("Single_Play_Pager_A_View");
			} catch (Exception e) {
				Log.d("", "Exception");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result from WeightControl goes only to page 2. It never reaches the
		// REQUEST_CODE_DESC check.
		if (requestCode == WeightControl.REQUEST_CODE && resultCode == RESULT_OK) {
			if (mFragments[2] != null) {
				mFragments[2].onActivityResult(requestCode, resultCode, data);
			}

		} else if (resultCode == RESULT_OK) {
			// Only the activity's field is replaced here; the pages keep the object they were
			// given in onCreate.
			if (requestCode == REQUEST_CODE_DESC) {
				this.data = (ChallengeInfoVO) data.getSerializableExtra("DATA");
			} else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
				if (mFragments[2] != null) {
					mFragments[2].onActivityResult(requestCode, resultCode, data);
				}
			}
		}

		// This request code reaches page 2 for any result code, whichever branch above ran.
		if (requestCode == 64206) {
			mFragments[2].onActivityResult(requestCode, resultCode, data);

		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Runs for pages restored during super.onCreate and again when the pager later adds pages.
		// Only the index-2 page also receives the data and UID here.
		super.onAttachFragment(fragment);
		if (fragment instanceof Single_Play_Pager_A_View) mRestoredFragments[0] = (BaseFragment) fragment;
		else if (fragment instanceof Single_Play_Pager_Attend_View) mRestoredFragments[1] = (BaseFragment) fragment;
		else if (fragment instanceof Single_Play_Pager_C_View) {
			mRestoredFragments[2] = (BaseFragment) fragment;
			((Single_Play_Pager_C_View) fragment).mChallengeInfo = data;
			((Single_Play_Pager_C_View) fragment).mSelectedUID = mSelectedUID;
		}
		else if (fragment instanceof Team_Play_Pager_B_View) mRestoredFragments[3] = (BaseFragment) fragment;
	}

	/**
	 * Serves the prebuilt pages from mFragments instead of making new ones in getItem.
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
			// Reports zero pages until onCreate has filled the array.
			if (mFragments == null) {
				return 0;
			}
			return mFragments.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes any data-set change rebuild every page instead of keeping
			// current ones.
			return POSITION_NONE;
		}
	}

	/**
	 * Formats the date through CommonFc using this activity's context.
	 */
	private String SetWeekLocal(String date) {
		return CommonFc.SetWeekLocal(mContext, date);
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view, with no flags.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
