/*
 * Builds the team tab for a community challenge that has not started: onCreateView fills an
 * expandable team list and the competitor count from data, wires the buttons, and calls init,
 * which picks the creator or member layout by comparing the logged-in UID with the team creator.
 * Each action sends one ClsMainUrl request with a Handler that closes the loading dialog, then a
 * matching success method parses the IsSuccess/Data/ErrorMsg reply and either closes the activity
 * or shows the server error. The invitation icon fetches pending invitations and opens the
 * invitation screen for a result, which onActivityResult merges back. userType and exitMsg are
 * written by init and read by the cancel dialog.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitation;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Team tab of a community challenge that has not started yet. The owner sets data and
 * mBaseActivity before onCreateView runs, because init and the click handlers read data without a
 * null check (the owner sets them on a page the system recreated too); without data onCreateView
 * builds nothing.
 */
@SuppressLint("ValidFragment")
public class Community_Start_Team_Pager_A_View extends BaseFragment {

    private View _view;
    /**
     * Request code for the invitation screen; onActivityResult acts only on results carrying this
     * code.
     */
    private final int INVITATION = 1000;

    private ImageView ivInvi;
    public ChallengeInfoVO data; // 챌린지 정보
    /**
     * Used by the invitation flow for its loading dialog, toast, error popup and intent, and by
     * the cancel dialog; the other flows use mActivity.
     */
    public BaseActivity mBaseActivity;
    private TextView tvInvitationNo, tvInvitation;

    private ExpandableListView lvTeam;
    private ChallengeCommunityStartTeamAdapter mTeamAdapter;
    private LinearLayout lyInvitation;
    private Button btnExit, btnOk, btnCancel;
    private TextView tvCompetitor;

    private ImageView btnAddMember;

    /**
     * Starts as "creator"; init only ever changes it to "entry", so a non-creator stays "entry"
     * after later init calls.
     */
    private String userType = "creator";
    /**
     * Stays empty until init runs; the cancel dialog shows it as its message.
     */
    private String exitMsg = "";
    /**
     * Set only by the position constructor; the no-argument constructor leaves it 0.
     */
    private int mPosition;

    /**
     * The public no-argument constructor is what the system uses when it recreates the fragment,
     * so data and mBaseActivity are not restored by it.
     */
    public Community_Start_Team_Pager_A_View() {
    }

