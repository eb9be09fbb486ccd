/*
 * Shows the challenge invitations the user has received as an expandable list, and lets the user
 * accept or reject each one through server requests. The adapter's row buttons call onClickAccept
 * or onClickReject, which store the row index in selectPosition. Every later request and list
 * removal reads that index. Accepting is split in two. onClickAccept only shows an agreement popup
 * whose confirm notifies JoinListener.onClickJoin, and acceptInvitation then picks a city,
 * access-code or plain accept request. Each response handler parses a JSON envelope with
 * IsSuccess, Data and ErrorMsg. A full success flags the shared challenge state and finishes the
 * host activity with RESULT_OK, while MSGCODE41/42 errors drop the invitation from the list and
 * refresh the count header.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemChallengeListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.grouptogroup.ChallengeGroupToGroupStartCreateName;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment page in the team start pager; the host must assign data before the view is created, and
 * may assign mJoinListener and mBaseActivity.
 */
public class Team_Start_Pager_C_View extends BaseFragment {

    private View _view;
    private ExpandableListView lvInvitation;
    private TextView tvInvitationNo;
    /**
     * Same list object handed to the adapter, so a remove here followed by notifyDataSetChanged is
     * what keeps the rows in step with the header count.
     */
    private ArrayList<InvitationVO> invitationList;
    private ChallengeTeamPlayerStartAdapter mInvitationAdapter;
    /**
     * Challenge info supplying the invitation list, the challenge type and the city; onCreateView
     * dereferences it without a null check, so it must be set first.
     */
    public ChallengeInfoVO data;
    /**
     * Activity used only by requestBravimexLogin for preferences, popups and the loading dialog,
     * instead of the inherited mActivity.
     */
    public BaseActivity mBaseActivity;
    /**
     * Page index taken from the second constructor; stays 0 when the no-arg constructor is used.
     */
    private int mPosition = 0;

    /**
     * onCreateView appends data here each time the view is built.
     */
    private ArrayList<ChallengeInfoVO> memberList = new ArrayList<ChallengeInfoVO>();
    /**
     * Header line stating how many invitations are received; rewritten with the new size after
     * each removal.
     */
    private TextView tv_info;

    /**
     * Public no-arg constructor, which Android uses when it re-creates a fragment from saved
     * state.
     */
    public Team_Start_Pager_C_View() {
        super();
    }

    /**
     * The lint check for fragments with non-default constructors is suppressed; a fragment
     * re-created by the system goes through the no-arg constructor, so mPosition is then 0.
     */
    @SuppressLint("ValidFragment")
    public Team_Start_Pager_C_View(int position) {
        super();
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_team_player_pager_c, container, false);

        // data 가져오기
        memberList.add(data);
        invitationList = data.getInvitationList();
        // A challenge type of exactly "CITY" selects the city tracking labels in
        // onClickAccept/onClickReject and the city access-code path in acceptInvitation; any other
        // value, including null, gives false.
        mIsCityChallenge = "CITY".equals(data.getChallengeType());

        tv_info = (TextView)_view.findViewById(R.id.tv_info);
        lvInvitation = (ExpandableListView) _view.findViewById(R.id.lvInvitation);
        tvInvitationNo = (TextView) _view.findViewById(R.id.tvInvitationNo);

        mInvitationAdapter = new ChallengeTeamPlayerStartAdapter(mActivity, invitationList);

        lvInvitation.setAdapter(mInvitationAdapter);
        // When the adapter reports no groups, the list is hidden and tvInvitationNo is shown in
        // its place.
        lvInvitation.setEmptyView(tvInvitationNo);
        // The adapter reports the tapped row's position, and it goes straight to the accept/reject
        // handlers, which store it as selectPosition.
        mInvitationAdapter.mSelectListItemChallengeListener = new SelectListItemChallengeListener() {
            @Override
            public void onSelectReject(int position) {
                onClickReject(position);
            }

            @Override
            public void onSelectAccept(int position) {
                onClickAccept(position);
            }
        };

