/*
 * Lets the user search teams by name, pick some of the results into an invitation list with a set
 * cap, and send invitations for one challenge. Typing schedules a search one second after the last
 * edit, and the search button searches at once; both paths go through requestFindTeam.
 * FindTeamSuccess hands the new results, together with the current picks, to the adapter. The
 * adapter's checkboxes call back into itemCheck, which keeps alInvitationList and the chip row
 * lyInvitation in step and keeps the send button enabled only while something is picked. A
 * successful send resets everything and opens the waiting tab, and a RESULT_CANCELED coming back
 * from that screen closes this one too.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.TeamInfoVO;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 프로그램명 : 그룹 챌린지 파트너 초대<br/>
 * 화면 설명 : 그룹 챌린지의 그룹 멤버 초대 화면<br/>
 */
public class ChallengeSendInvitationGroup extends BaseActivity {
    private TextView tabWait;
    private LinearLayout lyInvitation;
    private ExpandableListView lvPartnerList;
    private ChallengeSendInvitationGroupAdapter lvPartnerListAdapter;
    private Button btnSearchPartnerButton, btnSendInvitation;
    private EditText etFindPartner;
    private TextView txtUserNotFound;
    /**
     * This list is never reassigned, so the adapter keeps holding this same list. Removals made
     * here show up in its checkboxes once notifyDataSetChanged runs.
     */
    private ArrayList<TeamInfoVO> alInvitationList = new ArrayList<>(); // 초대할 인원, 검색된 사용자 중 체크된 정보
    /**
     * Each successful search replaces this reference, so the adapter must be handed the new list
     * through setData, or its positions stop matching itemCheck.
     */
    private ArrayList<TeamInfoVO> alPartnerList = new ArrayList<>(); // 검색된 리스트
    private String challengeType; // 챌린지 종류
    private String challengeId; // 챌린지 id
    /**
     * Used only until onCreate reads MAXSEND. A missing extra falls back to the same 50.
     */
    private int maxSend = 50; // 최대 초대수

