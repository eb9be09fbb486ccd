/*
 * Shows a fixed table of thirty levels, each row pairing a level icon with a line of text.
 * onCreate records a page-view tracking event and inflates the layout. setLayout then finds the
 * ListView, and init builds the rows and attaches a LevelGuideAdapter. init must run after
 * setLayout because it uses lvLevel.
 */
package com.bravimex.accl.bodykey.ui.level;

import jalveno.base.common.CommonFc;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

public class LevelGuide extends BaseActivity {

	private ListView lvLevel;
	private LevelGuideAdapter lvLevelAdapter;
	
	private ArrayList<LevelGuideVO> lvLevelArray = new ArrayList<LevelGuideVO>();
	/**
	 * Point values that init substitutes into the rows, read by row index, so entry i belongs to
	 * the same row as iconImages[i].
	 */
	private String[] key = {"10", "10", "20", "30", "50", "70", "90", "120",
							"150", "180", "220", "260", "300", "350", "400", "450",
							"500", "550", "600", "650", "700", "750", "800", "850",
							"900", "950", "1050", "1150", "1250", "1350"};
	private int[] iconImages = {R.drawable.icon_level_s_1, R.drawable.icon_level_s_2, R.drawable.icon_level_s_3, R.drawable.icon_level_s_4, R.drawable.icon_level_s_5,
							   R.drawable.icon_level_s_6, R.drawable.icon_level_s_7, R.drawable.icon_level_s_8, R.drawable.icon_level_s_9, R.drawable.icon_level_s_10,
							   R.drawable.icon_level_s_11, R.drawable.icon_level_s_12, R.drawable.icon_level_s_13, R.drawable.icon_level_s_14, R.drawable.icon_level_s_15,
							   R.drawable.icon_level_s_16, R.drawable.icon_level_s_17, R.drawable.icon_level_s_18, R.drawable.icon_level_s_19, R.drawable.icon_level_s_20,
							   R.drawable.icon_level_s_21, R.drawable.icon_level_s_22, R.drawable.icon_level_s_23, R.drawable.icon_level_s_24, R.drawable.icon_level_s_25,
							   R.drawable.icon_level_s_26, R.drawable.icon_level_s_27, R.drawable.icon_level_s_28, R.drawable.icon_level_s_29, R.drawable.icon_level_s_30};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		AppTracking.track(mContext, "等级", "页面浏览", "等级", "升级表");
		setContentView(com.bravimex.accl.bodykey2019.R.layout.level_guide);

		setTitle();
		setLayout();
		init();
		try {
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	private void setLayout() {
		lvLevel = (ListView) findViewById(com.bravimex.accl.bodykey2019.R.id.lvLevel);
	}
	
	private void init() {
		 
		lvLevelArray = new ArrayList<LevelGuideVO>();
		// Builds exactly 30 rows. A key or iconImages array shorter than 30 would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 30; i++) {
			LevelGuideVO mLevelGuideVO= new LevelGuideVO();
			mLevelGuideVO.setIconImage(iconImages[i]);
			
			// The first and last rows use their own fixed strings. Rows 1 to 28 fill the #KEY#
			// placeholder of a shared template; row 2, for example, shows the template with "20"
			// in place of #KEY#.
			if(i == 0){
				mLevelGuideVO.setKey(getString(jalveno.base.R.string.bodykey_china_additional_7_1));
			}else if(i == 29){
				mLevelGuideVO.setKey(getString(jalveno.base.R.string.bodykey_china_additional_8));
			}else{
				mLevelGuideVO.setKey(getString(jalveno.base.R.string.bodykey_china_additional_7_2).replace("#KEY#", key[i]));
			}
			
			lvLevelArray.add(mLevelGuideVO);	
		}
		// The adapter holds this same list object, not a copy.
		lvLevelAdapter = new LevelGuideAdapter(lvLevelArray);
		
		lvLevel.setAdapter(lvLevelAdapter);
	}
}
