/*
 * Shows the user's mission list with each mission's achievement state and GainKey. onCreate sets
 * up the header, where the image button opens MyKeyHistoryActivity and back closes the screen,
 * binds AutokeyListAdapter to mData and sends one GetMissionList request. The handler parses the
 * response body, and requestGetMissionListSuccess refills mData in place and notifies the adapter.
 * Because the adapter was given the mData reference when it was built, mData is cleared and
 * refilled rather than reassigned.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.AutokeyVO;
import jalveno.challenge.ui.key_calendar.KeyCalendarActivity;
import jalveno.challenge.ui.key_history.MyKeyHistoryActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MykeyListActivity extends BaseActivity {
    /**
     * Shared with the adapter since construction; it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<AutokeyVO> mData = new ArrayList<>();
    private AutokeyListAdapter mMykeyListAdapter;
    private TextView tv_common_ui_header_title;
    private ImageView btn_common_ui_header_back;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppTracking.track(mContext, "我的积分", "页面浏览", "我的钥匙", "我的钥匙");
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_mykey);
        ImageView btnMyMember  = (ImageView) findViewById(R.id.imgMyMember);
        btnMyMember.setVisibility(View.VISIBLE);
        btnMyMember.setImageResource(R.drawable.my_key_calendar);
        // The header image shows the calendar drawable, and tapping it opens MyKeyHistoryActivity.
        btnMyMember.setOnClickListener(v -> goMyKeyHistory());
        tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
        btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        tv_common_ui_header_title.setText(getString(R.string.bodykeychallengeapp_challenge_ui_key_title));
        btn_common_ui_header_back.setOnClickListener(v -> finish());

        mMykeyListAdapter = new AutokeyListAdapter(mData, mContext);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mMykeyListAdapter);
        // The row listener is empty, so tapping a row has no effect.
        listView.setOnItemClickListener((adapterView, view, pos, id) -> {
        });

        requestGetMissionList();

        // A tracking failure is only logged, and the screen still loads.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    private void goMyKeyCalendar(){
        Intent intent = new Intent(mContext, KeyCalendarActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    private void goMyKeyHistory(){
        Intent intent = new Intent(mContext, MyKeyHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    /**
     * 获取任务列表
     */
    @SuppressLint("HandlerLeak")
    public void requestGetMissionList() {
        JSONObject myInfoJsonObject = new JSONObject();

        String uid = "";
        try {
            // The request body carries a single UID field.
            myInfoJsonObject.putOpt("UID", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is closed at the start of the handler on both success and failure.
        loadingDialogOpen();

        ClsMainUrl.GetMissionList(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // This checks request-level success; the body's IsSuccess field is checked
                // separately, and a malformed body is only printed, leaving the list unchanged.
                if (responseCode.isSuccess()) {
                    StringBuilder builder = (StringBuilder) responseCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + builder.toString());
                    JSONObject job = null;
                    try {
                        job = new JSONObject(builder.toString());
                        requestGetMissionListSuccess(job);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, myInfoJsonObject);
    }

    /**
     * Reads IsSuccess, Data and ErrorMsg; a missing key throws, and the exception is printed,
     * leaving mData unchanged.
     */
    private void requestGetMissionListSuccess(JSONObject job) {
        try {
            String IsSuccess = job.getString("IsSuccess");
            String Data = job.getString("Data");
            String ErrorMsg = job.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {
                Gson gson = new Gson();
                CommonFc.log(Data);
                // The TypeToken keeps the element type, so Gson returns AutokeyVO objects.
                Type collectionType = new TypeToken<ArrayList<AutokeyVO>>() {
                }.getType();
                ArrayList<AutokeyVO> objs = gson.fromJson(Data, collectionType);
                AutokeyVO mRankInfo;

                int cnt = objs.size();
                CommonFc.log(Integer.valueOf(cnt));

                // Clearing first makes a repeated request replace the list instead of appending to
                // it.
                mData.clear();

                // Ten fields of each parsed entry are copied into a fresh AutokeyVO before it is
                // added to mData.
                for (int i = 0; i < cnt; i++) {
                    CommonFc.log(objs.get(i).MissionDate);
                    mRankInfo = new AutokeyVO();

                    mRankInfo.MissionID = objs.get(i).MissionID;
                    mRankInfo.MissionDate = objs.get(i).MissionDate;
                    mRankInfo.MissionName = objs.get(i).MissionName;
                    mRankInfo.Description = objs.get(i).Description;
                    mRankInfo.AchieveRate = objs.get(i).AchieveRate;
                    mRankInfo.IsAchieved = objs.get(i).IsAchieved;
                    mRankInfo.GainKey = objs.get(i).GainKey;
                    mRankInfo.MissionType = objs.get(i).MissionType;
                    mRankInfo.MissionKind = objs.get(i).MissionKind;
                    mRankInfo.Help = objs.get(i).Help;
                    mData.add(mRankInfo);
                }
                CommonFc.log("mData[" + mData.size() + "]");

                // The adapter holds mData itself, so this notification is enough to redraw the
                // rows.
                mMykeyListAdapter.notifyDataSetChanged();

            } else {
                // A body-level failure shows the server's ErrorMsg in a popup and keeps the old
                // list.
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
