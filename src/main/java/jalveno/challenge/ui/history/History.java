/*
 * Shows the user's finished challenges in four horizontal pagers, one each for the bodykey,
 * one-to-one, group-to-group and community kinds, each with its own previous and next buttons.
 * onCreate inflates the layout. Then define looks up the views and wires the clicks, and init
 * gives each pager an empty HistoryAdapter and requests the history through
 * ClsMainUrl.GetChallengeHistory. When the reply arrives on a Handler, its Data text is parsed
 * with Gson into one ChallengeHistoryListVO, and each of its four lists goes to the matching
 * adapter. The activity handles all clicks itself: the header back button finishes it, and each
 * arrow button moves its pager by one page.
 */
package jalveno.challenge.ui.history;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeHistoryListVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

public class History extends BaseActivity implements View.OnClickListener {
    // 데이터
    private ChallengeHistoryListVO challengeHistory;

    // Layout
    private Button btnChallengeLeft, btnChallengeRight;
    private Button btnOneLeft, btnOneRight;
    private Button btnGroupLeft, btnGroupRight;
    private Button btnCommunityLeft, btnCommunityRight;
    private ViewPager vpChallengeList, vpOneList, vpGroupList, vpCommunityList;

    // Adapter
    private HistoryAdapter adChallengeAdapter, adOneAdapter, adGroupAdapter, adCommunityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_history_history);
        // define must run before init, because the init methods attach adapters to the pager
        // fields that define fills in.
        define();
        init();
    }

    private void define() {
        // Header 영역
        ImageView btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btn_common_ui_header_back.setOnClickListener(this);
        TextView tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(R.string.bodykeychallengeapp_challenge_ui_history_title);

        vpChallengeList = (ViewPager) findViewById(R.id.vp_challenge_ui_history_bodykey_challenge);
        vpOneList = (ViewPager) findViewById(R.id.vp_challenge_ui_history_one_to_one);
        vpGroupList = (ViewPager) findViewById(R.id.vp_challenge_ui_history_group_to_group);
        vpCommunityList = (ViewPager) findViewById(R.id.vp_challenge_ui_history_community);

        btnChallengeLeft = (Button) findViewById(R.id.btn_challenge_ui_history_bodykey_challenge_left);
        btnChallengeLeft.setOnClickListener(this);
        btnChallengeRight = (Button) findViewById(R.id.btn_challenge_ui_history_bodykey_challenge_right);
        btnChallengeRight.setOnClickListener(this);

        btnOneLeft = (Button) findViewById(R.id.btn_challenge_ui_history_one_to_one_left);
        btnOneLeft.setOnClickListener(this);
        btnOneRight = (Button) findViewById(R.id.btn_challenge_ui_history_one_to_one_right);
        btnOneRight.setOnClickListener(this);

        btnGroupLeft = (Button) findViewById(R.id.btn_challenge_ui_history_group_to_group_left);
        btnGroupLeft.setOnClickListener(this);
        btnGroupRight = (Button) findViewById(R.id.btn_challenge_ui_history_group_to_group_right);
        btnGroupRight.setOnClickListener(this);

        btnCommunityLeft = (Button) findViewById(R.id.btn_challenge_ui_history_community_left);
        btnCommunityLeft.setOnClickListener(this);
        btnCommunityRight = (Button) findViewById(R.id.btn_challenge_ui_history_community_right);
        btnCommunityRight.setOnClickListener(this);
    }

    private void init() {
        // Adapters are attached before the request is sent, so the response handler finds all four
        // already created, and each pager starts with zero pages.
        initBodykeyChallenge();
        initOneChallenge();
        initGroupChallenge();
        initCommunityChallenge();

        this.GetChallengeHistoryData();
    }

    @SuppressLint("HandlerLeak")
    private void GetChallengeHistoryData() {
        // The Handler closes this dialog whether or not the call succeeded; an unsuccessful
        // response shows nothing else, and the pagers stay empty.
        this.loadingDialogOpen();
        ClsMainUrl.GetChallengeHistory(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    ChallengeHistoryResponseSuccess(response);
                }
            }
        }, "");
    }

    /**
     * Expects a JSON envelope with IsSuccess, Data and ErrorMsg strings, where Data is itself JSON
     * text that Gson parses a second time. Only the exact string "true" counts as success;
     * anything else shows ErrorMsg in the common error popup, and a missing key or bad JSON is
     * logged by the catch with the pagers unchanged.
     */
    private void ChallengeHistoryResponseSuccess(InbodyResponseCode response) {
        StringBuilder buffer = (StringBuilder) response.getData();

        try {
            JSONObject jsonObject = new JSONObject(buffer.toString());

            final String is_success = jsonObject.getString("IsSuccess");
            final String data = jsonObject.getString("Data");
            final String error_msg = jsonObject.getString("ErrorMsg");
            if(is_success.equals("true")) {
                challengeHistory = new Gson().fromJson(data, ChallengeHistoryListVO.class);
                // The bodykey list goes to the only adapter built in bodykey mode, the one that
                // shows the type icon and the season.
                adChallengeAdapter.setData(challengeHistory.getBodykey());
                adOneAdapter.setData(challengeHistory.getOneToOne());
                adGroupAdapter.setData(challengeHistory.getGroupToGroup());
                adCommunityAdapter.setData(challengeHistory.getCommunity());
            }else{
                CommonErrorCode.errorPopup(mContext, error_msg);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBodykeyChallenge() {
        // true turns on the type icon and season line for this pager alone; the three adapters
        // built with false hide the season row.
        adChallengeAdapter = new HistoryAdapter(this, true);
        vpChallengeList.setAdapter(adChallengeAdapter);
    }

    private void initOneChallenge() {
        adOneAdapter = new HistoryAdapter(this, false);
        vpOneList.setAdapter(adOneAdapter);
    }

    private void initGroupChallenge() {
        adGroupAdapter = new HistoryAdapter(this, false);
        vpGroupList.setAdapter(adGroupAdapter);
    }

    private void initCommunityChallenge() {
        adCommunityAdapter = new HistoryAdapter(this, false);
        vpCommunityList.setAdapter(adCommunityAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 헤더 영역
        if (id == R.id.btn_common_ui_header_back) {
            this.finish();
        } else if (id == R.id.btn_challenge_ui_history_bodykey_challenge_left) {
            // ViewPager clamps the requested index to the range of its pages, so left on the first
            // page or right on the last stays put. For example, with 3 pages at index 0, left asks
            // for -1 and stays at 0; at index 2, right asks for 3 and stays at 2.
            vpChallengeList.setCurrentItem(vpChallengeList.getCurrentItem()-1);
        } else if (id == R.id.btn_challenge_ui_history_bodykey_challenge_right) {
            vpChallengeList.setCurrentItem(vpChallengeList.getCurrentItem()+1);
        } else if (id == R.id.btn_challenge_ui_history_one_to_one_left) {
            vpOneList.setCurrentItem(vpOneList.getCurrentItem()-1);
        } else if (id == R.id.btn_challenge_ui_history_one_to_one_right) {
            vpOneList.setCurrentItem(vpOneList.getCurrentItem()+1);
        } else if (id == R.id.btn_challenge_ui_history_group_to_group_left) {
            vpGroupList.setCurrentItem(vpGroupList.getCurrentItem()-1);
        } else if (id == R.id.btn_challenge_ui_history_group_to_group_right) {
            vpGroupList.setCurrentItem(vpGroupList.getCurrentItem()+1);
        } else if (id == R.id.btn_challenge_ui_history_community_left) {
            vpCommunityList.setCurrentItem(vpCommunityList.getCurrentItem()-1);
        } else if (id == R.id.btn_challenge_ui_history_community_right) {
            vpCommunityList.setCurrentItem(vpCommunityList.getCurrentItem()+1);
        }
    }
}
