/*
 * Shows the results page of an easy-training session: a list of calories per motion, the total
 * time and the total kcal, all worked out from the shared BaseDataShareUtils.MOTION_LIST and the
 * weight stored in preferences. reload clears and refills the list the adapter already holds, then
 * notifies the adapter. The completion button calls finishAction, which disconnects Bluetooth
 * through the host activity, sends a local refresh broadcast and sets a shared update flag.
 * saveData builds one record per motion, turns them into JSON and posts them; the response goes to
 * a Handler, and every outcome of that Handler ends in finishAction.
 */
package com.bravimex.accl.bodykey.ui.easytraining;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.fragment.BaseFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.base.BaseConst;
import com.bravimex.accl.bodykey.base.BaseDataShareUtils;
import com.bravimex.accl.bodykey.core.adapter.Easy_Detail_Calorie_ListAdapter;
import com.bravimex.accl.bodykey.core.model.BaseModel2;
import com.bravimex.accl.bodykey.core.model.TrainningDataModel;
import com.bravimex.accl.bodykey.http.Http;
import com.bravimex.accl.bodykey.http.HttpBaseService;
import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey.ui.easytraining.ui.CircleProgressBar;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class ProgressFragment_Page_B_View extends BaseFragment {
    private ProgressFragment_Page_B_View thisFragment;
    private View rootView;
    /**
     * Must be assigned by the host before finishAction runs, because it is cast to
     * EasyTrainingProgressActivity there and used as the context for LocalBroadcastManager.
     */
    public Activity activity;

    private CircleProgressBar progressBar;
    private TextView tv_status, tv_total_time, tv_total_cal;
    private ImageView iv_left;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Button btn_completion;
    private Easy_Detail_Calorie_ListAdapter mAdapter;
    /**
     * This same instance is given to the adapter, so reload clears and refills it instead of
     * replacing it; a new list would not be seen by the adapter.
     */
    private ArrayList<EasyTrainingVO> mData;

    /**
     * The position is kept in the arguments Bundle so onCreateView can read it back; creating the
     * fragment any other way leaves getArguments null and makes onCreateView throw.
     */
    public static ProgressFragment_Page_B_View newInstance(int position) {
        ProgressFragment_Page_B_View fragment = new ProgressFragment_Page_B_View();
        Bundle b = new Bundle();
        b.putInt("position", position);
        fragment.setArguments(b);

        return fragment;
    }

    private int mPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position", 0);

        rootView = inflater.inflate(R.layout.frg_youngbodykey_easytraining_progress_b, container, false);

        progressBar = (CircleProgressBar) rootView.findViewById(jalveno.bodykey.R.id.progressBar);
        tv_status = (TextView) rootView.findViewById(R.id.tv_status);
        tv_total_time = (TextView) rootView.findViewById(R.id.tv_total_time);
        tv_total_cal = (TextView) rootView.findViewById(R.id.tv_total_cal);
        recyclerView = (RecyclerView) rootView.findViewById(jalveno.bodykey.R.id.recyclerView);
        btn_completion = (Button) rootView.findViewById(R.id.btn_completion);
        iv_left = (ImageView) rootView.findViewById(R.id.iv_left);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mData = new ArrayList<>();

        mAdapter = new Easy_Detail_Calorie_ListAdapter(getContext(), R.layout.item_youngbodykey_easytraing_detail_calorie, mData);
        recyclerView.setAdapter(mAdapter);

        btn_completion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAction();
            }
        });

        return rootView;
    }

    @Override
    public void reload(){
        if(!isAdded()) return;

        int index = 0;
        int total = 0;
        int size = BaseDataShareUtils.MOTION_LIST.size();
        // Throws NumberFormatException if the stored weight is not numeric; the weight sets the
        // calorie factor for every motion.
        float weight = Float.parseFloat(NemoPreferManager.getMyWeight(getContext()));

        float allCal = 0;
        float cal = 0;
        int time = 0;

        mData.clear();
        for(index = 0 ; index < size ; index++) {
            // Motions are fetched by their 1-based selectNumber, so the list shows them in the
            // order they were selected, not in MOTION_LIST order.
            EasyTrainingVO vo = getMotionInfo(index + 1);
            CommonFc.log("count: " + vo.ExeCount + " time: " + vo.ExeTime + " factor: " + vo.ExeKcalFactor);
            // The per-unit factor is interpolated linearly between ExeWeight50 and ExeWeight150 by
            // body weight: at 70 kg with 4 and 8 it is 4 + 0.2 × 4 = 4.8. For count-based motions,
            // 30 reps with UnitFactor "10" gives 3 × 4.8 = 14.4.
            if (vo.ExeFactorUnit.equals("Count")) {
                cal = ((float)vo.ExeTempCount / Integer.parseInt(vo.UnitFactor)) * (vo.ExeWeight50 + ((weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
                time += vo.ExeTempTime;
            } else {
                // Time-based motions use minutes, so 90 s at a factor of 4.8 gives 1.5 × 4.8 =
                // 7.2.
                float min = (float)vo.ExeTempTime / 60;
                cal = (vo.ExeWeight50 + ((weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50)) * min;
                time += vo.ExeTempTime;
            }
            // Each motion is truncated before it is added to the total, so the total kcal equals
            // the sum of the whole numbers shown in the list (14 + 7 = 21, not 21.6).
            int intCal = (int) cal;
            allCal += intCal;
            vo.ExeCalorie = intCal + "";
            mData.add(vo);
        }

        String durationTime = "";
        String strH, strM, strS;
        int uTime = time;
        int uH = uTime / 60 / 60;           // hour
        strH = uH > 0 ? uH + ":" : "";
        int uM = uTime % (60 * 60) / 60;    // minute
        strM = uH > 0 ? (uM < 10 ? "0" + uM : uM) + ":" : uM > 0 ? uM + ":" : "";
        int uS = uTime % (60 * 60) % 60;    // second
        // Hours are not zero-padded, minutes only after hours, and seconds are. For example, 125 s
        // shows as "2:05", 45 s as "0:45", 3605 s as "1:00:05", and 0 s as "00".
        strS = uS > 0 ? ((uM == 0 && uH == 0 ? "0:" : "") + ((uS < 10 ? "0" + uS : uS))) : "00";
        durationTime = strH + strM + strS;

        tv_total_time.setText(durationTime);
        tv_total_cal.setText(((int)allCal) + " kcal");

        mAdapter.notifyDataSetChanged();
    }

    private int makeIntFromFloatRound(float number) {
        number += 0.55f;
        return (int)number;
    }

    /**
     * Returns the first motion whose selectNumber matches; if none matches, the first list element
     * is returned, so that motion can appear more than once. An empty MOTION_LIST makes this
     * throw.
     */
    private EasyTrainingVO getMotionInfo(int num) {
        int index = 0;
        int size = BaseDataShareUtils.MOTION_LIST.size();

        for (index = 0 ; index < size ; index++) {
            if (BaseDataShareUtils.MOTION_LIST.get(index).selectNumber == num) {
                return BaseDataShareUtils.MOTION_LIST.get(index);
            }
        }
        return BaseDataShareUtils.MOTION_LIST.get(0);
    }

    // send reciever
    private void mSendReceiverEasyTrainingDone() {
        // The action string must match the filter of whichever receiver refreshes the
        // easy-training views.
        Intent intent = new Intent("mEasyTrainingRefreshView");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @SuppressLint("DefaultLocale")
    private void saveData() {
        if(mRequestData == null) mRequestData = new ArrayList<>();

        int index = 0;
        int size = BaseDataShareUtils.MOTION_LIST.size();
        float weight = Float.parseFloat(NemoPreferManager.getMyWeight(getContext()));

        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added before formatting.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Gives a zero-padded year-month-day string, used both on each motion and on each request
        // record.
        String date = String.format("%04d-%02d-%02d", year, month, day);

        for(index = 0 ; index < size ; index++) {
            EasyTrainingVO vo = getMotionInfo(index + 1);
            CommonFc.log("count: " + vo.ExeCount + " time: " + vo.ExeTime + " factor: " + vo.ExeKcalFactor);

            float cal;
            float nowCal;

            // cal uses the earlier (temp) amounts and nowCal uses the current-session amounts,
            // both through the same weight-interpolated factor as reload.
            if (vo.ExeFactorUnit.equals("Count")) {
                cal = ((float)vo.ExeTempCount / Integer.parseInt(vo.UnitFactor)) * (vo.ExeWeight50 + ((weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
                nowCal = ((float)vo.NowExeCount / Integer.parseInt(vo.UnitFactor)) * (vo.ExeWeight50 + ((weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50));
            } else {
                // For time-based motions the temp count is zeroed first, so the submitted ExeCount
                // is only NowExeCount.
                vo.ExeTempCount = 0;
                float min = (float)vo.ExeTempTime / 60;
                float nowMin = (float)vo.NowExeTime / 60;

                cal = (vo.ExeWeight50 + ((weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50)) * min;
                nowCal = (vo.ExeWeight50 + ((weight - 50) / 100) * (vo.ExeWeight150 - vo.ExeWeight50)) * nowMin;
            }

            // Stored untruncated here, unlike in reload; it is parsed back below and added to
            // nowCal before truncation, e.g. 14.4 + 7.2 = 21.6 becomes "21".
            vo.ExeCalorie = cal + "";
            vo.ExeDate = date;

            TrainningDataModel.Data data = new TrainningDataModel.Data();
            data.UID = NemoPreferManager.getMyUID(getContext());
            data.ExeDate = date;
            data.ExeCode = vo.ExeCode;
            // Submitted time and count are the temp amounts plus the current-session amounts.
            data.ExeTime = (vo.ExeTempTime + vo.NowExeTime) + "";
            data.ExeCount = (vo.ExeTempCount + vo.NowExeCount) + "";
            data.ExeKcal = ((int)(Float.parseFloat(vo.ExeCalorie) + nowCal)) + "";
            // Java evaluates left to right, so the two ints are added before the string
            // conversion: 2 and 3 give "5", not "23".
            data.ExeSet = vo.ExeSet + vo.NowExeSet + "";
            mRequestData.add(data);
        }

        requestSaveData();
    }

    private ArrayList<TrainningDataModel.Data> mRequestData;

    private void requestSaveData() {
        // With no connection, only a popup is shown; finishAction is not called, so the page stays
        // open.
        if(!mConnection.isConnectingToInternet()) {
            openAlertPopup(getString(jalveno.base.R.string.common_network_wrong), null);
            return;
        }

        String data = new Gson().toJson(mRequestData);

        CommonFc.loadingDialogOpen(mActivity);
        Http.easyTraining(HttpBaseService.TYPE.POST, mActivity).setTrainingData(BaseConst.URL_HOST, data).enqueue(new Callback<BaseModel2>() {
            @Override
            public void onResponse(Call<BaseModel2> call, Response<BaseModel2> response) {
                // The Response is passed to requestHandler as message 100, and that Handler is
                // where the loading dialog is closed.
                Message msg = new Message();
                msg.obj = response;
                msg.what = 100;
                requestHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<BaseModel2> call, Throwable t) {
                CommonFc.log(t.getMessage());
                CommonFc.loadingDialogClose();

                finishAction();
            }
        });
    }

    RequestHandler requestHandler = new RequestHandler();

    private class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CommonFc.loadingDialogClose();

            if (msg.what == 100) {
                try {
                    Response response = (Response) msg.obj;
                    // A null body makes this cast-and-read throw; the catch below still ends in
                    // finishAction.
                    Boolean isSuccess = ((BaseModel2)response.body()).IsSuccess;
                    String errorMsg = ((BaseModel2)response.body()).ErrorMsg;

                    if(isSuccess) {
                        finishAction();
                    } else {
                        // The server's error text is shown, but the page finishes anyway.
                        openAlertPopup(errorMsg, null);

                        finishAction();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    finishAction();
                }
            }
        }
    }

    /**
     * Used by the button, by the network failure path and by every response outcome, so all of
     * them disconnect Bluetooth, notify listeners and flag the info for update.
     */
    private void finishAction() {
        ((EasyTrainingProgressActivity)activity).disconnectBluetoothAction();
        mSendReceiverEasyTrainingDone();
        DataShareUtils.EASY_UPDATE_INFO = true;
    }
}
