/*
 * Fragment page that lists the group invitations the user has received, lets them accept or reject
 * each one, and offers a button to create their own team instead. mChallengeInfoVO supplies the
 * invitations and must be set before the view is created, or the bare layout is shown. Accept and
 * reject record the tapped row in selectPosition, post that invitation's ID to the server, and
 * parse the IsSuccess/Data/ErrorMsg JSON that comes back in the handler callback. A successful
 * accept flags the app-wide challenge state for a GROUP restart and finishes the activity. A
 * failed accept shows the error and refetches the challenge info, which rebuilds the list through
 * initialize; a successful reject removes the row and updates the header count.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemChallengeListener;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.challenge_create.ChallengeCreate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GroupToGroup_Start_Pager_A_View extends BaseFragment {

    /**
     * Never assigned in this class, yet the create-team dialog and the login flow build their
     * dialogs and read preferences from it, so it must be set before those run.
     */
    public BaseActivity mBaseActivity;
    /**
     * Source of the invitation list and the data passed to team creation; it is replaced whenever
     * requestGetChallengeInfo succeeds.
     */
    public ChallengeInfoVO mChallengeInfoVO;
    /**
     * A new adapter is created on every initialize call; reject success notifies whichever adapter
     * is current.
     */
    private ChallengeGroupToGroupStartAdapter mInvitationAdapter;
    private View _view;
    private int mPosition = 0;
    private Button btnCreateYourTeam;
    private TextView tv_info;
    /**
     * Gains one entry per initialize call, so after a refetch it holds both the earlier and the
     * refetched challenge objects.
     */
    private ArrayList<ChallengeInfoVO> memberList = new ArrayList<ChallengeInfoVO>();

    private ExpandableListView lvInvitation;
    private TextView tvInvitationNo;
    /**
     * Indexed by selectPosition when a request body is built and when a rejection succeeds.
     */
    private ArrayList<InvitationVO> invitationList;
    /**
     * Row index of the last accept or reject tap. It is read again when the reject response
     * arrives, so it must still point at the same row then.
     */
    private int selectPosition;

    public GroupToGroup_Start_Pager_A_View() {
    }

    /**
     * A fragment recreated by the system goes through the no-argument constructor, so mPosition
     * falls back to 0 in that case.
     */
    @SuppressLint("ValidFragment")
    public GroupToGroup_Start_Pager_A_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_group_to_group_start_pager_a, container, false);
        // Without challenge data the views are not looked up and no listeners are attached, so the
        // page stays empty and inert.
        if (mChallengeInfoVO == null) {
            return _view;
        }
        // initLayout must run first because initialize writes into tv_info, lvInvitation and
        // btnCreateYourTeam, which it looks up.
        initLayout();
        initialize();
        return _view;
    }


    /**
     * Builds the list and the header from mChallengeInfoVO. Runs at view creation and again after
     * a refetch. mChallengeInfoVO and its invitation list are non-null (onCreateView skips this
     * without mChallengeInfoVO). Each call adds another entry to memberList and replaces the
     * adapter.
     */
    private void initialize() {
        memberList.add(mChallengeInfoVO);
        invitationList = mChallengeInfoVO.getInvitationList();

        mInvitationAdapter = new ChallengeGroupToGroupStartAdapter(mActivity, invitationList);
        // Each row's accept or reject control reports its row index here, which is routed to
        // onClickAccept or onClickReject.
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
        lvInvitation.setAdapter(mInvitationAdapter);
        // When the adapter has no rows the list shows tvInvitationNo in its place.
        lvInvitation.setEmptyView(tvInvitationNo);

        // An empty list uses a separate string formatted with 0. Otherwise, with 3 invitations for
        // example, 3 is formatted into the received-invitation string.
        if (invitationList.size() == 0) {
            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_start_received_invitation), 0));
        } else {
            tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), mChallengeInfoVO.getInvitationList().size()));
        }
        // Always called with true here, so every successful build leaves the create-team button
        // visible.
        canMakeTeam(true);
    }


    /**
     * Layout Init
     */
    private void initLayout() {
        tv_info = _view.findViewById(R.id.tv_info);
        lvInvitation = _view.findViewById(R.id.lvInvitation);
        tvInvitationNo = _view.findViewById(R.id.tvInvitationNo);

        btnCreateYourTeam = _view.findViewById(R.id.btnCreateYourTeam);
        // Tapping the button only opens a confirmation dialog; goCreateTeam runs from the dialog's
        // position callback whatever position it reports, and the string callback does nothing.
        btnCreateYourTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomTwobuttonPopupDialog dlg = new CustomTwobuttonPopupDialog(mBaseActivity);
                dlg.mSelectListItemListener = new SelectListItemListener() {
                    @Override
                    public void onSelectItem(int position) {
                        goCreateTeam();
                    }

                    @Override
                    public void onSelectItem(String s) {
                    }
                };
                dlg.show();
                dlg.setMessage(mBaseActivity.getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_join_confirm));
            }
        });
    }

    // 그룹만들기 활성화, 비활성화
    private void canMakeTeam(boolean on) {
        if (on) {
            btnCreateYourTeam.setVisibility(View.VISIBLE);
        } else {
            btnCreateYourTeam.setVisibility(View.GONE);
        }
    }


    /**
     * selectPosition must be set before the request because requestAcceptInvitation reads the row
     * through it.
     */
    public void onClickAccept(int position) {
        selectPosition = position;
        requestAcceptInvitation();
    }

    public void onClickReject(int position) {
        selectPosition = position;
        requestRejectInvitation();
    }

    @Override
    public void reload() {
    }

    @SuppressLint("HandlerLeak")
    private void requestAcceptInvitation() {
        // Every branch of the response handler closes this loading dialog first.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject jsonObj = new JSONObject();
        try {
            // If the index is out of range or putOpt fails, the exception is printed and the
            // request is still sent with an empty body.
            jsonObj.putOpt("InvitationID", invitationList.get(selectPosition).getInvitationID());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The no-argument Handler binds to the calling thread's looper, so handleMessage runs on
        // the UI thread and may touch views. msg.obj is expected to be an InbodyResponseCode.
        ClsMainUrl.AcceptInvitation(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
                // This is transport success only; whether the server accepted the invitation is
                // decided from the JSON body in AcceptInvitationSuccess.
                if (inbodyResponseCode.isSuccess()) {
                    AcceptInvitationSuccess(inbodyResponseCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, jsonObj);

    }


    /**
     * Any missing key makes getString throw; the exception is printed and the user sees nothing.
     * IsSuccess must be exactly the lowercase string "true" to count as success.
     */
    private void AcceptInvitationSuccess(InbodyResponseCode inbodyResponseCode) {
        StringBuilder sb = (StringBuilder) inbodyResponseCode.getData();
        try {
            JSONObject jsonObj = new JSONObject(sb.toString());

            String IsSuccess = jsonObj.getString("IsSuccess");
            // The value is discarded, but the call still requires the Data key to be present.
            jsonObj.getString("Data");
            String ErrorMsg = jsonObj.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {

                // These three flags live on the app-wide MainData and outlive this fragment, which
                // is why they are set before the activity is finished.
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                BodykeyChallengeApp.MainData.getChallengeState().setRestart(true);
                BodykeyChallengeApp.MainData.getChallengeState().setRestartState("GROUP");
                mActivity.finish();

            } else {
                // MSGCODE41 is shown with a local message, and any other code is shown as the
                // server sent it.
                if ("MSGCODE41".equals(ErrorMsg)) {
                    CommonErrorCode.errorPopup(mActivity, getString(R.string.error_code_msgcode41));
                } else {
                    CommonErrorCode.errorPopup(mActivity, ErrorMsg);
                }
                // After a failed accept the invitation list is reloaded from the server so the
                // screen matches its current state.
                requestGetChallengeInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo() {
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("ChallengeType", "GROUP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.GetChallengeInfo(mActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
                if (inbodyResponseCode.isSuccess()) {
                    requestGetChallengeInfoSuccess(inbodyResponseCode, "GROUP");
                } else {
                    // Unlike accept and reject, a transport failure here shows the response's own
                    // error text rather than the generic network string.
                    Toast.makeText(mActivity, inbodyResponseCode.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }

            private void requestGetChallengeInfoSuccess(InbodyResponseCode inbodyResponseCode, String type) {
                StringBuilder sb = (StringBuilder) inbodyResponseCode.getData();
                try {
                    JSONObject jsonObj = new JSONObject(sb.toString());

                    String isSuccess = jsonObj.getString("IsSuccess");
                    String data = jsonObj.getString("Data");
                    String errorMSg = jsonObj.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {
                        Gson gson = new Gson();
                        // Data arrives as a JSON string and Gson maps it onto a fresh
                        // ChallengeInfoVO; a parse failure is caught below and leaves the old
                        // object in place.
                        mChallengeInfoVO = gson.fromJson(data, ChallengeInfoVO.class);
                        initialize();
                    } else {
                        CommonErrorCode.errorPopup(mActivity, errorMSg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, jsonObj);
    }


    @SuppressLint("HandlerLeak")
    private void requestRejectInvitation() {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("InvitationID", invitationList.get(selectPosition).getInvitationID());

        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.RejectInvitation(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
                if (inbodyResponseCode.isSuccess()) {
                    RejectInvitationSuccess(inbodyResponseCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, jsonObj);

    }

    /**
     * On success, the row at selectPosition is removed and the list redrawn. With rows A, B, C and
     * selectPosition 1, row B goes and 2 rows remain; when the last row goes, the zero-count
     * string is shown. The non-zero header count is read from
     * mChallengeInfoVO.getInvitationList().
     */
    private void RejectInvitationSuccess(InbodyResponseCode inbodyResponseCode) {
        StringBuilder sb = (StringBuilder) inbodyResponseCode.getData();
        try {
            JSONObject jsonObj = new JSONObject(sb.toString());
            String IsSuccess = jsonObj.getString("IsSuccess");
            String ErrorMsg = jsonObj.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {

                invitationList.remove(selectPosition);
                mInvitationAdapter.notifyDataSetChanged();

                if (invitationList.size() == 0) {
                    tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_start_received_invitation), 0));
                } else {
                    tv_info.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), mChallengeInfoVO.getInvitationList().size()));
                }
            } else {
                // On server-side failure the row stays in the list and only the error popup
                // appears.
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The challenge object and the type "GROUP" travel as extras under the keys CHALLENGE_INFO and
     * CHALLENGE_TYPE.
     */
    private void goCreateTeam() {
        Intent in = new Intent(mActivity, ChallengeCreate.class);
        in.putExtra("CHALLENGE_INFO", mChallengeInfoVO);
        in.putExtra("CHALLENGE_TYPE", "GROUP");
        // Started from the activity, so the result reaches the host
        // activity's onActivityResult, not this fragment's.
        mActivity.startActivityForResult(in, ChallengeCreate.REQUEST_CODE);
    }

    /**
     * Posts a login request whose UID is an empty string, then decides from the response whether
     * the user may create a team.
     */
    @SuppressLint("HandlerLeak")
    private void requestBravimexLogin() {
        JSONObject jsonObj = new JSONObject();
        try {
            NemoPreferManager.getMyEmail(mBaseActivity);
            NemoPreferManager.getMyPass(mBaseActivity);
            NemoPreferManager.getLanguage(mBaseActivity);
            jsonObj.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonFc.loadingDialogOpen(mBaseActivity);
        ClsMainUrl.bravimexLogin(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode inbodyResponseCode = (InbodyResponseCode) msg.obj;
                if (inbodyResponseCode.isSuccess()) {
                    StringBuilder sb = (StringBuilder) inbodyResponseCode.getData();

                    CommonFc.log(sb.toString());

                    try {
                        JSONObject jsonObj = new JSONObject(sb.toString());
                        ChallengeInfoVO ModelItem = new ChallengeInfoVO();

                        // Each field defaults to "", so a missing key is treated the same as an
                        // empty value in the checks below.
                        String AdaNoCheck = CommonFc.getJsonValue(jsonObj, "AdaNo", "");
                        String MasterCodeCheck = CommonFc.getJsonValue(jsonObj, "MasterCode", "");
                        String StateCheck = CommonFc.getJsonValue(jsonObj, "State", "");
                        String MotivationCheck = CommonFc.getJsonValue(jsonObj, "Motivation", "");

                        CommonFc.log("AdaNo:" + AdaNoCheck);
                        CommonFc.log("MasterCode:" + MasterCodeCheck);
                        CommonFc.log("State:" + StateCheck);
                        CommonFc.log("Motivation:" + MotivationCheck);

                        // A non-empty Motivation is saved whichever branch follows.
                        if (!MotivationCheck.equals("")) {
                            BodykeySeaPreferManager.setAssessmentMotivation(mBaseActivity,MotivationCheck);
                        }

                        // MasterCode present and State exactly "Active" opens team creation only
                        // when AdaNo is also present; without AdaNo the group popup is shown. Any
                        // other combination shows the master-code popup.
                        if (!MasterCodeCheck.equals("") && StateCheck.equals("Active")) {
                            if (!AdaNoCheck.equals("")) {
                                goCreateTeam();
                            } else {
                                CustomPopupDialog dlg = new CustomPopupDialog(mBaseActivity);
                                dlg.setMessage(getString(R.string.challenge_popup_abo_group));
                                dlg.show();
                            }
                        } else {
                            CustomPopupDialog dlg = new CustomPopupDialog(mBaseActivity);
                            dlg.setMessage(getString(R.string.challenge_popup_mastercode));
                            dlg.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A transport failure is logged on screen and then shows the same master-code
                    // popup as a failed check.
                    OnScreenLog.log(mBaseActivity, inbodyResponseCode.getErrorMsg());
                    CustomPopupDialog dlg = new CustomPopupDialog(mBaseActivity);
                    dlg.setMessage(mBaseActivity.getString(R.string.challenge_popup_mastercode));
                    dlg.show();
                }
            }
        }, jsonObj);
    }


}
