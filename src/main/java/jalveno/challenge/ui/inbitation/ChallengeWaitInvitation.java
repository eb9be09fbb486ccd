/*
 * Shows the pending invitations for a challenge. onCreate reads CHALLENGETYPE and CHALLENGEID,
 * then requests the waiting list. If the body's IsSuccess is "true", its Data is parsed into
 * TeamRankMemberVO items for the adapter; otherwise the server's ErrorMsg is shown in a popup. A
 * CITY challenge changes the competitor heading and the tracking labels. The invite tab closes
 * this screen with RESULT_OK.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.TeamRankMemberVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 초대 대기 중 리스트 화면<br/>
 */
public class ChallengeWaitInvitation extends BaseActivity {
    private TextView tvCompetitor;
    private TextView tabInvite;
    private ListView lvPartnerList;
    private ChallengeWaitInvitationAdapter lvPartnerListAdapter;
    private ArrayList<TeamRankMemberVO> alPartnerList = new ArrayList<>();
    private String challengeType;
    private String challengeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_wait_invitation);
        setTitle();
        // setLayout runs before the extras are read because it only builds views; the request in
        // init needs challengeId, so init comes after.
        setLayout();

        challengeType = getIntent().getStringExtra("CHALLENGETYPE");
        challengeId = getIntent().getStringExtra("CHALLENGEID");


        // Must follow reading CHALLENGEID, since the request sends that value.
        init();

        try {

            String trackTag = getClass().getSimpleName().trim();
            // The tracking tag is the simple class name; failures are logged and ignored.
            this.sendActivityTrackEvent(trackTag);
        } catch (Exception e) {
            Log.d("", "Exception");
        }
        // The comparison is null-safe, so a missing CHALLENGETYPE takes the default branch.
        if ("CITY".equals(challengeType)) {
            tvCompetitor.setText(R.string.bodykey_city_challenge_27);
            AppTracking.track(mContext, "等待(城市)", "页面浏览", "城市挑战赛", "等待(城市)");
        } else {
            AppTracking.track(mContext, "等待", "页面浏览", "挑战赛组队", "等待");
        }

    }

    private void setLayout() {
        tvCompetitor = (TextView) findViewById(R.id.tvCompetitor);

        tabInvite = (TextView) findViewById(R.id.tabInvite);
        tabInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK, which differs from the RESULT_CANCELED that a back
                // press gives the caller.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        lvPartnerList = (ListView) findViewById(R.id.lv_main_ui_joincreate_invitation_find_partner_list);

        // Starts with an empty list; the results arrive later through setData.
        lvPartnerListAdapter = new ChallengeWaitInvitationAdapter(this, alPartnerList);
        lvPartnerList.setAdapter(lvPartnerListAdapter);

        lvPartnerList.setItemsCanFocus(false);

    }

    private void init() {
        // 대기 중 파트너 리스트 요청
        requestGetWaitingInvitationList();
    }

    @SuppressLint("HandlerLeak")
    private void requestGetWaitingInvitationList() {
        // Closed in the response handler whether the request succeeds or fails.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jo = new JSONObject();

        try {
            // putOpt leaves ChallengeID out if the extra was missing.
            jo.putOpt("ChallengeID", challengeId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetWaitingInvitationList(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;

                // This checks only transport success; the body's IsSuccess is checked in
                // GetWaitingInvitationListSuccess.
                if (result.isSuccess()) {
                    GetWaitingInvitationListSuccess(result);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, jo);
    }

    private void GetWaitingInvitationListSuccess(InbodyResponseCode result) {
        StringBuilder sb = (StringBuilder) result.getData();

        try {
            JSONObject jo = new JSONObject(sb.toString());

            // A missing key or bad JSON goes to the catch, which leaves the list empty or
            // unchanged.
            String IsSuccess = jo.getString("IsSuccess");
            String Data = jo.getString("Data");
            String ErrorMsg = jo.getString("ErrorMsg");

            // Data is logged before the flag is checked, so failed responses are logged too.
            OnScreenLog.log(null, Data);
            if ("true".equals(IsSuccess)) {
                // A new list reference replaces the old one and is handed to the adapter, which
                // keeps no link to the earlier list.
                alPartnerList = new Gson().fromJson(Data, new TypeToken<ArrayList<TeamRankMemberVO>>() {
                }.getType());
                lvPartnerListAdapter.setData(alPartnerList);
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
