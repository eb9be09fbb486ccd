/*
 * Shows the team invitations carried in the ChallengeInfoVO passed under the "DATA" extra, and
 * lets the user accept or reject each one through the server. The adapter's buttons call
 * onClickAccept or onClickReject with a row position, which is stored in selectPosition. That
 * position is used to build a request holding the user's UID and that invitation's ID. The Handler
 * reply is then parsed by the matching Success method. Accepting adds the invitation's team to
 * teamInfoData's group list and leaves; rejecting drops the row and redraws the count. Leaving
 * through onBackPressed hands teamInfoData back as the result.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeGroupToGroupStartVsInvitation extends BaseActivity {

	private ExpandableListView lvInvitation;
	/**
	 * Starts as an empty list so the count in init still works when the intent's data has no
	 * invitation list; setLayout replaces it with that list otherwise.
	 */
	private ArrayList<InvitationVO> mDataArray = new ArrayList<>();
	private ChallengeGroupToGroupStartVsInvitationAdapter mInvitationAdapter;
	private TextView tvCompetitor;
	/**
	 * Row chosen by the last accept or reject click, read again when the server answers to find
	 * which invitation to copy or drop.
	 */
	private int selectPosition;
	private ChallengeInfoVO teamInfoData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_group_to_group_start_vs_invitation);

		// Must be read before setLayout and init, which both dereference it; a missing extra
		// leaves it null.
		teamInfoData = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

		setTitle();
		((ImageView) findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// setLayout runs before init because init counts mDataArray, which setLayout fills.
		setLayout();
		init();
		// Tracking failures are swallowed so they cannot abort the screen's creation.
		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	/**
	 * Reports RESULT_OK with the possibly updated teamInfoData on every call, both from the header
	 * back button and after a successful accept, so the caller can refresh from it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("DATA", teamInfoData);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setLayout(){
		lvInvitation = (ExpandableListView) findViewById(R.id.lvInvitation);
		if(teamInfoData.getInvitationList() != null) {
			mDataArray = teamInfoData.getInvitationList();
		}

		// The adapter reads the invitation list from teamInfoData itself, so removals made through
		// mDataArray show up in the list only while both refer to the same list object.
		mInvitationAdapter = new ChallengeGroupToGroupStartVsInvitationAdapter(mContext, teamInfoData, getClass().getSimpleName());
		lvInvitation.setAdapter(mInvitationAdapter);
	}

	private void init() {
		tvCompetitor = (TextView) findViewById(R.id.tvCompetitor);

		// Counts from mDataArray, which is teamInfoData's invitation list when that list is
		// non-null.
		String str = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), mDataArray.size());
		tvCompetitor.setText(str);
	}

	public void onClickReject(int position) {
		selectPosition = position;
		requestRejectInvitation();
	}


	public void onClickAccept(int position) {
		selectPosition = position;
		requestAcceptInvitationTeam();
	}

	@SuppressLint("HandlerLeak")
	private void requestAcceptInvitationTeam() {
		CommonFc.loadingDialogOpen(mContext);
		JSONObject obj = new JSONObject();
		try {
			// An out-of-range position or JSON error is only logged here, and the request is still
			// sent with whatever fields were set.
			String strInvitationID = mDataArray.get(selectPosition).getInvitationID();
			obj.putOpt("UID", NemoPreferManager.getMyUID(mContext));
			obj.putOpt("InvitationID", strInvitationID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The no-argument Handler binds to the looper of the thread creating it, here the UI
		// thread, so handleMessage may touch views; it closes the loading dialog before either
		// outcome.
		ClsMainUrl.AcceptInvitationTeam(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				// isSuccess reflects the transport; the server's own verdict is the IsSuccess
				// field checked in AcceptInvitationTeamSuccess.
				if (result.isSuccess()) {
					AcceptInvitationTeamSuccess(result);
				} else {
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, obj);
	}

	private void AcceptInvitationTeamSuccess(InbodyResponseCode result) {
		StringBuilder dataPage = (StringBuilder) result.getData();
		JSONObject object = null;
		try {
			object = new JSONObject(dataPage.toString());
			String isSuccess = object.getString("IsSuccess");
			// The value is discarded, but getString throws when the key is missing, which sends
			// the reply to the catch block without acting on it.
			object.getString("Data");
			String errorMsg = object.getString("ErrorMsg");
			if("true".equals(isSuccess)) {
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				InvitationVO vo = mDataArray.get(selectPosition);
				// Copies only the team name, member counts and member list into a new group entry,
				// which onBackPressed then returns to the caller.
				ChallengeInfoVO teamVo = new ChallengeInfoVO();
				teamVo.setTeamName(vo.getTeamName());
				teamVo.setMemberCount(vo.getMemberCount());
				teamVo.setMaxMemberCount(vo.getMaxMemberCount());
				teamVo.setMemberList(vo.getMemberList());
				teamInfoData.getGroupList().add(teamVo);
				onBackPressed();
			} else {
				CommonErrorCode.errorPopup(mContext, errorMsg);
				// A refused accept still removes the invitation and redraws the count, the same as
				// a successful reject.
				mDataArray.remove(selectPosition);
				mInvitationAdapter.notifyDataSetChanged();
				String str = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), teamInfoData.getInvitationList().size());
				tvCompetitor.setText(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private void requestRejectInvitation() {
		CommonFc.loadingDialogOpen(mContext);
		JSONObject obj = new JSONObject();
		try {
			String strInvitationID = mDataArray.get(selectPosition).getInvitationID();
			obj.putOpt("UID", NemoPreferManager.getMyUID(mContext));
			obj.putOpt("InvitationID", strInvitationID);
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
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, obj);
	}

	private void RejectInvitationSuccess(InbodyResponseCode result) {
		StringBuilder dataPage = (StringBuilder) result.getData();
		JSONObject object = null;
		try {
			object = new JSONObject(dataPage.toString());
			String isSuccess = object.getString("IsSuccess");
			object.getString("Data");
			String errorMsg = object.getString("ErrorMsg");
			// Only a server-confirmed reject removes the row; a refusal just shows the error
			// message and keeps it.
			if("true".equals(isSuccess)) {
				mDataArray.remove(selectPosition);
				mInvitationAdapter.notifyDataSetChanged();
				String str = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), teamInfoData.getInvitationList().size());
				tvCompetitor.setText(str);
			} else {
				CommonErrorCode.errorPopup(mContext, errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
