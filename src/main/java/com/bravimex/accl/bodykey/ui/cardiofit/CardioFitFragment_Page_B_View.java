/*
 * Shows one day's stress data as an hourly RMSSD line chart over 0 to 24 hours, with the average
 * RMSSD and the LF/HF ratio as text. requestLoadData posts the user's ID and the date to the
 * server and keeps the parsed day in mDao; show draws it once the views exist. Data can come back
 * before or after the view is built: onCreateView draws data that is already there, and the
 * network callback draws only when the views exist. reload repeats the last requested date.
 */
package com.bravimex.accl.bodykey.ui.cardiofit;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.cardiofit.vo.StressDataModel;
import com.bravimex.accl.bodykey2019.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.fragment.BaseFragment;

/**
 * The stress page of cardio fit: the day's heart rate variability from the band, as the hourly
 * RMSSD curve, its average and the LF/HF balance.
 */
public class CardioFitFragment_Page_B_View extends BaseFragment {
    private int mPosition;
    /**
     * Kept even when the request cannot be sent, so a later reload can retry that date.
     */
    private String mSearchDate;
    private StressDataModel.Data mDao;

    private TextView tv_stress_rmssd;
    private TextView tv_stress_lfhf;
    private LineChart linechart_stress;
    private LinearLayout ll_stress_no_data;

    public static CardioFitFragment_Page_B_View newInstance(int position) {
        CardioFitFragment_Page_B_View fragment = new CardioFitFragment_Page_B_View();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mPosition = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_cardio_page_b, container, false);
        tv_stress_rmssd = (TextView) view.findViewById(R.id.tv_stress_rmssd);
        tv_stress_lfhf = (TextView) view.findViewById(R.id.tv_stress_lfhf);
        linechart_stress = (LineChart) view.findViewById(R.id.linechart_stress);
        ll_stress_no_data = (LinearLayout) view.findViewById(R.id.ll_stress_no_data);
        linechart_stress.setNoDataText("");
        linechart_stress.getLegend().setEnabled(false);
        linechart_stress.getAxisRight().setEnabled(false);
        linechart_stress.getXAxis().setAxisMinimum(0f);
        linechart_stress.getXAxis().setAxisMaximum(24f);
        // Covers data that arrived before the view was created.
        if (mDao != null)
            show();
        return view;
    }

    @Override
    public void reload() {
        if (mSearchDate != null)
            requestLoadData(mSearchDate);
    }

    /** Reads the day's stress data (date yyyy-M-d) and shows it. */
    @SuppressLint("HandlerLeak")
    public void requestLoadData(String searchDate) {
        mSearchDate = searchDate;
        // Without an attached context no request is made, but the date is already stored for
        // reload.
        if (getContext() == null)
            return;
        JSONObject json = new JSONObject();
        try {
            json.putOpt("UID", NemoPreferManager.getMyUID(getContext()));
            json.putOpt("Date", searchDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InbodyMainUrl.GetStressData(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // The fragment may have been detached while the request was running; then the
                // answer is dropped.
                if (getContext() == null)
                    return;
                if (!response.isSuccess()) {
                    Toast.makeText(getContext(), getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                StringBuilder sb = (StringBuilder) response.getData();
                CommonFc.log("responese = " + sb.toString());
                try {
                    StressDataModel data = new Gson().fromJson(sb.toString(), StressDataModel.class);
                    // Only an answer marked as a success replaces the shown data; a failed or
                    // unparseable answer keeps the previous day on screen.
                    if (data.IsSuccess != null && data.IsSuccess) {
                        mDao = data.Data;
                        // A non-null text view means onCreateView has run; otherwise onCreateView
                        // draws the data later.
                        if (tv_stress_rmssd != null)
                            show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);
    }

    /**
     * Reads a number from the server's text; null, empty or non-numeric text gives 0, so a bad
     * hour plots at hour 0 and a bad RMSSD counts as 0 in the average.
     */
    private static float parse(String s) {
        try {
            return s == null || s.isEmpty() ? 0f : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Needs the views from onCreateView and a non-null mDao. Each raw entry becomes one chart
     * point at its hour, and its RMSSD is added to the sum for the average.
     */
    private void show() {
        ArrayList<Entry> entries = new ArrayList<>();
        float sum = 0;
        if (mDao.RawData != null) {
            for (StressDataModel.RawData raw : mDao.RawData) {
                float rmssd = parse(raw.RMSSD);
                entries.add(new Entry(parse(raw.Hour), rmssd));
                sum += rmssd;
            }
        }
        // With no entries the labels show "-", the no-data panel is shown and the chart is
        // emptied.
        boolean hasData = !entries.isEmpty();
        ll_stress_no_data.setVisibility(hasData ? View.GONE : View.VISIBLE);
        if (!hasData) {
            tv_stress_rmssd.setText(getString(R.string.cardio_stress_rmssd) + " -");
            tv_stress_lfhf.setText(getString(R.string.cardio_stress_lfhf) + " -");
            linechart_stress.setData(null);
            return;
        }
        // Average over the plotted points: RMSSD values 30, 40 and 50 give "40.0 ms".
        tv_stress_rmssd.setText(getString(R.string.cardio_stress_rmssd) + " " + String.format(Locale.US, "%.1f", sum / entries.size()) + " ms");
        float hf = parse(mDao.HF);
        // LF divided by HF, for example LF 1.5 and HF 0.5 give "3.00"; an HF of zero or below
        // shows "-" so there is no division by zero.
        tv_stress_lfhf.setText(getString(R.string.cardio_stress_lfhf) + " " + (hf > 0 ? String.format(Locale.US, "%.2f", parse(mDao.LF) / hf) : "-"));
        LineDataSet set = new LineDataSet(entries, "RMSSD");
        set.setColor(Color.parseColor("#3f8fd2"));
        set.setLineWidth(2f);
        set.setDrawValues(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        LineData data = new LineData();
        data.addDataSet(set);
        linechart_stress.getAxisLeft().setAxisMinimum(0f);
        // The top leaves 20% headroom over the larger of the day's RMSSD maximum and the highest
        // point: a highest point of 50 with RMSSD_Max 45 gives an axis top of 60.
        linechart_stress.getAxisLeft().setAxisMaximum(Math.max(parse(mDao.RMSSD_Max), data.getYMax()) * 1.2f);
        linechart_stress.setData(data);
        linechart_stress.invalidate();
    }
}
