/*
 * Base screen for the app's activities. In onCreate it plays the start animation, stores itself as
 * both context and activity, and passes itself to CommonFc.SetResources, which it repeats on every
 * resume. The first onCreate in the process also fills the static SharedPreferencesControl and
 * ConnectionDetector, which later screens then share. Subclasses call the dialog helpers. Each
 * helper keeps its current dialog in a field, and onDestroy dismisses those fields so none
 * outlives the activity. setTitle picks the header text from the subclass's simple name and wires
 * the back button to finish, whose override plays the end animation.
 */
package jalveno.challenge.base.activity;

import jalveno.base.common.CommonFc;
import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.base.dialog.CustomPopup;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.ui.CustomLoadingDialog;
import jalveno.base.ui.WatchConnectDialog;
import jalveno.base.utils.ConnectionDetector;
import jalveno.base.utils.SharedPreferencesControl;
import jalveno.challenge.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * Keys and the success value "1" for reading the server's JSON replies; TAG_ISSUCCESS,
	 * TAG_DATA and TAG_ERRORMSG below hold the same text as three of these keys.
	 */
	public static final String RESPONSE_JSON_RESULT_ERROR_MSG = "ErrorMsg";
	public static final String RESPONSE_JSON_RESULT_TOKEN = "Token";
	public static final String RESPONSE_JSON_RESULT_SUCCESS = "1";
	public static final String RESPONSE_JSON_RESULT_IS_SUCCESS = "IsSuccess";
	public static final String RESPONSE_JSON_RESULT = "Result";
	public static final String RESPONSE_JSON_RESULT_DATA = "Data";
	
	/**
	 * Both are set to this in onCreate, so they are null until that runs; subclasses and callbacks
	 * use them where an outer this is not reachable.
	 */
	public Context mContext;
	public Activity mActivity;

	/** The keys of every JSON answer of the server. */
	public static final String TAG_ISSUCCESS = "IsSuccess";
	public static final String TAG_DATA = "Data";
	public static final String TAG_ERRORMSG = "ErrorMsg";
	
	/**
	 * Static, so one detector is shared by every subclass for the life of the process; the first
	 * onCreate creates it, and a constructor that throws leaves it null so the next onCreate tries
	 * again.
	 */
	protected static ConnectionDetector mConnection = null;
	
	/**
	 * Shared like mConnection; init receives the application context rather than the activity, so
	 * the shared instance is not tied to one screen.
	 */
	protected static SharedPreferencesControl mShared = null;
	/**
	 * The current loading dialog, replaced by loadingDialogOpen and dismissed by
	 * loadingDialogClose and again in onDestroy.
	 */
	protected Dialog progressDialog = null;
	
	/**
	 * Current alert and custom popup; openAlertPopup and openPopup dismiss the held one before
	 * storing its replacement.
	 */
	public AlertWithTitlePopup mBaseAlert = null;
	public CustomPopup mCustomPopup = null;
	
	/**
	 * Set by either openConnectPopup overload and dismissed by closeConnectPopup and onDestroy.
	 */
	public WatchConnectDialog mConnectDialog = null;
	
	/**
	 * Does nothing in this class; a subclass can override it to act on scIndex.
	 */
	public void sendActivityTrackEvent( String scIndex ) {}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Applies the start enter and exit animations to the transition into this screen; finish
		// applies the matching end pair on the way out.
		overridePendingTransition( R.anim.start_enter, R.anim.start_exit );
		
    	mContext = this;
		mActivity = this;
		
		// Hands this activity to CommonFc before any subclass code that runs after super.onCreate
		// can use CommonFc.
		CommonFc.SetResources( mContext );
		
		// The null checks make this setup run once per process: if screen A opens and then screen
		// B, only A's onCreate creates the shared objects.
		if ( mShared == null ) {
			mShared = SharedPreferencesControl.shared();
			mShared.init(getApplicationContext());
		}
		
		if ( mConnection == null ) {
			// A failure is only logged, which leaves mConnection null for any code that reads it.
			try {
				mConnection = new ConnectionDetector( this );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
	protected void onResume() {
	    super.onResume();
	    // Passes this activity to CommonFc again each time it returns to the front, for example
	    // after a child screen finishes.
	    CommonFc.SetResources( mContext );
	}
    
    /**
     * LOLLIPOP_MR1 is API 22, so this is true on API 23 and above, where Android grants dangerous
     * permissions at run time.
     */
    public boolean shouldAskPermission(){
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
	
	/**
	 * Each call first closes the previous dialog, then builds a new one and keeps it, so
	 * loadingDialogClose has only that one to dismiss.
	 */
	protected void loadingDialogOpen(){
		try{
			loadingDialogClose();
			progressDialog = new CustomLoadingDialog(this);
			// Any exception from building or showing the dialog is only logged, leaving no loading
			// dialog on screen.
			progressDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void loadingDialogClose(){
		try{
			// The null check covers a close before any open, and isShowing skips a dialog that is
			// already closed; other errors, such as a window that is gone, are logged.
			if (progressDialog != null && progressDialog.isShowing()) 
			{
			    progressDialog.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the header title by comparing this subclass's simple name with fixed strings, so
	 * renaming a subclass removes it from its branch. The sign-in, sign-up and tutorial screens
	 * listed first return before any view lookup. Every other screen is expected to have
	 * tv_common_ui_header_title and btn_common_ui_header_back in its layout.
	 */
	protected void setTitle(){
		
		String toClass = this.getClass().getSimpleName();
		
		// Logs the exact name that the comparisons below test.
		OnScreenLog.log(null, toClass+"");
		
		if("SignIn".equals(toClass)){
			return;
		}else if("SignUp".equals(toClass)){
			return;
		}else if("TutorialStep1".equals(toClass)){
			return;
		}else if("TutorialStep2".equals(toClass)){
			return;
		}else if("TutorialStep3".equals(toClass)){
			return;
		}else if("TutorialStep4".equals(toClass)){
			return;
		}else if("TutorialStep5".equals(toClass)){
			return;
		}else if("TutorialStep6".equals(toClass)){
			return;
		}
		
		TextView tv = (TextView) findViewById( R.id.tv_common_ui_header_title );
		ImageView btn = (ImageView) findViewById( R.id.btn_common_ui_header_back );
		
		// Only the first matching branch runs. A name with no branch keeps the layout's own title
		// text but still gets the back button handler below.
		if ( "ChallengeStarChallengeDescription".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		else if ( "ChallengeStarChallengePlaying".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		else if ( "ChallengeTeamPlaying".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		else if ( "ChallengeSingleComplete".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		
		else if ( "ChallengeTeamDescription".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		else if ( "ChallengeTeamPlaying".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		else if ( "ChallengeTeamStart".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		else if ( "ChallengeTeamStartCreateName".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_team_start_create_title));
		else if ( "ChallengeTeamStartCreateNameSymbol".equals(toClass) ) 		tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_team_start_create_title));
		else if ( "ChallengeTeamComplete".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_joincreate_startteam_title));
		
		else if ( "ChallengeOneToOneDescription".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title));
		else if ( "ChallengeOneToOnePlaying".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title));
		else if ( "ChallengeOneToOneStart".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title));
		else if ( "ChallengeOneToOneStartCreate".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title));
		else if ( "ChallengeOneToOneComplete".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_title));
		else if ( "ChallengeOneToOneInvitation".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_received_invitation_title));
		
		else if ( "ChallengeGroupToGroupDescription".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeGroupToGroupPlaying".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeGroupToGroupStart".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeGroupToGroupStartTeam".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeGroupToGroupStartCreateMember".equals(toClass) ) 	tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeGroupToGroupStartCreateName".equals(toClass) ) 		tv.setText(getString(R.string.bodykey_sea_create_group));
		else if ( "ChallengeGroupToGroupStartVs".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeGroupToGroupStartVsInvitation".equals(toClass) ) 	tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_received_invitation_title));
		else if ( "ChallengeGroupToGroupInvitation".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_received_invitation_title));
		
		else if ( "ChallengeCommunityDescription".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title));
		else if ( "ChallengeCommunityPlaying".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title));
		else if ( "ChallengeCommunityStart".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title));
		else if ( "ChallengeCommunityStartCreate".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_create_title));
		else if ( "ChallengeCommunityStartTeam".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title));
		
		else if ( "ChallengeSendInvitation".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_title));
		else if ( "ChallengeWaitInvitation".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_title));
		else if ( "ChallengeSendInvitationGroup".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_title));
		else if ( "ChallengeWaitInvitationGroup".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_title));
		
		else if ( "ChallengeSingleRanking".equals(toClass) ) 					tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_rank_title));
		else if ( "ChallengeTeamRanking".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_rank_title));
		
		else if ( "KeyLevelRanking".equals(toClass) ) 							tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_rank_title));
		else if ( "ForgotPassword".equals(toClass) ) 							tv.setText(getString(R.string.bodykeychallengeapp_main_ui_forgotpassword_title));
		
		else if ( "ChallengeCommunityComplete".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_title));
		else if ( "ChallengeGroupToGroupComplete".equals(toClass) ) 			tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_title));
		else if ( "ChallengeCommunityInvitation".equals(toClass) ) 				tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_received_invitation_title));
		
		else if ( "Notification".equals(toClass) ) 								tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_notification_title));
		else if ( "Alarm".equals(toClass) ) 									tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_alarm_title));
		else if ( "AppSetting".equals(toClass) ) 								tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_appsetting));
		else if ( "Goal".equals(toClass) ) 										tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_goal_title));
		else if ( "Setting".equals(toClass) ) 									tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_title));
		else if ( "Updates".equals(toClass) ) 									tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_updates_title));
		
		else if ( "Abo".equals(toClass) ) 										tv.setText("Abo");
		else if ( "DateOfBirth".equals(toClass) ) 								tv.setText("DateOfBirth");
		else if ( "Email".equals(toClass) ) 									tv.setText("Email");
		else if ( "Height".equals(toClass) ) 									tv.setText("Height");
		else if ( "MasterCode".equals(toClass) )								tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_master_code));
		else if ( "MyPromise".equals(toClass) ) 								tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_my_promise));
		else if ( "Password".equals(toClass) ) 									tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_password));
		else if ( "Profile".equals(toClass) ) 									tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_title));
		else if ( "PrivacyActivity".equals(toClass) ) 							tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_privacy_title));
		
		else if ( "SignUpMobileStep1".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_title));
		else if ( "SignUpMobileStep2".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_title));
		else if ( "SignUpMobileStep3".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_title));
		else if ( "SignUpMobileStep4".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_title));
		else if ( "SignUpMobileStep5".equals(toClass) ) 						tv.setText(getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_title));
		
		else if ( "LevelGuide".equals(toClass) ) 								tv.setText(getString(R.string.level_guide_title));
		
		else if ( "Phone".equals(toClass) ) 									tv.setText(getString(R.string.bodykeychallengeapp_challenge_ui_setting_profile_change_mobile_number_title));
		
		// Pressing back calls finish, so the overridden finish below also plays the end animation.
		btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so the end animations apply to this closing transition.
		overridePendingTransition( R.anim.end_enter, R.anim.end_exit );
	}
	/**
	 * Uses the alert_confirm string as the button label.
	 */
	public void showPositiveDialog(String msg) {
		this.showPositiveDialog( msg, getString(R.string.alert_confirm) );
	}
	
	public void showPositiveDialog(String msg, String confirm) {
		// The dialog cannot be cancelled by the back key or an outside touch, so the user must
		// press the button, which cancels it. The shown dialog is then handed to
		// CommonFc.SetAlert.
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(msg)
			.setPositiveButton(confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}
			).show();
		dlg.show();
		CommonFc.SetAlert(dlg);
	}
	

	/**
	 * Passes an empty message; the overload below passes msg instead. Errors in building or
	 * showing the dialog are logged, and the field may then hold a dialog that is not showing.
	 */
	public void openConnectPopup() {
		try {
			mConnectDialog = new WatchConnectDialog( this, "");
			mConnectDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openConnectPopup( String msg ) {
		try {
			mConnectDialog = new WatchConnectDialog( this, msg);
			mConnectDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void closeConnectPopup() {
		// Dismisses the dialog held in mConnectDialog; with no dialog yet it does nothing.
		if ( mConnectDialog != null ) mConnectDialog.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes CommonFc's loading dialog and this activity's own dialogs so none stays attached
		// to a destroyed activity.
		CommonFc.loadingDialogClose();
		loadingDialogClose();
		if ( mConnectDialog != null ) mConnectDialog.dismiss();
		if ( mBaseAlert != null ) mBaseAlert.dismiss();
		// Each dialog field is checked for null because a screen may be destroyed before it ever
		// opened that dialog.
		if ( mCustomPopup != null ) mCustomPopup.dismiss();
	}
	
	/**
	 * @Name	: void openAlertPopup( String msg )
	 * @Desc	: 알럿 팝업을 연다. 
	 * @param	: 
	 * @Return	: void
	 */
	public void openAlertPopup(String msg) {
		
		// These short overloads fill in an empty title, no listeners, empty button texts and false
		// for a_bBack. Only the overload that takes both listeners passes true.
		openAlertPopup( "", msg, null, null, "", "", false );
	}
	
	public void openAlertPopup(String title, String msg) {
		
		openAlertPopup( title, msg, null, null, "", "",false );
	}
	
	public void openAlertPopup(String msg, OnClickListener a_confirm) {
		
		openAlertPopup( "", msg, a_confirm, null, "", "", false );
	}
	
	public void openAlertPopup(String title, String msg, OnClickListener a_confirm) {
		
		openAlertPopup( title, msg, a_confirm, null, "", "", false );
	}
	
	public void openAlertPopup(String title, String msg, OnClickListener a_confirm, OnClickListener a_cancel) {
		
		openAlertPopup( title, msg, a_confirm, a_cancel, "", "", true );
	}
	
	/**
	 * Dismisses any held alert before replacing it, so a second call does not leave the first one
	 * on screen. How the button texts and a_bBack are used is left to AlertWithTitlePopup;
	 * exceptions are logged and the method returns.
	 */
	public void openAlertPopup(String title, String msg, OnClickListener a_confirm, OnClickListener a_cancel, String mToleftMsg, String mTorightMsg, boolean a_bBack) {
		
		try {
			if ( mBaseAlert != null ) mBaseAlert.dismiss();
			mBaseAlert = new AlertWithTitlePopup( this, title, msg, a_confirm, a_cancel, mToleftMsg, mTorightMsg, a_bBack);
			mBaseAlert.show();
		}
		catch( Exception e ) { 
			e.printStackTrace();
		}
	}

	
	/**
	 * Uses the same dismiss-then-replace pattern as openAlertPopup. setCancelable(false) keeps the
	 * back key and outside touches from closing the popup, so one of its two buttons has to close
	 * it.
	 */
	public void openPopup( String msg, OnClickListener a_confirm, OnClickListener a_cancel, String mToleftMsg, String mTorightMsg) {
		
		try {
			if ( mCustomPopup != null ) mCustomPopup.dismiss();
			mCustomPopup = new CustomPopup( this, msg, a_confirm, a_cancel, mToleftMsg, mTorightMsg);
			mCustomPopup.setCancelable( false );
			mCustomPopup.show();
		}
		catch( Exception e ) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * @Name	: void customToastShow( String omsg )
	 * @Desc	: 메세지를 토스트로 window를 활용해 보여준다.
	 * @param	: 
	 * @Return	: void
	 */
	public void customToastShow(String omsg) {

		try {
			LayoutInflater inflater = getLayoutInflater();

			// If the current layout has no toast_layout_root, findViewById returns null and the
			// toast view is inflated without a parent.
			View layout = inflater.inflate(R.layout.view_base_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

			TextView tv = (TextView) layout.findViewById(R.id.tv_message);
			tv.setText(omsg);
			// Built on the application context and shown at the bottom for the short duration. Any
			// failure while inflating or showing is logged, and no toast appears.
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration( Toast.LENGTH_SHORT );
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
