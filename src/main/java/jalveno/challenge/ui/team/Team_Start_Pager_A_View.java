/*
 * Shows a team or city challenge before it starts and lets the user manage it. The UI covers the
 * start date, a one-group expandable member list, a trainer join/leave toggle, inviting members,
 * cancelling the team, starting the challenge, and leaving it. The public teamInfoData must be
 * assigned before the view is created; onCreateView reads it directly, and init() renders it into
 * the widgets. Each server action opens a loading dialog and posts a request through ClsMainUrl
 * with an anonymous Handler. Each reply is parsed from a JSON envelope, and a successful change is
 * followed by a refresh (requestGetChallengeInfo → init) or by finishing the host activity.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The lint suppression is needed because of the extra constructor taking a position. When the
 * platform recreates a fragment it uses the empty constructor, so mPosition falls back to 0 after
 * recreation.
 */
@SuppressLint("ValidFragment")
public class Team_Start_Pager_A_View extends BaseFragment {
    public BaseActivity mBaseActivity;
    private View view;
    private TextView tvStartDate;
    private ImageView imgCheckJoin;
    private TextView tv_invitation;
    private ExpandableListView lvInvitation;
    private LinearLayout lyButton;
    private Button btnCancel, btnOk, btnExit;
    private ImageView ivMemberAdd;
    private LinearLayout layoutMargin;
    private LinearLayout layoutJoin;
    /**
     * A null or empty value means the user is not a trainer, and init() then shows only the exit
     * button. For city challenges the value comes from the city-trainer flag instead of the
     * general trainer flag.
     */
    public String mIsTrainer;

    /**
     * Holds exactly one entry after init(): teamInfoData itself. The adapter therefore shows a
     * single group at index 0, and the members of that group are read back by onClickMemberDelete.
     */
    private ArrayList<ChallengeInfoVO> invitationVo = new ArrayList<>();
    private ChallengeTeamStartAdapter mInvitationAdapter;
    /**
     * Must be set by the caller before onCreateView. GetChallengeInfoSuccess updates only its
     * member list, member count and max member count in place; other fields keep the values first
     * supplied.
     */
    public ChallengeInfoVO teamInfoData;
    /**
     * Both counts are overwritten from teamInfoData on every init(). The defaults 1 and 4 only
     * matter before the first init().
     */
    private int currentMemberCount = 1;
    private int maxMemberCount = 4;
    /**
     * Lets onResume skip the refresh on the first resume, because onCreateView has just rendered
     * teamInfoData. Later resumes, such as returning from the invitation screen, fetch fresh
     * member data.
     */
    private boolean isFirst = true;

    /**
     * Index of the member last chosen for deletion, into the member list of group 0.
     */
    private int delMemberPos = 0;

    /**
     * Derived in onCreateView from the challenge type "CITY". It then selects city strings,
     * tracking labels, the access-code path and the ChallengeType field sent with requests.
     */
    private boolean mIsCityChallenge = false;
    private int mPosition = 0;

    public Team_Start_Pager_A_View() {
    }

    public Team_Start_Pager_A_View(int position) {
        mPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isFirst) {
            requestGetChallengeInfo();
        }

