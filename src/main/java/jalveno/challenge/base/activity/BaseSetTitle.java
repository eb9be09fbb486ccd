/*
 * Static title helpers for screens that are not set up through BaseActivity. setTitle matches an
 * activity's simple name, skips the listed database download and alarm screens, and sets the
 * equipment settings title for two screens. It then wires the header back button to finish that
 * activity. inFragment only logs the fragment's simple name, because every one of its branches is
 * empty.
 */
package jalveno.challenge.base.activity;

import jalveno.base.displaylog.OnScreenLog;
import jalveno.challenge.R;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseSetTitle {
	
	/**
	 * The skipped screens return before any view lookup, and all others are expected to have both
	 * header views in their layout. Unlisted names keep the layout's title but still get the back
	 * handler.
	 */
	public static void setTitle( Activity mActivity ){
		
		String toClass = mActivity.getClass().getSimpleName();
		
		OnScreenLog.log(null, toClass+"");
		
		if("DBdownloadActivity".equals(toClass)){
			return;
		}else if("AlarmFoodActivity".equals(toClass)){
			return;
		}else if("AlarmFoodSetActivity".equals(toClass)){
			return;
		}else if("AlarmInLabActivity".equals(toClass)){
			return;
		}else if("AlarmInLabRemindActivity".equals(toClass)){
			return;
		}
		
		TextView tv = (TextView) mActivity.findViewById( R.id.tv_common_ui_header_title );
		ImageView btn = (ImageView) mActivity.findViewById( R.id.btn_common_ui_header_back );
		
		if ( "SettingsEquipmentMainActivity".equals(toClass) ) 				tv.setText(mActivity.getResources().getString(R.string.settingsEquipment));
		else if ( "SettingsEquipmentStep2Activity".equals(toClass) ) 		tv.setText(mActivity.getResources().getString(R.string.settingsEquipment));
		
		// mActivity can be used in the listener because a method parameter that is never
		// reassigned is effectively final.
		btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}
	
	public static void inFragment( Fragment fragment ){
		
		String toClass = fragment.getClass().getSimpleName();
		
		OnScreenLog.log(null, toClass+"");

		// Each matched name runs an empty block, so the log call above is the method's only
		// effect.
		if ( "MainDashChallengeFragment".equals(toClass) ) 						{ }
		else if ( "MainDashCommunityFragment".equals(toClass) ) 				{ }
		else if ( "MainDashFragment".equals(toClass) ) 							{ }
		else if ( "MainDashGroupToGroupFragment".equals(toClass) ) 				{ }
		else if ( "MainDashOneToOneFragment".equals(toClass) ) 					{ }
		else if ( "MainDashSingleFragment".equals(toClass) ) 					{ }
		else if ( "MainDashTeamFragment".equals(toClass) ) 						{ }
		else if ( "MainDashStarChallengeFragment".equals(toClass) ) 			{ }
	}				
}
