/*
 * Builds a pager page that shows the invitations in data as an expandable list, with a
 * received-invitation count, an empty-state view and an OK button that opens the team-creation
 * screen. onCreateView reads the invitation list from data and hands it to
 * ChallengeCommunityStartAdapter. The button goes through requestCreateTeam, which retargets the
 * host activity's Intent and starts the create screen for a result. requestBravimexLogin posts a
 * login request, then calls requestCreateTeam or shows a popup depending on the MasterCode, State
 * and AdaNo fields of the JSON reply.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pager page that lists received invitations. mBaseActivity and data are public fields set before
 * onCreateView (on a page the system recreated too); without data it builds nothing.
 */
@SuppressLint("ValidFragment")
public class Community_Start_Pager_A_View extends BaseFragment {
    public BaseActivity mBaseActivity;
    public ChallengeInfoVO data;

    private View _view;
    private ExpandableListView lvInvitation;
    private ChallengeCommunityStartAdapter mInvitationAdapter;
    private TextView tvInvitationCount;
    private TextView tvInvitationNo;
    private ArrayList<InvitationVO> invitationVo;
    private Button btnOk;

    private int mPosition = 0;
    public Community_Start_Pager_A_View() {
        super();
    }

    /**
     * When the system recreates this fragment it uses the no-arg constructor, so the position kept
     * here falls back to 0; the class-level ValidFragment suppression lets this extra constructor
     * exist.
     */
    public Community_Start_Pager_A_View(int position) {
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
        _view = inflater.inflate(R.layout.challenge_community_start_pager_a, container, false);
        // With no data the button gets no listener and the count text keeps its layout value.
        if (data == null) {
            return _view;
        }

        tvInvitationCount = (TextView) _view.findViewById(R.id.tvInvitationCount);
        lvInvitation = (ExpandableListView) _view.findViewById(R.id.lvInvitation);
        tvInvitationNo = (TextView) _view.findViewById(R.id.tvInvitationNo);

        // The adapter holds this same list object, while the count text below reads the list size
        // once, when the view is built.
        invitationVo = data.getInvitationList();
        mInvitationAdapter = new ChallengeCommunityStartAdapter(mBaseActivity,
                invitationVo);
        lvInvitation.setAdapter(mInvitationAdapter);
        // The empty view replaces the list whenever the adapter has no groups, so an empty
        // invitation list shows tvInvitationNo.
        lvInvitation.setEmptyView(tvInvitationNo);

        btnOk = (Button)_view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCreateTeam();
            }
        });

        // The list size fills the format argument of the received-invitation string; with three
        // invitations the argument is 3.
        tvInvitationCount.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation),data.getInvitationList().size()));
        return _view;
    }

    /**
     * getIntent returns the host's own Intent object, so its extras travel to the create screen,
     * and setClass changes that object in place; no result comes back here.
     */
    public void onClickCreate(View v) {
        Intent intent = mBaseActivity.getIntent();
        intent.setClass(mBaseActivity, ChallengeCommunityStartCreate.class);
        startActivity(intent);
    }

    /**
     * Same Intent reuse as onClickCreate. The host is marked RESULT_OK before the create screen
     * opens. Its result returns to mActivity.
     */
    private void requestCreateTeam(){
        // Because setClass changes the host's Intent itself, mBaseActivity.getIntent() still
        // targets the create screen afterwards.
        Intent intent = mBaseActivity.getIntent();
        intent.setClass(mBaseActivity, ChallengeCommunityStartCreate.class);
        mBaseActivity.setResult(Activity.RESULT_OK);
        mActivity.startActivityForResult(intent, ChallengeCommunityStartCreate.REQUEST_CODE);
    }

    @SuppressLint("HandlerLeak")
    private void requestBravimexLogin(){
        JSONObject requestData = new JSONObject();
        try {
            NemoPreferManager.getMyEmail(mBaseActivity);
            NemoPreferManager.getMyPass(mBaseActivity);
            "cn".equals(NemoPreferManager.getLanguage(mBaseActivity));
            // The body sent to bravimexLogin holds just this UID key with an empty value.
            requestData.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog opened here is closed first thing in handleMessage, on success and on
        // failure.
        CommonFc.loadingDialogOpen(mBaseActivity);
        // A Handler made without a Looper binds to the calling thread's looper, so the reply is
        // handled on the thread that made this call.
        ClsMainUrl.bravimexLogin(getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if(response.isSuccess()){
                    StringBuilder data = (StringBuilder) response.getData();
                    CommonFc.log(data.toString());

                    try {
                        JSONObject json = new JSONObject(data.toString());
                        new ChallengeInfoVO();
                        String AdaNo = CommonFc.getJsonValue(json, "AdaNo", "");
                        String MasterCode = CommonFc.getJsonValue(json, "MasterCode", "");
                        String State = CommonFc.getJsonValue(json, "State", "");
                        String motivation = CommonFc.getJsonValue(json, "Motivation", "");
                        CommonFc.log("AdaNo:"+AdaNo);
                        CommonFc.log("MasterCode:"+MasterCode);
                        CommonFc.log("State:"+State);
                        CommonFc.log("Motivation:"+motivation);

                        if(!motivation.equals("")){
                            BodykeySeaPreferManager.setAssessmentMotivation(mBaseActivity, motivation);
                        }
                        // Team creation needs a non-empty MasterCode, State exactly "Active"
                        // (case-sensitive) and a non-empty AdaNo; for example a set MasterCode
                        // with State "active" falls to the mastercode popup.
                        if(!MasterCode.equals("") && State.equals("Active")){

                            if(!AdaNo.equals("")){
                                requestCreateTeam();
                            }else{
                                // An active master code without an AdaNo shows the community popup
                                // and creates no team.
                                CustomPopupDialog dialog = new CustomPopupDialog(mBaseActivity);
                                dialog.setMessage(getString(R.string.challenge_popup_abo_community));
                                dialog.show();
                            }
                        }else{
                            CustomPopupDialog dialog = new CustomPopupDialog(mBaseActivity);
                            dialog.setMessage(getString(R.string.challenge_popup_mastercode));
                            dialog.show();
                        }
                    } catch (Exception e) {
                        // Parse or cast failures are only printed; the loading dialog is already
                        // closed and the page stays as it was.
                        e.printStackTrace();
                    }

                }else{
                    // A failed request logs its error on screen, then shows the same mastercode
                    // popup as an inactive account.
                    OnScreenLog.log(mBaseActivity, response.getErrorMsg());

                    CustomPopupDialog dialog = new CustomPopupDialog(mBaseActivity);
                    dialog.setMessage(mBaseActivity.getString(R.string.challenge_popup_mastercode));
                    dialog.show();
                }
            }
        }, requestData);
    }

    /**
     * Overrides BaseFragment's reload with no action, so the list stays as onCreateView built it.
     */
    @Override
    public void reload() {

    }
}
