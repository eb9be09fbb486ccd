/*
 * Shows one team's roster in a group-versus-group challenge before it starts, and lets the user
 * manage it through server requests. onCreateView inflates the layout, binds the click handlers
 * and calls init. init derives member counts, creator rights and the step image from teamInfoData,
 * and pads the member list with blank slots for the adapter. The creator can invite or remove
 * members, cancel the team or, once every slot is filled, mark it ready; other members get an exit
 * button. Each request shows a loading dialog, posts JSON through ClsMainUrl and handles the reply
 * on a Handler whose parser re-runs init, closes the host activity or opens the next screen.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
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
 * Suppresses the lint rule against non-default fragment constructors because of the position
 * constructor below; the system recreates fragments through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class GroupToGroup_Start_Team_Pager_A_View extends BaseFragment {
    private View _view;

    public BaseActivity mBaseActivity;
    /**
     * The caller sets this before the view is created. init() dereferences it without a null check,
     * so onCreateView builds nothing without it (the host sets it on a page the system recreated too).
     */
    public ChallengeInfoVO teamInfoData;

    /**
     * Holds exactly one element, the current team, which the expandable adapter shows as its
     * single group; init clears and refills it, and member deletes read the UID from its first
     * entry.
     */
    private ArrayList<ChallengeInfoVO> invitationVo = new ArrayList<>();

    private ExpandableListView lvMember;
    private ChallengeGroupToGroupStartTeamMemberAdapter mInvitationAdapter;

    private ImageView ivMemberAdd;
    private LinearLayout llAdd;

    private ImageView ivStep;
    private TextView tvStep2;
    private TextView tvInvitation;
    private ImageView ivInvi;
    private Button btnOk;
    private Button btnExit;
    private Button btnCancel;

    /**
     * Members already in the team and the team's capacity, both parsed from teamInfoData in init;
     * their difference is the open-slot count used for padding, the add icon, MAXSEND and the
     * ready check.
     */
    private int currentMemberCount = 1;
    private int maxMemberCount = 4;
    /**
     * Index into the member list of the member a delete request targets; set by the adapter
     * callback or by onClickExit, and used again when the success reply removes that entry.
     */
    private int delMemberPos = 0;

    /**
     * True when the current user's UID equals the team creator; passed to the adapter in init.
     */
    private boolean isCreater = false;
    /**
     * Once onClickExit sets this, a successful member delete finishes the host instead of updating
     * the list; nothing resets it.
     */
    private boolean isExitBtn = false;

    /**
     * Request code that ties the invitation screen's result to onActivityResult.
     */
    private final int INVITATION = 1000;
    private int selectPosition;


    public GroupToGroup_Start_Team_Pager_A_View(){

    }

    @SuppressLint("ValidFragment")
    public GroupToGroup_Start_Team_Pager_A_View(int position){
        this.selectPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.challenge_group_to_group_start_team_pager_a, container, false);
        // Without team data only the bare layout is returned; no views are bound and init does not
        // run, so the buttons do nothing.
        if (teamInfoData == null) {
            return _view;
        }

        lvMember = (ExpandableListView)_view.findViewById(R.id.lvMember);
        mInvitationAdapter = new ChallengeGroupToGroupStartTeamMemberAdapter(mActivity, invitationVo);
        lvMember.setAdapter(mInvitationAdapter);
        // The adapter reports a row's position through the int callback, and that position is used
        // directly as the member-list index for the delete request; the String callback is
        // ignored.
        mInvitationAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {
                CommonFc.log("position: "+position);
                onClickMemberDelete(position);
            }

            @Override
            public void onSelectItem(String data) {

            }
        };

        llAdd = (LinearLayout)_view.findViewById(R.id.llAdd);
        ivMemberAdd = (ImageView)_view.findViewById(R.id.ivMemberAdd);
        btnExit = (Button) _view.findViewById(R.id.btnExit);
        btnCancel = (Button) _view.findViewById(R.id.btnCancel);
        btnOk = (Button) _view.findViewById(R.id.btnOk);
        tvStep2 = (TextView)_view.findViewById(R.id.tvStep2);
        ivStep = (ImageView)_view.findViewById(R.id.ivStep);
        // Default step image; init replaces it once the counts are known.
        ivStep.setImageResource(R.drawable.level_list_1ing);

        ivMemberAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddMember(v);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel(v);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext(v);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickExit(view);
            }
        });

        tvInvitation = (TextView)_view.findViewById(R.id.tvInvitation);
        ivInvi = (ImageView)_view.findViewById(R.id.ivInvi);
        ivInvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInvitation(v);
            }
        });

        // Runs last because it touches the views found above.
        init();

        return _view;
    }

    /**
     * Rebuilds display state from teamInfoData and is safe to rerun; it is also called after a
     * member delete and after the invitation screen returns.
     */
    private void init(){
        String myUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();

        // Counts arrive as strings and are parsed with Util.strToInt; without them the page falls
        // back to one member out of three.
        if(teamInfoData != null && teamInfoData.getMemberCount() != null && teamInfoData.getMemberCount() != null) {
            currentMemberCount = Util.strToInt(teamInfoData.getMemberCount());
            maxMemberCount = Util.strToInt(teamInfoData.getMaxMemberCount());
        }else{
            currentMemberCount = 1;
            maxMemberCount = 3;
        }

        // A full team shows the first step as completed. Otherwise the step-0 image is shown.
        if(currentMemberCount == maxMemberCount){
            setCurrentStep(1);
        }else{
            setCurrentStep(0);
        }

        // The creator sees the add icon only while slots are open and has no exit button; everyone
        // else loses the whole add row and gets the exit button.
        if(teamInfoData.getTeamCreator() != null && myUID.equals(teamInfoData.getTeamCreator())){
            isCreater = true;
            if(maxMemberCount - currentMemberCount > 0) {
                ivMemberAdd.setVisibility(View.VISIBLE);
            }else{
                ivMemberAdd.setVisibility(View.GONE);
            }
            btnExit.setVisibility(View.GONE);
        }else{
            isCreater = false;
            llAdd.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
        }

        ArrayList<ChallengeInfoMemberVO> memberVO = teamInfoData.getMemberList();

        // drop blank members left by an earlier run
        for (int i = memberVO.size() - 1; i >= 0; i--) {
            if ("".equals(memberVO.get(i).getUID())) {
                memberVO.remove(i);
            }
        }

        // fill the open slots with blank members
        for (int i = currentMemberCount; i < maxMemberCount; i++) {
            ChallengeInfoMemberVO mVo = new ChallengeInfoMemberVO();
            mVo.setUID("");
            memberVO.add(mVo);
        }
        // The adapter treats the whole team as one group, so group 0 is expanded to show the
        // members.
        invitationVo.clear();
        invitationVo.add(teamInfoData);

        mInvitationAdapter.setCreator(isCreater,teamInfoData.getTeamCreator());
        mInvitationAdapter.notifyDataSetChanged();
        lvMember.expandGroup(0);

        // The badge shows how many invitations the team holds and is hidden when that list is null
        // or empty.
        if(teamInfoData != null && teamInfoData.getInvitationList() != null && teamInfoData.getInvitationList().size() > 0) {
            tvInvitation.setText(teamInfoData.getInvitationList().size() + "");
            tvInvitation.setVisibility(View.VISIBLE);
        }else{
            tvInvitation.setVisibility(View.GONE);
        }

    }

    /**
     * Steps outside 0 to 2 leave the current image unchanged.
     */
    private void setCurrentStep(int curStep){
        switch (curStep){
            case 0:
                ivStep.setImageResource(R.drawable.level_list_1ing);
                break;
            case 1:
                ivStep.setImageResource(R.drawable.level_list_1_compeleted);
                break;
            case 2:
                ivStep.setImageResource(R.drawable.level_list_2_compeleted);
                break;
        }
    }

    public void onClickAddMember(View view){
        Intent intent = new Intent(mActivity,ChallengeSendInvitation.class);
        // MAXSEND is the number of open slots, so 4 minus 2 sends 2; the screen is started without
        // a request code, so this page does not refresh when it closes.
        intent.putExtra("MAXSEND", maxMemberCount - (currentMemberCount));
        intent.putExtra("CHALLENGETYPE","GROUP");
        intent.putExtra("CHALLENGEID",teamInfoData.getChallengeID());
        startActivity(intent);
    }

    public void onClickCancel(View view){
        // Tracking label suffix: WT_LOSS maps to Weight, BF_LOSS to PercentBodyFat and any other
        // ranking type to Steps; onClickExit and onClickNext use the same mapping.
        String param="Steps";
        if(teamInfoData.getRankingType().equals("WT_LOSS")){
            param = "Weight";
        }else if(teamInfoData.getRankingType().equals("BF_LOSS")){
            param = "PercentBodyFat";
        }
        AppTracking.engage(mActivity,"队伍桃战团队取消","点击事件",teamInfoData.getPeriod()+"_"+param,"点击","取消","队伍桃战团队取消");

        final CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(mActivity);
        // Any choice reported through the int callback deletes the whole team; the position itself
        // is not checked.
        dialog.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {
                requestDeleteTeam();
            }

            @Override
            public void onSelectItem(String data) {

            }
        };
        dialog.show();
        dialog.setMessage(getString(R.string.bodykeychallengeapp_challenge_ui_team_playing_challenge_cancel));
    }

    public void onClickExit(View view){
        String param="Steps";
        if(teamInfoData.getRankingType().equals("WT_LOSS")){
            param = "Weight";
        }else if(teamInfoData.getRankingType().equals("BF_LOSS")){
            param = "PercentBodyFat";
        }
        AppTracking.engage(mActivity,"队伍桃战团队退出","点击事件",teamInfoData.getPeriod()+"_"+param,"点击","退出","队伍桃战团队退出");

        // Makes the success handler finish the activity instead of removing a row locally.
        isExitBtn = true;

        // The request sends the UID at delMemberPos, so it is pointed at the current user first.
        String myUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();
        ArrayList<ChallengeInfoMemberVO> members = teamInfoData.getMemberList();
        for (int i = 0; i < members.size(); i++) {
            if (myUID.equals(members.get(i).getUID())) {
                delMemberPos = i;
                break;
            }
        }
        requestDeleteTeamMember();
    }


    public void onClickNext(View view){
        String param="Steps";
        if(teamInfoData.getRankingType().equals("WT_LOSS")){
            param = "Weight";
        }else if(teamInfoData.getRankingType().equals("BF_LOSS")){
            param = "PercentBodyFat";
        }
        AppTracking.engage(mActivity,"队伍桃战团队开始","点击事件",teamInfoData.getPeriod()+"_"+param,"点击","开始","队伍桃战团队开始");

        // Only a full team may be marked ready; for example, 3 of 4 members shows the warning
        // popup and sends nothing.
        if(maxMemberCount - currentMemberCount > 0) {
            CustomPopupDialog customPopupDialog = new CustomPopupDialog(mActivity);
            customPopupDialog.setMessage(mBaseActivity.getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_join_warn));
            customPopupDialog.show();
        }else {
            requestSetTeamReady();
        }
    }

    public void onClickMemberDelete(int position){
        delMemberPos = position;
        requestDeleteTeamMember();
    }

    @SuppressLint("HandlerLeak")
    private void requestDeleteTeam() {
        // The loading dialog opened here is closed by the reply handler in both branches.
        // JSONObject.putOpt skips a null value, so a missing ID is left out of the body instead of
        // being sent as null.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject json = new JSONObject();
        try {
            json.putOpt("TeamID", teamInfoData.getTeamID());
            json.putOpt("ChallengeType", "GROUP");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the calling thread's looper, here the main thread from
        // a click, so the reply runs on the UI thread. A failed transport shows a generic network
        // toast; a refusal by the server is handled in the success parser.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode r = (InbodyResponseCode) msg.obj;
                if (r.isSuccess()) {
                    DeleteTeamSuccess(r);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };
        ClsMainUrl.DeleteTeam(getContext(), handler, json);
    }

    private void DeleteTeamSuccess(InbodyResponseCode res) {
        // The reply body arrives as a StringBuilder. getString throws when IsSuccess, Data or
        // ErrorMsg is missing, so reading Data, though unused, sends a body without it into the
        // catch, where nothing visible happens. IsSuccess is compared as text, which also matches
        // a JSON true.
        StringBuilder str = (StringBuilder) res.getData();

        try {
            JSONObject json = new JSONObject(str.toString());

            String isSuccess = json.getString("IsSuccess");
            json.getString("Data");
            String errorMsg = json.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Marks the challenge state as needing change before the host activity closes.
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
    private void requestDeleteTeamMember() {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject json = new JSONObject();
        try {
            // delMemberPos must be a valid index here; an out-of-range value throws inside the
            // try, so neither key is added, and the request is still sent.
            json.putOpt("UID",invitationVo.get(0).getMemberList().get(delMemberPos).getUID());
            json.putOpt("TeamID", teamInfoData.getTeamID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode r = (InbodyResponseCode) msg.obj;
                if (r.isSuccess()) {
                    DeleteTeamMemberSuccess(r);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };
        ClsMainUrl.DeleteTeamMember(getContext(), handler, json);
    }

    private void DeleteTeamMemberSuccess(InbodyResponseCode res) {
        // Parses the same reply format as DeleteTeamSuccess.
        StringBuilder str = (StringBuilder) res.getData();

        try {
            JSONObject json = new JSONObject(str.toString());

            String isSuccess = json.getString("IsSuccess");
            json.getString("Data");
            String errorMsg = json.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // Leaving the team closes the host; removing another member keeps the page open
                // and updates it in place.
                if(isExitBtn){
                    mActivity.finish();
                }else {
                    // Mirrors the server change locally: 3 of 4 members drops to 2, the count
                    // string is updated to match, and init strips the old blank and pads two new
                    // ones.
                    teamInfoData.getMemberList().remove(delMemberPos);
                    currentMemberCount--;
                    teamInfoData.setMemberCount(currentMemberCount + "");
                    init();
                }
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    private void requestSetTeamReady() {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject json = new JSONObject();
        try {
            json.putOpt("ChallengeID", teamInfoData.getChallengeID());
            json.putOpt("TeamID", teamInfoData.getTeamID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode r = (InbodyResponseCode) msg.obj;
                if (r.isSuccess()) {
                    SetTeamReadySuccess(r);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };
        ClsMainUrl.SetTeamReady(getContext(), handler, json);
    }

    private void SetTeamReadySuccess(InbodyResponseCode res) {
        StringBuilder str = (StringBuilder) res.getData();

        try {
            JSONObject json = new JSONObject(str.toString());

            String isSuccess = json.getString("IsSuccess");
            json.getString("Data");
            String errorMsg = json.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                // The team is passed serialized under DATA to the versus screen.
                Intent intent = new Intent(mActivity, ChallengeGroupToGroupStartVs.class);
                intent.putExtra("DATA", teamInfoData);
                startActivity(intent);
                // 이전 화면 종료
                mActivity.finish();
            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onClickInvitation(View view){
        requestGetInvitationList();
    }


    @SuppressLint("HandlerLeak")
    private void requestGetInvitationList(){
        // This request uses mBaseActivity rather than mActivity for the dialog, toast and intent,
        // so the host must set that field before the invitation icon is tapped.
        CommonFc.loadingDialogOpen(mBaseActivity);

        JSONObject json = new JSONObject();
        try{
            json.putOpt("ChallengeID",teamInfoData.getChallengeID());
            json.putOpt("InvitationType","MEMBER");
        }catch(Exception e){
            e.printStackTrace();
        }

        Handler handler = new Handler(){
            public void handleMessage(Message msg){
                CommonFc.loadingDialogClose();
                InbodyResponseCode r = (InbodyResponseCode) msg.obj;
                if(r.isSuccess()){
                    GetInvitationListSuccess(r);
                }else{
                    Toast.makeText(mBaseActivity,mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };
        ClsMainUrl.GetInvitationList(getContext(),handler,json);
    }


    private void GetInvitationListSuccess(InbodyResponseCode res){
        StringBuilder str = (StringBuilder) res.getData();

        try{
            JSONObject json = new JSONObject(str.toString());

            String isSuccess = json.getString("IsSuccess");
            String data = json.getString("Data");
            String errorMsg = json.getString("ErrorMsg");

            if("true".equals(isSuccess)){
                // Data holds a JSON array that Gson parses into InvitationVO objects, which are
                // stored on the team before the team is sent to the invitation screen.
                Type type = new TypeToken<ArrayList<InvitationVO>>() {}.getType();
                ArrayList<InvitationVO> list = new Gson().fromJson(data,type);
                teamInfoData.setInvitationList(list);
                teamInfoData.setGroupList(teamInfoData.getGroupList());

                Intent intent = new Intent(mBaseActivity, ChallengeGroupToGroupInvitation.class);
                intent.putExtra("DATA",teamInfoData);
                // Started for a result so that onActivityResult can take the updated team back.
                startActivityForResult(intent,INVITATION);
            }else{
                CommonErrorCode.errorPopup(mBaseActivity,errorMsg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void reload() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned intent whose DATA extra is a team with a
        // member list replaces teamInfoData and reruns init, otherwise nothing changes.
        if (requestCode == INVITATION) {
            if (data == null) {
                return;
            }

            ChallengeInfoVO result = (ChallengeInfoVO) data.getSerializableExtra("DATA");

            if(result == null){
                return;
            }else if(result.getMemberList() == null){
                return;
            }
            teamInfoData = result;
            init();
        }
    }


}
