/*
 * Shows a paged, keyword-searchable list of city challenges and routes a tapped challenge to the
 * right screen. Pages are requested with mPage and mKeyword, results are appended to
 * mListCityChallenge, and the last item's IsNext decides whether more pages exist. Scrolling to
 * the last fully visible row asks for the next page, and mIsLoading keeps requests from
 * overlapping. Tapping an item that is not OFF fetches its challenge info and opens either the
 * team-start or the description screen. When the team-start screen returns OK, the global
 * challenge state is refreshed, the info is fetched again, and this screen closes once the start
 * screen reopens.
 */
package jalveno.challenge.ui.city_challenge;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeStateVO;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.team.ChallengeTeamDescription;
import jalveno.challenge.ui.team.ChallengeTeamStart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityChallengeList extends BaseActivity {

    public static final int REQUEST_CODE = 3821;
    private RecyclerView recyclerView;
    private CityChallengeListAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private ImageView btn_common_ui_header_back;
    private TextView tv_common_ui_header_title;
    private TextView tvNoData;
    private EditText etKeyword;
    private Button btnSearch;

    /**
     * Owned by the activity and handed to the adapter. A search replaces it with a new list.
     */
    private ArrayList<CityChallengeListVO> mListCityChallenge;

    /**
     * The next page number to request. It starts at 1 and advances only after a successful load
     * that reports more pages.
     */
    private int mPage = 1;
    private String mKeyword = "";
    /**
     * Whether the server has more pages. It is taken from the IsNext of the last item on the
     * latest page.
     */
    private boolean mIsNext = true;
    /**
     * Blocks overlapping requests while scroll events fire repeatedly at the end of the list.
     */
    private boolean mIsLoading = false;
    /**
     * Set when the team-start screen returns OK. It makes the next goChallengeTeamStart close this
     * list after launching.
     */
    private boolean mIsTeamIn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_city_list);

        //【埋点】页面浏览量	页面浏览，追踪哪个事件（用户访问App内的页面即触发）：城市挑战赛列表
        AppTracking.track(mContext, "城市挑战赛列表", "页面浏览", "城市挑战赛", "城市挑战赛列表");

        initLayout();
        // Must follow initLayout, because init sets the adapter on the recyclerView that
        // initLayout finds.
        init();
        requestGetCityChallengeList();
    }

    @SuppressLint("HandlerLeak")
    private void requestGetCityChallengeList() {

        // No request and no dialog when there are no more pages or a load is in flight.
        if(!mIsNext || mIsLoading) {
            return;
        }

        mIsLoading = true;
        CommonFc.loadingDialogOpen(mContext);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Cleared first, so the next scroll can request again even if parsing below fails.
                mIsLoading = false;
                CommonFc.loadingDialogClose();

                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    requestSuccess(irc);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode irc) {
                StringBuilder jsonData = (StringBuilder) irc.getData();
                try {

                    JSONObject resJson = new JSONObject(jsonData.toString());
                    final String IsSuccess = resJson.getString("IsSuccess");
                    final String Data = resJson.getString("Data");
                    final String ErrorMsg = resJson.getString("ErrorMsg");

                    if ("true".equals(IsSuccess)) {
                        Gson gson = new Gson();
                        ArrayList<CityChallengeListVO> list = gson.fromJson(Data, new TypeToken<ArrayList<CityChallengeListVO>>() {
                        }.getType());
                        // mIsNext is overwritten for each item, so the last item decides. An empty
                        // page leaves mIsNext as it was.
                        if(list != null && list.size() > 0) {
                            for(int i = 0; i < list.size(); i++) {
                                mListCityChallenge.add(list.get(i));
                                mIsNext = list.get(i).IsNext;
                            }
                        }
                        // Runs even when the list is empty, so that the no-data text is shown.
                        bindCityChallengeListData();
                        // For example, loading page 1 whose last item has IsNext true sets mPage
                        // to 2. If IsNext is false, the page number stays and the guard stops
                        // further loads.
                        if(mIsNext) {
                            mPage++;
                        }
                    } else {

                        String error = ErrorMsg;
                        // The server's NoData code is replaced by a localized message before the
                        // popup is shown.
                        if ("NoData".equals(error)) {
                            error = getString(R.string.error_code_nodata);
                        }

                        CommonErrorCode.errorPopup(mContext, error);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ClsMainUrl.getCityChallengeList(mContext, handler, String.valueOf(mPage), mKeyword);
    }

    private void initLayout() {
        btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(R.string.bodykey_city_challenge_21);
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set below. This also fires on each
                // scroll step while the last row stays fully visible, so the guard in
                // requestGetCityChallengeList limits it to one request at a time.
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if(lastPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    // load the next page once the last item is fully visible
                    requestGetCityChallengeList();

                }
            }
        });
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tvNoData = (TextView) findViewById(R.id.tvNoData);

        etKeyword = (EditText) findViewById(R.id.etKeyword);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(view -> {
            // A search restarts paging from page 1 with a fresh list. The adapter receives the new
            // list right away through updateData.
            mPage = 1;
            mIsNext =true;
            mKeyword = etKeyword.getText().toString().trim();
            mListCityChallenge = new ArrayList<>();
            mAdapter.updateData(mListCityChallenge);
            mAdapter.notifyDataSetChanged();
            // mIsNext is reset, so this request goes ahead unless an earlier load is still in
            // flight. In that case the request is dropped.
            requestGetCityChallengeList();
        });

    }

    private void init() {
        mListCityChallenge = new ArrayList<>();
        mAdapter = new CityChallengeListAdapter(mContext, mListCityChallenge);
        mAdapter.setOnItemClickListener(new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {
                // Items whose State is "OFF" ignore taps.
                if(!mListCityChallenge.get(position).State.equals("OFF")) {
                    requestGetChallengeInfo(mListCityChallenge.get(position).ChallengeID);
                }
            }

            @Override
            public void onSelectItem(String value) {
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeInfo(String challengeInfoID) {
        loadingDialogOpen();
        JSONObject data = new JSONObject();
        try {
            // The request body asks for a CITY-type challenge by id.
            data.putOpt("ChallengeType", "CITY");
            data.putOpt("ChallengeID", challengeInfoID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The dialog is closed before parsing, so it closes on every response.
                loadingDialogClose();
                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {

                    requestSuccess(irc);

                } else {
                    // A transport failure shows the response's own error message, unlike the list
                    // request, which shows a generic network text.
                    Toast.makeText(mContext, irc.getErrorMsg(), Toast.LENGTH_LONG).show();

                }
            }

            private void requestSuccess(InbodyResponseCode irc) {
                StringBuilder jsonData = (StringBuilder) irc.getData();
                try {

                    JSONObject resJson = new JSONObject(jsonData.toString());
                    final String IsSuccess = resJson.getString("IsSuccess");
                    final String Data = resJson.getString("Data");
                    final String ErrorMsg = resJson.getString("ErrorMsg");

                    if ("true".equals(IsSuccess)) {
                        Gson gson = new Gson();
                        ChallengeInfoVO challengeInfoVO = gson.fromJson(Data, ChallengeInfoVO.class);


                        // A join state of JOIN or TEAM_IN opens the team-start screen. Any other
                        // state opens the description screen for joining.
                        if (challengeInfoVO.getJoinState().equals("JOIN") || challengeInfoVO.getJoinState().equals("TEAM_IN")) {
                            // 挑战信息页面
                            goChallengeTeamStart(challengeInfoVO);

                        } else {
                            // 参加挑战页面
                            goChallengeTeamDescription(challengeInfoVO);
                        }

                    } else {
                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ClsMainUrl.GetChallengeInfo(mContext, mHandler, data);
    }

    private void goChallengeTeamStart(ChallengeInfoVO challengeInfoVO) {
        Intent intent = new Intent(mContext, ChallengeTeamStart.class);
        // If an instance of the screen is already in the task, it is brought to the front instead
        // of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("DATA", challengeInfoVO);
        mActivity.startActivityForResult(intent, ChallengeTeamStart.REQUEST_CODE);
        // mIsTeamIn is true only after the team-start screen has returned OK, so only the second
        // trip to it closes this list.
        if (mIsTeamIn) {
            finish();
        }
    }

    private void goChallengeTeamDescription(ChallengeInfoVO challengeInfoVO) {
        Intent intent = new Intent(mContext, ChallengeTeamDescription.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("DATA", challengeInfoVO);
        mActivity.startActivityForResult(intent, ChallengeTeamDescription.REQUEST_CODE);
    }

    private void bindCityChallengeListData() {

        // Shows either the no-data text or the list, never both.
        if(mListCityChallenge.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        mAdapter.updateData(mListCityChallenge);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning OK from the description screen closes this list.
        if(requestCode == ChallengeTeamDescription.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if(requestCode == ChallengeTeamStart.REQUEST_CODE) {
            // Returning OK from the team-start screen marks the user as in a team and refreshes
            // the global state before reopening it.
            if(resultCode == RESULT_OK) {
                mIsTeamIn = true;
                requestGetAllChallengeState();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public void requestGetAllChallengeState() {
        CommonFc.loadingDialogOpen(mContext);

        JSONObject data = new JSONObject();
        try {
            // The request body carries UID as an empty string.
            data.putOpt("UID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();

                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    requestGetAllChallengeStateSuccess(irc);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestGetAllChallengeStateSuccess(InbodyResponseCode irc) {
                StringBuilder jsonData = (StringBuilder) irc.getData();
                try {

                    JSONObject resJson = new JSONObject(jsonData.toString());
                    final String IsSuccess = resJson.getString("IsSuccess");
                    final String Data = resJson.getString("Data");
                    final String ErrorMsg = resJson.getString("ErrorMsg");

                    if ("true".equals(IsSuccess)) {
                        Gson gson = new Gson();
                        ChallengeStateVO challengeState = gson.fromJson(Data.toString(), ChallengeStateVO.class);
                        // Stored on the app-wide MainData, so other screens read the refreshed
                        // state.
                        BodykeyChallengeApp.MainData.setChallengeState(challengeState);
                        // Fetches challenge info with an empty id. Its result opens the start or
                        // description screen, and on the start path the already-set mIsTeamIn
                        // closes this list.
                        requestGetChallengeInfo("");
                    } else {
                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ClsMainUrl.GetAllChallengeState(mContext, handler, data);

    }


}
