/*
 * Lets the user search members by keyword, pick up to ten of the results and send them invitations
 * to one challenge. A search posts the keyword to ClsMainUrl.FindMember, parses the result with
 * Gson into alPartnerList and gives that list, along with alInvitationList, to the adapter, which
 * reads both by reference. Tapping a row adds or removes the member in alInvitationList and adds
 * or removes a matching chip in lyInvitation, keyed by UID. The send button is enabled only while
 * something is selected. A successful invite opens the waiting screen, clears the selection and
 * reruns the search with an empty keyword.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeSendInvitation extends BaseActivity implements AdapterView.OnItemClickListener{

    private EditText etFindPartner;
    private Button btnSearchPartnerButton, btnSendInvitation;
    private TextView txtUserNotFound;
    /**
     * Members currently picked for invitation, at most ten. The adapter holds this same list
     * object and checks it on every bind to decide each row's checkbox, so changes here show after
     * the next notify.
     */
    private ArrayList<ChallengeUserInfoVO> alInvitationList = new ArrayList<ChallengeUserInfoVO>();
    /**
     * Rows of the latest search, indexed by the adapter position. It is replaced by a new list on
     * each successful search, and the click handlers read the field, so positions stay aligned
     * with what the adapter shows.
     */
    private ArrayList<ChallengeUserInfoVO> alPartnerList = new ArrayList<ChallengeUserInfoVO>();
    private int maxSend = 50;
    private TextView tabWait;
    private LinearLayout lyInvitation, ll_tab;
    private ChallengeSendInvitationAdapter lvPartnerListAdapter; // 리사이클러뷰 어댑터
    private LinearLayoutManager layoutManager;  // 리사이클러뷰 레이아웃 매니저
    private RecyclerView recyclerView;
    private String  challengeType, challengeId;
    private TextView tvFindPartnerTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_send_invitation);

        setTitle();
        // Both string extras may be null. requestFindMember and requestInviteMember then leave the
        // matching key out of the request, because putOpt skips null values.
        maxSend = getIntent().getIntExtra("MAXSEND",50);
        challengeType= getIntent().getStringExtra("CHALLENGETYPE");
        challengeId = getIntent().getStringExtra("CHALLENGEID");
        setLayout();


        // Hides any earlier "not found" text before the new request, so a successful search does
        // not leave it visible.
        btnSearchPartnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtUserNotFound.setVisibility(View.GONE);
                requestFindMember();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return from the waiting screen, so the tracking
        // event is sent each time. Only the CITY type also swaps the search title text.
        if("CITY".equals(challengeType)) {
            tvFindPartnerTitle.setText(R.string.bodykey_city_challenge_26);
            AppTracking.track(mContext, "邀请(城市)", "页面浏览", "城市挑战赛", "邀请(城市)");
        }else {
            AppTracking.track(mContext, "邀请", "页面浏览", "挑战赛组队", "邀请");
        }
    }

    private void setLayout() {
        btnSearchPartnerButton = (Button) findViewById(R.id.btn_main_ui_joincreate_invitation_find_partner_search_button);
        txtUserNotFound = (TextView) findViewById(R.id.txt_main_ui_joincreate_invitation_find_partenr_list_notfound_text);


        tabWait = (TextView) findViewById(R.id.tabWait);
        tabWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goWating();

            }
        });
        lyInvitation = (LinearLayout) findViewById(R.id.lyInvitation);
        tvFindPartnerTitle = (TextView) findViewById(R.id.tvFindPartnerTitle);
        etFindPartner = (EditText) findViewById(R.id.et_main_ui_joincreate_invitation_find_partner_input);
        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        btnSendInvitation = (Button) findViewById(R.id.btn_main_ui_joincreate_invitation_send);
        // Stays disabled until checkSendBtn sees at least one selected member.
        btnSendInvitation.setEnabled(false);
        txtUserNotFound.setVisibility(View.GONE);
        // 리스트뷰 어댑터 정의
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this activity's own list objects rather than copies, so selection
        // changes made here are what it renders.
        lvPartnerListAdapter = new ChallengeSendInvitationAdapter(mContext, alInvitationList, alPartnerList);
        recyclerView.setAdapter(lvPartnerListAdapter);
        // Row clicks from the adapter arrive here with the row's checkbox as the view. The
        // checkbox state before the click decides the action: checked means deselect, unchecked
        // means select.
        lvPartnerListAdapter.mSetItemClickListner = new SetItemClickListner() {
            @Override
            public void onSelectItem(int pos, View v) {
                CheckBox cb = (CheckBox) v;

                ChallengeUserInfoVO vo = alPartnerList.get(pos);

                if(cb.isChecked()){

                    for(ChallengeUserInfoVO iistoVO:alInvitationList){
                        if(iistoVO.getUID().equals(vo.getUID())){
                            alInvitationList.remove(iistoVO);
                            break;
                        }
                    }

                    // Finds the chip whose tag equals the member's UID, because chip order in
                    // lyInvitation need not match any list index.
                    for(int i=0; i<lyInvitation.getChildCount(); i++){
                        View view = lyInvitation.getChildAt(i);
                        if(vo.getUID().equals(view.getTag())){
                            lyInvitation.removeView(view);
                            break;
                        }
                    }

                } else {

                    // Caps the selection at ten. For example, with ten members already selected,
                    // an eleventh tap shows the toast and returns before the checkbox is toggled,
                    // so the row stays unchecked.
                    if(alInvitationList.size()<10) {

                        alInvitationList.add(vo);
                        View view = getLayoutInflater().inflate(R.layout.challenge_send_invitation_add_cell, null);

                        TextView tv = (TextView) view.findViewById(R.id.tvName);
                        tv.setText(vo.getNickName());

                        ImageViewWithTarget iv = (ImageViewWithTarget) view.findViewById(R.id.ivProfile);
                        iv.setTarget(new CommonImageTarget(mContext, iv));
                        iv.setImageResource(R.drawable.image_t_default_no_image);
                        // The placeholder is set first and stays visible until the download
                        // replaces it, or stays if the download fails.
                        Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), iv.getTarget(), R.drawable.image_t_default_no_image);

                        // The UID tag is the only link between a chip and its member, used both
                        // for removal here and from the result row.
                        view.setTag(vo.getUID());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Tapping a chip removes it and its member directly, without going
                                // through the row's checkbox.
                                lyInvitation.removeView(view);
                                for(ChallengeUserInfoVO iistoVO:alInvitationList){
                                    if(iistoVO.getUID().equals(view.getTag())){
                                        alInvitationList.remove(iistoVO);
                                        break;
                                    }
                                }
                                // Rebinding makes the adapter recheck alInvitationList, which
                                // clears the checkbox of the removed member's row if that row is
                                // visible.
                                lvPartnerListAdapter.notifyDataSetChanged();
                                checkSendBtn();

                            }
                        });

                        lyInvitation.addView(view);

                    }else{
                        Toast.makeText(mContext, getString(R.string.bodykeychallengeapp_challenge_ui_over_invite), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The checkbox is flipped only after the list and chips are updated, so it always
                // matches alInvitationList when checkSendBtn runs.
                cb.setChecked(!cb.isChecked());
                checkSendBtn();

            }
        };

    }

    private void goWating() {
        // setClass changes this activity's own intent object, so the waiting screen receives the
        // same MAXSEND, CHALLENGETYPE and CHALLENGEID extras.
        Intent intent = getIntent();
        intent.setClass(mContext, ChallengeWaitInvitation.class);
        // Any result from this launch reaches onActivityResult.
        startActivityForResult(intent, 1000);
        overridePendingTransition(0,0);
    }

    @SuppressLint("HandlerLeak")
    private void requestFindMember() {
        // The dialog is closed in the handler on both the success and failure branches.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jsonParamObj = new JSONObject();
        String keyword = etFindPartner.getText().toString().trim();
        try {

            // The keyword is trimmed, and an empty keyword is still sent. The send flow relies on
            // this to reload the list.
            jsonParamObj.putOpt("Keyword", keyword);
            jsonParamObj.putOpt("ChallengeType", challengeType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.FindMember(
                mContext,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        CommonFc.loadingDialogClose();
                        InbodyResponseCode ri = (InbodyResponseCode)msg.obj;
                        // isSuccess covers only the network call. The server's own IsSuccess flag
                        // is checked in findMemberSuccess.
                        if(ri.isSuccess()) {
                            findMemberSuccess(ri);
                        } else {
                            Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                jsonParamObj
        );
    }

    private void findMemberSuccess(InbodyResponseCode ri) {

        StringBuilder responseJsonData = (StringBuilder)ri.getData();
        try {
            JSONObject jsonObj = new JSONObject(responseJsonData.toString());
            OnScreenLog.log(null, responseJsonData.toString());
            // getString throws when a key is missing. The catch below then leaves the list and
            // views unchanged, and the loading dialog has already been closed.
            String rtnString = jsonObj.getString("IsSuccess");
            String data = jsonObj.getString("Data");
            String ErrorCode = jsonObj.getString("ErrorMsg");
            if ("true".equals(rtnString)) {
                // Replaces the field with a new list object, so it has to be handed to the adapter
                // again right away.
                alPartnerList = new Gson().fromJson(data, new TypeToken<ArrayList<ChallengeUserInfoVO>>(){}.getType());
                lvPartnerListAdapter.setData(alInvitationList, alPartnerList);
                recyclerView.setVisibility(View.VISIBLE);

            } else {
                // An unsuccessful search hides the old results instead of showing stale rows.
                recyclerView.setVisibility(View.GONE);
                txtUserNotFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

        // Performs the same select or deselect toggle as the adapter listener, but for an
        // AdapterView row: the checkbox is found by id inside the clicked view, and i indexes
        // alPartnerList.
        CheckBox cb = (CheckBox) view.findViewById(R.id.iv_challenge_ui_joincreate_startteam_adapter_check);

        ChallengeUserInfoVO vo = alPartnerList.get(i);

        if(cb.isChecked()){

            for(ChallengeUserInfoVO iistoVO:alInvitationList){
                if(iistoVO.getUID().equals(vo.getUID())){
                    alInvitationList.remove(iistoVO);
                    break;
                }
            }

            for(int j=0; j<lyInvitation.getChildCount(); j++){
                View chip = lyInvitation.getChildAt(j);
                if(vo.getUID().equals(chip.getTag())){
                    lyInvitation.removeView(chip);
                    break;
                }
            }

        } else {

            // Same ten-member cap. Returning here skips the checkbox toggle below.
            if(alInvitationList.size()<10) {

                alInvitationList.add(vo);
                View chip = getLayoutInflater().inflate(R.layout.challenge_send_invitation_add_cell, null);

                TextView tv = (TextView) chip.findViewById(R.id.tvName);
                tv.setText(vo.getNickName());

                ImageViewWithTarget iv = (ImageViewWithTarget) chip.findViewById(R.id.ivProfile);
                iv.setTarget(new CommonImageTarget(mContext, iv));
                iv.setImageResource(R.drawable.image_t_default_no_image);
                Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), iv.getTarget(), R.drawable.image_t_default_no_image);

                chip.setTag(vo.getUID());
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        lyInvitation.removeView(view);
                        for(ChallengeUserInfoVO iistoVO:alInvitationList){
                            if(iistoVO.getUID().equals(view.getTag())){
                                alInvitationList.remove(iistoVO);
                                break;
                            }
                        }
                        lvPartnerListAdapter.notifyDataSetChanged();
                        checkSendBtn();

                    }
                });

                lyInvitation.addView(chip);

            }else{
                Toast.makeText(mContext, getString(R.string.bodykeychallengeapp_challenge_ui_over_invite), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        cb.setChecked(!cb.isChecked());
        checkSendBtn();
    }

    private void checkSendBtn() {
        // Enabled exactly when at least one member is selected, for example false after the last
        // chip is removed.
        if(alInvitationList.size()>0){
            btnSendInvitation.setEnabled(true);
        }else{
            btnSendInvitation.setEnabled(false);
        }
    }

    /**
     * The public single View parameter is the signature Android needs for a method named in a
     * layout's onClick attribute.
     */
    public void onClickSend(View view) {

        requestInviteMember();
    }

    @SuppressLint("HandlerLeak")
    private void requestInviteMember() {
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jsonParamObj = new JSONObject();
        try {

            jsonParamObj.putOpt("ChallengeID", challengeId);
            JSONArray json= new JSONArray();
            // Members is a JSON array of UIDs in the order they were selected.
            for(int i=0; i<alInvitationList.size(); i++){
                String uID = alInvitationList.get(i).getUID();
                json.put(uID);
            }
            jsonParamObj.putOpt("Members", json);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.InviteMember(
                mContext,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        CommonFc.loadingDialogClose();
                        InbodyResponseCode ri = (InbodyResponseCode)msg.obj;
                        if(ri.isSuccess()) {
                            inviteMemberSuccess(ri);
                        } else {
                            Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                jsonParamObj
        );

    }

    private void inviteMemberSuccess(InbodyResponseCode ri) {

        StringBuilder responseJsonData = (StringBuilder)ri.getData();
        try {
            JSONObject jsonObj = new JSONObject(responseJsonData.toString());
            String rtnString = jsonObj.getString("IsSuccess");
            String data = jsonObj.getString("Data");
            String ErrorMsg = jsonObj.getString("ErrorMsg");
            if ("true".equals(rtnString)) {

                // The waiting screen is started first. The selection, chips and keyword are then
                // cleared and the list reloaded, so this screen is reset for when the user
                // returns.
                goWating();
                alInvitationList.clear();
                lyInvitation.removeAllViews();
                etFindPartner.setText("");
                // performClick runs the search listener, which hides the not-found text and calls
                // requestFindMember with the now empty keyword.
                btnSearchPartnerButton.performClick();

            } else {
                // The server's ErrorMsg text is passed as is to the shared error popup.
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies to any request code. A RESULT_CANCELED from the waiting screen closes
     * this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
