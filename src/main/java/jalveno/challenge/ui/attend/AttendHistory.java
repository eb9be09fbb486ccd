/*
 * Shows a challenge member's attendance history as weekly rows with check marks and attended-day
 * counts. onCreate binds the views, reads the challenge ID, selected user ID and city flag from
 * the intent, sends the tracking events, and then asks the server for the history. The reply
 * arrives through a Handler. Its JSON Data array is parsed with Gson into AttendanceHistoryVO
 * entries, and bindAttendanceHistoryData shows them in one of two layouts. The Type of the first
 * entry picks the layout: either an older three-row layout or a newer five-row layout.
 */
package jalveno.challenge.ui.attend;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class AttendHistory extends BaseActivity {
    
    public static final int REQUEST_CODE = 2232;
    
    private ImageView btn_common_ui_header_back;
    private TextView tv_common_ui_header_title;
    
    /**
     * These are the five rows of the newer layout, one per week, filled from list entries 0 to 4
     * in order.
     */
    private LinearLayout layout1WeeksNew, layout2WeeksNew, layout3WeeksNew, layout4WeeksNew, layout5WeeksNew;
    
    /**
     * Only one of these two containers is visible at a time, depending on the Type of the first
     * history entry.
     */
    private LinearLayout layoutOld, layoutNew;
    
    /**
     * These are the three rows of the older layout, filled from list entries 0, 1 and 2 in that
     * order.
     */
    private LinearLayout layout3Weeks;
    private LinearLayout layout5Weeks;
    private LinearLayout layoutFull;
    
    private TextView tvAttend1WeeksNew, tvAttend2WeeksNew, tvAttend3WeeksNew, tvAttend4WeeksNew, tvAttend5WeeksNew;
    
    private TextView tvAttend3Weeks;
    private TextView tvAttend5Weeks;
    private TextView tvAttendFull;
    
    private TextView tvRecord1WeeksNew, tvRecord2WeeksNew, tvRecord3WeeksNew, tvRecord4WeeksNew, tvRecord5WeeksNew;
    
    private TextView tvRecord3Weeks;
    private TextView tvRecord5Weeks;
    private TextView tvRecordFull;

    /**
     * This flag only picks which set of tracking labels onCreate sends; it does not change the
     * request or the layout.
     */
    private boolean mIsCityChallenge = false;
    private String mChallengeID;
    private String mSelectedUID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_single_playing_attend_history);
        initializeLayout();
        // initialize must run before the tracking and the request below, because both read the
        // fields it fills from the intent.
        initialize();
        
        // A tracking failure is caught here so that it cannot stop the history request that
        // follows.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(mIsCityChallenge){
            AppTracking.track(mContext , "参加历史记录（城市）" , "页面浏览" , "城市挑战赛" , "参加历史记录（城市）");
        }else{
            AppTracking.track(mContext , "参加历史记录" , "页面浏览" , "挑战赛" , "参加历史记录");
        }
        
        requestGetAttendanceHistory_CN();
    }

    private void initialize() {
        mChallengeID = getIntent().getStringExtra("CHALLENGE_ID");
        mSelectedUID = getIntent().getStringExtra("SELECTED_UID");
        // Calling equals on the constant means a missing CHALLENGE_TYPE extra gives false instead
        // of throwing.
        mIsCityChallenge = "CITY".equals(getIntent().getStringExtra("CHALLENGE_TYPE"));
    }

    private void initializeLayout() {
        
        btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btn_common_ui_header_back.setOnClickListener((v)->{
            finish();
        });
        
        tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(R.string.bodykey_challenge_32);
        
        layout3Weeks = (LinearLayout) findViewById(R.id.layout3Weeks);
        layout5Weeks = (LinearLayout) findViewById(R.id.layout5Weeks);
        layoutFull = (LinearLayout) findViewById(R.id.layoutFull);
        tvAttend3Weeks = (TextView) findViewById(R.id.tvAttend3Weeks);
        tvAttend5Weeks = (TextView) findViewById(R.id.tvAttend5Weeks);
        tvAttendFull = (TextView) findViewById(R.id.tvAttendFull);
        tvRecord3Weeks = (TextView) findViewById(R.id.tvRecord3Weeks);
        tvRecord5Weeks = (TextView) findViewById(R.id.tvRecord5Weeks);
        tvRecordFull = (TextView) findViewById(R.id.tvRecordFull);
        
        layoutOld = (LinearLayout) findViewById(R.id.layoutOld);
        layoutNew = (LinearLayout) findViewById(R.id.layoutNew);
        
        layout1WeeksNew = (LinearLayout) findViewById(R.id.layout1WeeksNew);
        layout2WeeksNew = (LinearLayout) findViewById(R.id.layout2WeeksNew);
        layout3WeeksNew = (LinearLayout) findViewById(R.id.layout3WeeksNew);
        layout4WeeksNew = (LinearLayout) findViewById(R.id.layout4WeeksNew);
        layout5WeeksNew = (LinearLayout) findViewById(R.id.layout5WeeksNew);
        
        tvAttend1WeeksNew = (TextView) findViewById(R.id.tvAttend1WeeksNew);
        tvAttend2WeeksNew = (TextView) findViewById(R.id.tvAttend2WeeksNew);
        tvAttend3WeeksNew = (TextView) findViewById(R.id.tvAttend3WeeksNew);
        tvAttend4WeeksNew = (TextView) findViewById(R.id.tvAttend4WeeksNew);
        tvAttend5WeeksNew = (TextView) findViewById(R.id.tvAttend5WeeksNew);
        
        tvRecord1WeeksNew = (TextView) findViewById(R.id.tvRecord1WeeksNew);
        tvRecord2WeeksNew = (TextView) findViewById(R.id.tvRecord2WeeksNew);
        tvRecord3WeeksNew = (TextView) findViewById(R.id.tvRecord3WeeksNew);
        tvRecord4WeeksNew = (TextView) findViewById(R.id.tvRecord4WeeksNew);
        tvRecord5WeeksNew = (TextView) findViewById(R.id.tvRecord5WeeksNew);
        
    }
    
    @SuppressLint("HandlerLeak")
    private void requestGetAttendanceHistory_CN() {        
        // The loading dialog opened here is closed at the start of handleMessage, whether the
        // request succeeded or failed.
        CommonFc.loadingDialogOpen(mActivity);
        
        // The no-argument Handler is bound to the looper of the thread that runs onCreate, so the
        // reply is handled on the UI thread, where the views can be touched.
        ClsMainUrl.getAttendanceHistory_CN(mActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // A failed transport result only shows a network-error toast; the rows keep their
                // layout defaults.
                if(response.isSuccess()) {
                    requestSuccess(response);
                } else {
                    Toast.makeText(mActivity, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
            
            private void requestSuccess(InbodyResponseCode response) {
                // The response body is delivered as a StringBuilder holding the raw JSON text.
                StringBuilder rcvString = (StringBuilder) response.getData();
                try {
                    // getString throws when IsSuccess, ErrorMsg or Data is missing. That exception
                    // is caught below and only logged, so the screen is left unbound without any
                    // message.
                    JSONObject rcvJson = new JSONObject(rcvString.toString());
                    String IsSuccess = rcvJson.getString("IsSuccess");
                    String ErrorMsg = rcvJson.getString("ErrorMsg");
                    String Data = rcvJson.getString("Data");
                    
                    // Android's JSONObject.getString also turns a JSON boolean true into the
                    // string "true", so either form passes this check.
                    if ("true".equals(IsSuccess)) {
                        Gson gson = new Gson();
                        // An anonymous TypeToken subclass keeps the generic element type, which
                        // erasure would otherwise lose, so Gson builds AttendanceHistoryVO objects
                        // rather than maps.
                        Type listType = new TypeToken<ArrayList<AttendanceHistoryVO>>() {}.getType(); 
                        ArrayList<AttendanceHistoryVO> list = gson.fromJson(Data, listType );
                        bindAttendanceHistoryData(list);
                    } else {
                        // The server answered but reported failure, so its ErrorMsg is shown
                        // through the shared error popup.
                        CommonErrorCode.errorPopup(mActivity, ErrorMsg);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }, mChallengeID, mSelectedUID);
    }

    /**
     * Entries are matched to rows by their position only; the Week field is never read. Type "1"
     * needs at least 3 entries, and any other Type needs at least 5. A shorter or empty list
     * throws IndexOutOfBoundsException inside the try in requestSuccess, where it is logged and
     * leaves the rows partly bound.
     */
    private void bindAttendanceHistoryData(ArrayList<AttendanceHistoryVO> list) {
        if(list.get(0).Type.equals("1")) {
            layoutNew.setVisibility(View.GONE);
            layoutOld.setVisibility(View.VISIBLE);
            
            // IsComplete "0" gives false and any other value, for example "1", gives true; the
            // same value drives both the selected state and the check mark.
            layout3Weeks.setSelected(list.get(0).IsComplete.equals("0") ? false : true);
            layout5Weeks.setSelected(list.get(1).IsComplete.equals("0") ? false : true);
            layoutFull.setSelected(list.get(2).IsComplete.equals("0") ? false : true);
            
            setCheck(tvAttend3Weeks, list.get(0).IsComplete.equals("0") ? false : true);
            setCheck(tvAttend5Weeks, list.get(1).IsComplete.equals("0") ? false : true);
            setCheck(tvAttendFull, list.get(2).IsComplete.equals("0") ? false : true);
            
            setRecord(tvRecord3Weeks, list.get(0));
            setRecord(tvRecord5Weeks, list.get(1));
            setRecord(tvRecordFull, list.get(2));
            
        } else {
            layoutNew.setVisibility(View.VISIBLE);
            layoutOld.setVisibility(View.GONE);
            
            layout1WeeksNew.setSelected(list.get(0).IsComplete.equals("0") ? false : true);
            layout2WeeksNew.setSelected(list.get(1).IsComplete.equals("0") ? false : true);
            layout3WeeksNew.setSelected(list.get(2).IsComplete.equals("0") ? false : true);
            layout4WeeksNew.setSelected(list.get(3).IsComplete.equals("0") ? false : true);
            layout5WeeksNew.setSelected(list.get(4).IsComplete.equals("0") ? false : true);
            
            setCheck(tvAttend1WeeksNew, list.get(0).IsComplete.equals("0") ? false : true);
            setCheck(tvAttend2WeeksNew, list.get(1).IsComplete.equals("0") ? false : true);
            setCheck(tvAttend3WeeksNew, list.get(2).IsComplete.equals("0") ? false : true);
            setCheck(tvAttend4WeeksNew, list.get(3).IsComplete.equals("0") ? false : true);
            setCheck(tvAttend5WeeksNew, list.get(4).IsComplete.equals("0") ? false : true);
            
            setRecordNew(tvRecord1WeeksNew, list.get(0));
            setRecordNew(tvRecord2WeeksNew, list.get(1));
            setRecordNew(tvRecord3WeeksNew, list.get(2));
            setRecordNew(tvRecord4WeeksNew, list.get(3));
            setRecordNew(tvRecord5WeeksNew, list.get(4));
        }
    }
    
    /**
     * This draws or clears a drawable on the end side of the text, which is the right side in
     * left-to-right layouts. Passing 0 for every side removes a check that an earlier call set.
     */
    private void setCheck(TextView tv , boolean isSet) {
        if(isSet) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.attend_food_check, 0);
        } else {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
    
    /**
     * Newer rows show only the attended-day count. If data is null, the exception is caught and
     * msg stays null, so the TextView shows empty text.
     */
    private void setRecordNew(TextView tv, AttendanceHistoryVO data) {
        String msg = null;
        try {
            msg = data.AttendanceDay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv.setText(msg );
    }
    
    /**
     * Older rows show attended over required days; for example, AttendanceDay "12" and StandardDay
     * "21" give "12/21".
     */
    private void setRecord(TextView tv, AttendanceHistoryVO data) {
        String msg = "";
        try {
            msg = data.AttendanceDay + "/" + data.StandardDay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv.setText(msg );
    }

}
