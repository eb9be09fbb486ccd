/*
 * Lists the invitations sent to the user's team and lets the user accept or reject each one.
 * onCreate reads the team's ChallengeInfoVO from the "DATA" extra, setLayout hands it to
 * ChallengeGroupToGroupStartVsInvitationAdapter, and init shows how many invitations there are.
 * The public accept and reject methods store the row index in selectPosition, which both the
 * request and its success handler read. A rejection removes the row and refreshes the count. An
 * acceptance appends the team to the group list, flags a GROUP restart in the shared challenge
 * state, then fetches fresh GROUP challenge info and returns it as the activity result.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeGroupToGroupInvitation extends BaseActivity {
	
	private ExpandableListView lvInvitation;
	private ChallengeInfoVO teamInfoData;
	private TextView tvCompetitor;
	/**
	 * Set by onClickReject or onClickAccept and read again when the response arrives, so it must
	 * still point at the same row at that time.
	 */
	private int selectPosition;
	
	private ChallengeGroupToGroupStartVsInvitationAdapter mInvitationAdapter;
	/**
	 * Starts as an empty list, so size() in init works when the team has no invitation list.
	 */
	private ArrayList<InvitationVO> mDataArray = new ArrayList<InvitationVO>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.challenge_group_to_group_start_vs_invitation);
        teamInfoData = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        
        setTitle();
        ImageView btn = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
        
        setLayout();
        init();
        
        try {
        	sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
    }
    
    /**
     * Always returns teamInfoData with RESULT_OK, so the caller also receives group-list changes
     * made while this screen was open.
     */
    @Override
    public void onBackPressed() {
    	Intent intent = new Intent();
		intent.putExtra("DATA", teamInfoData);
		setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    private void setLayout() {
    	lvInvitation = (ExpandableListView) findViewById(R.id.lvInvitation);
    	if(teamInfoData.getInvitationList() != null) {
    		// If the getter returns the team's own list, mDataArray shares it. The counts in init and
    		// RejectInvitationSuccess, and what the adapter shows, then follow removals from mDataArray.
    		mDataArray = teamInfoData.getInvitationList();
    	}
    	// The adapter receives teamInfoData and this class's simple name, not mDataArray.
    	mInvitationAdapter = new ChallengeGroupToGroupStartVsInvitationAdapter(mContext, teamInfoData, this.getClass().getSimpleName());
    	lvInvitation.setAdapter(mInvitationAdapter);
	}
    
    private void init() {
    	tvCompetitor = (TextView) findViewById(R.id.tvCompetitor);
    	// Counts mDataArray, which setLayout leaves empty when the invitation list is null.
    	String getInvitationcount = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), mDataArray.size());
    	tvCompetitor.setText(getInvitationcount);
    }
    
	/**
	 * Called with the row's index into mDataArray.
	 */
	public void onClickReject(int position) {
    	selectPosition = position;
    	requestRejectInvitation();
    }
	
    public void onClickAccept(int position) {
    	selectPosition = position;
		requestAcceptInvitationTeam();
    }
    
    /** 초대된 팀 수락 */
    @SuppressLint("HandlerLeak")
	private void requestAcceptInvitationTeam() {
		// Uses the CommonFc static loading-dialog pair, and its close call runs in the Handler on
		// both success and failure.
		CommonFc.loadingDialogOpen(mContext);
    	String InvitationID = "";
    	JSONObject object = new JSONObject();
		try {
			// If selectPosition is out of range, the exception is caught before the UID is added,
			// and the request is still sent with an empty body.
			InvitationID = mDataArray.get(selectPosition).getInvitationID();
			object.putOpt("UID", NemoPreferManager.getMyUID(mContext));
			object.putOpt("InvitationID", InvitationID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.AcceptInvitation(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				if (result.isSuccess()) {
					AcceptInvitationTeamSuccess(result);
				} else {
					Toast.makeText(mContext,getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, object);

    }
    
	/**
	 * On success, builds a ChallengeInfoVO from the accepted invitation's team name, member counts
	 * and member list, and appends it to teamInfoData's group list. It then sets the shared state
	 * to restart as GROUP and calls goMain. A missing response key is only printed.
	 */
	private void AcceptInvitationTeamSuccess(InbodyResponseCode result) {
		StringBuilder responseSb = (StringBuilder) result.getData();
		
		try {
			JSONObject object = new JSONObject(responseSb.toString());
			String IsSuccess 	= object.getString("IsSuccess");
			String Data 		= object.getString("Data");
			String ErrorMsg 	= object.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				InvitationVO vo = mDataArray.get(selectPosition);
				ChallengeInfoVO challengeInfoVO = new ChallengeInfoVO();
				challengeInfoVO.setTeamName(vo.getTeamName());
				challengeInfoVO.setMemberCount(vo.getMemberCount());
				challengeInfoVO.setMaxMemberCount(vo.getMaxMemberCount());
				challengeInfoVO.setMemberList(vo.getMemberList());
				teamInfoData.getGroupList().add(challengeInfoVO);

				BodykeyChallengeApp.MainData.getChallengeState().setRestart(true);
				BodykeyChallengeApp.MainData.getChallengeState().setRestartState("GROUP");
				
				goMain();
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /** 초대된 팀 거절 */
    @SuppressLint("HandlerLeak")
	private void requestRejectInvitation() {
		CommonFc.loadingDialogOpen(mContext);
    	String InvitationID = "";
    	JSONObject object = new JSONObject();
		try {
			InvitationID = mDataArray.get(selectPosition).getInvitationID();
			object.putOpt("UID", NemoPreferManager.getMyUID(mContext));
			object.putOpt("InvitationID", InvitationID);
		} catch (Exception e) {
			e.printStackTrace();
		}

        ClsMainUrl.RejectInvitation(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                	RejectInvitationSuccess(result);
                } else {
                	Toast.makeText(mContext,getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);
    	
    }
    
	/**
	 * Removes the row by index and notifies the adapter. The new count is then read from
	 * teamInfoData's list rather than from mDataArray.
	 */
	private void RejectInvitationSuccess(InbodyResponseCode result) {
		StringBuilder responseSb = (StringBuilder) result.getData();
		
		try {
			JSONObject object = new JSONObject(responseSb.toString());
			String IsSuccess 	= object.getString("IsSuccess");
			String Data 		= object.getString("Data");
			String ErrorMsg 	= object.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				mDataArray.remove(selectPosition);
				mInvitationAdapter.notifyDataSetChanged();
				String getInvitationcount = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), teamInfoData.getInvitationList().size());
		    	tvCompetitor.setText(getInvitationcount);
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not navigate directly. It requests GROUP challenge info, and the success handler
	 * finishes this activity.
	 */
	public void goMain(){
		String challengeType = "GROUP";
		// 챌린지 정보 요청
		requestGetChallengeInfo(challengeType);
	}
	
	 /** 챌린지 정보 요청 */
    @SuppressLint("HandlerLeak")
	private void requestGetChallengeInfo(final String challengeType) {
		CommonFc.log(challengeType, challengeType);
        loadingDialogOpen();
        
        JSONObject object = new JSONObject();
        try {
            object.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            object.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                	requestGetChallengeInfoSuccess(result, challengeType);
                } else {
                	Toast.makeText(mContext, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, object);
    }

	/**
	 * On success, returns the freshly fetched ChallengeInfoVO as "DATA" with RESULT_OK in place of
	 * teamInfoData, then finishes. On failure, it shows the server's ErrorMsg popup and the screen
	 * stays open.
	 */
	private void requestGetChallengeInfoSuccess(InbodyResponseCode result, String challengeType) {
		CommonFc.log("challengeType: "+challengeType);

		StringBuilder responseSb = (StringBuilder) result.getData();
		try {
			JSONObject object = new JSONObject(responseSb.toString());
			String IsSuccess 	= object.getString("IsSuccess");
			String Data 		= object.getString("Data");
			String ErrorMsg 	= object.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				Gson gson = new Gson();
				ChallengeInfoVO vo = gson.fromJson(Data, ChallengeInfoVO.class);
				OnScreenLog.log(this, "mChllengeInfo = "+Data);
				CommonFc.log(Data);
				
				Intent intent = new Intent();
				intent.putExtra("DATA", vo);
				setResult(Activity.RESULT_OK, intent);
		        finish();
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