    public Community_Start_Team_Pager_A_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.challenge_community_start_team_pager_a, container, false);
        // Without data the bare layout is returned and no view field is looked up, so lvTeam stays
        // null; onActivityResult checks for that.
        if (data == null) {
            return _view;
        }


        lvTeam = _view.findViewById(R.id.lvTeam);
        tvInvitationNo = _view.findViewById(R.id.tvInvitationNo);
        lyInvitation = _view.findViewById(R.id.lyInvitation);
        btnExit = _view.findViewById(R.id.btnExit);
        btnCancel = _view.findViewById(R.id.btnCancel);
        btnOk = _view.findViewById(R.id.btnOk);
        btnAddMember = _view.findViewById(R.id.btnAddMember);
        // The adapter is built around this exact data object, which is why onActivityResult builds
        // a new adapter when data is replaced.
        mTeamAdapter = new ChallengeCommunityStartTeamAdapter(mActivity, data);
        lvTeam.setAdapter(mTeamAdapter);
        tvCompetitor = (TextView) _view.findViewById(R.id.tvCompetitor);
        if (data != null) {
            // Both counts must be present; if either is null, tvCompetitor keeps its layout text.
            if (data.getMemberCount() != null && data.getMaxMemberCount() != null) {
                // The member count and maximum fill the string's two placeholders in order, e.g. 3
                // and 10 give the text for 3 of 10 competitors.
                String str = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_competitor), data.getMemberCount(), data.getMaxMemberCount());
                tvCompetitor.setText(str);
            }
        }

        tvInvitation = _view.findViewById(R.id.tvInvitation);
        ivInvi = _view.findViewById(R.id.ivInvi);
        ivInvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInvitation(v);
            }
        });

        // init runs after lyInvitation, btnExit and tvInvitation are found, since it sets their
        // visibility and text.
        init();

        btnAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddMember(v);
            }
        });

        // The tracking label is the period, an underscore and a ranking name: WT_LOSS maps to
        // Weight, BF_LOSS to BodyFat, any other type to MuscleMass, so period 4 with WT_LOSS gives
        // "4_Weight". The other two buttons build the label the same way.
        btnExit.setOnClickListener((View v) -> {
            String rank_type = "MuscleMass";
            if (data.getRankingType().equals("WT_LOSS")) {
                rank_type = "Weight";
            } else if (data.getRankingType().equals("BF_LOSS")) {
                rank_type = "BodyFat";
            }
            AppTracking.engage(mActivity, "社群桃战退出", "点击事件", data.getPeriod() + "_" + rank_type, "点击", "退出", "社群桃战退出");
            onClickExit(v);

        });

        // Starting sends the request straight away, with no confirmation step.
        btnOk.setOnClickListener((View v) -> {
            String rank_type = "MuscleMass";
            if (data.getRankingType().equals("WT_LOSS")) {
                rank_type = "Weight";
            } else if (data.getRankingType().equals("BF_LOSS")) {
                rank_type = "BodyFat";
            }
            AppTracking.engage(mActivity, "社群桃战开始", "点击事件", data.getPeriod() + "_" + rank_type, "点击", "开始", "社群桃战开始");
            onClickStart(v);
        });

        // The dialog's chosen position is ignored; a member goes to onClickExit, which asks a
        // second confirmation, while a creator goes to onClickCancel, which deletes the team at
        // once.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rank_type = "MuscleMass";
                if (data.getRankingType().equals("WT_LOSS")) {
                    rank_type = "Weight";
                } else if (data.getRankingType().equals("BF_LOSS")) {
                    rank_type = "BodyFat";
                }
                AppTracking.engage(mActivity, "社群桃战取消", "点击事件", data.getPeriod() + "_" + rank_type, "点击", "取消", "社群桃战取消");
                CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(mBaseActivity);
                dialog.mSelectListItemListener = new SelectListItemListener() {
                    @Override
                    public void onSelectItem(int positition) {
                        if (userType.equalsIgnoreCase("entry")) {
                            onClickExit(v);
                        } else {
                            onClickCancel(v);
                        }
                    }

                    @Override
                    public void onSelectItem(String str) {
                    }
                };
                dialog.show();
                dialog.setMessage(exitMsg);
            }
        });

        return _view;
    }

    /**
     * The creator gets the invitation area and no exit button; anyone else gets the exit button,
     * userType "entry" and the member wording for the cancel message.
     */
    private void init() {
//        본인이 팀장일 때 초대하기 버튼 보여주기
        if (BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(data.getTeamCreator())) {
            lyInvitation.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
            exitMsg = getString(R.string.bodykeychallengeapp_challenge_ui_team_playing_challenge_cancel);
        } else {
            lyInvitation.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            userType = "entry";
            exitMsg = getString(R.string.bodykeychallengeapp_challenge_ui_team_playing_challenge_cancel_member);
        }

//        초대대기자 인원수 반영
        if (data.getInvitationList().size() > 0) {
            tvInvitation.setText(data.getInvitationList().size() + "");
            tvInvitation.setVisibility(View.VISIBLE);
        } else {
            tvInvitation.setVisibility(View.GONE);
        }

    }

    /**
     * 팀원 초대하기 이동
     */
    public void onClickAddMember(View v) {
        // Sends a MAXSEND of 50, the COMMUNITY type and the challenge ID; the screen is started
        // without a result, so this tab does not refresh on return.
        Intent intent = new Intent(mActivity, ChallengeSendInvitation.class);
        intent.putExtra("MAXSEND", 50);
        intent.putExtra("CHALLENGETYPE", "COMMUNITY");
        intent.putExtra("CHALLENGEID", data.getChallengeID());
        startActivity(intent);
    }

    //    팀 생성센터로 이동
    public void onClickCreate(View v) {
        // Reuses the hosting activity's own Intent, so its extras go along, and setClass changes
        // that same Intent object.
        Intent intent = mActivity.getIntent();
        intent.setClass(mActivity, ChallengeCommunityStartCreate.class);
        startActivity(intent);
    }

    /**
     * 팀 나가기
     */
    public void onClickExit(View v) {
        // Only the yes button has a listener; it sends the leave-team request.
        openAlertPopup("", getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_exit_the_team_alert), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteTeamMember();
            }
        }, null, getString(R.string.common_yes), getString(R.string.common_no), true);
    }

    /**
     * 팀 삭제
     */
    public void onClickCancel(View v) {
        // The creator's confirmation has already come from the cancel dialog, so the team is
        // deleted directly.
        requestDeleteTeam();
    }

    @SuppressLint("HandlerLeak")
    private void requestDeleteTeam() {
        // The loading dialog opens before the request; the handler closes it whether the call
        // succeeds or fails.
        CommonFc.loadingDialogOpen(mActivity);

        // A failure in putOpt is only printed, so the request is still sent with whatever fields
        // were added.
        JSONObject innerObj = new JSONObject();
        try {
            innerObj.putOpt("TeamID", data.getTeamID());
            innerObj.putOpt("ChallengeType", "COMMUNITY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.DeleteTeam(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                // The transport result is checked first; only a successful code reaches the JSON
                // parse, otherwise a network-error toast is shown.
                if (code.isSuccess()) {
                    DeleteTeamSuccess(code);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, innerObj);
    }

    @SuppressLint("HandlerLeak")
    private void requestDeleteTeamMember() {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject innerObj = new JSONObject();
        try {
            // Leaving sends only TeamID, without the challenge type that team deletion adds.
            innerObj.putOpt("TeamID", data.getTeamID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.DeleteTeamMember(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                if (code.isSuccess()) {
                    DeleteTeamMemberSuccess(code);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, innerObj);
    }

    /**
     * getString throws if any of the three keys is missing, and the catch only prints, so a
     * malformed reply shows nothing. IsSuccess is compared case-sensitively, so only "true" counts
     * as success.
     */
    private void DeleteTeamMemberSuccess(InbodyResponseCode code) {
        StringBuilder sb = (StringBuilder) code.getData();
        try {
            JSONObject obj = new JSONObject(sb.toString());
            String isSuccess = obj.getString("IsSuccess");
            obj.getString("Data");
            String errorMessage = obj.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Leaving closes the screen without setting the shared NeedChange flag that
                // deletion and start set.
                mActivity.finish();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DeleteTeamSuccess(InbodyResponseCode code) {
        StringBuilder sb = (StringBuilder) code.getData();
        try {
            JSONObject obj = new JSONObject(sb.toString());
            String isSuccess = obj.getString("IsSuccess");
            obj.getString("Data");
            String errorMessage = obj.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Marks the app-wide challenge state as changed before the activity closes.
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                mActivity.finish();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 팀 시작
     */
    public void onClickStart(View v) {
        // Sends the start request directly; the button handler has already logged the tracking
        // event.
        requestStartChallenge();
    }

    @SuppressLint("HandlerLeak")
    private void requestStartChallenge() {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject innerObj = new JSONObject();
        try {
            // Starting is keyed by ChallengeID, unlike the team calls, which send TeamID.
            innerObj.putOpt("ChallengeID", data.getChallengeID());
            innerObj.putOpt("ChallengeType", "COMMUNITY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.StartChallenge(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                if (code.isSuccess()) {
                    StartChallengeSuccess(code);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, innerObj);
    }

    private void StartChallengeSuccess(InbodyResponseCode code) {
        StringBuilder sb = (StringBuilder) code.getData();
        try {
            JSONObject obj = new JSONObject(sb.toString());
            String isSuccess = obj.getString("IsSuccess");
            obj.getString("Data");
            String errorMessage = obj.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                mActivity.finish();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 초대대기자관리 페이지 이동
     */
    public void onClickInvitation(View v) {
        requestGetInvitationList();
    }

    @SuppressLint("HandlerLeak")
    private void requestGetInvitationList() {
        // This flow uses mBaseActivity throughout, so it needs the owner to have set that field.
        CommonFc.loadingDialogOpen(mBaseActivity);

        JSONObject innerObj = new JSONObject();
        try {
            innerObj.putOpt("ChallengeID", data.getChallengeID());
            innerObj.putOpt("InvitationType", "MEMBER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.GetInvitationList(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                if (code.isSuccess()) {
                    GetInvitationListSuccess(code);
                } else {
                    Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, innerObj);
    }

    private void GetInvitationListSuccess(InbodyResponseCode code) {
        StringBuilder sb = (StringBuilder) code.getData();
        try {
            JSONObject obj = new JSONObject(sb.toString());
            String isSuccess = obj.getString("IsSuccess");
            String Data = obj.getString("Data");
            String errorMessage = obj.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // The TypeToken keeps the element type so Gson parses the Data string, a JSON
                // array, into InvitationVO objects instead of plain maps.
                Type listType = new TypeToken<ArrayList<InvitationVO>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<InvitationVO> iList = gson.fromJson(Data, listType);

                // A fresh ChallengeInfoVO carries only the invitation list; its other fields keep
                // their defaults.
                ChallengeInfoVO vo = new ChallengeInfoVO();
                vo.setInvitationList(iList);
                Intent intent = new Intent(mBaseActivity, ChallengeCommunityInvitation.class);
                intent.putExtra("DATA", vo);
                // Started for a result under INVITATION so onActivityResult receives the updated
                // challenge info.
                startActivityForResult(intent, INVITATION);
            } else {
                CommonErrorCode.errorPopup(mBaseActivity, errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        // The returned data replaces the current data only when it has both an invitation list and
        // a member list. Otherwise the current data is kept. After replacing, the list is
        // refreshed and the role and count views are rebuilt. A page that onCreateView left bare
        // skips it.
        if (requestCode == INVITATION) {
            if (Data == null) return;
            ChallengeInfoVO info = (ChallengeInfoVO) Data.getSerializableExtra("DATA");
            if (info == null) return;
            if (info.getInvitationList() == null) return;
            if (info.getMemberList() == null || lvTeam == null) return;
            data = info;
            // A new adapter is needed because the old one still holds the replaced data object.
            mTeamAdapter = new ChallengeCommunityStartTeamAdapter(mActivity, data);
            lvTeam.setAdapter(mTeamAdapter);
            mTeamAdapter.notifyDataSetChanged();
            init();
        }
    }

    /**
     * Does nothing, so a reload request leaves this tab unchanged.
     */
    @Override
    public void reload() {

    }


}
