/*
 * Shows a fixed list of twelve exercise rows in a vertical RecyclerView and, once a training-video
 * request returns, attaches video URLs to them so that tapping a row opens its URL in an external
 * viewer through ACTION_VIEW. onCreate builds the header, the rows and the adapter, then starts
 * the request. The Retrofit callback hands the response to a Handler, which matches each returned
 * ExeCode against the rows' exercise codes and then refreshes the adapter. A returned code of
 * "ALL" instead stores its URL in mEZTrainingVideo and reveals a header button that opens it.
 * Because the callback writes into mData, the list must exist before the request starts.
 */
package com.bravimex.accl.bodykey.ui.easytraining;

import jalveno.base.common.CommonFc;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey.core.adapter.Easy_Info_ListAdapter;
import com.bravimex.accl.bodykey.core.model.TrainningVideoModel;
import com.bravimex.accl.bodykey.http.Http;
import com.bravimex.accl.bodykey.http.HttpBaseService;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyInfoVO;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EasyTrainingInfoActivity extends BaseActivity {

    private ImageButton btn_header_back;
    private TextView tv_header_title;
    private ImageButton btn_header_all;
    private RelativeLayout settingGroup;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<EasyInfoVO> mData;
    private Easy_Info_ListAdapter mAdapter;

    /**
     * Holds the "ALL" video URL. It stays empty until a response carries that code, so the header
     * button's guard turns any earlier click into a no-op.
     */
    private String mEZTrainingVideo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_youngbodykey_easytraining_info);
        AppTracking.track(mContext,"运动视频列表","页面浏览","内容","运动视频列表");
        btn_header_back = (ImageButton) this.findViewById(jalveno.base.R.id.btn_header_back);
        settingGroup = (RelativeLayout) this.findViewById(jalveno.base.R.id.settingGroup);
        settingGroup.setVisibility(View.VISIBLE);
        btn_header_all = (ImageButton) this.findViewById(jalveno.base.R.id.btn_header_setting);
        btn_header_all.setImageResource(R.drawable.ez_training_play_all);
        // The button stays hidden until the response handler finds an "ALL" item.
        btn_header_all.setVisibility(View.GONE);
        btn_header_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty URL is skipped, so no intent with an empty Uri is started.
                if ( mEZTrainingVideo != null && !mEZTrainingVideo.isEmpty() ){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEZTrainingVideo));
                    startActivity(intent);
                }
            }
        });
        tv_header_title = (TextView) this.findViewById(jalveno.base.R.id.tv_header_title);
        tv_header_title.setText(getString(jalveno.base.R.string.text_youngbodykey_easy_training_27));

        btn_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(jalveno.bodykey.R.id.recyclerView);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        mData = new ArrayList<EasyInfoVO>();
        // The rows appear in this order. The codes passed here are what each returned ExeCode is
        // compared against in the response handler.
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_28), "d_bp", "easy0001"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_29), "d_kbs", "easy0002"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_30), "d_sp", "easy0003"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_31), "d_c", "easy0004"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_38), "p", "easy0005"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_32), "d_d", "easy0006"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_33), "d_s", "easy0007"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_34), "d_l", "easy0008"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_39), "ws", "easy0009"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_35), "d_jj", "easy0010"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_36), "bp", "easy0011"));
        mData.add(new EasyInfoVO(getString(jalveno.base.R.string.text_youngbodykey_easy_training_37), "hb", "easy0012"));

        mAdapter = new Easy_Info_ListAdapter(getBaseContext(), R.layout.item_easy_info, mData, new Easy_Info_ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position){
                // Opens whatever URL the response handler assigned to this row's entry, so the
                // result depends on the request having completed and matched this row.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.get(position).videoURL));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);

        //调用接口获取视频链接
        requestGetEasyTrainningVideo();
        // A failure in activity tracking is logged and swallowed, so onCreate still finishes
        // normally.
        try {
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch ( Exception e ){
            Log.d("", "Exception");
        }
    }

    private void requestGetEasyTrainningVideo() {

        // When offline, only an alert is shown. No loading dialog opens, and the rows and the
        // header button keep their initial state.
        if (!mConnection.isConnectingToInternet()) {
            openAlertPopup(getString(jalveno.base.R.string.common_network_wrong));
            return;
        }
        // This dialog is closed in the Handler's finally block on success and in onFailure on
        // failure.
        CommonFc.loadingDialogOpen(mContext);
        Http.easyTraining(HttpBaseService.TYPE.POST, mContext).
                getTrainingVideo( BaseConst.URL_HOST, "").enqueue(new Callback<TrainningVideoModel>() {
            @Override
            public void onResponse(Call<TrainningVideoModel> call, Response<TrainningVideoModel> response) {
                // The response travels inside a Message tagged 100, and the Handler below acts
                // only on that tag.
                Message m = new Message();
                m.obj = response;
                m.what = 100;
                // A new Handler is created for each response and used for this single message.
                @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 100) {
                            try {
                                Response res = (Response) msg.obj;

                                boolean result = ((TrainningVideoModel) res.body()).IsSuccess;
                                String message = ((TrainningVideoModel) res.body()).ErrorMsg;
                                if (result) {
                                    // For each returned item, the inner loop scans the rows and
                                    // breaks at the first match. For example, with Data [ALL→u0,
                                    // easy0003→u3], item 0 sets mEZTrainingVideo to u0 at j=0 and
                                    // shows the button; item 1 fails at j=0 and j=1, then sets the
                                    // third row's URL to u3 at j=2. Items whose code matches no
                                    // row change nothing.
                                    for ( int i=0 ; i<((TrainningVideoModel) res.body()).Data.size() ; i++ ){
                                        for ( int j=0 ; j<mData.size() ; j++ ){
                                            if ( ((TrainningVideoModel) res.body()).Data.get(i).ExeCode.equals("ALL") ) {
                                                mEZTrainingVideo = ((TrainningVideoModel) res.body()).Data.get(i).VideoURL;
                                                btn_header_all.setVisibility(View.VISIBLE);
                                                break;
                                            } else if ( ((TrainningVideoModel) res.body()).Data.get(i).ExeCode.equals( mData.get(j).exceciseCode )) {
                                                mData.get(j).videoURL = ((TrainningVideoModel) res.body()).Data.get(i).VideoURL;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // The dialog is closed here before the alert, and the finally
                                    // block closes it again.
                                    CommonFc.loadingDialogClose();
                                    openAlertPopup( message );
                                }

                            } catch (Exception e) {
                                // Any exception, such as one from a null response body, is printed
                                // only. The finally block still closes the dialog and refreshes
                                // the list.
                                e.printStackTrace();
                            } finally {
                                CommonFc.loadingDialogClose();
                                // The adapter is refreshed so that rows pick up their new URLs.
                                // This runs whether the request succeeded, reported failure or
                                // threw.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                mHandler.sendMessage(m);
            }

            @Override
            public void onFailure(Call<TrainningVideoModel> call, Throwable t) {
                // On a network failure, the only effects are a log line and closing the dialog. No
                // alert is shown, and no URLs are assigned.
                CommonFc.log(t.getMessage());
                CommonFc.loadingDialogClose();
            }
        });
    }

}
