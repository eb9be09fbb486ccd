/*
 * Shows one content type as a paged list and loads further pages as the user scrolls to the
 * bottom. onCreateView inflates the layout, wires the list in define, binds an empty mList to the
 * adapter and requests the first page. Each successful response appends its items to mList,
 * increments mPageNo and refreshes the adapter, which shares the same list. The scroll listener
 * records in isLastItem whether the last row is visible; once scrolling stops there, it requests
 * the next page if the last loaded item's IsNext is true. Tapping a row opens either the in-app
 * detail screen or an external viewer for the item's video.
 */
package com.bravimex.accl.bodykey.ui.contents_center;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The content type arrives through the constructor, which also keeps it in the arguments Bundle,
 * so a fragment that the system re-creates through the empty constructor reads it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class ContentsCenterList extends BaseFragment {

    private View view;
    private String mContentsType = "";

    private ListView listView;
    private ContentsCenterListAdapter mAdapter;
    private ArrayList<ContentsCenterListVO> mList;
    /**
     * Page number sent with the next request; it starts at 1 and is incremented only after a page
     * parses successfully, so a failed request asks for the same page next time.
     */
    private int mPageNo = 1;

    /**
     * Written on every onScroll and read when scrolling goes idle; it is true only when the list
     * has rows and the last one is on screen.
     */
    private boolean isLastItem;

    public ContentsCenterList() {
    }

    public ContentsCenterList(String mContentsType) {

        this.mContentsType = mContentsType;
        Bundle args = new Bundle();
        args.putString("CONTENTS_TYPE", mContentsType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mContentsType = getArguments().getString("CONTENTS_TYPE", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_contents_center_list, container, false);

        define();

        mList = new ArrayList<ContentsCenterListVO>();
        mAdapter = new ContentsCenterListAdapter(mActivity, mList);
        listView.setAdapter(mAdapter);

        requestGetContentsCenterList();

        return view;
    }

    @Override
    public void reload() {

    }

    private void define() {

        listView = view.findViewById(jalveno.assesment.R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // The tracking path for the detail view is picked from the content type; an
                // unrecognised type leaves it empty, and the event is still sent.
                String pathName = "";
                if (mContentsType.equals("INFO")) {

                    pathName = "塑形干货详情页";
                } else if (mContentsType.equals("PRACTICE")) {

                    pathName = "榜样故事详情页";
                } else if (mContentsType.equals("EVENT")) {

                    pathName = "活动资讯详情页";
                }

                // Items without a video link open ContentsCenterView with their type and id; items
                // with a link hand it to whichever app handles ACTION_VIEW for that URI.
                if (mList.get(position).Video == null ||
                        mList.get(position).Video.isEmpty()) {

                    AppTracking.track(mActivity, pathName, "页面浏览", "内容", "文案_" + mList.get(position).Title);

                    Intent intent = new Intent(mActivity, ContentsCenterView.class);
                    intent.putExtra("CONTENTS_TYPE", mContentsType);
                    intent.putExtra("CONTENTS_ID", mList.get(position).ContentsID);
                    mActivity.startActivity(intent);

                } else {

                    AppTracking.track(mActivity, pathName, "页面浏览", "内容", "视频_" + mList.get(position).Title);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mList.get(position).Video));
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {

                    // isLastItem can only be true when totalItemCount > 0, so mList is not empty
                    // here; the last loaded item's IsNext decides whether a further page exists.
                    if (isLastItem && mList.get(mList.size() - 1).IsNext) {

                        requestGetContentsCenterList();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With 8 rows visible from row 12 out of 20, 12 + 8 >= 20 gives true; starting
                // from row 10, 10 + 8 = 18 stays false.
                isLastItem = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void requestGetContentsCenterList() {

        // The dialog is closed at the start of handleMessage, on both the success and the failure
        // path.
        CommonFc.loadingDialogOpen(mActivity);
        ClsMainUrl.getContentsCenterList(getContext(), new Handler() {
            @Override
            public void handleMessage(Message message) {

                CommonFc.loadingDialogClose();
                // message.obj is cast straight to InbodyResponseCode; its isSuccess covers the
                // request itself, while the body's own IsSuccess flag is checked in
                // responseSuccess.
                InbodyResponseCode mInbodyResponseCode = (InbodyResponseCode) message.obj;

                if (mInbodyResponseCode.isSuccess()) {

                    responseSuccess(mInbodyResponseCode);
                } else {

                    Toast.makeText(mActivity, mActivity.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }

            private void responseSuccess(InbodyResponseCode mInbodyResponseCode) {

                // The payload is JSON text with IsSuccess, Data and ErrorMsg keys. getString
                // throws if any of them is absent, and the catch below then only prints the trace,
                // leaving the list and page number unchanged.
                StringBuilder strJsonResponse = (StringBuilder) mInbodyResponseCode.getData();

                try {

                    JSONObject jsonObj = new JSONObject(strJsonResponse.toString());
                    String isSuccess = jsonObj.getString("IsSuccess");
                    String Data = jsonObj.getString("Data");
                    String ErrorMsg = jsonObj.getString("ErrorMsg");

                    CommonFc.log("----->" + strJsonResponse.toString());

                    // The flag is compared as text, so a JSON boolean true also matches, because
                    // getString reads it as "true".
                    if ("true".equals(isSuccess)) {

                        Gson gson = new Gson();
                        // Data is itself a JSON array string; the TypeToken gives Gson the generic
                        // list type, so each element maps onto ContentsCenterListVO fields by
                        // name.
                        Type type = new TypeToken<ArrayList<ContentsCenterListVO>>() {
                        }.getType();
                        ArrayList<ContentsCenterListVO> moreList = gson.fromJson(Data, type);

                        for (int i = 0; i < moreList.size(); i++) {

                            mList.add(moreList.get(i));
                        }

                        mPageNo++;
                        // mList is already the adapter's list, so notifyDataSetChanged is what
                        // actually redraws the new rows.
                        mAdapter.UpdateData(mList);
                        mAdapter.notifyDataSetChanged();

                    } else {

                        CommonErrorCode.errorPopup(mActivity, ErrorMsg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, mContentsType, mPageNo);
    }

}
