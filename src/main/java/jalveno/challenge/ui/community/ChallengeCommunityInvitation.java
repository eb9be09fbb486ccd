/*
 * Shows the invitations received for a community challenge, taken from the ChallengeInfoVO passed
 * as "DATA", in an expandable list driven by ChallengeCommunityStartAdapter, with a header that
 * shows their count. Leaving by back returns that same VO with RESULT_OK. goMain fetches fresh
 * COMMUNITY challenge info and returns it as the result instead, closing the screen only when the
 * server reports success.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeCommunityInvitation extends BaseActivity {


    private TextView tvCompetitor;
    private ExpandableListView lvInvitation;

    private ArrayList<InvitationVO> mDataArray = new ArrayList<InvitationVO>();
    private ChallengeInfoVO teamInfoData;
    private ChallengeCommunityStartAdapter mInvitationAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_community_start_vs_invitation);
        // Must be read before setLayout, which dereferences teamInfoData to get its invitation
        // list.
        teamInfoData = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        setTitle();

        ImageView btnBack = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setLayout();
        init();

        try {

            sendActivityTrackEvent(getClass().getSimpleName().trim());

        } catch (Exception e) {
            Log.d("", "Exception");
        }

    }

    /**
     * Back always reports RESULT_OK with the passed-in VO, including any empty list attached in
     * setLayout, so the caller can refresh its data.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("DATA", teamInfoData);

        setResult(RESULT_OK, intent);

        finish();
    }

    private void setLayout()
    {
        lvInvitation = (ExpandableListView)findViewById(R.id.lvInvitation);
        // With no invitation list, teamInfoData gets the empty mDataArray, as the adapter is built
        // from teamInfoData.
        if (teamInfoData.getInvitationList() != null)
        {
            // mDataArray then refers to the same list object the adapter reads through
            // teamInfoData, so the header count and the list agree.
            mDataArray = teamInfoData.getInvitationList();
        }
        else
        {
            teamInfoData.setInvitationList(mDataArray);
        }

        mInvitationAdapter = new ChallengeCommunityStartAdapter(mContext, teamInfoData, getClass().getSimpleName());
        lvInvitation.setAdapter(mInvitationAdapter);
    }

    private void init()
    {
        tvCompetitor = (TextView)findViewById(R.id.tvCompetitor);
        // The size of mDataArray (empty when there is no invitation list) fills the format string's
        // count placeholder.
        String totalStr = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), mDataArray.size());
        tvCompetitor.setText(totalStr);
    }

    /**
     * The challenge type is fixed to COMMUNITY.
     */
    public void goMain() {
        requestGetChallengeInfo("COMMUNITY");
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(final String challengeType) {// 获取挑战信息
        CommonFc.log(challengeType, challengeType);
        loadingDialogOpen();
        JSONObject params = new JSONObject();
        try {
            params.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loading dialog closes first in the handler on either outcome. On failure the
        // server's error is toasted and the screen stays open.
        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {

            @Override
            public void handleMessage(Message message) {
                loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) message.obj;
                if (response.isSuccess()) {
                    requestGetChallengeInfoSuccess(response, challengeType);
                } else {
                    Toast.makeText(mContext, response.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }

    /**
     * If IsSuccess, Data or ErrorMsg is missing, getString throws and the catch only prints it, so
     * the screen neither closes nor shows an error.
     */
    private void requestGetChallengeInfoSuccess(InbodyResponseCode response, final String challengeType)
    {
        CommonFc.log("challengeType: " + challengeType);
        StringBuilder data = (StringBuilder) response.getData();
        try {
            JSONObject json = new JSONObject(data.toString());

            String IsSuccess = json.getString("IsSuccess");
            String returnData = json.getString("Data");
            String error = json.getString("ErrorMsg");
            if ("true".equals(IsSuccess)) {
                Gson gson = new Gson();
                ChallengeInfoVO mChllengeInfo = gson.fromJson(returnData, ChallengeInfoVO.class);
                OnScreenLog.log(this, "mChllengeInfo = " + returnData);
                CommonFc.log(returnData);
                Intent intent = new Intent();
                intent.putExtra("DATA", mChllengeInfo);

                // The caller receives the freshly fetched VO in place of the one it passed in.
                setResult(RESULT_OK, intent);

                finish();

            } else {
                CommonErrorCode.errorPopup(mContext, error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
