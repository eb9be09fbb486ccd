/*
 * Lists the one-to-one invitations held by the challenge object passed under "DATA" and shows how
 * many there are. The adapter is given that same challenge object and calls back after its data
 * changes, so the heading count is recomputed from the object's invitation list. Going back
 * returns the object to the caller. goMain instead re-fetches the one-to-one challenge info from
 * the server and, on a server-reported success, returns that fresh object as the result and
 * closes.
 */
package jalveno.challenge.ui.onetoone;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeOneToOneInvitation extends BaseActivity {
    private ArrayList<InvitationVO> mDataArray = new ArrayList<>();
    private ChallengeOneToOneStartAdapter mInvitationAdapter;
    private ListView lvInvitation;
    private TextView tvCompetitor;
    private ChallengeInfoVO teamInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_one_to_one_start_vs_invitation);


        // setLayout dereferences this object at once, so callers must always supply it.
        teamInfoData = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

        setTitle();

        //뒤로가기
        ImageView btn_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // tvCompetitor is bound only in init, so the adapter's change callback depends on init
        // having run after setLayout.
        setLayout();
        init();
    }

    /**
     * 버튼 및 레이아웃 설정
     */
    private void setLayout() {
        lvInvitation = (ListView) findViewById(R.id.lvInvitation);

        // With no invitation list, teamInfoData gets the empty mDataArray, as the adapter itself is
        // given teamInfoData.
        if (teamInfoData.getInvitationList() != null) {
            // When a list is present, mDataArray takes the list the getter returns, so the initial
            // count in init is taken from it.
            mDataArray = teamInfoData.getInvitationList();
        } else {
            teamInfoData.setInvitationList(mDataArray);
        }

        mInvitationAdapter = new ChallengeOneToOneStartAdapter(mContext, teamInfoData, this.getClass().getSimpleName());
        mInvitationAdapter.setCallNotifyDataSetChanged(new ChallengeOneToOneStartAdapter.CallNotifyDataSetChanged() {
            @Override
            public void onDataChanged() {
                // The count is read from the challenge object's list each time, not from
                // mDataArray.
                tvCompetitor.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), teamInfoData.getInvitationList().size()));
            }
        });
        lvInvitation.setAdapter(mInvitationAdapter);
    }

    /**
     * 데이터 초기화
     */
    private void init() {
        tvCompetitor = (TextView) findViewById(R.id.tvCompetitor);
        // For example, three invitations are formatted into the received-invitation string as 3.
        tvCompetitor.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_received_invitation), mDataArray.size()));
    }

    /**
     * Back always reports RESULT_OK and hands back the challenge object the adapter worked on, so
     * the caller should read "DATA" from the result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("DATA", teamInfoData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reloads the one-to-one ("ONE") challenge info; on success the fetched object becomes this
     * screen's result.
     */
    public void goMain() {
        requestGetChallengeInfo("ONE");
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(final String challengeType) {
        CommonFc.log(challengeType, challengeType);
        loadingDialogOpen();
        JSONObject iParams = new JSONObject();
        try {
            iParams.putOpt("ChallengeType", challengeType);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    requestGetChallengeInfoSuccess(irc, challengeType);
                } else {
                    Toast.makeText(mContext, irc.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, iParams);
    }

    /**
     * Parses the IsSuccess/Data/ErrorMsg envelope. On the string "true", Data becomes a new
     * ChallengeInfoVO set as the RESULT_OK payload, and the screen finishes. Otherwise an error
     * popup appears and the screen stays open. A missing key throws into the catch, and nothing is
     * shown.
     */
    private void requestGetChallengeInfoSuccess(InbodyResponseCode irc, String challengeType) {
        CommonFc.log("challengeType: " + challengeType);
        StringBuilder data = (StringBuilder) irc.getData();

        try {
            JSONObject mainObject = new JSONObject(data.toString());
            String isSuccess = mainObject.getString("IsSuccess");
            String mData = mainObject.getString("Data");
            String errorMsg = mainObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {
                ChallengeInfoVO mChllengeInfo = new Gson().fromJson(mData, ChallengeInfoVO.class);
                OnScreenLog.log(this, "mChllengeInfo = " + mData);

                CommonFc.log(mData);

                Intent intent = new Intent();
                intent.putExtra("DATA", mChllengeInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