        isFirst = false;
    }

    /**
     * Order matters here: views are bound first, then the city flag and trainer flag are derived,
     * then the adapter is created. Only after that does init() run, since init() calls
     * notifyDataSetChanged and expandGroup on that adapter.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.challenge_team_start_pager_a, container, false);
        initializeLayout();
        mIsCityChallenge = "CITY".equals(teamInfoData.getChallengeType());
        mIsTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
        if (mIsCityChallenge) {
            mIsTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
        }
        mInvitationAdapter = new ChallengeTeamStartAdapter(mActivity, invitationVo, mIsCityChallenge);
        lvInvitation.setAdapter(mInvitationAdapter);
        // The adapter reports member deletions through the int overload with the member's index.
        // The String overload has no work to do here.
        mInvitationAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String detail) {
            }

            @Override
            public void onSelectItem(int pos) {
                CommonFc.log("position: " + pos);
                onClickMemberDelete(pos);
            }
        };

        BodykeyChallengeApp.MainData.getUserInfo().getUID();

        init();

        return view;
    }

    private void initializeLayout() {

        tvStartDate = (TextView) view.findViewById(R.id.tvStartDate);

        imgCheckJoin = (ImageView) view.findViewById(R.id.imgCheckJoin);
        // The selected state means the team creator is already a member (set in init). The tap
        // therefore leaves when selected and joins otherwise. City challenges ask for confirmation
        // before leaving, and ask for a city access code before joining. Team challenges leave
        // immediately. To join, they first need a stored master code and prompt for one only when
        // none is saved.
        imgCheckJoin.setOnClickListener((View view) -> {
            if (mIsCityChallenge) {
                if (imgCheckJoin.isSelected()) {
                    openAlertPopup(
                            mActivity.getString(R.string.bodykey_city_challenge_14),
                            mActivity.getString(R.string.bodykey_city_challenge_15),
                            view1 -> requestTrainerJoinChallenge(), null,
                            mActivity.getString(R.string.alert_yes),
                            mActivity.getString(R.string.alert_no), true);
                } else {
                    popupAccessCityCode();
                }
            } else {
                if (imgCheckJoin.isSelected()) {
                    requestTrainerJoinChallenge();
                } else {
                    if (TextUtils.isEmpty(NemoPreferManager.getMasterCode(mContext))) {
                        popupAccessCode();
                    } else {
                        requestTrainerJoinChallenge();
                    }
                }
            }

        });

        tv_invitation = (TextView) view.findViewById(R.id.tv_invitation);

        lvInvitation = (ExpandableListView) view.findViewById(R.id.lvInvitation);
        // Collapsing or expanding changes how many rows the list holds, so its height is
        // recomputed from its rows each time. The adapter's extend flag is set to true on collapse
        // and to false on expand.
        lvInvitation.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                getTotalHeightofListView(lvInvitation);
                mInvitationAdapter.setExtendMember(true);
            }
        });
        lvInvitation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                getTotalHeightofListView(lvInvitation);
                mInvitationAdapter.setExtendMember(false);
            }
        });

        ivMemberAdd = (ImageView) view.findViewById(R.id.ivMemberAdd);
        lyButton = (LinearLayout) view.findViewById(R.id.lyButton);

        ivMemberAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddMember(v);
            }
        });


        layoutMargin = (LinearLayout) view.findViewById(R.id.layoutMargin);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel(v);
            }
        });
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext(v);
            }
        });
        btnExit = (Button) view.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickExit();
            }
        });
        layoutJoin = (LinearLayout) view.findViewById(R.id.layoutJoin);
    }

    /**
     * The code typed into the dialog is passed on for server validation; joining happens only if
     * the server answers SUCCESS.
     */
    private void popupAccessCityCode() {
        PopupEnterCityAccessCodeDialog popupEnterCityAccessCodeDialog = new PopupEnterCityAccessCodeDialog(mActivity);
        popupEnterCityAccessCodeDialog.setDialogResult((String result) -> {
            requestSetCityAccessCodeValidation(result);
        });
        popupEnterCityAccessCodeDialog.show();
    }

    /**
     * Same flow as the city dialog, but a SUCCESS reply also stores the code as the master code.
     * Later joins then skip this prompt.
     */
    private void popupAccessCode() {
        PopupEnterAccessCodeDialog popupEnterAccessCodeDialog = new PopupEnterAccessCodeDialog(mActivity);
        popupEnterAccessCodeDialog.setDialogResult((String result) -> {
            requestSetTeamAccessCodeValidation(result);
        });
        popupEnterAccessCodeDialog.show();
    }

    /**
     * The anonymous Handler is created on the main thread, so handleMessage runs there and can
     * touch views. It keeps a reference to this fragment until the reply arrives.
     */
    @SuppressLint("HandlerLeak")
    private void requestSetCityAccessCodeValidation(String result) {
        CommonFc.loadingDialogOpen(mActivity);

        ClsMainUrl.setCityAccessCodeValidation(mActivity, new Handler() {
            public void handleMessage(Message msg) {
                // The loading dialog is closed before anything else so it is dismissed on both
                // network success and failure.
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    requestSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            // The envelope is read as strings: isSuccess must be the text "true", and the data
            // field is itself a JSON string parsed a second time. A missing key makes getString
            // throw, and the catch only prints the stack trace, so the user sees no message.
            private void requestSuccess(InbodyResponseCode event) {
                StringBuilder body = (StringBuilder) event.getData();
                try {
                    JSONObject jObject = new JSONObject(body.toString());
                    String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
                    String dataS = jObject.getString(mActivity.TAG_DATA);
                    String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);
                    if ("true".equals(isSuccess)) {
                        JSONObject data = new JSONObject(dataS);
                        String errMessage = data.getString("Result");
                        // SUCCESS goes straight on to join the challenge. USED shows when the code
                        // was used by putting the server's UseDate in place of #DATETIMES#. Any
                        // other Result shows a generic invalid-code popup.
                        if ("SUCCESS".equals(errMessage)) {
                            requestTrainerJoinChallenge();
                        } else if ("USED".equals(errMessage)) {
                            String useDate = data.getString("UseDate");
                            openAlertPopup(
                                    mActivity.getString(R.string.bodykey_city_challenge_12)
                                    , mActivity.getString(R.string.bodykey_city_challenge_13).replace("#DATETIMES#", useDate)
                                    , null
                                    , null
                                    , ""
                                    , ""
                                    , false);
                        } else {
                            openAlertPopup(
                                    mActivity.getString(R.string.bodykey_city_challenge_11)
                                    , mActivity.getString(R.string.bodykey_city_challenge_10)
                                    , null
                                    , null
                                    , ""
                                    , ""
                                    , false);
                        }
                    } else {
                        CommonErrorCode.errorPopup(mActivity, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, teamInfoData.getCity(), result);
    }

    @SuppressLint("HandlerLeak")
    private void requestSetTeamAccessCodeValidation(String result) {
        CommonFc.loadingDialogOpen(mActivity);

        ClsMainUrl.setTeamAccessCodeValidation(mActivity, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    requestSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode event) {
                StringBuilder body = (StringBuilder) event.getData();
                try {
                    JSONObject jObject = new JSONObject(body.toString());
                    String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
                    String dataS = jObject.getString(mActivity.TAG_DATA);
                    String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);
                    // Only a SUCCESS answer persists the code. USED, EXPIRE and any other Result
                    // each show their own popup and leave the stored master code unchanged.
                    if ("true".equals(isSuccess)) {
                        JSONObject data = new JSONObject(dataS);
                        String errMessage = data.getString("Result");
                        if ("SUCCESS".equals(errMessage)) {
                            NemoPreferManager.setMasterCode(mContext, result);
                            requestTrainerJoinChallenge();
                        } else if ("USED".equals(errMessage)) {
                            String useDate = data.getString("UseDate");
                            openAlertPopup(
                                    mActivity.getString(R.string.bodykey_city_challenge_12)
                                    , mActivity.getString(R.string.team_challenge_9).replace("#DATETIMES#", useDate)
                                    , null
                                    , null
                                    , ""
                                    , ""
                                    , false);
                        } else if ("EXPIRE".equals(errMessage)) {
                            openAlertPopup(
                                    mActivity.getString(R.string.team_challenge_7)
                                    , mActivity.getString(R.string.team_challenge_8)
                                    , null
                                    , null
                                    , ""
                                    , ""
                                    , false);
                        } else {
                            openAlertPopup(
                                    mActivity.getString(R.string.team_challenge_7)
                                    , mActivity.getString(R.string.team_challenge_11)
                                    , null
                                    , null
                                    , ""
                                    , ""
                                    , false);
                        }
                    } else {
                        CommonErrorCode.errorPopup(mActivity, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, teamInfoData.getCity(), result);
    }

    /**
     * Leaving means deleting the current user's own UID from the team. DeleteTeamMemberSuccess
     * then finishes the activity because this button is only visible to non-trainers.
     */
    private void onClickExit() {
        String message = getString(R.string.bodykey_challenge_47);
        if (mIsCityChallenge) {
            message += "\n" + getString(R.string.bodykey_city_challenge_19);
        }
        openAlertPopup(
                getString(R.string.bodykey_challenge_46),
                message,
                view -> requestDeleteTeamMember(BodykeyChallengeApp.MainData.getUserInfo().getUID()),
                null,
                getString(R.string.bodykey_challenge_55),
                "",
                true
        );
    }

    /**
     * Renders teamInfoData into the views. It runs both on first creation and after every
     * successful refresh, so each step here must be safe to repeat.
     */
    private void init() {
        if (teamInfoData.getStartDate() != null) {
            tvStartDate.setText(teamInfoData.getStartDate());
        }

        // The join toggle is only ever set to selected here, never cleared. A refresh after
        // leaving leaves it as it was, so requestTrainerJoinChallenge flips it on its own success
        // instead.
        for (int i = 0; i < teamInfoData.getMemberList().size(); i++) {
            if (teamInfoData.getTeamCreator().equals(teamInfoData.getMemberList().get(i).getUID())) {
                imgCheckJoin.setSelected(true);
                break;
            }
        }

        // Counts arrive as strings and are converted with Util.strToInt. For example, "2" and "4"
        // give the text 2/4 and leave two free places.
        currentMemberCount = Util.strToInt(teamInfoData.getMemberCount());
        maxMemberCount = Util.strToInt(teamInfoData.getMaxMemberCount());
        if (mIsCityChallenge) {
            tv_invitation.setText(String.format(getString(R.string.bodykey_city_challenge_25), currentMemberCount, maxMemberCount));
        } else {
            tv_invitation.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_team_start_received_invitation), currentMemberCount, maxMemberCount));
        }

        // The add-member icon appears only while places remain. With 3 of 4 filled, 4 - 3 = 1 > 0
        // keeps it visible; with 4 of 4 it is hidden.
        if ((maxMemberCount - currentMemberCount) > 0) {
            ivMemberAdd.setVisibility(View.VISIBLE);
        } else {
            ivMemberAdd.setVisibility(View.GONE);
        }
        // Clearing before adding keeps the list at exactly one group, even across repeated
        // refreshes, so expandGroup(0) always targets this team.
        invitationVo.clear();
        invitationVo.add(teamInfoData);
        mInvitationAdapter.notifyDataSetChanged();
        lvInvitation.expandGroup(0);

        // Non-trainers get only the exit button. Trainers get the button row, cancel, the join
        // toggle and the margin, and the exit button is hidden.
        if(mIsTrainer == null || mIsTrainer.isEmpty()) {
            lyButton.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            layoutJoin.setVisibility(View.GONE);
            layoutMargin.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.VISIBLE);
        }
        else {
            lyButton.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            layoutJoin.setVisibility(View.VISIBLE);
            layoutMargin.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
        }
    }

    /**
     * MAXSEND tells the invitation screen how many places are free. For example, max 4 with 1
     * member gives 3. When the user returns, onResume refreshes the list.
     */
    public void onClickAddMember(View v) {

        Intent intent = new Intent(mActivity, ChallengeSendInvitation.class);
        intent.putExtra("MAXSEND", (maxMemberCount - currentMemberCount));
        if (mIsCityChallenge) {
            intent.putExtra("CHALLENGETYPE", "CITY");
        } else {
            intent.putExtra("CHALLENGETYPE", "TEAM");
        }
        intent.putExtra("CHALLENGEID", teamInfoData.getChallengeID());
        startActivity(intent);

    }

    /**
     * Confirming deletes the whole team through requestDeleteTeam; city challenges append an extra
     * line to the warning.
     */
    public void onClickCancel(View v) {

        String message = getString(R.string.bodykeychallengeapp_challenge_ui_team_playing_challenge_cancel);
        if (mIsCityChallenge) {
            message += "\n" + getString(R.string.bodykey_city_challenge_18);
        }
        openAlertPopup(
                getString(R.string.bodykey_challenge_46),
                message,
                view -> requestDeleteTeam(),
                null,
                getString(R.string.common_yes),
                getString(R.string.common_no),
                true
        );
    }

    /**
     * Starting is refused while any place is empty. For example, 3 of 4 gives 1 > 0 and shows the
     * error dialog, while 4 of 4 gives 0 and sends the start request.
     */
    public void onClickNext(View v) {
        if ((maxMemberCount - currentMemberCount) > 0) {
            CustomPopupDialog dialog = new CustomPopupDialog(mActivity);
            dialog.setMessage(getString(R.string.bodykeychallengeapp_challenge_ui_team_start_start_challenge_error));
            dialog.show();
            return;
        } else {
            requestStartChallenge();
        }
    }

    /**
     * pos indexes the member list of the single group, so the UID and nickname are read before the
     * popup. The final memberID is then captured by the confirm listener.
     */
    public void onClickMemberDelete(int pos) {

        delMemberPos = pos;


        final String memberID = invitationVo.get(0).getMemberList().get(delMemberPos).getUID();
        String nickName = invitationVo.get(0).getMemberList().get(delMemberPos).getNickName();
        String toastMessage = getString(R.string.bodykey_challenge_25);

        if (mIsCityChallenge) {
            // The tracking labels differ only by a city marker, so city and team deletions are
            // counted apart.
            AppTracking.engage(mActivity, "删除队员（城市）", "点击事件", "城市挑战赛", "点击", "删除", "删除队员（城市）");
            toastMessage += "\n" + getString(R.string.bodykey_city_challenge_18);
        } else {
            AppTracking.engage(mActivity, "删除队员", "点击事件", "创建团队", "点击", "删除", "删除队员");
        }

        openAlertPopup(
                getString(R.string.bodykey_challenge_24),
                toastMessage.replace("#USERNAME#", nickName),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestDeleteTeamMember(memberID);
                    }
                },
                null,
                getString(R.string.common_yes),
                getString(R.string.common_no),
                true
        );
    }

    @SuppressLint("HandlerLeak")
    private void requestDeleteTeam() {
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jObject = new JSONObject();
        try {
            jObject.putOpt("ChallengeID", teamInfoData.getChallengeID());
            jObject.putOpt("TeamID", teamInfoData.getTeamID());
            if (mIsCityChallenge) {
                jObject.putOpt("ChallengeType", "CITY");
            } else {
                jObject.putOpt("ChallengeType", "TEAM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.DeleteTeam(getContext(), new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    DeleteTeamSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jObject);

    }

    /**
     * On success it marks the shared challenge state as needing a change before finishing, so
     * whichever screen resumes next can reload.
     */
    private void DeleteTeamSuccess(InbodyResponseCode event) {
        StringBuilder body = (StringBuilder) event.getData();
        try {
            JSONObject jObject = new JSONObject(body.toString());
            String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
            String data = jObject.getString(mActivity.TAG_DATA);
            String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);

            if ("true".equals(isSuccess)) {
                BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
                mActivity.finish();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestStartChallenge() {
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jObject = new JSONObject();
        try {
            jObject.putOpt("ChallengeID", teamInfoData.getChallengeID());
            if (mIsCityChallenge) {
                jObject.putOpt("ChallengeType", "CITY");
            } else {
                jObject.putOpt("ChallengeType", "TEAM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.StartChallenge(getContext(), new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    StartChallengeSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jObject);

    }

    /**
     * The data field of the reply is parsed by Gson into a fresh ChallengeInfoVO. That object is
     * passed as the DATA extra to the playing screen, and this activity then finishes.
     */
    private void StartChallengeSuccess(InbodyResponseCode event) {
        StringBuilder body = (StringBuilder) event.getData();
        try {
            JSONObject jObject = new JSONObject(body.toString());
            String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
            String dataS = jObject.getString(mActivity.TAG_DATA);
            String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);
            CommonFc.log(errorMsg);
            if ("true".equals(isSuccess)) {
                Gson gson = new Gson();
                ChallengeInfoVO info = gson.fromJson(dataS, ChallengeInfoVO.class);
                Intent intent = new Intent(mActivity, ChallengeTeamPlaying.class);
                intent.putExtra("DATA", info);
                startActivity(intent);
                mActivity.finish();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo() {
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jObject = new JSONObject();
        try {
            if (mIsCityChallenge) {
                jObject.putOpt("ChallengeType", "CITY");
            } else {
                jObject.putOpt("ChallengeType", "TEAM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetChallengeInfo(getContext(), new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    GetChallengeInfoSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jObject);

    }

    /**
     * Only the member list, member count and max member count are copied from the reply into
     * teamInfoData, then init() redraws everything, including the add icon and button visibility.
     */
    private void GetChallengeInfoSuccess(InbodyResponseCode event) {
        StringBuilder body = (StringBuilder) event.getData();
        try {
            JSONObject jObject = new JSONObject(body.toString());
            String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
            String data = jObject.getString(mActivity.TAG_DATA);
            String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);

            if ("true".equals(isSuccess)) {
                Gson gson = new Gson();
                ChallengeInfoVO info = gson.fromJson(data, ChallengeInfoVO.class);
                teamInfoData.setMemberList(info.getMemberList());
                teamInfoData.setMemberCount(info.getMemberCount());
                teamInfoData.setMaxMemberCount(info.getMaxMemberCount());
                init();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestDeleteTeamMember(String uid) {
        CommonFc.loadingDialogOpen(mActivity);
        JSONObject jObject = new JSONObject();
        try {
            jObject.putOpt("UID", uid);
            jObject.putOpt("TeamID", teamInfoData.getTeamID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.DeleteTeamMember(getContext(), new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    DeleteTeamMemberSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jObject);

    }

    /**
     * Non-trainers can only reach here by leaving, so the screen closes. Trainers stay and reload
     * the list to show the remaining members.
     */
    private void DeleteTeamMemberSuccess(InbodyResponseCode event) {
        StringBuilder body = (StringBuilder) event.getData();
        try {
            JSONObject jObject = new JSONObject(body.toString());
            String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
            String data = jObject.getString(mActivity.TAG_DATA);
            String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);

            if ("true".equals(isSuccess)) {

                if (mIsTrainer == null || mIsTrainer.isEmpty()) {
                    mActivity.finish();
                } else {
                    requestGetChallengeInfo();
                }
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public void requestTrainerJoinChallenge() {
        CommonFc.loadingDialogOpen(mActivity);
        ClsMainUrl.trainerJoinChallenge(getContext(), new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                final InbodyResponseCode event = (InbodyResponseCode) msg.obj;
                if (event.isSuccess()) {
                    requestSuccess(event);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            // On success the toggle is flipped to match the new membership and the member list is
            // refreshed. On failure, the errorMsg values NONE and EXPIRE get dedicated notices,
            // and any other value goes to the shared error popup.
            private void requestSuccess(InbodyResponseCode event) {
                StringBuilder body = (StringBuilder) event.getData();
                try {
                    JSONObject jObject = new JSONObject(body.toString());
                    String isSuccess = jObject.getString(mActivity.TAG_ISSUCCESS);
                    String data = jObject.getString(mActivity.TAG_DATA);
                    String errorMsg = jObject.getString(mActivity.TAG_ERRORMSG);
                    if ("true".equals(isSuccess)) {
                        imgCheckJoin.setSelected(!imgCheckJoin.isSelected());
                        requestGetChallengeInfo();
                    } else {
                        if ("NONE".equals(errorMsg)) {
                            CommonFc.noticeAlert(mActivity, getString(R.string.bodykey_china_additional_4), getString(R.string.bodykey_china_additional_5));
                        } else if ("EXPIRE".equals(errorMsg)) {
                            CommonFc.noticeAlert(mActivity, getString(R.string.bodykey_china_additional_4), getString(R.string.bodykey_china_additional_6));
                        } else {
                            CommonErrorCode.errorPopup(mActivity, errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, teamInfoData.getChallengeID(), teamInfoData.getTeamID(), imgCheckJoin.isSelected() ? "EXIT" : "JOIN");

    }


    /**
     * Sizes the list to fit all of its current flat rows, so it does not scroll inside its parent.
     * Each row is measured unconstrained, the heights are summed, and one divider is added between
     * each pair of rows. For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 =
     * 304.
     */
    public static void getTotalHeightofListView(ExpandableListView listView) {
        // For an ExpandableListView this returns the flattened adapter, so getCount includes
        // visible child rows as well as group rows, and the height follows the expanded or
        // collapsed state.
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }
        // The computed height is written into the existing layout params, and requestLayout makes
        // the parent apply it.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void reload() {
    }
}
