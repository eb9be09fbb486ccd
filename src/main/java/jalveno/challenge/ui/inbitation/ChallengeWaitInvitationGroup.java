/*
 * An activity showing the pending team invitations for one challenge in an expandable list.
 * onCreate reads the challenge ID and type from the intent, builds the list, then requests the
 * waiting list with InvitationType "GROUP". The parsed reply replaces mDataArray and is handed to
 * the group adapter. The adapter reports a reject tap through onClickReject, which stores the row
 * in selectPosition. The reject request and its success handler both read selectPosition to pick
 * the invitation and the row to remove. Tapping the invite tab ends the activity with RESULT_OK.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.InvitationVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeWaitInvitationGroup extends BaseActivity
{
	private TextView tabInvite;
	private ExpandableListView lvWating;

	/**
	 * After a load, this list and the adapter's list are the same object, so removing from it here
	 * changes what the adapter shows once it is notified.
	 */
	private ArrayList<InvitationVO> mDataArray = new ArrayList<InvitationVO>();
	private ChallengeWaitInvitationGroupAdapter mInvitationAdapter;

	private String challengeId;
	private String challengeType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_wait_invitation_group);
		
		// The layout and adapter are set up before init, so the adapter exists when the list reply
		// arrives.
		setTitle();
		setLayout();
		
		// The extras must be read before init because the request sends challengeId; putOpt drops
		// a missing (null) ID.
		challengeType = getIntent().getStringExtra("CHALLENGETYPE");
		challengeId   = getIntent().getStringExtra("CHALLENGEID");
		
		init();
	}

	private void setLayout()
	{
		tabInvite = findViewById(R.id.tabInvite);
		tabInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // RESULT_OK lets the caller know the user chose the invite tab;
                // overridePendingTransition(0, 0) removes the exit animation.
                setResult(RESULT_OK);
                ChallengeWaitInvitationGroup.this.finish();
                overridePendingTransition(0, 0);
            }
        });
		
        lvWating = findViewById(R.id.lvWating);
        mInvitationAdapter= new ChallengeWaitInvitationGroupAdapter(mContext, mDataArray);
		lvWating.setAdapter(mInvitationAdapter);
	} 

	private void init()
	{
		requestGetWaitingInvitationList();
	}

	/**
	 * selectPosition holds the row from the latest onClickReject; the success handler reads it
	 * when the reply arrives, not when the tap happened.
	 */
	private int selectPosition;
	public void onClickReject(int position){
		selectPosition = position;
		requestRejectInvitation();
	}
	
	@SuppressLint("HandlerLeak")
	private void requestGetWaitingInvitationList()
	{
		CommonFc.loadingDialogOpen(mContext);

		JSONObject json = new JSONObject();

		try{
			json.putOpt("ChallengeID", challengeId);
			json.putOpt("InvitationType", "GROUP");
		}catch(Exception e)	{    e.printStackTrace();	}
		
		ClsMainUrl.GetWaitingInvitationList(mContext, new Handler(){
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) msg.obj;

				if(response.isSuccess()){
					GetWaitingInvitationListSuccess(response);
				} else {
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		},json);
	}
	
	private void GetWaitingInvitationListSuccess(final InbodyResponseCode response) {
		StringBuilder result = (StringBuilder) response.getData();

		try	{
			JSONObject jsonObj = new JSONObject(result.toString());

			String IsSuccess    		= jsonObj.getString("IsSuccess");
			String Data    				= jsonObj.getString("Data");
			String ErrorMsg    			= jsonObj.getString("ErrorMsg");

			// The raw Data payload is echoed to the on-screen log before parsing.
			OnScreenLog.log(null, Data);
	
			if("true".equals(IsSuccess))
			{
				// Gson parses the Data string as a JSON array of InvitationVO into a new list, so
				// it must be passed to the adapter with setData to be shown.
				mDataArray = new Gson().fromJson(Data, new TypeToken<ArrayList<InvitationVO>>(){}.getType());
				mInvitationAdapter.setData(mDataArray);
			}
			else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		}catch(Exception e)	{ e.printStackTrace();	}
	}
	
	@SuppressLint("HandlerLeak")
	private void requestRejectInvitation(){
		CommonFc.loadingDialogOpen(mContext);

		JSONObject json = new JSONObject();

		try{
			// A position outside the list throws inside this try and is caught, and the request is
			// then sent without an InvitationID.
			json.putOpt("InvitationID", mDataArray.get(selectPosition).getInvitationID());
		}catch(Exception e)	{    e.printStackTrace();	}
		
		ClsMainUrl.RejectInvitation(mContext, new Handler(){
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) msg.obj;

				if(response.isSuccess()){
					RejectInvitationSuccess(response);
				} else {
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		},json);
	}

	private void RejectInvitationSuccess(final InbodyResponseCode response) {
		StringBuilder result = (StringBuilder) response.getData();

		try	{
			JSONObject jsonObj = new JSONObject(result.toString());

			String IsSuccess    		= jsonObj.getString("IsSuccess");
			String Data    				= jsonObj.getString("Data");
			String ErrorMsg    			= jsonObj.getString("ErrorMsg");
	
			if("true".equals(IsSuccess))
			{
				// Removal uses the same selectPosition that chose the invitation ID, so request
				// and removal refer to the same row.
				mDataArray.remove(selectPosition);
				mInvitationAdapter.notifyDataSetChanged();
			}
			else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		}catch(Exception e)	{ e.printStackTrace();	}
	}
}