        // An empty list uses a separate string resource formatted with 0; otherwise the
        // received-invitation string is formatted with the list size, so 3 invitations produce a
        // header built from 3.
        if (invitationList.size() == 0) {
            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_start_received_invitation), 0));
        } else {
            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), data.getInvitationList().size()));

        }

        return _view;
    }

    /**
     * Reuses the activity's own intent, retargeted to the team-name screen, so its extras travel
     * along; the result comes back with request code 1000.
     */
    public void onClickCreateTeam(View view){
        Intent intent = mActivity.getIntent();
        intent.setClass(mActivity, ChallengeGroupToGroupStartCreateName.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Records a tracking event with city or regular labels, remembers the row, then asks for
     * agreement; no network request is sent from here.
     */
    public void onClickAccept(int position) {
        if (mIsCityChallenge) {
            AppTracking.engage(mActivity, "接受城市挑战赛", "点击事件", "城市挑战赛", "点击", "参加", "接受城市挑战赛");
        } else {
            AppTracking.engage(mActivity, "接受挑战赛", "点击事件", "创建团队", "点击", "参加", "接受挑战赛");
        }
        selectPosition = position;
        popupGoToAgreement();
    }

    /**
     * The confirm button only forwards to mJoinListener.onClickJoin; with no listener set,
     * confirming does nothing further.
     */
    private void popupGoToAgreement() {
        openAlertPopup(getString(R.string.bodykey_challenge_39),
                getString(R.string.bodykey_challenge_48),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mJoinListener != null) {
                            mJoinListener.onClickJoin();
                        }
                    }
                }, null, getString(R.string.bodykey_challenge_49), "", false);
    }


    /**
     * Set once in onCreateView from the challenge type; read by the tracking branches and by
     * acceptInvitation.
     */
    private boolean mIsCityChallenge = false;

    /**
     * The code typed into the dialog is passed unchanged as the AccessCode of the city accept
     * request.
     */
    private void popupAccessCityCode() {
        PopupEnterCityAccessCodeDialog dialog = new PopupEnterCityAccessCodeDialog(mActivity);
        dialog.setDialogResult((result) -> {
            requestAcceptInvitation_City(result);
        });
        dialog.show();
    }

    /**
     * Used when no master code is stored; the entered code goes to the access-code accept request.
     */
    private void popupAccessCode() {
        PopupEnterAccessCodeDialog dialog = new PopupEnterAccessCodeDialog(mActivity);
        dialog.setDialogResult((result) -> {
            requestAcceptInvitation_WithAccessCode(result);
        });
        dialog.show();
    }

    /**
     * Records the tracking event and notifies the listener before the reject request starts.
     * selectPosition must be assigned before requestRejectInvitation, which reads it to pick the
     * invitation.
     */
    public void onClickReject(int position) {
        if (mIsCityChallenge) {
            AppTracking.engage(mActivity, "拒绝城市挑战赛", "点击事件", "城市挑战赛", "点击", "拒绝", "拒绝城市挑战赛");
        } else {
            AppTracking.engage(mActivity, "拒绝挑战赛", "点击事件", "创建团队", "点击", "拒绝", "拒绝挑战赛");
        }
        if (mJoinListener != null) {
            mJoinListener.onClickReject();
        }
        selectPosition = position;
        requestRejectInvitation();

    }

    /**
     * Index into invitationList of the invitation being accepted or rejected. Every request body
     * and every removal uses it, and nothing adjusts it after a removal.
     */
    private int selectPosition;

    /**
     * City challenges always ask for a city access code. Other challenges ask for an access code
     * only when NemoPreferManager has no master code (null or empty), and otherwise send the plain
     * accept; e.g. a non-city challenge with a stored master code goes straight to
     * requestAcceptInvitation.
     */
    public void acceptInvitation() {
        if (mIsCityChallenge) {
            popupAccessCityCode();
        } else if (TextUtils.isEmpty(NemoPreferManager.getMasterCode(mContext))) {
            popupAccessCode();
        } else {
            requestAcceptInvitation();
        }
    }


    /**
     * Sends the plain accept with only the InvitationID. The Handler is created on the calling
     * thread, so the reply is handled there, and the loading dialog is closed before the result is
     * inspected.
     */
    @SuppressLint("HandlerLeak")
    public void requestAcceptInvitation() {

        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonBody = new JSONObject();
        try {

            // If selectPosition is out of range, the exception is caught and logged here, and the
            // request is still sent without an InvitationID.
            jsonBody.putOpt("InvitationID", invitationList.get(selectPosition).getInvitationID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.AcceptInvitation(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                // A failed transport result shows the generic network error toast; a transport
                // success still has its body checked by AcceptInvitationSuccess.
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    AcceptInvitationSuccess(response);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonBody);
    }

    /**
     * Accept request for a non-city challenge when no master code is stored; the body adds the
     * challenge's city group and the entered access code.
     */
    @SuppressLint("HandlerLeak")
    public void requestAcceptInvitation_WithAccessCode(String accessCode) {

        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.putOpt("InvitationID", invitationList.get(selectPosition).getInvitationID());
            jsonBody.putOpt("CityGroup", data.getCity());
            jsonBody.putOpt("AccessCode", accessCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.AcceptInvitation_WithAccessCode(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    requestSuccess(response);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            // Parses the envelope and then the Data string as a second JSON object whose Result is
            // SUCCESS, USED, EXPIRE or something else. A missing key throws JSONException, which
            // is only logged, so no popup appears.
            private void requestSuccess(InbodyResponseCode response) {
                StringBuilder sb = (StringBuilder) response.getData();

                try {
                    JSONObject contents = new JSONObject(sb.toString());
                    String isSuccess = contents.getString("IsSuccess");
                    String data = contents.getString("Data");
                    String message = contents.getString("ErrorMsg");
                    if ("true".equals(isSuccess)) {
                        JSONObject json = new JSONObject(data);
                        String result = json.getString("Result");
                        if ("SUCCESS".equals(result)) {
                            // Flags the shared challenge state as changed, then ends the host
                            // activity with RESULT_OK so the caller sees the join succeeded.
                            BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        } else if ("USED".equals(result)) {
                            // The UseDate value replaces the #DATETIMES# placeholder in the
                            // already-used message.
                            String useDate = json.getString("UseDate");
                            openAlertPopup(mActivity.getString(R.string.bodykey_city_challenge_12),
                                    mActivity.getString(R.string.team_challenge_9)
                                            .replace("#DATETIMES#", useDate),
                                    null, null, "", "", false);
                        } else if ("EXPIRE".equals(result)) {
                            openAlertPopup(mActivity.getString(R.string.team_challenge_7),
                                    mActivity.getString(R.string.team_challenge_8),
                                    null, null, "", "", false);
                        } else {
                            openAlertPopup(mActivity.getString(R.string.team_challenge_7),
                                    mActivity.getString(R.string.team_challenge_11),
                                    null, null, "", "", false);
                        }
                    } else {
                        // For MSGCODE41 and MSGCODE42 the invitation is removed only when the user
                        // confirms the popup. For example, with 2 invitations and selectPosition
                        // 0, confirming leaves 1 and the header is reformatted with 1.
                        if ("MSGCODE41".equals(message)) {
                            openAlertPopup("",
                                    getString(R.string.error_code_msgcode41),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (mJoinListener != null) {
                                                mJoinListener.onClickJoinError();
                                            }
                                            invitationList.remove(selectPosition);
                                            mInvitationAdapter.notifyDataSetChanged();
                                            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationList.size()));

                                        }
                                    }, null, getString(R.string.alert_confirm), "", false);
                        } else if ("MSGCODE42".equals(message)) {
                            openAlertPopup("",
                                    getString(R.string.error_code_msgcode42),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (mJoinListener != null) {
                                                mJoinListener.onClickJoinError();
                                            }
                                            invitationList.remove(selectPosition);
                                            mInvitationAdapter.notifyDataSetChanged();
                                            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationList.size()));
                                        }
                                    }, null, getString(R.string.alert_confirm), "", false);
                        } else {
                            // Any other ErrorMsg is handed to the shared error-code popup.
                            CommonErrorCode.errorPopup(mActivity, message);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, jsonBody);
    }

    /**
     * City variant, with the same body as the access-code request but a different endpoint. Its
     * result handling has no EXPIRE branch: anything but SUCCESS or USED shows the
     * city_challenge_11/10 popup.
     */
    @SuppressLint("HandlerLeak")
    public void requestAcceptInvitation_City(String accessCode) {

        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.putOpt("InvitationID", invitationList.get(selectPosition).getInvitationID());
            jsonBody.putOpt("CityGroup", data.getCity());
            jsonBody.putOpt("AccessCode", accessCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.AcceptInvitation_City(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    requestSuccess(response);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode response) {
                StringBuilder sb = (StringBuilder) response.getData();

                try {
                    JSONObject contents = new JSONObject(sb.toString());
                    String isSuccess = contents.getString("IsSuccess");
                    String data = contents.getString("Data");
                    String message = contents.getString("ErrorMsg");
                    if ("true".equals(isSuccess)) {
                        JSONObject json = new JSONObject(data);
                        String result = json.getString("Result");
                        if ("SUCCESS".equals(result)) {
                            BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        } else if ("USED".equals(result)) {
                            // The USED case uses the city message text, again filling #DATETIMES#
                            // with UseDate.
                            String useDate = json.getString("UseDate");
                            openAlertPopup(mActivity.getString(R.string.bodykey_city_challenge_12),
                                    mActivity.getString(R.string.bodykey_city_challenge_13)
                                            .replace("#DATETIMES#", useDate),
                                    null, null, "", "", false);
                        } else {
                            openAlertPopup(mActivity.getString(R.string.bodykey_city_challenge_11),
                                    mActivity.getString(R.string.bodykey_city_challenge_10),
                                    null, null, "", "", false);
                        }
                    } else {
                        // Same MSGCODE41/42 handling as the access-code path: confirm notifies
                        // onClickJoinError, removes the selected invitation and refreshes the
                        // adapter and header.
                        if ("MSGCODE41".equals(message)) {
                            openAlertPopup("",
                                    getString(R.string.error_code_msgcode41),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (mJoinListener != null) {
                                                mJoinListener.onClickJoinError();
                                            }
                                            invitationList.remove(selectPosition);
                                            mInvitationAdapter.notifyDataSetChanged();
                                            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationList.size()));

                                        }
                                    }, null, getString(R.string.alert_confirm), "", false);
                        } else if ("MSGCODE42".equals(message)) {
                            openAlertPopup("",
                                    getString(R.string.error_code_msgcode42),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (mJoinListener != null) {
                                                mJoinListener.onClickJoinError();
                                            }
                                            invitationList.remove(selectPosition);
                                            mInvitationAdapter.notifyDataSetChanged();
                                            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationList.size()));
                                        }
                                    }, null, getString(R.string.alert_confirm), "", false);
                        } else {
                            CommonErrorCode.errorPopup(mActivity, message);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, jsonBody);
    }

    /**
     * Handles the plain accept reply. Only IsSuccess decides success and Data is not inspected. Of
     * the error codes, only MSGCODE41 gets the remove-on-confirm popup; MSGCODE42 and all others
     * go to the shared error popup.
     */
    private void AcceptInvitationSuccess(InbodyResponseCode response) {

        StringBuilder sb = (StringBuilder) response.getData();

        try {
            JSONObject contents = new JSONObject(sb.toString());
            String isSuccess = contents.getString("IsSuccess");
            String data = contents.getString("Data");
            String message = contents.getString("ErrorMsg");
            if ("true".equals(isSuccess)) {

                // challengeState 값 셋팅
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();

            } else {
                if ("MSGCODE41".equals(message)) {
                    openAlertPopup("",
                            getString(R.string.error_code_msgcode41),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mJoinListener != null) {
                                        mJoinListener.onClickJoinError();
                                    }
                                    invitationList.remove(selectPosition);
                                    mInvitationAdapter.notifyDataSetChanged();
                                    tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationList.size()));
                                }
                            }, null, getString(R.string.alert_confirm), "", false);
                } else {
                    CommonErrorCode.errorPopup(mActivity, message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reject for the invitation at selectPosition. The row stays in the list until
     * RejectInvitationSuccess sees a successful envelope.
     */
    @SuppressLint("HandlerLeak")
    private void requestRejectInvitation() {

        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.putOpt("InvitationID", invitationList.get(selectPosition).getInvitationID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.RejectInvitation(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // A transport failure leaves the list unchanged and shows the network error toast.
                if (response.isSuccess()) {
                    RejectInvitationSuccess(response);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonBody);
    }

    /**
     * Parses the reject reply. Only when IsSuccess is "true" does the invitation leave the list
     * and the header shrink; a server error shows the error popup and keeps the row.
     */
    private void RejectInvitationSuccess(InbodyResponseCode response) {

        StringBuilder sb = (StringBuilder) response.getData();

        try {
            JSONObject contents = new JSONObject(sb.toString());
            String isSuccess = contents.getString("IsSuccess");
            String data = contents.getString("Data");
            String message = contents.getString("ErrorMsg");
            if ("true".equals(isSuccess)) {
                // Removes by index, so selectPosition must still point at the rejected row; e.g.
                // rejecting row 1 of 3 leaves 2 rows and a header formatted with 2.
                invitationList.remove(selectPosition);
                mInvitationAdapter.notifyDataSetChanged();
                tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationList.size()));

            } else {
                CommonErrorCode.errorPopup(mActivity, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reload hook from BaseFragment; this page does nothing on reload, so the list only changes
     * through its own removals.
     */
    @Override
    public void reload() {

    }

    /**
     * Same navigation as onClickCreateTeam; reached only after requestBravimexLogin confirms an
     * active master code and a non-empty AdaNo.
     */
    private void requestCreateTeam() {

        Intent intent = mActivity.getIntent();
        intent.setClass(mActivity, ChallengeGroupToGroupStartCreateName.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Login request whose body carries an empty UID. The reply's MasterCode, State, AdaNo and
     * Motivation fields decide whether to open team creation or show a blocking popup.
     */
    @SuppressLint("HandlerLeak")
    private void requestBravimexLogin() {

        JSONObject jsonBody = new JSONObject();
        try {
            String email = NemoPreferManager.getMyEmail(mBaseActivity);
            String password = NemoPreferManager.getMyPass(mBaseActivity);

            // Only UID is put into the request body.
            boolean isDemoM = "cn".equals(NemoPreferManager.getLanguage(mBaseActivity));
            jsonBody.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonFc.loadingDialogOpen(mBaseActivity);
        ClsMainUrl.bravimexLogin(getContext(), new Handler() {
            public void handleMessage(android.os.Message msg) {
                CommonFc.loadingDialogClose();

                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder sb = (StringBuilder) response.getData();
                    CommonFc.log(sb.toString());
                    try {
                        JSONObject data = new JSONObject(sb.toString());
                        String message;


                        ChallengeInfoVO vo = new ChallengeInfoVO();
                        // getJsonValue falls back to "" for each field, so a missing field takes
                        // the same branch as an empty one below.
                        String AdaNo = CommonFc.getJsonValue(data, "AdaNo", "");                    // ADA번호
                        String MasterCode = CommonFc.getJsonValue(data, "MasterCode", "");          // 마스터코드
                        String State = CommonFc.getJsonValue(data, "State", "");                    // 마스터코드 active  상태
                        String Motivation = CommonFc.getJsonValue(data, "Motivation", "");          // 동기부여

                        CommonFc.log("AdaNo:" + AdaNo);
                        CommonFc.log("MasterCode:" + MasterCode);
                        CommonFc.log("State:" + State);
                        CommonFc.log("Motivation:" + Motivation);

                        // Stores Motivation only when it is non-empty, so an empty reply does not
                        // overwrite a value already saved.
                        if (!Motivation.equals("")) {
                            BodykeySeaPreferManager.setAssessmentMotivation(mBaseActivity, Motivation);
                        }

                        // An empty MasterCode or any State other than exactly "Active" shows the
                        // master-code popup. Otherwise an empty AdaNo shows the
                        // challenge_popup_abo_group popup, and only a non-empty AdaNo opens team
                        // creation; e.g. MasterCode set and State "Inactive" stops at the
                        // master-code popup.
                        if (MasterCode.equals("") || !State.equals("Active")) {
                            CustomPopupDialog dig = new CustomPopupDialog(mBaseActivity);
                            message = getString(R.string.challenge_popup_mastercode);
                            dig.setMessage(message);
                            dig.show();
                        } else {
                            if (!AdaNo.equals("")) {
                                requestCreateTeam();
                            } else {
                                CustomPopupDialog dig = new CustomPopupDialog(mBaseActivity);
                                message = getString(R.string.challenge_popup_abo_group);
                                dig.setMessage(message);
                                dig.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A transport failure writes the error to the on-screen log and shows the same
                    // master-code popup as an inactive code.
                    OnScreenLog.log(mBaseActivity, response.getErrorMsg());
                    CustomPopupDialog dig = new CustomPopupDialog(mBaseActivity);
                    String message = mBaseActivity.getString(R.string.challenge_popup_mastercode);
                    dig.setMessage(message);
                    dig.show();
                }
            }
        }, jsonBody);
    }

    /**
     * Optional callback target set by the host; every call site checks it for null, so leaving it
     * unset only skips the notifications.
     */
    public JoinListener mJoinListener;

    /**
     * onClickJoin fires when the agreement popup is confirmed, onClickReject just before a reject
     * request is sent, and onClickJoinError when the user confirms an MSGCODE41/42 popup, just
     * before the invitation is removed.
     */
    public interface JoinListener {
        void onClickJoin();

        void onClickReject();

        void onClickJoinError();
    }

}
