/*
 * Shows a challenge's start page: the number and list of received invitations, plus a button that
 * asks for confirmation and then opens challenge creation for a one-to-one challenge. The host
 * must set data and mBaseActivity before the view is created. A separate path, started by
 * requestBravimexLogin, sends a login request. When the reply has a master code and an active
 * state, it creates a one-to-one team and replaces the current activity with the team start
 * screen, which receives the challenge the server returned.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OneToOne_Start_Pager_A_View extends BaseFragment {
    private TextView tvInvitation;
    private ListView lvInvitation;
    private TextView tvInvitationNo;
    private Button btnOk;
    private View _view;

    private int mPosition;
    public BaseActivity mBaseActivity;
    /**
     * The challenge whose invitations are listed. requestCreateTeam reads its ID, and a successful
     * team creation replaces it.
     */
    public ChallengeInfoVO data;
    private ArrayList<InvitationVO> invitationVo;
    private ChallengeOneToOneStartAdapter mInvitationAdapter;

    public OneToOne_Start_Pager_A_View() {
    }

    public OneToOne_Start_Pager_A_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Records a page-view event each time the view is created, before the data check.
        AppTracking.track(mActivity, "个人挑战准备开始页面", "页面浏览", "挑战赛", "个人挑战赛");
        _view = inflater.inflate(R.layout.challenge_one_to_one_start_pager_a, container, false);
        // With no challenge, the button gets no click listener and the invitation list is never
        // filled.
        if (data == null) {
            return _view;
        }

        tvInvitation = _view.findViewById(R.id.tvInvitation);
        lvInvitation = _view.findViewById(R.id.lvInvitation);
        tvInvitationNo = _view.findViewById(R.id.tvInvitationNo);

        invitationVo = data.getInvitationList();
        // The adapter wraps the challenge's own invitation list; when that list is empty,
        // tvInvitationNo is shown in its place.
        mInvitationAdapter = new ChallengeOneToOneStartAdapter(mBaseActivity, invitationVo);
        lvInvitation.setAdapter(mInvitationAdapter);
        lvInvitation.setEmptyView(tvInvitationNo);

        btnOk = _view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCreate(v);
            }
        });

        // The invitation count fills the string's placeholder; for example, a list of 3
        // invitations puts 3 there.
        String invitation = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), data.getInvitationList().size());
        tvInvitation.setText(invitation);

        return _view;
    }

    /**
     * Only opens a confirmation dialog. Creation starts when the dialog reports a numeric
     * selection; a string selection does nothing.
     */
    public void onClickCreate(View view) {
        CustomTwobuttonPopupDialog customPopupDialog = new CustomTwobuttonPopupDialog(mBaseActivity);
        customPopupDialog.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int postion) {
                // Passes the current challenge and the type "ONE" to the creation screen.
                Intent intent = new Intent(mActivity, ChallengeCreate.class);
                intent.putExtra("CHALLENGE_INFO", data);
                intent.putExtra("CHALLENGE_TYPE", "ONE");
                // Started through the activity, so the result reaches the activity's
                // onActivityResult, not this fragment's.
                mActivity.startActivityForResult(intent, ChallengeCreate.REQUEST_CODE);
            }

            @Override
            public void onSelectItem(String value) {

            }
        };

        customPopupDialog.show();
        customPopupDialog.setMessage(mBaseActivity.getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_join_confirm));
    }

    @SuppressLint("HandlerLeak")
    final void requestBravimexLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            NemoPreferManager.getMyEmail(mBaseActivity);
            NemoPreferManager.getMyPass(mBaseActivity);
            NemoPreferManager.getLanguage(mBaseActivity);

            jsonObject.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog opens after the body is built and is closed first thing in the reply handler,
        // whatever the outcome.
        CommonFc.loadingDialogOpen(mBaseActivity);
        ClsMainUrl.bravimexLogin(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    StringBuilder data = (StringBuilder) responseCode.getData();
                    CommonFc.log(data.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        ChallengeInfoVO vo = new ChallengeInfoVO();
                        // Missing keys default to empty strings, so an absent MasterCode leads to
                        // the popup branch below.
                        String AdaNo = CommonFc.getJsonValue(jsonObject, "AdaNo", "");
                        String MasterCode = CommonFc.getJsonValue(jsonObject, "MasterCode", "");
                        String State = CommonFc.getJsonValue(jsonObject, "State", "");
                        String Motivation = CommonFc.getJsonValue(jsonObject, "Motivation", "");

                        CommonFc.log("AdaNo:" + AdaNo);
                        CommonFc.log("MasterCode:" + MasterCode);
                        CommonFc.log("State:" + State);
                        CommonFc.log("Motivation:" + Motivation);
                        // A non-empty Motivation is saved to preferences before the master check,
                        // so it is kept even when no team is created.
                        if (!Motivation.equals("")) {
                            BodykeySeaPreferManager.setAssessmentMotivation(mBaseActivity, Motivation);
                        }
                        // Example: MasterCode "" or State "Pending" shows the confirm-master
                        // popup, while MasterCode "M1" with State "Active" goes on to create the
                        // team. State must equal "Active" exactly.
                        if (MasterCode.equals("") || !State.equals("Active")) {
                            CustomPopupDialog customPopupDialog = new CustomPopupDialog(mBaseActivity);
                            customPopupDialog.setMessage(getString(R.string.bodykey_sea_confirm_master));
                            customPopupDialog.show();
                        } else {
                            requestCreateTeam();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed login is only written to the on-screen log; no dialog is shown.
                    OnScreenLog.log(mBaseActivity, responseCode.getErrorMsg());
                }
            }
        }, jsonObject);
    }

    /**
     * Creates a one-to-one team for the current challenge. Only a transport success is acted on; a
     * failed call just closes the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    private void requestCreateTeam() {
        CommonFc.loadingDialogOpen(mBaseActivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("ChallengeId", data.getChallengeID());
            jsonObject.putOpt("ChallengeType", "ONE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClsMainUrl.CreateTeam(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    requestCreateTeamSuccess(responseCode);
                }
            }
        }, jsonObject);
    }

    private void requestCreateTeamSuccess(final InbodyResponseCode responseCode) {
        // The reply is JSON whose Data field, read as a string, is parsed by Gson into a
        // ChallengeInfoVO.
        StringBuilder data = (StringBuilder) responseCode.getData();
        try {
            JSONObject jsonObject = new JSONObject(data.toString());
            // IsSuccess is compared as a string. A missing ErrorMsg is read as an empty string.
            boolean isSuccess = "true".equals(jsonObject.getString("IsSuccess"));
            String dataStr = jsonObject.getString("Data");
            String errorMsg = jsonObject.optString("ErrorMsg", "");
            if (isSuccess) {
                // 成功
                this.data = new Gson().fromJson(dataStr, ChallengeInfoVO.class);
                // The server's challenge replaces data and is sent as the DATA extra. Finishing
                // mBaseActivity afterwards closes the start screen, so back navigation skips it.
                Intent intent = new Intent();
                intent.setClass(mBaseActivity, ChallengeOneToOneStartCreate.class);
                intent.putExtra("DATA", this.data);
                startActivity(intent);
                mBaseActivity.finish();
            } else {
                // 失败吧
                CommonErrorCode.errorPopup(mBaseActivity, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a missing IsSuccess or Data, shows the network error
            // toast.
            Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Nothing to refresh; the page's content is set only in onCreateView.
     */
    @Override
    public void reload() {
    }
}
