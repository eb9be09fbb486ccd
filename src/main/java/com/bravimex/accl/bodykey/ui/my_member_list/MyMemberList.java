/*
 * Lists members in a RecyclerView and opens a member's report, or the add-member screen, from it.
 * requestGetMyMemberList first binds the JSON cached in NemoPreferManager so the list appears at
 * once. It then fetches page mPage from the server, and rebinds and re-caches only when the
 * returned Data text differs from the cache. bindMyMemberListData replaces mListMyMember and hands
 * that same list to the adapter, so taps index the list that is on screen. Returning from either
 * child screen reloads the list; after a member is added successfully, it also scrolls to the end.
 */
package com.bravimex.accl.bodykey.ui.my_member_list;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.my_member_add_new_member.AddNewMember;
import com.bravimex.accl.bodykey.ui.my_member_report.MemberReportActivity;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

public class MyMemberList extends BaseActivity {

    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyMemberListAdapter mAdapter;

    /**
     * Current rows. Each bind replaces the whole list rather than editing it, and shares it with
     * the adapter through updateData.
     */
    private ArrayList<MyMemberVO> mListMyMember;

    private Button btnAddNewMember;

    private TextView tvMemberListCount;
    private TextView tvNoData;

    /**
     * Page number sent to the list request as text. Nothing shown here changes it from 1.
     */
    private int mPage = 1;
    private boolean mIsNext = false;    // 다음 목록이 있는지 여부

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_member_list);
        AppTracking.track(mContext,"我的会员列表","页面浏览","我的会员","我的会员列表");
        initLayout();
        initialize();
    }

    /**
     * 레이아웃 초기화
     */
    private void initLayout() {
        ImageView imgBack = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        TextView tvHeaderTitle = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tvHeaderTitle.setText(jalveno.base.R.string.my_member_list_1);


        imgBack.setOnClickListener(v -> MyMemberList.this.finish());

        tvMemberListCount = findViewById(R.id.tvMemberListCount);
        btnAddNewMember = findViewById(R.id.btnAddNewMember);
        btnAddNewMember.setOnClickListener(v -> MyMemberList.this.goAddNewMember());

        recyclerView = findViewById(jalveno.bodykey.R.id.recyclerView);
        tvNoData = findViewById(jalveno.bodykey.R.id.tvNoData);
    }

    /**
     * 초기값 셋팅
     */
    private void initialize() {

        // Shows a count of 0 until the cached or fetched list is bound.
        setMemberCount(0);

        boolean reverseLayout = false;
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, reverseLayout);
        recyclerView.setLayoutManager(layoutManager);

        mListMyMember = new ArrayList<>();
        // The adapter starts with this empty list. Each later bind passes it a fresh list through
        // updateData.
        mAdapter = new MyMemberListAdapter(mContext, mListMyMember);

        mAdapter.setOnItemClickListener(new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {
                // getAdapterPosition yields NO_POSITION while the row is not bound to a position,
                // and passing that to get would throw.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                MyMemberList.this.goMemberReport(mListMyMember.get(position));
            }

            @Override
            public void onSelectItem(String type) {

            }
        });

        recyclerView.setAdapter(mAdapter);
        requestGetMyMemberList(false);
    }

    private void goMemberReport(MyMemberVO data) {

        Intent intent = new Intent(mContext, MemberReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MEMBER_DATA", data);
        // Matched in onActivityResult to refresh the list when the report closes.
        mActivity.startActivityForResult(intent, MemberReportActivity.REQUEST_CODE);
    }

    /**
     * 회원추가 액티비티로 이동
     */
    private void goAddNewMember() {
        Intent intent = new Intent(mContext, AddNewMember.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Matched in onActivityResult. The list is refreshed and scrolled to the end only on
        // RESULT_OK.
        mActivity.startActivityForResult(intent, AddNewMember.REQUEST_CODE);
    }

    @SuppressLint("HandlerLeak")
    private void requestGetMyMemberList(final boolean scrollEnd) {
        // Binding the cached copy before the request fills the screen while the network call runs.
        // An empty cache binds an empty list and shows the no-data text.
        String jsonData = NemoPreferManager.getAPI_GetMyMemberList(mContext);
        bindMyMemberListData(jsonData);

        CommonFc.loadingDialogOpen(mContext);
        // The Handler is created on the calling main thread, so handleMessage runs there and may
        // touch views. Every reply closes the loading dialog opened just above.
        ClsMainUrl.getMyMemberList(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode res = (InbodyResponseCode) msg.obj;

                if (res.isSuccess()) {
                    requestSuccess(res);
                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            /**
             * request success
             * @param res InbodyResponseCode
             */
            private void requestSuccess(InbodyResponseCode res) {
                StringBuilder data = (StringBuilder) res.getData();

                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // getString throws JSONException when a key is missing. That falls to the
                    // catch below and shows the network-error toast, so a missing ErrorMsg fails
                    // even when the request succeeded.
                    String isSuccess = jsonObject.getString("IsSuccess");
                    String jsonData = jsonObject.getString("Data");
                    String errorMsg = jsonObject.getString("ErrorMsg");

                    // Android's getString turns a JSON boolean into its text, so both true and
                    // "true" pass this check.
                    if ("true".equals(isSuccess)) {
                        // Rebind and cache only when the list differs from the cached copy
                        if (!jsonData.equals(NemoPreferManager.getAPI_GetMyMemberList(mContext))) {
                            bindMyMemberListData(jsonData);
                            NemoPreferManager.setAPI_GetMyMemberList(mContext, jsonData);
                        }

                        // Only the add-member return asks for this, and it scrolls even when the
                        // data was unchanged. The scroll is posted so it runs after the view has
                        // laid out the rebound data.
                        if (scrollEnd) {
                            recyclerView.post(() -> recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1));
                        }

                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, String.valueOf(mPage));
    }

    final void bindMyMemberListData(String data) {
        try {
            // Empty or null text yields an empty list instead of a parse.
            if (TextUtils.isEmpty(data)) {
                mListMyMember = new ArrayList<>();
            }
            else {
                Gson gson = new Gson();

                // The TypeToken keeps the generic element type, so Gson builds MyMemberVO objects,
                // matching JSON keys to field names.
                mListMyMember = gson.fromJson(data, new TypeToken<ArrayList<MyMemberVO>>() {
                }.getType());
            }

            if (mListMyMember.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                tvNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Both calls are needed: updateData only swaps the adapter's reference, and
            // notifyDataSetChanged redraws all rows.
            mAdapter.updateData(mListMyMember);
            mAdapter.notifyDataSetChanged();

            setMemberCount(mListMyMember.size());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void setMemberCount(int count) {
        // The string resource carries a #MEMBER_COUNT# placeholder; a count of 12 puts "12" in its
        // place.
        String text = mContext.getString(jalveno.base.R.string.my_member_list_3).replace("#MEMBER_COUNT#", String.valueOf(count));
        tvMemberListCount.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled add-member screen causes no reload. The report screen reloads on any result
        // code, without scrolling.
        if (requestCode == AddNewMember.REQUEST_CODE && resultCode == RESULT_OK) {
            requestGetMyMemberList(true);
        }
        else if (requestCode == MemberReportActivity.REQUEST_CODE) {
            requestGetMyMemberList(false);
        }
    }
}