    /**
     * 프로그램명 : 그룹 챌린지 파트너 초대<br/>
     * 화면 설명 : intent getExtra
     * <ol type="1">
     * <li>CHALLENGETYPE : 챌린지 종류</li>
     * <li>MAXSEND : 최대 초대 수</li>
     * <li>CHALLENGEID : 챌린지 id</li>
     * </ol>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_send_invitation_group);
        setTitle();
        // setLayout must run before init, because init touches txtUserNotFound, which setLayout
        // looks up.
        setLayout();

        // 최대 인원 정보 받기
        maxSend = getIntent().getIntExtra("MAXSEND", 50);

        // 챌린지 종류 받기
        challengeType = getIntent().getStringExtra("CHALLENGETYPE");

        // challenge id 받기
        challengeId = getIntent().getStringExtra("CHALLENGEID");

        init();

        try {
            // The tracking tag is the simple class name. Any failure is logged and ignored, so
            // tracking can't stop the screen from opening.
            String trackTag = getClass().getSimpleName().trim();
            sendActivityTrackEvent(trackTag);
        } catch (Exception e) {
            Log.d("", "Exception");
        }

    }

    /**
     * 셋팅
     */
    private void setLayout() {
        tabWait = (TextView) findViewById(R.id.tabWait);
        tabWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getIntent();
                // Reuses this screen's own intent and only changes its target class, so the
                // CHALLENGETYPE, CHALLENGEID and MAXSEND extras carry over. Request code 1000 is
                // never checked in onActivityResult.
                i.setClass(mContext, ChallengeWaitInvitationGroup.class);
                startActivityForResult(i, 1000);
                // Zero for both resources turns off the switch animation, so the two tabs swap in
                // place.
                overridePendingTransition(0, 0);
            }
        });

        lyInvitation = (LinearLayout) findViewById(R.id.lyInvitation);

        lvPartnerList = (ExpandableListView) findViewById(R.id.lv_main_ui_joincreate_invitation_find_partner_list);

        etFindPartner = (EditText) findViewById(R.id.et_main_ui_joincreate_invitation_find_partner_input);
        etFindPartner.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 입력이 멈추고 1초 뒤 검색
                searchHander.removeMessages(0);
                // Debounce: any pending search is dropped first, so only the last edit within one
                // second triggers a request. For example, typing "a", "b", "c" quickly runs one
                // search, for "abc".
                searchHander.sendEmptyMessageDelayed(0, 1000);
            }
        });

        // The adapter gets both lists by reference, not as copies.
        lvPartnerListAdapter = new ChallengeSendInvitationGroupAdapter(mContext, alInvitationList, alPartnerList);
        lvPartnerList.setAdapter(lvPartnerListAdapter);
        lvPartnerList.setItemsCanFocus(false);

        btnSendInvitation = (Button) findViewById(R.id.btn_main_ui_joincreate_invitation_send);
        // Stays disabled until itemCheck adds the first team.
        btnSendInvitation.setEnabled(false);

        btnSearchPartnerButton = (Button) findViewById(R.id.btn_main_ui_joincreate_invitation_find_partner_search_button);
        txtUserNotFound = (TextView) findViewById(R.id.txt_main_ui_joincreate_invitation_find_partenr_list_notfound_text);

        btnSearchPartnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views are hidden while the request runs; FindTeamSuccess shows exactly one
                // of them again when the body parses.
                lvPartnerList.setVisibility(View.GONE);
                txtUserNotFound.setVisibility(View.GONE);

                // 네트워크 요청
                requestFindTeam();
            }
        });

    }

    /**
     * 초기화
     */
    private void init() {
        txtUserNotFound.setVisibility(View.GONE);
    }

    /**
     * Created on the UI thread as the activity is built, so its delayed what-0 messages run
     * requestFindTeam on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler searchHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 네트워크 요청
            requestFindTeam();
        }
    };

    @SuppressLint("HandlerLeak")
    private void requestFindTeam() {
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jo = new JSONObject();

        // Trimmed but not checked, so an empty name is still sent as a search.
        String name = etFindPartner.getText().toString().trim();

        try {
            jo.putOpt("TeamName", name);

            // putOpt skips null values, so a missing CHALLENGETYPE extra leaves the key out of the
            // request.
            jo.putOpt("ChallengeType", challengeType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.FindTeam(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog is closed before the outcome is looked at, so both success
                // and failure dismiss it.
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;

                // This checks only whether the transport succeeded. The body's own IsSuccess flag
                // is checked in FindTeamSuccess.
                if (result.isSuccess()) {
                    FindTeamSuccess(result);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, jo);
    }

    private void FindTeamSuccess(InbodyResponseCode result) {
        // The data is the raw JSON body as a StringBuilder. If it is bad JSON, or IsSuccess, Data
        // or ErrorMsg is missing, the code jumps to the catch and leaves the list views as they
        // were.
        StringBuilder sb = (StringBuilder) result.getData();

        try {
            JSONObject jo = new JSONObject(sb.toString());

            OnScreenLog.log(null, sb.toString());

            String IsSuccess = jo.getString("IsSuccess");
            String Data = jo.getString("Data");
            jo.getString("ErrorMsg");

            // IsSuccess is compared as a string; getString turns a JSON boolean true into "true".
            if ("true".equals(IsSuccess)) {
                alPartnerList = new Gson().fromJson(Data, new TypeToken<ArrayList<TeamInfoVO>>() {
                }.getType());
                // The same invitation list is passed again, so teams picked before this search
                // show as checked if they come back in the new results.
                lvPartnerListAdapter.setData(alInvitationList, alPartnerList);
                txtUserNotFound.setVisibility(View.GONE);
                lvPartnerList.setVisibility(View.VISIBLE);
            } else {
                lvPartnerList.setVisibility(View.GONE);
                txtUserNotFound.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the adapter with a group position, which indexes alPartnerList, the same list the
     * adapter shows. Unchecking removes the first entry and the first chip whose TeamID matches;
     * checking adds the team and a chip, subject to maxSend.
     */
    public void itemCheck(CheckBox checkBox, int position) {
        TeamInfoVO vo = alPartnerList.get(position);

        if (checkBox.isChecked() == false) {
            for (TeamInfoVO tmpVo : alInvitationList) {
                if (tmpVo.getTeamID().equals(vo.getTeamID())) {
                    // The break right after remove ends the for-each loop, so the list is not
                    // iterated again after it changes.
                    alInvitationList.remove(tmpVo);
                    break;
                }
            }

            for (int i = 0; i < lyInvitation.getChildCount(); i++) {
                View v = lyInvitation.getChildAt(i);

                // Chips carry their TeamID as the tag (set below), which is what matches them to
                // the unchecked team.
                if (vo.getTeamID().equals(v.getTag())) {
                    lyInvitation.removeView(v);
                    break;
                }
            }

        } else {

            // 최대 초대 수까지만 초대 할 수 있음.
            if (alInvitationList.size() >= maxSend) {
                // With maxSend 50 and 50 already picked, 50 >= 50, so the 51st check is undone and
                // nothing is added.
                Toast.makeText(mContext, getString(R.string.bodykeychallengeapp_challenge_ui_over_invite), Toast.LENGTH_SHORT).show();
                checkBox.setChecked(false);
                return;
            }

            alInvitationList.add(vo);

            View v = getLayoutInflater().inflate(R.layout.challenge_send_invitation_add_cell, null);

            TextView tvName = (TextView) v.findViewById(R.id.tvName);
            tvName.setText(vo.getTeamName());

            ImageViewWithTarget ivProfile = (ImageViewWithTarget) v.findViewById(R.id.ivProfile);
            ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));

            // The default logo is set first and also passed as the fallback for the download of
            // the team symbol.
            ivProfile.setImageResource(R.drawable.image_t_logo_image);
            Util.setDownloadImgWithTarget(mContext, vo.getTeamSymbol(), ivProfile.getTarget(), R.drawable.image_t_logo_image);

            // Both removal paths, unchecking in the list and tapping the chip, find the entry by
            // this TeamID tag.
            v.setTag(vo.getTeamID());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip removes it and its list entry. notifyDataSetChanged then
                    // redraws the result row as unchecked, because the adapter rebuilds each
                    // checkbox from alInvitationList.
                    lyInvitation.removeView(v);

                    for (TeamInfoVO vo : alInvitationList) {
                        if (vo.getTeamID().equals(v.getTag())) {
                            alInvitationList.remove(vo);
                            break;
                        }
                    }

                    lvPartnerListAdapter.notifyDataSetChanged();
                    checkSendBtn();
                }
            });

            lyInvitation.addView(v);
        }

        // Reached after each add or removal. The over-cap path returns before this, since nothing
        // changed.
        checkSendBtn();
    }

    private void checkSendBtn() {
        // Enabled exactly when at least one team is picked.
        if (alInvitationList.size() > 0) {
            btnSendInvitation.setEnabled(true);
        } else {
            btnSendInvitation.setEnabled(false);
        }
    }

    /**
     * Takes a View so it fits a click-handler signature; the View is not used.
     */
    public void onClickSend(View v) {
        // 초대하기 요청
        requestInviteTeam();
    }

    @SuppressLint("HandlerLeak")
    private void requestInviteTeam() {
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jo = new JSONObject();

        try {
            // putOpt leaves ChallengeID out if the extra was missing.
            jo.putOpt("ChallengeID", challengeId);

            // Team IDs are sent in the order they were picked.
            JSONArray ja = new JSONArray();
            for (int i = 0; i < alInvitationList.size(); i++) {
                ja.put(alInvitationList.get(i).getTeamID());
            }

            jo.putOpt("Team", ja);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.InviteTeam(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;

                if (result.isSuccess() == true) {
                    InviteTeamSuccess(result);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, jo);
    }

    private void InviteTeamSuccess(InbodyResponseCode result) {
        StringBuilder sb = (StringBuilder) result.getData();

        try {
            JSONObject jo = new JSONObject(sb.toString());

            String IsSuccess = jo.getString("IsSuccess");
            jo.getString("Data");
            String ErrorMsg = jo.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {

                // Clearing alPartnerList also empties the adapter's data, since the adapter holds
                // the same list. The one notify that follows therefore shows zero rows.
                lyInvitation.removeAllViews();

                alPartnerList.clear();
                alInvitationList.clear();
                lvPartnerListAdapter.notifyDataSetChanged();

                btnSendInvitation.setEnabled(false);

                // 대기중 리스트 페이지를 호출함.
                tabWait.performClick();
            } else {
                // Shows the server's ErrorMsg text. The picks are kept so the user can retry.
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. RESULT_CANCELED (also what a screen returns
        // when it finishes without setting a result) closes this screen too; any other code keeps
        // it open.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

}
